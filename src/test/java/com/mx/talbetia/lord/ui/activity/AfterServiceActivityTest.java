package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;

import com.mx.talbetia.AppHarness;
import com.mx.talbetia.lord.constant.Database;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AfterServiceActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	private static String screen() {
		AfterServiceActivity activity = Robolectric.buildActivity(AfterServiceActivity.class).setup().get();
		return AppHarness.texts(activity.getWindow().getDecorView());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void theStoresAfterSalesFieldsAreShown() throws Exception {
		// before SHOP has loaded the store's information the screen opens with no fields
		assertEquals("[Back][After-sales service]", screen());

		Map<String, Object> store = (Map<String, Object>) AppHarness.server.data.get("store");
		Database.SERVICE_MAP = new HashMap<String, String>();
		for (String key : new String[] { "sale_address", "saleman", "sale_phone", "sale_service", "sale_price" }) {
			Database.SERVICE_MAP.put(key, (String) store.get(key));
		}
		assertEquals("[Back][After-sales service][No. 8 Market Street, service desk on the ground floor][Mr. Chen]"
				+ "[400-800-1234][Free repair within the warranty period; bring the goods and the warranty card.]"
				+ "[Parts at cost after the warranty period, labour free.]", screen());
	}
}
