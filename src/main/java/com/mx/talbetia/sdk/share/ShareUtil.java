/*
 * Static helpers that share content through the ShareSDK library. Each share entry point reads a
 * WeChat app id and secret from the app's preferences and initializes the SDK. When both values
 * are non-empty, it registers the same three WeChat platform configurations, then builds the share
 * content. It either opens the one-key share panel or shares straight to one WeChat platform. The
 * methods keep no fields of their own, so every call redoes the initialization and registration,
 * and getRealPathFromURI separately resolves a bundled drawable to a file path through the current
 * activity.
 */
package com.mx.talbetia.sdk.share;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.store4247.R;

import java.util.HashMap;

public class ShareUtil {
    
	/**
	 * Takes no URI despite its name: it always resolves R.drawable.log_5, and it needs
	 * Database.currentActivity to be non-null because the query runs through that activity.
	 */
	public static String getRealPathFromURI(Context mContext) {  
	    Resources r = mContext.getApplicationContext().getResources();  
	    Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + r.getResourcePackageName(R.drawable.log_5)   
		    + '/' + r.getResourceTypeName(R.drawable.log_5) +'/' + r.getResourceEntryName(R.drawable.log_5) ) ;
		  
		    String[] filePathColumn = { MediaStore.Images.Media.DATA };
		  
		    // managedQuery leaves the cursor's lifetime to the activity, which is why it is never
		    // closed here; a null cursor makes the method return null.
		    Cursor cursor = Database.currentActivity.managedQuery(uri, filePathColumn, null,null, null);
		    if (cursor == null) {
		    	return null;
		    }
		    // Reads the DATA column of the first row as the file path; getColumnIndexOrThrow
		    // throws if the cursor lacks that column.
		    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    cursor.moveToFirst();
		    return cursor.getString(column_index);
	
	}
	
	/**
	 * mShareContent is final because the customize callback below reads it later, when the user
	 * picks a platform; goodsImgUrl feeds the title link, page link and site link, while imgUrl is
	 * only the picture.
	 */
	public static void initOnekeyShare(final Context context, final String mShareContent, String imgUrl, String goodsImgUrl) {
		String wxappid = PreferenceHelper.getMyPreference().getSetting().getString("wxappid", "");
		String wxappsecret = PreferenceHelper.getMyPreference().getSetting().getString("wxappsecret", "");
		 
		ShareSDK.initSDK(context, "YOUR_SHARESDK_APP_KEY");
		// Preferences return "" for a missing key, so an unset id or secret skips all three
		// registrations and only the SDK init above runs.
		if (wxappid != null && !wxappid.equals("") && wxappid.length() != 0 && wxappsecret != null &&
				 !wxappsecret.equals("") && wxappsecret.length() != 0) {
			// The three maps differ only in Id/SortId (1, 2, 3), which set the platforms' order,
			// and in that the favorite entry carries no BypassApproval key.
			HashMap<String, Object> wechatDevInfo = new HashMap<String, Object>();
			wechatDevInfo.put("Id", "1");
			wechatDevInfo.put("SortId", "1");
			wechatDevInfo.put("AppId", wxappid);
			wechatDevInfo.put("AppSecret", wxappsecret);
			wechatDevInfo.put("BypassApproval", "false");
			wechatDevInfo.put("Enable", "true");
			ShareSDK.setPlatformDevInfo(Wechat.NAME, wechatDevInfo);
			
			HashMap<String, Object> wechatMomentsDevInfo = new HashMap<String, Object>();
			wechatMomentsDevInfo.put("Id", "2");
			wechatMomentsDevInfo.put("SortId", "2");
			wechatMomentsDevInfo.put("AppId", wxappid);
			wechatMomentsDevInfo.put("AppSecret", wxappsecret);
			wechatMomentsDevInfo.put("BypassApproval", "false");
			wechatMomentsDevInfo.put("Enable", "true");
			ShareSDK.setPlatformDevInfo(WechatMoments.NAME, wechatMomentsDevInfo);
			
			HashMap<String, Object> wechatFavoriteDevInfo = new HashMap<String, Object>();
			wechatFavoriteDevInfo.put("Id", "3");
			wechatFavoriteDevInfo.put("SortId", "3");
			wechatFavoriteDevInfo.put("AppId", wxappid);
			wechatFavoriteDevInfo.put("AppSecret", wxappsecret);
			wechatFavoriteDevInfo.put("Enable", "true");
			ShareSDK.setPlatformDevInfo(WechatFavorite.NAME, wechatFavoriteDevInfo);
		}
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		
		// Title and site text both come from the same resource lookup.
		oks.setTitle(context.getString(R.id.btn_cancel));
		oks.setTitleUrl(goodsImgUrl);
		oks.setText(mShareContent);
		oks.setImageUrl(imgUrl);
		oks.setUrl(goodsImgUrl);
		oks.setSite(context.getString(R.id.btn_cancel));
		oks.setSiteUrl(goodsImgUrl);
		
		// The callback runs once per chosen platform just before sending; only a platform whose
		// name is exactly "Twitter" gets its text reset to mShareContent, and every other platform
		// keeps the setText value.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if ("Twitter".equals(platform.getName())) {
					paramsToShare.setText(mShareContent);
				}
			}
		});
		
		// 启动分享GUI
		oks.show(context);

	}
	
	
	/**
	 * Shares straight to the WeChat chat platform with no picker panel; the init and registration
	 * steps match initOnekeyShare, so the same preference rules apply.
	 */
	public static void shareWechat(Context context, String shareContent, String imageUrl, String link) {
		String wxappid = PreferenceHelper.getMyPreference().getSetting().getString("wxappid", "");
		String wxappsecret = PreferenceHelper.getMyPreference().getSetting().getString("wxappsecret", "");
		 
		ShareSDK.initSDK(context, "YOUR_SHARESDK_APP_KEY");
		if (wxappid != null && !wxappid.equals("") && wxappid.length() != 0 && wxappsecret != null &&
				 !wxappsecret.equals("") && wxappsecret.length() != 0) {
			HashMap<String, Object> wechatDevInfo = new HashMap<String, Object>();
			wechatDevInfo.put("Id", "1");
			wechatDevInfo.put("SortId", "1");
			wechatDevInfo.put("AppId", wxappid);
			wechatDevInfo.put("AppSecret", wxappsecret);
			wechatDevInfo.put("BypassApproval", "false");
			wechatDevInfo.put("Enable", "true");
			ShareSDK.setPlatformDevInfo(Wechat.NAME, wechatDevInfo);
			
			HashMap<String, Object> wechatMomentsDevInfo = new HashMap<String, Object>();
			wechatMomentsDevInfo.put("Id", "2");
			wechatMomentsDevInfo.put("SortId", "2");
			wechatMomentsDevInfo.put("AppId", wxappid);
			wechatMomentsDevInfo.put("AppSecret", wxappsecret);
			wechatMomentsDevInfo.put("BypassApproval", "false");
			wechatMomentsDevInfo.put("Enable", "true");
			ShareSDK.setPlatformDevInfo(WechatMoments.NAME, wechatMomentsDevInfo);
			
			HashMap<String, Object> wechatFavoriteDevInfo = new HashMap<String, Object>();
			wechatFavoriteDevInfo.put("Id", "3");
			wechatFavoriteDevInfo.put("SortId", "3");
			wechatFavoriteDevInfo.put("AppId", wxappid);
			wechatFavoriteDevInfo.put("AppSecret", wxappsecret);
			wechatFavoriteDevInfo.put("Enable", "true");
			ShareSDK.setPlatformDevInfo(WechatFavorite.NAME, wechatFavoriteDevInfo);
		}
		
		//设置分享类型
		Platform.ShareParams shareParams = new Platform.ShareParams();
		shareParams.setTitle(context.getString(R.id.btn_cancel));
		shareParams.setText(shareContent);
		shareParams.setImageUrl(imageUrl);
		shareParams.setUrl(link);
		// SHARE_WEBPAGE makes the title, text, image and link go out as one web page card.
		shareParams.setShareType(Wechat.SHARE_WEBPAGE);
		
		// 调用分享方法
		Platform weChatShare = ShareSDK.getPlatform(context, Wechat.NAME);
		// The install check only prints to stdout; share() below runs whether or not the client is
		// present.
		if (weChatShare.isClientValid()) {
			System.out.println("安装了微信");
		}else {
			System.out.println("没有安装了微信");
		}
		// Only errors leave a trace, as a printed stack trace; completion and cancel are ignored,
		// so the caller never learns the outcome.
		weChatShare.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				t.printStackTrace();
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {

			}

			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
		
		// Sends at once with the params built above; the listener must be set before this call to
		// receive its callbacks.
		weChatShare.share(shareParams);
		
	}
	
	/**
	 * Same steps as shareWechat; the only difference is the target platform, WechatMoments.NAME.
	 */
	public static void shareWechatMoments(Context context, String shareContent, String imageUrl, String link) {
		String wxappid = PreferenceHelper.getMyPreference().getSetting().getString("wxappid", "");
		String wxappsecret = PreferenceHelper.getMyPreference().getSetting().getString("wxappsecret", "");
		 
		ShareSDK.initSDK(context, "YOUR_SHARESDK_APP_KEY");
		if (wxappid != null && !wxappid.equals("") && wxappid.length() != 0 && wxappsecret != null &&
				 !wxappsecret.equals("") && wxappsecret.length() != 0) {
			HashMap<String, Object> wechatDevInfo = new HashMap<String, Object>();
			wechatDevInfo.put("Id", "1");
			wechatDevInfo.put("SortId", "1");
			wechatDevInfo.put("AppId", wxappid);
			wechatDevInfo.put("AppSecret", wxappsecret);
			wechatDevInfo.put("BypassApproval", "false");
			wechatDevInfo.put("Enable", "true");
			ShareSDK.setPlatformDevInfo(Wechat.NAME, wechatDevInfo);
			
			HashMap<String, Object> wechatMomentsDevInfo = new HashMap<String, Object>();
			wechatMomentsDevInfo.put("Id", "2");
			wechatMomentsDevInfo.put("SortId", "2");
			wechatMomentsDevInfo.put("AppId", wxappid);
			wechatMomentsDevInfo.put("AppSecret", wxappsecret);
			wechatMomentsDevInfo.put("BypassApproval", "false");
			wechatMomentsDevInfo.put("Enable", "true");
			ShareSDK.setPlatformDevInfo(WechatMoments.NAME, wechatMomentsDevInfo);
			
			HashMap<String, Object> wechatFavoriteDevInfo = new HashMap<String, Object>();
			wechatFavoriteDevInfo.put("Id", "3");
			wechatFavoriteDevInfo.put("SortId", "3");
			wechatFavoriteDevInfo.put("AppId", wxappid);
			wechatFavoriteDevInfo.put("AppSecret", wxappsecret);
			wechatFavoriteDevInfo.put("Enable", "true");
			ShareSDK.setPlatformDevInfo(WechatFavorite.NAME, wechatFavoriteDevInfo);
		}
		
		//设置分享类型
		Platform.ShareParams shareParams = new Platform.ShareParams();
		shareParams.setTitle(context.getString(R.id.btn_cancel));
		shareParams.setText(shareContent);
		shareParams.setImageUrl(imageUrl);
		shareParams.setUrl(link);
		// The share type is read through the Wechat class here too, even though the target is the
		// Moments platform.
		shareParams.setShareType(Wechat.SHARE_WEBPAGE);
		
		// 调用分享方法
		Platform weChatShare = ShareSDK.getPlatform(context, WechatMoments.NAME);
		// As in shareWechat, the client check only logs and does not stop the share.
		if (weChatShare.isClientValid()) {
			System.out.println("安装了微信");
		}else {
			System.out.println("没有安装了微信");
		}
		weChatShare.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				t.printStackTrace();
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
			}

			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
		
		weChatShare.share(shareParams);
		
	}
}
