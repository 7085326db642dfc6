/*
 * Shows the full discussion post list in a paged, refreshable RecyclerView, with a floating
 * publish button that slides away while scrolling down. On creation it fills the posts list from
 * the disk cache; once first visible it requests data after a short delay and listens for post
 * change events on the bus. Refresh replaces posts with page 0, and load-more merges the next page
 * of 20 into the same list the adapter holds, so every change mutates posts and then notifies the
 * adapter.
 */
package com.allaren.alchemy.business.discussion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BaseStateListFragment;
import com.allaren.alchemy.base.IndexListener;
import com.allaren.alchemy.base.ScrollListener;
import com.allaren.alchemy.business.discussion.item.PostItemFactory;
import com.allaren.alchemy.business.publish.PostPublishActivity;
import com.allaren.alchemy.model.entity.PostBean;
import com.allaren.alchemy.model.event.PostChangeEvent;
import com.allaren.alchemy.model.response.PostListResponse;
import com.allaren.alchemy.network.PostApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.ListDiffUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ViewUtils;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.util.RxBus;
import com.allaren.base.util.thread.ThreadUtils;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.widget.CommonStatusView;

import java.util.ArrayList;
import java.util.List;

public class AllForumFragment extends BaseStateListFragment implements IndexListener, ScrollListener {

    /**
     * Converted to pixels once at class load, so onScrolled2 compares it directly with summed dy
     * values.
     */
    private static final int MAX_SCROLL_OFFSET = AndroidUtils.dpToPx(250.0F); //滑动过程显示、隐藏发布按钮最大偏移值

    @BindView(R.id.btn_publish)
    View btnPublish;

    private PostItemFactory itemFactory;

    /**
     * One list instance handed to the adapter by onViewCreated, refresh and the cache load; it is
     * changed in place and never reassigned, so positions given to notify calls index into it.
     */
    private final List<PostBean> posts = new ArrayList<>();
    private int page = 0;
    
    private int scrollOffset; //滑动累计偏移值
    private boolean publishVisible = true; //发布按钮是否可见

    private void loadPosts(final int pageIndex) { //pageIndex0: 下拉刷新
        // page is set before the request and rolled back from oldPage in onError. Example: page is
        // 2, load-more requests 3 and fails, page returns to 2 and the next load-more asks for 3
        // again.
        final int oldPage = this.page;
        this.page = pageIndex;
        addSubscription(PostApi.getPostList(pageIndex, 20)
                .subscribe(new ErrorHandlingSubscriber<PostListResponse>(App.appContext, true) {
                    @Override
                    public void onNext(PostListResponse response) {
                        super.onNext(response);

                        // A null list ends the refresh with finishRefresh(0, false) for any page
                        // index and leaves posts untouched.
                        List<PostBean> pageData = response.getPostList();
                        if (pageData == null) {
                            finishRefresh(0, false);
                        } else if (pageIndex > 0) {
                            // For later pages an empty result goes to loadMoreFinished(true), a
                            // non-empty one to loadMoreFinished(false) after merging.
                            if (pageData.isEmpty()) {
                                loadMoreFinished(true);
                            } else {
                                // merge folds the page into posts and reports changed and inserted
                                // positions, which the listener passes straight to the adapter so
                                // only those rows rebind.
                                ListDiffUtils.merge(posts, pageData, false, new ListDiffUtils.ListChangeListener() {
                                    @Override
                                    public void onItemChanged(int start) {
                                        adapter.notifyDataItemChanged(start);
                                    }

                                    @Override
                                    public void onItemRangeInserted(int start, int count) {
                                        adapter.notifyDataItemRangeInserted(start, count);
                                    }
                                });
                                loadMoreFinished(false);
                            }
                        } else {
                            // Page 0 replaces the whole list, dropping cached entries and earlier
                            // pages.
                            posts.clear();
                            posts.addAll(pageData);
                            adapter.setDataList(posts);

                            finishRefresh(-1, false);
                            loadMoreFinished(false);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);

                        AllForumFragment.this.page = oldPage;
                        // A failed page 0 ends the refresh with finishRefresh(0, true); a failed
                        // later page marks the adapter's load-more as failed.
                        if (pageIndex == 0) {
                            finishRefresh(0, true);
                        } else {
                            adapter.loadMoreFailed();
                        }
                    }
                }));
    }

    private void loadCachedPosts() {
        addSubscription(DiskCacheManager.getInstance()
                .getListAsync("post/getPostList", PostBean.class, cachedPosts -> {
                    // Skipped once the fragment is destroyed or posts already hold data, so cached
                    // entries never overwrite or append to network results that arrived first.
                    if (isFragmentDestroyed() || AllForumFragment.this.posts.size() > 0) {
                        return;
                    }

                    if (cachedPosts != null && !cachedPosts.isEmpty()) {
                        AllForumFragment.this.posts.addAll(cachedPosts);
                        // This starts from onCreate, so the adapter may still be null; posts is
                        // filled anyway and onViewCreated later hands it to the adapter.
                        if (adapter != null) {
                            adapter.setDataList(AllForumFragment.this.posts);
                        }
                    }
                }));
    }

    private void hidePublishButton() {
        if (!publishVisible) {
            return;
        }
        // Moves the button down by its own height plus 60dp. The publishVisible guard above means
        // a run of scroll events starts this animation only once until the button is shown again.
        btnPublish.animate()
                .translationY(btnPublish.getHeight() + AndroidUtils.dpToPx(60.0F))
                .withLayer()
                .start();
        publishVisible = false;
    }

    private void showPublishButton() {
        if (publishVisible) {
            return;
        }
        btnPublish.animate()
                .translationY(0)
                .withLayer()
                .start();
        publishVisible = true;
    }

    // ---------------------------------- overrides ----------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadCachedPosts();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forum_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.addPressEffect(btnPublish);

        RecyclerView recyclerView = getRecyclerView();
        // Adds the bottom bar height to the existing bottom padding so the last rows can scroll
        // clear of that area.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(),
                recyclerView.getPaddingBottom() + getResources().getDimensionPixelSize(R.dimen.activity_bottom_bar_height));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btnPublish.getLayoutParams();
        params.setMargins(0, 0, params.getMarginEnd(), getResources().getDimensionPixelSize(R.dimen.activity_bottom_bar_height) + AndroidUtils.dpToPx(15.0F));

        adapter.setDataList(posts);
        // posts is non-empty here only when cached posts arrived first, in which case content
        // shows at once instead of the loading state.
        if (posts.isEmpty()) {
            getStatusView().showLoading();
        } else {
            getStatusView().showContent();
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        ThreadUtils.postDelayed(() -> loadData(false), 200L);

        // Events are matched to rows with List.indexOf, so matching depends on PostBean equality.
        addSubscription(RxBus.getInstance().toObservable(PostChangeEvent.class)
                .subscribe(event -> {
                    PostBean changePostBean = event.getPostBean();
                    if (changePostBean == null) {
                        return;
                    }
                    int action = event.getAction();

                    int index = posts.indexOf(changePostBean);
                    // Action 3 removes a present post; the empty check runs even when the post was
                    // not in the list.
                    if (action == 3) {
                        if (index >= 0) {
                            posts.remove(index);
                            adapter.notifyDataItemRemoved(index);
                        }

                        if (posts.isEmpty()) {
                            getStatusView().showEmpty();
                        }
                    } else {
                        if (index >= 0) {
                            // A present post is replaced and rebound unless the event flag equals
                            // this fragment's item factory hash code; itemFactory must already be
                            // set by setupRecyclerView.
                            if (event.getFlag() != itemFactory.hashCode()) {
                                posts.set(index, changePostBean);
                                adapter.notifyDataItemChanged(index);
                            }
                        } else {
                            // Only action 2 adds a post missing from the list, at the top; other
                            // actions for unknown posts are ignored.
                            if (action == 2) {
                                posts.add(0, changePostBean);

                                adapter.notifyDataSetChanged();
                                UiUtils.scrollToTop(recyclerView, 8);
                                // Switch to content only when the status view is not already
                                // showing it.
                                if (getStatusView().getViewStatus() != CommonStatusView.STATUS_CONTENT) {
                                    getStatusView().showContent();
                                }
                            }
                        }
                    }
                }));
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected void setupStatusView(CommonStatusView statusView) {
        statusView.setEmptyState("暂无讨论", "", R.drawable.ic_state_empty_discussion);
        statusView.setErrorState("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);
        statusView.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);
    }

    @Override
    protected void setupRecyclerView(RecyclerView recyclerView, RecyclerAdapter adapter) {
        // Kept in a field because the post change handler compares event flags with this factory's
        // hash code.
        itemFactory = new PostItemFactory();
        adapter.addItemFactory(itemFactory);
    }

    @Override
    public void onLoadMore(RecyclerAdapter adapter) {
        super.onLoadMore(adapter);
        // Each load-more request asks for the page after the current one.
        loadPosts(page + 1);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadPosts(0);
    }

    @Override
    protected boolean hasStableIds() {
        return true;
    }

    /**
     * scrollOffset sums dy, and past MAX_SCROLL_OFFSET the button hides. Example: 250dp at 3x
     * density is 750px. dy below -5 shows it again. Any firstItemOffset under 1920 always shows it.
     */
    @Override
    public void onScrolled2(RecyclerView recyclerView, int dy, int firstItemOffset) {
        // Example with MAX at 750px and steady dy of 40: offset grows 40 per event, reaches 760
        // after 19 events, and the 20th hides the button; it then stops growing until dy goes
        // negative and resets it. A dy of -3 resets to 0 and adds -3, leaving -3 without showing
        // the button.
        if (firstItemOffset >= 1920) {
            if (dy < 0) {
                scrollOffset = 0;
            }

            if (scrollOffset > MAX_SCROLL_OFFSET) {
                hidePublishButton();
            } else if (dy < -5) {
                showPublishButton();
            } else {
                scrollOffset += dy;
            }
        } else {
            showPublishButton();
        }
    }

    @OnClick(R.id.btn_publish)
    void onClickPublish(View view) {
        // Repeat taps are dropped before the activity starts; the cast requires the host to be a
        // BaseActivity.
        if (UiUtils.isRepeatClick(view)) {
            return;
        }
        PostPublishActivity.start((BaseActivity) getActivity(), null, null);
    }

    @Override
    public void onIndexSelected(int currentPosition) {
        // The position is ignored; every call scrolls this list to the top.
        scrollToTop(8);
    }
}
