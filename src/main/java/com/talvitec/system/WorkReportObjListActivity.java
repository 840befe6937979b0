/*
 * Loads a list of ReportObjInfo items from the server, optionally filtered by a typed employee
 * name, shows them with check boxes, and hands the checked items to WorkReportActivity. initView
 * binds the views and calls postReportObjData, which shows a progress dialog and posts the
 * request. connReceiver closes the dialog and passes the reply to parseJsonData, which rebuilds
 * the adapter around the parsed list. onCheck keeps reportObjInfosSubmit in step with the check
 * boxes. goBack4Data runs on back, return and submit: it puts those items in a "reportObjList"
 * extra, starts WorkReportActivity and finishes.
 */
package com.talvitec.system;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvitec.system.common.ReportObjAdapter;
import com.talvitec.system.common.Utils;
import com.talvitec.system.conn.ConnectionHelper;
import com.talvitec.system.conn.URLConnectionwrapper;
import com.talvitec.system.json.ReportObjInfo;
import com.talvitec.system.json.Result;
import com.talvitec.system.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.elrotia.system.R;

import java.util.ArrayList;
import java.util.List;

public class WorkReportObjListActivity extends TopActivity implements View.OnClickListener,ReportObjAdapter.CheckBoxOnCheckListener{
	private static final String TAG = "WorkReportObjListActivity";
	private PullToRefreshListView listView;
	private ReportObjAdapter adapter;
	private ImageView backImg;
	private ImageView submit;
	private  ProgressDialog mDialog;
	private ImageView searchImg;
	private EditText search;
	/**
	 * Null until the search button is pressed, so the first request from initView sends a null
	 * name. After a search it holds the trimmed search text, and every later request reuses it.
	 */
	private  String employeeName;
	/**
	 * The list the adapter shows. parseJsonData clears it and then replaces the reference with the
	 * parsed list, so it can end up null if Gson returns null.
	 */
	private List<ReportObjInfo> reportObjInfos=new ArrayList<ReportObjInfo>();
	/**
	 * Items the user has checked, in check order, filled only through onCheck. A new search does
	 * not clear it, so items checked before a search stay selected and are still sent back.
	 */
	private ArrayList<ReportObjInfo> reportObjInfosSubmit=new ArrayList<ReportObjInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_report_obj_list);
		initView();			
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
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		InputMethodManager m = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Every touch anywhere in the window first hides the soft keyboard when the input method
		// is active, then is dispatched as usual, so tapping outside the search box closes it.
		if (m.isActive()) {
			m.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private void initView() {
		
		search=(EditText)findViewById(R.id.search_editText);
		backImg=(ImageView)findViewById(R.id.return_btn);
		submit=(ImageView)findViewById(R.id.submit_view);
		searchImg=(ImageView)findViewById(R.id.search_btn);
		backImg.setOnClickListener(this);
		submit.setOnClickListener(this);
		searchImg.setOnClickListener(this);
		// listView
		listView=(PullToRefreshListView)findViewById(R.id.report_obj_list_listview) ;
		// The first adapter wraps the still-empty reportObjInfos. parseJsonData swaps in a new
		// adapter, so this one only shows until the first reply.
		adapter=new ReportObjAdapter(this, reportObjInfos);
		adapter.setOnCheckListener(this);
		listView.getRefreshableView().setAdapter(adapter);
		postReportObjData();
		
	}
	
	private void showDialog(Context context) {
		// A new dialog is made on each call and overwrites mDialog, so dissmiss only closes the
		// most recent one.
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(getResources().getString(R.string.loading));
		mDialog.show();
	}
	private void dissmiss() {
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	private  void postReportObjData() {
		// The dialog is shown before the request; connReceiver dismisses it on both success and
		// error.
		showDialog(this);
		URLConnectionwrapper.postReportObjData(this, connReceiver, employeeName);
	}
	
	private void parseJsonData(final String jsonData) {
		Gson gson = new Gson();
		// Clears the list the current adapter holds before parsing. If parsing throws,
		// reportObjInfos stays this emptied list and the code below shows an empty list.
		reportObjInfos.clear();
		Log.d(TAG, "jsonData: " + jsonData);
		try {
			// This succeeds only when the body is a JSON array of ReportObjInfo; anything else
			// throws and falls into the catch, which only logs.
			reportObjInfos = gson.fromJson(jsonData, new TypeToken<List<ReportObjInfo>>(){}.getType());
		} catch (Exception e) {
			Result result = Result.parse(jsonData);
			if (result == null) {
				Log.e(TAG, "onRequestOk(), but reportObjInfos result from JSON is null");
			} else {
				// A "0000" result code is only logged here; the list below is still shown empty.
				if ("0000".equals(result.result)) {
					Log.e(TAG, "result from JSON is " + result.result);
				}
			}
		}
		if (reportObjInfos == null) {
			Log.e(TAG, "onRequestOk(), but reportObjInfos result from JSON is null");
		} else {
			adapter=new ReportObjAdapter(this, reportObjInfos);
			// The listener has to be set again on every new adapter, or check events would stop
			// reaching onCheck.
			adapter.setOnCheckListener(this);
			listView.getRefreshableView().setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	private  void goBack4Data() {
		Intent intent=new Intent();
		// When nothing is checked the extra is left out, so WorkReportActivity gets no
		// reportObjList key at all rather than an empty list.
		if (reportObjInfosSubmit.size()!=0) {
			intent.putParcelableArrayListExtra("reportObjList", reportObjInfosSubmit);
		}
		intent.setClass(this, WorkReportActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	@Override
	public void onBackPressed() {
		// The framework's back handling runs first; goBack4Data then starts WorkReportActivity
		// with the checked items and calls finish.
		super.onBackPressed();
		goBack4Data();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			// The search text is trimmed and kept for later requests, and the reply replaces the
			// whole list.
			employeeName=search.getText().toString().trim();
			postReportObjData();
			break;
		case R.id.return_btn:
			goBack4Data();
			
			break;
		// Submit and return take the same path, so the checked items go back either way.
		case R.id.submit_view:
			goBack4Data();
			break;
		default:
			break;
		}
	}
	@Override
	public void onCheck(ReportObjInfo reportObjInfo, boolean isChecked) {
		// Checking the same item twice adds it twice; unchecking removes only the first entry
		// equal to it, as ArrayList.remove(Object) does.
		if (isChecked) {
			reportObjInfosSubmit.add(reportObjInfo);
			
		}else {
			reportObjInfosSubmit.remove(reportObjInfo);
		
		}
	
	}
	private  ConnectionHelper.RequestStateReceiver  connReceiver=new ConnectionHelper.RequestStateReceiver() {
		@Override
		public void onRequestOk(String result) {
			dissmiss();
			// A null or empty body leaves the list as it was; only the dialog is closed.
			if (null != result && result.length() > 0) {
				parseJsonData(result);
			}

		}

		@Override
		public void onRequestError(String result) {
			dissmiss();
			Utils.showLongToast(WorkReportObjListActivity.this, "提交失败！");

		}
	};
}
