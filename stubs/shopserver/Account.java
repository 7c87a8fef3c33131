package shopserver;

import static shopserver.ShopServer.code;
import static shopserver.ShopServer.list;
import static shopserver.ShopServer.num;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Users (stand-in part of the shop server): login (ULOGIN) checks the phone and the password's
 * MD5 and hands out a new token; registration (UREG, or NEWREG with the SMS code) with its bonus
 * points (REGJF); password change (UPU) and reset (FORGETPWD); SMS codes (SENDCODE tells whether
 * the store asks for them, MSGCODE makes one and keeps it in the "sms" table: nothing is sent);
 * the message box (MLIST, UASK), the collection (UFL, UFA, UFD) and the warranty cards (UFIXS).
 * Every request that sends a token answers 1001 when no user holds it.
 */
class Account {

	private int tokens = 0;
	private final Random random = new Random();
	private final ShopServer server;

	Account(final ShopServer server) {
		this.server = server;
		server.on("ULOGIN", param -> {
			Map<String, Object> user = server.row("users", "phone", str(param, "phone"));
			if (user == null || !user.get("pwd").equals(str(param, "pwd"))) {
				return code(1001);
			}
			user.put("token", "t" + user.get("id") + "-" + (++tokens));
			Map<String, Object> result = new LinkedHashMap<String, Object>(user);
			result.remove("pwd");
			return ok(result);
		});
		server.on("SENDCODE", param -> code("1".equals(store().get("sms_verify")) ? 1000 : 1001));
		server.on("MSGCODE", param -> {
			String phone = str(param, "phone");
			Map<String, Object> sms = server.row("sms", "phone", phone);
			if (str(param, "type").equals("4") && server.row("users", "phone", phone) == null) {
				return code(1001);
			}
			if (sms != null && System.currentTimeMillis() - (long) num(sms.get("sent")) < 60000) {
				return code(1055);
			}
			server.table("sms").remove(sms);
			sms = new LinkedHashMap<String, Object>();
			sms.put("phone", phone);
			sms.put("type", str(param, "type"));
			sms.put("code", String.valueOf(100000 + random.nextInt(900000)));
			sms.put("sent", String.valueOf(System.currentTimeMillis()));
			server.table("sms").add(sms);
			return code(1000);
		});
		server.on("UREG", param -> register(param, false));
		server.on("NEWREG", param -> register(param, true));
		server.on("REGJF", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null || !"N".equals(user.get("jfnum"))) {
				return code(1001);
			}
			Points.change(server, user, "1", num(store().get("reg_points")));
			user.put("jfnum", "Y");
			return code(1000);
		});
		server.on("UPU", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null || !user.get("pwd").equals(str(param, "opwd"))) {
				return code(1001);
			}
			user.put("pwd", str(param, "npwd"));
			return code(1000);
		});
		server.on("FORGETPWD", param -> {
			Map<String, Object> user = server.row("users", "phone", str(param, "phone"));
			if (!smsChecked(param, "4")) {
				return code(1054);
			}
			if (user == null) {
				return code(1001);
			}
			user.put("pwd", str(param, "npwd"));
			return code(1000);
		});
		server.on("MLIST", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null && !str(param, "token").isEmpty()) {
				return code(1001);
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> message : server.table("messages")) {
				if ("".equals(message.get("user")) || user != null && user.get("id").equals(message.get("user"))) {
					rows.add(message);
				}
			}
			return list(rows);
		});
		server.on("UASK", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null || str(param, "ask").trim().isEmpty()) {
				return code(1001);
			}
			Map<String, Object> message = newRow("messages", user);
			message.put("content", str(param, "ask"));
			message.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			return code(1000);
		});
		server.on("UFL", param -> {
			Map<String, Object> user = server.user(param);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> collected : server.table("collections")) {
				Map<String, Object> goods = server.row("goods", "id", collected.get("gid"));
				if (user != null && user.get("id").equals(collected.get("user")) && goods != null) {
					Map<String, Object> row = new LinkedHashMap<String, Object>(collected);
					row.put("name", goods.get("name"));
					row.put("picture", goods.get("picture"));
					row.put("price", goods.get("price"));
					rows.add(row);
				}
			}
			return list(rows);
		});
		server.on("UFA", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null || server.row("goods", "id", str(param, "gid")) == null) {
				return code(1001);
			}
			for (Map<String, Object> collected : server.table("collections")) {
				if (collected.get("user").equals(user.get("id")) && collected.get("gid").equals(str(param, "gid"))
						&& collected.get("pid").equals(str(param, "pid"))) {
					return code(1000);
				}
			}
			Map<String, Object> collected = newRow("collections", user);
			collected.put("gid", str(param, "gid"));
			collected.put("pid", str(param, "pid"));
			return code(1000);
		});
		// Removes one entry (param id, as UFL lists it) from the user's collection.
		server.on("UFD", param -> {
			Map<String, Object> user = server.user(param);
			Map<String, Object> collected = server.row("collections", "id", str(param, "id"));
			if (user == null || collected == null || !user.get("id").equals(collected.get("user"))) {
				return code(1001);
			}
			server.table("collections").remove(collected);
			return code(1000);
		});
		server.on("UFIXS", param -> {
			Map<String, Object> user = server.user(param);
			return user == null ? code(1001) : list(server.mine("warranty_cards", user));
		});
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> store() {
		return (Map<String, Object>) server.data.get("store");
	}

	/**
	 * Registers the phone with the password's MD5, named by its masked number, with a live cid (its
	 * live data, no beans and no anchor, is made on first use) and an empty wallet; with SMS on, the
	 * code sent for type "1".
	 */
	private Map<String, Object> register(Map<String, Object> param, boolean sms) {
		String phone = str(param, "phone");
		if (sms && !smsChecked(param, "1")) {
			return code(1054);
		}
		if (phone.length() < 11 || str(param, "pwd").isEmpty()) {
			return code(1001);
		}
		if (server.row("users", "phone", phone) != null) {
			return code(1002);
		}
		Map<String, Object> user = newRow("users", null);
		user.put("phone", phone);
		user.put("pwd", str(param, "pwd"));
		user.put("token", "");
		user.put("nickname", Games.mask(phone));
		user.put("logo", "");
		user.put("vip_level", "0");
		user.put("cid", "c" + user.get("id"));
		user.put("money", "0.00");
		user.put("points", "0");
		boolean bonus = num(store().get("reg_points")) > 0;
		user.put("jfnum", bonus ? "N" : "Y");
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("jf", bonus ? "Y" : "N");
		result.put("jfnum", user.get("jfnum"));
		return ok(result);
	}

	/** True when the param's code is the one last made for its phone and type; it is used up. */
	private boolean smsChecked(Map<String, Object> param, String type) {
		Map<String, Object> sms = server.row("sms", "phone", str(param, "phone"));
		if (sms == null || !sms.get("type").equals(type) || !sms.get("code").equals(str(param, "code"))) {
			return false;
		}
		server.table("sms").remove(sms);
		return true;
	}

	/** A new row of the table with the next id, owned by the user when one is given. */
	private Map<String, Object> newRow(String table, Map<String, Object> user) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", Cart.nextId(server.table(table), "id"));
		if (user != null) {
			row.put("user", user.get("id"));
		}
		server.table(table).add(row);
		return row;
	}
}
