/*
 * Drives the equipment page from the town map, with Phone.draw after each screen change to catch a
 * paint that throws. The weapon goes on through the slot's pop-up, comes off again, goes back on
 * with '*', is taken off by the detail screen, and after '0' switches to the second hero, '*' puts
 * it on him. The bag's weapon count is checked at each step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

import com.handinfo.zhou.mid.ZhouYuMID;

/** 装备: equip from the slot's list, unequip, the worn piece's detail, '0' and '*'. */
public class EquipmentTest {
	/**
	 * Counts only the first weapon stack, and gives 0 when there is none.
	 */
	private static int swordsInBag() {
		Vector weapons = Battle.getItemsByType(0);
		return weapons.isEmpty() ? 0 : ((SkillView) weapons.elementAt(0)).count;
	}

	@Test
	public void piecesGoOnAndOffTheHeroesAndBackToTheBag() {
		Phone.toTown();
		Hero zhouyu = ZhouYuMID.hero;
		Phone.keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.FIRE);
		Phone.awaitScreen(7);
		Phone.draw();
		Phone.keys(Phone.FIRE); // the 武 slot's pop-up: 装备 卸下 详细 返回
		Phone.awaitScreen(8);
		Phone.draw();
		Phone.keys(Phone.FIRE);
		Phone.awaitScreen(9);
		Phone.draw();
		Phone.keys(Phone.FIRE);
		Phone.awaitScreen(10);
		Phone.draw();
		Phone.keys(Phone.SOFT_LEFT);
		Phone.awaitScreen(7);
		assertEquals("青铜剑", zhouyu.equipped[0].getName());
		assertEquals(0, swordsInBag());

		Phone.keys(Phone.FIRE, Phone.DOWN, Phone.FIRE); // 卸下
		assertNull(zhouyu.equipped[0]);
		assertEquals(1, swordsInBag());

		Phone.keys(Phone.STAR);
		assertEquals("青铜剑", zhouyu.equipped[0].getName());
		Phone.keys(Phone.FIRE, Phone.DOWN, Phone.FIRE); // 详细: the worn piece, 16 takes it off
		Phone.awaitScreen(11);
		Phone.draw();
		Phone.keys(Phone.SOFT_LEFT);
		Phone.awaitScreen(7);
		assertNull(zhouyu.equipped[0]);

		Phone.keys(Phone.ZERO);
		// heroIndex 1 is the second party member, the one checked below.
		assertEquals(1, Phone.field(GameScreen.instance, "heroIndex"));
		Phone.draw();
		Phone.keys(Phone.STAR);
		Hero sunce = (Hero) ((Vector) Phone.field(GameScreen.instance, "party")).elementAt(1);
		assertEquals("青铜剑", sunce.equipped[0].getName());
		assertEquals(0, swordsInBag());
	}
}
