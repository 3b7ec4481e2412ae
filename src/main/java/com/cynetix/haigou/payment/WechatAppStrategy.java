/*
 * Opens the WeChat app to pay a prepay id obtained earlier. pay fills a PayReq with the prepay id,
 * the current time in seconds, a random nonce and a signature over those three, registers the app
 * id and sends the request. It always returns an empty string and handleResult does nothing, so
 * PaymentManager's handler gets no message from this strategy.
 */
package com.cynetix.haigou.payment;

import com.cynetix.haigou.util.CommonUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

class WechatAppStrategy implements PaymentManager.PaymentStrategy {
    final PaymentManager paymentManager;

    WechatAppStrategy(PaymentManager paymentManager)
    {
        this.paymentManager = paymentManager;
    }

    @Override
    public String pay(Map<String, Object> paramInfo) {
        // 发送调起微信app支付
        PayReq req = new PayReq();
        IWXAPI api = WXAPIFactory.createWXAPI(paymentManager.context, null);

        String prepayId = (String)paramInfo.get("prepayId");
        // Timestamp and nonce are computed once because each is both a request field and a
        // signature input; a value changed after signing would no longer match sign.
        String timeStamp = String.valueOf(CommonUtils.currentTimeSeconds());
        String nonceStr = CommonUtils.randomNonce();

        req.appId = "YOUR_WECHAT_APP_ID";//APPID
        req.partnerId = "YOUR_WECHAT_PARTNER_ID"; //分配的商户号
        req.prepayId = prepayId; //上一步请求微信后得到的prepayId;
        // Fixed package value sent with every app payment request.
        req.packageValue ="Sign=WXPay";
        req.nonceStr = nonceStr;
        req.timeStamp =timeStamp;
        req.sign = CommonUtils.buildAppPaySign(prepayId, timeStamp, nonceStr);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.sendReq(req);

        return "";
    }

    @Override
    public void handleResult(String result) {
    }
}
