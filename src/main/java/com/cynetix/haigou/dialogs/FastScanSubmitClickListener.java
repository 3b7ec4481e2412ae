/*
 * Sends the dialog's current quantity and selected attribute to ServiceApi.addToCart, with the
 * dialog's handler receiving the reply. An empty quantity is first rewritten to 1, which also
 * fires QuantityTextWatcher. Without a login user only a toast is shown and no request is sent.
 */
package com.cynetix.haigou.dialogs;

import android.view.View;
import android.widget.Toast;

import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.ProductAttribute;
import com.cynetix.haigou.entity.User;

class FastScanSubmitClickListener implements View.OnClickListener {

	final FastScanAddCartDialog dialog;

	FastScanSubmitClickListener(FastScanAddCartDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		String quantity = this.dialog.numberEdit.getText().toString().trim();
		if (quantity.equals("")) {
			this.dialog.numberEdit.setText("1");
			this.dialog.numberEdit.setSelection(this.dialog.numberEdit
					.getText().length());
			quantity = this.dialog.numberEdit.getText().toString()
					.trim();
		}
		ProductAttribute attr = null;
		// An attribute is taken only when tasteGroup is visible and the product has attributes;
		// otherwise attr stays null.
		if ((this.dialog.tasteGroup.getVisibility() == View.VISIBLE)
				&& (this.dialog.product.getAttributes() != null)
				&& (this.dialog.product.getAttributes().size() > 0)) {
			int selectedPos = this.dialog.tasteGroup.getSelectedPos();
			attr = this.dialog.product
					.getAttributes().get(
							selectedPos);
		}
		if (User.getLoginUser() == null) {
			Toast.makeText(this.dialog.context,
					"对不起，您还没有登录，无法使用购物车功能", Toast.LENGTH_SHORT)
					.show();
		}else {
			// With no attribute, attrStr stays empty and is sent as the attribute id.
			String attrStr = "";
			if (attr != null) {
				attrStr = attr.getAttributeGuid();
			}
			ServiceApi.getInstance().addToCart(this.dialog.context,
					this.dialog.handler,
					FastScanAddCartDialog.TAG,
					this.dialog.product.getProductGuid(), quantity,
					attrStr);
		}
	}

}
