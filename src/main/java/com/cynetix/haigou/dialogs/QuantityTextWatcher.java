/*
 * Runs after every edit of numberEdit. It works out the limit and stock status for the selected
 * attribute, rewrites text that is empty, not positive, over the limit or starts with a zero, then
 * updates the +/- buttons. Each setText here runs this method again with the new text.
 */
package com.cynetix.haigou.dialogs;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;

import com.cynetix.haigou.util.CommonUtils;

class QuantityTextWatcher implements TextWatcher {

	final FastScanAddCartDialog dialog;

	QuantityTextWatcher(FastScanAddCartDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A limit of 0 means no cap, so clamping below applies only when limitNum is above 0.
		int limitNum = 0;
		if ((this.dialog.product.getAttributes() != null)
				&& (this.dialog.product.getAttributes().size() > 0)) {
			int selectedPos = this.dialog.tasteGroup.getSelectedPos();
			limitNum = this.dialog.product.getAttributes()
					.get(selectedPos).getLimitNum();
		}
		int stockStatus = 2;
		// Same cap as updateLimitText: the stock count lowers the limit, and with low-stock status
		// 1 a zero limit becomes the stock count. Example: limit 0, status 1 and 3 in stock, so
		// typing 7 is rewritten to 3.
		if ((this.dialog.tasteGroup.getVisibility() != View.GONE)
				&& (this.dialog.stockMsgs != null)
				&& (this.dialog.stockMsgs.size() > this.dialog.tasteGroup.getSelectedPos())) {
			int selectedPos = this.dialog.tasteGroup.getSelectedPos();
			stockStatus = this.dialog.stockMsgs.get(selectedPos)
					.getStockStatus();
			int num = this.dialog.stockMsgs.get(selectedPos)
					.getProductNum();
			if (limitNum > num)
				limitNum = num;
			else if ((limitNum == 0) && (stockStatus == 1)) {
				limitNum = num;
			}
		}
		// Starts at 1, so empty text reports quantity 1 to updateButtons.
		int quantity = 1;
		if ((s == null) || (s.toString().equals(""))) {
			if (s.toString().equals("")) {
				this.dialog.numberEdit.setText(String.valueOf(1));
				Spannable spanText = this.dialog.numberEdit.getText();
				Selection.setSelection(spanText, spanText.length());
			}
		} else {
			// More digits than an int holds give the largest int, which the checks below then
			// treat like any other value.
			quantity = CommonUtils.parseQuantity(this.dialog.numberEdit, s);
			if (quantity <= 0) {
				this.dialog.numberEdit.setText(String.valueOf(1));
				Spannable spanText = this.dialog.numberEdit.getText();
				Selection.setSelection(spanText, spanText.length());
				quantity = 1;
			} else if ((limitNum > 0) && (quantity > limitNum)) {
				this.dialog.numberEdit.setText(String.valueOf(limitNum));
				Spannable spanText = this.dialog.numberEdit.getText();
				Selection.setSelection(spanText, spanText.length());
				quantity = limitNum;
			}
			// Text with a leading zero is rewritten as the plain number held in quantity.
			if (s.toString().startsWith("0")) {
				this.dialog.numberEdit.setText(String.valueOf(quantity));
				Spannable spanText = this.dialog.numberEdit.getText();
				Selection.setSelection(spanText, spanText.length());
			}
		}
		// 用户输入字符后，判断按钮是否为灰色
		this.dialog.updateButtons(quantity, limitNum, stockStatus);
	}
}
