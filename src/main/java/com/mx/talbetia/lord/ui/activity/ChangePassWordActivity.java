/*
 * Runs a password screen in one of two modes, chosen by the intent extra "type": "2" resets the
 * password using a phone number and an SMS code, and any other value (or none) changes it using
 * the old password. initview shows the input rows for the chosen mode and wires up the listeners.
 * onClick checks the inputs in stages through the toast flag, wraps them in a {request, param} map
 * serialized to JSON, and sends that with a task whose callback reads the result code. The SMS
 * button requests a code and, on success, starts a countdown that the handler drives with delayed
 * messages. sms_btn_bool and stopThread control that countdown.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.common.util.ActivityUtils;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.ChangePassWordTask;
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.HashMap;

/**
 * 修改密码类
 * 
 */
public class ChangePassWordActivity extends BaseActivity implements
		View.OnClickListener {
	private View top, change_pass_word;
	private RelativeLayout left_return_btn;
	private EditText old_password_edit, new_password_edit, affirm_edit, account,
			sms_verification;
	private TextView the_title, title_name;
	/** 显示明文密码的复选框 */
	private CheckBox show_password, show_password2, show_password3;
	/** 确认修改 */
	private Button sure, sms_verification_btn;
	private RelativeLayout old_password_lay, account_lay, sms_verification_lay;
	/**
	 * Set to true as soon as any validation message is shown, so each later check block is skipped
	 * and only the first problem is reported per click.
	 */
	private boolean toast;
	/**
	 * Holds the raw intent extra, which may be null. Every check tests for null before
	 * equals("2"), so a missing extra falls back to change-with-old-password mode.
	 */
	private String type = "";
	/**
	 * Plays the same role as toast, but for the SMS-code button's phone check.
	 */
	private boolean sms_toast = false;
	/**
	 * Set only in onDestroy. The countdown tests it before posting its next tick.
	 */
	private boolean stopThread = false;
	/**
	 * False while a countdown is running; SMS-button clicks are ignored until case 2 of the
	 * handler sets it back to true.
	 */
	private boolean sms_btn_bool = true;
	/**
	 * Seconds left in the countdown. It is decremented once per tick and restored to 60 when the
	 * countdown ends.
	 */
	private long time = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		// getStringExtra returns null when the extra is absent, which is why type is compared
		// null-safely everywhere.
		type = this.getIntent().getStringExtra("type");
		initview();
	}

	private void initview() {
		top = findViewById(cn.sharesdk.R.string.ssdk_twitter);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		change_pass_word = findViewById(R.string.download_failed);
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.ssdk_neteasemicroblog);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title = (TextView) findViewById(com.mx.store65198.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		title_name = (TextView) findViewById(com.mx.store65198.R.id.title_name);
		title_name.setVisibility(View.GONE);
		old_password_edit = (EditText) findViewById(R.string.modify_the_picture);
		new_password_edit = (EditText) findViewById(R.string.goods);
		affirm_edit = (EditText) findViewById(R.string.vip);
		show_password = (CheckBox) findViewById(R.string.photo_picture);
		show_password2 = (CheckBox) findViewById(R.string.event);
		show_password3 = (CheckBox) findViewById(R.string.shopping_cart);
		sure = (Button) findViewById(R.string.pull_to_refresh_release_label);
		old_password_lay = (RelativeLayout) findViewById(R.string.go_upgrade);
		account_lay = (RelativeLayout) findViewById(R.string.camera_picture);
		account = (EditText) findViewById(R.string.the_selected_attributes);
		sms_verification_lay = (RelativeLayout) findViewById(R.string.services);
		sms_verification = (EditText) findViewById(R.string.integral);
		sms_verification_btn = (Button) findViewById(R.string.pull_to_refresh_pull_label);
		// Reset mode hides the old-password row and shows the phone and SMS rows; the other mode
		// does the reverse. The hidden fields still exist and are still read in onClick.
		if (type != null && type.equals("2")) {
			the_title.setText(getResources()
					.getString(R.id.goods_ListView));
			old_password_lay.setVisibility(View.GONE);
			account_lay.setVisibility(View.VISIBLE);
			sms_verification_lay.setVisibility(View.VISIBLE);
		} else {
			the_title.setText(getResources().getString(
					R.id.main_pull_refresh_view));
			old_password_lay.setVisibility(View.VISIBLE);
			account_lay.setVisibility(View.GONE);
			sms_verification_lay.setVisibility(View.GONE);
		}
		change_pass_word.setBackgroundColor(Database.colorvalue_default_maintone);
		ServiceDialog.setSDCardBitmap(sure, "gg_an_2.png",
				ChangePassWordActivity.this);

		left_return_btn.setOnClickListener(this);
		sure.setOnClickListener(this);
		sms_verification_btn.setOnClickListener(this);
		/** 明文显示旧密码 */
		show_password
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					// The three checkbox listeners follow one pattern:
					// HideReturnsTransformationMethod shows the text in plain form, while
					// PasswordTransformationMethod masks it. Replacing the transformation resets
					// the cursor, so the selection is moved back to the end of the text
					// afterwards.
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							old_password_edit
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							old_password_edit
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
						// Asks for a redraw so the new transformation shows right away.
						old_password_edit.postInvalidate();
						CharSequence text = old_password_edit.getText();
						if (text instanceof Spannable) {
							Spannable spanText = (Spannable) text;
							Selection.setSelection(spanText, text.length());
						}
					}
				});

		/** 明文显示新密码 */
		show_password2
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							new_password_edit
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							new_password_edit
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
						new_password_edit.postInvalidate();
						CharSequence text = new_password_edit.getText();
						if (text instanceof Spannable) {
							Spannable spanText = (Spannable) text;
							Selection.setSelection(spanText, text.length());
						}
					}
				});

		/** 明文显示确认密码 */
		show_password3
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							affirm_edit
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							affirm_edit
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
						affirm_edit.postInvalidate();
						CharSequence text = affirm_edit.getText();
						if (text instanceof Spannable) {
							Spannable spanText = (Spannable) text;
							Selection.setSelection(spanText, text.length());
						}
					}
				});
	}

	/**
	 * Drives the SMS-code countdown on the main thread. Message 1 is one tick and message 2 ends
	 * the countdown.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 验证码倒计时
				// Trace from time=60: the first tick sets it to 59, shows 59 and schedules the
				// next tick one second later. The tick that finds time=1 shows 0. The following
				// tick finds time=0 and sends message 2, so the label counts 59 down to 0 before
				// it is restored.
				if (time > 0) {
					sms_btn_bool = false;
					time--;
					sms_verification_btn.setText(String.format(
							getResources().getString(R.id.guess_more), time));
					// Once stopThread is true, no further tick is scheduled. The countdown then
					// halts with sms_btn_bool still false and time not reset.
					if (!stopThread) {
						handler.sendEmptyMessageDelayed(1, 1000);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
				break;
			// Restores the button label, lets clicks through again and refills the counter for the
			// next request.
			case 2:
				sms_verification_btn.setText(getResources().getString(
						R.id.the_line3));
				sms_btn_bool = true;
				time = 60;
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		// Dispatches on the clicked view's id. The case constants are the same ids initview passed
		// to findViewById for the back, submit and SMS buttons.
		switch (view.getId()) {
		case cn.sharesdk.R.string.ssdk_neteasemicroblog:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case R.string.pull_to_refresh_release_label:
			ServiceDialog.ButtonClickZoomInAnimation(sure, 0.9f);
			// The flag is reset on every click, so an error from an earlier attempt does not block
			// this one.
			toast = false;
			final String password = old_password_edit.getText().toString();
			final String pwd2 = new_password_edit.getText().toString();
			String confirmPassword = affirm_edit.getText().toString();
			final String phone = account.getText().toString();
			final String code = sms_verification.getText().toString();
			// In reset mode, the phone number must be non-empty, at least 11 characters long, and
			// free of the characters hasKongge rejects. There is no upper length limit, so a
			// 12-character entry passes.
			if (type != null && type.equals("2")) {
				if (phone.length() == 0) {
					Toast.makeText(
							ChangePassWordActivity.this,
							getResources().getString(
									R.id.todays_recommendation_lay),
							Toast.LENGTH_SHORT).show();
					toast = true;
				} else if (phone.length() < 11) {
					Toast.makeText(ChangePassWordActivity.this,
							getResources().getString(R.id.todays_more),
							Toast.LENGTH_SHORT).show();
					toast = true;
				} else if (ActivityUtils.hasKongge(phone)) {
					// 手机号中含有空格
					Toast.makeText(
							ChangePassWordActivity.this,
							getResources().getString(
									R.id.todays_recommendation_lay2),
							Toast.LENGTH_SHORT).show();
					toast = true;
				}
			} else {
				// In the other mode, the old password must be non-empty, pass hasKongge, and be 6
				// to 20 characters inclusive. A 5-character password fails, while 6 and 20 pass.
				if (password.length() == 0) {// 密码为空判断
					Toast.makeText(ChangePassWordActivity.this,
							getResources().getString(R.id.goods_state),
							Toast.LENGTH_SHORT).show();
					toast = true;
				} else if (ActivityUtils.hasKongge(password)) {
					// 密码中含有空格
					Toast.makeText(ChangePassWordActivity.this,
							getResources().getString(R.id.hot_this_week_title),
							Toast.LENGTH_SHORT).show();
					toast = true;
				} else if (password.length() < 6 || password.length() > 20) {// 密码长度判断
					Toast.makeText(ChangePassWordActivity.this,
							getResources().getString(R.id.hot_this_week_lay),
							Toast.LENGTH_SHORT).show();
					toast = true;
				}
			}
			// The new password must follow the same non-empty, hasKongge and 6–20 length rules in
			// both modes.
			if (!toast) {
				if (pwd2.length() == 0) {// 密码为空判断
					Toast.makeText(ChangePassWordActivity.this,
							getResources().getString(R.id.share_btn),
							Toast.LENGTH_SHORT).show();
					toast = true;
				} else if (ActivityUtils.hasKongge(pwd2)) {
					// 密码中含有空格
					Toast.makeText(ChangePassWordActivity.this,
							getResources().getString(R.id.hot_this_week_title),
							Toast.LENGTH_SHORT).show();
					toast = true;
				} else if (pwd2.length() < 6 || pwd2.length() > 20) {// 密码长度判断
					Toast.makeText(ChangePassWordActivity.this,
							getResources().getString(R.id.hot_this_week_lay),
							Toast.LENGTH_SHORT).show();
					toast = true;
				}
			}
			if (!toast) {
				if (confirmPassword.length() == 0) {// 确认密码为空判断
					Toast.makeText(
							ChangePassWordActivity.this,
							getResources().getString(
									R.id.the_latest_goods_title),
							Toast.LENGTH_SHORT).show();
					toast = true;
				} else if (!confirmPassword.equals(pwd2)) {// 两次输入的密码是否相同
					Toast.makeText(ChangePassWordActivity.this,
							getResources().getString(R.id.the_more_goods),
							Toast.LENGTH_SHORT).show();
					toast = true;
				}
			}
			// Only reset mode requires the SMS code, and the only check is that it is non-empty;
			// its length and content are not checked.
			if (!toast && type != null && type.equals("2")) {
				if (code.length() == 0) {// 验证码为空判断
					Toast.makeText(
							ChangePassWordActivity.this,
							getResources().getString(R.id.hot_more),
							Toast.LENGTH_SHORT).show();
					toast = true;
				}
			}
			if (!toast) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("uid", Constant.UID);
				// Both passwords are sent as EncodeUtils.MD5 results. opwd is always included; in
				// reset mode it is computed from whatever text is in the hidden old-password
				// field.
				param.put("opwd", EncodeUtils.MD5(password));
				param.put("npwd", EncodeUtils.MD5(pwd2));
				if (type != null && type.equals("2")) {
					param.put("phone", phone);
					param.put("code", code);
				} else {
					// Change mode authenticates with the stored login token instead of a phone
					// number and code.
					param.put("token",
							Database.USER_MAP.get("token"));
				}
				param.put("versioncode", Constant.VERSIONCODE);
				// The defaults are HTTP_LOGIN3 with request "UPU". Reset mode switches both to
				// HTTP_LOGIN25 with "FORGETPWD".
				String URL = HttpURL.HTTP_LOGIN3;
				HashMap<String, Object> map = new HashMap<String, Object>();
				if (type != null && type.equals("2")) {
					map.put("request", "FORGETPWD");
					URL = HttpURL.HTTP_LOGIN25;
				} else {
					map.put("request", "UPU");
				}
				map.put("param", param);
				// The JSON has the shape {"request": ..., "param": {...}}, with the param map
				// nested as one object.
				String json = JsonHelper.toJson(map);
				// The task receives the root layout, the same view that change_pass_word refers
				// to.
				final ChangePassWordTask forgetPassWordTask = new ChangePassWordTask(
						"", this, (ViewGroup) findViewById(R.string.download_failed),
						json, URL);
				// 装载实现TaskCallback接口的回调匿名类
				TaskCallback[] taskCallbacks = new TaskCallback[] { new TaskCallback() {
					@Override
					public void onFailed() {
						Toast.makeText(
								ChangePassWordActivity.this,
								getResources().getString(
										R.id.total_required),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSucceed() {
						// The result code is read from the task's code field once the task reports
						// success. 1000 means the change went through, 1054 has its own message,
						// and every other code shares the failure message also used by onFailed.
						if (forgetPassWordTask.code == 1000) {
							// Stores the new password as typed, not its MD5 hash, under
							// "pwd_account", then closes the screen.
							PreferenceHelper.getMyPreference().getEditor()
									.putString("pwd_account", pwd2)
									.commit();
							// 提示修改成功
							Toast.makeText(
									ChangePassWordActivity.this,
									getResources().getString(
											R.id.number_lay),
									Toast.LENGTH_SHORT).show();
							ChangePassWordActivity.this.finish();
						} else if (forgetPassWordTask.code == 1054) {
							Toast.makeText(
									ChangePassWordActivity.this,
									getResources().getString(
											R.id.hot_this_week_lay2),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									ChangePassWordActivity.this,
									getResources().getString(
											R.id.total_required),
									Toast.LENGTH_SHORT).show();
						}
					}
				} };
				// The callbacks are passed in as the task's execute arguments.
				forgetPassWordTask.execute(taskCallbacks);
			}
			break;
		case R.string.pull_to_refresh_pull_label:
			// Clicks during a countdown do nothing at all, not even the press animation.
			if (sms_btn_bool) {
				ServiceDialog.ButtonClickZoomInAnimation(sms_verification_btn,
						0.85f);
				sms_toast = false;
				String phone1 = account.getText().toString();
				// Applies the same three phone checks as the submit path, but with their own flag.
				if (phone1.length() == 0) {
					Toast.makeText(
							ChangePassWordActivity.this,
							getResources().getString(
									R.id.todays_recommendation_lay),
							Toast.LENGTH_SHORT).show();
					sms_toast = true;
				} else if (phone1.length() < 11) {
					Toast.makeText(ChangePassWordActivity.this,
							getResources().getString(R.id.todays_more),
							Toast.LENGTH_SHORT).show();
					sms_toast = true;
				} else if (ActivityUtils.hasKongge(phone1)) {
					// 手机号中含有空格
					Toast.makeText(
							ChangePassWordActivity.this,
							getResources().getString(
									R.id.todays_recommendation_lay2),
							Toast.LENGTH_SHORT).show();
					sms_toast = true;
				}
				if (!sms_toast) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("uid", Constant.UID);
					params.put("phone", phone1);
					// The "type" parameter for the MSGCODE request is always "4" on this screen.
					params.put("type", "4");
					params.put("versioncode", Constant.VERSIONCODE);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("request", "MSGCODE");
					map.put("param", params);
					String json = JsonHelper.toJson(map);
					// This task gets null instead of a layout, unlike the password task.
					final PublicGetTask pbRadioDataTask = new PublicGetTask("",
							this, null, json, HttpURL.HTTP_LOGIN24);
					TaskCallback[] taskCallbacks = new TaskCallback[] { new TaskCallback() {
						@Override
						public void onFailed() {
							Toast.makeText(
									ChangePassWordActivity.this,
									getResources().getString(
											R.id.hot_this_week_gallery),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSucceed() {
							if (pbRadioDataTask.code == 1000) {
								// The countdown starts only when the server answers 1000. A 1055
								// answer gets its own message, and any other code or a failure
								// shows the generic message and leaves the button enabled.
								handler.sendEmptyMessage(1);
							} else if (pbRadioDataTask.code == 1055) {
								Toast.makeText(
										ChangePassWordActivity.this,
										getResources()
												.getString(
														R.id.guess_you_like_lay),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										ChangePassWordActivity.this,
										getResources()
												.getString(
														R.id.hot_this_week_gallery),
										Toast.LENGTH_SHORT).show();
							}

						}
					} };
					pbRadioDataTask.execute(taskCallbacks);
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This only stops the countdown from rescheduling itself. A tick that is already queued is
		// not removed, so it is still delivered once after the activity is destroyed.
		stopThread = true;
	}
}
