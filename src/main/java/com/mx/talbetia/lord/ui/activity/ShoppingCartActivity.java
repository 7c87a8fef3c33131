/*
 * Shows the shopping-cart page as a screen of its own. onCreate and onResume register this
 * activity in Database.currentActivity. The cart fragment is added to the home layout's content
 * area, or reused if it is already there. The activity then listens for the cart's click, which
 * closes the screen.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.mx.talbetia.lord.constant.Database;
import com.mx.store4247.R;

/**
 * The cart as a screen of its own: it holds the cart page; "go shopping" closes it.
 */
public class ShoppingCartActivity extends FragmentActivity implements FragmentShoppingCart.ShoppingCartClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Kept before the lookup: after a re-creation, super.onCreate restores the earlier
		// fragment, so findFragmentById finds it and no second cart is added.
		super.onCreate(savedInstanceState);
		Database.currentActivity = this;
		setContentView(R.layout.activity_home);
		FragmentShoppingCart cart = (FragmentShoppingCart) getSupportFragmentManager().findFragmentById(R.id.home_content);
		if (cart == null) {
			cart = FragmentShoppingCart.newInstance(0);
			getSupportFragmentManager().beginTransaction().add(R.id.home_content, cart).commit();
		}
		// Set every time, because a restored fragment does not keep the listener of the activity
		// it belonged to before.
		cart.setShoppingCartClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again here because another screen may have replaced the value while this one was in
		// the background.
		Database.currentActivity = this;
	}

	@Override
	public void onShoppingCartClick(int where) {
		// The value of where is not used: any click from the cart closes this screen and returns
		// to the one below it.
		finish();
	}
}
