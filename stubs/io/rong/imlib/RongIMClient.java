package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the RongCloud IM client (the real SDK and its servers are not served by any
 * registry): chat rooms inside this process. A client connects with a token (the user id is the
 * token's part before the first ':'), joins a room by id (the room is made on first join and
 * keeps its history), and each message it sends is encoded, stored and delivered, rebuilt from
 * the bytes, to the receive listener of every other client in the room; the sender hears success
 * through its callback. Callbacks and deliveries run on the main thread.
 */
public class RongIMClient {

	/** Result of connect. */
	public static abstract class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	/** Result of an operation on a room. */
	public static abstract class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	/** Receives the messages that other members send to the client's room. */
	public interface OnReceiveMessageListener {
		void onReceived(MessageContent message, String roomId);
	}

	public enum ErrorCode {
		NOT_INITIALIZED, NOT_CONNECTED, NOT_IN_CHATROOM, UNKNOWN_MESSAGE_TYPE
	}

	private static final Map<String, Class<? extends MessageContent>> types = new HashMap<String, Class<? extends MessageContent>>();
	/** The rooms: members and history (type name and bytes of each message). */
	private static final Map<String, List<RongIMClient>> members = new HashMap<String, List<RongIMClient>>();
	private static final Map<String, List<Object[]>> history = new HashMap<String, List<Object[]>>();
	private static String appKey;

	private final String userId;
	private String roomId;
	private boolean connected = true;
	private OnReceiveMessageListener listener;

	private RongIMClient(String userId) {
		this.userId = userId;
	}

	public static void init(Context context, String key) {
		appKey = key;
		registerMessageType(TextMessage.class);
		registerMessageType(InformationNotificationMessage.class);
	}

	/** Makes the type receivable: it needs a public (byte[]) constructor. */
	public static synchronized void registerMessageType(Class<? extends MessageContent> type) {
		// Any class is accepted and keyed by its Java class name, with no MessageTag annotation
		// required, unlike the RongCloud client, which rejects a message class that lacks that
		// annotation.
		types.put(type.getName(), type);
	}

	/** Connects a new client for the token's user; null when it cannot. */
	public static RongIMClient connect(String token, final ConnectCallback callback) {
		if (appKey == null) {
			post(new Runnable() {
				public void run() {
					callback.onError(ErrorCode.NOT_INITIALIZED);
				}
			});
			return null;
		}
		if (token == null || token.isEmpty()) {
			post(new Runnable() {
				public void run() {
					callback.onTokenIncorrect();
				}
			});
			return null;
		}
		// Any non-empty token is accepted here, and its text before the first ':' becomes the user
		// id (a token with no ':' is used whole), while the RongCloud client has its server check
		// the token and reports onTokenIncorrect when the server refuses it.
		final RongIMClient client = new RongIMClient(token.split(":", 2)[0]);
		post(new Runnable() {
			public void run() {
				callback.onSuccess(client.userId);
			}
		});
		return client;
	}

	public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		this.listener = listener;
	}

	/** Enters the room (leaving any other); the last defMessageCount messages are delivered. */
	public void joinChatRoom(final String id, int defMessageCount, final OperationCallback callback) {
		if (!connected) {
			fail(callback, ErrorCode.NOT_CONNECTED);
			return;
		}
		List<Object[]> recent;
		synchronized (RongIMClient.class) {
			leave();
			roomId = id;
			room(id).add(this);
			List<Object[]> all = history(id);
			recent = new ArrayList<Object[]>(all.subList(Math.max(0, all.size() - Math.max(0, defMessageCount)), all.size()));
		}
		post(new Runnable() {
			public void run() {
				callback.onSuccess();
			}
		});
		for (Object[] message : recent) {
			deliver(this, (String) message[0], (byte[]) message[1]);
		}
	}

	public void quitChatRoom(String id, OperationCallback callback) {
		synchronized (RongIMClient.class) {
			if (!connected || roomId == null || !roomId.equals(id)) {
				fail(callback, connected ? ErrorCode.NOT_IN_CHATROOM : ErrorCode.NOT_CONNECTED);
				return;
			}
			leave();
		}
		final OperationCallback done = callback;
		post(new Runnable() {
			public void run() {
				done.onSuccess();
			}
		});
	}

	/** Sends the message to the client's room. */
	public void sendMessage(String id, MessageContent message, OperationCallback callback) {
		String type = message.getClass().getName();
		byte[] data = message.encode();
		synchronized (RongIMClient.class) {
			if (!connected || roomId == null || !roomId.equals(id)) {
				fail(callback, connected ? ErrorCode.NOT_IN_CHATROOM : ErrorCode.NOT_CONNECTED);
				return;
			}
			if (!types.containsKey(type)) {
				fail(callback, ErrorCode.UNKNOWN_MESSAGE_TYPE);
				return;
			}
			history(id).add(new Object[] { type, data });
			for (RongIMClient member : room(id)) {
				if (member != this) {
					deliver(member, type, data);
				}
			}
		}
		final OperationCallback done = callback;
		post(new Runnable() {
			public void run() {
				done.onSuccess();
			}
		});
	}

	/** Leaves the room and closes the connection. */
	public void logout() {
		synchronized (RongIMClient.class) {
			leave();
			connected = false;
		}
	}

	private void leave() {
		if (roomId != null) {
			room(roomId).remove(this);
			roomId = null;
		}
	}

	private static List<RongIMClient> room(String id) {
		if (!members.containsKey(id)) {
			members.put(id, new ArrayList<RongIMClient>());
		}
		return members.get(id);
	}

	private static List<Object[]> history(String id) {
		if (!history.containsKey(id)) {
			history.put(id, new ArrayList<Object[]>());
		}
		return history.get(id);
	}

	/** Rebuilds the message from its bytes for the member; types it cannot read are dropped. */
	private static void deliver(final RongIMClient member, String type, final byte[] data) {
		final Class<? extends MessageContent> cls;
		synchronized (RongIMClient.class) {
			cls = types.get(type);
		}
		if (cls == null) {
			return;
		}
		post(new Runnable() {
			public void run() {
				if (member.listener == null || member.roomId == null) {
					return;
				}
				try {
					member.listener.onReceived(cls.getConstructor(byte[].class).newInstance(data), member.roomId);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	private static void fail(final OperationCallback callback, final ErrorCode code) {
		post(new Runnable() {
			public void run() {
				callback.onError(code);
			}
		});
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
