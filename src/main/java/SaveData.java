/*
 * Each method opens the store by name, creating it if absent, and closes it before returning. Any
 * failure is swallowed, so isEmpty reports true and getData returns its defaults.
 */
import javax.microedition.rms.RecordStore;

/**
 * The saved progress in the phone's record store: one record of three ints, the number of levels
 * unlocked, the difficulty and the music setting (0 on, 1 off).
 */
public class SaveData {
	static final String STORE = "fighter";

	public boolean isEmpty() {
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			int n = rs.getNumRecords();
			rs.closeRecordStore();
			return n == 0;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * An empty store reads as no level unlocked, normal difficulty and music on.
	 */
	public int[] getData() {
		int[] data = { 0, 4, 0 };
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			if (rs.getNumRecords() > 0) {
				// Record 1 is the one addRecord creates in an empty store. The bytes are signed,
				// so a value keeps its meaning only within -128..127.
				byte[] b = rs.getRecord(1);
				for (int i = 0; i < data.length; i++)
					data[i] = b[i];
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		return data;
	}

	public void setData(int levelCount, int difficulty, int music) {
		// Each value is cut to one byte.
		byte[] b = { (byte) levelCount, (byte) difficulty, (byte) music };
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			if (rs.getNumRecords() == 0)
				rs.addRecord(b, 0, b.length);
			else
				rs.setRecord(1, b, 0, b.length);
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
