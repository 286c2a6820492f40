/*
 * Keeps one shared inventory of SkillView entries keyed by category and index, each with a stack
 * count. addItem and removeItem merge into or shrink existing entries. toBytes and
 * fromBytes turn the whole list into a flat byte record and back. The list is static and created
 * by the private constructor, so getInstance must run before the static getters are used.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class Battle {
	/**
	 * Holds at most one entry per (category, index) pair, as long as entries are added through
	 * addItem.
	 */
	private static Vector items = null;
	private static Battle instance = null;

	private Battle() {
		items = new Vector();
	}

	public static Battle getInstance() {
		if (instance == null) {
			instance = new Battle();
		}
		return instance;
	}

	/**
	 * Returns a new Vector holding the same entry objects, so changing an entry's count through it
	 * changes the inventory.
	 */
	public static Vector getItemsByType(int category) {
		Vector result = new Vector();
		int size = items.size();
		for (int i = 0; i < size; ++i) {
			SkillView item = (SkillView) items.elementAt(i);
			if (item.category == category) {
				result.addElement(item);
			}
		}
		return result;
	}

	public static Vector getItems() {
		return items;
	}

	/**
	 * The equipment (category 0) for one slot, in bag order. Items name no hero class, so
	 * heroIndex does not narrow the list.
	 */
	public static Vector listForSlot(int heroIndex, int slot) {
		Vector result = new Vector();
		int size = items.size();
		for (int i = 0; i < size; ++i) {
			SkillView item = (SkillView) items.elementAt(i);
			if (item.category == 0 && item.getSlot() == slot) {
				result.addElement(item);
			}
		}
		return result;
	}

	/**
	 * The equipment for one slot that a hero of the given level can wear, the one that needs the
	 * highest level; null if the bag holds none. Items name no hero class, so heroIndex does not
	 * narrow the choice.
	 */
	public final SkillView findBestForSlot(int heroIndex, int slot, int level) {
		SkillView best = null;
		Vector fitting = listForSlot(heroIndex, slot);
		for (int i = 0; i < fitting.size(); ++i) {
			SkillView item = (SkillView) fitting.elementAt(i);
			if (item.getLevel() <= level && (best == null || item.getLevel() > best.getLevel())) {
				best = item;
			}
		}
		return best;
	}

	public final void addItem(int category, int index, int count) {
		if (items == null) {
			items = new Vector();
		}
		SkillView item;
		// A new pair gets an entry holding the count; an existing one has the count added,
		// e.g. 3 plus 2 gives 5.
		if ((item = findItem(category, index)) == null) {
			item = new SkillView(index, category);
			item.count = count;
			items.addElement(item);
		} else {
			item.count += count;
			replaceItem(item);
		}
	}

	private static void replaceItem(SkillView updated) {
		for (int i = 0; i < items.size(); ++i) {
			SkillView existing = (SkillView) items.elementAt(i);
			if (existing.category == updated.category && existing.index == updated.index) {
				items.setElementAt(updated, i);
				break;
			}
		}
	}

	public final void removeItem(int category, int index, int count) {
		SkillView item;
		if ((item = findItem(category, index)) == null) {
		} else {
			// Taking as many as are held, or more, removes the entry, e.g. 3 held with count 5;
			// an unknown pair is ignored.
			if (item.count <= count) {
				items.removeElement(item);
			} else {
				item.count -= count;
				replaceItem(item);
			}
		}
	}

	private static SkillView findItem(int category, int index) {
		int size = items.size();
		for (int i = 0; i < size; ++i) {
			SkillView item = (SkillView) items.elementAt(i);
			if (item.index == index && category == item.category) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Layout is a big-endian int entry count followed by category, index and count ints for each
	 * entry, so n entries take 4 + 12n bytes; returns null if writing fails.
	 */
	public static byte[] toBytes() {
		byte[] data = null;
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream out;
			(out = new DataOutputStream(byteStream)).writeInt(items.size());
			int size = items.size();
			for (int i = 0; i < size; ++i) {
				SkillView item = (SkillView) items.elementAt(i);
				out.writeInt(item.category);
				out.writeInt(item.index);
				out.writeInt(item.count);
			}
			data = byteStream.toByteArray();
			out.close();
			byteStream.close();
		} catch (Exception e) {
			System.err.println("获取背包byte数组时出错" + e.toString());
		}
		return data;
	}

	public final void fromBytes(byte[] data) {
		try {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			DataInputStream in;
			int count = (in = new DataInputStream(byteStream)).readInt();
			// The list is cleared only after the count was read. Entries are rebuilt through
			// addItem, so repeated pairs in the data are summed. A read error keeps whatever was
			// restored before it.
			items.removeAllElements();
			for (int i = 0; i < count; ++i) {
				addItem(in.readInt(), in.readInt(), in.readInt());
			}
			in.close();
			byteStream.close();
		} catch (Exception e) {
			System.err.println("恢复背包时出错" + e.toString());
		}
	}

	public static void clear() {
		items.removeAllElements();
	}
}
