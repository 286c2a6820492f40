package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 系统: the mall notice, save and load, sound on and off, the help pages and back to the title. */
public class SystemMenuTest {
	@Test
	public void eachItemOfTheSystemMenuOpensItsScreen() {
		Phone.toTown();
		Phone.keys(Phone.SOFT_RIGHT);
		Phone.awaitScreen(18);
		Phone.draw();
		Phone.keys(Phone.FIRE); // 奇珍异宝
		assertTrue(Phone.notice().contains("稍后开通"));

		Phone.keys(Phone.DOWN, Phone.FIRE); // 保存游戏
		Phone.awaitScreen(20);
		Phone.keys(Phone.SOFT_RIGHT);
		Phone.keys(Phone.DOWN, Phone.FIRE); // 读取进度, with no save yet
		assertTrue(Phone.notice().contains("没有游戏存档"));

		Phone.keys(Phone.DOWN, Phone.FIRE); // 声音设置: 开 关
		Phone.awaitScreen(22);
		Phone.draw();
		Phone.keys(Phone.FIRE);
		Phone.awaitScreen(18);
		assertTrue(SoundManager.getInstance().isMusicOn());
		Phone.keys(Phone.FIRE, Phone.DOWN, Phone.FIRE);
		assertFalse(SoundManager.getInstance().isMusicOn());

		Phone.keys(Phone.DOWN, Phone.FIRE); // 游戏帮助
		Phone.awaitScreen(23);
		Phone.draw();
		Phone.keys(Phone.RIGHT);
		assertEquals(2, Phone.field(GameScreen.instance, "pageNumber"));
		Phone.draw();
		Phone.keys(Phone.SOFT_RIGHT);

		Phone.keys(Phone.DOWN, Phone.FIRE); // 回主菜单
		Phone.awaitScreen(36);
		Phone.draw();
		Phone.keys(Phone.SOFT_LEFT);
		assertTrue(Phone.scene() instanceof MenuScreen);
		Phone.draw();
	}
}
