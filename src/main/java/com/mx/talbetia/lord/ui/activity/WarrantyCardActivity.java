/*
 * Shows the user's warranty cards in a list of expandable rows. The "from" extra decides whether
 * anything is fetched: only "myactivity" triggers a WarrantyCardDetailTask. The task sends a JSON
 * request built from the uid, login token and version code. On success, result code 1001 shows the
 * no-card button and hides the list, while 1000 hides the button and fills the list through
 * MyAdapter. Each row can expand a record log, built once per bind from its "m_log" entries, and
 * collapse it again with a button. After every success or failure the result is passed to
 * UnNetWork.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.R;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.WarrantyCardDetailTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WarrantyCardActivity extends BaseActivity implements View.OnClickListener{
	
    private View top;
    private Button no_warranty_card;
    private ListView listView;
    private MyAdapter adapter;
    /**
     * Taken from the "from" extra; it controls the fetch in initview and the row count in
     * MyAdapter.
     */
    private String FROM;
    /**
     * Set from the task result in onSucceed; the first adapter is built over this list reference.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> WARRANTY_CARD = null;
    private UnNetWork netWork;
    
	private RelativeLayout left_return_btn;
	private TextView the_title,title_name;

	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.store4247.R.layout.warranty_card);	
		 // Callers must supply a String "from" extra, because initview calls equals on it.
		 FROM = (String)getIntent().getExtras().get("from");//判断是从卖场那个界面跳转的
		initview();
	}
	
	private void initview() {
		top = findViewById(R.string.ssdk_twitter);  
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);		
        left_return_btn = (RelativeLayout)findViewById(R.string.ssdk_neteasemicroblog);
        left_return_btn.setVisibility(View.VISIBLE);
        the_title = (TextView)findViewById(com.mx.store65198.R.id.the_title);
        the_title.setVisibility(View.VISIBLE);
        the_title.setText(getResources().getString(com.mx.store4247.R.id.single_goods_content));
        title_name = (TextView)findViewById(com.mx.store65198.R.id.title_name);
        title_name.setVisibility(View.GONE);
        listView = (ListView)findViewById(com.mx.store65198.R.id.result_bxk_listview);
        no_warranty_card = (Button)findViewById(com.mx.store65198.R.id.no_warranty_card);
        
        // Only this value triggers a fetch; for any other value the list and button keep their
        // layout defaults.
        if(FROM.equals("myactivity")){
    		String token = "";
    		// The token is used only when USER_MAP holds a non-empty "token".
    		if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
    			token = Database.USER_MAP.get("token");
    		}
    		getWarrantyCardDetails("", Constant.UID, token,getResources().getString(com.mx.store4247.R.id.layout), null);
    	}
        
        left_return_btn.setOnClickListener(this);;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.ssdk_neteasemicroblog:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
			default:
			break;
		}
	}
    
  //获取保修卡详情
  	public void getWarrantyCardDetails(String url, String uid, String token, String access_token, ViewGroup group) {
  		// netWork is created on the first call and reused afterwards.
  		if (netWork == null) {
  			netWork = new UnNetWork();
  		}
  		Map<String, Object> param_data = new HashMap<String, Object>();
  		param_data.put("uid", uid);
  		param_data.put("token", token);
  		param_data.put("versioncode", Constant.VERSIONCODE);
  		Map<String, Object> json = new HashMap<String, Object>();
  		json.put("request", "UFIXS");
  		json.put("param", param_data);
  		String myJson = JsonHelper.toJson(json);		 
  		// Declared final so the anonymous callback can read the task's result fields after it
  		// completes.
  		final WarrantyCardDetailTask warrantyCardDetailTask = new WarrantyCardDetailTask("",this, (ViewGroup) findViewById(com.mx.store65198.R.id.warranty_card),myJson);
  		TaskCallback taskCallback = new TaskCallback() {
  			@Override
  			public void onSucceed() {
  				// The result is stored before the code checks so setNetWorkParameter receives it
  				// in every branch; a code other than 1000 or 1001 changes neither view's
  				// visibility.
  				WARRANTY_CARD = warrantyCardDetailTask.WARRANTY_CARD;
  				if(warrantyCardDetailTask.code == 1001){
  					no_warranty_card.setVisibility(View.VISIBLE);
  					listView.setVisibility(View.GONE);
  				}else if(warrantyCardDetailTask.code == 1000){
  					no_warranty_card.setVisibility(View.GONE);
  					listView.setVisibility(View.VISIBLE);
  					// The first successful load creates the adapter; later loads only notify it.
  					if(null == adapter){
  						adapter = new MyAdapter(WarrantyCardActivity.this, WARRANTY_CARD, FROM);
  						listView.setAdapter(adapter);
  					}else{
  						adapter.notifyDataSetChanged();
  					}
  				}
  				// Called with the same arguments as in onFailed, so UnNetWork is informed
  				// whichever way the task ends.
  				netWork.setNetWorkParameter(null,com.mx.store65198.R.id.warranty_card,WARRANTY_CARD,1);
  			}

  			@Override
  			public void onFailed() {
  				// On failure the empty-state button replaces the list and a short toast is shown.
  				no_warranty_card.setVisibility(View.VISIBLE);
  				listView.setVisibility(View.GONE);
  				Toast.makeText(WarrantyCardActivity.this, getResources().getString(com.mx.store4247.R.id.income), Toast.LENGTH_SHORT).show();
  				netWork.setNetWorkParameter(null,com.mx.store65198.R.id.warranty_card,WARRANTY_CARD,1);
  			}

  		};
  		warrantyCardDetailTask.execute(taskCallback);
  	}
	
	/**
	 * Adapter over the warranty card maps; `from` only changes how many rows are reported.
	 */
	class MyAdapter extends BaseAdapter {
		
		private ArrayList<LinkedHashTreeMap<String, Object>> list;
		private LayoutInflater mInflater = null;
		private String from;
		public MyAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list,String from) {
			mInflater = LayoutInflater.from(context);
			this.list = list;
			this.from = from;
		}

		@Override
		public int getCount() {
			int count = 0;
			// For "qrcode", at most one row is shown: a list of 3 cards gives a count of 1. For
			// any other source, the count is the list size. A null list gives 0 in both cases.
			if(from.equals("qrcode")){
				if(list != null){
					count = 1;
				}
			}else{
				if(list != null){
					count = list.size();
				}
			}
			return count;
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
			// Standard holder pattern: a row is inflated once, and its child views are cached in
			// the tag for recycled rows.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(com.mx.store4247.R.layout.warranty_card_children,null);
				viewHolder.image_view = (ImageView)convertView.findViewById(com.mx.store65198.R.id.image_view);
				viewHolder.product_name = (TextView)convertView.findViewById(com.mx.store65198.R.id.product_name);
				viewHolder.product_labeling = (TextView)convertView.findViewById(com.mx.store65198.R.id.product_labeling);
				viewHolder.starting_time = (TextView)convertView.findViewById(com.mx.store65198.R.id.starting_time);
				viewHolder.warranty_time = (TextView)convertView.findViewById(com.mx.store65198.R.id.warranty_time);
				viewHolder.product_description = (TextView)convertView.findViewById(com.mx.store65198.R.id.product_description);
				viewHolder.warranty_record = (TextView)convertView.findViewById(com.mx.store65198.R.id.warranty_record);
				viewHolder.warranty_record_lay = (LinearLayout)convertView.findViewById(com.mx.store65198.R.id.warranty_record_lay);
				viewHolder.have_record = (LinearLayout)convertView.findViewById(com.mx.store65198.R.id.have_record);
				viewHolder.but_hidden = (Button)convertView.findViewById(com.mx.store65198.R.id.but_hidden);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each bind resets the record toggle to its collapsed look, because a recycled row may
			// still be expanded from its earlier position.
			viewHolder.warranty_record.setText(getResources().getString(com.mx.store4247.R.id.nointegral_text));
			viewHolder.warranty_record.setBackgroundResource(com.mx.store4247.R.drawable.my_list_selector_orange);
			viewHolder.warranty_record.setTextColor(0xff838281);
			viewHolder.warranty_record_lay.setVisibility(View.GONE);
			
			//商品名称
			if(list.get(position).get("goods_name") != null){
				viewHolder.product_name.setText(String.valueOf(list.get(position).get("goods_name")));
			}
			
			if(list.get(position).get("good_unique") != null){
				viewHolder.product_labeling.setText(String.valueOf(list.get(position).get("good_unique")));
			}
			
			//开始时间
			if(list.get(position).get("addtime") != null){
				viewHolder.starting_time.setText(String.valueOf(list.get(position).get("addtime")));
			}
			
			//保修期
			if(list.get(position).get("warrant") != null){
				// The warranty period is parsed as a float and truncated, so "12.0" and "12.7"
				// both show as 12, followed by a tab and a unit string.
				int valueOty = (int)Float.parseFloat(String.valueOf(list.get(position).get("warrant")));
				viewHolder.warranty_time.setText(valueOty+"\t"+getResources().getString(com.mx.store4247.R.id.detail_send_integral));
			}
			
			//商品描述
			if(list.get(position).get("description") != null){
				viewHolder.product_description.setText(String.valueOf(list.get(position).get("description")));
			}
			
			// Clears the previous icon before the online or offline choice below.
			viewHolder.image_view.setImageResource(0);
			// A "gid" of exactly 0 shows the offline icon; a missing "gid" or any other number
			// shows the online icon.
			if (list.get(position).get("gid") != null
					&& Integer.valueOf(String.valueOf(list.get(position).get("gid"))) == 0) {// 离线
				viewHolder.image_view.setImageResource(com.mx.store4247.R.drawable.offline);
			} else {// 在线
				viewHolder.image_view.setImageResource(com.mx.store4247.R.drawable.online);
			}
			// m_log stays null unless the row has a non-empty "m_log" list; an empty list is also
			// turned into null, so addGoods shows the no-record placeholder.
			ArrayList<LinkedHashTreeMap<String, Object>> m_log = null;
			if (list.get(position).get("m_log") != null && !list.get(position).get("m_log").equals("")) {
				LinkedHashTreeMap<String, Object> map = list.get(position);
				if(null == map){
					
				}else if(map.equals("")){
	    			
				}else{
					m_log = (ArrayList<LinkedHashTreeMap<String, Object>>) map.get("m_log");
					if(m_log.size() <= 0){
						m_log = null;
					}
				}
	    	}
			// Empties the record container so a recycled row does not keep the previous row's
			// records; addGoods refills it only on expand.
			viewHolder.have_record.removeAllViews();
			addGoods(m_log,viewHolder.warranty_record, viewHolder.warranty_record_lay, viewHolder.have_record, viewHolder.but_hidden);
			return convertView;
		}
		
		/**
		 * Wires one row's toggle: tapping the text expands the detail area and builds the records,
		 * and tapping the button collapses it.
		 */
		public void addGoods(final ArrayList<LinkedHashTreeMap<String, Object>> record,final TextView layout,final LinearLayout detailLayout,final LinearLayout have_record,Button button){
			layout.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("unchecked")
				public void onClick(View view) {
					layout.setText(getResources().getString(com.mx.store4247.R.id.integral_details_title));
					layout.setBackgroundColor(0xffcccccc);
					layout.setTextColor(0xffffffff);
					detailLayout.setVisibility(View.VISIBLE);
					View item_view = null;
					// With no records, a single placeholder row is added, but only while the
					// container is empty, so repeated taps do not stack placeholders.
					if(record == null || record.equals("")){
						if (have_record.getChildCount() <= 0) {
							item_view = getLayoutInflater().inflate(com.mx.store4247.R.layout.warranty_card_record, null);
							TextView no_record_warranty = (TextView)item_view.findViewById(com.mx.store65198.R.id.no_record_warranty);
							no_record_warranty.setVisibility(View.VISIBLE);
							no_record_warranty.setText(getResources().getString(com.mx.store4247.R.id.headlan_title));
							have_record.addView(item_view);
						}
					}else{
						// Builds one warranty_card_record view per entry, showing its "addtime"
						// and "info"; 2 entries give 2 views. Later expansions reuse them because
						// the container is no longer empty.
						if(have_record.getChildCount() <= 0){
							LayoutInflater inflater = getLayoutInflater();
							for (int i = 0; i < record.size(); i++) {
								View convertView = inflater.inflate(com.mx.store4247.R.layout.warranty_card_record,null);
								TextView record_warranty_time = (TextView)convertView.findViewById(com.mx.store65198.R.id.record_warranty_time);
								TextView record_warranty_describe = (TextView)convertView.findViewById(com.mx.store65198.R.id.record_warranty_describe);
								record_warranty_time.setText(String.valueOf(record.get(i).get("addtime")));
								record_warranty_describe.setText(String.valueOf(record.get(i).get("info")));
								have_record.addView(convertView);
							}
						}
					}
				}
			});
			// Restores the same collapsed look that getView sets, and keeps the built record views
			// for the next expansion.
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					layout.setText(getResources().getString(com.mx.store4247.R.id.nointegral_text));
					layout.setBackgroundResource(com.mx.store4247.R.drawable.my_list_selector_orange);
					layout.setTextColor(0xff838281);
					detailLayout.setVisibility(View.GONE);
				}
			});
		}
		
		/**
		 * Cached child views of one row, stored as the row view's tag.
		 */
		public final class ViewHolder {
			public ImageView image_view;
			public TextView product_name;
			public TextView product_labeling;
			public TextView starting_time;
			public TextView warranty_time;
			public TextView product_description;
			
			public TextView warranty_record;
			public Button but_hidden;
			public LinearLayout warranty_record_lay;
			public LinearLayout have_record;
		}
	}
}
