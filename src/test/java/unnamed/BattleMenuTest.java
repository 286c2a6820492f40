package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.handinfo.zhou.mid.ZhouYuMID;

/** 周瑜 alone in an encounter on the field: the cross menu, the battle shop and his skills. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleMenuTest {
	private static Hero zhouYu;

	@BeforeClass
	public static void enterBattle() {
		Phone.toField(false);
		zhouYu = ZhouYuMID.hero;
		Phone.walkInto("鬼火1");
	}

	private static Object battle(String field) {
		return Phone.field(GameScreen.instance.scene, field);
	}

	/** The entry the cross menu's header names. */
	private static String entry() {
		return ((String[]) battle("actionNames"))[((Integer) battle("actionIndex")).intValue()];
	}

	@Test
	public void a_theCrossMenuNamesEachEntryAndOpensIt() {
		Phone.awaitHeroTurn();
		Phone.press(Phone.FIRE);
		assertEquals(7, Phone.battlePhase());
		assertEquals("普通攻击", entry());
		Phone.press(Phone.LEFT);
		assertEquals("技能攻击", entry());
		Phone.press(Phone.FIRE);
		assertEquals(5, Phone.battlePhase());
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.LEFT);
		assertEquals("逃跑", entry());
		Phone.press(Phone.LEFT);
		Phone.press(Phone.DOWN);
		assertEquals("药材", entry());
		Phone.press(Phone.FIRE);
		assertEquals(9, Phone.battlePhase());
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.DOWN);
		assertEquals("商店", entry());
		Phone.press(Phone.FIRE);
		assertEquals(8, Phone.battlePhase());
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(7, Phone.battlePhase());
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(3, Phone.battlePhase());
	}

	@Test
	public void b_theShopSellsForMoneyOnlyAndTheTurnGoesOn() {
		zhouYu.stats.health = 50;
		Phone.chooseAction(4);
		Phone.press(Phone.FIRE); // 金创药 (50), for the hero picked next
		Phone.press(Phone.FIRE);
		assertEquals(0, zhouYu.stats.gold); // a new game has no money: refused
		assertEquals(50, zhouYu.stats.health);
		zhouYu.stats.gold = 60; // as after three wins
		Phone.notice(); // closed, if its 2 s have not already run out
		Phone.press(Phone.FIRE);
		Phone.awaitHeroTurn();
		assertEquals(10, zhouYu.stats.gold);
		assertEquals(50 + 100 * 30 / 100 + 20, zhouYu.stats.health);
		assertFalse(zhouYu.acted); // buying costs no turn
	}

	@Test
	public void c_skillsListTheHerosOwnPartySkillsPickAHeroAndNeedMp() {
		Phone.chooseAction(3);
		Vector skills = (Vector) battle("skillList");
		assertEquals(2, skills.size()); // the 武功 tab: the skills start.txt gave him
		assertEquals("惊鸿一枪", ((ItemEntry) skills.elementAt(0)).getName());
		assertEquals("妙手回春", ((ItemEntry) skills.elementAt(1)).getName());
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE); // acts on the own party: a hero is picked first
		assertEquals(3, Phone.battlePhase());
		assertEquals(3, ((Integer) battle("actionKind")).intValue());
		Phone.press(Phone.FIRE);
		Phone.await("the enemies' turn", new Phone.Condition() {
			public boolean holds() {
				return ((Boolean) battle("enemyTurn")).booleanValue();
			}
		});
		assertEquals(100 - (100 * 15 / 100 + 5), zhouYu.stats.mp);
		zhouYu.stats.mp = 5;
		Phone.chooseAction(3);
		Phone.press(Phone.FIRE); // 惊鸿一枪 costs 15
		assertEquals(5, Phone.battlePhase());
		assertEquals(5, zhouYu.stats.mp);
		assertFalse(zhouYu.acted);
	}
}
