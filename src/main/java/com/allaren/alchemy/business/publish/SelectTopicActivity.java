/*
 * Topic picker that shows up to ten hot topics while the search box is empty and paged search
 * results otherwise, returning the chosen topic as an OK result. Hot topics load once from
 * initView; each text change and the first window focus call the base refresh, and loadData
 * restarts searchTopics at page 0, while onLoadMore asks for the next page. Only one search runs
 * at a time, since searchSubscription is cancelled before each request and on destroy. A failed
 * first-page search offers a new topic built from the keyword.
 */
package com.allaren.alchemy.business.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BaseStateListActivity2;
import com.allaren.alchemy.base.ScrollListener;
import com.allaren.alchemy.business.publish.item.SelectTopicItemFactory;
import com.allaren.alchemy.model.entity.TopicBean;
import com.allaren.alchemy.model.response.TopicListResponse;
import com.allaren.alchemy.network.PostApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.ListDiffUtils;
import com.allaren.alchemy.utils.inputfilter.CleanSpannedFilter;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.base.widget.CommonStatusView;
import com.allaren.base.widget.font.EditText;
import com.allaren.base.utils.keyboard.KeyboardUtils;
import com.allaren.alchemy.utils.network.KeyboardHeightObserver;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class SelectTopicActivity extends BaseStateListActivity2 implements ScrollListener {

    @BindView(R.id.et_search)
    EditText etSearch;

    /**
     * Last requested search page, counted from 0; it is set before the response arrives and put
     * back if the request fails.
     */
    private int currentPage;

    /**
     * The list the adapter shows; both the hot-topic path and the search path refill it in place.
     */
    private final List<TopicBean> topics = new ArrayList<>();
    /**
     * Holds the whole hot-topic response, of which only the first ten are shown.
     */
    private final List<TopicBean> hotTopics = new ArrayList<>();
    private Subscription searchSubscription;

    private void initData() {
        loadHotTopics();
    }

    private void refreshTopicView() {
        // Acts only while the trimmed search text is empty, so hot topics arriving mid-search
        // don't replace search results.
        if (etSearch.getText().toString().trim().isEmpty()) {
            if (hotTopics.isEmpty()) {
                // With no hot topics, an unfinished search shows loading and otherwise the empty
                // state.
                if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
                    getStatusView().showLoading();
                } else {
                    getStatusView().showEmpty();
                }
            } else {
                topics.clear();
                // Math.min caps the list at ten: 14 hot topics show 10, and 6 show all 6; paging
                // is then marked finished.
                topics.addAll(hotTopics.subList(0, Math.min(hotTopics.size(), 10)));
                adapter.setDataList(topics);
                adapter.loadMoreFinished(true);
            }
        }
    }

    @Override
    public void onScrolled2(RecyclerView recyclerView, int dy, int scrollOffset) {
    }

    @Override
    protected void initAdapter(RecyclerView rv, RecyclerAdapter adapter) {
        SelectTopicItemFactory factory = new SelectTopicItemFactory();
        // Puts the tapped topic into this activity's own launch intent under the data key, which
        // openTopicSelector in the publish screen reads from the result.
        factory.setOnItemClickListener((item, viewHolder, adapterPosition) -> {
            Intent intent = getIntent();
            intent.putExtra("android.intent.extra.data", (TopicBean) item);
            setResult(RESULT_OK, intent);
            onBackPressed();
        });
        adapter.addItemFactory(factory);
    }

    @Override
    public void onLoadMore(RecyclerAdapter adapter) {
        super.onLoadMore(adapter);
        String keyword = etSearch.getText().toString().trim();
        // Requests the page after the last one asked for, using the same trimmed keyword.
        searchTopics(keyword, currentPage + 1);
    }

    @Override
    protected void initStatusView(CommonStatusView statusView) {
        statusView.setEmptyState("暂无数据", "", R.drawable.ic_state_empty_default);
        statusView.setErrorState("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);
        statusView.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);
    }

    protected void searchTopics(String keyword, int page) {
        // Cancels any earlier search so a late response can't overwrite a newer one.
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
        }

        // A blank keyword sends no request: hot topics are shown and the load is reported complete
        // with (0, false).
        if (StringUtils.isBlank(keyword)) {
            refreshTopicView();
            onLoadComplete(0, false);
        } else {
            if (currentPage == 0) {

            }
            // Lets onError roll back: if page 2 fails while on page 1, currentPage returns to 1
            // and the next onLoadMore asks for 2 again.
            final int currentPageBak = currentPage;
            currentPage = page;
            // Searches fetch 20 topics per page.
            searchSubscription = PostApi.searchTopics(keyword, page, 20)
                    .subscribe(new ErrorHandlingSubscriber<TopicListResponse>(App.appContext, true) {
                        @Override
                        public void onNext(TopicListResponse topicListResponse) {
                            super.onNext(topicListResponse);
                            List<TopicBean> eventList = topicListResponse.getTopicList();
                            // A response without a list ends the load as if empty.
                            if (eventList == null) {
                                onLoadComplete(0, false);
                            } else {

                                // Later pages merge into topics through ListDiffUtils, which
                                // notifies only changed or inserted rows; an empty page ends
                                // paging.
                                if (page > 0) {
                                    if (eventList.isEmpty()) {
                                        loadMoreFinished(true);
                                    } else {
                                        ListDiffUtils.merge(topics, eventList, false, new ListDiffUtils.ListChangeListener() {
                                            @Override
                                            public void onItemChanged(int startPosition) {
                                                adapter.notifyDataItemChanged(startPosition);
                                            }

                                            @Override
                                            public void onItemRangeInserted(int startPosition, int itemCount) {
                                                adapter.notifyDataItemRangeInserted(startPosition, itemCount);
                                            }
                                        });
                                        loadMoreFinished(false);
                                    }
                                } else {
                                    // Page 0 replaces the list wholesale instead of merging.
                                    topics.clear();
                                    topics.addAll(eventList);
                                    SelectTopicActivity.this.adapter.setDataList(topics);
                                    onLoadComplete(-1, false);
                                    loadMoreFinished(false);
                                }
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);

                            currentPage = currentPageBak;
                            // A failed first page still leaves one choice, a new topic made from
                            // the keyword, shown in place of results.
                            if (page == 0) {
                                topics.clear();
                                topics.add(TopicBean.createNewTopic(keyword));
                                adapter.notifyDataSetChanged();
                                onLoadComplete(0, true);
                            } else {
                                adapter.loadMoreFailed();
                            }
                        }
                    });
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        etSearch.addInputFilter(new CleanSpannedFilter());
        UiUtils.addClearButton(etSearch);

        KeyboardUtils.showKeyboardDelayed(this, etSearch, () -> KeyboardUtils.hideSoftInput(etSearch));
        initData();
        adapter.setDataList(topics);
        if (topics.isEmpty()) {
            getStatusView().showLoading();
        } else {
            getStatusView().showContent();
        }

        KeyboardHeightObserver.observe(this, new KeyboardHeightObserver.KeyboardListener() {
            @Override
            public void onKeyboardHeightChanged(int keyboardHeight) {
            }

            @Override
            public void onKeyboardHidden() {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_topic;
    }

    @Override
    protected boolean hasTitleBar() {
        return UiUtils.shouldPadStatusBar(this);
    }

    @Override
    protected boolean hasStableIds() {
        return true;
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected void onFirstWindowFocus() {
        super.onFirstWindowFocus();

        // Runs the first search once the window has focus; with empty text this shows hot topics.
        refresh();
    }

    /**
     * Bound to the cancel button too, so cancel, system back and a topic tap all close through
     * this path.
     */
    @OnClick(R.id.btn_cancel)
    @Override
    public void onBackPressed() {
        // Setting the text notifies the search watcher, so onSearchChange and refresh run once
        // more before closing.
        etSearch.setText("");

        KeyboardUtils.hideSoftInput(etSearch);

        super.onBackPressed();
        animateDownOut();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops an in-flight search so its callbacks don't run after the screen is gone.
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
        }
    }

    @OnTextChanged(R.id.et_search)
    void onSearchChange(CharSequence str, int start, int before, int count) {
        refresh();
    }

    @Override
    protected void loadData() {
        // Resets paging so every fresh query starts at page 0.
        currentPage = 0;
        String keyword = etSearch.getText().toString().trim();
        searchTopics(keyword, 0);
    }

    protected void loadHotTopics() {
        // First page of ten hot topics; this subscription goes through addSubscription, not
        // searchSubscription, so starting a search never cancels it.
        Subscription subscription = PostApi.getHotTopics(0, 10, false)
                .subscribe(new ErrorHandlingSubscriber<TopicListResponse>(App.appContext) {
                    @Override
                    public void onNext(TopicListResponse loadMoreListData) {
                        super.onNext(loadMoreListData);

                        hotTopics.clear();
                        hotTopics.addAll(loadMoreListData.getTopicList());

                        refreshTopicView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });

        addSubscription(subscription);
    }
}
