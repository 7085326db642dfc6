/*
 * Search screen with a debounced text field, per-user search history and a pager of result tabs.
 * Typing schedules a search 600 ms after the last change. The first real search switches the page
 * count from 0 to 5 and rebuilds the tabs, and later searches pass the keyword to the current
 * fragment; selecting a tab also runs a search. History is loaded asynchronously in initView and
 * merged with any queries saved before it arrived. It is shown as chips in a flexbox, and the
 * newest 20 entries are written back to the disk cache in onDestroy. onBackPressed sets
 * skipHistoryUpdate before clearing the text, so that clearing starts no search and does not
 * reopen history.
 */
package com.allaren.alchemy.business.search;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.transition.TransitionManager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.android.flexbox.FlexboxLayout;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.PagerActivity;
import com.allaren.alchemy.base.IndexListener;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ViewUtils;
import com.allaren.alchemy.utils.inputfilter.CleanSpannedFilter;
import com.allaren.alchemy.utils.network.KeyboardHeightObserver;
import com.allaren.alchemy.widget.dialog.ConfirmDialog;
import com.allaren.alchemy.widget.viewpager.PagerSlidingTab;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.ui.BaseFragment;
import com.allaren.base.utils.keyboard.KeyboardUtils;
import com.allaren.base.util.thread.ThreadUtils;
import com.allaren.base.widget.font.EditText;
import com.allaren.base.widget.font.TextView;

import java.util.LinkedList;
import java.util.List;

import rx.Subscription;

public class SearchActivity extends PagerActivity {
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.tab_sliding)
    PagerSlidingTab pagerSlidingTab;
    @BindView(R.id.layout_search_history)
    View layoutSearchHistory;
    @BindView(R.id.tv_history_title)
    TextView tvHistoryTitle;
    @BindView(R.id.btn_clear_history)
    View btnClearHistory;
    @BindView(R.id.fbx_layout)
    FlexboxLayout historyFlexboxLayout;
    @BindView(R.id.layout_search_result)
    View layoutSearchResult;
    @BindView(R.id.iv_search)
    View ivSearch;
    /**
     * Starts true to match the history panel being shown first; showHistory and hideHistory only
     * act when this flag changes, and onResume reapplies it.
     */
    boolean historyVisible = true;
    /**
     * Newest query first; saveCurrentQuery moves a repeated query to the front instead of adding a
     * duplicate.
     */
    private List<String> searchHistory = new LinkedList<>();
    /**
     * Set only in onBackPressed and never reset, so no later text change triggers a search or
     * shows history.
     */
    private boolean skipHistoryUpdate;
    /**
     * Turns the pager on: getPageCount returns 0 until this is set, then 5.
     */
    private boolean hasSearched;
    /**
     * Pending debounced search, cancelled when a new change arrives or an immediate search runs.
     */
    private Subscription searchDelayed;
    /**
     * Non-null only while the clear-history dialog exists; its dismiss override resets it, and the
     * keyboard listener checks it.
     */
    private ConfirmDialog confirmDialog;

    /**
     * Uses a shared-element transition on API 21 and above when a transition view is given;
     * otherwise it starts plainly and plays animateDownIn.
     */
    public static void openSearch(BaseActivity activity, View transitView, View epicenter) {
        Intent searchIntent = new Intent(activity, SearchActivity.class);
        if (transitView != null && Build.VERSION.SDK_INT >= 21) {
            Pair<View, String> pair = new Pair<>(transitView, activity.getString(R.string.transition_search));

            Bundle options = ActivityOptions
                    .makeSceneTransitionAnimation(activity, pair)
                    .toBundle();
            activity.startActivity(searchIntent, options);
        } else {
            activity.startActivity(searchIntent);
            activity.animateDownIn();
        }
    }

    /**
     * With now false, any pending run is cancelled and a new one is scheduled, so typing "a" then
     * "b" within 600 ms searches once, 600 ms after "b". With now true, empty text shows history.
     * The first non-empty search only rebuilds the pager and tabs; later ones hide history and set
     * the keyword on the current fragment.
     */
    private void onSearchTriggered(boolean now) {
        if (now) {
            if (etSearch.getText().length() == 0) {
                showHistory();
            } else {
                if (!hasSearched) {
                    hasSearched = true;
                    notifyPagerChanged();
                    pagerSlidingTab.refreshTabs();
                } else {
                    hideHistory();
                    final BaseFragment fragment = getCurrentFragment();
                    if (fragment instanceof SearchAllFragment) {
                        ((SearchAllFragment) fragment).setKeyword(etSearch.getText().toString());
                    } else if (fragment instanceof SearchListFragment) {
                        ((SearchListFragment) fragment).setKeyword(etSearch.getText().toString());
                    }
                }
                // Cancels a still-pending delayed search so an immediate search is not repeated
                // 600 ms later.
                if (searchDelayed != null && !searchDelayed.isUnsubscribed()) {
                    searchDelayed.unsubscribe();
                    searchDelayed = null;
                }
            }
        } else {
            // 输入停顿 600ms 后再搜索
            if (searchDelayed != null && !searchDelayed.isUnsubscribed())
                searchDelayed.unsubscribe();
            searchDelayed = ThreadUtils.postDelayed(() -> onSearchTriggered(true), 600);
            // The delayed run is also registered with addSubscription alongside the activity's
            // other subscriptions.
            addSubscription(searchDelayed);
        }
    }

    @NonNull
    private String historyKey() {
        // History is kept separately for each user id.
        return "search_history_" + UserSession.getUid();
    }

    private void showHistory() {
        if (!historyVisible) {
            historyVisible = true;
            refreshHistoryViews();
            layoutSearchHistory.setVisibility(View.VISIBLE);
            // Restores the alpha and offset that hideHistory animated away, after the panel has
            // first been made visible.
            layoutSearchHistory.animate()
                    .alpha(1)
                    .translationY(0)
                    .setDuration(250)
                    .withStartAction(() -> layoutSearchHistory.setVisibility(View.VISIBLE))
                    .start();
        }
    }

    private void hideHistory() {
        if (historyVisible) {
            historyVisible = false;
            // Slides the panel up by half its height, for example 200 px for a 400 px panel. It
            // becomes INVISIBLE at the end, so it keeps its layout space.
            layoutSearchHistory.animate()
                    .alpha(0)
                    .translationY(-layoutSearchHistory.getHeight() / 2)
                    .setDuration(250)
                    .withEndAction(() -> layoutSearchHistory.setVisibility(View.INVISIBLE))
                    .start();
        }
    }

    /**
     * The trimmed text is removed and reinserted at the front; for example, [b, a] becomes [a, b]
     * when "a" is saved.
     */
    private void saveCurrentQuery() {
        String text = StringUtils.trimWhitespace(etSearch.getText().toString());
        searchHistory.remove(text);
        searchHistory.add(0, text);
    }

    /**
     * The title and clear button are hidden while there is no history, and one chip is bound per
     * entry.
     */
    private void refreshHistoryViews() {
        if (searchHistory.isEmpty()) {
            tvHistoryTitle.setVisibility(View.INVISIBLE);
            btnClearHistory.setVisibility(View.INVISIBLE);
        } else {
            tvHistoryTitle.setVisibility(View.VISIBLE);
            btnClearHistory.setVisibility(View.VISIBLE);
        }
        ViewUtils.bindTexts(historyFlexboxLayout, searchHistory, (v) -> {
            // A chip's index in the flexbox maps it to its history entry; if the index is out of
            // range, the chip's own text is used.
            int index = historyFlexboxLayout.indexOfChild(v);
            if (index >= 0 && index < searchHistory.size()) etSearch.setText(searchHistory.get(index));
            else etSearch.setText(((TextView) v).getText());

            // setText above goes through onSearchChange and starts the debounced search; the query
            // is also moved to the front of history.
            saveCurrentQuery();
            KeyboardUtils.hideSoftInput(etSearch);
            hideHistory();
        });
    }

    /**
     * Tab 0 is the combined tab, and tabs 1 to 4 map to these types in the same order as
     * tabIndexToType. Any other type gives -1.
     */
    public int typeToTabIndex(SearchType type) {
        if (type == SearchType.TYPE_NEWS_LETTER) return 1;
        else if (type == SearchType.TYPE_NEWS) return 2;
        else if (type == SearchType.TYPE_POST) return 3;
        else if (type == SearchType.TYPE_COIN) return 4;
        return -1;
    }

    /**
     * Inverse of typeToTabIndex; position 0 and positions outside 1 to 4 give null.
     */
    public SearchType tabIndexToType(int pos) {
        SearchType type = null;
        switch (pos) {
            case 1:
                type = SearchType.TYPE_NEWS_LETTER;
                break;
            case 2:
                type = SearchType.TYPE_NEWS;
                break;
            case 3:
                type = SearchType.TYPE_POST;
                break;
            case 4:
                type = SearchType.TYPE_COIN;
                break;
        }
        return type;
    }

    @Override
    protected boolean hasTitleBar() {
        return UiUtils.shouldPadStatusBar(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected int getPageCount() {
        // No pages exist before the first search; afterwards there are the combined tab plus the
        // four typed tabs.
        return hasSearched ? 5 : 0;
    }

    @Override
    protected boolean shouldCreate() {
        if (Build.VERSION.SDK_INT >= 21) {
            // The fade duration is set on API 21 and above before the base class decides whether
            // to create the screen.
            getWindow().setTransitionBackgroundFadeDuration(300);
        }
        return super.shouldCreate();
    }

    @Override
    protected int getFragmentPosition(BaseFragment fragment) {
        int otherPos = -1;
        if (fragment instanceof SearchAllFragment) {
            return 0;
        } else if (fragment instanceof SearchListFragment && (otherPos = typeToTabIndex(((SearchListFragment) fragment).getSearchType())) != -1) {
            return otherPos;
        } else return super.getFragmentPosition(fragment);
    }

    @Override
    protected long getFragmentId(int position) {
        // Page ids are the position plus 100, for example 102 for tab 2.
        return position + 100;
    }

    @Override
    protected CharSequence getTitleAt(int position) {
        if (position == 0) {
            return "综合";
        }
        SearchType type = tabIndexToType(position);
        // Positions without a search type get a null title.
        return type != null ? type.getLabel() : null;
    }

    @Override
    protected BaseFragment createFragment(int position) {
        if (position == 0) {
            return SearchAllFragment.newInstance();
        }
        SearchType searchType = tabIndexToType(position);
        // Positions without a search type get no fragment.
        return searchType != null ? SearchListFragment.newInstance(searchType) : null;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        etSearch.addInputFilter(new CleanSpannedFilter());

        UiUtils.addClearButton(etSearch);

        // The IME action only hides the keyboard and records the query; the search itself comes
        // from the text-change debounce.
        KeyboardUtils.bindImeAction(this, etSearch, () -> {
            KeyboardUtils.hideSoftInput(etSearch);
            saveCurrentQuery();
        });

        // 键盘收起且输入为空时退出页面
        KeyboardHeightObserver.observe(this, new KeyboardHeightObserver.KeyboardListener() {
            boolean keyboardShown;

            @Override
            public void onKeyboardHeightChanged(int height) {
                keyboardShown = true;
            }

            @Override
            public void onKeyboardHidden() {
                if (keyboardShown &&
                        (confirmDialog == null || !confirmDialog.isShowing()) &&
                        StringUtils.trimWhitespace(etSearch.getText().toString()).isEmpty()) {
                    SearchActivity.this.onBackPressed();
                }
                // Reset after every close, so a hide without a preceding show never leaves the
                // screen.
                keyboardShown = false;
            }
        });

        pagerSlidingTab.setViewPager(getViewPager());
        pagerSlidingTab.setOnVisiableTabClick((pos) -> {
            BaseFragment fragment = getCurrentFragment();
            if (fragment instanceof IndexListener) {
                ((IndexListener) fragment).onIndexSelected(pos);
            }
        });

        // Keeps all five result pages alive while switching tabs.
        getViewPager().setOffscreenPageLimit(5);

        DiskCacheManager.getInstance().getListAsync(historyKey(), String.class, (result) -> {
            if (result != null) {
                // Queries saved before loading finished stay in front, and loaded duplicates are
                // dropped; for example, memory [x] and loaded [x, y] give [x, y].
                result.removeAll(searchHistory); //去重
                searchHistory.addAll(result);
                refreshHistoryViews();
            }
        });
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @OnTextChanged(R.id.et_search)
    void onSearchChange(CharSequence content, int start, int before, int count) {
        // Empty text shows history at once; any other text goes through the 600 ms debounce.
        if (!skipHistoryUpdate) {
            if (etSearch.getText().length() == 0) showHistory();
            else onSearchTriggered(false);
        }
    }

    @OnClick(R.id.btn_clear_history)
    void clearHistory(View view) {
        if (UiUtils.isRepeatClick(view)) return;
        confirmDialog = new ConfirmDialog(this, "清除所有历史记录？") {
            @Override
            public void dismiss() {
                super.dismiss();
                confirmDialog = null;
            }

            @Override
            protected void onConfirmClicked() {
                super.onConfirmClicked();
                // Only the in-memory list is cleared here; the disk copy is overwritten when
                // onDestroy saves.
                searchHistory.clear();
                // Animates the title and clear button disappearing inside their parent.
                TransitionManager.beginDelayedTransition((ViewGroup) btnClearHistory.getParent());
                refreshHistoryViews();
            }
        };
        confirmDialog.show();
    }

    @Override
    @OnClick(R.id.iv_toolbar_leading)
    public void onBackPressed() {
        // Set before setText so the text change it causes is ignored.
        skipHistoryUpdate = true;
        etSearch.setText("");
        KeyboardUtils.hideSoftInput(etSearch);
        super.onBackPressed();

        animateDownOut();
    }

    @Override
    protected void onDestroy() {
        // Saves at most the 20 newest entries; with 25 entries, entries 0 to 19 are kept.
        DiskCacheManager.getInstance().putObject(
                historyKey(),
                searchHistory.subList(0, Math.min(20, searchHistory.size()))
        );
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the panel's visibility from historyVisible, in case it differs from the view's
        // current state.
        if (historyVisible) layoutSearchHistory.setVisibility(View.VISIBLE);
        else layoutSearchHistory.setVisibility(View.INVISIBLE);
    }


    @Override
    protected Class getPresenterClass() {
        // This screen uses no presenter.
        return null;
    }

    @Override
    protected void onFirstWindowFocus() {
        super.onFirstWindowFocus();
        // Focuses the field on first window focus so typing can start right away.
        etSearch.requestFocus();
    }

    @Override
    protected void onFragmentSelected(int position, BaseFragment fragment) {
        super.onFragmentSelected(position, fragment);
        // Each selected tab runs an immediate search, which passes the current keyword to the new
        // fragment once hasSearched is set.
        onSearchTriggered(true);
    }
}
