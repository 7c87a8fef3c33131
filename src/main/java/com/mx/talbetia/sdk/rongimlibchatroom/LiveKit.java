/*
 * All state is static and shared across the process: the client from connect, the user stamped on
 * outgoing messages, the joined room id used by send and quit, and the registered handlers. The
 * calls must come in order: init and registerMessageType first, then connect, setCurrentUser and
 * joinChatRoom, and only then sendMessage. logout drops the client and the room. Incoming messages
 * arrive through the listener set in connect, sent ones through the send callback, and both fan
 * out through post.
 */
package com.mx.talbetia.sdk.rongimlibchatroom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mx.talbetia.sdk.rongimlibchatroom.controller.RcLog;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The live room's chat over the RongCloud client: one connection, one chat room at a time. Every
 * message that this user sends (what 0) or receives (what 1) is posted to each event handler,
 * with the message as obj.
 */
public class LiveKit {

	private static final String TAG = "LiveKit";
	/**
	 * Kept free of duplicates by addEventHandler; removing a handler that is not present does
	 * nothing.
	 */
	private static final List<Handler> handlers = new ArrayList<Handler>();
	private static RongIMClient client;
	private static UserInfo currentUser;
	private static String roomId;

	public static void init(Context context, String appKey) {
		RongIMClient.init(context, appKey);
	}

	public static void registerMessageType(Class<? extends MessageContent> type) {
		RongIMClient.registerMessageType(type);
	}

	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		client = RongIMClient.connect(token, callback);
		// The listener is set only when connect returns a client; otherwise no incoming message is
		// ever posted.
		if (client != null) {
			client.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
				@Override
				public void onReceived(MessageContent message, String room) {
					post(1, message);
				}
			});
		}
	}

	public static void setCurrentUser(UserInfo user) {
		currentUser = user;
	}

	public static void addEventHandler(Handler handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public static void removeEventHandler(Handler handler) {
		handlers.remove(handler);
	}

	public static void joinChatRoom(String id, int defMessageCount, RongIMClient.OperationCallback callback) {
		// Stored before the join is attempted, so later sends and quit use this id even if the
		// join fails.
		roomId = id;
		client.joinChatRoom(id, defMessageCount, callback);
	}

	public static void quitChatRoom(RongIMClient.OperationCallback callback) {
		if (client == null) {
			// Reports a missing connection through the callback instead of throwing.
			callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
			return;
		}
		client.quitChatRoom(roomId, callback);
	}

	/** Sends the message as the current user; it is posted to the handlers once sent. */
	public static void sendMessage(final MessageContent message) {
		if (client == null) {
			RcLog.d(TAG, "sendMessage: not connected");
			return;
		}
		// Stamps the current user so each line can show the sender's name; this is null if
		// setCurrentUser was never called.
		message.setUserInfo(currentUser);
		client.sendMessage(roomId, message, new RongIMClient.OperationCallback() {
			@Override
			public void onSuccess() {
				// Posted only on success, so a message that failed to send never shows up as what
				// 0.
				post(0, message);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				RcLog.d(TAG, "sendMessage onError = " + errorCode);
			}
		});
	}

	public static void logout() {
		if (client != null) {
			client.logout();
			client = null;
		}
		// Cleared even when there was no client.
		roomId = null;
	}

	private static void post(int what, MessageContent message) {
		// Iterates over a copy, so a handler that adds or removes handlers while the loop runs
		// does not break it.
		for (Handler handler : new ArrayList<Handler>(handlers)) {
			// Each handler gets its own Message, because one Message can be queued on only one
			// handler at a time.
			handler.sendMessage(Message.obtain(handler, what, message));
		}
	}
}
