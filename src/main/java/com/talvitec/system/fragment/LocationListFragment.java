/*
 * Shows one day's sign-in location records in a pull-to-refresh list, picked from six day buttons
 * covering today and the five days before. onAttach reads the query mode from the host activity,
 * and onCreateView builds the buttons, dates and adapter and registers a login receiver. onStart
 * and onClick post a search for the chosen day and record it in the application's startdate and in
 * postDate. The reply reaches connReceiver, which closes the progress dialog and passes the text
 * to parseJsonData. There a list replaces the shown records, while a "0000" result code broadcasts
 * a login request. When a "loginsuccess" broadcast arrives, LoginReceiver posts to mHandler, which
 * repeats the query for postDate.
 */
package com.talvitec.system.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvitec.system.TalvitecApplication;
import com.talvitec.system.common.SearchLocationInfoAdapter;
import com.talvitec.system.common.Utils;
import com.talvitec.system.conn.ConnectionHelper;
import com.talvitec.system.conn.URLConnectionwrapper;
import com.talvitec.system.json.LocationInfo;
import com.talvitec.system.json.Result;
import com.talvitec.system.pulltorefresh.library.PullToRefreshListView;
import com.elrotia.system.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({ "NewApi", "ValidFragment" })
public class LocationListFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "LocationListFragment";
	// What mHandler's LOGIN case receives: the signal to repeat the last query after a login
	// succeeds.
	private static final int LOGIN = 0;
	private GetLocationInfosCallbacks callbacks;
	private LinearLayout noSrcLayout;
	private RadioButton btn1, btn2, btn3, btn4, btn5, btn6;
	// Today and each of the five days before it, as Utils.getNextDay formats them; date1 can later
	// hold a restored day instead of today.
	private String date1, date2, date3, date4, date5, date6;
	private PullToRefreshListView listView;
	private SearchLocationInfoAdapter adapter;
	private TalvitecApplication application;
	// Records of the day on screen; the adapter built in onCreateView wraps this same object until
	// parseJsonData swaps in a new list.
	private ArrayList<LocationInfo> list = new ArrayList<LocationInfo>();
	// 1 queries the user's own sign-ins and any other value queries the others' records; it stays
	// 0 when the host does not supply it.
	private int myLocation = 0;
	private ProgressDialog mDialog;
	private String employeeId;
	private String url;
	private LoginReceiver receiver;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the activity does not implement GetLocationInfosCallbacks, the cast throws, the
		// exception is dropped and myLocation keeps 0.
		try {
			callbacks = (GetLocationInfosCallbacks) activity;
			myLocation = callbacks.onSectionAttached();
		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		application = (TalvitecApplication) getActivity().getApplication();
		employeeId = application.employeeId;
		View view = inflater.inflate(R.layout.location_list, null);
		noSrcLayout = (LinearLayout) view
				.findViewById(R.id.no_resource_view1);
		btn1 = (RadioButton) view.findViewById(R.id.time_btn1);
		btn2 = (RadioButton) view.findViewById(R.id.time_btn2);
		btn3 = (RadioButton) view.findViewById(R.id.time_btn3);
		btn4 = (RadioButton) view.findViewById(R.id.time_btn4);
		btn5 = (RadioButton) view.findViewById(R.id.time_btn5);
		btn6 = (RadioButton) view.findViewById(R.id.time_btn6);

		// Offsets 0 to -5 give today back to five days ago; only btn2 to btn6 are relabelled, so
		// btn1 keeps its layout text.
		date1 = Utils.getNextDay(new Date(), 0);
		date2 = Utils.getNextDay(new Date(), -1);
		date3 = Utils.getNextDay(new Date(), -2);
		date4 = Utils.getNextDay(new Date(), -3);
		date5 = Utils.getNextDay(new Date(), -4);
		date6 = Utils.getNextDay(new Date(), -5);
		btn2.setText(date2);
		btn3.setText(date3);
		btn4.setText(date4);
		btn5.setText(date5);
		btn6.setText(date6);

		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		
		listView = (PullToRefreshListView) view
				.findViewById(R.id.search_listview);
		adapter = new SearchLocationInfoAdapter(getActivity(), list);
		listView.getRefreshableView().setAdapter(adapter);
		
		// Registered once per view; onDestroyView unregisters it and sets it back to null, so a
		// recreated view registers a new one.
		if (receiver == null) {
			receiver = new LoginReceiver();
			IntentFilter filter = new IntentFilter(
					"com.talvitec.system.LocationService.LoginReceiver");
			getActivity().registerReceiver(receiver, filter);
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// application.startdate carries the last chosen day, and MapFragment reads and writes it
		// too. If it equals one of date2 to date6, that button is checked: a stored day equal to
		// date3 checks btn3 and queries two days ago. A stored today checks no button here. After
		// this, date1 holds the stored day rather than today.
		if (application.startdate != null) {
			date1 = application.startdate;
			if (date2.equals(date1)) {
				btn2.setChecked(true);
			} else if (date3.equals(date1)) {
				btn3.setChecked(true);
			} else if (date4.equals(date1)) {
				btn4.setChecked(true);
			} else if (date5.equals(date1)) {
				btn5.setChecked(true);
			} else if (date6.equals(date1)) {
				btn6.setChecked(true);
			}
		} else {
			// With nothing stored, today is queried and startdate stays null until a button is
			// pressed.
			date1 = Utils.getNextDay(new Date(), 0);
		}
		// Recorded before the request, so a login retry asks for the same day.
		postDate = date1;
		postLocation(date1, employeeId);
	}

	// Day to request again after a login succeeds: the day onStart or onClick last asked for. It
	// starts as null because date1 is still unset when fields are initialised.
	String postDate = date1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_btn1:
			// Recomputed because onStart may have left a restored past day in date1.
			date1 = Utils.getNextDay(new Date(), 0);
			application.startdate = date1;
			postDate = date1;
			postLocation(date1, employeeId);
			break;

		case R.id.time_btn2:
			application.startdate = date2;
			postDate = date2;
			postLocation(date2, employeeId);
			break;

		case R.id.time_btn3:
			application.startdate = date3;
			postDate = date3;
			postLocation(date3, employeeId);
			break;

		case R.id.time_btn4:
			application.startdate = date4;
			postDate = date4;
			postLocation(date4, employeeId);
			break;

		case R.id.time_btn5:
			application.startdate = date5;
			postDate = date5;
			postLocation(date5, employeeId);
			break;

		case R.id.time_btn6:
			application.startdate = date6;
			postDate = date6;
			postLocation(date6, employeeId);
			break;

		default:
			break;
		}
	}

	private void postLocation(String date, String employeeId) {
		// The URL is chosen on every call from myLocation; pageType "list" is sent with it, where
		// MapFragment sends "map".
		if (myLocation == 1) { // 我的签到
			url = URLConnectionwrapper.MY_LOCATION_SEARCH;
		} else { // 他人签到
			url = URLConnectionwrapper.OTHER_LOCATION_DETAIL_SEARCH;
		}
		String pageType = "list";
		postLocationSearchData(url, date, employeeId, pageType);
	}

	// Each call makes a new dialog and keeps only that one in mDialog, which dissmiss later
	// closes.
	private void showDialog(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(getResources().getString(R.string.loading));
		mDialog.show();
	}

	private void postLocationSearchData(String url, String date,
			String employeeId, String pageType) {
		// The dialog opened here is closed by connReceiver on both success and error.
		showDialog(getActivity());
		URLConnectionwrapper.postLocationSearchData(getActivity(),
				connReceiver, url, employeeId, date, pageType);
	}

	private void dissmiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	// Receives the outcome of each request; a null or empty success body only closes the dialog
	// and leaves the list as it was.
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
			Utils.showLongToast(getActivity(), "查找失败！");
		}

	};

	// Reads the reply as a JSON array of LocationInfo and shows it; when the reply is not such an
	// array, it is handled as a result code.
	private void parseJsonData(String jsonData) {
		Gson gson = new Gson();
		// Empties the list the adapter holds, so the screen goes blank if the parse below throws.
		list.clear() ;
		try {
			// Gson returns a new list object, so the adapter still points at the old, cleared one
			// until it is replaced below.
			list = gson.fromJson(jsonData,
					new TypeToken<List<LocationInfo>>() {
					}.getType());
			// A null parse leaves the views as they were.
			if (list == null) {
				Log.e(TAG,
						"onRequestOk(), but mLocationInfo result from JSON is null");
			} else {
				// An empty array, such as a day with no sign-ins, shows the no-resource view.
				if (list.size() == 0) {
					noSrcLayout.setVisibility(View.VISIBLE);
				} else {
					noSrcLayout.setVisibility(View.GONE);
				}
				// A new adapter is set because list is now a different object from the one the old
				// adapter wraps.
				adapter = new SearchLocationInfoAdapter(getActivity(), list);
				listView.getRefreshableView().setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// list is still the adapter's, now empty.
			adapter.notifyDataSetChanged();
			// 不是列表数据时按结果码处理，"0000"表示需要重新登录
			Result result = Result.parse(jsonData);
			if (result == null) {
				Log.e(TAG,
						"onRequestOk(), but reportObjInfos result from JSON is null");
			} else if ("0000".equals(result.result)) {
				// The "loginsuccess" reply to this broadcast reaches LoginReceiver, which repeats
				// the query for postDate. Any other result code only closes the dialog.
				Log.e(TAG, "result from JSON is " + result.result);
				Intent intent = new Intent();
				intent.setAction("com.talvitec.system.LocationService.LocationReceiver");
				intent.putExtra("login", "login");
				getActivity().sendBroadcast(intent);
			}
		}
	}

	// Listens for the login reply; only an Intent whose extras contain the key "loginsuccess"
	// triggers a retry, and that key's value is not read.
	private class LoginReceiver extends BroadcastReceiver {
		public LoginReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, "268 action: " + action);

			if ("com.talvitec.system.LocationService.LoginReceiver".equals(action)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null && bundle.containsKey("loginsuccess")) {
					// The retry runs through mHandler, whose LOGIN case calls postLocation for
					// postDate.
					Message msg = mHandler.obtainMessage(LOGIN);
					mHandler.sendMessage(msg);
				}
			}
		}

	}

	// Bound to the looper of the thread that creates the fragment; it acts only on LOGIN.
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN:
				// Repeats the last query with the same myLocation mode and the employeeId read in
				// onCreateView.
				postLocation(postDate, employeeId);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroyView() {
		// Undoes the registration made in onCreateView; receiver is nulled so the next
		// onCreateView registers again.
		getActivity().unregisterReceiver(receiver);
		receiver = null;
		super.onDestroyView();
	}
}
