/*
 * Runs as a sticky service that keeps one broadcast receiver registered from onCreate to
 * onDestroy. A LOCATION_RECEIVER broadcast with a "login" extra posts the account and password
 * saved in SPreferencesUtils. connReceiver parses the answer as UserInfo, and only an answer with
 * a username is stored through UserManager and announced on LOGIN_RECEIVER. A failed or unparsable
 * answer is only logged, so screens waiting for a renewed login get no signal.
 */
package com.talvitec.system;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.talvitec.system.common.CommonParam;
import com.talvitec.system.common.SPreferencesUtils;
import com.talvitec.system.conn.ConnectionHelper;
import com.talvitec.system.conn.URLConnectionwrapper;
import com.talvitec.system.json.UserInfo;
import com.talvitec.system.user.UserManager;

/**
 * Renews the session: a LocationReceiver broadcast with the extra "login" logs in again with the
 * saved account, and a LoginReceiver broadcast with "loginsuccess" tells the screens to repeat
 * their request.
 */
public class LocationService extends Service {
	private static final String TAG = "LocationService";

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without this extra are ignored. If no account was ever saved, both
			// getName calls return null and the nulls are passed on as they are.
			if (intent.hasExtra("login")) {
				URLConnectionwrapper.postLoginData(LocationService.this, connReceiver,
						SPreferencesUtils.getName(LocationService.this, "userName"),
						SPreferencesUtils.getName(LocationService.this, "pwd"));
			}
		}
	};

	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {

		@Override
		public void onRequestOk(String result) {
			UserInfo userInfo = null;
			try {
				// Every exception is caught, so an answer such as an error page leaves userInfo
				// null instead of stopping the service.
				userInfo = new Gson().fromJson(result, UserInfo.class);
			} catch (Exception e) {
				Log.e(TAG, "login answer is no user: " + result);
			}
			// A json object without a username, such as a refusal code, parses without error but
			// is still not taken as a login.
			if (userInfo != null && userInfo.username != null) {
				// The raw answer is stored before the broadcast, so receivers that read the
				// current user already find the new one.
				new UserManager().setLoginJson(result);
				Intent intent = new Intent(CommonParam.LOGIN_RECEIVER);
				intent.putExtra("loginsuccess", "loginsuccess");
				sendBroadcast(intent);
			}
		}

		@Override
		public void onRequestError(String result) {
			Log.e(TAG, "login failed");
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(CommonParam.LOCATION_RECEIVER));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed. The start
		// intent is not used.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
