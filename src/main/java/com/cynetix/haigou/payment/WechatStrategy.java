/*
 * Places a WeChat unified order. When the WeChat app is installed, pay posts a prepay request
 * built from the order fields to the WeChat Pay endpoint and returns the response body as a
 * string; otherwise it returns null. handleResult forwards that string, null included, to the
 * manager's handler.
 */
package com.cynetix.haigou.payment;

import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.util.JsonHttp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

class WechatStrategy implements PaymentManager.PaymentStrategy {
    final PaymentManager paymentManager;

    WechatStrategy(PaymentManager paymentManager)
    {
        this.paymentManager = paymentManager;
    }

    @Override
    public String pay(Map<String, Object> paramInfo) {
        String retString = null;

        IWXAPI api = WXAPIFactory.createWXAPI(paymentManager.context, null);
        // When the app is absent, no request is sent and pay returns null.
        boolean isWXAppInstalled = api.isWXAppInstalled();
        if(isWXAppInstalled) {
            String orderGuid = (String)paramInfo.get("orderGuid");
            String productName = (String)paramInfo.get("productName");
            String productDetail = (String)paramInfo.get("productDetail");
            double paymentAmount = (Double)paramInfo.get("paymentAmount");

            // 去掉orderGuid中的"-"
            String[] parts = orderGuid.split("-");
            // Concatenating the split parts drops every hyphen, so "ab-cd-ef" becomes "abcdef".
            StringBuilder builder = new StringBuilder();
            for(int i=0; i<parts.length; i++) {
                builder.append(parts[i]);
            }

            byte[] body = JsonHttp.postJson("https://api.mch.weixin.qq.com/pay/unifiedorder",
                    CommonUtils.buildWechatPrepay(builder.toString(), productName, productDetail, paymentAmount));
            // Decoded with the platform default charset, which is UTF-8 on Android.
            retString = new String(body);
        }

        return retString;
    }

    @Override
    public void handleResult(String result) {
        // 70658：微信统一下单结果
        paymentManager.handler.obtainMessage(70658, result).sendToTarget();
    }
}
