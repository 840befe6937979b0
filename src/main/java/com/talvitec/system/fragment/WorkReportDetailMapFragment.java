/*
 * Shows one employee's work reports for a chosen day as numbered markers on a Baidu map, with
 * seven radio buttons to pick the day. The host activity supplies a first list of reports when the
 * fragment attaches, and onStart draws whatever list is current. onResume and each button click
 * fetch reports for a day through URLConnectionwrapper, and connReceiver hands the reply to
 * parseJsonData, which rebuilds the list and redraws the map through initData and initView. If a
 * reply cannot be read as a report list and carries result code "0000", a login broadcast is sent;
 * when a login-success broadcast comes back, LoginReceiver and mHandler repeat the fetch for
 * startDate.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvitec.system.TalvitecApplication;
import com.talvitec.system.common.Utils;
import com.talvitec.system.conn.ConnectionHelper;
import com.talvitec.system.conn.URLConnectionwrapper;
import com.talvitec.system.json.ReportSearchDetailInfo;
import com.talvitec.system.json.Result;
import com.talvitec.system.json.WorkReportDetailMapInfo;
import com.elrotia.system.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({"NewApi", "ValidFragment"})
public class WorkReportDetailMapFragment extends Fragment implements
		View.OnClickListener, BaiduMap.OnMarkerClickListener, InfoWindow.OnInfoWindowClickListener {

	private static final String TAG = "WorkReportDetailMapFragment";

	private BaiduMap mBaiduMap;
	private MapView mMapView;
	// btn0 selects date0, btn1 selects today, and btn2 to btn6 select one to five days before
	// today.
	private RadioButton btn0;
	private RadioButton btn1;
	private RadioButton btn2;
	private RadioButton btn3;
	private RadioButton btn4;
	private RadioButton btn5;
	private RadioButton btn6;
	// Each date holds the string from Utils.getNextDay for its button's day offset; date0 is the
	// empty string.
	private String date0;
	private String date1;
	private String date2;
	private String date3;
	private String date4;
	private String date5;
	private String date6;
	private String url;
	private TalvitecApplication application;
	// The day last requested or selected here; iniData compares it with application.startdate to
	// decide whether to fetch again.
	private String startDate;
	private String employeeId;
	private ProgressDialog mDialog;
	private LoginReceiver receiver;
	private static final int LOGIN = 0;
	// Starts as the host activity's list and is replaced by a new list on each parsed reply.
	private ArrayList<ReportSearchDetailInfo> reportSearchDetailInfos = new ArrayList<ReportSearchDetailInfo>();
	private LinearLayout noSrcLayout;
	private GetWorkReportDetailsInfosCallbacks callbacks;
	// Built by initData in the same order as the reports, so entry i becomes the marker labelled i
	// + 1.
	private ArrayList<WorkReportDetailMapInfo> latLngs = new ArrayList<WorkReportDetailMapInfo>();
	private ArrayList<Marker> markers = new ArrayList<Marker>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the activity does not implement the callbacks interface, the cast fails, the
		// exception is swallowed and the report list stays empty.
		try {
			callbacks = (GetWorkReportDetailsInfosCallbacks) activity;
			reportSearchDetailInfos = callbacks.onSectionAttached(0);
		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		application = (TalvitecApplication) getActivity().getApplication();
		employeeId = application.employeeId;

		View view = inflater.inflate(R.layout.map, null);
		noSrcLayout = (LinearLayout) view.findViewById(R.id.no_resource_view1);
		btn0 = (RadioButton) view.findViewById(R.id.time_btn0);
		btn1 = (RadioButton) view.findViewById(R.id.time_btn1);
		btn2 = (RadioButton) view.findViewById(R.id.time_btn2);
		btn3 = (RadioButton) view.findViewById(R.id.time_btn3);
		btn4 = (RadioButton) view.findViewById(R.id.time_btn4);
		btn5 = (RadioButton) view.findViewById(R.id.time_btn5);
		btn6 = (RadioButton) view.findViewById(R.id.time_btn6);

		mMapView = (MapView) view.findViewById(R.id.bmapView);

		date0 = "";
		date1 = Utils.getNextDay(new Date(), 0);
		date2 = Utils.getNextDay(new Date(), -1);
		date3 = Utils.getNextDay(new Date(), -2);
		date4 = Utils.getNextDay(new Date(), -3);
		date5 = Utils.getNextDay(new Date(), -4);
		date6 = Utils.getNextDay(new Date(), -5);

		// Drops the first five characters of each date string for the label; btn0 and btn1 keep
		// the text from the layout.
		btn2.setText(date2.subSequence(5, date2.length()));
		btn3.setText(date3.subSequence(5, date3.length()));
		btn4.setText(date4.subSequence(5, date4.length()));
		btn5.setText(date5.subSequence(5, date5.length()));
		btn6.setText(date6.subSequence(5, date6.length()));

		// startDate is a field, so it keeps a day chosen earlier when the view is rebuilt and
		// defaults to today only when nothing has set it yet.
		if (startDate == null) {
			startDate = date1;
		}

		btn0.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talvitec.system.LocationService.LoginReceiver");
		// The same receiver object is reused; it is registered once per onCreateView and
		// unregistered in onDestroyView, so the calls stay paired.
		if (receiver == null) {
			receiver = new LoginReceiver();
		}
		getActivity().registerReceiver(receiver, filter);
		return view;
	}

	// Lets the first onResume fetch when the host gave no reports, even though the selected day
	// has not changed.
	private boolean firstStart = true;

	@Override
	public void onStart() {
		super.onStart();
		// Redraws from the current list without a request, so coming back to the fragment shows
		// the last fetched reports.
		if (reportSearchDetailInfos.size() == 0) {
			noSrcLayout.setVisibility(View.VISIBLE);
			mBaiduMap = mMapView.getMap();
			mMapView.setVisibility(View.GONE);
			mBaiduMap.clear();
		} else {
			noSrcLayout.setVisibility(View.GONE);
			mBaiduMap = mMapView.getMap();
			mBaiduMap.clear();
			mMapView.setVisibility(View.VISIBLE);
			initData();
			initView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		iniData();
	}

	private void iniData() {
		// Today is recomputed in case the day has changed while the fragment was in the
		// background; date2 to date6 keep their values from onCreateView.
		date1 = Utils.getNextDay(new Date(), 0);
		if (startDate == null) {
			startDate = application.startdate;
		}
		if (startDate != null) {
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
		}

		// Fetches when another screen has changed application.startdate, or on the first resume
		// with no reports; if both days are null, TextUtils.equals treats them as equal, so only
		// the firstStart case applies.
		if (!TextUtils.equals(startDate, application.startdate)
				|| (firstStart && reportSearchDetailInfos.size() == 0)) {
			startDate = application.startdate;
			getWorkReportSearchDetailsData(startDate);
		}
		firstStart = false;
	}

	// Each call creates a new dialog, and dissmiss closes only the one held last.
	private void showDialog(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(getResources().getString(R.string.loading));
		mDialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.time_btn0:
			// The empty date0 is sent as the start date when btn0 is chosen.
			startDate = date0;
			break;
		case R.id.time_btn1:
			// Each date is recomputed at click time so that a button pressed after midnight still
			// means the right day.
			date1 = Utils.getNextDay(new Date(), 0);
			startDate = date1;
			break;
		case R.id.time_btn2:
			date2 = Utils.getNextDay(new Date(), -1);
			startDate = date2;
			break;
		case R.id.time_btn3:
			date3 = Utils.getNextDay(new Date(), -2);
			startDate = date3;
			break;
		case R.id.time_btn4:
			date4 = Utils.getNextDay(new Date(), -3);
			startDate = date4;
			break;
		case R.id.time_btn5:
			date5 = Utils.getNextDay(new Date(), -4);
			startDate = date5;
			break;
		case R.id.time_btn6:
			date6 = Utils.getNextDay(new Date(), -5);
			startDate = date6;
			break;

		default:
			break;
		}
		// Storing the day in the application keeps iniData from fetching again on the next resume;
		// a click on an unlisted view also refetches the unchanged startDate.
		application.startdate = startDate;
		getWorkReportSearchDetailsData(startDate);
	}

	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {

		@Override
		public void onRequestOk(String result) {
			Log.d(TAG, " result: " + result);
			dissmiss();
			// An empty or null reply leaves the current list and map as they are.
			if (result != null && result.length() > 0) {
				parseJsonData(result);
			}
		}

		@Override
		public void onRequestError(String result) {
			dissmiss();
			// On any request error the progress dialog is closed and a fixed failure message is
			// shown as a long toast.
			Utils.showLongToast(getActivity(),
					"\u67e5\u627e\u5931\u8d25\uff01");
		}

	};

	private void getWorkReportSearchDetailsData(String startdate) {
		showDialog(getActivity());
		// Requests the "list" page type, with null and -1 passed for the other two arguments.
		String pageType = "list";
		URLConnectionwrapper.postWorkReportSearchDetailsData(getActivity(),
				connReceiver, employeeId, startdate, null, pageType, -1);
	}

	private void dissmiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private void parseJsonData(String jsonData) {

		Gson gson = new Gson();
		reportSearchDetailInfos.clear();
		try {
			reportSearchDetailInfos = gson.fromJson(
					jsonData,
					new TypeToken<List<ReportSearchDetailInfo>>() {
					}.getType());
			if (reportSearchDetailInfos == null) {
				// No reports then, for onStart to draw.
				reportSearchDetailInfos = new ArrayList<ReportSearchDetailInfo>();
				Log.e(TAG,
						"onRequestOk(), but mLocationInfo result from JSON is null");
			} else {
				// Same show or hide logic as onStart: with no reports the map is hidden and
				// cleared, otherwise it is cleared and redrawn.
				if (reportSearchDetailInfos.size() == 0) {
					noSrcLayout.setVisibility(View.VISIBLE);
					mBaiduMap = mMapView.getMap();
					mMapView.setVisibility(View.GONE);
					mBaiduMap.clear();
				} else {
					noSrcLayout.setVisibility(View.GONE);
					mBaiduMap = mMapView.getMap();
					mBaiduMap.clear();
					mMapView.setVisibility(View.VISIBLE);
					initData();
					initView();
				}
			}
		} catch (Exception e) {
			Result result = Result.parse(jsonData);
			if (result == null) {
				Log.e(TAG,
						"onRequestOk(), but reportObjInfos result from JSON is null");
			} else {
				// Only result code "0000" triggers the login broadcast; any other code just ends
				// the parse.
				if ("0000".equals(result.result)) {
					Log.e(TAG, "result from JSON is " + result.result);
					Intent intent = new Intent();
					intent.setAction("com.talvitec.system.LocationService.LocationReceiver");
					intent.putExtra("login", "login");
					getActivity().sendBroadcast(intent);
				}
			}
		}
	}

	// Parses each report's lat and lon strings with Double.valueOf, so a null field throws a
	// NullPointerException and a non-numeric one a NumberFormatException, and the list stops
	// there.
	private void initData() {
		latLngs.clear();
		for (ReportSearchDetailInfo detailInfo : reportSearchDetailInfos) {
			String lon = detailInfo.lon;
			String lat = detailInfo.lat;
			LatLng latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
			BitmapDescriptor bd = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_gcoding);
			WorkReportDetailMapInfo mapInfo = new WorkReportDetailMapInfo();
			mapInfo.latLng = latLng;
			mapInfo.bd = bd;
			mapInfo.reportSearchDetailInfo = detailInfo;
			latLngs.add(mapInfo);
		}
	}

	// Clears every overlay and the marker list before adding markers, so a redraw never stacks
	// markers from an earlier day.
	private void initView() {
		mBaiduMap = mMapView.getMap();
		mBaiduMap.clear();
		markers.clear();
		initOverlay();
	}

	// Centres the map on each point in turn, so it ends on the last report; each marker's icon is
	// the map_mark text showing its 1-based index, and the report is attached under "data" for
	// onMarkerClick.
	public void initOverlay() {
		for (int i = 0; i < latLngs.size(); i++) {
			WorkReportDetailMapInfo mapInfo = latLngs.get(i);
			MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(mapInfo.latLng);
			mBaiduMap.setMapStatus(msu);
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.map_mark, null);
			TextView tv = (TextView) view.findViewById(R.id.map_mark_txt);
			tv.setText(""+(i + 1));
			BitmapDescriptor bd = BitmapDescriptorFactory.fromView(tv);

			OverlayOptions oo = new MarkerOptions().position(mapInfo.latLng)
					.icon(bd);
			Marker mMarker = (Marker) (mBaiduMap.addOverlay(oo));
			Bundle bundle = new Bundle();
			bundle.putParcelable("data", mapInfo.reportSearchDetailInfo);
			mMarker.setExtraInfo(bundle);
			markers.add(mMarker);
			// Both listeners are set again on each pass; the map keeps the last one, and a map
			// click hides any open info window.
			mBaiduMap.setOnMarkerClickListener(this);
			mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
				@Override
				public boolean onMapPoiClick(MapPoi poi) {
					return false;
				}

				@Override
				public void onMapClick(LatLng point) {
					mBaiduMap.hideInfoWindow();
				}
			});

		}
	}
	

	@Override
	public void onDestroyView() {
		// Unregisters the receiver here because it was registered in onCreateView.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroyView();
	}
	

	@Override
	public void onStop() {
		super.onStop();
	}

	// Reacts only to the login action, and only when the extras contain "loginsuccess".
	private class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "action: " + action);
			if ("com.talvitec.system.LocationService.LoginReceiver".equals(action)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null
						&& bundle.containsKey("loginsuccess")) {
					Message msg = mHandler.obtainMessage(LOGIN);
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	// Posting through the handler runs the refetch on the looper of the thread that built the
	// fragment, not inside onReceive.
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN:
				getWorkReportSearchDetailsData(startDate);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The extras hold the report that initOverlay stored under "data".
		Bundle bundle = marker.getExtraInfo();
		View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.reportinfowindow, null);
		TextView tv_nameinfo = (TextView) convertView.findViewById(R.id.tv_nameinfo);
		TextView tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
		ReportSearchDetailInfo info = (ReportSearchDetailInfo) bundle.getParcelable("data");
		tv_nameinfo.setText(info.employeeName +":"
				+ info.report);
		tv_addr.setText(info.address);
		convertView.setBackgroundResource(R.drawable.popup);
		LatLng ll = marker.getPosition();
		// The window is placed at the marker's position with a y offset of -47, and this fragment
		// handles its clicks.
		InfoWindow mInfoWindow = new InfoWindow( BitmapDescriptorFactory.fromView(convertView), ll, -47, this);
        mBaiduMap.showInfoWindow(mInfoWindow);
        
		return false;
	}

	@Override
	public void onInfoWindowClick() {
		// Clicking the info window closes it.
		mBaiduMap.hideInfoWindow();
	}
}
