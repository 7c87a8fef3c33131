/*
 * Reports soft keyboard changes from size changes of the layout. Once a listener is set, each
 * height change after the first layout is taken as the keyboard showing when the height shrinks
 * and hiding when it grows.
 */
package com.mx.talbetia.lord.common.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells when the soft keyboard shows (-3) or hides (-2), from its height
 * shrinking or growing back.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}

	private IOnKeyboardStateChangedListener listener;

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first layout, so the initial size is not reported as a keyboard change.
		if (listener != null && oldh != 0 && h != oldh) {
			listener.onKeyboardStateChanged(h < oldh ? -3 : -2);
		}
	}
}
