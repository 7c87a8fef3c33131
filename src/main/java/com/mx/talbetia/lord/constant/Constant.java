package com.mx.talbetia.lord.constant;

/**
 * Values sent with every request to the shop server.
 */
public class Constant {

	/** The store's id on the shop server. */
	public static String UID = "4247";

	/** The app's version code. */
	public static String VERSIONCODE = "1";
}
