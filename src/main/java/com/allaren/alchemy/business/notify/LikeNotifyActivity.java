package com.allaren.alchemy.business.notify;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BaseStateListActivity;
import com.allaren.alchemy.business.notify.item.NoticeItemFactory;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.NoticeBean;
import com.allaren.alchemy.model.response.NoticeListResponse;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.ListDiffUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.network.NetworkMonitor;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.util.thread.ThreadUtils;
import com.allaren.base.widget.CommonStatusView;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen listing like notices: the per-user disk cache fills the list first, then network pages
 * replace or extend it.
 */
public class LikeNotifyActivity extends BaseStateListActivity {

    private List<NoticeBean> notices = new ArrayList<>();

    private void loadLikeNotices() {
        // The cache key ends with the user id, so each account reads its own cached list.
        addSubscription(DiskCacheManager.getInstance().getListAsync("notice/news/getUpNoticeList" + UserSession.getUid(), NoticeBean.class, list -> {
            // Cached items are used only while the list is still empty, so a network result that
            // arrived first is never overwritten by older cached data.
            if (!isDestroyed() && notices.size() <= 0 && list != null && !list.isEmpty()) {
                notices.addAll(list);
                if(adapter != null){
                    adapter.setDataList(notices);
                }
            }
        }));
    }

    /**
     * Walks backwards so a removal never shifts an index that has not been checked yet.
     */
    private void removeNonLikeNotices(List<NoticeBean> notices) {
        for (int i = notices.size() - 1; i >= 0; i--) {
            if (!notices.get(i).isLikeType()) {
                notices.remove(i);
            }
        }
    }

    private void loadNotices(boolean more) {
        // Paging asks for items older than the last shown notice's createTime; a refresh or an
        // empty list sends 0. Pages hold 20 items.
        addSubscription(UserApi.getNoticeList(more && notices.size() > 0 ? notices.get(notices.size() - 1).getCreateTime() : 0, 20, more)
                .subscribe(new ErrorHandlingSubscriber(App.appContext, true) {

                    public void handleNoticeListResponse(NoticeListResponse response) {
                        // Runs the base subscriber's onNext before the list is read.
                        super.onNext(response);
                        List<NoticeBean> list = response.getNoticeList();
                        if (list == null) {
                            finishRefresh(0, false);
                            return;
                        }

                        if (more) {
                            if (list.size() == 0) {
                                loadMoreFinished(true);
                            } else {

                                //移除不是点赞类型的数据
                                removeNonLikeNotices(list);

                                // Non-like items are dropped before diffing so they never reach
                                // the adapter; changes are reported per position rather than by
                                // resetting the whole list.
                                ListDiffUtils.merge(LikeNotifyActivity.this.notices, list, false, new ListDiffUtils.ListChangeListener() {
                                    @Override
                                    public void onItemChanged(int position) {
                                        adapter.notifyItemChanged(position);
                                    }

                                    @Override
                                    public void onItemRangeInserted(int position, int count) {
                                        adapter.notifyItemRangeInserted(position, count);
                                    }
                                });
                                loadMoreFinished(false);
                            }
                        } else {

                            //移除不是点赞类型的数据
                            removeNonLikeNotices(list);

                            // Refills the same list instance the adapter was given, so the
                            // existing adapter and cache callback keep referring to it.
                            notices.clear();
                            notices.addAll(list);
                            adapter.setDataList(notices);
                            finishRefresh(-1, false);
                            loadMoreFinished(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed page shows the retry in the load-more row; a failed refresh
                        // ends the refresh with the error flag set.
                        if (more) {
                            adapter.loadMoreFailed();
                        } else {
                            finishRefresh(0, true);
                        }
                    }

                    @Override
                    public void onNext(Object itemBeens) {
                        // Every item is cast to NoticeListResponse; any other type throws
                        // ClassCastException.
                        handleNoticeListResponse((NoticeListResponse) itemBeens);
                    }

                }));
    }

    @Override
    protected void setupRecyclerView(RecyclerView recyclerView, RecyclerAdapter adapter) {
        adapter.addItemFactory(new NoticeItemFactory());
    }

    @Override
    public void onLoadMore(RecyclerAdapter adapter) {
        super.onLoadMore(adapter);
        // With an empty list the cursor is 0, so this first load fetches the newest page.
        loadNotices(true);
    }

    @Override
    protected void setupStatusView(CommonStatusView view) {
        view.setEmptyState("还没有收到点赞", "", R.drawable.ic_state_empty_collect);
        view.setErrorState("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);
        view.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list;
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected boolean hasTitleBar() {
        return UiUtils.shouldPadStatusBar(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitle(R.string.title_star);

        findViewCached(R.id.title_bar).setOnClickListener(v -> scrollToTop(8));

        // If the cache has already filled the list, its items are shown at once instead of the
        // loading state.
        if (notices.isEmpty()) {
            getStatusView().showLoading();
        } else {
            adapter.setDataList(notices);
        }

        //在线的时候清除点赞未读数
        if (NetworkMonitor.getInstance().isAvailable()) {
            // The first argument is the like count; the other two get -1, as the comment screens
            // pass for counts they do not clear.
            UserSession.updateUnreadCounts(0, -1, -1);
        }
    }

    @Override
    protected boolean shouldCreate() {
        // The cache read starts before the base preparation so cached items can appear early.
        loadLikeNotices();
        return super.shouldCreate();
    }

    @Override
    public void onRefresh() {
        loadNotices(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animateLeftIn();
    }

    @Override
    protected void onFirstWindowFocus() {
        super.onFirstWindowFocus();
        // The network load starts 200 ms after the window first gets focus.
        ThreadUtils.postDelayed(() -> loadData(false), 200L);
    }

    @Override
    protected boolean hasStableIds() {
        return true;
    }


}
