package cn.sharesdk.wechat.friends;

/**
 * Stand-in for ShareSDK's Wechat platform name.
 */
public class Wechat {

	public static final String NAME = "Wechat";

	public static final int SHARE_WEBPAGE = 4;
}
