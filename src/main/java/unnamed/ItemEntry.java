package unnamed;

public final class ItemEntry {

	public int count;
	int level = 1;
	public int index;

	public ItemEntry(int index, int amount) {
		this.index = index;
		this.count = amount;
	}

	public final int getCount() {
		return count;
	}

	public final int getIndex() {
		return index;
	}

	public final String getName() {
		return GameData.names[index];
	}

	public final String getDescription() {
		return GameData.descriptions[index];
	}

	public final int getPrice() {
		return GameData.prices[index];
	}

	public final int getWeight() {
		return GameData.weights[index];
	}

	public final int getDurability() {
		return GameData.durabilities[index];
	}

	public final int getRange() {
		return GameData.ranges[index];
	}

	public final int getPower() {
		return GameData.powers[index];
	}

	public final int getLimit() {
		return GameData.limits[index];
	}
}
