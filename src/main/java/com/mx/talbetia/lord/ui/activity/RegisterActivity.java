/*
 * Runs the phone-number registration screen: it wires the fields and buttons, asks the server
 * whether an SMS code is required, sends codes with a countdown, validates the input, registers,
 * then logs in with the same phone and password. getSMSVerificationCode sets sms_toast_code, which
 * the register click reads to pick the request name, the URL and whether an empty code is
 * rejected. A successful registration saves the returned points flags in preferences, and
 * getLogin's success handler reads them back before closing the screen. The countdown runs on the
 * main-thread handler through self-rescheduled messages, sharing time and sms_btn_bool with the
 * click handler.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.ActivityUtils;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.constant.MobileParameterData;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpRequestGet;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.mx.talbetia.lord.network.task.RegisterTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.HashMap;

/**
 * 功能描述：注册页面
 */
public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout left_return_btn;// 返回按钮

	private TextView the_title;// 标题

	private EditText account_edit, password_edit, affirm_edit,
			sms_verification;// 账号, 密码, 确认密码, 短信验证码

	private CheckBox show_password, show_password2;// 密码显示切换

	private Button register_btn, sms_verification_btn;// 注册,短信验证

	private RelativeLayout sms_verification_lay;// 短信验证

	private View register_lay, top;// 背景

	/**
	 * Shared by the validation stages of the register click: each stage runs only while this is
	 * still false, so only the first failing check shows a Toast.
	 */
	private boolean toast;// 判断是否弹出Toast

	/**
	 * Filled from the registration task on code 1000; its "jf" and "jfnum" entries are copied into
	 * preferences.
	 */
	private LinkedHashTreeMap<String, String> JFNUM = null;

	/**
	 * sms_toast plays the same role for the send-SMS click; sms_toast_code is true only after the
	 * availability query answered with code 1000, and then registration requires a code and uses
	 * the NEWREG request.
	 */
	private boolean sms_toast = false, sms_toast_code = false;

	/**
	 * Set in onDestroy; it stops only the rescheduling of ticks, so a message already queued is
	 * still delivered.
	 */
	private boolean stopThread = false;

	/**
	 * Cleared on the first countdown tick and restored when the countdown ends; while false, taps
	 * on the send-SMS button are ignored.
	 */
	private boolean sms_btn_bool = true;

	/**
	 * Seconds left on the countdown, reset to 60 when it finishes.
	 */
	private long time = 60;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is one countdown tick and message 2 ends the countdown.
			switch (msg.what) {
			case 1:
				// Trace from 60: the first tick shows 59 and posts the next a second later; the
				// tick that finds time at 0 posts message 2, so the button stays blocked for about
				// 61 seconds.
				if (time > 0) {
					sms_btn_bool = false;
					time--;
					sms_verification_btn.setText(String.format(getResources()
							.getString(R.id.guess_more), time));
					if (!stopThread) {
						handler.sendEmptyMessageDelayed(1, 1000);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
				break;
			case 2:
				sms_verification_btn.setText(getResources().getString(
						R.id.the_line3));
				// Ending the countdown also repeats the availability query, refreshing the code
				// field's visibility and sms_toast_code.
				getSMSVerificationCode();
				sms_btn_bool = true;
				time = 60;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 功能描述：初始化数据控件
	 */
	private void initview() {

		toast = false;// 判断是否弹出Toast

		top = findViewById(cn.sharesdk.R.string.ssdk_twitter);// 顶部
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);

		register_lay = findViewById(com.mx.store65198.R.id.register_layout);// 框架

		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);// 左侧返回

		the_title = (TextView) findViewById(com.mx.store65198.R.id.the_title);// 标题
		the_title.setText(getResources().getString(R.id.media_streaming));

		account_edit = (EditText) findViewById(R.string.the_selected_attributes);// 账号

		password_edit = (EditText) findViewById(R.string.preview);// 密码

		affirm_edit = (EditText) findViewById(com.mx.store65198.R.id.affirm_password);// 确认密码

		show_password = (CheckBox) findViewById(R.string.photo_picture);// 密码显示切换

		show_password2 = (CheckBox) findViewById(R.string.event);// 确认密码显示切换

		register_btn = (Button) findViewById(R.string.the_sun2);// 注册

		sms_verification_lay = (RelativeLayout) findViewById(R.string.services);// 短信验证

		sms_verification = (EditText) findViewById(R.string.integral);// 短信验证码

		sms_verification_btn = (Button) findViewById(R.string.pull_to_refresh_pull_label);// 发送短信

		ServiceDialog.setSDCardBitmap(register_lay, "zc_dw.png", this);// 背景图

		ServiceDialog.setSDCardBitmap(register_btn, "gg_an_2.png", this);// 按钮背景图

		left_return_btn.setOnClickListener(this);// 左侧返回

		register_btn.setOnClickListener(this);// 注册

		sms_verification_btn.setOnClickListener(this);// 发送短信

		// 设置输入密码小黑眼睛
		show_password
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 如果选中，显示密码
						if (isChecked) {
							// HideReturnsTransformationMethod shows the characters as typed;
							// PasswordTransformationMethod masks them.
							password_edit
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							// 否则隐藏密码
							password_edit
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
						password_edit.postInvalidate();
						// 切换后将EditText光标置于末尾
						CharSequence charSequence = password_edit.getText();
						// Selection needs a Spannable, so the cursor is moved only when the text
						// is one.
						if (charSequence instanceof Spannable) {
							Spannable spanText = (Spannable) charSequence;
							Selection.setSelection(spanText,
									charSequence.length());
						}
					}
				});

		// 设置输入密码小黑眼睛
		show_password2
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 如果选中，显示密码
						if (isChecked) {
							// The same toggle as above, applied to the confirm field.
							affirm_edit
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							// 否则隐藏密码
							affirm_edit
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
						affirm_edit.postInvalidate();
						// 切换后将EditText光标置于末尾
						CharSequence charSequence = affirm_edit.getText();
						if (charSequence instanceof Spannable) {
							Spannable spanText = (Spannable) charSequence;
							Selection.setSelection(spanText,
									charSequence.length());
						}
					}
				});

	}

	/**
	 * Logs in with the phone and password just registered; the request carries the MD5 of the
	 * password, while preferences keep the password as typed. onFailed does nothing, so a failed
	 * login leaves this screen open without a message.
	 */
	public void getLogin(final String phone, final String pwd) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);
		map.put("pwd", EncodeUtils.MD5(pwd));
		map.put("uid", Constant.UID);
		map.put("versioncode", Constant.VERSIONCODE);
		map.put("phoneInfo", MobileParameterData.getMobileDataInfo(this)
				.toString());
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("request", "ULOGIN");
		map2.put("param", map);
		String json = JsonHelper.toJson(map2);
		LoginTask logintask = new LoginTask(getResources().getString(
				R.id.home_integral_title), RegisterActivity.this, null, json);
		logintask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				PreferenceHelper.getMyPreference().getEditor()
						.putString("phone_account", phone).commit();
				PreferenceHelper.getMyPreference().getEditor()
						.putString("pwd_account", pwd).commit();
				// Award points are requested only with a non-empty token, regjf exactly "Y" and
				// regjfnum exactly "N", the values written by the registration callback just
				// before this login. A missing key reads as "", which fails both tests.
				if (Database.USER_MAP != null
						&& Database.USER_MAP.get("token") != null
						&& Database.USER_MAP.get("token").length() != 0) {
					String regjf = PreferenceHelper.getMyPreference()
							.getSetting().getString("regjf", "");
					String regjfnum = PreferenceHelper.getMyPreference()
							.getSetting().getString("regjfnum", "");
					if (regjf != null && !regjf.equals("")
							&& regjf.equals("Y")) {
						if (regjfnum != null && !regjfnum.equals("")
								&& regjfnum.equals("N")) {
							HttpRequestGet.getAwardPoints(RegisterActivity.this);
						}
					}
				}
				// Reached on every successful login, whether or not a token or points request
				// followed.
				RegisterActivity.this.finish();
			}

			@Override
			public void onFailed() {
			}

		});

	}

	/**
	 * 
	 * 功能描述：查询是否启用短信验证，并显示或隐藏验证码输入框
	 * 
	 */
	public void getSMSVerificationCode() {
		// Only uid and versioncode are sent; the query carries no phone number.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("uid", Constant.UID);
		map.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("request", "SENDCODE");
		map2.put("param", map);
		String json = JsonHelper.toJson(map2);
		final PublicGetTask pbRadioDataTask = new PublicGetTask("",
				RegisterActivity.this, null, json, HttpURL.HTTP_LOGIN24);
		pbRadioDataTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Any code other than 1000, and any failed request, hides the code field and lets
				// registration go ahead without a code.
				if (pbRadioDataTask.code == 1000) {
					sms_verification_lay.setVisibility(View.VISIBLE);
					sms_toast_code = true;
				} else {
					sms_verification_lay.setVisibility(View.GONE);
					sms_toast_code = false;
				}
			}

			@Override
			public void onFailed() {
				sms_verification_lay.setVisibility(View.GONE);
				sms_toast_code = false;

			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:// 左侧返回
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case R.string.pull_to_refresh_pull_label:// 发送短信
			// While the countdown runs this branch does nothing, not even the animation.
			if (sms_btn_bool) {
				ServiceDialog.ButtonClickZoomInAnimation(sms_verification_btn, 0.85f);
				sms_toast = false;
				String phone = account_edit.getText().toString();
				// Phone checks run in order: empty, fewer than 11 characters, then whitespace via
				// ActivityUtils.hasKongge; numbers longer than 11 pass the length test. A
				// 10-character entry gets the second Toast.
				if (phone.length() == 0) {
					Toast.makeText(
							this,
							getResources().getString(
									R.id.todays_recommendation_lay),
							Toast.LENGTH_SHORT).show();
					sms_toast = true;
				} else if (phone.length() < 11) {
					Toast.makeText(this,
							getResources().getString(R.id.todays_more),
							Toast.LENGTH_SHORT).show();
					sms_toast = true;
				} else if (ActivityUtils.hasKongge(phone)) {
					Toast.makeText(
							this,
							getResources().getString(
									R.id.todays_recommendation_lay2),
							Toast.LENGTH_SHORT).show();
					sms_toast = true;
				}
				if (!sms_toast) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("uid", Constant.UID);
					map.put("phone", phone);
					map.put("type", "1");
					map.put("versioncode", Constant.VERSIONCODE);
					HashMap<String, Object> map2 = new HashMap<String, Object>();
					map2.put("request", "MSGCODE");
					map2.put("param", map);
					String json = JsonHelper.toJson(map2);
					final PublicGetTask pbRadioDataTask = new PublicGetTask("",
							RegisterActivity.this, null, json,
							HttpURL.HTTP_LOGIN24);
					pbRadioDataTask.execute(new TaskCallback() {

						@Override
						public void onSucceed() {
							// Only code 1000 starts the countdown by posting message 1; 1055 has
							// its own Toast, and every other code shares the failure Toast with
							// onFailed.
							if (pbRadioDataTask.code == 1000) {
								handler.sendEmptyMessage(1);
							} else if (pbRadioDataTask.code == 1055) {
								Toast.makeText(
										RegisterActivity.this,
										getResources().getString(
												R.id.guess_you_like_lay),
										Toast.LENGTH_SHORT).show();
							} else {

								Toast.makeText(
										RegisterActivity.this,
										getResources().getString(
												R.id.hot_this_week_gallery),
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailed() {
							Toast.makeText(
									RegisterActivity.this,
									getResources().getString(
											R.id.hot_this_week_gallery),
									Toast.LENGTH_SHORT).show();
						}

					});
				}
			}
			break;
		case R.string.the_sun2:// 注册
			ServiceDialog.ButtonClickZoomInAnimation(register_btn, 0.9f);

			toast = false;

			// All four fields are read once into finals so the callback below can pass phone and
			// pwd to getLogin.
			final String phone = account_edit.getText().toString(), pwd = password_edit
					.getText().toString(), affirm = affirm_edit.getText()
					.toString(), code = sms_verification.getText().toString();
			// The same three phone checks as the send-SMS branch, in the same order.
			if (phone.length() == 0) {
				Toast.makeText(this,
						getResources().getString(R.id.todays_recommendation_lay),
						Toast.LENGTH_SHORT).show();
				toast = true;
			} else if (phone.length() < 11) {
				Toast.makeText(this,
						getResources().getString(R.id.todays_more),
						Toast.LENGTH_SHORT).show();
				toast = true;
			} else if (ActivityUtils.hasKongge(phone)) {
				Toast.makeText(this,
						getResources().getString(R.id.todays_recommendation_lay2),
						Toast.LENGTH_SHORT).show();
				toast = true;
			}

			if (!toast) {

				if (pwd.length() == 0) {
					Toast.makeText(
							this,
							getResources().getString(R.id.todays_recommendation_gallery),
							Toast.LENGTH_SHORT).show();
					toast = true;
				} else if (ActivityUtils.hasKongge(pwd)) {
					Toast.makeText(this,
							getResources().getString(R.id.hot_this_week_title),
							Toast.LENGTH_SHORT).show();
					toast = true;
				} else if (pwd.length() < 6 || pwd.length() > 20) {
					Toast.makeText(this,
							getResources().getString(R.id.hot_this_week_lay),
							Toast.LENGTH_SHORT).show();
					toast = true;
				}

			}

			if (!toast) {

				if (affirm.length() == 0) {
					Toast.makeText(this,
							getResources().getString(R.id.the_latest_goods_title),
							Toast.LENGTH_SHORT).show();
					toast = true;
				} else if (!affirm.equals(pwd)) {
					Toast.makeText(this,
							getResources().getString(R.id.the_more_goods),
							Toast.LENGTH_SHORT).show();
					toast = true;
				}

			}

			if (!toast) {
				// A code is required only when the availability query turned SMS verification on.
				if (sms_toast_code) {
					if (code.length() == 0) {
						Toast.makeText(this,
								getResources().getString(R.id.hot_more),
								Toast.LENGTH_SHORT).show();
						toast = true;
					}
				}
			}

			if (!toast) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("phone", phone);
				map.put("pwd", EncodeUtils.MD5(pwd));
				map.put("uid", Constant.UID);
				// The code is sent in both request types, even when the field is hidden or empty.
				map.put("code", code);
				map.put("versioncode", Constant.VERSIONCODE);
				// This starting value is always replaced by one of the branches below.
				String url = HttpURL.HTTP_LOGIN2;
				HashMap<String, Object> map2 = new HashMap<String, Object>();
				// With SMS verification on, the request is NEWREG to HTTP_LOGIN24; otherwise it is
				// UREG to HTTP_LOGIN2.
				if (sms_toast_code) {
					map2.put("request", "NEWREG");
					url = HttpURL.HTTP_LOGIN24;
				} else {
					map2.put("request", "UREG");
					url = HttpURL.HTTP_LOGIN2;
				}
				map2.put("param", map);
				String json = JsonHelper.toJson(map2);
				final RegisterTask logintask = new RegisterTask(getResources()
						.getString(R.id.home_integral),
						RegisterActivity.this, null, json, url);
				logintask.execute(new TaskCallback() {

					@Override
					public void onSucceed() {
						// The points flags are saved before getLogin is called, so its success
						// handler can read them.
						if (logintask.code == 1000) {
							JFNUM = logintask.JFNUM;
							PreferenceHelper.getMyPreference().getEditor()
									.putString("regjf", JFNUM.get("jf"))
									.commit();
							PreferenceHelper.getMyPreference().getEditor()
									.putString("regjfnum", JFNUM.get("jfnum"))
									.commit();
							getLogin(phone, pwd);

						} else if (logintask.code == 1001
								|| logintask.code == 1002) {
							Toast.makeText(
									RegisterActivity.this,
									getResources().getString(
											R.id.todays_recommendation_title),
									Toast.LENGTH_SHORT).show();

						} else if (logintask.code == 1054) {
							Toast.makeText(
									RegisterActivity.this,
									getResources().getString(
											R.id.hot_this_week_lay2),
									Toast.LENGTH_SHORT).show();

						}
					}

					@Override
					public void onFailed() {
						Toast.makeText(
								RegisterActivity.this,
								getResources().getString(R.id.home_goods_lay),
								Toast.LENGTH_SHORT).show();
					}

				});
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must come before initview, which looks up views in that layout; the
		// availability query runs last because its callbacks change sms_verification_lay.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		initview();
		getSMSVerificationCode();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued handler messages are not removed; only further ticks stop being scheduled.
		stopThread = true;
	}

}
