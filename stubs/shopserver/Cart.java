package shopserver;

import static shopserver.ShopServer.code;
import static shopserver.ShopServer.list;
import static shopserver.ShopServer.num;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.pageAfter;
import static shopserver.ShopServer.str;
import static shopserver.ShopServer.text;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part of the shop server.
 * Goods detail (INFO) with its attributes (a goods' variants, each with its own price and stock),
 * the goods' description page (GET goods/), the bulk-buy goods (PEOBUY: goods with a vip_level,
 * paged by the last id) and the user's cart: add (UCA), list (UCL), new count (UCN), remove (UCD).
 */
class Cart {

	Cart(final ShopServer server) {
		server.on("INFO", param -> {
			Map<String, Object> goods = server.row("goods", "id", str(param, "id"));
			if (goods == null) {
				return code(1001);
			}
			Map<String, Object> info = new LinkedHashMap<String, Object>(goods);
			List<Map<String, Object>> pro = new ArrayList<Map<String, Object>>();
			List<Object> pictures = new ArrayList<Object>();
			pictures.add(goods.get("picture"));
			for (Map<String, Object> attribute : attributes(server, goods.get("id"))) {
				Map<String, Object> entry = new LinkedHashMap<String, Object>(attribute);
				entry.put("inventory", attribute.get("stock"));
				pro.add(entry);
				pictures.add(attribute.get("img"));
			}
			Map<String, Object> chosen = variant(server, goods, str(param, "pid"));
			info.put("price", chosen.get("price"));
			info.put("dprice", chosen.get("dprice"));
			info.put("samount", goods.get("sold"));
			info.put("amount", chosen.get("stock"));
			info.put("pictures", pictures);
			info.put("shareLink", "{host}goods/" + goods.get("uid") + "/id/" + goods.get("id"));
			if (!pro.isEmpty()) {
				info.put("pro", pro);
				Map<String, Object> proM = new LinkedHashMap<String, Object>();
				proM.put("id", chosen.get("id"));
				proM.put("value", chosen.get("value"));
				info.put("proM", proM);
			}
			return ok(info);
		});
		server.onGet("GET /goods/", (exchange, rest) -> {
			Map<String, Object> goods = server.row("goods", "id", rest.substring(rest.lastIndexOf('/') + 1));
			String page = goods == null ? "<html><body>No such goods</body></html>"
					: "<html><body><h3>" + goods.get("name") + "</h3><p>" + goods.get("description") + "</p></body></html>";
			ShopServer.send(exchange, goods == null ? 404 : 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
		});
		server.on("PEOBUY", param -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> goods : server.table("goods")) {
				if (num(goods.get("vip_level")) > 0) {
					rows.add(goods);
				}
			}
			return list(pageAfter(rows, "id", str(param, "id"), str(param, "action"), 10));
		});
		server.on("UCA", param -> {
			Map<String, Object> user = server.user(param);
			Map<String, Object> goods = server.row("goods", "id", str(param, "gid"));
			if (user == null || goods == null) {
				return code(1001);
			}
			Map<String, Object> row = null;
			for (Map<String, Object> r : server.table("carts")) {
				if (r.get("user").equals(user.get("id")) && r.get("gid").equals(goods.get("id")) && r.get("pid").equals(str(param, "pid"))) {
					row = r;
				}
			}
			int count = row == null ? 1 : (int) num(row.get("count")) + 1;
			if (count > num(variant(server, goods, str(param, "pid")).get("stock"))) {
				return code(1007);
			}
			if (row == null) {
				row = new LinkedHashMap<String, Object>();
				row.put("id", nextId(server.table("carts"), "id"));
				row.put("user", user.get("id"));
				row.put("gid", goods.get("id"));
				row.put("pid", str(param, "pid"));
				server.table("carts").add(row);
			}
			row.put("count", String.valueOf(count));
			return code(1000);
		});
		server.on("UCL", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null) {
				return code(1001);
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : server.mine("carts", user)) {
				Map<String, Object> row = line(server, r.get("gid"), r.get("pid"), r.get("count"));
				row.put("id", r.get("id"));
				rows.add(row);
			}
			return list(rows);
		});
		server.on("UCN", param -> {
			Map<String, Object> row = server.own(param, "carts", "id", str(param, "id"));
			if (row == null) {
				return code(1001);
			}
			Map<String, Object> goods = server.row("goods", "id", row.get("gid"));
			int count = (int) num(str(param, "count"));
			if (count < 1 || count > num(variant(server, goods, (String) row.get("pid")).get("stock"))) {
				return code(1007);
			}
			row.put("count", String.valueOf(count));
			return code(1000);
		});
		server.on("UCD", param -> {
			Map<String, Object> row = server.own(param, "carts", "id", str(param, "id"));
			return row != null && server.table("carts").remove(row) ? code(1000) : code(1001);
		});
	}

	/** One more than the largest key in the rows, as text. */
	static String nextId(List<Map<String, Object>> rows, String key) {
		long max = 0;
		for (Map<String, Object> row : rows) {
			max = Math.max(max, (long) num(row.get(key)));
		}
		return String.valueOf(max + 1);
	}

	static List<Map<String, Object>> attributes(ShopServer server, Object gid) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> attribute : server.table("attributes")) {
			if (attribute.get("gid").equals(gid)) {
				rows.add(attribute);
			}
		}
		return rows;
	}

	/**
	 * The goods' variant: the attribute pid (or its first attribute) with its own price, dprice
	 * and stock; the goods itself when it has none.
	 */
	static Map<String, Object> variant(ShopServer server, Map<String, Object> goods, String pid) {
		List<Map<String, Object>> attributes = attributes(server, goods.get("id"));
		for (Map<String, Object> attribute : attributes) {
			if (attribute.get("id").equals(pid)) {
				return attribute;
			}
		}
		return attributes.isEmpty() ? goods : attributes.get(0);
	}

	/** A goods line as carts and orders show it: the goods, its variant's prices and the count. */
	static Map<String, Object> line(ShopServer server, Object gid, Object pid, Object count) {
		Map<String, Object> goods = server.row("goods", "id", gid);
		Map<String, Object> variant = variant(server, goods, String.valueOf(pid));
		Map<String, Object> line = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "uid", "name", "picture", "description", "balance", "jifen" }) {
			line.put(key, goods.get(key));
		}
		line.put("gid", gid);
		line.put("pid", variant == goods ? "" : variant.get("id"));
		line.put("value", variant == goods ? "" : variant.get("value"));
		line.put("price", variant.get("price"));
		line.put("dprice", variant.get("dprice"));
		line.put("count", text(num(count)));
		return line;
	}
}
