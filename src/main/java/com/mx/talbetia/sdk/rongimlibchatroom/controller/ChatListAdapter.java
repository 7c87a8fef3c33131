/*
 * Backs the chat list with an in-memory list of messages in arrival order. Each row is one
 * TextView: the sender's name followed by a suffix that depends on the message type. addMessage
 * only appends; the list redraws once the adapter is notified.
 */
package com.mx.talbetia.sdk.rongimlibchatroom.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mx.talbetia.sdk.rongimlibchatroom.ui.message.GiftMessage;
import com.mx.store4247.R;

import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of the live room's chat: the sender's name, then the text, the notice or the gift.
 */
public class ChatListAdapter extends BaseAdapter {

	private final List<MessageContent> messages = new ArrayList<MessageContent>();

	public void addMessage(MessageContent message) {
		messages.add(message);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id; positions stay stable because messages are only ever
		// appended.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is given; a recycled row is reused with new text.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_chat_item, parent, false);
		}
		MessageContent message = messages.get(position);
		// Message types other than these three show the name alone.
		String text = "";
		if (message instanceof TextMessage) {
			// Text follows a colon, while notices and gifts follow a space: name "user1" with text
			// "hi" shows "user1: hi".
			text = ": " + ((TextMessage) message).getContent();
		} else if (message instanceof InformationNotificationMessage) {
			text = " " + ((InformationNotificationMessage) message).getMessage();
		} else if (message instanceof GiftMessage) {
			text = " " + ((GiftMessage) message).getContent();
		}
		// A message without user info shows only its suffix, with no name.
		String name = message.getUserInfo() == null ? "" : message.getUserInfo().getName();
		((TextView) convertView.findViewById(R.id.live_chat_text)).setText(name + text);
		return convertView;
	}
}
