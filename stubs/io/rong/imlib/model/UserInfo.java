package io.rong.imlib.model;

import android.net.Uri;

/**
 * Stand-in for the RongCloud IM client's user model (the real SDK is not served by any
 * registry): a chat user's id, display name and avatar.
 */
public class UserInfo {

	private final String userId;
	private final String name;
	private final Uri portraitUri;

	public UserInfo(String userId, String name, Uri portraitUri) {
		this.userId = userId;
		this.name = name;
		this.portraitUri = portraitUri;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public Uri getPortraitUri() {
		return portraitUri;
	}
}
