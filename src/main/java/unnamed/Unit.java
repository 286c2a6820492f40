/*
 * An enemy in battle, built by UnitFactory from the enemy tables in GameData. The constructor
 * takes the unit id and level and reads its name and what the battle's end and the enemy's turn
 * need: the gold and experience it gives, its three drops and their chance, and its skills and the
 * chance it uses one.
 */
package unnamed;

public final class Unit extends Actor {
	public int variant;
	public int accuracy;
	public int dodge;
	public int speed;
	public int crit;
	public int range;
	public int luck;
	public Equipment sprite;
	/** Skill chosen for this turn, null for a plain attack. */
	public ItemEntry skill;
	public int skillRate;
	public int firstSkill;
	public int secondSkill;
	public int dropRate;
	public int firstDrop;
	public int secondDrop;
	public int thirdDrop;
	/** Set once it has acted in the current enemy turn. */
	public boolean acted;

	public Unit(int id, int level) {
		this.index = id;
		this.level = level;
		this.name = GameData.unitNames[id];
		this.gold = GameData.golds[id];
		this.exp = GameData.exps[id];
		this.dropRate = GameData.dropRates[id];
		this.firstDrop = GameData.firstDrops[id];
		this.secondDrop = GameData.secondDrops[id];
		this.thirdDrop = GameData.thirdDrops[id];
		this.skillRate = GameData.skillRates[id];
		this.firstSkill = GameData.skillsA[id];
		this.secondSkill = GameData.skillsB[id];
	}
}
