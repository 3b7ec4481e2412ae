/*
 * Exercises the order review form: opening it from the row of an order awaiting review, adding
 * photos through a simulated camera, previewing and deleting them, typing comment text, and
 * submitting only once the line and all three shop ratings are set. The camera is faked in two
 * halves: openCamera captures the started capture intent and writes a JPEG to the file it names,
 * then the caller returns a result with or without a bitmap extra. One test rebuilds the form from
 * its saved state between the two halves to check that the pending photo survives. Rows are read
 * through the adapter again after every change, because each read builds a new view.
 */
package com.cynetix.haigou.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;

import static com.cynetix.haigou.fragments.OrderScreens.confirm;
import static com.cynetix.haigou.fragments.OrderScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 商品评价: rate each line and the shop, add, view and delete photos, submit once every score is given. */
@RunWith(RobolectricTestRunner.class)
public class OrderCommentFragmentTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /** The slot starts the camera, which saves its picture to the file the app named. */
    static ShadowActivity.IntentForResult openCamera(MainActivity activity, View cameraSlot) {
        // Storage is reported as mounted before the tap, so the click runs in the state where the
        // form can name an output file on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cameraSlot.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        try {
            // Writes a small 40 by 30 JPEG at quality 90 to the path in the output extra, doing
            // the camera app's job so the form later finds a real picture there.
            FileOutputStream file = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
            file.close();
        } catch (IOException e) {
            // Rethrown unchecked so the helper needs no throws clause and a write failure fails
            // the test.
            throw new RuntimeException(e);
        }
        return camera;
    }

    /** Takes a photo as the camera app would: the slot starts the camera, the result carries the picture. */
    static void takePhoto(MainActivity activity, View cameraSlot) {
        ShadowActivity.IntentForResult camera = openCamera(activity, cameraSlot);
        Intent result = new Intent();
        // This result also carries a bitmap under the data key, as camera apps that return a
        // thumbnail do; another test covers a result without it.
        result.putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, result);
    }

    /** The screen as the system makes it again from its saved state once the app was killed. */
    static <T extends Fragment> T recreated(MainActivity activity, T gone, T again) {
        FragmentManager pages = activity.getSupportFragmentManager();
        // Arguments and saved instance state both come from the old fragment, so the new one
        // starts as the system would rebuild it.
        again.setArguments(gone.getArguments());
        again.setInitialSavedState(pages.saveFragmentInstanceState(gone));
        // commitNow attaches the new fragment before returning, so the caller can deliver a result
        // to it at once.
        pages.beginTransaction().replace(R.id.fragment_content, again).commitNow();
        return again;
    }

    static OrderCommentFragment openForm(OrderScreens app) {
        row(app.openOrders(), "201605250900004").findViewById(R.id.list_item_user_order_comment_BN).performClick();
        return app.await(OrderCommentFragment.class);
    }

    static void awaitPhoto(final OrderCommentFragment form) {
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                // Waits on the form's own image list for the first line rather than on a toast,
                // because the upload finishes asynchronously.
                return form.imagesPerItem.get(0).size() == 1;
            }
        });
    }

    static View firstRow(OrderCommentFragment form) {
        ListView list = (ListView) form.getView().findViewById(R.id.fragment_order_comment_list_LV);
        // No convertView is passed, so each call inflates a fresh row bound to the form's current
        // state; callers fetch it again after every change.
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void reviewWithAPhotoAfterEveryScore() {
        OrderScreens app = new OrderScreens("13800000001", "123456");
        row(app.openOrders(), "201605250900004").findViewById(R.id.list_item_user_order_comment_BN).performClick();
        final OrderCommentFragment form = app.await(OrderCommentFragment.class);

        takePhoto(app.activity, firstRow(form).findViewById(R.id.list_item_comment_order_first_image_IV));
        // Any toast means the upload has ended, whether it worked or not; the next line checks
        // which.
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("评论图片上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, form.imagesPerItem.get(0).size());
        // The stored URL contains the logged-in user u1001, so the upload was made for that user.
        assertTrue(form.comments.get(0).getImageUrls()[0].contains("/img/upload/u1001-user-"));
        View row = firstRow(form);
        // Once the first slot holds a photo, the second slot appears for the next one.
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_item_comment_order_second_image_IV).getVisibility());

        // a tap shows the photo large, a long press and OK delete it
        row.findViewById(R.id.list_item_comment_order_first_image_IV).performClick();
        assertTrue(form.previewPopup.isShowing());
        form.previewPopup.dismiss();
        row.findViewById(R.id.list_item_comment_order_first_image_IV).performLongClick();
        // Delete goes through the confirmation dialog; removing the only photo leaves the line's
        // URL array null, not empty.
        confirm();
        assertEquals(0, form.imagesPerItem.get(0).size());
        assertNull(form.comments.get(0).getImageUrls());

        takePhoto(app.activity, firstRow(form).findViewById(R.id.list_item_comment_order_first_image_IV));
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return form.imagesPerItem.get(0).size() == 1;
            }
        });

        // nothing is sent until the line and all three shop bars are rated
        ((RatingBar) form.getView().findViewById(R.id.list_footer_comment_order_delicious_RB)).setRating(5);
        ((RatingBar) form.getView().findViewById(R.id.list_footer_comment_order_price_RB)).setRating(4);
        form.getView().findViewById(R.id.list_footer_comment_order_submit_BT).performClick();
        // Two shop ratings are not enough: the submit only shows the rating prompt.
        assertEquals("主人，请给我评分哟~", ShadowToast.getTextOfLatestToast());
        ((RatingBar) form.getView().findViewById(R.id.list_footer_comment_order_logistics_RB)).setRating(5);
        form.getView().findViewById(R.id.list_footer_comment_order_submit_BT).performClick();
        // All three shop ratings without the line's own rating still block the submit.
        assertEquals("主人，请给我评分哟~", ShadowToast.getTextOfLatestToast());
        ((RatingBar) firstRow(form).findViewById(R.id.list_item_comment_order_all_RB)).setRating(4);
        form.getView().findViewById(R.id.list_footer_comment_order_submit_BT).performClick();

        // A valid submit returns to the order list, shows the reward toast and moves the order to
        // finished.
        app.await(OrderFragment.class);
        assertEquals("评论成功  +10松鼠币", ShadowToast.getTextOfLatestToast());
        app.awaitStatus("201605250900004", "已完成");
    }

    @Test
    public void aPhotoTheCameraSavedToItsFileIsUploaded() {
        OrderScreens app = new OrderScreens("13800000001", "123456");
        OrderCommentFragment form = openForm(app);
        // the camera answers with an intent that carries no extras
        ShadowActivity.IntentForResult camera = openCamera(app.activity, firstRow(form).findViewById(R.id.list_item_comment_order_first_image_IV));
        // An empty result intent leaves the form only the file the camera wrote, not a bitmap
        // extra.
        shadowOf(app.activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        awaitPhoto(form);
        assertEquals("评论图片上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFormMadeAgainAfterTheAppWasKilledUploadsTheCameraPhoto() {
        OrderScreens app = new OrderScreens("13800000001", "123456");
        OrderCommentFragment form = openForm(app);
        openCamera(app.activity, firstRow(form).findViewById(R.id.list_item_comment_order_first_image_IV));
        OrderCommentFragment again = recreated(app.activity, form, new OrderCommentFragment());
        // The result goes straight to the rebuilt fragment with request code 100 and no data, so
        // it can find the photo only through the file kept in its saved state.
        again.onActivityResult(100, Activity.RESULT_OK, null);
        awaitPhoto(again);
    }

    @Test
    public void typingInTheMiddleOfACommentKeepsTheCursorThere() {
        OrderCommentFragment form = openForm(new OrderScreens("13800000001", "123456"));
        EditText content = (EditText) firstRow(form).findViewById(R.id.list_item_comment_order_content_ET);
        content.requestFocus();
        content.setText("好吃");
        content.setSelection(1);
        // Inserts at the cursor the way typing does, instead of replacing the whole text.
        content.getText().insert(content.getSelectionStart(), "很");
        assertEquals("好很吃", form.comments.get(0).getContent());
        // The model follows the edit, and the cursor stays right after the inserted character, at
        // 2, rather than moving elsewhere.
        assertEquals(2, content.getSelectionStart());
    }
}
