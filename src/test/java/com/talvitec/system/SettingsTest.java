/*
 * Covers the settings screen and the places it leads: password change, the system notice list with
 * its count cleared, the update check, return to the main screen, and exit to login. The password
 * test walks the form's checks in order, then the service's answers, including an error page and a
 * lost session. The update tests check that version 9.9 is offered and that accepting the offer
 * ends in a failure toast with no apk left. offered() shows how installed versions are compared
 * with it.
 */
package com.talvitec.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.elrotia.system.R;
import com.obneto.system.update.CheckUpdateApk;
import com.rallenor.system.notice.NoticeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import workservice.WorkReportServer;

public class SettingsTest extends AppTest {

	private BasicSettingActivity openSettings(MainActivity main) {
		main.findViewById(R.id.basic_setting).performClick();
		return follow(main, BasicSettingActivity.class);
	}

	@Test
	public void settingsLeadToPasswordUpdateNoticesAndBack() {
		MainActivity main = openMain("1001");
		// the main screen's own version check first
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		BasicSettingActivity settings = openSettings(main);
		settings.findViewById(R.id.update_pwd_layout).performClick();
		follow(settings, UpdatePwdActivity.class);
		settings = openSettings(main);
		// One unread notice is stored so that the clearing can be seen.
		new NoticeManager().addNoticeCount();
		settings.findViewById(R.id.systemnotice_layout).performClick();
		assertEquals(0, new NoticeManager().readNoticeCount());
		// The list opens under a different title from the company notices', as the list for system
		// notices.
		assertEquals("医药信息", ((TextView) follow(settings, NoticeListActivity.class)
				.findViewById(R.id.tv_activity_title)).getText().toString());
		settings = openSettings(main);
		settings.findViewById(R.id.check_update_layout).performClick();
		// The dialog already shown is kept, so the wait ends only on a new one from this check.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		assertEquals("有更新可用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		settings.findViewById(R.id.return_btn).performClick();
		// Return starts the main screen and finishes settings.
		follow(settings, MainActivity.class);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void exitClosesEveryScreenAndReturnsToLogin() {
		MainActivity main = openMain("1001");
		BasicSettingActivity settings = openSettings(main);
		settings.findViewById(R.id.exit_layout).performClick();
		// Exit finishes the main screen as well as settings and starts the login screen.
		waitFor(() -> main.isFinishing());
		assertTrue(settings.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Fills the old, new and confirm fields and presses the change button.
	 */
	private void change(UpdatePwdActivity screen, String old, String pwd, String again) {
		((EditText) screen.findViewById(R.id.old_pwd)).setText(old);
		((EditText) screen.findViewById(R.id.new_pwd)).setText(pwd);
		((EditText) screen.findViewById(R.id.enter_pwd)).setText(again);
		screen.findViewById(R.id.update_pwd_view).performClick();
	}

	@Test
	public void passwordChecksInOrderThenTheServiceAnswers() {
		startLocationService();
		signIn("1006", "123456");
		UpdatePwdActivity screen = open(UpdatePwdActivity.class).get();
		// Each call makes one more field valid, so each toast shows the next check in order: old,
		// new, confirm, then whether the two new entries match.
		change(screen, "", "", "");
		assertEquals("请输入旧密码！", ShadowToast.getTextOfLatestToast());
		change(screen, "123456", "", "");
		assertEquals("请输入新密码！", ShadowToast.getTextOfLatestToast());
		change(screen, "123456", "654321", "");
		assertEquals("请输入确认密码！", ShadowToast.getTextOfLatestToast());
		change(screen, "123456", "654321", "654322");
		assertEquals("新密码和确认密码不相同，请重新输入！", ShadowToast.getTextOfLatestToast());
		// A wrong old password passes the form and is refused by the service.
		change(screen, "000000", "654321", "654321");
		waitForToast("旧密码不正确！");
		// an error page for an answer breaks nothing; a lost session is renewed and the change sent again
		WorkReportServer.breakNext("password", 200, "<html>");
		change(screen, "123456", "654321", "654321");
		settle();
		WorkReportServer.forgetSessions();
		change(screen, "123456", "654321", "654321");
		waitForToast("修改密码成功！");
		assertTrue(screen.isFinishing());
		// Signing in with the new password reaches the main screen, so the service kept the
		// change.
		assertEquals(MainActivity.class.getName(), signIn("1006", "654321").getComponent().getClassName());
	}

	@Test
	public void newerVersionIsOfferedAndAnUnsignedDownloadRefused() {
		MainActivity main = openMain("1001");
		// Opening the main screen starts a version check on its own, and the service offers
		// version 9.9.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有更新可用", shadowOf(offer).getTitle().toString());
		assertTrue(shadowOf(offer).getMessage().toString().startsWith("新版本:9.9"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("更新失败");
		// No file named after the package, with .apk added, may be left on external storage.
		File apk = new File(Environment.getExternalStorageDirectory(), main.getPackageName() + ".apk");
		assertFalse(apk.exists());
	}

	/** Whether the service's version 9.9 is offered to an app of the given version. */
	private boolean offered(String installed) {
		// A separate package carries the given version name, so CheckUpdateApk reads that version
		// rather than the app's; its name swaps dots for underscores to keep each version's
		// package apart.
		PackageInfo info = new PackageInfo();
		info.packageName = "installed." + installed.replace('.', '_');
		info.versionName = installed;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		CheckUpdateApk check = new CheckUpdateApk(RuntimeEnvironment.getApplication());
		check.setPackageName(info.packageName);
		List<Boolean> answer = new ArrayList<Boolean>();
		// The answer is collected in a list so the lambda can hand it back once the check
		// finishes.
		check.setOnCheackUpdateSucess(hasnew -> answer.add(hasnew));
		check.checkUpdate();
		waitFor(() -> !answer.isEmpty());
		return answer.get(0);
	}

	@Test
	public void versionsCompareNumberByNumber() {
		signIn();
		assertTrue(offered("9.8"));
		assertTrue(offered("1.0"));
		assertFalse(offered("9.9"));
		// Neither 9.10 nor 10.0 is offered 9.9, so versions compare number by number; as text,
		// 9.10 would sort below 9.9.
		assertFalse(offered("9.10"));
		assertFalse(offered("10.0"));
	}
}
