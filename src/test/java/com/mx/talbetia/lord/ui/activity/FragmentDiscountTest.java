/*
 * Tests HomeActivity's discount tab against the fake server. start opens the tab after the home
 * screen settles, and each test then waits for the data it needs. The tests check that the
 * discount list pages by the last id until its footer shows, and that the points tab exists only
 * with the served JF value. They also check that points paging by p reaches its own footer, and
 * that a server that cannot be reached shows the load-failed toast.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.store4247.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FragmentDiscountTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/** HomeActivity with its discount tab open. */
	private HomeActivity start() throws Exception {
		// The tab is clicked only after settling, because the tab bar exists once the home data
		// has loaded.
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppHarness.settle();
		AppHarness.tab(activity, R.string.tab_discount).performClick();
		return activity;
	}

	@Test
	public void discountTabListsTheSeedGoodsAndPagesAtTheEnd() throws Exception {
		HomeActivity activity = start();
		// GOODS_OLD_LIST stays null until its first reply arrives, so the wait checks for non-null
		// before the size is read.
		AppHarness.idleUntil(() -> Database.GOODS_OLD_LIST != null, 10000);
		View root = activity.getWindow().getDecorView();
		assertEquals(10, Database.GOODS_OLD_LIST.size());
		AppHarness.idleUntil(() -> AppHarness.texts(root).contains("[Linen shirt]"), 10000);

		ListView list = (ListView) activity.findViewById(R.string.express_mail_free);
		AppHarness.scrollToEnd(list);
		AppHarness.settle();
		// The newest received request is the paging one: action DOWN with id 10, matching the ten
		// goods already shown.
		Map<String, Object> request = AppHarness.server.received.get(AppHarness.server.received.size() - 1);
		assertEquals("DOWN", ((Map<?, ?>) request.get("param")).get("action"));
		assertEquals("10", ((Map<?, ?>) request.get("param")).get("id"));

		View noMore = list.findViewById(R.string.the_zhang);// the list's footer (the home tab has one too)
		// The second scroll brings the list to 14 and makes its footer visible, marking the end of
		// the discount goods.
		AppHarness.scrollToEnd(list);
		AppHarness.idleUntil(() -> noMore.getVisibility() == View.VISIBLE, 10000);
		assertEquals(14, Database.GOODS_OLD_LIST.size());
	}

	@Test
	public void pointsTabShowsOnlyWhenTheStoreSetsJfTo1000AndPagesToItsEnd() throws Exception {
		HomeActivity withPoints = start();
		AppHarness.idleUntil(() -> withPoints.findViewById(R.string.the_carrier) != null, 10000);
		assertNotNull(shadowOf((TabHost) withPoints.findViewById(R.string.the_carrier)).getSpecByTag("tab2"));
		// at the end of the points list (12 goods, pages of 10) its own footer says so
		ListView points = (ListView) withPoints.findViewById(R.string.user_already_exists);
		AppHarness.idleUntil(() -> Database.GOODS_INTEGRAL_LIST != null, 10000);
		View noMore = points.findViewById(R.string.the_zhang);
		// Each scroll asks for the next p, and the reply to p 3 brings no more goods. The points
		// footer then shows, while the discount list's footer stays GONE.
		for (int page = 2; page <= 3; page++) {
			AppHarness.scrollToEnd(points);
			AppHarness.settle();
			assertEquals(String.valueOf(page), AppHarness.lastParam("NEWJIFEN").get("p"));
		}
		assertEquals(View.VISIBLE, noMore.getVisibility());
		assertEquals(View.GONE, ((ListView) withPoints.findViewById(R.string.express_mail_free)).findViewById(R.string.the_zhang).getVisibility());

		((Map<String, Object>) AppHarness.server.data.get("store")).put("JF", "0");
		// A second HomeActivity started after JF is set to "0" builds its TabHost without tab2.
		HomeActivity without = start();
		AppHarness.idleUntil(() -> without.findViewById(R.string.the_carrier) != null, 10000);
		assertNull(shadowOf((TabHost) without.findViewById(R.string.the_carrier)).getSpecByTag("tab2"));
	}

	@Test
	public void serverDownShowsTheLoadFailedToast() throws Exception {
		// HTTP_LOGIN3 is pointed at port 1 on the local host, so the request fails to connect. The
		// finally block restores the static field so later tests reach the fake server again.
		String api = HttpURL.HTTP_LOGIN3;
		HttpURL.HTTP_LOGIN3 = "http://127.0.0.1:1/api/3";
		// the settings stored at an earlier start stay in use
		PreferenceHelper.getMyPreference().getEditor().putString("appmodule", "1,4").commit();
		try {
			HomeActivity activity = start();
			// The test waits for at least two toasts and takes the latest one as the content
			// (load-failed) text.
			AppHarness.idleUntil(() -> ShadowToast.shownToastCount() >= 2, 10000);
			assertEquals(activity.getString(R.id.content), ShadowToast.getTextOfLatestToast());
		} finally {
			HttpURL.HTTP_LOGIN3 = api;
		}
	}
}
