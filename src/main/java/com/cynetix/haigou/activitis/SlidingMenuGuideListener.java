/*
 * Steps through the sliding-menu guide over two taps. It reaches MainActivity through the drawer
 * listener and uses the activity's secondMenuGuideShown flag as shared state. After the second tap
 * the guide is gone and a special-offer request is on its way.
 */
package com.cynetix.haigou.activitis;

import android.view.View;

import com.cynetix.haigou.R;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.util.Prefs;
import com.cynetix.haigou.util.ResourceUri;

class SlidingMenuGuideListener implements View.OnClickListener{

	final MainDrawerListener listener;
	
	SlidingMenuGuideListener(MainDrawerListener listener) {
		
		this.listener = listener;
		
	}
	
	@Override
    public void onClick(View view) {

		// The first tap shows the second guide image. The second tap hides it, stores false, and
		// requests special offers.
		if (!listener.activity.secondMenuGuideShown) {
			
			// The first tap swaps in the second guide picture on the same image view.
			listener.activity.guideImage.setImageURI(ResourceUri.buildResourceUri(listener.activity, R.mipmap.guidance_img_4));
			// Setting the flag here makes the next tap take the else branch.
			listener.activity.secondMenuGuideShown = true;
			
		} else {
			
			listener.activity.guideImage.setVisibility(View.GONE);
			Prefs.setSlidingMenuGuideImageShowed(listener.activity, false);
			
				// The offers response is delivered to activity.messageHandler.
				ServiceApi.getInstance().listValidSpecialOffers(listener.activity, listener.activity.messageHandler, MainActivity.TAG, null, false, String.valueOf(2));
			
		}
        
    }
}
