/*
 * Thin fluent wrapper around AlertDialog.Builder for a message with two buttons and no title.
 * CustomDialog extends it through the protected builder.
 */
package com.mx.talbetia.lord.ui.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A confirm dialog without a title: a message and two buttons.
 */
public class CustomDialogNoTitle {

	public static class Builder {
		/**
		 * Protected so that subclasses can add a title or a view to the same builder.
		 */
		protected final AlertDialog.Builder builder;

		public Builder(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		public Builder setMessage(String message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		/**
		 * Builds the dialog without showing it; the caller calls show(). Both buttons close the
		 * dialog after their listener runs.
		 */
		public Dialog create() {
			return builder.create();
		}
	}
}
