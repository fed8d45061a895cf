/*
 * Parses a mission's numbers one at a time with next, in the fixed order the constructor reads
 * them. rows reads a counted table, and layer turns such a table into columns. The text and the
 * reading position serve only the constructor, which drops the text at the end.
 */
import java.util.Vector;

/**
 * One mission, read from mission{level}.txt, a UTF-16LE text (MediaUtil.readResourceText). Only
 * the numbers in the text count, in this order, and words between them are labels: type, stages,
 * splitIndex, startX, startY, the three enemy kinds (slot 2 the boss), the boss's attack states
 * (count, then states), floors (count, then start, end, y each), mask ranges (count, then sx, sy,
 * ex, ey each), composite entries (count, then for each its piece count and image, dx, dy per
 * piece), and the back, front and ground layers (count, then image, worldX, worldY each, sorted by
 * worldX).
 */
public class LevelData {
	int type;
	int stages;
	int splitIndex;
	int startX;
	int startY;
	int[] kinds;
	Vector spawnList;
	int[][] floors;
	int[][] mask;
	Vector composites;
	int[][] backLayer;
	int[][] frontLayer;
	int[][] groundLayer;

	private String text;
	private int pos;

	public LevelData(String text) {
		this.text = text;
		type = next();
		stages = next();
		splitIndex = next();
		startX = next();
		startY = next();
		kinds = new int[] { next(), next(), next() };
		spawnList = new Vector();
		// The count comes first, then exactly that many states; a count of 0 leaves the list
		// empty.
		for (int n = next(); n > 0; n--)
			spawnList.addElement(new Integer(next()));
		floors = rows(3);
		mask = rows(4);
		composites = new Vector();
		for (int n = next(); n > 0; n--)
			composites.addElement(rows(3));
		backLayer = layer();
		frontLayer = layer();
		groundLayer = layer();
		this.text = null;
	}

	private int[][] rows(int width) {
		int[][] r = new int[next()][width];
		for (int i = 0; i < r.length; i++)
			for (int j = 0; j < width; j++)
				r[i][j] = next();
		return r;
	}

	// A layer is stored by column: [0] image index, [1] worldX, [2] worldY.
	private int[][] layer() {
		int[][] entries = rows(3);
		// Example: entries {{4, 100, 20}, {5, 180, 30}} become {{4, 5}, {100, 180}, {20, 30}}.
		int[][] l = new int[3][entries.length];
		for (int i = 0; i < entries.length; i++)
			for (int j = 0; j < 3; j++)
				l[j][i] = entries[i][j];
		return l;
	}

	private int next() {
		// Everything but digits and '-' is skipped, so a '-' in a label reads as a sign and a lone
		// '-' as 0. If the numbers run out, charAt throws.
		while (text.charAt(pos) != '-' && (text.charAt(pos) < '0' || text.charAt(pos) > '9'))
			pos++;
		int sign = 1;
		if (text.charAt(pos) == '-') {
			sign = -1;
			pos++;
		}
		int value = 0;
		while (pos < text.length() && text.charAt(pos) >= '0' && text.charAt(pos) <= '9')
			value = value * 10 + text.charAt(pos++) - '0';
		return sign * value;
	}
}
