/*
 * Drives S4Activity through its tabs after a demo login, checking the health check's step text and
 * fault list, the vehicle, service-reminder and policy lists, and the numbers that the booking,
 * help and renewal buttons dial. Pages filled from a reply are read only after a waitFor on their
 * text or view, since they fill after the tab is opened.
 */
package mc.obd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import org.junit.Test;

import java.util.Map;

import mc.obd.AppTest;
import mc.obd.bangtu.R;

public class S4ActivityTest extends AppTest {

	/** "check" asks A8 on a new shared socket, the 22 steps run, the faults and the date show; the booking numbers. */
	@Test
	public void healthCheckListsTheFaults() {
		S4Activity s4 = tile(login("demo", "123456"), 2, S4Activity.class);
		tab(s4, R.id.activity_4s_textview_menu_server); // the health page is left and made again
		tab(s4, R.id.activity_4s_textview_menu_health);
		// The check shows its steps one after another, so the wait holds until the last step's
		// label is shown and then until the result line appears.
		click(s4, R.id.fragment_check_textview_check);
		waitFor("the 22 steps", () -> text(s4, R.id.fragment_checking_textview).equals("驾照过期时间"));
		waitFor("the result", () -> text(s4, R.id.fragment_health_textview_checkresult).equals("\t\t车辆状态:故障列表"));
		ListView faults = s4.findViewById(R.id.fragment_health_listview);
		// Two fault rows are expected; each row is a map whose TITLE joins the fault code and its
		// description.
		assertEquals(2, faults.getAdapter().getCount());
		assertEquals("P0301 气缸1失火", ((Map<?, ?>) faults.getAdapter().getItem(0)).get("TITLE"));
		assertFalse(text(s4, R.id.fragment_health_textview_checkdate).contains("--"));

		click(s4, R.id.fragment_health_textview_order);
		// nextCall returns the URI of the next dial that was started, so each button is matched to
		// its own number.
		assertEquals("tel:4000000001", nextCall());
		click(s4, R.id.fragment_health_textview_help);
		assertEquals("tel:4000000003", nextCall());
	}

	/** Vehicle info, the service reminders with the next-service mileage apart, the policy and its renewal call. */
	@Test
	public void vehicleServiceAndPolicyFromTheLogin() {
		MenuActivity menu = login("demo", "123456");
		S4Activity s4 = tile(menu, 2, S4Activity.class);
		click(s4, R.id.activity_4s_textview_menu_vehicle);
		ListView vehicle = s4.findViewById(R.id.fragment_vehicle_listview);
		// No wait here: the vehicle rows are already present as soon as the tab is clicked, unlike
		// the reminders and the policy.
		assertEquals(5, vehicle.getAdapter().getCount());
		assertEquals("鲁F12345", ((Map<?, ?>) vehicle.getAdapter().getItem(0)).get("CONTENT"));

		click(s4, R.id.activity_4s_textview_menu_server);
		waitFor("the reminders", () -> s4.findViewById(R.id.fragment_server_listview) != null);
		assertEquals("2500公里", text(s4, R.id.fragment_server_textview_mile));
		ListView server = s4.findViewById(R.id.fragment_server_listview);
		assertEquals(3, server.getAdapter().getCount());
		assertEquals("下次保养时间", ((Map<?, ?>) server.getAdapter().getItem(0)).get("TITLE"));

		click(s4, R.id.activity_4s_textview_menu_policy);
		waitFor("the policy", () -> s4.findViewById(R.id.policy_listview_policy) != null);
		ListView policy = s4.findViewById(R.id.policy_listview_policy);
		assertEquals(4, policy.getAdapter().getCount());
		click(s4, R.id.policy_textview_call);
		assertEquals("tel:4000000002", nextCall());

		// Destroying the activity first makes the second opening build its server page anew, so
		// the mileage must be shown again without any state left from the first.
		destroy(s4);
		S4Activity again = tile(menu, 2, S4Activity.class); // the reminders on a second opening too
		click(again, R.id.activity_4s_textview_menu_server);
		waitFor("the reminders", () -> again.findViewById(R.id.fragment_server_listview) != null);
		assertEquals("2500公里", text(again, R.id.fragment_server_textview_mile));
	}

}
