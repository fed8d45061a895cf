/*
 * Starts the game. The first startApp creates the one GameScreen and makes it current, and exit
 * ends the MIDlet through destroyApp and notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it builds the one GameScreen and shows it.
 */
public class mainMidlet extends MIDlet {
	GameScreen screen;

	protected void startApp() {
		// startApp runs again when the MIDlet resumes; the existing screen is reused, so game
		// state lives on.
		if (screen == null)
			screen = new GameScreen(this);
		Display.getDisplay(this).setCurrent(screen);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
