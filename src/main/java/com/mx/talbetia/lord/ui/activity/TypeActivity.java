/*
 * Shows a two-level category browser for one top-level entry of Database.TYPE_LIST, picked by the
 * "position" intent extra. The left list shows that entry's "children", and the right list shows
 * the children of the selected left row. The right list is held in the shared `three` list, which
 * is refilled in place on each left tap. Tapping a left row that has no children, or tapping any
 * right row, opens CommonGoodsListActivity with that row's "name" and "id" (sent as "cid") and
 * "from" set to 0. The return button finishes the activity.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.R;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.TypeAdapter;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.ArrayList;

public class TypeActivity extends BaseActivity implements View.OnClickListener{
	
	private View top;

	private RelativeLayout left_return_btn;
	private TextView the_title,title_name;
	private ListView left_listView,right_listView;
	/**
	 * Index into Database.TYPE_LIST, read from the "position" extra; it defaults to 0, the first
	 * entry, when the extra is missing.
	 */
	private int postion;
	/**
	 * `two` is the chosen entry's children shown on the left; `three` backs the right adapter and
	 * is only mutated, never reassigned, so adapter2 always sees the same list object.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> two,three;
	/**
	 * adapter1 is built in mode 1 for the left list and adapter2 in mode 2 for the right; adapter2
	 * is created lazily the first time `three` is filled.
	 */
	private TypeAdapter adapter1,adapter2;
	
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.store4247.R.layout.type_layout);
		Intent intent = getIntent();
		postion = intent.getIntExtra("position", 0);
		initview();
	}
	
	@SuppressWarnings("unchecked")
	private void initview() {
		top = findViewById(R.string.ssdk_twitter);  
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		
        left_return_btn = (RelativeLayout)findViewById(R.string.ssdk_neteasemicroblog);
        left_return_btn.setVisibility(View.VISIBLE);
        the_title = (TextView)findViewById(com.mx.store65198.R.id.the_title);
        the_title.setVisibility(View.GONE);
        title_name = (TextView)findViewById(com.mx.store65198.R.id.title_name);
        title_name.setVisibility(View.VISIBLE);
        title_name.setText(getResources().getString(com.mx.store4247.R.id.buy));
        
        left_return_btn.setOnClickListener(this);
        
        left_listView = (ListView)findViewById(com.mx.store65198.R.id.left_listview);
        right_listView = (ListView)findViewById(com.mx.store65198.R.id.right_listview);
        // Created empty once here, so both the initial fill below and the left-click handler write
        // into the list that adapter2 holds.
        three = new ArrayList<LinkedHashTreeMap<String,Object>>();
        // Unchecked cast of the "children" value of the selected top-level entry; it may be null,
        // which the block below checks before reading it.
        two = (ArrayList<LinkedHashTreeMap<String, Object>>) Database.TYPE_LIST.get(postion).get("children");
        adapter1 = new TypeAdapter(two, 1);
        left_listView.setAdapter(adapter1);
        
        // Preloads the first left row's children into the right list so it is not empty on
        // opening; for example, if the first row has 3 children, `three` gets those 3 maps in
        // order and adapter2 is created over them.
        if(two != null && two.size() != 0){
	        if(two.get(0).get("children") != null){
	        	if(((ArrayList<LinkedHashTreeMap<String, Object>>) two.get(0).get("children")).size() != 0){
	        		for (int j = 0; j < ((ArrayList<LinkedHashTreeMap<String, Object>>) two.get(0).get("children")).size(); j++) {
	    				three.add(j, ((ArrayList<LinkedHashTreeMap<String,Object>>) two.get(0).get("children")).get(j));
	    			}
	    			if(null == adapter2){
	    				adapter2 = new TypeAdapter(three, 2);
	    				right_listView.setAdapter(adapter2);
	    			}else{
	    				adapter2.notifyDataSetChanged();
	    			}
	        	}
	        }
        }
        
        
        left_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped position is handed to adapter1 before notifyDataSetChanged, so the
				// redraw of the left list uses it.
				adapter1.setbiaoshi(position);
				adapter1.notifyDataSetChanged();
				ArrayList<LinkedHashTreeMap<String, Object>> three_array1 = (ArrayList<LinkedHashTreeMap<String, Object>>) two.get(position).get("children");
				// Clears `three` in place instead of replacing it, because adapter2 keeps a
				// reference to this exact list and would otherwise show stale rows.
				three.removeAll(three);
				for (int j = 0; j < three_array1.size(); j++) {
					three.add(j, three_array1.get(j));
				}
				if(null == adapter2){
					adapter2 = new TypeAdapter(three, 2);
					right_listView.setAdapter(adapter2);
				}else{
					adapter2.notifyDataSetChanged();
				}
				// A left row with no third level goes straight to the goods list; the right list
				// has already been emptied above.
				if(three_array1.size() == 0){
					Intent intent_shopping_car = new Intent(TypeActivity.this, CommonGoodsListActivity.class);
			    	intent_shopping_car.putExtra("name", two.get(position).get("name").toString());
			    	intent_shopping_car.putExtra("from", 0);
			    	// The row's "id" is passed as the "cid" extra, and "name" as the screen title
			    	// text for the goods list.
			    	intent_shopping_car.putExtra("cid", two.get(position).get("id").toString());
			    	startActivity(intent_shopping_car);
				}
			}
		});
        
        right_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions in the right list map directly onto `three`, since adapter2 is built
				// over that list.
				Intent intent_shopping_car = new Intent(TypeActivity.this, CommonGoodsListActivity.class);
		    	intent_shopping_car.putExtra("name", three.get(position).get("name").toString());
		    	intent_shopping_car.putExtra("from", 0);
		    	intent_shopping_car.putExtra("cid", three.get(position).get("id").toString());
		    	startActivity(intent_shopping_car);
			}
		});
        
	}

	/**
	 * Only the return button is handled: it plays the zoom animation at scale 0.75 and then closes
	 * the screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.ssdk_neteasemicroblog:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;

		default:
			break;
		}
	}
}
