/*
 * Lists the followers of the user passed in the launch intent, with pull-to-refresh and paged
 * loading. shouldCreate reads that user and sets isSelf, which picks between the own-user and
 * other-user titles and empty-state texts. The first load runs shortly after the window first
 * gains focus. loadUsers handles both refresh and load-more: a refresh replaces the stored list
 * and rebinds the adapter. Load-more asks for the page after the last loaded user's creation time,
 * merges it into the stored list and tells the adapter which rows changed or were inserted.
 */
package com.allaren.alchemy.business.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BaseStateListActivity;
import com.allaren.alchemy.business.mine.item.UserItemFactory;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.User;
import com.allaren.alchemy.model.response.UserListResponse;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.ListDiffUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.ui.UidProvider;
import com.allaren.base.util.thread.ThreadUtils;
import com.allaren.base.widget.CommonStatusView;

import java.util.ArrayList;
import java.util.List;

public class FollowMineUserActivity extends BaseStateListActivity implements UidProvider
{
    /**
     * The list handed to the adapter on refresh; load-more merges new users into it in place.
     */
    private List<User> users = new ArrayList<>();

    private User user;
    /**
     * Set in shouldCreate from UserSession; picks the title and the empty-state text.
     */
    private boolean isSelf;

    /**
     * Passes the user as a Serializable extra under the key that shouldCreate reads, and applies
     * the opening transition right after startActivity.
     */
    public static void start(BaseActivity context, User user)
    {
        Intent launch = new Intent(context, FollowMineUserActivity.class);
        launch.putExtra("android.intent.extra.userInfo", user);
        context.startActivity(launch);

        context.overrideOpenTransition();
    }

    @Override
    protected Class getPresenterClass()
    {
        return null;
    }

    @Override
    protected void onFirstWindowFocus()
    {
        super.onFirstWindowFocus();

        // The first load is deferred until after the window has focus instead of running in
        // initView.
        ThreadUtils.postDelayed(() ->
        {
            loadData(false);
        }, 200L);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_common_list;
    }

    @Override
    protected boolean shouldCreate()
    {
        // Without this extra, shouldCreate returns false. getTargetUid and onUserResolved depend
        // on user being set.
        user = (User) getIntent().getSerializableExtra("android.intent.extra.userInfo");
        if (user != null)
        {
            // True when the passed user is the one currently logged in.
            isSelf = UserSession.isCurrentUid(user.getUid());
            onUserResolved();
        }

        return user != null;
    }

    /**
     * Empty hook, called once after the intent user has been read.
     */
    private void onUserResolved()
    {
    }

    @Override
    protected boolean hasTitleBar()
    {
        return UiUtils.shouldPadStatusBar(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        super.initView(savedInstanceState);
        setTitle(isSelf ? R.string.title_follow_me : R.string.title_follow_ta);

        // users is empty on a fresh instance, so the status view shows loading until the first
        // response; otherwise the kept list is bound again.
        if (users.isEmpty())
        {
            getStatusView().showLoading();
        }
        else
        {
            adapter.setDataList(users);
        }
    }

    @Override
    protected void setupRecyclerView(RecyclerView recycler, RecyclerAdapter adapter)
    {
        // UserItemFactory is the only item factory this screen adds to the adapter.
        adapter.addItemFactory(new UserItemFactory());
    }

    /**
     * user is non-null here because shouldCreate refuses to create the screen without it.
     */
    @Override
    public String getUid()
    {
        return user.getUid();
    }

    @Override
    public void onLoadMore(RecyclerAdapter adapter)
    {
        super.onLoadMore(adapter);

        // A load-more request with no users yet starts from cursor 0.
        loadUsers(true);
    }

    private void loadUsers(boolean loadMore)
    {
        if (user != null)
        {
            // paging continues from the creation time of the last loaded user
            long cursor = 0;
            // If the last loaded user has createTime 5000, the next page is requested with cursor
            // 5000; a refresh, or load-more with no users yet, sends 0.
            if (loadMore && users.size() > 0)
                cursor = users.get(users.size() - 1).getCreateTime();
            addSubscription(
                    UserApi.getFollowerList(user.getUid(), cursor, 20, loadMore)
                           .subscribe(new ErrorHandlingSubscriber<UserListResponse>(App.appContext, true)
                           {
                               @Override
                               public void onError(Throwable e)
                               {
                                   super.onError(e);

                                   // A failed load-more shows the retry in the load-more row, while a
                                   // failed refresh ends the refresh in its error state.
                                   if (loadMore)
                                       adapter.loadMoreFailed();
                                   else
                                       finishRefresh(0, true);
                               }

                               @Override
                               public void onNext(UserListResponse userListResponse)
                               {
                                   super.onNext(userListResponse);

                                   // This local shadows the field;
                                   // FollowMineUserActivity.this.users below refers to the stored
                                   // list.
                                   List<User> users = userListResponse.getUserList();
                                   // A null list leads to finishRefresh(0, false) for both refresh
                                   // and load-more, and leaves the stored list and the load-more
                                   // row untouched.
                                   if (users == null)
                                   {
                                       finishRefresh(0, false);
                                   }
                                   else
                                   {
                                       if (loadMore)
                                       {
                                           if (users.size() != 0)
                                           {
                                               // Merges the new page into the stored list and
                                               // forwards each changed position and inserted range
                                               // to the adapter, so only those rows update.
                                               ListDiffUtils.merge(FollowMineUserActivity.this.users, users, false, new ListDiffUtils.ListChangeListener()
                                               {
                                                   @Override
                                                   public void onItemChanged(int pos)
                                                   {
                                                       FollowMineUserActivity.this.adapter
                                                               .notifyDataItemChanged(pos);
                                                   }

                                                   @Override
                                                   public void onItemRangeInserted(int posInserted, int count)
                                                   {
                                                       FollowMineUserActivity.this.adapter
                                                               .notifyDataItemRangeInserted(posInserted, count);
                                                   }
                                               });

                                               loadMoreFinished(false);
                                           }
                                           else
                                           {
                                               // An empty page calls loadMoreFinished with true,
                                               // while a non-empty page passes false.
                                               loadMoreFinished(true);
                                           }
                                       }
                                       else
                                       {
                                           // Replaces the contents but keeps the same field
                                           // object, so later merges write into the list that is
                                           // passed to setDataList.
                                           FollowMineUserActivity.this.users.clear();
                                           FollowMineUserActivity.this.users.addAll(users);

                                           FollowMineUserActivity.this.adapter.setDataList(FollowMineUserActivity.this.users);
                                           finishRefresh(-1, false);

                                           // Every successful refresh ends with
                                           // loadMoreFinished(false), even when the page is empty.
                                           loadMoreFinished(false);
                                       }
                                   }
                               }
                           }));
        }
    }

    @Override
    public void onRefresh()
    {
        // A refresh always requests from cursor 0 and replaces the stored list when the response
        // arrives.
        loadUsers(false);
    }

    @Override
    protected void setupStatusView(CommonStatusView stateView)
    {
        // The empty-state text depends on isSelf, which shouldCreate sets.
        stateView.setEmptyState(isSelf ? "还没有人关注你" : "还没有人关注TA", "", R.drawable.ic_state_empty_follow);

        stateView.setErrorState("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);

        stateView.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        animateLeftIn();
    }

    @Override
    protected boolean hasStableIds()
    {
        return true;
    }

}
