package io.rong.message;

import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the RongCloud IM client's notice message (the real SDK is not served by any
 * registry): a line such as "joined the room" shown in the chat.
 */
public class InformationNotificationMessage extends MessageContent {

	private String message;

	private InformationNotificationMessage(String message) {
		this.message = message;
	}

	/** Rebuilds a received message. */
	public InformationNotificationMessage(byte[] data) {
		message = decode(data).optString("message");
	}

	public static InformationNotificationMessage obtain(String message) {
		return new InformationNotificationMessage(message);
	}

	public String getMessage() {
		return message;
	}

	@Override
	public byte[] encode() {
		try {
			return encode(new JSONObject().put("message", message));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
