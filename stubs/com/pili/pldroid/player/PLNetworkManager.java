package com.pili.pldroid.player;

import android.content.Context;

import java.net.UnknownHostException;

/**
 * Stand-in for the Pili player's DNS cache service (the real player is not served by any
 * registry): nothing is cached; the playback domains are only checked to be names, and names are
 * resolved when a stream is opened.
 */
public class PLNetworkManager {

	private static final PLNetworkManager instance = new PLNetworkManager();

	public static PLNetworkManager getInstance() {
		return instance;
	}

	public void startDnsCacheService(Context context, String[] names) throws UnknownHostException {
		for (String name : names) {
			if (name == null || name.isEmpty()) {
				throw new UnknownHostException(String.valueOf(name));
			}
		}
	}

	public void stopDnsCacheService(Context context) {
	}
}
