/*
 * Tests the static bag behind Battle: addItem(category, index, count) stacking equal items,
 * removeItem shrinking and then dropping a stack, and the toBytes and fromBytes round trip. The
 * bag is shared static state, so it is emptied before each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The bag: stacking, taking out, and its save record. */
public class BattleTest {
	@Before
	public void emptyBag() {
		Battle.getInstance();
		Battle.clear();
	}

	private static SkillView only(int category) {
		Vector items = Battle.getItemsByType(category);
		return items.isEmpty() ? null : (SkillView) items.elementAt(0);
	}

	@Test
	public void addingTheSameItemStacksAndRemovingShrinksThenDrops() {
		Battle bag = Battle.getInstance();
		bag.addItem(1, 2, 3);
		bag.addItem(1, 2, 2);
		assertEquals(1, Battle.getItems().size());
		assertEquals(5, only(1).count);
		bag.removeItem(1, 2, 4);
		assertEquals(1, only(1).count);
		// Taking 9 from a stack of 1 removes the stack rather than leaving a negative count.
		bag.removeItem(1, 2, 9);
		assertNull(only(1));
		// Removing an item that was never added leaves the bag empty and throws nothing.
		bag.removeItem(0, 0, 1);
		assertEquals(0, Battle.getItems().size());
	}

	@Test
	public void theBagSurvivesItsByteRecord() {
		Battle bag = Battle.getInstance();
		bag.addItem(0, 3, 1);
		bag.addItem(2, 1, 4);
		byte[] record = Battle.toBytes();
		// Two stacks give 4 bytes plus 12 for each stack.
		assertEquals(4 + 12 * 2, record.length);
		Battle.clear();
		bag.fromBytes(record);
		assertEquals(1, only(0).count);
		assertEquals(3, only(0).index);
		assertEquals(4, only(2).count);
	}
}
