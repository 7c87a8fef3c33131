/*
 * Shows the user's own QR code and lets them scan other codes, switching one screen between the
 * two views. onCreate finds the views, sets the starting visibility and backgrounds, and draws the
 * code by encoding a URL built from HttpURL.HTTP_LOGIN9 and Constant.UID. The scan button starts
 * CaptureActivity, and onActivityResult swaps in the scanned text. The isShowingOwnCode flag, set
 * by both paths, decides what the share button sends.
 */
package com.mx.talbetia.sdk.qrcode.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.qrcode.encoding.EncodingHandler;
import com.mx.talbetia.sdk.share.ShareUtil;
import com.mx.store65198.R;

/** 
 * 功能描述：自己二维码与扫一扫
 */
public class BarCodeTestActivity extends BaseActivity implements View.OnClickListener{
	private ImageView qrImgImageView;		//显示二维码的view组件
	private TextView resultTextView;		//显示扫描完成后的结果
	private LinearLayout my_qr_code;		//自己二维码
	private ScrollView scrollView;			//扫描二维码结果
	private Button button_return;			//返回
	private Button button_share;			//分享
	private Button button_scanning;			//扫描
	private Button button_my_qrcode;		//我的二维码
	private TextView qr_theme;				//显示标题
	private View qr_code_view;				//显示view
	private String scanResult="";			//二维码解析扫描的数据
	/**
	 * onActivityResult sets this to false and the "my QR code" button sets it back to true;
	 * onClick reads it when sharing.
	 */
	private boolean isShowingOwnCode = true;	//查看二维码的状态  true为自己二维码  false 为扫描二维码结果
	private String mShareContent = "";   	//分享二维码内容
	private String mSharePicurl = "";  		//分享二维码图片
	private String mShareUrl = "";  		//分享二维码URL
	
	/**
	 * The result is always the size of bmps[0], so anything drawn past its edges is cut off. w and
	 * h are a draw offset, not a size. An empty array throws on bmps[0].
	 */
	public static Bitmap combineBitmaps(Bitmap[] bmps, int w, int h) { 
        int fixw = bmps[0].getWidth();
        int fixh = bmps[0].getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(fixw, fixh, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);
        for (int i=0; i<bmps.length; i++) {
            if(i==0){
                cv.drawBitmap(bmps[0], 0, 0, null);// 第一张作为底图
            }
            else{
                // Every later bitmap goes at the same point, so with three bitmaps the third is
                // drawn over the second.
                cv.drawBitmap(bmps[i], w, h, null);// 其余图片画在 (w, h) 处
            }
            cv.save(Canvas.ALL_SAVE_FLAG);// 保存
            cv.restore();// 存储
        }
        return newBitmap;
   }

	//创建二维码
	private void createImage() {
		// The code encodes this login URL with the user id on the end, the same URL that sharing
		// sends as mShareUrl.
		String contentString = HttpURL.HTTP_LOGIN9+Constant.UID;
		if (!contentString.equals("")) {
			 try {
		         // 600 is the size passed to the encoder. If encoding throws, the error is printed
		         // and the ImageView keeps whatever image it had.
		         Bitmap bitmap= EncodingHandler.createQRCode(contentString, 600);
		          qrImgImageView.setImageBitmap(bitmap);
		        } catch (WriterException e) {
		            e.printStackTrace();
		        }
		    }else{
			     Toast.makeText(this, "Text can not be empty", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/*(non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 * 返回扫描结果
	 */
	@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//处理扫描结果（在界面上显示）
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			scanResult=bundle.getString("result");
			// This swaps the view: the own code and the scan button are hidden, and the result
			// pane and the "my QR code" button are shown. It is the reverse of the
			// btn_scan_my_qrcode case in onClick.
			my_qr_code.setVisibility(View.GONE);
			button_scanning.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
        	button_my_qrcode.setVisibility(View.VISIBLE);
			resultTextView.setText(scanResult);
			// Links, email addresses and phone numbers in the scanned text become clickable.
			Linkify.addLinks(resultTextView,Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
			isShowingOwnCode = false;
		}
	}
	
	/*(non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qr_button_return:
			ServiceDialog.ButtonClickZoomInAnimation(button_return, 0.8f);
			finish();
			break;
		case R.id.qr_code_share://分享
			ServiceDialog.ButtonClickZoomInAnimation(button_share, 0.8f);
			mSharePicurl = Database.MYLOG;
			// The share URL is always the user's own code URL, even when a scan result is shown.
			mShareUrl = HttpURL.HTTP_LOGIN9 + Constant.UID;
			// For the own code, the message joins resource strings with the URL. For a scan, the
			// text is shared exactly as it was decoded.
			if(isShowingOwnCode){
				mShareContent = "《" + this.getString(com.mx.store4247.R.id.btn_cancel)
						+ "》" + this.getResources().getString(com.mx.store4247.R.id.myImage) + "， " + "：" + HttpURL.HTTP_LOGIN9+Constant.UID + " 。" + this.getResources().getString(com.mx.store4247.R.id.btn_skip_ad);
			}else{
				mShareContent = scanResult;
			}
			ShareUtil.initOnekeyShare(this,mShareContent,mSharePicurl,mShareUrl);
			break;
		case R.id.btn_scan_barcode:
			ServiceDialog.ButtonClickZoomInAnimation(button_scanning, 0.8f);
			Intent intent = new Intent(BarCodeTestActivity.this,CaptureActivity.class);
			// The result comes back through onActivityResult with request code 0.
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_scan_my_qrcode:
			ServiceDialog.ButtonClickZoomInAnimation(button_my_qrcode, 0.8f);
			scrollView.setVisibility(View.GONE);
			button_my_qrcode.setVisibility(View.GONE);
			my_qr_code.setVisibility(View.VISIBLE);
			button_scanning.setVisibility(View.VISIBLE);
			// This resets the view to the state onCreate starts in, so the next share sends the
			// user's own code again.
			isShowingOwnCode = true;
			break;
		}
	}
	
	
	
	/*(non-Javadoc)
	 * @see com.mx.talbetia.lord.ui.activity.BaseActivity#onCreate(android.os.Bundle)
	 * 初始化界面
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.store4247.R.layout.qr_code);
		qr_code_view = findViewById(R.id.qr_code_view);
		scrollView = (ScrollView)findViewById(R.id.Scan_results_view);
		my_qr_code = (LinearLayout)findViewById(R.id.my_qr_code);
		resultTextView = (TextView) findViewById(R.id.tv_scan_result);
		qrImgImageView = (ImageView) findViewById(R.id.iv_qr_image);
		qr_theme = (TextView) findViewById(R.id.qr_theme);
		qr_theme.setText("《" + this.getString(com.mx.store4247.R.id.btn_cancel)+ "》");
		button_return = (Button)findViewById(R.id.qr_button_return);
		button_share = (Button)findViewById(R.id.qr_code_share);
		button_scanning = (Button)findViewById(R.id.btn_scan_barcode);
		button_my_qrcode = (Button)findViewById(R.id.btn_scan_my_qrcode);
		//初始化按钮显示
		scrollView.setVisibility(View.GONE);
		button_my_qrcode.setVisibility(View.GONE);
		my_qr_code.setVisibility(View.VISIBLE);
		button_scanning.setVisibility(View.VISIBLE);
		qr_code_view.setBackgroundColor(Database.colorvalue_background_main);
		//设置返回按钮背景
		ServiceDialog.setSDCardBitmap(button_return, "gg_an_1.png", this);
		//设置分享、扫描、我的二维码按钮的背景
		ServiceDialog.setSDCardBitmap(button_share, "gg_an_2.png", this);
		ServiceDialog.setSDCardBitmap(button_scanning, "gg_an_2.png", this);
		ServiceDialog.setSDCardBitmap(button_my_qrcode, "gg_an_2.png", this);
		button_return.setOnClickListener(this);
		button_share.setOnClickListener(this);
		button_scanning.setOnClickListener(this);
		button_my_qrcode.setOnClickListener(this);
		// It must run after iv_qr_image is found above, because createImage writes straight into
		// qrImgImageView.
		createImage();
	}

}
