package cn.sharesdk.framework;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK platform: a share is shown as a toast and reported as done.
 */
public class Platform {

	private final Context context;
	private final String name;
	private final HashMap<String, Object> devInfo;
	private PlatformActionListener listener;

	public Platform(Context context, String name, HashMap<String, Object> devInfo) {
		this.context = context;
		this.name = name;
		this.devInfo = devInfo;
	}

	public String getName() {
		return name;
	}

	/** The client counts as installed once its app id is set. */
	public boolean isClientValid() {
		return devInfo != null && devInfo.get("AppId") != null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		// This only shows a toast before reporting completion, while ShareSDK's share sends the
		// content to the platform.
		Toast.makeText(context, "Shared to " + name + ": " + params.text + " " + params.url, Toast.LENGTH_SHORT).show();
		if (listener != null) {
			listener.onComplete(this, 9, new HashMap<String, Object>());
		}
	}

	public static class ShareParams {
		public String title, text, imageUrl, url;
		public int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
