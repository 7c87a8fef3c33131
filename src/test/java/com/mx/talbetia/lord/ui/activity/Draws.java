/*
 * Shared helpers for the lucky-draw activity tests. rows binds every data row of a list's adapter,
 * and texts and row read those rows through AppHarness.texts. checkout builds
 * MyPBCheckOrderActivity and settles, confirm clicks through a confirm dialog, and next builds the
 * activity that another one started. buyAll chains checkout and confirm, so its round id must be
 * one the fake server knows.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mx.talbetia.AppHarness;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Test support: list rows, a confirm dialog, the lucky-draw checkout. */
final class Draws {

	private Draws() {
	}

	/** The rows of the list's adapter (without headers and footers), freshly bound. */
	static List<View> rows(ListView list) {
		// Unwrapping HeaderViewListAdapter keeps header and footer positions out, so index i is
		// data row i.
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<View> rows = new ArrayList<View>();
		// A null adapter yields an empty list instead of an exception.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	/** The texts of all rows of the list. */
	static String texts(ListView list) {
		StringBuilder texts = new StringBuilder();
		for (View row : rows(list)) {
			// Each row's texts end with a newline, so a failure message keeps the row boundaries.
			texts.append(AppHarness.texts(row)).append('\n');
		}
		return texts.toString();
	}

	/** The first row of the list that shows the text. */
	static View row(ListView list, String text) {
		for (View row : rows(list)) {
			if (AppHarness.texts(row).contains(text)) {
				return row;
			}
		}
		// The error lists every row's texts, which shows what the list did hold when the text is
		// missing.
		throw new AssertionError("no row shows " + text + " in " + texts(list));
	}

	/** The checkout of the intent, once its round is shown. */
	static MyPBCheckOrderActivity checkout(Intent intent) throws InterruptedException {
		MyPBCheckOrderActivity checkout = Robolectric.buildActivity(MyPBCheckOrderActivity.class, intent).setup().get();
		AppHarness.settle();
		return checkout;
	}

	/** The checkout of the round for buying (as its buy button opens it). */
	static MyPBCheckOrderActivity checkout(String bid) throws InterruptedException {
		return checkout(new Intent().putExtra("bid", bid).putExtra("from", "PBCOrder"));
	}

	/** Confirms the dialog that the click opened (its negative button goes on) and waits. */
	static void confirm(View button) throws InterruptedException {
		button.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHarness.settle();
	}

	/** The logged-in user buys all units left in the round with coins. */
	static void buyAll(String bid) throws InterruptedException {
		MyPBCheckOrderActivity checkout = checkout(bid);
		// Clicking the_packet_tail chooses coin payment before the order is submitted through the
		// confirm dialog.
		checkout.findViewById(com.mx.store65198.R.id.the_packet_tail).performClick();
		confirm(checkout.findViewById(com.mx.store65198.R.id.submit_order));
	}

	/** The activity that the one given started last, built. */
	static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) throws InterruptedException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class is checked before building, so a wrong navigation fails with both names
		// instead of failing inside buildActivity.
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent + ", not " + type.getSimpleName());
		}
		T next = Robolectric.buildActivity(type, intent).setup().get();
		AppHarness.settle();
		return next;
	}
}
