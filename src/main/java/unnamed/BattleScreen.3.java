package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {

	private static int phase = 0;
	private boolean finished = false;
	private int phase2 = 1;
	private int actionIndex = 0;
	private Image backgroundImage = null;
	private Image frameImage = null;
	private Image backgroundImage2 = null;
	private Image barCap = null;
	private Image shadowImage = null;
	private Image borderImage = null;
	private Image bloodBar;
	private Image dialogTop = null;
	private Image cursorImage = null;
	private Image critImage = null;
	private Image barImage = null;
	private Image buffImage = null;
	private Image debuffImage;
	private Image actionIconImage;
	private Image attackImage;
	private Image arrowImage;
	private Image selectImage;
	private Image barImage2;
	private Image glowImage;
	private Image slotImage;
	private Image arrowImage3;
	private int frameCounter;
	private Sprite arrowSprite = null;
	private Sprite attackSprite = null;
	private Vector enemies = new Vector();
	private Vector heroes = new Vector();
	private static int[][] heroPositions = {{175, 245}, {155, 185}, {175, 120}};
	private static int[][] enemyPositions = {{35, 185}, {15, 245}, {15, 120}};
	private int[][] cursorOffsets = null;
	private int[][] hitOffsets = null;
	private int animFrame = 0;
	private int activeIndex;
	private int itemCursor2;
	private int menuCursor2;
	private int powerScale;
	private int bagCursor;
	private int textScroll;
	private Vector bagItems;
	private int currentIndex;
	private int targetIndex;
	private boolean attacking;
	private Vector effects;



	private void drawSkillMenu(Graphics g) {
		if (barImage2 == null)
			barImage2 = Draw.loadCachedImage("/ui/ui_003.png");
		if (glowImage == null)
			glowImage = Draw.loadCachedImage("/ui/skill_name.png");
		if (buffImage == null)
			buffImage = Draw.loadCachedImage("/ui/skillImg.png");

		if (dialogTop == null) {
			dialogTop = Draw.loadCachedImage("/ui/dialog_002.png");
		}
		if (cursorImage == null) {
			cursorImage = Draw.loadCachedImage("/ui/dialog_003.png");
		}
		if (critImage == null) {
			critImage = Draw.loadCachedImage("/ui/dialog_004.png");
		}
		if (barImage == null) {
			barImage = Draw.loadCachedImage("/ui/dialog_005.png");
		}
		// 武功/战争 标签条
		Draw.drawImage2(dialogTop, 45, 90 - dialogTop.getHeight());
		if (menuCursor2 == 0) {
			Draw.drawImage2(barImage, 47, 90 - dialogTop.getHeight() + 2);
			Draw.canvasGraphics.setColor(0x000000);
		} else {
			Draw.canvasGraphics.setColor(0xffff00);
		}
		Draw.drawImageText(barImage2, 53, 90 - dialogTop.getHeight() + 3, "武功");
		Draw.drawImageMaybeDirect(dialogTop, 0, 0, 195 - dialogTop.getWidth(), 90
				- dialogTop.getHeight(), 2);

		if (menuCursor2 == 1) {
			Draw.drawImageMaybeDirect(barImage, 0, 0, 195 - dialogTop.getWidth() + 2,
					90 - dialogTop.getHeight() + 2, 2);
			Draw.canvasGraphics.setColor(0x000000);
		} else {
			Draw.canvasGraphics.setColor(0xffff00);
		}
		Draw.drawImageText(barImage2, 195 - dialogTop.getWidth() + 18, 90
				- dialogTop.getHeight() + 3, "战争");

		// 武功列表容器
		Draw.drawPanel(45, 90, 150, 140, frameImage);
		// 可见行数：按图片高度计算
		int rows = 140 / critImage.getHeight();
		// Rows are as many item images as fit in 140, and the leftover height is shared among rows
		// + 1 gaps. For example, a height of 40 gives 3 rows and a gap of (140 - 120) / 4 = 5.
		int gap = (140 - rows * critImage.getHeight()) / (rows + 1);
		int itemW = critImage.getWidth();
		int innerW = 150;
		int itemXPad = (innerW - itemW) >> 1;
		int startX = 45 + itemXPad;
		int startY = 90 + gap;
		// This is the first skill on the page holding itemCursor2. For example, 3 rows and a
		// cursor of 7 start the page at 6.
		int scrollAligned = (itemCursor2 / rows) * rows;
		Object selSkill = null;

		for (int idx = 0; idx < rows; idx++) {
			// Slots past the end of the list on the last page stay empty.
			if (effects.size() <= 0 || scrollAligned + idx > effects.size() - 1)
				continue;
			Skill sk = (Skill) effects.elementAt(scrollAligned + idx);
			if (sk == null)
				continue;
			Draw.drawImage2(critImage, startX, startY + idx
					* (critImage.getHeight() + gap));
			// This centres one icon cell of the skill sheet within the left padding of the row.
			int imgX = 45 + ((itemXPad - buffImage.getWidth() / GameData.maxQuantity) / 2);
			Draw.drawImageCell(buffImage, imgX, startY + idx
					* (critImage.getHeight() + gap)
					+ ((critImage.getHeight() - buffImage.getHeight()
					/ GameData.minStars) / 2), GameData.maxQuantity, GameData.minStars, sk.iconIndex(), 0);
			if (idx + scrollAligned == itemCursor2) {
				Draw.drawImage2(cursorImage, startX, startY + idx
						* (cursorImage.getHeight() + gap));
				Draw.canvasGraphics.setColor(0x000000);
			} else {
				Draw.canvasGraphics.setColor(0xffff00);
			}
			int skNameW = 47;
			int labelX = startX + ((itemW - skNameW) / 2);
			int labelY = startY + idx
					* (critImage.getHeight() + gap)
					+ ((critImage.getHeight() - 12) / 2);
			Draw.drawImageText(glowImage, labelX, labelY, sk.name());
		}

		// 武功列表滚动条
		int barX = 195 - itemXPad + (itemXPad - 6) / 2;
		// The scroll bar's track length is the full list height at one row plus gap per skill.
		Draw.drawBar(barX, 95, 6, 130, effects.size()
				* (cursorImage.getHeight() + gap), 0xffffff, 0xffff00,
				0, itemCursor2, effects.size());
		Draw.drawPanel(5, 230, 230, Scene.font.getHeight() * 3, frameImage);
		Draw.setClip(5, 235, 230, (Scene.font.getHeight() << 1) + 2);
		Draw.canvasGraphics.setColor(0xffff00);
		Skill detailSkill = null;
		// The detail panel stays empty when the list is empty or the cursor is past its end.
		if (effects.size() > 0 && itemCursor2 < effects.size()) {
			detailSkill = (Skill) effects.elementAt(itemCursor2);
		}
		if (detailSkill != null) {
			StringBuffer sb = new StringBuffer();
			// The MP cost is basePower scaled by powerScale percent, plus flatBonus. For example,
			// basePower 50 at powerScale 120 gives 60 + flatBonus.
			sb.append((detailSkill.targetType() == 0 ? "单体" : "群体") + "   MP "
					+ "-" + (detailSkill.basePower() * powerScale / 100
					+ detailSkill.flatBonus()) + "\n");
			sb.append(detailSkill.description());
			Vector lines = Draw.wrapText(sb.toString(), '\n', (Config.lineChars - 2)
					* Scene.font.stringWidth("火"));
			// The text box shows two lines. Longer text scrolls 2 px per frame and wraps back to 0
			// once it passes the hidden lines' height. Text that fits is pinned at 0. textScroll
			// is shared with the item menu.
			if (lines.size() > 2) {
				if (textScroll > (lines.size() - 2) * Scene.font.getHeight()) {
					textScroll = 0;
				} else {
					textScroll += 2;
				}
			} else if (textScroll > 0) {
				textScroll = 0;
			}
			for (int i = 0; i < lines.size(); i++) {
				String line = (String) lines.elementAt(i);
				Draw.drawText(line, 10, 230 - textScroll + 5 + i * Scene.font.getHeight());
			}
		}
		Draw.resetClip();
		Draw.drawLabel("返回", false, 0xffffff);
	}

	private void unloadSkillImages() {
		Draw.releaseImage("/ui/skill_name.png");
		Draw.releaseImage("/ui/dialog_002.png");
		Draw.releaseImage("/ui/ui_003.png");
		Draw.releaseImage("/ui/dialog_003.png");
		Draw.releaseImage("/ui/dialog_004.png");
		Draw.releaseImage("/ui/dialog_005.png");
		Draw.releaseImage("/ui/skillImg.png");

		// Nulling the fields makes the next drawSkillMenu call reload every image it released.
		dialogTop = null;
		barImage2 = null;
		cursorImage = null;
		critImage = null;
		barImage = null;
		buffImage = null;
		glowImage = null;
	}

	private void drawItemMenu() {
		if (arrowImage == null)
			arrowImage = Draw.loadCachedImage("/ui/ui_004.png");
		if (attackImage == null)
			attackImage = Draw.loadCachedImage("/ui/ui_003.png");
		if (debuffImage == null)
			debuffImage = Draw.loadCachedImage("/ui/ui_001.png");
		if (actionIconImage == null)
			actionIconImage = Draw.loadCachedImage("/ui/ui_002.png");
		if (slotImage == null)
			slotImage = Draw.loadCachedImage("/ui/ui_008.png");

		if (arrowImage3 == null)
			arrowImage3 = Draw.loadCachedImage("/ui/packageImg.png");

		Draw.drawPanel(20, 46, 200, 228, 0, debuffImage);
		Draw.drawTitle("药材", 46, actionIconImage, attackImage);
		int cellW = slotImage.getWidth();
		int cellH = slotImage.getHeight();
		int cols = 5;
		int rows = 4;
		// Leftover width is split into cols + 1 equal gaps. For example, a cellW of 30 gives (180
		// - 150) / 6 = 5.
		int gap = (180 - cellW * cols) / (cols + 1);
		// The grid shows 5 x 4 = 20 items per page, and this is the first index on the cursor's
		// page. For example, a bagCursor of 23 gives 20.
		int endOfList = bagCursor / (cols * rows) * (cols * rows);
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				int x = 37 + c * (cellW + gap);
				int y = 74 + r * (cellH + 3);
				Draw.drawImage2(slotImage, x, y);
				int idx = r * cols + c + endOfList;
				if (bagItems != null && idx <= bagItems.size() - 1
						&& bagItems.size() > 0) {
					Item2 bi = (Item2) bagItems.elementAt(idx);
					Draw.drawImageCell(arrowImage3, x + ((cellW - (arrowImage3.getWidth() / GameData.maxLevelCap)) >> 1), y
							+ ((cellH - (arrowImage3.getHeight() / GameData.minQuantity)) >> 1),
							GameData.maxLevelCap, GameData.minQuantity, bi.iconIndex(), 0);
					// The red selection box appears only when the cursor is on an occupied cell.
					if (bagCursor == idx) {
						Draw.canvasGraphics.setColor(0xff0000);
						Draw.drawRect(x, y, cellW, cellH);
					}
				}
			}
		}
		int tabW = debuffImage.getWidth() / GameData.maxEquipSize;
		int tabH = debuffImage.getHeight() / GameData.minLevel;
		// One tile more than fits in 176 covers the leftover width. Any tile that would pass 176 -
		// tabW is pinned flush to the right edge.
		int have = 176 / tabW;
		have += 1;
		for (int a = 0; a < have; a++) {
			if (12 + a * tabW > 176 - tabW) {
				Draw.drawImageCell(debuffImage, 216 - 8 - tabW, 74
						+ (cellH + 3 << 2) + 3 - tabH, GameData.maxEquipSize, GameData.minLevel, 4, 0);
			} else {
				Draw.drawImageCell(debuffImage, 32 + a * tabW, 74
						+ (cellH + 3 << 2) + 3 - tabH, GameData.maxEquipSize, GameData.minLevel, 4, 0);
			}
		}
		if (bagItems != null && bagItems.size() > 0 && bagCursor >= 0
				&& bagCursor < bagItems.size()) {
			Item2 it = (Item2) bagItems.elementAt(bagCursor);
			int c = 37 - gap + 2;
			// (cellH + 3 << 2) parses as (cellH + 3) * 4 because shift binds looser than addition.
			// This is the bottom of the four grid rows plus 3.
			int y = 74 + (cellH + 3 << 2) + 3;
			Draw.setClip(c, y, 180 - 10, (Scene.font.getHeight() << 1)
					+ Scene.font.getHeight() + 2);
			String itemDesc = it.name() + "\n" + it.description();
			Vector lines = Draw.wrapText(itemDesc, '\n', Config.lineChars
					* Scene.font.stringWidth("哈"));
			// The same scrolling as the skill menu applies, but with three visible lines.
			if (lines.size() > 3) {
				if (textScroll > (lines.size() - 3) * Scene.font.getHeight()) {
					textScroll = 0;
				} else {
					textScroll += 2;
				}
			} else if (textScroll > 0) {
				textScroll = 0;
			}
			Draw.canvasGraphics.setColor(0xffffff);
			for (int i = 0; i < lines.size(); i++) {
				String line = (String) lines.elementAt(i);
				Draw.drawText(line, c,
						y - textScroll + i * Scene.font.getHeight());
			}
		}
		Draw.resetClip();
		Draw.drawButton("使用", true, arrowImage, attackImage);
		Draw.drawButton("返回", false, arrowImage, attackImage);
	}

	private void drawStatusBar(boolean flip) {
		if (bloodBar == null)
			bloodBar = Draw.loadCachedImage("/ui/blood_name.png");
		if (attackImage == null)
			attackImage = Draw.loadCachedImage("/ui/ui_003.png");
		// The portrait is loaded only while borderImage is null and only outside phase 2. A
		// portrait value other than 0 to 3 leaves it null.
		if (borderImage == null && phase != 2) {
			int port = ((Hero) heroes.elementAt(currentIndex)).portrait;
			if (port == 0)
				borderImage = Draw.loadCachedImage("/ui/head01.png");
			else if (port == 1)
				borderImage = Draw.loadCachedImage("/ui/head04.png");
			else if (port == 2)
				borderImage = Draw.loadCachedImage("/ui/head03.png");
			else if (port == 3)
				borderImage = Draw.loadCachedImage("/ui/head02.png");
		}
		int barHeight = 32;
		// When flip is true, the battle background is not drawn under the bars.
		if (!flip)
			Draw.drawImage2(backgroundImage, 0, barHeight);
		Draw.drawGradientBar(0, 0, 240, barHeight, 132100, 3492449);
		int segW = frameImage.getWidth() / 4;
		// One tile beyond 240 / segW covers any partial tile at the right edge.
		int segCount = 240 / segW + 1;
		for (int i = 0; i < segCount; i++) {
			Draw.drawImageCell(frameImage, i * segW, 32
					- frameImage.getHeight() / 3, 4, 3, 3, 2);
		}
		Draw.canvasGraphics.setColor(0xffffff);
		Draw.drawTextAnchored(actionNames[actionIndex], 120, (barHeight - Scene.font.getHeight()) / 2, 17);
		int footerTop = 256;
		int footerHeight = 64;
		Draw.drawGradientBar(0, footerTop, 240, footerHeight, 3492449, 132100);
		for (int i = 0; i < segCount; i++) {
			Draw.drawImageCell(frameImage, i * segW, footerTop
					- frameImage.getHeight() / 3 + 5, 4, 3, 3, 2);
		}
		Draw.canvasGraphics.setColor(0xffffff);
		if (phase == 2 || attacking) {
			Enemy enemy = (Enemy) enemies.elementAt(targetIndex);
			String name = enemy.name;
			int nameW = Scene.font.stringWidth(name) / 2;
			int nameMinX = 4;
			int nameX = nameMinX + nameW + 3;
			int nameY = footerTop + 9;
			Draw.canvasGraphics.setColor(0xffff00);
			int hpMax = enemy.maxHealth();
			// The bar is 60 px wide at full health. For example, 30 of 120 HP fills 15 px. The 62
			// x 6 rectangle drawn next frames the 60 x 4 bar.
			int hpW = enemy.currentHealth * 60 / hpMax;
			Draw.drawRect(4, nameY + ((Scene.font.getHeight() - 4) >> 1), 60, 4);
			Draw.drawRect(3, nameY - 1 + ((Scene.font.getHeight() - 4) >> 1), 62, 6);
			Draw.canvasGraphics.setColor(0xfe0000);
			Draw.fillRect(4, nameY + ((Scene.font.getHeight() - 4) >> 1), hpW, 4);
			Draw.canvasGraphics.setColor(0xffff00);
			Draw.drawText(enemy.currentHealth + "/" + enemy.maxHealth(), 4,
					nameY + Scene.font.getHeight());
			Draw.drawText(enemy.name, nameX + 3 + 60 + 2, nameY);
			Draw.drawText("等级：" + enemy.level, nameX + 3 + 60 + 2,
							nameY + Scene.font.getHeight());
		} else {
			int barW = 4 + bloodBar.getWidth() / 2;
			int hpY = 9;
			// barCap is drawn at barW, then drawn again with transform 2 one width to its right,
			// so the bar frame is two barCap widths long.
			Draw.drawImageCell(bloodBar, 4, footerTop + hpY, 2, 1, 0, 0);
			Draw.drawImage2(barCap, barW, footerTop + hpY);
			Draw.drawImageMaybeDirect(barCap, 0, 0, barW + barCap.getWidth(),
					footerTop + hpY, 2);
			int hpInnerX = 10;
			// The fill spans twice barCap's width minus 20, scaled by currentHealth over
			// baseExperience. For example, a width of 50 and 45 of 90 fills 40 px.
			int hpFill = ((Hero) heroes.elementAt(currentIndex)).stats
					.currentHealth
					* ((barCap.getWidth() << 1) - 20)
					/ ((Hero) heroes.elementAt(currentIndex)).baseExperience;
			Draw.canvasGraphics.setColor(0xfe0000);
			Draw.fillRect(barW + hpInnerX, footerTop + hpY + 11, hpFill, 4);
			Draw.drawDigits(shadowImage, barW + hpInnerX, footerTop + hpY
					+ barCap.getHeight(), ((Hero) heroes.elementAt(currentIndex)).stats.currentHealth
					+ "/" + ((Hero) heroes.elementAt(currentIndex)).baseExperience);
			// The MP row starts below the HP row's caps and label.
			int mpY = hpY + barCap.getHeight() + (shadowImage.getHeight() + 5);
			Draw.drawImageCell(bloodBar, 4, footerTop + mpY, 2, 1, 1, 0);
			Draw.drawImage2(barCap, barW, footerTop + mpY);
			Draw.drawImageMaybeDirect(barCap, 0, 0, barW + barCap.getWidth(),
					footerTop + mpY, 2);
			int mpInnerX = 10;
			int defenseDisp = 0;
			// MP uses the same bar width, but is scaled against baseDefense.
			int mpFill = ((Hero) heroes.elementAt(currentIndex)).stats.currentMana
					* ((barCap.getWidth() << 1) - 20)
					/ ((Hero) heroes.elementAt(currentIndex)).baseDefense;
			Draw.canvasGraphics.setColor(0x45B6);
			Draw.fillRect(barW + mpInnerX, footerTop + mpY + 11, mpFill, 4);
			Draw.drawDigits(shadowImage, barW + mpInnerX, footerTop + mpY
					+ barCap.getHeight(), ((Hero) heroes.elementAt(currentIndex)).stats.currentMana
					+ "/" + ((Hero) heroes.elementAt(currentIndex)).baseDefense);
			int infoW = barW + (barCap.getWidth() << 1) + 5;
			String heroName = ((Actor) (Hero) heroes.elementAt(currentIndex)).name;
			Draw.drawImageText(attackImage, infoW, footerTop + 14, heroName);
			Draw.drawImageText(backgroundImage2, infoW, footerTop + 10 + 28, "lv" + (((Hero) heroes.elementAt(currentIndex)).stats == null ? 0
							: ((Hero) heroes.elementAt(currentIndex)).stats.level));
			Draw.drawImage2(borderImage, 170, 235);
		}
	}

	private void layoutBattlers() {
		int aliveHeroes = 0;
		int herox = 0;
		int heroy = 0;
		int hsize = heroes.size();
		for (int idx = 0; idx < hsize; idx++) {
			Hero sh = null;
			// With three heroes they are drawn in the order 2, 0, 1 into slots 2, 1, 0, whose y
			// values are 120, 185 and 245. Drawing top to bottom lets each lower sprite overlap
			// the one above it.
			if (hsize == 3) {
				if (idx == 0) {
					sh = (Hero) heroes.elementAt(2);
					herox = heroPositions[2][0];
					heroy = heroPositions[2][1];
				} else if (idx == 1) {
					sh = (Hero) heroes.elementAt(0);
					herox = heroPositions[1][0];
					heroy = heroPositions[1][1];
				} else {
					sh = (Hero) heroes.elementAt(1);
					herox = heroPositions[0][0];
					heroy = heroPositions[0][1];
				}
			} else {
				// With other than three heroes, a selected hero takes the middle slot, index 1
				// takes slot 0, and every other index takes slot 2.
				sh = (Hero) heroes.elementAt(idx);
				if (sh.selected) {
					herox = heroPositions[1][0];
					heroy = heroPositions[1][1];
				} else if (idx == 1) {
					herox = heroPositions[0][0];
					heroy = heroPositions[0][1];
				} else {
					herox = heroPositions[2][0];
					heroy = heroPositions[2][1];
				}
			}
			// A hero at zero or less health is held on the second-to-last animation frame. A
			// living hero is reset to frame 0 before each draw.
			if (sh.stats.currentHealth <= 0) {
				if (sh.equipment.getFrame() != sh.equipment.getFrameCount() - 2)
					sh.equipment.setFrame((byte) (sh.equipment.getFrameCount() - 2));
				sh.equipment.draw(Draw.canvasGraphics, herox, heroy);
				sh.equipment.advance();
			} else {
				if (sh.equipment.getFrame() != 0)
					sh.equipment.setFrame((byte) 0);
				sh.equipment.draw(Draw.canvasGraphics, herox, heroy);
				sh.equipment.advance();
			}
		}

		// The marker above the acting hero uses the same selected/index slot rule as heroes in a
		// party of other than three.
		if (phase == 3) {
			Hero th = (Hero) heroes.elementAt(currentIndex);
			int tx = 0;
			int ty = 0;
			if (th.selected) {
				tx = heroPositions[1][0];
				ty = heroPositions[1][1];
			} else if (currentIndex == 1) {
				tx = heroPositions[0][0];
				ty = heroPositions[0][1];
			} else {
				tx = heroPositions[2][0];
				ty = heroPositions[2][1];
			}
			arrowSprite.draw(Draw.canvasGraphics, tx + hitOffsets[currentIndex][0] / 4,
					ty - hitOffsets[currentIndex][1]);
			arrowSprite.advance();
		}

		int esize = enemies.size();
		for (int idx = 0; idx < esize; idx++) {
			Enemy se = null;
			int ex = 0;
			int ey = 0;
			// Three enemies follow the same top-to-bottom order: enemy 2 at y 120, enemy 0 at 185,
			// enemy 1 at 245. Any other count places each enemy at the slot matching its index.
			if (esize == 3) {
				if (idx == 0) {
					se = (Enemy) enemies.elementAt(2);
					ex = enemyPositions[2][0];
					ey = enemyPositions[2][1];
				} else if (idx == 1) {
					se = (Enemy) enemies.elementAt(0);
					ex = enemyPositions[0][0];
					ey = enemyPositions[0][1];
				} else {
					se = (Enemy) enemies.elementAt(1);
					ex = enemyPositions[1][0];
					ey = enemyPositions[1][1];
				}
			} else {
				se = (Enemy) enemies.elementAt(idx);
				ex = enemyPositions[idx][0];
				ey = enemyPositions[idx][1];
			}
			// Enemies at zero or less health are not drawn at all.
			if (se.currentHealth <= 0)
				continue;
			if (se.animation.getFrame() != 0)
				se.animation.setFrame((byte) 0);
			se.animation.draw(Draw.canvasGraphics, ex, ey);
			se.animation.advance();
		}

		// In phase 2 the arrow marks the targeted enemy, offset by its cursorOffsets entry.
		if (phase == 2) {
			int tx = enemyPositions[targetIndex][0];
			int ty = enemyPositions[targetIndex][1];
			arrowSprite.draw(Draw.canvasGraphics,
					tx + cursorOffsets[targetIndex][0] / 4, ty
					- cursorOffsets[targetIndex][1] - 5);
			arrowSprite.advance();
			Draw.resetClip();
			Draw.drawLabel("返回", false, 16777215);
		}
	}
}
