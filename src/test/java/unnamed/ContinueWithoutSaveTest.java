/*
 * From the title, one DOWN puts the cursor on 继续游戏; with no save in this JVM's record stores, FIRE
 * must reach state 28 and run the start script, as a new game does.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** 继续游戏 with no save in the record stores starts a new game. */
public class ContinueWithoutSaveTest {
	@Test
	public void continueWithNoSaveStartsTheStory() throws Exception {
		Phone.start();
		Phone.press(Phone.DOWN);
		Field cursor = MainMenuScreen.class.getDeclaredField("menuIndex");
		cursor.setAccessible(true);
		assertEquals(1, cursor.getInt(Phone.scene()));
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(28);
		assertTrue(Phone.scene() instanceof GameScreen);
		assertEquals("/script/start.txt", ScriptRunner.scriptName);
	}
}
