/*
 * TextView that centres its text together with a compound drawable by shifting the canvas before
 * the normal draw. A left drawable centres the pair horizontally. Without one, a top drawable
 * centres them vertically.
 */
package com.allaren.alchemy.widget.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.allaren.base.widget.font.TextView;

public class DrawableCenterTextView extends TextView {

    /**
     * Reused across draws so that no Rect is allocated each frame.
     */
    Rect textBounds = new Rect();

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables.length > 0) {
            Drawable dLeft = drawables[0];
            if (dLeft != null) {
                float textWidth = getPaint().measureText(getText().toString()) + getCompoundDrawablePadding() + dLeft.getIntrinsicWidth();
                // Example: view width 200, text 80, padding 8 and drawable 24 give 112, so the
                // canvas shifts by 44.
                canvas.translate((getWidth() - textWidth) / 2, 0);
            } else {
                Drawable dTop = drawables[1];
                if (dTop != null) {
                    getPaint().getTextBounds(getText().toString(), 0, getText().toString().length(), textBounds);
                    float textHeight = textBounds.height();
                    float imageHeight = textHeight + getCompoundDrawablePadding() + dTop.getIntrinsicHeight();
                    canvas.translate(0, (getHeight() - imageHeight) / 2);
                }
            }
        }
        super.onDraw(canvas);
    }

}
