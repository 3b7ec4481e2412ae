/*
 * Two-button dialog using the FastScanDislogStyle theme. onCreate inflates its layout and gives
 * each button a listener built with this dialog: the cancel button gets SuccessDialogCloseListener
 * and the commit button gets SuccessDialogCartClickListener.
 */
package com.cynetix.haigou.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import com.cynetix.haigou.R;

/**
 * 快速扫码添加购物车成功时，显示的dialog
 *
 */
public class FastScanAddCartSuccessDialog extends Dialog {

	private static final String TAG = FastScanAddCartSuccessDialog.class.getSimpleName();

	private Button cancelButton;
	private Button commitButton;

	private Context context;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * 			  Activity对象
	 */
	public FastScanAddCartSuccessDialog(Context context) {
		super(context, R.style.FastScanDislogStyle);

		this.context = context;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_fast_scan_add_cart_success);

		// The buttons exist only after onCreate, which runs on the first show, so no listener is
		// attached before then.
		cancelButton = (Button) findViewById(R.id.dialog_fast_scan_cancel_BN);
		commitButton = (Button) findViewById(R.id.dialog_fast_scan_commit_BN);

		cancelButton.setOnClickListener(new SuccessDialogCloseListener(this));
		commitButton.setOnClickListener(new SuccessDialogCartClickListener(
				this));
	}

}
