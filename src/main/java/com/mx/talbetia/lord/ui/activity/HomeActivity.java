/*
 * Runs the tab bar. onCreate records the last known network position, sends APPSET and starts the
 * version check on its own thread. Whether APPSET succeeds or fails, the tabs are built only in
 * its callback, so the bar stays empty until the answer comes. A good answer is written to
 * preferences and to the colour fields first, so initTabs reads the fresh appmodule list. Each
 * page sits in fragments at the same index as its label in tabBar, and select shows one page and
 * colours its label using that shared index.
 */
package com.mx.talbetia.lord.ui.activity;

import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.update.UpdateUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.mx.talbetia.lord.ui.view.popupwindow.MoreWindow;
import com.mx.store4247.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The start screen: a tab bar over the store's pages. It first loads the store's settings
 * (APPSET) into the prefs that the pages read (appmodule, IconAliasData, JF, phone) and the
 * theme colours, then builds the tabs: home, categories, the module pages that appmodule
 * switches on ("1" discount, "2" bulk buy, "3" nearby stores, "4" events, "5" points), cart and
 * me, and last the entry that opens the more window.
 */
public class HomeActivity extends FragmentActivity implements FragmentShoppingCart.ShoppingCartClickListener,
		FragmentHome.HomeClickListener {

	/** Colour of the title bars. */
	public static int TITLE_COLOR = 0xFFE53935;

	/**
	 * Pages in tab order. The more entry is appended to tabBar after them, so its index lies past
	 * the last page and select never recolours it.
	 */
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private LinearLayout tabBar;
	private MoreWindow moreWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This class extends FragmentActivity, not BaseActivity, so it sets the shared current
		// screen itself, here and in onResume.
		Database.currentActivity = this;
		setContentView(R.layout.activity_home);
		tabBar = (LinearLayout) findViewById(R.id.home_tabs);
		try {// the device's last known place, sent by the nearby stores sorted by distance
			// getLastKnownLocation returns null when the provider has no fix; both coordinates
			// then become "".
			Location location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			Database.LONGITUDE = location == null ? "" : String.valueOf(location.getLongitude());
			Database.LATITUDE = location == null ? "" : String.valueOf(location.getLatitude());
		} catch (SecurityException e) {// no location permission: no place
		}
		getStoreSettings();
		checkNewVersion();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Database.currentActivity = this;
	}

	/** Offers the app's new version when the server has a newer one than this (Constant.VERSIONCODE). */
	private void checkNewVersion() {
		new Thread() {
			public void run() {
				String latest = UpdateUtil.checkNewVersion();
				// Both sides must be integer strings. For example, "12" against a VERSIONCODE of
				// "10" offers the update, while "10" does not.
				if (latest != null && Integer.parseInt(latest) > Integer.parseInt(Constant.VERSIONCODE)) {
					// The tip is shown from the UI thread, since this code runs on the background
					// thread.
					runOnUiThread(new Runnable() {
						public void run() {
							UpdateUtil.newVersionTip(HomeActivity.this);
						}
					});
				}
			}
		}.start();
	}

	/** Loads the store's settings; without them the pages use the last ones stored. */
	private void getStoreSettings() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", Constant.UID);
		params.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("request", "APPSET");
		requestParams.put("param", params);
		final PublicGetTask task = new PublicGetTask("", this, null, JsonHelper.toJson(requestParams), HttpURL.HTTP_LOGIN3);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// A non-1000 code or a missing map leaves the prefs as an earlier run stored them,
				// and the tabs are built from those.
				if (task.code == 1000 && task.PUBLIC_MAP != null) {
					saveSettings(task.PUBLIC_MAP);
				}
				initTabs();
			}

			@Override
			public void onFailed() {
				Toast.makeText(HomeActivity.this, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
				initTabs();
			}
		});
	}

	private void saveSettings(LinkedHashTreeMap<String, Object> settings) {
		HashMap<String, Object> column = new HashMap<String, Object>();
		column.put("column", settings.get("column"));
		HashMap<String, Object> iconAliasData = new HashMap<String, Object>();
		// IconAliasData is stored shaped like a server answer,
		// {"code":1000,"result":{"column":…}}, holding only the column value.
		iconAliasData.put("code", 1000);
		iconAliasData.put("result", column);
		// String.valueOf stores a missing setting as the text "null" rather than dropping the key.
		PreferenceHelper.getMyPreference().getEditor().putString("appmodule", String.valueOf(settings.get("appmodule")))
				.putString("JF", String.valueOf(settings.get("JF"))).putString("phone", String.valueOf(settings.get("phone")))
				.putString("IconAliasData", JsonHelper.toJson(iconAliasData)).commit();
		Database.LANGUAGE = String.valueOf(settings.get("language"));
		// The colour strings go through Color.parseColor, which takes forms such as "#E53935";
		// TITLE_COLOR is the colour select gives the chosen label.
		TITLE_COLOR = Color.parseColor(String.valueOf(settings.get("title_color")));
		Database.colorvalue_default_maintone = Color.parseColor(String.valueOf(settings.get("maintone_color")));
		Database.colorvalue_background_main = Color.parseColor(String.valueOf(settings.get("background_color")));
		Database.colorvalue_font_main = Color.parseColor(String.valueOf(settings.get("font_color")));
	}

	private void initTabs() {
		// Split on commas, "1,3,5" adds the discount, nearby stores and points pages. An empty
		// pref splits to [""], which matches no module, so only the fixed tabs appear.
		List<String> modules = Arrays.asList(PreferenceHelper.getMyPreference().getSetting().getString("appmodule", "").split(","));
		// the home and category pages, the modules that appmodule switches on, the cart and the personal center
		FragmentHome home = FragmentHome.newInstance(fragments.size());
		home.setHomeClickListener(this);
		addTab(home, R.string.tab_home);
		addTab(new FragmentType(), R.string.tab_category);
		if (modules.contains("1")) addTab(FragmentDiscount.newInstance(fragments.size()), R.string.tab_discount);
		if (modules.contains("2")) addTab(FragmentPurchase.newInstance(fragments.size()), R.string.tab_purchase);
		if (modules.contains("3")) addTab(FragmentAroundStore.newInstance(fragments.size()), R.string.tab_around);
		if (modules.contains("4")) addTab(FragmentEvent.newInstance(fragments.size()), R.string.tab_event);
		if (modules.contains("5")) addTab(FragmentIntegralShopping.newInstance(fragments.size()), R.string.tab_points);
		FragmentShoppingCart cart = FragmentShoppingCart.newInstance(fragments.size());
		cart.setShoppingCartClickListener(this);
		addTab(cart, R.string.tab_cart);
		addTab(FragmentPersonalCenter.newInstance(fragments.size()), R.string.tab_me);
		addMoreButton();
		// Home is always index 0, as it is added first.
		select(0);
	}

	/** The last entry of the tab bar opens the more window (shake, one-yuan draw, VIP goods). */
	private void addMoreButton() {
		TextView more = new TextView(this);
		more.setText(R.string.label_more);
		more.setGravity(Gravity.CENTER);
		more.setSingleLine();
		more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The window is built on the first tap and reused; onDestroy releases it.
				if (moreWindow == null) {
					moreWindow = new MoreWindow(HomeActivity.this);
					moreWindow.init();
				}
				moreWindow.showMoreWindow(v, 0);
			}
		});
		// Weight 1 with wrap width shares the bar's width equally among all entries.
		tabBar.addView(more, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}

	/** The home tab's category button: the category tab, right after the home tab. */
	@Override
	public void onHomeClick(int position) {
		// The position is ignored; index 1 is always the category tab because home and category
		// are the first two pages added.
		select(1);
	}

	@Override
	protected void onDestroy() {
		if (moreWindow != null) {
			moreWindow.destroy();
		}
		super.onDestroy();
	}

	private void addTab(Fragment fragment, int label) {
		// Captured before the add, so it equals both the page's index and its label's child index.
		final int index = fragments.size();
		fragments.add(fragment);
		TextView tab = new TextView(this);
		tab.setText(label);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				select(index);
			}
		});
		tabBar.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}

	/** The cart's "go shopping": back to the first tab. */
	@Override
	public void onShoppingCartClick(int where) {
		select(where);
	}

	/** Shows the tab's page (adding it the first time) and hides the others. */
	public void select(int index) {
		// A page is added to home_content on its first selection and afterwards only shown or
		// hidden, never replaced, so each keeps its view across tab switches.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (i == index) {
				if (fragment.isAdded()) {
					transaction.show(fragment);
				} else {
					transaction.add(R.id.home_content, fragment);
				}
			} else if (fragment.isAdded()) {
				transaction.hide(fragment);
			}
			((TextView) tabBar.getChildAt(i)).setTextColor(i == index ? TITLE_COLOR : Color.GRAY);
		}
		// Allows the commit after the state is saved, as when the settings answer arrives in the
		// background; such a change can be lost on restore.
		transaction.commitAllowingStateLoss();
	}
}
