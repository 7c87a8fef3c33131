/*
 * A plain PublicGetTask whose endpoint the caller passes in. It does nothing beyond the base
 * class's parsing and adds no state of its own.
 */
package com.mx.talbetia.lord.network.task.orderTask;

import android.content.Context;
import android.view.ViewGroup;

import com.mx.talbetia.lord.network.task.PublicGetTask;

/**
 * Pays an order from the balance or the points (MPAY); the reply's code tells the outcome.
 */
public class ChangePaymentTask extends PublicGetTask {

	public ChangePaymentTask(String preDialogMessage, Context context, ViewGroup view, String json, String URL) {
		super(preDialogMessage, context, view, json, URL);
	}
}
