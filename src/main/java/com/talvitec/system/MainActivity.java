/*
 * Home screen after login. It shows the current user's department and name, registers the company
 * push alias, and opens the feature screens from its buttons. It also makes two kinds of server
 * call: an attendance check-in parsed as a ResultInfo code, and a location submission. For the
 * submission, a confirmation dialog starts a Baidu location client, the listener stops it after
 * one fix and posts the coordinates, and the reply is compared as plain text. The two calls share
 * mDialog. The onClick flag keeps a new location request from starting while a submission is still
 * pending.
 */
package com.talvitec.system;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.rallenor.system.notice.NoticeManager;
import com.obneto.system.update.CheckUpdateApk;
import com.talvitec.system.common.Utils;
import com.talvitec.system.conn.ConnectionHelper;
import com.talvitec.system.conn.URLConnectionwrapper;
import com.talvitec.system.json.ResultInfo;
import com.talvitec.system.json.UserInfo;
import com.talvitec.system.user.UserManager;
import com.umeng.analytics.MobclickAgent;
import com.elrotia.system.R;

import java.util.HashSet;
import java.util.Set;

public class MainActivity extends TopActivity implements View.OnClickListener {
	private static final String TAG = "MainActivity";
	private UserInfo userInfo;
	private ProgressDialog mDialog;
	private ResultInfo result;
	private String employeeName;
	private TextView userNameText;
	private TalvitecApplication application;

	/**
	 * Receiver for the attendance request only. Location replies go to connLocationReceiver.
	 */
	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {
		
		@Override
		public void onRequestOk(String result) {
			dissmiss();
			if (result != null && result.length() > 0) {
				parseJsonData(result);
			}
		}
		
		@Override
		public void onRequestError(String result) {
			dissmiss();
			Utils.showLongToast(MainActivity.this, "打卡失败！");
		}
	};
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * 0 means idle and 1 means a location post is in flight. It is set in getLocationData and
	 * reset by both connLocationReceiver callbacks. The confirmation dialog checks it.
	 */
	private int onClick = 0; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		init();
		CheckUpdateApk checkupdate = new CheckUpdateApk(this);
		checkupdate.checkUpdate();
	}
	
	
	/**
	 * The notice badge is hidden when the stored count is 0 and shown for any other value. The
	 * check runs on every resume, so it reflects notices read on other screens.
	 */
	@Override
	public void onResume()
	{
	    super.onResume();
	    MobclickAgent.onResume(this);
	    NoticeManager manager = new NoticeManager();
	    int count = manager.readNoticeCount();
	    if(count == 0)
	    	findViewById(R.id.tv_noticenumber).setVisibility(View.GONE);
	    else
	    	findViewById(R.id.tv_noticenumber).setVisibility(View.VISIBLE);
	}
	@Override
	public void onPause() 
	{
	    super.onPause();
	       MobclickAgent.onPause(this);
	}
	
	/**
	 * The user comes from UserManager, not from the intent extra sent by the login screen. If no
	 * user is stored, the name label and push registration are skipped. setJPushTag relies on this
	 * non-null check.
	 */
	private void init() {
		userNameText = (TextView) findViewById(R.id.user_name_text);
		TextView tv_notice = (TextView) findViewById(R.id.tv_shortnotice);
		tv_notice.setMovementMethod(ScrollingMovementMethod.getInstance()); 
		application = (TalvitecApplication) getApplication();
		UserManager userManager = new UserManager();
		userInfo = userManager.getCurrentUserInfo();
		if (userInfo != null) {
			employeeName = userInfo.employeeName;
			userNameText.setText(userInfo.departmentName + "-" + employeeName);
			setJPushTag();
		}
	}
	
	/**
	 * Re-reads the current user when the activity is brought back with a new intent.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		init();
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imv_mylocation:
			startActivity(MyLocationActivity.class);
			break;
		case R.id.work_report:
			startActivity(WorkReportActivity.class);
			break;
		case R.id.report_search:
			startActivity(WorkReportSearchActivity.class);
			break;
		case R.id.my_report:
			startActivity(ReportSearchActivity.class);
			break;
		case R.id.imv_notice: {
			Intent intent = new Intent(MainActivity.this, NoticeListActivity.class);
			intent.putExtra("noticetype", "COMPANY");
			startActivity(intent);
			break;
		}
		case R.id.imv_mycontact:
			startActivity(AddressBookActivity.class);
			break;
		case R.id.basic_setting:
			startActivity(BasicSettingActivity.class);
			break;
		case R.id.location_switch_img:
			dialog();
			break;
		case R.id.location_search_img:
			startActivity(LocationSearchActivity.class);
			break;
		case R.id.attendance:
			postAttendanceData();
			break;
		}
	}

	private void showDialog(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(getResources().getString(R.string.loading));
		mDialog.show();
	}

	/**
	 * The request is keyed by userInfo.employeeId. Its reply comes back through connReceiver.
	 */
	private void postAttendanceData() {
		showDialog(this);
		URLConnectionwrapper.postAttendanceData(this,
				connReceiver, userInfo.employeeId);
	}

	/**
	 * Any exception thrown while parsing is caught and shown as the failure toast. For
	 * {"result":-3} the already-checked-in toast appears. Codes other than -3, -2 and 1 show
	 * nothing.
	 */
	private void parseJsonData(String jsonData) {
		Gson gson = new Gson();
		try
		{

			result = gson.fromJson(jsonData, ResultInfo.class);
			if (result == null) {
				Log.e(TAG,
						"onRequestOk(), but reportObjInfos result from JSON is null");
			} else {

				switch (result.result) {
				case -3:
					Utils.showLongToast(this, "您今天已经打过卡了！");
					break;
				case -2:
					Utils.showLongToast(this, "打卡失败！");
					break;
				case 1:
					Utils.showLongToast(this, "您已经打卡！");
					break;
				}

			}
		}catch(Exception e)
		{
			Utils.showLongToast(this, "打卡失败！");
		}

	}

	/**
	 * Overload that opens a screen by class with an empty intent. The menu cases use it.
	 */
	private void startActivity(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
	}

	private void dissmiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	/**
	 * Only the confirm button acts. It starts a new fix only while onClick is 0, so a tap while a
	 * post is pending is ignored.
	 */
	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认提交你当前的位置信息?");

		builder.setTitle("提示");

		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Log.d(TAG, "196 onClick: "+onClick);
						if(onClick == 0)
							startLocation();
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();

	}
	
	/**
	 * A new client is built on every confirmation. It uses GPS, the bd09ll coordinate type and
	 * address lookup, and it is started before requestLocation asks for a fix.
	 */
	private void startLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		mLocClient.requestLocation();
	}

	/**
	 * Sets onClick to 1 only at this point, when the post is sent, not when the location request
	 * begins.
	 */
	private void getLocationData(String employeeId,  String lon,String lat,String address) {
		showDialog(this);
		onClick =1;
		URLConnectionwrapper.postLocationSubmitData(this, connLocationReceiver, employeeId, lon, lat, address);
	}
	
	private ConnectionHelper.RequestStateReceiver connLocationReceiver = new ConnectionHelper.RequestStateReceiver() {
		
		@Override
		public void onRequestOk(String result) {
			dissmiss();
			onClick = 0;
			if (result != null && result.length() > 0) {
				parseLocationJsonData(result);
			}
		}
		
		@Override
		public void onRequestError(String result) {
			dissmiss();
			onClick = 0;
			Utils.showLongToast(MainActivity.this, getString(R.string.net_load_err));
		}
	};
	
	/**
	 * The reply is compared as exact text, not parsed as JSON. Only "1" counts as success, so
	 * "-1", "-2", or a padded value such as " 1" all show the error toast.
	 */
	private void parseLocationJsonData(String jsonData) {

		if (jsonData == null)
		{
			Log.e(TAG, "onRequestOk(), but reportObjInfos result from JSON is null");
			Utils.showLongToast(this, getString(R.string.net_load_err));
		}
		else if ("1".equals(jsonData))
		{
			Utils.showLongToast(this, getString(R.string.net_load_ok));
			Log.d(TAG, "upload location success !!! ");
		} else if ("-1".equals(jsonData))
		{
			Utils.showLongToast(this, getString(R.string.net_load_err));
			Log.d(TAG, "upload location failure !!! ");
		} else if ("-2".equals(jsonData)) {
			Utils.showLongToast(this, getString(R.string.net_load_err));
			Log.d(TAG, "upload location failure !!! ");
		}
		else
		{
			Utils.showLongToast(this, getString(R.string.net_load_err));
			Log.d(TAG, "login time out !!! ");
		}
	}
	
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// One fix a confirmation: the client is stopped once it answers.
			mLocClient.stop();
			if (location != null) {
				// The employee id is read from userInfo at the moment of the fix. Coordinates are
				// sent as their String.valueOf text.
				String employeeId = userInfo.employeeId;
				String addr = location.getAddrStr();
				double latitude = location.getLatitude();
				double lontitude = location.getLongitude();
				String lat = String.valueOf(latitude);
				String lon = String.valueOf(lontitude);
				Log.d(TAG, "lat: " + lat + " ,lon: " + lon);

				// 4.9E-324 (Double.MIN_VALUE) marks a failed location fix
				if (!"4.9E-324".equals(lat)) {
					getLocationData(  employeeId, lon, lat, addr);
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
 /**
  * For companyId 12 the alias becomes "COMPANY12", with the single tag SYSTEM_NOTIFICATION. A
  * toast appears only when registration fails.
  */
 private void setJPushTag()
	{
		Set<String> set = new HashSet<String>();
		set.add("SYSTEM_NOTIFICATION");
		JPushInterface.setAliasAndTags(this, "COMPANY" + userInfo.companyId, set , new TagAliasCallback(){
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				
				Log.d(TAG, "jpush:setAlias:" + responseCode + " "+  alias);
				if(responseCode != 0){
				 
					Toast.makeText(getApplicationContext(), "JPUSH绑定失败,可能导致您无法接收到系统通知", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
