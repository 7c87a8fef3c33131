/*
 * Loading dialog with no title bar, built from its own layout by createDialog. The message can
 * then be set and chained.
 */
package com.mx.talbetia.lord.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.mx.store4247.R;

/**
 * The loading dialog: a spinner and its message.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	/**
	 * Use this method rather than the constructor. It sets the content view, and setMessage needs
	 * that content view to find its text view.
	 */
	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customprogressdialog2);
		return dialog;
	}

	/**
	 * Returns this so the call can be chained, as in createDialog(c).setMessage(text).show().
	 */
	public CustomProgressDialog setMessage(String message) {
		((TextView) findViewById(R.string.title_activity_goods_detail)).setText(message);
		return this;
	}
}
