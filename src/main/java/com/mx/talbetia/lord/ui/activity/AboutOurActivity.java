/*
 * Builds a SHOP request from the uid and the version code and runs it through
 * GetStoreInformationTask. On a 1000 reply that carries a map, it fills the logo and three text
 * views from the "pic", "title", "info" and "address" entries. Tapping the one view that listens
 * closes the screen.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetStoreInformationTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.HashMap;

/**
 * About us: the store's logo, name, introduction and address, from its information (SHOP).
 */
public class AboutOurActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_our_layout);
		findViewById(R.string.ssdk_twitter).setBackgroundColor(HomeActivity.TITLE_COLOR);
		((TextView) findViewById(com.mx.store65198.R.id.the_title)).setText(R.string.label_about_us);
		findViewById(R.string.ssdk_neteasemicroblog).setOnClickListener(this);
		// Fetches once per creation; the views keep their layout content until a good reply
		// arrives.
		getStoreInformation();
	}

	private void getStoreInformation() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		param.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "SHOP");
		map.put("param", param);
		// Declared final so the callback can read task.code and task.store_information_list after
		// the run.
		final GetStoreInformationTask task = new GetStoreInformationTask("", this, null, JsonHelper.toJson(map), false);
		task.execute(new TaskCallback() {
			public void onSucceed() {
				// onSucceed alone does not mean a good reply, so the code and the map are checked
				// again. Any other reply leaves the views unchanged and shows no message.
				if (task.code == 1000 && task.store_information_list != null) {
					ServiceDialog.setPicture(task.store_information_list.get("pic"), (ImageView) findViewById(R.id.about_logo),
							ImageView.ScaleType.FIT_CENTER);
					((TextView) findViewById(R.id.about_name)).setText(task.store_information_list.get("title"));
					((TextView) findViewById(R.id.about_info)).setText(task.store_information_list.get("info"));
					((TextView) findViewById(R.id.about_address)).setText(task.store_information_list.get("address"));
				}
			}

			public void onFailed() {
				Toast.makeText(AboutOurActivity.this, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
