package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.handinfo.zhou.mid.ZhouYuMID;

/** 保存游戏 then 读取进度: the slot brings back the game as it was saved. */
public class SaveGameTest {
	@Test
	public void aSavedSlotLoadsBackWhatWasPlayedSince() {
		Phone.newGame();
		Phone.playStoryUntil(35);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitScreen(1);
		Phone.pressUntil("the road east", Phone.DOWN, 10, () -> ZhouYuMID.hero.y >= 104);
		Phone.pressUntil("the wall", Phone.RIGHT, 20, () -> ZhouYuMID.hero.x >= 152);
		String saved = Phone.gameState();
		Phone.saveGame();

		// Play on: sound on (声音设置, 开), then down to the chest and open it.
		Phone.systemMenu(3);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitScreen(1);
		Phone.pressUntil("the chest's row", Phone.DOWN, 20, () -> ZhouYuMID.hero.y >= 200);
		Phone.pressUntil("the chest", Phone.RIGHT, 10, () -> ZhouYuMID.hero.x >= 176);
		Phone.press(Phone.FIRE);
		Phone.pressUntil("the map", Phone.FIRE, 3, () -> GameScreen.screenState == 1);
		assertFalse(saved.equals(Phone.gameState()));

		Phone.systemMenu(2);
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(34);
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(1);
		assertEquals(saved, Phone.gameState());
	}
}
