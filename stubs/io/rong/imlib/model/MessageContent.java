package io.rong.imlib.model;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the RongCloud IM client's message base (the real SDK is not served by any
 * registry). A message travels through the chat room as the bytes of encode(); the receiving
 * side rebuilds it through its class's (byte[]) constructor, which is why a message class must
 * be registered with RongIMClient.registerMessageType before it can be received. The sender's
 * UserInfo travels inside the JSON as "user".
 */
public abstract class MessageContent {

	private UserInfo userInfo;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/** The message as bytes; subclasses put their fields into json and call this. */
	public abstract byte[] encode();

	protected byte[] encode(JSONObject json) {
		try {
			if (userInfo != null) {
				JSONObject user = new JSONObject();
				user.put("id", userInfo.getUserId());
				user.put("name", userInfo.getName());
				user.put("portrait", userInfo.getPortraitUri() == null ? "" : userInfo.getPortraitUri().toString());
				json.put("user", user);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The JSON of encoded bytes; takes the sender's UserInfo out of it. */
	protected JSONObject decode(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
			JSONObject user = json.optJSONObject("user");
			if (user != null) {
				String portrait = user.optString("portrait");
				userInfo = new UserInfo(user.optString("id"), user.optString("name"),
						portrait.isEmpty() ? null : Uri.parse(portrait));
			}
			return json;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
