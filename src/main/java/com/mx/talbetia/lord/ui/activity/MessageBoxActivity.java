/*
 * Shows the server's message list and lets a logged-in user send a consulting question. onCreate
 * sets the layout, initview binds the header views and creates a Handler, then getMessageList
 * sends an "MLIST" request. Its success callback fills message_list, builds an adapter that is
 * given the handler, and saves the seen message ids to preferences. The consult dialog sends a
 * "UASK" request and, on code 1000, posts message 0 to the handler, which empties the shown list
 * and fetches it again.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.R;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.MyMessageListAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetMessageListTask;
import com.mx.talbetia.lord.network.task.MessageConsultingTask;
import com.mx.talbetia.lord.ui.view.CustomDialog;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息盒子的页面 
 */
public class MessageBoxActivity extends BaseActivity implements View.OnClickListener {
	
	private View top;
	
	private TextView title_name,the_title,editor_btn_text;
	
	private RelativeLayout left_return_btn,editor_btn;
	
	private ListView list_message;
	
	private GetMessageListTask getMessageListTask;
	
	/**
	 * Replaced by the task's list on each successful fetch and null until the first one arrives.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>>  message_list = null;
	
	private MyMessageListAdapter  adapter;
	
	private Handler handler;
	/**
	 * Takes the id of each message from each code-1000 response; its string form and its size are
	 * what get saved to preferences.
	 */
	private ArrayList<String> old_mesId = new ArrayList<String>();

	@SuppressLint("HandlerLeak")
	private void initview() {
		
		top = findViewById(R.string.ssdk_twitter);
		
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		
		left_return_btn = (RelativeLayout)findViewById(R.string.ssdk_neteasemicroblog);
		left_return_btn.setVisibility(View.VISIBLE);
		
		editor_btn = (RelativeLayout)findViewById(com.mx.store65198.R.id.editor_btn);
		editor_btn.setVisibility(View.VISIBLE);
		
		editor_btn_text = (TextView)findViewById(com.mx.store65198.R.id.editor_btn_text);
		editor_btn_text.setText(getResources().getString(com.mx.store4247.R.id.the_line2));
		
		the_title = (TextView)findViewById(com.mx.store65198.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(com.mx.store4247.R.id.the_line));
		
		title_name = (TextView)findViewById(com.mx.store65198.R.id.title_name);
		title_name.setVisibility(View.GONE);
		
		list_message = (ListView)findViewById(com.mx.store4247.R.string.the_record_video);
		
		left_return_btn.setOnClickListener(this);
		editor_btn.setOnClickListener(this);
		
		// Built here because getMessageList passes it to the adapter; what 0 means is: empty the
		// current rows, then reload from the server.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// Clearing in place and notifying keeps the adapter on the same list object,
					// so the ListView shows empty rows until the new response replaces the list.
					if (message_list != null) {
						message_list.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					getMessageList();
					break;

				default:
					break;
				}
			}
			
		};
		
	}
	
	
	
	//获取消息列表请求
	public void getMessageList() {

			// uid and versioncode are always sent; token is added only when USER_MAP holds a
			// non-empty one.
			HashMap<String, Object> settings = new HashMap<String, Object>();
			settings.put("uid", Constant.UID);
			if(Database.USER_MAP !=null&&Database.USER_MAP.get("token")!=null && Database.USER_MAP.get("token").length() !=0){
				settings.put("token", Database.USER_MAP.get("token"));
			}
			settings.put("versioncode", Constant.VERSIONCODE);
			

			// Wraps the settings as {"request":"MLIST","param":{...}} and serializes the whole map
			// into one JSON string for the task.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("request", "MLIST");
			params.put("param", settings);
			String jsonString = JsonHelper.toJson(params);

			getMessageListTask = new GetMessageListTask("",this, (ViewGroup)findViewById(com.mx.store4247.R.string.send_success),jsonString) ;
			getMessageListTask.execute(new TaskCallback() {

				@Override
				public void onSucceed() {
					message_list =getMessageListTask.message_list;
					
					// Code 1000 carries data and 1001 hides the list; any other code leaves the
					// list's visibility as it was.
					if (getMessageListTask.code ==1000) {
						list_message.setVisibility(View.VISIBLE);
						// A null or empty result hides the ListView and leaves any earlier adapter
						// in place.
						if (message_list == null || message_list.size() == 0) {
							list_message.setVisibility(View.GONE);
						}else {
							adapter = new MyMessageListAdapter(MessageBoxActivity.this, message_list,handler);
							list_message.setAdapter(adapter);
						}
						// The null check in the loop condition means a null list adds no ids, but
						// both preference keys below are still written.
						for (int k = 0; message_list != null && k < message_list.size(); k++) {

							old_mesId.add(message_list.get(k).get("id"));
						}
						//用PreferenceHelper类保存已有消息的id及数量
						PreferenceHelper.getMyPreference().getEditor().putString("OLD_MESID", old_mesId.toString()).commit();
						// The count is stored as text, so three collected ids save OLD_MESID as
						// "[a, b, c]" and OMESID as "3".
						PreferenceHelper.getMyPreference().getEditor().putString("OMESID", String.valueOf(old_mesId.size())).commit();
					}else if (getMessageListTask.code ==1001) {
						list_message.setVisibility(View.GONE);
					}
					
				}

				@Override
				public void onFailed() {
					// A failed request only reveals the error view and leaves the list and stored
					// ids untouched.
					findViewById(com.mx.store4247.R.string.send_fail).setVisibility(View.VISIBLE);
				}
			});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.ssdk_neteasemicroblog:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75F);
			finish();
			break;
		case com.mx.store65198.R.id.editor_btn:		//商家咨询
			ServiceDialog.ButtonClickZoomInAnimation(editor_btn, 0.75F);
	        // Same non-empty token test as getMessageList; with no token the dialog is skipped and
	        // LoginActivity opens with from=home.
	        if(Database.USER_MAP !=null&&Database.USER_MAP.get("token")!=null && Database.USER_MAP.get("token").length() !=0){
	            //弹出一个dialog 进行商家咨询
				showAlertDialog();
			}else{				
				Intent intent = new Intent();
		    	intent.putExtra("from","home");
				intent.setClass(MessageBoxActivity.this, LoginActivity.class);
				startActivity(intent);
			}
	        
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initview, whose view lookups depend on it.
		setContentView(com.mx.store4247.R.layout.message_box_layout);
		
		// initview runs first so the handler and ListView exist by the time the fetch callback
		// builds the adapter.
		initview();
		getMessageList();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 进行商家咨询的提示入口
	 */
	public void showAlertDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(MessageBoxActivity.this);
		builder.setTitle(getResources().getString(com.mx.store4247.R.id.radioGroup));
		builder.setPositiveButton(getResources().getString(com.mx.store4247.R.id.radioGroupButton1), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty message sends nothing and leaves the dialog open.
				String message = builder.getMessage().toString();
				if (message != null && !message.equals("")) {
					
					// 用HashMap组装网络请求参数等信息
					HashMap<String, Object> settings = new HashMap<String, Object>();
					settings.put("uid", Constant.UID);
					// The token is read without a check here, since this dialog is only opened
					// after onClick's token test passes.
					settings.put("token", Database.USER_MAP.get("token"));
					settings.put("ask", message);
					settings.put("versioncode", Constant.VERSIONCODE);
					
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("request", "UASK");
					params.put("param", settings);
					String jsonString = JsonHelper.toJson(params);
					final MessageConsultingTask detailTask = new MessageConsultingTask(
							getResources().getString(com.mx.store4247.R.id.bottom_lay), MessageBoxActivity.this,null, jsonString);
					detailTask.execute(new TaskCallback() {

						@Override
						public void onSucceed() {
							// Only code 1000 shows the success toast, triggers a reload through
							// message 0 and closes the dialog; other codes keep it open so the
							// text can be sent again.
							if (detailTask.code == 1000) {//商家咨询成功
								
								Toast.makeText(MessageBoxActivity.this, getResources().getString(com.mx.store4247.R.id.home_page_lay), Toast.LENGTH_LONG).show();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								
								handler.sendEmptyMessage(0);
								
								dialog.dismiss();
							}else{ Toast.makeText(MessageBoxActivity.this, getResources().getString(com.mx.store4247.R.id.home_page), Toast.LENGTH_SHORT).show(); }
						}

						// A network failure also keeps the dialog open, showing the same toast as
						// a rejected code.
						@Override
						public void onFailed() {
							// 网络请求失败后的操作
							Toast.makeText(MessageBoxActivity.this, MessageBoxActivity.this.getResources().getString(com.mx.store4247.R.id.home_page), Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		});

		// Cancelling only dismisses the dialog and sends no request.
		builder.setNegativeButton(getResources().getString(com.mx.store4247.R.id.negativeButton), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
