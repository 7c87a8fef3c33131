/*
 * Lists shake prizes from SHAKELIST requests in a BaseAdapter over the records field, which a
 * PublicGetListTask reads and replaces through its shared() and share() hooks. onStart reloads
 * from the start with refresh set, so the list is fresh each time the screen comes back, such as
 * after an address is given. Scrolling to the end asks for the "DOWN" page after the last sid,
 * without refresh. loading stops overlapping requests, and more, false after a non-1000 code or a
 * failure, ends paging.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.PublicGetListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The prizes the user won by shaking (SHAKELIST, newest first, paged by the last sid); a prize
 * (gid) opens its delivery address in MyPBCheckOrderActivity (from "ShakeCOrderAddress", bid, sid).
 */
public class ShakeRecordListActivity extends BaseActivity {

	/**
	 * Null until the first answer; the adapter treats null as no rows.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> records;
	private ListView listView;
	private boolean loading = false, more = true;

	private final BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return records == null ? 0 : records.size();
		}

		public Object getItem(int position) {
			return records.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		// Rows reuse the given view when there is one and inflate shake_record_item otherwise;
		// every field is rebound each time.
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.shake_record_item, parent, false);
			}
			// The state text asks for an address only when aid is exactly ""; a missing aid, like
			// any other value, reads as address given.
			LinkedHashTreeMap<String, Object> row = records.get(position);
			ServiceDialog.setPicture(String.valueOf(row.get("picture")), (ImageView) view.findViewById(R.id.shake_record_picture),
					ImageView.ScaleType.FIT_CENTER);
			((TextView) view.findViewById(R.id.shake_record_name)).setText(String.valueOf(row.get("name")));
			((TextView) view.findViewById(R.id.shake_record_time)).setText(String.valueOf(row.get("addtime")));
			((TextView) view.findViewById(R.id.shake_record_state))
					.setText("".equals(row.get("aid")) ? R.string.shake_give_address : R.string.shake_address_given);
			return view;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_record_layout);
		findViewById(R.id.shake_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.shake_record_list);
		// The empty view shows while the count is 0, including before the first answer.
		listView.setEmptyView(findViewById(R.id.shake_record_empty));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ShakeRecordListActivity.this, MyPBCheckOrderActivity.class);
				intent.putExtra("from", "ShakeCOrderAddress");
				// The prize's gid goes in the "bid" extra, with its sid alongside, for the address
				// screen.
				intent.putExtra("bid", String.valueOf(records.get(position).get("gid")));
				intent.putExtra("sid", String.valueOf(records.get(position).get("sid")));
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int state) {
				if (state == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && more && !loading
						&& records != null && records.size() != 0) {
					// The last row's sid is the page key; refresh is false here, unlike the reload
					// in onStart.
					load(String.valueOf(records.get(records.size() - 1).get("sid")), "DOWN", false);
				}
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		load("", "", true);
	}

	private void load(String sid, String action, boolean refresh) {
		loading = true;
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		// Database.USER_MAP must already be set; its token is sent as is.
		param.put("token", Database.USER_MAP.get("token"));
		param.put("sid", sid);
		param.put("action", action);
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> json = new HashMap<String, Object>();
		json.put("request", "SHAKELIST");
		json.put("param", param);
		final PublicGetListTask task = new PublicGetListTask("", this, null, JsonHelper.toJson(json), refresh, HttpURL.HTTP_LOGIN23) {
			@Override
			protected ArrayList<LinkedHashTreeMap<String, Object>> shared() {
				return records;
			}

			@Override
			protected void share(ArrayList list) {
				records = list;
			}
		};
		task.execute(new TaskCallback() {
			public void onSucceed() {
				loading = false;
				// Any code but 1000 ends paging until a later load answers with 1000.
				more = task.code == 1000;
				// Redraws from whatever records now holds.
				adapter.notifyDataSetChanged();
			}

			public void onFailed() {
				loading = false;
				more = false;
			}
		});
	}
}
