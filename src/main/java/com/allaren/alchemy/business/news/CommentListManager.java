/*
 * Turns a list of top-level comments, each with an optional child list of replies, into the flat
 * row list an adapter shows. The caller owns the comments list, and this class mutates it.
 * rebuildItems rebuilds items from that list, with expandChildren placing each comment's replies
 * and, for 5 or more replies, a CommentArrowBean toggle row. addComment and removeComment clone
 * the old rows, edit the tree, rebuild, and let DiffUtil report minimal changes. expand and
 * collapse edit items in place and notify the callback directly.
 */
package com.allaren.alchemy.business.news;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;

import com.allaren.alchemy.model.entity.comment.CommentArrowBean;
import com.allaren.alchemy.model.entity.comment.CommentBean;
import com.allaren.alchemy.model.entity.comment.IComment;
import com.allaren.base.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表管理
 */
public class CommentListManager {

    /**
     * Each top-level comment is followed by its visible replies. With 5 or more replies an arrow
     * row comes last, after the first two replies or after all of them when spread.
     */
    private final List<IComment> items = new ArrayList<>();

    /**
     * The caller's own list; updateCommentTree adds to and removes from it directly.
     */
    private final List<CommentBean> comments;

    private final CommentUpdateCallback callback;

    public CommentListManager(List<CommentBean> comments, CommentUpdateCallback callback) {
        this.comments = comments;
        this.callback = callback;
    }

    /**
     * 增加或删除评论后，更新评论树
     */
    private void updateCommentTree(CommentBean cmt, boolean add) {
        // Null input is ignored. The tree stores a clone of the comment when cloning succeeds, and
        // the original only when it does not.
        if (cmt == null) {
            return;
        }

        CommentBean ccCopy = cmt;
        try {
            ccCopy = (CommentBean) cmt.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // A reply goes into the first loaded comment whose id equals its top parent id or parent
        // id. If none is loaded, the reply is kept at the top level instead.
        if (ccCopy.getTopParentId() != 0) {
            CommentBean parent = null;
            for (CommentBean p : comments) {
                if (p.getId() == ccCopy.getTopParentId() || p.getId() == ccCopy.getParentId()) {
                    parent = p;
                    break;
                }
            }

            if (parent == null) {
                if (add) {
                    comments.add(ccCopy);
                } else {
                    // Removal works on a fresh clone, so it depends on CommentBean equality, not
                    // identity.
                    comments.remove(ccCopy);
                }
                return;
            }

            List<CommentBean> subCommentList = parent.getChild();
            if (subCommentList == null) {
                subCommentList = new ArrayList<>();
                parent.setChild(subCommentList);
            }

            if (add) {
                // With fewer than 5 replies before this one the parent becomes spread. Going from
                // 4 to 5, for example, the arrow appears with all 5 replies shown, so the new one
                // stays visible.
                if (subCommentList.size() < 5) {
                    parent.setSpread(true);
                }
                subCommentList.add(ccCopy);
            } else {
                subCommentList.remove(ccCopy);
            }
        } else {
            if (add) {
                // New top-level comments go first in the list.
                comments.add(0, ccCopy);
            } else {
                comments.remove(ccCopy);
            }
        }
    }

    /**
     * diff更新
     */
    private void dispatchDiff(List<IComment> oldItems, List<IComment> newItems) {
        try {
            // Moves are not detected; any exception in calculating or dispatching falls back to a
            // full data-set change after the error is reported.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new CommentDiffCallback(oldItems, newItems), false);
            result.dispatchUpdatesTo(callback);

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLog.report(e);
            callback.onDataSetChanged();
        }
    }

    /**
     * Rebuilds from scratch, calling refreshChildCount on each top-level comment before its
     * replies are laid out.
     */
    private void rebuildItems() {
        items.clear();
        for (CommentBean c : comments) {
            items.add(c);
            c.refreshChildCount();
            expandChildren(c);
        }
    }

    @NonNull
    private List<IComment> copyItems() {
        // Clones every row so the snapshot keeps the values it had before the tree changes. If a
        // clone fails, the snapshot ends at that row.
        List<IComment> oldItems = new ArrayList<>();
        try {
            for (IComment item : items) {
                if (item instanceof CommentArrowBean) {
                    oldItems.add((IComment) ((CommentArrowBean) item).clone());
                } else {
                    oldItems.add((IComment) ((CommentBean) item).clone());
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return oldItems;
    }

    /**
     * 展开/收起子评论
     */
    private int[] expandChildren(CommentBean cmt) {
        // Lays out one comment's replies below it. The result is {start, count} of the rows that
        // expanding or collapsing adds or removes, {-1, -1} for fewer than 5 replies, or an empty
        // array when the comment is absent or has no replies.
        int ci = items.indexOf(cmt);
        if (ci == -1) {
            return new int[0];
        }
        int inserted = ci + 1;

        List<CommentBean> subComments = cmt.getChild();
        if (subComments == null || subComments.isEmpty()) {
            // An empty child list still clears any reply rows left over from this comment.
            if (subComments != null) items.removeAll(subComments);
            return new int[0];
        }

        // The replies are removed and inserted again below the comment; the arrow row is not in
        // subComments, so it stays.
        items.removeAll(subComments);

        int[] ret = new int[2];
        ret[0] = inserted;

        int commentCount = subComments.size();
        if (commentCount <= 0) {
            return new int[0];
        }

        // Example: a comment at row 4 with 6 spread replies. Replies fill rows 5 to 10 and the
        // arrow row is 11. Collapsing re-adds only rows 5 and 6, moving the arrow to 7, and
        // returns {7, 4}.
        if (commentCount >= 5) {
            //前2条
            if (inserted < items.size()) {
                if (!(items.get(inserted) instanceof CommentArrowBean)) {
                    items.add(inserted, new CommentArrowBean(cmt));
                }
            } else {
                items.add(new CommentArrowBean(cmt));
            }

            for (int i = 0; i < 2 && i < commentCount; i++) {
                CommentBean sub = subComments.get(i);
                items.add(inserted + i, sub);
            }

            //展开
            if (cmt.isSpread()) {
                for (int i = 2; i < commentCount; i++) {
                    CommentBean sub = subComments.get(i);
                    items.add(inserted + i, sub);
                }
            }

            //后几条
            ret[0] = inserted + 2;
            ret[1] = commentCount - 2;

        } else {
            // Below 5 replies no arrow is wanted, so one left from an earlier layout is removed.
            if (inserted < items.size() && items.get(inserted) instanceof CommentArrowBean) {
                items.remove(inserted);
            }

            for (int i = 0; i < commentCount; i++) {
                CommentBean sub = subComments.get(i);
                items.add(inserted + i, sub);
            }

            // {-1, -1} tells expand to redraw everything and collapse to do nothing.
            ret[0] = -1;
            ret[1] = -1;
        }

        return ret;
    }

    public List<IComment> getItems() {
        return items;
    }

    public void updateComment(CommentBean cmt) {
        // Replaces the row found by equality in place and reports one changed row. The event's own
        // object is stored here, not a clone as in addComment.
        int ci = items.indexOf(cmt);
        if (ci >= 0) {
            items.set(ci, cmt);
            if (callback != null) {
                callback.onChanged(ci, 1, null);
            }
        }

        // The bean is also replaced in its parent's child list, or in the top-level list, so the
        // next rebuild keeps the new values.
        if (cmt.getTopParentId() != 0) {
            CommentBean parent = null;
            for (CommentBean c : comments) {
                if (c.getId() == cmt.getTopParentId() || c.getId() == cmt.getParentId()) {
                    parent = c;
                    break;
                }
            }

            if (parent == null) {
                return;
            }

            List<CommentBean> subs = parent.getChild();
            if (subs != null) {
                int ip = subs.indexOf(cmt);
                if (ip >= 0) {
                    subs.set(ip, cmt);
                }
            }

        } else {
            ci = comments.indexOf(cmt);
            if (ci >= 0) {
                comments.set(ci, cmt);
            }
        }
    }

    public void refresh(boolean diff) {
        // Without diff all rows are rebuilt and a full change is reported; with diff the old rows
        // are cloned before rebuilding.
        if (!diff) {
            rebuildItems();
            callback.onDataSetChanged();

        } else {
            List<IComment> oldItems = copyItems();
            rebuildItems();
            dispatchDiff(oldItems, items);
        }
    }

    public void expand(CommentBean cmt) {
        // Example: a comment at row 4 with 7 replies shows rows 5 and 6 with the arrow at 7.
        // Expanding inserts the other 5 replies at row 7, which gives onInserted(7, 5).
        if (!cmt.isSpread()) {
            cmt.setSpread(true);
            int[] action = expandChildren(cmt);
            if (action.length == 2) {
                if (action[0] == -1) {
                    callback.onDataSetChanged();
                } else {
                    callback.onInserted(action[0], action[1]);
                }
            }
        }
    }

    public void collapse(CommentBean cmt) {
        // Collapsing fewer than 5 replies sends no notification, since all of them stay visible.
        if (cmt.isSpread()) {
            cmt.setSpread(false);
            int[] action = expandChildren(cmt);
            if (action.length == 2) {
                if (action[0] == -1) {
                    //noop
                } else {
                    callback.onRemoved(action[0], action[1]);
                }
            }
        }
    }

    public void addComment(CommentBean comment) {
        // The snapshot must be taken before the tree is edited, or the diff would compare the new
        // state with itself.
        List<IComment> oldItems = copyItems();
        updateCommentTree(comment, true);
        rebuildItems();

        dispatchDiff(oldItems, items);
    }

    public void removeComment(CommentBean comment) {
        List<IComment> oldItems = copyItems();
        updateCommentTree(comment, false);
        rebuildItems();

        dispatchDiff(oldItems, items);
    }

    /**
     * Compares old and new rows. Arrows match arrows by their comment's id and comments match
     * comments by id, so an arrow never matches a comment.
     */
    private class CommentDiffCallback extends DiffUtil.Callback {

        private List<IComment> newItems;
        private List<IComment> oldItems;

        public CommentDiffCallback(List<IComment> oldList, List<IComment> newList) {
            this.oldItems = oldList;
            this.newItems = newList;
        }

        /**
         * 判断item是否展示相同：只关注能影响item展示用户的属性即可，item展示一致，可以不刷新
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // For comments only the id, up state and child count count as changes; for arrows only
            // the child count. A mixed pair returns true, but DiffUtil asks only about pairs that
            // areItemsTheSame accepted.
            IComment oldC = oldItems.get(oldItemPosition);
            IComment newC = newItems.get(newItemPosition);

            boolean oldArrow = oldC instanceof CommentArrowBean;
            boolean newArrow = newC instanceof CommentArrowBean;

            if (oldArrow && newArrow) {
                CommentBean ocb = ((CommentArrowBean) oldC).getCommentBean();
                CommentBean ncb = ((CommentArrowBean) newC).getCommentBean();

                if (ocb.getChildCount() != ncb.getChildCount()) {
                    return false;
                }
            } else if (!oldArrow && !newArrow) {
                CommentBean oldComment = (CommentBean) oldC;
                CommentBean newComment = (CommentBean) newC;

                if (oldComment.getId() != newComment.getId()) {
                    return false;
                }
                if (oldComment.isUp() != newComment.isUp()) {
                    return false;
                }
                if (oldComment.getChildCount() != newComment.getChildCount()) {
                    return false;
                }
            }

            return true;
        }

        /**
         * 判断是否为同一item：判断依据只能是仅在两列表中变化的属性，比如id
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            IComment oldC = oldItems.get(oldItemPosition);
            IComment newC = newItems.get(newItemPosition);

            boolean oldArrow = oldC instanceof CommentArrowBean;
            boolean newArrow = newC instanceof CommentArrowBean;
            if (oldArrow && newArrow) {
                CommentBean ocb = ((CommentArrowBean) oldC).getCommentBean();
                CommentBean ncb = ((CommentArrowBean) newC).getCommentBean();

                return ocb.getId() == ncb.getId();

            } else if (!oldArrow && !newArrow) {
                CommentBean oldComment = (CommentBean) oldC;
                CommentBean newComment = (CommentBean) newC;

                return oldComment.getId() == newComment.getId();
            }

            return false;
        }

        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            IComment oldC = oldItems.get(oldItemPosition);
            IComment newC = newItems.get(newItemPosition);

            boolean oldArrow = oldC instanceof CommentArrowBean;
            boolean newArrow = newC instanceof CommentArrowBean;

            Bundle payload = new Bundle();

            if (oldArrow && newArrow) {
                CommentBean ocb = ((CommentArrowBean) oldC).getCommentBean();
                CommentBean ncb = ((CommentArrowBean) newC).getCommentBean();

                // An arrow's payload carries the new count only while its comment is collapsed.
                if (ocb.getChildCount() != ncb.getChildCount() && !ncb.isSpread()) {
                    payload.putInt("childCount", ncb.getChildCount());
                }
            }

            if (!oldArrow && !newArrow) {
                CommentBean oldComment = (CommentBean) oldC;
                CommentBean newComment = (CommentBean) newC;

                if (oldComment.getChildCount() != newComment.getChildCount()) {
                    payload.putInt("childCount", newComment.getChildCount());
                }
            }

            // A null payload makes the adapter rebind the whole row instead of a partial update.
            return payload.size() == 0 ? null : payload;
        }

        @Override
        public int getNewListSize() {
            // A null list counts as empty.
            return newItems != null ? newItems.size() : 0;
        }

        @Override
        public int getOldListSize() {
            return oldItems != null ? oldItems.size() : 0;
        }
    }

    /**
     * Adds onDataSetChanged for full redraws when no diff is used or when diffing fails.
     */
    public interface CommentUpdateCallback extends ListUpdateCallback {

        void onDataSetChanged();

    }

}
