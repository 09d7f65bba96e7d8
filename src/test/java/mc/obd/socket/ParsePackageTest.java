package mc.obd.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import mc.obd.resource.StringResource;

@RunWith(RobolectricTestRunner.class)
public class ParsePackageTest {

	private final List<String> results = new ArrayList<>();

	/** A reply frame: 29 29 FF, length, 60 00 00 code, the JSON from byte 53, XOR (unchecked) and 0D. */
	private static byte[] frame(int code, String json) {
		byte[] payload = json.getBytes(StandardCharsets.UTF_8);
		byte[] frame = new byte[payload.length + 55];
		frame[0] = frame[1] = 0x29;
		frame[2] = (byte) 0xFF;
		frame[3] = (byte) ((frame.length - 5) >> 8);
		frame[4] = (byte) (frame.length - 5);
		frame[5] = 0x60;
		frame[8] = (byte) code;
		System.arraycopy(payload, 0, frame, 53, payload.length);
		frame[frame.length - 1] = 0x0D;
		return frame;
	}

	private void classify(byte[] frame) {
		new ParsePackage(RuntimeEnvironment.getApplication()).classifyType(frame, (state, result) -> results.add(state + ":" + result));
	}

	/** The login reply: the result comes first; an address that is not a dotted IPv4 one is not kept. */
	@Test
	public void loginReplyRules() {
		StringResource.addressGPS = null;
		classify(frame(1, "{'TerminalNo':'','Result':0}"));
		classify(frame(1, "{'TerminalNo':'13800000001','Result':1}"));
		classify(frame(1, "{'TerminalNo':'13800000001','Result':0,'DataServerAddr':'localhost','DataServerPort':'30001'}"));
		assertEquals(List.of("-3:null", "1:null", "0:null"), results);
		assertNull(StringResource.addressGPS);
		classify(frame(1, "{'TerminalNo':'13800000001','Result':0,'DataServerAddr':'127.0.0.1','DataServerPort':'30001'}"));
		assertEquals("127.0.0.1:30001", StringResource.addressGPS);
	}

	/** Replies 0x03-0x0A: sub-packets joined in order, Result 1 hands on the JSON, bad framing gives -2. */
	@Test
	public void subPacketRules() {
		ByteArrayOutputStream two = new ByteArrayOutputStream();
		byte[] first = frame(3, "{'Result':1,"), second = frame(3, "'VehiclePath':[]}");
		two.write(first, 0, first.length);
		two.write(second, 0, second.length);
		classify(two.toByteArray());
		classify(frame(4, "{'Result':-1}"));
		byte[] cut = frame(5, "{'Result':1}");
		cut[4] = (byte) 0xF0;
		classify(cut);
		classify(frame(6, "not json"));
		assertEquals(List.of("1:{'Result':1,'VehiclePath':[]}", "-1:null", "-2:null", "-2:null"), results);
	}

	/** SocketServer takes only a reply that starts 29 29 and ends in 0D; any other gives -99. */
	@Test
	public void socketServerChecksTheFrame() throws Exception {
		StringResource.state_net = "WIFI";
		StringResource.terminalNumber = StringResource.pwd = "x";
		try (ServerSocket server = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket socket = server.accept()) {
					socket.getInputStream().read(new byte[100]);
					byte[] reply = frame(9, "{'Result':0}");
					socket.getOutputStream().write(reply, 0, reply.length - 1);
				} catch (Exception ignored) {
				}
			}).start();
			new SocketServer("127.0.0.1:" + server.getLocalPort(), RuntimeEnvironment.getApplication(), 1000,
					(state, result) -> results.add(state + ":" + result)).sendPackage(new MakePackage().makeMessage("{}"));
			for (long end = System.currentTimeMillis() + 5000; results.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		assertEquals(List.of("-99:null"), results);
	}
}
