/*
 * Static helpers over MIDP record stores that save one record, load one record, and list the store
 * names starting with "hi" with that prefix removed. Save and load open the store and close it in
 * finally.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordIO {
	public static boolean saveRecord(String recordName, byte[] recordData,
			int recordId) {
		RecordStore rs = null;
		if (recordData == null) {
			return false;
		}
		try {
			rs = RecordStore.openRecordStore(recordName, true);
			System.out.println("count--->" + rs.getNumRecords());
			// If the store holds fewer records than recordId, the data is appended and takes the
			// store's next id; otherwise record recordId is overwritten. Example: for an empty
			// store and recordId 1, 0 < 1, so the record is added as id 1.
			if (rs.getNumRecords() < recordId) {
				rs.addRecord(recordData, 0, recordData.length);
			} else {
				rs.setRecord(recordId, recordData, 0, recordData.length);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			rs = null;
		}
	}
	
	public static byte[] loadRecord(String recordName, int recordId) {
		RecordStore rs = null;
		try {
			// The store is not created if absent, so a missing store or a missing record returns
			// null.
			rs = RecordStore.openRecordStore(recordName, false);
			return rs.getRecord(recordId);
		} catch (Exception e) {
			System.out.println("读取错误--->" + e.toString());
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			rs = null;
		}
		return null;
	}
	
	/*** 
	 * 列出所有的存储数据 
	 */
	
	public static Vector listStores() {
		String stores[] = RecordStore.listRecordStores();
		Vector vecStore = new Vector();
		// When there are no stores at all, the caller gets null rather than an empty Vector.
		if (stores == null) {
			return null;
		} else {
			for (int i = 0; i < stores.length; i++) {
				if (stores[i].startsWith("hi")) {
					vecStore.addElement(stores[i].substring(2));
				}
			}
		}
		return vecStore;
	}

}
