package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends Scene {
	public static int screenState = 0;
	public static GameScreen instance = null;
	private Image bgImage = null;
	public BattleScreen scene = null;
	private Image panelImage = null;
	private Image borderImage;
	private Image cursorImage;
	private Image iconImage = null;
	private Image headerImage;
	private Image menuImage;
	private Image backImage;
	private static Vector cards = new Vector();
	private Vector actorList = new Vector();
	private int heroIndex = 0;
	public static boolean busy = false;
	private long frameStartTime = 0;
	private int menuIndex = 0;
	private int offsetX = 0;
	private int pageNumber = 1;
	private Vector helpLines = null;
	private int linesPerPage = 0;
	private int pageCount = 0;
	private Vector playerNames = null;
	private Vector itemList = null;
	private int heroLevel = 0;
	private int currency = 0;
	private int bagPage = 0;
	private int itemIndex = -1;
	private String[] menuItems = null;
	public static Vector itemRoster = new Vector();
	public static Vector completedIds = new Vector();
	private int selectedSkill = -1;
	private Vector skillList = new Vector();
	private Vector itemList2 = new Vector();
	private int selectedEquipTab = 0;
	private int animFrame;
	private boolean activated = false;

	/**
	 * Returns the text to show for whatever the hero touches at (x, y), but only while screenState
	 * is 1; otherwise null. A non-empty tile text wins over any sprite at the same spot.
	 */
	private String handleTileTouch(Entity hero, int x, int y) {
		byte tileId = ZhouYuMID.sceneData.map.tileAt(x, y);
		Text.init();
		String text;
		if ((text = Text.lookup(tileId)) != null) {
			if (!text.equals("")) {
				if (screenState == 1) {
					return text;
				} else {
					return null;
				}
			}
		}
		Entity sprite;
		if ((sprite = findOverlappingSprite(x, y, hero)) == null) {
			return null;
		}
		// A type 3 sprite outside Game.state 1 starts a battle instead of returning text, and the
		// method then returns null.
		if (sprite.type == 3 && Game.state != 1) {
			screenState = 30;
			frameStartTime = System.currentTimeMillis();
			((Canvas) Host.canvas).repaint();
			int c = 0;
			// A draw of 0 becomes 1, so c is from 1 to 3 as long as randomInt(4) stays below 4. c
			// is the number of enemy pairs.
			if ((c = Draw.randomInt(4)) == 0) {
				c = 1;
			}
			int[] a = { -1, -1, -1 };
			for (int i = 0; i < c; i++) {
				int r = 0;
				// Low draws are lifted to the leader's level. With level 5, any draw under 4
				// becomes 5.
				if ((r = Draw.randomInt(ZhouYuMID.sceneData.leader.stats.level + 1)) < (ZhouYuMID.sceneData.leader.stats.level - 1)) {

					r = ZhouYuMID.sceneData.leader.stats.level;
				}
				// Caps the draw at the number of completed ids, so the index made below stays
				// inside completedIds.
				if (r > completedIds.size()) {
					r = Draw.randomInt(completedIds.size());
				}
				// Turns a 1-based draw into an index: r = 3 gives 2, and 0 stays 0.
				if (r != 0) {
					a[i] = r - 1;
				} else {
					a[i] = r;
				}
			}
			((Canvas) Host.canvas).repaint();
			int[] b = { -1, -1, -1 };
			for (int i = 0; i < c; i++) {
				int r2 = 0;
				if ((r2 = Draw.randomInt(itemRoster.size())) != 0) {
					b[i] = r2 - 1;
				} else {
					b[i] = r2;
				}
			}
			((Canvas) Host.canvas).repaint();
			// Slots past c are passed as -1, so the battle gets one to three id/item pairs.
			if (c == 1) {
				scene = new BattleScreen(this, sprite, ((Integer) completedIds
						.elementAt(a[0])).intValue(),
						((Integer) itemRoster.elementAt(b[0])).intValue(), -1,
						-1, -1, -1);
			} else if (c == 2) {
				scene = new BattleScreen(this, sprite, ((Integer) completedIds
						.elementAt(a[0])).intValue(),
						((Integer) itemRoster.elementAt(b[0])).intValue(),
						((Integer) completedIds.elementAt(a[1])).intValue(),
						((Integer) itemRoster.elementAt(b[1])).intValue(), -1,
						-1);
			} else if (c == 3) {
				scene = new BattleScreen(this,
						sprite,
						((Integer) completedIds.elementAt(a[0])).intValue(),
						((Integer) itemRoster.elementAt(b[0])).intValue(),
						((Integer) completedIds.elementAt(a[1])).intValue(),
						((Integer) itemRoster.elementAt(b[1])).intValue(),
						((Integer) completedIds.elementAt(a[2])).intValue(),
						((Integer) itemRoster.elementAt(b[2])).intValue());
			}
			((Canvas) Host.canvas).repaint();
			return null;
		} else {
			if (screenState == 1) {
				return sprite.text;
			} else {
				return null;
			}
		}
	}

	/**
	 * Tests only the lower part of each sprite. The hero's box is its bottom third moved 12 px
	 * down: with height 48 it is 16 px tall and starts at y - 4. Type 2 sprites use their lower
	 * half. The index of a hit is stored in selectedSkill, and the hero itself is skipped.
	 */
	private Entity findOverlappingSprite(int x, int y, Entity hero) {
		int heroX = x - (hero.width >> 1);
		int heroY = y - hero.height / 3 + 12;
		int heroWidth = hero.width;
		int heroHeight = hero.height / 3;
		for (int i = 0; i < cards.size(); i++) {
			Entity other;
			if ((other = (Entity) cards.elementAt(i)) != hero) {
				int dx = other.x - (other.width >> 1);
				int dy = other.y - other.height / 3;
				int otherWidth = other.width;
				int otherHeight = other.height / 3;
				if (other.type == 2) {
					dy = other.y - other.height / 2;
					otherHeight = other.height / 2;
				}
				if (Draw.rectsOverlap(heroX, heroY, heroWidth,
						heroHeight, dx, dy, otherWidth, otherHeight)) {
					selectedSkill = i;
					return other;
				}
			}
		}
		return null;
	}

	/**
	 * Keys 11/13 move up and stop at 0, while 12/14 move down and wrap to 0 after the last entry
	 * of treasureNames.
	 */
	private void onSubMenuKey(int keyCode) {
		switch (keyCode) {
		case 11:
		case 13:
			if (menuIndex > 0) {
				menuIndex--;
			}
			break;
		case 12:
		case 14:
			if (menuIndex == GameData.treasureNames.length - 1) {
				menuIndex = 0;

			} else if (menuIndex < GameData.treasureNames.length - 1) {
				menuIndex++;

			}
			break;
		case 17:
			screenState = 1;
			releaseImages2();
			break;
		case 15:
		case 16:
			if (menuIndex == 0) {
				showTimedNotice("\u7a0d\u540e\u5f00\u901a\uff0c\u656c\u8bf7\u5173\u6ce8\uff01", 2000);
			} else if (menuIndex == 1) {

				// A null list of names becomes empty. itemList is reused, not replaced, and gets
				// record 6 of each "hi"+name store. Record 6 is the slot onSaveKey writes the
				// device id bytes to.
				playerNames = RecordStorage.listNames();

				if (itemList == null) {
					itemList = new Vector();
				} else {
					itemList.removeAllElements();
				}
				if (playerNames == null) {
					playerNames = new Vector();

				}
				// Names without a record 6 add nothing, so itemList can be shorter than
				// playerNames.
				for (int i = 0; i < playerNames.size(); i++) {
					if (RecordStorage.readRecord("hi"
							+ (String) playerNames.elementAt(i), 6) != null) {
						String info = new String(RecordStorage.readRecord("hi"
								+ (String) playerNames.elementAt(i), 6));
						itemList.addElement(info);
					}

				}

				costState = 0;
				screenState = 20;
			} else if (menuIndex == 2) {

				playerNames = RecordStorage.listNames();
				// State 34 needs at least one save; state 20 above is entered even with none.
				if (playerNames == null || playerNames.size() <= 0) {
					showTimedNotice("\u76ee\u524d\u6ca1\u6709\u6e38\u620f\u5b58\u6863\uff01", 2000);
				} else {

					if (itemList == null) {
						itemList = new Vector();
					} else {
						itemList.removeAllElements();
					}
					if (playerNames == null) {
						playerNames = new Vector();
					}
					for (int i = 0; i < playerNames.size(); i++) {
						if (RecordStorage.readRecord("hi"
								+ (String) playerNames.elementAt(i), 6) != null) {
							String info = new String(RecordStorage
									.readRecord(
											"hi"
													+ (String) playerNames.elementAt(i),
											6));
							itemList.addElement(info);
						}

					}
					costState = 0;
					screenState = 34;
				}
			} else if (menuIndex == 3) {

				screenState = 22;

			} else if (menuIndex == 4) {
				helpLines = Draw.wrapText(
								"1\u3001\u89d2\u8272\u79fb\u52a8\u4e0e\u4ea4\u4e92\u4f7f\u7528\u4e0a\u4e0b\u5de6\u53f3\u65b9\u5411\u952e\u62162\u30014\u30016\u30018\u6570\u5b57\u952e\u79fb\u52a8\u4e3b\u89d2\uff1b\u5f53\u73a9\u5bb6\u63a7\u5236\u4e3b\u89d2\u7ad9\u5728NPC\u3001\u5b9d\u7bb1\u70b9\u524d\u9762\u65f6\uff0c\u53ef\u6309\u4e0b\u2018\u786e\u5b9a\u2019\uff08\u2018OK\u2019\uff09\u952e\u6216\u6570\u5b575\u952e\uff0c\u4e0e\u6240\u9762\u5bf9\u7684\u4eba\u7269\u3001\u7269\u4f53\u53d1\u751f\u4ea4\u4e92\u6216\u6eda\u5c4f\u89c2\u770b\u5bf9\u767d\u3002"
										+ "\n2\u3001\u6218\u6597\u72b6\u6001\u6309\u952e\u6e38\u620f\u7684\u6218\u6597\u65b9\u5f0f\u4e3a\u56de\u5408\u5236\u6218\u6597\uff0c\u5728\u6218\u6597\u4e2d\u53ef\u4ee5\u6267\u884c\u7684\u64cd\u4f5c\uff1a\uff081\uff09\u7269\u7406\u653b\u51fb\uff1b\uff082\uff09\u6280\u80fd\u653b\u51fb\uff1b\uff083\uff09\u9053\u5177\u4f7f\u7528\uff1b\uff084\uff09\u6218\u6597\u5546\u5e97\uff1b\uff085\uff09\u9003\u8dd1\u3002"
										+ "\n3\u3001\u8d2d\u4e70\u7269\u54c1\u5148\u4e0e\u76f8\u5173\u5546\u5e97NPC\u53d1\u751f\u4ea4\u4e92\uff0c\u51fa\u73b0\u5546\u5e97\u8d2d\u4e70\u754c\u9762\u540e\u786e\u5b9a\uff08OK\uff09\u952e\u6570\u5b575\u952e\u8fdb\u884c\u8d2d\u4e70\u3002",
								(char) 10, Config.lineChars * Scene.font.stringWidth("\u54c8"));
				// With fontSize 16 this gives 9 lines per page; 20 wrapped lines then give 2 + 1 =
				// 3 pages.
				this.linesPerPage = 159 / GameData.lineHeight;
				pageCount = helpLines.size() / linesPerPage
						+ (helpLines.size() % linesPerPage > 0 ? 1 : 0);
				pageNumber = 1;
				screenState = 23;
			} else if (menuIndex == 5) {
				screenState = 36;
			}
		}
	}

	/**
	 * costState toggles between 0 and 1 and picks the save slot.
	 */
	private void onSaveKey(int keyCode) {
		switch (keyCode) {
		case 11:
		case 13:
			if (costState > 0) {
				costState--;
			}
			break;
		case 12:
		case 14:
			if (costState < 1) {
				costState++;
			} else if (costState == 1) {
				costState = 0;
			}
			break;
		case 17:
			screenState = 18;
			releaseImages2();
			break;
		case 15:
		case 16:
			// Every section is serialized before any old store is deleted, so an exception here
			// leaves the existing save untouched.
			byte[] a = serialize();

			byte[] shopdata = ShopStore.getInstance().serialize();
			SkillStore.getInstance();
			byte[] skilldata = SkillStore.serialize();
			ItemStore.getInstance();
			byte[] itemdata = ItemStore.serialize();
			byte[] lvdata = MenuController.serialize();

			String key = null;

			// A slot that matches an existing name deletes that store and rewrites it under the
			// same key. Any other slot gets a new key with suffix costState + 2, so slot 1 with
			// one save ends in 3.
			if (costState < playerNames.size()) {

				key = "hi" + (String) playerNames.elementAt(costState);
				try {
					RecordStore.deleteRecordStore(key);
				} catch (Exception e) {
					System.out.println("\u5220\u9664\u51fa\u9519\u3002\u3002\u3002");
				}
			} else {

				key = "hi" + "\u65b0\u5b58\u6863" + (costState + 2);
			}

			String id = Draw.currentTimestamp();

			byte[] utfmunes = id.getBytes();
			// Records 1 to 5 hold game, shop, skill, item and level data, and record 6 holds the
			// device id. Success is reported from the record 6 write alone.
			RecordStorage.writeRecord(key, a, 1);

			RecordStorage.writeRecord(key, shopdata, 2);

			RecordStorage.writeRecord(key, skilldata, 3);

			RecordStorage.writeRecord(key, itemdata, 4);

			RecordStorage.writeRecord(key, lvdata, 5);

			boolean a1 = RecordStorage.writeRecord(key, utfmunes, 6);

			// The activation flag goes into its own store on every save. A failure there is only
			// logged and does not change the message shown.
			try {
				ByteArrayOutputStream dos = new ByteArrayOutputStream();
				DataOutputStream output = new DataOutputStream(dos);

				output.writeBoolean(activated);
				byte[] playinfo = dos.toByteArray();
				RecordStorage.writeRecord("jihuo", playinfo, 1);
				dos.close();
				output.close();
			} catch (Exception e) {
				System.err.println("\u83b7\u53d6gameInfo\u6570\u7ec4\u65f6\u51fa\u9519" + e.toString());

			}
			screenState = 18;
			if (a1) {
				showTimedNotice("\u6e38\u620f\u4fdd\u5b58\u6210\u529f\uff01", 2000);
			} else {
				showTimedNotice("\u6e38\u620f\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01", 2000);
			}
			break;
		}
	}

	private int costState = 0;

	/**
	 * Key 16 hands control to ExitDialog and clears the static instance; key 17 goes back to state
	 * 18.
	 */
	private void onExitKey(int keyCode) {
		if (keyCode == 16) {
			ExitDialog dialog = new ExitDialog(this);
			ZhouYuMID.screenManager.setScreen(dialog);
			instance = null;
		} else if (keyCode == 17) {
			screenState = 18;
		}
	}

	private int columnWidth = 0;
	private int flashTimer = 0;
	private int hitCount = 0;

	/**
	 * columnWidth is used as the tab index. Key 13 stops at 0, and key 14 wraps.
	 */
	private void onMainMenuKey(int keyCode) {
		switch (keyCode) {
		case 13:
			if (columnWidth > 0) {
				columnWidth--;
			}
			break;
		case 14:
			if (columnWidth == GameData.statusTabs.length - 1) {
				columnWidth = 0;

			} else if (columnWidth < GameData.statusTabs.length - 1) {
				columnWidth++;

			}
			break;
		case 17:
			screenState = 1;
			releaseImages2();
			break;
		case 15:
		case 16:
			// Tabs are matched by label, not position, so reordering statusTabs keeps each action
			// tied to its label.
			if (GameData.statusTabs[columnWidth].equals("\u72b6\u6001")) {

				// currency, flashTimer and heroLevel are reused here for the hero's experience,
				// defense and the experience needed for the next level.
				currency = ((Hero) actorList.elementAt(heroIndex)).baseExperience;
				flashTimer = ((Hero) actorList.elementAt(heroIndex)).baseDefense;
				heroLevel = ((Hero) actorList.elementAt(heroIndex))
						.experienceAt(((Hero) actorList.elementAt(heroIndex)).stats.level + 1);
				screenState = 6;
			} else if (GameData.statusTabs[columnWidth].equals("\u5305\u88f9")) {

				ItemStore.getInstance();
				itemList2 = ItemStore.getItems(bagPage);
				itemIndex = -1;
				screenState = 12;
			} else if (GameData.statusTabs[columnWidth].equals("\u88c5\u5907")) {

				screenState = 7;
			} else if (GameData.statusTabs[columnWidth].equals("\u6280\u80fd")) {

				SkillStore.getInstance();
				skillList = SkillStore.getSkills(hitCount);
				screenState = 16;
			} else if (GameData.statusTabs[columnWidth].equals("\u961f\u5217")) {

				screenState = 25;
			} else if (GameData.statusTabs[columnWidth].equals("\u4efb\u52a1")) {

				screenState = 24;
			}
			break;
		}
	}

	/**
	 * Key 11 stops at the first hero and key 12 wraps; onRoleKeyAlt wraps both ways.
	 */
	private void onRoleKey(int keyCode) {
		switch (keyCode) {
		case 11:
			if (heroIndex > 0) {
				heroIndex--;
			}
			break;
		case 12:
			if (heroIndex == actorList.size() - 1) {
				heroIndex = 0;

			} else if (heroIndex < actorList.size() - 1) {
				heroIndex++;
			}
			break;

		case 16:
			screenState = 5;
			break;
		case 17:
			screenState = 4;
			releaseImages2();
			bgImage = null;
			break;
		}
		// Reloads the portrait and the shown stats after any hero change. A roleType outside 0 to
		// 3 keeps the previous image.
		if (keyCode == 11 || keyCode == 12) {
			Hero hero = (Hero) actorList.elementAt(heroIndex);
			if (hero.roleType == 0) {
				bgImage = Draw.loadCachedImage("/role/role1.png");
			} else if (hero.roleType == 1) {
				bgImage = Draw.loadCachedImage("/role/role2.png");
			} else if (hero.roleType == 2) {
				bgImage = Draw.loadCachedImage("/role/role3.png");
			} else if (hero.roleType == 3) {
				bgImage = Draw.loadCachedImage("/role/role4.png");
			}
			currency = hero.baseExperience;
			flashTimer = hero.baseDefense;
			heroLevel = hero.experienceAt(hero.stats.level + 1);
		}
	}

	private void onRoleKeyAlt(int keyCode) {
		switch (keyCode) {
		case 11:
			if (heroIndex > 0) {
				heroIndex--;

			} else if (heroIndex == 0) {
				heroIndex = actorList.size() - 1;
			}
			break;
		case 12:
			if (heroIndex == actorList.size() - 1) {
				heroIndex = 0;

			} else if (heroIndex < actorList.size() - 1) {
				heroIndex++;
			}
			break;
		case 17:
			screenState = 6;
			break;
		}
		if (keyCode == 11 || keyCode == 12) {
			Hero hero = (Hero) actorList.elementAt(heroIndex);
			if (hero.roleType == 0) {
				bgImage = Draw.loadCachedImage("/role/role1.png");
			} else if (hero.roleType == 1) {
				bgImage = Draw.loadCachedImage("/role/role2.png");
			} else if (hero.roleType == 2) {
				bgImage = Draw.loadCachedImage("/role/role3.png");
			} else if (hero.roleType == 3) {
				bgImage = Draw.loadCachedImage("/role/role4.png");
			}
			currency = hero.baseExperience;
			flashTimer = hero.baseDefense;
			heroLevel = hero.experienceAt(hero.stats.level + 1);
		}
	}

	private void onEquipKey(int keyCode) {
		switch (keyCode) {

		// Keys 10 and 12 both move to the next hero with wrap.
		case 10:
			if (heroIndex == actorList.size() - 1) {
				heroIndex = 0;

			} else {
				heroIndex++;
			}
			break;
		case 11:
			if (heroIndex > 0) {
				heroIndex--;

			} else if (heroIndex == 0) {
				heroIndex = actorList.size() - 1;
			}
			break;
		case 12:
			if (heroIndex == actorList.size() - 1) {
				heroIndex = 0;

			} else {
				heroIndex++;
			}
			break;

		case 13:
			if (selectedEquipTab > 0) {
				selectedEquipTab--;

			}
			break;

		case 14:
			if (selectedEquipTab == GameData.equipSlots.length - 1) {
				selectedEquipTab = 0;
			} else if (selectedEquipTab < GameData.equipSlots.length - 1) {
				selectedEquipTab++;
			}
			break;
		case 16:
		case 15:
			menuItems = GameData.itemActions;
			screenState = 8;
			break;

		case 17:
			screenState = 4;
			releaseImages2();
			bgImage = null;
			break;
		// For each of slots 0 to 4, fits the item found for the hero's role, slot and level. Any
		// item already in that slot gets applyItemStats mode 2 and a store removal before the new
		// one gets mode 1. The entity is then replaced and the new item added to the store. Slots
		// with no match stay as they are.
		case 18:

			Hero hero = (Hero) actorList.elementAt(heroIndex);
			Item item;

			if ((item = ItemStore.getInstance().findItem(hero.roleType, 0,
					hero.stats.level)) != null) {

				if (hero.skills[0] != null) {
					applyItemStats(hero, hero.skills[0], 2);
					ItemStore.getInstance().removeItem(
							(hero.skills[0].itemId),
							(hero.skills[0].slotType), 1);
				}
				applyItemStats(hero, item, 1);

				hero.skills[0] = item;

				replaceEntity(hero);
				ItemStore.getInstance().addItem(item.itemId, item.slotType, 1);
			}
			if ((item = ItemStore.getInstance().findItem(hero.roleType, 1,
					hero.stats.level)) != null) {

				if (hero.skills[1] != null) {
					applyItemStats(hero, hero.skills[1], 2);
					ItemStore.getInstance().removeItem(
							(hero.skills[1].itemId),
							(hero.skills[1].slotType), 1);
				}
				applyItemStats(hero, item, 1);

				hero.skills[1] = item;

				replaceEntity(hero);
				ItemStore.getInstance().addItem(item.itemId, item.slotType, 1);
			}
			if ((item = ItemStore.getInstance().findItem(hero.roleType, 2,
					hero.stats.level)) != null) {

				if (hero.skills[2] != null) {
					applyItemStats(hero, hero.skills[2], 2);
					ItemStore.getInstance().removeItem(
							(hero.skills[2].itemId),
							(hero.skills[2].slotType), 1);
				}
				applyItemStats(hero, item, 1);

				hero.skills[2] = item;

				replaceEntity(hero);
				ItemStore.getInstance().addItem(item.itemId, item.slotType, 1);
			}
			if ((item = ItemStore.getInstance().findItem(hero.roleType, 3,
					hero.stats.level)) != null) {

				if (hero.skills[3] != null) {
					applyItemStats(hero, hero.skills[3], 2);
					ItemStore.getInstance().removeItem(
							(hero.skills[3].itemId),
							(hero.skills[3].slotType), 1);
				}
				applyItemStats(hero, item, 1);

				hero.skills[3] = item;

				replaceEntity(hero);
				ItemStore.getInstance().addItem(item.itemId, item.slotType, 1);
			}
			if ((item = ItemStore.getInstance().findItem(hero.roleType, 4,
					hero.stats.level)) != null) {

				if (hero.skills[4] != null) {
					applyItemStats(hero, hero.skills[4], 2);
					ItemStore.getInstance().removeItem(
							(hero.skills[4].itemId),
							(hero.skills[4].slotType), 1);
				}
				applyItemStats(hero, item, 1);

				hero.skills[4] = item;

				replaceEntity(hero);
				ItemStore.getInstance().addItem(item.itemId, item.slotType, 1);
			}
			break;
		}
		// Only hero changes reload the portrait here; stats are not refreshed.
		if (keyCode == 10 || keyCode == 11 || keyCode == 12) {
			Entity hero = (Hero) actorList.elementAt(heroIndex);
			if (hero.roleType == 0) {
				bgImage = Draw.loadCachedImage("/role/role1.png");
			} else if (hero.roleType == 1) {
				bgImage = Draw.loadCachedImage("/role/role2.png");
			} else if (hero.roleType == 2) {
				bgImage = Draw.loadCachedImage("/role/role3.png");
			} else if (hero.roleType == 3) {
				bgImage = Draw.loadCachedImage("/role/role4.png");
			}

		}
	}

}
