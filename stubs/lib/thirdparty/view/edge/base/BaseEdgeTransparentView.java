/*
 * Stand-in for thirdparty.view.edge.base.BaseEdgeTransparentView, a vendored view that fades its
 * children out towards the top and bottom edges. Children are drawn into a layer whose edge
 * bands are then faded with a gradient in DST_OUT mode.
 */
package thirdparty.view.edge.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class BaseEdgeTransparentView extends FrameLayout {

    private final Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float edgeWidth;

    public BaseEdgeTransparentView(Context context) {
        this(context, null);
    }

    public BaseEdgeTransparentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseEdgeTransparentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        edgeWidth = 20 * context.getResources().getDisplayMetrics().density;
        edgePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return super.drawChild(canvas, child, drawingTime);
        }
        int layer = canvas.saveLayer(0, 0, width, height, null);
        boolean invalidated = super.drawChild(canvas, child, drawingTime);
        float band = Math.min(edgeWidth, height / 2f);
        edgePaint.setShader(new LinearGradient(0, 0, 0, band, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, band, edgePaint);
        edgePaint.setShader(new LinearGradient(0, height - band, 0, height, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(0, height - band, width, height, edgePaint);
        canvas.restoreToCount(layer);
        return invalidated;
    }
}
