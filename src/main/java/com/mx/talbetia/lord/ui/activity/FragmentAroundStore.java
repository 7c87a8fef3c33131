/*
 * Shows nearby stores in a list with paging on scroll, pull-to-refresh, a slide-down keyword
 * search bar and a location toggle. Every load goes through getAroundStoreList, which sends an
 * "AROUND" request through GetAroundStoreListTask and, on success, binds or refreshes
 * AroundStoreAdapter over the shared Database.AROUND_STORE_LIST. The scroll, refresh, search,
 * search-close and location handlers each check and set the start flag, and both callbacks clear
 * it, so only one of them starts a load at a time. onAttach must run before onCreateView, which
 * uses the stored context for the input manager before it builds views and asks for the first
 * page.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.AroundStoreAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetAroundStoreListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView.OnHeaderRefreshListener;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentAroundStore extends Fragment implements OnClickListener{
	private AroundStoreAdapter aroundStoreAdapter;
	private NewPullToRefreshView aroundStore_PullToRefreshView;
	private View view_around_store,view_loading_more,search_title_bar;
	private LinearLayout loading_lay;
	private TextView noGoods;
	private RelativeLayout search_title,left_return_btn,search_return_btn,left_single_location;
	private TextView search_text,search_btn,the_title,line_title;
	private ImageView single_location,search_clean_word;
	private RelativeLayout my_title,search_title_lay;
	private EditText search_edit;
	private InputMethodManager imm;
	/**
	 * hasaround_search is true while the search bar is open and blocks scroll paging;
	 * location_type adds coordinates to each request and picks the location icon.
	 */
	private boolean hasaround_search=false,location_type=false;
	/** The keyword of the shown list, sent again when it pages. */
	private String search_word="";
	/**
	 * Re-read from the search bar's height on each click and used as the slide distance.
	 */
	private float height_search;
	private Context context;
	private ProgressDialog around_dialog = null;
	/**
	 * Dismisses the progress dialog 2000 ms after it is shown; cancelled on pause and when the
	 * view is destroyed.
	 */
	private Timer around_dialog_timer = null;
	@SuppressLint("NewApi")
	private void InitAroundStorePager(){
		loading_lay=(LinearLayout)view_loading_more.findViewById(R.string.all_pictures);
		noGoods=(TextView)view_loading_more.findViewById(R.string.the_zhang);
		search_title=(RelativeLayout)search_title_bar.findViewById(com.mx.store65198.R.id.search_title);
		search_text=(TextView)search_title_bar.findViewById(com.mx.store65198.R.id.search_text);
		my_title=(RelativeLayout)view_around_store.findViewById(R.string.search2);
		search_title_lay=(RelativeLayout)view_around_store.findViewById(R.string.cargo_shipping);
		search_title_lay.setVisibility(View.GONE);
		search_btn=(TextView)view_around_store.findViewById(R.string.method_of_payment);
		search_edit=(EditText)view_around_store.findViewById(R.string.online_payment);
		search_edit.setFocusable(false);
		search_edit.setFocusableInTouchMode(false);
		imm.hideSoftInputFromWindow(
				search_edit.getWindowToken(), 0);
		search_clean_word=(ImageView)view_around_store.findViewById(R.string.wechat);
		search_return_btn=(RelativeLayout)view_around_store.findViewById(R.string.online_payment2);
		left_return_btn=(RelativeLayout)view_around_store.findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		left_return_btn.setVisibility(View.INVISIBLE);
		the_title=(TextView)view_around_store.findViewById(com.mx.store65198.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.id.around_store_lay));
		line_title=(TextView)view_around_store.findViewById(R.string.ther_return);
		line_title.setVisibility(View.GONE);
		left_single_location=(RelativeLayout)view_around_store.findViewById(com.mx.store65198.R.id.left_single_location);
		left_single_location.setVisibility(View.VISIBLE);
		single_location=(ImageView)view_around_store.findViewById(com.mx.store65198.R.id.single_location);
		aroundStore_PullToRefreshView=(NewPullToRefreshView)view_around_store.findViewById(R.string.the_consignee);
		listView=(ListView)view_around_store.findViewById(R.string.the_shipping_address);
		view_around_store.setBackgroundColor(Database.colorvalue_background_main);
		search_btn.setTextColor(Database.colorvalue_default_maintone);
		ServiceDialog.setSDCardBitmap(single_location, "zbd_2_top.png", ScaleType.FIT_CENTER, context);
		// Header and footer both count in getCount(), so getCount()-1 is the footer's position.
		listView.addHeaderView(search_title_bar);
		listView.addFooterView(view_loading_more);
		listView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page once the list has stopped at its last item
				if(scrollState==OnScrollListener.SCROLL_STATE_IDLE){
					if (view.getLastVisiblePosition()==view.getCount()-1) {
						if (Database.AROUND_STORE_LIST!=null) {
							if (has_goods) {
								if(!start){
									if(!hasaround_search){
										// The paging cursor is the last item's "length": if it is
										// "1200", the next request sends length "1200" with action
										// "DOWN" and the current search_word, so a filtered list
										// stays filtered.
										if(Database.AROUND_STORE_LIST.size()!=0 && (Database.AROUND_STORE_LIST.get(Database.AROUND_STORE_LIST.size()-1).get("length")!=null) && !(Database.AROUND_STORE_LIST.get(Database.AROUND_STORE_LIST.size()-1).get("length").equals(""))){
											start=true;
											loading_lay.setVisibility(View.VISIBLE);
											getAroundStoreList(Database.AROUND_STORE_LIST.get(Database.AROUND_STORE_LIST.size()-1).get("length").toString(), search_word, Constant.UID, null, "DOWN", null, false);
										}
									}
								}
							}
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	/**
	 * Drops any dialog and pending timer first, so only the newest message shows. Method "2" picks
	 * one message and any other value picks the other.
	 */
	private void aroundDialogMessage(String method){
		if (around_dialog!=null) {
			around_dialog.dismiss();
			around_dialog=null;
		}
		around_dialog = new ProgressDialog(context);
		if(method.equals("2")){
			around_dialog.setMessage(""+getResources().getString(R.id.item_popupwindows_Photo));
		}else {
			around_dialog.setMessage(""+getResources().getString(R.id.item_popupwindows_camera));
		}
		around_dialog.show();
		if (around_dialog_timer!=null) {
			around_dialog_timer.cancel();
			around_dialog_timer=null;
		}
		around_dialog_timer = new Timer();
		around_dialog_timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Reads the field when the timer fires; because the earlier timer was cancelled
				// above, this dismisses the current dialog.
				around_dialog.dismiss();
			}
		}, 2000);
	}
	/**
	 * Stores the index in the arguments bundle under "index".
	 */
	public static FragmentAroundStore newInstance(int index) {
		FragmentAroundStore fragment = new FragmentAroundStore();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Dialogs, toasts, the adapter and imm all use this context, so views can't be built
		// before attach.
		context=getActivity();
	}
	public void getAroundStoreList(String length,String keyword,String token,
			String method, String action, ViewGroup relativeLayout,
			boolean show) {
		// Every action except "DOWN" replaces the remembered keyword. A search for "tea" sets
		// search_word to "tea", while a refresh with "" clears it again.
		if(!"DOWN".equals(action)){
			search_word=keyword;
		}
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("uid", token);
		hashMap.put("action", action);
		hashMap.put("length", length);
		hashMap.put("name", keyword);
		// Coordinates are sent only in location mode; otherwise the request has no "longi" or
		// "lati" keys.
		if(location_type){
			hashMap.put("longi", Database.LONGITUDE);
			hashMap.put("lati", Database.LATITUDE);
		}
		hashMap.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("request", "AROUND");
		request.put("param", hashMap);
		String content = JsonHelper.toJson(request);
		final GetAroundStoreListTask getAroundStoreListTask = new GetAroundStoreListTask(
				method, context, relativeLayout, content, show);
		
		getAroundStoreListTask.execute(new TaskCallback() {
			
			@Override
			public void onSucceed() {
				aroundStore_PullToRefreshView.onHeaderRefreshComplete();
				// Code 1000 counts as data; any other code ends paging and shows the footer text.
				if (getAroundStoreListTask.code==1000) {
					has_goods=true;
					noGoods.setVisibility(View.GONE);
					// Built once, on the first success after onCreateView reset it to null; later
					// successes only notify it.
					if (aroundStoreAdapter==null) {
						aroundStoreAdapter=new AroundStoreAdapter(context, Database.AROUND_STORE_LIST);
						listView.setAdapter(aroundStoreAdapter);
					}else {
						aroundStoreAdapter.notifyDataSetChanged();
					}
				}else {
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				start=false;
				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				Toast.makeText(context, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
				aroundStore_PullToRefreshView.onHeaderRefreshComplete();
				has_goods = false;
				start=false;
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * start is set by each handler before it loads and cleared in both callbacks; has_goods turns
	 * false after a non-1000 code or a failure.
	 */
	private boolean start=false,has_goods=true;
	private ListView listView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Resetting the shared list and the adapter makes a recreated view build a new adapter on
		// its next success and keeps scroll paging off until the list is set again.
		Database.AROUND_STORE_LIST=null;
		aroundStoreAdapter=null;
		imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		view_around_store=inflater.inflate(R.layout.home_aroundstore_lay, null);
		search_title_bar=inflater.inflate(R.layout.search_title_bar, null);
		view_loading_more=inflater.inflate(R.layout.loading_lay, null);
		InitAroundStorePager();
		// The first load uses a method string from resources and the root view, and does not set
		// start.
		getAroundStoreList("", "", Constant.UID, getResources().getString(R.id.layout) , "", (ViewGroup)view_around_store, false);
		aroundStore_PullToRefreshView
		.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				if(!start){
					start=true;
					hasaround_search=false;
					getAroundStoreList("", "", Constant.UID, "", "", null, true);
				}
			}
		});
		search_title.setOnClickListener(this);
		search_return_btn.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		search_clean_word.setOnClickListener(this);
		left_single_location.setOnClickListener(this);
		return view_around_store;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Closing search slides the title and list from the bar height back to 0 in 150 ms, hides
		// the bar at start, then drops focus and the keyboard and reloads the unfiltered list.
		case R.string.online_payment2:
			ServiceDialog.ButtonClickZoomInAnimation(search_return_btn, (float)0.95);
			height_search = search_title.getHeight();
			// If the bar is 96 px tall, the content starts 96 px up and ends at its normal place.
			TranslateAnimation ani = new TranslateAnimation(0, 0, - height_search,
					0);
			ani.setDuration(150);
			ani.setFillAfter(true);
			ani.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					search_title_lay.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				@Override
				public void onAnimationEnd(Animation animation) {
					search_edit.setFocusable(false);
					search_edit.setFocusableInTouchMode(false);
					imm.hideSoftInputFromWindow(
							search_edit.getWindowToken(), 0);
					// If a load is already running, nothing reloads and search_word keeps its
					// previous term.
					if(!start){
						start=true;
						getAroundStoreList("", "", Constant.UID, "", "", null, true);
					}
				}
			});
			my_title.startAnimation(ani);
			aroundStore_PullToRefreshView.startAnimation(ani);
			hasaround_search = false;
			break;
		case R.string.method_of_payment:
			ServiceDialog.ButtonClickZoomInAnimation(search_btn, (float)0.9);
			final String search_wrod=search_edit.getText().toString().trim();
			// The text is trimmed, so an input of only spaces counts as empty and shows a toast
			// while the bar stays open.
			if (search_wrod.length()==0) {
				Toast.makeText(context, getResources().getString(R.id.text100), Toast.LENGTH_SHORT).show();
			}else {
				height_search = search_title.getHeight();
		        TranslateAnimation animation = new TranslateAnimation(0, 0, - height_search,
		                0);
		        animation.setDuration(150);
		        animation.setFillAfter(true);
		        animation.setAnimationListener(new AnimationListener() {
		            
		            @Override
		            public void onAnimationStart(Animation animation) {
		                search_title_lay.setVisibility(View.GONE);
		            }
		            
		            @Override
		            public void onAnimationRepeat(Animation animation) {
		                
		            }
		            
		            @Override
		            public void onAnimationEnd(Animation animation) {
		            	search_edit.setFocusable(false);
		            	search_edit.setFocusableInTouchMode(false);
		                imm.hideSoftInputFromWindow(
		                        search_edit.getWindowToken(), 0);
		                if(!start){
							start=true;
		                	// Passing the typed word with a non-"DOWN" action makes it the new
		                	// search_word for later paging.
		                	getAroundStoreList("", search_wrod, Constant.UID, getResources().getString(R.id.layout), "", (ViewGroup)view_around_store, true);
		                }
		            }
		        });
		        my_title.startAnimation(animation);
		        aroundStore_PullToRefreshView.startAnimation(animation);
		        hasaround_search=false;
			}
			break;
		// Opening search slides the content up by the bar height, then shows the input bar,
		// focuses it and toggles the keyboard; hasaround_search is set at once and blocks paging
		// while the bar is open.
		case com.mx.store65198.R.id.search_title:
			height_search = search_title.getHeight();
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, - height_search);
			anim.setDuration(150);
			anim.setFillAfter(true);
			anim.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					search_title_lay.setVisibility(View.VISIBLE);
                	search_edit.setFocusable(true);
	            	search_edit.setFocusableInTouchMode(true);
	            	search_edit.requestFocus();
	            	search_edit.findFocus();
	            	imm.showSoftInputFromInputMethod(search_edit.getWindowToken(), 0);
	            	imm.toggleSoftInputFromWindow(search_edit.getWindowToken(), 0,
	            	               InputMethodManager.HIDE_NOT_ALWAYS); 
				}
			});
			my_title.startAnimation(anim);
			aroundStore_PullToRefreshView.startAnimation(anim);
			hasaround_search=true;
			break;
		case R.string.wechat:
			ServiceDialog.ButtonClickZoomInAnimation(search_clean_word, (float)0.95);
			search_edit.setText("");
			break;
		case com.mx.store65198.R.id.left_single_location:
			ServiceDialog.ButtonClickZoomInAnimation(left_single_location, (float)0.85);
			// Off to on shows message "1" and the zbd_1 icon; on to off shows "2" and zbd_2. The
			// bundled drawable is set only when setSDCardBitmap returns true.
			if(!location_type){
				aroundDialogMessage("1");
				location_type=true;
				if( ServiceDialog.setSDCardBitmap(single_location, "zbd_1_top.png", ScaleType.FIT_CENTER, context)){
					single_location.setImageResource(R.drawable.zbd_1_top);
				}
			}else {
				aroundDialogMessage("2");
				location_type=false;
				if( ServiceDialog.setSDCardBitmap(single_location, "zbd_2_top.png", ScaleType.FIT_CENTER, context)){
					single_location.setImageResource(R.drawable.zbd_2_top);
				}
			}
			// location_type flips even when this reload is skipped, so the next load uses the new
			// mode.
			if(!start){
				start=true;
				getAroundStoreList("", "", Constant.UID, "", "", null, true);
			}
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onPause() {
		// Cancels the pending auto-dismiss; aroundDialogMessage creates a new timer the next time
		// it runs.
		if (around_dialog_timer!=null) {
			around_dialog_timer.cancel();
			around_dialog_timer=null;
		}
		super.onPause();
	}
	@Override
	public void onDestroyView() {
		// Same cancel as in onPause, so no timer task outlives the view.
		if (around_dialog_timer!=null) {
			around_dialog_timer.cancel();
			around_dialog_timer=null;
		}
		super.onDestroyView();
	}
}
