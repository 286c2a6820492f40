package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;
import java.util.Vector;
import javax.microedition.lcdui.Image;

// Key handling for the menus, item and skill lists, equipment, party selection, shop and dialog states.
public final class GameScreen extends Scene {
	/**
	 * Every handler moves between screens by assigning this shared value.
	 */
	public static int screenState = 0;
	public static GameScreen instance;
	private Image menuImage = null;
	private Image frameImage = null;
	private Image iconImage;
	private Image arrowImage = null;
	private Image faceImage;
	private Image tabImage;
	private Vector actors = new Vector<>();
	private int selectedMember = 0;
	/**
	 * Actions that the menu does not carry out itself set this flag and store the chosen menu text
	 * in actionLabel, for other code to act on.
	 */
	private static boolean actionPending = false;
	private static String actionLabel = "";
	private String statusText = "";
	private int menuOffset = 0;
	private int listOffset = 0;
	private int pageIndex = 0;
	/**
	 * -1 means the category tabs have the focus. The same holds for lastTargetIndex in the skill
	 * list.
	 */
	private int itemIndex = -1;
	/**
	 * In the skill screens this holds the current skill tab.
	 */
	private int hitCount = 0;
	private int lastTargetIndex = -1;
	private int shopCategory = 0;
	private int shopIndex = 0;
	private String[] menuItems = null;
	private int menuCursor = 0;
	private Vector skillList = new Vector<>();
	private Vector itemList = new Vector<>();
	private Vector equipList = new Vector<>();
	private int selectedEquipTab = 0;
	private int selectedEquipIndex = 0;
	private int heroCursor = 0;
	private String promptText;
	private char[] textChars;
	private Vector choiceList;
	private int startX;
	private int pageCount;
	private int endX;
	private int[] charStartIndex;
	private int[] charEndIndex;
	private int[] pageLineStarts;
	private int anchorIndex;
	private int currentPage = 1;
	private int lastChoice = 0;
	private int dialogCursor = 0;
	private int bubbleMode = 1;
	private long bubbleStartTime = 0L;
	private int charsOnPage = 0;
	private int charOffset = 0;
	private int pageCharStart = 0;
	private int nextState = 0;
	private int pageLineStart = 0;
	private int pageEndLine = 0;
	private long elapsedTime = 0L;
	/**
	 * Reset to GameData.maxGold each time a new page starts.
	 */
	private int defaultValue = GameData.maxGold;
	private boolean pageDone = false;
	private int lineY = 0;

	// Handles the popup action menu; backState is the state to return to.
	private void handleMenuKey(int key, int backState) {
		switch (key) {
		case 13:
			if (this.menuCursor > 0) {
				--this.menuCursor;
				return;
			}
			break;
		case 14:
			// Moving down from the last entry wraps to the first. Moving up from the first entry
			// stays put.
			if (this.menuCursor == this.menuItems.length - 1) {
				this.menuCursor = 0;
				return;
			}
			if (this.menuCursor < this.menuItems.length - 1) {
				++this.menuCursor;
				return;
			}
			break;
		case 15: {
			String action = this.menuItems[this.menuCursor];
			switch (screenState) {
			case 8:
				if (action.equals("装备")) {
					ItemStore.getInstance();
					// The list is rebuilt for this hero's class and slot, and the index is reset
					// to 0 so it falls inside the new list.
					this.equipList = ItemStore.listForSlot(((Hero) this.actors
							.elementAt(this.selectedMember)).classId, this.selectedEquipTab);
					this.selectedEquipIndex = 0;
					screenState = 9;
					return;
				}

				if (action.equals("卸下")) {
					Hero hero = (Hero) this.actors.elementAt(this.selectedMember);
					Item item;
					if ((item = hero.equipment[this.selectedEquipTab]) != null) {
						// The bonuses are taken off before the slot is cleared, and the piece goes
						// back into the store.
						applyItemStats(hero, item, 2);
						ItemStore.getInstance().add(item.id, item.category, 1);
						hero.equipment[this.selectedEquipTab] = null;
						this.replaceEntity(hero);
					} else {
						this.showTimedNotice("您还没有装备此处的武器,无法卸下!!!", 2000);
					}

					screenState = backState;
					return;
				}

				if (action.equals("详细")) {
					Hero hero = (Hero) this.actors.elementAt(this.selectedMember);
					if (hero.equipment[this.selectedEquipTab] != null) {
						screenState = 11;
						return;
					}

					this.showTimedNotice("您还没有装备此处的武器,无法查看!!!", 2000);
					return;
				}

				if (action.equals("返回")) {
					screenState = backState;
					this.menuCursor = 0;
					return;
				}
				break;
			case 13:
				// Only acts with a chosen entry in a non-empty list. Otherwise a notice is shown
				// and the menu closes.
				if (this.itemIndex >= 0 && this.itemList.size() > 0) {
					Item item = (Item) this.itemList.elementAt(this.itemIndex);
					if (action.equals("使用")) {
						// Using, equipping and reading are only flagged here and are carried out
						// elsewhere.
						actionPending = true;
						actionLabel = action;
						screenState = backState;
					} else if (action.equals("卖出")) {
						// Selling credits the price, then removes one copy from the store.
						ZhouYuMID.instance.hero.stats.gold += item.sellPrice();
						ItemStore.getInstance().remove(item.id, item.category, 1);
						this.replaceEntity(ZhouYuMID.instance.hero);
						screenState = backState;
					} else if (action.equals("装备")) {
						actionPending = true;
						actionLabel = action;
						screenState = backState;
					} else if (action.equals("阅读")) {
						actionPending = true;
						actionLabel = action;
						screenState = backState;
					} else if (action.equals("返回")) {
						screenState = backState;
						this.menuCursor = 0;
					}

					// The list is reloaded after every action, since a sale can shrink it.
					ItemStore.getInstance();
					this.itemList = ItemStore.listByCategory(this.pageIndex);
					return;
				}

				this.showTimedNotice("您还没有选择任何物件,请选择后再进行此操作!!!", 2000);
				screenState = backState;
				return;
			case 15:
				if (action.equals("领悟")) {
					Skill skill = (Skill) this.skillList.elementAt(this.lastTargetIndex);
					// Level 3 is the highest skill level.
					if (skill.level() >= 3) {
						this.showTimedNotice("此技能已经是最高级别了,不能升级！", 2000);
						screenState = backState;
						return;
					}

					// The next id is taken as the next level of the same skill, and the upgrade is
					// accepted only if that skill keeps the same name and has a higher level. For
					// example, id 10 at level 1 upgrades to id 11 only if id 11 has the same name
					// at level 2; otherwise the "cannot upgrade" notice is shown.
					Skill nextSkill = new Skill(skill.id + 1, skill.category);
					// The wisdom needed is looked up by the new skill's id, not the current one.
					int required = StringUtil.levelRequirement[nextSkill.id];
					if (nextSkill.name().equals(skill.name()) && nextSkill.level() > skill.level()) {
						if (required > ((Hero) this.actors.elementAt(this.selectedMember)).stats.wisdom
								&& nextSkill.level() > skill.level()) {
							this.showTimedNotice("您的智慧还未满足升级条件", 2000);
							screenState = backState;
							return;
						}

						// The old skill is removed before the new one is added, so the store keeps
						// only one level of the skill.
						SkillStore.getInstance().remove(skill.category, skill.id);
						SkillStore.getInstance().add(nextSkill.category, nextSkill.id);
						this.showTimedNotice("恭喜,升级成功!", 2000);
						SkillStore.getInstance();
						this.skillList = SkillStore.listByCategory(nextSkill.category);
						screenState = backState;
						return;
					}

					this.showTimedNotice("此技能无法升级,已经是最高级了!", 2000);
					screenState = backState;
					return;
				}

				if (action.equals("忘却")) {
					Skill skill = (Skill) this.skillList.elementAt(this.lastTargetIndex);
					SkillStore.getInstance().remove(skill.category, skill.id);
					SkillStore.getInstance();
					// The reload uses the current skill tab.
					this.skillList = SkillStore.listByCategory(this.hitCount);
					screenState = backState;
					return;
				}

				if (action.equals("传授")) {
					actionPending = true;
					actionLabel = action;
					screenState = backState;
					return;
				}

				if (action.equals("返回")) {
					screenState = backState;
					this.menuCursor = 0;
				}
				break;
			default:
				break;
			}
			return;
		}
		case 17:
			screenState = backState;
			this.menuCursor = 0;
			break;
		default:
			break;
		}
	}

	private void moveItemCursor(int key) {
		switch (key) {
		case 11:
		case 13:
			if (this.selectedEquipIndex > 0) {
				--this.selectedEquipIndex;
				return;
			}
			break;
		case 12:
		case 14:
			if (this.selectedEquipIndex < this.equipList.size() - 1) {
				++this.selectedEquipIndex;
				return;
			}
			// Moving down from the last entry wraps to 0.
			if (this.selectedEquipIndex == this.equipList.size() - 1) {
				this.selectedEquipIndex = 0;
			}
			break;
		case 15:
		case 16:
			if (this.equipList != null && this.equipList.size() > 0) {
				screenState = 10;
				return;
			}
			break;
		case 17:
			screenState = 7;
			return;
		default:
			break;
		}
	}

	// mode 1 adds the item's bonuses to the hero, mode 2 takes them away again.
	private static void applyItemStats(Hero hero, Item item, int mode) {
		if (hero != null && item != null) {
			if (mode == 1) {
				hero.stats.health += item.healthBonus();
				hero.stats.mana += item.manaBonus();
				hero.stats.speed += item.speedBonus();
				hero.stats.luck += item.luckBonus();
				hero.stats.attack += item.attackBonus();
				// Only attack and defense are capped, at the hero's level values. Other stats have
				// no upper bound.
				if (hero.stats.attack > hero.attackAt(hero.stats.level)) {
					hero.stats.attack = hero.attackAt(hero.stats.level);
				}

				hero.stats.defense += item.defenseBonus();
				if (hero.stats.defense > hero.defenseAt(hero.stats.level)) {
					hero.stats.defense = hero.defenseAt(hero.stats.level);
				}

				hero.stats.morale += item.moraleBonus();
				hero.stats.wisdom += item.wisdomBonus();
			} else if (mode == 2) {
				// Removal floors each stat at 0, except wisdom. Because of the attack and defense
				// cap, unequipping can take off more than equipping added: attack 95, cap 100 and
				// bonus 10 gives 100 on equip, then 90 on removal.
				hero.stats.health -= item.healthBonus();
				if (hero.stats.health < 0) {
					hero.stats.health = 0;
				}

				hero.stats.mana -= item.manaBonus();
				if (hero.stats.mana < 0) {
					hero.stats.mana = 0;
				}

				hero.stats.speed -= item.speedBonus();
				if (hero.stats.speed < 0) {
					hero.stats.speed = 0;
				}

				hero.stats.luck -= item.luckBonus();
				if (hero.stats.luck < 0) {
					hero.stats.luck = 0;
				}

				hero.stats.attack -= item.attackBonus();
				if (hero.stats.attack < 0) {
					hero.stats.attack = 0;
				}

				hero.stats.defense -= item.defenseBonus();
				if (hero.stats.defense < 0) {
					hero.stats.defense = 0;
				}

				hero.stats.morale -= item.moraleBonus();
				if (hero.stats.morale < 0) {
					hero.stats.morale = 0;
				}

				hero.stats.wisdom -= item.wisdomBonus();
			}
		}

	}

	private void equipItem(int key) {
		switch (key) {
		case 16: {
			Hero hero = (Hero) this.actors.elementAt(this.selectedMember);
			Item item;
			// The level check runs before the null check.
			if ((item = (Item) this.equipList.elementAt(this.selectedEquipIndex)) != null
					&& item.requiredLevel() > hero.stats.level) {
				this.showTimedNotice("您的等级还没达到" + item.requiredLevel() + "等级,无法装备此物件!!!", 2000);
				screenState = 7;
				return;
			}

			if (item == null) {
				this.showTimedNotice("出错,无法装备此物件!!!", 2000);
				screenState = 7;
				return;
			}

			Item oldItem;
			// A piece already in the slot is unequipped first, with its bonuses removed and
			// returned to the store.
			if ((oldItem = hero.equipment[this.selectedEquipTab]) != null) {
				applyItemStats(hero, oldItem, 2);
				ItemStore.getInstance().add(oldItem.id, oldItem.category, 1);
			}

			applyItemStats(hero, item, 1);
			hero.equipment[this.selectedEquipTab] = item;
			ItemStore.getInstance().remove(item.id, item.category, 1);
			// Steps the index back one, clamped to 0, as the equipped piece leaves the store.
			--this.selectedEquipIndex;
			if (this.selectedEquipIndex <= 0) {
				this.selectedEquipIndex = 0;
			}

			screenState = 7;
			return;
		}
		case 17:
			screenState = 9;
			break;
		default:
			break;
		}
	}

	private void unequipItem(int key) {
		switch (key) {
		case 16: {
			Hero hero;
			Item item;
			if ((item = (hero = (Hero) this.actors.elementAt(this.selectedMember)).equipment[this.selectedEquipTab]) != null) {
				applyItemStats(hero, item, 2);
			}

			hero.equipment[this.selectedEquipTab] = null;
			ItemStore.getInstance().add(item.id, item.category, 1);
		}
		// Key 16 falls through here, so both keys end in state 7.
		case 17:
			screenState = 7;
			break;
		default:
			break;
		}
	}

	// An index of -1 means the category tabs have the focus instead of the list.
	private void moveItemListCursor(int key) {
		switch (key) {
		case 11:
			// While the tabs have focus, these keys change the tab and reload its list. The tab
			// index is clamped and does not wrap.
			if (this.itemIndex < 0) {
				if (this.pageIndex > 0) {
					--this.pageIndex;
				}

				ItemStore.getInstance();
				this.itemList = ItemStore.listByCategory(this.pageIndex);
				return;
			}
			if (this.itemIndex > 0) {
				--this.itemIndex;
				return;
			}
			break;
		case 12:
			if (this.itemIndex < 0) {
				if (this.pageIndex < GameData.bagTabs.length - 1) {
					++this.pageIndex;
				}

				ItemStore.getInstance();
				this.itemList = ItemStore.listByCategory(this.pageIndex);
				return;
			}
			if (this.itemIndex < this.itemList.size() - 1) {
				++this.itemIndex;
				return;
			}
			break;
		case 13:
			// Moves in steps of four. Going up from the first four entries gives the focus back to
			// the tabs.
			if (this.itemIndex - 4 >= 0) {
				this.itemIndex -= 4;
				return;
			}
			this.itemIndex = -1;
			return;
		case 14:
			// Moving down from the tabs enters the list only if it has entries.
			if (this.itemIndex < 0 && this.itemList.size() > 0) {
				this.itemIndex = 0;
				return;
			}
			if (this.itemIndex + 4 <= this.itemList.size() - 1) {
				this.itemIndex += 4;
			}
			break;
		case 15:
		case 16:
			if (this.itemList.size() > 0 && this.itemIndex >= 0) {
				// Tab 0 gets equipActions, tab 2 gets readActions, and any other tab gets
				// skillActions.
				if (this.pageIndex == 0) {
					this.menuItems = GameData.equipActions;
				} else if (this.pageIndex != 1 && this.pageIndex == 2) {
					this.menuItems = GameData.readActions;
				} else {
					this.menuItems = GameData.skillActions;
				}
				screenState = 13;
				return;
			}
			break;
		case 17:
			screenState = 4;
			this.releaseSubImages();
			return;
		default:
			break;
		}

	}

	private void moveSkillCursor(int key) {
		switch (key) {
		case 11:
			if (this.lastTargetIndex < 0) {
				if (this.hitCount > 0) {
					--this.hitCount;
				}

				SkillStore.getInstance();
				this.skillList = SkillStore.listByCategory(this.hitCount);
				return;
			}
			if (this.lastTargetIndex > 0) {
				--this.lastTargetIndex;
				return;
			}
			break;
		case 12:
			if (this.lastTargetIndex < 0) {
				if (this.hitCount < GameData.heroNames.length - 1) {
					++this.hitCount;
				}

				SkillStore.getInstance();
				this.skillList = SkillStore.listByCategory(this.hitCount);
				return;
			}
			if (this.lastTargetIndex < this.skillList.size() - 1) {
				++this.lastTargetIndex;
				return;
			}
			break;
		case 13:
			if (this.lastTargetIndex - 4 >= 0) {
				this.lastTargetIndex -= 4;
				return;
			}
			this.lastTargetIndex = -1;
			return;
		case 14:
			if (this.lastTargetIndex < 0 && this.skillList.size() > 0) {
				this.lastTargetIndex = 0;
				return;
			}
			// Moves down by four only when that entry exists.
			if (this.lastTargetIndex + 4 < this.skillList.size()) {
				this.lastTargetIndex += 4;
			}
			break;
		case 15:
		case 16:
			if (this.skillList.size() > 0 && this.lastTargetIndex >= 0) {
				this.menuItems = GameData.questActions;
				screenState = 15;
				return;
			}
			break;
		case 17:
			screenState = 4;
			this.releaseSubImages();
			return;
		default:
			break;
		}

	}

	/**
	 * Counts heroes with the locked flag set, which is the flag the selection keys toggle.
	 */
	private int countSelectedHeroes() {
		int count = 0;
		int size = this.actors.size();

		for (int index = 0; index < size; ++index) {
			Hero hero;
			if ((hero = (Hero) this.actors.elementAt(index)).locked) {
				++count;
			}
		}

		return count;
	}

	// At most three heroes can be picked; heroes marked as selected cannot be toggled.
	private void toggleHeroSelect(int key) {
		switch (key) {
		case 11:
			// Toggling is free while fewer than three are locked. At three, a hero can only be
			// unlocked. A hero with selected set is never toggled.
			if (!((Hero) this.actors.elementAt(this.heroCursor)).selected && this.countSelectedHeroes() < 3) {
				((Hero) this.actors.elementAt(this.heroCursor)).locked = !((Hero) this.actors
						.elementAt(this.heroCursor)).locked;
				return;
			}
			if (!((Hero) this.actors.elementAt(this.heroCursor)).selected && this.countSelectedHeroes() == 3
					&& ((Hero) this.actors.elementAt(this.heroCursor)).locked) {
				((Hero) this.actors.elementAt(this.heroCursor)).locked = !((Hero) this.actors
						.elementAt(this.heroCursor)).locked;
				return;
			}
			break;
		case 12:
			if (!((Hero) this.actors.elementAt(this.heroCursor)).selected && this.countSelectedHeroes() < 3) {
				((Hero) this.actors.elementAt(this.heroCursor)).locked = !((Hero) this.actors
						.elementAt(this.heroCursor)).locked;
				return;
			}
			if (!((Hero) this.actors.elementAt(this.heroCursor)).selected && this.countSelectedHeroes() == 3
					&& ((Hero) this.actors.elementAt(this.heroCursor)).locked) {
				((Hero) this.actors.elementAt(this.heroCursor)).locked = !((Hero) this.actors
						.elementAt(this.heroCursor)).locked;
				return;
			}
			break;
		case 13:
			if (this.heroCursor > 0) {
				--this.heroCursor;
				return;
			}
			break;
		case 14:
			if (this.heroCursor < this.actors.size() - 1) {
				++this.heroCursor;
				return;
			}
			// Moving down from the last hero wraps to the first.
			if (this.heroCursor == this.actors.size() - 1) {
				this.heroCursor = 0;
			}
			break;
		case 15:
			if (!((Hero) this.actors.elementAt(this.heroCursor)).selected && this.countSelectedHeroes() < 3) {
				((Hero) this.actors.elementAt(this.heroCursor)).locked = !((Hero) this.actors
						.elementAt(this.heroCursor)).locked;
				return;
			}
			if (!((Hero) this.actors.elementAt(this.heroCursor)).selected && this.countSelectedHeroes() == 3
					&& ((Hero) this.actors.elementAt(this.heroCursor)).locked) {
				((Hero) this.actors.elementAt(this.heroCursor)).locked = !((Hero) this.actors
						.elementAt(this.heroCursor)).locked;
				return;
			}
			break;
		case 17:
			screenState = 4;
			this.releaseSubImages();
			return;
		default:
			break;
		}

	}

	private void moveCategoryCursor(int key) {
		switch (key) {
		case 11:
			if (this.shopCategory > 0) {
				--this.shopCategory;
				return;
			}
			break;
		case 12:
			// Moving right wraps from the last category to the first. Moving left stops at 0.
			if (this.shopCategory < GameData.chapterTypes.length - 1) {
				++this.shopCategory;
				return;
			}
			if (this.shopCategory == GameData.chapterTypes.length - 1) {
				this.shopCategory = 0;
				return;
			}
			break;
		case 13:
			if (this.shopIndex > 0) {
				--this.shopIndex;
				return;
			}
			break;
		case 14:
			if (this.shopIndex < ShopStore.getInstance().listByCategory(this.shopCategory).size() - 1) {
				++this.shopIndex;
				return;
			}
			if (this.shopIndex == ShopStore.getInstance().listByCategory(this.shopCategory).size() - 1) {
				this.shopIndex = 0;
			}
			break;
		case 15:
		case 16:
			// The item screen opens only when the category has entries.
			if (ShopStore.getInstance().listByCategory(this.shopCategory).size() > 0) {
				screenState = 31;
				return;
			}
			break;
		case 17:
			screenState = 4;
			this.releaseSubImages();
			return;
		default:
			break;
		}

	}

	private void handleSubStateKey(int keyCode) {
		switch (this.anchorIndex) {
		case 2:
			// In bubble mode 2, keys 15, 16 and 17 all return to state 19 and set the mode back to
			// 1.
			if (this.bubbleMode == 2) {
				if (keyCode != 15 && keyCode != 16) {
					if (keyCode == 17) {
						screenState = 19;
						this.bubbleMode = 1;
						this.releaseImages();
						return;
					}
					break;
				}
				screenState = 19;
				this.bubbleMode = 1;
				this.releaseImages();
				return;
			}
			// Keys 15 and 16 open the "choose" menu with argument 1, and key 17 opens it with
			// argument 2.
			if (keyCode != 15 && keyCode != 16) {
				if (keyCode == 17) {
					screenState = 1;
					MenuController.getInstance();
					MenuController.showMenu("choose", 2);
					Game.state = 1;
					this.releaseImages();
					return;
				}
				break;
			}
			screenState = 1;
			MenuController.getInstance();
			MenuController.showMenu("choose", 1);
			Game.state = 1;
			this.releaseImages();
			return;
		case 5:
			if (keyCode == 15) {
				// First press shows the rest of the page at once.
				if (!this.pageDone) {
					this.charOffset = this.charsOnPage;
					this.elapsedTime = 0L;
					return;
				}

				if (this.currentPage < this.lastChoice) {
					++this.currentPage;
					// Page starts are 1-based line numbers, so each lookup subtracts 1. A page
					// ends on the line before the next page starts, or on endX for the last page.
					// With starts {1,4}, pageCount 2 and endX 6, page 1 shows lines 1-3 and page 2
					// shows lines 4-6.
					this.pageLineStart = this.pageLineStarts[this.currentPage - 1];
					this.pageEndLine = this.currentPage < this.pageCount
							? this.pageLineStarts[this.currentPage] - 1
							: this.endX;
					this.pageCharStart = this.charStartIndex[this.pageLineStart - 1];
					this.nextState = this.charEndIndex[this.pageEndLine - 1];
					// The end index is clamped to the text length so charsOnPage never runs past
					// the characters.
					if (this.nextState > this.textChars.length) {
						this.nextState = this.textChars.length;
					}

					this.charsOnPage = this.nextState - this.pageCharStart;
					this.charOffset = 0;
					this.defaultValue = GameData.maxGold;
					this.pageDone = false;
					return;
				}

				// Once the last page is shown, the next press moves to the next line of
				// choiceList. After the last line it leaves to state 1.
				if (this.dialogCursor < this.choiceList.size() - 1) {
					++this.dialogCursor;
					int headerHeight = GameData.headerHeight;
					this.anchorIndex = 5;
					this.lineY = 230;
					if (this.choiceList != null && this.choiceList.size() > 0
							&& this.dialogCursor <= this.choiceList.size() - 1) {
						// A line may carry a "speaker:text" prefix.
						String line;
						Vector parts;
						// The part before the colon becomes promptText and the last part is the
						// text. A line without a colon keeps the previous promptText.
						if ((parts = Draw.splitByColon(line = (String) this.choiceList.elementAt(this.dialogCursor), ':')).size() > 1) {
							this.promptText = (String) parts.firstElement();
							this.textChars = ((String) parts.lastElement()).toCharArray();
							this.startX = this.textChars.length;
						} else {
							this.textChars = line.toCharArray();
							this.startX = this.textChars.length;
						}
					}

					// layoutText must run before the page arrays are read below, because it
					// refills pageLineStarts, pageCount and the char indices.
					this.layoutText(Scene.font, 2, 230, headerHeight);
					this.currentPage = 1;
					// lastChoice holds the page count of the current line, and is compared with
					// currentPage on later presses.
					this.lastChoice = this.pageCount;
					this.pageLineStart = this.pageLineStarts[this.currentPage - 1];
					this.pageEndLine = this.currentPage < this.pageCount
							? this.pageLineStarts[this.currentPage] - 1
							: this.endX;
					this.pageCharStart = this.charStartIndex[this.pageLineStart - 1];
					this.nextState = this.charEndIndex[this.pageEndLine - 1];
					if (this.nextState > this.textChars.length) {
						this.nextState = this.textChars.length;
					}

					this.charsOnPage = this.nextState - this.pageCharStart;
					this.charOffset = 0;
					this.defaultValue = GameData.maxGold;
					this.pageDone = false;
					return;
				}

				Game.state = 1;
				screenState = 1;
				this.releaseImages();
				return;
			}
			break;
		case 7:
			// Only key 15 closes this state, and it clears the bubble start time.
			if (keyCode == 15) {
				screenState = 1;
				this.bubbleStartTime = 0L;
				Game.state = 1;
				this.releaseImages();
			}
			break;
		default:
			break;
		}
	}
}
