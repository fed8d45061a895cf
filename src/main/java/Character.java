/*
 * Draws count images spaced evenly on a circle of the given radius around a centre point. Each
 * update turns the circle and steps every image to its next frame. Nothing is drawn until reset,
 * because visible starts false.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The ring of flames around the menu's centre image. setDelay sets the ring's radius; the flames
 * turn and flicker on each update. It is hidden until reset and again after finish.
 */
public class Character {
	int count;
	Image[] frames;
	int centreX, centreY;
	int radius;
	int turn;
	boolean visible;

	public Character(int count, Image[] frames) {
		this.count = count;
		this.frames = frames;
	}

	public void setPosition(int x, int y) {
		centreX = x;
		centreY = y;
	}

	public void setDelay(int radius) {
		this.radius = radius;
	}

	public void update() {
		turn++;
	}

	public void draw(Graphics g) {
		if (!visible)
			return;
		for (int i = 0; i < count; i++) {
			// The images sit 2π/count apart and the ring turns 0.1 radian per update: with count 4
			// and turn 5, image 1 sits at π/2 + 0.5 radians.
			double angle = 2 * Math.PI * i / count + turn * 0.1;
			int x = centreX + (int) (radius * Math.cos(angle));
			int y = centreY + (int) (radius * Math.sin(angle));
			// Each image uses a frame offset by its index, so neighbours differ; anchor 3 centres
			// the image on its point.
			g.drawImage(frames[(turn + i) % frames.length], x, y, 3);
		}
	}

	public void reset() {
		visible = true;
		turn = 0;
	}

	public void finish() {
		visible = false;
	}
}
