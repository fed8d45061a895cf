/**
 * Anything placed on the screen. posY is the bottom of the figure, its feet.
 */
public class Actor {
	int posX;
	int posY;

	/**
	 * Sets both coordinates together; nothing else changes.
	 */
	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}
}
