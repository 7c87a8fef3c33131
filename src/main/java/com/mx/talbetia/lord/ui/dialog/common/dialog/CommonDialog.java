/*
 * Builds and shows, in a single call, an AlertDialog with two buttons that forward the user's
 * choice to a DialoListener.
 */
package com.mx.talbetia.lord.ui.dialog.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mx.talbetia.lord.interfaces.DialoListener;

/**
 * Confirm dialogs shared by the screens.
 */
public class CommonDialog {

	/**
	 * A dialog with a title, a message and two buttons that answer the listener; cancelable says
	 * whether back or a tap outside may close it.
	 */
	public static void two(Context context, String title, String message, boolean cancelable, String yesText,
			String noText, final DialoListener listener) {
		// The dialog is shown at once. A button click dismisses it on its own. The listener must
		// not be null, because both clicks call it without a check. Closing with back or by a tap
		// outside calls neither yes nor no.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
				.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.yes();
					}
				}).setNegativeButton(noText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.no();
					}
				}).show();
	}
}
