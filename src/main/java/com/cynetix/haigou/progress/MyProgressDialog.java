/*
 * Progress dialog with a custom layout that holds a spinning wheel, using a fixed style unless a
 * theme is given. Touching outside does not cancel it, and dismiss hides the wheel before closing
 * the window.
 */
package com.cynetix.haigou.progress;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cynetix.haigou.R;
import com.cynetix.haigou.view.ProgressWheel;

public class MyProgressDialog extends ProgressDialog{
	private ProgressWheel progressWheel;
	public MyProgressDialog(Context context) {
		this(context, R.style.MyProgressDialogDialog);
	}

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_progress_dialog);
		progressWheel = (ProgressWheel) findViewById(R.id.interpolated);
		progressWheel.setVisibility(View.VISIBLE);
		this.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Overridden with an empty body, so the base focus-change handling never runs.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

	}
	
	public void dismiss(){
		try{
			progressWheel.setVisibility(View.GONE);
			// The base dismiss runs only while the dialog is showing, and any exception from
			// either step is swallowed.
			if(isShowing()){
				super.dismiss();
			}
		}catch(Exception e){
			
		}
	}
}
