/*
 * Holds a small set of image pieces that fly out from a set origin, each under its own speed and
 * gravity, until a frame count runs out. Callers call setOrigin before launch, because launch
 * copies the origin into every piece. After that, update moves every piece once per frame and draw
 * paints them, both only while active is set. Shift moves all pieces by the same amount, and
 * release turns the effect off.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The pieces knocked off the player by the type-2 boss's swing, in the manner of ParticleSystem:
 * launched from the player, they fly sideways at velocity, rise and fall under gravity, and end
 * after life frames.
 */
public class SwingBar {
	int[] x, y, rise;
	Image[] images;
	int originX, originY;
	int velocity;
	int gravity;
	int timer;
	boolean active;
	int anchor;

	/**
	 * Only count, the three images and anchor are kept; count sets the length of the three
	 * parallel arrays, which hold one entry per piece.
	 */
	public SwingBar(int count, int spread, int speed, int drift, Image image, Image image2, Image image3,
			int color, int reserved, int limit, int anchor) {
		images = new Image[] { image, image2, image3 };
		x = new int[count];
		y = new int[count];
		rise = new int[count];
		this.anchor = anchor;
	}

	public void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	/**
	 * Each piece leaves the origin at velocity; piece i starts rising at 4 * (i + 1) px a frame.
	 */
	public void launch(int life, int velocity, int gravity) {
		timer = life;
		this.velocity = velocity;
		this.gravity = gravity;
		active = true;
		for (int i = 0; i < x.length; i++) {
			x[i] = originX;
			// Every piece starts 30 px above the origin, at the origin's x.
			y[i] = originY - 30;
			rise[i] = -4 * (i + 1);
		}
	}

	public void update() {
		if (!active)
			return;
		for (int i = 0; i < x.length; i++) {
			// Pieces further down the array travel faster. With 3 pieces and velocity 8, pieces 0,
			// 1 and 2 move 8*2/4=4, 8*3/4=6 and 8*4/4=8 px a frame; integer division truncates
			// toward zero, for negative velocities too.
			x[i] += velocity * (i + 2) / (x.length + 1);
			y[i] += rise[i];
			// Gravity is added after the move, so with gravity 1 piece 0 moves -4, -3, -2, ... and
			// turns back down after four frames.
			rise[i] += gravity;
		}
		// The pieces go inactive at the end of the life-th update: with life 10, the tenth update
		// clears active.
		if (--timer <= 0)
			active = false;
	}

	/**
	 * Unlike update and draw, shift does not check active, so it also moves inactive pieces.
	 */
	public void shift(int dx, int dy) {
		for (int i = 0; i < x.length; i++) {
			x[i] += dx;
			y[i] += dy;
		}
	}

	public void draw(Graphics g) {
		if (!active)
			return;
		for (int i = 0; i < x.length; i++)
			g.drawImage(images[i % images.length], x[i], y[i], anchor);
	}

	public void release() {
		active = false;
		images = null;
	}
}
