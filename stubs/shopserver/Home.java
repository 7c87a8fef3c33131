package shopserver;

import static shopserver.ShopServer.code;
import static shopserver.ShopServer.list;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.pageAfter;
import static shopserver.ShopServer.str;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part of the shop server.
 * The home tab: its three galleries, the first goods of the home page attributes of the catalog
 * (ATTR), the store's goods paged by the last id (INDEX), the live banner when the store
 * has it on (IMGURL) and the function codes the store enables, comma-wrapped (FUNCTION: "32" shake,
 * "28" one-yuan draw, "49" VIP goods).
 */
class Home {

	@SuppressWarnings("unchecked")
	Home(final ShopServer server, final Catalog catalog) {
		server.on("ATTR", param -> {
			Map<String, Object> galleries = new LinkedHashMap<String, Object>();
			String[] names = { "today_list", "week_list", "ulike_list" };
			for (int i = 0; i < names.length; i++) {
				List<Map<String, Object>> goods = catalog.attr(String.valueOf(i + 1));
				galleries.put(names[i], goods.subList(0, Math.min(6, goods.size())));
			}
			return ok(galleries);
		});
		server.on("INDEX", param -> list(pageAfter(catalog.where("uid", str(param, "uid"), false), "id", str(param, "id"),
				str(param, "action"), 10)));
		server.on("IMGURL", param -> {
			Map<String, Object> banner = (Map<String, Object>) server.data.get("live_banner");
			return "1".equals(banner.get("on")) ? ok(Collections.singletonMap("img_url", banner.get("img_url"))) : code(1001);
		});
		server.on("FUNCTION", param -> {
			StringBuilder codes = new StringBuilder(",");
			for (Map<String, Object> function : server.table("functions")) {
				if ("1".equals(function.get("on"))) {
					codes.append(function.get("code")).append(',');
				}
			}
			return codes.length() == 1 ? code(1001) : ok(codes.toString());
		});
	}
}
