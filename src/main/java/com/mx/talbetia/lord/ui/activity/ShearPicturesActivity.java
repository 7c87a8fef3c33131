/*
 * Lets the user pick a gallery image or take a camera photo, shows it in a ClipZoomImageView for
 * cropping, and can rotate it in 90-degree steps. It then uploads the cropped result to an OSS
 * bucket and registers its URL as the user's logo. onCreate starts the credential fetch (getData)
 * and launches the picker, and onActivityResult loads the chosen bitmap into bm_degree and the
 * view. Save clips the view, and toSend compresses and uploads the result on a worker thread,
 * storing the URL in picpath before posting message 1 to mHandler. The handler sends an UPHEAD
 * request with picpath, and on code 1000 autoLogin refreshes the session before the activity
 * finishes.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.ImageUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.photoViewUtil.ClipZoomImageView;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.constant.MobileParameterData;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.talbetia.lord.network.task.orderTask.OSSPrivateDataTask;
import com.mx.talbetia.lord.network.task.orderTask.UploadOSSDataTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.store4247.R;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class ShearPicturesActivity extends BaseActivity implements View.OnClickListener{
	private ClipZoomImageView imageView;
	/**
	 * Source bitmap for rotation, set from the gallery or camera result; the rotate button reads
	 * it only on the first turn, while bm2 is still null.
	 */
	private Bitmap bm_degree = null;
	private Bitmap bm = null;
	/**
	 * bm and bm2 hold the two most recent rotated copies and bm3 whichever one is shown;
	 * rotateBitmapByDegree recycles its input, so each older copy is freed when the next one is
	 * made.
	 */
	private Bitmap bm2 = null;
	private Bitmap bm3 = null;
	private BitmapDrawable drawable_degree = null;
	private RelativeLayout left_return_btn,save_btn,rotating_btn;
	private TextView the_title;
	/**
	 * Toggles between 0 and 90 and only chooses which of bm and bm2 receives the next rotation; it
	 * is not the cumulative angle.
	 */
	private int degree = 0;
	private OSS oss;
	private String endpoint = "";
	private String accessKeyId = "";
	private String accessKeySecret = "";
	private String testBucket = "";
	/**
	 * Cleared by the upload thread so that later Save taps are ignored; it is set true again only
	 * when toSend receives no bitmap.
	 */
	private boolean btnbool = true;
	private ProgressDialog progressDialog = null;
	/**
	 * URL of the uploaded logo, written by the upload thread only after putObject succeeds;
	 * mHandler treats it staying empty as a failed upload.
	 */
	private String picpath = "";
	/**
	 * Decodes a file downsampled by the integer ratio of its height to 320, so a 1280-pixel-high
	 * image gets inSampleSize 4. An image under 320 high gives ratio 0, which falls back to 1 and
	 * decodes at full size. The first decode, with inJustDecodeBounds set, reads only the
	 * dimensions. Returns null when the file cannot be decoded.
	 */
	public static final Bitmap lessenUriImage(String path) {
	      BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
	      bitmapFactoryOptions.inJustDecodeBounds = true;
	      BitmapFactory.decodeFile(path, bitmapFactoryOptions);
	      int widthRatio = (int) (bitmapFactoryOptions.outHeight / (float) 320);
	      bitmapFactoryOptions.inJustDecodeBounds = false;
	      if (widthRatio > 0) {
	          bitmapFactoryOptions.inSampleSize = widthRatio;
	      }else{
	          bitmapFactoryOptions.inSampleSize = 1;
	      }
	      Bitmap bitmap = BitmapFactory.decodeFile(path, bitmapFactoryOptions);
	      if (bitmap == null) {
	          return null;
	      }
	      int bitmapWidth=bitmap.getWidth();
	      int bitmapHeight = bitmap.getHeight();
	      System.out.println(bitmapWidth+" "+bitmapHeight);
	      return bitmap;
	  }

	/**
	 * Resolves a media content URI to a file path through the DATA column, reading the first row
	 * of the query; lessenUriImage needs a path, not a URI.
	 */
	public String getPath(Uri uri) {
		Cursor cursor = managedQuery(uri, 
			 new String[]{MediaStore.Images.ImageColumns.DATA}, null,null, null); 
		int pcolumn_index = cursor
				 .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA); 
		cursor.moveToFirst(); 
		return cursor.getString(pcolumn_index); 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Request 1 is the gallery pick and request 2 the camera capture, both started in
		// onCreate; a null result intent closes the activity.
		switch(requestCode){
		case 1:
			if(data != null && !data.equals("")){
				  String filePath = getPath(data.getData()); 
				  // The file is decoded twice: one bitmap is kept for rotation and a separate one
				  // is displayed, so the bitmap that rotation later recycles is not the one on
				  // screen.
				  bm_degree = lessenUriImage(filePath);
				  BitmapDrawable drawable = new BitmapDrawable(getResources(),lessenUriImage(filePath)); 
				  imageView.setImageDrawable(drawable);
			}else{
				finish();
			}
			
			break;
		case 2:
			if(data != null && !data.equals("")){
				// Without an output URI, the camera returns only a small bitmap in the "data"
				// extra, so no file path is resolved here.
				Bitmap bm_camera = (Bitmap)data.getParcelableExtra("data");
				if(bm_camera != null && !bm_camera.equals("")){
					bm_degree = bm_camera;
					BitmapDrawable drawable = new BitmapDrawable(getResources(),bm_camera); 
					imageView.setImageDrawable(drawable);
				}
			}else{
				finish();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.left_return_btn:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn,0.75f);
			finish();
			break;
		case R.id.save_btn:
			ServiceDialog.ButtonClickZoomInAnimation(save_btn,0.75f);
			
			// Clipping happens on every Save tap, even when the tap only triggers a credential
			// fetch or is ignored.
			Bitmap bitmap = imageView.clip();
			
			if(btnbool){
				// If the credentials from getData have not arrived yet (any field still empty or
				// no client built), this tap only fetches them again, and the user must tap Save
				// once more to upload.
				if(endpoint.equals("") || accessKeyId.equals("") || accessKeySecret.equals("") || testBucket.equals("") || oss == null){
					getData();
				}else{
					if(bitmap != null && !bitmap.equals("")){
						toSend(bitmap);
					}else{
						Toast.makeText(ShearPicturesActivity.this, getResources().getString(R.string.menu_frame), Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case R.id.rotating_btn:
			ServiceDialog.ButtonClickZoomInAnimation(rotating_btn,0.75f);
			if(bm_degree != null && !bm_degree.equals("")){
				if(drawable_degree != null){
					drawable_degree = null;
				}
				// Alternates between the two rotated copies so each tap turns the image by 90 degrees
				if(degree == 0){
					// Trace: the first tap rotates bm_degree into bm (degree 90), the second
					// rotates bm into bm2 (degree 0), and the third rotates bm2 into bm, and so
					// on.
					if(bm2 != null){
						bm = rotateBitmapByDegree(bm2,90);
					}else{
						bm = rotateBitmapByDegree(bm_degree,90);
					}
					bm3 = bm;
					degree = 90;
				}else if(degree == 90){
					bm2 = rotateBitmapByDegree(bm, 90);
					bm3 = bm2;
					degree = 0;
				}
				if(bm3 != null){
					drawable_degree = new BitmapDrawable(getResources(),bm3);
					imageView.setImageDrawable(drawable_degree);
				}
			}
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shear_pictures_lay);
		
		// The credential fetch starts before the picker, so the OSS client can be ready by the
		// time the user taps Save.
		getData();
		
		// The "type" extra must be present; any value other than Photo or Camera launches no
		// picker and leaves the view empty.
		if(getIntent().getExtras().get("type").equals("Photo")){
			Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
		    getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		    startActivityForResult(getAlbum, 1);
		}else if(getIntent().getExtras().get("type").equals("Camera")){
			Intent getCamera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(getCamera, 2);
		}
		
		left_return_btn = (RelativeLayout)findViewById(R.id.left_return_btn);
		save_btn = (RelativeLayout)findViewById(R.id.save_btn);
		the_title = (TextView)findViewById(R.id.the_title);
		the_title.setText(getResources().getString(R.string.old_password));
		rotating_btn = (RelativeLayout)findViewById(R.id.rotating_btn);
		left_return_btn.setOnClickListener(this);
		save_btn.setOnClickListener(this);
		rotating_btn.setOnClickListener(this);
		imageView  = (ClipZoomImageView)findViewById(R.id.id_clipImageLayout);
		imageView.setHorizontalPadding(55);
	}
	
	/**
	 * Called after the server accepts the new logo. If a phone and password are stored, it logs in
	 * again with the MD5 of the password and finishes whether that login succeeds or fails.
	 * Without stored credentials, it writes picpath into the cached user map as the logo and
	 * finishes at once.
	 */
	public void autoLogin(){
    	String phoneStr = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
    	String mPassword = PreferenceHelper.getMyPreference().getSetting().getString("pwd_account", "");
    	if(mPassword.length() != 0 && phoneStr.length() != 0){
    		
	    	HashMap<String,String> param = new HashMap<String,String>();
	    	param.put("phone", phoneStr);
	    	param.put("pwd", EncodeUtils.MD5(mPassword));
	    	param.put("uid", Constant.UID);
	    	param.put("versioncode", Constant.VERSIONCODE);
	    	param.put("phoneInfo", MobileParameterData.getMobileDataInfo(ShearPicturesActivity.this).toString());
	    	HashMap<String,Object> requestMap = new HashMap<String,Object>();
	    	requestMap.put("request", "ULOGIN");
	    	requestMap.put("param", param);
	    	String controlBlockData = JsonHelper.toJson(requestMap);
	    	LoginTask requestLogin = new LoginTask("", this, (ViewGroup) findViewById(R.id.welcome_layout), controlBlockData);
			
			requestLogin.execute(new TaskCallback(){

				@Override
				public void onFailed() {
					finish();
				}

				@Override
				public void onSucceed() {
					finish();
				}
				
			});
    	}else{
    		Database.USER_MAP.put("logo", picpath);
    		finish();
    	}
    }
	
	/**
	 * Requests the OSS endpoint, key pair and bucket from the server. Only when the reply has code
	 * 1000 and a non-empty map does it store them and build the client, with 15-second timeouts,
	 * up to 5 concurrent requests and 2 retries. A failure is silent, so oss stays null and the
	 * next Save tap calls this again.
	 */
	public void getData(){
		HashMap<String,String> param = new HashMap<String,String>();
		param.put("uid", Constant.UID);
		param.put("versioncode", Constant.VERSIONCODE);
    	HashMap<String,Object> requestMap = new HashMap<String,Object>();
    	requestMap.put("request", "OSS");
    	requestMap.put("param", param);
    	String controlBlockData = JsonHelper.toJson(requestMap);
    	final OSSPrivateDataTask ossPrivateDataTask = new OSSPrivateDataTask("", null, null, controlBlockData);
    	ossPrivateDataTask.execute(new TaskCallback(){
			@Override
			public void onFailed() {
			}

			@Override
			public void onSucceed() {
				if(ossPrivateDataTask.code == 1000 && ossPrivateDataTask.OSS_PRIVATE_DATA != null && ossPrivateDataTask.OSS_PRIVATE_DATA.size() != 0){
					endpoint = ossPrivateDataTask.OSS_PRIVATE_DATA.get("endpoint");
					accessKeyId = ossPrivateDataTask.OSS_PRIVATE_DATA.get("accessKeyId");
					accessKeySecret = ossPrivateDataTask.OSS_PRIVATE_DATA.get("accessKeySecret");
					testBucket = ossPrivateDataTask.OSS_PRIVATE_DATA.get("bucket");
				    OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
				    ClientConfiguration conf = new ClientConfiguration();
				    conf.setConnectionTimeout(15 * 1000);
				    conf.setSocketTimeout(15 * 1000);
				    conf.setMaxConcurrentRequest(5);
				    conf.setMaxErrorRetry(2);
				    OSSLog.enableLog();
				    oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
				}
			}
    	});
    }
	
	/**
	 * Returns a rotated copy, or the input unchanged if allocation runs out of memory. The input
	 * is recycled whenever a new bitmap was produced, so callers must not use it afterwards.
	 */
	public Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;
		int width = bm.getWidth();
		int height = bm.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(1, 1);
		matrix.postRotate(degree);
		try {
			returnBm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
					true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}
	
	/**
	 * Shows a progress dialog, then on a worker thread compresses the clipped bitmap with
	 * ImageUtil.comp, encodes it as JPEG at quality 100 and uploads it with a blocking putObject
	 * call. A null bitmap skips all of this.
	 */
	public void toSend(final Bitmap bitm){
		
		if(bitm != null && !bitm.equals("")){
			progressDialog = ProgressDialog.show(ShearPicturesActivity.this, "", ShearPicturesActivity.this.getResources().getString(R.string.left_menu), true);
			new Thread(new Runnable(){
				public void run(){
					btnbool = false;
					// The key nests the file under the UID and adds the current millisecond time,
					// giving UID/UID_millis_logo.png, so repeated uploads never reuse a key.
					String objectKey= Constant.UID+ "/" + Constant.UID +"_"+ System.currentTimeMillis()+ "_logo.png";
					Bitmap bitmap_compression = ImageUtil.comp(bitm);
					if(bitmap_compression != null){
						ByteArrayOutputStream baos = new ByteArrayOutputStream();  
						bitmap_compression.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
						byte[] bytes = baos.toByteArray();
						PutObjectRequest put = new PutObjectRequest(testBucket, objectKey, bytes);
						try {
							PutObjectResult putResult = oss.putObject(put);
							// The URL is built as endpoint/bucket/key; on either exception picpath
							// keeps its previous value.
							picpath = endpoint+ "/" + testBucket+ "/" + objectKey;
							Log.e("picpath--->>", picpath);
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
					// Message 1 is posted whether or not the upload worked, and also when
					// compression returned null; mHandler decides the outcome from picpath.
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				}
			}).start();
		}else{
			btnbool = true;
		}
	}
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and can
	 * dismiss the dialog, show toasts and finish.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				// A non-empty picpath means the image was stored, and the server is then told the
				// new logo URL along with the cached token. Every branch dismisses the dialog, and
				// every branch except the code-1000 success, which hands over to autoLogin,
				// finishes at once.
				if(picpath != null && !picpath.equals("") && picpath.length() != 0){
					HashMap<String,String> param = new HashMap<String,String>();
			    	param.put("uid", Constant.UID);
					param.put("token", Database.USER_MAP.get("token"));
					param.put("logo", picpath);
					param.put("versioncode", Constant.VERSIONCODE);
					HashMap<String,Object> requestMap = new HashMap<String,Object>();
					requestMap.put("request", "UPHEAD");
					requestMap.put("param", param);
			    	String controlBlockData = JsonHelper.toJson(requestMap);
			    	final UploadOSSDataTask uploadOssTask = new UploadOSSDataTask("", null, null, controlBlockData);
			    	uploadOssTask.execute(new TaskCallback(){
						@Override
						public void onFailed() {
							if(progressDialog != null){
								progressDialog.dismiss();
								progressDialog = null;
							}
							Toast.makeText(ShearPicturesActivity.this, getResources().getString(R.string.no_message), Toast.LENGTH_SHORT).show();
							finish();
						}
						@Override
						public void onSucceed() {
							if(progressDialog != null){
								progressDialog.dismiss();
								progressDialog = null;
							}
							if(uploadOssTask.code == 1000){
								Toast.makeText(ShearPicturesActivity.this, getResources().getString(R.string.message_box_layout), Toast.LENGTH_SHORT).show();
								autoLogin();
							}else{
								Toast.makeText(ShearPicturesActivity.this, getResources().getString(R.string.no_message), Toast.LENGTH_SHORT).show();
								finish();
							}
						}
			    	});
				}else{
					if(progressDialog != null){
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(ShearPicturesActivity.this, getResources().getString(R.string.no_message), Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			}
		}
	};
}
