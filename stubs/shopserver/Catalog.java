package shopserver;

import static shopserver.ShopServer.list;
import static shopserver.ShopServer.num;
import static shopserver.ShopServer.pageAfter;
import static shopserver.ShopServer.pageNumber;
import static shopserver.ShopServer.str;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part of the shop server.
 * Goods lists: the discount goods (DGLIST, paged by the last id), the points goods (NEWJIFEN,
 * paged by p), and by the last id the goods of a category (GCATE), of a search word (GSEARCH) and
 * of a home page attribute (GATTR).
 */
class Catalog {

	private final ShopServer server;

	Catalog(ShopServer server) {
		this.server = server;
		server.on("DGLIST", param -> list(pageAfter(goods("discount"), "id", str(param, "id"), str(param, "action"), 10)));
		server.on("NEWJIFEN", param -> list(pageNumber(goods(str(param, "type").equals("2") ? "exchange" : "points"), str(param, "p"), 10)));
		server.on("GCATE", param -> list(pageAfter(where("cid", str(param, "cid"), false), "id", str(param, "id"), str(param, "action"), 10)));
		server.on("GSEARCH", param -> list(pageAfter(where("name", str(param, "wd"), true), "id", str(param, "id"), str(param, "action"), 10)));
		server.on("GATTR", param -> list(pageAfter(attr(str(param, "attr")), "id", str(param, "id"), str(param, "action"), 10)));
	}

	/** Goods whose field equals the value, or with contains, holds it in any case. */
	List<Map<String, Object>> where(String field, String value, boolean contains) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> goods : server.table("goods")) {
			String text = String.valueOf(goods.get(field));
			if (contains ? text.toLowerCase().contains(value.toLowerCase()) : text.equals(value)) {
				rows.add(goods);
			}
		}
		return rows;
	}

	/**
	 * Goods of a home page attribute: "1" today's picks (newest first), "2" hot this week (most sold
	 * first), "3" you may like (the discount goods).
	 */
	List<Map<String, Object>> attr(String attr) {
		if (attr.equals("3")) {
			return goods("discount");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(server.table("goods"));
		rows.sort(Comparator.comparingDouble(goods -> -num(goods.get(attr.equals("1") ? "id" : "sold"))));
		return rows;
	}

	/**
	 * Goods of a kind: "discount" cash goods sold below their price, "points" goods bought with
	 * points, "exchange" points goods with no cash part.
	 */
	List<Map<String, Object>> goods(String kind) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> goods : server.table("goods")) {
			boolean points = "1".equals(goods.get("jifen"));
			boolean keep = kind.equals("discount") ? !points && num(goods.get("dprice")) > 0
					: kind.equals("points") ? points : points && num(goods.get("price")) == 0;
			if (keep) {
				rows.add(goods);
			}
		}
		return rows;
	}
}
