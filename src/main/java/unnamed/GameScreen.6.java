package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主界面和各种状态绘制处理类
 */
public final class GameScreen extends Scene {
	public static int screenState = 0;
	private Image overlayImage = null;
	private Image buttonImage = null;
	private Image buttonImageC = null;
	private Image buttonImage2;
	private Image buttonImageB;
	private Image borderImage;
	private Image frameImage;
	private Image capImage;
	private Image tabImage;
	private Image spareImage;
	private static Vector cards = new Vector();
	private Vector actorList = new Vector();
	private int listIndex = 0;
	private Vector currentList = new Vector();
	private int counter = 0;
	private int offsetX = 0;
	private int offsetY = 0;
	private int cursorX = 0;
	private int cursorY = 0;
	private int mode = 0;
	private int scrollOffset = 0;
	private int damageTotal = 0;
	private int pageIndex = 0;
	private int stageIndex = 0;
	public static Vector allTasks = new Vector();
	private String[] menuItems = null;
	private int menuSelection = 0;
	private int anchorIndex = -1;
	private int selectedMember = 0;
	private static Vector allCards = new Vector();
	private int auxValue;

	private void drawTeamPanel() {
		if (buttonImage2 == null) {
			buttonImage2 = Draw.loadCachedImage("/ui/ui_004.png");
		}
		if (buttonImageB == null) {
			buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
		}
		if (borderImage == null) {
			borderImage = Draw.loadCachedImage("/ui/ui_001.png");
		}
		if (frameImage == null) {
			frameImage = Draw.loadCachedImage("/ui/ui_002.png");
		}
		if (capImage == null) {
			capImage = Draw.loadCachedImage("/ui/ui_005.png");
		}
		if (tabImage == null) {
			tabImage = Draw.loadCachedImage("/ui/ui_007.png");
		}

		Draw.setClip(20, 46, 200, 228);

		Draw.drawPanel(20, 46, 200, 228, 0, borderImage);

		Draw.drawTitle("队列", 46, frameImage, buttonImageB);

		int h_1 = tabImage.getHeight();
		// The tab image holds two frames side by side; frame 1 is drawn for the selected entry,
		// frame 0 otherwise.
		int w_1 = tabImage.getWidth() / 2;
		final int numMember = actorList.size();

		for (int i = 0; i < numMember; i++) {
			final Hero hero = (Hero) actorList.elementAt(i);
			final String name = hero.name;
			final String status = hero.inBattle ? "出战" : "支援";
			// Text is placed at 14 pixels per character; rows are h_1 + 8 apart, so with h_1 = 30
			// row i starts at 71 + 38 * i.
			Draw.drawImageText(buttonImageB, 55, 71 + i * (8 + h_1) + (h_1 - 14) / 2, name);
			Draw.drawImageCell(capImage, 75 + name.length() * 14, 71 + i * (8 + h_1) + (h_1 - capImage.getHeight()) / 2, 2, 1, 0, 0);

			if (selectedMember == i) {
				Draw.drawImageCell(tabImage, 75 + name.length() * 14 + capImage.getWidth() / 2, 71 + i * (8 + h_1) + (h_1 - tabImage.getHeight()) / 2, 2, 1, 1, 0);
			} else {
				Draw.drawImageCell(tabImage, 75 + name.length() * 14 + capImage.getWidth() / 2, 71 + i * (8 + h_1) + (h_1 - tabImage.getHeight()) / 2, 2, 1, 0, 0);
			}

			Draw.drawImageText(buttonImageB, 75 + name.length() * 14 + capImage.getWidth() / 2 + (w_1 - 14 * status.length()) / 2, 71 + i * (8 + h_1) + (h_1 - 14) / 2, status);
			Draw.drawImageCell(capImage, 75 + name.length() * 14 + capImage.getWidth() / 2 + w_1, 71 + i * (8 + h_1) + (h_1 - capImage.getHeight()) / 2, 2, 1, 1, 0);
		}

		int i = 0;
		int w_2 = borderImage.getWidth() / GameData.maxEquipSize;
		int h_3 = borderImage.getHeight() / GameData.minLevel;
		// One extra tile covers the remainder of the 176-pixel line; tiles that would overrun are
		// pinned at 208 - w_2 so the line ends exactly at x = 208.
		int YN = 176 / w_2 + 1;

		final int yy = 71 + (actorList.size() * (h_1 + 8) - h_3);

		while (i < YN) {
			if (12 + i * w_2 > 176 - w_2) {
				Draw.drawImageCell(borderImage, 208 - w_2, yy, GameData.maxEquipSize, GameData.minLevel, 4, 0);
			} else {
				Draw.drawImageCell(borderImage, 32 + i * w_2, yy, GameData.maxEquipSize, GameData.minLevel, 4, 0);
			}
			i++;
		}

		String bg2;
		// actorList must not be empty and selectedMember must index it, otherwise the lookup
		// throws.
		final Vector s = ((Hero) actorList.elementAt(selectedMember)).inBattle ? Draw.splitTextByWidth("最多只能选择3人出战,周瑜必须出战.", (Config.lineChars - 1) * (Scene.font.stringWidth("\u8279"))) : Draw.splitTextByWidth("战斗中如有队员死亡,支援者将加入战斗.", (Config.lineChars - 1) * (Scene.font.stringWidth("\u8279")));
		int k = yy + h_3;
		Draw.canvasGraphics.setColor(0xffffff);
		// The clip runs to 10 pixels above the panel bottom (46 + 228).
		Draw.setClip(35, k, 170, 228 - (k - 46) - 10);

		for (int j = 0; j < s.size(); j++) {
			bg2 = (String) s.elementAt(j);
			Draw.drawTextAnchored(bg2, 120, k + j * Scene.font.getHeight(), Graphics.HCENTER | Graphics.TOP);
		}

		Draw.resetClip();
		Draw.drawButton("确定", true, buttonImage2, buttonImageB);
		Draw.drawButton("返回", false, buttonImage2, buttonImageB);
	}

	private void drawTaskList() {
		if (buttonImage2 == null) {
			buttonImage2 = Draw.loadCachedImage("/ui/ui_004.png");
		}
		if (buttonImageB == null) {
			buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
		}
		if (borderImage == null) {
			borderImage = Draw.loadCachedImage("/ui/ui_001.png");
		}
		if (frameImage == null) {
			frameImage = Draw.loadCachedImage("/ui/ui_002.png");
		}
		if (tabImage == null) {
			tabImage = Draw.loadCachedImage("/ui/ui_007.png");
		}

		Draw.setClip(20, 46, 200, 228);

		Draw.drawPanel(20, 46, 200, 228, 0, borderImage);

		Draw.drawTitle("任务", 46, frameImage, buttonImageB);

		final int w_1 = tabImage.getWidth() / 2;
		final int h_1 = tabImage.getHeight();
		// Equal gaps between tabs, e.g. 3 categories with w_1 = 50 give h_2 = (200 - 150 - 30) / 4
		// = 5 and tabs at x = 40, 95, 150.
		final int h_2 = (200 - GameData.chapterTypes.length * w_1 - 30) / (GameData.chapterTypes.length + 1);
		final int h_3 = h_2 + 35;

		for (int row = 0; row < GameData.chapterTypes.length; row++) {
			final String value = GameData.chapterTypes[row];
			if (damageTotal == row) {
				Draw.drawImageCell(tabImage, h_3 + row * (w_1 + h_2), 79, 2, 1, 1, 0);
			} else {
				Draw.drawImageCell(tabImage, h_3 + row * (w_1 + h_2), 79, 2, 1, 0, 0);
			}
			Draw.drawImageText(buttonImageB, h_3 + row * (w_1 + h_2) + (w_1 - value.length() * 14) / 2, 79 + (h_1 - 14) / 2, value);
		}

		int w_2 = borderImage.getWidth() / GameData.maxEquipSize;
		int h_3_2 = borderImage.getHeight() / GameData.minLevel;
		int YN1 = 176 / w_2 + 1;

		int i = 0;

		while (i < YN1) {
			if (12 + i * w_2 > 176 - w_2) {
				Draw.drawImageCell(borderImage, 208 - w_2, h_1 + 91 - h_3_2, GameData.maxEquipSize, GameData.minLevel, 4, 0);
			} else {
				Draw.drawImageCell(borderImage, 32 + i * w_2, h_1 + 91 - h_3_2, GameData.maxEquipSize, GameData.minLevel, 4, 0);
			}
			i++;
		}

		int aaa = h_1 + 91;
		int listH = 228 - (aaa - 46) - 10;
		int numrow = listH / (Scene.font.getHeight() + 4);
		// First index of the page holding pageIndex, e.g. numrow 5 and pageIndex 7 give 5.
		int nhang = (pageIndex / numrow) * numrow;

		//显示每页的数据
		int num = ShopStore.getInstance().getTasks(damageTotal).size();

		// Stops at the end of the list, so an empty category draws no rows.
		for (int j = 0; j < numrow && j + nhang <= num - 1; j++) {
			final Item item = (Item) ShopStore.getInstance().getTasks(damageTotal).elementAt(j + nhang);

			Draw.setClip(35, aaa + 4 + j * (Scene.font.getHeight() + 4), 170 - (GameData.maxSkillSlots << 1) - 4, Scene.font.getHeight() + 4 + 10);

			if (j + nhang == pageIndex) {
				Draw.canvasGraphics.setColor(0xffff00);
				Draw.canvasGraphics.drawRoundRect(35, aaa + 4 + j * (Scene.font.getHeight() + 4), 170 - (GameData.maxSkillSlots << 1) - 6, Scene.font.getHeight() + 4, 10, 10);
				Draw.canvasGraphics.setColor(0xffffff);
				// Labels wider than the row scroll left 2 pixels per frame and restart after
				// moving their full width; stageIndex is reset whenever the selected label fits.
				if (Scene.font.stringWidth(item.label) > 170 - (GameData.maxSkillSlots << 1) - 6) {
					if (stageIndex < Scene.font.stringWidth(item.label)) {
						stageIndex = stageIndex + 2;
					} else {
						stageIndex = 0;
					}
				} else {
					stageIndex = 0;
				}
				Draw.drawText(item.label, 40 - stageIndex, aaa + 4 + j * (Scene.font.getHeight() + 4) + 2);
			} else {
				Draw.canvasGraphics.setColor(0xffffff);
				Draw.drawText(item.label, 40, aaa + 4 + j * (Scene.font.getHeight() + 4) + 2);
			}
			Draw.resetClip();
		}

		int barwidth = GameData.maxSkillSlots;
		Draw.drawBar(20 + (185 - (barwidth << 1)) + barwidth / 2, aaa, barwidth, listH, num * (Scene.font.getHeight() + 4), 0xffffff, 0xffff00, 0, pageIndex, num);

		Draw.resetClip();
		Draw.drawButton("详细", true, buttonImage2, buttonImageB);
		Draw.drawButton("返回", false, buttonImage2, buttonImageB);
	}

	private void drawTaskDetail() {
		if (buttonImage2 == null) {
			buttonImage2 = Draw.loadCachedImage("/ui/ui_004.png");
		}

		if (buttonImageB == null) {
			buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
		}

		if (borderImage == null) {
			borderImage = Draw.loadCachedImage("/ui/ui_001.png");
		}

		if (frameImage == null) {
			frameImage = Draw.loadCachedImage("/ui/ui_002.png");
		}

		if (tabImage == null) {
			tabImage = Draw.loadCachedImage("/ui/ui_007.png");
		}

		Draw.setClip(20, 46, 200, 228);

		//绘制面板
		Draw.drawPanel(20, 46, 200, 228, 0, borderImage);

		//title
		Draw.drawTitle("任务", 46, frameImage, buttonImageB);

		final int w_1 = tabImage.getWidth() / 2;
		final int h_1 = tabImage.getHeight();
		final String text = GameData.chapterTypes[damageTotal];
		// Shifts bind looser than subtraction, so this is (200 - w_1) >> 1, which centres one tab
		// frame inside the 200-pixel panel starting at x = 20.
		Draw.drawImageCell(tabImage, 20 + (200 - w_1 >> 1), 79, 2, 1, 1, 0);
		Draw.drawImageText(buttonImageB, 20 + (200 - w_1 >> 1) + (w_1 - text.length() * 14) / 2, 79 + (h_1 - 14) / 2, text);

		int w_2 = borderImage.getWidth() / GameData.maxEquipSize;
		int h_3 = borderImage.getHeight() / GameData.minLevel;
		int YN1 = 176 / w_2 + 1;

		int i = 0;

		while (i < YN1) {
			if (12 + i * w_2 > 176 - w_2) {
				Draw.drawImageCell(borderImage, 208 - w_2, h_1 + 91 - h_3, GameData.maxEquipSize, GameData.minLevel, 4, 0);
			} else {
				Draw.drawImageCell(borderImage, 32 + i * w_2, h_1 + 91 - h_3, GameData.maxEquipSize, GameData.minLevel, 4, 0);
			}
			i++;
		}

		int detailY = h_1 + 91;
		int detailH = 228 - (detailY - 46) - 10;
		// One font line is kept free below the text for the completion status.
		detailH -= Scene.font.getHeight();

		Draw.setClip(35, detailY, 170, detailH);

		// pageIndex must be a valid index into the task list of category damageTotal.
		final Item item = (Item) ShopStore.getInstance().getTasks(damageTotal).elementAt(pageIndex);

		Vector s = Draw.splitTextByWidth(item.description, (Config.lineChars - 1) * (Scene.font.stringWidth("火")));

		int cr = detailH / Scene.font.getHeight();

		// Auto-scroll only when the text has more lines than fit; it moves 2 pixels per frame and
		// wraps to 0 once the whole text height has scrolled past.
		if ((s.size() > cr) && (scrollOffset <= s.size() * Scene.font.getHeight())) {
			scrollOffset = scrollOffset + 2;
		} else {
			scrollOffset = 0;
		}

		Draw.canvasGraphics.setColor(0xffffff);
		String bg2;

		final int n = s.size();
		for (int j = 0; j < n; j++) {
			bg2 = (String) s.elementAt(j);
			Draw.drawTextAnchored(bg2, 120, detailY - scrollOffset + j * Scene.font.getHeight(), Graphics.HCENTER | Graphics.TOP);
		}

		Draw.resetClip();

		Draw.canvasGraphics.setColor(0xff0000);

		int k = 218 - Scene.font.getHeight();

		final String text2;

		// Any state other than 0 or 1 shows no status text.
		if (item.state == 0) {
			text2 = "任务未完成";
		} else if (item.state == 1) {
			text2 = "任务已完成";
		} else {
			text2 = "";
		}

		Draw.drawTextAnchored(text2, 120, k + 46, Graphics.HCENTER | Graphics.TOP);

		Draw.drawButton("返回", false, buttonImage2, buttonImageB);
	}

	/**
	 * Only the four button images are dropped; the border, frame, cap and tab images stay loaded
	 * and are reused by the draw methods.
	 */
	private void releaseImages() {
		buttonImage2 = null;
		buttonImage = null;
		buttonImageB = null;
		buttonImageC = null;
	}

	/**
	 * currentList refers to the same Vector as allTasks, so changes to either are seen by both;
	 * both this screen's and Game's state are switched together.
	 */
	public final void openTaskScreen() {
		currentList = allTasks;
		listIndex = 0;
		screenState = 33;
		Game.screenState = 2;
	}

	private void drawMenu() {
		if (borderImage == null) {
			borderImage = Draw.loadCachedImage("/ui/ui_001.png");
		}
		if (buttonImageB == null) {
			buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
		}

		// Images are loaded first so they are ready even when there is nothing to draw yet.
		if (menuItems == null) {
			return;
		}
		int w = 80;
		// y is the menu height and x its top edge, centred on a 320-pixel height: 4 items of 20
		// with padding 8 give y = 96 and x = 112.
		int y = menuItems.length * GameData.menuItemHeight + ((GameData.menuPadding) << 1);
		int x = 320 - y >> 1;
		Draw.drawGradientBar(80, x, 80, y, 0x354a61, 0x020404);
		int h_1 = borderImage.getHeight() / GameData.minLevel;
		int w_1 = borderImage.getWidth() / GameData.maxEquipSize;
		int y_n = 80 / w_1 + 1;
		int x_n = y / h_1 + 1;
		for (int i = 0; i < y_n; i++) {
			// The last top and bottom tile is pinned so the border ends at x = 160, the right side
			// of the 80-pixel menu.
			if ((i + 1) * w_1 > w) {
				Draw.drawImageCell(borderImage, 160 - w_1, x - 12, GameData.maxEquipSize, GameData.minLevel, 3, 0);
				Draw.drawImageCell(borderImage, 160 - w_1, x + y - h_1, GameData.maxEquipSize, GameData.minLevel, 4, 0);
			} else {
				Draw.drawImageCell(borderImage, 80 + (i * w_1), x - 12, GameData.maxEquipSize, GameData.minLevel, 3, 0);
				Draw.drawImageCell(borderImage, 80 + (i * w_1), x + y - h_1, GameData.maxEquipSize, GameData.minLevel, 4, 0);
			}
		}
		for (int i = 0; i < x_n; i++) {
			// The last side tile is pinned to the bottom edge so it does not run past the menu
			// height.
			if ((i + 1) * h_1 > y) {
				Draw.drawImageCell(borderImage, 68, x + y - h_1, GameData.maxEquipSize, GameData.minLevel, 1, 0);
				Draw.drawImageCell(borderImage, 160 - w_1 + 12, x + y - h_1, GameData.maxEquipSize, GameData.minLevel, 5, 0);
			} else {
				Draw.drawImageCell(borderImage, 68, x + (i * h_1), GameData.maxEquipSize, GameData.minLevel, 1, 0);
				Draw.drawImageCell(borderImage, 160 - w_1 + 12, x + (i * h_1), GameData.maxEquipSize, GameData.minLevel, 5, 0);
			}
		}
		// 绘制每项命令
		x = x + (GameData.menuPadding);
		for (int j = 0; j < menuItems.length; j++) {
			if (j == menuSelection) {
				Draw.canvasGraphics.setColor(0xf4fb00);
				Draw.canvasGraphics.fillRoundRect(90, x + j * GameData.menuItemHeight, 60, GameData.menuItemHeight, 10, 10);
			}
			Draw.drawImageText(buttonImageB, 90 + (60 - menuItems[j].length() * 14) / 2, x + j * GameData.menuItemHeight + (GameData.menuItemHeight - 14) / 2, menuItems[j]);
		}
	}

	private void handleKeyAction(int key) {
		switch (key) {
			case 0:
				// Directions 0 to 3 become 4 to 7; the facing checks treat d and d + 4 as the same
				// direction.
				if (ZhouYuMID.world.player.direction < 4) {
					ZhouYuMID.world.player.direction += 4;
					return;
				}
				break;
			// Keys 11 to 14 step 8 pixels left, right, up (y - 8) and down (y + 8).
			case 11:
				moveCursor(2, 8);
				return;
			case 12:
				moveCursor(3, 8);
				return;
			case 13:
				moveCursor(1, 8);
				return;
			case 14:
				moveCursor(0, 8);
				return;

			// Probe the spot one 8-pixel step ahead of the player's facing.
			case 15: {
				int kk = ZhouYuMID.world.player.posX;
				int kkk = ZhouYuMID.world.player.posY;
				switch (ZhouYuMID.world.player.direction) {
					case 0:
					case 4:
						kkk += 8;
						break;
					case 1:
					case 5:
						kkk -= 8;
						break;
					case 2:
					case 6:
						kk -= 8;
						break;
					case 3:
					case 7:
						kk += 8;
						break;
					default:
						break;
				}
				String ee = handleTileTouch(ZhouYuMID.world.player, kk, kkk);

				// "/" and the empty string mean the spot has no hint; a hint ends the action
				// before any actor is checked.
				if (ee != null && !ee.equals("/") && !ee.equals("")) {
					Game.showHint(ee);
					return;
				}
				Actor target = findOverlappingSprite(kk, kkk, ZhouYuMID.world.player);
				if (target == null) {
					return;
				}
				if (target.type == 2) {
					// allCards records names, so each type-2 actor gives its reward only once;
					// adding 4 to its direction changes its facing set.
					if (!allCards.contains(target.name)) {
						target.direction += 4;
						allCards.addElement(target.name);
						cards.setElementAt(target, anchorIndex);
						final int enemyId = target.enemyId;
						final Enemy e;
						if (enemyId == -1) {
							e = null;
						} else {
							e = new Enemy(enemyId, 0);
							e.level = EnemyTable.levels[enemyId];
							e.hp = EnemyTable.hps[enemyId];
							e.mp = EnemyTable.mps[enemyId];
							e.firstDrop = EnemyTable.firstDrops[enemyId];
							e.attack = EnemyTable.attacks[enemyId];
							e.thirdDrop = EnemyTable.thirdDrops[enemyId];
							e.speed = EnemyTable.speeds[enemyId];
							e.defense = EnemyTable.defenses[enemyId];
							e.magicDefense = EnemyTable.magicDefenses[enemyId];
							e.dropRate = EnemyTable.dropRates[enemyId];
							e.skill = EnemyTable.skills[enemyId];
							e.secondDrop = EnemyTable.secondDrops[enemyId];
							e.gold = EnemyTable.golds[enemyId];
							e.exp = EnemyTable.exps[enemyId];
							e.hitRate = EnemyTable.hitRates[enemyId];
							e.dodgeRate = EnemyTable.dodgeRates[enemyId];
						}
						final int haveNumber = e.dropRate;
						int r1 = Draw.randomInt(100);
						final StringBuffer tip = new StringBuffer();
						tip.append("您获得\n");
						// The roll is compared with dropRate; on a hit one of the three drop slots
						// is picked at random.
						if (r1 <= haveNumber) {
							final int kindOfGoods = Draw.randomInt(3);
							int kind;
							if (kindOfGoods == 0) {
								kind = e.firstDrop;
							} else if (kindOfGoods == 1) {
								kind = e.secondDrop;
							} else if (kindOfGoods == 2) {
								kind = e.thirdDrop;
							} else {
								kind = -1;
							}
							Item2 newPickItem = null;
							if (kind != -1) {
								newPickItem = new Item2(kind, kindOfGoods);
							}
							if (newPickItem != null) {
								tip.append(newPickItem.getName() + " x" + newPickItem.count + "\n");
								Inventory.getInstance().add(kindOfGoods, kind, 1);
							}
						}
						// Gold is always granted, whether or not an item dropped.
						tip.append(("金钱:  " + e.gold));
						ZhouYuMID.world.player.status.gold += (e.gold);
						showTimedBubble(tip.toString(), 3000);
					}
					return;
				}
				// Other actors say one random line from their speeches; with none, the key does
				// nothing.
				final int nn = target.speeches.size();
				if (nn < 1) {
					return;
				}
				final Vector words = new Vector();
				final int k_s = Draw.randomInt(nn);
				words.addElement(target.speeches.elementAt(k_s));
				showDialog(words, 5, 230, GameData.headerHeight, 2, 0, target.name, null);
				screenState = 2;
				break;
			}
			case 16:
				screenState = 4;
				return;
			case 17:
				screenState = 18;
				return;
			default:
				break;
		}
	}

	//使玩家向上下左右移动一格
	private boolean moveCursor(int dir, int dis) {
		// The facing changes even when the step is then blocked.
		ZhouYuMID.world.player.direction = dir;
		int PLAYER_X_NEXT = ZhouYuMID.world.player.posX;
		int PLAYER_Y_NEXT = ZhouYuMID.world.player.posY;

		/* 用于判定下一坐标是否可以移动 */
		switch (dir) {
			case 2:

				PLAYER_X_NEXT -= 8;//向下一个“格子”移动
				break;
			case 3:

				PLAYER_X_NEXT += 8;
				break;
			case 0:

				PLAYER_Y_NEXT += 8;
				break;
			case 1:

				PLAYER_Y_NEXT -= 8;
				break;
			default:
				break;
		}//end switch

		///判定是否可以移动
		if (!isWalkable(PLAYER_X_NEXT, PLAYER_Y_NEXT)) {
			return false;
		}

		/* 防止主角走出地图 */
		if (PLAYER_X_NEXT < 0) {
			PLAYER_X_NEXT = 0;
		} else if (PLAYER_X_NEXT > ZhouYuMID.world.map.mapWidth) {
			PLAYER_X_NEXT = ZhouYuMID.world.map.mapWidth;
		}

		if (PLAYER_Y_NEXT < 0) {
			PLAYER_Y_NEXT = 0;
		} else if (PLAYER_Y_NEXT > ZhouYuMID.world.map.mapHeight) {
			PLAYER_Y_NEXT = ZhouYuMID.world.map.mapHeight;
		}

		ZhouYuMID.world.player.posX = PLAYER_X_NEXT;
		ZhouYuMID.world.player.posY = PLAYER_Y_NEXT;
		// The camera is recentred before the tile hint is looked up and shown.
		centerCamera();

		//点地后出现提示
		String ee = handleTileTouch(ZhouYuMID.world.player, PLAYER_X_NEXT, PLAYER_Y_NEXT);

		if (ee != null && !ee.equals("/") && !ee.equals("")) {
			Game.showHint(ee);
		}
		return false;
	}

	/*
	 * 判断下一步是否可以移动
	 */
	private boolean isWalkable(int x, int y) {
		/* 判断下一个是否可以移动 */
		final byte getMapTile = ZhouYuMID.world.map.tileAt(x, y);
		// Tile value -1 always blocks movement.
		if (getMapTile == -1) {
			return false;
		}

		Actor g = ZhouYuMID.world.player;
		int sY = y;
		// The player's hitbox is the lower third of its sprite, lowered by 12 pixels.
		int rx1 = x - (g.width / 2);
		int ry1 = sY - (g.height / 3) + 12;
		int rw = g.width;
		int rh = g.height / 3;
		int rx2, ry2, rw2, rh2;

		for (int i = 0; i < cards.size(); i++) {
			Actor gk = (Actor) cards.elementAt(i);
			// The player itself, actors with an empty name, and types 1 and 3 never block.
			if ((gk != g) && !gk.name.equals("")
					&& (gk.type != 1)
					&& (gk.type != 3))
			{
				rx2 = gk.posX - (gk.width >> 1);
				ry2 = gk.posY - (gk.height / 3);
				rw2 = gk.width;
				rh2 = gk.height / 3;
				if (gk.type == 2)
				{

					// Type-2 actors block with the half of their height just above posY instead of
					// a third.
					rx2 = gk.posX - (gk.width >> 1);
					ry2 = gk.posY - (gk.height >> 1);

					rh2 = gk.height >> 1;
				}
				///判断是否碰撞

				if (Draw.rectsOverlap(rx1, ry1, rw, rh, rx2, ry2, rw2, rh2)) {

					return false;
				}

			}

		}

		/* 判断该位置是否有阻挡 */
		return true;
	}

}
