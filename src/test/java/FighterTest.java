/*
 * Checks Fighter's landing and floor rules and its energy rules on level 1, calling update
 * directly through Level. Floors are int arrays whose element 0 is the left end and element 2 is
 * the floor's y. The player keeps the landed-on array in limits.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FighterTest {
	@Test
	public void aFallLandsOnTheFloorBelowAndAFloorsEndDropsOff() throws Exception {
		final LevelView game = Level.load(1);
		Level.play(game);
		final Fighter p = game.player;
		int[] platform = game.floors[0];
		// The view scrolls 8 px at a time until the platform's left end is no further right than
		// 60 px on screen.
		while (platform[0] + game.scrollBase > 60)
			game.scroll(-8);
		p.setPosition(platform[0] + 60 + game.scrollBase, 60);
		// posX and worldX are both set, since the placement is checked against worldX.
		p.worldX = p.posX;
		p.setState(Constants.FALL);
		Level.until(game, 40, new Phone.Condition() {
			public boolean holds() {
				return p.state == Constants.STAND;
			}
		});
		assertEquals(platform[2], p.posY);
		// The very same array object is kept as limits, not a copy.
		assertSame(platform, p.limits);
		// Walking off the platform's end drops onto the ground.
		GameState.leftHeld = true;
		p.moveDir = Constants.LEFT;
		Level.until(game, 40, new Phone.Condition() {
			public boolean holds() {
				return p.state == Constants.FALL;
			}
		});
		GameState.leftHeld = false;
		p.moveDir = Constants.NONE;
		Level.until(game, 40, new Phone.Condition() {
			public boolean holds() {
				return p.state == Constants.STAND || p.state == Constants.LAND;
			}
		});
		// Once off the platform the player comes down on the ground at y 186.
		assertEquals(186, p.posY);
	}

	@Test
	public void blowsHurtBlinkingLetsThemPassAndNoEnergyLeftIsDeath() throws Exception {
		LevelView game = Level.load(1);
		Level.play(game);
		Fighter p = game.player;
		// A 20-point blow takes the starting 50 down to 30 and starts the blink.
		p.takeHit(20, Constants.ATTACK1, Constants.LEFT, game.sparkImages);
		assertEquals(Constants.HURT, p.state);
		assertEquals(30, p.energy);
		assertTrue(p.blinking);
		p.takeHit(20, Constants.ATTACK1, Constants.LEFT, game.sparkImages);
		assertEquals("a blinking player lets blows pass", 30, p.energy);
		// The blink lasts no more than 32 frames.
		Level.frames(game, 32);
		assertFalse(p.blinking);
		p.takeHit(40, Constants.ATTACK1, Constants.LEFT, game.sparkImages);
		// A 40-point blow on 30 energy leaves 0 and the player DEAD.
		assertEquals(0, p.energy);
		assertEquals(Constants.DEAD, p.state);
		p.addEnergy(60);
		// Adding 60 to 0 ends at MAX_ENERGY.
		assertEquals(Fighter.MAX_ENERGY, p.energy);
	}
}
