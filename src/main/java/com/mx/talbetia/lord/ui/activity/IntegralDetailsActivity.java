/*
 * Shows the user's points history. On creation it sets up the title bar, then sends a "CJFD"
 * request built from the stored token, the UID and the version code. When the request succeeds,
 * one row per record is inflated into hide_the_record; when it fails, only the no_integral
 * placeholder is shown. initview must run before the request because both callbacks use
 * no_integral.
 */
package com.mx.talbetia.lord.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.R;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetIntegralDetailsListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class IntegralDetailsActivity extends BaseActivity implements OnClickListener{

	private View top;
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private TextView title_name;
	private RelativeLayout no_integral;
	/**
	 * Set only in onSucceed, from the task's own list; it stays null until a request succeeds.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> INTEGRAL_DETAILS_LIST=null;
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Must run after setContentView, because findViewById before then finds none of these views.
	 */
	private void initview(){
		top=findViewById(R.id.title_bar);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		
		
		left_return_btn=(RelativeLayout)findViewById(R.id.left_btn_top);
		left_return_btn.setVisibility(View.VISIBLE);
		
		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.string.integralDetail));
		
		title_name=(TextView)findViewById(R.id.title_name);
		// The alternative title view is hidden so that only the_title, with the points-detail
		// string, appears in the bar.
		title_name.setVisibility(View.GONE);
		
		no_integral = (RelativeLayout)findViewById(R.id.no_integral);
		
		left_return_btn.setOnClickListener(this);
		
	}
	
	/** 获取积分记录 **/
	public void getIntegralDetailsList(){
		HashMap<String, String> map_param  = new HashMap<String, String>();
		// Assumes Database.USER_MAP is non-null; a missing "token" entry just puts a null value
		// into the map.
		map_param.put("token", Database.USER_MAP.get("token"));//授权码
		map_param.put("uid", Constant.UID); //用户ID
		map_param.put("versioncode",Constant.VERSIONCODE); //版本号
		
		HashMap<String, Object> param  = new HashMap<String, Object>();
		param.put("request", "CJFD");//请求码
		param.put("param", map_param);
		// The body is one JSON object, e.g.
		// {"request":"CJFD","param":{"token":...,"uid":...,"versioncode":...}}.
		String param_mapJs = JsonHelper.toJson(param); //将Map集合封装为JSON格式的字符串
		
		final GetIntegralDetailsListTask getIntegralDetailsListTask = new GetIntegralDetailsListTask("",this ,(ViewGroup)findViewById(R.id.starting_time), param_mapJs); 
		getIntegralDetailsListTask.execute(new TaskCallback() {
			
			@Override
			public void onSucceed() {
				no_integral.setVisibility(View.GONE);
				
				INTEGRAL_DETAILS_LIST =getIntegralDetailsListTask.INTEGRAL_DETAILS_LIST;
				
				LayoutInflater inflater = getLayoutInflater();
				LinearLayout records_warranty2 = (LinearLayout)findViewById(R.id.records_warranty2);
				records_warranty2.setVisibility(View.VISIBLE);
				LinearLayout hide_the_record = (LinearLayout)findViewById(R.id.hide_the_record);
				hide_the_record.setVisibility(View.VISIBLE);
				// Rows are appended in list order; an empty list shows the visible containers with
				// no rows and keeps the placeholder hidden.
				for (int i = 0; i < INTEGRAL_DETAILS_LIST.size(); i++) {
					View integral_details_item = inflater.inflate(R.layout.integral_details_item, null);
					TextView havenot_card = (TextView)integral_details_item.findViewById(R.id.havenot_card);//获得积分时间
					TextView for_failure = (TextView)integral_details_item.findViewById(R.id.for_failure);//获得的积分
					TextView product_name = (TextView)integral_details_item.findViewById(R.id.product_name);//积分交易
					TextView product_identification = (TextView)integral_details_item.findViewById(R.id.product_identification);//交易后积分总数
									
					havenot_card.setText(INTEGRAL_DETAILS_LIST.get(i).get("addtime"));//获得积分时间
					//获得的积分
					if (Integer.valueOf(INTEGRAL_DETAILS_LIST.get(i).get("type"))==1) {						
						product_name.setText("—");
						for_failure.setText(INTEGRAL_DETAILS_LIST.get(i).get("num"));
					}
					if (Integer.valueOf(INTEGRAL_DETAILS_LIST.get(i).get("type"))==2) {
						for_failure.setText("—");
						product_name.setText(INTEGRAL_DETAILS_LIST.get(i).get("num"));
					}
					//积分交易后的总数
					product_identification.setText(INTEGRAL_DETAILS_LIST.get(i).get("balance"));
					// Only the row at index 0 gets a bold 16sp balance, e.g. with three records
					// only the first row's balance is emphasised.
					if (i==0) {
						product_identification.setTextSize(16.0f);
						product_identification.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					}
					// Rows are added, never cleared, so a second call on the same screen would
					// show every record twice.
					hide_the_record.addView(integral_details_item);
				}
			}
			
			@Override
			public void onFailed() {
				// The record containers keep their layout visibility here; only the placeholder is
				// switched on.
				no_integral.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override	
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.left_btn_top:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_details_layout);
		
		initview();
		//获得积分记录
		getIntegralDetailsList();
	}

}
