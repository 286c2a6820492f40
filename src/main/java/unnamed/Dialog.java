/*
 * Global message log: strings are appended to a static list, read by position with null for any
 * index outside 0..size-1, and cleared as a whole.
 */
package unnamed;

import java.util.Vector;

public final class Dialog {
	private static Dialog instance = null;
	private static Vector messages = new Vector();

	private Dialog() {
	}

	public static Dialog getInstance() {
		if (instance == null) {
			instance = new Dialog();
		}
		return instance;
	}

	public static void addMessage(String message) {
		messages.addElement(message);
	}

	public static String getMessage(int index) {
		if (index < 0 || index >= messages.size()) {
			return null;
		}
		return (String) messages.elementAt(index);
	}

	public static void clearMessages() {
		messages.removeAllElements();
	}

	public static Vector getMessages() {
		return messages;
	}
}
