/*
 * Builds the category tab as a bare ListView and sends a CATE request carrying uid and versioncode
 * through a GetTypeListTask. On success with code 1000, the callback binds Database.TYPE_LIST to a
 * TypeAdapter; the callback reads that shared list but never fills it. Any other code leaves the
 * list without an adapter and the tab empty. A tap starts TypeActivity with the row index as
 * "position", so the index must match the order of that shared list.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.TypeAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetTypeListTask;
import com.mx.store4247.R;

import java.util.HashMap;

/**
 * The category tab: loads the category tree (CATE) into Database.TYPE_LIST and lists the top
 * categories; a category opens TypeActivity at its "position".
 */
public class FragmentType extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ListView listView = new ListView(getActivity());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(getActivity(), TypeActivity.class).putExtra("position", position));
			}
		});
		// The request body has the shape {"request":"CATE","param":{"uid":…,"versioncode":…}} and
		// is turned into JSON by JsonHelper.toJson when the task is made.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", Constant.UID);
		params.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("request", "CATE");
		request.put("param", params);
		// It is final so the callback can read task.code once the task finishes.
		final GetTypeListTask task = new GetTypeListTask("", getActivity(), null, JsonHelper.toJson(request), true);
		task.execute(new TaskCallback() {
			public void onSucceed() {
				if (task.code == 1000) {
					listView.setAdapter(new TypeAdapter(Database.TYPE_LIST, 0));
				}
			}

			public void onFailed() {
				Toast.makeText(listView.getContext(), listView.getResources().getString(R.id.content), Toast.LENGTH_SHORT).show();
			}
		});
		return listView;
	}
}
