/*
 * Checks the location screens against WorkReportServer: MyLocationActivity with and without a
 * device fix, and LocationSearchActivity with its map and its list of the day's records. The
 * search tests open the screen from the main screen and follow the started activity. They then use
 * breakNext to feed one bad answer and forgetSessions to lose the session. They check that the
 * screens cope, and that with LocationService running a renewed login reloads the list.
 */
package com.talvitec.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.elrotia.system.R;
import com.talvitec.system.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import workservice.WorkReportServer;

public class LocationTest extends AppTest {

	@Test
	public void myLocationShowsFixMarkerAndAddress() {
		signIn();
		giveFix(23.13, 113.33, "广州市天河区体育西路");
		MyLocationActivity my = open(MyLocationActivity.class).get();
		TextView latlng = (TextView) my.findViewById(R.id.tv_latlng);
		waitFor(() -> latlng.getText().length() > 0);
		// The label shows longitude 113.33 first and latitude 23.13 second, both as giveFix set
		// them.
		assertEquals("精度:113.33 纬度:23.13", latlng.getText().toString());
		BaiduMap map = ((MapView) my.findViewById(R.id.bmapView)).getMap();
		// Exactly one overlay, the marker for the fix.
		assertEquals(1, map.getOverlays().size());
		assertEquals(23.13, map.getCenter().latitude, 1e-9);
		// The info window carries the geocoder's address that giveFix set.
		TextView addr = (TextView) map.getInfoWindow().getView().findViewById(R.id.tv_addr);
		assertEquals("广州市天河区体育西路", addr.getText().toString());
	}

	@Test
	public void myLocationSaysWhenThereIsNoFix() {
		signIn();
		open(MyLocationActivity.class);
		// No last known fix was given in this test, so the screen must show the failure toast.
		waitForToast("定位失败");
	}

	@Test
	public void locationRecordsShowTodaysSignInsOnMapAndList() {
		MainActivity main = openMain("1001");
		main.findViewById(R.id.location_search_img).performClick();
		LocationSearchActivity search = follow(main, LocationSearchActivity.class);
		BaiduMap map = ((MapView) search.findViewById(R.id.bmapView)).getMap();
		// Markers arrive with the asynchronous answer. Their number is taken as the count of
		// today's records.
		waitFor(() -> map.getOverlays().size() > 0);
		int records = map.getOverlays().size();
		// a tapped marker shows who signed in, when and where
		assertTrue(map.performMarkerClick((Marker) map.getOverlays().get(0)));
		TextView name = (TextView) map.getInfoWindow().getView().findViewById(R.id.employeeName_text);
		assertEquals("李明", name.getText().toString());
		String first = ((TextView) map.getInfoWindow().getView().findViewById(R.id.time)).getText().toString();
		map.performMarkerClick((Marker) map.getOverlays().get(records - 1));
		// The first and last markers must show different times, so the info window follows the
		// tapped marker instead of staying on the first one.
		assertNotEquals(first, ((TextView) map.getInfoWindow().getView().findViewById(R.id.time)).getText().toString());
		// a record without coordinates breaks nothing
		WorkReportServer.breakNext("my-location", 200, "[{\"employeeName\":\"李明\"}]");
		// Yesterday is requested while the next answer holds a record without lon and lat. The map
		// must take it without failing.
		search.findViewById(R.id.time_btn2).performClick();
		settle();
		search.findViewById(R.id.list_btn).performClick();
		// The list fragment's views exist only after its transaction has run, so the list is
		// looked up once it is present.
		waitFor(() -> search.findViewById(R.id.search_listview) != null);
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_listview)).getRefreshableView();
		search.findViewById(R.id.time_btn1).performClick();
		// one header row, then the records
		waitFor(() -> list.getCount() == records + 1);
		assertEquals(View.GONE, search.findViewById(R.id.no_resource_view1).getVisibility());
		// an error page breaks nothing; a lost session empties the list
		WorkReportServer.breakNext("my-location", 200, "<html>");
		search.findViewById(R.id.time_btn2).performClick();
		settle();
		// With the sessions gone and no LocationService started in this test, today's request gets
		// no renewed login, so only the header stays.
		WorkReportServer.forgetSessions();
		search.findViewById(R.id.time_btn1).performClick();
		waitFor(() -> list.getCount() == 1);
	}

	@Test
	public void aRenewedLoginListsTheDayShown() {
		startLocationService();
		MainActivity main = openMain("1001");
		main.findViewById(R.id.location_search_img).performClick();
		LocationSearchActivity search = follow(main, LocationSearchActivity.class);
		// yesterday on the map (two records), then the list as the session is lost
		search.findViewById(R.id.time_btn2).performClick();
		settle();
		WorkReportServer.forgetSessions();
		search.findViewById(R.id.list_btn).performClick();
		waitFor(() -> search.findViewById(R.id.search_listview) != null);
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_listview)).getRefreshableView();
		// Two records and the header: the list can reach this only after the lost session is
		// renewed and yesterday's request is repeated.
		waitFor(() -> list.getCount() == 2 + 1);
		// The settle and the second check catch a late answer, such as today's records, replacing
		// the list afterwards.
		settle();
		assertEquals(2 + 1, list.getCount());
	}
}
