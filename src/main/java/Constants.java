/**
 * States and directions shared by the player and the enemies. The attack states lie in 40..45, so
 * LevelView can test an attack with a range.
 */
public class Constants {
	/**
	 * States 0..9 are also frame indexes through Entity.frameOf, so their order must follow the
	 * frames in every figure's bundle.
	 */
	static final int STAND = 0;
	static final int WALK = 1;
	static final int DASH = 2;
	static final int FALL = 3;
	static final int LAND = 4;
	static final int HURT = 5;
	static final int DEAD = 6;
	static final int DOWN = 7;
	static final int RETREAT = 8;
	static final int SPECIAL = 9;

	/**
	 * Fighter moves along the chain by adding 1, so ATTACK1..ATTACK3 must stay consecutive.
	 */
	static final int ATTACK1 = 40;
	static final int ATTACK2 = 41;
	static final int ATTACK3 = 42;
	static final int ATTACK4 = 43;
	static final int ATTACK5 = 44;

	static final int NONE = 0;
	static final int LEFT = 1;
	static final int RIGHT = 2;
}
