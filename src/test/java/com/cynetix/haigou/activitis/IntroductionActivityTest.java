/*
 * Robolectric tests of the guide screen. One swipes the page group with synthetic touches and
 * checks that the start button appears only on the last page and opens MainActivity. The other
 * draws a CircleView bound to the same page group into a bitmap and samples one pixel.
 */
package com.cynetix.haigou.activitis;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cynetix.haigou.R;
import com.cynetix.haigou.util.Prefs;
import com.cynetix.haigou.view.CircleView;
import com.cynetix.haigou.view.MyImageViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroductionActivityTest {

    /** A quick swipe from right to left, as a finger turns a page. */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f, w = view.getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w * 0.5f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * 0.2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void guidePagesToItsStartButtonWhichOpensMain() {
        IntroductionActivity activity = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        // Runs any work the setup posted before the pages are counted.
        shadowOf(Looper.getMainLooper()).idle();
        MyImageViewGroup pages = (MyImageViewGroup) activity.findViewById(R.id.introduction_image_group);
        View start = activity.findViewById(R.id.introduction_start_IB);
        // Four guide pages; the swipe counts below rely on this.
        assertEquals(4, pages.getChildCount());

        swipeLeft(pages);
        swipeLeft(pages);
        // After two swipes (the third page) the start button is still hidden.
        assertEquals(View.INVISIBLE, start.getVisibility());
        swipeLeft(pages);
        // The third swipe reaches the fourth and last page.
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        // Pressing start clears the first-use flag.
        assertFalse(Prefs.isFirstUse(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anIndicatorBuiltInCodeDrawsTheGuidesDots() {
        IntroductionActivity activity = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        // Built in code rather than inflated, so its size comes straight from the layout() call
        // below.
        CircleView dots = new CircleView(activity);
        dots.setImageViewGroup((MyImageViewGroup) activity.findViewById(R.id.introduction_image_group));
        // With no measure pass, layout alone sets the 300x60 bounds the draw uses.
        dots.layout(0, 0, 300, 60);
        Bitmap bitmap = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888);
        dots.draw(new Canvas(bitmap));
        // the current (first) dot is filled yellow, 30 px round, at the start of the run of four
        assertEquals(Color.YELLOW, bitmap.getPixel(15, 30));
    }
}
