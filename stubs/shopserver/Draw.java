package shopserver;

import static shopserver.ShopServer.code;
import static shopserver.ShopServer.list;
import static shopserver.ShopServer.money;
import static shopserver.ShopServer.num;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.pageAfter;
import static shopserver.ShopServer.str;
import static shopserver.ShopServer.text;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in part of the shop server.
 * The lucky draw ("Indiana"). A round (table rounds) sells price units of one prize at its zone's
 * price each (type "5" or "10"); paytotal units are sold. Buying: CHECHORDER shows a round and the
 * user's balance (money), ADDORDER makes an unpaid order (draw_orders) of count units, PAYBYM pays
 * it from the balance and hands out the next units. The sale of the last unit draws the round:
 * unit 1 + Random(bid).nextInt(price) wins, its holder becomes the winner, the round is announced
 * (status "2", the winners headline of TOPNEW comes from it), the winner's HINT answers 1000 once,
 * and the prize's next round opens. ONELIST (paged by the last bid), ORDERLIST (the user's paid
 * orders as records, status ""/"1"/"2"), the winner's prize address (CHECKADDRESS, ADDADDRESS), the
 * winners' share posts (SUNLIST newest first by the last id, ADDSUN), ADURL (rules page and
 * banner). Shake: SHAKE draws a prize of shake_prizes by weight, or none (the "miss" weight); the
 * user's n-th shake takes the n-th number of Random(user id). SHAKELIST lists the prizes won,
 * whose address goes through CHECKADDRESS / ADDADDRESS with sid.
 */
class Draw {

	private final ShopServer server;

	Draw(final ShopServer server) {
		this.server = server;
		server.onGet("GET /draw/", (exchange, rest) -> {
			Map<String, Object> round = server.row("rounds", "bid", rest.replace("round/", ""));
			String body = rest.equals("rules.html") ? str(settings(), "rules")
					: round != null ? round.get("name") + " (round " + round.get("issue") + ")" : null;
			if (body == null) {
				ShopServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				ShopServer.send(exchange, 200, "text/html; charset=UTF-8",
						("<html><body><p>" + body + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			}
		});
		server.on("ADURL", param -> {
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("url", "{host}draw/rules.html");
			result.put("ad", settings().get("ad"));
			return ok(result);
		});
		server.on("ONELIST", param -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> round : newest(server.table("rounds"), "bid")) {
				if ((str(param, "status").isEmpty() || str(param, "status").equals(round.get("status")))
						&& (str(param, "type").isEmpty() || str(param, "type").equals(round.get("type")))) {
					Map<String, Object> row = new LinkedHashMap<String, Object>(round);
					row.put("id", round.get("bid"));
					row.put("shareurl", "{host}draw/round/" + round.get("bid"));
					rows.add(row);
				}
			}
			return list(pageAfter(rows, "bid", str(param, "bid"), str(param, "action"), 10));
		});
		server.on("TOPNEW", param -> {
			List<Map<String, Object>> announced = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> round : newest(server.table("rounds"), "drawn")) {
				if ("2".equals(round.get("status")) && announced.size() < 10) {
					announced.add(round);
				}
			}
			List<String> lines = new ArrayList<String>();
			for (Map<String, Object> round : announced) {
				lines.add("\u2605 " + masked(server.row("users", "id", round.get("winner"))) + " won " + round.get("name")
						+ " (round " + round.get("issue") + ")");
			}
			return lines.isEmpty() ? code(1001) : ok(lines);
		});
		server.on("HINT", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null || !"1".equals(user.get("draw_hint"))) {
				return code(1001);
			}
			user.remove("draw_hint");
			return code(1000);
		});
		server.on("CHECHORDER", param -> {
			Map<String, Object> user = server.user(param);
			Map<String, Object> round = server.row("rounds", "bid", str(param, "bid"));
			if (user == null || round == null) {
				return code(1001);
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			for (String key : new String[] { "bid", "name", "picture", "price", "type" }) {
				result.put(key, round.get(key));
			}
			result.put("surplus", text(surplus(round)));
			result.put("money", user.get("money"));
			result.put("paytype", settings().get("paytype"));
			return ok(result);
		});
		server.on("ADDORDER", param -> {
			Map<String, Object> user = server.user(param);
			Map<String, Object> round = server.row("rounds", "bid", str(param, "bid"));
			int count = (int) num(str(param, "count"));
			if (user == null || round == null || count < 1) {
				return code(1001);
			}
			if (count > surplus(round)) {
				return code(1003);
			}
			double price = count * num(round.get("type"));
			if (str(param, "paytype").equals("3") && num(user.get("money")) < price) {
				return code(1002);
			}
			Map<String, Object> order = new LinkedHashMap<String, Object>();
			order.put("id", Cart.nextId(server.table("draw_orders"), "id"));
			order.put("order_code", "DB" + order.get("id"));
			order.put("user", user.get("id"));
			order.put("bid", round.get("bid"));
			order.put("count", text(count));
			order.put("paytype", str(param, "paytype"));
			order.put("price", money(price));
			order.put("type", "0");
			order.put("first", "");
			order.put("addtime", now());
			server.table("draw_orders").add(order);
			Map<String, Object> result = new LinkedHashMap<String, Object>(order);
			result.put("name", round.get("name"));
			return ok(result);
		});
		server.on("PAYBYM", param -> {
			Map<String, Object> user = server.user(param);
			Map<String, Object> order = server.row("draw_orders", "order_code", str(param, "ordercode"));
			if (user == null || order == null || !order.get("user").equals(user.get("id")) || !order.get("type").equals("0")) {
				return code(1001);
			}
			Map<String, Object> round = server.row("rounds", "bid", order.get("bid"));
			if (num(order.get("count")) > surplus(round)) {
				return code(1003);
			}
			if (num(user.get("money")) < num(order.get("price"))) {
				return code(1002);
			}
			user.put("money", money(num(user.get("money")) - num(order.get("price"))));
			Wallet.record(server, user, -num(order.get("price")), "Lucky draw " + round.get("name") + " x" + order.get("count"));
			order.put("type", "1");
			order.put("first", text(num(round.get("paytotal")) + 1));
			round.put("paytotal", text(num(round.get("paytotal")) + num(order.get("count"))));
			if (surplus(round) == 0) {
				draw(round);
			}
			return code(1000);
		});
		server.on("ORDERLIST", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null) {
				return code(1001);
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> order : newest(server.table("draw_orders"), "id")) {
				Map<String, Object> round = server.row("rounds", "bid", order.get("bid"));
				if (order.get("user").equals(user.get("id")) && order.get("type").equals("1")
						&& (str(param, "status").isEmpty() || str(param, "status").equals(round.get("status")))) {
					rows.add(record(order, round, user));
				}
			}
			return list(pageAfter(rows, "id", str(param, "id"), str(param, "action"), 10));
		});
		server.on("CHECKADDRESS", param -> {
			Map<String, Object> user = server.user(param);
			Map<String, Object> prize = prize(param, user);
			if (prize == null) {
				return code(1001);
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>(prize);
			Map<String, Object> address = server.row("addresses", "aid", prize.get("aid"));
			List<Map<String, Object>> addresses = server.mine("addresses", user);
			if (address == null && !addresses.isEmpty()) {
				address = addresses.get(0);
			}
			if (address != null) {
				result.put("address", address);
			}
			return ok(result);
		});
		server.on("ADDADDRESS", param -> {
			Map<String, Object> user = server.user(param);
			Map<String, Object> prize = prize(param, user);
			Map<String, Object> address = server.row("addresses", "aid", str(param, "aid"));
			if (prize == null || address == null || !user.get("id").equals(address.get("user"))) {
				return code(1001);
			}
			Map<String, Object> won = str(param, "sid").isEmpty() ? server.row("rounds", "bid", str(param, "bid"))
					: server.row("shake_records", "sid", str(param, "sid"));
			won.put("aid", address.get("aid"));
			won.put("description", str(param, "description"));
			return code(1000);
		});
		server.on("SUNLIST", param -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> post : newest(server.table("suns"), "id")) {
				Map<String, Object> user = server.row("users", "id", post.get("user"));
				Map<String, Object> row = new LinkedHashMap<String, Object>(post);
				row.put("logo", user.get("logo"));
				row.put("name", user.get("nickname"));
				rows.add(row);
			}
			return list(pageAfter(rows, "id", str(param, "id"), str(param, "action"), 10));
		});
		server.on("ADDSUN", param -> {
			Map<String, Object> user = server.user(param);
			Map<String, Object> round = server.row("rounds", "bid", str(param, "bid"));
			if (user == null || round == null || !user.get("id").equals(round.get("winner"))) {
				return code(1001);
			}
			Object pictures = param.get("picture") instanceof List ? param.get("picture") : "";
			if (str(param, "content").isEmpty() && str(param, "video").isEmpty() && pictures.equals("")) {
				return code(1002);
			}
			Map<String, Object> post = new LinkedHashMap<String, Object>();
			post.put("id", Cart.nextId(server.table("suns"), "id"));
			post.put("user", user.get("id"));
			post.put("bid", round.get("bid"));
			post.put("addtime", now());
			post.put("content", str(param, "content"));
			post.put("video", str(param, "video"));
			post.put("videopic", str(param, "videopic"));
			post.put("picture", pictures);
			server.table("suns").add(post);
			return code(1000);
		});
		server.on("SHAKE", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null) {
				return code(1001);
			}
			int shakes = (int) num(user.get("shakes"));
			user.put("shakes", text(shakes + 1));
			Random random = new Random((long) num(user.get("id")));
			for (int i = 0; i < shakes; i++) {
				random.nextDouble();
			}
			Map<String, Object> prize = byWeight(random.nextDouble());
			if (prize == null) {
				return code(1002);
			}
			Map<String, Object> record = new LinkedHashMap<String, Object>();
			record.put("sid", Cart.nextId(server.table("shake_records"), "sid"));
			record.put("user", user.get("id"));
			record.put("gid", prize.get("id"));
			record.put("addtime", now());
			record.put("aid", "");
			record.put("description", "");
			server.table("shake_records").add(record);
			return ok(shakeRow(record));
		});
		server.on("SHAKELIST", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null) {
				return code(1001);
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> record : newest(server.mine("shake_records", user), "sid")) {
				rows.add(shakeRow(record));
			}
			return list(pageAfter(rows, "sid", str(param, "sid"), str(param, "action"), 10));
		});
	}

	/** The sold-out round is drawn and announced, and the prize's next round opens. */
	private void draw(Map<String, Object> round) {
		int unit = 1 + new Random((long) num(round.get("bid"))).nextInt((int) num(round.get("price")));
		for (Map<String, Object> order : server.table("draw_orders")) {
			if (order.get("bid").equals(round.get("bid")) && order.get("type").equals("1") && num(order.get("first")) <= unit
					&& unit < num(order.get("first")) + num(order.get("count"))) {
				round.put("winner", order.get("user"));
				server.row("users", "id", order.get("user")).put("draw_hint", "1");
			}
		}
		round.put("code", text(10000000 + unit));
		round.put("status", "2");
		round.put("drawn", Cart.nextId(server.table("rounds"), "drawn"));
		round.put("time", now());
		Map<String, Object> following = new LinkedHashMap<String, Object>(round);
		following.put("bid", Cart.nextId(server.table("rounds"), "bid"));
		following.put("issue", text(num(round.get("issue")) + 1));
		for (String key : new String[] { "winner", "code", "drawn", "time", "aid", "description" }) {
			following.put(key, "");
		}
		following.put("paytotal", "0");
		following.put("status", "1");
		server.table("rounds").add(following);
	}

	/** The user's paid order as a record: the round, the units and codes, and the draw's result. */
	private Map<String, Object> record(Map<String, Object> order, Map<String, Object> round, Map<String, Object> user) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "bid", "name", "picture", "issue", "price", "paytotal", "status", "code" }) {
			row.put(key, round.get(key));
		}
		row.put("id", order.get("id"));
		row.put("cid", user.get("cid"));
		row.put("count", order.get("count"));
		row.put("first", text(10000000 + num(order.get("first"))));
		row.put("addtime", order.get("addtime"));
		row.put("winner", "2".equals(round.get("status")) ? masked(server.row("users", "id", round.get("winner"))) : "");
		row.put("win", user.get("id").equals(round.get("winner")) ? "1" : "0");
		return row;
	}

	/**
	 * What the user won that the param names: a round by bid (CHECKADDRESS gives its name,
	 * picture, share page, the user's units as time, and the round's bid as id), or a shake prize
	 * by sid; null when it is not the user's.
	 */
	private Map<String, Object> prize(Map<String, Object> param, Map<String, Object> user) {
		if (user == null) {
			return null;
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		if (str(param, "sid").isEmpty()) {
			Map<String, Object> round = server.row("rounds", "bid", str(param, "bid"));
			if (round == null || !user.get("id").equals(round.get("winner"))) {
				return null;
			}
			double units = 0;
			for (Map<String, Object> order : server.table("draw_orders")) {
				if (order.get("bid").equals(round.get("bid")) && order.get("user").equals(user.get("id")) && order.get("type").equals("1")) {
					units += num(order.get("count"));
				}
			}
			result.put("time", text(units));
			result.put("id", round.get("bid"));
			result.put("shareurl", "{host}draw/round/" + round.get("bid"));
			result.put("aid", round.get("aid"));
			for (String key : new String[] { "bid", "name", "picture" }) {
				result.put(key, round.get(key));
			}
			return result;
		}
		Map<String, Object> record = server.row("shake_records", "sid", str(param, "sid"));
		if (record == null || !record.get("user").equals(user.get("id"))) {
			return null;
		}
		result.putAll(shakeRow(record));
		result.put("bid", record.get("gid"));
		return result;
	}

	private Map<String, Object> shakeRow(Map<String, Object> record) {
		Map<String, Object> row = new LinkedHashMap<String, Object>(record);
		Map<String, Object> prize = server.row("shake_prizes", "id", record.get("gid"));
		row.put("id", record.get("sid"));
		for (String key : new String[] { "name", "picture", "shareurl" }) {
			row.put(key, prize.get(key));
		}
		return row;
	}

	/** A shake prize by the weights, or null for the miss weight of the settings. */
	private Map<String, Object> byWeight(double random) {
		double total = num(settings().get("miss"));
		for (Map<String, Object> prize : server.table("shake_prizes")) {
			total += num(prize.get("weight"));
		}
		double pick = random * total;
		for (Map<String, Object> prize : server.table("shake_prizes")) {
			pick -= num(prize.get("weight"));
			if (pick < 0) {
				return prize;
			}
		}
		return null;
	}

	private int surplus(Map<String, Object> round) {
		return "1".equals(round.get("status")) ? (int) Math.max(0, num(round.get("price")) - num(round.get("paytotal"))) : 0;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> settings() {
		return (Map<String, Object>) server.data.get("draw");
	}

	/** The rows by the numeric key, largest first (rows without it last). */
	private static List<Map<String, Object>> newest(List<Map<String, Object>> rows, String key) {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(rows);
		sorted.sort(Comparator.comparingDouble((Map<String, Object> row) -> num(row.get(key))).reversed());
		return sorted;
	}

	/** A phone as the winners' lists show it: 138****0001. */
	private static String masked(Map<String, Object> user) {
		return Games.mask(user == null ? "" : String.valueOf(user.get("phone")));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}
}
