/*
 * Inflates its own layout into this horizontal LinearLayout and wires up the send button. The
 * listener can be set or replaced at any time; until one is set, clicks do nothing and the text
 * stays.
 */
package com.mx.talbetia.sdk.rongimlibchatroom.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mx.store4247.R;

/**
 * The live room's chat input: a text box and a send button; a non-empty text goes to the
 * listener and the box is cleared.
 */
public class InputPanel extends LinearLayout {

	public interface InputPanelListener {
		void onSendClick(String text);
	}

	private InputPanelListener listener;

	public InputPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.live_input_panel, this);
		final EditText input = (EditText) findViewById(R.id.live_input_text);
		findViewById(R.id.live_input_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so a text of only spaces counts as empty and is not sent.
				String text = input.getText().toString().trim();
				if (listener != null && text.length() > 0) {
					listener.onSendClick(text);
					// Cleared only after a send.
					input.setText("");
				}
			}
		});
	}

	public void setPanelListener(InputPanelListener listener) {
		this.listener = listener;
	}
}
