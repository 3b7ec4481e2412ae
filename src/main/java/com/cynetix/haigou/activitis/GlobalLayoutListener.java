/*
 * Captures the measured size of MainActivity's content view, and the position and size of its
 * right container, into MainActivity's static fields after a layout pass. It then unregisters
 * itself, so the capture runs once.
 */
package com.cynetix.haigou.activitis;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewTreeObserver;

class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final MainActivity activity;

    GlobalLayoutListener(MainActivity activity) {

        this.activity = activity;

    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onGlobalLayout() {

        MainActivity.contentHeight = activity.getWindow().findViewById(android.R.id.content).getMeasuredHeight();
        MainActivity.contentWidth = activity.getWindow().findViewById(android.R.id.content).getMeasuredWidth();
        MainActivity.rightContainerX = activity.rightContainer.getX();
        MainActivity.rightContainerHeight = activity.rightContainer.getMeasuredHeight();
        MainActivity.rightContainerWidth = activity.rightContainer.getMeasuredWidth();

        // Removing a listener from an observer that is no longer alive throws
        // IllegalStateException. Below API 16 only the older removeGlobalOnLayoutListener name
        // exists.
        if (activity.layoutObserver.isAlive()) {

            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {

                activity.layoutObserver.removeGlobalOnLayoutListener(this);

            } else {

                activity.layoutObserver.removeOnGlobalLayoutListener(this);

            }
        }
    }
}
