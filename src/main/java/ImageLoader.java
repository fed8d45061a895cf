/*
 * Loads image bundles into arrays on a separate thread. setStage chooses what run loads.
 * startMission parses the mission text at once and keeps it on a new loader, and stage 2 uses that
 * mission's enemy kinds and level type to choose bundles and frame counts. Callers poll running,
 * which run sets only after every array of the stage is filled.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads assets on its own thread; running turns true once everything of the stage is loaded.
 * Stage 1 is what the title, the menus and LevelView's constructor need; stage 2 is one mission.
 * loadFrames reads ".c" bundles: each image of a bundle is a 4-byte big-endian length followed by
 * that many bytes of PNG.
 */
public class ImageLoader extends Thread {
	int stage;
	/**
	 * volatile makes the write at the end of run on this thread visible to the thread that polls
	 * it.
	 */
	volatile boolean running;
	boolean maleDisabled;

	Image[] fireImages;
	Image[] bloodImages;
	Image[] interfaceImages;

	int level;
	ImageLoader mission;
	// The level data of a loader made by startMission as its mission.
	LevelData levelData;
	int[] enemyKinds;
	Vector animations;
	Image[] backImages;
	Image[] runwaterImages;
	Image[] hudImages;
	Image[] maleImages;

	public void setStage(int stage) {
		this.stage = stage;
	}

	public void startMission(int level) {
		this.level = level;
		mission = new ImageLoader();
		// This reads the text on the calling thread; run at stage 2 needs it done first, because
		// it reads mission.levelData.
		mission.levelData = new LevelData(MediaUtil.readResourceText("/mission" + level + ".txt"));
	}

	public void run() {
		if (stage == 1) {
			fireImages = load("fire.c", 4);
			bloodImages = load("blood.c", 19);
			interfaceImages = load("interface.c", 3);
		} else if (stage == 2) {
			LevelData data = mission.levelData;
			enemyKinds = data.kinds;
			animations = new Vector();
			for (int i = 0; i < enemyKinds.length; i++) {
				// Kinds 11 and 13 draw frames 20 to 23 as their effects, the others need 16.
				int count = enemyKinds[i] == 11 || enemyKinds[i] == 13 ? 24 : 16;
				animations.addElement(load("enemy" + enemyKinds[i] + ".c", count));
			}
			backImages = load("back" + level + ".c", GameState.backCount);
			runwaterImages = load("run" + level + ".c", 3);
			// Any type other than 1 or 2 gets an empty array, and no bundle is read.
			hudImages = load("hud" + data.type + ".c", data.type == 1 ? 3 : data.type == 2 ? 10 : 0);
			if (!maleDisabled)
				maleImages = load("male.c", 14);
		}
		running = true;
	}

	private Image[] load(String bundle, int count) {
		Image[] images = new Image[count];
		if (count > 0)
			loadFrames(images, bundle, 0, count);
		return images;
	}

	/**
	 * Puts images start .. start + count - 1 of the bundle into dest[0 .. count - 1].
	 */
	public void loadFrames(Image[] dest, String bundle, int start, int count) {
		byte[] data = MediaUtil.INSTANCE.readResource("/" + bundle);
		int pos = 0;
		// Images before start are still walked, because only their length prefixes give the next
		// offset. For example, start 2 and count 1 skip images 0 and 1 and decode image 2 into
		// dest[0].
		for (int i = 0; i < start + count; i++) {
			int len = (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8
					| data[pos + 3] & 0xff;
			pos += 4;
			if (i >= start)
				dest[i - start] = Image.createImage(data, pos, len);
			pos += len;
		}
	}
}
