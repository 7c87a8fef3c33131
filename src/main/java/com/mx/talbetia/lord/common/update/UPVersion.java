package com.mx.talbetia.lord.common.update;

/**
 * The app's latest version on the server, as HttpRequest.getVersionInfo last read it.
 */
public class UPVersion {

	/** What the new version brings (the new-version dialog's message). */
	public static String info = "";

	/** The file name the APK is saved under. */
	public static String apkName = "";

	/** Where the APK is downloaded from. */
	public static String url = "";
}
