/*
 * Hint texts of map tiles: line n of /map/text.txt is shown when the hero touches a tile whose
 * collision value is n; an empty line or a value past the end shows nothing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

public final class Text {
	private static Vector lines = null;

	/** Reads the table once. */
	public static void init() {
		if (lines != null) {
			return;
		}
		lines = new Vector();
		try {
			InputStream in = Text.class.getResourceAsStream("/map/text.txt");
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1; b = in.read()) {
				data.write(b);
			}
			in.close();
			String text = new String(data.toByteArray(), "UTF-8");
			StringBuffer line = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '\n') {
					lines.addElement(line.toString());
					line.setLength(0);
				} else if (c != '\r') {
					line.append(c);
				}
			}
			lines.addElement(line.toString());
		} catch (Exception e) {
			System.err.println("读取地图提示出错" + e.toString());
		}
	}

	public static String lookup(byte tileId) {
		if (tileId < 0 || tileId >= lines.size()) {
			return null;
		}
		return (String) lines.elementAt(tileId);
	}
}
