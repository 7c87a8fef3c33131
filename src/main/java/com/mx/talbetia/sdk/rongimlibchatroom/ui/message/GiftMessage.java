/*
 * Carries two strings, type and content, through the chat as a JSON object with those two keys.
 * encode writes them, and the byte-array constructor reads them back. decode and
 * encode(JSONObject) are inherited from MessageContent.
 */
package com.mx.talbetia.sdk.rongimlibchatroom.ui.message;

import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gift sent in the live room: type is the gift's id, content the gift's JSON (id, gift_name,
 * gift_beans, gift_img) until the receiver replaces it with the text it shows.
 */
public class GiftMessage extends MessageContent {

	private String type;
	private String content;

	public GiftMessage(String type, String content) {
		this.type = type;
		this.content = content;
	}

	/** Rebuilds a received gift. */
	public GiftMessage(byte[] data) {
		JSONObject json = decode(data);
		// optString yields an empty string for a missing key, so data lacking a field still
		// decodes without throwing.
		type = json.optString("type");
		content = json.optString("content");
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public byte[] encode() {
		try {
			return encode(new JSONObject().put("type", type).put("content", content));
		} catch (JSONException e) {
			// Rethrown as an unchecked exception because encode cannot declare JSONException.
			throw new IllegalStateException(e);
		}
	}
}
