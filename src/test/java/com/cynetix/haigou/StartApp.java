/*
 * Drives the app from its first screen to a sub-page in one Robolectric test, with ShopServerRule
 * serving the data. Control passes screen by screen: the Intent each activity's shadow records as
 * started is used to build the next activity, and the guide screen is visited only if the splash
 * started it. Between actions, frames advances the main looper in 16 ms steps. show measures, lays
 * out and draws a window into a PNG numbered by the shots counter, and writes the window's visible
 * texts through out.
 */
package com.cynetix.haigou;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cynetix.haigou.activitis.IntroductionActivity;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.activitis.StartActivity;
import com.cynetix.haigou.dialogs.SpecialOfferDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (`bash start`): the shop server stand-in up, the app launched from StartActivity
 * as on a first start, driven through each screen it opens (splash, guide, home page with its guides, offer
 * pop-up, a sub-page), what each screen shows written to target/start/screens.txt and a screenshot of each
 * saved as target/start/NN-Name.png.
 * Its name keeps it out of `mvn test`; the start script runs it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /**
     * Relative to the working directory, so output lands under target/ of wherever the test runs.
     */
    private final File dir = new File("target/start");
    private PrintStream out;
    /**
     * Counts screenshots so that the file names sort in the order the screens were shown.
     */
    private int shots;

    @Test
    public void start() throws IOException {
        dir.mkdirs();
        // Autoflush keeps the file complete up to the last printed line even if a later step
        // fails.
        out = new PrintStream(new FileOutputStream(new File(dir, "screens.txt")), true, "UTF-8");
        out.println("shop server stand-in: " + System.getProperty("haigou.server"));

        // setup() takes the activity through create, start, resume and visible.
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        show(start.get());
        // Each pass advances 6 frames (96 ms); the loop itself has no time limit and ends only
        // when the splash finishes.
        while (!start.get().isFinishing()) {
            frames(start.get(), 6);
        }
        // The intent the splash started decides the next screen: the guide or MainActivity.
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        // Tear the splash down through its remaining lifecycle before the next activity is built.
        start.pause().stop().destroy();

        if (next.getComponent().getClassName().equals(IntroductionActivity.class.getName())) {
            ActivityController<IntroductionActivity> intro = Robolectric.buildActivity(IntroductionActivity.class, next).setup();
            final ViewGroup pages = (ViewGroup) intro.get().findViewById(R.id.introduction_image_group);
            // Waiting for the first page's picture keeps the screenshot from catching an empty
            // placeholder.
            awaitPicture((SimpleDraweeView) ((ViewGroup) pages.getChildAt(0)).getChildAt(0));
            show(intro.get());
            // Three swipes go from the first page to the fourth, where the start button shows, as
            // IntroductionActivityTest checks.
            for (int i = 0; i < 3; i++) {
                swipeLeft(pages);
            }
            out.println("-> 翻到最后一页，点击 “" + ((TextView) intro.get().findViewById(R.id.introduction_start_IB)).getText() + "”");
            intro.get().findViewById(R.id.introduction_start_IB).performClick();
            // next now holds the intent from the guide's button, so MainActivity is built from it.
            next = shadowOf(intro.get()).getNextStartedActivity();
            intro.pause().stop().destroy();
        }

        // Building from next gives MainActivity any extras the previous screen put on its intent.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The home product page shows a name only after the server's reply is applied.
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                TextView name = (TextView) main.findViewById(R.id.fragment_product_name_TV);
                return name != null && name.getText().length() > 0;
            }
        });
        // on a first start the home guide lies over the page; its taps lead on to the drawer guide and the offer pop-up
        final SimpleDraweeView guide = (SimpleDraweeView) main.findViewById(R.id.guid_horizontal_IV);
        awaitPicture(guide);
        // 30 frames, about half a second, let the guide's picture be drawn before the screenshot.
        frames(main, 30);
        show(main);
        out.println("-> 点击引导图两次");
        guide.performClick();
        guide.performClick();
        frames(main, 10);
        show(main);
        out.println("-> 打开侧边栏，点击引导图两次");
        main.findViewById(R.id.toolbar_left_IB).performClick();
        // About a second of frames lets the drawer slide open before the drawer guide is tapped.
        frames(main, 60);
        guide.performClick();
        guide.performClick();
        // The pop-up can appear later than the taps, so wait until the latest dialog is a
        // SpecialOfferDialog instead of using a fixed delay.
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof SpecialOfferDialog;
            }
        });
        Dialog offer = ShadowDialog.getLatestDialog();
        // The dialog has its own window, so its decor view is captured rather than the activity's.
        show("SpecialOfferDialog", offer.getWindow().getDecorView());
        // The entry's label is read from its child with id text.
        out.println("-> 关闭弹窗，点击侧边栏的 “" + ((TextView) main.findViewById(R.id.sliding_category_TV).findViewById(R.id.text)).getText() + "”");
        offer.findViewById(R.id.dialog_specialoffer_close_BN).performClick();
        main.findViewById(R.id.sliding_category_TV).performClick();
        // Lets the category page replace the home content before its screenshot.
        frames(main, 60);
        show(main);
    }

    /** Waits until Fresco has drawn the view's picture. */
    private static void awaitPicture(final SimpleDraweeView view) {
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return view.getHierarchy().hasImage();
            }
        });
    }

    /** A quick swipe from right to left, as a finger turns a page. */
    private static void swipeLeft(View view) {
        // All four events share one downTime and move from 80% to 20% of the width within 30 ms: a
        // short, fast stroke.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f, w = view.getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w * 0.5f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * 0.2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
        // Runs what the gesture posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run for n frames of 16 ms, drawing each one as the screen would. */
    private static void frames(Activity activity, int n) {
        View decor = activity.getWindow().getDecorView();
        // Math.max avoids a zero-size bitmap, which createBitmap rejects; the canvas is thrown
        // away, because drawing only serves to run draw-time animations.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < n; i++) {
            // 16 ms per frame is about 60 frames a second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** Prints the visible texts of the screen and saves its screenshot. */
    private void show(Activity activity) throws IOException {
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private void show(String name, View decor) throws IOException {
        // Sizes the window to the configured screen, 360x640 dp at xhdpi, i.e. 720x1280 px, so
        // dialogs and activities are captured full screen.
        int width = decor.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Example: the third capture, of MainActivity, is 03-MainActivity.png.
        File png = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream file = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }

        out.println();
        out.println("== " + name + " (" + png.getPath() + ")");
        texts(decor, "  ");
    }

    private void texts(View view, String indent) {
        // An invisible or gone view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A false getGlobalVisibleRect means the view lies wholly outside the visible area, so its
        // text is not printed, but its children are still visited.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                out.println(indent + text.getText());
            } else if (text instanceof EditText && text.getHint() != null) {
                out.println(indent + "[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), indent);
            }
        }
    }
}
