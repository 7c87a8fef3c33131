package shopserver;

import static shopserver.ShopServer.code;
import static shopserver.ShopServer.png;
import static shopserver.ShopServer.send;
import static shopserver.ShopServer.str;

import java.util.Map;

/**
 * The personal centre (stand-in part of the shop server): the user's new avatar (UPHEAD: the
 * address of the uploaded picture becomes the user's logo, which the next ULOGIN hands back) and
 * the VIP badges, "vip/" + level + ".png" (a plain picture per level).
 */
class Profile {

	Profile(final ShopServer server) {
		server.on("UPHEAD", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null || str(param, "logo").isEmpty()) {
				return code(1001);
			}
			user.put("logo", str(param, "logo"));
			return code(1000);
		});
		server.onGet("GET /vip/", (exchange, name) -> send(exchange, 200, "image/png", png("vip" + name)));
	}
}
