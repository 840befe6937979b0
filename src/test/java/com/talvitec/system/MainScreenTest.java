/*
 * Checks MainActivity after sign-in: the user line, the hidden notice count, the ticker of company
 * notices and its reload on a renewed login, the version-check dialog, clocking in and sending the
 * current location. The ticker's items are read through its private field txtlist, so renaming
 * that field breaks these tests. WorkReportServer's breakNext and locationsOf set up a failure and
 * count stored locations.
 */
package com.talvitec.system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elrotia.system.R;
import com.talvitec.system.view.VerticalTextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import workservice.WorkReportServer;

public class MainScreenTest extends AppTest {

	@Test
	public void showsUserNoticesTickerAndVersionCheck() {
		MainActivity main = openMain("1001");
		assertEquals("销售部-李明", ((TextView) main.findViewById(R.id.user_name_text)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.tv_noticenumber).getVisibility());
		VerticalTextView ticker = (VerticalTextView) main.findViewById(R.id.tv_shortnotice);
		// the three newest company notices scroll by
		waitFor(() -> ((List<?>) ReflectionHelpers.getField(ticker, "txtlist")).size() == 3);
		assertEquals("新办公区启用", ((List<?>) ReflectionHelpers.getField(ticker, "txtlist")).get(0));
		// a renewed login loads them again in their place
		loginRenewed();
		settle();
		// After loginRenewed the count must still be three, so the reload replaces the items
		// instead of adding to them.
		assertEquals(3, ((List<?>) ReflectionHelpers.getField(ticker, "txtlist")).size());
		// The version check must have shown a dialog by now.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ticker.performClick();
		Intent notices = shadowOf(main).getNextStartedActivity();
		assertEquals(NoticeListActivity.class.getName(), notices.getComponent().getClassName());
		// Tapping the ticker opens the notice list with the company notice type.
		assertEquals("COMPANY", notices.getStringExtra("noticetype"));
	}

	@Test
	public void aFailedTickerRequestIsRetriedSecondsLater() {
		// The first notification request answers with status 500 and an empty body.
		WorkReportServer.breakNext("notification", 500, "");
		MainActivity main = openMain("1001");
		List<?> notices = (List<?>) ReflectionHelpers.getField(main.findViewById(R.id.tv_shortnotice), "txtlist");
		settle();
		assertEquals(0, notices.size());
		// Five seconds of main looper time must bring the retry, which has to fill the same list
		// object read above, not a new one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> notices.size() == 3);
	}

	@Test
	public void opensWithNoUserStored() {
		MainActivity main = open(MainActivity.class).get();
		// With no stored user, the name line stays empty instead of failing.
		assertEquals("", ((TextView) main.findViewById(R.id.user_name_text)).getText().toString());
	}

	@Test
	public void clocksInOncePerDay() {
		MainActivity main = openMain("1004");
		main.findViewById(R.id.attendance).performClick();
		// The first tap gives the done toast and the second the already-done toast, so only one
		// clock-in per day goes through.
		waitForToast("您已经打卡！");
		main.findViewById(R.id.attendance).performClick();
		waitForToast("您今天已经打过卡了！");
	}

	@Test
	public void sendsCurrentLocationAfterConfirming() {
		MainActivity main = openMain("1001");
		// The count for "101" is taken before sending, so the check below needs exactly one more.
		int before = WorkReportServer.locationsOf("101");
		giveFix(23.13, 113.33, "广州市天河区体育西路");
		main.findViewById(R.id.location_switch_img).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认提交你当前的位置信息?", shadowOf(confirm).getMessage().toString());
		// Confirming sends the fix, and success shows the net_load_ok string as a toast.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(main.getString(R.string.net_load_ok));
		assertEquals(before + 1, WorkReportServer.locationsOf("101"));
	}
}
