/*
 * Thin DatePickerDialog subclass whose one constructor passes the context, the listener and the
 * starting year, month and day straight through, adding nothing else.
 */
package com.cynetix.haigou.view;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker dialog for choosing a date; month is zero-based as in DatePickerDialog.
 */
public class DateSelectDialog extends DatePickerDialog {

	public DateSelectDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
		super(context, listener, year, month, dayOfMonth);
	}
}
