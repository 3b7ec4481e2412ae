/*
 * Ties StartActivity's auto-login to its splash animation. Login starts with the animation; at its
 * end the activity is marked ready and, if the login outcome already allows, the next screen
 * opens.
 */
package com.cynetix.haigou.activitis;

import android.animation.Animator;
import android.content.Intent;

class SplashAnimationListener implements Animator.AnimatorListener {

    final StartActivity activity;

    SplashAnimationListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        activity.autoLogin();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.readyToNavigate = true;
        // loginResult 1 also waits for the favorites sync, while 2 goes at once. Otherwise
        // ResponseHandler navigates when the outcome arrives.
        if ((activity.loginResult == 1 && activity.favoritesUpdated) || activity.loginResult == 2) {
            Intent intent;
            // Only the MainActivity route forwards the launch extras.
            if (activity.showIntroduction) {

                intent = new Intent(activity, IntroductionActivity.class);

            } else {

                intent = new Intent(activity, MainActivity.class);
                if (activity.extras != null) {
                    intent.putExtras(activity.extras);
                }

            }

            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

}
