/*
 * Supplies the expand/collapse row that sits under a comment in a recycler list. isTarget claims
 * CommentArrowBean items, createRecyclerItem inflates the arrow layout, and onSetData draws the
 * label, visibility and arrow angle from the wrapped CommentBean's spread flag and child list. A
 * tap draws the state being entered at once and then reports onExpand or onCollapse to the
 * CommentActionListener given to the constructor. The item does not change the spread flag itself,
 * so the next bind shows whatever flag the callback's handler leaves behind.
 */
package com.allaren.alchemy.business.news.item.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allaren.adapter.RecyclerItem;
import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.alchemy.R;
import com.allaren.alchemy.model.entity.comment.CommentArrowBean;
import com.allaren.alchemy.model.entity.comment.CommentBean;
import com.allaren.alchemy.utils.UiUtils;

import java.util.List;
import java.util.Locale;

public class CommentArrowItemFactory extends RecyclerItemFactory {

    /**
     * Callbacks for taps on the arrow row; each receives the CommentBean wrapped by the tapped
     * CommentArrowBean.
     */
    public interface CommentActionListener {

        void onExpand(CommentBean bean);

        void onCollapse(CommentBean bean);

    }

    /**
     * May be null; the click handler checks it before each callback.
     */
    CommentActionListener listener;

    public CommentArrowItemFactory(CommentActionListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public boolean isTarget(Object source) {
        return source instanceof CommentArrowBean;
    }

    @Override
    public RecyclerItem createRecyclerItem(ViewGroup parent) {
        return createArrowItem(parent);
    }

    /**
     * Inflates with attachToRoot false so the RecyclerView, not this call, adds the view to
     * parent.
     */
    public CommentRecyclerItem createArrowItem(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_comment_arrow, parent, false);

        return new CommentRecyclerItem(view);
    }

    /**
     * Non-static so its click handler can reach the enclosing factory's listener.
     */
    public class CommentRecyclerItem extends RecyclerItem<CommentArrowBean> {

        @BindView(R.id.bottom_line)
        View line;

        @BindView(R.id.iv_arrow)
        View arrow;

        @BindView(R.id.tv_describe)
        TextView describe;

        public CommentRecyclerItem(View itemView) {
            super(itemView);
        }

        @Override
        protected void onSetData(int position, CommentArrowBean source) {

            if (source.getCommentBean().isSpread()) {
                itemView.setVisibility(View.VISIBLE);
                describe.setText("收起所有回复");
                describe.setTag(null);
            } else {
                List<CommentBean> cList = source.getCommentBean().getChild();

                if (cList == null) {
                    itemView.setVisibility(View.INVISIBLE);
                    describe.setTag(null);
                } else {
                    itemView.setVisibility(View.VISIBLE);

                    describe.setText(String.format(Locale.getDefault(), "查看%d条评论", cList.size()));
                    describe.setTag(cList.size());
                }

            }
            // Spread gives 0 degrees and folded gives 180, so the arrow points opposite ways for
            // the two states.
            arrow.setRotation(source.getCommentBean().isSpread() ? 0 : 180);
        }

        @Override
        protected void onConfigViews(Context context) {

            itemView.setOnClickListener(v -> {
                // Repeat clicks that UiUtils reports are dropped, so one quick double tap cannot
                // fire two callbacks.
                if (UiUtils.isRepeatClick(v)) {
                    return;
                }

                CommentBean bean = getData().getCommentBean();

                // Looks the views up again by the same ids the bound fields use, so both point at
                // the same views in itemView.
                TextView describe = itemView.findViewById(R.id.tv_describe);
                View arrow = itemView.findViewById(R.id.iv_arrow);

                // This is read before the listener runs, so rotation and label are set for the
                // state being entered. For example, folded (false) turns the arrow to 0, the same
                // angle onSetData uses once spread.
                boolean spread = bean.isSpread();
                arrow.setRotation(spread ? 180 : 0);

                if (!spread) {
                    // 展开
                    itemView.setVisibility(View.VISIBLE);
                    describe.setText("收起所有回复");
                    if (listener != null) {
                        listener.onExpand(bean);
                    }
                } else {
                    // 收起
                    List<CommentBean> cList = bean.getChild();

                    if (cList == null) {
                        itemView.setVisibility(View.INVISIBLE);
                    } else {
                        itemView.setVisibility(View.VISIBLE);

                        describe.setText(String.format(Locale.getDefault(), "查看%d条评论", cList.size()));
                    }

                    if (listener != null) {
                        listener.onCollapse(bean);
                    }
                }
            });
        }

        @Override
        protected void onFindViews() {
            ButterKnife.bind(this, itemView);
        }
    }

}
