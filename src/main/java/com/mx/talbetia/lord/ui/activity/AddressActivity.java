/*
 * Lists the user's addresses and adds new ones. getAddresses sends UAL through an anonymous
 * PublicGetListTask whose shared() and share() target the addresses field. It then rebuilds a
 * single-choice list and checks the row whose "aid" equals the "id" extra. The add button sends
 * UAA with three trimmed fields and reloads on 1000, and tapping a row stores it in
 * Database.ADDRESS_MAP2 and finishes.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.PublicGetListTask;
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.mx.store4247.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's delivery addresses (UAL), a new one added (UAA); the one tapped is left in
 * Database.ADDRESS_MAP2 for the screen that opened this one. Extra "id": the aid now chosen.
 */
public class AddressActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Written only by the list task's share(). View positions index it directly, so it must stay
	 * in the order the rows were built from.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> addresses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_layout);
		listView = (ListView) findViewById(R.id.address_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position i in the view is element i here, because the rows were built by walking
				// this same list in order.
				Database.ADDRESS_MAP2 = (LinkedHashTreeMap) addresses.get(position);
				finish();
			}
		});
		findViewById(R.id.address_add).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HashMap<String, Object> param = params();
				// Trimmed but not checked, so an empty field goes out as an empty string. A reply
				// other than 1000 then shows R.string.address_incomplete.
				param.put("receiver", text(R.id.address_receiver));
				param.put("phone", text(R.id.address_phone));
				param.put("address", text(R.id.address_text));
				final PublicGetTask task = new PublicGetTask("", AddressActivity.this, null, request("UAA", param), HttpURL.HTTP_LOGIN3);
				task.execute(new TaskCallback() {
					public void onSucceed() {
						if (task.code == 1000) {
							// Reloads the whole list from the server so the new address appears.
							getAddresses();
						} else {
							Toast.makeText(AddressActivity.this, R.string.address_incomplete, Toast.LENGTH_SHORT).show();
						}
					}

					public void onFailed() {
						Toast.makeText(AddressActivity.this, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		getAddresses();
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	private HashMap<String, Object> params() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		// Reads the token from the static user record that LoginTask fills; if USER_MAP is still
		// null, this throws NullPointerException.
		param.put("token", Database.USER_MAP.get("token"));
		param.put("versioncode", Constant.VERSIONCODE);
		return param;
	}

	/**
	 * Wraps a request code and its param map in the same request/param object that
	 * AboutOurActivity builds for SHOP, then turns it into JSON text.
	 */
	private static String request(String code, HashMap<String, Object> param) {
		HashMap<String, Object> json = new HashMap<String, Object>();
		json.put("request", code);
		json.put("param", param);
		return JsonHelper.toJson(json);
	}

	private void getAddresses() {
		// An anonymous subclass lets the list land in this activity's field instead of a static
		// Database one.
		final PublicGetListTask task = new PublicGetListTask("", this, null, request("UAL", params()), true, HttpURL.HTTP_LOGIN3) {
			@Override
			protected ArrayList<LinkedHashTreeMap<String, Object>> shared() {
				return addresses;
			}

			@Override
			protected void share(ArrayList list) {
				addresses = list;
			}
		};
		task.execute(new TaskCallback() {
			public void onSucceed() {
				ArrayList<String> rows = new ArrayList<String>();
				// A fresh adapter is built on each load over rows, which is filled after
				// setAdapter. notifyDataSetChanged below makes the view show them.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddressActivity.this, android.R.layout.simple_list_item_single_choice, rows);
				listView.setAdapter(adapter);
				// Null addresses give an empty list. For example, with aids "3" and "7" and an
				// "id" extra of "7", row 1 is checked.
				for (int i = 0; addresses != null && i < addresses.size(); i++) {
					// Each row shows the receiver and phone on one line and the address on the
					// next.
					rows.add(addresses.get(i).get("receiver") + "  " + addresses.get(i).get("phone") + "\n" + addresses.get(i).get("address"));
					if (addresses.get(i).get("aid").equals(getIntent().getStringExtra("id"))) {
						listView.setItemChecked(i, true);
					}
				}
				adapter.notifyDataSetChanged();
			}

			public void onFailed() {
				Toast.makeText(AddressActivity.this, getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
