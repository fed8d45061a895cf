/*
 * Plays through the whole game by key codes in the running emulator, with the tests run in name
 * order and sharing one GameScreen in the static field s. Keys are the MIDP number codes (53 is 5,
 * 56 is 8, 50 is 2, 57 is 9), and -6 and -7 are the soft keys. waitState and waitLevel poll the
 * screen's state, where 10 is the title, 11 the menu and 12 play. The helpers win and die force a
 * level's outcome quickly, and the tests check the save record after each outcome.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A game played through GameScreen's keys and frame loop: a new game, pause, game over and
 * continue, won levels going on or back to the menu, the level list, and the final.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlowTest {
	/**
	 * This field is static because each test continues from the screen the previous one left.
	 */
	static GameScreen s;

	static void waitState(final int state) throws Exception {
		Phone.waitFor("state " + state, new Phone.Condition() {
			public boolean holds() {
				return s.state == state;
			}
		});
	}

	static void waitLevel(final int type) throws Exception {
		Phone.waitFor("level " + type, new Phone.Condition() {
			public boolean holds() {
				// State 12 alone is not enough; the loaded level must also be of the wanted type.
				return s.state == 12 && s.game.levelType == type;
			}
		});
	}

	static void toMenu() throws Exception {
		waitState(10);
		Phone.waitFor("ready", new Phone.Condition() {
			public boolean holds() {
				return s.ready;
			}
		});
		// Key 5 on the ready title opens the menu, state 11.
		Phone.press(s, 53);
		waitState(11);
	}

	/** The tutorial's hints answered with 5 and 9 as they come. */
	static void passTutorial() throws Exception {
		Phone.waitFor("the tutorial's end", new Phone.Condition() {
			public boolean holds() {
				LevelView g = s.game;
				// The condition is polled every 10 ms, so 5 is pressed while any of the hints at
				// ticks 20 to 23 is up and 9 at tick 34. Each hint stays up until its key comes.
				if (g.phase == -1 && g.promptShown && g.tick >= 20 && g.tick <= 23)
					Phone.press(s, 53);
				if (g.phase == -1 && g.promptShown && g.tick == 34)
					Phone.press(s, 57);
				return g.phase == 0;
			}
		});
	}

	/** Brings the boss in and lets LevelView see it fall. */
	static void win() throws Exception {
		final LevelView g = s.game;
		g.player.blinking = true;
		// Setting stageIndex to stageTotal with a stage change under way and the player at x 52
		// brings the boss in.
		g.stageIndex = g.stageTotal;
		g.player.posX = 52;
		g.transitioning = true;
		Phone.waitFor("the boss", new Phone.Condition() {
			public boolean holds() {
				return g.bossActive;
			}
		});
		Enemy boss = (Enemy) g.actors.elementAt(0);
		// The boss is killed outright, and LevelView itself must notice its death and move to
		// phase 1.
		boss.health = 0;
		boss.setState(Constants.DEAD);
		Phone.waitFor("the level won", new Phone.Condition() {
			public boolean holds() {
				return g.phase == 1;
			}
		});
		assertFalse(g.gameOverFlag);
	}

	/** The enemies come and strike the player's last energy away. */
	static void die() throws Exception {
		final LevelView g = s.game;
		Phone.waitFor("game over", new Phone.Condition() {
			public boolean holds() {
				// Energy is set back to 1 on every poll so the first blow ends the game.
				g.player.energy = 1;
				for (int i = 0; i < g.actors.size(); i++) {
					Enemy e = (Enemy) g.actors.elementAt(i);
					// Every enemy except falling ones and kind 2 is pulled 25 px beside the
					// player.
					if (e.state != Constants.FALL && e.kind != 2)
						e.posX = g.player.posX + 25;
				}
				return g.gameOverFlag;
			}
		});
	}

	@Test
	public void a_newGameLoadsLevel1IntoItsTutorial() throws Exception {
		s = Phone.start();
		toMenu();
		s.scene.difficulty = 8;
		Phone.press(s, 53);
		// Starting a game first shows the mission image in state -10, before the level loads.
		assertEquals(-10, s.state);
		assertNotNull("the mission image", s.bgImage);
		assertEquals(1, s.level);
		assertEquals(8, s.difficulty);
		waitLevel(1);
		passTutorial();
	}

	@Test
	public void b_pauseOpensTheMenuWithContinue() throws Exception {
		final int camera = s.game.cameraX;
		Phone.press(s, -7);
		assertEquals(11, s.state);
		// Pausing opens the menu with nextScreen 6.
		assertEquals(6, s.scene.nextScreen);
		Phone.press(s, 56);
		// While a level is paused, moving down from item 0 skips item 1 and lands on 2; up then
		// returns to 0.
		assertEquals("item 1 is skipped", 2, s.scene.menuItem);
		Phone.press(s, 50);
		assertEquals(0, s.scene.menuItem);
		Phone.press(s, 53);
		assertEquals(12, s.state);
		assertEquals(0, s.game.phase);
		// Continuing returns to play with the view where it was and the scenery images loaded
		// again.
		assertEquals(camera, s.game.cameraX);
		assertNotNull("scenery reloaded", s.game.levelImages);
		s.hideNotify();
		assertEquals("a hidden display pauses too", 11, s.state);
		Phone.press(s, 53);
		assertEquals(12, s.state);
	}

	@Test
	public void c_gameOverContinuesOnTheSameStage() throws Exception {
		int stage = s.game.stageIndex;
		die();
		assertEquals(1, s.game.phase);
		// The left soft key continues on the same stage with full energy, blinking and falling in.
		Phone.press(s, -6);
		Phone.waitFor("play again", new Phone.Condition() {
			public boolean holds() {
				return s.game.player.state == Constants.FALL;
			}
		});
		assertEquals(0, s.game.phase);
		assertEquals(stage, s.game.stageIndex);
		assertEquals(Fighter.MAX_ENERGY, s.game.player.energy);
		assertTrue(s.game.player.blinking);
		assertFalse(s.game.gameOverFlag);
	}

	@Test
	public void d_gameOverRightSoftKeyGoesBackToTheMenu() throws Exception {
		die();
		Phone.press(s, -7);
		waitState(8);
		assertEquals(-2, s.game.phase);
		toMenu();
		// Losing saves nothing, so saveData's first entry stays 0.
		assertEquals("nothing won, nothing saved", 0, s.scene.saveData.getData()[0]);
	}

	@Test
	public void e_aWonLevelGoesOnToTheNextAndSavesIt() throws Exception {
		s.scene.difficulty = 2;
		// The menu is on item 0 after d_, so 5 starts a new game at difficulty 2.
		Phone.press(s, 53);
		waitState(12);
		passTutorial();
		win();
		Phone.press(s, -6);
		waitLevel(2);
		assertEquals(2, s.level);
		// Winning level 1 saves 2 as the next level and the difficulty in the second entry.
		assertEquals(2, s.scene.saveData.getData()[0]);
		assertEquals("the difficulty chosen", 2, s.scene.saveData.getData()[1]);
	}

	@Test
	public void f_aWonLevelGoesBackToTheMenuAndSavesIt() throws Exception {
		Phone.waitFor("play", new Phone.Condition() {
			public boolean holds() {
				return s.game.phase == 0;
			}
		});
		win();
		// The right soft key after a win goes through state 8 to the title, and saves 3.
		Phone.press(s, -7);
		waitState(8);
		waitState(10);
		assertEquals(3, s.scene.saveData.getData()[0]);
	}

	@Test
	public void g_theLevelListStartsTheChosenLevel() throws Exception {
		toMenu();
		MenuTest.s = s;
		// MenuTest.open works on MenuTest's own static s, so s is handed over first.
		MenuTest.open(2);
		assertEquals(3, s.scene.levelCount);
		Phone.press(s, 56);
		Phone.press(s, 56);
		Phone.press(s, 56);
		// Three presses of 8 go 0, 1, 2 and then wrap back to 0.
		assertEquals("down wraps", 0, s.scene.selectedLevel);
		Phone.press(s, 50);
		assertEquals(2, s.scene.selectedLevel);
		Phone.press(s, 53);
		waitLevel(3);
		assertEquals(3, s.level);
	}

	@Test
	public void h_afterLevel4ComesTheFinalAndTheTitle() throws Exception {
		Phone.waitFor("play", new Phone.Condition() {
			public boolean holds() {
				return s.game.phase == 0;
			}
		});
		win();
		Phone.press(s, -6);
		waitLevel(4);
		assertEquals(4, s.scene.saveData.getData()[0]);
		Phone.waitFor("play", new Phone.Condition() {
			public boolean holds() {
				return s.game.phase == 0;
			}
		});
		win();
		Phone.press(s, -6);
		// Winning level 4 shows the final image in state 14, then goes through state 8 to the
		// title.
		waitState(14);
		assertNotNull("the final image", s.bgImage);
		waitState(8);
		waitState(10);
	}
}
