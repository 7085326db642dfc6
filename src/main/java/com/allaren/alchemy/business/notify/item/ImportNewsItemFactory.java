/*
 * Builds list rows for ImportNewsBean items from the item_import_news layout. onFindViews binds
 * the title, content and time views; onSetData styles the content and picks a label from the item
 * type; onConfigViews sets one click listener that reads whatever item is bound at click time. The
 * relative time is filled in by onItemShown, not when the data is set.
 */
package com.allaren.alchemy.business.notify.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.adapter.RecyclerItem;
import com.allaren.alchemy.R;
import com.allaren.alchemy.business.common.WebActivity;
import com.allaren.alchemy.business.news.NewsDetailActivity;
import com.allaren.alchemy.model.entity.ImportNewsBean;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.widget.font.TextView;

public class ImportNewsItemFactory extends RecyclerItemFactory {

    @Override
    public boolean isTarget(Object o) {
        // Only ImportNewsBean objects are claimed by this factory.
        return o instanceof ImportNewsBean;
    }

    @Override
    public RecyclerItem createRecyclerItem(ViewGroup viewGroup) {
        return new ImportNewsRecyclerItem(R.layout.item_import_news, viewGroup);
    }

    public class ImportNewsRecyclerItem extends RecyclerItem<ImportNewsBean> {

        @BindView(R.id.tv_content)
        TextView tvContent;

        @BindView(R.id.tv_time)
        TextView tvTime;

        @BindView(R.id.tv_title)
        TextView tvTitle;

        public ImportNewsRecyclerItem(int layoutId, ViewGroup parent) {
            super(layoutId, parent);
        }

        @Override
        protected void onFindViews() {
            // The view fields stay null until this runs, so it must come before onSetData and the
            // click listener use them.
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void onSetData(int i, ImportNewsBean importNews) {

            //字体设置
            if (importNews.getType() == 0) {
                UiUtils.applyTextStyle(tvContent, 1);
            } else {
                UiUtils.applyTextStyle(tvContent, 0);
            }

            tvContent.setText(importNews.getTitle());

            // Label by type: 0 gives 头条新闻, 1 gives 快讯, and any other value, e.g. 5, gives 要闻.
            if (importNews.getType() == 0) {
                tvTitle.setText("头条新闻");
            } else if (importNews.getType() == 1) {
                tvTitle.setText("快讯");
            } else {
                tvTitle.setText("要闻");
            }
        }

        @Override
        protected void onConfigViews(Context context) {
            // getData() is read inside the listener, so a recycled row opens the item bound to it
            // now, not the one bound when the listener was made.
            View.OnClickListener listener = view -> {
                if (UiUtils.isRepeatClick(view)) {
                    return;
                }

                ImportNewsBean importNews = getData();

                String link = importNews.getLink();
                // A blank link shakes the content by 5 dp instead of navigating, even for type 0,
                // which opens its detail page from getNews() and not from the link.
                if (StringUtils.isBlank(link)) {
                    UiUtils.shake(tvContent, AndroidUtils.dpToPx(5.0F));
                } else {

                    BaseActivity baseActivity = AndroidUtils.asBaseActivity(view.getContext());

                    // Type 0 opens the in-app news detail with the embedded news object; every
                    // other type opens the link in WebActivity.
                    if (importNews.getType() == 0) {
                        NewsDetailActivity.start(baseActivity, importNews.getNews());
                    } else {
                        WebActivity.open(baseActivity, link, null);
                    }
                }
            };

            itemView.setOnClickListener(listener);
        }

        @Override
        public void onItemShown() {
            super.onItemShown();

            ImportNewsBean importNews = getData();
            // getData() can be null before the row is bound, so the time is set only when an item
            // exists.
            if (importNews != null) {
                // The relative time is computed here rather than in onSetData, so the text is
                // worked out again each time onItemShown runs.
                tvTime.setText(String.format("%s", StringUtils.formatRelativeTime(importNews.getCreateTime())));
            }
        }
    }

}
