/*
 * Lets the user pick up to nine gallery pictures and write a text, uploads each picture as a JPEG
 * to an OSS bucket, then sends the text with the picture URLs as an ADDSUN request. The OSS
 * request started in onCreate fills store and builds oss; until that answer arrives, the send
 * button only asks for it again. send runs the uploads on a worker thread and hands the URL list
 * back to the main thread. post runs there only if every picture got a URL, and done closes the
 * screen whatever the outcome.
 */
package com.mx.talbetia.sdk.photoselector.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.ImageUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.OSSPrivateDataTask;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.store4247.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A share post with pictures: the pictures are picked from the gallery (up to nine), made small,
 * uploaded to the object store (OSS credentials) and posted with the text (ADDSUN with the picture
 * URLs) for the round of the extras cid, bid and token.
 */
public class SelectorActivity extends BaseActivity {

	/**
	 * PICK is the request code that onActivityResult matches; MOST caps the pictures kept across
	 * all picks together.
	 */
	private static final int PICK = 1, MOST = 9;

	/**
	 * Kept in pick order. A picture's index here becomes the suffix of its upload key, and send
	 * compares the list's size with the URLs it gets back.
	 */
	private final ArrayList<Uri> pictures = new ArrayList<Uri>();
	private LinearLayout shown;
	private EditText text;
	/**
	 * The OSS answer's map, read for endpoint, key pair and bucket. It is null until getData
	 * succeeds, and send needs it and oss to be set.
	 */
	private Map<String, String> store;
	private OSS oss;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selector_layout);
		shown = (LinearLayout) findViewById(R.id.selector_pictures);
		text = (EditText) findViewById(R.id.selector_text);
		findViewById(R.id.selector_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.selector_add).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				startActivityForResult(pick, PICK);
			}
		});
		findViewById(R.id.selector_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null client means the credentials have not come or were refused, so the tap
				// asks for them again instead of posting; a later tap can then send.
				if (oss == null) {
					getData();
				} else if (text.length() == 0 && pictures.isEmpty()) {
					// Reached only when both the text and the picture list are empty; a text alone
					// or pictures alone are enough to post.
					Toast.makeText(SelectorActivity.this, getResources().getString(R.string.selector_empty), Toast.LENGTH_SHORT).show();
				} else {
					send(text.getText().toString());
				}
			}
		});
		getData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK || resultCode != RESULT_OK || data == null) {
			return;
		}
		ArrayList<Uri> picked = new ArrayList<Uri>();
		// A multi-select answer carries its items in ClipData and a single pick comes as the data
		// URI, so both forms are read.
		if (data.getClipData() != null) {
			for (int i = 0; i < data.getClipData().getItemCount(); i++) {
				picked.add(data.getClipData().getItemAt(i).getUri());
			}
		} else if (data.getData() != null) {
			picked.add(data.getData());
		}
		// Thumbnail side of 72 dp in pixels: at density 2.0 this gives 144, truncated by the int
		// cast.
		int size = (int) (72 * getResources().getDisplayMetrics().density);
		for (Uri uri : picked) {
			// Pictures past the ninth are dropped without notice: with 7 kept and 4 picked, the
			// first 2 are added and the other 2 ignored.
			if (pictures.size() < MOST) {
				pictures.add(uri);
				ImageView image = new ImageView(this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				MyApplication.getInstance().imageLoader.displayImage(uri.toString(), image, MyApplication.getInstance().options);
				shown.addView(image, new LinearLayout.LayoutParams(size, size));
			}
		}
	}

	/** The object store's credentials, then its client. */
	private void getData() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		param.put("versioncode", Constant.VERSIONCODE);
		final OSSPrivateDataTask task = new OSSPrivateDataTask("", null, null, request("OSS", param));
		task.execute(new TaskCallback() {
			public void onSucceed() {
				// Only code 1000 with a map counts. Any other answer leaves oss null, as onFailed
				// does, so the next send tap asks again.
				if (task.code == 1000 && task.OSS_PRIVATE_DATA != null) {
					store = task.OSS_PRIVATE_DATA;
					ClientConfiguration conf = new ClientConfiguration();
					conf.setConnectionTimeout(15 * 1000);
					conf.setSocketTimeout(15 * 1000);
					oss = new OSSClient(getApplicationContext(), store.get("endpoint"),
							new OSSPlainTextAKSKCredentialProvider(store.get("accessKeyId"), store.get("accessKeySecret")), conf);
				}
			}

			public void onFailed() {
			}
		});
	}

	private void send(final String content) {
		// The dialog is only dismissed in done, which each outcome of the upload and the post
		// reaches.
		progress = ProgressDialog.show(this, "", getResources().getString(R.id.left_menu), true);
		new Thread(new Runnable() {
			public void run() {
				final ArrayList<String> urls = new ArrayList<String>();
				// One timestamp serves the whole post: with cid c1 and time t, the second
				// picture's key is the UID, a slash, then c1_t_1.jpg.
				String name = Constant.UID + "/" + getIntent().getStringExtra("cid") + "_" + System.currentTimeMillis();
				// Runs off the main thread because decoding and putObject block. A failure on one
				// picture only skips its URL, and the loop goes on with the next picture.
				for (int i = 0; i < pictures.size(); i++) {
					try {
						InputStream in = getContentResolver().openInputStream(pictures.get(i));
						Bitmap picture = ImageUtil.comp(BitmapFactory.decodeStream(in));
						in.close();
						ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
						picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
						String key = name + "_" + i + ".jpg";
						oss.putObject(new PutObjectRequest(store.get("bucket"), key, jpeg.toByteArray()));
						// The URL is built from endpoint, bucket and key in that order, matching
						// the bucket and key used for the upload.
						urls.add(store.get("endpoint") + "/" + store.get("bucket") + "/" + key);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Back on the main thread, because post and done touch the dialog, toasts and the
				// activity.
				runOnUiThread(new Runnable() {
					public void run() {
						// Equal sizes mean no picture failed. With no pictures both sizes are 0,
						// so a text-only post still goes out with an empty list.
						if (urls.size() == pictures.size()) {
							post(content, urls);
						} else {
							done(R.id.no_message);
						}
					}
				});
			}
		}).start();
	}

	private void post(String content, ArrayList<String> urls) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		param.put("token", getIntent().getStringExtra("token"));
		param.put("bid", getIntent().getStringExtra("bid"));
		param.put("content", content);
		param.put("link", "");
		param.put("picture", urls);
		param.put("versioncode", Constant.VERSIONCODE);
		final OSSPrivateDataTask task = new OSSPrivateDataTask("", null, null, request("ADDSUN", param));
		task.execute(new TaskCallback() {
			public void onSucceed() {
				// Only code 1000 counts as posted. Every other answer and a failed request show
				// the other message, and the screen closes either way.
				done(task.code == 1000 ? R.id.message_box_layout : R.id.no_message);
			}

			public void onFailed() {
				done(R.id.no_message);
			}
		});
	}

	/** The post is over: the progress goes, the text tells how it went and the screen closes. */
	private void done(int text) {
		progress.dismiss();
		Toast.makeText(this, getResources().getString(text), Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Builds the body both requests share: the request name under "request" and the parameters
	 * under "param", turned into JSON by JsonHelper.
	 */
	private static String request(String code, HashMap<String, Object> param) {
		HashMap<String, Object> json = new HashMap<String, Object>();
		json.put("request", code);
		json.put("param", param);
		return JsonHelper.toJson(json);
	}
}
