/*
 * Shows up to three company notice titles that scroll upward in turn and pause as each one reaches
 * the vertical middle. A click opens NoticeListActivity for type "COMPANY". Attaching registers a
 * login receiver, requests notices unless some are loaded, and starts a handler loop that lowers
 * starty by one pixel every 20 ms and redraws. onRequestOk fills txtlist, and onDraw trims and
 * measures it once before drawing from starty. A request error or a "loginsuccess" broadcast posts
 * LOGIN to mHandler, which requests again.
 */
package com.talvitec.system.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.talvitec.system.NoticeListActivity;
import com.talvitec.system.conn.ConnectionHelper;
import com.talvitec.system.conn.URLConnectionwrapper;
import com.talvitec.system.json.SystemNotice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerticalTextView extends TextView implements View.OnClickListener,ConnectionHelper.RequestStateReceiver {
	/**
	 * Titles to draw, cut to fit the width on first draw; txtwidthlist holds each title's pixel
	 * width at the same index.
	 */
	private ArrayList<String> txtlist = new ArrayList<String>();
	private ArrayList<Integer> txtwidthlist = new ArrayList<Integer>();
	
	private Paint txtPaint = new Paint();
	/**
	 * False until onDraw has sized the paint and trimmed the titles of the current list.
	 */
	private boolean processtxt = false;
	/**
	 * Baseline of the first title in pixels; each handler tick lowers it by one, so the text moves
	 * up.
	 */
	private int starty = 0;
	private int linespace = 0;
	private Rect txtRect = new Rect();
	private boolean loadsucess = false;
	
	private final int LOGIN = 1;
	
	private LoginReceiver receiver = new LoginReceiver();

	public VerticalTextView(Context context) {
		super(context);
		iniView();
	}

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView();
	}
	
	private void iniView(){
		txtlist.clear();
		txtwidthlist.clear();
		txtPaint.setColor(0xeeffffff);
		txtPaint.setAntiAlias(true);
		this.setOnClickListener(this);
	}    

	/**
	 * dispatchMessage is overridden, so every message, whatever its what, lowers starty and
	 * schedules the next one 20 ms later; the loop runs until its messages are removed.
	 */
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			starty--;
			invalidate();
			handler.sendEmptyMessageDelayed(0, 20);
		}
	};
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(receiver);
		// Stops the self-rescheduling scroll loop, and a retry that is still to come; the next
		// attach requests again while nothing is loaded.
		handler.removeMessages(0);
		mHandler.removeMessages(LOGIN);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter("com.talvitec.system.LocationService.LoginReceiver");
		getContext().registerReceiver(receiver, filter);
		
		// Notices once loaded are kept, so a reattach requests them only while none are loaded.
		if(!loadsucess){
			URLConnectionwrapper.postGetSystemNotice(getContext(), this,
															1,
															"COMPANY",
															3);
		}
		// Starts the scroll loop after 100 ms; until notices load, onDraw returns early, so those
		// ticks only change starty, which is reset once measuring runs.
		handler.sendEmptyMessageDelayed(0, 100);
	}

	

	@Override
	protected void onDraw(Canvas canvas) {
		if(!loadsucess || txtlist.size() == 0 ){
			return;
		}
		
		if(!processtxt){
			// Text is two thirds of the view height and the line gap half of it; a 60 px view
			// gives 40 px text, a 30 px gap and a first baseline at 90 px, below the bottom edge.
			txtPaint.setTextSize((float) (getHeight()/1.5));
			linespace = getHeight()/2;
			for(int i=0;i<txtlist.size();i++){
				String str = txtlist.get(i);
				// Drops the last character until the title fits; an empty string measures 0, so
				// the loop ends.
				while(txtPaint.measureText(str)>getWidth()){
					str = str.substring(0, str.length()-1);
				}
				txtlist.set(i, str);
				txtwidthlist.set(i,(int) txtPaint.measureText(txtlist.get(i)));
			}
			processtxt = true;
			starty = (int) (1.5*getHeight());
		}
		int y = starty;
		for(int i=0;i<txtlist.size();i++){
			int x = (getWidth()- txtwidthlist.get(i))/2;
			canvas.drawText(txtlist.get(i), x, y, txtPaint);
			txtPaint.getTextBounds(txtlist.get(i), 0, txtlist.get(i).length(), txtRect);
			// When a baseline lands exactly on the centred position, the next tick is delayed 5 s
			// so the title stays readable; with height 60 and bounds 28 high the pause comes at y
			// = 44, which the one-pixel steps hit exactly.
			if(y == (getHeight() + txtRect.height()) / 2){
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 5000);
			}
			y += linespace+txtRect.height();
		}
		// y minus one step is the last title's baseline; once it has moved above the top, starty
		// resets and the list scrolls in again from below.
		if (y - (linespace+txtRect.height()) < 0) {
			starty = (int) (1.5*getHeight());
		}
	}
	
	@Override
	public void onClick(View v) {
		// Opens the notice list with the same "COMPANY" type this view requests.
		Intent intent = new Intent();
		intent.setClass(getContext(), NoticeListActivity.class);
		intent.putExtra("noticetype", "COMPANY");
		getContext().startActivity(intent);
	}

	@Override
	public void onRequestOk(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			// A result of "0000" sends a login broadcast and leaves the notices as they are; any
			// other result is read as a notice list under "data".
			if(obj.getString("result").equals("0000")){
				//success
				Intent intent = new Intent();
				intent.setAction("com.talvitec.system.LocationService.LocationReceiver");
				intent.putExtra("login", "login");
				getContext().sendBroadcast(intent);
			}else{
				JSONArray arry = obj.getJSONArray("data");
				int len = arry.length();
				// A second answer, as after a login, replaces the notices and is measured again.
				txtlist.clear();
				txtwidthlist.clear();
				processtxt = false;
				// At most three titles are kept; widths start at 0 and are set on the next draw.
				for (int i = 0; i < len && i < 3; i++) {
					SystemNotice notice = new SystemNotice();
					JSONObject noticeObj = arry.getJSONObject(i);
					notice.id = noticeObj.getInt("id");
					notice.title = noticeObj.getString("title");
					notice.createTime = noticeObj.getString("createTime");
					txtlist.add(notice.title);
					txtwidthlist.add(0);
				}
				loadsucess = true;
			}
		} catch (JSONException e) {
			// Parse errors are only logged, and no retry is posted for them.
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestError(String result) {
		// Retries 5 s later while the view is attached; onDetachedFromWindow drops the retry.
		mHandler.sendEmptyMessageDelayed(LOGIN, 5000);
	}
	
	
	private class LoginReceiver extends BroadcastReceiver {

		public LoginReceiver() {

		}

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.talvitec.system.LocationService.LoginReceiver".equals(action)) {
				Bundle bundle = intent.getExtras();
				// Only a broadcast carrying the loginsuccess extra triggers a new request.
				if (bundle != null && bundle.containsKey("loginsuccess")) {
					Message msg = mHandler.obtainMessage(LOGIN);
                    mHandler.sendMessage(msg);
				}
			}
		}

	}
	
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN:
				URLConnectionwrapper.postGetSystemNotice(getContext(), VerticalTextView.this,
						1,
						"COMPANY",
						3);
				break;
			}
		}
	};

	

}
