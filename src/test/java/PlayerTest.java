/*
 * Drives the player on level 1 by keys in the running emulator, with the tests run in name order
 * on one shared game. After the first test finishes the tutorial, alone stops enemies from coming
 * and waits for the player to stand. Each later test starts from that standing player. Timing
 * rests on sleeps and on Phone.waitFor's 30 s limit.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The player on level 1, moved by the keys through GameScreen and LevelView.update.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerTest {
	static GameScreen s;
	static LevelView g;

	/**
	 * This only forwards to Phone.waitFor, to keep the calls short.
	 */
	static void waitFor(String what, Phone.Condition c) throws Exception {
		Phone.waitFor(what, c);
	}

	/** Each hint stays up until its key comes. */
	static void hint(final int tick, int key) throws Exception {
		// The hint must still be up after 500 ms with no key pressed, which shows it waits for its
		// key.
		waitFor("hint at " + tick, new Phone.Condition() {
			public boolean holds() {
				return g.promptShown && g.tick == tick;
			}
		});
		Thread.sleep(500);
		assertTrue(g.promptShown && g.tick == tick);
		Phone.press(s, key);
	}

	@Test
	public void a_theTutorialCompletesByKeys() throws Exception {
		s = Phone.start();
		// FlowTest.s is set so FlowTest's helpers work on this screen.
		FlowTest.s = s;
		FlowTest.toMenu();
		Phone.press(s, 53);
		FlowTest.waitLevel(1);
		g = s.game;
		hint(20, 53);
		hint(21, 53);
		hint(22, 53);
		hint(23, 53);
		// The hints at ticks 20 to 23 take 5 and the one at 34 takes 9.
		hint(34, 57);
		waitFor("play", new Phone.Condition() {
			public boolean holds() {
				return g.phase == 0;
			}
		});
	}

	/** No more enemies come, and the player stands. */
	static void alone() throws Exception {
		g.activeFoes = g.maxFoes;
		// Removing the actors on every poll, after maxFoes is reached, makes sure no enemy is
		// left.
		g.actors.removeAllElements();
		waitFor("standing", new Phone.Condition() {
			public boolean holds() {
				g.actors.removeAllElements();
				return g.player.state == Constants.STAND;
			}
		});
	}

	@Test
	public void b_fourAndSixWalkAndTheViewScrolls() throws Exception {
		alone();
		final int camera = g.cameraX;
		// Holding 6 walks right and the view scrolls left, so cameraX falls by more than 30.
		s.keyPressed(54);
		waitFor("the view scrolls", new Phone.Condition() {
			public boolean holds() {
				return g.cameraX < camera - 30;
			}
		});
		assertEquals(Constants.WALK, g.player.state);
		s.keyReleased(54);
		waitFor("a stop", new Phone.Condition() {
			public boolean holds() {
				return g.player.state == Constants.STAND;
			}
		});
		final int x = g.player.posX;
		// Holding 4 moves the player left on screen.
		s.keyPressed(52);
		waitFor("walking left", new Phone.Condition() {
			public boolean holds() {
				return g.player.posX < x - 20;
			}
		});
		assertEquals(Constants.LEFT, g.player.direction);
		s.keyReleased(52);
		alone();
	}

	@Test
	public void c_aDoubleTapRuns() throws Exception {
		// A 150 ms press, a 100 ms gap and a second press make a dash.
		s.keyPressed(54);
		Thread.sleep(150);
		s.keyReleased(54);
		Thread.sleep(100);
		s.keyPressed(54);
		waitFor("a run", new Phone.Condition() {
			public boolean holds() {
				return g.player.state == Constants.DASH;
			}
		});
		s.keyReleased(54);
		alone();
	}

	@Test
	public void d_twoJumpsAndLands() throws Exception {
		final int floor = g.player.posY;
		// Key 2 jumps more than 40 px and lands back on the same floor y.
		Phone.press(s, 50);
		waitFor("in the air", new Phone.Condition() {
			public boolean holds() {
				return g.player.posY < floor - 40;
			}
		});
		waitFor("landed", new Phone.Condition() {
			public boolean holds() {
				return g.player.state == Constants.STAND;
			}
		});
		assertEquals(floor, g.player.posY);
	}

	@Test
	public void e_oneAndThreeJumpSideways() throws Exception {
		// x is taken relative to cameraX, because the view may scroll during the leap.
		final int x = g.player.posX - g.cameraX;
		Phone.press(s, 49);
		waitFor("leaping left", new Phone.Condition() {
			public boolean holds() {
				return g.player.state == Constants.FALL && g.player.posX - g.cameraX < x - 20;
			}
		});
		alone();
		Thread.sleep(300);
		// After landing the leap leaves no direction in input.
		assertEquals("the leap's direction is spent", Constants.NONE, g.player.input);
		final int x2 = g.player.posX - g.cameraX;
		Phone.press(s, 51);
		waitFor("leaping right", new Phone.Condition() {
			public boolean holds() {
				return g.player.state == Constants.FALL && g.player.posX - g.cameraX > x2 + 20;
			}
		});
		alone();
	}

	@Test
	public void f_fiveChainsThreeAttacks() throws Exception {
		Phone.press(s, 53);
		// Key 5 starts ATTACK1 at once, and further presses chain ATTACK2 and ATTACK3.
		assertEquals(Constants.ATTACK1, g.player.state);
		Phone.press(s, 53);
		waitFor("the second", new Phone.Condition() {
			public boolean holds() {
				return g.player.state == Constants.ATTACK2;
			}
		});
		Phone.press(s, 53);
		waitFor("the third", new Phone.Condition() {
			public boolean holds() {
				return g.player.state == Constants.ATTACK3;
			}
		});
		alone();
	}

	@Test
	public void g_nineDrawsTheSpecialLine() throws Exception {
		Phone.press(s, 57);
		// Key 9 starts SPECIAL, and the line then grows past 60 px.
		assertEquals(Constants.SPECIAL, g.player.state);
		waitFor("the line", new Phone.Condition() {
			public boolean holds() {
				return Math.abs(g.player.lineEndX - g.player.lineStartX) > 60;
			}
		});
		assertEquals("it rises forward", g.player.direction == Constants.RIGHT,
				g.player.lineEndX > g.player.lineStartX);
		// The line's end rises by two thirds of its horizontal length, within 2 px: a 90 px line
		// ends 60 px above posY.
		assertEquals(g.player.posY - Math.abs(g.player.lineEndX - g.player.lineStartX) * 2 / 3, g.player.lineEndY, 2);
		alone();
	}
}
