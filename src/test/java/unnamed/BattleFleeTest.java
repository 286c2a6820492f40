package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.handinfo.zhou.mid.ZhouYuMID;

/** 逃跑 from an encounter on the field: refused by chance (the turn spent), else back to the map. */
public class BattleFleeTest {
	@Test
	public void fleeingWorksBySomeChanceAndLeavesTheEncounter() {
		Phone.toField(false);
		Phone.walkInto("鬼火1");
		ZhouYuMID.hero.stats.health = 9999; // to outlast the enemies' turns
		int tries = 0;
		while (GameScreen.screenState == 17 && tries < 60) {
			Phone.chooseAction(1);
			tries++;
		}
		Phone.awaitScreen(1);
		assertTrue(ZhouYuMID.hero.stats.health < 9999 || tries == 1); // each failed try let the enemies act
		assertNotNull(GameScreen.findEntry("鬼火1"));
	}
}
