/*
 * Shows the signed-in user's shopping cart, lets rows be selected, and totals the selection. The
 * host calls onAttach first to set the context, then onCreateView, where InitShoppingCartPager
 * binds the views and creates the handler, then onStart, which loads the cart with
 * GetShopCarGoodsListTask. Selection state lives in the static maps Database.isCheckedMap (row
 * index to checked flag) and Database.isCheckedMapID (row index to index string), which this class
 * and the adapter share. Any change to the selection sends message 0 to the handler. The handler
 * syncs the select-all box, recomputes the totals and stores the total item count in preferences.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.R;

import com.mx.talbetia.lord.adapter.ShopCarGoodsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.shoppingCarTask.GetShopCarGoodsListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class FragmentShoppingCart extends Fragment implements View.OnClickListener {
	private ListView shopcar_listview;
	private Context context;
	private View view_shopping_cart;
	private RelativeLayout shopcar_noshoping;
	private RelativeLayout editor_btn;
	private TextView editor_btn_text;
	/**
	 * Edit-mode flag handed to the adapter: it holds "but_List" while editing and "no_but_List"
	 * after editing ends, and onClick toggles between the two.
	 */
	private ArrayList<String> but_List = new ArrayList<String>();
	private ShopCarGoodsAdapter carGoodsAdapter;
	private RelativeLayout left_return_btn_cart;
	private TextView the_title_cart;
	private TextView title_name_cart;
	private RelativeLayout shopcar_bottom_lay;

	private CheckBox shopcar_select_all;
	private TextView shopcar_buy_num;
	private RelativeLayout shopcar_buy;
	private TextView go_shopping;

	/**
	 * 选中总结
	 */
	private Handler shopCar_handler;
	private TextView shopcar_sum_price;
	private TextView shopcar_sum_price_title;
	private TextView shopcar_sum_price_title2;
	private TextView shopcar_sum_integral;
	/**
	 * Money total of the checked rows. number counts their units, sum_balance adds up balance for
	 * rows with jifen 1, and sum_integral adds up balance for rows with jifen 0. The handler
	 * resets all four before each recount.
	 */
	private float sum;
	private int number;
	private int sum_balance;
	private int sum_integral;
	private RelativeLayout shopcar_price_title;
	private RelativeLayout shopcar_integral_title;
	/**
	 * For example, a sum of 12.5 is shown as "12.50".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位将0补上

	private ImageView shopcar_image;

	/**
	 * Factory that stores the given index in the arguments bundle under the key "index".
	 */
	public static FragmentShoppingCart newInstance(int index) {
		FragmentShoppingCart fragmentShoppingCart = new FragmentShoppingCart();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		fragmentShoppingCart.setArguments(bundle);
		return fragmentShoppingCart;
	}
	
	/**
	 * Clears and recreates both selection maps, binds and colours the cart views, registers click
	 * listeners, and creates the handler that the select-all box, editing and the adapter all post
	 * to. The select-all box is set checked before its listener is attached, so that first call
	 * sets off no recount.
	 */
	@SuppressLint("HandlerLeak")
	private void InitShoppingCartPager() {
		Database.SHOPCAR_LIST = null;
		Database.isCheckedMap = null;
		Database.isCheckedMapID = null;
		Database.isCheckedMap = new HashMap<>();
		Database.isCheckedMapID = new HashMap<>();

		// 购物车 头
		left_return_btn_cart = (RelativeLayout) view_shopping_cart.findViewById(R.string.ssdk_neteasemicroblog);
		left_return_btn_cart.setVisibility(View.GONE);

		the_title_cart = (TextView) view_shopping_cart.findViewById(com.mx.store65198.R.id.the_title);
		the_title_cart.setVisibility(View.GONE);

		title_name_cart = (TextView) view_shopping_cart.findViewById(com.mx.store65198.R.id.title_name);
		title_name_cart.setVisibility(View.VISIBLE);
		title_name_cart.setText(getResources().getString(com.mx.store4247.R.id.show_password3));

		editor_btn = (RelativeLayout) view_shopping_cart.findViewById(com.mx.store65198.R.id.editor_btn);
		editor_btn.setVisibility(View.VISIBLE);
		editor_btn_text = (TextView) view_shopping_cart.findViewById(com.mx.store65198.R.id.editor_btn_text);

		shopcar_noshoping = (RelativeLayout) view_shopping_cart.findViewById(com.mx.store65198.R.id.shopcar_noshoping);
		go_shopping = (TextView) view_shopping_cart.findViewById(com.mx.store65198.R.id.go_shopping);
		shopcar_image = (ImageView) view_shopping_cart.findViewById(com.mx.store65198.R.id.shopcar_image);
		shopcar_listview = (ListView) view_shopping_cart.findViewById(com.mx.store65198.R.id.shop_car_listview);

		shopcar_bottom_lay = (RelativeLayout) view_shopping_cart.findViewById(com.mx.store65198.R.id.shopcar_bottom_lay);
		shopcar_select_all = (CheckBox) view_shopping_cart.findViewById(com.mx.store65198.R.id.shopcar_select_all);
		shopcar_buy = (RelativeLayout) view_shopping_cart.findViewById(com.mx.store65198.R.id.shopcar_buy);
		shopcar_buy_num = (TextView) view_shopping_cart.findViewById(com.mx.store65198.R.id.shopcar_buy_num);

		/** 选中总结 */
		shopcar_price_title = (RelativeLayout) view_shopping_cart.findViewById(com.mx.store65198.R.id.shopcar_price_title);
		shopcar_sum_price_title = (TextView) view_shopping_cart.findViewById(com.mx.store65198.R.id.shopcar_sum_price_title);
		shopcar_sum_price = (TextView) view_shopping_cart.findViewById(com.mx.store65198.R.id.shopcar_sum_price);
		shopcar_integral_title = (RelativeLayout) view_shopping_cart.findViewById(com.mx.store65198.R.id.shopcar_integral_title);
		shopcar_sum_price_title2 = (TextView) view_shopping_cart.findViewById(com.mx.store65198.R.id.shopcar_sum_price_title2);
		shopcar_sum_integral = (TextView) view_shopping_cart.findViewById(com.mx.store65198.R.id.shopcar_sum_integral);

		view_shopping_cart.setBackgroundColor(Database.colorvalue_background_main);// 购物车背景
		shopcar_sum_price_title.setTextColor(Database.colorvalue_font_main);// 合计金额
		shopcar_sum_price.setTextColor(Database.colorvalue_default_maintone);// 合计金额显示
		shopcar_sum_price_title2.setTextColor(Database.colorvalue_font_main);// 合计积分
		shopcar_sum_integral.setTextColor(Database.colorvalue_default_maintone);// 合计积分显示
		ServiceDialog.setSDCardBitmap(shopcar_image, "gwc_mysj.png", ImageView.ScaleType.FIT_CENTER, context);// 你还没有商品
		ServiceDialog.setSDCardBitmap(go_shopping, "gg_an_2.png", context);// 购物车去逛逛按钮
		shopcar_select_all.setChecked(true);
		go_shopping.setOnClickListener(this);
		shopcar_buy.setOnClickListener(this);
		editor_btn.setOnClickListener(this);

		// Checking the box marks every row index in both maps. Unchecking clears the selection
		// only when no row is currently unchecked. When the handler itself unchecks the box
		// because just some rows are selected, the map already holds a false value, so the user's
		// partial selection is kept.
		shopcar_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {

					// Relies on Database.SHOPCAR_LIST having been filled by a load.
					for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
						Database.isCheckedMap.put(String.valueOf(i), true);
						Database.isCheckedMapID.put(String.valueOf(i), String.valueOf(i));
					}
				} else {
					if (!Database.isCheckedMap.containsValue(false)) {
						for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
							Database.isCheckedMap.put(String.valueOf(i), false);
						}
						Database.isCheckedMapID.clear();
					}
				}
				// Recount first, then redraw the rows so they show the new check states.
				shopCar_handler.sendEmptyMessage(0);
				carGoodsAdapter.notifyDataSetChanged();
			}
		});

		// Message 0 is the single recount request. It is created here, so any path that posts to
		// it must run after onCreateView.
		shopCar_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:

					/** 如果都没选择 */
					if (!Database.isCheckedMap.containsValue(true)) {
						shopcar_select_all.setChecked(false);
					}
					/** 如果全选上 */
					else if (!Database.isCheckedMap.containsValue(false)) {
						shopcar_select_all.setChecked(true);
					}

					/** 有选上，有不上 */
					else if (Database.isCheckedMap.containsValue(false)) {
						shopcar_select_all.setChecked(false);
					}

					sum = 0;
					number = 0;
					sum_balance = 0;
					sum_integral = 0;

					// Counts units across every row, checked or not. It feeds the stored badge
					// count, not the displayed totals.
					int all_goods_number = 0;
					/**
					 * 计算购物车所有的商品总数
					 */
					if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.size() != 0) {
						int number_temporary = 0;
						float sum_temporary = 0;
						int sum_balance_temporary = 0;
						int sum_integral_temporary = 0;
						for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {

							// The count field must be a decimal integer string; for example, "3"
							// gives 3 units for this row.
							if (Database.SHOPCAR_LIST.get(i).get("count") != null && Database.SHOPCAR_LIST.get(i).get("count").length() != 0 && !Database.SHOPCAR_LIST.get(i).get("count").equals("")) {
								number_temporary = Integer.valueOf(Database.SHOPCAR_LIST.get(i).get("count"));
							}
							all_goods_number += number_temporary;
							/** 计算选上的商品金额和？ 数量和？积分和? */
							if (Database.isCheckedMapID.containsValue(String.valueOf(i))) {
								// With jifen 0, the money comes from dprice when it is non-zero,
								// otherwise from price. For example, dprice "9.9" with count 2
								// adds 19.8. A non-empty balance other than "0" is multiplied by
								// the count into sum_integral.
								if (Database.SHOPCAR_LIST.get(i).get("jifen") != null && Database.SHOPCAR_LIST.get(i).get("jifen").length() != 0 && Float.parseFloat(Database.SHOPCAR_LIST.get(i).get("jifen")) == 0) {
									if (Database.SHOPCAR_LIST.get(i).get("dprice") != null && Float.valueOf(Database.SHOPCAR_LIST.get(i).get("dprice")) != 0) {
										sum_temporary = Float.valueOf(Database.SHOPCAR_LIST.get(i).get("dprice")) * number_temporary;
									} else {
										sum_temporary = Float.valueOf(Database.SHOPCAR_LIST.get(i).get("price")) * number_temporary;
									}

									if (Database.SHOPCAR_LIST.get(i).get("balance") != null && !Database.SHOPCAR_LIST.get(i).get("balance").equals("") && !Database.SHOPCAR_LIST.get(i).get("balance").equals("0")) {
										sum_integral_temporary = (int) (number_temporary * Float.valueOf(Database.SHOPCAR_LIST.get(i).get("balance")));
									} else {
										sum_integral_temporary = 0;
									}

									sum_balance_temporary = 0;
								}

								// With jifen 1, balance times count is truncated to an int, so
								// balance 150 with count 3 adds 450 to sum_balance. A non-zero
								// price times count also adds to the money sum.
								if (Database.SHOPCAR_LIST.get(i).get("jifen") != null && (Database.SHOPCAR_LIST.get(i).get("jifen").length() != 0 && Float.parseFloat(Database.SHOPCAR_LIST.get(i).get("jifen")) == 1)) {
									sum_balance_temporary = (int) (number_temporary * Float.valueOf(Database.SHOPCAR_LIST.get(i).get("balance")));
									if (Database.SHOPCAR_LIST.get(i).get("price") != null && Float.valueOf(Database.SHOPCAR_LIST.get(i).get("price")) != 0) {
										sum_temporary = number_temporary * Float.valueOf(Database.SHOPCAR_LIST.get(i).get("price"));
									} else {
										sum_temporary = 0;
									}
									sum_integral_temporary = 0;
								}

								sum += sum_temporary;
								sum_balance += sum_balance_temporary;
								number += number_temporary;
								sum_integral += sum_integral_temporary;
							}
						}
					}

					// 计算总的将购物车的数量放到本地
					String account = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
					if (all_goods_number != 0) {
						PreferenceHelper.getMyPreference().getEditor().putInt(account, all_goods_number).commit();
					} else {
						PreferenceHelper.getMyPreference().getEditor().putInt(account, 0).commit();
					}
					
					shopcar_buy_num.setText("(" + number + ")");
					// Four display cases. With nothing selected, both totals are hidden and the
					// buy background uses "gg_an_1.png". With only money, only the price line
					// shows. With only balance, only the balance line shows. With both, both lines
					// show.
					if (sum == 0 && sum_balance == 0) {
						shopcar_price_title.setVisibility(View.GONE);
						shopcar_integral_title.setVisibility(View.GONE);
						// When this call returns true, the bundled drawable with the same name is
						// set as the button background.
						if (ServiceDialog.setSDCardBitmap(shopcar_buy, "gg_an_1.png", context)) {
							shopcar_buy.setBackgroundResource(com.mx.store4247.R.drawable.gg_an_1);// 灰
						}
					} else {// 亮

						if (ServiceDialog.setSDCardBitmap(shopcar_buy, "gg_an_2.png", context)) {
							shopcar_buy.setBackgroundResource(com.mx.store4247.R.drawable.gg_an_2);
						}

						shopcar_price_title.setVisibility(View.VISIBLE);
						shopcar_integral_title.setVisibility(View.VISIBLE);
						if (sum != 0 && sum_balance == 0) {
							shopcar_integral_title.setVisibility(View.GONE);
							shopcar_sum_price.setText(getResources().getString(com.mx.store4247.R.id.periphery_integral_img) + decimalFormat.format(sum));
						} else if (sum == 0 && sum_balance != 0) {
							shopcar_price_title.setVisibility(View.GONE);
							shopcar_sum_integral.setText("" + String.valueOf(sum_balance));
						} else {
							shopcar_sum_price.setText(getResources().getString(com.mx.store4247.R.id.periphery_integral_img) + decimalFormat.format(sum));
							shopcar_sum_integral.setText("" + String.valueOf(sum_balance));
						}

					}

					/** 如果购物车没有商品了 */
					if (Database.SHOPCAR_LIST.size() == 0) {
						editor_btn.setVisibility(View.GONE);
						shopcar_listview.setVisibility(View.GONE);// 商品列表
						shopcar_bottom_lay.setVisibility(View.GONE);// 下面全选总价格的显示
						shopcar_noshoping.setVisibility(View.VISIBLE);// 无商品
					}
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * Builds the request JSON {"request":"UCL","param":{uid, token, versioncode}} and runs the
	 * task. Its callback switches the screen between the list and the empty view.
	 */
	public void getShopCarGoods(String url, ViewGroup layout, boolean isex) {

		/** 获得网上的数据 */
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("request", "UCL");
		requestMap.put("param", param);

		String requestJson = JsonHelper.toJson(requestMap);

		final GetShopCarGoodsListTask carGoodsListTask = new GetShopCarGoodsListTask("", context, (ViewGroup) view_shopping_cart, requestJson);

		TaskCallback taskCallback = new TaskCallback() {

			@Override
			public void onFailed() {
				// On failure, hands the cart layout id and list to UnNetWork and shows the
				// empty-cart state.
				UnNetWork aUnNetWork = new UnNetWork();
				aUnNetWork.setNetWorkParameter(null,
						com.mx.store65198.R.id.shop_car_layout, Database.SHOPCAR_LIST, 1);

				editor_btn.setVisibility(View.GONE);
				shopcar_bottom_lay.setVisibility(View.GONE);
				shopcar_listview.setVisibility(View.GONE);
				shopcar_noshoping.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSucceed() {
				// Code 1000 means rows were returned and Database.SHOPCAR_LIST holds them.
				if (carGoodsListTask.code == 1000) {

					editor_btn.setVisibility(View.VISIBLE);
					shopcar_bottom_lay.setVisibility(View.VISIBLE);
					shopcar_listview.setVisibility(View.VISIBLE);
					shopcar_noshoping.setVisibility(View.GONE);

					/** 第一次进入的时候全选 */
					for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
						// Every row starts selected, so both maps hold each index when the first
						// recount runs.
						Database.isCheckedMap.put(String.valueOf(i), true);
						Database.isCheckedMapID.put(String.valueOf(i), String.valueOf(i));
					}

					// The adapter gets the handler so that row-level changes can post message 0.
					// It also gets but_List so it can read edit mode.
					carGoodsAdapter = new ShopCarGoodsAdapter(context, Database.SHOPCAR_LIST, but_List, shopCar_handler);
					shopcar_listview.setAdapter(carGoodsAdapter);

					// 刷新选中消息
					shopCar_handler.sendEmptyMessage(0);

				} else if (carGoodsListTask.code == 1001) {// 没有内容
					editor_btn.setVisibility(View.GONE);
					shopcar_bottom_lay.setVisibility(View.GONE);
					shopcar_listview.setVisibility(View.GONE);
					shopcar_noshoping.setVisibility(View.VISIBLE);
					Database.SHOPCAR_LIST.removeAll(Database.SHOPCAR_LIST);
				}
			}
		};
		carGoodsListTask.execute(taskCallback);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = getActivity();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.mx.store65198.R.id.editor_btn:// 编辑
			// Editing is ignored until a load has built the adapter and the list.
			if (carGoodsAdapter == null || Database.SHOPCAR_LIST == null) {
				break;
			}

			// Entering edit mode swaps the button text and hides the totals bar. Leaving it
			// restores the bar, reselects every row and recounts, so the totals never reflect
			// choices made while editing.
			if (!but_List.contains("but_List")) {
				editor_btn_text.setText(getResources().getString(com.mx.store4247.R.id.warranty_date));
				shopcar_bottom_lay.setVisibility(View.GONE);

				but_List.add("but_List");
				but_List.remove("no_but_List");
			} else {
				editor_btn_text.setText(getResources().getString(com.mx.store4247.R.id.shop_attributes_lay));
				shopcar_bottom_lay.setVisibility(View.VISIBLE);

				but_List.add("no_but_List");
				but_List.remove("but_List");

				for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
					Database.isCheckedMap.put(String.valueOf(i), true);
					Database.isCheckedMapID.put(String.valueOf(i), String.valueOf(i));
				}
				shopcar_select_all.setChecked(true);
				shopCar_handler.sendEmptyMessage(0);
			}
			carGoodsAdapter.notifyDataSetChanged();

			break;

		case com.mx.store65198.R.id.shopcar_buy: // 结算

			ServiceDialog.ButtonClickZoomInAnimation(shopcar_buy, 0.9f);// 点击的时候

			// Checkout needs at least one selected row. It opens MyCheckOrderActivity with "from"
			// set to "2"; with no selection a toast is shown instead.
			if (Database.isCheckedMapID != null && Database.isCheckedMapID.size() != 0) {
				Intent intent = new Intent(context, MyCheckOrderActivity.class);
				intent.putExtra("from", "2");
				startActivity(intent);
			} else {
				Toast.makeText(context, getResources().getString(com.mx.store4247.R.id.detail_info), Toast.LENGTH_SHORT).show();
			}

			break;


		case com.mx.store65198.R.id.go_shopping: // 去逛逛

			// Forwards 0 to the host when a listener is set. Otherwise the click only does
			// nothing.
			if (shoppingCartClickListener != null) {
				ServiceDialog.ButtonClickZoomInAnimation(go_shopping, 0.9f);// 点击的时候
				shoppingCartClickListener.onShoppingCartClick(0);
			}
			break;

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		carGoodsAdapter = null;
		view_shopping_cart = inflater.inflate(com.mx.store4247.R.layout.shopping_cart_layout, null);
		InitShoppingCartPager();

		return view_shopping_cart;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
			Database.SHOPCAR_LIST = null;
			Database.isCheckedMap = null;
			Database.isCheckedMapID = null;
			Database.isCheckedMap = new HashMap<>();
			Database.isCheckedMapID = new HashMap<>();

			getShopCarGoods("", (ViewGroup) view_shopping_cart, false);
		} else {
			editor_btn.setVisibility(View.GONE);
			shopcar_bottom_lay.setVisibility(View.GONE);
			shopcar_listview.setVisibility(View.GONE);
			shopcar_noshoping.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Set by the host through setShoppingCartClickListener. It may stay null, which onClick
	 * checks.
	 */
	private ShoppingCartClickListener shoppingCartClickListener;

	public void setShoppingCartClickListener(ShoppingCartClickListener shoppingCartClickListener) {
		this.shoppingCartClickListener = shoppingCartClickListener;
	}

	/**
	 * Callback to the host with a position value. This class only ever passes 0, from the
	 * go-shopping button.
	 */
	public interface ShoppingCartClickListener {
		void onShoppingCartClick(int where);
	}
}
