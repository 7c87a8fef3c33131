/*
 * Shows the user's balance, with buttons for recharging and for the recharge record list. onStart
 * checks for a login token in Database.USER_MAP. With a token it calls getGoldRechargeList;
 * without one it sends the user to LoginActivity. getGoldRechargeList sends a request with filter
 * "1" through PBCheckOrderTask and reads "paytype" and "total" from the task's CHECK_ORDER_MAP.
 * "paytype" decides whether the recharge button is visible and is passed on to
 * GotoRechargeActivity. "total" is shown with two decimals, and "0" is shown when a value can't be
 * read. Each button click checks the token again and goes to login if it is missing.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.orderTask.PBCheckOrderTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class MySmallChangeActivity extends BaseActivity implements View.OnClickListener{
	
	private View view_panicbuying;
	private RelativeLayout  left_return_btn;//返回按钮
	private TextView the_title;
	private ImageView gold;
	private TextView title_name,my_gold,my_gold_num,goto_recharge,recharge_record;
	/**
	 * Stays "" until a response carries a non-empty paytype, and is passed unchanged as the
	 * "pay_type" extra when recharge is tapped.
	 */
	private String pay_type="";
	/**
	 * Always shows two decimals. For example, 12.5 becomes "12.50", 3 becomes "3.00" and 0.456
	 * becomes "0.46".
	 */
	private DecimalFormat decimalFormat=new DecimalFormat("0.00");
	/**
	 * Set when onStart has sent a logged-out user to login, so a return without logging in closes this screen.
	 */
	private boolean loginRequested=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_smallchange_lay);
		InitView();
	}

	private void InitView() {
		// view_panicbuying is the screen's root layout, which gets the shared main background
		// colour below.
		view_panicbuying=findViewById(R.string.modify_the_address);
		left_return_btn=(RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		the_title=(TextView) findViewById(com.mx.store65198.R.id.the_title);
		title_name=(TextView) findViewById(com.mx.store65198.R.id.title_name);
		gold=(ImageView) findViewById(com.mx.store65198.R.id.gold);
		my_gold=(TextView) findViewById(com.mx.store65198.R.id.my_gold);
		my_gold_num=(TextView) findViewById(com.mx.store65198.R.id.my_gold_num);
		goto_recharge=(TextView) findViewById(com.mx.store65198.R.id.goto_recharge);
		recharge_record=(TextView) findViewById(com.mx.store65198.R.id.recharge_record);
		
		title_name.setVisibility(View.GONE);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.id.search_line_title));
		view_panicbuying.setBackgroundColor(Database.colorvalue_background_main);
		my_gold.setTextColor(Database.colorvalue_font_main);
		my_gold_num.setTextColor(Database.colorvalue_font_main);
		//设置图片
		ServiceDialog.setSDCardBitmap(gold, "yydb_gold.png", ImageView.ScaleType.FIT_CENTER, MySmallChangeActivity.this);
		ServiceDialog.setSDCardBitmap(goto_recharge, "gg_an_1.png", MySmallChangeActivity.this);
		ServiceDialog.setSDCardBitmap(recharge_record, "gg_an_2.png", MySmallChangeActivity.this);
		left_return_btn.setOnClickListener(this);
		goto_recharge.setOnClickListener(this);
		recharge_record.setOnClickListener(this);
	}
	
	/**
	 * Called from onStart only when a token is present, so the request always carries a non-null
	 * token.
	 */
	public void getGoldRechargeList() {
		Map<String,String> paramsmap = new HashMap<String,String>();
		paramsmap.put("token", Database.USER_MAP.get("token"));
		paramsmap.put("uid", Constant.UID);
		paramsmap.put("filter", "1");
		paramsmap.put("versioncode", Constant.VERSIONCODE);
		Map<String,Object> params_map = new HashMap<String,Object>();
		params_map.put("request", "MONEY");
		params_map.put("param", paramsmap);
		String json = JsonHelper.toJson(params_map);
		final PBCheckOrderTask getGoldRecharge = new PBCheckOrderTask("", MySmallChangeActivity.this, null, json, HttpURL.HTTP_LOGIN17);
		getGoldRecharge.execute(new TaskCallback() {
			
			@Override
			public void onSucceed() {
				if(getGoldRecharge.code==1000){
					// With code 1000 but no CHECK_ORDER_MAP, neither the balance text nor the
					// button visibility is changed.
					if(getGoldRecharge.CHECK_ORDER_MAP!=null && !getGoldRecharge.CHECK_ORDER_MAP.equals("")){
						if(getGoldRecharge.CHECK_ORDER_MAP.get("paytype")!=null && !getGoldRecharge.CHECK_ORDER_MAP.get("paytype").equals("")){
							pay_type=getGoldRecharge.CHECK_ORDER_MAP.get("paytype").toString();
							// The recharge button shows only for a non-empty paytype other than
							// "1". For "1" it becomes INVISIBLE, which keeps its layout space.
							// When paytype is missing, the button's visibility is left as it was.
							if(pay_type!=null && !pay_type.equals("") &&pay_type.length()!=0
									&& !pay_type.equals("1")){
								goto_recharge.setVisibility(View.VISIBLE);
							}else{
								goto_recharge.setVisibility(View.INVISIBLE);
							}
						}
						// A missing, empty or negative total shows the prefix plus "0". For
						// example, "-1" shows "0", while "12.5" shows the prefix plus "12.50".
						if(getGoldRecharge.CHECK_ORDER_MAP.get("total")!=null && !getGoldRecharge.CHECK_ORDER_MAP.get("total").equals("")
								&& Float.parseFloat(getGoldRecharge.CHECK_ORDER_MAP.get("total").toString())>=0f){
							float change=Float.parseFloat(getGoldRecharge.CHECK_ORDER_MAP.get("total").toString());
							my_gold_num.setText(getResources().getString(R.id.periphery_integral_img)+decimalFormat.format(change));
						}else{
							my_gold_num.setText(getResources().getString(R.id.periphery_integral_img)+"0");
						}
					}	
				}else{
					// Any code other than 1000, like a failed request, resets the shown balance to
					// the prefix plus "0".
					my_gold_num.setText(getResources().getString(R.id.periphery_integral_img)+"0");
				}
			}
			
			@Override
			public void onFailed() {
				my_gold_num.setText(getResources().getString(R.id.periphery_integral_img)+"0");
			}
		});
	}
	
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Logged in means a non-null, non-empty token. LoginActivity is started without finishing
		// this screen, so onStart runs again on return and fetches the balance then, or closes
		// this screen if the user came back without logging in.
		if(Database.USER_MAP != null && Database.USER_MAP.get("token") != null
				&& Database.USER_MAP.get("token").length() != 0){//判断是否登录
			// Reset here, so a later logout sends the user to login again instead of closing the
			// screen.
			loginRequested=false;
			getGoldRechargeList();
		}else if(loginRequested){
			finish();
		}else{
			loginRequested=true;
			Intent intent = new Intent();
			intent.setClass(MySmallChangeActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case com.mx.store65198.R.id.goto_recharge:
			ServiceDialog.ButtonClickZoomInAnimation(goto_recharge, 0.95f);
			// The token is checked again on each click, because it can change while this screen is
			// open.
			if(Database.USER_MAP != null && Database.USER_MAP.get("token") != null
			&& Database.USER_MAP.get("token").length() != 0){//判断是否登录
				Intent intent=new Intent(MySmallChangeActivity.this, GotoRechargeActivity.class);
				// Passes the most recently fetched paytype, or "" if no response has set it yet.
				intent.putExtra("pay_type", pay_type);
				startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.setClass(MySmallChangeActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case com.mx.store65198.R.id.recharge_record:
			ServiceDialog.ButtonClickZoomInAnimation(recharge_record, 0.95f);
			if(Database.USER_MAP != null && Database.USER_MAP.get("token") != null
			&& Database.USER_MAP.get("token").length() != 0){//判断是否登录
				// Opens the recharge record list only for a logged-in user; otherwise the user is
				// sent to LoginActivity, as for the recharge button.
				startActivity(new Intent(MySmallChangeActivity.this, IRechargeRecordListActivity.class));
			}else{
				Intent intent = new Intent();
				intent.setClass(MySmallChangeActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
			
		default:
			break;
		}
	}
	
}
