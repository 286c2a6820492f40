/*
 * A hero's current stats: level and experience, hit points (health) and mana (mp), the fighting
 * values, the gold the party carries, and the fame and wisdom that books and equipment raise.
 */
package unnamed;

public final class Stats {
	public int level;
	public int exp;
	public int health;
	public int mp;
	public int attack;
	public int defense;
	public int speed;
	public int luck;
	public int morale;
	public int dodge;
	public int crit;
	public int gold;
	public int fame;
	public int wisdom;
	public int title;
}
