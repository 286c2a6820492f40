/*
 * Pairs an item id with a quantity and a label text.
 */
package unnamed;

public final class Item {
	int count;
	public String tag;
	public String label;
	int id;
	public int amount;

	private Item(){
		count = 0;
		tag = "";
		label = "";
		id = 0;
		amount = 0;
	}

	public Item(int itemId, int quantity, String text) {
		// Runs the defaults first, so tag stays empty and amount stays zero.
		this();
		id = itemId;
		label = text;
		count = quantity;
	}
}
