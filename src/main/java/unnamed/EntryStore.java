/*
 * Keeps one shared, ordered list of records keyed by category and index, and turns the whole list
 * into bytes and back. saveEntry either rewrites the text of the first record matching both keys
 * or appends a new record. In category 0 it then gives status 1 to every other category-0 record.
 * toBytes and loadAll use one field order, so the output of one can be fed to the other.
 */
package unnamed;

import java.util.Vector;

public final class EntryStore {
	private Vector entries = null;
	
	public final void saveEntry(int category, String name, int index, String text) {
		StoreRecord task = null;
		StoreRecord entry = null;
		// Only the first record matching both keys is updated. The name argument is used only when
		// a new record is created.
		for (int i = 0, size = entries.size(); i < size; i++) {
			entry = (StoreRecord) entries.elementAt(i);
			if (entry.index == index && entry.category == category) {
				task = entry;
				break;
			}
		}
		if (task != null) {
			task.text = text;
			for (int i = 0, size = entries.size(); i < size; i++) {
				entry = (StoreRecord) entries.elementAt(i);  
				if (entry.category == task.category && entry.index == task.index) {
					entries.setElementAt(task, i);
					break;
				}
			}
		} else {
			task = new StoreRecord(category, index, name);
			task.text = text;
			entries.addElement(task);
		}
		// Example: saving category 0, index 2 sets status 1 on the category-0 records with index 1
		// or 5. The status of the record just saved is left as it was.
		if (category == 0) {
			for (int i = 0; i < entries.size(); i++) {
				entry = (StoreRecord) entries.elementAt(i);
				if (entry.category == 0 
						&& entry.index != index 
						&& entry.status != 1) {
					entry.status = 1;
					entries.setElementAt(entry, i);
				}
			}
		}
	}

	public final void clear() {
		entries.removeAllElements();
	}

	/** The entries of the given task category, in the order they were added. */
	public final Vector getTasks(int category) {
		// The Vector is new, but its elements are the stored records themselves, so editing a
		// returned record edits the store.
		Vector result = new Vector();
		for (int i = 0, size = entries.size(); i < size; i++) {
			StoreRecord entry = (StoreRecord) entries.elementAt(i);
			if (entry.category == category) {
				result.addElement(entry);
			}
		}
		return result;
	}
	
	/* -----------------------------------数据取出--------------------------------- */
	public final void loadAll(byte[] data) {
		try {
			java.io.ByteArrayInputStream bis = new java.io.ByteArrayInputStream(
					data);
			java.io.DataInputStream dis = new java.io.DataInputStream(bis);
			// Reads a count, then category, name, index, text and status for each record. Null
			// data fails before the clear below, so the list stays as it was. Data that ends early
			// keeps only the records read so far, because the exception is swallowed.
			int i, cnt = dis.readInt();
			
			StoreRecord e;
			entries.removeAllElements();
			for (i = 0; i < cnt; i++) {
				int category = dis.readInt();
				String name = dis.readUTF();
				int index = dis.readInt();
				String text = dis.readUTF();
				int status = dis.readInt();
  
				e = new StoreRecord(category, index, name);
				e.text = text;
				e.status = status;
				entries.addElement(e);
			}
			dis.close();
			bis.close();
		} catch (Exception e) {}
	}
	
	/**
	 * Returns null if any write fails, for example on a record whose name or text is null.
	 */
	public final byte[] toBytes() {
		byte[] data = null;
		int i, cnt = entries.size();

		StoreRecord e;
		try {
			java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
			java.io.DataOutputStream dos = new java.io.DataOutputStream(bos);

			dos.writeInt(entries.size());
			for (i = 0, cnt = entries.size(); i < cnt; i++) {
				e = (StoreRecord) entries.elementAt(i);
				dos.writeInt(e.category);
				dos.writeUTF(e.name);
				dos.writeInt(e.index);
				dos.writeUTF(e.text);
				dos.writeInt(e.status);
			}
			data = bos.toByteArray();
			dos.close();
			bos.close();
		} catch (Exception e1) {}
		return data;
	}

	private static EntryStore instance = null;
	public static EntryStore getInstance(){
		if(instance == null){
			instance = new EntryStore();
		}
		return instance;
	}
	private EntryStore() {
		entries = new Vector();
	}
}
