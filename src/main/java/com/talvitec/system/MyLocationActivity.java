/*
 * Shows the device's current position on a Baidu map. The SDK is initialized before the layout
 * holding the map view is inflated. The location client is created once in onCreate, receives a
 * one-shot request on each resume, and is stopped after the first fix and in onDestroy. Each fix
 * clears the map, places a marker, opens an info window with the address and pans the map to the
 * point. Any click or Back closes the screen.
 */
package com.talvitec.system;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.elrotia.system.R;

public class MyLocationActivity extends TopActivity implements View.OnClickListener, BDLocationListener {
	public LocationClient mLocationClient = null;
	private TextView tv_latlng;

	/**
	 * The MapView has to receive the activity's pause, resume and destroy calls, which the
	 * lifecycle methods forward.
	 */
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_mylocation);

		mMapView = (MapView)findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		tv_latlng = (TextView) findViewById(R.id.tv_latlng);
		mBaiduMap.setMyLocationEnabled(true);

		// The client holds the application context and this activity as its listener. It is reused
		// across resumes.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(this);
	}

	@Override
	public void onClick(View v) {
		goBack();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		mLocationClient.stop();
}

	/**
	 * Each resume sets the options again, restarts the client and asks for a fresh fix. Returning
	 * to the screen therefore moves the marker to the new position.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		mMapView.onResume();
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);

		mLocationClient.setLocOption(option);
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	/**
	 * A null location only shows a toast and leaves the client running. A real fix stops the
	 * client and clears earlier overlays, so only one marker and info window remain. The label
	 * prints longitude first, then latitude.
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
		} else if(mBaiduMap != null && mLocationClient != null) {
			mLocationClient.stop();
			mBaiduMap.clear();
			LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
			tv_latlng.setText("精度:" + location.getLongitude() + " 纬度:" + location.getLatitude());
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
			showLocation(point, location.getAddrStr());
			mBaiduMap.addOverlay(option);
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
		}
	}

	private void goBack() {
		finish();
	}

	/**
	 * Builds the info window from a layout with the name line hidden and the address text filled
	 * in. It is anchored at the point with a y offset of -80 and no click listener.
	 */
	private void showLocation(LatLng latlng,String addr) {
		LayoutInflater mInflater = LayoutInflater.from(this);
		View convertView = mInflater.inflate(R.layout.reportinfowindow, null);
		TextView tv_nameinfo = (TextView) convertView.findViewById(R.id.tv_nameinfo);
		TextView tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
		tv_nameinfo.setVisibility(View.GONE);
		tv_addr.setText(addr);
		convertView.setBackgroundResource(R.drawable.popup);
		InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(convertView),
				latlng, -80, null);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goBack();
	}
}
