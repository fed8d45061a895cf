import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

/**
 * Starts the game once per test JVM in MicroEmulator's headless phone, as the README's command
 * starts it in the window, and drives it with keys and frames.
 */
class Phone {
	static mainMidlet midlet;

	static GameScreen start() throws Exception {
		if (midlet == null) {
			System.setProperty("java.awt.headless", "true");
			org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "mainMidlet" });
			midlet = (mainMidlet) MIDletBridge.getCurrentMIDlet();
		}
		return midlet.screen;
	}

	/** Waits until the condition holds, repainting as the phone would; fails after 20 s. */
	static void waitFor(GameScreen screen, Condition c) throws Exception {
		for (int i = 0; i < 2000 && !c.holds(); i++) {
			paint(screen);
			Thread.sleep(10);
		}
		if (!c.holds())
			throw new AssertionError("timed out in state " + screen.state);
	}

	static void paint(GameScreen screen) {
		screen.paint(Image.createImage(176, 220).getGraphics());
	}

	interface Condition {
		boolean holds();
	}
}
