/*
 * Pages horizontally through a list of image resources, one full page per child. populate wraps
 * each image in a centred page layout; onLayout places pages side by side and derives the page
 * width. onInterceptTouchEvent claims horizontal drags from child views, onTouchEvent scrolls
 * within the content and settles on a page with the Scroller, and computeScroll animates it.
 * Reaching or leaving the last page posts a message to the fragment handler, and each settled page
 * is reported to the OnNextListener.
 */
package com.cynetix.haigou.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cynetix.haigou.util.ResourceUri;

import java.util.List;

public class MyImageViewGroup extends ViewGroup {
    public static final String TAG = MyImageViewGroup.class.getSimpleName();
    private int touchSlop = 0;
    private int currentScreen;
    private boolean dragging;
    private float lastX;
    private Scroller mScroller;
    private VelocityTracker velocityTracker;
    private int contentWidth;
    private int pageWidth;
    private Context context;
    private OnNextListener mNextListener;
    private Handler mFragmentHandler;
    /**
     * Remembers which edge message was sent last, so moves along the last page post it only once;
     * it changes only while a handler is set.
     */
    private boolean isLast;

    public MyImageViewGroup(Context context) {
        super(context);
        dragging = false;
        this.context = context;
    }

    public MyImageViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragging = false;
        this.context = context;
    }

    public MyImageViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragging = false;
        this.context = context;
    }

    public void setOnNextListener(OnNextListener mNextListener) {
        this.mNextListener = mNextListener;
    }

    /**
     * Each image sits in its own full-size LinearLayout page, stretched with FIT_XY and with no
     * fade; the slop and Scroller are set up here, so this must run before the group is touched or
     * drawn.
     */
    public void populate(Context context, List<Integer> jpgList) {
        LinearLayout pageLayout;
        for (int i = 0; i < jpgList.size(); i++) {
            pageLayout = new LinearLayout(context);
            LinearLayout.LayoutParams pageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            pageLayout.setGravity(Gravity.CENTER);
            pageLayout.setLayoutParams(pageLayoutParams);

            LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            SimpleDraweeView sdvInstance = new SimpleDraweeView(getContext());

            sdvInstance.setLayoutParams(imgLayoutParams);
            pageLayout.addView(sdvInstance);

            GenericDraweeHierarchy hierarchy = sdvInstance.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            hierarchy.setFadeDuration(0);
            sdvInstance.setImageURI(ResourceUri.buildResourceUri(getContext(), jpgList.get(i)));
            this.addView(pageLayout);
        }

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int mLeft = 0;
        final int countChild = getChildCount();
        for (int i = 0; i < countChild; i++) {
            View child = getChildAt(i);
            // Pages go left to right at their measured widths; contentWidth ends as their sum.
            child.layout(mLeft, 0, mLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
            mLeft += child.getMeasuredWidth();
        }
        contentWidth = mLeft;
        // pageWidth is the average child width: three pages totalling 3240 give 1080.
        pageWidth = contentWidth / countChild;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Once a drag has started, later moves go straight to onTouchEvent without re-checking the
        // slop.
        if ((action == MotionEvent.ACTION_MOVE) && (dragging)) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                // A down during a running scroll animation is taken over at once, so the user can
                // catch a moving page.
                dragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE: {
                final int xPos = (int) Math.abs(event.getX() - lastX);
                // Only horizontal distance from the down point counts toward the slop.
                if (xPos > touchSlop) {
                    dragging = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;

            default:
                break;
        }

        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        final float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (mScroller != null && !mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                lastX = x;
                // scrollPosition is reseeded from the Scroller at each down, then follows the drag
                // and is used for the bounds checks below.
                scrollPosition = mScroller.getCurrX();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int deltaX = (int) (lastX - x);
                // A step runs unless it pushes further past an edge: at 0 only a non-negative step
                // is allowed, and at or past contentWidth − pageWidth only a non-positive one.
                // With 3 pages of 1080 the right limit is 2160.
                if ((scrollPosition > 0 || deltaX >= 0)
                        && (scrollPosition < contentWidth - pageWidth || deltaX <= 0)) {
                    scrollBy(deltaX, 0);
                    scrollPosition += deltaX;
                }


                // Entering or leaving the last page's range posts the matching edge message once,
                // guarded by isLast.
                if (scrollPosition >= contentWidth - pageWidth) {
                    if (!isLast) {
                        sendEdgeMessage(true);
                    }
                } else if (isLast) {
                    sendEdgeMessage(false);
                }


                lastX = x;

                break;
            }
            case MotionEvent.ACTION_UP: {
                // Pixels per second; a fling over 600 px/s to the right goes back a page, over 600
                // to the left goes forward, otherwise the nearest page wins.
                velocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) velocityTracker.getXVelocity();
                if (velocityX > 600 && currentScreen > 0) {// 滑到屏幕二边一下就可以翻
                    scrollToPage(currentScreen - 1);
                } else if (velocityX < -600 && currentScreen < getChildCount() - 1) {
                    scrollToPage(currentScreen + 1);
                } else {
                    snapToNearest();
                }

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                dragging = false;
                break;
            }
        }
        return true;
    }

    int scrollPosition = 0;

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    private void snapToNearest() {
        // Adds half a width before truncating, so scrollX 1620 at width 1080 rounds to page 2.
        int page = (int) (((float) getScrollX() + getWidth() / 2) / getWidth());
        scrollToPage(page);
    }

    private void scrollToPage(int page) {
        currentScreen = page;
        // A page past the last child only updates currentScreen; no message, listener call or
        // scroll follows.
        if (currentScreen <= getChildCount() - 1) {
            if (currentScreen == getChildCount() - 1) {
                if (!isLast) {
                    sendEdgeMessage(true);
                }
            } else {
                if (isLast) {
                    sendEdgeMessage(false);
                }
            }
            if (mNextListener != null) {
                mNextListener.setNext(currentScreen);
            }
            final int dx = currentScreen * getWidth() - getScrollX();
            // Duration is twice the distance in milliseconds, so a 1080 px move takes 2160 ms.
            mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
            invalidate();
        }
    }

    public void setFragmentHandler(Handler handler) {
        this.mFragmentHandler = handler;
    }

    private void sendEdgeMessage(boolean flag) {
        if (mFragmentHandler != null) {
            if (flag) {
                isLast = true;
                // The two message codes tell the handler whether the last page was reached or
                // left.
                mFragmentHandler.obtainMessage(74241).sendToTarget();
            } else {
                isLast = false;
                mFragmentHandler.obtainMessage(74242).sendToTarget();
            }
        }
    }

    public interface OnNextListener {
        void setNext(int next);
    }
}
