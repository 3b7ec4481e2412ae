// Stand-in for the Alipay SDK (its pay(String) is not in the version served on Maven Central, and
// the real one talks to Alipay): PayTask. pay never pays: it answers at once with the result string
// of a payment the user cancelled (status 6001, neither paid 9000 nor pending 8000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
