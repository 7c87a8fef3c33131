/*
 * Builds the checkout screen for a single live-shopping item taken from Database.LiveShoppingMap,
 * then asks the server to price the order. The BECHORDER request in checkOrderTask runs on create,
 * on every start and after every quantity change. It refreshes freight, total, minimum quantity,
 * balance status and the offered payment methods, then calls addGoods again with the new minimum.
 * On submit, a LIVEORDER request creates the order, a CHARGEORDER request follows with the
 * returned ids, and the selected payway code routes to Alipay ("2"), WeChat ("3"), offline ("4")
 * or balance payment ("1"). The fields count, minmount, unit_price, yf, sumPrice, payway and aid
 * are shared by all these steps.
 */
package com.mx.talbetia.sdk.mediastreaming.playback;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.KeyboardListenRelativeLayout;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.mx.talbetia.lord.network.task.orderTask.ChangePaymentTask;
import com.mx.talbetia.lord.ui.activity.AddressActivity;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.GotoRechargeActivity;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.alipay.Pay;
import com.mx.talbetia.sdk.alipay.PayResult;
import com.mx.talbetia.sdk.wxapi.WXPay;
import com.mx.store4247.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class LiveCheckOrderActivity extends BaseActivity implements View.OnClickListener{
	private ImageView icon;
	private TextView describe,the_title,attribute,old_price,price,goods_num,goods_decrease,goods_add;
	/**
	 * Two fixed decimals for every amount shown, so 5 becomes "5.00" and 9.5 becomes "9.50".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	private TextView name,phone,address,order_price,freight,the_distribution,total_sum,free_shipping;//收货人名字，电话,地址，商品价格，运费，配送类型，合计支付金额，包邮内容
	private Button submit_order;
	private RelativeLayout left_return_btn,free_shipping_title;//返回按钮，包邮标题
	private RelativeLayout edit_btn,total_sum_check_lay;//修改地址，合计支付背景
	private EditText editText;//商品留言框
	/**
	 * Raw Alipay result string, kept from the last message handled by mHandler.
	 */
	private String data;
	private KeyboardListenRelativeLayout relativeLayout;
	private RadioGroup radioGroup; 
	private RadioButton radioGroupButton0, radioGroupButton1,radioGroupButton2,radioGroupButton3;
	/**
	 * Receiver address currently shown, either from the BECHORDER response or from
	 * Database.ADDRESS_MAP2 when onStart picks up a chosen address; its "aid" is what the edit
	 * button sends to AddressActivity.
	 */
	private LinkedHashTreeMap<String,String> hashTreeMap;
	/**
	 * Payment code sent to the server: "1" balance, "2" Alipay, "3" WeChat, "4" offline, set by
	 * the radio listener and by the paytype handling in checkOrderTask.
	 */
	private String payway;
	private TextView to_recharge;
	
	/**
	 * sumPrice is the server's "sum" and includes freight, which is why the goods price is shown
	 * as sumPrice - yf.
	 */
	private float sumPrice=0,yf=0;//合计，运费
	/**
	 * Only the value 1 lets the balance option be checked; any other value shows the recharge link
	 * instead.
	 */
	private int money=0;
	/**
	 * Minimum purchase quantity, replaced by the server's "minmount"; addGoods raises count to at
	 * least this value.
	 */
	private int minmount=1;

	/**
	 * Cleared once the user opens the address editor, so later BECHORDER responses no longer
	 * overwrite the address the user picked.
	 */
	private boolean address_bol =true;
	
	/**
	 * Price per unit sent with LIVEORDER; a discounted dprice or a matching variation price
	 * overrides the base price.
	 */
	private float unit_price=0;
	private String receiver_str="",address_str="",phone_str="";
	private String input;//商品留言框中的内容
	private String aid,oid="0",ordercode="0",subject="商品标题",body="商品描叙";//收货人地址编号，订单编号，订单号，交易主题，商品描述
	private String pay_type="";
	private String gid="",cid="";
	private int count=1;
	/**
	 * Id of the selected variation, matched against the "id" of entries in the goods' "pro" list
	 * and sent as "pid".
	 */
	private String pro_gid = "";
	/**
	 * Created in onCreate after addGoods; the quantity buttons post what=1 here to rerun
	 * checkOrderTask.
	 */
	private Handler handler;
	/**
	 * Stock limit for the add button, taken from "amount" (only when positive) or from the
	 * matching variation's "inventory".
	 */
	private int amount_num = 0;
	
	@SuppressWarnings("rawtypes")
	private void addGoods(LinkedHashTreeMap<String, Object> map) {
		if(map != null && !map.equals("")){
			if(map.get("id")!=null&&!map.get("id").equals("")){
				gid=map.get("id").toString();
			}
			if(map.get("name")!=null&&!map.get("name").equals("")){
				subject    = TextViewUtil.StringFilter(map.get("name").toString());
				describe.setText(TextViewUtil.StringFilter(map.get("name").toString()));
			}
			if(map.get("description")!=null&&!map.get("description").equals("")){
				body       = TextViewUtil.StringFilter(map.get("description").toString());
			} else {
				// With no description, the Alipay body falls back to the goods name.
				body = subject;
			}
			// A nonzero dprice wins over price: price "99" with dprice "79" sets unit_price to 79,
			// shows 79 as the price and 99 struck through; a zero or missing price leaves
			// unit_price unchanged.
			if(map.get("price") != null && !map.get("price").equals("") && Float.parseFloat(map.get("price").toString())!=0){
				if(map.get("dprice") != null && !map.get("dprice").equals("") && Float.parseFloat(map.get("dprice").toString())!=0){
					unit_price = Float.parseFloat(map.get("dprice").toString());
					price.setText(getResources().getString(R.id.periphery_integral_img)+map.get("dprice").toString());
					old_price.setVisibility(View.VISIBLE);
					old_price.setText(getResources().getString(R.id.periphery_integral_img)+map.get("price").toString());
					old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					unit_price = Float.parseFloat(map.get("price").toString());
					price.setText(getResources().getString(R.id.periphery_integral_img)+decimalFormat.format(unit_price));
				}
			}
			// Raises count to the minimum: count 1 with minmount 3 becomes 3; count 5 stays 5.
			if(count > minmount){
				goods_num.setText(count+"");
			} else {
				count = minmount;
				goods_num.setText(count+"");
			}
			if(map.get("amount")!=null&&!map.get("amount").equals("") && Float.parseFloat(map.get("amount").toString()) > 0){
				amount_num = (int)Float.parseFloat(map.get("amount").toString());
			}
			// An empty string is passed when the goods has no image.
			ServiceDialog.setPicture(map.get("goods_img")!=null&&!map.get("goods_img").equals("")?map.get("goods_img").toString():"",icon, ImageView.ScaleType.CENTER_CROP);
			ArrayList pro = new ArrayList<>();
			if(map.get("pro")!=null&&!map.get("pro").equals("")){
				pro = (ArrayList) map.get("pro");
				if(pro!=null&&!pro.equals("")){
					for(int i=0;i<pro.size();i++){
						// Only the entry whose id equals pro_gid is used; its value, image, price
						// and inventory override the base goods data, and with an empty pro_gid no
						// entry matches.
						if(pro.get(i)!=null&&pro_gid!=null&&!pro_gid.equals("")&&((LinkedHashTreeMap)pro.get(i)).get("id")!=null&&((String) ((LinkedHashTreeMap)pro.get(i)).get("id")).equals(pro_gid)){
							if(((LinkedHashTreeMap)pro.get(i)).get("value")!=null&&!((String) ((LinkedHashTreeMap)pro.get(i)).get("value")).equals("")){
								attribute.setVisibility(View.VISIBLE);
								attribute.setText(((String) ((LinkedHashTreeMap)pro.get(i)).get("value")).toString());
							}
							if(((LinkedHashTreeMap)pro.get(i)).get("img")!=null&&!((String) ((LinkedHashTreeMap)pro.get(i)).get("img")).equals("")){
								ServiceDialog.setPicture((String) ((LinkedHashTreeMap)pro.get(i)).get("img"),icon, ImageView.ScaleType.CENTER_CROP);
							}
							if(((LinkedHashTreeMap)pro.get(i)).get("price")!=null&&!((String) ((LinkedHashTreeMap)pro.get(i)).get("price")).equals("")){
								unit_price = Float.parseFloat((String) ((LinkedHashTreeMap)pro.get(i)).get("price"));
								price.setText(getResources().getString(R.id.periphery_integral_img) +decimalFormat.format(unit_price));
							}
							if(((LinkedHashTreeMap)pro.get(i)).get("inventory")!=null&&!((String) ((LinkedHashTreeMap)pro.get(i)).get("inventory")).equals("")){
								amount_num = (int)Float.parseFloat((String) ((LinkedHashTreeMap)pro.get(i)).get("inventory"));
							}
						}
					}
				}
			}
			goods_decrease.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					ServiceDialog.ButtonClickZoomInAnimation(view, 0.85f);
					/** 数量减一后不低于最小购买量时才允许减少 **/
					if(minmount > 0?(count-1)>=minmount:(count-1)>0){
						// With minmount 2, count 3 drops to 2 but count 2 stays; with minmount 0
						// or less the count never goes below 1.
						count = count - 1;
						goods_num.setText(count + "");
						// Posting what=1 makes handler call checkOrderTask, so freight and total
						// are recomputed by the server for the new count.
						Message message = handler.obtainMessage();
						message.what = 1;
						handler.sendMessage(message);
					}
				}
			});
			goods_add.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					ServiceDialog.ButtonClickZoomInAnimation(view, 0.85f);
					// When no positive amount or inventory was given, amount_num stays 0 and every
					// press shows the stock message instead of adding.
					if(count>=amount_num){
						Toast.makeText(LiveCheckOrderActivity.this, LiveCheckOrderActivity.this.getResources().getString(R.id.ll_popup),Toast.LENGTH_SHORT).show();
					} else {
						count = count + 1;
						goods_num.setText(count + "");
						Message message = handler.obtainMessage();
						message.what = 1;
						handler.sendMessage(message);
					}
				}
			});
		}
	}
	
	/**
	 * Looks up all views, applies the theme color and image backgrounds, and wires the payment,
	 * keyboard and click listeners; it must run before addGoods, which writes into these views.
	 */
	private void initview() {
		relativeLayout=(KeyboardListenRelativeLayout)findViewById(com.mx.store65198.R.id.check_order_lay);//监听键盘状态
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);//返回上一级按钮
		the_title = (TextView) findViewById(com.mx.store65198.R.id.the_title);
		the_title.setText(getResources().getString(R.id.home_goodsitem_lay));
		name=(TextView)findViewById(cn.sharesdk.R.string.ssdk_pocket);//收货人名字
		phone=(TextView)findViewById(cn.sharesdk.R.string.ssdk_share_to_facebook);//收货人电话
		address=(TextView)findViewById(cn.sharesdk.R.string.ssdk_instapaper_logining);//配送地址
		edit_btn=(RelativeLayout)findViewById(cn.sharesdk.R.string.ssdk_share_to_mingdao);//编辑按钮
		order_price=(TextView) findViewById(com.mx.store65198.R.id.order_price_check);//订单价格
		freight=(TextView) findViewById(com.mx.store65198.R.id.freight_check);//运费
		the_distribution=(TextView) findViewById(com.mx.store65198.R.id.the_distribution);//配送方式
		editText=(EditText) findViewById(com.mx.store65198.R.id.editText);//商品留言框
		total_sum=(TextView) findViewById(com.mx.store65198.R.id.total_sum_check);//合计支付
		total_sum_check_lay=(RelativeLayout) findViewById(com.mx.store65198.R.id.total_sum_check_lay);//合计支付背景
		submit_order=(Button) findViewById(com.mx.store65198.R.id.submit_order);//提交订单按钮
		
		free_shipping_title=(RelativeLayout) findViewById(com.mx.store65198.R.id.free_shipping_title);//包邮标题
		free_shipping=(TextView) findViewById(com.mx.store65198.R.id.free_shipping);//包邮内容
		
		radioGroup=(RadioGroup)findViewById(R.string.input_consult_content);
		radioGroupButton0= (RadioButton) findViewById(R.string.cannot_be_empty);//线上支付宝
		radioGroupButton1= (RadioButton) findViewById(R.string.submit);//线上微信
		radioGroupButton2= (RadioButton) findViewById(com.mx.store65198.R.id.radioGroupButton2);//线下支付
		radioGroupButton3= (RadioButton) findViewById(com.mx.store65198.R.id.radioGroupButton3);//币支付
		to_recharge=(TextView) findViewById(com.mx.store65198.R.id.to_recharge);//去充值
		// Stays hidden until checkOrderTask finds "1" in paytype while money is not 1.
		to_recharge.setVisibility(View.GONE);
		
		icon=(ImageView) findViewById(R.string.please_leave_message_input);//商品图片
		describe=(TextView) findViewById(com.mx.store65198.R.id.goods_describe);//商品描述
		attribute=(TextView) findViewById(R.string.qm_bean_recharge2);//商品属性
		old_price=(TextView) findViewById(com.mx.store65198.R.id.goods_price_old);//商品原价
		price=(TextView) findViewById(com.mx.store65198.R.id.goods_price);//商品价格
		goods_num=(TextView) findViewById(com.mx.store65198.R.id.goods_num);//商品数量
		goods_decrease=(TextView) findViewById(com.mx.store65198.R.id.goods_decrease);//减少商品数量按钮
		goods_add=(TextView) findViewById(com.mx.store65198.R.id.goods_add);//增加商品数量按钮
		// Both stay hidden until addGoods finds a variation value or a discounted price.
		attribute.setVisibility(View.INVISIBLE);
		old_price.setVisibility(View.INVISIBLE);
		order_price.setTextColor(Database.colorvalue_default_maintone);
		freight.setTextColor(Database.colorvalue_default_maintone);
		the_distribution.setTextColor(Database.colorvalue_default_maintone);
		to_recharge.setTextColor(Database.colorvalue_default_maintone);
		price.setTextColor(Database.colorvalue_default_maintone);
		goods_num.setTextColor(Database.colorvalue_default_maintone);//商品数量
		ServiceDialog.setSDCardBitmap(submit_order,"gg_an_2.png",LiveCheckOrderActivity.this);//提交订单按钮
		ServiceDialog.setSDCardBitmap(total_sum_check_lay,"gg_an_1.png",LiveCheckOrderActivity.this);//合计
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// 根据选中的按钮设置支付方式
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to its payway code; the same mapping is triggered when
				// checkOrderTask calls setChecked.
				if (checkedId == R.string.cannot_be_empty) {
					payway = "2";
				} else if (checkedId == R.string.submit) {
					payway = "3";
				} else if (checkedId == com.mx.store65198.R.id.radioGroupButton2) {
					payway = "4";
				} else if (checkedId == com.mx.store65198.R.id.radioGroupButton3) {
					// Balance payment is refused unless money is 1: the check moves to the first
					// visible option in the order WeChat, Alipay, offline, and if none is visible
					// payway keeps its previous value.
					if(money == 1){
						payway = "1";
					}else {
						if(radioGroupButton1.getVisibility() == View.VISIBLE){
							radioGroupButton1.setChecked(true);
							payway = "3";
						}else if(radioGroupButton0.getVisibility() == View.VISIBLE){
							radioGroupButton0.setChecked(true);
							payway = "2";
						}else if(radioGroupButton2.getVisibility() == View.VISIBLE){
							radioGroupButton2.setChecked(true);
							payway = "4";
						}
					}
				}
			}
		});
		// The bottom bar is hidden for state -3 and shown for state -2; other states leave it as
		// it is.
		relativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			private static final int KEYBOARD_HIDE=-3;
			private static final int KEYBOARD_SHOW=-2;

			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
				case KEYBOARD_HIDE:
					findViewById(com.mx.store65198.R.id.bottom_bar).setVisibility(View.GONE);
					break;
				case KEYBOARD_SHOW:
					findViewById(com.mx.store65198.R.id.bottom_bar).setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		// All four views share onClick below, which tells them apart by view id.
		edit_btn.setOnClickListener(this);
		left_return_btn.setOnClickListener(this);
		submit_order.setOnClickListener(this);
		to_recharge.setOnClickListener(this);
	}
	
	/**
	 * Handed to WXPay; a what=1 message closes the screen.
	 */
	@SuppressLint("HandlerLeak")
	Handler wxHandler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				finish();
				break;
			}
		}
	};
	
	/**
	 * Receives the Alipay result as msg.obj: status "9000" shows one message, "8000" shows the
	 * pending-confirmation text, anything else a failure message, and the screen closes in every
	 * case.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				data = (String) msg.obj;
				PayResult payResult=new PayResult(data);
				String resultStatus=payResult.getResultStatus();
				if(TextUtils.equals(resultStatus, "9000")){
					Toast.makeText(LiveCheckOrderActivity.this,getResources().getString(R.id.lay_2),Toast.LENGTH_SHORT).show();
				}else {
					if(TextUtils.equals(resultStatus, "8000")){
						Toast.makeText(LiveCheckOrderActivity.this,"支付结果确认中",Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(LiveCheckOrderActivity.this,getResources().getString(R.id.the_line_2),Toast.LENGTH_SHORT).show();
					}
				}
				LiveCheckOrderActivity.this.finish();
				break;
			}
		}
	};
	
	/**
	 * Reads the goods, variation and quantity from the intent extras, builds the views, fills the
	 * goods card, then requests pricing; onStart requests it again right after.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiniu_my_order_check);
		// Clears any address left from an earlier visit, so onStart only applies an address chosen
		// while this screen is open.
		Database.ADDRESS_MAP2 = null;
		if(getIntent().getStringExtra("gid")!=null&&!getIntent().getStringExtra("gid").equals("")){
			gid=getIntent().getStringExtra("gid");
		}
		if(getIntent().getStringExtra("cid")!=null&&!getIntent().getStringExtra("cid").equals("")){
			cid=getIntent().getStringExtra("cid");
		}
		if(getIntent().getStringExtra("count")!=null&&!getIntent().getStringExtra("count").equals("")){
			// Parsed as a float and truncated, so "2.0" and "2.9" both give 2.
			count=(int)Float.parseFloat(getIntent().getStringExtra("count"));
		}
		if(getIntent().getStringExtra("pro_gid")!=null&&!getIntent().getStringExtra("pro_gid").equals("")){
			pro_gid = getIntent().getStringExtra("pro_gid");
		}
		initview();
		addGoods(Database.LiveShoppingMap);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					case 1:
						checkOrderTask();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		// Pricing runs once here and once more in onStart, so two BECHORDER requests go out at
		// launch.
		checkOrderTask();
	}
	
	/**
	 * When an address was chosen, it replaces the displayed one and its aid is used for
	 * submission, and pricing is requested again.
	 */
	protected void onStart() {
		if(Database.ADDRESS_MAP2!=null&&!Database.ADDRESS_MAP2.equals("")){
			hashTreeMap=Database.ADDRESS_MAP2;
			receiver_str=hashTreeMap.get("receiver");//将收货人的姓名装入
			address_str=hashTreeMap.get("address");//将收货人的地址装入
			phone_str=hashTreeMap.get("phone");//将收货人的电话装入
			name.setText("\t"+receiver_str);
			phone.setText("\t"+phone_str);
			address.setText(address_str);
			aid=hashTreeMap.get("aid");//地址编号
		}
		checkOrderTask();
		super.onStart();
	}

	/**
	 * Sends BECHORDER with the current gid, pro_gid and count, then applies the response to the
	 * address, freight, free-shipping note, totals, balance state, minimum quantity, goods card
	 * and payment options.
	 */
	@SuppressWarnings("unchecked")
	public void checkOrderTask(){
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		param.put("cid", cid);
		param.put("aid", Database.USER_MAP.get("cid"));
		param.put("gid", gid);
		param.put("pid", pro_gid);
		param.put("count", count);
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The body is JSON of the form {"request":"BECHORDER","param":{...}}; the same envelope is
		// used by every request in this class.
		map.put("request", "BECHORDER");
		map.put("param", param);
		String data = JsonHelper.toJson(map);
		final PublicGetTask checkOrderTask = new PublicGetTask("", this,
				(ViewGroup)findViewById(com.mx.store65198.R.id.check_order_lay), data, HttpURL.HTTP_LOGIN27);
		checkOrderTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Code 1000 applies the data, 1003 and 1004 show a message, and any other code or
				// a failure is ignored.
				if (checkOrderTask.code == 1000) {
					if (checkOrderTask.PUBLIC_MAP != null && !checkOrderTask.PUBLIC_MAP.equals("")) {
						/** 获取个人默认地址 **/
						if (checkOrderTask.PUBLIC_MAP.get("address") != null
								&& !checkOrderTask.PUBLIC_MAP.get("address").equals("")) {
							// A response without an address keeps the previous hashTreeMap.
							hashTreeMap = (LinkedHashTreeMap<String, String>) checkOrderTask.PUBLIC_MAP
									.get("address");
						}
						// The server address is shown only while address_bol is still true, so it
						// cannot overwrite one the user picked.
						if (hashTreeMap != null && !hashTreeMap.equals("") && address_bol) {
							receiver_str=hashTreeMap.get("receiver");//将收货人的姓名装入
							address_str=hashTreeMap.get("address");//将收货人的地址装入
							phone_str=hashTreeMap.get("phone");//将收货人的电话装入
							name.setText("\t" + receiver_str);
							phone.setText("\t" + phone_str);
							address.setText(address_str);
							aid=hashTreeMap.get("aid");//地址编号
						}
						/** 获取运费 **/
						if (checkOrderTask.PUBLIC_MAP.get("kd") != null
								&& !checkOrderTask.PUBLIC_MAP.get("kd").equals("")) {
							// A missing "kd" resets freight to 0 rather than keeping the earlier
							// value.
							yf = Float.parseFloat(checkOrderTask.PUBLIC_MAP.get("kd").toString());
						} else {
							yf=0;
						}
						freight.setText(getResources().getString(R.id.periphery_integral_img) +decimalFormat.format(yf));
						/** 获取是否包邮 **/
						if(checkOrderTask.PUBLIC_MAP.get("full")!=null&&!checkOrderTask.PUBLIC_MAP.get("full").equals("")){
							free_shipping_title.setVisibility(View.VISIBLE);
							free_shipping.setText(checkOrderTask.PUBLIC_MAP.get("full").toString());
						}else {
							free_shipping_title.setVisibility(View.GONE);
						}
						
						/** 计算总价 **/
						if (checkOrderTask.PUBLIC_MAP.get("sum") != null && !checkOrderTask.PUBLIC_MAP.get("sum").equals("")) {
							sumPrice = Float.parseFloat(checkOrderTask.PUBLIC_MAP.get("sum").toString());
						} else {
							sumPrice = 0;
						}
						total_sum.setText(getResources().getString(R.id.periphery_integral_img) + decimalFormat.format(sumPrice));
						// Goods price is the server total minus freight: a sum of 105 with kd 10
						// shows 105.00 as total and 95.00 as order price.
						order_price.setText(getResources().getString(R.id.periphery_integral_img) + decimalFormat.format(sumPrice - yf));
						
						/** 获取余额状态 **/
						if (checkOrderTask.PUBLIC_MAP.get("money") != null
								&& !checkOrderTask.PUBLIC_MAP.get("money").equals("")) {
							money = (int) Float.parseFloat(checkOrderTask.PUBLIC_MAP.get("money").toString());
						}
						/** 获取最小购买量 **/
						if (checkOrderTask.PUBLIC_MAP.get("minmount") != null
								&& !checkOrderTask.PUBLIC_MAP.get("minmount").equals("")) {
							// Read before the addGoods call below, so count is raised to the new
							// minimum right away.
							minmount = (int) Float.parseFloat(checkOrderTask.PUBLIC_MAP.get("minmount").toString());
						}
						addGoods(Database.LiveShoppingMap);
						/** 获取支付方式 **/
						// Without a paytype the else below falls back to offline payment.
						{
							// paytype is a string of digit codes checked with indexOf; each digit
							// found shows its button and checks it.
							pay_type=checkOrderTask.PUBLIC_MAP.get("paytype") != null ? checkOrderTask.PUBLIC_MAP.get("paytype").toString() : "";
							if(pay_type!=null&&!pay_type.equals("")&&pay_type.length()!=0){
								// The later checks override the earlier ones, so the default is
								// balance if allowed, then WeChat, then Alipay, then offline:
								// paytype "2,4" ends with Alipay checked and payway "2".
								if (pay_type.indexOf("4") != -1) {
									radioGroupButton2.setVisibility(View.VISIBLE);
									radioGroupButton2.setChecked(true);
									payway = "4";
								} else {
									radioGroupButton2.setVisibility(View.GONE);
								}
								if (pay_type.indexOf("2") != -1) {
									radioGroupButton0.setVisibility(View.VISIBLE);
									radioGroupButton0.setChecked(true);
									payway = "2";
								} else {
									radioGroupButton0.setVisibility(View.GONE);
								}
								if (pay_type.indexOf("3") != -1) {
									radioGroupButton1.setVisibility(View.VISIBLE);
									radioGroupButton1.setChecked(true);
									payway = "3";
								} else {
									radioGroupButton1.setVisibility(View.GONE);
								}
								if (pay_type.indexOf("1") != -1) {
									radioGroupButton3.setVisibility(View.VISIBLE);
									// With money other than 1, the balance button is shown without
									// its check mark, the recharge link appears and payway keeps
									// the value set by the earlier checks.
									if(money == 1){
										to_recharge.setVisibility(View.GONE);
										setDrawable(radioGroupButton3, R.drawable.gold_log, R.drawable.rb_ckeck);
										radioGroupButton3.setChecked(true);
										payway = "1";
									}else {
										to_recharge.setVisibility(View.VISIBLE);
										setDrawable(radioGroupButton3, R.drawable.gold_log, -1);
										radioGroupButton3.setChecked(false);
									}
								} else {
									radioGroupButton3.setVisibility(View.GONE);
									to_recharge.setVisibility(View.GONE);
								}
							} else {
								radioGroupButton0.setVisibility(View.GONE);
								radioGroupButton1.setVisibility(View.GONE);
								radioGroupButton3.setVisibility(View.GONE);
								radioGroupButton2.setVisibility(View.VISIBLE);
								radioGroupButton2.setChecked(true);
								payway = "4";
							}
						}
					}
				} else if (checkOrderTask.code == 1003) {
					Toast.makeText(LiveCheckOrderActivity.this,
							getResources().getString(R.id.ll_popup),
							Toast.LENGTH_SHORT).show();
				}  else if (checkOrderTask.code == 1004) {
					Toast.makeText(LiveCheckOrderActivity.this,
							getResources().getString(R.id.my_after_service_lay),
							Toast.LENGTH_SHORT).show();
				}
			}

			// A failed request leaves the screen unchanged, with no message.
			@Override
			public void onFailed() {

			}
		});
	}
	
	/**
	 * Creates the order with LIVEORDER using the unit price, freight, receiver fields and message,
	 * then passes the returned order code and oid to liveCheckOrderTask together with the current
	 * server total sumPrice.
	 */
	public void submitOrdersTask(String gid, String pid,float kd,int count,float price,String receiver,String address,String phone,String remake,String payway) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		param.put("aid", Database.USER_MAP.get("cid"));
		param.put("cid", cid);
		param.put("gid", gid);
		param.put("pid", pid);
		param.put("kd", kd);
		param.put("count", count);
		param.put("price", price);
		param.put("receiver", receiver);
		param.put("address", address);
		param.put("phone", phone);
		param.put("remake", remake);
		// Platform is always sent as "2".
		param.put("platform", "2");
		param.put("paytype", payway);
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "LIVEORDER");
		map.put("param", param);
		String data = JsonHelper.toJson(map);
		final PublicGetTask addOrderTask = new PublicGetTask("", this,
				(ViewGroup) findViewById(com.mx.store65198.R.id.check_order_lay), data,HttpURL.HTTP_LOGIN27);
		addOrderTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (addOrderTask.code == 1000) {
					if (addOrderTask.PUBLIC_MAP != null&& !addOrderTask.PUBLIC_MAP.equals("")) {
						// Missing values become empty strings rather than stopping the flow.
						String order_code = addOrderTask.PUBLIC_MAP.get("order_code")!=null&&!addOrderTask.PUBLIC_MAP.get("order_code").equals("")?addOrderTask.PUBLIC_MAP.get("order_code").toString():"";
						String oid = addOrderTask.PUBLIC_MAP.get("oid")!=null&&!addOrderTask.PUBLIC_MAP.get("oid").equals("")?addOrderTask.PUBLIC_MAP.get("oid").toString():"";
						liveCheckOrderTask(order_code, oid, gid,pid, kd, count, sumPrice, payway);
					}
				} else if (addOrderTask.code == 1003) {
					Toast.makeText(LiveCheckOrderActivity.this,getResources().getString(R.id.ll_popup),
							Toast.LENGTH_LONG).show();
				}  else if (addOrderTask.code == 1004) {
					Toast.makeText(LiveCheckOrderActivity.this,
							getResources().getString(R.id.my_after_service_lay),
							Toast.LENGTH_LONG).show();
				} else {
					// Any code other than 1000, 1003 or 1004 shows the same message as a failed
					// request.
					Toast.makeText(LiveCheckOrderActivity.this, getResources().getString(R.id.goods_content_2),Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(LiveCheckOrderActivity.this, getResources().getString(R.id.goods_content_2),Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Sends CHARGEORDER for the created order, stores the returned id and order code in the oid
	 * and ordercode fields, then starts payment by payway; the sum returned by the server, not the
	 * one sent, is what Alipay charges.
	 */
	public void liveCheckOrderTask(String order_code,String oid, String gid, String pid,float kd,int count,float sum,String payway) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		param.put("cid", cid);
		param.put("aid", Database.USER_MAP.get("cid"));
		param.put("oid", oid);
		param.put("gid", gid);
		param.put("pid", pid);
		param.put("kd", kd);
		param.put("count", count);
		param.put("sum", sum);
		param.put("paytype", payway);
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "CHARGEORDER");
		map.put("param", param);
		String data = JsonHelper.toJson(map);
		final PublicGetTask addOrderTask = new PublicGetTask("", this,
				(ViewGroup) findViewById(com.mx.store65198.R.id.check_order_lay), data,HttpURL.HTTP_LOGIN27);
		addOrderTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (addOrderTask.code == 1000) {
					if (addOrderTask.PUBLIC_MAP != null&& !addOrderTask.PUBLIC_MAP.equals("")) {
						if(addOrderTask.PUBLIC_MAP.get("id")!=null&&!addOrderTask.PUBLIC_MAP.get("id").equals("")){
							// The oid field is updated here because WXPay below reads the field,
							// not the parameter.
							LiveCheckOrderActivity.this.oid=addOrderTask.PUBLIC_MAP.get("id").toString();
						}
						if(addOrderTask.PUBLIC_MAP.get("order_code")!=null&&!addOrderTask.PUBLIC_MAP.get("order_code").equals("")){
							LiveCheckOrderActivity.this.ordercode=addOrderTask.PUBLIC_MAP.get("order_code").toString();
						}
						// A missing, zero or negative sum stops before any payment is started and
						// shows a message.
						if (addOrderTask.PUBLIC_MAP.get("sum") != null
								&& !addOrderTask.PUBLIC_MAP.get("sum").equals("")&&Float.parseFloat(addOrderTask.PUBLIC_MAP.get("sum").toString())>0) {
							String sum = addOrderTask.PUBLIC_MAP.get("sum").toString();
							// An empty or unmatched payway starts nothing and the screen stays
							// open.
							if("2".equals(payway)){
								Pay pay=new Pay(LiveCheckOrderActivity.this,mHandler,ordercode,subject,body,sum,"","ALIPAY",HttpURL.HTTP_LOGIN27,"");
								pay.toPay();
							}else if("3".equals(payway)){
								WXPay wxPay = new WXPay(LiveCheckOrderActivity.this,LiveCheckOrderActivity.this.oid,ordercode,wxHandler,"PAYWX",HttpURL.HTTP_LOGIN27);
								wxPay.toPay();
							}else if("4".equals(payway)){
								Toast.makeText(LiveCheckOrderActivity.this,getResources().getString(R.id.lay_2),
										Toast.LENGTH_SHORT)
										.show();
								// Offline payment needs no further request; the screen closes
								// after the message.
								finish();
							}else if("1".equals(payway)){
								// Balance payment pays with the order code just stored in the
								// ordercode field.
								changePaymentTask(ordercode);
							}
						}else {
							Toast.makeText(LiveCheckOrderActivity.this, getResources().getString(R.id.integral_image), Toast.LENGTH_SHORT).show();
						}
					}
				} else if (addOrderTask.code == 1003) {
					Toast.makeText(LiveCheckOrderActivity.this,
							getResources().getString(R.id.ll_popup),
							Toast.LENGTH_LONG).show();
				} else if (addOrderTask.code == 1004) {
					Toast.makeText(LiveCheckOrderActivity.this,
							getResources().getString(R.id.my_after_service_lay),
							Toast.LENGTH_LONG).show();
				} else if (addOrderTask.code == 1005) {
					Toast.makeText(LiveCheckOrderActivity.this,
							getResources().getString(R.id.goods_item_layout_2),
							Toast.LENGTH_LONG).show();
				} else if (addOrderTask.code == 1006) {
					Toast.makeText(LiveCheckOrderActivity.this,
							getResources().getString(R.id.my_after_service),Toast.LENGTH_LONG)
							.show();
				} else if (addOrderTask.code == 1007) {
					Toast.makeText(LiveCheckOrderActivity.this,
							getResources().getString(R.id.my_about_us_lay),Toast.LENGTH_LONG)
							.show();
				} else if (addOrderTask.code == 1008) {
					Toast.makeText(LiveCheckOrderActivity.this,
							getResources().getString(R.id.goods_item_layout_2),Toast.LENGTH_LONG)
							.show();
				}  else {
					Toast.makeText(LiveCheckOrderActivity.this, getResources().getString(R.id.goods_content_2), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(LiveCheckOrderActivity.this, getResources().getString(R.id.goods_content_2),Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Sends PAYMONEY with the user's token and the order code to pay from the balance; the screen
	 * closes after success, an error code or a failed request.
	 */
	public void changePaymentTask(String order_code) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("order_code", order_code);
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "PAYMONEY");
		map.put("param", param);
		String data = JsonHelper.toJson(map);
		final ChangePaymentTask payWayTask = new ChangePaymentTask("", this,
				null, data,HttpURL.HTTP_LOGIN27);
		payWayTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (payWayTask.code == 1000) {
					Toast.makeText(LiveCheckOrderActivity.this,
							getResources().getString(R.id.lay_2),Toast.LENGTH_SHORT)
							.show();
				} else{
					Toast.makeText(LiveCheckOrderActivity.this,
							getResources().getString(R.id.the_winner_title),Toast.LENGTH_SHORT)
							.show();
				}
				finish();
			}

			@Override
			public void onFailed() {
				Toast.makeText(LiveCheckOrderActivity.this,
						getResources().getString(R.id.the_winner_title),Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		});
	}

	/**
	 * Routes clicks from the back button, address editor, recharge link and submit button by view
	 * id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case cn.sharesdk.R.string.ssdk_neteasemicroblog://返回键
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			/** 弹出对话框(确定/取消) **/
			showAlertDialog();
			break;
		case cn.sharesdk.R.string.ssdk_share_to_mingdao://编辑地址
			ServiceDialog.ButtonClickZoomInAnimation(edit_btn, 0.75f);
			// From here on, BECHORDER responses stop replacing the address; the chosen one comes
			// back through Database.ADDRESS_MAP2 in onStart.
			address_bol = false;
			Intent intent = new Intent(this, AddressActivity.class);
			intent.putExtra("from", "0");
			// Without a current address, the literal "hascheckbox" is sent as the id.
			if(hashTreeMap!=null)
				intent.putExtra("id", hashTreeMap.get("aid"));
			else
				intent.putExtra("id", "hascheckbox");
			startActivity(intent);
			break;
		case com.mx.store65198.R.id.to_recharge://去充值
			ServiceDialog.ButtonClickZoomInAnimation(to_recharge, 0.75f);
			// A missing or empty token sends the user to LoginActivity instead of recharge.
			if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
				// The replacements run in order: paytype "2,3,4" first drops "4" to give "2,3,"
				// and then turns "3" into "4", giving "2,4,".
				Intent gotoRechargeIntent = new Intent(LiveCheckOrderActivity.this,GotoRechargeActivity.class);
				// The recharge screen reads the mall's codes: Alipay "2", WeChat "4".
				gotoRechargeIntent.putExtra("pay_type", pay_type.replace("4", "").replace("3", "4"));
				startActivity(gotoRechargeIntent);
			} else {
				Intent loginIntent = new Intent();
				loginIntent.setClass(LiveCheckOrderActivity.this, LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		case com.mx.store65198.R.id.submit_order://提交订单
			/** 提交订单时弹出提示框 **/
	 		ServiceDialog.ButtonClickZoomInAnimation(submit_order, 0.95f);
			// The message is read now, before the dialog, so edits made while the dialog is open
			// are not sent.
			input=editText.getText().toString();//商品留言框中的内容
			/** 当收货地址为空时，弹出提示信息，不允许提交 **/
			if(aid==null||aid.equals("")){
				// Without an address id nothing is submitted.
				Toast.makeText(this, getResources().getString(R.id.goods_item_layout), Toast.LENGTH_SHORT).show();
			} else {
				CustomDialogNoTitle.Builder builder=new CustomDialogNoTitle.Builder(this);
				builder.setMessage(getResources().getString(R.id.goods_content));
				// This button only closes the dialog; the order is sent from the other button
				// below.
				builder.setPositiveButton(getResources().getString(R.id.negativeButton),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(getResources().getString(R.id.my_progress_lay),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Submits the current count, freight, unit price, receiver fields
								// and payway.
								submitOrdersTask(gid,pro_gid, yf, count,
										unit_price, receiver_str,
										address_str, phone_str, input,
										payway);
							}

						});
				builder.create().show();
			}
		}
	}

	/** 弹出对话框(确定/取消) **/
	public void showAlertDialog() {
		// Asks for confirmation before leaving; only the positive button closes the screen.
		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
		builder.setMessage(getResources().getString(R.id.integral_image2));
		builder.setPositiveButton(getResources().getString(R.id.integral_title),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setNegativeButton(getResources().getString(R.id.the_detailed_lay),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
		builder.create().show();
	}
	
	/**
	 * Sets the left icon of a radio button and, when right_drawable is positive, a right icon too;
	 * checkOrderTask passes -1 to drop the right check mark.
	 */
	private void setDrawable(RadioButton mRadioButton, int drawable,int right_drawable) {
		Drawable draw = getResources().getDrawable(drawable);
		// setCompoundDrawables draws nothing without bounds, so each drawable gets bounds at its
		// minimum size.
		draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
		if(right_drawable > 0){
			Drawable draw_right = getResources().getDrawable(right_drawable);
			draw_right.setBounds(0, 0, draw_right.getMinimumWidth(), draw_right.getMinimumHeight());
			mRadioButton.setCompoundDrawables(draw,null, draw_right, null);
		}else{
			mRadioButton.setCompoundDrawables(draw,null, null, null);
		}
	}
}
