/*
 * Shows one day's sign-in locations as numbered markers on a Baidu map, with the same six day
 * buttons as the list view. onCreateView builds the buttons and dates, seeds the application's
 * startdate with today when it is unset, and registers a login receiver. onResume and onClick post
 * a "map" search for the chosen day and record it in postDate. The reply passes through
 * connReceiver to parseJsonData, which replaces locationInfos. When that list is non-empty,
 * initData turns each record into a MapInfo and initView redraws the markers and their info
 * windows. A "0000" result code broadcasts a login request, and a later "loginsuccess" broadcast
 * makes mHandler repeat the query for postDate.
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
import com.talvitec.system.json.LocationInfo;
import com.talvitec.system.json.MapInfo;
import com.talvitec.system.json.Result;
import com.elrotia.system.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "NewApi", "ValidFragment" })
public class MapFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "MapFragment";
	private MapView mMapView;
	private GetLocationInfosCallbacks callbacks;
	private LinearLayout noSrcLayout;
	private RadioButton btn1, btn2, btn3, btn4, btn5, btn6;
	private String date1, date2, date3, date4, date5, date6;
	// Records of the last reply; parseJsonData replaces this object and initData reads it.
	private ArrayList<LocationInfo> locationInfos = new ArrayList<LocationInfo>();
	// One MapInfo per record, in record order, which gives each marker its number.
	private ArrayList<MapInfo> latLngs = new ArrayList<MapInfo>();
	// Markers of the current drawing, in the same order as latLngs; marker clicks are matched
	// against this list.
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	// The info window of each marker, with that record's name, department, time and address.
	private Map<Marker, View> infoViews = new HashMap<Marker, View>();
	private BaiduMap mBaiduMap;
	private TalvitecApplication application;
	private int myLocation = 0;
	private LoginReceiver receiver;
	private ProgressDialog mDialog;
	private String url;
	private String employeeId;
	private static final int LOGIN = 0;
	// Day last queried, which is repeated after a login; set in onResume or onClick.
	private String postDate;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the activity does not implement GetLocationInfosCallbacks, the cast throws, the
		// exception is dropped and myLocation keeps 0, which selects the others' records.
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
		View view = inflater.inflate(R.layout.map, null);
		noSrcLayout = (LinearLayout) view
				.findViewById(R.id.no_resource_view1);
		btn1 = (RadioButton) view.findViewById(R.id.time_btn1);
		btn2 = (RadioButton) view.findViewById(R.id.time_btn2);
		btn3 = (RadioButton) view.findViewById(R.id.time_btn3);
		btn4 = (RadioButton) view.findViewById(R.id.time_btn4);
		btn5 = (RadioButton) view.findViewById(R.id.time_btn5);
		btn6 = (RadioButton) view.findViewById(R.id.time_btn6);
		mMapView = (MapView) view.findViewById(R.id.bmapView);

		// Offsets 0 to -5 give today back to five days ago; only btn2 to btn6 are relabelled.
		date1 = Utils.getNextDay(new Date(), 0);
		date2 = Utils.getNextDay(new Date(), -1);
		date3 = Utils.getNextDay(new Date(), -2);
		date4 = Utils.getNextDay(new Date(), -3);
		date5 = Utils.getNextDay(new Date(), -4);
		date6 = Utils.getNextDay(new Date(), -5);
		// Seeding startdate with today gives onResume a day to query on the first showing.
		if (application.startdate == null) {
			application.startdate = date1;
		}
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

		// The receiver is registered once per view and released in onDestroyView, which nulls it
		// so a recreated view registers again.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talvitec.system.LocationService.LoginReceiver");
		if (receiver == null) {
			receiver = new LoginReceiver();
			getActivity().registerReceiver(receiver, filter);
		}

		return view;
	}

	// Nothing is queried here; the query runs in onResume, so it repeats each time the fragment
	// comes back to the foreground.
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A stored day equal to one of date2 to date6 checks that button: a stored date4 checks
		// btn4 and queries three days ago. A stored today checks none.
		if (application.startdate != null) {
			postDate = application.startdate;
			if (date2.equals(postDate)) {
				btn2.setChecked(true);
			} else if (date3.equals(postDate)) {
				btn3.setChecked(true);
			} else if (date4.equals(postDate)) {
				btn4.setChecked(true);
			} else if (date5.equals(postDate)) {
				btn5.setChecked(true);
			} else if (date6.equals(postDate)) {
				btn6.setChecked(true);
			}
		}
		// The request only starts here. The two calls below run at once and redraw whatever
		// locationInfos still holds from the last reply. Before any reply that is an empty list,
		// so the map is only cleared.
		postLocation(postDate, employeeId);
		initData();
		initView(); // 加载本地数据
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_btn1: // 今天
			// Recomputed so btn1 always queries the current day.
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
			postLocation(postDate, employeeId);
			break;

		default:
			break;
		}
	}

	// The URL depends on myLocation; pageType "map" is sent where LocationListFragment sends
	// "list".
	private void postLocation(String date, String employeeId) {
		if (myLocation == 1) { // 我的签到
			url = URLConnectionwrapper.MY_LOCATION_SEARCH;
		} else { // 他人签到
			url = URLConnectionwrapper.OTHER_LOCATION_DETAIL_SEARCH;
		}
		String pageType = "map";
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
		showDialog(getActivity());
		URLConnectionwrapper.postLocationSearchData(getActivity(),
				connReceiver, url, employeeId, date, pageType);
	}

	// Closes the dialog on both outcomes; a null or empty success body leaves the map as drawn.
	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {

		@Override
		public void onRequestOk(String result) {
			dissmiss();
			if (result != null && result.length() > 0) {
				Log.d(TAG, "result: " + result);
				parseJsonData(result);
			}
		}

		@Override
		public void onRequestError(String result) {
			dissmiss();
			Utils.showLongToast(getActivity(), "查找失败！");
		}

	};

	private void dissmiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	// Reads the reply as a JSON array of LocationInfo and redraws the map; when the reply is not
	// such an array, it is handled as a result code.
	private void parseJsonData(String jsonData) {
		Gson gson = new Gson();
		// Clears the current object first, so if the parse throws, locationInfos is left empty.
		locationInfos.clear();
		try {
			locationInfos = gson.fromJson(jsonData,
					new TypeToken<List<LocationInfo>>() {
					}.getType());
			if (locationInfos == null) {
				Log.e(TAG,
						"onRequestOk(), but mLocationInfo result from JSON is null");
			} else {
				// An empty array hides the map, shows the no-resource view and removes all
				// overlays.
				if (locationInfos.size() == 0) {
					noSrcLayout.setVisibility(View.VISIBLE);
					mBaiduMap = mMapView.getMap();
					mMapView.setVisibility(View.GONE);
					mBaiduMap.clear();
				} else {
					// A non-empty array shows the map and rebuilds latLngs, the markers and the
					// info windows from the new records.
					noSrcLayout.setVisibility(View.GONE);
					mBaiduMap = mMapView.getMap();
					mBaiduMap.clear();
					mMapView.setVisibility(View.VISIBLE);
					initData();
					initView();
				}
			}
		} catch (Exception e) {
			// 不是列表数据时按结果码处理，"0000"表示需要重新登录
			Result result = Result.parse(jsonData);
			// When the reply is not a list, locationInfos is the object cleared above, so the
			// markers stay until the next initView, which then draws none.
			if (result == null) {
				Log.e(TAG,
						"onRequestOk(), but reportObjInfos result from JSON is null");
			} else if ("0000".equals(result.result)) {
				Log.e(TAG, "result from JSON is " + result.result);
				Intent intent = new Intent();
				intent.setAction("com.talvitec.system.LocationService.LocationReceiver");
				intent.putExtra("login", "login");
				getActivity().sendBroadcast(intent);
			}
		}
	}

	// Turns each record into a MapInfo; LatLng takes latitude first. A lat or lon that is not a
	// number makes Double.valueOf throw, and when this is called from parseJsonData that throw
	// lands in its catch.
	private void initData() {
		latLngs.clear();
		for (LocationInfo mLocationInfo : locationInfos) {
			String lon = mLocationInfo.lon;
			String lat = mLocationInfo.lat;
			LatLng latLng = new LatLng(Double.valueOf(lat),
					Double.valueOf(lon));
			BitmapDescriptor bd = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_gcoding);
			MapInfo mapInfo = new MapInfo();
			mapInfo.latLng = latLng;
			mapInfo.bd = bd;
			mapInfo.mLocationInfo = mLocationInfo;
			latLngs.add(mapInfo);
		}
	}

	private void initView() {
		mBaiduMap = mMapView.getMap();
		// The records are drawn afresh, not over the markers drawn before.
		mBaiduMap.clear();
		// Clearing markers and infoViews together keeps every marker lookup to the markers drawn
		// below.
		markers.clear();
		infoViews.clear();
		initOverlay();
	}

	// Takes each MapInfo in order: it centres the map on it, adds a marker labelled with its
	// 1-based position and stores an info window view for it. The map therefore ends centred on
	// the last record. Three records, for example, give markers 1, 2 and 3, with the map centred
	// on 3.
	public void initOverlay() {
		for (int i = 0; i < latLngs.size(); i++) {
			final MapInfo mapInfo = latLngs.get(i);
			MapStatusUpdate msu = MapStatusUpdateFactory
					.newLatLng(mapInfo.latLng);
			mBaiduMap.setMapStatus(msu);
			// The label is the map_mark layout's TextView, rendered into the marker's bitmap.
			TextView tv = (TextView) LayoutInflater.from(getActivity())
					.inflate(R.layout.map_mark, null)
					.findViewById(R.id.map_mark_txt);
			tv.setText((i + 1) + "");
			BitmapDescriptor bd = BitmapDescriptorFactory.fromView(tv);

			OverlayOptions oo = new MarkerOptions().position(mapInfo.latLng)
					.icon(bd);
			Marker mMarker = (Marker) (mBaiduMap.addOverlay(oo));
			markers.add(mMarker);
			// The info window view is built now and kept in infoViews, so a click only has to
			// render it.
			View convertView = LayoutInflater.from(getActivity())
					.inflate(R.layout.infowindow, null);
			TextView employeeName = (TextView) convertView
					.findViewById(R.id.employeeName_text);
			TextView departmentName = (TextView) convertView
					.findViewById(R.id.departmentName_text);
			TextView formatTime = (TextView) convertView
					.findViewById(R.id.time);
			TextView address = (TextView) convertView
					.findViewById(R.id.address);
			employeeName.setText(mapInfo.mLocationInfo.employeeName);
			departmentName.setText("(" + mapInfo.mLocationInfo.departmentName
					+ ")");
			formatTime.setText(mapInfo.mLocationInfo.formatTime);
			address.setText(mapInfo.mLocationInfo.address);
			convertView.setBackgroundResource(R.drawable.popup);
			infoViews.put(mMarker, convertView);
			// The marker listener compares the clicked marker by identity with each one in markers
			// and shows that marker's stored view at its position.
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(final Marker marker) {
					for (Marker mMarker : markers) {
						if (marker == mMarker) {
							InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
								@Override
								public void onInfoWindowClick() {
									// Clicking the window moves its marker 0.005 degrees north and
									// east, for example from 30.000, 120.000 to 30.005, 120.005,
									// and then hides the window.
									LatLng ll = marker.getPosition();
									LatLng llNew = new LatLng(ll.latitude + 0.005,
											ll.longitude + 0.005);
									marker.setPosition(llNew);
									mBaiduMap.hideInfoWindow();
								}
							};
							LatLng ll = marker.getPosition();
							InfoWindow mInfoWindow = new InfoWindow(
									BitmapDescriptorFactory.fromView(infoViews.get(marker)),
									ll, -47, listener);
							mBaiduMap.showInfoWindow(mInfoWindow);
						}
					}
					return true;
				}
			});
			// A tap on the map away from a marker hides any open window; POI taps return false.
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

	// Listens for the login reply; only an Intent whose extras contain the key "loginsuccess"
	// triggers a retry, and that key's value is not read.
	private class LoginReceiver extends BroadcastReceiver {
		public LoginReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, "action: " + action);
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

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN:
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
