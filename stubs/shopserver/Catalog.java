package shopserver;

import static shopserver.ShopServer.list;
import static shopserver.ShopServer.num;
import static shopserver.ShopServer.pageAfter;
import static shopserver.ShopServer.pageNumber;
import static shopserver.ShopServer.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Goods lists: the discount goods (DGLIST, paged by the last id) and the points goods (NEWJIFEN,
 * paged by p).
 */
class Catalog {

	private final ShopServer server;

	Catalog(ShopServer server) {
		this.server = server;
		server.on("DGLIST", param -> list(pageAfter(goods("discount"), "id", str(param, "id"), str(param, "action"), 10)));
		server.on("NEWJIFEN", param -> list(pageNumber(goods(str(param, "type").equals("2") ? "exchange" : "points"), str(param, "p"), 10)));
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
