package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 周瑜 and 孙策 (taken along on the party page) in an encounter: who acts, and the bag. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattlePartyTest {
	private static Hero zhouYu;
	private static Hero sunCe;

	@BeforeClass
	public static void enterBattle() {
		Phone.toField(false);
		Phone.takeSunCeAlong();
		Battle.getInstance().addItem(1, 3, 1); // 还魂草, as bought in a shop
		Phone.walkInto("鬼火1");
		Vector party = GameScreen.instance.getSelectableActors();
		zhouYu = (Hero) party.elementAt(0);
		sunCe = (Hero) party.elementAt(1);
		assertEquals("孙策", sunCe.name);
	}

	private static int current() {
		return ((Integer) Phone.field(GameScreen.instance.scene, "currentIndex")).intValue();
	}

	private static int medicines(int index) {
		Vector items = Battle.getItemsByType(1);
		for (int i = 0; i < items.size(); i++) {
			if (((SkillView) items.elementAt(i)).index == index) {
				return ((SkillView) items.elementAt(i)).count;
			}
		}
		return 0;
	}

	@Test
	public void a_theActingHeroIsChosenAmongTheLiving() {
		Phone.awaitHeroTurn();
		assertEquals(0, current());
		Phone.press(Phone.DOWN);
		assertEquals(1, current());
		Phone.press(Phone.FIRE);
		assertEquals(7, Phone.battlePhase()); // the cross menu, for 孙策
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.UP);
		assertEquals(0, current());
		sunCe.stats.health = 0;
		Phone.press(Phone.DOWN); // the fallen cannot act
		assertEquals(0, current());
	}

	@Test
	public void b_medicineHealsTheLivingAndRevivesOnlyTheFallen() {
		sunCe.stats.health = 0;
		zhouYu.stats.health = 40;
		Phone.chooseAction(2);
		Phone.press(Phone.FIRE); // 金创药, on 周瑜
		Phone.press(Phone.FIRE);
		assertEquals(40 + 100 * 30 / 100 + 20, zhouYu.stats.health);
		assertEquals(2, medicines(0));
		Phone.awaitHeroTurn(); // the item took his turn, and 孙策 lies fallen
		int health = zhouYu.stats.health;
		Phone.chooseAction(2);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE); // 还魂草
		Phone.press(Phone.FIRE); // on the living 周瑜: refused
		assertEquals(health, zhouYu.stats.health);
		assertEquals(1, medicines(3));
		Phone.notice(); // closed, if its 2 s have not already run out
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(110 * 50 / 100, sunCe.stats.health);
		assertEquals(0, medicines(3));
		assertTrue(zhouYu.acted);
	}
}
