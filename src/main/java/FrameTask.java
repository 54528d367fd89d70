/*
 * While connected, grabs a snapshot and writes its bytes, then a writeUTF "#ENDI# " marker, to the
 * socket, silently dropping any failure.
 */
import java.util.TimerTask;

class FrameTask extends TimerTask {
	
	private MobileWebcam webcam;
	
	public FrameTask(MobileWebcam pwebcam) {
		webcam = pwebcam;
	}
	
	
	public void run() {
		if (webcam.connected) {
			try {
				webcam.captureFrame();
				webcam.outputStream.write(webcam.frameData, 0, webcam.frameData.length);
				webcam.outputStream.writeUTF("#ENDI# ");
				webcam.outputStream.flush();
			} catch (Exception e) {}
		}
	}

}
