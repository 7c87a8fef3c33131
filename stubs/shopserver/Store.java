package shopserver;

import static shopserver.ShopServer.ok;

import java.util.Map;

/**
 * Stand-in part of the shop server.
 * The store's settings (APPSET): the modules it switches on, points, its phone, the home page's
 * column names and its theme colours.
 */
class Store {

	@SuppressWarnings("unchecked")
	Store(final ShopServer server) {
		server.on("APPSET", param -> ok((Map<String, Object>) server.data.get("store")));
	}
}
