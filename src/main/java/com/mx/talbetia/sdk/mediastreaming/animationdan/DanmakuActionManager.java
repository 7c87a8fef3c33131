/*
 * Keeps a FIFO queue of waiting lines and a list of channels. addDanmu queues a line and tries to
 * place it. A channel calls looper when its line has finished, so queued lines keep flowing
 * without a timer. Lines are always started in the order they arrived.
 */
package com.mx.talbetia.sdk.mediastreaming.animationdan;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Hands the waiting danmaku lines, oldest first, to whichever channel is free.
 */
public class DanmakuActionManager {

	private final List<DanmakuChannel> channels = new ArrayList<DanmakuChannel>();
	private final LinkedList<DanmakuEntity> waiting = new LinkedList<DanmakuEntity>();

	public void addChannel(DanmakuChannel channel) {
		channels.add(channel);
	}

	public void addDanmu(DanmakuEntity entity) {
		waiting.add(entity);
		looper();
	}

	/** Starts the next waiting lines on the free channels; a channel calls it when it is done. */
	public void looper() {
		// Each pass gives one line to each free channel and skips busy ones. For example, with two
		// channels, one busy, and three lines waiting, one line starts and two stay queued.
		for (DanmakuChannel channel : channels) {
			if (waiting.isEmpty()) {
				return;
			}
			if (!channel.isRunning()) {
				channel.mStartAnimation(waiting.poll());
			}
		}
	}
}
