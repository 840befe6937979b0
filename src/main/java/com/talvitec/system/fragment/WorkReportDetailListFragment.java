/*
 * Shows a paged, pull-to-refresh list of work reports for one employee, filtered by a start and
 * end date. The date comes from one of seven radio buttons, from a range passed to setSearchDate,
 * or from the application's stored startdate in onStart. Every query goes through
 * getWorkReportSearchDetailsData, which posts the employee, the range and currentpage. The reply
 * arrives in connReceiver, and parseJsonData merges it into the list shared with the adapter. A
 * reply holding a result object with code "0000" sends a login broadcast, and the login-success
 * broadcast received later re-runs the same query through mHandler.
 */
package com.talvitec.system.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvitec.system.TalvitecApplication;
import com.talvitec.system.WorkReportSearchDetailActivity;
import com.talvitec.system.common.Utils;
import com.talvitec.system.common.WorkReportSearchInfoAdapter;
import com.talvitec.system.conn.ConnectionHelper;
import com.talvitec.system.conn.URLConnectionwrapper;
import com.talvitec.system.json.ReportSearchDetailInfo;
import com.talvitec.system.json.Result;
import com.talvitec.system.pulltorefresh.library.PullToRefreshBase;
import com.talvitec.system.pulltorefresh.library.PullToRefreshListView;
import com.elrotia.system.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({ "NewApi", "ValidFragment" })
public class WorkReportDetailListFragment extends Fragment implements
		View.OnClickListener, WorkReportSearchInfoAdapter.WorkReportIconListener,
		PullToRefreshBase.OnLoadMoreListener,
		PullToRefreshBase.OnRefreshListener {

	private static final String TAG = "WorkReportDetailListFragment";
	private static final int LOGIN = 0;
	// Registered in onCreate and unregistered in onDestroy, so it keeps listening for the
	// login-success broadcast while the view is rebuilt.
	private LoginReceiver receiver = new LoginReceiver();
	// The same list instance is handed to the adapter in onCreateView, so rows are changed in
	// place and then shown by notifyDataSetChanged.
	private ArrayList<ReportSearchDetailInfo> list = new ArrayList<ReportSearchDetailInfo>();
	private ProgressDialog mDialog;
	private String startdate, enddate, employeeId;
	private TextView tv_dispdate;
	// One-based page asked of the server. It is reset to 1 by onStart, onClick and onRefresh,
	// raised by onLoadMore, and lowered again when a later page fails or comes back empty.
	private int currentpage = 1;
	private WorkReportSearchInfoAdapter adapter;
	private TalvitecApplication application;
	private RadioButton btn0, btn1, btn2, btn3, btn4, btn5, btn6;
	// Dates behind the buttons: date1 is today and date2 to date6 are one to five days back. date0
	// is set empty.
	private String date0, date1, date2, date3, date4, date5, date6;
	private LinearLayout noSrcLayout = null;
	private View view_dispate;
	private PullToRefreshListView listView;
	private GetLocationInfosCallbacks callbacks;
	// Whether the date-range bar is on. It is kept on the fragment so onCreateView can restore it
	// when the view is rebuilt.
	private boolean showdisp = false;
	// Lets onStart load once on the first start, even when startdate already matches the
	// application's date.
	private boolean firststart = true;
	// The start date that was in force before the last setSearchDate call.
	private String selectDate="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		application = (TalvitecApplication) getActivity().getApplication();
		employeeId = application.employeeId;
		View view = inflater.inflate(R.layout.location_list, null);
		noSrcLayout = (LinearLayout) view
				.findViewById(R.id.no_resource_view1);
		btn0 = (RadioButton) view.findViewById(R.id.time_btn0);
		btn1 = (RadioButton) view.findViewById(R.id.time_btn1);
		btn2 = (RadioButton) view.findViewById(R.id.time_btn2);
		btn3 = (RadioButton) view.findViewById(R.id.time_btn3);
		btn4 = (RadioButton) view.findViewById(R.id.time_btn4);
		btn5 = (RadioButton) view.findViewById(R.id.time_btn5);
		btn6 = (RadioButton) view.findViewById(R.id.time_btn6);
		tv_dispdate = (TextView) view.findViewById(R.id.tv_dispdate);
		view_dispate = view.findViewById(R.id.relativelayout_dispdate);
		view.findViewById(R.id.tv_remove).setOnClickListener(this);
		// A range set before the view was rebuilt is applied again here, which also re-queries it.
		// setSearchDate needs the views found above, so this must come after them.
		if(showdisp) {
			view_dispate.setVisibility(View.VISIBLE);
			setSearchDate(startdate, enddate);
		} else {
			view_dispate.setVisibility(View.GONE);
		}
		if (startdate == null) {
			startdate = Utils.getCurrentDate();
		}
		date0 = "";
		date1 = Utils.getNextDay(new Date(), 0);
		date2 = Utils.getNextDay(new Date(), -1);
		date3 = Utils.getNextDay(new Date(), -2);
		date4 = Utils.getNextDay(new Date(), -3);
		date5 = Utils.getNextDay(new Date(), -4);
		date6 = Utils.getNextDay(new Date(), -5);
		// Each label drops the first five characters of its date string. btn1 and btn0 keep their
		// layout text.
		btn2.setText(date2.subSequence(5, date2.length()));
		btn3.setText(date3.subSequence(5, date3.length()));
		btn4.setText(date4.subSequence(5, date4.length()));
		btn5.setText(date5.subSequence(5, date5.length()));
		btn6.setText(date6.subSequence(5, date6.length()));
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn0.setOnClickListener(this);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.search_listview);
		adapter = new WorkReportSearchInfoAdapter(getActivity(), list);
		listView.getRefreshableView().setAdapter(adapter);
		listView.setOnLoadMoreListener(this);
		listView.setOnRefreshListener(this);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action matches the one LoginReceiver checks. The receiver is registered against the
		// activity and removed in onDestroy.
		IntentFilter filter = new IntentFilter(
				"com.talvitec.system.LocationService.LoginReceiver");
		getActivity().registerReceiver(receiver, filter);
	}

	// Needs onCreateView to have run, since it touches view_dispate and tv_dispdate. It queries
	// with whatever currentpage holds. The label shows one date when endd is null or empty, and
	// the range otherwise.
	public void setSearchDate(String startd,String endd){
		selectDate=startdate;
		startdate=startd;
		enddate=endd;
		getWorkReportSearchDetailsData(startdate, enddate);
		view_dispate.setVisibility(View.VISIBLE);
		if(enddate!=null&&!enddate.equals(""))
			tv_dispdate.setText(startdate+"至"+enddate+"的工作汇报");
		else 
			tv_dispdate.setText(startdate+"的工作汇报");
		showSearch(true);
	}
	
	public void showSearch(boolean show){
		showdisp=show;
		if(tv_dispdate!=null)
			tv_dispdate.setVisibility(show?View.VISIBLE:View.GONE);
	}
	
	@SuppressWarnings("deprecation")
	private void showDialog(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(getResources().getString(R.string.loading));
		mDialog.show();
	}

	@Override
	public void onStart() {
		currentpage = 1;
		super.onStart();
		if (startdate != null) {
			// Checks the button whose date equals the application's stored day. btn1 is tested on
			// its own, and the rest in one else-if chain.
			if (date1.equals(application.startdate)) {
				btn1.setChecked(true);
			}
			if (date2.equals(application.startdate)) {
				btn2.setChecked(true);
			} else if (date3.equals(application.startdate)) {
				btn3.setChecked(true);
			} else if (date4.equals(application.startdate)) {
				btn4.setChecked(true);
			} else if (date5.equals(application.startdate)) {
				btn5.setChecked(true);
			} else if (date6.equals(application.startdate)) {
				btn6.setChecked(true);
			} else if (date0.equals(application.startdate)) {
				btn0.setChecked(true);
			}
		} else {
			date1 = Utils.getNextDay(new Date(), 0);
		}
		if (!showdisp) {
			Log.d(TAG, "122 date1: " + date1);
			// Reads as: the stored day changed, or (first start and nothing listed). For example,
			// coming back with the same day and rows already shown does not query again.
			if (!startdate.equals(application.startdate)||firststart&&(list==null||(list.size()==0))) {
				startdate = application.startdate;
				getWorkReportSearchDetailsData(startdate, enddate);
			}
			firststart = false;
		}

	}

	// Used when the range bar is removed: it goes back to the day stored on the application.
	public void iniData() {
		startdate = application.startdate;
		// The range searched before ends too, for the refresh and load-more that follow.
		enddate = startdate;
		getWorkReportSearchDetailsData(startdate, startdate);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();
	}

	public void onStop() {
		Log.d(TAG, "onStop()");
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		currentpage = 1;
		switch (view.getId()) {
		case R.id.time_btn0:
			startdate = date0;
			break;
		case R.id.time_btn1:
			date1 = Utils.getNextDay(new Date(), 0);
			startdate = date1;
			break;
		case R.id.time_btn2:
			startdate = date2;
			break;
		case R.id.time_btn3:
			startdate = date3;
			break;
		case R.id.time_btn4:
			startdate = date4;
			break;
		case R.id.time_btn5:
			startdate = date5;
			break;
		case R.id.time_btn6:
			startdate = date6;
			break;
		// Removing the range returns early, so the application's stored day is left unchanged.
		case R.id.tv_remove:
			showdisp = false;
			view_dispate.setVisibility(View.GONE);
			iniData();
			return;
		}
		// The chosen day is stored on the application so onStart can restore the selection. Start
		// and end are both set to it, which queries one day, for the refresh and load-more that
		// follow as well.
		application.startdate = startdate;
		enddate = startdate;
		getWorkReportSearchDetailsData(startdate, startdate);
	}

	private void getWorkReportSearchDetailsData(String startdate,
			String enddate) {
		Log.d(TAG, "174 startdate: " + startdate + " enddate:" + enddate
				+ " page:" + currentpage);
		// A new progress dialog is shown for each request, and dissmiss closes it when the reply
		// arrives.
		showDialog(getActivity());
		String pageType = "list";
		URLConnectionwrapper.postWorkReportSearchDetailsData(getActivity(), connReceiver,
				employeeId, startdate, enddate, pageType, currentpage);
	}

	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {

		@Override
		public void onRequestOk(String result) {

			// A null or empty reply is handled as a failure.
			dissmiss();
			if (result != null && result.length() > 0) {
				Log.d(TAG, "获取结果:" + result);
				parseJsonData(result);
			} else {
				onRequestError(result);
			}
		}

		@Override
		public void onRequestError(String result) {
			// A failed later page keeps the rows shown and is asked for again by the next
			// load-more. Otherwise the list is cleared so rows from an earlier query are not left
			// on screen.
			if (currentpage > 1) {
				currentpage--;
			} else {
				list.clear();
			}
			// The pull-to-refresh indicator is reset on failure as well.
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			dissmiss();
			Utils.showLongToast(getActivity(), "查找失败！");
		}
	};

	private void dissmiss() {
		// Does nothing before the first request, or once the dialog is already closed.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private void parseJsonData(String jsonData) {
		Gson gson = new Gson();
		// A first page replaces the rows, so a refresh or a new date starts over. Later pages
		// append.
		if (currentpage == 1) {
			list.clear();
		}
		try {
			// A body that is not a JSON list makes Gson throw, which sends control to the catch
			// below.
			List<ReportSearchDetailInfo> tList = gson.fromJson(jsonData,
					new TypeToken<List<ReportSearchDetailInfo>>() {
					}.getType());
			if (tList == null) {
				Log.e(TAG,
						"onRequestOk(), but mLocationInfo result from JSON is null");
			} else {
				if (adapter == null) {
					// This adapter wraps tList itself rather than list.
					adapter = new WorkReportSearchInfoAdapter(getActivity(),
							tList);
					adapter.setListener(this);
					listView.getRefreshableView().setAdapter(adapter);
				} else {
					// Skip entries already shown (matched by formatTime)
					for (ReportSearchDetailInfo info : tList) {
						boolean exist = false;
						for (ReportSearchDetailInfo einfo : list) {
							if (info.formatTime.equals(einfo.formatTime)) {
								exist = true;
								break;
							}
						}
						// For example, if rows at times A and B are shown and a page brings B, C,
						// C, only one C is added, because each added row is also matched against
						// later ones.
						if (!exist) {
							list.add(info);
						}
					}
				}
				// An empty page ends paging. currentpage is stepped back, so after page 3 comes
				// back empty the next load-more asks for page 3 again.
				if (tList.size() == 0) {
					if (currentpage > 1) {
						currentpage--;
					}
					Toast.makeText(application.getApplicationContext(), "数据加载完毕",
							Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// The reply is read as a single result object instead.
			Result result = Result.parse(jsonData);
			if (result == null) {
				Log.e(TAG,
						"onRequestOk(), but reportObjInfos result from JSON is null");
			} else {
				// Code "0000" triggers a login broadcast. The answer to it comes back through
				// LoginReceiver and reruns this query.
				if ("0000".equals(result.result)) {
					Log.e(TAG, "result from JSON is " + result.result);
					Intent intent = new Intent();
					intent.setAction("com.talvitec.system.LocationService.LocationReceiver");
					intent.putExtra("login", "login");
					getActivity().sendBroadcast(intent);
				}
			}
		}
		// Runs on every path, so the pull indicator is always reset.
		listView.onRefreshComplete();
	}

	private class LoginReceiver extends BroadcastReceiver {

		public LoginReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "action: " + action);
			if ("com.talvitec.system.LocationService.LoginReceiver"
					.equals(action)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// Only the loginsuccess extra triggers a reload, and the work is handed to
					// mHandler as a LOGIN message.
					if (bundle.containsKey("loginsuccess")) {
						Message msg = mHandler.obtainMessage(LOGIN);
						mHandler.sendMessage(msg);
					}
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN:
				// Repeats the last range at the current page.
				getWorkReportSearchDetailsData(startdate, enddate);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onIconClick(int position) {
		// position indexes the shared list. The host must be a WorkReportSearchDetailActivity for
		// the cast below.
		String image = list.get(position).image;
		Log.d(TAG, "imageurl: " + image);
		if (image != null) {
			((WorkReportSearchDetailActivity) getActivity())
					.change2ReportImgUi(image);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request. A failure or an empty page lowers it again.
		currentpage++;
		getWorkReportSearchDetailsData(startdate, enddate);
	}

	@Override
	public void onRefresh() {
		// Page 1 makes parseJsonData clear the list before adding the reply.
		currentpage = 1;
		getWorkReportSearchDetailsData(startdate, enddate);
	}

}
