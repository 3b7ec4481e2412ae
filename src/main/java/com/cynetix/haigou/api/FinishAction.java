/*
 * Action that calls finish on the activity given at construction when it is executed.
 */
package com.cynetix.haigou.api;

import android.app.Activity;

public class FinishAction implements Action{
	Activity activity;
	public FinishAction(Activity activity){
		this.activity = activity;
	}
	@Override
	public void execute() {
		activity.finish();
	}
}
