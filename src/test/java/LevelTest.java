import static org.junit.Assert.*;

import org.junit.Test;

public class LevelTest {
	/** Walks right through every stage of a level, clearing each, up to the boss. */
	private void walkToBoss(int level) throws Exception {
		LevelView game = Level.load(level);
		assertEquals(level, game.levelType);
		Level.play(game);
		game.player.moveDir = Constants.RIGHT;
		for (int i = 0; i < 3000 && !game.bonusActive; i++) {
			if (!game.transitioning && game.stageIndex < game.stageTotal) {
				game.actors.removeAllElements();
				game.activeFoes = game.maxFoes;
			}
			if (game.player.state == Constants.HURT || game.player.state == Constants.DEAD)
				game.player.setState(Constants.STAND);
			game.player.blinking = true;
			Level.frames(game, 1);
		}
		assertTrue("boss reached on level " + level, game.bonusActive);
		assertEquals(game.stageTotal, game.stageIndex);
		Enemy boss = (Enemy) game.actors.elementAt(0);
		assertEquals(game.enemyKinds[2], boss.kind);
		Level.frames(game, 40);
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
}
