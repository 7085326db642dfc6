package com.allaren.alchemy.business.discussion.widget.ninegridimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.allaren.alchemy.widget.image.AdoreImageView;

/**
 * The grid's cells. When a post has more images than the grid shows, NineGridView gives the last
 * cell the number left out, and the cell draws its image dimmed with "+N" in the middle.
 */
public class MoreImageView extends AdoreImageView
{
    private int moreNum;

    private final Paint maskPaint = new Paint();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MoreImageView(Context context)
    {
        this(context, null);
    }

    public MoreImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        maskPaint.setColor(0x80000000);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
    }

    /**
     * 0 or less draws the plain image.
     */
    public void setMoreNum(int moreNum)
    {
        if (this.moreNum != moreNum)
        {
            this.moreNum = moreNum;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (moreNum > 0)
        {
            canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
            // Centres the text vertically on its ascent and descent.
            float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText("+" + moreNum, getWidth() / 2f, baseline, textPaint);
        }
    }
}
