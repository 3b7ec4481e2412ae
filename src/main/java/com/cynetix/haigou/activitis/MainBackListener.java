package com.cynetix.haigou.activitis;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 关闭应用
 *
 */
class MainBackListener implements View.OnClickListener{

	final MainActivity activity;
	
	MainBackListener(MainActivity activity) {
		
		this.activity = activity;
		
	}
	
	@Override
    public void onClick(View view) {
		
		// 隐藏软键盘
		View v = activity.getCurrentFocus();  
	        
        // The keyboard is hidden first in both branches below.
        if (v != null) {
            
        	InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(MainActivity.INPUT_METHOD_SERVICE);
        	
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
        } 
        
        // While a toolbar button listener is set, the button goes to it; only without one does it
        // fall back to onBackPressed.
        if (activity.toolbarButtonListener != null) {
        	
        	activity.toolbarButtonListener.onLeftButtonClick();
        	
        } else {
        	
        	activity.onBackPressed();
        	
        }
        
    }
}
