/*
 * Checks that a logged-in user's question to the merchant is sent and shown. The message list
 * first shows two seeded entries, and the editor button opens a dialog whose text field takes the
 * question. The positive button sends it, closes the dialog, shows a toast, and a third row
 * appears.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.mx.store4247.R;
import com.mx.talbetia.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	public void aQuestionToTheMerchantShowsInTheBox() throws Exception {
		AppHarness.loggedIn("13800000001");
		MessageBoxActivity activity = Robolectric.buildActivity(MessageBoxActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.string.the_record_video);
		AppHarness.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);

		activity.findViewById(com.mx.store65198.R.id.editor_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Is the scarf in stock?");
		// Idles the main looper after setting the text, so work queued by the edit runs before the
		// click.
		shadowOf(Looper.getMainLooper()).idle();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.idleUntil(() -> list.getAdapter().getCount() == 3, 10000);
		assertEquals(activity.getString(R.id.home_page_lay), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		// The regex cuts everything after the first bracketed field, so "[question][more]" becomes
		// "[question]" and only the question text of row 2 is compared.
		assertEquals("[Is the scarf in stock?]", AppHarness.texts(list.getAdapter().getView(2, null, list)).replaceAll("\\]\\[.*", "]"));
	}
}
