/*
 * Shows a paged list of VIP goods that can be sorted, searched, pulled to refresh and extended by
 * scrolling. onCreate clears the shared Database.MYVIP_LIST, sets up views in InitView, then calls
 * TextViewChanged(0). That picks a sort type and calls getData, which resets paging and calls
 * getGoodsList to send a "VIPGLIST" request through MyVIPListTask. The task's callbacks read its
 * code and the shared list to update the adapter, page counter and empty views. The fields start,
 * has_goods, page and request_gen are shared by the scroll listener, pull-to-refresh and the
 * callbacks, so that loads do not overlap and stale responses are dropped.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.MyVIPGoodsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.MyVIPListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView.OnHeaderRefreshListener;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.HashMap;

/**
 * 我的VIP專區
 *
 */
public class MyVIPGoodsActivity extends BaseActivity implements OnClickListener {
	private LinearLayout loading_lay, hidden_layout2;
	private ListView listview;
	private NewPullToRefreshView list_PullToRefreshView;
	private View view_loading;
	/**
	 * True while a request is in flight; the scroll and pull-to-refresh listeners check it so only
	 * one load runs at a time, and both callbacks reset it.
	 */
	private boolean start = false;
	/**
	 * Set false after a failure or a non-1000 response, which stops scroll loading of more pages
	 * until getData sets it true again.
	 */
	private boolean has_goods = true;
	private TextView noGoods, the_comprehensive_text, the_price_text,
			the_sales_text, the_comprehensive_text2, the_price_text2,
			the_sales_text2;
	private View view_head_lay, view_panicbuying;
	private RelativeLayout the_comprehensive_lay, the_price_lay,
			the_sales_lay, the_comprehensive_lay2, the_price_lay2,
			the_sales_lay2;
	private ImageView the_price_image, the_price_image2,
			search_image_layout, title_name_imag, search_clean_word;
	/**
	 * Sort type sent as "type"; TextViewChanged maps the comprehensive option to "1", price
	 * falling to "3", price rising to "2" and sales to "4".
	 */
	private String status = "1";
	/**
	 * Price direction for the next price tap: true makes it pick "3", false makes it pick "2".
	 */
	private boolean PriceRanking = true;
	/**
	 * Next page to request; it starts at 1 and is incremented after each 1000 response, so once
	 * the first page arrives it is 2, and scroll loading requires page > 1.
	 */
	private int page = 1;
	private MyVIPGoodsAdapter adapter;
	private RelativeLayout left_return_btn, no_data,
			search_title_lay, search_return_btn;
	private TextView search_btn;
	private EditText search_edit;
	/**
	 * Keyword sent as "kw" with every request; it stays an empty string when no search is active.
	 */
	private String search_wrod = "";
	private InputMethodManager imm;
	/**
	 * Request generation: getData increments it, each request captures the current value, and
	 * callbacks return early if it has changed. This keeps a reply to an old sort or keyword from
	 * overwriting the new list.
	 */
	private int request_gen = 0;

	/**
	 * Inflates the list header and footer and wires listeners; imm must already be set, because it
	 * is used below to hide the keyboard.
	 */
	private void InitView() {
		LayoutInflater lf = getLayoutInflater();
		view_loading = lf.inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading
				.findViewById(R.string.all_pictures);
		noGoods = (TextView) view_loading.findViewById(R.string.the_zhang);
		// The header holds one set of sort controls, and hidden_layout2 holds a pinned copy (the
		// "2" fields); both copies are updated together so they always show the same choice.
		view_head_lay = lf.inflate(R.layout.view_myvip_head_lay, null);
		the_comprehensive_lay = (RelativeLayout) view_head_lay
				.findViewById(com.mx.store65198.R.id.the_comprehensive_lay);
		the_price_lay = (RelativeLayout) view_head_lay
				.findViewById(com.mx.store65198.R.id.the_price_lay);
		the_sales_lay = (RelativeLayout) view_head_lay
				.findViewById(com.mx.store65198.R.id.the_sales_lay);
		the_comprehensive_text = (TextView) view_head_lay
				.findViewById(com.mx.store65198.R.id.the_comprehensive_text);
		the_price_text = (TextView) view_head_lay
				.findViewById(com.mx.store65198.R.id.the_price_text);
		the_sales_text = (TextView) view_head_lay
				.findViewById(com.mx.store65198.R.id.the_sales_text);
		the_price_image = (ImageView) view_head_lay
				.findViewById(com.mx.store65198.R.id.the_price_image);
		view_panicbuying = findViewById(com.mx.store65198.R.id.my_vip_layout);

		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		no_data = (RelativeLayout) findViewById(R.string.contact_canot_empty);
		hidden_layout2 = (LinearLayout) findViewById(com.mx.store65198.R.id.hidden_layout2);
		the_comprehensive_lay2 = (RelativeLayout) findViewById(com.mx.store65198.R.id.the_comprehensive_lay2);
		the_price_lay2 = (RelativeLayout) findViewById(com.mx.store65198.R.id.the_price_lay2);
		the_sales_lay2 = (RelativeLayout) findViewById(com.mx.store65198.R.id.the_sales_lay2);
		the_comprehensive_text2 = (TextView) findViewById(com.mx.store65198.R.id.the_comprehensive_text2);
		the_price_text2 = (TextView) findViewById(com.mx.store65198.R.id.the_price_text2);
		the_sales_text2 = (TextView) findViewById(com.mx.store65198.R.id.the_sales_text2);
		the_price_image2 = (ImageView) findViewById(com.mx.store65198.R.id.the_price_image2);
		search_image_layout = (ImageView) findViewById(com.mx.store65198.R.id.search_image_layout);
		title_name_imag = (ImageView) findViewById(com.mx.store65198.R.id.title_name_imag);
		search_clean_word = (ImageView) findViewById(R.string.wechat);
		search_title_lay = (RelativeLayout) findViewById(R.string.cargo_shipping);
		search_return_btn = (RelativeLayout) findViewById(R.string.online_payment2);
		search_btn = (TextView) findViewById(R.string.method_of_payment);
		search_edit = (EditText) findViewById(R.string.online_payment);
		// The search bar stays hidden and the edit box unfocusable until the search icon is
		// tapped.
		search_title_lay.setVisibility(View.GONE);
		search_edit.setFocusable(false);
		search_edit.setFocusableInTouchMode(false);
		imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
		view_panicbuying.setBackgroundColor(Database.colorvalue_background_main);
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(com.mx.store65198.R.id.refresh_view);
		listview = (ListView) findViewById(com.mx.store65198.R.id.list_view);

		// Header and footer are added here, before onSucceed ever sets an adapter.
		listview.addHeaderView(view_head_lay);
		listview.addFooterView(view_loading);
		listview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// When the first visible item index is 1 or more, the header has scrolled off, so
				// the pinned sort bar is shown and the list is padded by its measured height so
				// rows are not hidden under it; at index 0 the header is visible again and the
				// padding is removed.
				if (firstVisibleItem >= 1) {
					hidden_layout2.setVisibility(View.VISIBLE);
					listview.setPadding(0, hidden_layout2.getMeasuredHeight(),
							0, 0);
				} else {
					listview.setPadding(0, 0, 0, 0);
					hidden_layout2.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page when scrolling stops with the last position (the footer)
				// visible. It is skipped if the list is empty, a load is running, or the last
				// response said there is nothing more. Unlike getData, it passes an empty note and
				// no holder view.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// 数据为空--不滚动
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& Database.MYVIP_LIST != null
							&& Database.MYVIP_LIST.size() != 0) {
						if (!has_goods || start) {
							return;
						}
						if (page > 1) {
							start = true;
							loading_lay.setVisibility(View.VISIBLE);
							getGoodsList(status, page, "", null, false);
						}
					}
				}
			}
		});
		list_PullToRefreshView
				.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(NewPullToRefreshView view) {
						// Pull-to-refresh always asks for page 1 with is_Refresh true, so
						// onSucceed resets page before incrementing it.
						if (!start) {
							start = true;
							getGoodsList(status, 1, "", null, true);
						}
					}
				});

		// 回主页 按钮
		left_return_btn.setOnClickListener(this);
		the_comprehensive_lay.setOnClickListener(this);
		the_price_lay.setOnClickListener(this);
		the_sales_lay.setOnClickListener(this);
		the_comprehensive_lay2.setOnClickListener(this);
		the_price_lay2.setOnClickListener(this);
		the_sales_lay2.setOnClickListener(this);
		search_image_layout.setOnClickListener(this);
		search_return_btn.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		search_clean_word.setOnClickListener(this);
	}

	/**
	 * Resets both copies of the sort bar to white with the down icon, then highlights the chosen
	 * option, sets status and reloads through getData. A position other than 0 to 3 only resets
	 * the colours and loads nothing.
	 */
	private void TextViewChanged(int position) {
		the_comprehensive_text.setTextColor(Color.WHITE);
		the_price_text.setTextColor(Color.WHITE);
		the_sales_text.setTextColor(Color.WHITE);
		the_price_image.setImageResource(R.drawable.vip_down);
		the_comprehensive_text2.setTextColor(Color.WHITE);
		the_price_text2.setTextColor(Color.WHITE);
		the_sales_text2.setTextColor(Color.WHITE);
		the_price_image2.setImageResource(R.drawable.vip_down);
		switch (position) {
		case 0:
			the_comprehensive_text.setTextColor(0xfff5cb3d);
			the_comprehensive_text2.setTextColor(0xfff5cb3d);
			status = "1";
			getData(status);
			break;
		case 3:
			the_sales_text.setTextColor(0xfff5cb3d);
			the_sales_text2.setTextColor(0xfff5cb3d);
			status = "4";
			getData(status);
			break;
		case 1:
			the_price_text.setTextColor(0xfff5cb3d);
			the_price_image.setImageResource(R.drawable.vip_down2);
			the_price_text2.setTextColor(0xfff5cb3d);
			the_price_image2.setImageResource(R.drawable.vip_down2);
			status = "3";
			getData(status);
			break;
		case 2:// 升序
			the_price_text.setTextColor(0xfff5cb3d);
			the_price_image.setImageResource(R.drawable.vip_up2);
			the_price_text2.setTextColor(0xfff5cb3d);
			the_price_image2.setImageResource(R.drawable.vip_up2);
			status = "2";
			getData(status);
			break;
		}
	}

	// 刷新数据
	private void getData(String status) {
		// Restarts from page 1: scrolls to the top, clears the flags, and nulls the shared list
		// and the adapter so onSucceed builds a fresh adapter. Incrementing request_gen first
		// means a still-running request, for example one captured as generation 3 when this makes
		// it 4, is ignored when it returns.
		noGoods.setVisibility(View.GONE);
		listview.setSelection(0);
		start = false;
		has_goods = true;
		request_gen++;
		Database.MYVIP_LIST = null;
		adapter = null;
		page = 1;
		getGoodsList(status, page, getResources().getString(R.id.layout),
				(ViewGroup) view_panicbuying, false);
	}

	public void getGoodsList(final String status, final int currentPage,
			String messageNote, ViewGroup holderView, boolean is_Refresh) {

		// Builds {"request":"VIPGLIST","param":{...}} and serialises it with JsonHelper for
		// MyVIPListTask; the token is read from Database.USER_MAP, which must already hold it.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("p", String.valueOf(currentPage));
		param.put("type", status);
		param.put("kw", search_wrod);
		param.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> query = new HashMap<String, Object>();
		query.put("request", "VIPGLIST");
		query.put("param", param);

		String requestHashMapData = JsonHelper.toJson(query);
		// Final copies for the callbacks: is tells onSucceed to reset the page, and gen is
		// compared against request_gen.
		final boolean is = is_Refresh;
		final int gen = request_gen;
		final MyVIPListTask aroundStoreListTask = new MyVIPListTask(
				messageNote, this, holderView, requestHashMapData, is);

		aroundStoreListTask.execute(new TaskCallback() {

			@Override
			public void onFailed() {
				if (gen != request_gen)
					return;
				Toast.makeText(
						MyVIPGoodsActivity.this,
						MyVIPGoodsActivity.this.getResources().getString(
								R.id.content), Toast.LENGTH_SHORT).show();
				// Ends the pull-to-refresh animation whether or not this request came from a pull.
				list_PullToRefreshView.onHeaderRefreshComplete();
				// Pages already shown stay visible on failure; otherwise the empty view is shown.
				if (adapter != null && Database.MYVIP_LIST != null
						&& Database.MYVIP_LIST.size() != 0) {
					no_data.setVisibility(View.GONE);
					list_PullToRefreshView.setVisibility(View.VISIBLE);
				} else {
					no_data.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
					noGoods.setVisibility(View.VISIBLE);
					has_goods = false;
				}
				loading_lay.setVisibility(View.GONE);
				start = false;
			}

			@Override
			public void onSucceed() {
				if (gen != request_gen)
					return;
				list_PullToRefreshView.onHeaderRefreshComplete();
				// A refresh sets page back to 1 before the increment below, so after a successful
				// refresh page is 2 and scroll loading continues from the second page.
				if (is)
					page = 1;
				start = false;

				// Code 1000 means a page arrived; this branch reads Database.MYVIP_LIST.size()
				// directly, so it relies on the task having filled the shared list.
				if (aroundStoreListTask.code == 1000) {
					page++;
					if (Database.MYVIP_LIST.size() == 0) {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					} else {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// The adapter is null only after getData, so the first page creates one bound
					// to the shared list; later pages only call notifyDataSetChanged.
					if (adapter == null) {
						adapter = new MyVIPGoodsAdapter(MyVIPGoodsActivity.this,Database.MYVIP_LIST);
						listview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					// Any other code means no more data: on a later page the rows already loaded
					// stay visible, while on page 1 the empty view replaces the list. has_goods =
					// false blocks further scroll loads.
					if (currentPage > 1) {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					} else {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each header control and its pinned copy share a case, so tapping either copy acts the
		// same and both are animated.
		switch (v.getId()) {
		case com.mx.store65198.R.id.the_comprehensive_lay2:
		case com.mx.store65198.R.id.the_comprehensive_lay:// 综合
			ServiceDialog.ButtonClickZoomInAnimation(the_comprehensive_lay,
					0.95f);
			ServiceDialog.ButtonClickZoomInAnimation(the_comprehensive_lay2,
					0.95f);
			// Picking comprehensive or sales resets the price direction, so the next price tap
			// starts at "3".
			PriceRanking = true;
			TextViewChanged(0);
			break;
		case com.mx.store65198.R.id.the_sales_lay2:
		case com.mx.store65198.R.id.the_sales_lay:// 销量
			ServiceDialog
					.ButtonClickZoomInAnimation(the_sales_lay, 0.95f);
			ServiceDialog.ButtonClickZoomInAnimation(the_sales_lay2, 0.95f);
			PriceRanking = true;
			TextViewChanged(3);
			break;
		case com.mx.store65198.R.id.the_price_lay2:
		case com.mx.store65198.R.id.the_price_lay:// 价格
			ServiceDialog.ButtonClickZoomInAnimation(the_price_lay, 0.95f);
			ServiceDialog.ButtonClickZoomInAnimation(the_price_lay2, 0.95f);
			// Repeated price taps alternate: the first gives position 1 ("3"), the second position
			// 2 ("2"), the third "3" again.
			if (PriceRanking) {
				PriceRanking = false;
				TextViewChanged(1);
			} else {
				PriceRanking = true;
				TextViewChanged(2);
			}
			break;
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case R.string.method_of_payment:// 搜索 确定
			ServiceDialog.ButtonClickZoomInAnimation(search_btn, 0.9f);
			// The trimmed text replaces the keyword before the check, so submitting blank text
			// clears the keyword but only shows a toast without reloading. Non-empty text reloads
			// from page 1 under the comprehensive sort.
			search_wrod = search_edit.getText().toString().trim();
			if (search_wrod.length() == 0) {
				Toast.makeText(this, getResources().getString(R.id.text100),
						Toast.LENGTH_SHORT).show();
			} else {
				imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
				TextViewChanged(0);
			}
			break;
		case R.string.wechat: // 清除搜索楼文字
			ServiceDialog.ButtonClickZoomInAnimation(search_clean_word, 0.75f);
			// Clears only the text and keyword; the list is not reloaded until the next sort or
			// search.
			search_edit.setText("");
			search_wrod = "";
			break;
		case com.mx.store65198.R.id.search_image_layout: // 打开搜索框
			ServiceDialog.ButtonClickZoomInAnimation(search_image_layout, 0.85f);
			// Swaps the title controls for the search bar, then makes the edit box focusable,
			// focuses it and opens the keyboard.
			left_return_btn.setVisibility(View.GONE);
			title_name_imag.setVisibility(View.GONE);
			search_image_layout.setVisibility(View.GONE);
			search_title_lay.setVisibility(View.VISIBLE);
			search_edit.setFocusable(true);
			search_edit.setFocusableInTouchMode(true);
			search_edit.requestFocus();
			search_edit.findFocus();
			imm.showSoftInputFromInputMethod(search_edit.getWindowToken(), 0);
			imm.toggleSoftInputFromWindow(search_edit.getWindowToken(), 0,
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.string.online_payment2: // 关闭搜索框
			ServiceDialog
					.ButtonClickZoomInAnimation(search_return_btn, 0.75f);
			// Restores the title controls, clears the keyword and reloads the comprehensive sort
			// so the list is no longer filtered.
			search_title_lay.setVisibility(View.GONE);
			left_return_btn.setVisibility(View.VISIBLE);
			title_name_imag.setVisibility(View.VISIBLE);
			search_image_layout.setVisibility(View.VISIBLE);
			search_edit.setFocusable(false);
			search_edit.setFocusableInTouchMode(false);
			imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
			search_wrod = "";
			TextViewChanged(0);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myvip_goods_list_layout);
		// Clears the shared list so rows left from an earlier use are not shown before the first
		// response; imm is fetched before InitView, which uses it, and TextViewChanged(0) starts
		// the first load.
		Database.MYVIP_LIST = null;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		InitView();
		TextViewChanged(0);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
