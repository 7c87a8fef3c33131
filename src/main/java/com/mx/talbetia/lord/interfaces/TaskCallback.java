package com.mx.talbetia.lord.interfaces;

/**
 * What a task calls when it ends: onSucceed when the reply was read, onFailed on an error.
 */
public interface TaskCallback {

	public void onSucceed();

	public void onFailed();
}
