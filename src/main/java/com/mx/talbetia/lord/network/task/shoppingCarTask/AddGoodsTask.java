/*
 * Adds to the cart through PublicGetTask and turns any reply code other than 1000 into an
 * exception from getData.
 */
package com.mx.talbetia.lord.network.task.shoppingCarTask;

import android.content.Context;
import android.view.ViewGroup;

import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.PublicGetTask;

/**
 * Adds a goods to the cart (UCA); any answer but 1000 ends the task as failed.
 */
public class AddGoodsTask extends PublicGetTask {

	public AddGoodsTask(String preDialogMessage, Context context, ViewGroup view, String json) {
		super(preDialogMessage, context, view, json, HttpURL.HTTP_LOGIN3);
	}

	@Override
	public void getData() throws Exception {
		super.getData();
		// The message carries the code: a 1001 reply, for example, throws "UCA 1001".
		if (code != 1000) {
			throw new Exception("UCA " + code);
		}
	}
}
