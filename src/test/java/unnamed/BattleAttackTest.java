package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.handinfo.zhou.mid.ZhouYuMID;

/**
 * One encounter on the field, played in order: the enemies' turn, an attack on a chosen target to
 * its death, then the victory. The enemies (黄巾兵, 1 to 3 of them) have 90 HP and defense 55
 * against 周瑜's attack 100, and hit his defense 100 with attack 105.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleAttackTest {
	private static Hero zhouYu;

	@BeforeClass
	public static void enterBattle() {
		Phone.toField(false);
		zhouYu = ZhouYuMID.hero;
		zhouYu.stats.exp = 40; // as after an earlier win: this one brings the level-up
		Phone.walkInto("鬼火1");
		Phone.awaitHeroTurn();
	}

	private static Vector enemies() {
		return (Vector) Phone.field(GameScreen.instance.scene, "enemies");
	}

	private static Unit enemy(int i) {
		return (Unit) enemies().elementAt(i);
	}

	/** 普通攻击 on enemy target, chosen in the target list. */
	private static void attack(final int target) {
		Phone.chooseAction(0);
		assertEquals(2, Phone.battlePhase());
		Phone.pressUntil("the target", Phone.DOWN, 3, new Phone.Condition() {
			public boolean holds() {
				return ((Integer) Phone.field(GameScreen.instance.scene, "targetIndex")).intValue() == target;
			}
		});
		Phone.press(Phone.FIRE);
	}

	@Test
	public void a_theEnemiesAnswerEachHeroTurnOneHitEach() {
		zhouYu.stats.dodge = -1; // never dodges
		int living = enemies().size();
		int health = zhouYu.stats.health;
		attack(0);
		Phone.await("the enemies' turn", new Phone.Condition() {
			public boolean holds() {
				return ((Boolean) Phone.field(GameScreen.instance.scene, "enemyTurn")).booleanValue();
			}
		});
		Phone.awaitHeroTurn();
		int lost = health - zhouYu.stats.health;
		assertTrue("lost " + lost + " to " + living, lost >= 5 * living && lost <= 7 * living);
		assertFalse(zhouYu.acted);
		for (int i = 0; i < living; i++) {
			assertFalse(enemy(i).acted);
		}
	}

	@Test
	public void b_anAttackHitsTheChosenTargetCritsAndKillsIt() {
		zhouYu.stats.crit = 100; // every blow a critical one
		final int target = enemies().size() - 1;
		int[] before = new int[enemies().size()];
		for (int i = 0; i < before.length; i++) {
			before[i] = enemy(i).hp;
		}
		attack(target);
		Phone.await("the blow", new Phone.Condition() {
			public boolean holds() {
				return Phone.battlePhase() != 4 || ((Boolean) Phone.field(GameScreen.instance.scene, "enemyTurn")).booleanValue();
			}
		});
		int damage = before[target] - enemy(target).hp;
		assertTrue("damage " + damage, damage == (100 - 55) * 15 / 10 || damage == 0); // or it dodged
		for (int i = 0; i < before.length; i++) {
			if (i != target) {
				assertEquals(before[i], enemy(i).hp);
			}
		}
		while (enemy(target).hp > 0) {
			Phone.awaitHeroTurn();
			attack(target);
			Phone.await("the blow", new Phone.Condition() {
				public boolean holds() {
					return Phone.battlePhase() != 4 || ((Boolean) Phone.field(GameScreen.instance.scene, "enemyTurn")).booleanValue() || enemy(target).hp <= 0;
				}
			});
		}
		// the death animation plays out and the battle goes on past it
		Phone.await("the battle after the death", new Phone.Condition() {
			public boolean holds() {
				return Phone.battlePhase() != 4 || ((Boolean) Phone.field(GameScreen.instance.scene, "enemyTurn")).booleanValue();
			}
		});
	}

	@Test
	public void c_aVictoryRewardsLevelsUpAndEndsOnTheMap() {
		final int n = enemies().size();
		Phone.Condition turnOrVictory = new Phone.Condition() {
			public boolean holds() {
				return Phone.battlePhase() >= 10 || Phone.battlePhase() == 3 && !((Boolean) Phone.field(GameScreen.instance.scene, "enemyTurn")).booleanValue();
			}
		};
		for (Phone.await("a turn", turnOrVictory); Phone.battlePhase() == 3; Phone.await("a turn", turnOrVictory)) {
			int i = 0;
			while (enemy(i).hp <= 0) {
				i++;
			}
			attack(i);
		}
		Phone.await("the victory", new Phone.Condition() {
			public boolean holds() {
				return Phone.battlePhase() == 10;
			}
		});
		assertEquals(20 * n, zhouYu.stats.gold);
		assertEquals(2, zhouYu.stats.level);
		assertEquals(40 + 30 * 2 * n - 100, zhouYu.stats.exp);
		assertEquals(121, zhouYu.stats.health); // refilled to the level's new maximum
		assertEquals(3 + n, ((SkillView) Battle.getItemsByType(1).elementAt(0)).count); // 金创药 dropped
		assertEquals(1 + n, ((SkillView) Battle.getItemsByType(2).elementAt(0)).count); // 孙子兵法 dropped
		Phone.press(Phone.FIRE);
		Phone.awaitScreen(1);
		assertNull(GameScreen.findEntry("鬼火1"));
	}
}
