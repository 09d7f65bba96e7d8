package mc.obd.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import mc.obd.database.Query;
import mc.obd.database.QueryMsg;
import mc.obd.resource.StringResource;

@RunWith(RobolectricTestRunner.class)
public class ParseJsonTest {

	private static final String POINT = "{'Lng':'121.4','Lat':'37.4','GpsTime':'2026-12-15 08:00:00','GpsAngle':'90',"
			+ "'Show1':'速度:38公里/小时','Show2':'a','Show3':'b','Show4':'c'}";

	/** The track of 0x03: labels break at ":", a bad point keeps the ones before it, bad text gives null. */
	@Test
	public void historyPathRules() {
		List<Map<String, String>> path = new ParseJson().historyPath("{'VehiclePath':[" + POINT + "," + POINT + "]}");
		assertEquals(2, path.size());
		assertEquals("速度\n38公里/小时", path.get(0).get("Show1"));
		assertEquals("37.4", path.get(1).get("Lat"));
		assertEquals(1, new ParseJson().historyPath("{'VehiclePath':[" + POINT + ",{'Lng':'1'}]}").size());
		assertNull(new ParseJson().historyPath("no json"));
	}

	/** The messages of 0x09 are stored under the logged-in terminal; a broken reply stores what came before. */
	@Test
	public void messageRules() {
		StringResource.terminalNumber = "13800000001";
		String message = "{'UserID':'1001','Operator':'客服小王','MsgID':'%s','Message':'你好','Time':'2026-11-30 09:00:00'}";
		new ParseJson().message(RuntimeEnvironment.getApplication(), "{'ListMessage':[" + String.format(message, "1") + ",{'UserID':'1002'}]}");
		assertEquals("1001@客服小王@13800000001@1@你好@2026-11-30 09:00:00", new QueryMsg(RuntimeEnvironment.getApplication()).selectMsg("1001"));
		assertNull(new QueryMsg(RuntimeEnvironment.getApplication()).selectMsg("1002"));
		new ParseJson().message(RuntimeEnvironment.getApplication(), "no json");
		assertEquals("1", new Query(RuntimeEnvironment.getApplication()).selectTypeMaxID());
	}

	/** The trips of 0x04: each an array of points, Mile and Fuel optional, a broken trip ends the list. */
	@Test
	public void driveNotesRules() {
		String withMile = POINT.replace("'GpsAngle':'90',", "'GpsAngle':'90','Mile':'里程:1.9公里','Fuel':'耗油:0.17升',");
		List<List<Map<String, String>>> trips = new ParseJson().driveNotes("{'ListVehHistory':[[" + withMile + "," + POINT + "],[" + POINT + "]]}");
		assertEquals(2, trips.size());
		assertEquals("里程:1.9公里", trips.get(0).get(0).get("Mile"));
		assertFalse(trips.get(0).get(1).containsKey("Mile"));
		assertEquals(1, trips.get(1).size());
		assertEquals(1, new ParseJson().driveNotes("{'ListVehHistory':[[" + POINT + "],[{'Lng':'1'}]]}").size());
		assertTrue(new ParseJson().driveNotes("no json").isEmpty());
	}
}
