/*
 * Keeps a search history in the words list, loaded from the "search_words" preference as
 * newline-separated text and written back after every search. Both the history rows and the search
 * button go through search, which moves the word to the front, saves the list and opens the goods
 * list for it.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.SearchAdapter;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.store4247.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Goods search: a keyword box over the words searched before (pref "search_words"); a search
 * opens CommonGoodsListActivity (from 1) with the word as "wd".
 */
public class SearchActivity extends BaseActivity {

	private EditText keyword;
	private SearchAdapter adapter;
	private final ArrayList<String> words = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_lay);
		keyword = (EditText) findViewById(R.id.search_keyword);
		String saved = PreferenceHelper.getMyPreference().getSetting().getString("search_words", "");
		if (saved.length() != 0) {
			// An empty pref is skipped, since splitting "" would give one empty word.
			words.addAll(Arrays.asList(saved.split("\n")));
		}
		ListView listView = (ListView) findViewById(R.id.search_words);
		adapter = new SearchAdapter(words, 1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A history tap searches that word again, moving it to the front.
				search(words.get(position));
			}
		});
		findViewById(R.id.search_go).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leading and trailing spaces are trimmed, so "  shoes " is stored and searched as
				// "shoes".
				search(keyword.getText().toString().trim());
			}
		});
	}

	/** Keeps the word first among the words searched before and shows its goods. */
	private void search(String word) {
		if (word.length() == 0) {
			Toast.makeText(this, getResources().getString(R.id.text100), Toast.LENGTH_SHORT).show();
			return;
		}
		// Removing and then inserting keeps each word once: with ["a","b","c"], searching "c"
		// gives ["c","a","b"].
		words.remove(word);
		words.add(0, word);
		adapter.notifyDataSetChanged();
		PreferenceHelper.getMyPreference().getEditor().putString("search_words", TextUtils.join("\n", words)).commit();
		startActivity(new Intent(this, CommonGoodsListActivity.class).putExtra("from", 1).putExtra("wd", word));
	}
}
