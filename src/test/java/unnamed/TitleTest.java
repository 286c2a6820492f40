package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The title's menu: one item shown at a time, each opening its page and back. */
public class TitleTest {
	private static void open(int item, int page) {
		Phone.pressUntil("menu item " + item, Phone.RIGHT, 7, new Phone.Condition() {
			public boolean holds() {
				return menuIndex() == item;
			}
		});
		Phone.press(Phone.FIRE);
		assertEquals(page, MainMenuScreen.state);
	}

	private static int menuIndex() {
		try {
			java.lang.reflect.Field f = MainMenuScreen.class.getDeclaredField("menuIndex");
			f.setAccessible(true);
			return f.getInt(Phone.scene());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void eachTitleItemOpensItsPageAndComesBack() {
		Phone.start();
		open(2, 4); // 设置: the music question
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(3, MainMenuScreen.state);
		open(3, 5); // 帮助: pages turn with left and right
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(3, MainMenuScreen.state);
		open(4, 6); // 关于
		Phone.press(Phone.SOFT_RIGHT);
		open(5, 17); // 更多游戏: leaving the game is asked first
		Phone.press(Phone.SOFT_RIGHT);
		open(6, 8); // 退出: asked first too
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(3, MainMenuScreen.state);
	}
}
