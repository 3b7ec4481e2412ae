/*
 * Drives the fragment's progress bar from WebView load progress. Below 100 the bar is made visible
 * again if it was hidden and set to the current value; at 100 it is hidden.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

//主题活动Fragment中显示加载进度条的WebView Chrome Client类
class ActivityDetailChromeClient extends WebChromeClient {
    /**
     * The owning fragment; its progressBar field is read and changed on every progress callback.
     */
    final ActivityDetailFragment detailFragment;

    ActivityDetailChromeClient(ActivityDetailFragment detailFragment){
        super();
        this.detailFragment = detailFragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            detailFragment.progressBar.setVisibility(View.GONE);//加载完成
        } else {
            if (detailFragment.progressBar.getVisibility() == View.GONE)
                detailFragment.progressBar.setVisibility(View.VISIBLE);
            detailFragment.progressBar.setProgress(newProgress);//更新进度
        }
        super.onProgressChanged(view, newProgress);
    }
}
