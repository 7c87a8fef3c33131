/*
 * Shows a paged ranking list for the `rid` passed in the intent, with pull-to-refresh and
 * load-more-on-scroll. `getList` builds a GAMESCORE request as JSON and runs
 * `GetGameRankingListTask`. After the task finishes, the callback reads `task.code` and
 * `Database.GameRanking_LIST`, which `GameAdapter` wraps to draw each row. The fields `page`,
 * `start` and `has_goods` are shared between the scroll listener, the header-refresh listener and
 * the callbacks to decide which page to ask for next and whether a request may begin.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetGameRankingListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.RoundImageView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GameRankingListActivity extends BaseActivity implements View.OnClickListener{

	private TextView the_title;
	private TextView title_name;
	private RelativeLayout  left_return_btn;
	private NewPullToRefreshView list_PullToRefreshView;
	private ListView listView;
	private LinearLayout loading_lay;
	private RelativeLayout no_data;
	private GameAdapter adapter;
	private TextView  noGoods;
	/**
	 * True from the moment a scroll or pull trigger starts a request until its callback runs; both
	 * triggers check it so they don't start a second request meanwhile.
	 */
	private boolean start = false;
	/**
	 * Cleared after any non-1000 reply or failure, which stops load-more on scroll until a later
	 * code 1000 reply sets it again; pull-to-refresh does not check it.
	 */
	private boolean has_goods = true;
	private View view_loading_more;
	/**
	 * Next page number to request. It starts at 1 and is incremented on each code 1000 reply; a
	 * refresh first resets it to 1, so after a successful refresh it is 2.
	 */
	private int page = 1;
	/**
	 * Stays empty unless the intent carries a non-empty `rid` extra.
	 */
	private String rid="";
	private View layout;
	private View top;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking_list_layout);
		// Cleared so the scroll listener, which requires a non-null list, cannot load more before
		// the first reply arrives.
		Database.GameRanking_LIST=null;
		if (getIntent().getStringExtra("rid")!=null&&!getIntent().getStringExtra("rid").equals("")) {
			rid=getIntent().getStringExtra("rid");
		}
		initview();
		// Loads the first page. This call does not set `start`, so the scroll and pull guards do
		// not cover it.
		getList(rid, page,getResources().getString(R.id.layout),(ViewGroup) layout,false);
	}
	@SuppressLint("InflateParams")
	private void initview() {
		view_loading_more = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout)view_loading_more.findViewById(R.string.all_pictures);
		noGoods = (TextView)view_loading_more.findViewById(R.string.the_zhang);
		layout = findViewById(com.mx.store65198.R.id.public_list);
		top = findViewById(R.string.search2);
		no_data = (RelativeLayout)findViewById(R.string.contact_canot_empty);
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		the_title = (TextView)findViewById(com.mx.store65198.R.id.the_title);
		title_name = (TextView)findViewById(com.mx.store65198.R.id.title_name);
		the_title.setVisibility(View.GONE);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(getResources().getString(R.id.the_gold_lay));
		left_return_btn.setOnClickListener(this);
		
		top.setBackgroundColor(Database.colorvalue_default_maintone);
		title_name.setTextColor(0xffffffff);
		noGoods.setTextColor(0xffffffff);
		
		list_PullToRefreshView = (NewPullToRefreshView)findViewById(com.mx.store65198.R.id.refresh_view);
		listView = (ListView)findViewById(com.mx.store65198.R.id.list_view);
		// The footer counts in `getCount()`, so with 20 rows the count is 21 and the end-of-list
		// check fires when position 20, the footer, is the last one visible.
		listView.addFooterView(view_loading_more);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once the list comes to rest at its end
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
							&& Database.GameRanking_LIST != null && has_goods && !start) {
					// Set before the request so further idle scroll events at the end do not queue
					// another page.
					start = true;
					loading_lay.setVisibility(View.VISIBLE);
					getList(rid, page,null,null,false);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				if (!start) {
					start = true;
					// Pull-to-refresh always asks for page 1 and passes `isrefresh` so the success
					// path resets the page counter.
					getList(rid, 1,"",null,true);
				}
			}
		});
	}
	/**
	 * `action` is the page number sent as `p`. `url` and `parent` go only to the task, and
	 * `isrefresh` marks a pull-to-refresh reload. Each reply clears `start` and hides the footer
	 * spinner, whether it succeeds or fails.
	 */
	public void getList(final String rid,final int action,String url,ViewGroup parent,final boolean isrefresh){
		HashMap<String, Object> param=new HashMap<String, Object>();
		param.put("rid", rid);
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("p", action+"");
		param.put("versioncode", Constant.VERSIONCODE);
		
		HashMap<String, Object> request=new HashMap<String, Object>();
		request.put("request", "GAMESCORE");
		request.put("param", param);
		
		String json=JsonHelper.toJson(request);
		final GetGameRankingListTask getListTask=new GetGameRankingListTask(url, GameRankingListActivity.this,parent,json,isrefresh);
		getListTask.execute(new TaskCallback(){
			@Override
			public void onSucceed() {
				// Called on every reply, including load-more pages, so the header is finished
				// whichever trigger started the request.
				list_PullToRefreshView.onHeaderRefreshComplete();
				if (isrefresh) {
					// Reset happens before the increment below, so a refreshed page 1 leaves
					// `page` at 2 for the next scroll load.
					page=1;
				}
				if (getListTask.code==1000) {
					page++;
					// Dereferences the shared list, so a code 1000 reply relies on it being
					// non-null here.
					if (Database.GameRanking_LIST.size() != 0) {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					} else {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// The adapter is built once around the list object it is given; later pages
					// only call `notifyDataSetChanged`, which redraws that same object.
					if (adapter == null) {
						adapter = new GameAdapter(GameRankingListActivity.this,Database.GameRanking_LIST);
						listView.setAdapter(adapter);
					}else {
							adapter.notifyDataSetChanged();
					}
				}else {
					// A non-1000 reply for page 2 or later keeps the rows already shown and only
					// reveals the footer text. For page 1 it swaps the list for the empty view.
					if (action>1) {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}else {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					// Load-more stays off until a code 1000 reply arrives again, for example from
					// a pull-to-refresh.
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				start = false;
				loading_lay.setVisibility(View.GONE);
			}
			@Override
			public void onFailed() {
				list_PullToRefreshView.onHeaderRefreshComplete();
				// Shows a short toast with the message from resources.
				Toast.makeText(GameRankingListActivity.this, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
				has_goods = false;
				start = false;
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				// A failed load-more (`action` above 1) leaves the shown rows visible; a failed
				// first page shows the empty view instead.
				if (action<=1) {
					no_data.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Plays the button's zoom animation at a 0.75 scale, then closes the activity.
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75F);
			finish();
			break;
		}
	}
	
	/**
	 * Binds each map in the list to a row, reading the keys `logo`, `phone`, `score` and `jifen`.
	 * The list reference is held as given, and `getCount` treats a null list as empty.
	 */
	class GameAdapter extends BaseAdapter {
		private ArrayList<LinkedHashTreeMap<String, Object>> list = null;
		private Context context;
		private LayoutInflater mInflater = null;
		public GameAdapter(Context context,ArrayList<LinkedHashTreeMap<String, Object>> list) {
			this.context = context;
			this.list = list;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return (list != null ? list.size() : 0);
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}
		class ViewHolder {
			public RelativeLayout layout;
			public TextView name;
			public ImageView image;
			public RoundImageView around_picture;
			public TextView the_fraction;
			public ImageView image2;
			public RelativeLayout the_integral_lay;
			public ImageView image3;
			public TextView the_integral;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder the_Holder = null;
			// A new row is inflated only when no recycled view is offered; its child views are
			// cached in a `ViewHolder` stored as the tag, so recycled rows skip the lookups.
			if (convertView == null) {
				the_Holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.game_ranking_item, null);
				
				the_Holder.layout = (RelativeLayout)convertView.findViewById(R.string.todays_recommendation);
				the_Holder.name = (TextView)convertView.findViewById(cn.sharesdk.R.string.ssdk_pocket);
				the_Holder.image = (ImageView)convertView.findViewById(R.string.hot_this_week);
				the_Holder.around_picture = (RoundImageView)convertView.findViewById(R.string.again_according_the_exit);
				the_Holder.image2 = (ImageView) convertView.findViewById(R.string.to_redeem);
				the_Holder.the_fraction = (TextView)convertView.findViewById(R.string.the_integral);
				the_Holder.the_integral_lay = (RelativeLayout)convertView.findViewById(R.string.total_integral);
				the_Holder.image3 = (ImageView) convertView.findViewById(R.string.game_integral);
				the_Holder.the_integral = (TextView)convertView.findViewById(R.string.shopping_integral);
				convertView.setTag(the_Holder);
			} else {
				the_Holder = (ViewHolder) convertView.getTag();
			}
			// Rows are recycled, so the medal icon and the integral block are hidden first and
			// shown again below only where this row needs them.
			the_Holder.image.setVisibility(View.GONE);
			the_Holder.the_integral_lay.setVisibility(View.GONE);
			ServiceDialog.setSDCardBitmap(the_Holder.image2, "phb_jjjp.png", ImageView.ScaleType.FIT_CENTER,context);
			ServiceDialog.setSDCardBitmap(the_Holder.image3, "phb_fs.png", ImageView.ScaleType.FIT_CENTER,context);
			the_Holder.the_fraction.setTextColor(Database.colorvalue_default_maintone);
			the_Holder.the_integral.setTextColor(Database.colorvalue_default_maintone);
			
			
			String picture_url = "";
			// Without a usable logo, an empty url is passed to `setPicture` for the round image.
			if (list != null && list.size() != 0&& list.get(position).get("logo")!=null&&!list.get(position).get("logo").equals("")) {
				picture_url = list.get(position).get("logo").toString();
			}
			ServiceDialog.setPicture(picture_url,
					the_Holder.around_picture, ImageView.ScaleType.CENTER_CROP);
			
			
			// medal icons for the first three ranks
			if (position==0) {
				the_Holder.image.setVisibility(View.VISIBLE);
				// When `setSDCardBitmap` returns true, the bundled drawable is set on the image
				// instead; the same pattern repeats for ranks two and three.
				if(ServiceDialog.setSDCardBitmap(the_Holder.image, "phb_gj.png", ImageView.ScaleType.FIT_CENTER,context)){
					 the_Holder.image.setImageResource(R.drawable.phb_gj);
				 }
			}else if (position==1) {
				the_Holder.image.setVisibility(View.VISIBLE);
				if(ServiceDialog.setSDCardBitmap(the_Holder.image, "phb_yj.png", ImageView.ScaleType.FIT_CENTER,context)){
					 the_Holder.image.setImageResource(R.drawable.phb_yj);
				 }
			}else if (position==2) {
				the_Holder.image.setVisibility(View.VISIBLE);
				if(ServiceDialog.setSDCardBitmap(the_Holder.image, "phb_jj.png", ImageView.ScaleType.FIT_CENTER,context)){
					 the_Holder.image.setImageResource(R.drawable.phb_jj);
				 }
			}else{
				// Positions 3 and beyond show no medal.
				the_Holder.image.setVisibility(View.GONE);
			}
			if (list != null && list.size() != 0&& list.get(position).get("phone")!=null&&!list.get(position).get("phone").equals("")) {
				the_Holder.name.setText(list.get(position).get("phone").toString());
			}
			if (list != null && list.size() != 0&& list.get(position).get("score")!=null&&!list.get(position).get("score").equals("")) {
				// The score may come as a decimal string and is truncated for display, for example
				// "1234.7" becomes 1234.
				long the_integration = (long) Float.parseFloat(list.get(position).get("score").toString());
				the_Holder.the_fraction.setText(the_integration + "");
			}
			if (list != null && list.size() != 0&& list.get(position).get("jifen")!=null&&!list.get(position).get("jifen").equals("")) {
				// The integral block appears only for values above zero. For example, "12.5" shows
				// 12, while "0" or a missing value hides the block.
				if (Float.parseFloat(list.get(position).get("jifen").toString())>0) {
					the_Holder.the_integral_lay.setVisibility(View.VISIBLE);
					long the_integration = (long) Float.parseFloat(list.get(position).get("jifen").toString());
					the_Holder.the_integral.setText(the_integration + "");
				}else{
					the_Holder.the_integral_lay.setVisibility(View.GONE);
				}
				
			}else{
				the_Holder.the_integral_lay.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	/**
	 * Adds nothing beyond the superclass `onStart`.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
}
