/*
 * Drives the product page's share dialog for WeChat, Weibo and QQ. For each target it feeds in the
 * reply that platform would send back through its own entry point, then waits for the points
 * toast. share() opens the dialog from the home fragment, taps a target and polls until the
 * dialog's private product image is loaded. The @After step ends the activity that
 * CatalogTestSupport shares across tests.
 */
package com.cynetix.haigou.dialogs;

import android.content.Intent;
import android.os.Bundle;

import com.cynetix.haigou.R;
import com.cynetix.haigou.ShopServerRule;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.fragments.CatalogTestSupport;
import com.cynetix.haigou.fragments.ProductFragment;
import com.cynetix.haigou.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboResponse;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

/** Sharing a product page to WeChat, Weibo and QQ, and the points a reported share earns. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    @After
    public void finish() {
        // CatalogTestSupport keeps the started MainActivity between calls, so it must be finished
        // after each test.
        CatalogTestSupport.finish();
    }

    /** Opens the share dialog of the home page, taps a target and waits until the product image is there to share. */
    private static ShareDialog share(ProductFragment home, int button) {
        home.getView().findViewById(R.id.fragment_product_share_BN).performClick();
        final ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                try {
                    // The private field is read by reflection, so renaming productBitmap in
                    // ShareDialog breaks this poll.
                    Field bitmap = ShareDialog.class.getDeclaredField("productBitmap");
                    bitmap.setAccessible(true);
                    // A non-null bitmap is the sign that the image to share has been fetched.
                    return bitmap.get(dialog) != null;
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return dialog;
    }

    private static void awaitToast(final String text) {
        ShopServerRule.idleUntil(new ShopServerRule.Condition() {
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void sharesReportedBackEarnPoints() {
        User user = CatalogTestSupport.login("13800000001", "123456");
        int points = user.getPoint();
        ProductFragment home = CatalogTestSupport.startHome();

        // WeChat chat: WeChat answers through WXEntryActivity.
        share(home, R.id.dialog_share_product_weixin_BN);
        // errCode 0 is the success answer that the points toast below depends on.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        resp.transaction = "WX_webpage1466000000000";
        Bundle bundle = new Bundle();
        // The response is packed into a Bundle and then into an Intent, the form WXEntryActivity
        // is started with.
        resp.toBundle(bundle);
        // The checksum extra is computed from the same content, SDK version and package values put
        // in the other extras.
        Intent wx = new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "weixin://sendresp")
                .putExtra("_mmessage_sdkVersion", 0x27000D00)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a("weixin://sendresp", 0x27000D00, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", 2);
        // Building the activity with this intent delivers the response to WXEntryActivity's
        // handling.
        Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
        awaitToast("分享成功 +5松鼠币");

        // Weibo answers through MainActivity's onNewIntent.
        share(home, R.id.dialog_share_product_micro_blog_BN);
        SendMessageToWeiboResponse weibo = new SendMessageToWeiboResponse();
        weibo.errCode = 0;
        weibo.transaction = "Weibo_share_product1466000000000";
        Bundle weiboBundle = new Bundle();
        weibo.toBundle(weiboBundle);
        // The previous toast has the same text, so it is reset first; otherwise awaitToast would
        // match at once.
        ShadowToast.reset();
        // newIntent on the controller delivers the Weibo response to MainActivity's onNewIntent.
        CatalogTestSupport.main.newIntent(new Intent().putExtras(weiboBundle));
        awaitToast("分享成功 +5松鼠币");

        // QQ answers through the listener the dialog gave Tencent.shareToQQ.
        ShareDialog dialog = share(home, R.id.dialog_share_product_QQ_BN);
        ShadowToast.reset();
        // A ret of 0 in the response is passed straight to the listener the dialog created, the
        // same path a real QQ reply takes.
        Tencent.handleResultData(new Intent().putExtra("key_response", "{\"ret\":0}"), dialog.qqUiListener);
        awaitToast("分享成功 +5松鼠币");
        // Three shares at 5 points each add 15 to the same User object, so the total is updated in
        // place.
        assertEquals(points + 15, user.getPoint());
    }
}
