/*
 * Enters the story battle once for the whole class, then runs two tests in name order: fleeing
 * first, while the hero can still act, then losing, which ends on the title menu with no
 * GameScreen left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.handinfo.zhou.mid.ZhouYuMID;

/** The field's question answered yes: the scripted battle with 黄巾头目 (fightBoss), lost. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryBattleTest {
	/**
	 * Both tests share this one battle, so the flee test must run before the loss ends it.
	 */
	@BeforeClass
	public static void enterBattle() {
		Phone.toField(true);
		assertEquals("黄巾头目", ((Unit) ((java.util.Vector) Phone.field(GameScreen.instance.scene, "enemies")).elementAt(0)).name);
	}

	@Test
	public void a_aStoryBattleCannotBeFled() {
		Phone.chooseAction(1); // 逃跑: refused, and the turn is spent
		assertEquals(17, GameScreen.screenState);
		assertTrue(((Boolean) Phone.field(GameScreen.instance.scene, "enemyTurn")).booleanValue()); // the enemies' turn
		// Reaching the hero's next turn still on screen 17 shows the battle went on instead of
		// ending in flight.
		Phone.awaitHeroTurn();
		assertEquals(17, GameScreen.screenState);
	}

	@Test
	public void b_aLostBattleEndsTheGameAndAnyKeyGoesToTheTitle() {
		ZhouYuMID.hero.stats.health = 1;
		ZhouYuMID.hero.stats.dodge = -1; // never dodges
		Phone.chooseAction(0);
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(32);
		Phone.press(Phone.STAR);
		Phone.await("the title menu", new Phone.Condition() {
			public boolean holds() {
				return Phone.scene() instanceof MenuScreen;
			}
		});
		assertEquals(3, MenuScreen.state);
		assertNull(GameScreen.instance);
	}
}
