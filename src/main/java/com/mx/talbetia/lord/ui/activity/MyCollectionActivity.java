/*
 * Shows the user's collection list. onCreate lays out the screen, colours the title bar and
 * background from shared colour values, and then calls getCollection once. getCollection sends a
 * JSON request built from Constant.UID, the stored token and the version code through
 * GetCollectionListTask. When the task finishes, its code decides the outcome: code 1000 fills the
 * list from the task's COLLECTION_LIST, code 1001 shows a button, and a failure sets up UnNetWork
 * and shows a toast. The back button finishes the activity.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.R;

import com.mx.talbetia.lord.adapter.CollectionAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.collectionTask.GetCollectionListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.HashMap;
import java.util.Map;

public class MyCollectionActivity extends BaseActivity implements  View.OnClickListener{
	
	private ListView  collection_listview;//列表
	private TextView  the_title,title_name;//标题
	private RelativeLayout  left_return_btn;//返回按钮
	private Button  no_book_goods;//无收藏时显示
	/**
	 * Stays null until the first response with code 1000 creates it. Later responses with that
	 * code leave the existing adapter as it is, so the list is never rebuilt.
	 */
	private CollectionAdapter adapter;//adapter
	private View  colleciton_layout,top;//布局
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.store4247.R.layout.my_collection_layout);
		// initview must run before getCollection, because the task callbacks use
		// collection_listview and no_book_goods, which are looked up here.
		initview();
		getCollection();
	}

	private void initview() {
		top=findViewById(R.string.ssdk_twitter);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		colleciton_layout=findViewById(com.mx.store4247.R.string.remaining_sum);
		left_return_btn=(RelativeLayout) findViewById(R.string.ssdk_neteasemicroblog);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title=(TextView) findViewById(com.mx.store65198.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(com.mx.store4247.R.id.event_content));
		title_name=(TextView) findViewById(com.mx.store65198.R.id.title_name);
		title_name.setVisibility(View.GONE);
		left_return_btn.setOnClickListener(this);
		collection_listview=(ListView) findViewById(com.mx.store4247.R.string.qm_bean_nohave);
		no_book_goods=(Button) findViewById(com.mx.store4247.R.string.no_send_own);
		colleciton_layout.setBackgroundColor(Database.colorvalue_background_main);
	}

	public void getCollection(){
		// The inner map holds the per-user parameters. The outer map wraps them under "param" next
		// to the request name, and JsonHelper turns the whole thing into one JSON string.
		Map<String,String> paramsmap = new HashMap<String,String>();
		paramsmap.put("uid",Constant.UID);
		paramsmap.put("token", Database.USER_MAP.get("token"));
		paramsmap.put("versioncode", Constant.VERSIONCODE);
		Map<String,Object> params_map = new HashMap<String,Object>();
		params_map.put("request", "UFL");
		params_map.put("param", paramsmap);
		String json = JsonHelper.toJson(params_map);
		// The task is given the same container view that initview stored as colleciton_layout.
		final GetCollectionListTask collectionListTask = new GetCollectionListTask("", MyCollectionActivity.this,
				(ViewGroup) findViewById(com.mx.store4247.R.string.remaining_sum), json);
		collectionListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if(collectionListTask.code == 1000){
					// The adapter is built over the task's COLLECTION_LIST only on the first
					// success, and a response with no 1000 or 1001 code changes nothing on screen.
					if(adapter==null){
						adapter = new CollectionAdapter(MyCollectionActivity.this, collectionListTask.COLLECTION_LIST);
						collection_listview.setAdapter(adapter);
					}
				}else if(collectionListTask.code == 1001){
					no_book_goods.setVisibility(View.VISIBLE);
				}
				
			}
			
			@Override
			public void onFailed() {
				UnNetWork unNetWork = new UnNetWork();
				// On failure, UnNetWork is passed the container id, the task's list and the flag
				// 1.
				unNetWork.setNetWorkParameter(null, com.mx.store4247.R.string.remaining_sum, collectionListTask.COLLECTION_LIST, 1);
				Toast.makeText(MyCollectionActivity.this, getResources().getString(com.mx.store4247.R.id.content), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This case label is the id of left_return_btn, which is the only view given this
		// listener.
		case R.string.ssdk_neteasemicroblog:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
}
