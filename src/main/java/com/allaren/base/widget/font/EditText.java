/*
 * An AppCompatEditText that applies the app font when constructed and offers helpers to append or
 * replace InputFilters. It also turns touches on the right compound drawable into a callback.
 * onTouchEvent consumes every touch that lands in the drawable's strip, so the text cursor does
 * not move there.
 */
package com.allaren.base.widget.font;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 使用应用字体（AppInitializer.setFontPath）的 EditText
 */
public class EditText extends AppCompatEditText {

    public EditText(Context context) {
        this(context, null);
    }

    public EditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the platform's default EditText look when no style is given.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontCache.apply(this);
    }

    /**
     * 在已有的输入过滤器（如 maxLength）之后追加
     */
    public void addInputFilter(InputFilter filter) {
        InputFilter[] filters = getFilters();
        // Copies the current filters into an array one slot longer; example: [LengthFilter]
        // becomes [LengthFilter, filter].
        InputFilter[] result = Arrays.copyOf(filters, filters.length + 1);
        result[filters.length] = filter;
        setFilters(result);
    }

    /**
     * 替换已有的长度限制（没有则追加），其它过滤器保留
     */
    public void setMaxLength(int maxLength) {
        // Example: [LengthFilter(10), A] becomes [A, LengthFilter(maxLength)], so the length
        // filter ends up last.
        List<InputFilter> filters = new ArrayList<>();
        for (InputFilter filter : getFilters()) {
            if (!(filter instanceof InputFilter.LengthFilter)) {
                filters.add(filter);
            }
        }
        filters.add(new InputFilter.LengthFilter(maxLength));
        setFilters(filters.toArray(new InputFilter[0]));
    }

    public interface OnCompoundRightClickListener {
        void onCompoundRightClick(EditText editText);
    }

    private OnCompoundRightClickListener compoundRightClickListener;

    /**
     * 点击右侧 compound drawable（如清除按钮）时回调
     */
    public void setOnCompoundRightClickListener(OnCompoundRightClickListener listener) {
        compoundRightClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, in left, top, right, bottom order.
        Drawable right = getCompoundDrawables()[2];
        if (compoundRightClickListener != null && right != null
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                compoundRightClickListener.onCompoundRightClick(this);
            }
            // Down and move events in that area are consumed too, so the gesture stays here and
            // the listener fires once, on up.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
