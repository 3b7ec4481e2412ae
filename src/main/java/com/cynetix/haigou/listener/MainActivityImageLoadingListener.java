/*
 * Image-loading listener that reacts only to failures. Decoding and network-denied failures show a
 * short toast. An out-of-memory failure shows nothing and clears the main activity's in-memory
 * image cache. The start and completion callbacks are empty.
 */
package com.cynetix.haigou.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cynetix.haigou.activitis.MainActivity;

public class MainActivityImageLoadingListener extends SimpleImageLoadingListener{
	private Context context;
	public MainActivityImageLoadingListener(Context context){
		this.context = context;
	}
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}
	
	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
		// Stays null for failure types that need no toast, and the check after the switch relies
		// on that.
		String message = null;
        switch (failReason.getType()) {
            case DECODING_ERROR:
                message = "图片解析出错";
                break;
            case NETWORK_DENIED:
                message = "图片下载拒绝";
                break;
            case OUT_OF_MEMORY:
                message = null;
                // Clear memory cache
                MainActivity.getInstance().imageLoader.clearMemoryCache();
                break;
            default:
                break;
        }

        if(message != null){
        	Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}
	
}
