/*
 * Plays a live or replay video stream in portrait and lays a chat room, scrolling danmaku, gift
 * animations, floating hearts and audience avatars over it. onCreate reads the intent extras,
 * configures the PLVideoTextureView, reports the viewer to the server, builds the views, then
 * fetches a chat token and joins the room named by tid. Chat events reach handleMessage through
 * handler_rong; setContent sends gift messages to the two GiftFrameLayouts and text messages to
 * the danmaku channels. Two self-rescheduling handlers, started in onStart and stopped by
 * stopThread in onStop, refresh the audience and add hearts. Sending a gift goes: popup click,
 * balance check against beans, confirmation dialog, Givinggifts request, then a GiftMessage to the
 * room.
 */
package com.mx.talbetia.sdk.mediastreaming.playback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.RoundImageView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.mediastreaming.animationdan.DanmakuActionManager;
import com.mx.talbetia.sdk.mediastreaming.animationdan.DanmakuChannel;
import com.mx.talbetia.sdk.mediastreaming.animationdan.DanmakuEntity;
import com.mx.talbetia.sdk.mediastreaming.animationright.GiftFrameLayout;
import com.mx.talbetia.sdk.mediastreaming.animationright.GiftSendModel;
import com.mx.talbetia.sdk.mediastreaming.playback.utils.GivingGiftsPopupWindow;
import com.mx.talbetia.sdk.mediastreaming.playback.utils.MediaController;
import com.mx.talbetia.sdk.mediastreaming.playback.utils.ShoppingPopupWindow;
import com.mx.talbetia.sdk.mediastreaming.playback.utils.UserDetailsPopupWindow;
import com.mx.talbetia.sdk.mediastreaming.playback.utils.Utils;
import com.mx.talbetia.sdk.rongimlibchatroom.LiveKit;
import com.mx.talbetia.sdk.rongimlibchatroom.controller.ChatListAdapter;
import com.mx.talbetia.sdk.rongimlibchatroom.controller.RcLog;
import com.mx.talbetia.sdk.rongimlibchatroom.ui.animation.HeartLayout;
import com.mx.talbetia.sdk.rongimlibchatroom.ui.fragment.BottomPanelFragment;
import com.mx.talbetia.sdk.rongimlibchatroom.ui.message.GiftMessage;
import com.mx.talbetia.sdk.rongimlibchatroom.ui.widget.ChatListView;
import com.mx.talbetia.sdk.rongimlibchatroom.ui.widget.InputPanel;
import com.mx.talbetia.sdk.share.ShareUtil;
import com.mx.store4247.R;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLNetworkManager;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Implements Handler.Callback so that handler_rong, which is built with this activity as its
 * callback, delivers chat events to handleMessage below.
 */
public class PLVideoTextureActivity extends FragmentActivity implements Handler.Callback {

    /**
     * Host names handed to startDnsCacheService in onCreate so they resolve ahead of playback; the
     * cache service is stopped again in onDestroy.
     */
    private static final String[] DEFAULT_PLAYBACK_DOMAIN_ARRAY = {
            "pili-live-rtmp.streams.example",
            "pili-live-hdl.streams.example",
            "pili-live-hls.streams.example"
    };
    /**
     * Screen height in pixels, read once in onCreate. Popups are sized from it: shopping gets half
     * and user details two thirds, so a 1920 px screen gives 960 and 1280.
     */
    private int mScreenHeight;
    /**
     * cid, tid, user and logo keep their empty defaults unless the matching extra is non-null and
     * non-empty. cid goes into gift requests, the shopping and gift popups and the share URL; tid
     * into audience requests, the details popup and, as roomId, the chat room.
     */
    private String cid = "";
    private String tid = "";
    private String user = "";
    private String logo = "";
    /**
     * "1" finishes the activity when playback completes, while any other value restarts it; only
     * "2" also attaches a MediaController.
     */
    private String type = "1";
    private TextView num;
    private TextView name;
    private RoundImageView my_head_image;
    private LinearLayout spectator_layout;
    private ImageView the_return, the_shopping, the_share, the_close_up;
    private TextView the_details;
    private LinearLayout head_title_layout;
    /**
     * Stays null when no usable liveurl extra is given; the same value is passed to setVideoPath
     * in onCreate and again on every reconnect.
     */
    private String mVideoPath = null;

    /**
     * Holds the toast now on screen so showToastTips can cancel it and the next tip replaces it
     * instead of queueing behind it.
     */
    private Toast mToast = null;
    private PLVideoTextureView mVideoView;
    private View mLoadingView;
    /**
     * Starts true and is false only between onResume and onPause; a reconnect tick that fires
     * while it is true finishes the activity instead of retrying.
     */
    private boolean mIsActivityPaused = true;
    /**
     * false while the overlay controls are visible; flipped by the close-up button (listener index
     * 3).
     */
    private boolean close_up = false;

    /**
     * The three channels share one DanmakuActionManager, and the two gift layouts limit gift
     * animations to two at a time, with any more waiting in giftSendModelList.
     */
    private DanmakuChannel danA, danB, danC;
    private GiftFrameLayout giftFrameLayout1, giftFrameLayout2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while the activity is in the foreground and locks it to portrait
        // before the layout is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Must run before every findViewById below and in initview, which all look up views from
        // this layout.
        setContentView(R.layout.qiniu_pl_video_texture);
        //获取当前手机屏幕dpi参数
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // heightPixels is read once, so the popup sizes do not follow later display changes.
        mScreenHeight = dm.heightPixels;

        // 预先缓存播放域名的DNS
        try {
            // A failed DNS lookup is only printed; playback still starts with normal resolution.
            PLNetworkManager.getInstance().startDnsCacheService(this, DEFAULT_PLAYBACK_DOMAIN_ARRAY);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // Each extra is read twice and copied only when non-null and non-empty, so an empty "type"
        // extra leaves the default "1" in place.
        if (getIntent().getStringExtra("liveurl") != null && !getIntent().getStringExtra("liveurl").equals("")) {
            mVideoPath = getIntent().getStringExtra("liveurl");
        }
        if (getIntent().getStringExtra("cid") != null && !getIntent().getStringExtra("cid").equals("")) {
            cid = getIntent().getStringExtra("cid");
        }
        if (getIntent().getStringExtra("tid") != null && !getIntent().getStringExtra("tid").equals("")) {
            tid = getIntent().getStringExtra("tid");
        }
        if (getIntent().getStringExtra("user") != null && !getIntent().getStringExtra("user").equals("")) {
            user = getIntent().getStringExtra("user");
        }
        if (getIntent().getStringExtra("logo") != null && !getIntent().getStringExtra("logo").equals("")) {
            logo = getIntent().getStringExtra("logo");
        }
        if (getIntent().getStringExtra("type") != null && !getIntent().getStringExtra("type").equals("")) {
            type = getIntent().getStringExtra("type");
        }

        mVideoView = (PLVideoTextureView) findViewById(R.id.VideoView);
        mLoadingView = findViewById(R.id.LoadingView);

        // Set the buffering indicator.
        mVideoView.setBufferingIndicator(mLoadingView);
        // Shown straight away; after setBufferingIndicator the video view shows and hides it as
        // buffering starts and stops.
        mLoadingView.setVisibility(View.VISIBLE);

        mVideoView.setDisplayAspectRatio(2);
        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);
        // the timeout threshold (ms) for reading a video frame from opened url, otherwise a timeout error occurs
        options.setInteger("get-av-frame-timeout", 10 * 1000);
        // Both options are set to 1 for stream playback; with start-on-prepared below, playback
        // begins as soon as the source is prepared.
        options.setInteger("live-streaming", 1);
        options.setInteger("delay-optimization", 1);
        // disable mediacodec for hardware decoding // 0=disable, 1=enable
        options.setInteger("mediacodec", 0);
        // start play automatically after prepared
        options.setInteger("start-on-prepared", 1);

        mVideoView.setAVOptions(options);

        // Only type "2" gets on-screen playback controls; other types have none.
        if (type.equals("2")) {
            // You can also use a custom `MediaController` widget
            mMediaController = new MediaController(this, false, true);
            mVideoView.setMediaController(mMediaController);
        }

        // The listeners are registered before the path is set and playback is started, so an error
        // or completion on the first load already reaches them.
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnPreparedListener(mOnPreparedListener);

        // mVideoPath may be null here when no liveurl extra was given; the error listener then
        // decides between finishing and reconnecting.
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();

        //Live AddReduce 视频直播 增加减少人数
        getAddReduceAudience("1");
        // initview must run before fakeLogin, because the connect-success callback uses btnGift
        // and bottomPanel. onStart, which runs after onCreate, needs heartLayout, num and
        // spectator_layout from here too.
        initview();
        fakeLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Live AddReduce 视频直播 增加减少人数
        getAddReduceAudience("2");
        // The leave report ("2") pairs with the join ("1") sent in onCreate; playback and the DNS
        // cache are then released.
        mVideoView.stopPlayback();
        PLNetworkManager.getInstance().stopDnsCacheService(this);
        // Both outcomes remove the event handler and log out, so handler_rong stops receiving chat
        // events whether or not leaving the room succeeds.
        LiveKit.quitChatRoom(new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                LiveKit.removeEventHandler(handler_rong);
                LiveKit.logout();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LiveKit.removeEventHandler(handler_rong);
                LiveKit.logout();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The toast reference is dropped without being cancelled, so a tip already on screen still
        // runs its course.
        mToast = null;
        mVideoView.pause();
        // Marking the activity paused makes any reconnect tick still pending finish the activity
        // rather than reload the stream.
        mIsActivityPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActivityPaused = false;
        // Also runs right after onCreate, so the first resume calls start a second time on a view
        // that is already starting.
        mVideoView.start();
    }

    @Override
    protected void onStart() {
        // The flag is cleared first, so both ticks sent right after reschedule themselves; each
        // starts with an immediate refresh, then repeats every 15 s and 1 s.
        stopThread = false;
        handler.sendEmptyMessage(1);
        handler_bubble.sendEmptyMessage(1);
        // The balance is fetched again on every start, so beans also picks up spending done
        // elsewhere.
        getViewBeansNum();
        // Each call flips both popups: an existing one is dismissed and dropped, a missing one is
        // built. After a stop/start cycle the old ones are dropped first, so fresh ones are built.
        if (givinggiftsPopupWindow != null) {
            initListDirPopupWindw();
        }
        initListDirPopupWindw();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Any tick already being handled sees the flag and does not reschedule.
        stopThread = true;
        // The pending ticks are dropped, so a quick stop/start does not leave a second loop.
        handler.removeMessages(1);
        handler_bubble.removeMessages(1);
        super.onStop();
    }

    /**
     * Used only on mHandler; handler and handler_bubble also use what == 1, but they are separate
     * Handler instances, so their messages never mix.
     */
    private static final int MESSAGE_ID_RECONNECTING = 1;

    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer plMediaPlayer, int errorCode) {
            // Errors the code marks retryable (the ones its toasts call timeouts, a dropped stream
            // and network IO) schedule a reconnect. Every other code finishes the activity,
            // including -1, which shows no toast.
            boolean isNeedReconnect = false;
            switch (errorCode) {
                case -2:
                    showToastTips("Invalid URL !");
                    break;
                case -875574520:
                    showToastTips("404 resource not found !");
                    break;
                case -111:
                    showToastTips("Connection refused !");
                    break;
                case -110:
                    showToastTips("Connection timeout !");
                    isNeedReconnect = true;
                    break;
                case -541478725:
                    showToastTips("Empty playlist !");
                    break;
                case -11:
                    showToastTips("Stream disconnected !");
                    isNeedReconnect = true;
                    break;
                case -5:
                    showToastTips("Network IO Error !");
                    isNeedReconnect = true;
                    break;
                case -825242872:
                    showToastTips("Unauthorized Error !");
                    break;
                case -2001:
                    showToastTips("Prepare timeout !");
                    isNeedReconnect = true;
                    break;
                case -2002:
                    showToastTips("Read frame timeout !");
                    isNeedReconnect = true;
                    break;
                case -1:
                    break;
                default:
                    showToastTips("unknown error !");
                    break;
            }
            if (isNeedReconnect) {
                sendReconnectMessage();
            } else {
                // An unknown code shows "unknown error" and finishes too, because only the flagged
                // cases set isNeedReconnect.
                finish();
            }
            // Return true means the error has been handled
            return true;
        }
    };
    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            // The type read in onCreate picks the outcome: "1" ends the page with a toast, any
            // other value starts playback again.
            if (type.equals("1")) {
                showToastTips("Play Completed !");
                finish();
            } else {
                mVideoView.start();
            }
        }
    };
    private PLMediaPlayer.OnPreparedListener mOnPreparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer plMediaPlayer) {
            // Only logs the state; starting is left to the start-on-prepared option set in
            // onCreate.
            Log.i("OnPreparedListener", "mp-" + plMediaPlayer.isPlaying());
        }
    };

    private MediaController mMediaController;

    /**
     * Bound to the main looper, so the reconnect logic and its view calls run on the UI thread
     * whichever thread sent the message.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ID_RECONNECTING:
                    // Retries only while the activity is resumed and
                    // Utils.isLiveStreamingAvailable() is true; otherwise the page finishes.
                    if (!mIsActivityPaused && Utils.isLiveStreamingAvailable()) {
                        // With no network the tick just schedules another one, so retries repeat
                        // every 500 ms until a connection returns; after 3 s offline that is about
                        // six ticks, then one reload.
                        if (!Utils.isNetworkAvailable(PLVideoTextureActivity.this)) {
                            sendReconnectMessage();
                        } else {
                            // Reloads the same path; if this attempt fails, onError runs again and
                            // decides whether to schedule another reconnect.
                            mVideoView.setVideoPath(mVideoPath);
                            mVideoView.start();
                        }
                    } else {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showToastTips(final String tips) {
        // Posting to the UI thread lets the player listeners call this from any thread; on the UI
        // thread runOnUiThread runs the block at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(PLVideoTextureActivity.this, tips, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    private void sendReconnectMessage() {
        showToastTips("正在重连...");
        // The loading view stays up until the video view's buffering indicator hides it again once
        // data flows.
        mLoadingView.setVisibility(View.VISIBLE);
        // Clearing every pending message first collapses a burst of errors into a single retry 500
        // ms after the latest one.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 500);
    }

    private void initview() {
        head_title_layout = (LinearLayout) findViewById(R.id.head_title_layout);
        my_head_image = (RoundImageView) findViewById(R.id.my_head_image);
        name = (TextView) findViewById(R.id.name);
        num = (TextView) findViewById(R.id.num);
        the_details = (TextView) findViewById(R.id.the_details);
        spectator_layout = (LinearLayout) findViewById(R.id.spectator_layout);
        the_return = (ImageView) findViewById(R.id.the_return);

        // Names longer than 8 characters are cut to their first 7 plus "...": "abcdefghij" shows
        // as "abcdefg...", while an 8-character name shows in full.
        if (user != null && !user.equals("") && user.length() > 8) {
            name.setText(user.substring(0, 7) + "...");
        } else {
            name.setText(user);
        }
        ServiceDialog.setPicture(logo, my_head_image, ImageView.ScaleType.CENTER_CROP);

        background = (ViewGroup) findViewById(R.id.video_texture_layout);
        chatListView = (ChatListView) findViewById(R.id.chat_listview);
        heartLayout = (HeartLayout) findViewById(R.id.heart_layout);
        // The bottom bar is a fragment declared in the layout; its buttons are looked up inside
        // the fragment's view.
        bottomPanel = (BottomPanelFragment) getSupportFragmentManager().findFragmentById(R.id.bottom_bar);
        btn_input = (ImageView) bottomPanel.getView().findViewById(R.id.btn_input);

        the_close_up = (ImageView) bottomPanel.getView().findViewById(R.id.the_close_up);
        the_share = (ImageView) bottomPanel.getView().findViewById(R.id.the_share);
        the_shopping = (ImageView) bottomPanel.getView().findViewById(R.id.the_shopping);
        // btnGift gets no listener here; fakeLogin attaches one only after the chat connection
        // succeeds, so until then the gift button does nothing.
        btnGift = (ImageView) bottomPanel.getView().findViewById(R.id.btn_gift);

        //chatListView 聊天滚动布局
        chatListAdapter = new ChatListAdapter();
        // Every sent or received chat message is added to this adapter by handleMessage.
        chatListView.setAdapter(chatListAdapter);
        //Danmaku 弹幕通道与视图绑定
        danA = (DanmakuChannel) findViewById(R.id.danA);
        danB = (DanmakuChannel) findViewById(R.id.danB);
        danC = (DanmakuChannel) findViewById(R.id.danC);
        // Each channel is given the shared manager and also registered with it; setContent later
        // passes each text message to this manager through addDanmu.
        danmakuActionManager = new DanmakuActionManager();
        danA.setDanAction(danmakuActionManager);
        danB.setDanAction(danmakuActionManager);
        danC.setDanAction(danmakuActionManager);
        danmakuActionManager.addChannel(danA);
        danmakuActionManager.addChannel(danB);
        danmakuActionManager.addChannel(danC);

        giftFrameLayout1 = (GiftFrameLayout) findViewById(R.id.gift_layout1);
        giftFrameLayout2 = (GiftFrameLayout) findViewById(R.id.gift_layout2);

        // Both gift layouts stay hidden until starGiftAnimation shows one for an incoming gift.
        giftFrameLayout1.setVisibility(View.GONE);
        giftFrameLayout2.setVisibility(View.GONE);

        // Click actions are picked by index: 0 return, 1 shopping, 2 share, 3 close-up, 6
        // background, 7 details. Index 4 (gift) is attached in fakeLogin after connecting.
        the_return.setOnClickListener(new PageOnClickListener(0));
        the_shopping.setOnClickListener(new PageOnClickListener(1));
        the_share.setOnClickListener(new PageOnClickListener(2));
        the_close_up.setOnClickListener(new PageOnClickListener(3));

        background.setOnClickListener(new PageOnClickListener(6));
        the_details.setOnClickListener(new PageOnClickListener(7));
    }

    /**
     * One listener class serves every button and dispatches on the index given to its constructor;
     * an index with no case does nothing.
     */
    private class PageOnClickListener implements View.OnClickListener {
        private int index = 100;

        public PageOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            switch (index) {
                case 0:
                    ServiceDialog.ButtonClickZoomInAnimation(the_return, 0.95f);
                    // Finishing leads to onDestroy, which reports the leave and quits the chat
                    // room.
                    finish();
                    break;
                case 1:
                    ServiceDialog.ButtonClickZoomInAnimation(the_shopping, 0.95f);
                    // When the popup is null the click only calls initListDirPopupWindw, so it
                    // takes a second click to show it. That call flips both popups, so a present
                    // gift popup is dismissed and dropped.
                    if (shoppingPopupWindow != null) {
                        shoppingPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                        shoppingPopupWindow.showAtLocation((View) findViewById(R.id.video_texture_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ServiceDialog.dip2px(PLVideoTextureActivity.this, 15));
                    } else {
                        initListDirPopupWindw();
                    }
                    break;
                case 2:
                    ServiceDialog.ButtonClickZoomInAnimation(the_share, 0.95f);
                    // The share title is the user name plus a resource string; the link is
                    // HttpURL.HTTP_LOGIN28 with cid appended, and the logo is the share image.
                    String shareTitle = user + getResources().getString(R.id.my_game_center);
                    String shareUrl = HttpURL.HTTP_LOGIN28 + cid;
                    ShareUtil.initOnekeyShare(PLVideoTextureActivity.this, shareTitle, logo, shareUrl);
                    break;
                case 3:
                    ServiceDialog.ButtonClickZoomInAnimation(the_close_up, 0.95f);
                    // The close-up button itself stays visible so it can switch back. The head bar
                    // becomes GONE, while the other controls are INVISIBLE and keep their space in
                    // the layout.
                    if (close_up == false) {
                        the_close_up.setImageResource(R.drawable.open_up);
                        close_up = true;
                        head_title_layout.setVisibility(View.GONE);
                        the_share.setVisibility(View.INVISIBLE);
                        the_shopping.setVisibility(View.INVISIBLE);
                        btnGift.setVisibility(View.INVISIBLE);
                        btn_input.setVisibility(View.INVISIBLE);
                        chatListView.setVisibility(View.INVISIBLE);
                        heartLayout.setVisibility(View.INVISIBLE);
                    } else {
                        the_close_up.setImageResource(R.drawable.close_up);
                        close_up = false;
                        head_title_layout.setVisibility(View.VISIBLE);
                        the_share.setVisibility(View.VISIBLE);
                        the_shopping.setVisibility(View.VISIBLE);
                        btnGift.setVisibility(View.VISIBLE);
                        btn_input.setVisibility(View.VISIBLE);
                        chatListView.setVisibility(View.VISIBLE);
                        heartLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                    ServiceDialog.ButtonClickZoomInAnimation(btnGift, 0.95f);
                    // Same flow as the shopping button: null means this click rebuilds both popups
                    // through their toggle, and the next click shows the gift popup.
                    if (givinggiftsPopupWindow != null) {
                        givinggiftsPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                        givinggiftsPopupWindow.showAtLocation((View) findViewById(R.id.video_texture_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        initListDirPopupWindw();
                    }
                    break;
                case 6:
                    // A tap anywhere on the video background is passed to the bottom panel
                    // fragment's onBackAction.
                    bottomPanel.onBackAction();
                    break;
                case 7:
                    ServiceDialog.ButtonClickZoomInAnimation(the_details, 0.9f);
                    if (userDetailsPopWin != null) {
                        userDetailsPopWin = null;
                    }
                    // A new details popup is built on every tap with tid and two thirds of the
                    // screen height; the old reference is simply replaced.
                    userDetailsPopWin = new UserDetailsPopupWindow(PLVideoTextureActivity.this, tid, mScreenHeight * 2 / 3);
                    // On dismiss the window alpha is set back to 1, fully opaque, like the
                    // shopping and gift popups do.
                    userDetailsPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            WindowManager.LayoutParams wlBackground = getWindow().getAttributes();
                            wlBackground.alpha = 1f;
                            getWindow().setAttributes(wlBackground);
                        }
                    });
                    userDetailsPopWin.setAnimationStyle(R.style.anim_popup_dir2);
                    userDetailsPopWin.showAtLocation((View) findViewById(R.id.head_title_layout), Gravity.CENTER, ServiceDialog.dip2px(PLVideoTextureActivity.this, 0), ServiceDialog.dip2px(PLVideoTextureActivity.this, 0));
                    break;
            }
        }
    }


    /**
     * null means not built yet, or dropped by the last toggle in initListDirPopupWindw.
     */
    private GivingGiftsPopupWindow givinggiftsPopupWindow;
    private ShoppingPopupWindow shoppingPopupWindow;

    /**
     * Each popup toggles on its own: one that exists is dismissed and set to null, and a null one
     * is built with its listeners. Both null gives two new popups; both present gives two nulls.
     */
    private void initListDirPopupWindw() {

        if (shoppingPopupWindow != null) {
            shoppingPopupWindow.dismiss();
            shoppingPopupWindow = null;
        } else {
            // Built at half the screen height for the current cid.
            shoppingPopupWindow = new ShoppingPopupWindow(this, mScreenHeight * 1 / 2, cid);
            shoppingPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams wlBackground = getWindow().getAttributes();
                    wlBackground.alpha = 1f;
                    getWindow().setAttributes(wlBackground);
                }
            });
        }

        if (givinggiftsPopupWindow != null) {
            givinggiftsPopupWindow.dismiss();
            givinggiftsPopupWindow = null;
        } else {
            // Receives the balance known at build time; later changes arrive through setBeans from
            // getViewBeansNum and Givinggifts.
            givinggiftsPopupWindow = new GivingGiftsPopupWindow(this, beans, cid);
            givinggiftsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams wlBackground = getWindow().getAttributes();
                    wlBackground.alpha = 1f;
                    getWindow().setAttributes(wlBackground);
                }
            });

            givinggiftsPopupWindow.setItemClickListener(new GivingGiftsPopupWindow.ItemClickListener() {
                @Override
                public void onClick(String id) {
                    // The click hands over the gift as a JSON string (named id). It needs a
                    // non-empty "id" and "gift_beans"; if either is missing the click does
                    // nothing.
                    if (id != null && !id.equals("")) {
                        HashMap<String, Object> entiy = JsonHelper.fromJson(id, new TypeToken<HashMap<String, Object>>() {
                        });
                        if (entiy != null && !entiy.equals("") && entiy.get("id") != null && !entiy.get("id").equals("")) {
                            String ids = entiy.get("id").toString();
                            if (entiy.get("gift_beans") != null && !entiy.get("gift_beans").equals("")) {
                                String gift_beans = entiy.get("gift_beans").toString();
                                // The price is parsed as a float and truncated, so "12.9" costs
                                // 12. A non-numeric price makes parseFloat throw.
                                int beans_num = (int) Float.parseFloat(gift_beans);
                                // The client-side check allows spending the whole balance: with
                                // beans 20 and a price of 20 the dialog still opens.
                                if (beans >= beans_num) {
                                    // Passes the gift id, the full JSON and the raw price string;
                                    // the JSON later travels to the room inside the GiftMessage.
                                    showAlertDialog(ids, id, gift_beans);
                                } else {
                                    Toast.makeText(PLVideoTextureActivity.this, getResources().getString(R.id.colleciton_listview), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    private ViewGroup background;
    /**
     * Gifts waiting while both layouts are busy. sendGiftAnimation takes from the end, so the
     * newest waiting gift plays first: if A then B wait, B plays before A.
     */
    private List<GiftSendModel> giftSendModelList = new ArrayList<>();
    private DanmakuActionManager danmakuActionManager;

    private void sendGiftAnimation(final GiftFrameLayout giftFrameLayout, GiftSendModel model) {
        giftFrameLayout.setModel(model);
        // The animation is bound to the model and run for its gift count; the end listener below
        // keeps the same layout busy with the queued gifts.
        giftFrameLayout.startAnimation(model.getGiftCount())
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        //播放队列中最后一个礼物
                        synchronized (giftSendModelList) {
                            // Access is synchronized on the list itself; the chain stops when the
                            // list is empty and the layout is not hidden here.
                            if (giftSendModelList.size() > 0) {
                                sendGiftAnimation(giftFrameLayout, giftSendModelList.remove(giftSendModelList.size() - 1));
                            }
                        }
                    }
                });
    }

    //开始礼物动画
    private void starGiftAnimation(GiftSendModel giftSendModel) {
        // The first layout that isShowing() reports free takes the gift; a third gift arriving
        // while both play is queued.
        if (!giftFrameLayout1.isShowing()) {
            giftFrameLayout1.setVisibility(View.VISIBLE);
            sendGiftAnimation(giftFrameLayout1, giftSendModel);
        } else if (!giftFrameLayout2.isShowing()) {
            giftFrameLayout2.setVisibility(View.VISIBLE);
            sendGiftAnimation(giftFrameLayout2, giftSendModel);
        } else {
            giftSendModelList.add(giftSendModel);
        }
    }

    /**
     * 当前用户的beans数量
     */
    private int beans = 0;

    /**
     * Sends ADDGIFT with uid, cid, the aid taken from USER_MAP's "cid", the gift id and the price
     * string. Only code 1000 changes the local state; every other result only shows a toast.
     */
    public void Givinggifts(final String id, final String json_str, final String beans_str) {
        HashMap<String, Object> entiy = new HashMap<>();
        entiy.put("uid", Constant.UID);
        entiy.put("cid", cid);
        entiy.put("aid", Database.USER_MAP.get("cid"));
        entiy.put("gid", id);
        entiy.put("beans", beans_str);
        entiy.put("versioncode", Constant.VERSIONCODE);
        HashMap<String, Object> m = new HashMap<>();
        m.put("request", "ADDGIFT");
        m.put("param", entiy);
        String json = JsonHelper.toJson(m);
        final PublicGetTask getBroadcastTask = new PublicGetTask("", PLVideoTextureActivity.this, null, json, HttpURL.HTTP_LOGIN27);
        getBroadcastTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                if (getBroadcastTask.code == 1000) {
                    // The balance is lowered locally instead of being fetched again: beans 50 and
                    // price "20" leave 30, and the server value is read again on the next onStart.
                    int beanss = (int) Float.parseFloat(beans_str);
                    beans = beans - beanss;
                    // Tells the chat room about the gift; the message carries the gift id and the
                    // JSON that setContent later reads for the name and image.
                    LiveKit.sendMessage(new GiftMessage(id, json_str));
                    //礼物赠送成功
                    if (givinggiftsPopupWindow != null) {
                        givinggiftsPopupWindow.setBeans(beans);
                        givinggiftsPopupWindow.dismiss();
                    }
                } else if (getBroadcastTask.code == 1001) {
                    // 1001 shows the same text as the client-side balance check in the gift click
                    // handler.
                    Toast.makeText(PLVideoTextureActivity.this, getResources().getString(R.id.colleciton_listview), Toast.LENGTH_SHORT).show();//余额不足
                } else if (getBroadcastTask.code == 1002) {
                    Toast.makeText(PLVideoTextureActivity.this, getResources().getString(R.id.no_book_goods), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PLVideoTextureActivity.this, getResources().getString(R.id.click_lay), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(PLVideoTextureActivity.this, getResources().getString(R.id.click_lay), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 视频直播 增加减少人数 type 1(增加) 2(减少)
     */
    public void getAddReduceAudience(final String type) {
        // The parameter type shadows the field of the same name, so the request carries "1" or "2"
        // as passed, not the playback type. The response is ignored on success and on failure.
        HashMap<String, Object> entiy = new HashMap<>();
        entiy.put("uid", Constant.UID);
        entiy.put("tid", tid);
        entiy.put("type", type);
        entiy.put("aid", Database.USER_MAP.get("cid"));
        // The stored longitude and latitude are sent with every join and leave report.
        entiy.put("lng", Database.LONGITUDE);
        entiy.put("lat", Database.LATITUDE);
        entiy.put("versioncode", Constant.VERSIONCODE);
        HashMap<String, Object> m = new HashMap<>();
        m.put("request", "AUDIUID");
        m.put("param", entiy);
        String json = JsonHelper.toJson(m);

        final PublicGetTask getBroadcastTask = new PublicGetTask("", PLVideoTextureActivity.this, null, json, HttpURL.HTTP_LOGIN27);
        getBroadcastTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * 获取观众头像和人数,15秒刷新一次
     */
    public void getLiveAudienceLogoNum() {
        // Called from handler every 15 s. Only code 1000 updates the display; any other code or a
        // failure leaves the previous count and avatars.
        HashMap<String, Object> entiy = new HashMap<>();
        entiy.put("uid", Constant.UID);
        entiy.put("tid", tid);
        entiy.put("versioncode", Constant.VERSIONCODE);
        HashMap<String, Object> m = new HashMap<>();
        m.put("request", "AUDILONU");
        m.put("param", entiy);
        String json = JsonHelper.toJson(m);
        final PublicGetTask getBroadcastTask = new PublicGetTask("", PLVideoTextureActivity.this, null, json, HttpURL.HTTP_LOGIN27);
        getBroadcastTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                if (getBroadcastTask.code == 1000) {
                    if (getBroadcastTask.PUBLIC_MAP != null && !getBroadcastTask.PUBLIC_MAP.equals("")) {
                        if (getBroadcastTask.PUBLIC_MAP.get("num") != null && !getBroadcastTask.PUBLIC_MAP.get("num").equals("")) {
                            // The count is parsed as a float and truncated, so "37.0" shows as
                            // 37人; a missing count shows 0人.
                            int nums = (int) Float.parseFloat(getBroadcastTask.PUBLIC_MAP.get("num").toString());
                            num.setText(nums + "人");
                        } else {
                            num.setText("0人");
                        }
                        if (getBroadcastTask.PUBLIC_MAP.get("logo") != null && !getBroadcastTask.PUBLIC_MAP.get("logo").equals("")) {
                            // The cast expects the parsed "logo" value to be an ArrayList; any
                            // other type makes the cast throw.
                            ArrayList<String> logo = (ArrayList<String>) getBroadcastTask.PUBLIC_MAP.get("logo");
                            horizontalScrollViewLayout(PLVideoTextureActivity.this, logo, spectator_layout);
                        }
                    }
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    //显示观众的头像
    public void horizontalScrollViewLayout(final Context context, ArrayList<String> logo, LinearLayout spectator_layout) {
        // The row is rebuilt from scratch on each refresh; the parameters shadow the fields
        // spectator_layout and logo.
        spectator_layout.removeAllViews();//清除布局所有
        LayoutInflater mInflater = LayoutInflater.from(context);
        for (int i = 0; i < logo.size(); i++) {
            View view = mInflater.inflate(R.layout.qiniu_spectator_logo_horizontal_scrollview_layout_item, spectator_layout, false);
            RoundImageView head_image = (RoundImageView) view.findViewById(R.id.head_image);
            // An empty URL still gets an item view, just without a loaded picture, so the row
            // always has one avatar slot per list entry.
            if (logo != null && !logo.equals("") && logo.get(i) != null && !logo.get(i).equals("")) {
                ServiceDialog.setPicture(logo.get(i), head_image, ImageView.ScaleType.CENTER_CROP);
            }
            spectator_layout.addView(view);
        }
    }

    //获取当前登录用户的beans数量
    public void getViewBeansNum() {
        // Sends UBEANS. Any missing value, other code or failure sets beans to 0, which blocks
        // every gift that costs more than nothing at the client check.
        HashMap<String, Object> entiy = new HashMap<>();
        entiy.put("uid", Constant.UID);
        entiy.put("aid", Database.USER_MAP.get("cid"));
        entiy.put("versioncode", Constant.VERSIONCODE);
        HashMap<String, Object> m = new HashMap<>();
        m.put("request", "UBEANS");
        m.put("param", entiy);
        String json = JsonHelper.toJson(m);
        final PublicGetTask getBroadcastTask = new PublicGetTask("", PLVideoTextureActivity.this, null, json, HttpURL.HTTP_LOGIN27);
        getBroadcastTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                if (getBroadcastTask.code == 1000) {
                    if (getBroadcastTask.PUBLIC_MAP != null && !getBroadcastTask.PUBLIC_MAP.equals("")) {
                        if (getBroadcastTask.PUBLIC_MAP.get("beans") != null && !getBroadcastTask.PUBLIC_MAP.get("beans").equals("")) {
                            beans = (int) Float.parseFloat(getBroadcastTask.PUBLIC_MAP.get("beans").toString());
                            // The gift popup is updated only when a balance was read; the
                            // fallbacks to 0 do not call setBeans.
                            if (givinggiftsPopupWindow != null) {
                                givinggiftsPopupWindow.setBeans(beans);
                            }
                        } else {
                            beans = 0;
                        }
                    } else {
                        beans = 0;
                    }
                } else {
                    beans = 0;
                }
            }

            @Override
            public void onFailed() {
                beans = 0;
            }
        });
    }

    //构造融云用户信息
    public UserInfo getLoginUser(String id, String name, String url) {
        // Wraps the id, display name and avatar URL for the chat client; the URL goes through
        // Uri.parse unchanged.
        return new UserInfo(id, name, Uri.parse(url));
    }

    /**
     * Shared by handler and handler_bubble; true from onStop until the next onStart, and each tick
     * reschedules only while it is false.
     */
    private boolean stopThread = false;


    // 尝试使用登陆的用户，来连接融云服务器
    private void fakeLogin() {

        // Asks for a chat token with RYTOKEN. Without code 1000 and a non-empty token nothing else
        // happens, so the chat room, text input and gift button stay inactive.
        HashMap<String, Object> entiy = new HashMap<>();
        entiy.put("uid", Constant.UID);
        entiy.put("cid", Database.USER_MAP.get("cid"));
        entiy.put("versioncode", Constant.VERSIONCODE);
        HashMap<String, Object> m = new HashMap<>();
        m.put("request", "RYTOKEN");
        m.put("param", entiy);
        String json = JsonHelper.toJson(m);
        final PublicGetTask getBroadcastTask = new PublicGetTask("", PLVideoTextureActivity.this, null, json, HttpURL.HTTP_LOGIN27);
        getBroadcastTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                if (getBroadcastTask.code == 1000 && getBroadcastTask.PUBLIC_MAP != null && !getBroadcastTask.PUBLIC_MAP.equals("") && getBroadcastTask.PUBLIC_MAP.get("token") != null && !getBroadcastTask.PUBLIC_MAP.get("token").equals("")) {
                    final String token = getBroadcastTask.PUBLIC_MAP.get("token").toString();//用于连接
                    final String userid;
                    // The chat user id comes from the response's "userId", or from USER_MAP's
                    // "cid" when the response has none.
                    if (getBroadcastTask.PUBLIC_MAP.get("userId") != null && !getBroadcastTask.PUBLIC_MAP.get("userId").equals("")) {
                        userid = getBroadcastTask.PUBLIC_MAP.get("userId").toString();//用于连接
                    } else {
                        userid = Database.USER_MAP.get("cid");//用于连接
                    }
                    // The display name is the stored "phone_account" preference, which defaults to
                    // the user id, passed through ServiceDialog.dosubtext.
                    String phonestr = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", userid);
                    final String phone = ServiceDialog.dosubtext(phonestr);
                    String logo2;//用于连接
                    // The avatar comes from USER_MAP's "logo", with a fixed placeholder URL when
                    // it is empty.
                    if (Database.USER_MAP != null && Database.USER_MAP.get("logo") != null && !Database.USER_MAP.get("logo").equals("")) {
                        logo2 = Database.USER_MAP.get("logo");
                    } else {
                        logo2 = "http://avatars.example/headpic.png";
                    }
                    final UserInfo user = getLoginUser(userid, phone, logo2);
                    RongIMClient.ConnectCallback connectCallback = new RongIMClient.ConnectCallback() {
                        @Override
                        public void onTokenIncorrect() {
                            // Token and connection errors are only logged; the input panel and
                            // gift button stay unwired.
                            RcLog.d("LoginActivity", "connect onTokenIncorrect");
                        }

                        @Override
                        public void onSuccess(String userid) {
                            RcLog.d("LoginActivity", "connect onSuccess");
                            // 保存当前用户信息
                            LiveKit.setCurrentUser(user);
                            // The handler is registered only after connecting, so no chat events
                            // reach handleMessage before this point.
                            LiveKit.addEventHandler(handler_rong);
                            btnGift.setOnClickListener(new PageOnClickListener(4));
                            bottomPanel.setInputPanelListener(new InputPanel.InputPanelListener() {
                                @Override
                                public void onSendClick(String text) {
                                    LiveKit.sendMessage(TextMessage.obtain(text));
                                }
                            });
                            // The chat room id is tid, so viewers of the same tid share one room.
                            roomId = tid;// 房间id即tid
                            joinChatRoom(roomId);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            RcLog.d("LoginActivity", "connect onError = " + errorCode);
                        }
                    };
                    LiveKit.connect(token, connectCallback);
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Target of handler_bubble; hidden together with the other overlays by the close-up toggle.
     */
    private HeartLayout heartLayout;

    private Random random = new Random();

    //每秒添加一个随机颜色的飘心
    @SuppressLint("HandlerLeak")
    private Handler handler_bubble = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick adds one heart, then schedules the next one a second later while
            // stopThread is false.
            switch (msg.what) {
                case 1:
                    if (!stopThread) {
                        heartLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                // nextInt(255) returns 0 to 254, so each color channel stays below
                                // 255: 10, 200 and 254 give a color with no channel at full
                                // intensity.
                                int r = random.nextInt(255);
                                int g = random.nextInt(255);
                                int b = random.nextInt(255);
                                int color = Color.rgb(r, g, b);
                                heartLayout.addHeart(color);
                            }
                        });
                        handler_bubble.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Refreshes the audience count and avatars right away on onStart and then every 15 s until
     * onStop sets stopThread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!stopThread) {
                        getLiveAudienceLogoNum();//刷新观众的头像,15秒刷新一次
                        handler.sendEmptyMessageDelayed(1, 15000);
                    }
                    break;
            }
        }
    };


    /**
     * These fields are set in initview, except roomId, which is set when the chat connection
     * succeeds.
     */
    private BottomPanelFragment bottomPanel;
    private String roomId;
    private ChatListAdapter chatListAdapter;
    private ChatListView chatListView;
    private ImageView btnGift, btn_input;

    private void joinChatRoom(String roomId) {
        // Joins with the fixed argument 2. On success an arrival notice is sent to the room; on
        // failure only a toast with the error code is shown.
        LiveKit.joinChatRoom(roomId, 2, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                LiveKit.sendMessage(InformationNotificationMessage.obtain("闪亮登场！！！"));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Toast.makeText(PLVideoTextureActivity.this, "聊天室加入失败! errorCode = " + errorCode, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Added to LiveKit when the connection succeeds and removed in onDestroy after leaving the
     * room.
     */
    private Handler handler_rong = new Handler(this);

    /**
     * 获取融云接收的消息
     */
    @Override
    public boolean handleMessage(Message message) {
        // what 0 and 1 are handled the same way; any other value adds nothing but still refreshes
        // the list. Returning false lets the Handler's own handleMessage run afterwards.
        MessageContent content = null;
        switch (message.what) {
            case 0: // 发送的消息
                content = setContent((MessageContent) message.obj);
                chatListAdapter.addMessage(content);
                break;
            case 1: // 接收的消息
                content = setContent((MessageContent) message.obj);
                chatListAdapter.addMessage(content);
                break;
        }
        chatListAdapter.notifyDataSetChanged();
        return false;
    }

    /**
     * Returns the same object it is given, rewritten only for gift messages whose gift name is
     * found; message types other than gift and text come back untouched.
     */
    public MessageContent setContent(MessageContent content) {
        if (content.getClass().equals(GiftMessage.class)) {
            // 判断消息的类型
            GiftMessage myMessage = (GiftMessage) content;
            String mes = myMessage.getContent();
            String gift_img = "";
            // A non-empty content string is read as JSON for gift_name and gift_img. Otherwise the
            // message type is matched against each "id" in Database.LiveGift_LIST, and the loop
            // stops at the first match.
            if (mes != null && !mes.equals("")) {
                if (mes != null && !mes.equals("")) {
                    HashMap<String, Object> entiy = JsonHelper.fromJson(mes, new TypeToken<HashMap<String, Object>>() {
                    });
                    if (entiy != null && !entiy.equals("")) {
                        if (entiy.get("gift_name") != null && !entiy.get("gift_name").equals("")) {
                            // The gift's chat line becomes "送了一个" followed by the gift name; that
                            // rewritten text is also what the animation shows below.
                            myMessage.setContent("送了一个" + entiy.get("gift_name").toString());
                            content = myMessage;
                        }
                        if (entiy.get("gift_img") != null && !entiy.get("gift_img").equals("")) {
                            gift_img = entiy.get("gift_img").toString();
                        }
                    }
                }
            } else {
                String mType = myMessage.getType();
                if (mType != null && !mType.equals("")) {
                    if (Database.LiveGift_LIST != null && Database.LiveGift_LIST.size() != 0) {
                        LinkedHashTreeMap<String, Object> map;
                        for (int i = 0; i < Database.LiveGift_LIST.size(); i++) {
                            map = Database.LiveGift_LIST.get(i);
                            if (map != null && map.size() != 0) {
                                if (map.get("id") != null && map.get("id").equals(mType)) {
                                    if (map.get("gift_name") != null && !map.get("gift_name").equals("")) {
                                        myMessage.setContent("送了一个" + map.get("gift_name").toString());
                                        content = myMessage;
                                    }
                                    if (map.get("gift_img") != null && !map.get("gift_img").equals("")) {
                                        gift_img = map.get("gift_img").toString();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            String animos_name = myMessage.getUserInfo().getName();
            String animos_num = myMessage.getContent();
            String animos_logo = "";
            Uri url = myMessage.getUserInfo().getPortraitUri();
            if (url != null && !url.equals("")) {
                animos_logo = url.toString();
            }
            // The animation runs only when the sender name, the text, the avatar URL and the gift
            // image are all present. Each message counts as one gift.
            if (animos_num != null && animos_name != null && !animos_logo.equals("") && !gift_img.equals("")) {
                //礼物的动画加载
                GiftSendModel model = new GiftSendModel();
                model.setGiftCount(1);
                model.setNickname(animos_name);
                model.setSig(animos_num);
                model.setUserAvatarRes(animos_logo);
                model.setGiftPicture(gift_img);
                starGiftAnimation(model);
            }
        } else if (content.getClass().equals(TextMessage.class)) {
            // 文字消息的弹幕加载，获取滚动的内容
            TextMessage myMessage2 = (TextMessage) content;
            String roll_content = myMessage2.getContent();
            String roll_name = myMessage2.getUserInfo().getName();
            String roll_logo = "";
            Uri url2 = myMessage2.getUserInfo().getPortraitUri();
            if (url2 != null && !url2.equals("")) {
                roll_logo = url2.toString();
            }
            //弹幕的动画加载,数据有问题的时候不加弹幕
            if (roll_content != null && roll_name != null && roll_logo != null && danmakuActionManager != null) {
                danmakuActionManager.addDanmu(new DanmakuEntity(roll_name, roll_content, roll_logo));
            }
        }
        return content;
    }

    /**
     * 弹出赠送礼物的确认对话框
     */
    public void showAlertDialog(final String id, final String json_str, final String beans_str) {
        // Confirms the gift before anything is sent: the positive button calls Givinggifts, the
        // negative button only closes the dialog.
        CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(
                this);
        builder.setMessage(getResources().getString(R.id.delete_pic));
        builder.setPositiveButton(getResources().getString(R.id.pic_delete),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Givinggifts(id, json_str, beans_str);
                    }
                });
        builder.setNegativeButton(getResources().getString(R.id.the_detailed_lay),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Rebuilt on every tap on the details text; see case 7 of PageOnClickListener.
     */
    private UserDetailsPopupWindow userDetailsPopWin;
}
