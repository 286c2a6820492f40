package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import com.handinfo.zhou.mid.ZhouYuMID;

/** 技能: 领悟 (upgrade, once wise enough), 传授 (teach another hero) and 忘却 (forget). */
public class SkillsTest {
	private static String skills(int hero) {
		Vector known = SkillManager.findByOwner(hero);
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < known.size(); i++) {
			ItemEntry skill = (ItemEntry) known.elementAt(i);
			names.append(skill.getName()).append(skill.level).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void skillsAreUpgradedTaughtAndForgotten() {
		Phone.toTown();
		Phone.keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.awaitScreen(16);
		Phone.draw();
		assertEquals("惊鸿一枪1 妙手回春1", skills(0));
		Phone.keys(Phone.DOWN, Phone.FIRE); // 领悟 忘却 传授 返回
		Phone.awaitScreen(15);
		Phone.draw();
		Phone.keys(Phone.FIRE);
		assertTrue(Phone.notice().contains("智慧"));
		ZhouYuMID.hero.stats.wisdom = 2; // as a book would
		Phone.keys(Phone.FIRE, Phone.FIRE);
		assertTrue(Phone.notice().contains("升级成功"));
		assertEquals("妙手回春1 惊鸿一枪2", skills(0));

		Phone.keys(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE); // 传授 妙手回春, then the hero picker
		Phone.draw();
		Phone.keys(Phone.DOWN, Phone.FIRE); // 孙策
		Phone.notice();
		assertEquals("妙手回春1", skills(3));

		Phone.keys(Phone.DOWN, Phone.FIRE, Phone.UP, Phone.FIRE); // 忘却 妙手回春
		assertEquals("惊鸿一枪2", skills(0));

		SkillManager.getInstance().addSkill(0, 52); // 妙手回春 again, as a book would teach it
		Phone.keys(Phone.UP, Phone.LEFT, Phone.DOWN, Phone.RIGHT, Phone.FIRE, Phone.FIRE); // 忘却 the last entry
		Phone.keys(Phone.FIRE, Phone.FIRE); // 忘却 again: the list's new last entry
		assertEquals("", skills(0));
		Phone.keys(Phone.SOFT_RIGHT);
		Phone.awaitScreen(4);
	}
}
