package unnamed;

public final class ItemEntry {

	/** The hero who knows the skill, or the enemy who uses it. */
	public int type;
	int level = 1;
	public int index;

	public ItemEntry(int index, int type) {
		this.index = index;
		this.type = type;
		this.level = GameData.skillLevels[index];
	}

	public final int getType() {
		return type;
	}

	public final int getIndex() {
		return index;
	}

	public final String getName() {
		return GameData.skillNames[index];
	}

	public final String getDescription() {
		return GameData.descriptions[index];
	}

	public final int getPrice() {
		return GameData.mpCostPercents[index];
	}

	public final int getWeight() {
		return GameData.damageBonuses[index];
	}

	public final int getDurability() {
		return GameData.mpCostBonuses[index];
	}

	public final int getRange() {
		return GameData.ranges[index];
	}

	public final int getPower() {
		return GameData.powers[index];
	}

	public final int getLimit() {
		return GameData.requiredWisdom[index];
	}

	public final String getImageName() {
		return GameData.skillImages[index];
	}

	public final int getFrames() {
		return GameData.skillFrames[index];
	}

	public final int getIconIndex() {
		return GameData.skillIcons[index];
	}
}
