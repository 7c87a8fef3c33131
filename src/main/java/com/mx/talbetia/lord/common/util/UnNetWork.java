/*
 * Adds or removes a centred network-unavailable notice in a container. The notice is found again
 * by its tag, so calls can repeat: it is added once while data is empty and the device is offline,
 * and removed as soon as either stops being true.
 */
package com.mx.talbetia.lord.common.util;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.sdk.mediastreaming.playback.utils.Utils;
import com.mx.store4247.R;

import java.util.Collection;
import java.util.Map;

/**
 * Shows a "network unavailable" notice in a container while its data could not be loaded for
 * want of a network.
 */
public class UnNetWork {

	private static final String TAG = "UnNetWork";

	/**
	 * root holds the container (the current activity when null); the notice shows while data is
	 * null or empty and the network is unavailable, and goes once data is there or the network is
	 * back. An empty answer from the server shows no notice.
	 */
	public void setNetWorkParameter(View root, int containerId, Object data, int mode) {
		// With a null root the lookup uses the activity recorded in Database.currentActivity.
		View found = root != null ? root.findViewById(containerId) : Database.currentActivity.findViewById(containerId);
		// Does nothing when the id is missing or is not a container.
		if (!(found instanceof ViewGroup)) {
			return;
		}
		ViewGroup container = (ViewGroup) found;
		// Finding the notice by tag keeps repeated calls from adding a second one.
		View notice = container.findViewWithTag(TAG);
		// Only null, an empty collection or an empty map counts as empty; anything else, even an
		// empty string, counts as data.
		boolean empty = data == null || (data instanceof Collection && ((Collection<?>) data).isEmpty())
				|| (data instanceof Map && ((Map<?, ?>) data).isEmpty());
		// The network is checked only when data is empty, and only that case can show the notice.
		boolean offline = empty && !Utils.isNetworkAvailable(container.getContext());
		if (offline && notice == null) {
			TextView text = new TextView(container.getContext());
			text.setTag(TAG);
			text.setGravity(Gravity.CENTER);
			text.setText(R.string.network_unavailable);
			container.addView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else if (!offline && notice != null) {
			container.removeView(notice);
		}
	}
}
