/*
 * Drives each enemy kind through its fight on a level built by Level, running frames directly
 * rather than through the phone's loop. The fixed seed in @Before makes the random choices repeat
 * from run to run. The helpers pin an enemy beside the player (near), keep the player attacking
 * until the enemy is down (beat), and build a condition that holds once the player has lost energy
 * (hurt). Each test then waits with Level.until and checks the enemy's state, stage, side and the
 * effects it leaves behind.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class EnemyTest {
	LevelView game;

	@Before
	public void seed() {
		// Seeding MediaUtil.random makes enemy decisions the same on every run, so the frame
		// limits below hold.
		MediaUtil.random = new Random(7);
	}

	/** Puts the enemy dx px from the player on the player's floor, facing it. */
	private Enemy near(Enemy e, int dx) {
		e.setPosition(game.player.posX + dx, game.player.posY);
		// Resetting state and counter makes the enemy begin from a standing start; clearing the
		// blink lets its blows land on the player.
		e.setState(Constants.STAND);
		e.counter = 0;
		game.player.blinking = false;
		game.player.blinkTimer = 0;
		return e;
	}

	/** The player turns to the enemy and keeps up the attack chain until it is gone. */
	private void beat(final Enemy e) {
		// The player faces the enemy, and energy is set to 40 so that kind1ComesFightsAndFalls can
		// check the gain from a kill as 41.
		game.player.direction = e.posX < game.player.posX ? Constants.LEFT : Constants.RIGHT;
		game.player.energy = 40;
		Level.until(game, 600, new Phone.Condition() {
			public boolean holds() {
				// A blinking player lets blows pass (see FighterTest), so the enemy cannot
				// interrupt the chain.
				game.player.blinking = true;
				// The enemy is pinned 22 px in front of the player every frame, so knockback never
				// takes it out of reach.
				e.posX = game.player.posX + (game.player.direction == Constants.LEFT ? -22 : 22);
				// The attack is re-pressed only from standing or the first two chain states, which
				// keeps the chain going.
				if (game.player.state == Constants.STAND || game.player.state == Constants.ATTACK1
						|| game.player.state == Constants.ATTACK2)
					game.player.attack();
				// && binds tighter than ||: the loop stops when the enemy has left actors, or when
				// it is a kind above 10 and lies DEAD.
				return !game.actors.contains(e) || e.kind > 10 && e.state == Constants.DEAD;
			}
		});
	}

	private Phone.Condition hurt() {
		// before is captured when hurt() is called, so call it just before the wait; the condition
		// holds once energy drops below that value.
		final int before = game.player.energy;
		return new Phone.Condition() {
			public boolean holds() {
				return game.player.energy < before;
			}
		};
	}

	@Test
	public void kind1ComesFightsAndFalls() throws Exception {
		game = Level.load(1);
		Level.play(game);
		final Enemy e = near(Level.await(game, 1), 25);
		Level.until(game, 100, hurt());
		assertEquals(Constants.HURT, game.player.state);
		beat(e);
		assertEquals(Constants.DEAD, e.state);
		// beat set energy to 40, so the kill adds exactly 1.
		assertEquals("the player gains energy", 41, game.player.energy);
	}

	@Test
	public void kind2StrikesAPlayerStandingStill() throws Exception {
		game = Level.load(1);
		Level.play(game);
		Enemy e = near(Level.await(game, 2), 60);
		// The enemy is lifted to y 176, and the level must report dropping while it comes down.
		e.posY = 176;
		assertTrue(game.dropping);
		Level.until(game, 100, hurt());
		assertEquals(Constants.ATTACK1, e.state);
	}

	@Test
	public void kind3StrikesWithEitherAttack() throws Exception {
		game = Level.load(2);
		Level.play(game);
		final Enemy e = near(Level.await(game, 3), -25);
		Level.until(game, 100, hurt());
		assertTrue(e.state == Constants.ATTACK1 || e.state == Constants.ATTACK2);
		assertEquals(3, e.stage);
		// The enemy stands 25 px to the player's left, so the player's blow knocks it RIGHT.
		assertEquals("knocked the way the blow went", Constants.RIGHT, e.side);
	}

	@Test
	public void kind4BlocksSomeBlows() throws Exception {
		game = Level.load(3);
		Level.play(game);
		final Enemy e = near(Level.await(game, 4), 22);
		// A one-element array lets the anonymous condition change the count, since it can only
		// read final locals.
		final int[] blocked = { 0 };
		game.player.direction = Constants.RIGHT;
		Level.until(game, 600, new Phone.Condition() {
			public boolean holds() {
				game.player.blinking = true;
				e.posX = game.player.posX + 22;
				if (game.player.state == Constants.STAND)
					game.player.attack();
				// This counts frames in which the enemy's spark is playing game.sparkImages, not
				// single blows.
				if (e.spark.framesLeft > 0 && e.spark.frames == game.sparkImages)
					blocked[0]++;
				return e.state == Constants.DEAD;
			}
		});
		assertTrue("blocked at least once", blocked[0] > 0);
	}

	@Test
	public void kind5SpansTheGround() throws Exception {
		game = Level.load(3);
		Level.play(game);
		final Enemy e = near(Level.await(game, 5), 25);
		Level.until(game, 400, new Phone.Condition() {
			public boolean holds() {
				game.player.blinking = true;
				e.posX = game.player.posX + 25;
				return e.state == Constants.SPECIAL;
			}
		});
		// The special state sets limitX 90 px left of the enemy; a player standing 60 px to its
		// left, on ground y 186, is inside that span and must be hurt within 10 frames.
		assertEquals(e.posX - 90, e.limitX);
		game.player.blinking = false;
		game.player.setPosition(e.posX - 60, 186);
		Level.until(game, 10, hurt());
	}

	@Test
	public void kind9DropsItsBombAndExplodes() throws Exception {
		game = Level.load(2);
		Level.play(game);
		final Enemy e = Level.await(game, 9);
		// The enemy is placed straight above the player at y 60, so it drops its bomb onto them.
		e.setPosition(game.player.posX, 60);
		game.player.blinking = false;
		Level.until(game, 200, hurt());
		assertEquals(Constants.SPECIAL, e.state);
		assertTrue(e.stage > 2);
		// game.ticker carries the bomb, so its x must match the enemy's.
		assertEquals(e.posX, game.ticker.x);
		beat(e);
		// Either the blast is still running, or its timer has already counted down below 19.
		assertTrue("the blast", game.effects.active || game.effects.timer < 19);
	}

	@Test
	public void kind11ChargesAndBurns() throws Exception {
		game = Level.load(1);
		final Enemy boss = Level.toBoss(game);
		assertEquals(11, boss.kind);
		assertEquals(boss.maxHealth, boss.health);
		near(boss, 60);
		Level.until(game, 300, new Phone.Condition() {
			public boolean holds() {
				game.player.blinking = false;
				// Energy is refilled to 50 every frame so the player lives until the boss's burn
				// starts game.effects.
				game.player.energy = 50;
				return game.effects.active;
			}
		});
		assertEquals(Constants.ATTACK2, boss.state);
	}

	@Test
	public void kind12SwingsAndRetreats() throws Exception {
		game = Level.load(2);
		final Enemy boss = Level.toBoss(game);
		assertEquals(12, boss.kind);
		near(boss, 25);
		Level.until(game, 300, new Phone.Condition() {
			public boolean holds() {
				game.player.blinking = false;
				// The boss is held 25 px right of the player until game.swingBar is launched.
				boss.posX = game.player.posX + 25;
				return game.swingBar.active;
			}
		});
		assertEquals(Constants.ATTACK4, boss.state);
		int x = game.swingBar.x[0];
		Level.frames(game, 1);
		// One frame after launch the first piece has moved left, away from the boss on the right.
		assertTrue("flung away from the boss", game.swingBar.x[0] < x);
		Level.frames(game, 10);
		// Ten more frames must use up the swing bar's life.
		assertFalse(game.swingBar.active);
		// A special that misses it makes it retreat or strike back.
		Level.until(game, 400, new Phone.Condition() {
			public boolean holds() {
				game.player.blinking = true;
				// The boss is at x 160 while the player is at x 20 facing LEFT, so the special
				// always misses it.
				boss.posX = 160;
				game.player.setPosition(20, game.player.posY);
				game.player.direction = Constants.LEFT;
				if (game.player.state == Constants.STAND)
					game.player.special();
				// && binds tighter than ||: the loop stops on RETREAT, or on SPECIAL once its
				// stage has passed 10.
				return boss.state == Constants.RETREAT || boss.state == Constants.SPECIAL && boss.stage > 10;
			}
		});
	}

	@Test
	public void kind13ThrowsItsProjectile() throws Exception {
		game = Level.load(3);
		final Enemy boss = Level.toBoss(game);
		assertEquals(13, boss.kind);
		near(boss, 80);
		Level.until(game, 300, new Phone.Condition() {
			public boolean holds() {
				game.player.blinking = false;
				game.player.energy = 50;
				boss.posX = game.player.posX + 80;
				return boss.attacking;
			}
		});
		assertEquals(Constants.ATTACK4, boss.state);
		Level.frames(game, 1);
		// The projectile starts 30 px left of the boss and moves 6 px toward the player in one
		// frame: with boss.posX 200, ticker.x is 164.
		int thrown = boss.posX - 30;
		assertEquals("thrown and moved once toward the player", thrown - 6, game.ticker.x);
		Level.until(game, 30, hurt());
		assertTrue(game.ticker.x < thrown - 6);
	}

	@Test
	public void kind14KeepsItsPlaceWithHelpers() throws Exception {
		game = Level.load(4);
		final Enemy boss = Level.toBoss(game);
		assertEquals(14, boss.kind);
		// The boss sits 2410 px from cameraX; the same check after the fight shows it has not
		// moved.
		assertEquals(2410, boss.posX - game.cameraX);
		Level.until(game, 400, new Phone.Condition() {
			public boolean holds() {
				game.player.blinking = true;
				return game.actors.size() > 1;
			}
		});
		Enemy helper = (Enemy) game.actors.elementAt(1);
		// The first helper comes in at index 1, after the boss, as enemyKinds[1], in DOWN.
		assertEquals(game.enemyKinds[1], helper.kind);
		assertEquals(Constants.DOWN, helper.state);
		game.player.setPosition(boss.posX - 30, 186);
		game.player.blinking = false;
		Level.until(game, 300, hurt());
		assertEquals(2410, boss.posX - game.cameraX);
		assertEquals(Constants.LEFT, boss.side);
	}

	@Test
	public void aClearedStageOpensTheNext() throws Exception {
		game = Level.load(1);
		Level.play(game);
		Enemy last = Level.await(game, game.enemyKinds[0]);
		// Setting activeFoes to maxFoes means no further enemy is sent in once this one falls.
		game.activeFoes = game.maxFoes;
		beat(last);
		Level.frames(game, 20);
		assertEquals("no more come in", 0, game.actors.size());
		// Holding right must carry the player into stage 2, and safeLeft is then 50 px past the
		// first stop position.
		GameState.rightHeld = true;
		game.player.moveDir = Constants.RIGHT;
		Level.until(game, 200, new Phone.Condition() {
			public boolean holds() {
				return game.stageIndex == 2 && !game.transitioning;
			}
		});
		assertEquals(game.stopPositions[0] + 50, game.safeLeft);
	}

	@Test
	public void theBossFallsAndTheLevelIsWon() throws Exception {
		game = Level.load(1);
		final Enemy boss = Level.toBoss(game);
		// A boss with health 1 falls to the first blow of the chain.
		boss.health = 1;
		beat(boss);
		Level.frames(game, 2);
		assertFalse("the bar is gone", game.bossActive);
		Level.until(game, 30, new Phone.Condition() {
			public boolean holds() {
				return game.phase == 1;
			}
		});
		assertNotNull(game.endImage);
		assertFalse(game.gameOverFlag);
	}

	@Test
	public void theKillerGrabsThePlayerUntilTheStageRestarts() throws Exception {
		game = Level.load(1);
		Level.play(game);
		Enemy e = near(Level.await(game, 1), 25);
		// The enemy's ATTACK1 frame is kept before the grab so that it can be compared afterwards.
		javax.microedition.lcdui.Image standing = e.images[Entity.frameOf(Constants.ATTACK1)];
		game.player.energy = 1;
		Level.until(game, 100, new Phone.Condition() {
			public boolean holds() {
				return game.gameOverFlag;
			}
		});
		assertEquals(Constants.DEAD, game.player.state);
		assertEquals(1, game.phase);
		assertEquals(1, game.actors.size());
		assertSame(e, game.actors.elementAt(0));
		// While the enemy holds the player, its ATTACK1 frame is swapped and the original is kept
		// in savedFrames[0]; advanceStage puts it back, clears savedFrames and restarts the player
		// at full energy, blinking and falling.
		assertSame(standing, e.savedFrames[0]);
		assertNotSame(standing, e.images[Entity.frameOf(Constants.ATTACK1)]);
		game.advanceStage();
		assertSame(standing, e.images[Entity.frameOf(Constants.ATTACK1)]);
		assertNull(e.savedFrames);
		assertEquals(0, game.phase);
		assertEquals(Fighter.MAX_ENERGY, game.player.energy);
		assertTrue(game.player.blinking);
		assertEquals(Constants.FALL, game.player.state);
	}
}
