package unnamed;

/**
 * heroIndex picks the row in every per-hero table, so it must be 0 to 3 or construction throws.
 */
public final class Hero extends unnamed.Actor{
	public static final String[] heroNames = {"zhouyu", "daqiao", "xiaoqiao", "sunce"};
	public Stats stats;
	/** The equipment slots 武头衣脚宝, indexed by SkillView.getSlot. */
	public SkillView equipped[];
	public boolean acted, fighting, leader;
	/**
	 * Cached level curves: levelX holds xAt(stats.level) and nextX holds xAt(stats.level + 1);
	 * levelExperience is the experience that ends the current level. Battles read levelAttack and
	 * levelDefense as the maximum HP and MP.
	 */
	public int nextExperience, levelExperience, levelDefense, nextDefense, levelAttack;
	public int nextAttack, levelHealth, nextHealth, levelLuck, nextLuck;
	public int levelMana, nextMana, levelSpeed, nextSpeed, levelDodge;
	public int nextDodge, levelMorale, nextMorale;
	private static String[] displayNames = {"周瑜","乔莹","乔霜","孙策"};
	/** The battle sprite. */
	public Equipment sprite;
	/** The skill chosen for the current battle action. */
	public ItemEntry skill;
	/** 0 for the hero the player walks the map with. */
	public int state, rowIndex, targetId;
	public Hero(int heroIndex){
		equipped = new SkillView[5];
		acted = false;
		fighting = false;
		leader = false;
		nextExperience = 0;
		levelExperience = 0;
		levelDefense = 0;
		nextDefense = 0;
		levelAttack = 0;
		nextAttack = 0;
		levelHealth = 0;
		nextHealth = 0;
		levelLuck = 0;
		nextLuck = 0;
		levelMana = 0;
		nextMana = 0;
		levelSpeed = 0;
		nextSpeed = 0;
		levelDodge = 0;
		nextDodge = 0;
		levelMorale = 0;
		nextMorale = 0;
		index = heroIndex;
		// Kind -1 keeps a hero on the map drawn and sorted wherever the camera is; kind 0 would end
		// the drawn list.
		kind = -1;
		name = displayNames[heroIndex];
		stats = new Stats();
		stats.level = 1;
		stats.health = healthAt(stats.level);
		stats.luck = luckAt(stats.level);
		stats.mp = manaAt(stats.level);
		stats.speed = speedAt(stats.level);
		stats.attack = attackAt(stats.level);
		stats.defense = defenseAt(stats.level);
		stats.dodge = dodgeAt(stats.level);
		stats.morale = moraleAt(stats.level);
		levelExperience = Draw.experienceAtLevel(stats.level, index);
		nextExperience = Draw.experienceAtLevel(stats.level+1, index);
		levelHealth = stats.health;
		levelLuck = stats.luck;
		levelMana = stats.mp;
		levelSpeed = stats.speed;
		levelAttack = stats.attack;
		levelDefense = stats.defense;
		levelDodge = stats.dodge;
		levelMorale = stats.morale;
		nextHealth = healthAt(stats.level+1);
		// Only hero 0 gets a title, read from column 9 of its base-stat row.
		if(index==0)
			stats.title = GameData.baseStats[index][9];
		width = Draw.parseIntOr(GameData.heroRow(index)[2], 32);
		height = Draw.parseIntOr(GameData.heroRow(index)[3], 48);
	}

	/**
	 * Level 1 or below returns the base column. Each higher level adds 3*level+15, so attackAt(3)
	 * is base + 21 + 24.
	 */
	public final int attackAt(int level){
		int result = 0;
		if(level>1){
			result = attackAt(level-1);
			result += level*3+15;
		} else {
			result = GameData.baseStats[index][0];
		}
		return result;
	}

	public final int defenseAt(int level){
		int result = 0;
		if(level>1){
			result = defenseAt(level-1);
			// This adds 2*level+15, so level 2 adds 19.
			result += (level<<1)+15;
		} else {
			result = GameData.baseStats[index][1];
		}
		return result;
	}

	// levels 1 and 2 are fixed, later levels grow from the previous step
	public final int experienceAt(int level){
		int result = 0;
		if(level>2){
			result = experienceAt(level-1);
			int older = experienceAt(level-2);
			// The integer division makes the factor 2 only at level 3 (143/1/100 = 1). From level
			// 4 on, 143/n/100 is 0, so each level adds the previous gap unchanged. Levels below 1
			// return 0.
			result += (result-older)*(1+143/(level-2)/100);
		} else if(level==1){
			result = GameData.baseStats[index][8];
		} else if(level==2){
			result = 343;
		}
		return result;
	}

	public final int healthAt(int level){
		int result = 0;
		if(level>1){
			result = healthAt(level-1);
			// Level 2 adds 24/10+5 = 7.
			result += level*12/10+5;
		} else {
			result = GameData.baseStats[index][2];
		}
		return result;
	}

	public final int manaAt(int level){
		int result = 0;
		if(level>1){
			result = manaAt(level-1);
			// This is level*8/10+5, so level 2 adds 6.
			result += (level<<3)/10+5;
		} else {
			result = GameData.baseStats[index][3];
		}
		return result;
	}

	public final int speedAt(int level){
		int result = 0;
		if(level>1){
			result = speedAt(level-1);
			// This adds nothing until level 10.
			result += level/10;
		} else {
			result = GameData.baseStats[index][4];
		}
		return result;
	}

	public final int luckAt(int level){
		int result = 0;
		if(level>1){
			result = luckAt(level-1);
			// This stays 0 through level 8. Level 9 adds 108/100 = 1.
			result += level*12/100;
		} else {
			result = GameData.baseStats[index][5];
		}
		return result;
	}

	public final int moraleAt(int level){
		int result = 0;
		if(level>1){
			result = moraleAt(level-1);
			// Level 7 is the first to add 2 (105/100+1).
			result += level*15/100+1;
		} else {
			result = GameData.baseStats[index][6];
		}
		return result;
	}

	public final int dodgeAt(int level){
		int result = 0;
		if(level>1){
			result = dodgeAt(level-1);
			// Level 4 is the first to add 2 (100/100+1).
			result += level*25/100+1;
		} else {
			result = GameData.baseStats[index][7];
		}
		return result;
	}
}
