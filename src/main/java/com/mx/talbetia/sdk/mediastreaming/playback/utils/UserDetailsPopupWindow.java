/*
 * Builds a focusable popup of the given height. It sends a LIVEUSERS request for room tid as soon
 * as it is constructed. When the task reports success with code 1000, the list gets an adapter
 * that reads the shared Database.LiveUserDetails. Until then the list stays empty.
 */
package com.mx.talbetia.sdk.mediastreaming.playback.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.liveTask.GetLiveUserDetailsTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.HashMap;

/**
 * The people in a live room (LIVEUSERS): the anchor first, then the viewers, each with avatar
 * and name.
 */
public class UserDetailsPopupWindow extends PopupWindow {

	private final Activity activity;
	private final ListView list;

	public UserDetailsPopupWindow(Activity activity, String tid, int height) {
		// The final true makes the popup focusable.
		super(LayoutInflater.from(activity).inflate(R.layout.live_user_details, null), ViewGroup.LayoutParams.MATCH_PARENT, height, true);
		this.activity = activity;
		list = (ListView) getContentView().findViewById(R.id.live_user_list);
		// A transparent background is set together with outside-touchable so that a touch outside
		// the popup can dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		// Cleared before the request so that a previous room's users cannot appear. The adapter is
		// only set after a successful reply.
		Database.LiveUserDetails = null;

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		param.put("tid", tid);
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("request", "LIVEUSERS");
		request.put("param", param);
		final GetLiveUserDetailsTask task = new GetLiveUserDetailsTask("", activity, null, JsonHelper.toJson(request), true,
				HttpURL.HTTP_LOGIN27);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Any other code, or onFailed, leaves the list without an adapter.
				if (task.code == 1000) {
					list.setAdapter(new UserAdapter());
				}
			}

			@Override
			public void onFailed() {
			}
		});
	}

	private class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Only created after code 1000, when the list is expected to be filled.
			return Database.LiveUserDetails.size();
		}

		@Override
		public Object getItem(int position) {
			return Database.LiveUserDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows and inflates only when none is offered.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.live_user_item, parent, false);
			}
			// A missing name or logo is shown as an empty string instead of "null".
			Object name = Database.LiveUserDetails.get(position).get("name");
			Object logo = Database.LiveUserDetails.get(position).get("logo");
			((TextView) convertView.findViewById(R.id.live_user_name)).setText(name == null ? "" : name.toString());
			ServiceDialog.setPicture(logo == null ? "" : logo.toString(), (ImageView) convertView.findViewById(R.id.live_user_logo),
					ImageView.ScaleType.CENTER_CROP);
			return convertView;
		}
	}
}
