package mc.obd.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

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
