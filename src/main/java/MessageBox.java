/*
 * Keeps count pieces in parallel arrays x, y, image and roundsLeft. setBounds must come before
 * show, which scatters the pieces inside the area. update moves the pieces and clears active once
 * none has a round left, scroll shifts them with the view, and draw shows nothing while inactive.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A shower of pieces over an area of the level, in the manner of ParticleSystem. show starts it:
 * every piece falls through the area and starts again at its top until it has crossed it rounds
 * times. Type 2 keeps every other piece in front of the sprites: draw shows the pieces of the
 * layer chosen by overlay.
 */
public class MessageBox {
	int type;
	int[] x, y, image;
	int[] roundsLeft;
	Image[] images;
	int speed, drift;
	boolean overlay;
	boolean active;
	int left, top, width, height;
	int anchor;

	public MessageBox(int type, int count, int speed, int drift, Image image, Image image2, Image image3,
			int color, int reserved, int limit, int anchor) {
		this.type = type;
		this.anchor = anchor;
		// Without image2 every piece uses image; otherwise pieces take the three images in turn.
		images = image2 == null ? new Image[] { image } : new Image[] { image, image2, image3 };
		x = new int[count];
		y = new int[count];
		this.image = new int[count];
		roundsLeft = new int[count];
	}

	public void setBounds(int x, int y, int w, int h) {
		left = x;
		top = y;
		width = w;
		height = h;
	}

	public void show(int speed, int drift, int rounds) {
		this.speed = speed;
		this.drift = drift;
		active = true;
		for (int i = 0; i < x.length; i++) {
			x[i] = left + MediaUtil.randomRange(0, width);
			y[i] = top + MediaUtil.randomRange(0, height);
			// Example with three images: pieces 0, 1, 2 and 3 use images 0, 1, 2 and 0.
			image[i] = i % images.length;
			roundsLeft[i] = rounds;
		}
	}

	public void update() {
		if (!active)
			return;
		// active is rebuilt on each update and stays true only while some piece has a round left.
		active = false;
		for (int i = 0; i < x.length; i++) {
			if (roundsLeft[i] <= 0)
				continue;
			active = true;
			x[i] += drift;
			y[i] += speed;
			if (y[i] > top + height) {
				// A piece past the bottom restarts at the top edge with the same x and uses up one
				// round.
				y[i] = top;
				roundsLeft[i]--;
			}
		}
	}

	public void scroll(int dx) {
		for (int i = 0; i < x.length; i++) {
			x[i] += dx;
			// Pieces that leave one side come back in on the other.
			if (x[i] < left)
				x[i] += width;
			else if (x[i] > left + width)
				x[i] -= width;
		}
	}

	public void draw(Graphics g) {
		if (!active)
			return;
		for (int i = 0; i < x.length; i++) {
			// Type 2 draws odd pieces when overlay is true and even pieces when it is false, so
			// two draws with overlay flipped show each piece once.
			if (roundsLeft[i] > 0 && (type != 2 || (i % 2 == 1) == overlay))
				g.drawImage(images[image[i]], x[i], y[i], anchor);
		}
	}

	public void release() {
		active = false;
		// images is dropped, so show must not be called after release.
		images = null;
	}
}
