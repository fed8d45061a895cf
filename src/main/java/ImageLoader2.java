import javax.microedition.lcdui.Image;

/**
 * Reads ".c" bundles: each image of a bundle is a 4-byte big-endian length followed by that many
 * bytes of PNG.
 */
public class ImageLoader2 {
	/**
	 * The mission whose level data this loader read; set by ImageLoader.startMission.
	 */
	LevelData stageIndex;

	/**
	 * Puts images start .. start + count - 1 of the bundle into dest[0 .. count - 1].
	 */
	public void loadFrames(Image[] dest, String bundle, int start, int count) {
		byte[] data = MediaUtil.INSTANCE.readResource("/" + bundle);
		int pos = 0;
		for (int i = 0; i < start + count; i++) {
			int len = (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8
					| data[pos + 3] & 0xff;
			pos += 4;
			if (i >= start)
				dest[i - start] = Image.createImage(data, pos, len);
			pos += len;
		}
	}
}
