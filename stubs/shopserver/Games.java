package shopserver;

import static shopserver.ShopServer.code;
import static shopserver.ShopServer.list;
import static shopserver.ShopServer.num;
import static shopserver.ShopServer.pageNumber;
import static shopserver.ShopServer.send;
import static shopserver.ShopServer.str;
import static shopserver.ShopServer.text;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store's H5 games (stand-in part of the shop server; the games themselves are not rebuilt:
 * a round's link opens a plain page naming the game, the round and the player). A game
 * ("games") is played in rounds ("game_rounds") whose start and end are seconds counted from the
 * moment the state was seeded; a round is upcoming before its start, running until its end and
 * finished after it. GAMELIST answers the games (type "1": those whose rounds award points, each
 * with the points the user has won in it); GAMEROUND a game's rounds in one state (type "1"
 * running, "2" upcoming, "3" finished; `time` the seconds left until the end or the start; `link`
 * carries the user's token); GAMESCORE a round's ranking ("game_scores") by score, each rank
 * with the points it awards (the round's "prizes", from the first rank on). When a round is
 * seen finished, its prizes go to the players' points ledger, once.
 */
class Games {

	Games(final ShopServer server) {
		server.on("GAMELIST", param -> {
			Map<String, Object> user = server.user(param);
			settle(server);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> game : server.table("games")) {
				double won = 0;
				boolean prizes = false;
				for (Map<String, Object> round : rounds(server, game.get("id"))) {
					prizes |= !str(round, "prizes").isEmpty();
					List<Map<String, Object>> ranking = ranking(server, round);
					for (int i = 0; user != null && "1".equals(round.get("settled")) && i < ranking.size(); i++) {
						won += user.get("id").equals(ranking.get(i).get("user")) ? num(ranking.get(i).get("jifen")) : 0;
					}
				}
				if (prizes || !str(param, "type").equals("1")) {
					Map<String, Object> row = new LinkedHashMap<String, Object>(game);
					if (user != null) {
						row.put("jifen", text(won));
					}
					rows.add(row);
				}
			}
			return list(rows);
		});
		server.on("GAMEROUND", param -> {
			Map<String, Object> user = server.user(param);
			if (user == null) {
				return code(1001);
			}
			settle(server);
			long now = System.currentTimeMillis() / 1000;
			String type = str(param, "type");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> round : rounds(server, str(param, "id"))) {
				if (state(server, round).equals(type)) {
					found.add(round);
				}
			}
			// running rounds ending soonest first, upcoming ones starting soonest, finished ones latest first
			found.sort(Comparator.comparingLong(round -> type.equals("2") ? at(server, round, "start")
					: type.equals("1") ? at(server, round, "end") : -at(server, round, "end")));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> round : found) {
				long start = at(server, round, "start");
				long end = at(server, round, "end");
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("id", round.get("id"));
				row.put("rid", round.get("rid"));
				row.put("stime", format.format(new Date(start * 1000)));
				row.put("etime", format.format(new Date(end * 1000)));
				row.put("time", String.valueOf(type.equals("1") ? end - now : type.equals("2") ? start - now : 0));
				row.put("link", "{host}game/" + round.get("rid") + "?token=" + user.get("token"));
				rows.add(row);
			}
			return list(pageNumber(rows, str(param, "p"), 10));
		});
		server.on("GAMESCORE", param -> {
			Map<String, Object> round = server.row("game_rounds", "rid", str(param, "rid"));
			if (server.user(param) == null || round == null) {
				return code(1001);
			}
			settle(server);
			return list(pageNumber(ranking(server, round), str(param, "p"), 10));
		});
		server.onGet("GET /game/", (exchange, rest) -> {
			Map<String, Object> round = server.row("game_rounds", "rid", rest);
			String query = exchange.getRequestURI().getQuery();
			Map<String, Object> user = query == null ? null : server.row("users", "token", query.replace("token=", ""));
			if (round == null || user == null || str(user, "token").isEmpty()) {
				send(exchange, 403, "text/plain", "unknown round or player".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, Object> game = server.row("games", "id", round.get("game"));
			String page = "<html><body><h1>" + game.get("title") + "</h1><p>Round " + round.get("id") + "</p><p>Player "
					+ mask(str(user, "phone")) + "</p></body></html>";
			send(exchange, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
		});
	}

	/** The rounds of a game. */
	static List<Map<String, Object>> rounds(ShopServer server, Object game) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> round : server.table("game_rounds")) {
			if (String.valueOf(game).equals(round.get("game"))) {
				rows.add(round);
			}
		}
		return rows;
	}

	/** A time of the round (its "start" or "end") in seconds since 1970. */
	static long at(ShopServer server, Map<String, Object> round, String key) {
		return server.seeded / 1000 + (long) num(round.get(key));
	}

	/** "2" upcoming, "1" running or "3" finished, by the clock. */
	static String state(ShopServer server, Map<String, Object> round) {
		long now = System.currentTimeMillis() / 1000;
		return now < at(server, round, "start") ? "2" : now < at(server, round, "end") ? "1" : "3";
	}

	/** The round's players by score, best first, each with the points that the rank awards. */
	static List<Map<String, Object>> ranking(ShopServer server, Map<String, Object> round) {
		List<Map<String, Object>> scores = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> score : server.table("game_scores")) {
			if (score.get("rid").equals(round.get("rid"))) {
				scores.add(score);
			}
		}
		scores.sort(Comparator.comparingDouble(score -> -num(score.get("score"))));
		String[] prizes = str(round, "prizes").isEmpty() ? new String[0] : str(round, "prizes").split(",");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> score : scores) {
			Map<String, Object> user = server.row("users", "id", score.get("user"));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", String.valueOf(rows.size() + 1));
			row.put("user", score.get("user"));
			row.put("logo", user.get("logo"));
			row.put("phone", mask(str(user, "phone")));
			row.put("score", score.get("score"));
			row.put("jifen", rows.size() < prizes.length ? prizes[rows.size()] : "0");
			rows.add(row);
		}
		return rows;
	}

	/** Gives the prizes of every finished round not yet settled to its players' ledgers. */
	static void settle(ShopServer server) {
		for (Map<String, Object> round : server.table("game_rounds")) {
			if (state(server, round).equals("3") && !"1".equals(round.get("settled"))) {
				round.put("settled", "1");
				for (Map<String, Object> rank : ranking(server, round)) {
					if (num(rank.get("jifen")) > 0) {
						Points.change(server, server.row("users", "id", rank.get("user")), "1", num(rank.get("jifen")));
					}
				}
			}
		}
	}

	/** A phone as the lists show it: 138****0001. */
	static String mask(String phone) {
		return phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
	}
}
