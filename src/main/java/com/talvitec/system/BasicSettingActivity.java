/*
 * Settings screen with rows for changing the password, checking for an app update and exiting.
 * Exit clears notices, shows the exit dialog and starts a Timer. After DELAY ms the timer task
 * posts ANIMATION to handler, which opens LoginActivity, sends the
 * com.talvitec.system.quiteallactivity broadcast, closes the dialog and finishes this screen. The
 * timer task runs on a background thread, so only the handler touches the UI. The return button
 * opens MainActivity through the private startActivity helper, and Back just finishes.
 */
package com.talvitec.system;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallenor.system.notice.NoticeManager;
import com.obneto.system.update.CheckUpdateApk;
import com.elrotia.system.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 基本设置页面 更新密码 退出 意见反馈
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class BasicSettingActivity extends TopActivity implements
		View.OnClickListener {
	/** 返回 */
	private ImageView backImg;
	/** 更新密码按钮 */
	private RelativeLayout updatePwdLayout;
	/** 退出按钮 */
	private RelativeLayout exitLayout;
	/** 意见反馈按钮 */
	private RelativeLayout feedbackLayout;
	/** 检测更新按钮 */
	private RelativeLayout checkUpdateLayout;
	/** 弹出提示框 */
	private ProgressDialog mDialog;
	/** 计时器任务类 */
	private AnimationTimeTask aniTimeTask;
	/** 设置退出显示时间 */
	private long DELAY = 3000;
	/** 显示等待计时器 */
	private Timer timer;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_setting);
		/** 初始化控件 */
		initView();
	}

	/** 初始化控件 */
	private void initView() {
		backImg = (ImageView) findViewById(R.id.return_btn);
		updatePwdLayout = (RelativeLayout) findViewById(R.id.update_pwd_layout);
		exitLayout = (RelativeLayout) findViewById(R.id.exit_layout);
		feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
		checkUpdateLayout = (RelativeLayout) findViewById(R.id.check_update_layout);
		backImg.setOnClickListener(this);
		updatePwdLayout.setOnClickListener(this);
		exitLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		checkUpdateLayout.setOnClickListener(this);
	}

	private void initTimer(){
		// A second tap within the wait starts the wait again rather than a second exit.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		aniTimeTask = new AnimationTimeTask();
		// With a single delay the task runs once, DELAY (3000) ms after scheduling.
		timer.schedule(aniTimeTask, DELAY);
	}
	private void goBack(){
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goBack();
	}
	/** 页面跳转 */
	@SuppressWarnings("rawtypes")
	private void startActivity(Class cl) {
		// The dialog is closed before leaving so it is not left on a finishing screen.
		dissmiss();
		Intent intent = new Intent();
		intent.setClass(this, cl);
		startActivity(intent);
		// This screen leaves the back stack as soon as the next one starts; the slide animation
		// that follows applies to this transition.
		finish();
		// 页面切换效果，左右切换
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			startActivity(MainActivity.class);
			break;
		case R.id.systemnotice_layout:
			// 进入系统公告
			NoticeManager manager = new NoticeManager();
			manager.clear();
			Intent intent = new Intent(this, NoticeListActivity.class);
			intent.putExtra("noticetype", "SYSTEM");
			startActivity(intent);
			break;
		case R.id.update_pwd_layout:
			// 进入更新密码页面
			startActivity(UpdatePwdActivity.class);
			break;
		case R.id.check_update_layout:
			// 检测版本号
			CheckUpdateApk checkUpdateApk = new CheckUpdateApk(this);
			checkUpdateApk.checkUpdate();
			break;
		case R.id.exit_layout:
			// 显示等待进度条对话框
			NoticeManager mNoticeManager = new NoticeManager();
			mNoticeManager.clear();
			// Any earlier dialog is closed before mDialog is replaced, so a second tap does not
			// leave the first one showing.
			dissmiss();
			showDialog(this);
			// 开始计时任务，DELAY:3秒钟后执行任务
			initTimer();
			break;
		}
	}

	/** 弹出提示框 */
	private void showDialog(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(getResources().getString(R.string.exit_loading));
		mDialog.show();
	}
	/** 关闭提示框 */
	private void dissmiss(){
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer and the task stops a pending exit from firing after this screen is
		// gone; a message already handed to handler is not removed.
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
	
	/** 定时发送退出消息 */
	private class AnimationTimeTask extends TimerTask {
		@Override
		public void run() {
			// This runs on the Timer's thread, so it only posts a message and handler does the
			// screen changes.
			Message msg = handler.obtainMessage(ANIMATION);
			handler.sendMessage(msg);
		}
	}

	/** 退出：跳转登录页面并关闭所有页面 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case ANIMATION:
				Intent intent = new Intent(BasicSettingActivity.this,
						LoginActivity.class);
				BasicSettingActivity.this.startActivity(intent);
				sendBroadcast(new Intent(
						"com.talvitec.system.quiteallactivity"));
				dissmiss();
				BasicSettingActivity.this.finish();
				break;
			}
		}
	};

	/**
	 * The message code shared by AnimationTimeTask and handler, and the only case handler acts on.
	 */
	private static final int ANIMATION = 0x01;
}
