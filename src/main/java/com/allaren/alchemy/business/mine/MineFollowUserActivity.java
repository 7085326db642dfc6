/*
 * Lists the users that a given user follows, paging through the network with a disk-cached first
 * view. shouldCreate reads the user from the intent extra, decides whether it is the signed-in
 * account and starts the cache read keyed by that user's uid; it reports false when the extra is
 * missing. Refresh and load-more share requestFollowUserList, which replaces or merges into
 * userList and notifies the adapter. For the signed-in user's own list, follow changes broadcast
 * from other screens are copied into matching rows.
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
import com.allaren.alchemy.model.event.UserFlagEvent;
import com.allaren.alchemy.model.response.UserListResponse;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.ListDiffUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.base.ActivityStackManager;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.ui.UidProvider;
import com.allaren.base.util.RxBus;
import com.allaren.base.util.thread.ThreadUtils;
import com.allaren.base.widget.CommonStatusView;

import java.util.ArrayList;
import java.util.List;

public class MineFollowUserActivity extends BaseStateListActivity implements UidProvider {

    /**
     * Backing list handed to the adapter as the same instance, so changes here must be followed by
     * adapter notifications.
     */
    private List<User> userList = new ArrayList<>();

    private UserItemFactory itemFactory;

    /**
     * The user whose follow list is shown, read in shouldCreate from the extra that start writes.
     */
    private User user;
    /**
     * True when user is the signed-in account; it selects the title, the empty-state text and
     * whether follow updates are tracked.
     */
    private boolean isMine;

    @Override
    protected boolean shouldCreate() {
        user = (User) getIntent().getSerializableExtra("android.intent.extra.userInfo");
        if (user != null) {
            isMine = UserSession.isCurrentUid(user.getUid());
            // The cache key needs the user's uid, so the read only starts once the extra is known
            // to be present.
            loadCachedUsers();
        }
        return user != null;
    }

    @Override
    protected boolean hasStableIds() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(isMine ? R.string.title_me_follow : R.string.title_ta_follow);
        // Shows cached rows straight away if the cache callback already filled the list.
        if (userList.isEmpty()) {
            getStatusView().showLoading();
        } else {
            adapter.setDataList(userList);
        }
        if (isMine) {
            // Only subscribed for the signed-in user's own list.
            addSubscription(RxBus.getInstance().toObservable(UserFlagEvent.class).subscribe(userEvent -> {
                // 本页不在栈顶时才同步关注状态
                if (ActivityStackManager.getInstance().getTopActivity() != this) {
                    User postUser = userEvent.getUser();
                    // indexOf relies on User equality, so the event's user need not be the same
                    // object as the row.
                    int index = userList.indexOf(postUser);
                    if (index >= 0) {
                        // Copies only the follow flag and follower count into the existing row
                        // instead of replacing it, then redraws that one position.
                        userList.get(index).setFollow(postUser.isFollow());
                        userList.get(index).setFollowMeCount(postUser.getFollowMeCount());
                        adapter.notifyDataItemChanged(index);
                    }
                }
            }));
        }
    }

    @Override
    protected void setupRecyclerView(RecyclerView recyclerView, RecyclerAdapter adapter) {
        itemFactory = new UserItemFactory();
        adapter.addItemFactory(itemFactory);
    }

    @Override
    protected boolean hasTitleBar() {
        return UiUtils.shouldPadStatusBar(this);
    }

    @Override
    protected void onFirstWindowFocus() {
        super.onFirstWindowFocus();
        // The first load is posted 200 ms after the window first gains focus.
        ThreadUtils.postDelayed(() -> loadData(false), 200L);
    }

    @Override
    public void onLoadMore(RecyclerAdapter adapter) {
        super.onLoadMore(adapter);
        requestFollowUserList(true);
    }

    @Override
    public void onRefresh() {
        requestFollowUserList(false);
    }

    @Override
    protected void setupStatusView(CommonStatusView statusView) {
        statusView.setEmptyState(isMine ? "你还没有关注的人" : "TA还没有关注的人", "", R.drawable.ic_state_empty_follow);
        statusView.setErrorState("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);
        statusView.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animateLeftIn();
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    /**
     * The key uses the shown user's uid, so each profile has its own cache entry.
     */
    private void loadCachedUsers() {
        addSubscription(DiskCacheManager.getInstance().getListAsync("follow/getOtFollowList" + user.getUid(), User.class, list -> {
            if (isDestroyed()) {
                return;
            }
            // Network data that arrived first is not overwritten by the cache.
            if (userList.size() > 0) {
                return;
            }
            if (list == null || list.isEmpty()) {
                return;
            }
            userList.addAll(list);
            // The adapter may not exist yet; initView then binds the non-empty list itself.
            if (adapter != null) {
                adapter.setDataList(userList);
            }
        }));
    }

    private void requestFollowUserList(boolean loadMore) {
        // Guard for a missing user; without it the uid lookup below would throw.
        if (user == null) {
            return;
        }
        // Cursor for paging: 0 on a refresh, otherwise the createTime of the last row; with 30
        // rows, load-more sends the 30th row's createTime and asks for 20 more.
        long timestamp = loadMore && userList.size() > 0 ? userList.get(userList.size() - 1).getCreateTime() : 0L;
        addSubscription(UserApi
                .getFollowUserList(user.getUid(), timestamp, 20, loadMore)
                .subscribe(new ErrorHandlingSubscriber(App.appContext, true) {
                    public void handleResponse(UserListResponse userListResponse) {
                        // Lets the base subscriber handle the response first.
                        super.onNext(userListResponse);
                        List<User> newList = userListResponse.getUserList();
                        // A null list ends through finishRefresh in either mode.
                        if (newList == null) {
                            finishRefresh(0, false);
                            return;
                        }
                        if (loadMore) {
                            if (newList.size() == 0) {
                                loadMoreFinished(true);
                            } else {
                                // Merges the new page; the listener passes changed positions and
                                // inserted ranges to the adapter. Unlike the collection list,
                                // entries are not filtered first.
                                ListDiffUtils.merge(userList, newList, false, new ListDiffUtils.ListChangeListener() {
                                    @Override
                                    public void onItemChanged(int position) {
                                        adapter.notifyDataItemChanged(position);
                                    }

                                    @Override
                                    public void onItemRangeInserted(int positionStart, int itemCount) {
                                        adapter.notifyDataItemRangeInserted(positionStart, itemCount);
                                    }
                                });
                                loadMoreFinished(false);
                            }
                        } else {
                            // A refresh replaces the list entirely and rebinds the adapter.
                            userList.clear();
                            userList.addAll(newList);
                            adapter.setDataList(userList);
                            finishRefresh(-1, false);
                            loadMoreFinished(false);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((UserListResponse) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed load-more is reported to the adapter, a failed refresh through
                        // finishRefresh with true.
                        if (loadMore) {
                            adapter.loadMoreFailed();
                        } else {
                            finishRefresh(0, true);
                        }
                    }
                }));
    }

    /**
     * Supplies the shown user's uid through UidProvider; user is the value read in shouldCreate.
     */
    @Override
    public String getUid() {
        return user.getUid();
    }

    /**
     * Stores the user under the same extra key that shouldCreate reads, then applies the caller's
     * open transition.
     */
    public static void start(BaseActivity activity, User user) {
        Intent intent = new Intent(activity, MineFollowUserActivity.class);
        intent.putExtra("android.intent.extra.userInfo", user);
        activity.startActivity(intent);
        activity.overrideOpenTransition();
    }

}
