/*
 * Runs a phone webcam client: the form takes a server address, Connect opens a socket to port
 * 37650, and startApp starts a camera player with a live preview. A timer created in the
 * constructor runs FrameTask every second, which sends snapshots only while the volatile connected
 * flag is true. That flag, outputStream and frameData are shared by the UI and timer threads, so
 * connecting sets the flag last and disconnecting clears it first.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.GUIControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

public class MobileWebcam extends MIDlet implements CommandListener {
	
	// Back-end properties
	public Display display;
	public Form form;
	public Command aboutCommand;
	public Command connectCommand;
	public Command disconnectCommand;
	public TextField addressField;
	public Alert alert;
	public String url;
	public DataInputStream inputStream;
	public DataOutputStream outputStream;
	public StreamConnection connection = null;
	
	// Camera properties
	public GUIControl guiControl;
	public Player player;
	public VideoControl videoControl;
	public int width = 176;
	public int height = 144;
	public byte[] frameData;
	public boolean cameraError = false;
	
	public String captureLocator = "capture://video?encoding=jpeg&width=80&height=60&fps=5";
	/**
	 * Built once at field initialisation from the values above, giving
	 * encoding=jpeg&width=176&height=144; later changes to width or height do not update it.
	 */
	public String snapshotOptions = "encoding=jpeg&width=" + width + "&height=" + height;
	
	//Client-server objects
	public volatile boolean connected = false;
	public Timer timer;
	public FrameTask frameTask;
	
	
	/** Constructor method */
	public MobileWebcam(){
		// Initialise back-end
		display = Display.getDisplay(this);
		form = new Form("Mobile WebCam");
		alert = new Alert("Message");
		aboutCommand = new Command("About", Command.SCREEN, 1);
		connectCommand = new Command("Connect", Command.SCREEN, 1);
		disconnectCommand = new Command("Disconnect", Command.SCREEN, 1);
		addressField = new TextField("Address:", "127.0.0.1", 255, TextField.ANY);
		
		// Initialise client-server: send a frame every second
		timer = new Timer();
		frameTask = new FrameTask(this);
		// Starts at once with a 1000 ms period, so the task fires before any connection and simply
		// skips while connected is false.
		timer.schedule(frameTask, 0, 1000);
		
		// Initialise frontend
		form.append(addressField);
		form.addCommand(connectCommand);
		form.addCommand(aboutCommand);
		
		// Assign the command listener
		form.setCommandListener(this);
	}
	
	// Start the application
	public void startApp() {
		display.setCurrent(form);
		// On resume the camera started before is still there.
		if (player == null) startCamera();
	}

	// Pause the application
	public void pauseApp() {}

	// Destroy the application
	public void destroyApp(boolean unconditional) {
		timer.cancel();
		if (player != null) player.close();
		commandAction(disconnectCommand, form);
		notifyDestroyed();
	}
	
	// Handle the commands
	public void commandAction(Command command, Displayable displayable) {
		if (command == connectCommand) {
			url = "socket://" + addressField.getString() + ":37650";
			try {
				if (inputStream != null) inputStream.close();
				if (connection != null) connection.close();
				if (outputStream != null) outputStream.close();
				// The true argument asks for timeout exceptions on the connection.
				connection = (StreamConnection) Connector.open(url, Connector.READ_WRITE, true);
				inputStream = connection.openDataInputStream();
				outputStream = connection.openDataOutputStream();
				// About is removed and re-added so it stays after Connect or Disconnect in the
				// command order.
				form.removeCommand(connectCommand);
				form.removeCommand(aboutCommand);
				form.addCommand(disconnectCommand);
				form.addCommand(aboutCommand);
				// Set only after both streams exist, so the task never writes to a missing stream.
				connected = true;
			} catch(Exception exception) {
				showAlert("Impossible connected to the server!");
			}
		} else if (command == disconnectCommand) {
			// This is cleared before the streams close, so the task sends no further frame; one
			// being sent when they close is cut off.
			connected = false;
			try {
				if (inputStream != null) inputStream.close();
				if (connection != null) connection.close();
				if (outputStream != null) outputStream.close();
			} catch(Exception exception) {}
			form.removeCommand(disconnectCommand);
			form.removeCommand(aboutCommand);
			form.addCommand(connectCommand);
			form.addCommand(aboutCommand);
		} else if (command == aboutCommand) {
			showAlert("Mobile WebCam" +
					"\nCreated by Example Author" +
					"\nwww.webcam-app.example (freeware)"
			);
		}
	}
	
	/** Show an alert message */	
	public void showAlert(String message) {
		alert.setString(message);
		// With FOREVER the alert stays until dismissed, after which the display returns to the
		// screen that was current before.
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert);
	}
	
	/** Start the camera */
	public void startCamera() {
		try {
			// Start the player
			player = Manager.createPlayer(captureLocator);
			player.realize();
			// realize must come before getControl, which needs a realized player.
			videoControl = (VideoControl) player.getControl("VideoControl");
			// Create the GUI
			guiControl = (GUIControl) player.getControl("GUIControl");
			if(guiControl != null) {
				form.append((Item) guiControl.initDisplayMode(GUIControl.USE_GUI_PRIMITIVE, null));
				// Size is 174x142, two pixels less than width and height.
				videoControl.setDisplaySize(width - 2, height - 2);
				videoControl.setVisible(true);
			}
			player.start();
		} catch(Exception e) { showAlert("Error camera"); }
	}
	
	public void captureFrame() {
		try {
			// On failure frameData keeps the previous frame, or stays null before any success, so
			// FrameTask resends or fails on that.
			frameData = videoControl.getSnapshot(snapshotOptions);
			// Clearing the flag lets the next failure raise the alert again; repeated failures
			// show it only once.
			cameraError = false;
		} catch(Exception e) { if (!cameraError) showAlert("Error camera"); cameraError = true; }
	}

}
