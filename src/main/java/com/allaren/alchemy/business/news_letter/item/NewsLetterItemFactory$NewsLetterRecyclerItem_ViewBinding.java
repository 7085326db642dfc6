/*
 * Wires the views of a NewsLetterRecyclerItem from its inflated item view and sends clicks on the
 * down and up labels to the item's onClickDown and onClickUp through debouncing listeners. The
 * constructor fills the target's fields and keeps the two clickable views. unbind clears those
 * fields and detaches both listeners, and it can succeed only once per binding.
 */
package com.allaren.alchemy.business.news_letter.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.component.text.widget.RichTextView;

public class NewsLetterItemFactory$NewsLetterRecyclerItem_ViewBinding implements Unbinder {
    /**
     * Holds the item until unbind; null marks the bindings as already cleared.
     */
    private NewsLetterItemFactory.NewsLetterRecyclerItem target;

    /**
     * Kept separately so unbind can still remove the listener after the target's tvDown field has
     * been nulled.
     */
    private View viewTvDown;

    private View viewTvUp;

    @UiThread
    public NewsLetterItemFactory$NewsLetterRecyclerItem_ViewBinding(final NewsLetterItemFactory
                                                                            .NewsLetterRecyclerItem target, View source) {
        this.target = target;

        View view;
        // The required lookups fail when the id is missing from the layout; the quoted text names
        // the field for that failure.
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'",
                RichTextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'",
                TextView.class);
        target.btnShare = Utils.findRequiredView(source, R.id.btn_share, "field 'btnShare'");
        // One lookup serves both as the tvDown field and as the click source, so the view is found
        // once and then cast.
        view = Utils.findRequiredView(source, R.id.tv_down, "field 'tvDown' and method 'onClickDown'");
        target.tvDown = Utils.castView(view, R.id.tv_down, "field 'tvDown'", TextView.class);
        viewTvDown = view;
        // ButterKnife's debouncing listener drops a click that follows another too closely, so a
        // double tap calls onClickDown only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDown(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_up, "field 'tvUp' and method 'onClickUp'");
        target.tvUp = Utils.castView(view, R.id.tv_up, "field 'tvUp'", TextView.class);
        viewTvUp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickUp(v);
            }
        });
        // Plain findViewById is used here, so these two fields stay null when the layout lacks the
        // views, matching their @Nullable declarations.
        target.viewLeftBottomLine = source.findViewById(R.id.view_left_bottom_line);
        target.viewLeftTopLine = source.findViewById(R.id.view_left_top_line);
    }

    @Override
    @CallSuper
    public void unbind() {
        NewsLetterItemFactory.NewsLetterRecyclerItem target = this.target;
        // A second unbind throws here rather than clearing fields twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.tvContent = null;
        target.tvTime = null;
        target.btnShare = null;
        target.tvDown = null;
        target.tvUp = null;
        target.viewLeftBottomLine = null;
        target.viewLeftTopLine = null;

        // Removing the listeners stops the views from keeping a reference to the unbound item.
        viewTvDown.setOnClickListener(null);
        viewTvDown = null;
        viewTvUp.setOnClickListener(null);
        viewTvUp = null;
    }
}
