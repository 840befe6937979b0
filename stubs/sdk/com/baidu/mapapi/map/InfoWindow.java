// Stand-in for the Baidu map SDK (a renderer): a popup shown above a point; kept, not drawn.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private final BitmapDescriptor bitmapDescriptor;
	private final LatLng position;

	public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset,
			OnInfoWindowClickListener listener) {
		this.bitmapDescriptor = bitmapDescriptor;
		this.position = position;
	}

	// The view the window was made from, or null.
	public View getView() {
		return bitmapDescriptor == null ? null : bitmapDescriptor.getView();
	}

	public LatLng getPosition() {
		return position;
	}
}
