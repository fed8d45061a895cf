/*
 * Keeps a fixed set of one-frame sprites, each with its own speeds. moveAll sets the launch values
 * and rewinds current. update launches at most one piece per call and moves every live piece, and
 * draw shows the live pieces clipped to the clip area. setClip must come before launching, because
 * launch positions come from it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The flying pieces of the intro. moveAll launches them from the clip area, one more piece each
 * update, and each piece then flies for its life in frames.
 */
public class Sprites {
	Sprite[] items;
	// The next piece to launch.
	int current;
	int[] speedX;
	int[] speedY;
	int life, velocityX, velocityY, accelX, accelY;
	int clipX, clipY, clipW, clipH;

	public Sprites(int count, Image[] frames) {
		items = new Sprite[count];
		speedX = new int[count];
		speedY = new int[count];
		for (int i = 0; i < count; i++) {
			items[i] = new Sprite(3);
			items[i].setFrames(new Image[] { frames[i % frames.length] });
		}
		// current starts at count, so update launches nothing until moveAll.
		current = count;
	}

	public void setClip(int x, int y, int w, int h) {
		clipX = x;
		clipY = y;
		clipW = w;
		clipH = h;
	}

	/**
	 * Pieces start at a random x in the clip area, on its top edge when they fly down and on its
	 * bottom edge when they fly up, and gain accelX and accelY each frame.
	 */
	public void moveAll(int life, int vx, int vy, int ax, int ay) {
		this.life = life;
		velocityX = vx;
		velocityY = vy;
		accelX = ax;
		accelY = ay;
		current = 0;
	}

	public void update() {
		if (current < items.length) {
			Sprite s = items[current];
			s.reset(life, clipX + MediaUtil.randomRange(0, clipW), velocityY < 0 ? clipY + clipH : clipY);
			// Every piece gets the same vertical speed, and the horizontal speed is spread by
			// MediaUtil.randomInt(4).
			speedX[current] = velocityX + MediaUtil.randomInt(4);
			speedY[current] = velocityY;
			current++;
		}
		for (int i = 0; i < items.length; i++) {
			// A piece moves and is drawn only while framesLeft is above 0. Its speeds change by
			// the acceleration after each move, so with vy -6 and accelY 1 the vertical speeds
			// passed to move are -6, -5, -4.
			if (items[i].framesLeft > 0) {
				items[i].framesLeft--;
				items[i].move(speedX[i], speedY[i]);
				speedX[i] += accelX;
				speedY[i] += accelY;
			}
		}
	}

	public void draw(Graphics g) {
		// The caller's clip is saved and restored, so only these pieces are cut to the clip area.
		int x = g.getClipX(), y = g.getClipY(), w = g.getClipWidth(), h = g.getClipHeight();
		g.setClip(clipX, clipY, clipW, clipH);
		for (int i = 0; i < items.length; i++) {
			if (items[i].framesLeft > 0)
				g.drawImage(items[i].frames[0], items[i].x, items[i].y, items[i].anchor);
		}
		g.setClip(x, y, w, h);
	}

	public void clear() {
		for (int i = 0; i < items.length; i++)
			items[i].clearFrames();
		// After clear the array is empty, so update and draw do nothing, and moveAll cannot bring
		// the pieces back.
		items = new Sprite[0];
	}
}
