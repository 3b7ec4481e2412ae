/*
 * Draws a row of equal-width text tabs, one per ViewPager page, with an indicator bar that slides
 * under them as the pager scrolls. setViewPager installs a PageChangeForwarder on the pager and
 * builds the tabs from the adapter's titles. The forwarder stores the scroll position and offset
 * for onDraw, restyles the tabs when a page is selected, and passes every callback on to the
 * listener given to setOnPageChangeListener.
 */
package com.cynetix.haigou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetix.haigou.R;

/**
 * app标签
 */
public class LinearTabView extends LinearLayout {
    /**
     * Static, so the asset font is loaded once and shared by every instance in the process.
     */
    private static Typeface typeface;
    ViewPager viewPager;
    public ViewPager.OnPageChangeListener pageChangeListener;
    private final PageChangeForwarder pageChangeForwarder = new PageChangeForwarder();
    private int pageCount;
    private Paint indicatorPaint;
    private int indicatorColor = getResources().getColor(R.color.base_normal);
    private int indicatorHeight = 8;
    int currentPosition = 0;
    private int selectedIndex = 0;
    private float positionOffset = 0;
    private int tabPadding = 8;

    //tab参数
    private LinearLayout.LayoutParams tabLayoutParams;

    public LinearTabView(Context context) {
        this(context, null);
    }

    public LinearTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // ViewGroups skip onDraw by default; this turns drawing on so the indicator is painted.
        setWillNotDraw(false);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/lanting_gbk.ttf");
        }
        // Width 0 with weight 1 splits the row equally among tabs; this one params object is
        // shared by every tab.
        tabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int height = getHeight();

        // Draw indicator line
        indicatorPaint.setColor(indicatorColor);

        // default: line below current tab

        View currentTab = getChildAt(currentPosition);
        if (currentTab == null) {
            return;
        }


        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        // if there is an offset, start interpolating left and right coordinates between current and next tab
        if (positionOffset > 0f && currentPosition < pageCount - 1) {


            // The bar's edges move linearly from this tab to the next: tab 0 spanning 0–200, tab 1
            // spanning 200–400 and offset 0.25 give a bar from 50 to 250.
            View nextTab = getChildAt(currentPosition + 1);
            final float nextTabLeft = nextTab.getLeft();
            final float nextTabRight = nextTab.getRight();


            lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
            lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);

        }

        // The bar fills the bottom indicatorHeight pixels of the row.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // After a restore the pager is sent back to its first page; setViewPager must have run
        // first.
        viewPager.setCurrentItem(0);
    }

    /**
     * 添加tab
     */
    private void addTab(int position, String titleString) {
        TextView tab = new TextView(getContext());
        tab.setText(titleString);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_26px));
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        if (!tab.isInEditMode()) {
            tab.setTypeface(typeface);
        }
        attachTab(position, tab);
    }

    private void attachTab(int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new TabClickListener(this,position));
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        addView(tab, position, tabLayoutParams);
    }

    /**
     * 设置viewPager
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The adapter is needed right away to count pages and read titles.
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager dose not have adapter instance");
        }
        // Replaces any listener already on the pager; callers receive the callbacks through
        // setOnPageChangeListener instead.
        viewPager.setOnPageChangeListener(pageChangeForwarder);
        populateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void populateTabs() {
        // Rebuilds from scratch, so it can run again after the adapter's pages change; each page
        // title must be non-null, since toString is called on it.
        removeAllViews();
        this.pageCount = viewPager.getAdapter().getCount();
        for (int i = 0; i < pageCount; i++) {
            addTab(i, viewPager.getAdapter().getPageTitle(i).toString());
        }
        updateTabStyles();
        getViewTreeObserver().addOnGlobalLayoutListener(new TabGlobalLayoutListener(this));
    }

    private void updateTabStyles() {
        setBackgroundColor(getResources().getColor(R.color.base_backgroud));
        for (int i = 0; i < pageCount; i++) {
            View view = getChildAt(i);
            if (view instanceof TextView) {
                TextView tab = (TextView) view;
                // The selected tab is disabled and takes the indicator colour; every other tab is
                // enabled and grey.
                if (i == selectedIndex) {
                    tab.setEnabled(false);
                    tab.setTextColor(getResources().getColor(R.color.base_normal));
                } else {
                    tab.setTextColor(getResources().getColor(R.color.gray_a));
                    tab.setEnabled(true);
                }
            }
        }
    }

    private class PageChangeForwarder implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // onDraw reads these two values, so each scroll step updates them and redraws the bar.
            currentPosition = position;
            LinearTabView.this.positionOffset = positionOffset;
            invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedIndex = position;
            updateTabStyles();
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
