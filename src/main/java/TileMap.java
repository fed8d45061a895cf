/*
 * Holds a collision grid on MIDP's TiledLayer and answers whether a screen point falls on a
 * non-empty cell. Callers keep its position in step with the view, so covers turns screen
 * coordinates into cell indices by subtracting the layer's own position.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The level's mask as a grid of tiles on MIDP's TiledLayer. It is never painted: the player and the
 * enemies test the cell under their feet. Its position follows the view.
 */
public class TileMap extends TiledLayer {
	public TileMap(int columns, int rows, Image[] tiles, int tileW, int tileH, int screenW, int screenH) {
		// Only tiles[0] becomes the layer's tile image; every cell starts out empty (0).
		super(columns, rows, tiles[0], tileW, tileH);
	}

	/**
	 * True when the point lies in a cell of the mask; used for the feet of a figure.
	 */
	boolean covers(int x, int y) {
		// Java division truncates toward zero, so x = -8 with getX() = -5 and 10 px cells gives
		// column 0. The x >= getX() test below rejects such points, and because && short-circuits,
		// getCell only ever sees in-range indices.
		int col = (x - getX()) / getCellWidth();
		int row = (y - getY()) / getCellHeight();
		return x >= getX() && y >= getY() && col < getColumns() && row < getRows() && getCell(col, row) != 0;
	}
}
