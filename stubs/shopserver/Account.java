package shopserver;

import static shopserver.ShopServer.code;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.str;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Users: login (ULOGIN) checks the phone and the password's MD5 and hands out a new token.
 */
class Account {

	private int tokens = 0;

	Account(final ShopServer server) {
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
	}
}
