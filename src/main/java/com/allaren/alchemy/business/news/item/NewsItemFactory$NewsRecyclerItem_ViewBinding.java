/*
 * Connects a NewsRecyclerItem to its row layout. The constructor looks up five required views by
 * id, stores them in the item's fields, and routes clicks on the comment count view to the item's
 * enterComment. unbind undoes all of this and may be called only once.
 */
package com.allaren.alchemy.business.news.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.widget.image.AdoreImageView;

public class NewsItemFactory$NewsRecyclerItem_ViewBinding implements Unbinder {
    private NewsItemFactory.NewsRecyclerItem target;

    private View viewCommentCount;

    @UiThread
    public NewsItemFactory$NewsRecyclerItem_ViewBinding(final NewsItemFactory.NewsRecyclerItem target, View source) {
        this.target = target;

        View view;
        // Each required lookup fails with an exception naming the field when the id is missing or
        // the view has another type, so the layout and the fields must stay in step.
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_comment_count, "field 'tvCommentCount' and method 'enterComment'");
        target.tvCommentCount = Utils.castView(view, R.id.tv_comment_count, "field 'tvCommentCount'", TextView.class);
        // Kept so that unbind can detach the click listener from this exact view.
        viewCommentCount = view;
        // The debouncing listener drops rapid repeat taps before enterComment is reached.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.enterComment(clicked);
            }
        });
        target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_img, "field 'ivImage'", AdoreImageView.class);
        target.ivPublisherHead = Utils.findRequiredViewAsType(source, R.id.iv_publisher_head, "field 'ivPublisherHead'", AdoreImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NewsItemFactory.NewsRecyclerItem target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.tvContent = null;
        target.tvInfo = null;
        target.tvCommentCount = null;
        target.ivImage = null;
        target.ivPublisherHead = null;

        // Removing the listener drops its reference to the item, which would otherwise stay
        // reachable through the view.
        viewCommentCount.setOnClickListener(null);
        viewCommentCount = null;
    }
}
