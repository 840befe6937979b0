/*
 * Base activity whose subclasses all close together when the
 * "com.talvitec.system.quiteallactivity" broadcast is sent, and which reports resume and pause to
 * the push SDK while keeping TalvitecApplication.inApp up to date.
 */
package com.talvitec.system;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

public class TopActivity extends Activity {
	
	
	private BroadcastReceiver mQuiteReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Each live subclass instance gets its own copy of this receiver, so one broadcast
			// finishes all of them.
			finish();
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter("com.talvitec.system.quiteallactivity");
		// Subclasses must call super.onCreate and super.onDestroy, or this registration and its
		// unregistration will not pair up.
		registerReceiver(mQuiteReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mQuiteReceiver);
	}

	protected void onResume() {		
		super.onResume();		
		JPushInterface.onResume(this);	
		// getInstance is non-null here because the application sets it in attachBaseContext.
		TalvitecApplication.getInstance().inApp = true;
	}
	
	protected void onPause() {		
		super.onPause();		
		JPushInterface.onPause(this);	
		TalvitecApplication.getInstance().inApp = false;
	}
}
