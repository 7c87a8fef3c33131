package com.mx.talbetia.lord.net.http;

/**
 * Addresses on the shop server. Every address is a path under HOST, which the system property
 * "shop.server" sets (its default is this machine).
 */
public class HttpURL {

	public static String HOST = System.getProperty("shop.server", "http://127.0.0.1:8080/");

	// JSON requests {"request":CODE,"param":{...}}; the server answers them on every path.
	public static String HTTP_LOGIN2 = HOST + "api/2";
	public static String HTTP_LOGIN3 = HOST + "api/3";
	public static String HTTP_LOGIN4 = HOST + "api/4";
	public static String HTTP_LOGIN13 = HOST + "api/13";
	public static String HTTP_LOGIN14 = HOST + "api/14";
	public static String HTTP_LOGIN15 = HOST + "api/15";
	public static String HTTP_LOGIN16 = HOST + "api/16";
	public static String HTTP_LOGIN17 = HOST + "api/17";
	public static String HTTP_LOGIN18 = HOST + "api/18";
	public static String HTTP_LOGIN19 = HOST + "api/19";
	public static String HTTP_LOGIN20 = HOST + "api/20";
	public static String HTTP_LOGIN23 = HOST + "api/23";
	public static String HTTP_LOGIN24 = HOST + "api/24";
	public static String HTTP_LOGIN25 = HOST + "api/25";
	public static String HTTP_LOGIN27 = HOST + "api/27";
	public static String HTTP_LOGIN29 = HOST + "api/29";
	public static String HTTP_LOGIN30 = HOST + "api/30";

	// Pages and pictures, fetched with GET.
	/** A goods' description page: + store uid + "/id/" + goods id. */
	public static String HTTP_LOGIN8 = HOST + "goods/";
	/** The store's share page: + store uid. */
	public static String HTTP_LOGIN9 = HOST + "store/";
	/** The convenience-services page. */
	public static String HTTP_LOGIN21 = HOST + "services.html";
	/** A live room's share page: + room cid. */
	public static String HTTP_LOGIN28 = HOST + "live/";
	/** VIP badges: + level + ".png". */
	public static String HTTP_LOGIN31 = HOST + "vip/";
}
