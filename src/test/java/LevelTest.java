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
