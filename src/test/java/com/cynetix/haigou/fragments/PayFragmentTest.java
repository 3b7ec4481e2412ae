/*
 * Tests the cashier screen reached through cart, checkout and submit, for both payment methods.
 * cashier drives that path and returns the PayFragment. serverOrder asks the server for the same
 * order through ServiceApi.queryOrder, so each test can see whether the payment was recorded, with
 * orderType 0 before payment and 1 after. The Alipay test hands SDK-shaped results straight to the
 * fragment's payment handler. The WeChat test sets WXPayEntryActivity.payState and resumes the
 * activity so the fragment checks for a reported payment.
 */
package com.cynetix.haigou.fragments;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.KeyPairGenerator;
import java.util.Base64;

import static com.cynetix.haigou.fragments.CheckoutTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayFragmentTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /** Cart → checkout → submit: the cashier for one 芒果干 (15.00 + 10.00 postage). */
    private static PayFragment cashier(MainActivity activity) {
        login("13800000001", "123456");
        addCart("p1004", 1, "a4001");
        openCart(activity, 1).getView().findViewById(R.id.fragment_cart_checkout_BN).performClick();
        ConfirmOrderFragment order = awaitShown(activity, ConfirmOrderFragment.class);
        // The confirm screen's total comes from a reply, so pay is pressed only once it reads
        // 25.00.
        ShopServerRule.idleUntil(() -> text(order.getView(), R.id.fragment_confirm_order_total_TV).equals("25.00"));
        order.getView().findViewById(R.id.fragment_confirm_order_pay_BN).performClick();
        return awaitShown(activity, PayFragment.class);
    }

    private static JSONObject serverOrder(PayFragment cashier) throws Exception {
        ShopServerRule.Replies replies = new ShopServerRule.Replies();
        // The order guid is the one the cashier was opened with, so this reads back the order the
        // test just submitted.
        ServiceApi.getInstance().queryOrder(cashier.getActivity(), replies, "test", null, cashier.getArguments().getString("orderGuid"));
        // Blocks until the reply arrives and returns its result object, whose orderType shows
        // whether the order is paid.
        return ((JSONObject) replies.await(67079)).getJSONObject("result");
    }

    @Test
    public void alipayAnswersUnpaidAndOnlyAPaidResultRecordsThePayment() throws Exception {
        KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA"); // a throwaway merchant key to sign with
        keys.initialize(1024);
        // The generated private key is stored in Base64 under haigou.alipay.key before any screen
        // is started.
        System.setProperty("haigou.alipay.key", Base64.getEncoder().encodeToString(keys.generateKeyPair().getPrivate().getEncoded()));
        MainActivity activity = startMain();
        PayFragment cashier = cashier(activity);
        View root = cashier.getView();
        ListView methods = (ListView) root.findViewById(R.id.fragment_pay_type_LV);
        assertEquals("25.00", text(root, R.id.fragment_pay_total_TV));
        assertEquals("支付宝支付", text(row(methods, 0), R.id.list_item_pay_type_name_TV));
        assertEquals("微信支付", text(row(methods, 1), R.id.list_item_pay_type_name_TV));
        // Alipay is the first row and is selected by default.
        assertTrue(((RadioButton) row(methods, 0).findViewById(R.id.list_item_pay_type_select_RB)).isChecked());

        root.findViewById(R.id.fragment_pay_BN).performClick();
        // Pressing pay here ends in the failure toast, and the server order stays at orderType 0.
        ShopServerRule.idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, serverOrder(cashier).getInt("orderType"));

        // Alipay's answers for a pending and a paid order, handed in as the SDK's PayTask would return them.
        Field field = PayFragment.class.getDeclaredField("paymentHandler");
        field.setAccessible(true);
        // The handler is private, so reflection reads it from this cashier instance.
        Handler handler = (Handler) field.get(cashier);
        // A resultStatus of 8000 only produces the pending toast and leaves the order unpaid; the
        // 9000 result sent next is the one that records the payment and leads to the order list.
        handler.obtainMessage(70657, "resultStatus={8000};memo={};result={}").sendToTarget();
        ShopServerRule.idleUntil(() -> "支付结果确认中".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, serverOrder(cashier).getInt("orderType"));
        handler.obtainMessage(70657, "resultStatus={9000};memo={};result={}").sendToTarget();
        awaitShown(activity, OrderFragment.class);
        JSONObject paid = serverOrder(cashier);
        assertEquals(1, paid.getInt("orderType"));
    }

    @Test
    public void wechatWithoutTheAppSaysSoAndAReportedPaymentIsRecordedOnResume() throws Exception {
        ActivityController<MainActivity> controller = start();
        PayFragment cashier = cashier(controller.get());
        ListView methods = (ListView) cashier.getView().findViewById(R.id.fragment_pay_type_LV);
        // Tapping the second row moves the check to WeChat.
        row(methods, 1).performClick();
        assertTrue(((RadioButton) row(methods, 1).findViewById(R.id.list_item_pay_type_select_RB)).isChecked());

        cashier.getView().findViewById(R.id.fragment_pay_BN).performClick();
        // With no WeChat client present, paying stops at the install prompt, and a pause and
        // resume with nothing reported leaves the order unpaid.
        ShopServerRule.idleUntil(() -> "主人，请先安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        controller.pause().resume();
        assertEquals(0, serverOrder(cashier).getInt("orderType"));

        WXPayEntryActivity.payState = 0; // what WXPayEntryActivity records when WeChat reports a payment
        // This resume, with payState at 0, makes the cashier record the payment and switch to the
        // order list, and afterwards payState reads 1.
        controller.pause().resume();
        awaitShown(controller.get(), OrderFragment.class);
        assertEquals(1, serverOrder(cashier).getInt("orderType"));
        assertEquals(1, WXPayEntryActivity.payState);
    }
}
