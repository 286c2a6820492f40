/*
 * Checks BattleScreen's private combat, skill, reward and level-up rules through reflection, on
 * one battle built once after a new game reaches its first dialog. The class setup uses the Phone
 * helper only to start the game, and the tests then call rollAttack, skillMpCost, buildRewardText
 * and drawVictory directly, with no key presses. Before each test the private attackBase field is
 * reset to 0. Units built here have crit and dodge at -1 unless a test raises them, so each
 * expected number is fixed.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.handinfo.zhou.mid.ZhouYuMID;

/** The battle's rules, on a battle the game's own constructor sets up for a new game's 周瑜. */
public class BattleRulesTest {
	/**
	 * Shared by every test; call and set always act on this one instance, so a test that swaps its
	 * fields must put them back.
	 */
	private static BattleScreen battle;
	/**
	 * The game's live hero, not a copy: exp, level and health changed by one test stay changed for
	 * the next.
	 */
	private static Hero hero;

	@BeforeClass
	public static void newBattle() {
		Phone.newGame();
		Phone.press(Phone.SOFT_RIGHT); // past the chapter card, to the first dialog
		// Screen state 2 is the one playStoryUntil reads on with FIRE, so the game is paused on a
		// dialog while the battle is built.
		Phone.awaitScreen(2);
		battle = new BattleScreen(GameScreen.instance, 0, 0, -1, -1, -1, -1);
		hero = ZhouYuMID.hero;
	}

	@Before
	public void noRollPending() throws Exception {
		set("attackBase", new Integer(0));
	}

	/** 周瑜 as a new game makes him, who never dodges nor deals a critical blow. */
	private static Hero zhouYu() {
		Hero h = new Hero(0);
		h.stats.crit = -1;
		h.stats.dodge = -1;
		return h;
	}

	/**
	 * Looks the private method up by its exact parameter types, so a changed signature fails here
	 * with NoSuchMethodException; an exception thrown inside arrives wrapped in
	 * InvocationTargetException.
	 */
	private static Object call(String name, Class[] types, Object[] args) throws Exception {
		Method m = BattleScreen.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(battle, args);
	}

	private static void set(String name, Object value) throws Exception {
		java.lang.reflect.Field f = BattleScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(battle, value);
	}

	/**
	 * who is 1 for the hero striking the enemy and 2 for the enemy striking the hero. The result
	 * pairs an outcome (0 a plain hit, 2 a crit, -1 a dodge or no damage) with the HP change,
	 * negative for damage.
	 */
	private static int[] roll(int who, Hero h, Unit enemy) throws Exception {
		return (int[]) call("rollAttack", new Class[] {int.class, Hero.class, Unit.class}, new Object[] {new Integer(who), h, enemy});
	}

	private static Unit soldier() {
		Unit u = UnitFactory.createUnit(0, 0); // 黄巾兵: attack 105, defense 55
		u.dodge = -1;
		u.crit = -1;
		return u;
	}

	@Test
	public void aBlowDealsAttackLessDefenseAndACritHalfAgainAndADodgeOrTooMuchDefenseNothing() throws Exception {
		Hero h = zhouYu(); // attack 100, defense 100
		// 100 attack less 55 defense is 45, so the enemy loses 45.
		assertArrayEquals(new int[] {0, -(100 - 55)}, roll(1, h, soldier()));
		h.stats.crit = 100;
		// The crit result is -45 * 15 / 10 = -675 / 10 = -67, as Java's integer division truncates
		// toward zero.
		assertArrayEquals(new int[] {2, -(100 - 55) * 15 / 10}, roll(1, h, soldier()));
		Unit nimble = soldier();
		nimble.dodge = 100;
		assertArrayEquals(new int[] {-1, 0}, roll(1, h, nimble)); // the dodge beats the crit
		Unit armoured = soldier();
		armoured.defense = 150;
		// Defense 150 above attack 100 gives the same result as a dodge, not a positive change.
		assertArrayEquals(new int[] {-1, 0}, roll(1, h, armoured));
		// The enemy's 105 attack less the hero's 100 defense is 5.
		assertArrayEquals(new int[] {0, -(105 - 100)}, roll(2, h, soldier())); // the enemy strikes
	}

	@Test
	public void aSkillDealsItsPowerOfTheAttackPlusWeightAndCostsItsShareOfMaxMp() throws Exception {
		Hero h = zhouYu();
		h.skill = new ItemEntry(0, 0); // 惊鸿一枪: 110%, +5; costs 10% of max MP +5
		assertArrayEquals(new int[] {0, -(110 * h.levelHealth / 100 + 5 - 55)}, roll(1, h, soldier()));
		Method cost = BattleScreen.class.getDeclaredMethod("skillMpCost", new Class[] {Hero.class, Unit.class});
		cost.setAccessible(true);
		// skillMpCost is static, so it is invoked with a null target, and the unit argument may be
		// null.
		assertEquals(new Integer(h.levelDefense * 10 / 100 + 5), cost.invoke(null, new Object[] {h, null}));
		Unit caster = soldier();
		caster.skill = new ItemEntry(1, 0); // 狂雷百战 used by 黄巾兵: 120% of its attack, +10
		set("attackBase", new Integer(0));
		// 120 * 105 / 100 = 126, plus 10 is 136, less the hero's 100 defense is 36.
		assertArrayEquals(new int[] {0, -(120 * 105 / 100 + 10 - 100)}, roll(2, h, caster));
	}

	@Test
	public void theRewardSharesDoubledExperienceAddsGoldAndTheDrops() throws Exception {
		Unit boss = UnitFactory.createUnit(3, 0); // 400 exp, 300 gold; drops 古锭刀, 医经, 金创药
		Unit soldier = UnitFactory.createUnit(0, 0); // 30 exp, 20 gold
		// With this drop removed, the listed drops depend only on what the test expects from the
		// two units.
		soldier.firstDrop = -1; // no 青铜剑
		Vector enemies = new Vector();
		enemies.addElement(boss);
		enemies.addElement(soldier);
		set("enemies", enemies);
		Vector party = new Vector();
		Hero sunCe = new Hero(3);
		party.addElement(hero);
		party.addElement(sunCe);
		// The battle's own party is kept here and restored after the call, so other tests still
		// see it.
		Vector heroes = (Vector) Phone.field(battle, "heroes");
		set("heroes", party);
		// An empty bag means the counts checked below come from this reward alone.
		Battle.clear();
		int exp = hero.stats.exp;
		int gold = ZhouYuMID.hero.stats.gold;
		String text = (String) call("buildRewardText", new Class[0], new Object[0]);
		set("heroes", heroes);
		// 400 + 30 = 430 experience, doubled to 860 in the text; gold is 300 + 20 = 320.
		assertEquals("获得奖励\n古锭刀 +1\n医经 +1\n孙子兵法 +1\n金创药 +2\n经验:  860\n金钱:  320\n", text);
		// The doubled 860 is split over the two heroes, 430 each.
		assertEquals(exp + 430, hero.stats.exp);
		assertEquals(430, sunCe.stats.exp);
		assertEquals(gold + 320, ZhouYuMID.hero.stats.gold);
		assertEquals(2, ((SkillView) Battle.getItemsByType(1).elementAt(0)).count);
		assertEquals(2, Battle.getItemsByType(2).size());
		assertEquals(1, Battle.getItemsByType(0).size());
	}

	@Test
	public void enoughExperienceRaisesTheLevelAndRefillsToTheNewMaximum() throws Exception {
		hero.stats.exp = 99;
		// drawVictory is run only for its level check; 99 is below the first threshold, so the
		// level stays 1.
		call("drawVictory", new Class[0], new Object[0]);
		assertEquals(1, hero.stats.level);
		hero.stats.exp = 100 + 7;
		hero.stats.health = 1;
		// 107 is over the threshold of 100, so the level rises and the 7 left over is kept.
		call("drawVictory", new Class[0], new Object[0]);
		assertEquals(2, hero.stats.level);
		assertEquals(7, hero.stats.exp);
		assertEquals(hero.attackAt(2), hero.stats.health);
		assertEquals(hero.attackAt(2), hero.levelAttack); // the maximum HP
		assertEquals(hero.experienceAt(2), hero.levelExperience); // the next threshold
		assertEquals(hero.healthAt(2), hero.stats.attack);
		hero.stats.exp = 2 * 343;
		call("drawVictory", new Class[0], new Object[0]);
		// drawVictory keeps raising the level while exp reaches the next threshold, so 686 passes
		// two of them and leaves nothing over.
		assertEquals(4, hero.stats.level); // two levels at once
		assertEquals(0, hero.stats.exp);
	}
}
