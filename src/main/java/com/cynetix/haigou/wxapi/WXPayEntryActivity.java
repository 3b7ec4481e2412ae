/*
 * Receives the intent the WeChat SDK starts, hands it to an IWXAPI with this activity as the
 * handler, stores a payment response's errCode in the static payState and then closes.
 */
package com.cynetix.haigou.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Screen the WeChat SDK opens with the result of a WeChat payment. The result goes into the static
 * payState, which PayFragment reads when it resumes: 0 means a payment has just succeeded and is
 * not yet reported.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String TAG = WXPayEntryActivity.class.getSimpleName();
    // 微信支付结果：0 成功，其他值为取消或失败（-1 表示还没有结果）
    public static int payState = -1;
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api object lives as long as this instance; onNewIntent reuses it for later
        // callbacks.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback when the activity is reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Other response types leave payState unchanged, but the activity still finishes.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // ERR_OK 为 0，取消和失败为负数
            payState = baseResp.errCode;
        }
        finish();
    }
}
