/*
 * Lazily reads a count followed by that many UTF strings from /strings.dat, then serves them by
 * index.
 */
package unnamed;

import java.io.DataInputStream;

public final class StringTable {

	private static String[] strings;

	public static String getString(int stringId) {
		if (strings == null) {
			try {
				DataInputStream in = new DataInputStream(
						Object.class.getResourceAsStream("/strings.dat"));
				strings = new String[in.readInt()];
				for (int i = 0; i < strings.length; ++i) {
					strings[i] = in.readUTF();
				}
				in.close();
			} catch (Exception e) {
				// After a failed load the table is empty, so every later lookup returns the
				// index's decimal text.
				strings = new String[0];
			}
		}
		if (stringId >= 0 && stringId < strings.length) {
			return strings[stringId];
		}
		return Integer.toString(stringId);
	}

}
