package shopserver;

import static shopserver.ShopServer.code;
import static shopserver.ShopServer.list;
import static shopserver.ShopServer.num;
import static shopserver.ShopServer.pageNumber;
import static shopserver.ShopServer.str;
import static shopserver.ShopServer.text;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Points and the VIP zone (stand-in part of the shop server). The "points_log" table holds every
 * change of a user's points in the order they happened (type "1" earned, "2" spent, num); CJFD
 * answers the user's rows newest first, each with the balance after it, so the newest row's
 * balance is the user's points (kept in step in the user's "points"). Other areas change points
 * only through change(). VIPGLIST answers
 * the VIP goods that the user's vip_level reaches (goods with a vip_level above 0), filtered by the
 * word kw, in the order asked (type "1" the store's order, "2" price up, "3" price down, "4" most
 * sold first), paged by p.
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

	/** The user's ledger, newest first, each row with the balance after it. */
	static List<Map<String, Object>> ledger(ShopServer server, Map<String, Object> user) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		double balance = 0;
		for (Map<String, Object> change : server.table("points_log")) {
			if (change.get("user").equals(user.get("id"))) {
				balance += "2".equals(change.get("type")) ? -num(change.get("num")) : num(change.get("num"));
				Map<String, Object> row = new LinkedHashMap<String, Object>(change);
				row.put("balance", text(balance));
				rows.add(0, row);
			}
		}
		return rows;
	}

	/** The user's points now. */
	static double balance(ShopServer server, Map<String, Object> user) {
		List<Map<String, Object>> rows = ledger(server, user);
		return rows.isEmpty() ? 0 : num(rows.get(0).get("balance"));
	}

	/**
	 * Earns (type "1") or spends (type "2") the user's points, written as a new ledger row; false,
	 * and nothing written, when more is to be spent than the user has.
	 */
	static boolean change(ShopServer server, Map<String, Object> user, String type, double num) {
		if (type.equals("2") && num > balance(server, user)) {
			return false;
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", String.valueOf(server.table("points_log").size() + 1));
		row.put("user", user.get("id"));
		row.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		row.put("type", type);
		row.put("num", text(num));
		server.table("points_log").add(row);
		user.put("points", text(balance(server, user)));
		return true;
	}
}
