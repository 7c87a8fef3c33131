package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Changes (UPU) or resets (FORGETPWD) the password; the reply's code tells the outcome (1054, a
 * wrong SMS code, is kept like RegisterTask keeps it).
 */
public class ChangePassWordTask extends RegisterTask {

	public ChangePassWordTask(String preDialogMessage, Context context, ViewGroup view, String json, String URL) {
		super(preDialogMessage, context, view, json, URL);
	}
}
