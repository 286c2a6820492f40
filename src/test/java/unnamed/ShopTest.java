package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.handinfo.zhou.mid.ZhouYuMID;

/**
 * The NPC shop the story opens: a purchase needs the whole price, a sale pays half of it, and an
 * emptied bag leaves nothing to sell.
 */
public class ShopTest {
	private static int count(int category, int index) {
		for (int i = 0; i < Battle.getItems().size(); i++) {
			SkillView item = (SkillView) Battle.getItems().elementAt(i);
			if (item.category == category && item.index == index) {
				return item.count;
			}
		}
		return 0;
	}

	@Test
	public void buyingNeedsTheWholePriceAndSellingPaysHalf() {
		Phone.newGame();
		Phone.playStoryUntil(33);
		Phone.draw();
		assertEquals(0, ZhouYuMID.hero.stats.gold);
		Phone.keys(Phone.FIRE); // 金创药, 50
		assertTrue(Phone.notice().contains("金钱不够"));
		assertEquals(3, count(1, 0));

		Phone.keys(Phone.RIGHT, Phone.DOWN); // 卖: the bag's goods; 青铜剑, 100
		Phone.draw();
		Phone.keys(Phone.FIRE);
		assertEquals(50, ZhouYuMID.hero.stats.gold);
		assertEquals(0, count(0, 0));
		Phone.notice();

		Phone.keys(Phone.LEFT, Phone.DOWN, Phone.FIRE); // 买 回神丹, 60
		assertTrue(Phone.notice().contains("金钱不够"));
		Phone.keys(Phone.UP, Phone.FIRE); // 金创药, 50
		assertEquals(0, ZhouYuMID.hero.stats.gold);
		assertEquals(4, count(1, 0));
		Phone.notice();

		Phone.keys(Phone.RIGHT); // 卖 the whole bag, then confirm on the empty list
		while (Battle.getItems().size() > 0) {
			Phone.keys(Phone.FIRE);
			Phone.notice();
		}
		Phone.keys(Phone.FIRE);
		assertEquals(4 * 25 + 250, ZhouYuMID.hero.stats.gold); // four 金创药 and 孙子兵法
		Phone.keys(Phone.SOFT_RIGHT);
		Phone.playStoryUntil(35);
	}
}
