/*
 * Opens the more window from the home screen's tab bar and checks which rows it shows. Row
 * visibility depends on both the server's FUNCTION answer and the login state, and the test checks
 * where each row leads. open() taps the tab, lets the answer arrive, then takes the latest popup
 * window. The test first runs the window logged out, waits for it to close, then logs in as a VIP
 * and opens it again.
 */
package com.mx.talbetia.lord.ui.view.popupwindow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.HomeActivity;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.activity.MyVIPGoodsActivity;
import com.mx.talbetia.lord.ui.activity.ShakeActivity;
import com.mx.store4247.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreWindowTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/** The more window opened from the tab bar, once its FUNCTION answer is shown. */
	private static View open(HomeActivity home) throws Exception {
		// Settling after the tap lets the FUNCTION answer fill the window before any row is read.
		AppHarness.tab(home, R.string.label_more).performClick();
		AppHarness.settle();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(true, window.isShowing());
		return window.getContentView();
	}

	@Test
	public void moreWindowShowsOnlyTheRowsFunctionEnablesAndTheLoginAllows() throws Exception {
		// With function code 28 switched off on the server, the event_hasbeen_loaded row must be
		// gone while look_full_text stays.
		AppHarness.server.row("functions", "code", "28").put("on", "0");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppHarness.settle();
		View window = open(home);
		assertEquals(View.VISIBLE, window.findViewById(R.string.look_full_text).getVisibility());
		assertEquals(View.GONE, window.findViewById(R.string.event_hasbeen_loaded).getVisibility());
		assertEquals(View.GONE, window.findViewById(R.string.installation_failed).getVisibility());// no VIP logged in
		// When logged out, event_goods leads to the login screen. The window then slides out, so
		// the test waits until it has closed before opening it again.
		window.findViewById(R.string.event_goods).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		PopupWindow closing = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AppHarness.idleUntil(() -> !closing.isShowing(), 5000);// it slides out and closes

		AppHarness.loggedIn("13800000001");
		// A vip_level of 1 in the user map is enough for the installation_failed row to show when
		// the window is next opened.
		Database.USER_MAP.put("vip_level", "1");
		// The window has to be opened again because the earlier one was dismissed.
		window = open(home);
		assertEquals(View.VISIBLE, window.findViewById(R.string.installation_failed).getVisibility());
		window.findViewById(R.string.download_complete).performClick();
		assertEquals(MyVIPGoodsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		window.findViewById(R.string.event_goods).performClick();
		assertEquals(ShakeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
