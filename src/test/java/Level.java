/*
 * Builds a LevelView headless in the order GameScreen.StateLoader uses, then runs it by calling
 * update and paint itself. play, toBoss and await reset parts of the game each frame to reach a
 * wanted situation quickly, and until runs frames until a condition holds. Tests can call these
 * only after load, because load also starts the emulator.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A level built the way GameScreen.StateLoader builds it (ImageLoader stages 1 and 2, LevelView,
 * initPlayer, loadLevel), driven frame by frame without the phone's frame loop.
 */
class Level {
	static LevelView load(int level) throws Exception {
		// The emulator must be running before any images are made.
		Phone.start();
		ImageLoader assets = new ImageLoader();
		// ImageLoader stage 1 loads the shared blood and interface images; a second loader set to
		// the mission runs stage 2 for the level's own images.
		assets.setStage(1);
		assets.run();
		LevelView game = new LevelView(176, 220, assets.bloodImages, assets.interfaceImages);
		ImageLoader loader = new ImageLoader();
		loader.startMission(level);
		loader.setStage(2);
		loader.run();
		game.initPlayer(loader.maleImages);
		game.loadLevel(loader.mission.levelData, loader.backImages, loader.enemyKinds, loader.animations,
				loader.runwaterImages, loader.hudImages);
		return game;
	}

	/** Frames of update and paint, as GameScreen's loop and the phone run them. */
	static void frames(LevelView game, int n) {
		// Painting goes to an off-screen 176x220 image, the same size as the view.
		Graphics g = Image.createImage(176, 220).getGraphics();
		for (int i = 0; i < n; i++) {
			game.update();
			game.paint(g);
		}
	}

	/** Ends the tutorial and the intro at once, with no enemies left to come in this stage. */
	static void play(LevelView game) {
		frames(game, 2);
		game.phase = 0;
		game.player.setState(Constants.STAND);
		game.player.input = Constants.NONE;
		// The player stands on the last floor entry, whose element 2 is its y, and keeps that
		// array as its limits.
		game.player.setPosition(88, game.floors[game.floors.length - 1][2]);
		game.player.limits = game.floors[game.floors.length - 1];
		game.actors.removeAllElements();
		// activeFoes at maxFoes stops any more enemies from coming in.
		game.activeFoes = game.maxFoes;
	}

	/** Walks right through every stage, clearing each, until the boss has come. */
	static Enemy toBoss(LevelView game) {
		play(game);
		// Key 6 held, as GameScreen.syncInput hands it on.
		GameState.rightHeld = true;
		game.player.moveDir = Constants.RIGHT;
		// This gives up after 3000 frames, in which case null is returned.
		for (int i = 0; i < 3000 && !game.bossActive; i++) {
			// Enemies are cleared on every frame except during a stage change and on the last
			// stage, so stages empty at once but the boss is kept.
			if (!game.transitioning && game.stageIndex < game.stageTotal) {
				game.actors.removeAllElements();
				game.activeFoes = game.maxFoes;
			}
			game.player.blinking = true;
			frames(game, 1);
		}
		GameState.rightHeld = false;
		game.player.moveDir = Constants.NONE;
		frames(game, 2);
		// The boss is always the first of the actors.
		return game.bossActive ? (Enemy) game.actors.elementAt(0) : null;
	}

	/**
	 * Runs frames, the player out of harm's way, until an enemy of the kind has come in; the
	 * others are sent away.
	 */
	static Enemy await(LevelView game, int kind) {
		for (int i = 0; i < 2000; i++) {
			game.player.blinking = true;
			// activeFoes is reset to 0 every frame so enemies keep coming in.
			game.activeFoes = 0;
			frames(game, 1);
			for (int k = 0; k < game.actors.size(); k++) {
				Enemy e = (Enemy) game.actors.elementAt(k);
				if (e.kind == kind) {
					// Only the wanted enemy is kept, and activeFoes counts it as 1.
					game.actors.removeAllElements();
					game.actors.addElement(e);
					game.activeFoes = 1;
					return e;
				}
			}
			// Enemies of other kinds are sent away before the next frame.
			game.actors.removeAllElements();
		}
		throw new AssertionError("no enemy of kind " + kind);
	}

	/** Runs frames until the condition holds; fails after n frames. */
	static void until(LevelView game, int n, Phone.Condition c) {
		// The condition is tested before each frame, so a condition that already holds runs no
		// frames.
		for (int i = 0; i < n && !c.holds(); i++)
			frames(game, 1);
		if (!c.holds())
			throw new AssertionError("not reached in " + n + " frames");
	}
}
