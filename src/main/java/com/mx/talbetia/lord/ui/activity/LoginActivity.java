/*
 * Login screen. It checks the phone and password locally, then sends a "ULOGIN" request carrying
 * the MD5 of the password and the device info. A login counts as successful only when the task
 * reports code 1000 and Database.USER_MAP holds a non-empty token. onStart closes the screen
 * whenever such a token already exists. The "check_box_login" preference, mirrored in isCheck,
 * decides whether the password is kept after login, and a "SENDCODE" request made at creation
 * decides whether the forgot-password link stays visible.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.R;

import com.mx.talbetia.lord.common.util.ActivityUtils;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Code;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.constant.MobileParameterData;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpRequestGet;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.HashMap;

/**
 * 功能：登录界面
 *
 */
public class LoginActivity extends BaseActivity implements OnClickListener{
	private View top;
	private View login_lay;
	private EditText account_edit,password_edit,input_vc_code;
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private TextView register_btn,forget_password;
	private Button login_btn; 
	private ImageView vc_image;
	private CheckBox login_box;//登录信息保留复选框
	/**
	 * Re-read from the Code singleton right after every new bitmap, here and in the vc_image tap
	 * listener, so it follows the image on screen.
	 */
	private String getCode=null;//验证码
	/**
	 * Starts from the stored preference and follows every change of login_box; it is read only
	 * when a login succeeds.
	 */
	private boolean isCheck;//判断登录信息是否保存
	private CheckBox show_password;//更改是否显示密码的状态  
	
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// A null map, a missing token or an empty token all mean "not logged in", and the screen
		// stays open.
		if (Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0) {
			finish();
		}
	}
	private void initview(){
		top=findViewById(R.id.title_bar);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		login_lay=findViewById(R.id.login_lay);
		
		left_return_btn=(RelativeLayout)findViewById(R.id.left_btn_top);
		
		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setText(getResources().getString(R.string.login_title));
		account_edit =(EditText)findViewById(R.id.pwd_login_account_edit);
		password_edit = (EditText)findViewById(R.id.pwd_login_password_edit);
		input_vc_code = (EditText)findViewById(R.id.input_vc_code);//输入验证码
		
		vc_image= (ImageView)findViewById(R.id.vc_image);//验证码图片	
		login_box= (CheckBox)findViewById(R.id.login_box);//保留登录信息勾选		
		show_password= (CheckBox)findViewById(R.id.show_password);//显示或隐藏密码
		login_btn = (Button)findViewById(R.id.login_btn_login);
		register_btn = (TextView)findViewById(R.id.register_btn_login);
		forget_password = (TextView)findViewById(R.id.forget_password_login);

		login_lay.setBackgroundColor(Database.colorvalue_default_maintone);
		
		ServiceDialog.setSDCardBitmap(login_btn, "gg_an_2.png", this);
		vc_image.setImageBitmap(Code.getInstance().getBitmap());//图形验证码
		getCode=Code.getInstance().getCode();//验证码
		Log.e("info", getCode+"----");
		vc_image.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				vc_image.setImageBitmap(Code.getInstance().getBitmap());
				getCode=Code.getInstance().getCode();
			}
		});
		// A missing preference counts as checked, and writing it back means a first launch stores
		// true explicitly.
		isCheck =PreferenceHelper.getMyPreference().getSetting().getBoolean("check_box_login",true);
		if (isCheck) {
			login_box.setChecked(true);
			PreferenceHelper.getMyPreference().getEditor().putBoolean("check_box_login", true).commit();
		}
		login_box.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isCheck = isChecked;
				PreferenceHelper.getMyPreference().getEditor().putBoolean("check_box_login", isChecked).commit();
			}
		});
		//将CheckBox 的状态改变监听事件加入进来 
		show_password.setOnCheckedChangeListener(new OnCheckedChangeListener() { 
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
				if (isChecked) { //设置为显示密码 
					// HideReturnsTransformationMethod shows the characters in plain form, and
					// PasswordTransformationMethod masks them again.
					password_edit.setTransformationMethod(HideReturnsTransformationMethod .getInstance());
				} else { //设置为隐藏密码 
					password_edit.setTransformationMethod(PasswordTransformationMethod .getInstance());
				} password_edit.postInvalidate();
				//同时也让光标跳转到文本框尾部 
				CharSequence text = password_edit.getText(); 
				// The selection is moved to the end after the transformation changes, so the
				// cursor stays after the last character.
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text; 
					Selection.setSelection(spanText, text.length()); 
				} } });
		left_return_btn.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		forget_password.setOnClickListener(this);
	}
	
	// 忘记密码
	public void getSMSVerificationCode() {
		HashMap<String, String> map_param = new HashMap<String, String>();
		map_param.put("uid", Constant.UID); // 用户ID
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("request", "SENDCODE");// 请求码
		param.put("param", map_param);

		String param_mapJs = JsonHelper.toJson(param); // 将Map集合封装为JSON格式的字符串
		final PublicGetTask publicGetTask = new PublicGetTask("", this, null,param_mapJs, HttpURL.HTTP_LOGIN24);
		publicGetTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (publicGetTask.code == 1000) {
					forget_password.setVisibility(View.VISIBLE);
				} else {
					forget_password.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailed() {
				forget_password.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Becomes true as soon as one validation message is shown, and the later checks test it. As a
	 * result, each tap shows at most one message.
	 */
	private boolean toast=false;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn_top:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();			
			break;
		case R.id.register_btn_login:
			ServiceDialog.ButtonClickZoomInAnimation(register_btn, 0.85f);
			Intent register = new Intent(LoginActivity.this,RegisterActivity.class);
			startActivity(register);
			break;
		case R.id.login_btn_login:
			ServiceDialog.ButtonClickZoomInAnimation(login_btn, 0.85f);
			// Reset on every tap, so a message from an earlier attempt does not block this one.
			toast=false;
			final String phone =account_edit.getText().toString();
			final String pwd =password_edit.getText().toString();
			input_vc_code.getText().toString().trim();
			
			//账户
			if(phone.length() == 0){
				Toast.makeText(LoginActivity.this,getResources().getString(R.string.todays_recommendation_lay), Toast.LENGTH_SHORT).show();
				toast=true;
			}else if (phone.length() < 11) {
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.todays_more), Toast.LENGTH_SHORT).show();
				toast=true;
			}else if (ActivityUtils.hasKongge(phone)) {
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.todays_recommendation_lay2), Toast.LENGTH_SHORT).show();
				toast=true;
			}
			//密码
			if (toast==false) {
				if (pwd.length()==0) {
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.todays_recommendation_gallery), Toast.LENGTH_SHORT).show();
					toast=true;
				}else if(pwd.length()<6||pwd.length()>20){
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.hot_this_week_lay), Toast.LENGTH_SHORT).show();
					toast=true;
				}else if(ActivityUtils.hasKongge(pwd)){
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.hot_this_week_title), Toast.LENGTH_SHORT).show();
					toast=true;
				}
			}
			
			if (toast ==false) {
				HashMap<String, String> map_param  = new HashMap<String, String>();
				map_param.put("phone", phone); // 手机号码
				// Only the MD5 digest of the password goes into the request; the plain value stays
				// in pwd for the preference step below.
				map_param.put("pwd", EncodeUtils.MD5(pwd));
				map_param.put("uid", Constant.UID); //用户ID
				map_param.put("versioncode", Constant.VERSIONCODE); //版本号
				map_param.put("phoneInfo", MobileParameterData.getMobileDataInfo(this).toString()); //用户手机信息，
				HashMap<String, Object> loginMap  = new HashMap<String, Object>();
				loginMap.put("request", "ULOGIN");//请求的方法
				loginMap.put("param", map_param);

				String loginMapJson = JsonHelper.toJson(loginMap); //将Map集合封装为JSON格式的字符串
				final LoginTask loginTask= new LoginTask(getResources().getString(R.string.guess_you_like_lay2),this,null,loginMapJson);
				loginTask.execute(new TaskCallback() {
					public void onSucceed() {
						// Code 1000 without a non-empty token is treated like a failure and shows
						// the same message.
						if (loginTask.code==1000) { //登录成功
							if (Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0) {
								// When the box is checked, both phone and password are stored;
								// otherwise only the stored password is removed. The phone is
								// saved in both cases by the line after this block.
								if (isCheck==true) {
									PreferenceHelper.getMyPreference().getEditor().putString("phone_account", phone).commit();
									PreferenceHelper.getMyPreference().getEditor().putString("pwd_account", pwd).commit();
								} else {
									PreferenceHelper.getMyPreference().getEditor().remove("pwd_account").commit();
								}
								PreferenceHelper.getMyPreference().getEditor().putString("phone_account", phone).commit();
								String regJf=PreferenceHelper.getMyPreference().getSetting().getString("regjf", "");
								String regJfNum=PreferenceHelper.getMyPreference().getSetting().getString("regjfnum", "");
								// The award request goes out only when regjf is exactly "Y" and
								// regjfnum is exactly "N". For example, regjf "Y" with an empty
								// regjfnum sends nothing; the null and empty checks add nothing
								// beyond the equals tests.
								if(regJf!=null&&!regJf.equals("")&&regJf.equals("Y")&& regJfNum!=null&&!regJfNum.equals("")&&regJfNum.equals("N")){//奖励积分未领取状态
									HttpRequestGet.getAwardPoints(LoginActivity.this);//获得奖励积分
								}
								// The screen closes only on this path, so every failure leaves the
								// user on the form with their input kept.
								finish();
								
							}else{
								Toast.makeText(LoginActivity.this, getResources().getString(R.string.guess_you_like_gallery), Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(LoginActivity.this, getResources().getString(R.string.guess_you_like_gallery), Toast.LENGTH_SHORT).show();
						}
					}
					public void onFailed() {
						Toast.makeText(LoginActivity.this, getResources().getString(R.string.guess_you_like_gallery), Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			break;
		//忘记密码
		case R.id.forget_password_login:
			ServiceDialog.ButtonClickZoomInAnimation(forget_password, 0.85f);
			Intent forget_intent = new Intent(LoginActivity.this,ChangePassWordActivity.class);
			forget_intent.putExtra("type", "2");
			startActivity(forget_intent);
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		
		initview();
		// Called after initview because its callbacks change forget_password's visibility.
		getSMSVerificationCode();
	}

}
