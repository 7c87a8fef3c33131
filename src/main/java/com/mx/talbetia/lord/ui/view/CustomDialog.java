/*
 * Text-input dialog built on CustomDialogNoTitle.Builder: its AlertDialog.Builder gets an EditText
 * as its view. The positive button's listener is held back from the builder. Once the dialog is
 * shown, it is attached straight to the button, so the dialog stays open until the listener closes
 * it.
 */
package com.mx.talbetia.lord.ui.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

/**
 * A dialog with a title and a text input; getMessage is the typed text. Its positive button does
 * not close it: the listener decides (dialog.dismiss()).
 */
public class CustomDialog {

	public static class Builder extends CustomDialogNoTitle.Builder {
		private final EditText input;
		private DialogInterface.OnClickListener positive;

		public Builder(Context context) {
			super(context);
			// Made together with the builder and read through getMessage, even after the dialog is
			// gone.
			input = new EditText(context);
			builder.setView(input);
		}

		public Builder setTitle(String title) {
			builder.setTitle(title);
			return this;
		}

		@Override
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			// The platform gets only the button text, so the button is created. The real listener
			// is kept apart, because the platform's own click handling would close the dialog.
			super.setPositiveButton(text, null);
			positive = listener;
			return this;
		}

		public Editable getMessage() {
			return input.getText();
		}

		@Override
		public Dialog create() {
			// The cast holds because the base create returns AlertDialog.Builder.create().
			final AlertDialog dialog = (AlertDialog) super.create();
			// The button exists only once the dialog is shown, so the click handler can be
			// replaced only at that point.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface shown) {
					// This replaces the platform's handler, and with it the automatic dismiss.
					// Only the stored listener runs.
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							positive.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			});
			return dialog;
		}
	}
}
