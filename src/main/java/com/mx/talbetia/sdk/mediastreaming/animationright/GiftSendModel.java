/*
 * A plain carrier of one gift's display data. GiftFrameLayout.setModel reads the nickname, the sig
 * line and the two picture strings. The count is passed to startAnimation separately, so giftCount
 * is here for the caller to carry.
 */
package com.mx.talbetia.sdk.mediastreaming.animationright;

/**
 * One gift to show at the side of the live room: who sent it, the line to show and the pictures.
 */
public class GiftSendModel {

	private int giftCount;
	private String nickname;
	private String sig;
	/**
	 * Like giftPicture, this is a string handed to ServiceDialog.setPicture, not a resource id.
	 */
	private String userAvatarRes;
	private String giftPicture;

	public int getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSig() {
		return sig;
	}

	public void setSig(String sig) {
		this.sig = sig;
	}

	public String getUserAvatarRes() {
		return userAvatarRes;
	}

	public void setUserAvatarRes(String userAvatarRes) {
		this.userAvatarRes = userAvatarRes;
	}

	public String getGiftPicture() {
		return giftPicture;
	}

	public void setGiftPicture(String giftPicture) {
		this.giftPicture = giftPicture;
	}
}
