/*
 * Holds what the player and the enemies share: a state whose frame frameOf finds, the two-sided
 * frame array, a body box for hit tests, and a spark effect that showSpark starts.
 */
import javax.microedition.lcdui.Image;

/**
 * A fighting figure: the player or an enemy. images holds n frames facing left followed by their n
 * mirrored copies, so frame i faces right at index i + n.
 */
public class Entity extends Actor {
	int state;
	Image[] images;
	int bodyHeight;
	// The sparks of a blow taken or blocked, drawn centred (anchor 3) over the figure.
	Sprite spark = new Sprite(3);

	/**
	 * The frame drawn for a state: states 0..9 use frames 0..9 and the attack states 40..45 use
	 * frames 10..15.
	 */
	static int frameOf(int state) {
		// Example: state 40 gives frame 10, and state 5 gives frame 5.
		return state < 40 ? state : state - 30;
	}

	/**
	 * bounds is {left, top, right, bottom}; the body is as wide as frame 0, bodyHeight tall and
	 * stands on posY.
	 */
	public boolean overlaps(int[] bounds) {
		int half = images[0].getWidth() / 2;
		// The comparisons are strict, so boxes that only touch at an edge do not overlap.
		return bounds[0] < posX + half && bounds[2] > posX - half && bounds[1] < posY
				&& bounds[3] > posY - bodyHeight;
	}

	void showSpark(Image[] frames) {
		if (frames == null)
			return;
		spark.setFrames(frames);
		spark.reset(frames.length, posX, posY - bodyHeight / 2);
	}
}
