/*
 * Screen that plays a recorded video passed in by path, lets the user add text, and posts both to
 * the server. onCreate asks the server for OSS upload credentials through OSSPrivateDataTask and
 * builds an OSSClient from them. onStart reads the "path" extra and starts muted, looping
 * playback. The send button checks the input, and toSend then uploads the .mp4 and a thumbnail on
 * a worker thread and posts message 1 to mHandler. On the main thread, mHandler sends an "ADDSUN"
 * request with the uploaded addresses and closes the screen. The fields videoPath, picpath,
 * edittextStr and btnbool carry state from the click to the worker thread and then to the handler.
 */
package com.mx.talbetia.sdk.videorecord;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.mx.talbetia.lord.common.util.ImageUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.OSSPrivateDataTask;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.VideoPlayerTwoActivity;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class VideoActivity extends BaseActivity {
	private TextView cancel;
	private TextView selectimg_send;
	private EditText edittext;
	private OSS oss;
	private ImageView video_new_img_video;
	private VideoView videoview;
	private String path;
	private String videoPath;
	private TextView btn_video;
	/**
	 * Reset to true on each send click and cleared by a failed input check, so toSend runs only
	 * when every check passed.
	 */
	private boolean toast;

	/**
	 * Connection values filled in by getData; while any of them is still empty, a send click
	 * fetches them again instead of sending.
	 */
	private String endpoint = "";
	private String accessKeyId = "";
	private String accessKeySecret = "";
	private String testBucket = "";
	
	private String edittextStr = "";
	/**
	 * Guards against repeated sends: toSend clears it once sending starts, and it turns true again
	 * only when toSend finds neither a path nor text.
	 */
	private boolean btnbool = true;
	// 影音文件进度条
	private ProgressDialog progressDialog = null;

	// 影音文件截图路径
	private String picpath = "";

	/**
	 * Grabs a frame with createVideoThumbnail using the given kind, then scales and crops it to
	 * width by height, recycling the first bitmap; toSend calls it with 320 by 240.
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * Binds the views and wires their click handlers; must run after setContentView, as onCreate
	 * does.
	 */
	protected void findViews() {
		
		cancel = (TextView) findViewById(cn.sharesdk.R.string.ssdk_douban);
		selectimg_send = (TextView) findViewById(cn.sharesdk.R.string.ssdk_evernote);
		edittext = (EditText) findViewById(cn.sharesdk.R.string.ssdk_linkedin);
		video_new_img_video = (ImageView) findViewById(com.mx.store65198.R.id.video_new_img_video);
		videoview = (VideoView) findViewById(com.mx.store65198.R.id.videoView);
		btn_video = (TextView) findViewById(com.mx.store65198.R.id.btn_video);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(v, 0.75f);
				showAlertDialog();
			}
		});

		btn_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the player only for a non-empty path and passes an empty image URL, so a
				// screen started without a path ignores this button.
				if (path != null && !path.equals("") && path.length() != 0) {
					Intent intent = new Intent();
					intent.setClass(VideoActivity.this,
							VideoPlayerTwoActivity.class);
					intent.putExtra("video_url", path);
					intent.putExtra("img_url", "");
					VideoActivity.this.startActivity(intent);
				}
			}
		});

		// The thumbnail view stays hidden and its click handler does nothing.
		video_new_img_video.setVisibility(View.GONE);
		video_new_img_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		selectimg_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnbool) {
					toast = true;
					// A tap made before the credentials arrive only starts another fetch; the user
					// has to tap again to send.
					if (endpoint.equals("") || accessKeyId.equals("")
							|| accessKeySecret.equals("") || testBucket.equals("")
							|| oss == null) {
						getData();
					} else {
						// Saved into the field because the handler later reads it for the post
						// body.
						edittextStr = edittext.getText().toString();
						// Blocks a post with neither text nor video, and text over 500 characters;
						// for example, 501 characters shows the second toast and sends nothing.
						if (edittext.length() == 0 && (path == null
								|| path.equals(""))) {
							Toast.makeText(VideoActivity.this,
									getResources().getString(R.id.menu_frame),
									Toast.LENGTH_SHORT).show();
							toast = false;
						} else if (edittext.length() > 500) {
							Toast.makeText(VideoActivity.this,
									getResources().getString(R.id.type_lay),
									Toast.LENGTH_SHORT).show();
							toast = false;
						}
						if (toast) {
							toSend(edittextStr, path);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Sends {"request":"OSS","param":{uid, versioncode}} as JSON; only a reply with code 1000 and
	 * a non-empty map sets the four connection fields and builds the client, and onFailed leaves
	 * everything unchanged so the next send click retries.
	 */
	public void getData() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		param.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> fullParam = new HashMap<String, Object>();
		fullParam.put("request", "OSS");
		fullParam.put("param", param);
		final String jsonString = JsonHelper.toJson(fullParam);
		final OSSPrivateDataTask ossPrivateDataTask = new OSSPrivateDataTask("",
				null, null, jsonString);
		ossPrivateDataTask.execute(new TaskCallback() {
			
			@Override
			public void onSucceed() {
				if (ossPrivateDataTask.code == 1000) {
					if (ossPrivateDataTask.OSS_PRIVATE_DATA != null
							&& ossPrivateDataTask.OSS_PRIVATE_DATA.size() != 0) {
						endpoint = ossPrivateDataTask.OSS_PRIVATE_DATA.get("endpoint");
						accessKeyId = ossPrivateDataTask.OSS_PRIVATE_DATA.get("accessKeyId");
						accessKeySecret = ossPrivateDataTask.OSS_PRIVATE_DATA.get("accessKeySecret");
						testBucket = ossPrivateDataTask.OSS_PRIVATE_DATA.get("bucket");
						
						// The key pair comes straight from the server reply.
						OSSPlainTextAKSKCredentialProvider credetialProvider  =  new  OSSPlainTextAKSKCredentialProvider(accessKeyId,accessKeySecret);
						ClientConfiguration conf = new ClientConfiguration();
						conf.setConnectionTimeout(15 * 1000); // 连接超时
					    conf.setSocketTimeout(15 * 1000); // socket超时
					    conf.setMaxConcurrentRequest(5); // 最大并发请求数
					    conf.setMaxErrorRetry(2); // 失败后最大重试次数
					    OSSLog.enableLog();
					    // oss becomes non-null only here, and the send click checks exactly that.
					    oss  = new  OSSClient(getApplicationContext(),endpoint,credetialProvider,conf);
					}
				}
			}
			
			@Override
			public void onFailed() {
				
			}
		});
	}
	
	/**
	 * Called from onStart after path has been read, so path is null if the intent had no extras;
	 * the listeners go on before setVideoPath so the prepared callback is not missed.
	 */
	protected void init() {
		videoview.setOnCompletionListener(mOnCompletionListener);
		videoview.setOnPreparedListener(mOnPreparedListener);
		videoview.setVideoPath(path);
		videoview.requestFocus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.the_video_recording);
		// The fetch is asynchronous, so findViews runs at once and a quick send tap may still find
		// oss null.
		getData();
		findViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so Back only opens the confirm dialog and other keys are
		// consumed as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showAlertDialog();
		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The path is read again on every onStart, so returning to the screen restarts playback
		// from the same extra.
		if (getIntent().getExtras() != null) {
			this.path = getIntent().getExtras().getString("path");
		}
		init();
	}

	/**
	 * The positive button closes the whole screen; the negative one only closes the dialog.
	 */
	public void showAlertDialog() {
		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(
				this);
		builder.setMessage(getResources().getString(R.id.the_content));
		builder.setPositiveButton(
				getResources().getString(R.id.the_content_lay),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						VideoActivity.this.finish();
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.id.negativeButton),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * The path parameter hides the field of the same name. With a path, the uploads run on a new
	 * thread before message 1 is sent; with only text, message 1 is sent at once.
	 */
	public void toSend(String content, final String path) {
		if (path != null && !path.equals("") && path.length() != 0) {
			progressDialog = ProgressDialog.show(VideoActivity.this, "",
					getResources().getString(R.id.left_menu), true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					btnbool = false;
					// Shared base name for both uploads: UID 42, cid 7 and time 123 give
					// "42/7_123.mp4" and "42/7_123_pic.png".
					String objName = Constant.UID + "/"+DisplayUtil.cid +"_" + System.currentTimeMillis();
					// Any other extension skips both uploads, so videoPath stays empty and the
					// handler shows the failure toast and finishes.
					if (path.endsWith(".mp4") || path.endsWith(".MP4")) {
						String videoKey = objName+".mp4";
						
						PutObjectRequest put = new PutObjectRequest(testBucket, videoKey,
								path);
						try {
							// putObject blocks, which is why it runs on this worker thread and not
							// the UI thread.
							PutObjectResult putResult = oss.putObject(put);

				            // Set only after a successful put; the handler treats an empty
				            // videoPath as failure.
				            videoPath = endpoint +"/"+testBucket+"/"+videoKey;
				            Log.e("picpath--->>",videoPath);
				            
				            Log.d("PutObject", "UploadSuccess");

				            Log.d("ETag", putResult.getETag());
				            Log.d("RequestId", putResult.getRequestId());
						} catch (ClientException e) {
							e.printStackTrace();
						}catch (ServiceException e) {
							Log.e("RequestId", e.getRequestId());
				            Log.e("ErrorCode", e.getErrorCode());
				            Log.e("HostId", e.getHostId());
				            Log.e("RawMessage", e.getRawMessage());
						}
						
						//第二步 上传图片
						String picKey = objName+"_pic.png";
						// The thumbnail upload is tried whether or not the video upload succeeded.
						Bitmap videoPic = ImageUtil.comp(getVideoThumbnail(path, 320, 240,3));
						if (videoPic != null) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
				            videoPic.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				            
				            byte[] buffer = baos.toByteArray();
				            PutObjectRequest putPic = new PutObjectRequest(testBucket, picKey,
				                    buffer);
				            
				            try {
				                PutObjectResult putResult = oss.putObject(putPic);
				                // picpath stays "" if this put fails, and the post is then sent
				                // with an empty videopic.
				                picpath = endpoint +"/"+testBucket+"/"+picKey;
				                Log.e("picpath--->>",picpath);
				                Log.d("PutObject", "UploadSuccess");

				                Log.d("ETag", putResult.getETag());
				                Log.d("RequestId", putResult.getRequestId());
				            } catch (ClientException e) {
				                e.printStackTrace();

				            } catch (ServiceException e) {
				                Log.e("RequestId", e.getRequestId());
				                Log.e("ErrorCode", e.getErrorCode());
				                Log.e("HostId", e.getHostId());
				                Log.e("RawMessage", e.getRawMessage());
				            }
						}
					}
					// Sent after the uploads whatever their outcome; the handler decides between
					// posting and failing.
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
					
				}
			}).start();
		} else {
			if (!content.equals("") && content.length() != 0) {
				progressDialog = ProgressDialog.show(VideoActivity.this, "",
						getResources().getString(R.id.left_menu), true);
				btnbool = false;

				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			} else {
				btnbool = true;
			}
		}
	}

	private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.i("OnPreparedListener",
					"mp-" + Boolean.toString(mp.isPlaying()));
			// Playback is muted before it starts.
			mp.setVolume(0, 0);
			mp.start();
			videoview.start();
		}
	};

	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mp != null) {
				// Restarting on completion makes the preview loop.
				mp.start();
			}
		}
	};

	/**
	 * Created at field initialization on the UI thread, so handleMessage runs there and can touch
	 * views and dialogs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Fails only when there is no uploaded video and either no text or a path was
				// given. For example, text "hi" with no path skips to the post, while a path whose
				// upload failed ends here.
				if ((videoPath == null || videoPath.equals("") || videoPath
						.length() == 0)
						&& (edittextStr.equals("") || edittextStr.length() == 0
								|| path != null && !path.equals(""))) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(VideoActivity.this,
							getResources().getString(R.id.no_message),
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					
					// The post body carries the text, an empty link, and the video and thumbnail
					// addresses built during upload.
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("uid", Constant.UID);
					param.put("token", DisplayUtil.token);
					param.put("bid", DisplayUtil.bid);
					param.put("content", edittextStr);
					param.put("link", "");
					param.put("video", videoPath);
					param.put("videopic", picpath);
					param.put("versioncode", Constant.VERSIONCODE);
					
					HashMap<String, Object> fullParam = new HashMap<String, Object>();
					fullParam.put("request", "ADDSUN");
					fullParam.put("param", param);
					String jsonString = JsonHelper.toJson(fullParam);
					final OSSPrivateDataTask ossPrivateDataTask = new OSSPrivateDataTask(
							"", null, null, jsonString);
					ossPrivateDataTask.execute(new TaskCallback() {
						
						@Override
						public void onSucceed() {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							
							// Code 1000 shows the success toast; any reply closes the screen, as
							// onFailed does.
							if (ossPrivateDataTask.code == 1000) {
								Toast.makeText(
										VideoActivity.this,
										getResources().getString(
												R.id.message_box_layout),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										VideoActivity.this,
										getResources().getString(R.id.no_message),
										Toast.LENGTH_SHORT).show();
							}
							finish();
						}
						
						@Override
						public void onFailed() {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							Toast.makeText(VideoActivity.this,
									getResources().getString(R.id.no_message),
									Toast.LENGTH_SHORT).show();
							finish();
						}
					});
					
				}
				break;
			}
		}
	};

}
