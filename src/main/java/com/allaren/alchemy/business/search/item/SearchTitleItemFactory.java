/*
 * Supplies header rows for grouped search results and reports taps on a header's more button.
 * isTarget claims SearchTitleBean data, and createRecyclerItem builds a SearchTitleItem from
 * item_search_title. Each row shows its bean's search type label. The listener passed to the
 * factory is shared by every row it creates and receives that row's SearchType when its more
 * button is tapped.
 */
package com.allaren.alchemy.business.search.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.allaren.adapter.RecyclerItem;
import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.alchemy.R;
import com.allaren.alchemy.business.search.SearchType;
import com.allaren.alchemy.model.entity.SearchTitleBean;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.base.widget.font.TextView;

public class SearchTitleItemFactory extends RecyclerItemFactory
{

    private SearchTypeClickListener clickListener;

    public SearchTitleItemFactory(SearchTypeClickListener listener)
    {
        // The listener may be null; onClickMore then ignores taps.
        clickListener = listener;
    }

    @Override
    public boolean isTarget(Object data)
    {
        return data instanceof SearchTitleBean;
    }

    @Override
    public RecyclerItem createRecyclerItem(ViewGroup parent)
    {
        return createSearchTitleItem(parent);
    }

    public SearchTitleItem createSearchTitleItem(ViewGroup parent)
    {
        return new SearchTitleItem(R.layout.item_search_title, parent);
    }

    public interface SearchTypeClickListener
    {
        void onSearchTypeClick(SearchType type);
    }

    public class SearchTitleItem extends RecyclerItem<SearchTitleBean>
    {

        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.view_line)
        View viewLine;

        public SearchTitleItem(int layoutId, ViewGroup parent)
        {
            super(layoutId, parent);
        }

        @Override
        protected void onSetData(int position, SearchTitleBean bean)
        {
            tvTitle.setText(bean.getSearchType().getLabel());

            // Only the header at position 0 hides the divider. Every other position sets it
            // visible again, which matters when a recycled first row is reused further down.
            if (position == 0)
                viewLine.setVisibility(View.GONE);
            else
                viewLine.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onConfigViews(Context context)
        {
            itemView.setTag(Boolean.valueOf(true));
        }

        @Override
        protected void onFindViews()
        {
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.btn_more)
        void onClickMore(View view)
        {
            // This repeat check comes on top of the binding's debouncing. The data is read at tap
            // time, so a recycled row reports the type it currently shows.
            if (UiUtils.isRepeatClick(view))
                return;

            if (clickListener != null)
                clickListener.onSearchTypeClick(getData().getSearchType());
        }
    }
}
