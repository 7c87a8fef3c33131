package shopserver;

import static shopserver.ShopServer.code;
import static shopserver.ShopServer.list;
import static shopserver.ShopServer.num;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.pageAfter;
import static shopserver.ShopServer.str;
import static shopserver.ShopServer.text;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part of the shop server.
 * Browsing: the store's information (SHOP), its events (ACTIVITY paged by the last id, GETACT with
 * the event's goods), the nearby stores (AROUND: filtered by name, nearest first when the app
 * sends its place, paged by the "length" of the last row), a store's goods with its header
 * (GOODL) and the category tree (CATE).
 */
class Browse {

	Browse(final ShopServer server) {
		server.on("SHOP", param -> ok(server.data.get("shop")));
		server.on("ACTIVITY", param -> list(pageAfter(server.table("events"), "id", str(param, "id"), str(param, "action"), 5)));
		server.on("GETACT", param -> {
			Map<String, Object> event = server.row("events", "id", str(param, "id"));
			if (event == null) {
				return code(1001);
			}
			List<Map<String, Object>> good = new ArrayList<Map<String, Object>>();
			for (String id : String.valueOf(event.get("goods")).split(",")) {
				good.add(server.row("goods", "id", id));
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>(event);
			result.put("good", good);
			return ok(result);
		});
		server.on("AROUND", param -> {
			final boolean located = !str(param, "longi").isEmpty() && !str(param, "lati").isEmpty();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> store : server.table("stores")) {
				if (String.valueOf(store.get("app_name")).toLowerCase().contains(str(param, "name").toLowerCase())) {
					Map<String, Object> row = new LinkedHashMap<String, Object>(store);
					if (located) {
						row.put("distance", text(Math.round(km(row, param) * 10) / 10.0));
					}
					rows.add(row);
				}
			}
			if (located) {
				rows.sort(Comparator.comparingDouble(row -> km(row, param)));
			}
			int from = Math.min(rows.size(), (int) num(str(param, "length")));
			List<Map<String, Object>> page = new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(rows.size(), from + 5)));
			for (int i = 0; i < page.size(); i++) {
				page.get(i).put("length", String.valueOf(from + i + 1));
			}
			return list(page);
		});
		server.on("GOODL", param -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (String table : new String[] { "goods", "store_goods" }) {
				for (Map<String, Object> goods : server.table(table)) {
					if (str(param, "uid").equals(goods.get("uid"))) {
						rows.add(goods);
					}
				}
			}
			Map<String, Object> reply = list(pageAfter(rows, "id", str(param, "id"), str(param, "action"), 10));
			reply.put("head", server.row("stores", "uid", str(param, "uid")));
			return reply;
		});
		server.on("CATE", param -> list(server.table("categories")));
	}

	/** Kilometres from the place the param sends to the store's. */
	private static double km(Map<String, Object> store, Map<String, Object> param) {
		double lati = num(param.get("lati"));
		double dx = (num(store.get("longi")) - num(param.get("longi"))) * Math.cos(Math.toRadians(lati));
		return 111.2 * Math.hypot(dx, num(store.get("lati")) - lati);
	}
}
