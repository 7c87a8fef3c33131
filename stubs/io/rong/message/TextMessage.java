package io.rong.message;

import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the RongCloud IM client's text message (the real SDK is not served by any
 * registry).
 */
public class TextMessage extends MessageContent {

	private String content;

	private TextMessage(String content) {
		this.content = content;
	}

	/** Rebuilds a received message. */
	public TextMessage(byte[] data) {
		content = decode(data).optString("content");
	}

	public static TextMessage obtain(String text) {
		return new TextMessage(text);
	}

	public String getContent() {
		return content;
	}

	@Override
	public byte[] encode() {
		try {
			return encode(new JSONObject().put("content", content));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
