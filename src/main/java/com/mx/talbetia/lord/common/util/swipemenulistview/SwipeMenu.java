package com.mx.talbetia.lord.common.util.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items that a swipe reveals behind the rows of one view type (the adapter's
 * getItemViewType).
 */
public class SwipeMenu {

	private final int viewType;
	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	SwipeMenu(int viewType) {
		this.viewType = viewType;
	}

	public int getViewType() {
		return viewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
