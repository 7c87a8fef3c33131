/*
 * Holds one danmaku line's name, text and avatar exactly as given, including nulls. It never
 * changes after construction, which lets it sit safely in the manager's queue.
 */
package com.mx.talbetia.sdk.mediastreaming.animationdan;

/**
 * One danmaku line: who sent it, what it says and the sender's avatar.
 */
public class DanmakuEntity {

	private final String name;
	private final String content;
	private final String portrait;

	public DanmakuEntity(String name, String content, String portrait) {
		this.name = name;
		this.content = content;
		this.portrait = portrait;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getPortrait() {
		return portrait;
	}
}
