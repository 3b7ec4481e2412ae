/*
 * Handles push-service broadcasts and the broadcasts that this receiver's own notifications send
 * when tapped, choosing what to do from the integer "action" extra. A payload broadcast is parsed
 * into a notification whose tap comes back here with action 100 or 101. A client-id broadcast
 * registers the id only while none is stored, and then saves it. For actions 100 and 101 it checks
 * whether MainActivity is last in the application's activity list: if it is, it acts there; if
 * not, it launches MainActivity when the app is in the background, or the start screen otherwise.
 */
package com.cynetix.haigou.receiver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.activitis.StartActivity;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.application.ApplicationController;
import com.cynetix.haigou.fragments.ActivityDetailFragment;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.util.Prefs;

import java.util.List;

public class PushReceiver extends BroadcastReceiver {

    public static final String TAG = PushReceiver.class.getSimpleName();

    /**
     * 创建推送intent的context。由于推送的通知点击时会发送一个intent
     * 这里首先需要对intent进行处理才能到正真的调用startActivty
     */
    private Context context;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Stored for showNotification, which runs later in the same call and needs a context for
        // system services and intents.
        this.context = context;
        Bundle bundle = intent.getExtras();
        // Set to true only when the last activity in the application's list is a MainActivity;
        // with no application instance or an empty list it stays false.
        boolean isMainActivityTop = false;
        ApplicationController app = ApplicationController.getInstance();
        if(app != null){
            List<Activity> list = app.getActivities();
            if(list.size() > 0 && list.get(list.size() - 1) instanceof MainActivity){
                isMainActivityTop = true;
            }
        }

        switch (bundle.getInt("action")) {
            case 100://通知
                // Even with MainActivity on top, action 100 is routed through the start screen
                // with the action passed along; NEW_TASK is required because a receiver context is
                // not an activity.
                if (isMainActivityTop) {
                    Intent in = new Intent(context, StartActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("action", 100);
                    in.putExtras(b);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(in);
                } else {
                    Intent in;
                    // In the background, MainActivity is reopened as a launcher entry; in the
                    // foreground with another screen on top, the start screen is opened.
                    if(isAppInBackground(context)){
                        in = new Intent(context, MainActivity.class);
                        in.addCategory(Intent.CATEGORY_LAUNCHER);
                    }else{
                        in = new Intent(context, StartActivity.class);
                    }
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle b = new Bundle();
                    b.putInt("action", 100);
                    in.putExtras(b);
                    context.startActivity(in);
                }
                break;

            case 101://优惠活动
                // These values come straight from the extras and are passed on unchanged, whether
                // to the fragment or to the forwarded intent.
                String specialofferUrl = bundle.getString("specialofferUrl");
                String specialofferName = bundle.getString("specialofferName");
                String specialofferShareContent = bundle.getString("specialofferShareContent");

                if (isMainActivityTop) {
                    ActivityDetailFragment fragment =
                            ActivityDetailFragment.newInstance(specialofferUrl, specialofferName, specialofferShareContent, 0);
                    // commitAllowingStateLoss is used because a broadcast can arrive after the
                    // activity has saved its state, where a plain commit would throw.
                    MainActivity.getInstance().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_content, fragment)
                            .addToBackStack(MainActivity.currentFragmentTag)
                            .commitAllowingStateLoss();
                }
                else {

                    Intent in;
                    if(isAppInBackground(context)){
                        in = new Intent(context, MainActivity.class);
                        in.addCategory(Intent.CATEGORY_LAUNCHER);
                    }else {
                        in = new Intent(context, StartActivity.class);
                    }
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The action and offer fields are copied, so the launched activity receives
                    // the same extras that this receiver got.
                    Bundle b = new Bundle();
                    b.putInt("action", 101);

                    b.putString("specialofferUrl", specialofferUrl);
                    b.putString("specialofferName", specialofferName);
                    b.putString("specialofferShareContent", specialofferShareContent);

                    in.putExtras(b);
                    context.startActivity(in);
                }
                break;


            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // Decoded with the platform default charset.
                    String data = new String(payload);
                    showNotification(data);
                }

                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");

                // The server call happens only while no id is stored locally, and the new id is
                // saved in every case.
                if ("".equals(Prefs.getPushClientId(context))) {//本地尚未保存client id
                    ServiceApi.getInstance().registerAppCid(context, null, TAG, cid);
                }
                Prefs.setPushClientId(context, cid);
                break;
            default:
                break;
        }
    }

    /**
     * 显示非主动呼出通知
     */
    private void showNotification(String data) {
        // The parsed map must hold an Integer under code, and under action when code is 1, because
        // the unboxing casts below rely on it.
        ArrayMap<String, Object> actionMessage = JsonResponseParser.parseActionMessage(data);

        int code = (Integer) actionMessage.get("code");
        // Any code other than 1 produces no notification.
        if (code == 1) {

            int action = (Integer) actionMessage.get("action");
            String title = (String) actionMessage.get("title");
            String message = (String) actionMessage.get("message");


            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(context);
            // Auto-cancel removes the notification once it is tapped, and the message serves as
            // both the ticker and the body text.
            builder.setSmallIcon(R.mipmap.logo)
                    .setTicker(message)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true);

            switch (action) {
                case 100:
                    // The tap is sent back to this receiver as a broadcast, so the action-100
                    // branch of onReceive decides what to open at tap time.
                    Intent in = new Intent(context, PushReceiver.class);
                    Bundle b = new Bundle();
                    b.putInt("action", 100);
                    in.putExtras(b);
                    // Request code 100 keeps this pending intent separate from the 101 one, and
                    // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with
                    // the same code.
                    PendingIntent pendingintent = PendingIntent.getBroadcast(context, 100, in,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingintent);
                    break;

                case 101:

                    String specialofferUrl = (String) actionMessage.get("specialofferUrl");
                    String specialofferName = (String) actionMessage.get("specialofferName");
                    String specialofferShareContent = (String) actionMessage.get("specialofferShareContent");

                    Log.e(TAG, "SEPCIAL_OFFER --> url=" + specialofferUrl);
                    Intent intent = new Intent(context, PushReceiver.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 101);

                    bundle.putString("specialofferUrl", specialofferUrl);
                    bundle.putString("specialofferName", specialofferName);
                    bundle.putString("specialofferShareContent", specialofferShareContent);
                    intent.putExtras(bundle);
                    // Because request code 101 is reused with FLAG_UPDATE_CURRENT, the newest
                    // offer's extras replace those of any earlier pending offer intent.
                    PendingIntent pi = PendingIntent.getBroadcast(context, 101, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pi);
                    break;
                // Any other action value still shows the notification, just without a tap intent.
                default:
                    break;
            }

            Notification noti;
            // build exists only from API 16, so older releases use getNotification.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                noti = builder.getNotification();
            } else {
                noti = builder.build();
            }
            // The fixed id 0 makes each new notification replace the previous one posted here.
            nm.notify(0, noti);
        }
    }

    /**
     * Finds this package's entry among the running processes and treats any importance other than
     * foreground as background, so for example a visible-but-not-foreground importance returns
     * true; if the package is not listed, it returns false.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : list) {
            if (process.processName.equals(context.getPackageName())) {
                Log.i(context.getPackageName(), "此appimportace =" + process.importance + ",context.getClass().getName()=" + context.getClass().getName());
                if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(context.getPackageName(), "处于后台" + process.processName);
                    return true;
                } else {
                    Log.i(context.getPackageName(), "处于前台" + process.processName);
                    return false;
                }

            }
        }
        return false;
    }
}
