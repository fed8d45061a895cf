/**
 * Key flags set by GameScreen's key handlers and read by its frame loop, and the values it hands
 * to MenuScreen and to the player.
 */
public class GameState {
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
	static final int dirUp = 3;
	static final int dirDown = 4;

	static final int KEY_UP = dirUp;
	static final int KEY_DOWN = dirDown;
	// Keys 4 and 6 both toggle the music screen.
	static final int KEY_SELECT = dirLeft;
	static final int KEY_FIRE = dirRight;

	// Held direction keys do not steer the player while it is knocked back, or while it runs.
	static final int ACTION_A = Constants.HURT;
	static final int ACTION_B = Constants.DASH;

	/**
	 * Frames in every back{level}.c bundle. Level 2 recolours frame 27, so this must be over 27.
	 */
	static final int backCount = 28;
}
