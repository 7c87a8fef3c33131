/*
 * The constructor makes one merchant RSA key pair per server start, then registers the checkout
 * handlers. bill() prices the requested goods the same way for the preview (UOC) and for the order
 * (UOA), so the two agree. paid() and prepay() serve both goods orders and recharges, acting on
 * whichever table row they are given.
 */
package shopserver;

import static shopserver.ShopServer.code;
import static shopserver.ShopServer.list;
import static shopserver.ShopServer.money;
import static shopserver.ShopServer.num;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.str;
import static shopserver.ShopServer.text;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in part of the shop server.
 * Checkout and payment: the user's addresses (UAL list, UAA add), the checkout preview (UOC), the
 * order (UOA: checks stock and points, takes them, and for a checkout of the cart, from "2",
 * empties those cart rows), the store's pay methods (PAYTYPE), paying from the balance (MPAY),
 * the merchant's Alipay data (PRIVATE, an RSA key pair made at start) and the Alipay report
 * (ALIPAY), the WeChat prepay (WXPAY, ONEREC), and recharges (FREE tiers, ADDREC order, RECALIPAY
 * report). An order: oid (one sequence with the live orders), ocode, uid (the store), user,
 * mstatus (1 confirmed), type (0 unpaid, 1 paid), paytype, sum, kd, usejf, getjf, addtime, goods,
 * address, description. Amounts are strings with two decimals.
 */
class Orders {

	private final ShopServer server;
	private final KeyPair merchant;

	Orders(final ShopServer server) {
		this.server = server;
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			merchant = generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.on("UAL", param -> {
			Map<String, Object> user = server.user(param);
			return user == null ? code(1001) : list(server.mine("addresses", user));
		});
		server.on("UAA", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null) {
				return code(1001);
			}
			Map<String, Object> address = new LinkedHashMap<String, Object>();
			address.put("aid", Cart.nextId(server.table("addresses"), "aid"));
			address.put("user", user.get("id"));
			for (String key : new String[] { "receiver", "phone", "address" }) {
				if (str(param, key).isEmpty()) {
					return code(1002);
				}
				address.put(key, str(param, key));
			}
			server.table("addresses").add(address);
			return ok(address);
		});
		server.on("UOC", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null) {
				return code(1001);
			}
			Map<String, Object> bill = bill(param);
			List<Map<String, Object>> addresses = server.mine("addresses", user);
			Map<String, Object> result = new LinkedHashMap<String, Object>(bill);
			List<Map<String, Object>> goods = (List<Map<String, Object>>) bill.get("good");
			result.put("uid", goods.isEmpty() ? "" : goods.get(0).get("uid"));
			if (!addresses.isEmpty()) {
				result.put("address", addresses.get(0));
			}
			result.put("full", payment().get("full"));
			result.put("money", num(user.get("money")) >= num(bill.get("sum")) && num(user.get("points")) >= num(bill.get("usejf")) ? "1" : "0");
			result.put("paytype", payment().get("paytype"));
			return ok(result);
		});
		server.on("UOA", param -> {
			Map<String, Object> user = server.user(param);
			Map<String, Object> address = server.row("addresses", "aid", str(param, "aid"));
			if (user == null || address == null || !address.get("user").equals(user.get("id"))) {
				return code(1001);
			}
			Map<String, Object> bill = bill(param);
			List<Map<String, Object>> goods = (List<Map<String, Object>>) bill.get("good");
			if (goods.isEmpty()) {
				return code(1005);
			}
			for (Map<String, Object> line : goods) {
				if (num(stocked(line).get("stock")) < num(line.get("count"))) {
					return code(1007);
				}
			}
			if (num(user.get("points")) < num(bill.get("usejf"))) {
				return code(1002);
			}
			for (Map<String, Object> line : goods) {
				Map<String, Object> stocked = stocked(line);
				stocked.put("stock", text(num(stocked.get("stock")) - num(line.get("count"))));
				Map<String, Object> row = server.row("goods", "id", line.get("gid"));
				row.put("sold", text(num(row.get("sold")) + num(line.get("count"))));
				if (str(param, "from").equals("2")) {
					server.table("carts").removeIf(cart -> cart.get("user").equals(user.get("id")) && cart.get("gid").equals(line.get("gid"))
							&& cart.get("pid").equals(line.get("pid")));
				}
			}
			Points.change(server, user, "2", num(bill.get("usejf")));
			Map<String, Object> order = new LinkedHashMap<String, Object>();
			order.put("oid", UserOrders.nextOid(server));
			order.put("ocode", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + order.get("oid"));
			order.put("uid", str(param, "duid").isEmpty() ? goods.get(0).get("uid") : str(param, "duid"));
			order.put("user", user.get("id"));
			order.put("mstatus", "1");
			order.put("type", num(bill.get("sum")) > 0 ? "0" : "1");
			order.put("paytype", str(param, "paytype"));
			order.putAll(bill);
			order.remove("good");
			order.put("goods", goods);
			order.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			order.put("address", address);
			order.put("description", str(param, "description"));
			server.table("orders").add(order);
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("oid", order.get("oid"));
			result.put("ordercode", order.get("ocode"));
			result.put("sum", order.get("type").equals("0") ? order.get("sum") : "0.00");
			result.put("usejf", order.get("usejf"));
			result.put("name", goods.get(0).get("name"));
			return ok(result);
		});
		server.on("PAYTYPE", param -> {
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("paymethod", payment().get("paytype"));
			return ok(result);
		});
		server.on("MPAY", param -> {
			Map<String, Object> user = server.user(param);
			Map<String, Object> order = server.row("orders", "ocode", str(param, "ordercode"));
			if (user == null || order == null || !order.get("user").equals(user.get("id")) || !order.get("type").equals("0")) {
				return code(1001);
			}
			if (num(user.get("money")) < num(order.get("sum"))) {
				return code(1002);
			}
			user.put("money", money(num(user.get("money")) - num(order.get("sum"))));
			Wallet.record(server, user, -num(order.get("sum")), "Order " + order.get("ocode"));
			Points.change(server, user, "1", num(order.get("getjf")));
			order.put("type", "1");
			return code(1000);
		});
		server.on("PRIVATE", param -> {
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("partner", payment().get("partner"));
			result.put("seller", payment().get("seller"));
			result.put("privateKey", Base64.getEncoder().encodeToString(merchant.getPrivate().getEncoded()));
			result.put("publicKey", Base64.getEncoder().encodeToString(merchant.getPublic().getEncoded()));
			return ok(result);
		});
		server.on("ALIPAY", param -> paid("orders", server.row("orders", "ocode", str(param, "ordercode")), param));
		server.on("RECALIPAY", param -> paid("recharges", server.row("recharges", "oid", str(param, "id")), param));
		server.on("WXPAY", param -> prepay(server.row("orders", "oid", str(param, "oid")), param));
		server.on("ONEREC", param -> prepay(server.row("recharges", "oid", str(param, "oid")), param));
		server.on("FREE", param -> list(server.table("recharge_tiers")));
		server.on("ADDREC", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null) {
				return code(1001);
			}
			for (Map<String, Object> tier : server.table("recharge_tiers")) {
				if (num(tier.get("recharge")) == num(str(param, "count")) && num(tier.get("free")) == num(str(param, "free"))) {
					Map<String, Object> recharge = new LinkedHashMap<String, Object>();
					recharge.put("oid", Cart.nextId(server.table("recharges"), "oid"));
					recharge.put("user", user.get("id"));
					recharge.put("count", money(num(tier.get("recharge"))));
					recharge.put("free", tier.get("free"));
					recharge.put("paytype", str(param, "paytype"));
					recharge.put("type", "0");
					server.table("recharges").add(recharge);
					return ok(recharge);
				}
			}
			return code(1002);
		});
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> payment() {
		return (Map<String, Object>) server.data.get("payment");
	}

	/** The row that holds a goods line's stock: its attribute, or the goods. */
	private Map<String, Object> stocked(Map<String, Object> line) {
		return Cart.variant(server, server.row("goods", "id", line.get("gid")), String.valueOf(line.get("pid")));
	}

	/**
	 * The goods lines of param "goods" ([{gid, count, pid}], unknown goods left out) and their
	 * totals: cash goods cost dprice (or price) and give their points, points goods cost their
	 * points plus price; freight unless the goods reach the free-shipping amount.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> bill(Map<String, Object> param) {
		List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
		double cash = 0, usejf = 0, getjf = 0;
		Object asked = param.get("goods");
		for (Map<String, Object> item : asked instanceof List ? (List<Map<String, Object>>) asked : new ArrayList<Map<String, Object>>()) {
			if (server.row("goods", "id", str(item, "gid")) != null && num(str(item, "count")) > 0) {
				Map<String, Object> line = Cart.line(server, str(item, "gid"), str(item, "pid"), str(item, "count"));
				double count = num(line.get("count"));
				boolean points = "1".equals(line.get("jifen"));
				cash += count * (points ? num(line.get("price")) : Points.price(line));
				usejf += points ? count * num(line.get("balance")) : 0;
				getjf += points ? 0 : count * num(line.get("balance"));
				goods.add(line);
			}
		}
		double kd = cash == 0 || cash >= num(payment().get("free_over")) ? 0 : num(payment().get("freight"));
		Map<String, Object> bill = new LinkedHashMap<String, Object>();
		bill.put("good", goods);
		bill.put("kd", money(kd));
		bill.put("sum", money(cash + kd));
		bill.put("usejf", text(usejf));
		bill.put("getjf", text(getjf));
		return bill;
	}

	/**
	 * An Alipay report for an order or a recharge of the user: "resultStatus={9000}" in data marks
	 * it paid (a recharge adds its amount and bonus to the balance); anything else leaves it unpaid.
	 */
	private Map<String, Object> paid(String table, Map<String, Object> row, Map<String, Object> param) {
		Map<String, Object> user = server.user(param);
		if (user == null || row == null || !row.get("user").equals(user.get("id"))) {
			return code(1001);
		}
		if (row.get("type").equals("0") && str(param, "data").contains("resultStatus={9000}")) {
			row.put("type", "1");
			if (table.equals("recharges")) {
				user.put("money", money(num(user.get("money")) + num(row.get("count")) + num(row.get("free"))));
				Wallet.record(server, user, num(row.get("count")) + num(row.get("free")), "Recharge");
			}
		}
		return code(1000);
	}

	/** The WeChat prepay of an unpaid order or recharge of the user, signed with the merchant key. */
	Map<String, Object> prepay(Map<String, Object> row, Map<String, Object> param) {
		Map<String, Object> user = server.user(param);
		if (user == null || row == null || !row.get("user").equals(user.get("id")) || !row.get("type").equals("0")) {
			return code(1001);
		}
		Map<String, Object> req = new LinkedHashMap<String, Object>();
		req.put("appid", payment().get("appid"));
		req.put("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())));
		req.put("package", "Sign=WXPay");
		req.put("partnerid", payment().get("mch_id"));
		// The prepayid is built here from the order id and the clock instead of coming from WeChat
		// Pay's unified order call, so WeChat Pay itself would not recognise it. Only the app-side
		// signature fields are produced.
		req.put("prepayid", "wx" + row.get("oid") + System.currentTimeMillis());
		req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, Object> field : req.entrySet()) {
			signed.append(field.getKey()).append('=').append(field.getValue()).append('&');
		}
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest((signed + "key=" + payment().get("key")).getBytes("UTF-8"));
			req.put("sign", String.format("%032X", new BigInteger(1, md5)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return ok(req);
	}
}
