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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import mc.obd.database.Query;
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

	/** Runs the main looper until that many results have come, for that long at the most. */
	private void idleUntil(int count, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; results.size() < count && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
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

	/** An image list that is empty or not split by "," saves nothing, and the reply is not asked for again as done. */
	@Test
	public void imageReplyWithoutNumbers() {
		classify(frame(2, "{'Result':1,'Version':'3','Logo':[],'Image1':'[1 2]','Image2':[1],'Image3':[1],'Image4':[1],'Image5':[1]}"));
		assertNull(new Query(RuntimeEnvironment.getApplication()).select("ad", "image"));
	}

	/** The frames built here hold their length (total - 5, in bytes 3 and 4) and the XOR of all bytes before it, then 0D. */
	@Test
	public void framesHoldTheirLengthAndChecksum() {
		StringResource.terminalNumber = StringResource.pwd = "x";
		MakePackage make = new MakePackage();
		String text = "请问周六上午可以预约保养吗".repeat(6); // over 200 bytes
		for (byte[] frame : new byte[][]{make.makeHeart(), make.makeLoginGPSPkg("demo", "123456", "138000000010"), make.makeMessageReturn(text)}) {
			assertEquals(frame.length - 5, (frame[3] & 0xFF) << 8 | frame[4] & 0xFF);
			byte xor = 0;
			for (int i = 0; i < frame.length - 2; i++) {
				xor ^= frame[i];
			}
			assertEquals(xor, frame[frame.length - 2]);
			assertEquals(0x0D, frame[frame.length - 1]);
		}
	}

	/** The shared GPS socket, sent to twice at once: each reply comes whole, also one that comes in pieces. */
	@Test
	public void gpsRepliesComeWhole() throws Exception {
		StringResource.state_net = "WIFI";
		try (ServerSocket server = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket socket = server.accept()) {
					InputStream in = socket.getInputStream();
					StringBuilder requests = new StringBuilder();
					byte[] buffer = new byte[100];
					while (requests.toString().split("###", -1).length < 3) {
						requests.append(new String(buffer, 0, in.read(buffer), "GBK"));
					}
					OutputStream out = socket.getOutputStream();
					for (String piece : new String[]{"***A1U1@8=车速:60", "|9=转速:3000###", "***A2U1@1=经度:121.4###"}) {
						out.write(piece.getBytes("GBK"));
						Thread.sleep(300);
					}
					in.read();
				} catch (Exception ignored) {
				}
			}).start();
			StringResource.addressGPS = "127.0.0.1:" + server.getLocalPort();
			SocketGPS gps = new SocketGPS(RuntimeEnvironment.getApplication(), 2000);
			Thread.sleep(500); // connected
			gps.sendPackage("***A1U1xx###".getBytes("GBK"), (state, result) -> results.add(result));
			gps.sendPackage("***A2U1xx###".getBytes("GBK"), (state, result) -> results.add(result));
			idleUntil(2, 5000);
			gps.closeSocket();
		}
		assertEquals(List.of("***A1U1@8=车速:60|9=转速:3000###", "***A2U1@1=经度:121.4###"), results);
	}

	/** The shared GPS socket connects again when the server has dropped it, and the send goes out then. */
	@Test
	public void gpsConnectsAgainAfterADrop() throws Exception {
		StringResource.state_net = "WIFI";
		try (ServerSocket server = new ServerSocket(0)) {
			new Thread(() -> {
				try {
					server.accept().close();
					try (Socket socket = server.accept()) {
						socket.getInputStream().read(new byte[100]);
						socket.getOutputStream().write("***A9U1|正常###".getBytes("GBK"));
						socket.getInputStream().read();
					}
				} catch (Exception ignored) {
				}
			}).start();
			StringResource.addressGPS = "127.0.0.1:" + server.getLocalPort();
			SocketGPS gps = new SocketGPS(RuntimeEnvironment.getApplication(), 2000);
			Thread.sleep(500); // connected, and dropped
			for (int beat = 0; beat < 5 && results.isEmpty(); beat++) {
				gps.sendPackage("***A9U1xx###".getBytes("GBK"), (state, result) -> results.add(state + ":" + result));
				idleUntil(1, 1000);
			}
			gps.closeSocket();
		}
		assertEquals(List.of("1:***A9U1|正常###"), results);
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
			idleUntil(1, 5000);
		}
		assertEquals(List.of("-99:null"), results);
	}
}
