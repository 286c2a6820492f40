package unnamed;

import java.util.Vector;

public final class EntryStore {
	private Vector entries = null;
	
	public final void saveEntry(int key, String name, int index, String value) {
		StoreRecord re = null;
		StoreRecord temp = null;
		for (int i = 0, size = entries.size(); i < size; i++) {
			temp = (StoreRecord) entries.elementAt(i);
			if (temp.index == index && temp.key == key) {
				re = temp;
				break;
			}
		}
		if (re != null) {
			re.value = value;
			for (int i = 0, size = entries.size(); i < size; i++) {
				temp = (StoreRecord) entries.elementAt(i);  
				if (temp.key == re.key && temp.index == re.index) {
					entries.setElementAt(re, i);
					break;
				}
			}
		} else {
			re = new StoreRecord(key, index, name);
			re.value = value;
			entries.addElement(re);
		}
		if (key == 0) {
			for (int i = 0; i < entries.size(); i++) {
				temp = (StoreRecord) entries.elementAt(i);
				if (temp.key == 0 
						&& temp.index != index 
						&& temp.flag != 1) {
					temp.flag = 1;
					entries.setElementAt(temp, i);
				}
			}
		}
	}

	public final void clear() {
		entries.removeAllElements();
	}

	/** The entries whose key is the given task category, in the order they were added. */
	public final Vector getTasks(int key) {
		Vector result = new Vector();
		for (int i = 0, size = entries.size(); i < size; i++) {
			StoreRecord temp = (StoreRecord) entries.elementAt(i);
			if (temp.key == key) {
				result.addElement(temp);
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
			int i, cnt = dis.readInt();
			
			StoreRecord e;
			entries.removeAllElements();
			for (i = 0; i < cnt; i++) {
				int key1 = dis.readInt();
				String name = dis.readUTF();
				int index = dis.readInt();
				String value = dis.readUTF();
				int flag = dis.readInt();
  
				e = new StoreRecord(key1, index, name);
				e.value = value;
				e.flag = flag;
				entries.addElement(e);
			}
			dis.close();
			bis.close();
		} catch (Exception e) {}
	}
	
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
				dos.writeInt(e.key);
				dos.writeUTF(e.name);
				dos.writeInt(e.index);
				dos.writeUTF(e.value);
				dos.writeInt(e.flag);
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
