/*
 * Lists the user's collected goods and removes one on request. A remove tap builds a UFD request,
 * runs it through DeleteCollectionTask, and only on success drops the entry from the list and
 * redraws; on failure the list is left unchanged and a toast shows.
 */
package com.mx.talbetia.lord.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.collectionTask.DeleteCollectionTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The collected goods: picture, name and price, and a button that removes the entry (UFD through
 * DeleteCollectionTask); when the last one goes, the screen's no_send_own view shows.
 */
public class CollectionAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<LinkedHashTreeMap<String, String>> list;

	public CollectionAdapter(Context context, ArrayList<LinkedHashTreeMap<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated once per recycled view; every field and the listener below are set
			// again on each bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.collection_item, parent, false);
		}
		final LinkedHashTreeMap<String, String> item = list.get(position);
		ServiceDialog.setPicture(item.get("picture"), (ImageView) convertView.findViewById(R.id.collection_picture),
				ImageView.ScaleType.CENTER_CROP);
		((TextView) convertView.findViewById(R.id.collection_name)).setText(item.get("name"));
		((TextView) convertView.findViewById(R.id.collection_price)).setText(item.get("price"));
		// The listener is replaced on every bind so a recycled view always removes the item it now
		// shows, not the one it showed before.
		convertView.findViewById(R.id.collection_remove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remove(item);
			}
		});
		return convertView;
	}

	/**
	 * Builds {"request":"UFD","param":{uid, token, id, versioncode}} from the shared user data and
	 * the item's id.
	 */
	private void remove(final LinkedHashTreeMap<String, String> item) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("id", item.get("id"));
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("request", "UFD");
		request.put("param", param);
		new DeleteCollectionTask("", context, null, JsonHelper.toJson(request)).execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Removes by equality, so with two equal maps in the list the first one goes,
				// which may not be the tapped row.
				list.remove(item);
				notifyDataSetChanged();
				// Checked only after the removal, so the empty-list view shows exactly when the
				// last item is gone.
				if (list.isEmpty()) {
					((Activity) context).findViewById(R.string.no_send_own).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed() {
				// The item stays in the list, so the user can tap remove again.
				Toast.makeText(context, context.getString(R.string.collection_remove_failed), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
