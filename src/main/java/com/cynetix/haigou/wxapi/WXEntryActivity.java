/*
 * Receives the results WeChat sends back to the app after a login or share request. onCreate and
 * onNewIntent pass each incoming intent to the WeChat API, which calls back into onResp. On a
 * successful response, the transaction prefix decides whether to log an analytics event, request
 * share points or set a static flag. The state decides whether the returned code is exchanged for
 * a token. ResultHandler receives the server replies, stores the token data in static fields or
 * adds points to the logged-in user, and shows toasts.
 */
package com.cynetix.haigou.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cynetix.haigou.api.ErrorToaster;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.json.JsonResponseParser;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

import java.util.Map;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Passed as the tag argument of every ServiceApi request made here.
     */
    public static final String TAG = WXEntryActivity.class.getSimpleName();
    private IWXAPI wxApi;
    /**
     * Written by ResultHandler after a successful code exchange and empty until then; static, so
     * the values outlive this activity instance.
     */
    public static String openId = "";
    public static String accessToken = "";
    public static String expiresIn = "";
    /**
     * Set true only after a token reply has been parsed, together with the three fields above.
     */
    public static boolean authorized = false;

    /**
     * Each flag is set when a transaction starts with its matching prefix and is never reset in
     * this class.
     */
    public static boolean specialOfferShared = false;
    public static boolean invitationCodeShared = false;
    private ResultHandler resultHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // wxApi must be set here because onNewIntent reuses it when the activity is brought back.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the latest intent rather than the one that first created the
        // activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Denied and cancelled results close the screen; any other error code falls to default and
        // closes it too.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED://用户拒绝授权
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Copies the generic response into a Bundle so it can be rebuilt as SendAuth.Resp,
                // which exposes openId, state and code.
                Bundle bundle = new Bundle();
                baseResp.toBundle(bundle);
                resultHandler = new ResultHandler();
                SendAuth.Resp resp = new SendAuth.Resp(bundle);
                // When no user is logged in, the literal text "null" becomes the analytics name.
                String buyerNick = "null";
                if (User.getLoginUser() != null) {
                    buyerNick = User.getLoginUser().getBuyerNick();
                }

                // Each prefix is tested on its own. For example, "WX_timeline_webpage_1" does not
                // start with "WX_webpage", so it is logged only as a Moments share.
                if (resp.transaction != null) {
                    if (resp.transaction.startsWith("WX_webpage")) {
                        UMPlatformData umpd = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, resp.openId);
                        umpd.setGender(UMPlatformData.GENDER.MALE);
                        umpd.setName(buyerNick);
                        MobclickAgent.onSocialEvent(this, umpd);
                        if(User.getLoginUser() != null) {
                            ServiceApi.getInstance().getPoints(this, resultHandler, TAG, "share_product");
                        }
                    }
                    if (resp.transaction.startsWith("WX_timeline_webpage")) {
                        UMPlatformData umpd = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, resp.openId);
                        umpd.setGender(UMPlatformData.GENDER.MALE);
                        umpd.setName(buyerNick);
                        MobclickAgent.onSocialEvent(this, umpd);
                        if(User.getLoginUser() != null) {
                            ServiceApi.getInstance().getPoints(this, resultHandler, TAG, "share_product");
                        }
                    }
                    if (resp.transaction.startsWith("WX_share_specialoffer")) {
                        specialOfferShared = true;
                    }
                    if (resp.transaction.startsWith("WX_share_invitation_code")) {
                        invitationCodeShared = true;
                    }
                }

                // Only a response with this state starts the token exchange, and the activity then
                // stays open until ResultHandler finishes it. Every other successful response
                // closes at once.
                if("wechat_get_code".equals(resp.state)) {//授权接口返回
                    ServiceApi.getInstance().fetchWeixinAccessToken(this, resultHandler, TAG, resp.code);
                } else {
                    finish();
                }
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Created in onResp, so it handles messages on that thread's looper and dispatches ServiceApi
     * replies by message code.
     */
    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 69633:
                    Map<String, Object> result = JsonResponseParser.parseWechatToken((JSONObject) msg.obj);
                    openId = (String) result.get("openid");
                    accessToken = (String) result.get("access_token");
                    // The lifetime is cast to Integer before being turned into text, so 7200
                    // becomes "7200".
                    expiresIn = String.valueOf((Integer) result.get("expires_in"));
                    authorized = true;
                    finish();
                    break;
                case 15658734:
                    // msg.obj carries the error text that is shown before closing.
                    Toast.makeText(WXEntryActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 71425:
                    Map resultMap = JsonResponseParser.parseWithPoints((JSONObject) msg.obj);
                    // A code of 1 means success. With success, an addPoint of 0 shows the
                    // daily-cap message instead of an increase.
                    int responseCode = (int) resultMap.get("code");
                    int addPoint = (int) resultMap.get("addPoint");

                    if (responseCode == 1) {
                        if (addPoint != 0) {
                            if (User.getLoginUser() != null) {
                                // For example, a user with 40 points and an addPoint of 5 ends
                                // with 45. If the user is logged out, the update is skipped but
                                // the toast still shows.
                                int point = addPoint + User.getLoginUser().getPoint();
                                User.getLoginUser().setPoint(point);
                            }
                            Toast.makeText(WXEntryActivity.this, "分享成功 +" + addPoint + "松鼠币", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(WXEntryActivity.this, "分享成功，分享松鼠币已达到日上限100松鼠币", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any code other than 1 is handed to ErrorToaster; this case leaves the
                        // activity open.
                        ErrorToaster.getInstance().showError(WXEntryActivity.this, responseCode);
                    }
                    break;
            }
        }
    }
}
