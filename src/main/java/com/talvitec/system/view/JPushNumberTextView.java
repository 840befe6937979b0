/*
 * Shows the notice count read from NoticeManager as text, and hides itself when the count is zero.
 * A receiver registered while the view is attached rereads the count whenever a "numberchange"
 * broadcast arrives, and detaching unregisters it. The text stays unset until the first broadcast.
 */
package com.talvitec.system.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rallenor.system.notice.NoticeManager;

public class JPushNumberTextView extends TextView{

	public final static String action_numberchange = "numberchange";
	private IntentFilter mFilter = new IntentFilter();
	NoticeManager mNoticeManager = new NoticeManager();
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int count = mNoticeManager.readNoticeCount();
			JPushNumberTextView.this.setText(""+count);
			// GONE rather than INVISIBLE, so a zero count also frees the badge's layout space.
			JPushNumberTextView.this.setVisibility((count==0)?GONE:VISIBLE);
			 }
			
		};
		
	public JPushNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registration in onAttachedToWindow; unregistering a receiver that was
		// never registered throws.
		getContext().unregisterReceiver(mReceiver);
	}



	public JPushNumberTextView(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		mFilter.addAction(action_numberchange);
		getContext().registerReceiver(mReceiver,mFilter);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	}

}
