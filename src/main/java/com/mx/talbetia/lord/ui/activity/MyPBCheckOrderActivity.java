/*
 * Shows one exchange order and, depending on the "from" intent extra, lets the user either pick a
 * quantity and payment method and submit an order, or pick a delivery address and submit it.
 * onCreate reads the extras, binds views through initview, then starts one of three loaders:
 * checkOrderTask, checkOrderAddressShakeTask or checkOrderAddressTask. Every request is a JSON map
 * of "request" plus a "param" map, sent through a PBCheckOrderTask whose callback fills the views
 * and the shared fields bid, id, aid, nStock, type, money and payway. The submit buttons go
 * through a confirmation dialog. submitOrdersTask then hands off to Pay, WXPay or GoldPay, whose
 * results return through mHandler and wxHandler.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.KeyboardListenRelativeLayout;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.orderTask.PBCheckOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.alipay.Pay;
import com.mx.talbetia.sdk.alipay.PayResult;
import com.mx.talbetia.sdk.share.ShareUtil;
import com.mx.talbetia.sdk.wxapi.WXPay;
import com.mx.store4247.R;

import java.util.HashMap;

/**
 * PB兑换订单
 * 
 */
public class MyPBCheckOrderActivity extends BaseActivity implements View.OnClickListener {
	// 声明控件
	/** 虚拟键盘监听*/
	private KeyboardListenRelativeLayout relativeLayout;

	/** 返回主界面*/
	private RelativeLayout left_return_btn;
	/** 商品管理标题*/
	private TextView the_title;

	/** 地址*/
	private RelativeLayout the_address_title;
	/** 姓名*/
	private TextView name;
	/** 手机*/
	private TextView phone;
	/** 地址*/
	private TextView address;
	/** 修改收货地址按钮*/
	private RelativeLayout edit_btn;
	
	/** 商品图片*/
	public ImageView goods_image;
	/** 商品描述*/
	public TextView goods_describe;
	
	/** 商品价格*/
	public TextView goods_price;
	/** 剩余数量*/
	public TextView remaining_number;
	/** 剩余数量title*/
	public TextView remaining_number_title;
	
	/** 数量选择器*/
	public LinearLayout num_title;
	/** 数量减*/
	public TextView goods_decrease;
	/** 数量显示*/
	public TextView goods_num;
	/** 数量加*/
	public TextView goods_add;
	/** 一键拿尾*/
	public TextView the_packet_tail;
	/** 支付方式*/
	private RelativeLayout the_pay_lay;
	/** radiobutton按钮*/
	private RadioGroup radioGroup;
	/** 按钮*/
	private RadioButton radioGroupButton0,radioGroupButton1,radioGroupButton2;
	
	/** 配送方式*/
	private RelativeLayout the_distribution_lay;
	/** 邮费标题*/
	private RelativeLayout free_shipping_title;
	/** 邮费*/
	private TextView free_shipping;
	/**输入框*/
	private EditText editText;
	
	/** 合计*/
	private TextView total_sum_check;
	/** 提交订单按钮*/
	private Button submit_order;
	/** 提交地址按钮*/
	private Button submit_address;
	/** 底部布局*/
	private RelativeLayout bottom_bar;
	/** 底部布局*/
	private RelativeLayout bottom_bar2;
	
	// 声明变量
	/** 快递地址数据*/
	private LinkedHashTreeMap<String, String> hashTreeMap;
	/** bid*/
	private String bid;
	/** id*/
	private String id;
	/** sid*/
	private String sid;
	/** aid*/
	private String aid;
	
	/** 标志是哪个界面传过来的*/
	private String from;
	/** 钱*/
	private int money=0;
	/** 总价*/
	private int nTotal=0;
	/** 库存*/
	private int nStock=0;
	/** 购买数量*/
	private int nBuy=0;
	/** 一次兑换__币*/
	private int type=1;
	
	/** 支付订单编号*/
	private String oid="0";
	/** 支付订单*/
	private String ordercode="0";
	/** 支付数据*/
	private String data;	
    /** 支付方式*/
	private String payway="0";
	
	/**
	 * Text taken from editText when the address button is pressed; it is later sent as the
	 * "description" of the address request.
	 */
	private String input;
	/**
	 * Raw "paytype" string from the order loader. When it is empty or exactly "1", the bottom bar
	 * stays hidden both after loading and when the keyboard listener restores it.
	 */
	private String pay_type="";
	
	//分享
	/** 分享内容 */
	private String mShareContent = "";
	/** 分享图片 */
	private String pictureurl = "";
	/** 分享链接 */
	private String shareurl = "";
	
	/**
	 * 创建初始化页面
	 */
	private void initview(){
		//虚拟键盘监听
		relativeLayout=(KeyboardListenRelativeLayout) findViewById(com.mx.store65198.R.id.check_order_lay);
		
		//初始化返回主界面
		left_return_btn=(RelativeLayout)findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		
		//标题设置
		the_title=(TextView)findViewById(com.mx.store65198.R.id.the_title);
		the_title.setText(getResources().getString(R.id.home_goodsitem_lay));
		
		//地址
		the_address_title=(RelativeLayout)findViewById(com.mx.store65198.R.id.the_address_title);
		name=(TextView)findViewById(cn.sharesdk.R.string.ssdk_pocket);
		phone=(TextView)findViewById(cn.sharesdk.R.string.ssdk_share_to_facebook);
		address=(TextView)findViewById(cn.sharesdk.R.string.ssdk_instapaper_logining);
		edit_btn=(RelativeLayout)findViewById(cn.sharesdk.R.string.ssdk_share_to_mingdao);
		
		//商品内容设置
		goods_image=(ImageView)findViewById(R.string.please_leave_message_input);
		goods_describe=(TextView)findViewById(com.mx.store65198.R.id.goods_describe);
		
		//商品价格
		goods_price=(TextView)findViewById(com.mx.store65198.R.id.goods_price);
		
		//剩余数量
		remaining_number=(TextView)findViewById(com.mx.store65198.R.id.remaining_number);
		remaining_number_title=(TextView)findViewById(com.mx.store65198.R.id.remaining_number_title);
		//数量选择器
		num_title=(LinearLayout)findViewById(com.mx.store65198.R.id.num_title);
		goods_decrease=(TextView)findViewById(com.mx.store65198.R.id.goods_decrease);
		goods_num=(TextView)findViewById(com.mx.store65198.R.id.goods_num);
		goods_add=(TextView)findViewById(com.mx.store65198.R.id.goods_add);
		
		//一键拿尾
		the_packet_tail=(TextView)findViewById((com.mx.store65198.R.id.the_packet_tail));
		
		//支付方式
		the_pay_lay=(RelativeLayout)findViewById(R.string.addto_cart);
		
		// The three radio buttons map to payway "1", "2" and "3" through the listener registered
		// below; which ones are visible depends on pay_type.
		radioGroup = (RadioGroup) findViewById(R.string.input_consult_content);
		radioGroupButton0 = (RadioButton) findViewById(R.string.cannot_be_empty);
		radioGroupButton1 = (RadioButton) findViewById(R.string.submit);
		radioGroupButton2 = (RadioButton) findViewById(com.mx.store65198.R.id.radioGroupButton2);
		
		//配送方式
		the_distribution_lay=(RelativeLayout)findViewById(com.mx.store65198.R.id.the_distribution_lay);
		free_shipping_title=(RelativeLayout)findViewById(com.mx.store65198.R.id.free_shipping_title);
		free_shipping=(TextView)findViewById(com.mx.store65198.R.id.free_shipping);
		editText=(EditText)findViewById(com.mx.store65198.R.id.editText);
		
		//底部信息
		//合计
		total_sum_check=(TextView)findViewById(com.mx.store65198.R.id.total_sum_check);
		//提交订单
		submit_order=(Button)findViewById(com.mx.store65198.R.id.submit_order);
		//提交地址
		submit_address=(Button)findViewById(com.mx.store65198.R.id.submit_address);
		
		
		bottom_bar2=(RelativeLayout)findViewById(com.mx.store65198.R.id.bottom_bar2);
		//底部主button信息
		bottom_bar=(RelativeLayout)findViewById(com.mx.store65198.R.id.bottom_bar);
		// The input field starts hidden; the submit_address handler still reads its text and sends
		// it as the description.
		editText.setVisibility(View.GONE);
		/**支付方式监听*/
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only these three ids change payway; any other checked id leaves the previous
				// value. The setChecked calls in checkOrderTask also pass through here, so they
				// set the same values.
				if(checkedId ==R.string.cannot_be_empty)
				{
					payway="1";
				}
				else if(checkedId==R.string.submit)
				{
					payway="2";
				}
				else if(checkedId==com.mx.store65198.R.id.radioGroupButton2)
				{
					payway="3";
				}
			}
			
		});
		
		/**虚拟键盘监听*/
		relativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				// State -2 brings the bottom bar back under the same pay_type rule used after the
				// order loads, state -3 hides it, and any other state leaves the bar as it is.
				switch (state) {
				case -2:
					// Same test as in checkOrderTask. For example, pay_type "1" keeps the bar
					// hidden, while "24" shows it.
					if(pay_type==null ||pay_type.equals("") ||pay_type.length()==0 || pay_type.equals("1"))
					{
						bottom_bar.setVisibility(View.GONE);
					}
					else{
						bottom_bar.setVisibility(View.VISIBLE);
					}
					
					break;
				case -3:
				    bottom_bar.setVisibility(View.GONE);
					break;
				}
			}
		});
		
		/**返回主界面按钮*/
		left_return_btn.setOnClickListener(this);
		
		/**页面跳转*/
		edit_btn.setOnClickListener(this);
		
		/**数量减*/
		goods_decrease.setOnClickListener(this);
		/**数量加*/
		goods_add.setOnClickListener(this);
		/**一键拿尾*/
		the_packet_tail.setOnClickListener(this);
		
		/**提交订单*/
		submit_order.setOnClickListener(this);
		/**提交地址*/
		submit_address.setOnClickListener(this);
	}

	/**
	 *兑换列表
	 * 订单回显
	 * checkOrderTask(String bid)
	 */
	public void checkOrderTask(String bid){
		// 上传参数
		HashMap<String, String> param = new HashMap<String, String>();
		// The session uid and token go with every request in this class, together with the shared
		// version code.
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("bid", bid);
		param.put("filter", "1");
		param.put("versioncode", Constant.VERSIONCODE);
		
		HashMap<String, Object> map_json = new HashMap<String, Object>();
		// Request name for the order echo; the server picks its handler from this field and reads
		// the nested param map.
		map_json.put("request", "CHECHORDER");
		map_json.put("param", param);
		String url_json = JsonHelper.toJson(map_json);
		
		// 开始线程
		final PBCheckOrderTask checkOrderTask = new PBCheckOrderTask("", this, (ViewGroup) findViewById(com.mx.store65198.R.id.check_order_lay),url_json,HttpURL.HTTP_LOGIN17);
		checkOrderTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// 更新界面
				if (checkOrderTask.code==1000) {
					if(checkOrderTask.CHECK_ORDER_MAP!=null && !checkOrderTask.CHECK_ORDER_MAP.equals(""))
					{
					if(checkOrderTask.CHECK_ORDER_MAP.get("paytype")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("paytype").equals("")){
						
						// The bar is shown here, but the stock check further down can hide it
						// again.
						bottom_bar.setVisibility(View.VISIBLE);						
						
						
						pay_type=checkOrderTask.CHECK_ORDER_MAP.get("paytype").toString();
						// The pay buttons are tested in a fixed order, and each visible one is
						// checked in turn, so the last match wins. With "245", buttons 0, 1 and 2
						// all show, and payway ends as "3". With "4", only button 1 shows, and
						// payway becomes "2".
						if(pay_type.indexOf("2")==-1 && pay_type.indexOf("3")==-1)
						{
							
							// With no "2" or "3" in the string, button 0 is hidden and payway is
							// not touched here.
							radioGroupButton0.setVisibility(View.GONE);
						}
						else
						{
							radioGroupButton0.setVisibility(View.VISIBLE);
							radioGroupButton0.setChecked(true);
							payway="1";
						}
					
						if(pay_type.indexOf("4")!=-1)
						{
							radioGroupButton1.setVisibility(View.VISIBLE);
							radioGroupButton1.setChecked(true);
							payway="2";
						}
						else
						{
							radioGroupButton1.setVisibility(View.GONE);
						}
						if(pay_type.indexOf("5")!=-1)
						{
							radioGroupButton2.setVisibility(View.VISIBLE);
							radioGroupButton2.setChecked(true);
							payway="3";
						}
						else
						{
							radioGroupButton2.setVisibility(View.GONE);
						}
					}
					else
					{
						// A missing paytype hides all three pay buttons and resets payway to "0",
						// which submitOrdersTask matches to none of its payment branches.
						bottom_bar.setVisibility(View.GONE);

						radioGroupButton1.setVisibility(View.GONE);
						radioGroupButton0.setVisibility(View.GONE);
						radioGroupButton2.setVisibility(View.GONE);
						payway="0";
					}					
					
					/**Image url*/
					String pictureurl="";
					if (checkOrderTask.CHECK_ORDER_MAP.get("picture")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("picture").equals("")) {
						pictureurl=checkOrderTask.CHECK_ORDER_MAP.get("picture").toString();
			    	}
					ServiceDialog.setPicture(pictureurl, goods_image,
							ImageView.ScaleType.FIT_CENTER);
					
					
					/**商品描述*/
					if(checkOrderTask.CHECK_ORDER_MAP.get("name")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("name").equals("")){
						goods_describe.setText(checkOrderTask.CHECK_ORDER_MAP.get("name").toString());					
					}
					/**商品钱*/
					if(checkOrderTask.CHECK_ORDER_MAP.get("money")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("money").equals("")){
						String strmoney=checkOrderTask.CHECK_ORDER_MAP.get("money").toString();
						// The value is parsed as a float and truncated, so "12.9" gives 12. Only
						// values above zero replace the default 0, and non-numeric text makes
						// Float.parseFloat throw NumberFormatException.
						if(strmoney.length()!=0 && Float.parseFloat(strmoney)>0){
							money=(int) Float.parseFloat(strmoney);
						}
					}
					/**商品价格*/
					if(checkOrderTask.CHECK_ORDER_MAP.get("price")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("price").equals("")){
						String strprice=checkOrderTask.CHECK_ORDER_MAP.get("price").toString();
						if(strprice.length()!=0 && Float.parseFloat(strprice)>0){
							nTotal=(int) Float.parseFloat(strprice);
						}
					}
					// The truncated price is put into a resource format string. If the server
					// sends no price, the default 0 is shown.
					goods_price.setText(String.format(getResources().getString(R.id.kefu_phone), nTotal));
					/**剩余数量*/
					if(checkOrderTask.CHECK_ORDER_MAP.get("surplus")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("surplus").equals("")){
						String strsurplus=checkOrderTask.CHECK_ORDER_MAP.get("surplus").toString();
						if(strsurplus.length()!=0 && Float.parseFloat(strsurplus)>0){
							nStock=(int) Float.parseFloat(strsurplus);
						}
					}
					// Stays 0 when "surplus" is missing or not positive; this count caps the plus
					// and "take all" buttons in onClick.
					remaining_number.setText("" + nStock);
					/**一次兑换__币*/
					if(checkOrderTask.CHECK_ORDER_MAP.get("type")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("type").equals("")){
						String strtype=checkOrderTask.CHECK_ORDER_MAP.get("type").toString();
						if(strtype.length()!=0 && Float.parseFloat(strtype)>0){
							// Per-unit amount, default 1; setNumb multiplies it by the quantity,
							// and the payway "3" check in onClick uses it too.
							type=(int) Float.parseFloat(strtype);
						}
					}
					/**购买数量*/
					if(nStock>0){
						// Quantity starts at 1 when stock exists. With zero stock it is 0 and the
						// bottom bar is hidden whatever pay_type says.
						nBuy=1;
						if(pay_type==null ||pay_type.equals("") ||pay_type.length()==0 || pay_type.equals("1"))
						{
							bottom_bar.setVisibility(View.GONE);
						}
						else{
							bottom_bar.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						nBuy=0;
						bottom_bar.setVisibility(View.GONE);
					}
					// Pushes the starting quantity into the count view and the total line.
					setNumb(nBuy);
					
					/**bid*/
					if(checkOrderTask.CHECK_ORDER_MAP.get("bid")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("bid").equals("")){
						// The bid from the server replaces the intent's bid, and submit_order
						// later sends this value.
						MyPBCheckOrderActivity.this.bid=checkOrderTask.CHECK_ORDER_MAP.get("bid").toString();
					}
					}
				}
				
			else {
					// Any non-1000 code gets the same generic toast as a transport failure.
					Toast.makeText(
							MyPBCheckOrderActivity.this, getResources().getString(R.id.content), Toast.LENGTH_SHORT)
							.show();
				}
			}
			
			@Override
			public void onFailed() {
				Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.content),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 *快递地址
	 * 快递地址回显
	 * checkOrderAddressTask(String bid)
	 */
	public void checkOrderAddressTask(String bid){
		// 上传参数
		HashMap<String, String> param = new HashMap<String, String>();
		// Address echo for a normal exchange; it is keyed by bid and sent to the same endpoint as
		// the order loader.
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("bid", bid);
		param.put("versioncode", Constant.VERSIONCODE);		
		HashMap<String, Object> map_json = new HashMap<String, Object>();
		map_json.put("request", "CHECKADDRESS");		
		map_json.put("param", param);
		String url_json = JsonHelper.toJson(map_json);
		
		// 开始线程
		final PBCheckOrderTask checkOrderTask = new PBCheckOrderTask("", this, (ViewGroup) findViewById(com.mx.store65198.R.id.check_order_lay),url_json,HttpURL.HTTP_LOGIN17);
		checkOrderTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// 更新界面
				if (checkOrderTask.code==1000) {
					if(checkOrderTask.CHECK_ORDER_MAP!=null && !checkOrderTask.CHECK_ORDER_MAP.equals(""))
					{
							/**地址信息回显*/	
					if(checkOrderTask.CHECK_ORDER_MAP!=null && checkOrderTask.CHECK_ORDER_MAP.get("address")!=null &&
							!checkOrderTask.CHECK_ORDER_MAP.get("address").equals("")){
							// The cast assumes the parsed "address" value is a LinkedHashTreeMap
							// of strings. Another JSON shape would throw ClassCastException here.
							hashTreeMap =(LinkedHashTreeMap<String, String>) checkOrderTask.CHECK_ORDER_MAP.get("address");							
					}
					// If the response has no address, hashTreeMap keeps whatever it held before,
					// for example the map set in onStart, and those views are refilled from it.
					if(hashTreeMap!=null && !hashTreeMap.equals("")){
						name.setText("\t"+hashTreeMap.get("receiver"));
						phone.setText("\t"+hashTreeMap.get("phone"));
						address.setText(hashTreeMap.get("address"));
						// aid must be non-empty, or submit_address only shows a reminder toast.
						aid=hashTreeMap.get("aid");
					}
					
					/**Image url*/
					String pictureurl="";
					if (checkOrderTask.CHECK_ORDER_MAP.get("picture")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("picture").equals("")) {
						pictureurl=checkOrderTask.CHECK_ORDER_MAP.get("picture").toString();
						// Unlike the order loader, this one keeps the picture in the field so the
						// share after submitting can use it.
						MyPBCheckOrderActivity.this.pictureurl=pictureurl;
			    	}
					ServiceDialog.setPicture(pictureurl, goods_image,
							ImageView.ScaleType.FIT_CENTER);
					
					
					/**商品描述*/
					if(checkOrderTask.CHECK_ORDER_MAP.get("name")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("name").equals("")){
						// The product name doubles as the share text; the share runs only when
						// this, pictureurl and shareurl are all non-empty.
						mShareContent=checkOrderTask.CHECK_ORDER_MAP.get("name").toString();
						goods_describe.setText(checkOrderTask.CHECK_ORDER_MAP.get("name").toString());					
					}
					/**商品分享链接*/
					if(checkOrderTask.CHECK_ORDER_MAP.get("shareurl")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("shareurl").equals("")){														
						shareurl=checkOrderTask.CHECK_ORDER_MAP.get("shareurl").toString();
					}
					
					
					/**时间*/
					if(checkOrderTask.CHECK_ORDER_MAP.get("time")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("time").equals("")){
						String strNUM=checkOrderTask.CHECK_ORDER_MAP.get("time").toString();
						// "time" is shown in the count view as a truncated whole number; values
						// that are missing or not positive leave the view untouched.
						if(strNUM.length()!=0 && Float.parseFloat(strNUM)>0){
							int num=(int) Float.parseFloat(strNUM);
							goods_num.setText("" + num);
						}
					}				
					
					/**bid*/
					if(checkOrderTask.CHECK_ORDER_MAP.get("bid")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("bid").equals("")){
						// Stores bid and id for submitOrdersAddressTask, which sends both back
						// with aid.
						MyPBCheckOrderActivity.this.bid=checkOrderTask.CHECK_ORDER_MAP.get("bid").toString();
					}
					
					/**id*/
					if(checkOrderTask.CHECK_ORDER_MAP.get("id")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("id").equals("")){
						id=checkOrderTask.CHECK_ORDER_MAP.get("id").toString();
					}
					}
				}
				
			else {
					Toast.makeText(
							MyPBCheckOrderActivity.this, getResources().getString(R.id.content), Toast.LENGTH_SHORT)
							.show();
				}
			}
			
			@Override
			public void onFailed() {
				Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.content),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/**
	 *快递地址
	 * 快递地址回显
	 * checkOrderAddressShakeTask(String id,String sid)
	 */
	public void checkOrderAddressShakeTask(String id,String sid){
		// 上传参数
		HashMap<String, String> param = new HashMap<String, String>();
		// This variant keys the lookup by id and sid instead of bid, and it uses a different
		// endpoint constant.
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("id", id);
		param.put("sid", sid);
		param.put("versioncode", Constant.VERSIONCODE);		
		HashMap<String, Object> map_json = new HashMap<String, Object>();
		map_json.put("request", "CHECKADDRESS");		
		map_json.put("param", param);
		String url_json = JsonHelper.toJson(map_json);
		
		// 开始线程
		final PBCheckOrderTask checkOrderTask = new PBCheckOrderTask("", this, (ViewGroup) findViewById(com.mx.store65198.R.id.check_order_lay),url_json,HttpURL.HTTP_LOGIN23);
		checkOrderTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// 更新界面
				if (checkOrderTask.code==1000) {
					if(checkOrderTask.CHECK_ORDER_MAP!=null && !checkOrderTask.CHECK_ORDER_MAP.equals(""))
					{
							/**地址信息回显*/	
					if(checkOrderTask.CHECK_ORDER_MAP!=null && checkOrderTask.CHECK_ORDER_MAP.get("address")!=null &&
							!checkOrderTask.CHECK_ORDER_MAP.get("address").equals("")){
							// Same map cast and fallback as in checkOrderAddressTask.
							hashTreeMap =(LinkedHashTreeMap<String, String>) checkOrderTask.CHECK_ORDER_MAP.get("address");							
					}
					if(hashTreeMap!=null && !hashTreeMap.equals("")){
						name.setText("\t"+hashTreeMap.get("receiver"));
						phone.setText("\t"+hashTreeMap.get("phone"));
						address.setText(hashTreeMap.get("address"));
						aid=hashTreeMap.get("aid");
					}
					
					/**Image url*/
					String pictureurl="";
					// The picture, name and share URL are stored in the fields exactly as in
					// checkOrderAddressTask, so the share after submitting works the same way in
					// both address modes.
					if (checkOrderTask.CHECK_ORDER_MAP.get("picture")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("picture").equals("")) {
						pictureurl=checkOrderTask.CHECK_ORDER_MAP.get("picture").toString();
						MyPBCheckOrderActivity.this.pictureurl=pictureurl;
			    	}
					ServiceDialog.setPicture(pictureurl, goods_image,
							ImageView.ScaleType.FIT_CENTER);
					
					
					/**商品描述*/
					if(checkOrderTask.CHECK_ORDER_MAP.get("name")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("name").equals("")){
						mShareContent=checkOrderTask.CHECK_ORDER_MAP.get("name").toString();
						goods_describe.setText(checkOrderTask.CHECK_ORDER_MAP.get("name").toString());					
					}
					/**商品分享链接*/
					if(checkOrderTask.CHECK_ORDER_MAP.get("shareurl")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("shareurl").equals("")){														
						shareurl=checkOrderTask.CHECK_ORDER_MAP.get("shareurl").toString();
					}
					
					/**bid*/
					if(checkOrderTask.CHECK_ORDER_MAP.get("bid")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("bid").equals("")){
						// The parameters here are id and sid, so this name refers to the bid
						// field.
						bid=checkOrderTask.CHECK_ORDER_MAP.get("bid").toString();
					}
										
					/**id*/
					if(checkOrderTask.CHECK_ORDER_MAP.get("id")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("id").equals("")){
						// Stored id is what submitOrdersAddressShakeTask sends later, replacing
						// the intent value passed in.
						MyPBCheckOrderActivity.this.id=checkOrderTask.CHECK_ORDER_MAP.get("id").toString();
					}
					}
				}
				
			else {
					Toast.makeText(
							MyPBCheckOrderActivity.this, getResources().getString(R.id.content), Toast.LENGTH_SHORT)
							.show();
				}
			}
			
			@Override
			public void onFailed() {
				Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.content),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 
	 * 提交订单
	 * submitOrdersTask(String bid,int count,String payway)
	 */
	public void submitOrdersTask(String bid,int count,final String payway){
		
		// 上传参数
		HashMap<String, Object> param = new HashMap<String, Object>();
		// The param map holds Objects, so count is serialized as a JSON number while the other
		// values are strings.
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("bid", bid);
		param.put("count", count);
		// payway is final because the callback below reads it to choose the payment path.
		param.put("paytype", payway);
		param.put("versioncode", Constant.VERSIONCODE);

		
		HashMap<String, Object> map_json = new HashMap<String, Object>();
		map_json.put("request", "ADDORDER");
		map_json.put("param", param);
		String url_json = JsonHelper.toJson(map_json);
		
		// 开始线程
		final PBCheckOrderTask checkOrderTask = new PBCheckOrderTask("", this, (ViewGroup) findViewById(com.mx.store65198.R.id.check_order_lay),url_json,HttpURL.HTTP_LOGIN17);
		checkOrderTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {

				// 成功
				if (checkOrderTask.code==1000) {
					
					if(checkOrderTask.CHECK_ORDER_MAP!=null && !checkOrderTask.CHECK_ORDER_MAP.equals(""))
					{
							
					String price="";
					// The order counts as payable only when "price" parses above zero. A price of
					// 0 or a missing price leads to the toast at the end of this branch.
					if(checkOrderTask.CHECK_ORDER_MAP.get("price")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("price").equals("")
							&& Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("price").toString())>0){
								price=checkOrderTask.CHECK_ORDER_MAP.get("price").toString();
								if(checkOrderTask.CHECK_ORDER_MAP.get("id")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("id").equals("")){
									// oid and ordercode keep their previous values, "0" at first,
									// when the response lacks them. payWayTask later sends these
									// same fields.
									oid=checkOrderTask.CHECK_ORDER_MAP.get("id").toString();
								}
								if(checkOrderTask.CHECK_ORDER_MAP.get("order_code")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("order_code").equals("")){
									ordercode=checkOrderTask.CHECK_ORDER_MAP.get("order_code").toString();
								}
								// Fallback title used as both subject and body when the server
								// sends no name.
								String name="商品标题";
								if(checkOrderTask.CHECK_ORDER_MAP.get("name")!=null && !checkOrderTask.CHECK_ORDER_MAP.get("name").equals("")){
									name=checkOrderTask.CHECK_ORDER_MAP.get("name").toString();
								}
								
								// Pay receives the order code, name, price and endpoint constants.
								// Its result comes back as message 1 on mHandler.
								if(payway.equals("1")){
									//支付宝支付
									new Pay(
											MyPBCheckOrderActivity.this,
											mHandler,
											ordercode,
											name,
											name, 
											price,
											HttpURL.HTTP_LOGIN19, 
											"PRIVATE", 
											HttpURL.HTTP_LOGIN3,"").toPay();
								}
								else if(payway.equals("2")){
									//微信支付
									new WXPay(MyPBCheckOrderActivity.this, oid, ordercode,
											wxHandler, "ONEPAY", HttpURL.HTTP_LOGIN16).toPay();
								}
								else if(payway.equals("3")){
									//金币支付
									GoldPay(ordercode);
								}
								
							  } else {
								Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.integral_image), Toast.LENGTH_SHORT).show();
							}						
					
					}
				}
				// 失败
				else if (checkOrderTask.code==1001){
					// Codes 1001 to 1003 each get their own toast. Any other code apart from 1000
					// does nothing visible.
					Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.goods_content_2), Toast.LENGTH_SHORT).show();
				}
				// 余额不足
				else if (checkOrderTask.code==1002){
					Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.id_list_dir), Toast.LENGTH_LONG).show();
				}
				// 已被打包
				else if (checkOrderTask.code==1003){
					Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.ll_popup), Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void onFailed() {
				// Transport failure uses the same text as code 1001.
				Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.goods_content_2),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 
	 * 提交订单
	 * submitOrdersAddressShakeTask(String description,String sid,String id,String aid)
	 * 
	 */
	public void submitOrdersAddressShakeTask(String description,String sid,String id,String aid){
		
		// 上传参数
		HashMap<String, Object> param = new HashMap<String, Object>();
		// The shake variant sends sid and uses the second endpoint. The description is the text
		// captured from editText.
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("sid", sid);
		param.put("id", id);
		param.put("aid", aid);
		param.put("description", description);		
		param.put("versioncode", Constant.VERSIONCODE);

		
		HashMap<String, Object> map_json = new HashMap<String, Object>();
		map_json.put("request", "ADDADDRESS");
		map_json.put("param", param);
		String url_json = JsonHelper.toJson(map_json);
		
		// 开始线程
		final PBCheckOrderTask checkOrderTask = new PBCheckOrderTask("", this, (ViewGroup) findViewById(com.mx.store65198.R.id.check_order_lay),url_json,HttpURL.HTTP_LOGIN23);
		checkOrderTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {

				// 成功
				if (checkOrderTask.code==1000) {
					// On success a share is offered only when all three share fields were filled
					// by the address loader, and then the screen closes either way.
					Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.lay_2), Toast.LENGTH_SHORT).show();
					/**日记分享*/
					if(mShareContent!=null && !mShareContent.equals("")
							&& pictureurl != null && !pictureurl.equals("")
							&& shareurl != null && !shareurl.equals("")
							){
						//初始化分享组件
						ShareUtil.initOnekeyShare(
								MyPBCheckOrderActivity.this,
								mShareContent,
								pictureurl,
								shareurl);
					}
					// finish runs right after the share is set up, so the screen closes even while
					// a share is offered.
					finish();
				}
				else{
					// Every non-1000 code gets one generic failure toast.
					Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.goods_content_2), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.goods_content_2),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 
	 * 提交订单
	 * submitOrdersAddressTask
	 */
	public void submitOrdersAddressTask(String description,String bid,String id,String aid){
		
		// 上传参数
		HashMap<String, Object> param = new HashMap<String, Object>();
		// Same request as the shake variant, but keyed by bid and sent to the first endpoint.
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("bid", bid);
		param.put("id", id);
		param.put("aid", aid);
		param.put("description", description);
		param.put("versioncode", Constant.VERSIONCODE);
		
		
		HashMap<String, Object> map_json = new HashMap<String, Object>();
		map_json.put("request", "ADDADDRESS");
		map_json.put("param", param);
		String url_json = JsonHelper.toJson(map_json);
		
		// 开始线程
		final PBCheckOrderTask checkOrderTask = new PBCheckOrderTask("", this, (ViewGroup) findViewById(com.mx.store65198.R.id.check_order_lay),url_json,HttpURL.HTTP_LOGIN17);
		checkOrderTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {

				// 成功
				if (checkOrderTask.code==1000) {
					// Success handling matches submitOrdersAddressShakeTask: a toast, an optional
					// share, then finish.
					Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.lay_2), Toast.LENGTH_SHORT).show();
					/**日记分享*/
					if(mShareContent!=null && !mShareContent.equals("")
							&& pictureurl != null && !pictureurl.equals("")
							&& shareurl != null && !shareurl.equals("")
							){
						//初始化分享组件
						ShareUtil.initOnekeyShare(
								MyPBCheckOrderActivity.this,
								mShareContent,
								pictureurl,
								shareurl);
					}
					finish();
				}
				else{
					Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.goods_content_2), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.goods_content_2),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	//金币支付
	public void GoldPay(String ordercode){
		// 上传参数
				HashMap<String, String> param = new HashMap<String, String>();
				// The parameter shadows the ordercode field; callers pass the code that
				// submitOrdersTask stored.
				param.put("uid", Constant.UID);
				param.put("token", Database.USER_MAP.get("token"));
				param.put("ordercode", ordercode);
				param.put("versioncode",Constant.VERSIONCODE);
				
				HashMap<String, Object> map_json = new HashMap<String, Object>();
				// Request name for a balance payment; only the order code identifies what is paid.
				map_json.put("request", "PAYBYM");
				map_json.put("param", param);
				String url_json = JsonHelper.toJson(map_json);
				
				// 开始线程
				final PBCheckOrderTask checkOrderTask = new PBCheckOrderTask("", this, (ViewGroup) findViewById(com.mx.store65198.R.id.check_order_lay),url_json,HttpURL.HTTP_LOGIN17);
				checkOrderTask.execute(new TaskCallback() {
					@Override
					public void onSucceed() {
						// 成功
						if (checkOrderTask.code==1000) {
							// Only code 1000 closes the screen; every other result leaves the user
							// on the order to try again.
							Toast.makeText(MyPBCheckOrderActivity.this,
									getResources().getString(R.id.lay_2), Toast.LENGTH_SHORT).show();
							finish();
						}
						else {
							// Failure codes and transport errors share one toast.
							Toast.makeText(MyPBCheckOrderActivity.this,
									getResources().getString(R.id.the_winner_title), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailed() {
						Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.the_winner_title),
								Toast.LENGTH_SHORT).show();
					}
				});
		
		
	}

	/**
	 * 支付宝支付结果回调
	 * <br>what=1 支付结果
	 */		   
    @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
		
		// Only message 1 is handled; other values are ignored.
		switch (msg.what) {		
		case 1: {
							//支付宝返回的结果数据
							data=(String)msg.obj;
							// The raw result is kept in the data field first, because payWayTask
							// reads it from there.
							PayResult payResult = new PayResult(data);
							//将支付结果提交到服务器
							payWayTask();
							// Status "9000" gets the success toast and "8000" a "confirming"
							// toast; any other status gets the failure text.
							String resultStatus = payResult.getResultStatus();														
							
							// 判断resultStatus 为“9000”则代表支付成功
							if (TextUtils.equals(resultStatus, "9000")) {
									Toast.makeText(MyPBCheckOrderActivity.this,
									getResources().getString(R.id.lay_2),
									Toast.LENGTH_SHORT).show();
							} else if (TextUtils.equals(resultStatus, "8000")) {
								Toast.makeText(MyPBCheckOrderActivity.this,
										"支付结果确认中",
										Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(MyPBCheckOrderActivity.this,
										getResources().getString(R.id.the_line_2),
										Toast.LENGTH_SHORT).show();
							}
							// The screen closes whatever the status was.
							finish();
				
				break;
			}
			
			default:
				break;
			}
		}
	};
	
    /**微信支付回调*/
    @SuppressLint("HandlerLeak")
	Handler wxHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		switch(msg.what){
    		//支付完成，关闭本界面
    		case 1 :
    			// Message 1 means payment finished, so the order screen closes; any other message
    			// is ignored.
    			MyPBCheckOrderActivity.this.finish();
    			break;
    		default :
    			break;
    		}
    	}
    };
    
	/**
	 * 将支付结果提交到服务器
	 * oid：当前订单id
	 * ordercode：订单编号
	 * data：支付返回的结果数据
	 */	
	public void payWayTask(){
		// 上传参数
		HashMap<String, String> param = new HashMap<String, String>();
		// Every value comes from fields: oid and ordercode are set by submitOrdersTask and data by
		// mHandler, so this must run after both.
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("oid", oid);
		param.put("ordercode", ordercode);
		param.put("data", data);
		param.put("paytype", payway);
		param.put("versioncode", Constant.VERSIONCODE);
		
		HashMap<String, Object> map_json = new HashMap<String, Object>();
		map_json.put("request", "ALIPAY");
		map_json.put("param", param);
		String url_json = JsonHelper.toJson(map_json);
		
		// 开始线程			
		final PayWayTask payWayTask = new PayWayTask("", this, null, url_json,HttpURL.HTTP_LOGIN17);
		// Both callbacks are empty, so the outcome of this report changes nothing on screen.
		payWayTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
			}

			@Override
			public void onFailed() {
			}
		});
	}
	
	/**
	 *
	 * 加载数据
	 * onStart
	 */
	@Override
	protected void onStart() {
		
		/**
		 * 地址管理获取地址信息后把对应地址信息显示
		 * ADDRESS_MAP2
		 * onStart()
		 */
		if(Database.ADDRESS_MAP2!=null && !Database.ADDRESS_MAP2.equals("")){
			// An address picked on the address screen is handed back through Database.ADDRESS_MAP2
			// and replaces the current one whenever the screen starts. On the first start this
			// runs before any loader returns, so an address from the server can overwrite it
			// afterwards.
			hashTreeMap =Database.ADDRESS_MAP2;
			name.setText("\t"+hashTreeMap.get("receiver"));
			phone.setText("\t"+hashTreeMap.get("phone"));
			address.setText(hashTreeMap.get("address"));
			// aid is what submit_address needs before it offers its confirmation dialog.
			aid=hashTreeMap.get("aid");
		}
		
		super.onStart();
	}

	/**
	 *点击返回按钮时的确认对话框
	 *确认后关闭本界面
	 *showAlertDialog()
	 * 
	 * */
	public void showAlertDialog(){
		// The positive button closes this screen, and the negative one only dismisses the dialog.
		CustomDialogNoTitle.Builder builder= new CustomDialogNoTitle.Builder(this);
		builder.setMessage(getResources().getString(R.id.integral_image2));
		builder.setPositiveButton(getResources().getString(R.id.integral_title), new DialogInterface.OnClickListener(){@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
			    	//本界面结束跳回前界面
			    	finish();
				}
			});			
		builder.setNegativeButton(getResources().getString(R.id.the_detailed_lay), new DialogInterface.OnClickListener(){@Override 
		public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
		      }
		     });		
		builder.create().show();	
	}
	
	
	/**
	 * 数量显示的装换
	 */
	public void setNumb(int num){
		// Total line = label + type * num. For example, type 5 and num 3 append 15, and num 0
		// appends 0.
		goods_num.setText("" + num);
		total_sum_check
		.setText(getResources().getString(R.id.periphery_integral_img) + (type * (num)));
	}
	
	/**
	 * 创建
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypb_order_check);		
		
		//其他界面传过来的标志符号
		if(getIntent().getStringExtra("from") != null && !getIntent().getStringExtra("from").equals("")){
			// The "from" extra picks one of the three layouts and loaders below; a missing or
			// unknown value falls to the address mode.
			from = getIntent().getStringExtra("from");
		}
		//bid
		if(getIntent().getStringExtra("bid")!=null && !getIntent().getStringExtra("bid").equals("")){
			// The initial bid; the loaders may replace it with the one the server returns.
			bid=getIntent().getStringExtra("bid");
		}
		
		// Views must be bound before the visibility changes and before a loader runs, because
		// every field stays null until initview.
		initview();
		//标志是提交订单，场景如一元夺宝
		if(from!=null&&from.length()!=0&& from.equals("PBCOrder")){
				/**初始化页面，加载基本数据*/
				the_address_title.setVisibility(View.GONE);
				goods_price.setVisibility(View.VISIBLE);
				remaining_number.setVisibility(View.VISIBLE);
				remaining_number_title.setVisibility(View.VISIBLE);
			
				goods_decrease.setVisibility(View.VISIBLE);
				goods_add.setVisibility(View.VISIBLE);
				the_packet_tail.setVisibility(View.VISIBLE);
				
				the_pay_lay.setVisibility(View.VISIBLE);
				
				the_distribution_lay.setVisibility(View.GONE);
				bottom_bar2.setVisibility(View.VISIBLE);			
				submit_address.setVisibility(View.GONE);
				checkOrderTask(bid);
								
		}
		//标志是shake -order界面。输入地址调转至订单界面
		else if(from!=null&&from.length()!=0&& from.equals("ShakeCOrderAddress"))
			{
				//获取标志符
				if(getIntent().getStringExtra("sid")!=null && !getIntent().getStringExtra("sid").equals("")){	
					// sid is required by both the shake loader and the shake submit.
					sid=getIntent().getStringExtra("sid");
				}
			
				the_address_title.setVisibility(View.VISIBLE);
				goods_price.setVisibility(View.GONE);
				remaining_number.setVisibility(View.GONE);
				remaining_number_title.setVisibility(View.GONE);
				
				num_title.setVisibility(View.GONE);
				the_pay_lay.setVisibility(View.GONE);
											
				
				the_distribution_lay.setVisibility(View.VISIBLE);
				bottom_bar2.setVisibility(View.GONE);	
								
				submit_address.setVisibility(View.VISIBLE);
				
				// The bid extra is sent as the request's id here.
				checkOrderAddressShakeTask(bid,sid);				
		}
		
		else{
			/**初始化页面，加载基本数据*/
			the_address_title.setVisibility(View.VISIBLE);
			// Address mode keeps the price and quantity views INVISIBLE, so they keep their layout
			// space, unlike the GONE used in the shake mode.
			goods_price.setVisibility(View.INVISIBLE);
			remaining_number.setVisibility(View.INVISIBLE);
			remaining_number_title.setVisibility(View.INVISIBLE);
			
			goods_decrease.setVisibility(View.INVISIBLE);
			goods_add.setVisibility(View.INVISIBLE);
			
			the_packet_tail.setVisibility(View.INVISIBLE);
			
			the_pay_lay.setVisibility(View.GONE);
					
			the_distribution_lay.setVisibility(View.VISIBLE);
			bottom_bar2.setVisibility(View.GONE);
						
			submit_address.setVisibility(View.VISIBLE);
					
			// Loads the address, share data, bid and id for a plain exchange.
			checkOrderAddressTask(bid);
		}
	}
	
	/**
	 * 按钮事件
	 */
	@Override
	public void onClick(View v) {
		// Switches on the id of the clicked view; every listener set in initview points here.
		switch (v.getId()) {
		/**
		 * 返回主界面按钮左上角
		 * header
		 * left_return_btn
		 */
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			// Leaving goes through a confirmation dialog rather than closing at once.
			showAlertDialog();
			break;
			
		/**
		 * 修改按钮
		 * header
		 * edit_btn
		 */
		case cn.sharesdk.R.string.ssdk_share_to_mingdao:
			ServiceDialog.ButtonClickZoomInAnimation(edit_btn, 0.75f);
			/**
			 * 进入收货地址管理界面
			 * 收货地址信息
			 * address
			 */
			Intent addressManager = new Intent(MyPBCheckOrderActivity.this,
					AddressActivity.class);
			//传递来源标志
			addressManager.putExtra("from", "0");
			// The address screen gets the current aid so it can preselect it, or the "hascheckbox"
			// marker when no address has been loaded yet.
			if(hashTreeMap!=null){
				addressManager.putExtra("id", hashTreeMap.get("aid"));
			}else{
				addressManager.putExtra("id", "hascheckbox");
			}						
			// The chosen address comes back through Database.ADDRESS_MAP2 in onStart.
			startActivity(addressManager);
			break;
		

		/**
		 * 数量减
		 * bottom
		 * goods_decrease
		 */
		case com.mx.store65198.R.id.goods_decrease:
			ServiceDialog.ButtonClickZoomInAnimation(goods_decrease, 0.75f);
			// Keeps the quantity at 1 or more: from 2 it drops to 1, and from 1 nothing happens.
			if (nBuy - 1 > 0) {
				nBuy--;
				setNumb(nBuy);
			} 
			break;
		/**
		 * 数量加
		 * bottom
		 * goods_add
		 */
		case com.mx.store65198.R.id.goods_add:
			ServiceDialog.ButtonClickZoomInAnimation(goods_add, 0.75f);
			// Caps the quantity at the stock: with stock 3, pressing at 3 does nothing.
			if (nBuy + 1 <= nStock) {
				nBuy++;
				setNumb(nBuy);
			} 
			break;
		/**
		 * 一键拿尾
		 * bottom
		 * the_packet_tail
		 */
		case com.mx.store65198.R.id.the_packet_tail:
			ServiceDialog.ButtonClickZoomInAnimation(the_packet_tail, 0.75f);
			// Takes the whole remaining stock in one step; with stock 0 this sets the quantity to
			// 0.
			nBuy=nStock;
			setNumb(nBuy);
			break;
		/**
		 * 提交订单
		 * submit_order
		 */
		case com.mx.store65198.R.id.submit_order:
			ServiceDialog.ButtonClickZoomInAnimation(submit_order, 0.95f);
			
			/**跳转提交订单*/
			if (bid != null && !bid.equals("")) {
				// With payway "3" the local check compares money with the amount due type*nBuy. For
				// example, type 5, money 15 and nBuy 4 stop here with a toast, while nBuy 3 goes on
				// to the confirmation dialog.
				if(payway.equals("3") && (money-type*nBuy)<0) {
					Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.the_winner_title),
							Toast.LENGTH_SHORT).show();
				}
				else {
					// The positive button only dismisses; the negative button confirms and
					// submits.
					CustomDialogNoTitle.Builder builder= new CustomDialogNoTitle.Builder(this);
					builder.setMessage(getResources().getString(R.id.goods_content));
					builder.setPositiveButton(getResources().getString(R.id.negativeButton), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});			
					builder.setNegativeButton(getResources().getString(R.id.my_progress_lay), new DialogInterface.OnClickListener(){
					@Override 
					public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// Sends the quantity and payway current when the dialog is confirmed,
							// not when it was opened.
							submitOrdersTask(bid,nBuy,payway);

					      }
					     });		
					builder.create().show();
					
				}
			}
			break;
		/**
		 * 提交地址
		 * submit_address
		 */
		case com.mx.store65198.R.id.submit_address:
			ServiceDialog.ButtonClickZoomInAnimation(submit_address, 0.95f);
			
			// The text is read before the dialog opens, so edits made while it is shown are not
			// sent.
			input=editText.getText().toString();
			/**跳转提交订单*/
			if(aid!=null && !aid.equals("")){
				CustomDialogNoTitle.Builder builder= new CustomDialogNoTitle.Builder(this);
				builder.setMessage(getResources().getString(R.id.goods_content));
				builder.setPositiveButton(getResources().getString(R.id.negativeButton), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});			
				builder.setNegativeButton(getResources().getString(R.id.my_progress_lay), new DialogInterface.OnClickListener(){
				@Override 
				public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						// The same "from" value that chose the loader also chooses the matching
						// submit request and endpoint.
						if(from!=null&&from.length()!=0&& from.equals("ShakeCOrderAddress")){
							submitOrdersAddressShakeTask(input,sid,id,aid);
						}
						else{
							submitOrdersAddressTask(input,bid,id,aid);
						}						

				      }
				     });		
				builder.create().show();
			}
			/**提醒弹出窗口输入地址*/
			else{
				// Shown when no address id is known yet.
				Toast.makeText(MyPBCheckOrderActivity.this, getResources().getString(R.id.goods_item_layout),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
