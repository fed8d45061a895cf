/*
 * Moves one enemy toward the player, attacks when the player is in reach, and takes blows. update
 * handles gravity onto the floors, walking and the moving attacks, while tick advances the frame
 * counts and returns timed states to STAND. hit, flash and onGrab react to the fight. setState
 * clears stage and attacking, so every state change restarts the timing that tick and lengthOf
 * rely on, and callers read state, stage, attacking and hitBox.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An enemy: a regular one (kinds 1-5 and 9) or a boss (kinds 11-14, with a health bar). stage
 * counts the frames spent in the current state; LevelView reads it to pick the frame on which an
 * attack lands. Kinds 2 and 9 hover, gliding down to the player's height; the others fall onto the
 * floors.
 */
public class Enemy extends Entity {
	int kind;
	int stage;
	// The way it faces: LEFT draws frames i, RIGHT frames i + n.
	int side = Constants.LEFT;
	int facing = Constants.LEFT;
	// A moving attack is live: kind 11's charge, kind 13's projectile, kind 14's blow.
	boolean attacking;
	// The reach of the current attack, drawn with the kind's effect frames.
	Sprite hitBox = new Sprite(17);
	int power;
	int health;
	int maxHealth;
	boolean removable;
	// Whether the player's blows can land.
	boolean hittable;
	int bodyTop;
	// The far end of kind 5's ground attack.
	int limitX;
	// Frames since kind 13's projectile left.
	int frameCounter;
	// Frames until the next attack; kind 2 counts the frames the player stood still instead.
	int counter;
	// onGrab's swapped-out frames and their slots, which LevelView.advanceStage puts back.
	Image[] savedFrames;
	int[][] savedSlots;

	Image[] placards;
	Image[][] anims;
	// A boss's attacks, taken in turn.
	Vector pattern;
	int patternIndex;
	int speed;
	int fallSpeed;

	public Enemy(Image[] frames, Image[] placards, Image[][] anims, int kind, int screenW) {
		this(frames, anims, kind, screenW);
		this.placards = placards;
		// Kind 4 gets 5 health and the other regular kinds 3; a boss gets 20 health and power 6 in
		// the other constructor.
		health = maxHealth = kind == 4 ? 5 : 3;
		power = 4;
		speed = kind == 9 ? 4 : 3;
		// The hovering kinds start walking in; the rest start falling onto a floor.
		setState(kind == 2 || kind == 9 ? Constants.WALK : Constants.FALL);
	}

	public Enemy(Image[] frames, Image[][] anims, int kind, int screenW, Vector spawnList) {
		this(frames, anims, kind, screenW);
		pattern = spawnList;
		health = maxHealth = 20;
		power = 6;
		// Kind 14 gets speed 0, so its step is 0 and HURT or RETREAT move it nowhere either.
		speed = kind == 14 ? 0 : 2;
		setState(Constants.FALL);
	}

	private Enemy(Image[] frames, Image[][] anims, int kind, int screenW) {
		images = frames;
		this.anims = anims;
		this.kind = kind;
		// bodyHeight is frame 0's height; the body box, the attack box and the sparks are all
		// placed from it.
		bodyHeight = frames[0].getHeight();
	}

	public void setState(int s) {
		state = s;
		stage = 0;
		attacking = false;
		// Only DEAD, FALL and RETREAT shield the enemy; every other state can be hit.
		hittable = s != Constants.DEAD && s != Constants.FALL && s != Constants.RETREAT;
	}

	/**
	 * An entrance already under way: the state, how far into it, and the frames before the first
	 * attack.
	 */
	public void setAnim(int state, int stage, int counter) {
		// setState clears stage, so the given stage must be written after it.
		setState(state);
		this.stage = stage;
		this.counter = counter;
	}

	// Frames a state lasts before the enemy stands again.
	int lengthOf(int s) {
		// Example: kind 12's SPECIAL lasts 16 frames, kind 13's ATTACK4 30, and any state not
		// listed 7.
		if (s == Constants.HURT)
			return 4;
		if (s == Constants.DOWN)
			return 24;
		if (s == Constants.RETREAT)
			return 10;
		if (s == Constants.SPECIAL)
			return kind == 12 ? 16 : 8;
		if (kind == 13 && s == Constants.ATTACK4)
			return 30;
		if (kind == 11 && s == Constants.ATTACK2)
			return 10;
		return 7;
	}

	public void update(Fighter player, TileMap map, int levelType, int scrollBase, int[][] floors) {
		if (kind != 2 && kind != 9) {
			// The nearest floor under the feet; floors are in level coordinates.
			int floorY = Integer.MAX_VALUE;
			for (int i = 0; i < floors.length; i++) {
				// Only floors at or below the feet count; their ends, shifted by scrollBase, are
				// compared with posX.
				if (posX >= floors[i][0] + scrollBase && posX <= floors[i][1] + scrollBase && floors[i][2] >= posY)
					floorY = Math.min(floorY, floors[i][2]);
			}
			if (posY < floorY) {
				// The speed grows by 3 each frame, so from rest the enemy drops 3, 6, 9 px; the
				// last step is cut so it lands exactly on floorY.
				fallSpeed += 3;
				posY = Math.min(posY + fallSpeed, floorY);
			} else {
				fallSpeed = 0;
				// On landing the speed is cleared, so the next drop starts slow, and FALL ends.
				if (state == Constants.FALL)
					setState(Constants.STAND);
			}
		}
		// Dead and falling enemies neither move nor attack, though gravity above still moves
		// falling ones.
		if (state == Constants.DEAD || state == Constants.FALL)
			return;
		// The hovering kinds glide down to the player's reach.
		if ((kind == 2 || kind == 9) && posY < player.posY - 10)
			posY += 3;
		// The other kinds count down to 0, when a new attack may start; kind 2's counter is left
		// alone here.
		if (counter > 0 && kind != 2)
			counter--;
		int dx = player.posX - posX;
		// Wading through the mask's cells goes at half speed.
		int step = map != null && map.covers(posX, posY) ? speed / 2 : speed;
		int toward = dx < 0 ? -step : step;
		switch (state) {
		case Constants.STAND:
		case Constants.WALK:
			// Kind 14 keeps its place and faces left; kind 9 flies on after its bomb.
			if (kind != 14 && (kind != 9 || counter == 0))
				side = facing = dx < 0 ? Constants.LEFT : Constants.RIGHT;
			// Example: a kind 3 enemy with dx = -45 is beyond its 30 px reach, so it walks left by
			// one step.
			int reach = kind == 2 ? 60 : kind == 9 ? 8 : kind == 13 && nextAttack() == Constants.ATTACK4 ? 100 : 30;
			// While counter runs, kind 9 keeps flying the way it faced instead of turning to the
			// player.
			if (kind == 9 && counter > 0) {
				posX += side == Constants.LEFT ? -step : step;
			} else if (kind != 14 && Math.abs(dx) > reach) {
				if (state != Constants.WALK)
					setState(Constants.WALK);
				posX += toward;
			} else if (kind != 2 && counter == 0 && player.state != Constants.DEAD) {
				startAttack();
			} else if (state != Constants.STAND) {
				setState(Constants.STAND);
			}
			break;
		case Constants.HURT:
		case Constants.RETREAT:
			// toward points at the player, so HURT backs away one step and RETREAT two.
			posX -= state == Constants.RETREAT ? 2 * toward : toward;
			break;
		case Constants.ATTACK2:
			if (kind == 11) {
				// Kind 11's charge moves 8 px a frame and carries its hit box with it.
				posX += side == Constants.LEFT ? -8 : 8;
				hitBox.x = posX;
			}
			break;
		}
	}

	int nextAttack() {
		// A boss cycles through its pattern: with {40, 42} its attacks go 40, 42, 40, …
		if (pattern != null && pattern.size() > 0)
			return ((Integer) pattern.elementAt(patternIndex % pattern.size())).intValue();
		if (kind == 9)
			return Constants.SPECIAL;
		// Kinds 3 and 4 choose between two attacks with the pick, and kind 5 between ATTACK1 and
		// its ground SPECIAL.
		int pick = MediaUtil.randomRange(0, 2);
		if (kind == 3 || kind == 4)
			return pick == 0 ? Constants.ATTACK1 : Constants.ATTACK2;
		if (kind == 5)
			return pick == 0 ? Constants.ATTACK1 : Constants.SPECIAL;
		return Constants.ATTACK1;
	}

	void startAttack() {
		int s = nextAttack();
		// patternIndex grows after the pick, so the next startAttack takes the next entry.
		patternIndex++;
		setState(s);
		// update counts this down from the start of the attack: 8 frames for a boss and 14 for a
		// regular enemy.
		counter = kind > 10 ? 8 : 14;
		if (s == Constants.SPECIAL) {
			// Kind 5's ground attack reaches 90 px ahead, and no hit box is set up for it.
			limitX = posX + (side == Constants.LEFT ? -90 : 90);
			return;
		}
		// Kind 11 charges with its own image, the others strike with their effect.
		int layer = (side == Constants.LEFT ? 0 : 1) + (kind == 11 && s == Constants.ATTACK2 ? 2 : 0);
		hitBox.setFrames(anims[layer]);
		// The box plays at most 3 frames, 24 px ahead of the feet and three quarters of the body
		// height up.
		hitBox.reset(Math.min(3, anims[layer].length), side == Constants.LEFT ? posX - 24 : posX + 24,
				posY - bodyHeight * 3 / 4);
		// Only kind 11's charge is live from its start; kinds 13 and 14 become live in tick.
		attacking = kind == 11 && s == Constants.ATTACK2;
	}

	public void tick() {
		stage++;
		frameCounter++;
		// Kind 13's projectile leaves on the 10th frame of ATTACK4, and frameCounter restarts to
		// time its flight.
		if (kind == 13 && state == Constants.ATTACK4 && stage == 10) {
			attacking = true;
			frameCounter = 0;
		}
		if (kind == 14 && state == Constants.ATTACK1)
			attacking = stage >= 2 && stage <= 4;
		if (state == Constants.DEAD) {
			// A regular enemy becomes removable at stage 13 of DEAD; a dead boss never does.
			if (kind < 10 && stage > 12)
				removable = true;
		} else if (state != Constants.STAND && state != Constants.WALK && state != Constants.FALL
				&& stage >= lengthOf(state)) {
			setState(Constants.STAND);
		}
	}

	/**
	 * A blow from the player. Kinds below 6 pass null images and show no sparks. The third blow of
	 * the chain and the special knock down; a boss is not stopped in the middle of an attack.
	 */
	public void hit(int power, int playerState, Image[] images) {
		if (state == Constants.DEAD)
			return;
		// Damage comes first, and health is held at 0 once it runs out.
		health -= power;
		showSpark(images);
		if (health <= 0) {
			health = 0;
			setState(Constants.DEAD);
		} else if (kind < 10 || state < 40) {
			setState(playerState == Constants.ATTACK3 || playerState == Constants.SPECIAL ? Constants.DOWN
					: Constants.HURT);
			counter = 10;
		}
	}

	/**
	 * A blocked blow: sparks and no damage.
	 */
	public void flash(Image[] images) {
		showSpark(images);
	}

	/**
	 * Having killed the player, the enemy shows its last frame, the grab, in place of the frame of
	 * its state. Kinds 10 and up note the slot 1-based within the frames of one side.
	 */
	public void onGrab() {
		// images has n frames per side, and the grab is the last frame of a side, n - 1.
		int n = images.length / 2;
		int half = side == Constants.RIGHT ? n : 0;
		int slot = frameOf(state);
		savedFrames = new Image[] { images[slot + half] };
		// Example: with n 16, facing RIGHT and in HURT (slot 5), a regular enemy saves 21 and a
		// boss saves 6.
		savedSlots = new int[][] { { kind < 10 ? slot + half : slot + 1 } };
		// The array itself is changed, so the grab stays in that slot until advanceStage puts the
		// saved frame back.
		images[slot + half] = images[n - 1 + half];
	}

	public void draw(Graphics g) {
		Image frame = images[frameOf(state) + (side == Constants.RIGHT ? images.length / 2 : 0)];
		// Anchor 33 puts the bottom centre of the frame on the feet.
		g.drawImage(frame, posX, posY, 33);
		if (state == Constants.DEAD && placards != null)
			g.drawImage(placards[kind % placards.length], posX, posY - bodyHeight - stage * 2, 33);
		hitBox.draw(g);
		spark.draw(g);
	}
}
