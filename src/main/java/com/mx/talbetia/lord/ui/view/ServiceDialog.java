/*
 * Static helpers shared by the screens, keeping no state of their own. Network pictures go through
 * the application's shared image loader. Skin pictures are read from a "skin" folder under the
 * app's external files, and two overloads report whether one was found. The class also holds a tap
 * animation, a customer-service dialog that leads on to the dialer, map and dialer intents, and a
 * few conversions for dp, time and phone text.
 */
package com.mx.talbetia.lord.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.store4247.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shared view helpers: pictures, the store's skin files, the click animation, the customer-service
 * dialog, calls and maps, and text formats.
 */
public class ServiceDialog {

	/** Loads a picture from the network into the view. */
	public static void setPicture(String url, ImageView imageView, ImageView.ScaleType scaleType) {
		imageView.setScaleType(scaleType);
		// The loader and its display options are shared through MyApplication, so every picture
		// uses the same settings.
		MyApplication.getInstance().imageLoader.displayImage(url, imageView, MyApplication.getInstance().options);
	}

	/** A skin file of the store, kept in the app's external files under "skin". */
	private static Bitmap skin(String fileName, Context context) {
		// getExternalFilesDir returns null when external storage is not available. That case, a
		// missing file and a file that cannot be decoded all give null.
		File dir = context.getExternalFilesDir("skin");
		File file = dir == null ? null : new File(dir, fileName);
		return file != null && file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/**
	 * Shows the skin file in the view. Returns true when there is none, so the caller shows its
	 * bundled picture.
	 */
	public static boolean setSDCardBitmap(ImageView imageView, String fileName, ImageView.ScaleType scaleType,
			Context context) {
		Bitmap bitmap = skin(fileName, context);
		if (bitmap == null) {
			// The result is inverted: true means "nothing shown, fall back", and false means the
			// skin is in place.
			return true;
		}
		imageView.setScaleType(scaleType);
		imageView.setImageBitmap(bitmap);
		return false;
	}

	/** Uses the skin file, if there is one, as the view's background; returns true when there is none. */
	public static boolean setSDCardBitmap(View view, String fileName, Context context) {
		Bitmap bitmap = skin(fileName, context);
		if (bitmap != null) {
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
		}
		// On true, the view's background is left as it was.
		return bitmap == null;
	}

	/** The view shrinks to scale and back when it is tapped. */
	public static void ButtonClickZoomInAnimation(View view, float scale) {
		// Scales around the view's center. Each half takes 100 ms, and the reverse repeat brings
		// it back, so a scale of 0.9 shrinks the view to 90 % and restores it within 200 ms.
		ScaleAnimation animation = new ScaleAnimation(1f, scale, 1f, scale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(100);
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(animation);
	}

	/** The store's phone and address, with a button that calls it. */
	public static void CustomerServiceDialog(final Context context, final String phone, String address) {
		// The phone number and the address are on separate lines. Cancel only closes the dialog.
		new AlertDialog.Builder(context).setTitle(context.getString(R.string.customer_service))
				.setMessage(phone + "\n" + address)
				.setPositiveButton(context.getString(R.string.call), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Leads to the dialer with the number filled in. Nothing is called until
						// the user confirms there.
						CallPhone(context, phone);
					}
				}).setNegativeButton(context.getString(R.string.cancel), null).show();
	}

	/** Opens the map at the address. */
	public static void CallMap(Context context, String address) {
		// The 0,0 point with a q query asks the map app to search for the address. Encoding keeps
		// spaces and signs such as & from breaking the URI.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
	}

	/** Opens the dialer with the number. */
	public static void CallPhone(Context context, String phone) {
		// ACTION_DIAL opens the dialer with the number already in it, but does not place the call
		// itself.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5 + 0.5
		// = 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** A time in seconds since 1970 as "yyyy-MM-dd HH:mm". */
	public static String timesOne(String seconds) {
		// Parsed as a double, so fractional seconds are accepted. It is multiplied by 1000 to get
		// milliseconds, and formatted in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((long) (Double.parseDouble(seconds) * 1000)));
	}

	/** A phone number with its middle four digits hidden. */
	public static String dosubtext(String phone) {
		// Text shorter than 11 characters is returned unchanged. Otherwise, characters 3 to 6 are
		// replaced, so "12345678901" becomes "123****8901".
		return phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
	}
}
