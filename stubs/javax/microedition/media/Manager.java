// Stand-in for MicroEmulator's Manager, ahead of it on every classpath: MicroEmulator's answers
// null for every locator, while this one hands out the stand-in camera for capture://video.
package javax.microedition.media;

import java.io.IOException;

public final class Manager {

	/**
	 * A null locator throws NullPointerException, not IllegalArgumentException.
	 */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator.startsWith("capture://video")) return new CameraPlayer();
		throw new MediaException("No player for " + locator);
	}
}
