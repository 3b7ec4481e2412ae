/*
 * Full-screen confirmation dialog drawn over a blurred copy of a given view. It shows a settable
 * message and can pass a settable Bundle to a ConfirmDeleteCallback. The setters return this so
 * that calls can be chained. setMessage must be called before the first show, because onCreate,
 * which runs once, is the only place that copies the message into the text view. Clicks, touches,
 * showing and dismissing are handled by separate listener classes, each given this dialog.
 */
package com.cynetix.haigou.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fivehundredpx.android.blur.BlurringView;
import com.cynetix.haigou.R;

/**
 * 确认删除的Dialog
 * 
 *
 */
public class ConfirmDeleteDialog extends Dialog {
	Button cancelButton;
	Button okButton;
	BlurringView blurView;
	LinearLayout contentLayout;
	TextView contentText;
	View blurredView;

	/**
	 * Holds the callback set through setCallback; it stays null when setCallback is never called.
	 */
	ConfirmDeleteCallback callback;

	public interface ConfirmDeleteCallback {
		public void onConfirm(Bundle extras);
	}

	private String message = "";
	/**
	 * Holds the bundle set through setExtras; null unless the caller sets one.
	 */
	Bundle extras = null;

	/**
	 * 设置额外的信息
	 * 
	 * @param bundle
	 *            额外的信息
	 * @return 当前dialog
	 */
	public ConfirmDeleteDialog setExtras(Bundle bundle) {
		this.extras = bundle;
		return this;
	}

	/**
	 * 设置信息
	 * 
	 * @param message
	 *            信息
	 * @return 当前dialog
	 */
	public ConfirmDeleteDialog setMessage(String message) {
		this.message = message;
		return this;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Activity对象
	 * @param blurredView
	 *            模糊背景的布局
	 */
	public ConfirmDeleteDialog(Context context, View blurredView) {
		super(context, R.style.ShareDislogStyle);

		this.blurredView = blurredView;
	}

	/**
	 * 设置回调
	 * 
	 * @param callback
	 *            回调
	 * @return 当前dialog
	 */
	public ConfirmDeleteDialog setCallback(ConfirmDeleteCallback callback) {
		this.callback = callback;
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm_delete);
		// Stretching the window over the whole screen lets the blur layer cover everything behind
		// the dialog.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		contentText = (TextView) findViewById(R.id.dialog_confirm_delete_content_TV);

		cancelButton = (Button) findViewById(R.id.dialog_confirm_delete_cancel_BN);
		okButton = (Button) findViewById(R.id.dialog_confirm_delete_ok_BN);
		blurView = (BlurringView) findViewById(R.id.dialog_confirm_delete_BV);
		contentLayout = (LinearLayout) findViewById(R.id.dialog_confirm_delete_content_LL);

		// The blur view samples the view passed to the constructor, so that view must be the one
		// visible behind the dialog.
		blurView.setBlurredView(blurredView);
		blurView.buildLayer();
		blurView.setFocusable(true);
		blurView.setClickable(true);
		blurView.setOnClickListener(new ConfirmDeleteBlurClickListener(this));
		contentLayout.setOnTouchListener(new ConfirmDeleteTouchListener(this));

		contentText.setText(message);

		cancelButton.setOnClickListener(new ConfirmDeleteCancelClickListener(this));
		okButton.setOnClickListener(new ConfirmDeleteOkClickListener(this));
		setOnShowListener(new ConfirmDeleteShowListener(this));
		setOnDismissListener(new ConfirmDeleteDismissListener(this));
	}
}
