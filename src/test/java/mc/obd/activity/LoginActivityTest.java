/*
 * Drives LoginActivity against the test server from AppTest and against a local socket. A login
 * hands over to LoginingActivity: when that finishes without opening the menu, the latest toast
 * holds the result, and after a success the reply's data sits in the StringResource fields. The
 * other tests cover a missing network, a pause during the login, auto login, remembered accounts
 * managed in ManageAccount, and ForgetPwd's dial button. loginResult runs one failed attempt and
 * returns its toast.
 */
package mc.obd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import mc.activity.login.ForgetPwd;
import mc.activity.login.ManageAccount;
import mc.obd.AppTest;
import mc.obd.bangtu.R;
import mc.obd.resource.StringResource;

public class LoginActivityTest extends AppTest {

	/** A login opens the menu with the reply's data; a retry after a wrong password logs in. */
	@Test
	public void wrongPasswordThenRetryLogsIn() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.activity_login_edittext_account, "demo");
		type(login, R.id.activity_login_edittext_password, "111111");
		click(login, R.id.activity_login_imageview_login);
		LoginingActivity logining = next(LoginingActivity.class);
		// A failed attempt ends with LoginingActivity finishing while LoginActivity stays open.
		waitFor("the refusal", logining::isFinishing);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		destroy(logining);

		type(login, R.id.activity_login_edittext_password, "123456");
		click(login, R.id.activity_login_imageview_login);
		loggedIn();
		assertTrue(login.isFinishing());
		assertEquals("13800000001", StringResource.terminalNumber);
		assertEquals("鲁F12345", StringResource.vehicleNumber);
		// The GPS address comes from the reply, which names the test server's GPS port.
		assertEquals("127.0.0.1:" + server.getGpsPort(), StringResource.addressGPS);
	}

	/** The other results: short input, an unknown account, no connection and a silent server. */
	@Test
	public void failuresShowTheirToasts() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// Two characters are too short, and the check stops there, before the password is looked
		// at.
		type(login, R.id.activity_login_edittext_account, "de");
		click(login, R.id.activity_login_imageview_login);
		assertEquals("账号长度不正确", ShadowToast.getTextOfLatestToast());
		type(login, R.id.activity_login_edittext_account, "nobody");
		type(login, R.id.activity_login_edittext_password, "12");
		ShadowView.clickOn(login.findViewById(R.id.activity_login_imageview_login)); // a tap, which needs the button enabled
		assertEquals("密码长度不正确", ShadowToast.getTextOfLatestToast());

		assertEquals("账号不存在", loginResult("nobody", "123456"));
		// Port 0 lets the system pick a free port for this one-shot fake server.
		try (ServerSocket noTerminal = new ServerSocket(0)) {
			// a reply without a terminal number reports -3, which LoginingActivity does not handle
			new Thread(() -> {
				try (Socket socket = noTerminal.accept()) {
					// The request is read and discarded; only the reply below matters.
					socket.getInputStream().read(new byte[55]);
					// The reply is the JSON body copied at offset 53 into a buffer 55 bytes
					// longer, so 53 bytes come before it and 2 after, the last being 0x0D.
					byte[] json = "{\"TerminalNo\":\"\",\"Result\":0}".getBytes("UTF-8");
					byte[] reply = new byte[json.length + 55];
					reply[0] = reply[1] = 0x29;
					reply[2] = (byte) 0xFF;
					reply[5] = 0x60;
					reply[8] = 1;
					System.arraycopy(json, 0, reply, 53, json.length);
					reply[reply.length - 1] = 0x0D;
					socket.getOutputStream().write(reply);
				} catch (IOException e) {
					// A Runnable cannot throw IOException, so it is wrapped as unchecked.
					throw new UncheckedIOException(e);
				}
			}).start();
			// Pointing the server address at this socket sends the next login to the fake reply.
			StringResource.addressServer = "127.0.0.1:" + noTerminal.getLocalPort();
			assertEquals("网速不给力", loginResult("demo", "123456"));
		}
		// With the test server closed, nothing answers, and the login reports a plain failure.
		server.close();
		assertEquals("登录失败,请重试", loginResult("demo", "123456"));
	}

	/**
	 * Returns the toast left by one attempt that does not reach the menu.
	 */
	private String loginResult(String account, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.activity_login_edittext_account, account);
		type(login, R.id.activity_login_edittext_password, password);
		click(login, R.id.activity_login_imageview_login);
		LoginingActivity logining = next(LoginingActivity.class);
		waitFor("the login result", logining::isFinishing);
		// On failure the login screen must stay open for a retry.
		assertFalse(login.isFinishing());
		// The finished LoginingActivity is destroyed before the next attempt starts.
		destroy(logining);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The login screen opened without a network has no connection: a login then says so and opens nothing. */
	@Test
	public void loginWithoutAConnectionOpensNothing() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored once the screen has opened.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		LoginActivity login = start(LoginActivity.class);
		// Opening without a network sends the user to the Wi-Fi settings.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		shadowOf(connectivity).setActiveNetworkInfo(network); // the network is back when the user taps login
		type(login, R.id.activity_login_edittext_account, "demo");
		type(login, R.id.activity_login_edittext_password, "123456");
		click(login, R.id.activity_login_imageview_login);
		assertEquals("网络异常,请重试", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		// Nothing else was started: the login screen finished without opening the menu.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** LoginingActivity paused and resumed during the login, as when the screen goes off and on, opens the menu once. */
	@Test
	public void resumedLoginOpensTheMenuOnce() throws InterruptedException {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.activity_login_edittext_account, "demo");
		type(login, R.id.activity_login_edittext_password, "123456");
		click(login, R.id.activity_login_imageview_login);
		LoginingActivity logining = next(LoginingActivity.class);
		// Pausing and resuming must not start a second login that opens another menu.
		pause(logining);
		resume(logining);
		next(MenuActivity.class);
		// One second is given to any second start before the queue is checked empty.
		run(1000);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** An account saved with auto login logs in by itself when the login screen opens. */
	@Test
	public void autoLoginStartsByItself() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.activity_login_edittext_account, "demo");
		type(login, R.id.activity_login_edittext_password, "123456");
		click(login, R.id.activity_login_layout_state_auto);
		click(login, R.id.activity_login_imageview_login);
		// The menu is destroyed so the next LoginActivity starts on its own.
		destroy(loggedIn());

		LoginActivity again = start(LoginActivity.class);
		assertTrue(((CheckBox) again.findViewById(R.id.activity_login_checkbox_auto)).isChecked());
		// No field is typed and nothing is tapped: the saved auto-login flag alone logs in.
		loggedIn();
		assertTrue(again.isFinishing());
	}

	/** The newest login fills the form; ManageAccount deletes one account and picks another. */
	@Test
	public void savedAccountsFillTheFormAndAreManaged() {
		// Logging in test2 first makes demo the newer of the two saved accounts.
		destroy(login("test2", "654321"));
		LoginActivity login = start(LoginActivity.class);
		// Remember is checked so the password is saved with the account.
		click(login, R.id.activity_login_layout_state_remember);
		type(login, R.id.activity_login_edittext_account, "demo");
		type(login, R.id.activity_login_edittext_password, "123456");
		click(login, R.id.activity_login_imageview_login);
		destroy(loggedIn());

		login = start(LoginActivity.class);
		assertEquals("demo", text(login, R.id.activity_login_edittext_account));
		assertEquals("123456", text(login, R.id.activity_login_edittext_password));
		click(login, R.id.activity_login_textview_manageacc);
		// The login screen is paused while ManageAccount covers it; the resume below makes it
		// refill the form.
		pause(login);
		ManageAccount manage = next(ManageAccount.class);
		ListView accounts = manage.findViewById(R.id.activity_listview_layout_instruction);
		assertEquals(2, accounts.getAdapter().getCount());
		// The newest account is listed first.
		assertEquals("demo", ((Map<?, ?>) accounts.getAdapter().getItem(0)).get("ACCOUNT"));

		click(accounts.getChildAt(0), R.id.list_accountitem_textview_delete);
		// The list is populated again, so its child views match the adapter after the delete.
		shadowOf(accounts).populateItems();
		assertEquals(1, accounts.getAdapter().getCount());
		// Picking the remaining account finishes ManageAccount and fills the login form with it.
		click(accounts.getChildAt(0), R.id.list_accountitem_textview_account);
		assertTrue(manage.isFinishing());
		resume(login);
		assertEquals("test2", text(login, R.id.activity_login_edittext_account));
		assertEquals("654321", text(login, R.id.activity_login_edittext_password));
	}

	/** ForgetPwd dials the server's ServerTel, or says it is unset before any login. */
	@Test
	public void forgetPasswordDialsServerTel() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.activity_login_textview_forgetpwd);
		ForgetPwd forget = next(ForgetPwd.class);
		assertTrue(text(forget, R.id.activity_forgetpwd_textview_instruction).contains("忘记了账户密码"));
		click(forget, R.id.activity_forgetpwd_button_dial);
		// Before any login, no ServerTel is known, so the dial button only shows this toast.
		assertEquals("该号码未设置", ShadowToast.getTextOfLatestToast());

		login("demo", "123456");
		forget = start(ForgetPwd.class);
		click(forget, R.id.activity_forgetpwd_button_dial);
		assertEquals("tel:4000000005", nextCall());
	}
}
