package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** 队列: up to three heroes go to battle, and the fixed ones stay. */
public class PartyTest {
	private static String party() {
		Vector heroes = GameScreen.instance.getSelectableActors();
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < heroes.size(); i++) {
			names.append(((Hero) heroes.elementAt(i)).name);
		}
		return names.toString();
	}

	@Test
	public void threeHeroesAtMostAndTheFixedOneStays() {
		Phone.toTown();
		Phone.keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.awaitScreen(25);
		Phone.draw();
		assertEquals("周瑜", party());
		Phone.keys(Phone.FIRE); // 周瑜 is fixed
		assertEquals("周瑜", party());
		Phone.keys(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE); // 孙策, 乔莹
		assertEquals("周瑜孙策乔莹", party());
		Phone.keys(Phone.DOWN, Phone.FIRE); // 乔霜 would be the fourth
		assertEquals("周瑜孙策乔莹", party());
		Phone.keys(Phone.UP, Phone.LEFT, Phone.DOWN, Phone.RIGHT); // 乔莹 out, 乔霜 in
		assertEquals("周瑜孙策乔霜", party());
		Phone.draw();
		Phone.keys(Phone.SOFT_RIGHT);
		Phone.awaitScreen(4);
	}
}
