/*
 * Runs the player. attack, special and jump ask for new states, which start only on the floor.
 * advanceFrame raises combo each frame, turns key changes into input, dashes and taps, and ends
 * timed states. applyInput, moveBy and walk turn a direction into motion or a scroll step.
 * setState clears combo, the step and any queued attack, so every state's timing counts from its
 * start. takeHit and the blink timer decide when blows land, and updateLine and paint draw the
 * special's line from combo.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player. posX and posY are screen coordinates of its feet; LevelView moves the view instead of
 * the player through walk. combo counts the frames spent in the current state.
 */
public class Fighter extends Entity {
	/**
	 * init and addEnergy never raise energy above this.
	 */
	static final int MAX_ENERGY = 50;

	int subState;
	int combo;
	// The direction keys set moveDir; input takes it whenever it changes, and LevelView.update
	// applies input each frame (the tutorial sets input itself).
	int moveDir;
	int input;
	int attackDir;
	int direction = Constants.RIGHT;
	// The direction held during a fall, so the landing turns into LAND and the fall steers.
	int holding;
	// The side on which the view last refused to scroll.
	int edge;
	// The floor segment {start, end, y} the player stands on, in level coordinates.
	int[] limits = { 0, 0, 0 };
	boolean blinking;
	int energy = MAX_ENERGY;
	int power = 1;
	int speed;
	// Where the player stood before this frame's step.
	int worldX;
	// The reach of the current attack: its effect is drawn there and LevelView hits what it
	// overlaps on combo 2.
	Sprite hurtBox = new Sprite(17);
	// The special line runs from (lineStartX, posY) and rises 2 px for every 3 px forward;
	// markerX is its intercept for MediaUtil.lineIntersectY.
	int lineStartX, lineEndX, lineEndY, markerX;
	Image effect;
	Image[] leftAttackImages;
	Image[] rightAttackImages;

	Image[][] effects;
	int screenWidth;
	int stepX;
	int lastMoveDir;
	boolean fromKeys;
	boolean nextAttack;
	int tapDir, tapTimer;
	int blinkTimer;
	int distance;

	public Fighter(Image[] frames, Image[][] effects, int screenW, int screenH) {
		images = frames;
		this.effects = effects;
		screenWidth = screenW;
		bodyHeight = frames[0].getHeight();
	}

	/**
	 * levelImages is the level's run dust and special-line tips; null keeps those of the level and
	 * only restores full energy.
	 */
	public void init(Image[] levelImages) {
		if (levelImages != null) {
			effect = levelImages[0];
			// The left tips are levelImages 1 and 2 passed through MediaUtil.copyImage with 2; the
			// right tips are used as loaded.
			leftAttackImages = new Image[] { MediaUtil.copyImage(levelImages[1], 2),
					MediaUtil.copyImage(levelImages[2], 2) };
			rightAttackImages = new Image[] { levelImages[1], levelImages[2] };
		}
		energy = MAX_ENERGY;
	}

	public void setState(int s) {
		state = s;
		// Clearing stepX stops any motion, so a new state never carries the old step.
		combo = 0;
		subState = 0;
		stepX = 0;
		holding = Constants.NONE;
		nextAttack = false;
	}

	public void startAction(int speed, int subState) {
		this.speed = speed;
		this.subState = subState;
	}

	boolean onFloor() {
		return state == Constants.STAND || state == Constants.WALK || state == Constants.DASH
				|| state == Constants.LAND;
	}

	/**
	 * Key 5: the attack chain. A press during ATTACK1 or ATTACK2 queues the next attack.
	 */
	public void attack() {
		if (attackDir != Constants.NONE) {
			direction = attackDir;
			attackDir = Constants.NONE;
		}
		if (state == Constants.ATTACK1 || state == Constants.ATTACK2) {
			nextAttack = true;
		} else if (onFloor()) {
			// A press while falling, hurt, in ATTACK3 or in SPECIAL does nothing.
			setState(Constants.ATTACK1);
		}
	}

	/**
	 * Key 9: the special line attack.
	 */
	public void special() {
		if (onFloor())
			setState(Constants.SPECIAL);
	}

	/**
	 * Key 2: the jump. The player rises 30, 20 and 10 px, then LevelView lets it fall.
	 */
	public void jump() {
		if (onFloor()) {
			setState(Constants.FALL);
			// advanceFrame adds 1 before moving, so combos -2, -1 and 0 give the rises of 30, 20
			// and 10 px, and from combo 1 the rise stops.
			combo = -3;
		}
	}

	/**
	 * A knocked-back player keeps its step, and a falling one keeps it when no direction is given.
	 */
	public void applyInput(int dir) {
		// A HURT player keeps the push that takeHit set.
		if (state == Constants.HURT || dir == Constants.NONE && state == Constants.FALL)
			return;
		if (dir != Constants.NONE)
			direction = dir;
		// Example with speed 3: LEFT gives -3, RIGHT 3 and NONE 0.
		stepX = dir == Constants.LEFT ? -speed : dir == Constants.RIGHT ? speed : 0;
	}

	/**
	 * Moves by kx times the step applyInput chose and by ky px down, within the screen.
	 */
	public void moveBy(int kx, int ky) {
		// The player is held between 10 and screenWidth - 10.
		posX = Math.max(10, Math.min(screenWidth - 10, posX + kx * stepX));
		posY += ky;
	}

	/**
	 * Past 120 going right, or 56 going left, the view scrolls instead of the player moving on, and
	 * the scroll step {dx, 0} is returned. Where the view refused, the player walks on to the
	 * screen's side, and there tries the scroll again each step, so a cleared stage opens. A stage
	 * opens with the player on the right, so the view's move to the next stage (until the player
	 * is back at 50) carries it past the stop it leaves.
	 */
	public int[] walk(int dir) {
		int[] step = { 0, 0 };
		// With screenWidth 176, right is 120: at posX 125 going right with speed 3, the player is
		// pulled back to 122 and {-3, 0} is returned as the scroll.
		int right = screenWidth - 56;
		int left = 56;
		if (dir == Constants.RIGHT && posX > right) {
			if (edge != Constants.RIGHT) {
				step[0] = -Math.min(posX - right, speed);
				posX += step[0];
			} else if (posX >= screenWidth - 10) {
				// At the screen's side a full step is asked of the view again, but the player does
				// not move.
				step[0] = -speed;
			}
		} else if (dir == Constants.LEFT && posX < left) {
			if (edge != Constants.LEFT) {
				step[0] = Math.min(left - posX, speed);
				posX += step[0];
			} else if (posX <= 10) {
				step[0] = speed;
			}
		}
		return step;
	}

	public boolean collidesWith(TileMap map) {
		return map.covers(posX, posY);
	}

	/**
	 * The player has stepped off its floor and starts to fall.
	 */
	public void startFall() {
		if (state != Constants.FALL)
			setState(Constants.FALL);
	}

	public void nudge(int dx, int dy) {
		posX += dx;
		posY += dy;
	}

	/**
	 * Shortens the run; it ends when its distance is used up.
	 */
	public void reduceDistance(int n) {
		distance -= n;
		// A distance of 0 or less ends the run at once.
		if (distance <= 0)
			setState(Constants.STAND);
	}

	/**
	 * While blinking, blows pass through. Otherwise the player loses power energy and is pushed
	 * the way the blow went, harder by a special, or dies at 0.
	 */
	public void takeHit(int power, int state, int side, Image[] images) {
		if (blinking || this.state == Constants.DEAD)
			return;
		// Energy at 0 or below kills the player and skips the push.
		energy -= power;
		showSpark(images);
		if (energy <= 0) {
			energy = 0;
			setState(Constants.DEAD);
			return;
		}
		setState(Constants.HURT);
		// stepX becomes ±10 or ±6; applyInput leaves it alone while HURT.
		int push = state == Constants.SPECIAL ? 10 : 6;
		stepX = side == Constants.LEFT ? -push : push;
		// Blinking ends in advanceFrame when blinkTimer passes 30.
		blinking = true;
		blinkTimer = 0;
	}

	public void addEnergy(int n) {
		energy = Math.min(MAX_ENERGY, energy + n);
	}

	/**
	 * The line grows 30 px a frame from combo 2 and is spent from combo 7, after a hit (7) or a
	 * block (8), so it cannot strike twice.
	 */
	public void updateLine() {
		// Example: at combo 3 facing right at (100, 150), length is 60, markerX 216, lineEndX 160
		// and lineEndY 110, so the line rises 40 px over 60. At combo 1 the length is 0 and no
		// line is drawn.
		int length = combo < 7 ? (combo - 1) * 30 : 0;
		lineStartX = posX;
		if (direction == Constants.LEFT) {
			lineEndX = posX - length;
			markerX = posY - 2 * posX / 3;
			lineEndY = 2 * lineEndX / 3 + markerX;
		} else {
			lineEndX = posX + length;
			markerX = posY + 2 * posX / 3;
			lineEndY = -2 * lineEndX / 3 + markerX;
		}
	}

	public void advanceFrame() {
		combo++;
		// handleInput repeats input into moveDir, so only a moveDir that differs from input comes
		// from the keys; a key let go shows in GameState.
		if (moveDir != lastMoveDir && moveDir != input) {
			// Pressing a direction again within 4 frames of letting it go runs.
			if (moveDir == tapDir && tapTimer > 0 && (state == Constants.STAND || state == Constants.WALK)) {
				// startAction must follow setState, which would clear subState; reduceDistance
				// spends the 120.
				setState(Constants.DASH);
				startAction(8, 6);
				distance = 120;
			}
			input = moveDir;
			fromKeys = true;
		} else if (fromKeys && !GameState.leftHeld && !GameState.rightHeld && state != Constants.FALL) {
			tapDir = input;
			tapTimer = 4;
			moveDir = input = Constants.NONE;
			fromKeys = false;
		} else if (input == Constants.NONE && state == Constants.STAND) {
			// Standing still forgets a direction no key holds (the tutorial's walk-in, a landing),
			// so the next press is a change.
			moveDir = Constants.NONE;
		}
		// This is taken after the clears above, so a cleared direction does not look like a change
		// next frame.
		lastMoveDir = moveDir;
		if (tapTimer > 0)
			tapTimer--;
		// Pre-increment: blinking stops on the frame blinkTimer reaches 31.
		if (blinking && ++blinkTimer > 30) {
			blinking = false;
			blinkTimer = 0;
		}

		switch (state) {
		case Constants.FALL:
			if (combo < 1)
				posY += (combo - 1) * 10;
			holding = moveDir;
			break;
		case Constants.LAND:
			// LAND lasts until combo 2.
			if (combo >= 2) {
				// The jump's direction is spent; a held key sets it again.
				setState(Constants.STAND);
				moveDir = input = lastMoveDir = Constants.NONE;
				fromKeys = false;
			}
			break;
		case Constants.HURT:
			if (combo >= 4)
				setState(posY < limits[2] ? Constants.FALL : Constants.STAND);
			break;
		case Constants.SPECIAL:
			if (combo >= 10)
				setState(Constants.STAND);
			break;
		case Constants.ATTACK1:
		case Constants.ATTACK2:
		case Constants.ATTACK3:
			// The effect starts on the first frame of each attack. ATTACK3 reuses the ATTACK1
			// rows, and ATTACK2 facing right uses effects[3].
			if (combo == 1) {
				int k = (direction == Constants.RIGHT ? 1 : 0) + (state == Constants.ATTACK2 ? 2 : 0);
				hurtBox.setFrames(effects[k]);
				hurtBox.reset(3, direction == Constants.RIGHT ? posX + 20 : posX - 20, posY - bodyHeight * 3 / 4);
			}
			// The finisher lasts longer.
			if (combo >= (state == Constants.ATTACK3 ? 7 : 5)) {
				// A queued press moves ATTACK1 to ATTACK2 or ATTACK2 to ATTACK3 at combo 5;
				// ATTACK3 ends in STAND at combo 7.
				if (nextAttack && state != Constants.ATTACK3)
					setState(state + 1);
				else
					setState(Constants.STAND);
			}
			break;
		}
		worldX = posX;
	}

	public void paint(Graphics g) {
		int frame = frameOf(state) + (direction == Constants.RIGHT ? images.length / 2 : 0);
		// While blinking, the figure is drawn only on even blinkTimer values, so it flickers.
		if (!blinking || blinkTimer % 2 == 0)
			g.drawImage(images[frame], posX, posY, 33);
		if (state == Constants.DASH && effect != null)
			g.drawImage(effect, direction == Constants.RIGHT ? posX - 12 : posX + 12, posY, 33);
		// No line is drawn while its length is 0.
		if (state == Constants.SPECIAL && lineEndX != lineStartX) {
			g.setColor(255, 255, 0);
			g.drawLine(lineStartX, posY, lineEndX, lineEndY);
			Image[] tips = direction == Constants.LEFT ? leftAttackImages : rightAttackImages;
			if (tips != null)
				g.drawImage(tips[combo % tips.length], lineEndX, lineEndY, 3);
		}
		hurtBox.draw(g);
		spark.draw(g);
	}
}
