// Stand-in for the Baidu map SDK (a renderer): an icon, kept as a resource id or a view, never drawn.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	private final View view;

	BitmapDescriptor(int resourceId, View view) {
		this.view = view;
	}

	// null when made from a resource.
	public View getView() {
		return view;
	}
}
