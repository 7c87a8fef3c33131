/*
 * Sets up shared services when the process starts: it records itself as the instance that helpers
 * reach through getInstance, initialises the global image loader with default settings, builds the
 * display options that use pb_imag as placeholder, empty and error image, and starts the live chat
 * with the gift message type registered.
 */
package com.mx.talbetia.lord.common.exception;

import android.app.Application;

import com.mx.talbetia.sdk.rongimlibchatroom.LiveKit;
import com.mx.talbetia.sdk.rongimlibchatroom.ui.message.GiftMessage;
import com.mx.store4247.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: the image loader and its display options, and the live rooms' chat.
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null before that runs.
	 */
	private static MyApplication instance;

	public ImageLoader imageLoader;
	public DisplayImageOptions options;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		imageLoader = ImageLoader.getInstance();
		// Must come before any image is shown through this loader.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.pb_imag)
				.showImageForEmptyUri(R.drawable.pb_imag).showImageOnFail(R.drawable.pb_imag)
				.cacheInMemory().cacheOnDisc().build();
		LiveKit.init(this, "live-chat");
		// Registered after init so that gift messages can be handled.
		LiveKit.registerMessageType(GiftMessage.class);
	}
}
