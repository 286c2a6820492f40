package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 状态: the role menu's status page and its detail page, stepping through the party. */
public class RoleStatusTest {
	@Test
	public void theStatusAndDetailPagesShowEachHeroInTurn() {
		Phone.toTown();
		Phone.keys(Phone.SOFT_LEFT);
		Phone.awaitScreen(4);
		Phone.draw();
		Phone.keys(Phone.FIRE);
		Phone.awaitScreen(6);
		Phone.draw();
		Phone.keys(Phone.RIGHT);
		assertEquals(1, Phone.field(GameScreen.instance, "heroIndex"));
		assertEquals(110, Phone.field(GameScreen.instance, "maxHealth")); // 孙策's maximum health
		Phone.draw();
		Phone.keys(Phone.SOFT_LEFT);
		Phone.awaitScreen(5);
		Phone.draw();
		Phone.keys(Phone.LEFT, Phone.LEFT); // the detail page wraps: 孙策, 周瑜, then the last, 乔霜
		assertEquals(3, Phone.field(GameScreen.instance, "heroIndex"));
		Phone.draw();
		Phone.keys(Phone.SOFT_RIGHT);
		Phone.awaitScreen(6);
		Phone.keys(Phone.SOFT_RIGHT);
		Phone.awaitScreen(4);
		Phone.keys(Phone.SOFT_RIGHT);
		Phone.awaitScreen(1);
	}
}
