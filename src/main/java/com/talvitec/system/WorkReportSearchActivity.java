/*
 * Searches work reports by employee name for the logged-in user and lists the matches. Tapping a
 * match opens WorkReportSearchDetailActivity for that employee, and the my-report row opens it for
 * the user's own employeeId. onCreate finishes at once if UserManager has no current user;
 * otherwise initView registers LoginReceiver and runs a first search with the box's current text.
 * Each search goes through searchOthersReports to URLConnectionwrapper, and connReceiver closes
 * the dialog and hands the body to parseJsonData. A reply that is not a list and carries result
 * code "0000" sends a login broadcast; a later loginsuccess broadcast makes LoginReceiver post
 * LOGIN to mHandler, which repeats the search.
 */
package com.talvitec.system;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvitec.system.common.Utils;
import com.talvitec.system.common.WorkReportSearchAdapter;
import com.talvitec.system.conn.ConnectionHelper;
import com.talvitec.system.conn.URLConnectionwrapper;
import com.talvitec.system.json.ReportSearchInfo;
import com.talvitec.system.json.Result;
import com.talvitec.system.json.UserInfo;
import com.talvitec.system.user.UserManager;
import com.umeng.analytics.MobclickAgent;
import com.elrotia.system.R;

import java.util.ArrayList;
import java.util.List;

public class WorkReportSearchActivity extends TopActivity implements View.OnClickListener{
	private static final String TAG = "WorkReportSearchActivity";
	/**
	 * The message code for mHandler; LoginReceiver sends it after a successful login.
	 */
	private static final int LOGIN = 0;
	private ListView listView;
	private ProgressDialog mDialog;
	private WorkReportSearchAdapter adapter;
	/**
	 * parseJsonData replaces this list object rather than refilling it, and itemClickListener
	 * indexes into whatever object the field holds at that moment.
	 */
	private ArrayList<ReportSearchInfo> list = new ArrayList<ReportSearchInfo>();
	private ImageView backImg;
	private ImageView searchImg;
	private RelativeLayout myReport;
	private String keyword;
	private EditText searchEdit;
	private TalvitecApplication application;
	private UserInfo mUserInfo;
	/**
	 * Copied from the logged-in user's info in initView and sent with every search request.
	 */
	private String employeeId;
	private LoginReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_report_search);
		UserManager userManager = new UserManager();
		mUserInfo = userManager.getCurrentUserInfo();
		// Without a current user the activity closes before initView runs, so no views are bound,
		// no receiver is registered and no request is sent.
		if(mUserInfo == null) {
			finish();
		}else {
			initView();
		}

	}
	
	private void initView() {
		application = (TalvitecApplication)getApplication();
		backImg = (ImageView)findViewById(R.id.others_return_btn);
		myReport = (RelativeLayout)findViewById(R.id.myreport_layout);
		searchEdit = (EditText)findViewById(R.id.search_editText);
		searchImg = (ImageView)findViewById(R.id.search_btn);
		listView = (ListView)findViewById(R.id.search_listview);
		listView.setOnItemClickListener(itemClickListener);
		searchImg.setOnClickListener(this);
		myReport.setOnClickListener(this);
		backImg.setOnClickListener(this);
		adapter = new WorkReportSearchAdapter(this, list);
		listView.setAdapter(adapter);
		// searchOthersReports never shows the dialog itself, so every caller shows it first;
		// connReceiver dismisses it.
		showDialog(this);
		// The null check prevents a second registration if initView runs again.
		if(receiver == null) {
			receiver = new LoginReceiver();
			IntentFilter filter=new IntentFilter("com.talvitec.system.LocationService.LoginReceiver");
			registerReceiver(receiver, filter);
		}
		employeeId = mUserInfo.employeeId;
		searchOthersReports();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void goBack() {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// The framework's back handling runs first, then goBack calls finish.
		super.onBackPressed();
		goBack();
	}
	
	private void showDialog(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(getResources().getString(R.string.loading));
		mDialog.show();
	}
	
	private void dissmiss() {
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	private void workReportSearchData(String employeeName) {
		// Only posts the request; the reply arrives in connReceiver, which expects the dialog to
		// be already showing.
		URLConnectionwrapper.postWorkReportSearchData(this, connReceiver, employeeId, employeeName);
	}
	
	private void parseJsonData(final String jsonData) {
		Gson gson = new Gson();
		// Empties the list the current adapter holds, before any parsing.
		list.clear();
		try {
			// The list is replaced, not filled in. itemClickListener reads the new object, so the
			// adapter has to be rebuilt around it.
			list = gson.fromJson(jsonData, new TypeToken<List<ReportSearchInfo>>(){}.getType());
			// If Gson yields null, the field is null and the old adapter keeps showing the emptied
			// old list.
			if (list == null) {
				Log.e(TAG, "onRequestOk(), but mLocationInfo result from JSON is null");
			} else {
				adapter = new WorkReportSearchAdapter(this, list);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// list is still the adapter's, now empty.
			adapter.notifyDataSetChanged();
			// Any body that is not a JSON array of ReportSearchInfo ends up here and is read as a
			// Result instead.
			Result result = Result.parse(jsonData);
			if (result == null) {
				Log.e(TAG, "onRequestOk(), but reportObjInfos result from JSON is null");
			} else {
				if ("0000".equals(result.result)) {
					Log.e(TAG, "result from JSON is " + result.result);
					//权限过期重再登入
					Intent intent = new Intent();
					// This action differs from the one LoginReceiver listens for; the answer to it
					// is expected on the LoginReceiver action with a loginsuccess extra.
					intent.setAction("com.talvitec.system.LocationService.LocationReceiver");
					intent.putExtra("login", "login");
					sendBroadcast(intent);
				}
			}
		}

	}
	
	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {

		@Override
		public void onRequestOk(String result) {
			Log.d(TAG, " result: " + result);
			dissmiss();
			// A null or empty body only closes the dialog; the list stays as it was.
			if (null != result && result.length() > 0) {
				parseJsonData(result);
			}

		}

		@Override
		public void onRequestError(String result) {
			dissmiss();
			Utils.showLongToast(WorkReportSearchActivity.this, "汇报查找失败！");
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.others_return_btn:
			goBack();
			break;
		case R.id.search_btn:
			showDialog(this);
			searchOthersReports();
			break;
		case R.id.myreport_layout:
			if(mUserInfo != null) {
				// This local shadows the field. Only application.employeeId carries the employee
				// for this row; itemClickListener also puts an employeeId extra.
				String employeeId = mUserInfo.employeeId;
				application.employeeId=employeeId;
				Intent intent = new Intent();
				intent.setClass(WorkReportSearchActivity.this,
						WorkReportSearchDetailActivity.class);
				startActivity(intent);
			}
			
			break;
		default:
			break;
		}
	}

	private void searchOthersReports() {
		// The text is sent untrimmed, unlike the name search in WorkReportObjListActivity, and an
		// empty box sends an empty name.
		keyword = searchEdit.getText().toString();
		workReportSearchData(keyword);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item id, not the position, is used as the index into list, so the adapter's item
			// ids have to match list positions. An id of -1 is skipped.
			if (id != -1) {
				Intent intent = new Intent();
				String employeeId = list.get((int) id).id;
				intent.putExtra("employeeId", employeeId);
				// The chosen id is set both in the intent extra and in application.employeeId.
				application.employeeId = employeeId;
				intent.setClass(WorkReportSearchActivity.this,
						WorkReportSearchDetailActivity.class);
				startActivity(intent);
			}

		}
	};
	
	@Override
	public void onDestroy() {
		// receiver is only registered when a user was logged in
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	private class LoginReceiver extends BroadcastReceiver {
		public LoginReceiver() {
			super();
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "268 action: " + action);
			// Only this exact action with a loginsuccess extra triggers a reload; other broadcasts
			// and extras are ignored.
			if("com.talvitec.system.LocationService.LoginReceiver".equals(action)) {
				Bundle mBundle = intent.getExtras();
				if(mBundle != null) {
					if(mBundle.containsKey("loginsuccess")) {
						// mHandler is created on the main thread when the activity is built, so
						// the reload runs there as a message.
						Message msg = mHandler.obtainMessage(LOGIN);
						mHandler.sendMessage(msg);
					}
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
				// Shows the dialog and repeats the search with the current box text, in the same
				// order the search button uses.
				showDialog(WorkReportSearchActivity.this);
				searchOthersReports();
				break;
			default:
				break;
			}
		}

	};
}
