package com.pili.pldroid.player;

import android.content.Context;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Pili player's DNS cache service (the real player is not served by any
 * registry): it only keeps the list of playback domains while the service is on; names are
 * resolved when a stream is opened.
 */
public class PLNetworkManager {

	private static final PLNetworkManager instance = new PLNetworkManager();
	private final List<String> domains = new ArrayList<String>();

	public static PLNetworkManager getInstance() {
		return instance;
	}

	public synchronized void startDnsCacheService(Context context, String[] names) throws UnknownHostException {
		for (String name : names) {
			if (name == null || name.isEmpty()) {
				throw new UnknownHostException(String.valueOf(name));
			}
		}
		domains.clear();
		domains.addAll(Arrays.asList(names));
	}

	public synchronized void stopDnsCacheService(Context context) {
		domains.clear();
	}
}
