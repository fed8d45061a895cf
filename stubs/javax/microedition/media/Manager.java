/*
 * Stand-in for the phone's audio Manager. It replaces MicroEmulator's own
 * javax.microedition.media.Manager (which returns no Player for "audio/amr") and
 * is placed ahead of MicroEmulator on the class path through the stubs/ source
 * root. It plays nothing aloud: the Player only walks the MIDP states and stays
 * STARTED for as long as its AMR-NB stream would last (frames * 20 ms).
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

public final class Manager {
	private Manager() {
	}

	/** Reads the whole stream and returns an unrealized Player lasting as long as its AMR frames. */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		// A null stream gives MediaException in this stub, whereas the JSR-135 Manager throws
		// IllegalArgumentException.
		if (stream == null)
			throw new MediaException("null stream");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = stream.read(buf)) > 0)
			out.write(buf, 0, n);
		// The type is only stored for getContentType, so any type is accepted and the bytes are
		// always timed as AMR; the real Manager throws MediaException for content it cannot play.
		return new StreamPlayer(type, StreamPlayer.amrDurationMs(out.toByteArray()));
	}
}

/** Silent Player: time passes, nothing is heard. Also serves as its own VolumeControl. */
class StreamPlayer implements Player, VolumeControl {
	/** AMR-NB frame sizes in bytes (including the header byte) by frame type FT 0..15. */
	private static final int[] FRAME_SIZE = { 13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1 };

	private final String type;
	private final long durationMs;
	/**
	 * Listeners are stored but never called, so no STARTED, END_OF_MEDIA, STOPPED or CLOSED events
	 * reach them, unlike a JSR-135 Player.
	 */
	private final Vector listeners = new Vector();
	private int state = UNREALIZED;
	private int loopCount = 1;
	private long playedMs;     // time played before the current start (all loops)
	private long startedAt;    // System.currentTimeMillis() of the current start
	private int level = 100;
	private boolean muted;

	StreamPlayer(String type, long durationMs) {
		this.type = type;
		this.durationMs = durationMs;
	}

	/** Counts the frames after the "#!AMR\n" header; each lasts 20 ms. */
	static long amrDurationMs(byte[] data) {
		int pos = 0;
		if (data.length >= 6 && data[0] == '#' && data[1] == '!' && data[2] == 'A' && data[3] == 'M'
				&& data[4] == 'R' && data[5] == '\n')
			pos = 6;
		long frames = 0;
		while (pos < data.length) {
			pos += FRAME_SIZE[(data[pos] >> 3) & 0x0F];
			frames++;
		}
		return frames * 20;
	}

	private void checkNotClosed() {
		if (state == CLOSED)
			throw new IllegalStateException("Player is closed");
	}

	private void checkRealized() {
		checkNotClosed();
		if (state == UNREALIZED)
			throw new IllegalStateException("Player is unrealized");
	}

	/** Total time played across loops, counting the running start. */
	private long elapsedMs() {
		return state == STARTED ? playedMs + System.currentTimeMillis() - startedAt : playedMs;
	}

	/** Ends playback once the stream (times the loop count) has run out. */
	private void update() {
		if (state == STARTED && loopCount != -1 && elapsedMs() >= durationMs * loopCount) {
			state = PREFETCHED;
			playedMs = 0;
		}
	}

	public synchronized void realize() throws MediaException {
		checkNotClosed();
		if (state == UNREALIZED)
			state = REALIZED;
	}

	public synchronized void prefetch() throws MediaException {
		checkNotClosed();
		realize();
		if (state == REALIZED)
			state = PREFETCHED;
	}

	public synchronized void start() throws MediaException {
		checkNotClosed();
		update();
		if (state == STARTED)
			return;
		prefetch();
		startedAt = System.currentTimeMillis();
		state = STARTED;
	}

	/** Leaves STARTED keeping the media time played so far; ignored in other states. */
	private void pause() {
		checkNotClosed();
		update();
		if (state == STARTED) {
			playedMs = elapsedMs();
			state = PREFETCHED;
		}
	}

	public synchronized void stop() throws MediaException {
		pause();
	}

	public synchronized void deallocate() {
		pause();
		if (state == PREFETCHED)
			state = REALIZED;
	}

	public synchronized void close() {
		state = CLOSED;
		listeners.removeAllElements();
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		checkRealized();
		update();
		long ms = Math.max(0, Math.min(now / 1000, durationMs));
		playedMs = ms;
		if (state == STARTED)
			startedAt = System.currentTimeMillis();
		return ms * 1000;
	}

	public synchronized long getMediaTime() {
		checkNotClosed();
		update();
		long t = elapsedMs();
		return (durationMs > 0 ? t % durationMs : 0) * 1000;
	}

	public synchronized int getState() {
		update();
		return state;
	}

	public synchronized long getDuration() {
		checkNotClosed();
		return durationMs * 1000;
	}

	public synchronized String getContentType() {
		checkNotClosed();
		return type;
	}

	public synchronized void setLoopCount(int count) {
		checkNotClosed();
		update();
		if (state == STARTED)
			throw new IllegalStateException("Player is started");
		if (count == 0)
			throw new IllegalArgumentException("loop count 0");
		loopCount = count < 0 ? -1 : count;
	}

	public synchronized void addPlayerListener(PlayerListener l) {
		checkNotClosed();
		if (l != null && !listeners.contains(l))
			listeners.addElement(l);
	}

	public synchronized void removePlayerListener(PlayerListener l) {
		checkNotClosed();
		listeners.removeElement(l);
	}

	public synchronized Control[] getControls() {
		checkRealized();
		return new Control[] { this };
	}

	public synchronized Control getControl(String name) {
		checkRealized();
		if (name == null)
			throw new IllegalArgumentException("null control type");
		if (name.equals("javax.microedition.media.control.VolumeControl") || name.equals("VolumeControl"))
			return this;
		return null;
	}

	public synchronized void setMute(boolean mute) {
		muted = mute;
	}

	public synchronized boolean isMuted() {
		return muted;
	}

	/**
	 * Level and mute are only stored here; unlike a real VolumeControl, no VOLUME_CHANGED event is
	 * delivered.
	 */
	public synchronized int setLevel(int level) {
		this.level = Math.max(0, Math.min(100, level));
		return this.level;
	}

	public synchronized int getLevel() {
		return level;
	}
}
