package shopserver;

import static shopserver.ShopServer.code;
import static shopserver.ShopServer.list;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.pageAfter;
import static shopserver.ShopServer.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The home tab: the store's goods paged by the last id (INDEX), the live banner when the store
 * has it on (IMGURL) and the function codes the store enables, comma-wrapped (FUNCTION: "32" shake,
 * "28" one-yuan draw, "49" VIP goods).
 */
class Home {

	@SuppressWarnings("unchecked")
	Home(final ShopServer server) {
		server.on("INDEX", param -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> goods : server.table("goods")) {
				if (str(param, "uid").equals(goods.get("uid"))) {
					rows.add(goods);
				}
			}
			return list(pageAfter(rows, "id", str(param, "id"), str(param, "action"), 10));
		});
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
