/*
 * Runs a payment off the main thread with an interchangeable strategy. Each payBy method packs its
 * arguments into a map and starts a new PaymentTask with the Alipay, WeChat order or WeChat app
 * strategy. The task checks the network and shows a progress dialog on the UI thread, then calls
 * strategy.pay in the background. Afterwards it closes the dialog and passes pay's return value to
 * strategy.handleResult, which posts to the caller's handler.
 */
package com.cynetix.haigou.payment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cynetix.haigou.progress.ProgressHandler;
import com.cynetix.haigou.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class PaymentManager {
    /**
     * Package-private so the strategy classes reach context and handler directly.
     */
    Context context;
    Handler handler;

    private ProgressHandler progressHandler;

    public PaymentManager(Context context,Handler handler)
    {
        this.context = context;
        this.handler = handler;
        progressHandler = new ProgressHandler(context, "", null, false);
    }

    private void showLoadingDialog()
    {
        // Replaced on every payment, and notifyPayResult sends its close message to whichever
        // instance is current.
        progressHandler = new ProgressHandler(context,"", null, false);
        // 4097：显示进度框
        progressHandler.obtainMessage(4097).sendToTarget();
    }

    public void payByAlipay(String orderGuid, String productName, String productDetail, double paymentAmount) {
        Map<String, Object> orderInfo = new HashMap<String, Object>();
        orderInfo.put("orderGuid", orderGuid);
        orderInfo.put("productName", productName);
        orderInfo.put("productDetail", productDetail);
        // Autoboxed to Double, which the strategies unbox with a cast.
        orderInfo.put("paymentAmount", paymentAmount);

        new PaymentTask(new AlipayStrategy(this)).execute(orderInfo);
    }

    public void payByWechat(String orderGuid, String productName, String productDetail, double paymentAmount)
    {
        Map<String, Object> orderInfo = new HashMap<String, Object>();
        orderInfo.put("orderGuid", orderGuid);
        orderInfo.put("productName", productName);
        orderInfo.put("productDetail", productDetail);
        orderInfo.put("paymentAmount", paymentAmount);

        new PaymentTask(new WechatStrategy(this)).execute(orderInfo);
    }

    public void payByWechatApp(String prepayId)
    {
        Map<String, Object> orderInfo = new HashMap<String, Object>();
        orderInfo.put("prepayId", prepayId);

        new PaymentTask(new WechatAppStrategy(this)).execute(orderInfo);
    }

    /**
     * An AsyncTask executes only once, so every payment builds a fresh task.
     */
    private class PaymentTask extends AsyncTask<Map<String, Object>, Integer, String> {
        private boolean connected;

        private PaymentStrategy strategy;

        public PaymentTask(PaymentStrategy strategy)
        {
            this.strategy = strategy;
        }

        @Override
        protected void onPreExecute()
        {
            connected = NetworkUtils.isNetworkAvailable(context);
            // Cancelling here means doInBackground never runs and onCancelled replaces
            // onPostExecute. No dialog is opened or closed, and handleResult is not called.
            if (connected) {
                PaymentManager.this.showLoadingDialog();
            } else {
                Toast.makeText(context, "没有网络连接，请检查您的网络", Toast.LENGTH_SHORT).show();
                // 无网络时不再发起支付请求
                cancel(false);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(Map<String, Object>... params) {
            return this.requestPayInfo(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread with the string pay returned, which may be null or empty.
            notifyPayResult(result);
        }

        protected String requestPayInfo(Map<String, Object>... params) {
            // Only the first map is used; payBy methods always pass exactly one.
            return this.strategy.pay(params[0]);
        }

        protected void notifyPayResult(String result) {
            Message msg = new Message();
            // 4098：关闭进度框
            msg.what = 4098;
            // The dialog close message is sent before the strategy posts its result.
            progressHandler.sendMessage(msg);

            this.strategy.handleResult(result);
        }
    }

    /**
     * pay runs on the background thread and may block. handleResult runs on the UI thread with
     * pay's return value.
     */
    interface PaymentStrategy {
        String pay(Map<String, Object> paramInfo);
        void handleResult(String result);
    }
}
