/*
 * Shows parent comments. It matches CommentBean items of the parent type, inflates the parent
 * layout and reuses CommentItemFactory's row logic through a subclass. The subclass adds a bottom
 * line and a child arrow whose visibility depends on whether the comment has children.
 */
package com.allaren.alchemy.business.news.item.comment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.allaren.adapter.RecyclerItem;
import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.alchemy.R;
import com.allaren.alchemy.model.entity.comment.CommentBean;
import com.allaren.alchemy.model.entity.comment.IComment;

import java.util.List;

public class CommentParentItemFactory extends RecyclerItemFactory {

    @Override
    public boolean isTarget(Object source) {
        return source instanceof CommentBean
                && ((CommentBean) source).getCommentType() == IComment.COMMENT_TYPE_PARENT;
    }

    @Override
    public RecyclerItem createRecyclerItem(ViewGroup parent) {
        return createParentItem(parent);
    }

    public CommentParentRecyclerItem createParentItem(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_comment_parent, parent, false);

        // onItemClickListener is the factory's own listener, passed through to the base item.
        return new CommentParentRecyclerItem(view, onItemClickListener);
    }

    /**
     * Inner class so its constructor can pass CommentParentItemFactory.this.hashCode() as
     * factoryId, so this factory's change events carry a different id from CommentItemFactory's.
     */
    public class CommentParentRecyclerItem extends CommentItemFactory.CommentRecyclerItem {

        @BindView(R.id.bottom_line)
        View line;

        @BindView(R.id.iv_child_arrow)
        View arrow;

        public CommentParentRecyclerItem(View itemView, RecyclerItemFactory.OnItemClickListener<CommentBean> actionLinstener) {
            super(itemView, actionLinstener, CommentParentItemFactory.this.hashCode());
        }

        @Override
        protected void onSetData(int position, CommentBean source) {
            super.onSetData(position, source);
            if (source.getCommentType() == IComment.COMMENT_TYPE_PARENT) {
                List<CommentBean> cList = source.getChild();

                // Only one of the two shows at a time. No children (null or empty) shows the line
                // and hides the arrow; any children, for example 2, hide the line and show the
                // arrow. INVISIBLE keeps both in the layout.
                if (cList == null || cList.size() == 0) {
                    line.setVisibility(View.VISIBLE);
                    arrow.setVisibility(View.INVISIBLE);
                } else {
                    line.setVisibility(View.INVISIBLE);
                    arrow.setVisibility(View.VISIBLE);
                }
            }
        }

    }

}
