/*
 * Covers LoginActivity against WorkReportServer. A good account opens MainActivity, stores the
 * current user and fills the fields next time. An empty password is refused on the device. Refused
 * accounts get one toast per service code and leave no user behind.
 */
package com.talvitec.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.elrotia.system.R;
import com.talvitec.system.common.SPreferencesUtils;
import com.talvitec.system.user.UserManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	@Test
	public void signsInAndOpensMainScreen() {
		// Robolectric creates the application class from the manifest, so TalvitecApplication's
		// setup has run before the sign-in.
		assertTrue(RuntimeEnvironment.getApplication() instanceof TalvitecApplication);
		Intent main = signIn();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("1001", new UserManager().getCurrentUserInfo().username);
		// the account and password are filled in next time
		LoginActivity again = open(LoginActivity.class).get();
		assertEquals("1001", ((EditText) again.findViewById(R.id.account)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.pwd)).getText().toString());
	}

	@Test
	public void refusesEmptyFieldsWithoutAsking() {
		LoginActivity login = typeLogin("1001", "");
		assertEquals("请输入帐号密码！", ShadowToast.getTextOfLatestToast());
		// A refused form saves no account.
		assertNull(SPreferencesUtils.getName(login, "userName"));
	}

	@Test
	public void refusedAccountsGetTheServiceCodesToasts() {
		LoginActivity login = typeLogin("1001", "wrong");
		waitForToast("帐号或密码不正确！");
		// Each typeLogin builds a new login screen, and each toast is awaited before the next
		// account is typed, so the answers cannot overlap.
		typeLogin("1007", "123456");
		waitForToast("该帐号不能用于APP上登录！");
		typeLogin("1008", "123456");
		waitForToast("该帐号未激活，无法登录！");
		// Only the first login screen is checked for a started activity, and no user may be stored
		// after any of the refusals.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(new UserManager().getCurrentUserInfo());
	}
}
