/*
 * Wires a NoticeBeanRecyclerItem's view fields to the views in its row layout, and clears them
 * again. The constructor looks up each id under the given source view and stores it in the
 * matching field. unbind nulls those fields and forgets the target, so it can succeed only once.
 */
package com.allaren.alchemy.business.notify.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.base.widget.font.TextView;

public class NoticeItemFactory$NoticeBeanRecyclerItem_ViewBinding implements Unbinder
{
    /**
     * Item whose fields are filled in; it is set to null by unbind, which is how a second unbind
     * is detected.
     */
    private NoticeItemFactory.NoticeBeanRecyclerItem target;

    @UiThread
    public NoticeItemFactory$NoticeBeanRecyclerItem_ViewBinding(NoticeItemFactory.NoticeBeanRecyclerItem target, View source)
    {
        this.target = target;

        // findRequiredViewAsType throws, naming the field, if an id is absent from the layout or
        // holds a different view class, so the layout and the field types must agree.
        target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", AdoreImageView.class);
        target.tvNick = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tvNick'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.tvComment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'tvComment'", TextView.class);
        target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
        target.tvAction = Utils.findRequiredViewAsType(source, R.id.tv_action, "field 'tvAction'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        NoticeItemFactory.NoticeBeanRecyclerItem target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields are nulled, so any later unbind call reaches the exception
        // above.
        this.target = null;

        target.ivHead = null;
        target.tvNick = null;
        target.tvTime = null;
        target.tvContent = null;
        target.tvComment = null;
        target.tvInfo = null;
        target.tvAction = null;
    }
}
