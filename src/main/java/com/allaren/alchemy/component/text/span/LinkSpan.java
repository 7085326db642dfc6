/*
 * A span laid over a rich item's text that forwards a click, with that item, to
 * OnLinkClickListener and leaves the text style untouched. RichTextView's touch listener sets its
 * pressed flag and calls onClick.
 */
package com.allaren.alchemy.component.text.span;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.allaren.alchemy.component.text.model.RichItem;

public class LinkSpan extends ClickableSpan implements PressableSpan
{

    public interface OnLinkClickListener
    {

        void onItemClick(@NonNull RichItem item);

    }

    private final OnLinkClickListener listener;
    private final RichItem item;

    private boolean pressed;

    public LinkSpan(@NonNull RichItem item, OnLinkClickListener listener)
    {
        this.item = item;
        this.listener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        //不改变文字样式（无链接色和下划线）
    }

    @Override
    public void setPressed(boolean pressed)
    {
        this.pressed = pressed;
    }

    @Override
    public void onClick(View widget)
    {
        // A null listener makes clicks do nothing.
        if (listener != null)
        {
            listener.onItemClick(item);
        }
    }

}
