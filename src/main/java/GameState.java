/**
 * Key flags set by GameScreen's key handlers and read by its frame loop, and the values it hands
 * to MenuScreen and to the player.
 */
public class GameState {
	/**
	 * Fighter.advanceFrame reads leftHeld and rightHeld to tell a released direction from one
	 * still held.
	 */
	static boolean leftHeld;
	static boolean rightHeld;
	static boolean upHeld;
	static boolean downHeld;
	static boolean nineHeld;
	// Raised by the soft keys while a level has ended: leftSoft is -7, rightSoft is -6.
	static boolean leftSoft;
	static boolean rightSoft;

	static final int dirNone = Constants.NONE;
	static final int dirLeft = Constants.LEFT;
	static final int dirRight = Constants.RIGHT;
	/**
	 * 3 and 4 keep up and down distinct from NONE, LEFT and RIGHT, which share the Constants
	 * values.
	 */
	static final int dirUp = 3;
	static final int dirDown = 4;

	/**
	 * Frames in every back{level}.c bundle. Level 2 recolours frame 27, so this must be over 27.
	 */
	static final int backCount = 28;
}
