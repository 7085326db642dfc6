/*
 * Span that replaces its text with the same characters drawn in its own colour and size inside a
 * stroked rounded rectangle. getSize measures the text with the layout's paint plus the paddings
 * and caches the result in width. draw then uses that cached width for both the border and the
 * text centre, so it relies on getSize having run first, as text layout does. The incoming paint
 * is changed in place: its colour, style, text size and alignment.
 */
package com.allaren.alchemy.widget.font;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.style.ReplacementSpan;

public class RoundRectSpan extends ReplacementSpan {

    private int width;
    private int verticalPadding;//上下边距

    private int rightPadding;
    private int leftPadding;

    private int color;
    private int textSize;
    private RectF rect = new RectF();
    private int radius;

    public RoundRectSpan(int color, int textSize, int radius) {
        super();
        this.color = color;
        this.textSize = textSize;
        this.radius = radius;
    }


    private void drawBorder(Canvas c, float x, int bottom, Paint paint) {
        paint.setColor(color);
        paint.setAntiAlias(true);

        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();

        float lineWidth = paint.getStrokeWidth();

        // The rect is placed around the baseline y. Example: x 10, width 60, stroke 0, right
        // padding 4, vertical padding 2, ascent -30, descent 8 and y 40 give left 10.5, top 12,
        // right 66.5, bottom 46.
        rect.set(x + lineWidth + 0.5f + leftPadding,
                bottom + fontMetrics.ascent + verticalPadding,
                x + width + lineWidth + 0.5f - rightPadding,
                bottom + fontMetrics.descent - verticalPadding);

        paint.setStyle(Paint.Style.STROKE);
        c.drawRoundRect(rect, radius, radius, paint);
    }

    private void drawText(Canvas c, CharSequence text, int start, int end, int bottom, Paint paint) {
        paint.setTextSize(textSize);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);


        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centre alignment, together with the canvas translate to x, makes this the horizontal
        // middle of the span's box.
        int tx = (width - rightPadding - leftPadding) / 2;
        int ty = (int) (((bottom - fontMetrics.descent - fontMetrics.ascent) / 2) + fontMetrics.descent);

        c.drawText(text.subSequence(start, end).toString(), tx, ty, paint);
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }

    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        drawBorder(canvas, x, y, paint);
        // Save and restore keep the translate from affecting later drawing on the canvas.
        canvas.save();
        canvas.translate(x, 0);
        drawText(canvas, text, start, end, y, paint);
        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        width = ((int) paint.measureText(text, start, end)) + rightPadding + leftPadding;
        return width;
    }
}
