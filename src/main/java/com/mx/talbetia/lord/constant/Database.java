package com.mx.talbetia.lord.constant;

import android.app.Activity;

import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Data shared between screens: the logged-in user, the store's settings and the lists that the
 * tasks fill and the adapters show.
 */
public class Database {

	/** The activity in front; set by BaseActivity and HomeActivity. */
	public static Activity currentActivity;

	/** Colours of the store's theme, set by HomeActivity from the store's settings. */
	public static int colorvalue_background_main = 0xFFF5F5F5;
	public static int colorvalue_font_main = 0xFF333333;
	public static int colorvalue_default_maintone = 0xFFE53935;

	/** Language of the store's texts, "TW" for traditional Chinese. */
	public static String LANGUAGE = "";

	/** The device's last known location, sent by the location-aware requests. */
	public static String LONGITUDE = "";
	public static String LATITUDE = "";

	/** The store's logo, from SHOP. */
	public static String MYLOG = "";

	/** The logged-in user (token, logo, vip_level, cid, ...); null when logged out. */
	public static Map<String, String> USER_MAP;

	/** The store's information and after-sales fields, from SHOP. */
	public static Map<String, String> SERVICE_MAP;

	/** The delivery address chosen in AddressActivity (aid, receiver, address, phone). */
	public static LinkedHashTreeMap<String, String> ADDRESS_MAP2;

	public static ArrayList<LinkedHashTreeMap<String, String>> GOODS_LIST;
	public static ArrayList<LinkedHashTreeMap<String, String>> GOODS_OLD_LIST;
	public static ArrayList<LinkedHashTreeMap<String, String>> GOODS_INTEGRAL_LIST;
	public static ArrayList<LinkedHashTreeMap<String, String>> GOODS_INTEGRAL_GIVE_LIST;
	public static ArrayList<LinkedHashTreeMap<String, String>> GOODS_VIP_LIST;
	public static ArrayList<LinkedHashTreeMap<String, String>> AROUND_STORE_GOODS_LIST;
	public static ArrayList<LinkedHashTreeMap<String, Object>> AROUND_STORE_LIST;
	public static ArrayList<LinkedHashTreeMap<String, String>> ATTR_LIST;
	public static ArrayList<LinkedHashTreeMap<String, String>> SEARCH_LIST;
	public static ArrayList<LinkedHashTreeMap<String, String>> TYPE_GOODS_LIST;
	public static ArrayList<LinkedHashTreeMap<String, Object>> TYPE_LIST;
	public static ArrayList<LinkedHashTreeMap<String, Object>> EVENT_LIST;
	public static ArrayList<LinkedHashTreeMap<String, String>> MYVIP_LIST;

	public static LinkedHashTreeMap<String, Object> GOODS_INFO;
	public static ArrayList<String> GOODS_PIC_LIST;
	public static ArrayList<LinkedHashTreeMap<String, String>> SHOPCAR_LIST;
	public static HashMap<String, Boolean> isCheckedMap;
	public static HashMap<String, String> isCheckedMapID;
	public static ArrayList<LinkedHashTreeMap<String, Object>> ORDER_LIST;

	public static ArrayList<LinkedHashTreeMap<String, Object>> IR_GOODS_LIST;
	public static ArrayList<LinkedHashTreeMap<String, Object>> PB_GOODS_LIST;
	public static ArrayList<LinkedHashTreeMap<String, Object>> PUBLIC_LIST;
	public static ArrayList<LinkedHashTreeMap<String, Object>> GameRound_LIST;
	public static ArrayList<LinkedHashTreeMap<String, Object>> GameRanking_LIST;

	public static ArrayList<LinkedHashTreeMap<String, Object>> LiveStreaming_LIST;
	public static ArrayList<LinkedHashTreeMap<String, Object>> LiveGift_LIST;
	public static ArrayList LiveShopping_LIST;
	public static LinkedHashTreeMap<String, Object> LiveShoppingMap;
	public static ArrayList<LinkedHashTreeMap<String, Object>> LiveUserDetails;
}
