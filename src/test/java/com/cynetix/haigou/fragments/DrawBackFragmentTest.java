/*
 * Exercises the refund form (DrawBackFragment) and the refund detail (DrawBackDetailFragment).
 * Every test logs in through OrderScreens and picks an order by its number from the order list.
 * The static helpers are shared between tests. pickReason opens the reason popup and clicks a row
 * its adapter builds, awaitPhoto waits for one uploaded bitmap, openForm and openRefund reach the
 * form and the detail from list rows, and awaitRefundState expects the order list back with the
 * order under refund review. Two tests deliver the camera result in different ways, one of them to
 * a form rebuilt after the app was killed.
 */
package com.cynetix.haigou.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.cynetix.haigou.fragments.OrderScreens.confirm;
import static com.cynetix.haigou.fragments.OrderScreens.row;
import static com.cynetix.haigou.fragments.OrderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 申请退款 and 退款详情: apply for a refund (type, reason, amount within what was paid, photos), show and revoke it. */
@RunWith(RobolectricTestRunner.class)
public class DrawBackFragmentTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /**
     * The popup must be showing before a row is picked. The row is built through the list
     * adapter's getView rather than found on screen, and clicking it sets that reason on the
     * reason button; index 1 gives 商品与描述不符 in the first test.
     */
    static void pickReason(DrawBackFragment form, int index) {
        form.reasonButton.performClick();
        assertTrue(form.reasonPopup.isShowing());
        ListView reasons = (ListView) form.popupView.findViewById(R.id.list_item_select_draw_back_reason_LV);
        reasons.getAdapter().getView(index, null, reasons).performClick();
    }

    /**
     * After a submit the app returns to OrderFragment, and the order row must then read 退款审核中.
     */
    static void awaitRefundState(final OrderScreens app, final String orderNo) {
        app.await(OrderFragment.class);
        app.awaitStatus(orderNo, "退款审核中");
    }

    @Test
    public void partialRefundWithAPhotoFromTheDetail() {
        OrderScreens app = new OrderScreens("13800000001", "123456");
        // The form here is opened from the order detail, not from the list row.
        row(app.openOrders(), "201605010800002").performClick();
        final OrderDetailFragment detail = app.await(OrderDetailFragment.class);
        // The footer's refund button acts on the loaded order, so the test waits until
        // detail.order is set before tapping it.
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return detail.order != null;
            }
        });
        detail.getView().findViewById(R.id.list_footer_order_detail_drawback_BN).performClick();
        final DrawBackFragment form = app.await(DrawBackFragment.class);
        // Chooses the refund-with-goods type, which makes the amount editable.
        form.getView().findViewById(R.id.fragment_draw_back_with_goods_TV).performClick();
        pickReason(form, 1);
        assertEquals("商品与描述不符", form.reasonButton.getText().toString());

        // typed digit by digit; 120 is more than the 60.00 paid
        EditText money = (EditText) form.getView().findViewById(R.id.fragment_draw_back_money_ET);
        // Each keystroke is appended on its own so the field reacts to each one: 1 and 12 pass,
        // but 120 is over the 60.00 paid, so the field becomes 60.0 and a toast is shown.
        money.append("1");
        money.append("2");
        money.append("0");
        assertEquals("60.0", money.getText().toString());
        assertEquals("主人，退款金额不能超过该订单金额哟~", ShadowToast.getTextOfLatestToast());
        money.setText("");
        // 3, 3., 3.4 and 3.45 are kept, and the sixth keystroke 6 is refused, so the text stays
        // 3.45.
        money.append("3");
        money.append(".");
        money.append("4");
        money.append("5");
        money.append("6");
        assertEquals("3.45", money.getText().toString());

        // Filling the first image slot must upload the photo, then reveal the second slot for
        // another one.
        OrderCommentFragmentTest.takePhoto(app.activity, form.getView().findViewById(R.id.fragment_draw_back_first_image_IV));
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return form.bitmaps.size() == 1;
            }
        });
        assertEquals("退款图片上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.fragment_draw_back_second_image_IV).getVisibility());

        // Submits with the type, reason, amount and photo set above.
        form.getView().findViewById(R.id.fragment_draw_back_submit_BT).performClick();
        awaitRefundState(app, "201605010800002");
    }

    @Test
    public void unshippedOrderRefundsTheWholeAmountOnceAReasonIsChosen() {
        OrderScreens app = new OrderScreens("13800000001", "123456");
        DrawBackFragment form = openForm(app);
        // For this unshipped order the refund-type row is hidden and the amount is the fixed order
        // total, not an editable field.
        assertEquals(View.GONE, form.getView().findViewById(R.id.fragment_draw_back_select_with_goods_RL).getVisibility());
        assertEquals("¥43.80", text(form.getView(), R.id.fragment_draw_back_money_TV));
        // A submit without a reason is refused with a toast, and only after pickReason does the
        // submit go through.
        form.getView().findViewById(R.id.fragment_draw_back_submit_BT).performClick();
        assertEquals("主人,请选择退款原因", ShadowToast.getTextOfLatestToast());

        pickReason(form, 0);
        form.getView().findViewById(R.id.fragment_draw_back_submit_BT).performClick();
        awaitRefundState(app, "201606010900005");
    }

    /**
     * Opens the form from the list row's refund button of the unshipped order 201606010900005.
     */
    static DrawBackFragment openForm(OrderScreens app) {
        row(app.openOrders(), "201606010900005").findViewById(R.id.list_item_user_order_draw_back_BN).performClick();
        return app.await(DrawBackFragment.class);
    }

    static void awaitPhoto(final DrawBackFragment form) {
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return form.bitmaps.size() == 1;
            }
        });
    }

    @Test
    public void aPhotoTheCameraSavedToItsFileIsUploaded() {
        OrderScreens app = new OrderScreens("13800000001", "123456");
        DrawBackFragment form = openForm(app);
        // the camera answers with an intent that carries no extras
        View slot = form.getView().findViewById(R.id.fragment_draw_back_first_image_IV);
        // The result comes back as RESULT_OK with an empty Intent and no extras, and the form must
        // still upload the photo the camera wrote.
        shadowOf(app.activity).receiveResult(OrderCommentFragmentTest.openCamera(app.activity, slot).intent, Activity.RESULT_OK, new Intent());
        awaitPhoto(form);
        assertEquals("退款图片上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFormMadeAgainAfterTheAppWasKilledUploadsTheCameraPhoto() {
        OrderScreens app = new OrderScreens("13800000001", "123456");
        DrawBackFragment form = openForm(app);
        OrderCommentFragmentTest.openCamera(app.activity, form.getView().findViewById(R.id.fragment_draw_back_first_image_IV));
        // A new DrawBackFragment replaces the one that started the camera, as after the process
        // was killed.
        DrawBackFragment again = OrderCommentFragmentTest.recreated(app.activity, form, new DrawBackFragment());
        // The result goes straight to the new fragment with null data, so the upload cannot depend
        // on anything in the result Intent.
        again.onActivityResult(100, Activity.RESULT_OK, null);
        awaitPhoto(again);
    }

    /**
     * Order 201605150900006 already has a refund, so its refund button opens the detail rather
     * than the form; a non-empty amount shows the detail has loaded.
     */
    static DrawBackDetailFragment openRefund(OrderScreens app) {
        row(app.openOrders(), "201605150900006").findViewById(R.id.list_item_user_order_draw_back_BN).performClick();
        final DrawBackDetailFragment detail = app.await(DrawBackDetailFragment.class);
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return text(detail.getView(), R.id.fragment_draw_back_detail_money_TV).length() > 0;
            }
        });
        return detail;
    }

    @Test
    public void refundDetailShowsTheRefundAgainAfterContactingService() {
        OrderScreens app = new OrderScreens("13800000001", "123456");
        openRefund(app).getView().findViewById(R.id.fragment_draw_back_detail_service_BT).performClick();
        app.await(ContactUsFragment.class);
        // Popping back from the contact screen rebuilds the detail's view, which must show the
        // refund amount again.
        app.activity.getSupportFragmentManager().popBackStack();
        assertEquals("¥20.00", text(app.await(DrawBackDetailFragment.class).getView(), R.id.fragment_draw_back_detail_money_TV));
    }

    @Test
    public void refundDetailShowsAndRevokesTheRefund() {
        final OrderScreens app = new OrderScreens("13800000001", "123456");
        final DrawBackDetailFragment detail = openRefund(app);
        assertEquals("退货退款", text(detail.getView(), R.id.fragment_draw_back_detail_type_TV));
        assertEquals("¥20.00", text(detail.getView(), R.id.fragment_draw_back_detail_money_TV));
        assertEquals("商品破损/包装问题", text(detail.getView(), R.id.fragment_draw_back_detail_reason_TV));
        assertEquals("包装压坏了", text(detail.getView(), R.id.fragment_draw_back_detail_desc_TV));
        assertEquals("201605150900006", text(detail.getView(), R.id.fragment_draw_back_detail_number_TV));

        // Revoking needs the confirm dialog. Afterwards the app is back on the order list with a
        // success toast, and the order returns to 待收货.
        detail.getView().findViewById(R.id.fragment_draw_back_detail_cancel_BT).performClick();
        confirm();
        app.await(OrderFragment.class);
        assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
        app.awaitStatus("201605150900006", "待收货");
    }
}
