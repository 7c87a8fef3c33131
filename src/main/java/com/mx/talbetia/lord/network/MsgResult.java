package com.mx.talbetia.lord.network;

import com.mx.talbetia.lord.interfaces.TaskCallback;

/**
 * The outcome of a task's background work.
 */
public class MsgResult {

	public boolean successed;
	public TaskCallback taskCallback;
	public Exception exception;
}
