package shopserver;

import static shopserver.ShopServer.code;
import static shopserver.ShopServer.list;
import static shopserver.ShopServer.num;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.pageAfter;
import static shopserver.ShopServer.str;
import static shopserver.ShopServer.text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part of the shop server.
 * The user's orders after checkout (rows of the orders table that Orders makes): the list (UOL,
 * newest first, paged by the last oid), one order (UOI), cancelling an unpaid one (UOD: its stock
 * and points go back), confirming the receipt of a shipped one (SRECEIPT), deleting a cancelled
 * or received one (DELORD) and its shipping record, or a live order's (LOGIS: comname, typenu,
 * logistics newest first). mstatus: 0 cancelled, 1 confirmed, 2 shipped, 3 received; type: 0 unpaid, 1 paid.
 */
class UserOrders {

	UserOrders(final ShopServer server) {
		server.on("UOL", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null) {
				return code(1001);
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> order : server.mine("orders", user)) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("id", order.get("oid"));
				for (String key : new String[] { "oid", "ocode", "mstatus", "type", "paytype", "sum", "addtime", "goods" }) {
					row.put(key, order.get(key));
				}
				rows.add(0, row);
			}
			return list(pageAfter(rows, "oid", str(param, "id"), str(param, "action"), 10));
		});
		server.on("UOI", param -> {
			Map<String, Object> order = server.own(param, "orders", "oid", str(param, "oid"));
			if (order == null) {
				return code(1001);
			}
			Map<String, Object> head = new LinkedHashMap<String, Object>();
			head.put("id", order.get("oid"));
			for (String key : new String[] { "uid", "ocode", "type", "paytype", "mstatus", "sum", "kd", "addtime", "description" }) {
				head.put(key, order.get(key));
			}
			head.put("use", order.get("usejf"));
			head.put("get", order.get("getjf"));
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("order", head);
			result.put("address", order.get("address"));
			result.put("goods", order.get("goods"));
			return ok(result);
		});
		server.on("UOD", param -> {
			Map<String, Object> order = server.own(param, "orders", "oid", str(param, "oid"));
			if (order == null || !order.get("mstatus").equals("1") || !order.get("type").equals("0")) {
				return code(1001);
			}
			for (Map<String, Object> line : lines(order)) {
				Map<String, Object> goods = server.row("goods", "id", line.get("gid"));
				Map<String, Object> stocked = Cart.variant(server, goods, String.valueOf(line.get("pid")));
				stocked.put("stock", text(num(stocked.get("stock")) + num(line.get("count"))));
				goods.put("sold", text(num(goods.get("sold")) - num(line.get("count"))));
			}
			Points.change(server, server.user(param), "1", num(order.get("usejf")));
			order.put("mstatus", "0");
			return code(1000);
		});
		server.on("SRECEIPT", param -> {
			Map<String, Object> order = server.own(param, "orders", "oid", str(param, "oid"));
			if (order == null || !order.get("mstatus").equals("2") || order.get("type").equals("0") && !order.get("paytype").equals("1")) {
				return code(1001);
			}
			order.put("mstatus", "3");
			order.put("type", "1");
			return code(1000);
		});
		server.on("DELORD", param -> {
			Map<String, Object> order = server.own(param, "orders", "ocode", str(param, "order_code"));
			if (order == null || order.get("mstatus").equals("1") || order.get("mstatus").equals("2")) {
				return code(1001);
			}
			server.table("orders").remove(order);
			return code(1000);
		});
		server.on("LOGIS", param -> {
			Map<String, Object> order = server.row("orders", "oid", str(param, "id"));
			if (order == null) {
				order = server.row("live_orders", "oid", str(param, "id"));
			}
			return order == null || order.get("shipping") == null ? code(1001) : ok(order.get("shipping"));
		});
	}

	/** The next oid: mall and live orders share one sequence, as LOGIS finds either by it. */
	static String nextOid(ShopServer server) {
		List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>(server.table("orders"));
		orders.addAll(server.table("live_orders"));
		return Cart.nextId(orders, "oid");
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> lines(Map<String, Object> order) {
		return (List<Map<String, Object>>) order.get("goods");
	}
}
