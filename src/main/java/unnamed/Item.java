package unnamed;

public final class Item {
	int count;
	public String tag;
	public String label;
	int kind;
	public int amount;

	private Item(){
		count = 0;
		tag = "";
		label = "";
		kind = 0;
		amount = 0;
	}

	public Item(int itemId, int quantity, String s) {
		// Runs the defaults first, so tag stays "" and amount stays 0.
		this();
		kind = itemId;
		label = s;
		count = quantity;
	}
}
