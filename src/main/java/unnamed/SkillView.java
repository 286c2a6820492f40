/*
 * Wraps a category and an index and answers attribute queries by reading the GameData array for
 * that category at that index. Categories 0, 1 and 2 each have their own parallel arrays; a getter
 * for an attribute a category lacks returns 0, and getName and getDescription return an empty
 * string for any other category. Category 0 rows carry attack, defense, slot and level values,
 * category 1 rows potency, duration, cooldown, cost and HP/MP figures, and category 2 rows fame,
 * skill id and wisdom. isValid checks an index against the name arrays before a view is used.
 */
package unnamed;

/**
 * 按类别和序号查询 GameData 中的数据。
 */
public final class SkillView {
	/**
	 * The getters do not range-check index; an index past the category's arrays throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int index = 0;
	public int category = 0;
	/**
	 * count starts at 1 and is not read anywhere in this class.
	 */
	public int count = 1;

	public SkillView(int index, int category) {
		this.index = index;
		this.category = category;
	}

	public final int getCategory() {
		return this.category;
	}

	public final int getIndex() {
		return this.index;
	}

	/**
	 * Only the upper bound is checked, against the category's name array, so a negative index
	 * passes; any category other than 0, 1 or 2 is invalid.
	 */
	public static boolean isValid(int category, int index) {
		switch (category) {
			case 0:
				if (GameData.names0.length > index) {
					return true;
				}
				return false;
			case 1:
				if (GameData.names1.length > index) {
					return true;
				}
				return false;
			case 2:
				if (GameData.names2.length > index) {
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	public final String getName() {
		switch (this.category) {
			case 0:
				return GameData.names0[this.index];
			case 1:
				return GameData.names1[this.index];
			case 2:
				return GameData.names2[this.index];
			default:
				return "";
		}
	}

	public final String getDescription() {
		switch (this.category) {
			case 0:
				return GameData.descriptions0[this.index];
			case 1:
				return GameData.descriptions1[this.index];
			case 2:
				return GameData.descriptions2[this.index];
			default:
				return "";
		}
	}

	public final int getAttackPower() {
		switch (this.category) {
			case 0:
				return GameData.attackPowers0[this.index];
			default:
				return 0;
		}
	}

	public final int getDefensePower() {
		switch (this.category) {
			case 0:
				return GameData.defensePowers0[this.index];
			default:
				return 0;
		}
	}

	public final int getSpeedValue() {
		switch (this.category) {
			case 0:
				return GameData.speedValues0[this.index];
			default:
				return 0;
		}
	}

	public final int getHealthValue() {
		switch (this.category) {
			case 0:
				return GameData.healthValues0[this.index];
			default:
				return 0;
		}
	}

	public final int getLuckValue() {
		switch (this.category) {
			case 0:
				return GameData.luckValues0[this.index];
			default:
				return 0;
		}
	}

	/**
	 * Category 1 falls through to default, so only categories 0 and 2 report a damage bonus.
	 */
	public final int getDamageBonus() {
		switch (this.category) {
			case 0:
				return GameData.damageBonuses0[this.index];
			case 1:
			default:
				return 0;
			case 2:
				return GameData.damageBonuses2[this.index];
		}
	}

	/**
	 * Same pattern as getDamageBonus: category 1 and unknown categories give 0.
	 */
	public final int getCritBonus() {
		switch (this.category) {
			case 0:
				return GameData.critBonuses0[this.index];
			case 1:
			default:
				return 0;
			case 2:
				return GameData.critBonuses2[this.index];
		}
	}

	public final int getDodgeValue() {
		switch (this.category) {
			case 0:
				return GameData.dodgeValues0[this.index];
			default:
				return 0;
		}
	}

	/**
	 * Every category from 0 to 2 has its own range array, unlike most single-category stats.
	 */
	public final int getRangeValue() {
		switch (this.category) {
			case 0:
				return GameData.rangeValues0[this.index];
			case 1:
				return GameData.rangeValues1[this.index];
			case 2:
				return GameData.rangeValues2[this.index];
			default:
				return 0;
		}
	}

	public final int getAccuracyValue() {
		switch (this.category) {
			case 0:
				return GameData.accuracyValues0[this.index];
			case 1:
				return GameData.accuracyValues1[this.index];
			case 2:
				return GameData.accuracyValues2[this.index];
			default:
				return 0;
		}
	}

	public final int getPotency() {
		switch (this.category) {
			case 1:
				return GameData.potencyValues1[this.index];
			default:
				return 0;
		}
	}

	public final int getDuration() {
		switch (this.category) {
			case 1:
				return GameData.durationValues1[this.index];
			default:
				return 0;
		}
	}

	public final int getCooldown() {
		switch (this.category) {
			case 1:
				return GameData.cooldownValues1[this.index];
			default:
				return 0;
		}
	}

	public final int getCost() {
		switch (this.category) {
			case 1:
				return GameData.costValues1[this.index];
			default:
				return 0;
		}
	}

	/**
	 * Category 0 has no recovery array, so it reports 0.
	 */
	public final int getRecovery() {
		switch (this.category) {
			case 1:
				return GameData.recoveryValues1[this.index];
			case 2:
				return GameData.recoveryValues2[this.index];
			default:
				return 0;
		}
	}

	/**
	 * Each of categories 0 to 2 has a price array; any other category prices at 0 and so sells for
	 * 0.
	 */
	public final int getPrice() {
		switch (this.category) {
			case 0:
				return GameData.priceValues0[this.index];
			case 1:
				return GameData.priceValues1[this.index];
			case 2:
				return GameData.priceValues2[this.index];
			default:
				return 0;
		}
	}

	/** Level a hero needs to equip it; 0 for what is not equipment. */
	public final int getLevel() {
		switch (this.category) {
			case 0:
				return GameData.levelValues0[this.index];
			default:
				return 0;
		}
	}

	/** A shop buys back at half the price. */
	public final int getSellPrice() {
		// Integer division rounds down: a price of 75 sells for 37.
		return getPrice() / 2;
	}

	public final int getIconIndex() {
		switch (this.category) {
			case 0:
				return GameData.iconValues0[this.index];
			case 1:
				return GameData.iconValues1[this.index];
			case 2:
				return GameData.iconValues2[this.index];
			default:
				return 0;
		}
	}

	public final int getSlot() {
		switch (this.category) {
			case 0:
				return GameData.slotValues0[this.index];
			default:
				return 0;
		}
	}

	public final int getManaValue() {
		switch (this.category) {
			case 0:
				return GameData.manaValues0[this.index];
			default:
				return 0;
		}
	}

	public final int getMoraleValue() {
		switch (this.category) {
			case 0:
				return GameData.moraleValues0[this.index];
			default:
				return 0;
		}
	}

	/**
	 * Categories 0 and 2 each have a wisdom array; category 1 gives 0.
	 */
	public final int getWisdomValue() {
		switch (this.category) {
			case 0:
				return GameData.wisdomValues0[this.index];
			case 2:
				return GameData.wisdomValues2[this.index];
			default:
				return 0;
		}
	}

	public final int getFame() {
		switch (this.category) {
			case 2:
				return GameData.fameValues2[this.index];
			default:
				return 0;
		}
	}

	public final int getSkillId() {
		switch (this.category) {
			case 2:
				return GameData.skillValues2[this.index];
			default:
				return 0;
		}
	}

	public final int getHpPercent() {
		switch (this.category) {
			case 1:
				return GameData.hpPercents1[this.index];
			default:
				return 0;
		}
	}

	public final int getHpBonus() {
		switch (this.category) {
			case 1:
				return GameData.hpBonuses1[this.index];
			default:
				return 0;
		}
	}

	public final int getMpPercent() {
		switch (this.category) {
			case 1:
				return GameData.mpPercents1[this.index];
			default:
				return 0;
		}
	}

	public final int getMpBonus() {
		switch (this.category) {
			case 1:
				return GameData.mpBonuses1[this.index];
			default:
				return 0;
		}
	}

	public final int getEffectType() {
		switch (this.category) {
			case 1:
				return GameData.effectTypes1[this.index];
			default:
				return 0;
		}
	}
}
