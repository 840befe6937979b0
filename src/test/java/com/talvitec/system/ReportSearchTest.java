/*
 * Exercises the report screens reached from the main screen. These are the colleague list and its
 * name search, one person's reports on the Baidu map and in a paged list, the date range screen,
 * and the user's own and received reports with photos. Helpers reach each screen by the same
 * clicks a user makes, and listOf waits for the pull-to-refresh list before taking its inner
 * ListView, whose position 0 is a header row. Failed answers are staged with
 * WorkReportServer.breakNext and lost sessions with forgetSessions. Each test checks that a failed
 * load ends its refresh and keeps or clears the rows as expected.
 */
package com.talvitec.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.elrotia.system.R;
import com.talvitec.system.common.ReportInfoAdapter;
import com.talvitec.system.common.Utils;
import com.talvitec.system.fragment.ReceivedReportFragment;
import com.talvitec.system.json.ReportInfo;
import com.talvitec.system.json.ReportSearchDetailInfo;
import com.talvitec.system.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import workservice.WorkReportServer;

public class ReportSearchTest extends AppTest {

	private WorkReportSearchActivity openSearch(String account) {
		MainActivity main = openMain(account);
		main.findViewById(R.id.report_search).performClick();
		return follow(main, WorkReportSearchActivity.class);
	}

	/** The detail screen of the signed-in user's own reports, through the "my reports" row. */
	private ActivityController<WorkReportSearchDetailActivity> openMyReports() {
		WorkReportSearchActivity search = openSearch("1001");
		search.findViewById(R.id.myreport_layout).performClick();
		// The controller is returned rather than the activity, so a test can drive the screen's
		// lifecycle, as leaveAndReturn does.
		return following(search, WorkReportSearchDetailActivity.class);
	}

	private ActivityController<ReportSearchActivity> openReports(String account) {
		MainActivity main = openMain(account);
		main.findViewById(R.id.my_report).performClick();
		return following(main, ReportSearchActivity.class);
	}

	private static ListView listOf(Activity screen) {
		// After list_btn or a fragment swap the list shows up only later, so its id is waited for
		// before the cast.
		waitFor(() -> screen.findViewById(R.id.search_listview) != null);
		return ((PullToRefreshListView) screen.findViewById(R.id.search_listview)).getRefreshableView();
	}

	@Test
	public void listsColleaguesWithCountsAndFindsThemByName() {
		WorkReportSearchActivity search = openSearch("1001");
		ListView list = (ListView) search.findViewById(R.id.search_listview);
		waitFor(() -> list.getCount() == 7);
		((EditText) search.findViewById(R.id.search_editText)).setText("张");
		search.findViewById(R.id.search_btn).performClick();
		// Waiting on getChildCount as well means both rows are laid out, so getChildAt below finds
		// them.
		waitFor(() -> list.getCount() == 2 && list.getChildCount() == 2);
		TextView name = (TextView) list.getChildAt(0).findViewById(R.id.employeeName);
		// The two matches can arrive in either order, so the row is chosen by how its name starts.
		int row = name.getText().toString().startsWith("张伟") ? 0 : 1;
		// The report count shown beside this colleague is 2.
		assertEquals("2", ((TextView) list.getChildAt(row).findViewById(R.id.report_count)).getText().toString());
		// The row index serves as both position and id, and the click must start the detail screen
		// with this colleague's employeeId.
		list.performItemClick(list.getChildAt(row), row, row);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(WorkReportSearchDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", detail.getStringExtra("employeeId"));
		// a lost session empties the list until a login renews it
		WorkReportServer.forgetSessions();
		search.findViewById(R.id.search_btn).performClick();
		waitFor(() -> list.getCount() == 0);
	}

	@Test
	public void showsOnesReportsOnTheMap() {
		ActivityController<WorkReportSearchDetailActivity> screen = openMyReports();
		WorkReportSearchDetailActivity detail = screen.get();
		BaiduMap map = ((MapView) detail.findViewById(R.id.bmapView)).getMap();
		// One map marker is expected per report of employee 101, the person behind the my-reports
		// row, as counted by the server.
		int reports = WorkReportServer.reportsOf("101");
		waitFor(() -> map.getOverlays().size() == reports);
		// Clicking the first overlay opens an info window whose name line starts with the
		// reporter's name and a colon.
		map.performMarkerClick((Marker) map.getOverlays().get(0));
		TextView info = (TextView) map.getInfoWindow().getView().findViewById(R.id.tv_nameinfo);
		assertTrue(info.getText().toString(), info.getText().toString().startsWith("李明:"));
		// a report without coordinates, then an answer of null, show nothing and break nothing
		WorkReportServer.breakNext("more-report", 200, "[{\"report\":\"无坐标\",\"formatTime\":\"2026-12-01 08:00:00\"}]");
		// Each time button loads a range that meets the staged answer, and settle lets it be
		// handled before the next one.
		detail.findViewById(R.id.time_btn1).performClick();
		settle();
		WorkReportServer.breakNext("more-report", 200, "null");
		detail.findViewById(R.id.time_btn2).performClick();
		settle();
		// After both odd answers, leaving and coming back still draws the screen, now showing its
		// no-data view.
		leaveAndReturn(screen);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.no_resource_view1).getVisibility());
	}

	@Test
	public void listsOnesReportsPagedWithPhotoAndDateRange() {
		WorkReportSearchDetailActivity detail = openMyReports().get();
		detail.findViewById(R.id.list_btn).performClick();
		ListView list = listOf(detail);
		PullToRefreshListView ptr = (PullToRefreshListView) detail.findViewById(R.id.search_listview);
		int reports = WorkReportServer.reportsOf("101");
		// The first page holds at most ten reports, plus the header.
		waitFor(() -> list.getCount() == Math.min(reports, 10) + 1);
		// A pull-down reloads the first page, so the count must stay the same rather than double.
		pullDown(ptr);
		waitFor(() -> !ptr.isRefreshing());
		assertEquals(Math.min(reports, 10) + 1, list.getCount());
		// past the last page nothing is added
		if (reports <= 10) {
			scrollToEnd(ptr);
			waitForToast("数据加载完毕");
			assertEquals(reports + 1, list.getCount());
		}
		// a report's photo opens large in a dialog
		int photoRow = 1;
		// Position 1 is the first report under the header, and the walk stops at the first one
		// that has an image.
		while (((ReportSearchDetailInfo) list.getItemAtPosition(photoRow)).image == null) {
			photoRow++;
		}
		list.setSelection(photoRow);
		int row = photoRow;
		// setSelection only asks for the row to be shown, so the wait makes sure it is among the
		// laid-out children before it is reached.
		waitFor(() -> list.getFirstVisiblePosition() <= row && row <= list.getLastVisiblePosition());
		// Only visible rows are children, so the child index is the list position less the first
		// visible position.
		list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.workreport_phone).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imv_showimage));
		// a date range picked in DateSelectActivity
		Intent range = new Intent().putExtra("starttime", day(-1)).putExtra("endtime", day(0));
		detail.findViewById(R.id.imv_calendar).performClick();
		Intent pick = shadowOf(detail).getNextStartedActivity();
		assertEquals(DateSelectActivity.class.getName(), pick.getComponent().getClassName());
		// receiveResult hands the range to the screen as the picker's answer, which sets the
		// caption and reloads the list.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, range);
		TextView shown = (TextView) detail.findViewById(R.id.tv_dispdate);
		assertEquals(day(-1) + "至" + day(0) + "的工作汇报", shown.getText().toString());
		// The range must keep some of the reports but not all of them, hence the two open bounds.
		waitFor(() -> list.getCount() > 1 && list.getCount() < reports + 1);
		// a day picked then ends the range, for a refresh too (two reports yesterday)
		detail.findViewById(R.id.time_btn2).performClick();
		// Two reports fall on the chosen day, plus the header.
		waitFor(() -> list.getCount() == 2 + 1);
		// A refresh inside the chosen day must keep that day, giving the same three rows.
		startRefresh(ptr);
		waitFor(() -> !ptr.isRefreshing());
		assertEquals(2 + 1, list.getCount());
		// a failed refresh ends, and a failed next page keeps the rows shown
		WorkReportServer.breakNext("more-report", 500, "");
		startRefresh(ptr);
		waitForToast("查找失败！");
		// The refresh flag must drop even when the load fails, or the list would be left
		// refreshing.
		assertFalse(ptr.isRefreshing());
		// Picking the day again brings back its two rows before the failing next page.
		detail.findViewById(R.id.time_btn2).performClick();
		waitFor(() -> list.getCount() == 2 + 1);
		WorkReportServer.breakNext("more-report", 500, "");
		scrollToEnd(ptr);
		waitForToast("查找失败！");
		// The failed next page leaves the two rows in place.
		assertEquals(2 + 1, list.getCount());
	}

	/**
	 * Offsets today by the given days through Utils.getNextDay, so expected strings match the
	 * app's own date format.
	 */
	private static String day(int days) {
		return Utils.getNextDay(new Date(), days);
	}

	/**
	 * Opens the picker behind a date field, sets a date and confirms it, then waits for the dialog
	 * to close before the next pick.
	 */
	private static void pickDate(DateSelectActivity screen, int view, int year, int month, int day) {
		screen.findViewById(view).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from zero, hence month - 1.
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !dialog.isShowing());
	}

	@Test
	public void dateRangeNeedsStartEndNotBeforeItAtMost31Days() {
		signIn();
		DateSelectActivity screen = open(DateSelectActivity.class).get();
		// Confirming with no start picked is refused first.
		screen.findViewById(R.id.btn_selectdate).performClick();
		assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
		pickDate(screen, R.id.tv_startdate, 2026, 11, 1);
		// An end one day before the start comes next.
		pickDate(screen, R.id.tv_enddate, 2026, 10, 31);
		screen.findViewById(R.id.btn_selectdate).performClick();
		assertEquals("开始时间必须小于结束时间", ShadowToast.getTextOfLatestToast());
		// This end lies 32 days after the start and is refused, while the end 31 days after it,
		// picked next, is accepted.
		pickDate(screen, R.id.tv_enddate, 2026, 12, 3);
		screen.findViewById(R.id.btn_selectdate).performClick();
		assertEquals("时间不能超过31天", ShadowToast.getTextOfLatestToast());
		pickDate(screen, R.id.tv_enddate, 2026, 12, 2);
		screen.findViewById(R.id.btn_selectdate).performClick();
		// The accepted range comes back as RESULT_OK, with both ends as zero-padded year-month-day
		// strings.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("2026-11-01", shadowOf(screen).getResultIntent().getStringExtra("starttime"));
		assertEquals("2026-12-02", shadowOf(screen).getResultIntent().getStringExtra("endtime"));
	}

	@Test
	public void myReportsPageByFiveAndARowOpensItsPhoto() {
		ActivityController<ReportSearchActivity> controller = openReports("1001");
		ReportSearchActivity screen = controller.get();
		ListView list = listOf(screen);
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.search_listview);
		// The user's own reports arrive five to a page, plus the header.
		waitFor(() -> list.getCount() == 5 + 1);
		scrollToEnd(ptr);
		// The first visible position is noted straight after the scroll, so the check below can
		// see the list did not jump when the next page arrived.
		int first = list.getFirstVisiblePosition();
		waitFor(() -> list.getCount() > 5 + 1);
		// the next page comes in below the rows in view
		assertEquals(first, list.getFirstVisiblePosition());
		int row = 1;
		while (((ReportInfo) list.getItemAtPosition(row)).image == null) {
			row++;
		}
		// Clicking a row with a photo must start ReportImgActivity with that photo's address as
		// imgUrl.
		list.performItemClick(null, row, list.getItemIdAtPosition(row));
		Intent img = shadowOf(screen).getNextStartedActivity();
		assertEquals(ReportImgActivity.class.getName(), img.getComponent().getClassName());
		assertTrue(img.getStringExtra("imgUrl").startsWith("http://service.example/"));
		// a recycled photo row shows no icon for a report without a photo
		ReportInfoAdapter adapter = (ReportInfoAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// A fresh view for the photo report, then handed back as convertView for a report without
		// a photo.
		View photoRow = adapter.getView(row - 1, null, list);
		int plain = 0;
		while (((ReportInfo) adapter.getItem(plain)).image != null) {
			plain++;
		}
		// The reused photo row must hide its photo icon, so no icon is carried over from the
		// report it showed before.
		assertEquals(View.GONE, adapter.getView(plain, photoRow, list).findViewById(R.id.workreport_phone).getVisibility());
		// back on the screen, no row is listed twice
		leaveAndReturn(controller);
		settle();
		assertNoRowTwice(list);
		// a failed refresh ends; one that meets a lost session ends on an empty list
		WorkReportServer.breakNext("my-report", 500, "");
		startRefresh(ptr);
		waitForToast("加载失败！");
		assertFalse(ptr.isRefreshing());
		WorkReportServer.forgetSessions();
		startRefresh(ptr);
		// A count of 1 is the header alone.
		waitFor(() -> !ptr.isRefreshing() && list.getCount() == 1);
	}

	/**
	 * Fails on the first report whose time and text were already seen, skipping the header at
	 * position 0, with the report's time as the failure message.
	 */
	private static void assertNoRowTwice(ListView list) {
		Set<String> rows = new HashSet<String>();
		for (int i = 1; i < list.getCount(); i++) {
			ReportInfo report = (ReportInfo) list.getItemAtPosition(i);
			assertTrue(report.formatTime, rows.add(report.formatTime + report.report));
		}
	}

	@Test
	public void aReceivedReportsRowShowsItsPhotoInAPopup() {
		ActivityController<ReportSearchActivity> controller = openReports("1005");
		ReportSearchActivity screen = controller.get();
		screen.findViewById(R.id.my_received_report_btn).performClick();
		// The content is swapped to ReceivedReportFragment, and listOf then finds the list that
		// the fragment shows.
		waitFor(() -> screen.getFragmentManager().findFragmentById(R.id.content)
				instanceof ReceivedReportFragment);
		ListView list = listOf(screen);
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.search_listview);
		// Walks the received reports until one has a photo, calling scrollToEnd for the next page
		// whenever the walk reaches the last loaded row; row counts reports, so its list position
		// is row + 1.
		int row = 0;
		while (true) {
			// A final copy of row for the lambda.
			int r = row;
			waitFor(() -> list.getCount() > r + 1);
			if (((ReportInfo) list.getItemAtPosition(row + 1)).image != null) {
				break;
			}
			row++;
			if (row + 1 == list.getCount()) {
				scrollToEnd(ptr);
			}
		}
		list.performItemClick(null, row + 1, list.getItemIdAtPosition(row + 1));
		// A photo row among received reports opens a popup window rather than a new screen.
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// back on the screen no row is listed twice; a lost session ends the refresh, on no rows
		leaveAndReturn(controller);
		settle();
		assertNoRowTwice(list);
		WorkReportServer.forgetSessions();
		startRefresh(ptr);
		waitFor(() -> !ptr.isRefreshing() && list.getCount() == 1);
	}
}
