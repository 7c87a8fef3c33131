/*
 * Shows the signed-in account's gift records as a pull-to-refresh list in one of two modes, picked
 * by the "type" intent extra. Mode "1" fetches with the GLIST request; any other value fetches
 * with USERGIFT. onCreate reads the mode and binds the views, onStart fetches each time the screen
 * becomes visible, and a header pull fetches again. Both fetch methods post a JSON body through
 * PublicGetListTask; on result code 1000 they replace the whole adapter with a new
 * IRRecordListAdapter over the task's list, and otherwise show the empty-state panel.
 */
package com.mx.talbetia.sdk.mediastreaming.playback;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.PublicGetListTask;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.RoundImageView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyGiftBillListActivity extends BaseActivity implements View.OnClickListener {
	private View view_panicbuying;
	private RelativeLayout left_return_btn;
	private TextView the_title, title_name;
	private NewPullToRefreshView list_PullToRefreshView;
	private ListView listview;
	/**
	 * True while a pull-triggered fetch is in flight, so a second pull before the reply is
	 * ignored. Both callbacks of both fetch methods reset it; the fetches started in onStart never
	 * set it.
	 */
	private boolean start = false;
	private IRRecordListAdapter PBLAdapter;
	private RelativeLayout no_data;
	/**
	 * Only the exact string "1" selects the anchor branch, here in onStart, in the pull listener
	 * and in the adapter; any other value behaves as "2".
	 */
	private String type="2";//1：主播 2：用户

	/**
	 * Must run after setContentView in onCreate, because every lookup below reads the inflated
	 * layout.
	 */
	private void InitView() {
		view_panicbuying = findViewById(R.string.modify_the_address);
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		the_title = (TextView) findViewById(com.mx.store65198.R.id.the_title);
		title_name = (TextView) findViewById(com.mx.store65198.R.id.title_name);
		no_data = (RelativeLayout) findViewById(R.string.contact_canot_empty);
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.string.phone_number_canot_empty);
		listview = (ListView) findViewById(R.string.address_cannot_empty);

		view_panicbuying.setBackgroundColor(Database.colorvalue_background_main);

		title_name.setVisibility(View.GONE);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.id.my_about_us));

		left_return_btn.setOnClickListener(this);

		// A pull passes an empty url, a null root view and true for the loading flag. The onStart
		// fetch instead passes a resource url, the page root and false.
		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// The flag is set before the request goes out and cleared only in the callbacks,
				// which keeps pulls from stacking requests.
				if (!start) {
					start = true;
					if(type.equals("1")){
						getAnchorGoodsList("", Constant.UID, "", "", null, true);
					}else{
						getGoodsList("", Constant.UID, "", "", null, true);
					}
				}
			}
		});
	}

	/**
	 * 获取主播礼物列表
	 */
	@SuppressWarnings("unused")
	public void getAnchorGoodsList(String keyword, String uid,
                                   String filter, String url, final ViewGroup rootview,
                                   boolean setLoadingprocess) {
		// Builds {"request":"GLIST","param":{"uid","cid","versioncode"}}, with cid taken from
		// Database.USER_MAP, and serialises it with JsonHelper.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("cid", Database.USER_MAP.get("cid"));
		map.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("request", "GLIST");
		maps.put("param", map);
		String stringdata = JsonHelper.toJson(maps);
		final PublicGetListTask getIRListTask = new PublicGetListTask(url,
				MyGiftBillListActivity.this, rootview, stringdata, setLoadingprocess,
				HttpURL.HTTP_LOGIN27);
		getIRListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// The spinner is stopped and the guard cleared before the code check, so every
				// reply, good or bad, allows the next pull.
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				// Only code 1000 counts as data, and a new adapter is built over the task's list
				// on each success.
				if (getIRListTask.code == 1000) {
					no_data.setVisibility(View.GONE);
					PBLAdapter = new IRRecordListAdapter(
							MyGiftBillListActivity.this,
							getIRListTask.PUBLIC_LIST,type);
					listview.setAdapter(PBLAdapter);
				} else {
					// Any other code leaves the previous adapter set on the list and makes the
					// empty-state panel visible.
					no_data.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed() {
				// Failure shows a toast, stops the spinner, shows the empty panel and clears the
				// guard, which matches the non-1000 path plus the toast.
				Toast.makeText(MyGiftBillListActivity.this,
						getResources().getString(R.id.content),
						Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				no_data.setVisibility(View.VISIBLE);
				start = false;
			}
		});
	}

	/**
	 * 获取用户礼物列表
	 */
	@SuppressWarnings("unused")
	public void getGoodsList(String keyword, String uid,
							 String filter, String url, final ViewGroup rootview,
							 boolean setLoadingprocess) {
		// Same request shape as getAnchorGoodsList, but with request "USERGIFT" and the USER_MAP
		// "cid" value sent under the key "aid".
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("aid", Database.USER_MAP.get("cid"));
		map.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("request", "USERGIFT");
		maps.put("param", map);
		String stringdata = JsonHelper.toJson(maps);
		final PublicGetListTask getIRListTask = new PublicGetListTask(url,
				MyGiftBillListActivity.this, rootview, stringdata, setLoadingprocess,
				HttpURL.HTTP_LOGIN27);
		getIRListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Reply handling matches getAnchorGoodsList step for step: stop the spinner, clear
				// the guard, then branch on code 1000.
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				if (getIRListTask.code == 1000) {
					no_data.setVisibility(View.GONE);
					PBLAdapter = new IRRecordListAdapter(
							MyGiftBillListActivity.this,
							getIRListTask.PUBLIC_LIST,type);
					listview.setAdapter(PBLAdapter);
				} else {
					no_data.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(MyGiftBillListActivity.this,
						getResources().getString(R.id.content),
						Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				no_data.setVisibility(View.VISIBLE);
				start = false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button's id is handled. It plays the 0.75 zoom animation on the button and
		// then finishes the activity straight away.
		switch (v.getId()) {
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:// 返回按钮
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn,
					0.75F);
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiniu_bean_recharge_lay);
		// The shared static list is set to null here, before the first fetch, and again in
		// onDestroy.
		Database.PUBLIC_LIST = null;
		// A null or empty extra keeps the default "2". For example, an intent with type "1"
		// switches every branch to anchor mode before InitView and onStart run.
		if (getIntent().getStringExtra("type") != null&&!getIntent().getStringExtra("type").equals("")) {
			type = getIntent().getStringExtra("type");
		}
		InitView();
	}

	@Override
	protected void onDestroy() {
		Database.PUBLIC_LIST = null;
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// Runs on every onStart, so coming back to this screen from another activity fetches the
		// list again.
		if(type.equals("1")){
			getAnchorGoodsList("", Constant.UID, "", getResources()
							.getString(R.id.layout),
					(ViewGroup) view_panicbuying, false);
		}else{
			getGoodsList("", Constant.UID, "", getResources()
							.getString(R.id.layout),
					(ViewGroup) view_panicbuying, false);
		}
		super.onStart();
	}

	/**
	 * Binds each record map to one row. The type decides the title text and whether the name comes
	 * from "phone" or "name".
	 */
	class IRRecordListAdapter extends BaseAdapter {
		private Context context = null;
		private LayoutInflater mInflater = null;
		private ArrayList<LinkedHashTreeMap<String, Object>> list = null;
		private String type;

		public IRRecordListAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list,String type) {
			this.context = context;
			this.list = list;
			this.type=type;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows for it.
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
			ViewHolder holder;
			// View-holder pattern: the child lookups run once per inflated row and are stored in
			// its tag, and recycled rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.qiniu_mysiftbill_item, null);
				holder.image_anchor = (RoundImageView) convertView
						.findViewById(com.mx.store65198.R.id.image_anchor);
				holder.image = (ImageView) convertView
						.findViewById(R.string.hot_this_week);
				holder.name_anchor = (TextView) convertView
						.findViewById(com.mx.store65198.R.id.name_anchor);
				holder.name = (TextView) convertView
						.findViewById(cn.sharesdk.R.string.ssdk_pocket);
				holder.price = (TextView) convertView
						.findViewById(R.string.rc_notification_ticker_text);
				holder.time = (TextView) convertView
						.findViewById(com.mx.store65198.R.id.time);
				holder.title = (TextView) convertView
						.findViewById(cn.sharesdk.R.string.ssdk_share_to_qzone_default);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 名字
			if(type.equals("1")){
				// Anchor mode shows the "phone" field passed through ServiceDialog.dosubtext; user
				// mode shows "name" as it is. Each text is set only when its key holds a non-null,
				// non-empty value.
				holder.title.setText(getResources().getString(R.id.cost_integral));
				if (list!=null&&!list.equals("")&&list.get(position).get("phone") != null&&!list.get(position).get("phone").equals("")) {
					String dosageText = list.get(position).get("phone").toString();
					holder.name_anchor.setText("" +ServiceDialog.dosubtext(dosageText));
				}
			}else{
				holder.title.setText(getResources().getString(R.id.cost_integral_unit));
				if (list!=null&&!list.equals("")&&list.get(position).get("name") != null&&!list.get(position).get("name").equals("")) {
					holder.name_anchor.setText("" +list.get(position).get("name").toString());
				}
			}
			if (list!=null&&!list.equals("")&&list.get(position).get("gname") != null&&!list.get(position).get("gname").equals("")) {
				holder.name.setText("" +list.get(position).get("gname").toString());
			}
			if (list!=null&&!list.equals("")&&list.get(position).get("gbeans") != null&&!list.get(position).get("gbeans").equals("")) {
				// The bean count is parsed as a float and cast to int, which truncates toward
				// zero: "12.7" shows as 12 followed by the unit string. The value must be numeric
				// text, or parseFloat throws NumberFormatException.
				int gbeans = (int) Float.parseFloat(list.get(position).get("gbeans").toString());
				holder.price.setText("" +gbeans+ context.getResources()
						.getString(R.id.my_about_us_img));
			}
			// 主播头像
			ServiceDialog.setPicture((list!=null&&!list.equals("")&&list.get(position).get("logo") != null
					&&!list.get(position).get("logo").equals(""))?list.get(position).get("logo").toString():""
					,holder.image_anchor, ImageView.ScaleType.CENTER_CROP);
			// A missing or empty "logo" or "gimg" becomes "", so setPicture is called for both
			// images on every row. The avatar uses CENTER_CROP and the gift image uses FIT_CENTER.
			ServiceDialog.setPicture((list!=null&&!list.equals("")&&list.get(position).get("gimg") != null
					&&!list.get(position).get("gimg").equals(""))?list.get(position).get("gimg").toString():""
					,holder.image, ImageView.ScaleType.FIT_CENTER);
			// The time text is a resource prefix followed by ServiceDialog.timesOne applied to the
			// raw "addtime" value.
			if (list!=null&&!list.equals("")&&list.get(position).get("addtime") != null&&!list.get(position).get("addtime").equals("")) {
				String timesOne = list.get(position).get("addtime").toString();
				holder.time.setText(context.getResources().getString(
						R.id.line3)+ ServiceDialog.timesOne(timesOne));
			}

			return convertView;
		}

		/**
		 * Holds one row's child views so that getView fills recycled rows without repeating the
		 * findViewById calls.
		 */
		public class ViewHolder {
			public RoundImageView image_anchor;
			public ImageView image;
			public TextView name_anchor;
			public TextView name;
			public TextView price;
			public TextView time;
			public TextView title;
		}
	}
}
