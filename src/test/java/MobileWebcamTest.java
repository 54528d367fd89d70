/*
 * Starts the MIDlet once in headless MicroEmulator and checks its screens, commands and frame
 * streaming by reading and setting its fields directly. All tests share that one MIDlet, so a test
 * that changes a field such as captureLocator or snapshotOptions puts it back. startMidlet records
 * the start screen and alert text before any test can change the display. The shown() helper waits
 * for queued screen changes through callSerially, and the streaming test plays the receiving
 * server on a local socket.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs MobileWebcam once in headless MicroEmulator for all the tests. */
public class MobileWebcamTest {

	static MobileWebcam webcam;
	static Displayable startScreen;
	static String startAlert;

	@BeforeClass
	public static void startMidlet() throws Exception {
		Headless.main(new String[] { "--usesystemclassloader", "MobileWebcam" });
		webcam = (MobileWebcam) MIDletBridge.getCurrentMIDlet();
		// Taken here, before any test runs, because the tests leave the form or the alert on
		// screen in whatever order JUnit runs them.
		startScreen = shown();
		startAlert = webcam.alert.getString();
	}

	/** What the display shows once the screen changes asked for so far are made. */
	static Displayable shown() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		webcam.display.callSerially(done::countDown);
		// Fails the test if the event thread has not run the callback within 5 seconds, instead of
		// hanging.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		return webcam.display.getCurrent();
	}

	static void assertAlertShown(String message) throws InterruptedException {
		assertSame(webcam.alert, shown());
		assertEquals(message, webcam.alert.getString());
	}

	@Test
	public void startShowsFormWithAddressAndPreview() {
		assertSame(webcam.form, startScreen);
		assertNull(startAlert);
		assertSame(webcam.addressField, webcam.form.get(0));
		assertEquals("127.0.0.1", webcam.addressField.getString());
		// The stub camera draws its grey preview at whatever size setDisplaySize asks for, so 174
		// is the width the MIDlet requested.
		assertEquals(174, ((ImageItem) webcam.form.get(1)).getImage().getWidth());
	}

	@Test
	public void resumeKeepsTheCameraAndOnePreview() {
		Player player = webcam.player;
		// Calling startApp again, as on resume, must neither open a second player nor append a
		// second preview item.
		webcam.startApp();
		assertSame(player, webcam.player);
		assertEquals(2, webcam.form.size());
	}

	@Test
	public void aboutShowsCredits() throws Exception {
		webcam.commandAction(webcam.aboutCommand, webcam.form);
		assertAlertShown("Mobile WebCam\nCreated by Example Author\nwww.webcam-app.example (freeware)");
	}

	@Test
	public void cameraRefusingLocatorShowsError() throws Exception {
		String locator = webcam.captureLocator;
		webcam.captureLocator = "capture://audio";
		webcam.startCamera();
		// Restored before the assertion, so a failing assertion still leaves the shared MIDlet
		// with its usual locator.
		webcam.captureLocator = locator;
		assertAlertShown("Error camera");
	}

	@Test
	public void failingSnapshotsAlertOnce() throws Exception {
		String options = webcam.snapshotOptions;
		// The stub camera throws MediaException for any encoding other than jpeg.
		webcam.snapshotOptions = "encoding=png";
		webcam.captureFrame();
		assertAlertShown("Error camera");
		webcam.display.setCurrent(webcam.form);
		// A second failure, with the form back on screen, must not raise the alert again, so the
		// form stays current.
		webcam.captureFrame();
		webcam.snapshotOptions = options;
		assertSame(webcam.form, shown());
	}

	@Test
	public void connectStreamsFramesUntilDisconnect() throws Exception {
		// Listens on the port that the MIDlet connects to, as the stub WebcamServer does.
		try (ServerSocket server = new ServerSocket(37650)) {
			server.setSoTimeout(5000);
			webcam.commandAction(webcam.connectCommand, webcam.form);
			assertTrue(webcam.connected);
			try (Socket socket = server.accept()) {
				socket.setSoTimeout(5000);
				InputStream in = socket.getInputStream();
				String received = "";
				long deadline = System.currentTimeMillis() + 5000;
				// Reads byte by byte until the 9-byte marker that writeUTF("#ENDI# ") writes: the
				// length 7 as the two bytes 0 and 7, then the 7 characters.
				while (!received.endsWith("\0\7#ENDI# ")) {
					assertTrue(System.currentTimeMillis() < deadline);
					int b = in.read();
					assertNotEquals(-1, b);
					received += (char) b;
				}
				// ISO-8859-1 turns each char back into the byte it was read from, so the JPEG
				// survives the String round trip; the trailing 9 marker bytes are cut off below.
				byte[] jpeg = received.getBytes("ISO-8859-1");
				BufferedImage frame = ImageIO.read(new ByteArrayInputStream(jpeg, 0, jpeg.length - 9));
				assertEquals(176, frame.getWidth());
				assertEquals(144, frame.getHeight());

				webcam.commandAction(webcam.disconnectCommand, webcam.form);
				assertFalse(webcam.connected);
				// Reads until the MIDlet closes its socket, so disconnect must end the stream;
				// otherwise the 5 second read timeout fails the test.
				while (in.read() != -1) {}
			}
		}
	}

	@Test
	public void connectWithNothingListeningShowsAlert() throws Exception {
		// Expects nothing to be listening on port 37650, since the streaming test closes its
		// server socket when its try block ends.
		webcam.commandAction(webcam.connectCommand, webcam.form);
		assertFalse(webcam.connected);
		assertAlertShown("Impossible connected to the server!");
	}
}
