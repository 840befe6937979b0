// Stand-in for the Baidu map SDK (a renderer): keeps overlays, info window, centre and listeners;
// draws nothing. performMarkerClick lets a test simulate a tap.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private InfoWindow infoWindow;
	private LatLng center;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;

	BaiduMap() {
	}

	// Only markers exist here, so every overlay added is a Marker.
	public Overlay addOverlay(OverlayOptions options) {
		MarkerOptions mo = (MarkerOptions) options;
		Marker marker = new Marker(mo.position);
		overlays.add(marker);
		return marker;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void clear() {
		overlays.clear();
		infoWindow = null;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	// The window now shown, or null.
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public void setMapStatus(MapStatusUpdate update) {
		center = update.getTarget();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		center = update.getTarget();
	}

	// The centre last set by setMapStatus or animateMapStatus, or null.
	public LatLng getCenter() {
		return center;
	}

	// Nothing is drawn, so there is no location layer to show.
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	// Simulates a tap on marker: returns the listener's answer, false when there is none.
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}
}
