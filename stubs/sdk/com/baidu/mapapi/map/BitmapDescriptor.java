// Stand-in for the Baidu map SDK (a renderer): an icon, kept as a resource id or a view, never drawn.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	private final int resourceId;
	private final View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	// 0 when made from a view.
	public int getResourceId() {
		return resourceId;
	}

	// null when made from a resource.
	public View getView() {
		return view;
	}
}
