/*
 * Shows a searchable list of area codes and hands the picked one back to the caller. initView
 * loads every code into allAreaCodes and shows a copy of it. onSearchChange narrows the list
 * through filterAreaCodes on each keystroke. A row click returns the code under the extra "code"
 * and closes the screen with a downward animation.
 */
package com.allaren.alchemy.business.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnTextChanged;

import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BaseStateListActivity2;
import com.allaren.alchemy.business.login.areacode.AreaCodeAdapter;
import com.allaren.alchemy.model.entity.AreaCodeBean;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.ListDiffUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.base.widget.CommonStatusView;
import com.allaren.base.widget.font.EditText;

import java.util.ArrayList;
import java.util.List;

public class AreaCodeActivity extends BaseStateListActivity2 {

    @BindView(R.id.edit_search)
    EditText etSearch;

    /**
     * Full list, loaded once in initView; filterAreaCodes reads it but never changes it.
     */
    private List<AreaCodeBean> allAreaCodes;
    /**
     * Reused holder for search hits: it is cleared and refilled on each non-empty query rather
     * than replaced, so the same list object stays in place.
     */
    private List<AreaCodeBean> filteredAreaCodes = new ArrayList<>();

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initStatusView(CommonStatusView statusView) {

    }

    @Override
    protected void initAdapter(RecyclerView recyclerView, RecyclerAdapter adapter) {
        AreaCodeAdapter codeAdapter = new AreaCodeAdapter();
        adapter.addItemFactory(codeAdapter);
        // The result goes into the Intent this screen was started with, under the key "code",
        // which LoginActivity.onAreaCodeResult reads; onBackPressed then finishes and plays the
        // exit animation.
        codeAdapter.setOnItemClickListener((item, v, position) -> {
            Intent intent = getIntent();
            intent.putExtra("code", ((AreaCodeBean) item).getCode());
            setResult(Activity.RESULT_OK, intent);
            onBackPressed();
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        allAreaCodes = ListDiffUtils.loadAreaCodes(instance);

        // Starts with every code so the list is complete before any search text is typed.
        filteredAreaCodes.addAll(allAreaCodes);
        adapter.setDataList(filteredAreaCodes);

        // A 10dp top gap; with clipToPadding off, rows scroll up through that gap instead of being
        // cut at its edge.
        recyclerView.setPadding(0, AndroidUtils.dpToPx(10f), 0, 0);
        recyclerView.setClipToPadding(false);
    }

    @Override
    protected boolean hasTitleBar() {
        return UiUtils.shouldPadStatusBar(this);
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected boolean hasStableIds() {
        return true;
    }

    @Override
    protected boolean supportsLoadMore() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_area_code;
    }


    /**
     * Substring match on the code only: typing "8" keeps every code whose string contains an 8
     * anywhere. An empty query hands allAreaCodes to the adapter directly, so filteredAreaCodes
     * stays empty until the next non-empty query.
     */
    private void filterAreaCodes(String str) {
        // clear the previous results before applying the given filter
        filteredAreaCodes.clear();

        if (str.length() == 0) {
            adapter.setDataList(allAreaCodes);
        } else {

            for (int i = 0; i < allAreaCodes.size(); i++) {
                final AreaCodeBean item = allAreaCodes.get(i);

                if (item.getCode().contains(str)) {
                    filteredAreaCodes.add(item);
                }
            }

            adapter.setDataList(filteredAreaCodes);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        animateDownOut();
    }

    // listeners
    @OnTextChanged(R.id.edit_search)
    void onSearchChange(CharSequence text, final int start, final int before, final int count) {
        // Runs on every change to the search box, so each keystroke refilters from the full list
        // rather than from the previous hits.
        filterAreaCodes(text.toString());
    }

    @Override
    protected void loadData() {

    }

}
