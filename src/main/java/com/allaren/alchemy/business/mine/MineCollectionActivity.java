/*
 * Shows the signed-in user's collected items as a paged list, filled first from a disk cache and
 * then from the network. The cache read starts in shouldCreate, before the view exists, and
 * whichever of cache or network data arrives first decides what collectionList holds; initView
 * then either shows that data or shows the loading state. Refresh and load-more both go through
 * requestCollectionList, which replaces or extends collectionList and notifies the adapter.
 * Event-bus subscriptions drop entries that were uncollected on other screens, and onDestroy
 * writes the head of the list back to the cache for the next opening.
 */
package com.allaren.alchemy.business.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BaseStateListActivity;
import com.allaren.alchemy.business.mine.item.CollectionItemFactory;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.CollectionBean;
import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.alchemy.model.entity.PostBean;
import com.allaren.alchemy.model.event.NewsEvent;
import com.allaren.alchemy.model.event.PostChangeEvent;
import com.allaren.alchemy.model.response.CollectionListResponse;
import com.allaren.alchemy.network.CollectionApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.ListDiffUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.util.RxBus;
import com.allaren.base.util.thread.ThreadUtils;
import com.allaren.base.widget.CommonStatusView;

import java.util.ArrayList;
import java.util.List;

public class MineCollectionActivity extends BaseStateListActivity {

    /**
     * Backing list shared by the cache callback, the network handler and the removal methods; the
     * adapter is given this same instance, so every change here must be followed by an adapter
     * notification.
     */
    private List<CollectionBean> collectionList = new ArrayList<>();

    @Override
    protected boolean shouldCreate() {
        // Started before super.shouldCreate so the asynchronous cache read runs while the view is
        // still being built.
        loadCachedCollections();
        return super.shouldCreate();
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
        setTitle(R.string.title_collect_list);
        findViewCached(R.id.title_bar).setOnClickListener(v -> scrollToTop(8));
        // A cache hit may already have filled the list; if so it is shown at once instead of the
        // loading state.
        if (collectionList.isEmpty()) {
            getStatusView().showLoading();
        } else {
            adapter.setDataList(collectionList);
        }
        // Events only remove an entry when the item no longer reports being collected; see
        // removeNewsCollection and removePostCollection.
        addSubscription(RxBus.getInstance().toObservable(NewsEvent.class).subscribe(event -> {
            removeNewsCollection(event.getNewsBean());
        }));
        addSubscription(RxBus.getInstance().toObservable(PostChangeEvent.class).subscribe(event -> {
            removePostCollection(event.getPostBean());
        }));
    }

    @Override
    protected void setupRecyclerView(RecyclerView recyclerView, RecyclerAdapter adapter) {
        adapter.addItemFactory(new CollectionItemFactory());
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
        requestCollectionList(true);
    }

    @Override
    public void onRefresh() {
        requestCollectionList(false);
    }

    @Override
    protected void setupStatusView(CommonStatusView statusView) {
        statusView.setEmptyState("还没有收藏的内容", "", R.drawable.ic_state_empty_collect);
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

    @Override
    public void onDestroy() {
        // 缓存前10条，下次打开时先行展示
        if (collectionList.size() > 0) {
            // The key joins a fixed path with the current uid, so each account has its own entry.
            // With 25 items, subList(0, min(25, 10)) stores the first 10; with 4 items all 4 are
            // stored.
            DiskCacheManager.getInstance().putObjectAsync("collection/getCollectionList" + UserSession.getUid(),
                    collectionList.subList(0, Math.min(collectionList.size(), 10)));
        } else {
            // An empty list clears the entry so the next opening does not show items that are no
            // longer collected.
            DiskCacheManager.getInstance().remove("collection/getCollectionList" + UserSession.getUid());
        }
        super.onDestroy();
    }

    /**
     * Reads the per-uid entry that onDestroy writes.
     */
    private void loadCachedCollections() {
        addSubscription(DiskCacheManager.getInstance().getListAsync("collection/getCollectionList" + UserSession.getUid(), CollectionBean.class, list -> {
            if (isDestroyed()) {
                return;
            }
            // Network data that arrived first wins; the cache is only used while the list is still
            // empty.
            if (collectionList.size() > 0) {
                return;
            }
            if (list == null || list.isEmpty()) {
                return;
            }
            collectionList.addAll(list);
            // The callback can run before the adapter exists; initView then sees the non-empty
            // list and binds it itself.
            if (adapter != null) {
                adapter.setDataList(collectionList);
            }
        }));
    }

    /**
     * Pages by cursor with a page size of 20: a refresh sends 0, a load-more sends the createTime
     * of the last held item. For example, with 15 items whose last createTime is T, load-more
     * sends T.
     */
    private void requestCollectionList(boolean loadMore) {
        addSubscription(CollectionApi
                .getCollectionList(loadMore && collectionList.size() > 0 ? collectionList.get(collectionList.size() - 1).getCreateTime() : 0L, 20, loadMore)
                .subscribe(new ErrorHandlingSubscriber(App.appContext, true) {
                    public void handleResponse(CollectionListResponse collectionListResponse) {
                        // Lets the base subscriber handle the response before the list is touched.
                        super.onNext(collectionListResponse);
                        List<CollectionBean> newList = collectionListResponse.getCollectionList();
                        // A null list ends through finishRefresh in both modes, including
                        // load-more.
                        if (newList == null) {
                            finishRefresh(0, false);
                            return;
                        }
                        if (loadMore) {
                            // An empty page is reported with loadMoreFinished(true), a non-empty
                            // one with false.
                            if (newList.size() == 0) {
                                loadMoreFinished(true);
                            } else {
                                // Walks backwards so removing index i does not shift the entries
                                // still to be checked; for [a, b, c] with b and c unsupported, c
                                // at 2 goes first, then b at 1.
                                for (int i = newList.size() - 1; i >= 0; i--) {
                                    if (!newList.get(i).isSupportCollection()) {
                                        newList.remove(i);
                                    }
                                }
                                // Merges the filtered page into collectionList; the listener
                                // forwards each changed position and inserted range to the adapter
                                // so only those rows are redrawn.
                                ListDiffUtils.merge(collectionList, newList, false, new ListDiffUtils.ListChangeListener() {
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
                            for (int i = newList.size() - 1; i >= 0; i--) {
                                if (!newList.get(i).isSupportCollection()) {
                                    newList.remove(i);
                                }
                            }
                            // A refresh replaces the whole list and rebinds the adapter instead of
                            // merging.
                            collectionList.clear();
                            collectionList.addAll(newList);
                            adapter.setDataList(collectionList);
                            finishRefresh(-1, false);
                            loadMoreFinished(false);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        // Responses arrive as Object and are cast to CollectionListResponse before
                        // handling.
                        handleResponse((CollectionListResponse) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed load-more is reported to the adapter; a failed refresh goes
                        // through finishRefresh with true.
                        if (loadMore) {
                            adapter.loadMoreFailed();
                        } else {
                            finishRefresh(0, true);
                        }
                    }
                }));
    }

    /**
     * Finds the first type-0 entry whose news equals newsBean and removes it only when newsBean
     * reports it is no longer collected; a still-collected match just ends the search. The loop
     * breaks right after a removal, so shifted indices never matter.
     */
    private void removeNewsCollection(NewsBean newsBean) {
        for (int i = 0; i < collectionList.size(); i++) {
            CollectionBean collectionBean = collectionList.get(i);
            if (collectionBean.getType() == 0 && AndroidUtils.isEqual(collectionBean.getNews(), newsBean)) {
                if (!newsBean.isCollection()) {
                    collectionList.remove(i);
                    adapter.notifyDataItemRemoved(i);
                }
                break;
            }
        }
    }

    /**
     * Same as removeNewsCollection, but for type-1 entries compared by their post.
     */
    private void removePostCollection(PostBean postBean) {
        for (int i = 0; i < collectionList.size(); i++) {
            CollectionBean collectionBean = collectionList.get(i);
            if (collectionBean.getType() == 1 && AndroidUtils.isEqual(collectionBean.getPost(), postBean)) {
                if (!postBean.isCollection()) {
                    collectionList.remove(i);
                    adapter.notifyDataItemRemoved(i);
                }
                break;
            }
        }
    }


    /**
     * Opens the screen from any BaseActivity and applies that activity's open transition.
     */
    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, MineCollectionActivity.class));
        activity.overrideOpenTransition();
    }
}
