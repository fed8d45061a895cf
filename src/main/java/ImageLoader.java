import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads assets on its own thread; running turns true once everything of the stage is loaded.
 * Stage 1 is what the title, the menus and LevelView's constructor need; stage 2 is one mission.
 */
public class ImageLoader extends Thread {
	int stage;
	volatile boolean running;
	boolean maleDisabled;

	Image[] fireImages;
	Image[] bloodImages;
	Image[] interfaceImages;

	int level;
	ImageLoader2 mission;
	int[] frameCounts;
	Vector animations;
	Image[] backImages;
	Image[] runwaterImages;
	Image[] otherImages;
	Image[] maleImages;

	public void setStage(int stage) {
		this.stage = stage;
	}

	public void startMission(int level) {
		this.level = level;
		mission = new ImageLoader2();
		mission.stageIndex = new LevelData(MediaUtil.readResourceText("/mission" + level + ".txt"));
	}

	public void run() {
		if (stage == 1) {
			fireImages = load("fire.c", 4);
			bloodImages = load("blood.c", 19);
			interfaceImages = load("interface.c", 3);
		} else if (stage == 2) {
			LevelData data = mission.stageIndex;
			frameCounts = data.kinds;
			animations = new Vector();
			for (int i = 0; i < frameCounts.length; i++) {
				// Kinds 11 and 13 draw frames 20 to 23 as their effects, the others need 16.
				int count = frameCounts[i] == 11 || frameCounts[i] == 13 ? 24 : 16;
				animations.addElement(load("enemy" + frameCounts[i] + ".c", count));
			}
			backImages = load("back" + level + ".c", GameState.backCount);
			runwaterImages = load("run" + level + ".c", 3);
			otherImages = load("hud" + data.type + ".c", data.type == 1 ? 3 : data.type == 2 ? 10 : 0);
			if (!maleDisabled)
				maleImages = load("male.c", 14);
		}
		running = true;
	}

	private Image[] load(String bundle, int count) {
		Image[] images = new Image[count];
		if (count > 0)
			new ImageLoader2().loadFrames(images, bundle, 0, count);
		return images;
	}
}
