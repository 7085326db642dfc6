/*
 * Builds code-and-name rows for a RecyclerView list of AreaCodeBean items and reports taps to the
 * factory's item click listener. isTarget picks this factory for AreaCodeBean objects, and
 * createRecyclerItem builds each row in code with no layout file. AreaCodeViewHolder finds its two
 * text views by child position and fills them on every bind.
 */
package com.allaren.alchemy.business.login.areacode;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.adapter.RecyclerItem;
import com.allaren.alchemy.R;
import com.allaren.alchemy.model.entity.AreaCodeBean;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.base.widget.font.TextView;

public class AreaCodeAdapter extends RecyclerItemFactory {

    @Override
    public boolean isTarget(Object object) {
        return object instanceof AreaCodeBean;
    }

    @Override
    public RecyclerItem createRecyclerItem(ViewGroup parent) {
        Context context = parent.getContext();

        LinearLayout rowLayout = new LinearLayout(context);
        TextView codeView = new TextView(context);
        codeView.setTextAppearance(context, R.style.font_black);
        // The code column has a fixed 80dp width so the names start at the same x position in
        // every row.
        codeView.setLayoutParams(new ViewGroup.LayoutParams(AndroidUtils.dpToPx(80), ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView nameView = new TextView(context);
        nameView.setTextAppearance(context, R.style.font_black);
        // Order matters: onFindViews reads child 0 as the code and child 1 as the name, so
        // swapping these adds would swap the fields.
        rowLayout.addView(codeView);
        rowLayout.addView(nameView);

        rowLayout.setBackgroundResource(R.drawable.btn_bg_white);
        // The padding is 16dp on the sides and 10dp at the top and bottom.
        rowLayout.setPadding(AndroidUtils.dpToPx(16), AndroidUtils.dpToPx(10), AndroidUtils.dpToPx(16), AndroidUtils.dpToPx(10));
        rowLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new AreaCodeViewHolder(rowLayout);
    }

    public class AreaCodeViewHolder extends RecyclerItem<AreaCodeBean> {
        private TextView codeView;
        private TextView nameView;

        public AreaCodeViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onFindViews() {
            ViewGroup view = (ViewGroup) itemView;
            codeView = (TextView) view.getChildAt(0);
            nameView = (TextView) view.getChildAt(1);
        }

        @Override
        protected void onSetData(int position, AreaCodeBean data) {
            codeView.setText(data.getCode());
            nameView.setText(data.getName());

            // The listener is replaced on each bind so that a recycled row reports its current
            // data and position rather than stale ones.
            itemView.setOnClickListener(v-> {
                if (UiUtils.isRepeatClick(v)) {
                    return;
                }
                // The enclosing factory's listener is optional; when it is null, taps are ignored.
                if (null != AreaCodeAdapter.this.onItemClickListener) {
                    AreaCodeAdapter.this.onItemClickListener.onItemClick(data, v, position);
                }
            });
        }

        @Override
        protected void onConfigViews(Context context) {

        }
    }
}
