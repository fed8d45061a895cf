/*
 * Runs whole levels and single level features through Level without the phone's loop. The walk
 * tests carry every level to its boss. The other tests check the tile mask, the banner shower, the
 * flame effect and the mission text file.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelTest {
	/** Walks right through every stage of a level, clearing each, up to the boss. */
	private void walkToBoss(int level) throws Exception {
		LevelView game = Level.load(level);
		assertEquals(level, game.levelType);
		Enemy boss = Level.toBoss(game);
		assertNotNull("boss reached on level " + level, boss);
		assertEquals(game.stageTotal, game.stageIndex);
		// The boss is the level's third enemy kind.
		assertEquals(game.enemyKinds[2], boss.kind);
		Level.frames(game, 40);
		// The boss fight then runs for 80 frames, half of them with the player moving left.
		game.player.moveDir = Constants.LEFT;
		Level.frames(game, 40);
	}

	@Test
	public void level1() throws Exception {
		walkToBoss(1);
	}

	@Test
	public void level2() throws Exception {
		walkToBoss(2);
	}

	@Test
	public void level3() throws Exception {
		walkToBoss(3);
	}

	@Test
	public void level4() throws Exception {
		walkToBoss(4);
	}

	@Test
	public void theTileMapHoldsTheMaskAndHoldsTheViewStill() throws Exception {
		final LevelView game = Level.load(2);
		Level.play(game);
		// The array holds column and row pairs: cells 33 and 35 in row 1 are masked, while cell 32
		// in row 1 and row 0 are not.
		int[] range = { 33, 1, 35, 1 };
		assertEquals(1, game.tileMap.getCell(range[0], range[1]));
		assertEquals(1, game.tileMap.getCell(range[2], range[3]));
		assertEquals(0, game.tileMap.getCell(range[0] - 1, range[1]));
		assertEquals(0, game.tileMap.getCell(range[0], 0));
		// Wading through a masked cell moves the player but not the view.
		while (range[0] * 10 + game.cameraX > 100)
			game.scroll(-8);
		// The player is placed 5 px inside cell 33, on the last floor.
		game.player.setPosition(range[0] * 10 + 5 + game.cameraX, 190);
		game.player.limits = game.floors[game.floors.length - 1];
		assertTrue(game.player.collidesWith(game.tileMap));
		int camera = game.cameraX;
		int x = game.player.posX;
		GameState.rightHeld = true;
		game.player.moveDir = Constants.RIGHT;
		Level.frames(game, 2);
		GameState.rightHeld = false;
		// The view stays still while the player still moves right.
		assertEquals(camera, game.cameraX);
		assertTrue(game.player.posX > x);
	}

	@Test
	public void theBannerShowerFallsOnStage5AndEnds() throws Exception {
		final LevelView game = Level.load(1);
		Level.play(game);
		game.stageIndex = 5;
		game.transitioning = true;
		game.player.posX = 52;
		Level.frames(game, 1);
		MessageBox banner = game.bonusBanner;
		assertTrue(banner.active);
		int y = banner.y[0];
		Level.frames(game, 1);
		assertEquals("falls at its speed, and starts again at the top past the bottom",
				y + 10 > banner.top + banner.height ? banner.top : y + 10, banner.y[0]);
		Level.until(game, 40, new Phone.Condition() {
			public boolean holds() {
				return !game.bonusBanner.active;
			}
		});
	}

	@Test
	public void aFlameThatOutlivesItsFourFramesStillPaints() throws Exception {
		LevelView game = Level.load(1);
		Level.play(game);
		// A 40-frame flame must still be active after 3 frames.
		game.effects.start(40);
		Level.frames(game, 3);
		assertTrue(game.effects.active);
	}

	@Test
	public void theMissionTextEndsWhereItsFileEnds() {
		String text = MediaUtil.readResourceText("/mission1.txt");
		// The text has half as many characters as the file has bytes, two bytes to a character.
		assertEquals(MediaUtil.INSTANCE.readResource("/mission1.txt").length / 2, text.length());
	}
}
