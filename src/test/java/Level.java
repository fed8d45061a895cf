import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A level built the way GameScreen.StateLoader builds it (ImageLoader stages 1 and 2, LevelView,
 * initPlayer, loadLevel), driven frame by frame without the phone's frame loop.
 */
class Level {
	static LevelView load(int level) throws Exception {
		Phone.start();
		ImageLoader assets = new ImageLoader();
		assets.setStage(1);
		assets.run();
		LevelView game = new LevelView(176, 220, assets.bloodImages, assets.interfaceImages);
		ImageLoader loader = new ImageLoader();
		loader.startMission(level);
		loader.setStage(2);
		loader.run();
		game.initPlayer(loader.maleImages);
		game.loadLevel(loader.mission.stageIndex, loader.backImages, loader.frameCounts, loader.animations,
				loader.runwaterImages, loader.otherImages);
		return game;
	}

	/** Frames of update and paint, as GameScreen's loop and the phone run them. */
	static void frames(LevelView game, int n) {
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
		game.player.setPosition(88, game.spawnPoints[game.spawnPoints.length - 1][2]);
		game.player.limits = game.spawnPoints[game.spawnPoints.length - 1];
		game.actors.removeAllElements();
		game.activeFoes = game.maxFoes;
	}
}
