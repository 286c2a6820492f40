/*
 * Pairs an owner with an index into GameData's parallel skill arrays. Each getter reads the slot
 * at that index, so the index must be in range for whichever array is read.
 */
package unnamed;

public final class ItemEntry {

	/** The hero who knows the skill, or the enemy who uses it. */
	public int owner;
	int level = 1;
	public int index;

	public ItemEntry(int index, int owner) {
		this.index = index;
		this.owner = owner;
		// level is copied once, here, so later changes to skillLevels don't reach an entry that
		// already exists.
		this.level = GameData.skillLevels[index];
	}

	public final int getOwner() {
		return owner;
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

	public final int getMpCostPercent() {
		return GameData.mpCostPercents[index];
	}

	public final int getDamageBonus() {
		return GameData.damageBonuses[index];
	}

	public final int getMpCostBonus() {
		return GameData.mpCostBonuses[index];
	}

	public final int getRange() {
		return GameData.ranges[index];
	}

	public final int getPower() {
		return GameData.powers[index];
	}

	public final int getRequiredWisdom() {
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
