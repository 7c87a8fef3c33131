/*
 * Sends a request to HttpURL.HTTP_LOGIN14 through PublicGetTask and exposes the reply map as a Map
 * of strings.
 */
package com.mx.talbetia.lord.network.task.orderTask;

import android.content.Context;
import android.view.ViewGroup;

import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.PublicGetTask;

import java.util.Map;

/**
 * The object store's credentials (OSS: endpoint, accessKeyId, accessKeySecret, bucket) in
 * OSS_PRIVATE_DATA; also posts what was uploaded there (ADDSUN), where only code is read.
 */
public class OSSPrivateDataTask extends PublicGetTask {

	/**
	 * An unchecked raw cast of PUBLIC_MAP: a value that is not a string fails only when read as
	 * String. It is null when there was no map.
	 */
	public Map<String, String> OSS_PRIVATE_DATA;

	public OSSPrivateDataTask(String preDialogMessage, Context context, ViewGroup view, String json) {
		super(preDialogMessage, context, view, json, HttpURL.HTTP_LOGIN14);
	}

	@Override
	public void getData() throws Exception {
		super.getData();
		OSS_PRIVATE_DATA = (Map) PUBLIC_MAP;
	}
}
