/*
 * Shows RichText by finding each item's match string, getUrl, in a SpannableStringBuilder and
 * adding spans there. Clickable items have every occurrence replaced by the padded title, which
 * TagSpan draws as a rounded, colored tag with an optional icon; other items only get a foreground
 * color. When a link listener is set, each decorated range also gets a LinkSpan, and
 * LinkTouchListener maps touches to those spans. setLinkClickListener must run before setRichData,
 * because LinkSpans are attached only when a listener is present at that moment.
 */
package com.allaren.alchemy.component.text.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.allaren.alchemy.component.text.model.RichItem;
import com.allaren.alchemy.component.text.model.RichText;
import com.allaren.alchemy.component.text.span.LinkSpan;
import com.allaren.alchemy.component.text.span.PressableSpan;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.base.widget.font.TextView;

import java.util.ArrayList;
import java.util.List;

public class RichTextView extends TextView
{

    /**
     * Copy of the current RichText's items, rebuilt by each setRichData call; items are applied in
     * list order to text that earlier items may already have changed.
     */
    private ArrayList<RichItem> spans = new ArrayList<>();
    private LinkSpan.OnLinkClickListener linkClickListener;

    public RichTextView(Context context)
    {
        this(context, null);
    }

    public RichTextView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RichTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private int applyPaddedText(SpannableStringBuilder builder, int startIndex, RichItem item)
    {
        if (builder == null || startIndex < 0 || item == null)
        {
            return -1;
        }

        String title = item.getTitle().trim();

        SpannableString spannableString = new SpannableString(" " + title + " ");
        // The matched URL, measured by getUrl, is swapped for the title with one space on each
        // side, and the TagSpan covers only the title so the spaces leave a gap around the tag.
        // Example: a 14-character URL at index 5 with title "ab" becomes the 4-character " ab ",
        // the TagSpan covers 6 to 8, and 4 is returned so the search resumes at 9.
        builder.replace(
                startIndex,
                startIndex + item.getUrl().length(),
                spannableString);

        createTagSpan(
                builder,
                startIndex + 1,
                startIndex + spannableString.length() - 1,
                item);
        return spannableString.length();
    }

    /**
     * Colors the match in place with the item's getTextColor value and keeps the length; returns
     * that length or -1.
     */
    private int applyColorSpan(SpannableStringBuilder builder, int startIndex, RichItem item)
    {
        if (builder == null || startIndex < 0 || item == null || TextUtils.isEmpty(item.getUrl()))
        {
            return -1;
        }

        // Coloring keeps the text length, so the returned length lets the caller step past the
        // colored text.
        int length = item.getUrl().length();
        builder.setSpan(
                new ForegroundColorSpan(item.getTextColor()),
                startIndex,
                startIndex + length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return length;
    }

    TagSpan createTagSpan(SpannableStringBuilder builder, int startIndex, int end, RichItem item)
    {
        // Each occurrence gets its own TagSpan, because getSize stores a per-span width and a
        // capped radius that draw reads later.
        TagSpan span = new TagSpan(
                getContext(),
                item.getBgColor(),
                item.getTextColor(),
                item.getCornerRadius(),
                item.getIconRes());
        builder.setSpan(
                span,
                startIndex,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    public LinkSpan.OnLinkClickListener getClickListener()
    {
        return linkClickListener;
    }

    public void setLinkClickListener(LinkSpan.OnLinkClickListener linkClickListener)
    {
        this.linkClickListener = linkClickListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l)
    {
        super.setOnTouchListener(l);
    }

    public void setRichData(RichText richText)
    {
        // Cleared first so that a null or empty RichText leaves no stale items behind.
        spans.clear();

        if (richText == null)
        {
            setText("");
            return;
        }

        CharSequence text = richText.getText();
        List<RichItem> list = richText.getItems();

        if (TextUtils.isEmpty(text))
        {
            setText("");
            return;
        }

        // Without items the text is shown as is, and no touch listener is installed.
        if (list == null || list.isEmpty())
        {
            setText(text);
            return;
        }

        spans.addAll(list);

        // Installed on every call that has items. It consumes touches only over PressableSpan
        // ranges and otherwise returns false, so the view's own touch handling still runs.
        setOnTouchListener(new LinkTouchListener());

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (int i = 0; i < spans.size(); i++)
        {
            RichItem pos = spans.get(i);
            if (pos == null)
            {
                continue;
            }

            String matchText = pos.getUrl();
            if (TextUtils.isEmpty(matchText))
            {
                continue;
            }

            int startIndex = 0;
            while (startIndex != -1)
            {
                // Searches a fresh string of the builder, since earlier replacements change both
                // its contents and its indexes.
                startIndex = builder.toString().indexOf(matchText, startIndex);

                if (startIndex != -1)
                {
                    int offset = -1;
                    if (pos.isClickable())
                    {
                        offset = applyPaddedText(builder, startIndex, pos);
                        if (linkClickListener != null)
                        {
                            // The LinkSpan matches the TagSpan range and leaves out the padding
                            // spaces, so a tap on the drawn tag hits it.
                            builder.setSpan(
                                    new LinkSpan(pos, linkClickListener),
                                    startIndex + 1,
                                    startIndex + offset - 1,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    } else
                    {
                        offset = applyColorSpan(builder, startIndex, pos);
                        if (linkClickListener != null)
                        {
                            builder.setSpan(
                                    new LinkSpan(pos, linkClickListener),
                                    startIndex,
                                    startIndex + offset,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }

                    // Resumes after the inserted or colored text, so a replacement title that
                    // contains the match string is not matched again; when applying returned -1 it
                    // skips the raw match length.
                    startIndex = offset != -1 ? startIndex + offset : startIndex + matchText.length();
                }
            }
        }

        setText(builder);
    }

    //绘制带圆角背景和可选图标的标签
    @SuppressLint("ParcelCreator")
    class TagSpan extends ReplacementSpan
    {

        /**
         * A separate paint for the tag background and the scaled text, so the view's own paint
         * passed into getSize and draw is left unchanged.
         */
        private Paint paint;

        private BitmapDrawable icon;
        private RectF bgRect;
        /**
         * Set in getSize and read by draw for the background width and the fit check, so draw
         * depends on the framework measuring the span first.
         */
        private int textWidth;

        private int bgColor;
        private int textColor;
        private int radius;

        /**
         * Text inside the tag is drawn at this fraction of the view's text size.
         */
        @FloatRange(from = 0, to = 1)
        private float scale;

        private int hPadding;
        private int vPadding;

        public TagSpan(Context context, @ColorInt int bgColor, @ColorInt int textColor,
                       int cornerRadius, @DrawableRes int icon)
        {
            this.paint = new Paint();
            this.scale = 0.9f;

            this.bgColor = bgColor;
            this.textColor = textColor;
            // The item's corner radius is converted from dp; getSize caps it later.
            this.radius = AndroidUtils.dpToPx(context, cornerRadius);

            this.vPadding = 0;
            this.hPadding = AndroidUtils.dpToPx(context, 2);

            this.paint.setColor(bgColor);
            this.paint.setAntiAlias(true);

            // Drawables that are not BitmapDrawable are ignored, leaving the tag without an icon.
            if (icon != 0)
            {
                Drawable drawable = context.getResources().getDrawable(icon);
                if (drawable instanceof BitmapDrawable)
                {
                    this.icon = (BitmapDrawable) drawable;
                }
            }
        }

        @Override
        public int getSize(Paint tagPaint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
        {
            if (tagPaint == null)
            {
                return 0;
            }

            Paint.FontMetrics metrics = tagPaint.getFontMetrics();

            // A positive radius is capped at half the font's top-to-bottom height, and the field
            // keeps the capped value. Example: 100 dp at density 3 is 300 px, and with a 48 px
            // font height the radius becomes 24.
            radius = radius <= 0 ? radius : (int) Math.min((metrics.bottom - metrics.top) / 2, radius);
            this.paint.setTextSize(tagPaint.getTextSize() * scale);

            // An icon reserves the font's ascent-to-descent height minus the radius, whatever the
            // icon's own size.
            int iconRealWidth = 0;
            if (this.icon != null)
            {
                float contentHeight = metrics.descent - metrics.ascent;
                int width = this.icon.getIntrinsicWidth();
                int height = this.icon.getIntrinsicHeight();
                iconRealWidth = (int) ((height > contentHeight && width > contentHeight)
                        ? contentHeight
                        : contentHeight);
                iconRealWidth -= radius;
            }
            // Trimming drops the padding spaces, so only the title is measured.
            String source = text.toString().substring(start, end).trim();
            float textWidth = paint.measureText(source);

            // Width is the icon space plus the scaled text width plus the horizontal padding and
            // one radius on each side. Example without an icon: text 60, padding 6 and radius 24
            // give 60 + 6 + 48 = 114; a 40 px content height adds 40 − 24 = 16 for an icon, giving
            // 130.
            this.textWidth = (int) (iconRealWidth + textWidth + (hPadding + radius * 2));
            return this.textWidth;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, @NonNull Paint paint)
        {
            String content = text.subSequence(start, end).toString().trim();

            float remainW = canvas.getWidth() - x;
            // Content that starts with an ellipsis followed by U+FEFF is drawn as plain text with
            // the view's paint, without a tag.
            if (content.startsWith("…\ufeff"))
            {
                canvas.drawText(content, x, y, paint);
            } else if (remainW < textWidth)
            {
                return;
            } else if (content.startsWith("\ufeff") && content.endsWith("\ufeff"))
            {
                return;
            } else
            {
                Paint.FontMetrics metrics = paint.getFontMetrics();
                // The tag runs from the line top down to the baseline plus the font's bottom.
                int bottomY = y + (int) metrics.bottom;
                int virtualHeight = bottomY - top;
                // On the first line top is 0, so it is moved down by the gap between the font's
                // top and its ascent, and the height shrinks by the same amount.
                if (top == 0)
                {
                    top = (int) (metrics.ascent - metrics.top);
                    virtualHeight -= top;
                }

                // Horizontal room the icon takes before the text; the text starts at x plus the
                // radius, plus this value when an icon exists.
                int virtualWidth = virtualHeight - radius;

                this.paint.setColor(bgColor);
                if (bgRect == null)
                {
                    bgRect = new RectF();
                }
                bgRect.set(
                        x,
                        top + this.vPadding,
                        x + this.textWidth,
                        (float) bottomY - this.vPadding
                );

                canvas.drawRoundRect(bgRect, radius, radius, this.paint);

                int saveCount = canvas.save();
                // Shifts the text and the icon right by the horizontal padding; the background has
                // already been drawn and is not shifted.
                canvas.translate(hPadding, 0);

                this.paint.setColor(textColor);
                if (scale != 1)
                {
                    this.paint.setTextSize(paint.getTextSize() * scale);
                    Paint.FontMetrics scaleMetrics = this.paint.getFontMetrics();

                    // Centers the scaled glyph box between top and bottomY: the midpoint plus half
                    // the ascent-to-descent height, minus the descent, gives the baseline.
                    // Example: top 10, bottomY 58, scaled ascent −36 and descent 9 give 34 + 22.5
                    // − 9 = 47.5.
                    float offsetY = (bottomY + top) / 2
                            + (scaleMetrics.descent - scaleMetrics.ascent) / 2f
                            - scaleMetrics.descent;
                    canvas.drawText(content, x + radius + (icon == null ? 0 : virtualWidth), offsetY, this.paint);
                } else
                {
                    this.paint.setTextSize(paint.getTextSize());
                    canvas.drawText(content, x + radius + (icon == null ? 0 : virtualWidth), y, this.paint);
                }

                if (this.icon != null)
                {
                    int height = this.icon.getIntrinsicHeight();
                    int width = this.icon.getIntrinsicWidth();
                    // An icon larger than the tag height in either dimension is scaled into a
                    // square of that height at the tag's left edge; a smaller one is drawn at its
                    // own size, centered in that square.
                    if (height > virtualHeight || width > virtualHeight)
                    {
                        this.icon.setBounds((int) x, top, (int) x + virtualHeight, top + virtualHeight);
                        this.icon.draw(canvas);
                    } else
                    {
                        canvas.drawBitmap(this.icon.getBitmap(), x + (virtualHeight - width) / 2, (virtualHeight - height) / 2 + top, null);
                    }
                }
                // Undoes the padding translation before anything else is drawn on the canvas.
                canvas.restoreToCount(saveCount);
            }
        }
    }

    public class LinkTouchListener implements OnTouchListener
    {

        private PressableSpan findSpanAt(Spanned text, TextView textView, MotionEvent event)
        {
            // Touch coordinates are moved into layout space by removing the total padding and
            // adding the scroll, so hits still line up when the text is padded or scrolled.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();
            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);

            float startX = layout.getPrimaryHorizontal(offset);
            //点击位置在字符起点右侧则取后一个位置，否则取前一个位置
            offset = startX < x ? offset + 1 : offset - 1;

            // Only the first PressableSpan at the adjusted offset is used; null means the touch is
            // outside every span.
            PressableSpan[] spans = text.getSpans(offset, offset, PressableSpan.class);
            return spans.length != 0
                    ? spans[0]
                    : null;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            TextView textView = (TextView) v;
            CharSequence text = textView.getText();

            // Text that is not Spanned has no spans to hit, so the touch is left to the view.
            if (text instanceof Spanned)
            {
                Spanned spanned = (Spanned) text;
                PressableSpan spanAt;
                switch (event.getAction())
                {
                    // Up releases the span and fires its click; returning true only when a span
                    // was hit consumes the touch, and any other touch falls to the view.
                    case MotionEvent.ACTION_UP:
                        spanAt = findSpanAt(spanned, textView, event);
                        if (spanAt != null)
                        {
                            spanAt.setPressed(false);
                            if (spanAt instanceof LinkSpan)
                            {
                                ((LinkSpan) spanAt).onClick(textView);
                            }
                        }
                        return spanAt != null;
                    case MotionEvent.ACTION_DOWN:
                        spanAt = findSpanAt(spanned, textView, event);
                        if (spanAt != null)
                        {
                            spanAt.setPressed(true);
                        }
                        return spanAt != null;
                    // Cancel and outside only clear the pressed flag; move and any other action
                    // fall through to return false.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        spanAt = findSpanAt(spanned, textView, event);
                        if (spanAt != null)
                        {
                            spanAt.setPressed(false);
                        }
                        return spanAt != null;
                }
            }
            return false;
        }
    }
}
