package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Stand-in for ShareSDK's share sheet: show shares the content to WeChat friends at once, through
 * the customize callback and the platform stand-in, which reports it as done.
 */
public class OnekeyShare {

	private final Platform.ShareParams params = new Platform.ShareParams();
	private ShareContentCustomizeCallback callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	/**
	 * The title link is dropped in this stub, while OnekeyShare passes it on to the platforms that
	 * use it.
	 */
	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setImageUrl(String imageUrl) {
		params.setImageUrl(imageUrl);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Platform platform = ShareSDK.getPlatform(context, Wechat.NAME);
		if (callback != null) {
			callback.onShare(platform, params);
		}
		platform.share(params);
	}
}
