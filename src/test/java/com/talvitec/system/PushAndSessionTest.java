/*
 * Checks how JPush broadcasts move the main screen's unread badge and what an opened notification
 * does, and that screens recover after the test server forgets its sessions. A message and a
 * notification each add one to the stored count. Opening a notification while the main screen is
 * in front clears the count and starts nothing. Once the main screen has stopped, opening one
 * starts the notice list for the SYSTEM type. The session tests start the location service, forget
 * sessions and expect the search and the address book to load anyway.
 */
package com.talvitec.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.elrotia.system.R;
import com.rallenor.system.notice.NoticeManager;
import com.talvitec.system.Receiver.JPushReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import workservice.WorkReportServer;

public class PushAndSessionTest extends AppTest {

	/** Android makes a new receiver for each broadcast that the manifest's filter lets in. */
	private static void push(String action) {
		// Each push carries a message extra, as a JPush broadcast does.
		Intent intent = new Intent(action).putExtra(JPushInterface.EXTRA_MESSAGE, "新消息");
		new JPushReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
	}

	@Test
	public void pushesRaiseTheBadgeAndAnOpenedOneShowsSystemNotices() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, signIn()).setup();
		TextView badge = (TextView) main.get().findViewById(R.id.tv_noticenumber);
		push(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		// Both kinds of arrival count, so one message plus one notification give a badge of 2.
		waitFor(() -> "2".equals(badge.getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());
		Application app = RuntimeEnvironment.getApplication();
		// with the app in front the count is cleared and nothing opens
		push(JPushInterface.ACTION_NOTIFICATION_OPENED);
		// A new NoticeManager reads 0, so the cleared count is kept beyond any one manager
		// instance.
		assertEquals(0, new NoticeManager().readNoticeCount());
		assertNull(shadowOf(app).getNextStartedActivity());
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		// Pausing and stopping takes the main screen out of the front, which changes what the next
		// opened notification does.
		main.pause().stop();
		push(JPushInterface.ACTION_NOTIFICATION_OPENED);
		Intent notices = shadowOf(app).getNextStartedActivity();
		assertEquals(NoticeListActivity.class.getName(), notices.getComponent().getClassName());
		assertEquals("SYSTEM", notices.getStringExtra("noticetype"));
		assertEquals(0, new NoticeManager().readNoticeCount());
	}

	@Test
	public void aForgottenSessionIsRenewedAndTheSearchRepeated() {
		startLocationService();
		MainActivity main = openMain("1001");
		main.findViewById(R.id.report_search).performClick();
		WorkReportSearchActivity search = follow(main, WorkReportSearchActivity.class);
		ListView list = (ListView) search.findViewById(R.id.search_listview);
		// Seven colleagues with no filter; this list has no header row.
		waitFor(() -> list.getCount() == 7);
		WorkReportServer.forgetSessions();
		((EditText) search.findViewById(R.id.search_editText)).setText("张");
		search.findViewById(R.id.search_btn).performClick();
		// The same steps in ReportSearchTest, run without startLocationService, end on an empty
		// list, while here the search is answered with its two matches.
		waitFor(() -> list.getCount() == 2);
	}

	@Test
	public void theAddressBookRenewsAForgottenSession() {
		startLocationService();
		signIn();
		WorkReportServer.forgetSessions();
		// The session is lost before the screen opens, so its very first load must get past that
		// to show the three groups.
		AddressBookActivity book = open(AddressBookActivity.class).get();
		ExpandableListView list = (ExpandableListView) book.findViewById(R.id.expandableListView);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
	}
}
