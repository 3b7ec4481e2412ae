package com.cynetix.haigou.activitis;

import android.view.View;

/**
 * 清除搜索内容
 *
 */
class MainSearchEditClickListener implements View.OnClickListener{

	final MainActivity activity;
	
	MainSearchEditClickListener(MainActivity activity) {
		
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
