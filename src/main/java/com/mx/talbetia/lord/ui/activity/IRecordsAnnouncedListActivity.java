/*
 * Shows announced rounds from ONELIST requests with status "2" through a PanicBuyingAdapter. Rows
 * live in the shared Database.PB_GOODS_LIST, which the callback reads and this class only clears.
 * It is cleared before the first load and on refresh; the first successful answer that leaves it
 * non-null gets an adapter, and later pages only notify that adapter. loading keeps requests from
 * overlapping, and more, false after any non-1000 code or failure, stops paging.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.talbetia.lord.adapter.PanicBuyingAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetPBGoodsListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.store4247.R;

import java.util.HashMap;

/**
 * The latest announced rounds (ONELIST with status "2"), newest first, two to a row, paged by the
 * last bid as the list scrolls to its end.
 */
public class IRecordsAnnouncedListActivity extends BaseActivity {

	private ListView listview;
	private PanicBuyingAdapter adapter;
	private boolean loading = false, more = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_panicbuying_lay);
		TextView title = (TextView) findViewById(com.mx.store65198.R.id.the_title);
		title.setText(R.string.lbl_latest_results);
		findViewById(com.mx.store65198.R.id.title_name).setVisibility(View.GONE);
		findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		listview = (ListView) findViewById(R.string.address_cannot_empty);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pages only when scrolling stops with the last row in view, more pages are
				// allowed, nothing is loading and rows exist; the last row's bid is the key for
				// the "DOWN" page.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && more && !loading
						&& Database.PB_GOODS_LIST != null && Database.PB_GOODS_LIST.size() != 0) {
					load(Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size() - 1).get("bid").toString(), "DOWN");
				}
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
		((NewPullToRefreshView) findViewById(R.string.phone_number_canot_empty))
				.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
					public void onHeaderRefresh(NewPullToRefreshView view) {
						// The pull indicator is ended at once, before the reload answers.
						view.onHeaderRefreshComplete();
						// A refresh is ignored while a request runs, so it cannot race a page
						// load.
						if (!loading) {
							Database.PB_GOODS_LIST = null;
							// Dropping the adapter makes the next success build a new one over the
							// list that answer leaves.
							adapter = null;
							load("", "");
						}
					}
				});
		// Cleared so nothing already in the shared field is shown before the first answer.
		Database.PB_GOODS_LIST = null;
		load("", "");
	}

	private void load(String bid, final String action) {
		loading = true;
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("bid", bid);
		param.put("uid", Constant.UID);
		param.put("action", action);
		param.put("status", "2");
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> json = new HashMap<String, Object>();
		json.put("request", "ONELIST");
		json.put("param", param);
		final GetPBGoodsListTask task = new GetPBGoodsListTask("", this, null, JsonHelper.toJson(json), false, HttpURL.HTTP_LOGIN17);
		task.execute(new TaskCallback() {
			public void onSucceed() {
				loading = false;
				more = task.code == 1000;
				// There are three cases: the first rows arrive and an adapter is made; an adapter
				// exists and just redraws; or there is still no list and nothing changes.
				if (adapter == null && Database.PB_GOODS_LIST != null) {
					adapter = new PanicBuyingAdapter(IRecordsAnnouncedListActivity.this, Database.PB_GOODS_LIST);
					listview.setAdapter(adapter);
				} else if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// The empty view shows only while no adapter exists.
				findViewById(R.string.contact_canot_empty).setVisibility(adapter == null ? View.VISIBLE : View.GONE);
			}

			public void onFailed() {
				loading = false;
				more = false;
				findViewById(R.string.contact_canot_empty).setVisibility(adapter == null ? View.VISIBLE : View.GONE);
			}
		});
	}
}
