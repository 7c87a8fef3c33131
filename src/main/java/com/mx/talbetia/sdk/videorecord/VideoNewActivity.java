/*
 * The recorder field doubles as the state: null means idle, so one click on the record view starts
 * recording and the next stops it. start names a file after the current time in the app's external
 * files folder, or the internal one if that is missing, then configures MediaRecorder and starts
 * it. stop finishes the file and passes its path on. Any failure releases the recorder and returns
 * to idle, and onPause does the same, so the camera and microphone are freed.
 */
package com.mx.talbetia.sdk.videorecord;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.store4247.R;

import java.io.File;

/**
 * Records the video of a share post: the camera's picture in the preview, the record button
 * starts MediaRecorder on an .mp4 file and stops it, and the file goes to VideoActivity ("path")
 * for the text and the upload. Extras cid, bid and token are kept in DisplayUtil.
 */
public class VideoNewActivity extends BaseActivity implements View.OnClickListener {

	private SurfaceView preview;
	private TextView record;
	private MediaRecorder recorder;
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_new_layout);
		DisplayUtil.cid = getIntent().getStringExtra("cid");
		DisplayUtil.bid = getIntent().getStringExtra("bid");
		DisplayUtil.token = getIntent().getStringExtra("token");
		preview = (SurfaceView) findViewById(R.id.video_new_preview);
		record = (TextView) findViewById(R.id.video_new_record);
		record.setOnClickListener(this);
		findViewById(R.id.video_new_cancel).setOnClickListener(this);
		// Asks for camera and microphone access at runtime on API 23 and later. The answer is not
		// awaited, so start can still fail and show the failure toast.
		if (Build.VERSION.SDK_INT >= 23) {
			requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, 1);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.video_new_cancel) {
			finish();
		} else if (recorder == null) {
			start();
		} else {
			stop();
		}
	}

	private void start() {
		// The millisecond time stamp in the name gives each recording its own file.
		file = new File(getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir(), "sun_" + System.currentTimeMillis() + ".mp4");
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs its calls in this order: sources, then output format, then
			// encoders and output file, then prepare and start. A different order makes the calls
			// throw.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setOutputFile(file.getPath());
			// The recorder draws its camera preview on the activity's surface.
			recorder.setPreviewDisplay(preview.getHolder().getSurface());
			recorder.prepare();
			recorder.start();
			record.setText(R.string.video_new_stop);
		} catch (Exception e) {
			recorder.release();
			recorder = null;
			Toast.makeText(this, R.string.video_new_failed, Toast.LENGTH_SHORT).show();
		}
	}

	private void stop() {
		try {
			// stop throws a RuntimeException when no valid data was recorded, for example when it
			// is called right after start; the half-written file is then deleted and the button
			// reads record again.
			recorder.stop();
			Intent intent = new Intent(this, VideoActivity.class);
			intent.putExtra("path", file.getPath());
			startActivity(intent);
			finish();
		} catch (RuntimeException e) {
			file.delete();
			record.setText(R.string.video_new_record);
			Toast.makeText(this, R.string.video_new_failed, Toast.LENGTH_SHORT).show();
		} finally {
			// Runs on both paths, so the recorder is released once and the next click starts a new
			// recording.
			recorder.release();
			recorder = null;
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen while recording drops the recording without calling stop.
		if (recorder != null) {
			recorder.release();
			recorder = null;
			record.setText(R.string.video_new_record);
		}
		super.onPause();
	}
}
