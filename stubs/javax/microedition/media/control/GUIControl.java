// Stand-in for the JSR-135 (Mobile Media API) interface, which MicroEmulator does not carry
// and no registry serves: only the members that MobileWebcam calls.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface GUIControl extends Control {

	int USE_GUI_PRIMITIVE = 0;

	Object initDisplayMode(int mode, Object arg);
}
