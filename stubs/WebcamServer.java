// Stand-in for the desktop program that receives Mobile WebCam's frames on port 37650. It takes
// one connection after another, splits each stream at the marker that writeUTF("#ENDI# ") writes
// and saves each frame as frame-N.jpg in the folder it is given: java stubs/WebcamServer.java DIR
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

public class WebcamServer {

	public static void main(String[] args) throws IOException {
		Path folder = Files.createDirectories(Paths.get(args[0]));
		byte[] marker = { 0, 7, '#', 'E', 'N', 'D', 'I', '#', ' ' };
		int frames = 0;
		try (ServerSocket server = new ServerSocket(37650)) {
			System.out.println("Listening on port 37650");
			while (true) {
				try (Socket socket = server.accept()) {
					System.out.println("Connection from " + socket.getInetAddress().getHostAddress());
					InputStream in = new BufferedInputStream(socket.getInputStream());
					ByteArrayOutputStream frame = new ByteArrayOutputStream();
					int matched = 0;
					for (int b = in.read(); b != -1; b = in.read()) {
						frame.write(b);
						matched = b == marker[matched] ? matched + 1 : b == marker[0] ? 1 : 0;
						if (matched < marker.length) continue;
						byte[] jpeg = Arrays.copyOf(frame.toByteArray(), frame.size() - marker.length);
						Files.write(folder.resolve("frame-" + frames + ".jpg"), jpeg);
						System.out.println("Frame " + frames++ + ": " + jpeg.length + " bytes");
						frame.reset();
						matched = 0;
					}
				} catch (IOException e) {
					System.out.println(e);
				}
				System.out.println("Connection ended, waiting for the next");
			}
		}
	}
}
