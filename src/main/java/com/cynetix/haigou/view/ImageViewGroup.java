/*
 * Shows a horizontally paged row of remote images between a head page and a foot page, which the
 * user drags, flings and taps. populate builds the children once, onMeasure and onLayout make each
 * child a full-size page placed side by side, and the first layout scrolls to currentScreen.
 * onTouchEvent moves the content while dragging, lets the head and foot be only partly revealed,
 * and reports taps and edge pulls to the listeners. On release it picks a target page for
 * scrollToScreen, whose Scroller animation computeScroll plays out frame by frame.
 */
package com.cynetix.haigou.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cynetix.haigou.R;

import java.util.List;

/**
 * viewGroup容器，显示图片
 */

public class ImageViewGroup extends ViewGroup {
    /**
     * Created in populate; computeScroll reads it on every draw, so populate must run before the
     * group is drawn.
     */
    private Scroller scroller;
    public static final String TAG = ImageViewGroup.class.getSimpleName();
    //若上一次移动距离过于小，则不移动
    private int touchSlop = 0;
    //当前显示的view索引
    private int currentScreen = 1;

    /**
     * Refreshed on every layout; all drag limits are multiples of it, so they are 0 until the
     * first layout.
     */
    private int pageWidth;
    private VelocityTracker velocityTracker;
    private boolean tracking = false;
    private float lastX = 0;
    private float lastY = 0;
    private boolean isTap = true;
    /**
     * Share of a page the head or foot may show while dragging: with pageWidth 1000, scrollX is
     * kept between 687 and 1000 × (count − 2) + 312.
     */
    private float edgeFactor = 0.3125f;
    private EdgeListener edgeListener;
    private TapListener tapListener;
    private boolean needsInitialScroll = true;

    public ImageViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTapListener(TapListener listener) {
        this.tapListener = listener;
    }

    public ImageViewGroup(Context context) {
        this(context, null);
    }

    public ImageViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View childView = getChildAt(i);
            childView.layout(childLeft, 0, childLeft + r - l, b - t);
            childLeft += r - l;
        }
        pageWidth = getMeasuredWidth();

        if (needsInitialScroll) {
            needsInitialScroll = false;
            // At the first layout scrollX is 0, so this lands exactly on currentScreen. Calling
            // setCurrentScreen before the first layout chooses the start page.
            scrollBy((r - l) * currentScreen, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Re-measuring with EXACTLY the group's size overrides measureChild's result, so each
            // page is full size whatever its layout params ask for.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }


    /**
     * Appends children: after one call child 0 is the head, the last child is the foot, and 1 to
     * count − 2 are the image pages the paging code targets. A 0 layout id still adds an empty
     * layout, so the head and foot slots exist either way.
     */
    public void populate(Context context, List<String> urls, List<String> thumbUrls, int headLayout, int footLayout) {
        if (headLayout != 0) {
            addView(LayoutInflater.from(context).inflate(headLayout, null, false));
        } else {
            addView(LayoutInflater.from(context).inflate(R.layout.empty_layout, null, false));
        }
        for (int i = 0; i < urls.size(); i++) {
            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getContext());
            simpleDraweeView.setDrawingCacheEnabled(true);
            addView(simpleDraweeView);

            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(urls.get(i))).setProgressiveRenderingEnabled(true).build();
            PipelineDraweeControllerBuilder draweeControllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest).setOldController(simpleDraweeView.getController());
            if (thumbUrls != null && thumbUrls.size() > i) {
                String thumbUrl = thumbUrls.get(i);
                if (!"".equals(thumbUrl))
                    draweeControllerBuilder.setLowResImageRequest(ImageRequest.fromUri(Uri.parse(thumbUrl)));
            }


            PipelineDraweeController controller = (PipelineDraweeController) draweeControllerBuilder.build();
            // When onFailure is called, the listener puts this same controller back on its view.
            controller.addControllerListener(new ImageLoadListener(simpleDraweeView, controller));

            GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
            hierarchy.setPlaceholderImage(R.mipmap.default_loading_1230);
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            simpleDraweeView.setController(controller);
        }
        if (footLayout != 0) {
            addView(LayoutInflater.from(context).inflate(footLayout, null, false));
        } else {
            addView(LayoutInflater.from(context).inflate(R.layout.empty_layout, null, false));
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    private class ImageLoadListener extends BaseControllerListener {
        private SimpleDraweeView imageView;
        private PipelineDraweeController controller;

        public ImageLoadListener(SimpleDraweeView imageView, PipelineDraweeController controller) {
            this.imageView = imageView;
            this.controller = controller;
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
            imageView.setController(controller);

        }
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Obtained on the first event and recycled when a drag is released or cancelled, so a
        // released drag's fling speed comes from its own samples.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTap = true;
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastX − x: a finger moving left gives a positive step that scrolls toward later
                // pages. lastX and lastY update on each move, so every delta is a per-event step,
                // not a distance from the down point.
                int deltaX = (int) (lastX - x);
                int deltaY = (int) (lastY - y);
                lastX = x;
                lastY = y;
                //判断滑动是否为点击事件
                if (Math.abs(deltaX) > 1 + (touchSlop / 11) || Math
                        .abs(deltaY) > 1 + (touchSlop / 11)) {
                    // Any step above 1 + touchSlop / 11 pixels on either axis ends tap status;
                    // with a slop of 22 that means a step of more than 3 px.
                    isTap = false;
                }

                // Mostly vertical or tiny steps are declined by returning false and don't move the
                // pages.
                if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > 1 + (touchSlop / 11)) {
                    if (canScroll(currentScreen, deltaX)) {
                        // A step that would cross the head or foot limit pins scrollX to that
                        // limit: at pageWidth 1000 and scrollX 700, a step of −20 would reach 680,
                        // below 687.5, so scrollTo(687) is used.
                        if (getScrollX() + deltaX <= pageWidth * (1.0f - edgeFactor)) {
                            scrollTo((int) (pageWidth * (1.0f - edgeFactor)), 0);
                        } else if (getScrollX() + deltaX >= pageWidth * (getChildCount() - 2.0f + edgeFactor)) {
                            scrollTo((int) (pageWidth * (getChildCount() - 2.0f + edgeFactor)), 0);
                        } else {
                            scrollBy(deltaX, 0);
                        }
                    }
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isTap) {
                    if (tapListener != null) tapListener.onTap();
                    break;
                }

                // Releasing inside the head or foot zone reports that edge before the fling or
                // snap below runs. The + 1 covers truncation at the right limit: with 4 children,
                // 1000 × 2.3125 = 2312.5 is pinned as 2312.
                if (getScrollX() <= pageWidth * (1.0f - edgeFactor)) {
                    if (edgeListener != null) edgeListener.onLeftEdge();
                } else if (getScrollX() + 1 >= pageWidth * (getChildCount() - 2 + edgeFactor)) {
                    if (edgeListener != null) edgeListener.onRightEdge();
                }

                final VelocityTracker t = velocityTracker;
                // Units of 500 give pixels per half second, so ±600 means 1200 px/s; a positive
                // velocity is a rightward finger, which goes back a page.
                t.computeCurrentVelocity(500);
                int velocity = (int) t.getXVelocity();
                if (velocity > 600 && currentScreen > 0) {
                    // A back fling from the first image page re-centres on it rather than moving
                    // to the head; a forward fling from the last image page likewise stays off the
                    // foot.
                    if (currentScreen == 1) {
                        scrollToScreen(currentScreen);
                    } else {
                        scrollToScreen(currentScreen - 1);
                    }
                } else if (velocity < -600 && currentScreen < getChildCount() - 1) {
                    if (currentScreen == getChildCount() - 2) {
                        scrollToScreen(currentScreen);
                    } else {
                        scrollToScreen(currentScreen + 1);
                    }
                } else {
                    snapToNearest();
                }

                // Release the drag.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                tracking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                snapToNearest();
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                tracking = false;
                break;
            default:
                break;
        }

        return true;
    }

    /*
    判断某个方向上是否可以滑动
    params: screen是当前是第几屏，deltaX是滑动距离，向右为+，向左为-
     */

    private boolean canScroll(int screen, int deltaX) {
        // Blocks a step only past a limit already reached: a negative deltaX lowers scrollX, so it
        // is refused at or below the head limit, and a positive one at or beyond the foot limit.
        int position = getScrollX();
        boolean result = true;
        if (position <= pageWidth * (1.0f - edgeFactor) && deltaX < 0) {
            result = false;
        } else if (position >= pageWidth * (getChildCount() - 2 + edgeFactor) && deltaX > 0) {
            result = false;
        }
        return result;
    }


    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the Scroller has frames left, each draw applies the next x and posts another
        // frame; this is how scrollToScreen's startScroll becomes visible motion.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (l % pageWidth == 0) {
        }
    }


    /**
     * 根据当前偏移量滚动视图到最接近的页面。
     */
    private void snapToNearest() {
        // Adding half a width before the integer division rounds to the nearest page: at width
        // 1000, scrollX 1499 gives page 1 and 1500 gives page 2. A result on the head or foot is
        // swapped for the neighbouring image page.
        int toScreen = (int) (((float) getScrollX() + getWidth() / 2) / getWidth());
        if (toScreen == 0) {
            toScreen = 1;
        } else if (toScreen == getChildCount() - 1) {
            toScreen = getChildCount() - 2;
        }
        scrollToScreen(toScreen);
    }

    private void scrollToScreen(int which) {
        // Only the upper bound is clamped. The scroll runs 400 ms from the current scrollX to
        // which × width; from 1300 to page 2 at width 1000, dx is 700.
        currentScreen = which;

        if (currentScreen > getChildCount() - 1) {
            currentScreen = getChildCount() - 1;
        }

        final int dx = currentScreen * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, 400);
        invalidate();
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Only stores the index: before the first layout it picks the start page, afterwards it just
     * sets where the next fling counts from.
     */
    public void setCurrentScreen(int currentScreen) {
        this.currentScreen = currentScreen;
    }

    public interface EdgeListener {
        void onLeftEdge();

        void onRightEdge();
    }

    public void setEdgeListener(EdgeListener edgeListener) {
        this.edgeListener = edgeListener;
    }

    public interface TapListener {
        void onTap();
    }
}
