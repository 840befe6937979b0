/*
 * Shows the signed-in user's location records of a day in one content container, starting with a
 * MapFragment and swapping in a LocationListFragment when the list radio button is tapped. Both
 * fragments are kept in fields, so switching back and forth reuses the same instances. onCreate
 * clears the shared startdate on the application before the map is added, and onSectionAttached
 * always answers the callbacks interface with 1.
 */
package com.talvitec.system;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.talvitec.system.fragment.GetLocationInfosCallbacks;
import com.talvitec.system.fragment.LocationListFragment;
import com.talvitec.system.fragment.MapFragment;
import com.elrotia.system.R;

/**
 * The user's own sign-in records of a day, as a map or as a list.
 */
public class LocationSearchActivity extends TopActivity implements View.OnClickListener,
		GetLocationInfosCallbacks {
	private MapFragment mapFgt;
	private LocationListFragment locationListFgt;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_location_search);
		// The fragments start on today unless a day was picked in them.
		TalvitecApplication.getInstance().startdate = null;
		findViewById(R.id.imv_calendar).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.return_btn)).setOnClickListener(this);
		((RadioButton) findViewById(R.id.map_btn)).setOnClickListener(this);
		((RadioButton) findViewById(R.id.list_btn)).setOnClickListener(this);
		mapFgt = new MapFragment();
		fragmentManager = getFragmentManager();
		// The map is added once here with commit. Later swaps use replace, which removes it from
		// the container while the field keeps the instance for reuse.
		fragmentManager.beginTransaction().add(R.id.content, mapFgt).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			finish();
			break;
		case R.id.map_btn:
			show(mapFgt);
			break;
		case R.id.list_btn:
			// Created on first use only, so returning to the list after the map shows the same
			// fragment object again.
			if (locationListFgt == null) {
				locationListFgt = new LocationListFragment();
			}
			show(locationListFgt);
			break;
		default:
			break;
		}
	}

	/**
	 * replace drops whatever fragment is in R.id.content, so only one of map and list is shown at
	 * a time. commitAllowingStateLoss lets a tap that comes after the state was saved still go
	 * through, but that switch is lost if the activity is recreated.
	 */
	private void show(Fragment fragment) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content, fragment);
		transaction.commitAllowingStateLoss();
	}

	@Override
	public int onSectionAttached() {
		// 1: 查询我的签到
		return 1;
	}
}
