/*
 * Handler that shows and hides one progress dialog in response to message codes, so callers can
 * drive it by sending messages. The dialog is built on the first show message and dropped on
 * dismiss. When cancelable is true, cancelling it goes through DialogCancelListener, which reads
 * requestTag and cancelListener directly from this handler.
 */
package com.cynetix.haigou.progress;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cynetix.haigou.api.Action;

public class ProgressHandler extends Handler{

	public static final String TAG = ProgressHandler.class.getSimpleName();
	private Context context;
	private MyProgressDialog progressDialog;
	String requestTag;
	Action cancelListener;
	private boolean cancelable;

    public ProgressHandler(Context context, String requestTag, Action listener, boolean cancelable) {
        this.context = context;
        this.requestTag = requestTag;
        this.cancelListener = listener;
        this.cancelable = cancelable;
    }

    private void showDialog() {
    	try{
	        // Reuses an existing dialog, so repeated show messages still display only one dialog,
	        // and any exception while building or showing it is swallowed.
	        if (progressDialog == null) {
	        	progressDialog = new MyProgressDialog(context);
				progressDialog.setCancelable(cancelable);
				if(cancelable){
					progressDialog.setOnCancelListener(new DialogCancelListener(this));
				}
	        }
	        if (!progressDialog.isShowing()) {
	        	progressDialog.show();
	        }
    	}catch(Exception e){
    	}
    }

    private void dismissDialog() {
        if (progressDialog != null) {
        	progressDialog.dismiss();
        	// Cleared so that the next show message builds a fresh dialog.
        	progressDialog = null;
        }
    }

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 4097:
			showDialog();
			break;
		case 4098:
			dismissDialog();
			break;
		default:
			break;
		}

	}
}
