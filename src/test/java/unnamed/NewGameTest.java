/*
 * A new game from the title must run start.txt on town.map, 480 wide, with the hero at x 56 and 孙策
 * on the map, and the story must then reach screen state 35.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.handinfo.zhou.mid.ZhouYuMID;

/** 新游戏: the title starts the story script on the first map. */
public class NewGameTest {
	@Test
	public void aNewGameRunsTheFirstScriptOnTheTownMap() {
		Phone.newGame();
		assertTrue(Phone.scene() instanceof GameScreen);
		assertEquals("/script/start.txt", ScriptRunner.scriptName);
		assertEquals("/map/town.map", ScriptRunner.mapFile);
		assertNotNull(ZhouYuMID.map);
		assertEquals(480, ZhouYuMID.map.mapWidth);
		assertEquals(56, ZhouYuMID.hero.x);
		assertNotNull(GameScreen.findEntry("孙策"));
		Phone.playStoryUntil(35);
		assertEquals(35, GameScreen.screenState);
	}
}
