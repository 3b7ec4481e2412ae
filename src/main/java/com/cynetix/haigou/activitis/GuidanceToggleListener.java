/*
 * Steps through MainActivity's first-run guide on each tap. The first tap swaps guideImage to the
 * second guidance picture and sets secondGuideShown; a later tap hides the image and stores false
 * through Prefs.setGuideImageShowed.
 */
package com.cynetix.haigou.activitis;

import android.view.View;

import com.cynetix.haigou.R;
import com.cynetix.haigou.util.Prefs;
import com.cynetix.haigou.util.ResourceUri;

/**
 * 新手引导
 *
 */
class GuidanceToggleListener implements View.OnClickListener {

    final MainActivity activity;

    GuidanceToggleListener(MainActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onClick(View view) {

        if (!activity.secondGuideShown) {

            activity.guideImage.setImageURI(ResourceUri.buildResourceUri(activity, R.mipmap.guidance_img_2));
            activity.secondGuideShown = true;

        } else {

            activity.guideImage.setVisibility(View.GONE);
            Prefs.setGuideImageShowed(activity, false);

        }

    }

}
