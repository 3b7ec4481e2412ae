/*
 * Stacks its children vertically, each as tall as the layout, and lets the user pull the content
 * up by at most a quarter of its height once a VerticalViewPager is on its last page.
 * onInterceptTouchEvent watches moves and, after an upward vertical drag on the last page, claims
 * the gesture. onTouchEvent then scrolls the layout. On release it calls OnDragBottomListener if
 * the quarter limit was reached, then animates back to the top through a Scroller driven from
 * computeScroll. Both touch methods share downX, downY and the two gesture flags.
 */
package com.cynetix.haigou.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.cynetix.haigou.R;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

/**
 * 拖拽效果
 */
public class DragLayout extends LinearLayout {
    public static final String TAG = DragLayout.class.getSimpleName();
    /**
     * Resource ids read from attributes 0 and 1; -1 means unset, and onFinishInflate then skips
     * the lookup.
     */
    private int topViewId = -1;
    private int contentViewId = -1;
    private VerticalViewPager viewPager;
    private RelativeLayout fragmentContent;
    private Scroller scroller;

    /**
     * The thresholds below use touchSlop / 11 + 1 in integer arithmetic; a slop of 16 px gives 1 +
     * 1 = 2 px per event.
     */
    private int touchSlop = 0;
    private float downX;
    private float downY;
    private boolean isBottomDragging = false;
    private boolean isHorizontalMove = false;

    /**
     * When false, onInterceptTouchEvent returns false at once and never claims a gesture.
     */
    private boolean canDrag = true;

    private OnDragBottomListener dragBottomListener;//拖拽到底部的监听接口

    public void setDragBottomListener(OnDragBottomListener dragBottomListener) {
        this.dragBottomListener = dragBottomListener;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragLayout);
        if (a != null) {
            topViewId = a.getResourceId(0, -1);
            contentViewId = a.getResourceId(1, -1);
        }
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (topViewId != -1) {
            // The pager has to be found for dragging to work, because the move handling in
            // onInterceptTouchEvent reads its current item and its adapter.
            viewPager = (VerticalViewPager) findViewById(topViewId);
        }
        if (contentViewId != -1) {
            fragmentContent = (RelativeLayout) findViewById(R.id.fragment_product_content_RL);
        }
        scroller = new Scroller(getContext());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Replaces LinearLayout's placement: child i is laid out at full width starting i times
        // the height down. With a height of 800 the second child covers 800..1600 and comes into
        // view only as the layout scrolls.
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();
        int width = r - l;
        int height = b - t;
        int aTop = 0;
        int aHeight = height;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.layout(0, aTop, width, aTop + aHeight);
            aTop += aHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 takes the spec's size for EXACTLY and AT_MOST, and 0 for
        // UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        final int heightSize = getMeasuredHeight();
        final int widthSize = getMeasuredWidth();

        int widthRemaining = widthSize - getPaddingLeft() - getPaddingRight();
        int heightRemaining = heightSize - getPaddingTop() - getPaddingBottom();
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            } else {
                LayoutParams params = (LayoutParams) child.getLayoutParams();

                int gravity = params.gravity;
                final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                final int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;

                // Top or bottom gravity fills the width exactly and uses up height, left or right
                // gravity fills the height and uses up width, and any other child gets AT_MOST in
                // both directions.
                final boolean consume_vertical_space = verticalGravity == Gravity.TOP || verticalGravity == Gravity.BOTTOM;
                final boolean consume_horizontal_space = horizontalGravity == Gravity.LEFT || horizontalGravity == Gravity.RIGHT;

                int widthMode = MeasureSpec.AT_MOST;
                int heightMode = MeasureSpec.AT_MOST;
                if (consume_vertical_space) {
                    widthMode = MeasureSpec.EXACTLY;
                } else if (consume_horizontal_space) {
                    heightMode = MeasureSpec.EXACTLY;
                }

                int childWidth = widthRemaining;
                // An explicit size or MATCH_PARENT forces EXACTLY; MATCH_PARENT takes the space
                // that remains, and a fixed size uses its own value.
                if (params.width != LayoutParams.WRAP_CONTENT) {
                    widthMode = MeasureSpec.EXACTLY;
                    if (params.width != LayoutParams.MATCH_PARENT) {
                        childWidth = params.width;
                    }
                }

                int childHeight = heightRemaining;
                if (params.height != LayoutParams.WRAP_CONTENT) {
                    heightMode = MeasureSpec.EXACTLY;
                    if (params.height != LayoutParams.MATCH_PARENT) {
                        childHeight = params.height;
                    }
                }
                child.measure(MeasureSpec.makeMeasureSpec(childWidth, widthMode), MeasureSpec.makeMeasureSpec(childHeight, heightMode));
                //remove child size from remaining space
                if (consume_vertical_space) {
                    heightRemaining -= child.getMeasuredHeight();
                } else if (consume_horizontal_space) {
                    widthRemaining -= child.getMeasuredWidth();
                }
            }

        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each frame moves to the scroller's current offset and asks for another frame until the
        // animation is done.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canDrag) {
            int action = MotionEventCompat.getActionMasked(ev);
            // On release or cancel, any leftover offset springs back over 1000 ms and the gesture
            // flags are cleared; the event itself is never claimed.
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                if (getScrollY() > 0) {
                    scroller.startScroll(0, getScrollY(), 0, 0 - getScrollY(), 1000);
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                isHorizontalMove = false;
                isBottomDragging = false;
                return false;
            }
            float x = ev.getX();
            float y = ev.getY();
            // After the first event, a gesture judged horizontal is left to the children, and one
            // judged a bottom drag is claimed so onTouchEvent gets the rest.
            if (action != MotionEvent.ACTION_DOWN) {
                if (isHorizontalMove) {
                    return false;
                }
                if (isBottomDragging) {
                    return true;
                }
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downY = y;
                    downX = x;
                    isHorizontalMove = false;
                    isBottomDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The deltas are measured from the previous event, because the reference point
                    // is reset on each move; a positive deltaY means the finger moved up.
                    int deltaX = (int) (downX - x);
                    int deltaY = (int) (downY - y);
                    downX = x;
                    downY = y;
                    if (Math.abs(deltaX) > touchSlop / 11 + 1) {
                        isHorizontalMove = true;
                    }
                    // A bottom drag starts on an upward, mostly vertical move past the threshold
                    // while the pager shows its last page. A running spring-back is stopped so the
                    // drag continues from the current offset. The event that sets the flag still
                    // returns false, and the next move is claimed.
                    if (deltaY > 0 && Math.abs(deltaY) > Math.abs(deltaX) && Math.abs(deltaY) > touchSlop / 11 + 1 && viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
                        if (scroller != null && !scroller.isFinished()) {
                            scroller.abortAnimation();
                        }
                        isBottomDragging = true;
                    }
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                downX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) (downX - x);
                int deltaY = (int) (downY - y);
                // The scroll is clamped to 0..height/4: with a height of 800 the limit is 200, so
                // a scrollY of 190 plus a delta of 15 is set to 200.
                if (Math.abs(deltaY) > Math.abs(deltaX) && Math.abs(deltaY) > touchSlop / 11 + 1) {
                    if (getScrollY() + deltaY <= 0) {
                        scrollTo(0, 0);
                    } else if (getScrollY() + deltaY >= getMeasuredHeight() / 4) {
                        scrollTo(0, getMeasuredHeight() / 4);
                    } else {
                        scrollBy(0, deltaY);
                    }
                }
                // The reference point moves even when the move was ignored, so motion under the
                // threshold in a single event is dropped rather than added up.
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_UP:
                // The callback fires only when the limit was reached, but the layout springs back
                // to 0 over 600 ms in either case.
                if (getScrollY() >= getMeasuredHeight() / 4 && dragBottomListener != null) {
                    dragBottomListener.onDragToBottom();
                }
                scroller.startScroll(0, getScrollY(), 0, 0 - getScrollY(), 600);
                ViewCompat.postInvalidateOnAnimation(this);
                break;
            case MotionEvent.ACTION_CANCEL:
                scroller.startScroll(0, getScrollY(), 0, 0 - getScrollY(), 600);
                ViewCompat.postInvalidateOnAnimation(this);
                break;
        }

        // Every event is consumed, so once a gesture reaches this method the layout keeps all of
        // it.
        return true;
    }

    public interface OnDragBottomListener {
        void onDragToBottom();
    }
}
