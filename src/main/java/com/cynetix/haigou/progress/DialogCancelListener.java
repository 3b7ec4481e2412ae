/*
 * Cancel listener for the progress dialog. On cancel it asks HttpManager's client to cancel
 * requests tagged with the handler's requestTag, then runs the handler's cancel action if one was
 * set.
 */
package com.cynetix.haigou.progress;

import android.content.DialogInterface;

import com.cynetix.haigou.http.HttpManager;

class DialogCancelListener implements DialogInterface.OnCancelListener{
    final ProgressHandler handler;

    DialogCancelListener(ProgressHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    	HttpManager.client.cancel(handler.requestTag);
    	if(handler.cancelListener != null){
    		handler.cancelListener.execute();
    	}
    }
}
