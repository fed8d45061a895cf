/*
 * Holds static helpers for a phone game: a bank of AMR music players, resource readers, small
 * integer math, per-pixel image recoloring and fading, fixed-width text wrapping, and segment
 * intersection tests. The players Vector and currentTrack are shared state. The singleton's
 * constructor fills players, playTrack and switchTrack start tracks by index, stopCurrent halts
 * the current one, and releaseAll closes them all and sets players to null. musicEnabled decides
 * whether a track may start. Each image helper copies pixels out with getRGB into an ARGB int
 * array, rewrites them, and builds a new image with createRGBImage with alpha processing on.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MediaUtil {
	/**
	 * Built when the class is first used, so that first use loads and prefetches every track.
	 */
	static final MediaUtil INSTANCE = new MediaUtil();

	static Random random = new Random();

	/**
	 * Indexed by track number; null after releaseAll.
	 */
	static Vector players;

	/**
	 * Set by the menu's music toggle and read before any track starts.
	 */
	static boolean musicEnabled = true;

	/**
	 * A track number is the index in players, in the order of this list, so s1.amr is track 0 and
	 * s18.amr is track 17. A track whose player could not be made is null there and stays silent.
	 */
	private MediaUtil() {
		String[] trackFiles = { "s1.amr", "s2.amr", "s3.amr", "s4.amr", "s5.amr",
				"s6.amr", "s7.amr", "s8.amr", "s9.amr", "s10.amr", "s11.amr",
				"s12.amr", "s13.amr", "s14.amr", "s15.amr", "s16.amr",
				"s17.amr", "s18.amr", };

		players = new Vector();

		for (int i = 0; i < trackFiles.length; i++) {
			Player p = null;
			// A relative name resolves against the class's package, which here is the default
			// package, so the files sit at the resource root.
			InputStream in = getClass().getResourceAsStream(
					trackFiles[i]);
			try {
				// If createPlayer throws, p stays null. A failure after that point still stores
				// the player, in whatever state it reached.
				p = Manager.createPlayer(in, "audio/amr");
				// Realizing and prefetching now means a later start does not have to load the
				// media first.
				p.realize();
				p.prefetch();
				// 设置音乐音量为中
				VolumeControl mVC = (VolumeControl) p
						.getControl("javax.microedition.media.control.VolumeControl");
				// VolumeControl levels run from 0 to 100.
				mVC.setLevel(50);
			} catch (Exception e) {
			}

			// The element is added even when it is null, so each index still matches trackFiles.
			players.addElement(p);
		}
	}

	/**
	 * Copies the resource one byte at a time until read returns -1. It returns null if the
	 * resource is absent or reading fails, because the exception is swallowed before resData is
	 * set.
	 */
	public byte[] readResource(String resPath) {

		byte[] resData = null;

		try {
			InputStream fin = this.getClass().getResourceAsStream(resPath);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			int ch = fin.read();
			while (ch >= 0) {
				bout.write(ch);
				ch = fin.read();
			}
			fin.close();
			resData = bout.toByteArray();
		} catch (Exception ex) {
		}

		return resData;
	}


	// Reads a resource as little-endian UTF-16 text, 1024 bytes at a time
	public static final String readResourceText(String resPath) {
		// Text is accumulated across reads; on an IOException the method returns whatever was
		// decoded before the failure.
		String result = "";
		byte[] b = new byte[1024];
		int i = 0;
		int value = -1;
		try {
			InputStream fin = INSTANCE.getClass().getResourceAsStream(resPath);
			while ((value = fin.read(b)) != -1) {
				// A read that ends inside a character takes its second byte as well.
				if (value % 2 == 1 && fin.read(b, value, 1) == 1)
					value++;
				StringBuffer sb = new StringBuffer("");
				for (i = 0; i < value;) {
					// Java bytes are signed, so adding 256 maps -128..-1 to 128..255. The first
					// byte is the low half, so bytes 0xE9 0x00 give char 233.
					int b1 = b[i++];
					if (b1 < 0)
						b1 += 256;
					int b2 = b[i++];
					if (b2 < 0)
						b2 += 256;
					sb.append((char) (b1 + (b2 << 8)));
				}
				// A fresh zeroed buffer means an odd final read, whose partner byte never came,
				// pairs its last byte with 0.
				b = new byte[1024];
				result += sb.toString();
			}
			fin.close();
			fin = null;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			b = null;
		}
		return result;
	}


	public static final int randomRange(int min, int max) {
		// nextInt may be negative and % keeps the dividend's sign. Negative n is mirrored, so the
		// result lies in min..max-1. For example, min 10, max 20 and nextInt -37 give n = -7 and
		// return 17. Equal min and max divide by zero.
		int n = random.nextInt() % (max - min);
		if (n >= 0)
			return min + n;
		else
			return min - n;
	}

	public static final int randomInt(int bound) {
		// The result can be negative, in -(bound-1)..bound-1. For example, nextInt -13 with bound
		// 5 gives -3.
		return random.nextInt() % bound;
	}

	// Integer square root by Newton iteration
	public static final int isqrt(int n) {
		// Trace n = 100: start 26, then 14, 10, 10; the loop stops when two estimates differ by at
		// most 1. For n = 0 the estimates go 1 then 0, and 0 is returned.
		int rnew = (n / 2 + 2) / 2;
		int d = 10;
		while (d > 1 || d < -1) {
			int r2 = (rnew + n / rnew) / 2;
			d = rnew - r2;
			rnew = r2;
		}
		return rnew;
	}

	/**
	 * Starts at 0, so the first playTrack checks track 0's state.
	 */
	static int currentTrack = 0;

	/**
	 * Does nothing, and leaves currentTrack unchanged, while the current track is still playing or
	 * while music is off.
	 */
	static void playTrack(int track) {
		// A null current player counts as not playing, so the new track is allowed to start.
		if (musicEnabled && (players.elementAt(currentTrack) == null
				|| ((Player) players.elementAt(currentTrack)).getState() != Player.STARTED)) {
			currentTrack = track;
			Player p = (Player) players.elementAt(currentTrack);
			try {
				// A null player for the new track throws here, and the catch keeps the call
				// silent.
				p.start();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The old player is stopped and deallocated before the new one starts, so only one track plays
	 * at a time. With music off the new track becomes current but does not start.
	 */
	static void switchTrack(int newTrack) {
		Player p = (Player) players.elementAt(currentTrack);
		try {
			// Stopping and then deallocating releases the prefetched resources; a later start has
			// to acquire them again.
			p.stop();
			p.deallocate();
		} catch (Exception e) {
		}
		currentTrack = newTrack;
		p = (Player) players.elementAt(currentTrack);
		try {
			if (musicEnabled)
				p.start();
		} catch (Exception e) {
		}
	}

	/**
	 * The phone hides the screen after exit, once releaseAll has left players null; then there is
	 * nothing to stop.
	 */
	static void stopCurrent() {
		if (players == null)
			return;
		// currentTrack is left as it is, so the next playTrack sees this player as not STARTED and
		// may start another track.
		Player p = (Player) players.elementAt(currentTrack);
		try {
			p.stop();
			p.deallocate();
		} catch (Exception e) {
		}
	}

	static void releaseAll() {
		if (players == null)
			return;
		// Walks each player down its lifecycle. A started player is stopped, a prefetched one is
		// deallocated back to realized, and a realized or unrealized one is closed. Because the
		// checks run in that order, one player can pass all three steps in one pass.
		for (int i = 0; i < players.size(); i++) {
			Player p = (Player) players.elementAt(i);
			if (p == null)
				continue;
			try {
				if (p.getState() == Player.STARTED)
					p.stop();
			} catch (Exception e) {
			}
			if (p.getState() == Player.PREFETCHED)
				p.deallocate();
			if (p.getState() == Player.REALIZED
					|| p.getState() == Player.UNREALIZED)
				p.close();
			p = null;
		}
		players.removeAllElements();
		// playTrack and switchTrack read players without a null check, so they require that
		// releaseAll has not run.
		players = null;
	}

	/**
	 * Each row of ranges is {sx, sy, dx, dy}, with both ends inclusive, marking mask[y][x] = 1.
	 * For example, {1,0,2,1} sets mask[0][1], mask[0][2], mask[1][1] and mask[1][2]. Cells outside
	 * h by w throw.
	 */
	static int[][] buildMask(int[][] ranges, int h, int w, int ex, int ey) {
		int[][] mask = new int[h][w];
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				mask[i][j] = 0;
			}
		}

		for (int i = 0; i < ranges.length; i++) {
			int sx = ranges[i][0];
			int sy = ranges[i][1];
			int dx = ranges[i][2];
			int dy = ranges[i][3];

			for (int py = sy; py <= dy; py++) {
				for (int px = sx; px <= dx; px++) {
					mask[py][px] = 1;
				}
			}
		}
		return mask;
	}

	static Image recolorImage(Image img, int color, int offset, int min) {
		int w = img.getWidth();
		int h = img.getHeight();

		int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, w, 0, 0, w, h);

		int mask = 0x0000ff;

		for (int i = 0; i < rgb.length; i++) {
			// The blue channel becomes the new alpha. With blue 200 and offset 60 the pixel is
			// color with alpha 140; any result below min becomes alpha 0. Alpha bits already in
			// color are ORed with it.
			int a = rgb[i] & (0x00ffffff) & mask;
			a -= offset;
			if (a < min)
				a = 0;
			rgb[i] = color | (a << 24);
		}

		return (Image.createRGBImage(rgb, w, h, true));
	}

	static Image[] makeRecolorFrames(Image img, int color) {
		// Offsets 160, 60 and 0 give frames of rising opacity. Sprite.draw shows them from the
		// last index down, so the effect fades out.
		return new Image[] { recolorImage(img, color, 160, 0),
				recolorImage(img, color, 60, 0), recolorImage(img, color, 0, 0) };
	}

	static Image tintImage(Image srcimg, int color, int offset, int min) {
		int w = srcimg.getWidth();
		int h = srcimg.getHeight();

		int[] src = new int[w * h];
		srcimg.getRGB(src, 0, w, 0, 0, w, h);
		int a;
		int mask = 0x0000ff;
		int rem = 0;
		int cb = color & 0xff;
		int cg = (color >> 8) & 0xff;
		int cr = (color >> 16) & 0xff;
		int db = 0;
		int dg = 0;
		int dr = 0;

		for (int i = 0; i < src.length; i++) {
			// As in recolorImage, blue minus offset is both the alpha and the blend weight. A
			// pixel below min becomes fully transparent.
			a = (src[i] & (0x00ffffff)) & mask;
			a -= offset;
			if (a < min) {
				src[i] = 0;
				continue;
			}
			// Each channel becomes c + a*(255-c)/255, moving from the tint toward white as a
			// grows. With c 100 and a 128: 128*100/255 = 50, rem 78, channel 178.
			rem = (a - (a * cr) / 255);
			dr = rem + cr;
			rem = (a - (a * cg) / 255);
			dg = rem + cg;
			rem = (a - (a * cb) / 255);
			db = rem + cb;

			src[i] = db + (dg << 8) + (dr << 16);
			src[i] |= (a << 24);

		}

		return (Image.createRGBImage(src, w, h, true));
	}

	static Image mapPaletteImage(Image srcimg, int pcolor, int alpha) {
		int w = srcimg.getWidth();
		int h = srcimg.getHeight();
		int max = 127;
		int[] src = new int[w * h];
		int a = 0;
		srcimg.getRGB(src, 0, w, 0, 0, w, h);
		int mask = 0x0000ff;

		int cb = pcolor & 0xff;
		int cg = (pcolor >> 8) & 0xff;
		int cr = (pcolor >> 16) & 0xff;
		int db = 0;
		int dg = 0;
		int dr = 0;

		for (int i = 0; i < src.length; i++) {
			// Blue picks a shade: 0 and 255 become transparent, 127 gives pcolor exactly, lower
			// values darken toward black, and higher values lighten toward white.
			a = (src[i] & (0x00ffffff)) & mask;

			if (a == 255 || a == 0) {
				src[i] = 0;
				continue;
			} else if (a == max) {
				src[i] = cb + (cg << 8) + (cr << 16);
				src[i] |= (alpha << 24);
			} else if (a < max) {
				// Scaled toward black: with a = 64 and cr = 254, dr = 64*254/127 = 128.
				dr = (a * cr) / max;
				dg = (a * cg) / max;
				db = (a * cb) / max;
				src[i] = db + (dg << 8) + (dr << 16);
				src[i] |= (alpha << 24);
			} else if (a > max) {
				int r = 255 - max;
				// Scaled toward white over a 129-step span. With a 191 and cr 0: 64*255/129 = 126.
				// Alpha here is 255 - a (64), not the alpha argument.
				r = (a - max) * (255 - cr) / (r + 1) + cr;
				int g = 255 - max;
				g = (a - max) * (255 - cg) / (g + 1) + cg;
				int b = 255 - max;
				b = (a - max) * (255 - cb) / (b + 1) + cb;
				src[i] = b + (g << 8) + (r << 16);
				src[i] |= ((255 - a) << 24);
			}
		}

		return (Image.createRGBImage(src, w, h, true));

	}

	static Image replaceOpaqueColor(Image img, int color) {
		int w = img.getWidth();
		int h = img.getHeight();

		int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, w, 0, 0, w, h);

		for (int i = 0; i < rgb.length; i++) {
			int a = (rgb[i] >> 24) & 0xff;
			if (a == 0)
				continue;
			// This pair of shifts is signed, so bit 23 (the top bit of red) spreads into the alpha
			// byte. 0xFF804020 keeps alpha 0xFF, but 0xFF204020 becomes 0x00204020. color is then
			// ORed in.
			rgb[i] <<= 8;
			rgb[i] >>= 8;
			rgb[i] |= color;

		}

		return (Image.createRGBImage(rgb, w, h, true));
	}

	static Image fillOpaqueColor(Image img, int color) {
		int w = img.getWidth();
		int h = img.getHeight();

		int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, w, 0, 0, w, h);

		for (int i = 0; i < rgb.length; i++) {
			int a = (rgb[i] >> 24) & 0xff;
			if (a == 0)
				continue;
			rgb[i] <<= 8;
			rgb[i] >>= 8;
			// Every pixel with nonzero alpha becomes color exactly, alpha included; fully
			// transparent pixels are kept.
			rgb[i] = 0 | color;

		}

		return (Image.createRGBImage(rgb, w, h, true));
	}

	static Image grayscaleTint(Image img, int alpha) {
		int w = img.getWidth();
		int h = img.getHeight();

		int[] rgb = new int[w * h];
		int[] part = new int[3];
		img.getRGB(rgb, 0, w, 0, 0, w, h);

		for (int i = 0; i < rgb.length; i++) {
			int a = (rgb[i] >> 24) & 0xff;
			if (a == 0)
				continue;
			// Opaque pure black is made transparent.
			if ((rgb[i] == (255 << 24))) {
				rgb[i] = 0;
				continue;
			}
			part = splitRgb(rgb[i] & 0x00ffffff);
			rgb[i] <<= 8;
			rgb[i] >>= 8;

			// Darker pixels get more alpha: 0xFF606060 averages 96, giving 159 plus the alpha
			// argument. A sum over 255 wraps in the top byte, so 256 gives alpha 0.
			a = 255 - (part[0] + part[1] + part[2]) / 3;

			rgb[i] = part[0] + (part[1] << 8) + (part[2] << 16);
			rgb[i] |= ((a + alpha) << 24);

		}

		return (Image.createRGBImage(rgb, w, h, true));
	}

	/**
	 * Index 0 is the lowest byte, which in an ARGB pixel is blue; index 2 is red.
	 */
	public static final int[] splitRgb(int rgb) {
		int[] result = new int[3];
		int r = (rgb) & 0x000000ff;
		int g = (rgb >> 8) & 0x000000ff;
		int b = (rgb >> 16) & 0x000000ff;
		result[0] = r;
		result[1] = g;
		result[2] = b;
		return result;
	}

	static Image[] makeShadeFrames(Image img, int tint) {
		// Same three-step opacity frames as makeRecolorFrames, but built with tintImage.
		return new Image[] { tintImage(img, tint, 160, 0),
				tintImage(img, tint, 60, 0), tintImage(img, tint, 0, 0) };
	}

	static Image replaceWhite(Image img, int color, int drawOptions) {
		int w = img.getWidth();
		int h = img.getHeight();
		// A mutable image starts opaque white and has no transparency. Transparent source pixels
		// therefore come out white and are replaced by color along with white ones.
		Image n = Image.createImage(w, h);
		Graphics ng = n.getGraphics();
		// drawOptions is passed as the drawRegion transform.
		ng.drawRegion(img, 0, 0, w, h, drawOptions, 0, 0, Graphics.TOP
				| Graphics.LEFT);

		int[] rgb = new int[w * h];
		n.getRGB(rgb, 0, w, 0, 0, w, h);

		for (int i = 0; i < rgb.length; i++) {
			if (rgb[i] == 0xffffffff) {
				rgb[i] = color;
			}
		}

		return (Image.createRGBImage(rgb, w, h, true));
	}

	static Image copyImage(Image img, int drawOptions) {
		int w = img.getWidth();
		int h = img.getHeight();
		// Transparent areas of img come out opaque white, because the mutable image starts white.
		Image n = Image.createImage(w, h);
		Graphics ng = n.getGraphics();
		ng.drawRegion(img, 0, 0, w, h, drawOptions, 0, 0, Graphics.TOP
				| Graphics.LEFT);

		int[] rgb = new int[w * h];
		n.getRGB(rgb, 0, w, 0, 0, w, h);

		return (Image.createRGBImage(rgb, w, h, true));
	}

	static Image loadPng(String filename) {
		Image image = null;
		try {
			// The name gets a leading slash and the .png suffix, so it is an absolute resource
			// path. On failure the path is printed and null is returned.
			image = Image.createImage("/" + filename + ".png");
		} catch (IOException e) {
			System.out.println("/" + filename + ".png");
			e.printStackTrace();
		}
		return image;
	}

	static void drawWrappedText(Graphics g, String text, int x, int y, int h,
			int charCount) {
		if (text == null)
			return;
		Vector lines = wrapText(text, charCount);

		for (int i = 0; i < lines.size(); i++) {
			String s = (String) lines.elementAt(i);
			// The top of line i is h + 14*i.
			g.drawString(s, x, h + i * 14, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Splits at every len characters with no regard for words, so "abcdefg" with len 3 gives
	 * "abc", "def", "g". An empty string gives an empty Vector. len must be positive; with 0 the
	 * loop never ends.
	 */
	static Vector wrapText(String s, int len) {
		Vector v = new Vector();
		while (!s.equals("")) {
			if (s.length() > len) {
				v.addElement(s.substring(0, len));
				s = s.substring(len, s.length());
			} else {
				v.addElement(s);
				s = "";
			}
		}
		return v;
	}

	static void drawOutlinedText(Graphics g, String s, int x, int y, int anchor) {
		g.setColor(0, 0, 0);
		// Black copies shifted left and up by 1 and 2 pixels form a shadow on those edges. The
		// yellow copy is drawn last, and the Graphics color stays yellow afterwards.
		g.drawString(s, x - 2, y, anchor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x, y - 2, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.setColor(255, 255, 0);
		g.drawString(s, x, y, anchor);
	}

	static int[] lineIntersectX(int[] eq, int x1, int x2, int y) {

		if (y < eq[1] || y > eq[3])
			return (null);
		// eq is {x0, y0, x1, y1} with y0 <= y1, and x is interpolated at height y. For example,
		// {0,0,10,20} at y 10 gives tx 5. A horizontal segment matched exactly divides by zero.
		int tx = ((y - eq[1]) * (eq[2] - eq[0]) / (eq[3] - eq[1]) + eq[0]);
		int ty = y;
		if (tx < x1 || tx > x2)
			return (null);
		int[] n = new int[] { tx, ty };
		return (n);

	}

	static int[] lineIntersectY(int[] eq, int y1, int y2, int x) {

		// eq[0] and eq[1] bound x, and eq[2] is an intercept. The slope is fixed at -2/3 when
		// eq[0] < eq[1] and 2/3 otherwise. For example, {0,30,50} at x 15 gives ty 40, returned
		// only if it lies strictly between y1 and y2.
		if (x > eq[0] && x > eq[1] || x < eq[0] && x < eq[1])
			return (null);
		int ty = 0;
		if (eq[0] < eq[1]) {
			ty = (-2 * x) / 3 + eq[2];
		} else {
			ty = (2 * x) / 3 + eq[2];
		}
		int tx = x;
		if (ty <= y1 || ty >= y2)
			return (null);
		int[] n = new int[] { tx, ty };
		return (n);

	}

	static void clearVector(Vector v) {
		if (v == null)
			return;

		v.removeAllElements();
		// This clears only the local parameter; the caller's reference is unchanged, and only its
		// contents are emptied.
		v = null;
	}

	static Image fadeImage(Image img, int frameCount, int duration,
			int fadetype) {
		int w = img.getWidth();
		int h = img.getHeight();
		int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, w, 0, 0, w, h);

		int r, g, b;
		if (fadetype == 1) {
			// fade into black
			for (int i = 0; i < rgb.length; i++) {
				// Transparent pixels are skipped. Every other pixel comes out fully opaque,
				// including partly transparent ones.
				int aa = (rgb[i] >> 24) & 255;
				if (aa == 0)
					continue;
				b = rgb[i] & (255);
				g = (rgb[i] >> 8) & (255);
				r = (rgb[i] >> 16) & (255);
				// Channels scale by frameCount/duration: 0 gives black and duration gives the
				// original. Channel 100 at 1/4 gives 25. duration 0 throws.
				b *= frameCount;
				b /= duration;
				g *= frameCount;
				g /= duration;
				r *= frameCount;
				r /= duration;
				rgb[i] = 0;
				rgb[i] |= (r << 16);
				rgb[i] |= (g << 8);
				rgb[i] |= (b);
				rgb[i] |= (255 << 24);

			}
			return Image.createRGBImage(rgb, w, h, true);
		}
		// fade into white
		for (int i = 0; i < rgb.length; i++) {
			int aa = (rgb[i] >> 24) & 255;
			if (aa == 0)
				continue;
			b = rgb[i] & (255);
			g = (rgb[i] >> 8) & (255);
			r = (rgb[i] >> 16) & (255);

			// Blends toward white: channel 100 at 1/4 gives 155/4 + 100 = 138.
			b = (255 - b) * frameCount / duration + b;
			g = (255 - g) * frameCount / duration + g;
			r = (255 - r) * frameCount / duration + r;

			rgb[i] = 0;
			rgb[i] |= b;
			rgb[i] |= (g << 8);
			rgb[i] |= (r << 16);
			rgb[i] |= (255 << 24);

		}
		return (Image.createRGBImage(rgb, w, h, true));
	}

	static int blendColor(int bgColor, int newColor, int step, int maxTransition) {
		int b0 = bgColor & (255);
		int g0 = (bgColor >> 8) & (255);
		int r0 = (bgColor >> 16) & (255);
		int b1 = newColor & (255);
		int g1 = (newColor >> 8) & (255);
		int r1 = (newColor >> 16) & (255);
		// Linear steps per channel, with the division truncating toward zero. Blue from 255 to 0
		// at step 1 of 4 gives -255/4 = -63, so 192. The result has no alpha byte.
		int tb = ((b1 - b0) * step / maxTransition + b0);
		int tg = ((g1 - g0) * step / maxTransition + g0);
		int tr = ((r1 - r0) * step / maxTransition + r0);
		int result = tb + (tg << 8) + (tr << 16);
		return result;
	}

}
