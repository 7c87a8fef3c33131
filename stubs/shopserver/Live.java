/*
 * The constructor registers every api/27 handler and the push, playlist and room-page routes on
 * the server. Each handler reads and changes the shared table rows in place, so later calls see
 * its effects at once. live() makes a user's beans-and-anchor row on first use, and gifts, orders
 * and bean buys all move values between those same rows.
 */
package shopserver;

import static shopserver.ShopServer.code;
import static shopserver.ShopServer.list;
import static shopserver.ShopServer.money;
import static shopserver.ShopServer.num;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.pageAfter;
import static shopserver.ShopServer.pageNumber;
import static shopserver.ShopServer.send;
import static shopserver.ShopServer.str;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in part of the shop server.
 * Live streaming (all on api/27): rooms (live_rooms: tid, the anchor's cid, status "1" while the
 * anchor pushes) with their streams as plain playlists under live-stream/ and the recordings
 * (live_videos) under live-video/; the push (PUT / DELETE push/tid) turns a room on and off.
 * Viewers (live_audiences), beans and the anchor flag per user (live_users), gifts that move beans
 * from the viewer to the room's anchor (live_gifts, live_gift_records), the anchors' goods with
 * specs (live_goods) and their orders (live_orders: status 0 cancelled, 1 placed, 2 shipped,
 * 3 received; type 0 unpaid, 1 paid; paytype 1 coins, 2 Alipay, 3 WeChat, 4 offline), and bean
 * packs (live_bean_packs) bought through bean orders (live_bean_orders). Coins are the user's
 * wallet ("money"); the default address is the user's first in "addresses".
 */
class Live {

	private final ShopServer server;

	Live(final ShopServer server) {
		this.server = server;
		server.on("27/ISANCHOR", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null) {
				return code(1001);
			}
			return "1".equals(live(user.get("cid")).get("anchor")) ? ok(pick(user, "cid")) : code(1002);
		});
		server.on("27/LIVELIST", param -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (String status : new String[] { "1", "0" }) {
				for (Map<String, Object> room : server.table("live_rooms")) {
					if (status.equals(room.get("status"))) {
						Map<String, Object> row = pick(room, "tid", "cid", "user", "logo", "img", "status");
						row.put("id", room.get("tid"));
						row.put("liveurl", "{host}live-stream/" + room.get("tid") + ".m3u8");
						rows.add(row);
					}
				}
			}
			// The live tab asks for no further page: every room, those on the air first.
			return list(rows);
		});
		server.on("27/LVIDEOLIST", param -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> video : server.table("live_videos")) {
				Map<String, Object> row = pick(video, "id", "tid", "cid", "name", "logo", "img", "addtim");
				row.put("liveurl", "{host}live-video/" + video.get("id") + ".m3u8");
				rows.add(0, row);
			}
			return list(pageNumber(rows, str(param, "p"), 10));
		});
		server.on("27/CSTREM", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null) {
				return code(1001);
			}
			if (!"1".equals(live(user.get("cid")).get("anchor"))) {
				return code(1002);
			}
			Map<String, Object> room = server.row("live_rooms", "cid", user.get("cid"));
			if (room == null) {
				room = new LinkedHashMap<String, Object>();
				room.put("tid", Cart.nextId(server.table("live_rooms"), "tid"));
				room.put("cid", user.get("cid"));
				room.put("user", user.get("nickname"));
				room.put("logo", user.get("logo"));
				room.put("img", "{host}img/live" + room.get("tid") + ".png");
				room.put("status", "0");
				server.table("live_rooms").add(room);
			}
			Map<String, Object> result = pick(room, "tid", "cid");
			result.put("pushurl", "{host}push/" + room.get("tid"));
			return ok(result);
		});
		server.onGet("PUT /push/", (exchange, tid) -> push(exchange, tid, "1"));
		server.onGet("DELETE /push/", (exchange, tid) -> push(exchange, tid, "0"));
		server.onGet("GET /live-stream/", (exchange, name) -> {
			Map<String, Object> room = server.row("live_rooms", "tid", name.replace(".m3u8", ""));
			if (room == null || !"1".equals(room.get("status"))) {
				send(exchange, 404, "text/plain", "off air".getBytes(StandardCharsets.UTF_8));
				return;
			}
			playlist(exchange, room.get("tid") + "-", 10, false);
		});
		server.onGet("GET /live-video/", (exchange, name) -> {
			Map<String, Object> video = server.row("live_videos", "id", name.replace(".m3u8", ""));
			if (video == null) {
				send(exchange, 404, "text/plain", "no such video".getBytes(StandardCharsets.UTF_8));
				return;
			}
			playlist(exchange, "v" + video.get("id") + "-", (int) num(video.get("duration")), true);
		});
		server.onGet("GET /live/", (exchange, cid) -> {
			Map<String, Object> room = server.row("live_rooms", "cid", cid);
			String page = room == null ? "No such room" : room.get("user") + " is live on " + server.url();
			send(exchange, room == null ? 404 : 200, "text/html; charset=UTF-8",
					("<html><body><h1>" + page + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
		});

		server.on("27/AUDIUID", param -> {
			Map<String, Object> seat = audience(str(param, "tid"), str(param, "aid"));
			if (str(param, "type").equals("1") && seat == null && user(param, "aid") != null) {
				seat = new LinkedHashMap<String, Object>();
				seat.put("tid", str(param, "tid"));
				seat.put("aid", str(param, "aid"));
				server.table("live_audiences").add(seat);
			} else if (str(param, "type").equals("2") && seat != null) {
				server.table("live_audiences").remove(seat);
			}
			return code(1000);
		});
		server.on("27/AUDILONU", param -> {
			List<Object> logos = new ArrayList<Object>();
			for (Map<String, Object> viewer : viewers(str(param, "tid"))) {
				logos.add(viewer.get("logo"));
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("num", String.valueOf(logos.size()));
			result.put("logo", logos);
			return ok(result);
		});
		server.on("27/LIVEUSERS", param -> {
			Map<String, Object> room = server.row("live_rooms", "tid", str(param, "tid"));
			if (room == null) {
				return code(1001);
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			rows.add(person(server.row("users", "cid", room.get("cid"))));
			for (Map<String, Object> viewer : viewers(str(param, "tid"))) {
				rows.add(person(viewer));
			}
			return list(rows);
		});
		server.on("27/UBEANS", param -> user(param, "aid") == null ? code(1001) : ok(pick(live(str(param, "aid")), "beans")));
		server.on("27/RYTOKEN", param -> {
			if (user(param, "cid") == null) {
				return code(1001);
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("token", str(param, "cid") + ":" + UUID.randomUUID());
			result.put("userId", str(param, "cid"));
			return ok(result);
		});

		server.on("27/GIFTLIST", param -> list(server.table("live_gifts")));
		server.on("27/ADDGIFT", param -> {
			Map<String, Object> gift = server.row("live_gifts", "id", str(param, "gid"));
			Map<String, Object> viewer = user(param, "aid");
			Map<String, Object> anchor = user(param, "cid");
			if (gift == null || viewer == null || anchor == null) {
				return code(1002);
			}
			Map<String, Object> from = live(viewer.get("cid"));
			Map<String, Object> to = live(anchor.get("cid"));
			double beans = num(gift.get("gift_beans"));
			if (num(from.get("beans")) < beans) {
				return code(1001);
			}
			from.put("beans", ShopServer.text(num(from.get("beans")) - beans));
			to.put("beans", ShopServer.text(num(to.get("beans")) + beans));
			Map<String, Object> record = new LinkedHashMap<String, Object>();
			record.put("id", Cart.nextId(server.table("live_gift_records"), "id"));
			record.put("aid", viewer.get("cid"));
			record.put("cid", anchor.get("cid"));
			record.put("gid", gift.get("id"));
			record.put("addtime", now());
			server.table("live_gift_records").add(record);
			return ok(pick(from, "beans"));
		});
		server.on("27/USERGIFT", param -> gifts("aid", str(param, "aid"), "cid"));
		server.on("27/GLIST", param -> gifts("cid", str(param, "cid"), "aid"));

		server.on("27/LIVEGOODS", param -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> goods : server.table("live_goods")) {
				if (goods.get("cid").equals(str(param, "cid")) && (str(param, "pid").isEmpty() || goods.get("id").equals(str(param, "pid")))) {
					Map<String, Object> row = new LinkedHashMap<String, Object>(goods);
					Map<String, Object> proM = new LinkedHashMap<String, Object>();
					proM.put("id", specs(goods).isEmpty() ? "" : specs(goods).get(0).get("id"));
					row.put("proM", proM);
					rows.add(row);
				}
			}
			return list(rows);
		});
		server.on("27/BECHORDER", param -> {
			Map<String, Object> user = user(param, "aid");
			Map<String, Object> goods = server.row("live_goods", "id", str(param, "gid"));
			if (user == null || goods == null || !goods.get("cid").equals(str(param, "cid"))) {
				return code(1004);
			}
			// The bill is for at least the goods' minimum quantity, which the app then shows.
			int count = (int) Math.max(num(str(param, "count")), num(goods.get("minmount")));
			if (count > stock(goods, str(param, "pid"))) {
				return code(1003);
			}
			double sum = unit(goods, str(param, "pid")) * count + num(goods.get("kd"));
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			List<Map<String, Object>> addresses = server.mine("addresses", user);
			if (!addresses.isEmpty()) {
				result.put("address", pick(addresses.get(0), "aid", "receiver", "phone", "address"));
			}
			result.put("kd", money(num(goods.get("kd"))));
			result.put("sum", money(sum));
			result.put("money", num(user.get("money")) >= sum ? "1" : "0");
			result.put("minmount", goods.get("minmount"));
			result.put("paytype", settings().get("paytype"));
			return ok(result);
		});
		server.on("27/LIVEORDER", param -> {
			Map<String, Object> user = user(param, "aid");
			Map<String, Object> goods = server.row("live_goods", "id", str(param, "gid"));
			if (user == null || goods == null || !goods.get("cid").equals(str(param, "cid"))) {
				return code(1004);
			}
			String pid = str(param, "pid");
			int count = (int) num(str(param, "count"));
			if (count < Math.max(1, num(goods.get("minmount"))) || count > stock(goods, pid)) {
				return code(1003);
			}
			take(goods, pid, count);
			Map<String, Object> order = new LinkedHashMap<String, Object>();
			order.put("oid", UserOrders.nextOid(server));
			order.put("order_code", "LV" + System.currentTimeMillis() + order.get("oid"));
			order.put("user", user.get("id"));
			order.put("aid", user.get("cid"));
			order.put("cid", goods.get("cid"));
			order.put("gid", goods.get("id"));
			order.put("pid", pid);
			order.put("name", goods.get("name"));
			order.put("description", goods.get("description"));
			Map<String, Object> spec = spec(goods, pid);
			order.put("value", spec == null ? "" : spec.get("value"));
			order.put("goods_img", spec == null ? goods.get("goods_img") : spec.get("img"));
			order.put("price", money(unit(goods, pid)));
			order.put("dprice", spec == null ? goods.get("dprice") : "0");
			order.put("count", String.valueOf(count));
			order.put("kd", money(num(goods.get("kd"))));
			order.put("sum", money(unit(goods, pid) * count + num(goods.get("kd"))));
			for (String key : new String[] { "receiver", "address", "phone", "remake", "paytype" }) {
				order.put(key, str(param, key));
			}
			order.put("status", "1");
			order.put("type", "0");
			order.put("addtime", now());
			server.table("live_orders").add(0, order);
			return ok(pick(order, "oid", "order_code"));
		});
		server.on("27/CHARGEORDER", param -> {
			Map<String, Object> order = server.row("live_orders", "oid", str(param, "oid"));
			if (order == null || !order.get("aid").equals(str(param, "aid")) || !"1".equals(order.get("status"))) {
				return code(1004);
			}
			if (!"0".equals(order.get("type"))) {
				return code(1005);
			}
			order.put("paytype", str(param, "paytype"));
			Map<String, Object> result = pick(order, "order_code", "sum");
			result.put("id", order.get("oid"));
			return ok(result);
		});
		server.on("27/PAYMONEY", param -> {
			Map<String, Object> user = server.user(param);
			Map<String, Object> order = server.row("live_orders", "order_code", str(param, "order_code"));
			if (user == null || order == null || !order.get("aid").equals(user.get("cid")) || !"0".equals(order.get("type"))
					|| !"1".equals(order.get("status"))) {
				return code(1002);
			}
			if (num(user.get("money")) < num(order.get("sum"))) {
				return code(1001);
			}
			user.put("money", money(num(user.get("money")) - num(order.get("sum"))));
			Wallet.record(server, user, -num(order.get("sum")), "Live order " + order.get("order_code"));
			order.put("type", "1");
			order.put("paytype", "1");
			return code(1000);
		});
		server.on("27/ORDERSLIST", param -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> order : server.table("live_orders")) {
				if (order.get("aid").equals(str(param, "aid"))) {
					Map<String, Object> row = pick(order, "oid", "order_code", "status", "type", "paytype", "goods_img", "sum", "addtime");
					row.put("id", order.get("oid"));
					row.put("gname", order.get("name"));
					rows.add(row);
				}
			}
			return list(pageAfter(rows, "oid", str(param, "id"), str(param, "action"), 10));
		});
		server.on("27/ORDERINFO", param -> {
			Map<String, Object> order = mine(param);
			return order == null ? code(1001) : ok(new LinkedHashMap<String, Object>(order));
		});
		server.on("27/LIVECANCEL", param -> {
			Map<String, Object> order = mine(param);
			if (order == null || !"1".equals(order.get("status")) || !"0".equals(order.get("type"))) {
				return code(1002);
			}
			order.put("status", "0");
			take(server.row("live_goods", "id", order.get("gid")), (String) order.get("pid"), -(int) num(order.get("count")));
			return code(1000);
		});
		server.on("27/LIVECONFIRM", param -> {
			Map<String, Object> order = mine(param);
			if (order == null || !"2".equals(order.get("status"))) {
				return code(1002);
			}
			order.put("status", "3");
			return code(1000);
		});
		server.on("27/LIVEDELETE", param -> {
			Map<String, Object> order = mine(param);
			if (order == null || !("0".equals(order.get("status")) || "3".equals(order.get("status")))) {
				return code(1002);
			}
			server.table("live_orders").remove(order);
			return code(1000);
		});

		// The merchant's Alipay data, the same as the mall's.
		server.on("27/ALIPAY", param -> server.answer("PRIVATE", param));
		server.on("27/APAYBEANS", param -> server.answer("PRIVATE", param));
		// The WeChat prepay of an unpaid live order or bean order of the user, as the mall's.
		server.on("27/PAYWX", param -> server.orders.prepay(server.row("live_orders", "oid", str(param, "oid")), param));
		server.on("27/WXBEANS", param -> server.orders.prepay(server.row("live_bean_orders", "oid", str(param, "oid")), param));
		server.on("27/LIVEPAYTYPE", param -> ok(Collections.singletonMap("paytype", settings().get("bean_paytype"))));
		server.on("27/BEANS", param -> list(server.table("live_bean_packs")));
		server.on("27/ADDORDER", param -> {
			Map<String, Object> user = user(param, "aid");
			Map<String, Object> pack = null;
			for (Map<String, Object> row : server.table("live_bean_packs")) {
				if (num(row.get("beans")) == num(str(param, "beans")) && num(row.get("money")) == num(str(param, "money"))) {
					pack = row;
				}
			}
			if (user == null || pack == null) {
				return code(1001);
			}
			Map<String, Object> order = new LinkedHashMap<String, Object>();
			order.put("oid", Cart.nextId(server.table("live_bean_orders"), "oid"));
			order.put("order_code", "LB" + System.currentTimeMillis() + order.get("oid"));
			order.put("user", user.get("id"));
			order.put("aid", user.get("cid"));
			order.put("cid", str(param, "cid"));
			order.put("beans", pack.get("beans"));
			order.put("money", pack.get("money"));
			order.put("paytype", str(param, "paytype"));
			order.put("type", "0");
			order.put("addtime", now());
			server.table("live_bean_orders").add(order);
			return ok(pick(order, "oid", "order_code"));
		});
		server.on("27/CMONBEANS", param -> {
			Map<String, Object> user = user(param, "aid");
			Map<String, Object> order = server.row("live_bean_orders", "oid", str(param, "oid"));
			if (user == null || order == null || !order.get("order_code").equals(str(param, "order_code"))
					|| !order.get("aid").equals(user.get("cid")) || !"0".equals(order.get("type"))) {
				return code(1002);
			}
			if (num(user.get("money")) < num(order.get("money"))) {
				return code(1001);
			}
			user.put("money", money(num(user.get("money")) - num(order.get("money"))));
			Wallet.record(server, user, -num(order.get("money")), "Beans " + order.get("order_code"));
			Map<String, Object> beans = live(user.get("cid"));
			beans.put("beans", ShopServer.text(num(beans.get("beans")) + num(order.get("beans"))));
			order.put("type", "1");
			order.put("paytype", "1");
			return code(1000);
		});
	}

	/** The live data of the user with the cid (beans, anchor flag), made when missing. */
	private Map<String, Object> live(Object cid) {
		Map<String, Object> row = server.row("live_users", "cid", cid);
		if (row == null) {
			row = new LinkedHashMap<String, Object>();
			row.put("cid", cid);
			row.put("beans", "0");
			row.put("anchor", "0");
			server.table("live_users").add(row);
		}
		return row;
	}

	/** The user whose cid the param names under key, or null. */
	private Map<String, Object> user(Map<String, Object> param, String key) {
		return str(param, key).isEmpty() ? null : server.row("users", "cid", str(param, key));
	}

	/** The live order named by oid, when it belongs to the user of the token. */
	private Map<String, Object> mine(Map<String, Object> param) {
		Map<String, Object> user = server.user(param);
		Map<String, Object> order = server.row("live_orders", "oid", str(param, "oid"));
		return user == null || order == null || !order.get("aid").equals(user.get("cid")) ? null : order;
	}

	private Map<String, Object> audience(String tid, String aid) {
		for (Map<String, Object> seat : server.table("live_audiences")) {
			if (seat.get("tid").equals(tid) && seat.get("aid").equals(aid)) {
				return seat;
			}
		}
		return null;
	}

	/** The users watching the room. */
	private List<Map<String, Object>> viewers(String tid) {
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> seat : server.table("live_audiences")) {
			if (seat.get("tid").equals(tid) && server.row("users", "cid", seat.get("aid")) != null) {
				users.add(server.row("users", "cid", seat.get("aid")));
			}
		}
		return users;
	}

	private static Map<String, Object> person(Map<String, Object> user) {
		Map<String, Object> row = pick(user, "id", "logo");
		row.put("name", user.get("nickname"));
		return row;
	}

	/**
	 * The gift records whose key is value, newest first, with the other side's name (the
	 * anchor's nickname, or the giver's phone for an anchor's bill) and logo.
	 */
	private Map<String, Object> gifts(String key, String value, String other) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : server.table("live_gift_records")) {
			Map<String, Object> gift = server.row("live_gifts", "id", record.get("gid"));
			Map<String, Object> person = server.row("users", "cid", record.get(other));
			if (record.get(key).equals(value) && gift != null && person != null) {
				Map<String, Object> row = pick(record, "id", "addtime");
				row.put(other.equals("cid") ? "name" : "phone", person.get(other.equals("cid") ? "nickname" : "phone"));
				row.put("logo", person.get("logo"));
				row.put("gname", gift.get("gift_name"));
				row.put("gbeans", gift.get("gift_beans"));
				row.put("gimg", gift.get("gift_img"));
				rows.add(0, row);
			}
		}
		return list(rows);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> specs(Map<String, Object> goods) {
		Object pro = goods.get("pro");
		return pro instanceof List ? (List<Map<String, Object>>) pro : new ArrayList<Map<String, Object>>();
	}

	private static Map<String, Object> spec(Map<String, Object> goods, String pid) {
		for (Map<String, Object> spec : specs(goods)) {
			if (spec.get("id").equals(pid)) {
				return spec;
			}
		}
		return null;
	}

	/** The unit price: the spec's, else dprice when there is one, else price. */
	private static double unit(Map<String, Object> goods, String pid) {
		Map<String, Object> spec = spec(goods, pid);
		return spec != null ? num(spec.get("price")) : Points.price(goods);
	}

	private static int stock(Map<String, Object> goods, String pid) {
		Map<String, Object> spec = spec(goods, pid);
		return (int) num(spec == null ? goods.get("amount") : spec.get("inventory"));
	}

	/** Takes count from the stock (gives it back when negative). */
	private static void take(Map<String, Object> goods, String pid, int count) {
		Map<String, Object> spec = spec(goods, pid);
		if (spec != null) {
			spec.put("inventory", String.valueOf((int) num(spec.get("inventory")) - count));
		}
		goods.put("amount", String.valueOf((int) num(goods.get("amount")) - count));
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> settings() {
		return (Map<String, Object>) server.data.get("live_settings");
	}

	private void push(HttpExchange exchange, String tid, String status) throws IOException {
		Map<String, Object> room = server.row("live_rooms", "tid", tid);
		if (room != null) {
			room.put("status", status);
		}
		send(exchange, room == null ? 404 : 200, "text/plain", (room == null ? "no such room" : "ok").getBytes(StandardCharsets.UTF_8));
	}

	/** A plain playlist of 10 s segments lasting seconds; a recording's ends with the end tag. */
	private static void playlist(HttpExchange exchange, String prefix, int seconds, boolean ended)
			throws IOException {
		StringBuilder text = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
		for (int at = 0, n = 1; at < seconds; at += 10, n++) {
			text.append("#EXTINF:").append(Math.min(10, seconds - at)).append(",\n").append(prefix).append(n).append(".ts\n");
		}
		if (ended) {
			text.append("#EXT-X-ENDLIST\n");
		}
		send(exchange, 200, "application/vnd.apple.mpegurl", text.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, Object> pick(Map<String, Object> row, String... keys) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String key : keys) {
			out.put(key, row.get(key));
		}
		return out;
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
