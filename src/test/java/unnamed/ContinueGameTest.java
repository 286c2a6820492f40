/*
 * Plays a new game to the walking map, moves, saves in the first slot, moves again, then returns
 * to the title through 回主菜单 and continues. Phone.gameState captured right after saving must equal
 * the state after resuming, and the resumed game must run on a new GameScreen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

import com.handinfo.zhou.mid.ZhouYuMID;

/** 回主菜单, then the title's 继续游戏: the save is listed and the game resumes from it. */
public class ContinueGameTest {
	@Test
	public void theTitleListsTheSaveAndResumesIt() throws Exception {
		Phone.newGame();
		Phone.playStoryUntil(35);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitScreen(1);
		Phone.pressUntil("the road east", Phone.DOWN, 10, () -> ZhouYuMID.hero.y >= 104);
		String saved = Phone.gameState();
		Phone.saveGame();
		// Moving after the save makes a resume that ignored the save show a different position.
		Phone.pressUntil("somewhere else", Phone.RIGHT, 10, () -> ZhouYuMID.hero.x >= 120);
		GameScreen left = GameScreen.instance;

		Phone.systemMenu(5);
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(36);
		Phone.press(Phone.SOFT_LEFT);
		Phone.await("the title", () -> Phone.scene() instanceof MenuScreen && MenuScreen.state == 3);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.await("the save list", () -> MenuScreen.state == 7);
		Field labels = MenuScreen.class.getDeclaredField("saveLabels");
		labels.setAccessible(true);
		// Each test class runs in a fresh JVM, so this save is the only one listed.
		assertEquals(1, ((Vector) labels.get(Phone.scene())).size());
		Phone.press(Phone.FIRE);
		Phone.await("the game", () -> Phone.scene() instanceof GameScreen && GameScreen.screenState == 1);
		assertNotSame(left, GameScreen.instance);
		assertEquals(saved, Phone.gameState());
	}
}
