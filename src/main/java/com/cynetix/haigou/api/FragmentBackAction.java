/*
 * Action that pops the top back-stack entry of the given fragment manager when it is executed, and
 * does nothing if the manager is null.
 */
package com.cynetix.haigou.api;

import android.support.v4.app.FragmentManager;

public class FragmentBackAction implements Action{
	private FragmentManager manager;
	public FragmentBackAction(FragmentManager manager){
		this.manager = manager;
	}
	
	@Override
	public void execute() {
		if(manager != null){
			manager.popBackStack();
		}
	}
}
