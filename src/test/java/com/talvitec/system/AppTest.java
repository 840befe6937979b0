/*
 * Base for the app's Robolectric tests: it starts WorkReportServer once per test class and offers
 * helpers that drive screens as a user would. Requests answer on other threads, so waitFor
 * alternates running the main looper for 20 ms with a real sleep until its condition holds or 15
 * seconds pass, and settle is waitFor on a one-second real clock. The sign-in helpers go through
 * LoginActivity and hand on the intent it starts for later helpers to build into activities. Other
 * helpers fake location fixes, pulls, scrolling and the login-renewal broadcast.
 */
package com.talvitec.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.elrotia.system.R;
import com.talvitec.system.common.CommonParam;
import com.talvitec.system.pulltorefresh.library.PullToRefreshBase;
import com.talvitec.system.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import workservice.WorkReportServer;

/**
 * Runs the app under Robolectric (TalvitecApplication first, as Android does) against the
 * stand-in service, which listens on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startService() {
		// As a static @BeforeClass in the base class, this runs once for each test class, before
		// its first test.
		WorkReportServer.start();
	}

	/** Runs the main thread until done holds, while requests answer on their own threads. */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// idleFor moves the main looper's clock on by 20 ms and runs what is due, so posted
			// answers and short delays run. The sleep below gives request threads real time to
			// answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so a condition that already holds
			// passes even when late.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main thread for a second, so that answers on their way have come in. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 1000;
		// Uses the real clock, so the main looper is run fewer than fifty times in that second.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** The host starts the service that TalvitecApplication asked for. */
	protected static void startLocationService() {
		// getNextStartedService takes the intent off the queue, so each started service can be
		// taken only once.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
		// create runs onCreate, which registers the service's receiver, and startCommand mirrors
		// the system starting it.
		Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
	}

	/** What LocationService broadcasts once it has logged in again. */
	protected static void loginRenewed() {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(CommonParam.LOGIN_RECEIVER).putExtra("loginsuccess", "loginsuccess"));
	}

	protected static void waitForToast(String text) {
		try {
			waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			assertEquals(text, ShadowToast.getTextOfLatestToast());
		}
	}

	protected static LoginActivity typeLogin(String account, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account)).setText(account);
		((EditText) login.findViewById(R.id.pwd)).setText(pwd);
		((Button) login.findViewById(R.id.login_view)).performClick();
		return login;
	}

	/** Signs in through the login screen; returns the intent that opens the main screen. */
	protected static Intent signIn(String account, String pwd) {
		LoginActivity login = typeLogin(account, pwd);
		// The login answer comes on another thread, so this waits until the screen has started its
		// next activity. peek leaves the intent queued for getNextStartedActivity.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	protected static Intent signIn() {
		return signIn("1001", "123456");
	}

	/** Signs in and shows the main screen that the login opens. */
	protected static MainActivity openMain(String account) {
		// The intent from signIn is used, so MainActivity gets whatever extras the login screen
		// passes on.
		return Robolectric.buildActivity(MainActivity.class, signIn(account, "123456")).setup().get();
	}

	protected static <T extends Activity> ActivityController<T> open(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup();
	}

	/** A finger drags the list down by 300 pixels, as often as it takes to start a refresh. */
	protected static void pullDown(PullToRefreshListView ptr) {
		for (int i = 0; i < 10; i++) {
			long t = SystemClock.uptimeMillis();
			// Each try presses at y 50, moves in 30-pixel steps from 80 to 350 and lifts at 350, a
			// 300-pixel drag, which is above 60 dp at densities up to 5. The base class compares
			// only the press and the lift, but the moves let the list react as it would to a real
			// drag.
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
			for (int y = 80; y <= 350; y += 30) {
				ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
			}
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 10, 350, 0));
			if (ptr.isRefreshing()) {
				return;
			}
			// A failed try runs the main looper once, for example so the list can lay out, before
			// the next try.
			waitFor(() -> true);
		}
		fail("no refresh");
	}

	/**
	 * What a finger's pull starts, without the scroll that on a short list also asks for more: the
	 * refreshing state and the refresh listener.
	 */
	protected static void startRefresh(PullToRefreshListView ptr) {
		// The private fields are reached by name, so renaming mRefreshing or mOnRefreshListener
		// breaks this helper. onRefreshingChanged is not called, so the header text does not
		// change.
		ReflectionHelpers.setField(ptr, "mRefreshing", true);
		((PullToRefreshBase.OnRefreshListener) ReflectionHelpers.getField(ptr, "mOnRefreshListener")).onRefresh();
	}

	/** Scrolling comes to rest with the last row on screen. */
	protected static void scrollToEnd(PullToRefreshListView ptr) {
		ListView list = ptr.getRefreshableView();
		// setSelection takes effect at the next layout, so the test waits until the last row is
		// visible before reporting the rest state itself.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Builds and shows the activity that from started last. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		return following(from, cls).get();
	}

	protected static <T extends Activity> ActivityController<T> following(Activity from, Class<T> cls) {
		// Takes the started intent off the queue, so each started activity can be followed only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no " + cls.getSimpleName() + " started", intent != null
				&& cls.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The user leaves the screen for another and comes back to it. */
	protected static void leaveAndReturn(ActivityController<?> screen) {
		// Runs the lifecycle of going to another screen and back, so whatever the screen does on
		// restart and resume runs too.
		screen.pause().stop().restart().resume();
	}

	/** The device's last known fix, and the address its geocoder gives for it. */
	protected static void giveFix(double lat, double lon, String address) {
		Application app = RuntimeEnvironment.getApplication();
		// Granted so that code which checks location permissions still gets the fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, address);
		// The field is static, so this address stays in place for later tests until it is
		// replaced.
		ShadowFixedGeocoder.addresses = Collections.singletonList(a);
	}
}
