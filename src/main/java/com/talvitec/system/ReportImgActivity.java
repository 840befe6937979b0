/*
 * Shows a single report image passed in the "imgUrl" extra, with a loading dialog that stays up
 * for a fixed time. init shows the dialog and schedules a one-shot TimerTask. After DELAY the task
 * posts ANIMATION to handler, which closes the dialog on the main thread. The return button, the
 * back key and onDestroy all close the dialog as well. Analytics are told about each resume and
 * pause.
 */
package com.talvitec.system;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.talvitec.system.common.Utils;
import com.umeng.analytics.MobclickAgent;
import com.elrotia.system.R;

import java.util.Timer;
import java.util.TimerTask;

public class ReportImgActivity extends TopActivity implements View.OnClickListener {

	private static final String TAG = "ReportImgActivity";

	private ImageView reportImg;
	private ImageView backImg;

	private String imgUrl;
	private Timer timer;
	private AnimationTimeTask aniTimeTask;
	/**
	 * The dialog stays up for 2000 ms whether or not the image has finished loading.
	 */
	private long DELAY = 2000;
	/**
	 * Message code that handler turns into closing the dialog.
	 */
	private static final int ANIMATION = 1;
	private ProgressDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_img);

		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {
		// The dialog is shown before the timer starts, so the timed close always has something to
		// dismiss.
		showDialog(this);
		// dismiss the loading dialog after DELAY
		initTimer();
		
		reportImg = (ImageView) findViewById(R.id.report_img);
		backImg = (ImageView) findViewById(R.id.return_btn);
		reportImg.setOnClickListener(this);
		backImg.setOnClickListener(this);

		// Without extras or an "imgUrl" key, the image view keeps its layout default, and the
		// dialog still closes after DELAY.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("imgUrl")) {
				imgUrl = bundle.getString("imgUrl");
				reportImg.setScaleType(ImageView.ScaleType.FIT_XY);
				reportImg.setTag(imgUrl);
				Utils.loadRoundCornerIcon(reportImg, imgUrl, 0, 0);
			}
		}
	}

	public void loadImage(Context context, ImageView img, String url) {

		if (img != null) {
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setTag(url);
			// The target width is 48 dp in pixels; at density 2.0 that is 96.
			int ICON_TARGET_WITDH = (int) (48 * context.getResources()
					.getDisplayMetrics().density);
			Utils.loadRoundCornerIcon(img, url, ICON_TARGET_WITDH, 0);
		}

	}


	@Override
	public void onClick(View view) {
		// Taps on the report image fall to the default case and do nothing.
		switch (view.getId()) {
		case R.id.return_btn:
			goBack();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity; goBack also closes the dialog.
		super.onBackPressed();
		goBack();
	}

	private void showDialog(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(getResources()
	            .getString(R.string.loading));
		mDialog.show();
	}

	private void dissmiss() {
		if(mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
	}
	
	private void goBack() {		
		dissmiss();		
		finish();		
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case ANIMATION:			
				dissmiss();			
				break;
			}
		}
	};
	private class AnimationTimeTask extends TimerTask {		
		@Override
		public void run() {

			Message msg = handler.obtainMessage(ANIMATION);
			handler.sendMessage(msg);

		}

	}
	
	private void initTimer() {
		timer = new Timer();
		aniTimeTask = new AnimationTimeTask();
		// Scheduled once with no period, so ANIMATION is sent at most once.
		timer.schedule(aniTimeTask, DELAY);

	}
		
	/**
	 * The progress dialog closes with the screen. Cancelling stops a pending task from sending
	 * ANIMATION after destruction. A message already
	 * queued still reaches dissmiss, which checks isShowing.
	 */
	@Override
	protected void onDestroy() {
		dissmiss();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (aniTimeTask != null) {
			aniTimeTask.cancel();
			aniTimeTask = null;
		}
		super.onDestroy();
	}
}
