package com.mx.talbetia.lord.common.util.swipemenulistview;

/**
 * Fills the swipe menu of one row view type with its items.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
