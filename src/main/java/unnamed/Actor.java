/*
 * Plain data record with public stats, and an entity on the map: its position and size, facing,
 * group and animation, and the lines it says. The constructor sets only an empty description and
 * icon path, empty skills and texts lists, and zero count and price.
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
	/** Position on the map in pixels, and where it was placed first. */
	public int x;
	public int y;
	public int spawnX;
	public int spawnY;
	public int width;
	public int height;
	/** Area a wandering entity keeps to, around its spawn point. */
	public int boundWidth;
	public int boundHeight;
	/** 0 to 3 walking down, up, left, right; 4 to 7 the same directions standing. */
	public int facing;
	/** 2 a treasure box, 3 an encounter marker, 0 any other entity. */
	public int category;
	public int kind;
	/** Its table index: the hero or enemy id, or the list position of a map entity. */
	public int index;
	public String animPath;
	public String caption;
	public Vector texts;
	public int lootEnemyId;
	/** Mark drawn over the entity, an animation of GameData.emoticonPath; -1 for none. */
	public int effectId = -1;

	public Actor() {
		this.description = "";
		this.skills = new Vector();
		this.texts = new Vector();
		this.iconPath = "";
		this.count = 0;
		this.price = 0;
	}
}
