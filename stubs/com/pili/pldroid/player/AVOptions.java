package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Pili player's options (the real player is not served by any registry). The
 * stand-in player reads "timeout" (connect, ms), "get-av-frame-timeout" (read, ms) and
 * "start-on-prepared" (1 = play as soon as prepared).
 */
public class AVOptions {

	private final Map<String, Integer> values = new HashMap<String, Integer>();

	public void setInteger(String key, int value) {
		values.put(key, value);
	}

	public int getInteger(String key, int defaultValue) {
		Integer value = values.get(key);
		return value == null ? defaultValue : value;
	}
}
