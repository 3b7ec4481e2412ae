/*
 * Serves as the process-wide Application object. On creation it configures the global image loader
 * and then stores itself in a static field that getInstance returns. It keeps a list of activities
 * that callers add and remove, and it reads a channel string from the manifest meta-data. On
 * termination it finishes every listed activity, notifies the analytics agent and exits the
 * process.
 */
package com.cynetix.haigou.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Application基类
 */
public class ApplicationController extends Application
{

    public static final String TAG = ApplicationController.class
            .getSimpleName();

    /**
     * Assigned only in onCreate, after the image loader is set up, so getInstance returns null
     * until the framework has created the application.
     */
    private static ApplicationController instance;
    /**
     * Activities appear here only through addActivity, and getActivities hands out this live list
     * rather than a copy. remove drops just the first equal entry, so an activity added twice
     * stays listed once.
     */
    private List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate()
    {
        super.onCreate();

        // 初始化UIL
        initImageLoader(getApplicationContext());

        // 自定义全局变量
        instance = this;
    }

    /**
     * 返回单例的ApplicationController
     */
    public static synchronized ApplicationController getInstance()
    {
        return instance;
    }

    /**
     * 获取渠道名
     *
     * 从AndroidManifest.xml 取
     */
    public String getChannelName()
    {
        // Returned as is when the lookup throws. If the manifest has no meta-data, the null bundle
        // throws inside the try, the Throwable clause catches it, and the result is the empty
        // default; a bundle without the key gives null instead.
        String channelName = "";

        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(getPackageName()
                    , PackageManager.GET_META_DATA);

            Bundle bundle = appInfo.metaData;
            channelName = bundle.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "channelName=" + channelName);
            return channelName;
        } catch (Throwable th) {
            Log.e(TAG, "channelName=" + channelName);
            return channelName;
        }

        Log.e(TAG, "channelName=" + channelName);

        return channelName;
    }

    /**
     * 初始化UIL
     */
    public static void initImageLoader(Context context)
    {
        // Must run before any ImageLoader use. It lowers loader threads two steps below normal
        // priority, keeps one size per image in memory, names disk-cache files by MD5 and serves
        // the newest queued request first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(config);
    }

    public void addActivity(Activity activity)
    {
        activities.add(activity);
    }

    public void removeActivity(Activity activity)
    {
        activities.remove(activity);
    }

    public List<Activity> getActivities(){return activities;}

    @Override
    public void onTerminate()
    {
        super.onTerminate();

        // Null entries are skipped; each remaining activity is finished before the process exits
        // below.
        for(Activity activity : activities){
            if(activity != null)
                activity.finish();
        }

        // Runs before System.exit, because nothing after that call executes.
        MobclickAgent.onKillProcess(getApplicationContext());

        System.exit(0);
    }
}
