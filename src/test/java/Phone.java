/*
 * Starts MicroEmulator headless at most once per JVM and hands its GameScreen to the tests. The
 * phone's own loop runs the game on its own threads, and tests drive it with press and poll it
 * with waitFor. Condition is the check that both waitFor and Level.until poll.
 */
import org.microemu.MIDletBridge;

/**
 * Starts the game once per test JVM in MicroEmulator's headless phone, as the README's command
 * starts it in the window. The phone runs the game's own frame loop and paints it; tests press
 * keys and wait.
 */
class Phone {
	static mainMidlet midlet;

	static GameScreen start() throws Exception {
		// The midlet is kept static, so later calls return the same running screen.
		if (midlet == null) {
			// Loading the MIDlet through the system class loader gives the tests the same classes
			// and static fields the game uses.
			org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "mainMidlet" });
			midlet = (mainMidlet) MIDletBridge.getCurrentMIDlet();
		}
		return midlet.screen;
	}

	/** Waits until the condition holds; fails after 30 s. */
	static void waitFor(String what, Condition c) throws Exception {
		// The condition is polled every 10 ms, up to 3000 times: 30 s in all.
		for (int i = 0; i < 3000 && !c.holds(); i++)
			Thread.sleep(10);
		if (!c.holds())
			throw new AssertionError("timed out waiting for " + what);
	}

	/** A key press and release, as the phone's keypad sends them. */
	static void press(GameScreen s, int key) {
		// Both events go straight to the screen on the caller's thread, with no time held between
		// them.
		s.keyPressed(key);
		s.keyReleased(key);
	}

	interface Condition {
		boolean holds();
	}
}
