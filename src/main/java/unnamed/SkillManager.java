/*
 * Keeps one list of learned skills shared by all callers, each entry tagged with an owner and a
 * skill index, and saves or restores it as bytes. The list lives in a static field created by the
 * private constructor, so getInstance must run before any static query, add or save method, or
 * they meet a null list. addSkill and fromBytes both go through insertSkill, which ignores a
 * repeat of the same owner and index and refuses a thirteenth skill per owner with an on-screen
 * notice. toBytes and fromBytes share one layout of big-endian ints.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class SkillManager {
	private static Vector skills = null;
	private static SkillManager instance = null;

	/**
	 * Each construction replaces the shared list, but getInstance constructs only once.
	 */
	private SkillManager() {
		skills = new Vector();
	}

	public static SkillManager getInstance() {
		if (instance == null) {
			instance = new SkillManager();
		}
		return instance;
	}

	public static Vector findByOwnerAndGroup(int owner, int group) {
		Vector result = new Vector();
		int count = skills.size();
		for (int i = 0; i < count; i++) {
			ItemEntry skill = (ItemEntry) skills.elementAt(i);
			// The group comes from GameData.skillGroups looked up by the entry's index, not from
			// the entry itself.
			if (skill.owner == owner && GameData.skillGroups[skill.index] == group) {
				result.addElement(skill);
			}
		}
		return result;
	}

	public static Vector findByOwner(int owner) {
		Vector result = new Vector();
		int count = skills.size();
		for (int i = 0; i < count; i++) {
			ItemEntry skill = (ItemEntry) skills.elementAt(i);
			if (skill.owner == owner) {
				result.addElement(skill);
			}
		}
		return result;
	}

	public final void addSkill(int owner, int index) {
		// The starting level is taken from GameData.skillLevels for that index.
		insertSkill(owner, index, GameData.skillLevels[index]);
	}

	private void insertSkill(int owner, int index, int level) {
		ItemEntry existing;
		if ((existing = findSkill(owner, index)) == null) {
			// At 12 skills for this owner nothing is added and a notice is shown for 2000 ms.
			if (findByOwner(owner).size() < 12) {
				ItemEntry skill = new ItemEntry(index, owner);
				skill.level = level;
				skills.addElement(skill);
			} else {
				GameScreen.instance.showTimedNotice("您的技能数量已经达到12个上限,请忘掉一些技能", 2000);
			}
		}
	}

	public final void removeSkill(int owner, int index) {
		ItemEntry existing;
		if ((existing = findSkill(owner, index)) == null) {
			return;
		}
		skills.removeElement(existing);
	}

	private static ItemEntry findSkill(int owner, int index) {
		int count = skills.size();
		for (int i = 0; i < count; i++) {
			ItemEntry skill = (ItemEntry) skills.elementAt(i);
			if (skill.index == index && skill.owner == owner) {
				return skill;
			}
		}
		return null;
	}

	/** 先写技能数量，再为每条技能依次写入 owner、index、level。 */
	public static byte[] toBytes() {
		byte[] result = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// Layout is one count int then 12 bytes per skill, so 3 skills take 4 + 36 = 40 bytes;
			// on an exception null is returned.
			dos.writeInt(skills.size());
			int count = skills.size();
			for (int i = 0; i < count; i++) {
				ItemEntry skill = (ItemEntry) skills.elementAt(i);
				dos.writeInt(skill.owner);
				dos.writeInt(skill.index);
				dos.writeInt(skill.level);
			}
			result = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("读取技能出错 ").append(e.toString()).toString());
			e.printStackTrace();
		}
		return result;
	}

	public final void fromBytes(byte[] data) {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			int count = dis.readInt();
			// The list is cleared only after the count is read, so a read failure partway leaves
			// the skills read so far in place.
			skills.removeAllElements();
			for (int i = 0; i < count; i++) {
				// Java evaluates arguments left to right, so the three ints are read as owner,
				// index, level, matching the order toBytes writes.
				insertSkill(dis.readInt(), dis.readInt(), dis.readInt());
			}
			dis.close();
			bais.close();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("恢复技能出错 ").append(e.toString()).toString());
			e.printStackTrace();
		}
	}

	public static void clearAll() {
		skills.removeAllElements();
	}
}
