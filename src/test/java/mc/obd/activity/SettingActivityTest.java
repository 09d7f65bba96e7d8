/*
 * Exercises SettingActivity: a password change through the server, the checks that refuse input
 * before sending, the refresh interval's limits, and the about, account and logout buttons.
 * Results are read from what the app leaves behind: toasts, finishing activities, the saved
 * account row read through Query, and a later login with the new password.
 */
package mc.obd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import mc.activity.login.ManageAccount;
import mc.obd.AppTest;
import mc.obd.bangtu.R;
import mc.obd.database.Query;
import mc.obd.resource.StringResource;
import mc.obd.socket.MakePackage;
import mc.obd.socket.SocketServer;

public class SettingActivityTest extends AppTest {

	/** The password changes on the server, the saved account follows and the new one logs in. */
	@Test
	public void changedPasswordLogsInAgain() {
		MenuActivity menu = login("demo", "123456");
		click(menu, R.id.activity_main_textview_setting);
		SettingActivity setting = next(SettingActivity.class);
		changePassword(setting, "123456", "abcdef", "abcdef");
		waitForToast("修改密码成功,您需要重新登录");
		assertTrue(menu.isFinishing() && setting.isFinishing());
		// The newest saved login row has the form type/user/password; it keeps its "account" type
		// and now carries the new password.
		assertEquals("account/demo/abcdef", new Query(setting).selectOnAmount("login", 5)[0]);
		// Both screens and the login screen that follows are closed before logging in again, and
		// that login only succeeds if the server took "abcdef".
		destroy(menu);
		destroy(next(LoginActivity.class));
		login("demo", "abcdef");
	}

	/** The four checks before a change is sent, and the server's refusal. */
	@Test
	public void passwordChecksRefuseBadInput() {
		MenuActivity menu = login("demo", "123456");
		click(menu, R.id.activity_main_textview_setting);
		SettingActivity setting = next(SettingActivity.class);
		// Each refusal is read from the latest toast straight after the click, with no wait, in
		// the order: wrong current password, differing confirmation, a two-letter password, and a
		// new password equal to the old one.
		changePassword(setting, "654321", "abcdef", "abcdef");
		assertEquals("输入的当前密码不匹配", ShadowToast.getTextOfLatestToast());
		changePassword(setting, "123456", "abcdef", "abcdeg");
		assertEquals("输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		changePassword(setting, "123456", "ab", "ab");
		assertEquals("输入的新密码太短", ShadowToast.getTextOfLatestToast());
		changePassword(setting, "123456", "123456", "123456");
		assertEquals("新旧密码一致", ShadowToast.getTextOfLatestToast());

		// another phone changes the password first
		boolean[] changed = new boolean[1];
		// A second connection, with a 2000 ms timeout, sets the server password to "zzzzzz"; its
		// callback flags success only on state 1.
		new SocketServer(StringResource.addressServer, setting, 2000, (state, result) -> changed[0] = state == 1)
				.sendPackage(new MakePackage().makeChangePwd("{\"Password\":\"zzzzzz\"}"));
		waitFor("the other change", () -> changed[0]);
		// "123456" still passes the screen's own checks, but the server now holds "zzzzzz", so the
		// change is refused there with "修改失败".
		changePassword(setting, "123456", "abcdef", "abcdef");
		waitForToast("修改失败");
	}

	/**
	 * Fills the current, new and confirm fields in turn, then presses the change button.
	 */
	private static void changePassword(SettingActivity setting, String current, String password, String confirm) {
		type(setting, R.id.activity_setting_edittext_currentpwd, current);
		type(setting, R.id.activity_setting_edittext_newpwd, password);
		type(setting, R.id.activity_setting_edittext_confirmpwd, confirm);
		click(setting, R.id.activity_setting_textview_changepwd);
	}

	/** The refresh interval is kept within 10-300 s and shown again; about, accounts, logout. */
	@Test
	public void intervalAboutAccountsAndLogout() {
		MenuActivity menu = login("demo", "123456");
		SettingActivity setting = start(SettingActivity.class);
		// 500 is over the upper limit, so the field is rewritten to 300.
		type(setting, R.id.activity_setting_edittext_time, "500");
		click(setting, R.id.activity_setting_textview_timeset);
		assertEquals("300", text(setting, R.id.activity_setting_edittext_time));
		// 45 is within 10-300 and is kept; reopening the screen shows it again, so it was stored
		// rather than only held in the field.
		type(setting, R.id.activity_setting_edittext_time, "45");
		click(setting, R.id.activity_setting_textview_timeset);
		destroy(setting);
		setting = start(SettingActivity.class);
		assertEquals("45", text(setting, R.id.activity_setting_edittext_time));

		click(setting, R.id.activity_setting_textview_aboutsoftware);
		assertEquals("当前版本:OBD车管家-1.0", ShadowToast.getTextOfLatestToast());
		click(setting, R.id.activity_setting_textview_manageaccount);
		next(ManageAccount.class);
		// Logout opens the login screen and finishes both the menu and the setting screen.
		click(setting, R.id.activity_setting_textview_exitlogin);
		next(LoginActivity.class);
		assertTrue(menu.isFinishing() && setting.isFinishing());
	}
}
