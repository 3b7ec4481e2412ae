/*
 * Alipay step run by PaymentManager's background task. It builds an order string from the map
 * fields, passes it to the SDK's blocking PayTask.pay, and posts the returned result text to the
 * manager's handler.
 */
package com.cynetix.haigou.payment;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.cynetix.haigou.util.CommonUtils;

import java.math.BigDecimal;
import java.util.Map;

class AlipayStrategy implements PaymentManager.PaymentStrategy {
    final PaymentManager paymentManager;

    AlipayStrategy(PaymentManager paymentManager)
    {
        this.paymentManager = paymentManager;
    }

    @Override
    public String pay(Map<String, Object> paramInfo) {
        String order = CommonUtils.buildAlipayOrder((String)paramInfo.get("orderGuid"),
                (String)paramInfo.get("productName"),
                (String)paramInfo.get("productDetail"),
                BigDecimal.valueOf((Double)paramInfo.get("paymentAmount")).toString());

        // PayTask needs an Activity, so the manager's context must be one. pay blocks, which is
        // why it runs inside doInBackground.
        PayTask alipay = new PayTask((Activity)paymentManager.context);
        return alipay.pay(order);
    }

    @Override
    public void handleResult(String result) {
        // 70657：支付宝支付结果
        paymentManager.handler.obtainMessage(70657, result).sendToTarget();
    }
}
