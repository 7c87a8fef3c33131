/*
 * Process-wide static fields that stay null until VideoNewActivity sets them from its intent.
 */
package com.mx.talbetia.sdk.videorecord;

/**
 * The share post being made: the user's cid (in the uploaded files' names), the round (bid) and
 * the token that VideoActivity sends with it. VideoNewActivity fills them.
 */
public class DisplayUtil {

	public static String cid;
	public static String bid;
	public static String token;
}
