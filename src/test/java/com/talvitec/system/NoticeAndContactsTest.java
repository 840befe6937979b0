/*
 * Drives the notice list and the address book from the main screen under Robolectric, against the
 * WorkReportServer test service. On that service, breakNext makes the next call to a named
 * endpoint fail. The notice test checks several things in turn: pages of fifteen rows, a failed
 * page fetched again, the end of the data, a failed and then a good pull-down refresh, and the
 * detail screen. The address book test checks the grouping, a reload after a renewed login, empty
 * and named searches, the confirm-then-call step, and that clearing the box brings every group
 * back.
 */
package com.talvitec.system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotia.system.R;
import com.talvitec.system.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import workservice.WorkReportServer;

public class NoticeAndContactsTest extends AppTest {

	@Test
	public void companyNoticesComeFifteenAPageAndOneOpens() {
		MainActivity main = openMain("1001");
		main.findViewById(R.id.imv_notice).performClick();
		NoticeListActivity notices = follow(main, NoticeListActivity.class);
		assertEquals("公告通知", ((TextView) notices.findViewById(R.id.tv_activity_title)).getText().toString());
		PullToRefreshListView ptr = (PullToRefreshListView) notices.findViewById(R.id.lsv_notice);
		ListView list = ptr.getRefreshableView();
		// Every count on this list is items plus one, because the pull-to-refresh list holds a
		// header row at position 0, so 16 means the first page of 15 notices has arrived.
		waitFor(() -> list.getCount() == 15 + 1);
		// a page that fails is asked for again by the next load-more
		WorkReportServer.breakNext("notification", 500, "");
		// The first scroll meets the broken page and settle lets it fail, so the second scroll
		// must ask for that same page again; 17 + 1 then shows that the service holds 17 notices
		// in all.
		scrollToEnd(ptr);
		settle();
		scrollToEnd(ptr);
		waitFor(() -> list.getCount() == 17 + 1);
		// past the last page nothing is added
		scrollToEnd(ptr);
		waitFor(() -> !ptr.isRefreshing() && list.getCount() == 17 + 1);
		// a refresh that fails ends
		WorkReportServer.breakNext("notification", 500, "");
		list.scrollListBy(-100000);
		pullDown(ptr);
		waitFor(() -> !ptr.isRefreshing());
		// This pull follows the failed one and must reload from the first page, replacing the 17
		// items with 15 rather than adding to them.
		pullDown(ptr);
		// a refresh starts again from the first page
		waitFor(() -> !ptr.isRefreshing() && list.getCount() == 15 + 1);
		// Position 1 is the first notice under the header, and the view is null, so the screen's
		// item listener works from the position alone.
		list.performItemClick(null, 1, 0);
		NoticeDetailActivity detail = follow(notices, NoticeDetailActivity.class);
		TextView title = (TextView) detail.findViewById(R.id.tv_notice_detail_title);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("新办公区启用", title.getText().toString());
		assertEquals("通知详情", ((TextView) detail.findViewById(R.id.tv_activity_title)).getText().toString());
		String text = ((TextView) detail.findViewById(R.id.tv_notice_detail_content)).getText().toString();
		assertEquals("新办公区已启用，平面图和门禁说明见下图。\n请各部门周五前完成搬迁。", text);
		// The notice carries two pictures, each added as one child of this layout.
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.linearlayout_pics)).getChildCount());
	}

	@Test
	public void addressBookGroupsSearchesRestoresAndCalls() {
		MainActivity main = openMain("1001");
		main.findViewById(R.id.imv_mycontact).performClick();
		AddressBookActivity book = follow(main, AddressBookActivity.class);
		ExpandableListView list = (ExpandableListView) book.findViewById(R.id.expandableListView);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		// The book for this account arrives as three groups holding eight people between them.
		waitFor(() -> groups.getGroupCount() == 3);
		int people = 0;
		for (int i = 0; i < 3; i++) {
			people += groups.getChildrenCount(i);
		}
		assertEquals(8, people);
		// a renewed login loads the book again, in its place
		loginRenewed();
		settle();
		assertEquals(3, groups.getGroupCount());
		book.findViewById(R.id.search_btn).performClick();
		// With the box empty, search is refused by a toast before anything is sent.
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		EditText box = (EditText) book.findViewById(R.id.edt_search);
		box.setText("张伟");
		book.findViewById(R.id.search_btn).performClick();
		// A search for one name leaves one group with its single match, already expanded.
		waitFor(() -> groups.getGroupCount() == 1);
		assertEquals(1, groups.getChildrenCount(0));
		assertEquals(true, list.isGroupExpanded(0));
		// tapping the phone asks first, then calls
		View row = groups.getChildView(0, 0, true, null, list);
		row.findViewById(R.id.imv_call).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定拨打电话：张伟", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
		Intent call = shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
		// Emptying the box restores all three groups without pressing search, and the count is
		// read right after setText with no wait.
		box.setText("");
		assertEquals(3, groups.getGroupCount());
	}
}
