/*
 * Checks that the points goods screen lists only goods paid for with points alone. The backpack
 * and fountain pen show with their point prices, four such goods fill
 * Database.GOODS_INTEGRAL_GIVE_LIST, and a good with a cash part is left out.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.constant.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntegralCommodityActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	@Test
	public void listsThePointsGoodsWithNoCashPart() throws Exception {
		IntegralCommodityActivity activity = Robolectric.buildActivity(IntegralCommodityActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		// Waits on the decor view's texts, because the list fills only after the server replies.
		AppHarness.idleUntil(() -> AppHarness.texts(root).contains("[Backpack][Points:100][Fountain pen][Points:400]"), 10000);
		assertEquals(4, Database.GOODS_INTEGRAL_GIVE_LIST.size());
		assertFalse(AppHarness.texts(root).contains("Travel pillow"));
	}
}
