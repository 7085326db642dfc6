/*
 * Mirrors a ViewPager in a horizontal strip of TextView tabs built from its adapter. The pager's
 * page change listener drives the strip. Scroll progress updates currentPosition and
 * currentOffset, which scrollToTab uses to keep the current tab centred and onDraw uses to slide
 * the indicator between tabs, and page selection recolours the tabs. Tabs are built only in
 * refreshTabs, so it must be called again, after setViewPager, whenever the adapter's pages or
 * titles change.
 */
package com.allaren.alchemy.widget.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaren.alchemy.R;

/**
 * A scrolling strip of tabs bound to a ViewPager: one tab per page titled by the adapter's
 * getPageTitle, an indicator under the current tab that follows the swipe. A tap on another tab
 * turns the pager to it; a tap on the tab already shown goes to the OnVisiableTabClickListener.
 */
public class PagerSlidingTab extends HorizontalScrollView {

    public interface OnVisiableTabClickListener {

        void onVisiableTabClick(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int indicatorHeight;
    private int textColor;
    private int selectedTextColor;
    private float textSize;
    private int tabPadding;

    private ViewPager viewPager;
    private OnVisiableTabClickListener onVisiableTabClick;

    private int currentPosition;
    private float currentOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // positionOffset runs from 0 to 1 as the next page comes in; both values feed the
            // indicator in onDraw.
            currentPosition = position;
            currentOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateTabColors();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // At rest the offset goes back to 0, so the scroll and the indicator settle exactly on
            // the current tab.
            if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
                currentPosition = viewPager.getCurrentItem();
                currentOffset = 0f;
                scrollToTab(currentPosition, 0f);
                invalidate();
            }
        }
    };

    public PagerSlidingTab(Context context) {
        this(context, null);
    }

    public PagerSlidingTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // fillViewport stretches the tab row to the strip's width when the tabs together are
        // narrower.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Without this the strip, being a ViewGroup, would skip onDraw and so never draw the
        // indicator.
        setWillNotDraw(false);

        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTab);
        indicatorPaint.setColor(a.getColor(R.styleable.PagerSlidingTab_pst_indicatorColor, 0xFFDD004C));
        indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTab_pst_indicatorHeight, Math.round(2 * density));
        textColor = a.getColor(R.styleable.PagerSlidingTab_pst_textColor, 0xFF888888);
        selectedTextColor = a.getColor(R.styleable.PagerSlidingTab_pst_selectedTextColor, 0xFF222222);
        // The default of 15sp is converted to pixels here, and createTab applies it as pixels.
        textSize = a.getDimension(R.styleable.PagerSlidingTab_pst_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTab_pst_tabPadding, Math.round(12 * density));
        a.recycle();

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        // Detaching from the previous pager stops it from driving this strip.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
        }
        // Also runs for a null pager, which leaves the strip empty.
        refreshTabs();
    }

    public void setOnVisiableTabClick(OnVisiableTabClickListener listener) {
        this.onVisiableTabClick = listener;
    }

    /**
     * Rebuilds the tabs from the adapter, after its pages or titles changed.
     */
    public void refreshTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null title yields an empty tab, so tab indices still match page positions.
            tabsContainer.addView(createTab(i, title == null ? "" : title),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        currentPosition = viewPager.getCurrentItem();
        currentOffset = 0f;
        updateTabColors();
        scrollToTab(currentPosition, 0f);
        invalidate();
    }

    private View createTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // The click reads viewPager when it happens, so it acts on whichever pager is set at that
        // moment.
        tab.setOnClickListener(v -> {
            if (viewPager == null) {
                return;
            }
            if (viewPager.getCurrentItem() == position) {
                if (onVisiableTabClick != null) {
                    onVisiableTabClick.onVisiableTabClick(position);
                }
            } else {
                viewPager.setCurrentItem(position);
            }
        });
        return tab;
    }

    private void updateTabColors() {
        // With no pager, selected is -1 and every tab gets the normal colour.
        int selected = viewPager == null ? -1 : viewPager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            child.setSelected(i == selected);
            ((TextView) child).setTextColor(i == selected ? selectedTextColor : textColor);
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        // A position with no tab, for example before any tabs exist, does nothing.
        if (tab == null) {
            return;
        }
        // Keeps the current tab centred while the strip can scroll.
        int x = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        // For example, a tab at left 300 and width 100, with offset 0.5 and a strip width of 400,
        // gives x = 300 + 50 - 150 = 200; a negative x near the first tab is clamped to 0.
        scrollTo(Math.max(0, x), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Tab positions are known only after layout, so a change in layout scrolls back to the
        // saved position and offset.
        if (changed) {
            scrollToTab(currentPosition, currentOffset);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No indicator is drawn until a tab exists at the current position.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Moves toward the next tab in proportion to the offset: left 0 and right 100 heading for
        // left 100 and right 250 at offset 0.4 give 40 to 160.
        if (next != null && currentOffset > 0f) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // The indicator spans the title text, not the tab's padding.
        canvas.drawRect(left + tabPadding, getHeight() - indicatorHeight, right - tabPadding, getHeight(), indicatorPaint);
    }
}
