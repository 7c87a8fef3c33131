/*
 * Sets the list up in its constructor: it always scrolls to the bottom when rows are added, stacks
 * rows from the bottom, and draws no dividers.
 */
package com.mx.talbetia.sdk.rongimlibchatroom.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The live room's chat: a list that keeps its newest line in view.
 */
public class ChatListView extends ListView {

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTranscriptMode(TRANSCRIPT_MODE_ALWAYS_SCROLL);
		setStackFromBottom(true);
		setDivider(null);
	}
}
