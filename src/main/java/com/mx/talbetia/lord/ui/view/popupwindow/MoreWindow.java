/*
 * Shows a full-screen popup over an activity, with a downscaled, blurred snapshot of that
 * activity's window as its background. The layout's children slide up one after another on open
 * and slide back down before the popup closes. showMoreWindow relies on init() having stored the
 * screen size as the popup size and the status bar height used as its offset. Each showMoreWindow
 * call inflates a new layout, hides three entry rows, and asks the server which functions are open
 * so getOpenFunction can reveal them. The blurred snapshot is cached across shows until destroy()
 * releases it.
 */
package com.mx.talbetia.lord.ui.view.popupwindow;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.OpenFunctionGetTask;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.activity.MyVIPGoodsActivity;
import com.mx.talbetia.lord.ui.activity.PanicBuyingActivtiyOne;
import com.mx.talbetia.lord.ui.activity.ShakeActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.util.HashMap;

public class MoreWindow extends PopupWindow implements OnClickListener {
	private String TAG = MoreWindow.class.getSimpleName();
	Activity mContext;
	/**
	 * Root of the content inflated by the latest showMoreWindow call; onClick and the close button
	 * run the exit animation on its children.
	 */
	private RelativeLayout layout ;
	private int statusBarHeight;
	private int mWidth;
	private int mHeight;
	/**
	 * Decor view drawing cache captured by blur(); kept so destroy() knows to turn that cache off.
	 */
	private Bitmap mBitmap = null;
    /**
     * Blurred snapshot cached by blur(); while non-null, later shows reuse it without a new
     * capture.
     */
    private Bitmap overlay = null;
	/**
	 * Posts the staggered per-child animation starts and the delayed dismiss on the thread that
	 * created this window.
	 */
	private Handler mHandler= new Handler();
	public MoreWindow(Activity context) {
		this.mContext = context;
	}
	/**
	 * 构造毛玻璃图
	 */
	private Bitmap blur() {
		// The cached result is returned as is, so the snapshot from the first show stays the
		// background until destroy() clears it.
		if (null != overlay) {
			return overlay;
		}
		long startMs = System.currentTimeMillis();
		View view = mContext.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache(true);
		mBitmap = view.getDrawingCache();
		// Drawing at 1/8 scale cuts the blur work: a 1080x1920 window gives a 135x240 overlay,
		// which the popup then stretches as its background.
		float scaleFactor = 8;
		float radius = 10;
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		overlay = Bitmap.createBitmap((int) (width / scaleFactor),
				(int) (height / scaleFactor), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		// Bitmap filtering smooths the downscale instead of sampling single pixels.
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(mBitmap, 0, 0, paint);
		// The downscaled bitmap is passed to FastBlur.doBlur with radius 10, and its result
		// replaces the cached overlay.
		overlay = FastBlur.doBlur(overlay, (int) radius, true);
		Log.i(TAG, "blur time is:" + (System.currentTimeMillis() - startMs));
		return overlay;
	}
	/**
	 * 关闭动画
	 * 
	 * @param view2
	 */
	@SuppressLint("NewApi")
	private void closeAnimation(ViewGroup view2) {
		// Children drop in reverse order: with 4 children the last starts at once and the first
		// after 450 ms. The delay uses the raw index, so a skipped child still holds its slot.
		for (int i = 0; i < view2.getChildCount(); i++) {
			final View child = view2.getChildAt(i);
			// Skipping the close button keeps its own listener from showMoreWindow from being
			// replaced by this one.
			if (child.getId()==R.string.set_up) {
				continue;
			}
			child.setOnClickListener(this);
			int s = (view2.getChildCount() - i - 1) * 150;
                mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						child.setVisibility(View.VISIBLE);

							// Each child moves 600 px down over 400 ms with KickBackAnimator as
							// the evaluator. It is hidden when the move ends so it stays out of
							// sight until the next show.
							ValueAnimator animator = ObjectAnimator.ofFloat(
									child, "translationY", new float[] { 0, 600 });
							animator.setDuration(400);
							KickBackAnimator kickBackAnimator = new KickBackAnimator();
							kickBackAnimator.setDuration(200f);
							animator.setEvaluator(kickBackAnimator);
							animator.start();

							animator.addListener(new AnimatorListener() {

								@Override
								public void onAnimationStart(Animator animation) {
								}

								@Override
								public void onAnimationRepeat(Animator animation) {
								}

								@Override
								public void onAnimationEnd(Animator animation) {
									child.setVisibility(View.INVISIBLE);
								}

								@Override
								public void onAnimationCancel(
										Animator animation) {
								}
							});

					}
				}, s);
			
		}
                // Dismissed 50 ms after the first child's slide-out ends. For example, 4 children
                // give 450 + 400 + 50 = 900 ms.
                mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					dismiss();
				}
			}, (view2.getChildCount() - 1) * 150 + 400 + 50);
	}
	/**
	 * 显示动画
	 * 
	 * @param view2
	 */
	@SuppressLint("NewApi")
	private void showAnimation(ViewGroup view2) {
		// Child i starts i*150 ms after the call; the child at index 2 begins at 300 ms and lands
		// at 800 ms, since each slide takes 500 ms.
		for (int i = 0; i < view2.getChildCount(); i++) {
			final View child = view2.getChildAt(i);
			// The close button is neither hidden nor animated here, and it keeps its own click
			// listener.
			if (child.getId()==R.string.set_up) {
				continue;
			}else{
				child.setOnClickListener(this);
				// Hidden first so no child shows at its resting place before its own delayed slide
				// begins.
				child.setVisibility(View.INVISIBLE);
				int s = i * 150;
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							child.setVisibility(View.VISIBLE);
								ValueAnimator animator = ObjectAnimator.ofFloat(
										child, "translationY", new float[] { 600, 0 });
								animator.setDuration(500);
								KickBackAnimator kickBackAnimator = new KickBackAnimator();
								kickBackAnimator.setDuration(250f);
								animator.setEvaluator(kickBackAnimator);
								animator.start();

						}
					}, s);
			}

		}
	}
	
	/**
	 * Builds, without starting, a set that moves a view vertically from s to e px over 300 ms. It
	 * adds a 100 ms nudge from -10 to 2 px that begins at 250 ms, overlapping the last 50 ms of
	 * the main move.
	 */
	private Animation showAnimation1(View v, int s, int e) {
		AnimationSet mAnimationSet = new AnimationSet(true);
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, 0,
				s, e);
		mTranslateAnimation.setDuration(300);
		TranslateAnimation bounceAnimation = new TranslateAnimation(0, 0, -10, 2);
		bounceAnimation.setDuration(100);
		bounceAnimation.setStartOffset(250);
		mAnimationSet.addAnimation(bounceAnimation);
		mAnimationSet.addAnimation(mTranslateAnimation);
		mAnimationSet.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
			}
		});
		return mAnimationSet;
	}
	public void destroy(){
		// Nulling after recycle matters because blur() returns overlay whenever it is non-null.
		if (overlay != null) {
            overlay.recycle();
            overlay = null;
            System.gc();
        }
        // Turning off the decor view's drawing cache releases the capture blur() used; the next
        // blur() call builds a new one.
        if (mBitmap != null) {
            View decor = mContext.getWindow().getDecorView();
            decor.setDrawingCacheEnabled(false);
            decor.destroyDrawingCache();
            mBitmap = null;
            System.gc();
        }
	}
	
	/**
	 * 功能开启查询服务
	 */
	public void getOpenFunction(final RelativeLayout shake_shake_lay,final RelativeLayout yuan_indiana_lay,final RelativeLayout the_vip_user)
	{
    	// The request body is {"request":"FUNCTION","param":{"uid":…,"versioncode":…}}, sent by
    	// OpenFunctionGetTask to HttpURL.HTTP_LOGIN29.
    	HashMap<String,String> map = new HashMap<String,String>();
    	map.put("uid", Constant.UID);
		map.put("versioncode", Constant.VERSIONCODE);
    	HashMap<String,Object> hashmap = new HashMap<String,Object>();
		hashmap.put("request", "FUNCTION");
		hashmap.put("param", map);		
		String json = JsonHelper.toJson(hashmap);
		final OpenFunctionGetTask getBroadcastTask = new OpenFunctionGetTask("",
				mContext, null, json, HttpURL.HTTP_LOGIN29);
		getBroadcastTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Only code 1000 with a non-empty PUBLIC_STR changes anything; any other outcome,
				// including onFailed, leaves the three rows hidden as showMoreWindow set them.
				if(getBroadcastTask.code==1000)
				{
					if(getBroadcastTask.PUBLIC_STR!=null && !getBroadcastTask.PUBLIC_STR.equals("")&& getBroadcastTask.PUBLIC_STR.length()!=0)
					{
						String str = getBroadcastTask.PUBLIC_STR;
						// Matching needs a comma on both sides, so ",32," is found in "5,32,7" but
						// not in "32,7", where the value comes first.
						if(str.indexOf(",32,")!=-1)
						{
							shake_shake_lay.setVisibility(View.VISIBLE);
						}else{
							shake_shake_lay.setVisibility(View.GONE);
						}
						if(str.indexOf(",28,")!=-1)
						{
							yuan_indiana_lay.setVisibility(View.VISIBLE);
						}else{
							yuan_indiana_lay.setVisibility(View.GONE);
						}
						if(str.indexOf(",49,")!=-1)
						{
							// The VIP row also needs a non-empty token and a vip_level above zero,
							// so "0" or "-1" hides it while "1.5" shows it.
							if(Database.USER_MAP==null || Database.USER_MAP.size()==0|| Database.USER_MAP.get("token")==null|| Database.USER_MAP.get("token").length()==0 ||Database.USER_MAP.get("vip_level")==null||Database.USER_MAP.get("vip_level").equals("")||Float.parseFloat(Database.USER_MAP.get("vip_level"))<=0)
							{
								the_vip_user.setVisibility(View.GONE);
							}else{
								the_vip_user.setVisibility(View.VISIBLE);
							}
						}else{
							the_vip_user.setVisibility(View.GONE);
						}
					}
					
					
				}

			}

			@Override
			public void onFailed() {

			}
		});
	}
	public void init() {
		Rect frame = new Rect();
		// 测量状态栏高度
		mContext.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is taken as the status bar height, later used as the y
		// offset in showAtLocation.
		statusBarHeight = frame.top;

		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		// The popup is sized to the full display in pixels.
		setWidth(mWidth);
		setHeight(mHeight);
	}
	@Override
	public void onClick(View v) {
		// Each of the three image buttons scales to 0.95 through ServiceDialog, starts the exit
		// animation if the popup is open, and opens an activity; the exit runs while the new
		// activity starts.
		switch (v.getId()) {
		case R.string.event_goods:
			ServiceDialog.ButtonClickZoomInAnimation(v,
					(float) 0.95);
			if (isShowing()) {
				closeAnimation(layout);
			}
			// A non-empty token counts as logged in; without one the user is sent to LoginActivity
			// instead.
			if(Database.USER_MAP!=null && Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0)
			{
				Intent intent = new Intent(mContext,
						ShakeActivity.class);
				mContext.startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.setClass(mContext,LoginActivity.class);
				mContext.startActivity(intent);
			}

			break;
		case R.string.download_the_update:
			ServiceDialog.ButtonClickZoomInAnimation(v,
					(float) 0.95);
			if (isShowing()) {
				closeAnimation(layout);
			}
			Intent call_cof = new Intent(mContext, PanicBuyingActivtiyOne.class);
			mContext
					.startActivity(call_cof);
			break;
		case R.string.download_complete:
			ServiceDialog.ButtonClickZoomInAnimation(v,
					(float) 0.95);
			if (isShowing()) {
				closeAnimation(layout);
			}
			if(Database.USER_MAP!=null && Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0)
			{
				Intent intent1 = new Intent(mContext,
							MyVIPGoodsActivity.class);
					mContext.startActivity(intent1);
			}else{
				Intent intent = new Intent();
				intent.setClass(mContext,LoginActivity.class);
				mContext.startActivity(intent);
			}
			
			break;
		// Rows and other children given this listener by the animation loops land here and do
		// nothing.
		default:
			break;
		}
	}
	
	// 显示PopupWindow窗口
	@SuppressLint("InflateParams")
	public void showMoreWindow(View parent, int id) {
		// A new layout is inflated on each call, replacing the previous content and the layout
		// field used by onClick.
		layout = (RelativeLayout) LayoutInflater
				.from(mContext).inflate(R.layout.center_music_more_window, null);
		setContentView(layout);
		final RelativeLayout shake_shake_lay = (RelativeLayout) layout.findViewById(R.string.look_full_text);
		RelativeLayout yuan_indiana_lay =  (RelativeLayout) layout.findViewById(R.string.event_hasbeen_loaded);
		RelativeLayout the_vip_user = (RelativeLayout) layout.findViewById(R.string.installation_failed);
		ImageView shake_goods_img = (ImageView) layout.findViewById(R.string.event_goods);
		ImageView music_int_img = (ImageView) layout.findViewById(R.string.download_the_update);
		ImageView my_vip_user = (ImageView) layout.findViewById(R.string.download_complete);
		final ImageView sdkdown_gg = (ImageView) layout.findViewById(R.string.set_up);
		ServiceDialog.setSDCardBitmap(shake_goods_img,"yyy_1_sel.png",
				ScaleType.FIT_CENTER, mContext);
		ServiceDialog.setSDCardBitmap(music_int_img,"yydb_1_sel.png",
				ScaleType.FIT_CENTER, mContext);
		ServiceDialog.setSDCardBitmap(sdkdown_gg,"gg_gb.png",
				ScaleType.FIT_CENTER, mContext);
		// Closing goes through closeAnimation so the children slide out before dismiss runs.
		sdkdown_gg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				if (isShowing()) {
					closeAnimation(layout);
				}																							
			
			}
		});
		// The three rows start hidden and appear only once getOpenFunction's reply allows them.
		shake_shake_lay.setVisibility(View.GONE);
		yuan_indiana_lay.setVisibility(View.GONE);
		the_vip_user.setVisibility(View.GONE);
		getOpenFunction(shake_shake_lay,yuan_indiana_lay,the_vip_user);
		shake_goods_img.setOnClickListener(this);
		music_int_img.setOnClickListener(this);
		my_vip_user.setOnClickListener(this);
		// The posted starts run after this method returns, by which time the popup is on screen.
		showAnimation(layout);
		// blur() captures the activity before the popup is shown, so the snapshot holds only the
		// activity's own content.
		setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), blur()));
		setOutsideTouchable(true);
		// Being focusable with outside touches allowed lets a tap outside or the back key dismiss
		// the popup directly, without closeAnimation.
		setFocusable(true);
		// Anchored to the bottom of the parent's window and offset by the status bar height
		// measured in init().
		showAtLocation(parent, Gravity.BOTTOM, 0, statusBarHeight);
	}

}
