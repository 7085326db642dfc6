/*
 * Builds a bottom-bar tab entirely in code: a vertical, centred column holding a frame with a 28dp
 * icon and an overlaid count badge, then a title below it. The icon, title text and title colour
 * come from the BottomBarItem styled attributes, which the constructor reads once; after that only
 * the badge changes, through setUnreadNum.
 */
package com.allaren.alchemy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaren.alchemy.R;

/**
 * An icon over a title, with an unread count badge on the icon's top right corner. Child 0 is the
 * icon with its badge, child 1 the title.
 */
public class BottomBarItem extends LinearLayout {

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView badgeView;

    public BottomBarItem(Context context) {
        this(context, null);
    }

    public BottomBarItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBarItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;

        FrameLayout iconFrame = new FrameLayout(context);
        iconView = new ImageView(context);
        // Sizes are given in dp and turned into pixels with the display density; at density 2,
        // 28dp becomes a 56px square.
        int iconSize = Math.round(28 * density);
        FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER);
        // The side and top margins widen the frame around the icon, so the badge pinned to the
        // frame's top right corner lands over the icon's corner rather than beside the title.
        iconLp.setMargins(Math.round(8 * density), Math.round(6 * density), Math.round(8 * density), 0);
        iconFrame.addView(iconView, iconLp);

        badgeView = new TextView(context);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badgeView.setGravity(Gravity.CENTER);
        // A 16dp minimum width, the 16dp height and the 8dp corner radius make a one-digit badge a
        // circle; longer text such as "99+" stretches it into a pill.
        badgeView.setMinWidth(Math.round(16 * density));
        badgeView.setPadding(Math.round(4 * density), 0, Math.round(4 * density), 0);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(0xFFF04848);
        badge.setCornerRadius(8 * density);
        badgeView.setBackground(badge);
        // Stays hidden until setUnreadNum receives a positive count.
        badgeView.setVisibility(GONE);
        iconFrame.addView(badgeView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                Math.round(16 * density), Gravity.TOP | Gravity.END));
        addView(iconFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBarItem);
        iconView.setImageDrawable(a.getDrawable(R.styleable.BottomBarItem_bbi_icon));
        titleView.setText(a.getText(R.styleable.BottomBarItem_bbi_title));
        titleView.setTextColor(a.getColor(R.styleable.BottomBarItem_bbi_titleColor, 0xFF333333));
        // The TypedArray must be recycled once read; nothing reads from it after this point.
        a.recycle();
    }

    /**
     * Shows count on the badge, "99+" above 99; 0 or less hides it.
     */
    public void setUnreadNum(int count) {
        if (count <= 0) {
            badgeView.setVisibility(View.GONE);
        } else {
            // Counts above 99 are capped in the text: 150 shows "99+", while 42 shows "42".
            badgeView.setText(count > 99 ? "99+" : String.valueOf(count));
            badgeView.setVisibility(View.VISIBLE);
        }
    }
}
