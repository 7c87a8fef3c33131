package com.mx.talbetia.lord.common.util.photoViewUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The avatar cropper: a square frame across the view's width, less the horizontal padding on each
 * side, over a picture that can be dragged and pinched but always covers the frame; clip() gives
 * what lies inside the frame.
 */
public class ClipZoomImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint();
	private final ScaleGestureDetector scaleDetector;
	private int horizontalPadding;
	private float lastX, lastY;

	public ClipZoomImageView(Context context) {
		this(context, null);
	}

	public ClipZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				cover();
				return true;
			}
		});
	}

	/** The space left and right of the frame, in dp. */
	public void setHorizontalPadding(int padding) {
		horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, getResources().getDisplayMetrics());
		fit();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private RectF frame() {
		float size = getWidth() - 2 * horizontalPadding;
		float top = (getHeight() - size) / 2;
		return new RectF(horizontalPadding, top, horizontalPadding + size, top + size);
	}

	private RectF picture() {
		Drawable drawable = getDrawable();
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	/** The picture's centre on the frame's, scaled to just cover it. */
	private void fit() {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF frame = frame();
		float scale = Math.max(frame.width() / drawable.getIntrinsicWidth(), frame.height() / drawable.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(frame.centerX() - drawable.getIntrinsicWidth() * scale / 2,
				frame.centerY() - drawable.getIntrinsicHeight() * scale / 2);
		setImageMatrix(matrix);
	}

	/** Scales up and moves the picture back where it leaves part of the frame uncovered. */
	private void cover() {
		RectF frame = frame();
		RectF picture = picture();
		float scale = Math.max(frame.width() / picture.width(), frame.height() / picture.height());
		if (scale > 1) {
			matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
			picture = picture();
		}
		float dx = picture.left > frame.left ? frame.left - picture.left : picture.right < frame.right ? frame.right - picture.right : 0;
		float dy = picture.top > frame.top ? frame.top - picture.top : picture.bottom < frame.bottom ? frame.bottom - picture.bottom : 0;
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return true;
		}
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			cover();
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	/** Dims what lies outside the frame and outlines it. */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF frame = frame();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xAA000000);
		canvas.drawRect(0, 0, getWidth(), frame.top, paint);
		canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFFFFFFF);
		canvas.drawRect(frame, paint);
	}

	/** The picture inside the frame, or null when there is none. */
	public Bitmap clip() {
		Drawable drawable = getDrawable();
		RectF frame = frame();
		if (drawable == null || frame.width() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap((int) frame.width(), (int) frame.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-frame.left, -frame.top);
		canvas.concat(matrix);
		drawable.draw(canvas);
		return bitmap;
	}
}
