package shopserver;

import static shopserver.ShopServer.code;
import static shopserver.ShopServer.list;
import static shopserver.ShopServer.num;
import static shopserver.ShopServer.pageNumber;
import static shopserver.ShopServer.str;
import static shopserver.ShopServer.text;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Points and the VIP zone (stand-in part of the shop server). A user's points are the user's
 * "points"; every change of them goes through change(), which writes a row of the "points_log"
 * table (type "1" earned, "2" spent, num, and the balance after it). CJFD answers the user's rows
 * newest first. VIPGLIST answers the VIP goods (goods with a vip_level above 0, the bulk-buy goods
 * too) that the user's vip_level reaches, filtered by the word kw, in the order asked (type "1" the
 * store's order, "2" price up, "3" price down, "4" most sold first), paged by p.
 */
class Points {

	Points(final ShopServer server) {
		server.on("CJFD", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null) {
				return code(1001);
			}
			Games.settle(server);
			return list(ledger(server, user));
		});
		server.on("VIPGLIST", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null) {
				return code(1001);
			}
			String kw = str(param, "kw").toLowerCase();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> goods : server.table("goods")) {
				double level = num(goods.get("vip_level"));
				if (level > 0 && level <= num(user.get("vip_level"))
						&& String.valueOf(goods.get("name")).toLowerCase().contains(kw)) {
					Map<String, Object> row = new LinkedHashMap<String, Object>(goods);
					row.put("goods_img", goods.get("picture"));
					rows.add(row);
				}
			}
			String type = str(param, "type");
			Comparator<Map<String, Object>> order = type.equals("2") || type.equals("3")
					? Comparator.comparingDouble(Points::price)
					: Comparator.comparingDouble(goods -> type.equals("4") ? -num(goods.get("sold")) : num(goods.get("id")));
			rows.sort(type.equals("3") ? order.reversed() : order);
			return list(pageNumber(rows, str(param, "p"), 10));
		});
	}

	/** The cash price a goods sells at: its discount price when it has one. */
	static double price(Map<String, Object> goods) {
		return num(goods.get("dprice")) > 0 ? num(goods.get("dprice")) : num(goods.get("price"));
	}

	/** The user's ledger, newest first. */
	static List<Map<String, Object>> ledger(ShopServer server, Map<String, Object> user) {
		List<Map<String, Object>> rows = server.mine("points_log", user);
		Collections.reverse(rows);
		return rows;
	}

	/**
	 * Earns (type "1") or spends (type "2") the user's points, with a ledger row that keeps the
	 * balance after it; false, and nothing changed, when more is to be spent than the user has.
	 */
	static boolean change(ShopServer server, Map<String, Object> user, String type, double num) {
		double balance = num(user.get("points")) + (type.equals("2") ? -num : num);
		if (balance < 0) {
			return false;
		}
		if (num != 0) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", String.valueOf(server.table("points_log").size() + 1));
			row.put("user", user.get("id"));
			row.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			row.put("type", type);
			row.put("num", text(num));
			row.put("balance", text(balance));
			server.table("points_log").add(row);
			user.put("points", text(balance));
		}
		return true;
	}
}
