// Stand-in for the JSR-135 (Mobile Media API) interface, which MicroEmulator does not carry
// and no registry serves: only the members that MobileWebcam calls.
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

public interface VideoControl extends GUIControl {

	void setDisplaySize(int width, int height) throws MediaException;

	void setVisible(boolean visible);

	byte[] getSnapshot(String imageType) throws MediaException;
}
