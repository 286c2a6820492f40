/*
 * Plain data record with public stats; the constructor sets only an empty description and icon
 * path, an empty skills list, and zero count and price.
 */
package unnamed;

import java.util.Vector;

public class Actor {
	public String iconPath;
	public String description;
	public String name;
	public int hp;
	public int mp;
	public int attack;
	public int defense;
	public int agility;
	public int magic;
	public int gold;
	public int level;
	public int exp;
	public int maxHp;
	public int maxMp;
	public Vector skills;
	public int count;
	public int price;

	public Actor() {
		this.description = "";
		this.skills = new Vector();
		this.iconPath = "";
		this.count = 0;
		this.price = 0;
	}
}
