/*
 * A popup as wide as the screen that shows tags in a four-column grid, reordered by long-press
 * dragging while CategoryBean entries stay fixed. The popup keeps its own list, which the adapter
 * displays and the touch callback reorders in place. When a drag has moved something, submitTags
 * reports the list to the listener and sends the LabelBean ids joined by "|" through
 * NewsApi.sortCoins. Tapping a tag is forwarded to the listener, and the add-tag button dismisses
 * the popup and switches MainActivity to index 2.
 */
package com.allaren.alchemy.business.news.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.PopupWindow;

import com.allaren.adapter.RecyclerAdapter;
import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.business.news.item.SortTagItemFactory;
import com.allaren.alchemy.model.entity.CategoryBean;
import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.network.NewsApi;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.helper.FixGridLayoutManager;
import com.allaren.base.utils.common.TaskUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

public class TagSortPopup extends PopupWindow implements View.OnClickListener, RecyclerItemFactory.OnItemClickListener<Object> {

    private final Context context;
    /**
     * A copy of the caller's list, so drags never reorder the caller's list; the adapter, the
     * touch callback and onTagsChanged all share this one instance.
     */
    private final List<Object> tags = new ArrayList<>();

    private View contentView;

    private RecyclerView recyclerView;

    private OnTagSortListener listener;

    /**
     * Holds the subscription of the latest sortCoins request; each submit replaces it.
     */
    private Subscription subscription;

    public interface OnTagSortListener {
        void onTagClick(Object tag);

        void onTagsChanged(List<Object> tags);
    }

    public TagSortPopup(Context context, List<Object> tags) {
        this.context = context;
        this.tags.addAll(tags);

        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.view_tag_sort, null);
        // Tapping the backdrop around the grid dismisses the popup.
        contentView.setOnClickListener(v -> dismiss());
        setContentView(contentView);
        contentView.findViewById(R.id.btn_add_tag).setOnClickListener(this);
        recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        FixGridLayoutManager gridLayoutManager = new FixGridLayoutManager(context, 4);

        recyclerView.setLayoutManager(gridLayoutManager);
        final RecyclerAdapter adapter = new RecyclerAdapter(recyclerView, tags);
        SortTagItemFactory factory = new SortTagItemFactory();
        factory.setOnItemClickListener(TagSortPopup.this);
        adapter.addItemFactory(factory);

        recyclerView.setAdapter(adapter);

        setWidth(UiUtils.getScreenWidth());
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background is set together with setOutsideTouchable so that touches outside
        // the popup dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);

        // The constructor flags are 0 because getMovementFlags decides per item.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, 0) {
            // Set by onMove, reset when a new item is picked up, and read in clearView to decide
            // whether to submit.
            private boolean moved;

            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                // A move touching a CategoryBean on either end is refused. Otherwise the item is
                // shifted by adjacent swaps: from 1 to 4 swaps (1,2), (2,3), (3,4), so the dragged
                // item lands at 4 and items 2 to 4 each move back one.
                final int fromPos = viewHolder.getAdapterPosition();
                final int toPos = target.getAdapterPosition();
                Object from = tags.get(fromPos);
                Object to = tags.get(toPos);

                if (from instanceof CategoryBean || to instanceof CategoryBean) {
                    return false;
                }

                if (fromPos < toPos) {
                    for (int i = fromPos; i < toPos; i++) {
                        Collections.swap(tags, i, i + 1);
                    }
                } else {
                    for (int i = fromPos; i > toPos; i--) {
                        Collections.swap(tags, i, i - 1);
                    }
                }

                ((RecyclerAdapter) recyclerView.getAdapter()).notifyMoved(fromPos, toPos);
                moved = true;
                return true;
            }


            @Override
            public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
                // A move is considered once the item has been dragged a tenth of its size.
                return 0.1f;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Dragging is disabled when ValidationUtils reports no network, since the new
                // order is sent to the server.
                if (!ValidationUtils.checkNetwork()) {
                    return false;
                }

                return super.isLongPressDragEnabled();
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }


            private RecyclerView.ViewHolder selectedViewHolder;

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // CategoryBean items get no flags and cannot be dragged; others may move in all
                // four directions, with no swipe.
                return tags.get(viewHolder.getAdapterPosition()) instanceof CategoryBean ? 0 :
                        makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            // Runs when a drag ends; the order is submitted through TaskUtils.run only if onMove
            // changed it.
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                if (moved) {
                    TaskUtils.run(() -> submitTags());
                }
            }

            // A non-null holder means an item was picked up: it is remembered, moved is reset, its
            // name is marked selected, and it fades and shrinks. A null holder means the drop,
            // which restores the size and opacity with an overshoot. The cast assumes every item
            // holder is a SortTagItemFactory.HeaderRecyclerItem.
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (viewHolder != null) {
                    selectedViewHolder = viewHolder;
                    moved = false;

                    ((SortTagItemFactory.HeaderRecyclerItem) selectedViewHolder).tvName
                            .setSelected(true);
                    selectedViewHolder.itemView.animate().alpha(0.8f)
                            .scaleX(0.9f)
                            .scaleY(0.9f)
                            .start();
                } else {
                    ((SortTagItemFactory.HeaderRecyclerItem) selectedViewHolder).tvName
                            .setSelected(false);

                    if (selectedViewHolder != null) {
                        selectedViewHolder.itemView.animate().alpha(1.0f)
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setInterpolator(new OvershootInterpolator())
                                .start();
                    }

                    selectedViewHolder = null;
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        });

        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setTag(R.id.touch_helper, itemTouchHelper);
    }

    /**
     * The listener gets the whole list, categories included, but only LabelBean ids go to the
     * server. Example: labels with ids 3 and 7 build "3|7|", the last bar is removed and "3|7" is
     * sent. With no LabelBean in the list, no request is made.
     */
    private void submitTags() {
        if (listener != null) {
            listener.onTagsChanged(tags);
        }

        StringBuilder ids = new StringBuilder();
        for (Object tag : tags) {
            if (tag instanceof LabelBean) {
                ids.append(((LabelBean) tag).getId()).append("|");
            }
        }

        if (ids.length() != 0) {
            int lastIndex = ids.lastIndexOf("|");
            if (lastIndex > 0) {
                ids.deleteCharAt(lastIndex);
            }

            // Errors go to ErrorHandlingSubscriber, built with the application context.
            subscription = NewsApi.sortCoins(ids.toString())
                    .subscribe(new ErrorHandlingSubscriber(App.appContext, false));
        }
    }

    public void setListener(OnTagSortListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards the tapped item's data unchanged to the listener, if one is set.
     */
    @Override
    public void onItemClick(Object data, View view, int position) {
        if (listener != null) {
            listener.onTagClick(data);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void onClick(View v) {
        // For the add button, a MainActivity context is switched to index 2 directly; any other
        // context starts MainActivity with index 2 as an extra, in a new task that clears the
        // existing one.
        switch (v.getId()) {
            case R.id.btn_add_tag:
                dismiss();
                if (context instanceof MainActivity) {
                    ((MainActivity) context).onIndexSelected(2);
                } else {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra(MainActivity.KEY_INIT_FRAGMENT_INDEX, 2);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
                break;
        }
    }
}
