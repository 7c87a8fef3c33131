/*
 * Inflates the bottom panel and keeps its InputPanel; the input button shows the panel and the
 * back action hides it. setInputPanelListener and onBackAction use the panel found in
 * onCreateView, so they must only be called after the view exists.
 */
package com.mx.talbetia.sdk.rongimlibchatroom.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mx.talbetia.sdk.rongimlibchatroom.ui.widget.InputPanel;
import com.mx.store4247.R;

/**
 * The live room's bottom bar: the icon row, and the chat input under it that btn_input opens.
 */
public class BottomPanelFragment extends Fragment {

	private InputPanel inputPanel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.live_bottom_panel, container, false);
		inputPanel = (InputPanel) view.findViewById(R.id.input_panel);
		view.findViewById(R.id.btn_input).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputPanel.setVisibility(View.VISIBLE);
			}
		});
		return view;
	}

	public void setInputPanelListener(InputPanel.InputPanelListener listener) {
		inputPanel.setPanelListener(listener);
	}

	/** Closes the input if it is open; true when it was. */
	public boolean onBackAction() {
		if (inputPanel.getVisibility() != View.VISIBLE) {
			return false;
		}
		inputPanel.setVisibility(View.GONE);
		return true;
	}
}
