/*
 * Sets 周瑜 on the town map at level 1, fame 0, health 100, with nothing equipped and an empty bag,
 * then fills the bag for each case and drives the role menu with keys. The walk to town happens
 * once per class. Later setups press SOFT_RIGHT until the walking screen shows. tab and choose
 * press UP before counting DOWNs, so an item number is counted from the menu's top.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.handinfo.zhou.mid.ZhouYuMID;

/** The equip and use rules of the role menu, on 周瑜 with a bag filled for each case. */
public class ItemRulesTest {
	/**
	 * Static because JUnit makes a new instance for each test.
	 */
	private static boolean started = false;

	@Before
	public void onTheMapWithAnEmptyBag() {
		if (!started) {
			started = true;
			Phone.toTown();
		}
		// Backs out of whatever screen the last test left open, at most 8 presses.
		Phone.pressUntil("the map", Phone.SOFT_RIGHT, 8, () -> GameScreen.screenState == 1);
		Arrays.fill(ZhouYuMID.hero.equipped, null);
		ZhouYuMID.hero.stats.level = 1;
		ZhouYuMID.hero.stats.fame = 0;
		ZhouYuMID.hero.stats.health = 100;
		Battle.clear();
	}

	/** Opens the role menu's tab. */
	private static void tab(int tab) {
		Phone.keys(Phone.SOFT_LEFT, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP);
		for (int i = 0; i < tab; i++) {
			Phone.keys(Phone.DOWN);
		}
		Phone.keys(Phone.FIRE);
	}

	/** Opens the pop-up menu and picks its item. */
	private static void choose(int item) {
		Phone.keys(Phone.FIRE, Phone.UP, Phone.UP, Phone.UP);
		for (int i = 0; i < item; i++) {
			Phone.keys(Phone.DOWN);
		}
		Phone.keys(Phone.FIRE);
	}

	/**
	 * Joins the names of every stack in the category, so "" means the category is empty.
	 */
	private static String bag(int category) {
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < Battle.getItemsByType(category).size(); i++) {
			names.append(((SkillView) Battle.getItemsByType(category).elementAt(i)).getName());
		}
		return names.toString();
	}

	@Test
	public void theSlotsListRefusesAPieceAboveTheLevelAndPutsTheWornOneBack() {
		Battle.getInstance().addItem(0, 4, 1); // 布衣: level 1, health +10
		Battle.getInstance().addItem(0, 5, 1); // 锁子甲: level 3, health +20
		tab(1);
		Phone.keys(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.DOWN, Phone.DOWN); // the 衣 slot
		choose(0);
		Phone.keys(Phone.DOWN, Phone.FIRE, Phone.SOFT_LEFT); // 锁子甲
		// The refusal names the level the piece needs.
		assertTrue(Phone.notice().contains("3等级"));
		assertNull(ZhouYuMID.hero.equipped[2]);
		choose(0);
		Phone.keys(Phone.FIRE, Phone.SOFT_LEFT); // 布衣
		// 布衣's health bonus of 10 on 100 gives 110.
		assertEquals(110, ZhouYuMID.hero.stats.health);
		ZhouYuMID.hero.stats.level = 3;
		choose(0);
		Phone.keys(Phone.FIRE, Phone.SOFT_LEFT); // 锁子甲
		assertEquals("锁子甲", ZhouYuMID.hero.equipped[2].getName());
		// 120, not 130: taking 布衣 off removes its 10 before 锁子甲 adds 20.
		assertEquals(120, ZhouYuMID.hero.stats.health);
		assertEquals("布衣", bag(0));
	}

	@Test
	public void fromTheBagAPieceAlsoNeedsTheFame() {
		Battle.getInstance().addItem(0, 0, 1); // 青铜剑: level 1
		tab(2);
		Phone.keys(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.DOWN);
		choose(0);
		// The level is enough, but with fame 0 the bag's equip path refuses.
		Phone.keys(Phone.FIRE); // 周瑜, level 1 but fame 0
		assertTrue(Phone.notice().contains("1等级"));
		assertNull(ZhouYuMID.hero.equipped[0]);
		ZhouYuMID.hero.stats.fame = 1;
		choose(0);
		Phone.keys(Phone.FIRE);
		assertEquals("青铜剑", ZhouYuMID.hero.equipped[0].getName());
		assertEquals("", bag(0));
	}

	@Test
	public void theStarWearsTheHighestLevelPieceTheHeroCanWear() {
		Battle.getInstance().addItem(0, 1, 1); // 古锭刀: level 3
		Battle.getInstance().addItem(0, 0, 1); // 青铜剑: level 1
		tab(1);
		// At level 1, '*' passes over 古锭刀, which needs level 3.
		Phone.keys(Phone.STAR);
		assertEquals("青铜剑", ZhouYuMID.hero.equipped[0].getName());
		ZhouYuMID.hero.stats.level = 3;
		// At level 3 the higher piece replaces the worn one, and the worn one goes back to the
		// bag.
		Phone.keys(Phone.STAR);
		assertEquals("古锭刀", ZhouYuMID.hero.equipped[0].getName());
		assertEquals("青铜剑", bag(0));
	}

	@Test
	public void aMedicineHealsAShareOfTheMaximumPlusItsBonusUpToTheMaximum() {
		Battle.getInstance().addItem(1, 0, 2); // 金创药: 30% of the maximum health, +20
		ZhouYuMID.hero.stats.health = 10;
		tab(2);
		Phone.keys(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.RIGHT, Phone.DOWN);
		choose(0);
		Phone.keys(Phone.FIRE);
		// 30% of the maximum 100 is 30, plus 20, on top of 10.
		assertEquals(10 + 30 + 20, ZhouYuMID.hero.stats.health);
		Phone.notice();
		ZhouYuMID.hero.stats.health = 90;
		Phone.keys(Phone.DOWN);
		choose(0);
		Phone.keys(Phone.FIRE);
		// 90 + 30 + 20 = 140, held at the maximum of 100.
		assertEquals(100, ZhouYuMID.hero.stats.health);
		assertEquals("", bag(1));
	}
}
