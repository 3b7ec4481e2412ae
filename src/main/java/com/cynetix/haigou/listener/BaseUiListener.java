/*
 * Base IUiListener that ignores null responses and empty JSON objects and passes any other
 * response, cast to JSONObject, to onJsonResult. Subclasses override onJsonResult to use the
 * result, and errors and cancels do nothing by default.
 */
package com.cynetix.haigou.listener;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class BaseUiListener implements IUiListener{
	public void onComplete(Object response) {
        if (null == response) {
            return;
        }
        JSONObject jsonResponse = (JSONObject) response;
        if (null != jsonResponse && jsonResponse.length() == 0) {
            return;
        }
        onJsonResult(jsonResponse);
    }

    protected void onJsonResult(JSONObject jsonResponse) {    }

    public void onError(UiError e) {
    }

    public void onCancel() {
    }
}
