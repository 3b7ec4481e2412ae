/*
 * Shows a full-screen message dialog over a blurred copy of a view passed in by the caller. The
 * caller supplies the text and handlers for the OK and cancel buttons. Each setter checks that its
 * view has been found, which only happens in onCreate, so calls made before the first show() do
 * nothing. The show listener redraws the blur, and a touch listener on the content area consumes
 * its touches.
 */
package com.cynetix.haigou.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fivehundredpx.android.blur.BlurringView;
import com.cynetix.haigou.R;

public class UpdateDialog extends Dialog {
	public static final String TAG = UpdateDialog.class.getSimpleName();
	
	private RelativeLayout contentLayout;
	private TextView messageView;
	private Button cancelButton;
	private Button okButton;
	/**
	 * Package-private so UpdateDialogShowListener can invalidate it once the dialog is shown.
	 */
	BlurringView blurringView;
	
	private View blurredView;

	public UpdateDialog(Context context, View blurredView) {
		super(context, R.style.ShareDislogStyle);
		this.blurredView = blurredView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update);
		Window window = getWindow();
		// MATCH_PARENT makes the window cover the screen, so the blur fills it.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		
		blurringView = (BlurringView) findViewById(R.id.dialog_update_BV);
		messageView = (TextView) findViewById(R.id.dialog_update_message_TV);
		cancelButton = (Button) findViewById(R.id.dialog_update_cancel_BN);
		okButton = (Button) findViewById(R.id.dialog_update_ok_BN);
		
		// The blur is drawn from blurredView, so that view must already be laid out when the
		// dialog is created.
		blurringView.setBlurredView(blurredView);
		blurringView.buildLayer();
		blurringView.setFocusable(true); 
		blurringView.setClickable(true);
		setOnShowListener(new UpdateDialogShowListener(this));
		
		contentLayout = (RelativeLayout)findViewById(R.id.dialog_update_content_RL);
		// Touches on the content area are consumed there by UpdateDialogTouchListener.
		contentLayout.setOnTouchListener(new UpdateDialogTouchListener(this));
		
	}
	
	public void setMessage(String message)
	{
		if(messageView != null)
		{
			messageView.setText(message);
		}
	}

	public void setOkListener(android.view.View.OnClickListener listener)
	{
		// A null listener leaves the current one in place.
		if(listener != null && okButton != null)
			okButton.setOnClickListener(listener);
	}
	
	public void setCancelText(String text)
	{
		if(cancelButton != null)
		{
			cancelButton.setText(text);
		}
	}
	
	public void setCancelListener(android.view.View.OnClickListener listener)
	{
		if(listener != null && cancelButton != null)
			cancelButton.setOnClickListener(listener);
	}
}
