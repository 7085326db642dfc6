/*
 * An AppCompatTextView that applies the app font when constructed and can send link taps to a
 * listener. setOnLinkClickListener installs a LinkMovementMethod whose touch handler turns the up
 * event into a character offset. If a URLSpan covers that offset, the handler passes the first
 * span's url to the listener; otherwise it defers to the standard handling.
 */
package com.allaren.base.widget.font;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 使用应用字体（AppInitializer.setFontPath）的 TextView
 */
public class TextView extends AppCompatTextView {

    public TextView(Context context) {
        this(context, null);
    }

    public TextView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the platform's default TextView look when no style is given.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontCache.apply(this);
    }

    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }

    /**
     * 文字中的链接可点击，点击时把链接地址交给 listener，而不是打开浏览器
     */
    public void setOnLinkClickListener(OnLinkClickListener listener) {
        // autoLink text set later would otherwise put back the plain LinkMovementMethod
        setLinksClickable(false);
        setMovementMethod(new LinkMovementMethod() {
            @Override
            public boolean onTouchEvent(android.widget.TextView widget, Spannable buffer, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                    Layout layout = widget.getLayout();
                    if (layout != null) {
                        // Converts view coordinates to layout coordinates by removing padding and
                        // adding scroll; example: x 120 with 16 total left padding and no scroll
                        // becomes 104.
                        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                        // Finds the line under y, then the character offset nearest x on that
                        // line.
                        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                        URLSpan[] spans = buffer.getSpans(offset, offset, URLSpan.class);
                        if (spans.length > 0) {
                            listener.onLinkClick(spans[0].getURL());
                            // Consuming the up event keeps the default handler from acting on the
                            // same link.
                            return true;
                        }
                    }
                }
                // Taps outside links, all other events, and a tap while the listener is null fall
                // through to LinkMovementMethod.
                return super.onTouchEvent(widget, buffer, event);
            }
        });
    }
}
