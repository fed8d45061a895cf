/*
 * Walks the title, intro and menus through key presses in name order on one shared GameScreen,
 * starting from an empty record store. Each test leaves the main menu where the next one expects
 * it, and open selects an item by pressing down until it is current. The music tests read
 * MediaUtil's players and track directly. The last test exits and builds a new GameScreen to check
 * that the music setting is restored.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The title and the menus, in the order a new user meets them, on a fresh record store.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	static GameScreen s;

	@Test
	public void a_startsOnTheTitleWithItsMusic() throws Exception {
		s = Phone.start();
		// The game starts in state 10 with the logo showing while it loads.
		assertEquals(10, s.state);
		assertNotNull("the logo shows while loading", s.logo);
		Phone.waitFor("loading", new Phone.Condition() {
			public boolean holds() {
				return s.ready && s.stateTimer > 2;
			}
		});
		// Once ready, track 0 has been started.
		assertEquals(0, MediaUtil.currentTrack);
		assertEquals(javax.microedition.media.Player.STARTED,
				((javax.microedition.media.Player) MediaUtil.players.elementAt(0)).getState());
	}

	@Test
	public void b_fivePlaysTheIntoIntoTheMenu() throws Exception {
		Phone.press(s, 53);
		// Key 5 plays the intro, state 9, on track 1, which leads to the menu on track 2.
		assertEquals(9, s.state);
		assertEquals(1, MediaUtil.currentTrack);
		Phone.waitFor("the menu", new Phone.Condition() {
			public boolean holds() {
				return s.state == 11;
			}
		});
		assertEquals(2, MediaUtil.currentTrack);
		assertTrue("the flame ring", s.ui.visible);
		assertEquals(0, s.scene.screen);
		assertNull(s.menuSprites);
	}

	@Test
	public void c_upAndDownWrapOverTheSevenItems() throws Exception {
		// Up from item 0 wraps to 6, so there are seven items, 0 to 6.
		Phone.press(s, 50);
		assertEquals(6, s.scene.menuItem);
		Phone.press(s, 56);
		assertEquals(0, s.scene.menuItem);
		for (int i = 1; i <= 6; i++) {
			Phone.press(s, 56);
			// With no level paused, each press of down moves exactly one item.
			assertEquals("no level is paused, so item 1 is not skipped", i, s.scene.menuItem);
		}
	}

	@Test
	public void d_difficultyCycles() throws Exception {
		open(1);
		assertEquals(2, s.scene.screen);
		// Difficulty starts at 4 and cycles 2, 4, 8 upward; up from 8 wraps to 2, and down from 2
		// wraps to 8.
		assertEquals(4, s.scene.difficulty);
		Phone.press(s, 50);
		assertEquals(8, s.scene.difficulty);
		Phone.press(s, 50);
		assertEquals("up wraps", 2, s.scene.difficulty);
		Phone.press(s, 56);
		assertEquals("down wraps", 8, s.scene.difficulty);
		Phone.press(s, -7);
		assertEquals(0, s.scene.screen);
	}

	@Test
	public void e_theLevelListIsEmptyOnAFreshStore() throws Exception {
		open(2);
		assertEquals(3, s.scene.screen);
		// A fresh store lists no levels, so 5 starts nothing.
		assertEquals(0, s.scene.levelCount);
		Phone.press(s, 53);
		assertFalse("nothing to start", s.startRequested);
		Phone.press(s, -7);
	}

	@Test
	public void f_musicTogglesAndStopsTracksFromStarting() throws Exception {
		open(3);
		assertEquals(4, s.scene.screen);
		// Key 6 turns music off, stored as musicOn 1.
		Phone.press(s, 54);
		assertEquals(1, s.scene.musicOn);
		assertFalse(MediaUtil.musicEnabled);
		MediaUtil.switchTrack(5);
		// With music off, switching tracks leaves player 5 only prefetched, never started.
		assertEquals(javax.microedition.media.Player.PREFETCHED,
				((javax.microedition.media.Player) MediaUtil.players.elementAt(5)).getState());
		Phone.press(s, 52);
		assertTrue(MediaUtil.musicEnabled);
		// Key 4 toggles music back on and then off again.
		Phone.press(s, 52);
		assertFalse(MediaUtil.musicEnabled);
		Phone.press(s, -7);
	}

	@Test
	public void g_controlsAndAboutGoBackWithTheRightSoftKey() throws Exception {
		open(4);
		assertEquals(5, s.scene.screen);
		Phone.press(s, -7);
		assertEquals(0, s.scene.screen);
		open(5);
		assertEquals(6, s.scene.screen);
		Phone.press(s, -7);
		assertEquals(0, s.scene.screen);
	}

	@Test
	public void h_exitSavesTheMusicAndTheNextStartRestoresIt() throws Exception {
		open(6);
		// Exit releases the players, so MediaUtil.players is null.
		assertNull("players released", MediaUtil.players);
		// The phone hides the screen once the MIDlet has gone.
		s.hideNotify();
		// The third entry of the record store holds the music setting, 1 for off.
		assertEquals(1, new SaveData().getData()[2]);
		// The next start reads the record store as StateLoader does.
		final GameScreen next = new GameScreen(Phone.midlet);
		Phone.waitFor("the next start", new Phone.Condition() {
			public boolean holds() {
				return next.ready;
			}
		});
		// A new GameScreen reads the store and starts with music off.
		assertEquals(1, next.scene.musicOn);
		assertFalse(MediaUtil.musicEnabled);
	}

	/** Selects item n from the main menu with the down key and opens it with 5. */
	static void open(int item) {
		// This relies on down wrapping, so any item is reached from wherever the menu is.
		while (s.scene.menuItem != item)
			Phone.press(s, 56);
		Phone.press(s, 53);
	}
}
