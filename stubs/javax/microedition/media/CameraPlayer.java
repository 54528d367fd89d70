// Stand-in for the phone's camera, a device: a Player that is its own VideoControl and
// GUIControl. Its preview is a grey box, and each snapshot a numbered test picture.
package javax.microedition.media;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.control.VideoControl;

import org.microemu.midp.media.BasicPlayer;

class CameraPlayer extends BasicPlayer implements VideoControl {

	private ImageItem preview = new ImageItem(null, null, Item.LAYOUT_DEFAULT, null);
	private int snapshots = 0;

	public Control getControl(String type) {
		return type.equals("VideoControl") || type.equals("GUIControl") ? this : null;
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public String getContentType() {
		return "video/jpeg";
	}

	public void close() {
		setState(CLOSED);
	}

	/**
	 * Ignores mode and arg and accepts repeated calls, unlike JSR-135, which rejects an
	 * unsupported mode and throws IllegalStateException on a second call.
	 */
	public Object initDisplayMode(int mode, Object arg) {
		return preview;
	}

	public void setDisplaySize(int width, int height) {
		Image image = Image.createImage(width, height);
		Graphics graphics = image.getGraphics();
		graphics.setColor(0x808080);
		graphics.fillRect(0, 0, width, height);
		preview.setImage(image);
	}

	/**
	 * Does nothing here, whereas a real VideoControl shows or hides the video.
	 */
	public void setVisible(boolean visible) {}

	public byte[] getSnapshot(String options) throws MediaException {
		if (!"jpeg".equals(option(options, "encoding"))) throw new MediaException(options);
		BufferedImage picture = new BufferedImage(Integer.parseInt(option(options, "width")),
				Integer.parseInt(option(options, "height")), BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics graphics = picture.getGraphics();
		graphics.setColor(Color.GRAY);
		graphics.fillRect(0, 0, picture.getWidth(), picture.getHeight());
		graphics.setColor(Color.WHITE);
		graphics.drawString("Snapshot " + snapshots++, 10, picture.getHeight() / 2);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		try {
			ImageIO.write(picture, "jpeg", jpeg);
		} catch (IOException e) {
			throw new MediaException(e.getMessage());
		}
		return jpeg.toByteArray();
	}

	private static String option(String options, String name) {
		for (String pair : options.split("&"))
			if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
		return null;
	}
}
