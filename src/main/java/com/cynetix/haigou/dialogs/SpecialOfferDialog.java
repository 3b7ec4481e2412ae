/*
 * Shows a promotional bitmap with a close button. Title, url and subtitle are package-private so
 * SpecialOfferClickListener can act on an image tap, while SpecialOfferCloseListener only
 * dismisses.
 */
package com.cynetix.haigou.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.cynetix.haigou.R;

public class SpecialOfferDialog extends Dialog {
	
	public static final String TAG = SpecialOfferDialog.class.getSimpleName();
	
	/**
	 * Used by SpecialOfferClickListener for tracking, toasts and starting LoginActivity.
	 */
	Context context;
	String title;
	String url;
	String subtitle;
	
	private ImageView imageView;
	private Bitmap bitmap;
	private ImageView closeButton;

	/**
	 * The values are only stored here; the bitmap is put into the image view in onCreate.
	 */
	public SpecialOfferDialog(Context context, String title, String url, Bitmap bitmap, String subtitle) {
		super(context, R.style.FastScanDislogStyle);
		this.context = context;
		this.title = title;
		this.url = url;
		this.bitmap = bitmap;
		this.subtitle = subtitle;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_specialoffer);
		imageView = ((ImageView) findViewById(R.id.dialog_specialoffer_IV));
		closeButton = ((ImageView) findViewById(R.id.dialog_specialoffer_close_BN));
		imageView.setImageBitmap(bitmap);
		
		//活动界面点击跳转
		imageView.setOnClickListener(new SpecialOfferClickListener(this));
		//弹出框关闭事件
		closeButton.setOnClickListener(new SpecialOfferCloseListener(this));
	}
	
}
