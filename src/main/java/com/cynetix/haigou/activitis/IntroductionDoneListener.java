/*
 * Ends the introduction by freeing IntroductionActivity's shared cached bitmap and clearing the
 * first-use preference that StartActivity reads into showIntroduction. It then opens MainActivity
 * and finishes the introduction, so Back cannot return to it.
 */
package com.cynetix.haigou.activitis;

import android.content.Intent;
import android.view.View;

import com.cynetix.haigou.util.Prefs;

/**
 * 完成
 */
class IntroductionDoneListener implements View.OnClickListener {

    final IntroductionActivity activity;

    IntroductionDoneListener(IntroductionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Navigate here to MainActivity
        if (IntroductionActivity.cachedBitmap != null && !IntroductionActivity.cachedBitmap.isRecycled()) {
            IntroductionActivity.cachedBitmap.recycle();
            // Nulling after recycle keeps later code from using a recycled bitmap.
            IntroductionActivity.cachedBitmap = null;
        }
        System.gc();
        Prefs.setFirstUse(activity, false);
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
