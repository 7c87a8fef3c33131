package shopserver;

import static shopserver.ShopServer.code;
import static shopserver.ShopServer.list;
import static shopserver.ShopServer.money;
import static shopserver.ShopServer.num;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.pageAfter;
import static shopserver.ShopServer.str;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in part of the shop server.
 * The user's balance: MONEY (the balance and the store's pay methods for recharging) and MONEYLOG
 * (the ledger of balance changes, newest first, paged by the last id). Where the balance changes,
 * record() writes the ledger row: id, user, money (the change, signed), total (the balance after),
 * info, addtime.
 */
class Wallet {

	Wallet(final ShopServer server) {
		server.on("MONEY", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null) {
				return code(1001);
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("total", money(num(user.get("money"))));
			result.put("paytype", ((Map<?, ?>) server.data.get("payment")).get("paytype"));
			return ok(result);
		});
		server.on("MONEYLOG", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null) {
				return code(1001);
			}
			List<Map<String, Object>> rows = server.mine("money_log", user);
			Collections.reverse(rows);
			return list(pageAfter(rows, "id", str(param, "id"), str(param, "action"), 10));
		});
	}

	/** A ledger row for a change of the user's balance (already applied to user.money). */
	static void record(ShopServer server, Map<String, Object> user, double change, String info) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", Cart.nextId(server.table("money_log"), "id"));
		row.put("user", user.get("id"));
		row.put("money", money(change));
		row.put("total", money(num(user.get("money"))));
		row.put("info", info);
		row.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		server.table("money_log").add(row);
	}
}
