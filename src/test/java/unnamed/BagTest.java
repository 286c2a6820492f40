package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import com.handinfo.zhou.mid.ZhouYuMID;

/** 包裹: the tabs, reading a book, equipping, using a medicine on a hero and selling. */
public class BagTest {
	private static int count(int category) {
		return Battle.getItemsByType(category).isEmpty() ? 0 : ((SkillView) Battle.getItemsByType(category).elementAt(0)).count;
	}

	@Test
	public void theBagsGoodsAreReadEquippedUsedAndSold() {
		Phone.toTown();
		Hero zhouyu = ZhouYuMID.hero;
		Phone.keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.awaitScreen(12);
		Phone.draw();
		Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.DOWN); // the 书籍 tab, its first book
		assertEquals("孙子兵法", ((SkillView) ((Vector) Phone.field(GameScreen.instance, "bagItems")).elementAt(0)).getName());
		Phone.keys(Phone.FIRE); // 阅读 卖出 返回
		Phone.awaitScreen(13);
		Phone.draw();
		Phone.keys(Phone.FIRE); // 阅读, then the hero picker
		Phone.draw();
		Phone.keys(Phone.FIRE); // 周瑜
		assertTrue(Phone.notice().contains("百步穿杨"));
		assertEquals(5, zhouyu.stats.fame);
		assertEquals(0, count(2));
		assertEquals(3, SkillManager.findByOwner(0).size());

		Phone.keys(Phone.LEFT, Phone.LEFT, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.FIRE); // 装备 the sword on 周瑜
		assertEquals("青铜剑", zhouyu.equipped[0].getName());
		assertEquals(0, count(0));

		zhouyu.stats.health = 40;
		Phone.keys(Phone.RIGHT, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.FIRE); // 药材: 使用 金创药 on 周瑜
		assertEquals(40 + 100 * 30 / 100 + 20, zhouyu.stats.health);
		assertEquals(2, count(1));
		Phone.notice();

		int gold = zhouyu.stats.gold;
		Phone.keys(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE); // 卖出 one 金创药
		assertEquals(gold + 25, zhouyu.stats.gold);
		assertEquals(1, count(1));

		Battle.getInstance().addItem(1, 1, 1); // a 回神丹 after the 金创药, as bought
		Phone.keys(Phone.UP, Phone.LEFT, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.FIRE, Phone.FIRE); // 卖出 the last entry
		Phone.keys(Phone.FIRE, Phone.FIRE); // 卖出 again: the list's new last entry, the 金创药
		assertEquals(gold + 25 + 30 + 25, zhouyu.stats.gold);
		assertEquals(0, count(1));
		Phone.keys(Phone.SOFT_RIGHT);
		Phone.awaitScreen(4);
	}
}
