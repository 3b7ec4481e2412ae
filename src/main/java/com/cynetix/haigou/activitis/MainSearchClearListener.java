package com.cynetix.haigou.activitis;

import android.view.View;

/**
 * 清除搜索内容
 *
 */
class MainSearchClearListener implements View.OnClickListener{

	final MainActivity activity;
	
	MainSearchClearListener(MainActivity activity) {
		
		this.activity = activity;
		
	}
	
	@Override
    public void onClick(View view) {
    	// Ignored when no click action listener is set.
    	if (activity.clickActionListener != null) {
        	activity.clickActionListener.onShow();
        }
    }
}
