package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Draws the world map, the list and activation dialogs, and the hero status, detail and equipment
 * panels. Panels are 200 by 228 px at (20, 46), and text is centered on x 120. Images load on
 * first use and are kept in fields.
 */
public final class GameScreen extends Scene {
    private Image bgImage = null;
    private Image frameImage;
    private Image titleImage;
    private Image buttonImageB;
    private Image buttonImage2;
    private Image arrowImage;
    private Image iconImage;
    private Image arrowImage2;
    private Image borderImage;
    private Image logoImage = null;
    private Image extraImage;
    private Image glowImage;
    private Image buttonImage3;

    /**
     * Holds Hero objects. heroIndex must point into it whenever a hero panel is drawn.
     */
    private Vector actorList = new Vector();
    private int heroIndex = 0;
    private int offsetX = 0;
    private int pageNumber = 1;
    private int linesPerPage = 0;
    private int cityIndex = 0;
    private Vector enemyList = null;
    /**
     * flashTimer, currency and heroLevel serve as the maxima for mana, health and experience on
     * the status panel.
     */
    private int flashTimer = 0;
    private int currency = 0;
    private int heroLevel = 0;
    /**
     * Pixel offset of the scrolling hint on the equipment panel.
     */
    private int bossTimer = 0;
    private int selectedEquipTab = 0;
    private int anchorIndex;
    private boolean activated = false;
    private boolean flagA = false;
    private boolean businessFailed = false;

    private void drawMap() {
        Draw.fillScreen(0);
        // Map images load on the first draw and stay until releaseMapImages clears them. The next
        // drawMap then reloads them.
        if (this.glowImage == null) {
            this.glowImage = Draw.loadCachedImage("/ui/map.png");
        }
        if (this.buttonImage3 == null) {
            this.buttonImage3 = Draw.loadCachedImage("/ui/mapName.png");
        }
        Draw.drawImage2(this.glowImage, 0, 10);
        for (int index = 0; index < GameData.armyNames.length; index++) {
            // the selected city first gets the highlight frame underneath its name
            if (this.cityIndex == index) {
                // Drawn before the name frame so the name stays on top of the highlight.
                Draw.drawImageCell(this.buttonImage3, 0 + GameData.positions[index][0], 0 + GameData.positions[index][1], GameData.mapNameCols, GameData.mapNameRows, 6, 0);
            }
            Draw.drawImageCell(this.buttonImage3, 0 + GameData.positions[index][0], 0 + GameData.positions[index][1], GameData.mapNameCols, GameData.mapNameRows, GameData.positions[index][4], 0);
        }
    }

    /**
     * Dropping both references lets the map images be collected. drawMap reloads them on its next
     * call.
     */
    private void releaseMapImages() {
        this.glowImage = null;
        this.buttonImage3 = null;
    }

    private void drawDialog(int type) {
        switch(type) {
            case 0:
                Draw.fillScreen(0);
                Draw.canvasGraphics.setColor(16777215);

                // Pages are 1-based. Page p starts at entry (p-1)*linesPerPage and stops at the
                // end of the list, so with 8 lines per page, page 2 shows entries 8 to 15.
                // enemyList must be set before type 0 is drawn.
                for(int line = 0; line < this.linesPerPage && (this.pageNumber - 1) * this.linesPerPage + line <= this.enemyList.size() - 1; ++line) {
                    String text = (String)this.enemyList.elementAt((this.pageNumber - 1) * this.linesPerPage + line);
                    Draw.drawText(text, 20, 30 + line * GameData.lineHeight);
                }

                int listX = 240 - GameData.maxSkillSlots - 10;
                // This is the total height of all entries: 20 entries at a 16 px lineHeight give
                // 320.
                int listWidth = this.enemyList.size() * GameData.lineHeight;
                int page;
                if (this.pageNumber > 1) {
                    page = this.pageNumber;
                } else {
                    page = 0;
                }

                Draw.drawBar(listX, 30, GameData.maxSkillSlots, 258, listWidth, 16777215, 16776960, 0, page * this.linesPerPage, this.enemyList.size());
                Draw.resetClip();
                Draw.drawLabel("确定", true, 16777215);
                Draw.drawLabel("退出", false, 16777215);
                break;
            case 1:
                Draw.fillScreen(0);
                Draw.canvasGraphics.setColor(16777215);
                Draw.drawTextAnchored("激活中", 120, 160, 17);
                break;
            default:
                break;
            case 2:
                Draw.fillScreen(0);
                Draw.canvasGraphics.setColor(16777215);
                // flagA takes precedence over activated. With neither set, only the single success
                // line is drawn.
                if (this.flagA) {
                    Draw.drawTextAnchored("您已购买成功，请继续游戏。", 120, 140, 17);
                } else if (this.activated) {
                    Draw.drawTextAnchored("激活成功", 120, 140, 17);
                    Draw.drawTextAnchored("本次激活不扣费", 120, 160, 17);
                    Draw.drawTextAnchored("请继续游戏", 120, 180, 17);
                } else {
                    Draw.drawTextAnchored("激活成功", 120, 320, 17);
                }

                Draw.drawLabel("确定", true, 16777215);
                break;
            case 3:
                Draw.fillScreen(0);
                Draw.canvasGraphics.setColor(16777215);
                if (this.businessFailed) {
                    Draw.drawTextAnchored("业务未上线", 120, 140, 17);
                } else {
                    Draw.drawTextAnchored("激活失败", 120, 140, 17);
                }

                Draw.drawLabel("确定", true, 16777215);
        }

    }

    private void drawStatus() {
        if (this.frameImage == null) {
            this.frameImage = Draw.loadCachedImage("/ui/ui_001.png");
        }

        if (this.titleImage == null) {
            this.titleImage = Draw.loadCachedImage("/ui/ui_002.png");
        }

        if (this.buttonImageB == null) {
            this.buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
        }

        if (this.buttonImage2 == null) {
            this.buttonImage2 = Draw.loadCachedImage("/ui/ui_004.png");
        }

        if (this.arrowImage == null) {
            this.arrowImage = Draw.loadCachedImage("/ui/ui_005.png");
        }

        if (this.iconImage == null) {
            this.iconImage = Draw.loadCachedImage("/ui/fight_006.png");
        }

        // The portrait is cached without regard to which hero it shows, so it must be reset to
        // null when heroIndex changes. roleIndex must be 0 to 3, because bgImage is measured
        // below.
        if (this.bgImage == null) {
            Actor hero = (Hero)this.actorList.elementAt(this.heroIndex);
            if (hero.roleIndex == 0) {
                this.bgImage = Draw.loadCachedImage("/role/role1.png");
            } else if (hero.roleIndex == 1) {
                this.bgImage = Draw.loadCachedImage("/role/role2.png");
            } else if (hero.roleIndex == 2) {
                this.bgImage = Draw.loadCachedImage("/role/role3.png");
            } else if (hero.roleIndex == 3) {
                this.bgImage = Draw.loadCachedImage("/role/role4.png");
            }
        }

        Draw.drawPanel(20, 46, 200, 228, 0, this.frameImage);
        Draw.drawTitle("状态", 46, this.titleImage, this.buttonImageB);
        String titleText = ((Actor)((Hero)this.actorList.elementAt(this.heroIndex))).name + ((Hero)this.actorList.elementAt(this.heroIndex)).stats.level + "级";
        // Centers the title in the 200 px panel at 14 px per character. Subtraction binds before
        // >>, so a 5-character title gives 20 + (130 >> 1) = 85.
        Draw.drawImageText(this.buttonImageB, 20 + (200 - titleText.length() * 14 >> 1), 80, titleText);
        // arrowImage is a two-frame strip (frame 0 left, frame 1 right), so one arrow is half its
        // width. Both arrows and the portrait are centered in the 99 px band starting at y 104.
        Draw.drawImageCell(this.arrowImage, 35, 104 + (99 - this.arrowImage.getHeight()) / 2, 2, 1, 0, 0);
        int portraitX = 35 + this.arrowImage.getWidth() / 2;
        Draw.drawImage2(this.bgImage, portraitX, 104 + (99 - this.bgImage.getHeight()) / 2);
        int rightArrowX = portraitX + this.bgImage.getWidth();
        Draw.drawImageCell(this.arrowImage, rightArrowX, 104 + (99 - this.arrowImage.getHeight()) / 2, 2, 1, 1, 0);
        int statX = rightArrowX + this.arrowImage.getWidth() / 2;
        String[] statipLabel = new String[]{"生命", "精力", "经验"};
        int[] barColors = new int[]{16711680, 22783, 12779264};

        for(int i = 0; i < statipLabel.length; ++i) {
            String statLabel = statipLabel[i];
            Draw.drawImageText(this.buttonImageB, statX, 104 + i * 33, statLabel);
            Draw.canvasGraphics.setColor(16777215);
            Draw.fillRect(statX + statLabel.length() * 14 + 5, 104 + i * 33 + 2, 65, 12);
            Draw.canvasGraphics.setColor(barColors[i]);
            int barWidth = 0;
            if (i == 1) {
                // Each bar is 65 px scaled by value over maximum, multiplying first so integer
                // division does not round small values down to zero: mana 30 of 60 gives 65*30/60
                // = 32 px. The maximum (flashTimer, currency or heroLevel) must be nonzero, and a
                // value above it draws the bar past the 65 px frame.
                barWidth = 65 * ((Hero)this.actorList.elementAt(this.heroIndex)).stats.mana / this.flashTimer;
            } else if (i == 0) {
                barWidth = 65 * ((Hero)this.actorList.elementAt(this.heroIndex)).stats.health / this.currency;
            } else if (i == 2) {
                barWidth = 65 * ((Hero)this.actorList.elementAt(this.heroIndex)).stats.experience / this.heroLevel;
            }

            Draw.fillRect(statX + statLabel.length() * 14 + 5, 104 + i * 33 + 2, barWidth, 12);
            Draw.canvasGraphics.setColor(16365056);
            Draw.drawRect(statX + statLabel.length() * 14 + 5, 104 + i * 33 + 2, 65, 12);
            String text = "";
            if (i == 0) {
                text = ((Hero)this.actorList.elementAt(this.heroIndex)).stats.health + "/" + this.currency;
            } else if (i == 1) {
                text = ((Hero)this.actorList.elementAt(this.heroIndex)).stats.mana + "/" + this.flashTimer;
            } else if (i == 2) {
                text = ((Hero)this.actorList.elementAt(this.heroIndex)).stats.experience + "/" + this.heroLevel;
            }

            Draw.drawDigits(this.iconImage, statX + 5, 104 + i * 33 + 16, text);
        }

        // The gold line sits GameData.rowHeightPadded plus 16 px above the panel bottom at 46 +
        // 228.
        int goldY = 46 + (228 - GameData.rowHeightPadded - 16);
        String goldLabel = "金钱  ";
        Draw.drawImageText(this.buttonImageB, 120 - goldLabel.length() * 14 / 2, goldY, goldLabel);
        String goldText = "" + ZhouYuMID.game.player.stats.gold;
        // Digits start 31 px after the label's left edge: past the two characters of 金钱 plus 3 px.
        // The two trailing spaces only widen the label for centering. With 4 characters the label
        // starts at 120-28 = 92 and the digits at 123.
        Draw.drawDigits(this.iconImage, 120 - goldLabel.length() * 14 / 2 + 28 + 3, goldY + (14 - this.iconImage.getHeight()) / 2, goldText);
        Draw.drawButton("详细", true, this.buttonImage2, this.buttonImageB);
        Draw.drawButton("返回", false, this.buttonImage2, this.buttonImageB);
    }

    private void drawDetail() {
        if (this.buttonImage2 == null) {
            this.buttonImage2 = Draw.loadCachedImage("/ui/ui_004.png");
        }

        if (this.buttonImageB == null) {
            this.buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
        }

        if (this.titleImage == null) {
            this.titleImage = Draw.loadCachedImage("/ui/ui_002.png");
        }

        if (this.arrowImage == null) {
            this.arrowImage = Draw.loadCachedImage("/ui/ui_005.png");
        }

        if (this.arrowImage2 == null) {
            this.arrowImage2 = Draw.loadCachedImage("/ui/ui_006.png");
        }

        if (this.frameImage == null) {
            this.frameImage = Draw.loadCachedImage("/ui/ui_001.png");
        }

        if (this.iconImage == null) {
            this.iconImage = Draw.loadCachedImage("/ui/fight_006.png");
        }

        // Same portrait caching and roleIndex 0 to 3 rule as in drawStatus.
        if (this.bgImage == null) {
            Actor hero = (Hero)this.actorList.elementAt(this.heroIndex);
            if (hero.roleIndex == 0) {
                this.bgImage = Draw.loadCachedImage("/role/role1.png");
            } else if (hero.roleIndex == 1) {
                this.bgImage = Draw.loadCachedImage("/role/role2.png");
            } else if (hero.roleIndex == 2) {
                this.bgImage = Draw.loadCachedImage("/role/role3.png");
            } else if (hero.roleIndex == 3) {
                this.bgImage = Draw.loadCachedImage("/role/role4.png");
            }
        }

        // Cleared first because the panel is drawn over whatever the previous frame left there.
        Draw.clearRect(20, 46, 200, 228);
        Draw.drawPanel(20, 46, 200, 228, 0, this.frameImage);
        Draw.drawTitle("状态", 46, this.titleImage, this.buttonImageB);
        Draw.drawImageCell(this.arrowImage, 35, 71 + (84 - this.arrowImage.getHeight()) / 2, 2, 1, 0, 0);
        int portraitX = 35 + this.arrowImage.getWidth() / 2;
        Draw.drawImage2(this.bgImage, portraitX, 71 + (84 - this.bgImage.getHeight()) / 2);
        int rightArrowX = portraitX + this.bgImage.getWidth();
        Draw.drawImageCell(this.arrowImage, rightArrowX, 71 + (84 - this.arrowImage.getHeight()) / 2, 2, 1, 1, 0);
        int infoX = rightArrowX + this.arrowImage.getWidth() / 2;
        Draw.drawImageText(this.buttonImageB, infoX + 4, 71, ((Actor)((Hero)this.actorList.elementAt(this.heroIndex))).name);
        Draw.drawImageText(this.buttonImageB, infoX + 4, 71 + 28, ((Hero)this.actorList.elementAt(this.heroIndex)).stats.level + "级");
        Draw.drawImageText(this.buttonImageB, infoX + 4, 71 + 56, "称号XXX");
        // arrowImage2 is also two frames wide, so one cell is half its width. columnGap splits the
        // leftover width into left margin, middle and right margin: 80 px cells give (200-160)/3 =
        // 13.
        int cellWidth = this.arrowImage2.getWidth() / 2;
        int cellHeight = this.arrowImage2.getHeight();
        int columnGap = (200 - (cellWidth << 1)) / 3;
        int horizontalGap = (119 - (cellHeight << 2)) / 4;
        int startX = columnGap + 20;

        // three rows, each with two stat cells (left: even index, right: odd index)
        for (int row = 0; row < 3; ++row) {
            Draw.drawImageCell(this.arrowImage2, startX, 155 + row * (cellHeight + horizontalGap), 2, 1, 0, 0);
            String valueText;
            // row<<1 is 0, 2 or 4, selecting attack, defense, otherwise speed. Right cells use
            // 2*row+1 for luck, morale and dodge, so GameData.combatTabs needs six entries in that
            // order.
            if (row << 1 == 0) {
                valueText = ((Hero)this.actorList.elementAt(this.heroIndex)).stats.attack + "";
            } else if (row << 1 == 2) {
                valueText = ((Hero)this.actorList.elementAt(this.heroIndex)).stats.defense + "";
            } else {
                valueText = ((Hero)this.actorList.elementAt(this.heroIndex)).stats.speed + "";
            }

            String labelText = GameData.combatTabs[row << 1] + "";
            // The label is measured at 14 px per character and each digit at GameData.maxItemStack
            // px, and the pair is centered in the cell.
            int textOffsetX = (cellWidth - labelText.length() * 14 - valueText.length() * GameData.maxItemStack) / 2;
            Draw.drawImageText(this.buttonImageB, startX + textOffsetX, 155 + row * (cellHeight + horizontalGap) + (cellHeight - 14) / 2, labelText);
            Draw.drawDigits(this.iconImage, startX + textOffsetX + labelText.length() * 14, 155 + row * (cellHeight + horizontalGap) + (cellHeight - GameData.maxPartySize) / 2, valueText);
            Draw.drawImageCell(this.arrowImage2, startX + cellWidth + columnGap, 155 + row * (cellHeight + horizontalGap), 2, 1, 0, 0);
            String rightValueText;
            if ((row << 1) + 1 == 1) {
                rightValueText = ((Hero)this.actorList.elementAt(this.heroIndex)).stats.luck + "";
            } else if ((row << 1) + 1 == 3) {
                rightValueText = ((Hero)this.actorList.elementAt(this.heroIndex)).stats.morale + "";
            } else {
                rightValueText = ((Hero)this.actorList.elementAt(this.heroIndex)).stats.dodge + "";
            }

            String rightLabelText = GameData.combatTabs[(row << 1) + 1] + "";
            int rightOffsetX = (cellWidth - rightLabelText.length() * 14 - rightValueText.length() * GameData.maxItemStack) / 2;
            Draw.drawImageText(this.buttonImageB, startX + cellWidth + columnGap + rightOffsetX, 155 + row * (cellHeight + horizontalGap) + (cellHeight - 14) / 2, rightLabelText);
            Draw.drawDigits(this.iconImage, startX + cellWidth + columnGap + rightOffsetX + rightLabelText.length() * 14, 155 + row * (cellHeight + horizontalGap) + (cellHeight - GameData.maxPartySize) / 2, rightValueText);
        }

        Draw.resetClip();
        Draw.drawButton("返回", false, this.buttonImage2, this.buttonImageB);
    }

    private void drawEquipment() {
        if (this.buttonImage2 == null) {
            this.buttonImage2 = Draw.loadCachedImage("/ui/ui_004.png");
        }

        if (this.buttonImageB == null) {
            this.buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
        }

        if (this.titleImage == null) {
            this.titleImage = Draw.loadCachedImage("/ui/ui_002.png");
        }

        if (this.frameImage == null) {
            this.frameImage = Draw.loadCachedImage("/ui/ui_001.png");
        }

        if (this.borderImage == null) {
            this.borderImage = Draw.loadCachedImage("/ui/ui_008.png");
        }

        if (this.arrowImage == null) {
            this.arrowImage = Draw.loadCachedImage("/ui/ui_005.png");
        }

        if (this.arrowImage2 == null) {
            this.arrowImage2 = Draw.loadCachedImage("/ui/ui_006.png");
        }

        if (this.iconImage == null) {
            this.iconImage = Draw.loadCachedImage("/ui/fight_006.png");
        }

        if (this.logoImage == null) {
            this.logoImage = Draw.loadCachedImage("/ui/packageImg.png");
        }

        Hero hero = (Hero)this.actorList.elementAt(this.heroIndex);
        // Same portrait caching and roleIndex 0 to 3 rule as in drawStatus.
        if (this.bgImage == null) {
            if (hero.roleIndex == 0) {
                this.bgImage = Draw.loadCachedImage("/role/role1.png");
            } else if (hero.roleIndex == 1) {
                this.bgImage = Draw.loadCachedImage("/role/role2.png");
            } else if (hero.roleIndex == 2) {
                this.bgImage = Draw.loadCachedImage("/role/role3.png");
            } else if (hero.roleIndex == 3) {
                this.bgImage = Draw.loadCachedImage("/role/role4.png");
            }
        }

        Draw.clearRect(20, 46, 200, 228);
        Draw.drawPanel(20, 46, 200, 228, 0, this.frameImage);
        Draw.drawTitle("装备", 46, this.titleImage, this.buttonImageB);
        int slotWidth = this.borderImage.getWidth();
        int slotHeight = this.borderImage.getHeight();
        // Four equal gaps share the width left after two slot columns, the portrait and two
        // half-width arrows. With 40 px slots, a 60 px portrait and a 20 px arrow strip,
        // (200-80-60-20)/4 = 10, so leftX is 30 and rightX is 170.
        int slotGap = (200 - (slotWidth << 1) - this.bgImage.getWidth() - this.arrowImage.getWidth()) / 4;
        int leftX = slotGap + 20;
        int rightX = 20 + (200 - this.borderImage.getWidth() - slotGap);
        Item2 equipped = null;

        // slot 0 sits centered on top, the remaining slots in two columns around the portrait
        for(int slotRow = 0; slotRow < 3; ++slotRow) {
            // Slot 0 is centered horizontally at y 71, above the portrait.
            if (slotRow == 0) {
                Draw.drawImage2(this.borderImage, 20 + (200 - slotWidth >> 1), 71);
                if (this.selectedEquipTab == 0) {
                    Draw.canvasGraphics.setColor(16711680);
                    Draw.drawRect(20 + (200 - slotWidth >> 1), 71, slotWidth, slotHeight);
                }

                if (hero.skills[0] != null) {
                    equipped = hero.skills[0];
                }

                if (equipped != null) {
                    // logoImage is cut into GameData.maxLevelCap columns and GameData.minQuantity
                    // rows. getIconIndex picks the frame, which is centered in the slot.
                    Draw.drawImageCell(this.logoImage, 20 + (200 - slotWidth >> 1) + (slotWidth - this.logoImage.getWidth() / GameData.maxLevelCap >> 1), 71 + (slotHeight - this.logoImage.getHeight() / GameData.minQuantity >> 1), GameData.maxLevelCap, GameData.minQuantity, equipped.getIconIndex(), 0);
                } else {
                    Draw.drawImageText(this.buttonImageB, 20 + (200 - slotWidth >> 1) + (slotWidth - 14) / 2, 71 + (slotHeight - 14) / 2, GameData.equipSlots[0]);
                }
            } else {
                Draw.drawImage2(this.borderImage, leftX, 71 + slotRow * (slotHeight + 6));
                if (this.selectedEquipTab == (slotRow << 1) - 1) {
                    Draw.canvasGraphics.setColor(16711680);
                    Draw.drawRect(leftX, 71 + slotRow * (slotHeight + 6), slotWidth, slotHeight);
                }

                // Side slots use skill index 2*row-1 on the left and 2*row on the right, so row 1
                // holds 1 and 2 and row 2 holds 3 and 4. hero.skills and GameData.equipSlots need
                // at least five entries, and selectedEquipTab uses the same numbering.
                Item2 item = hero.skills[(slotRow << 1) - 1];
                if (item != null) {
                    Draw.drawImageCell(this.logoImage, leftX + (slotWidth - this.logoImage.getWidth() / GameData.maxLevelCap >> 1), 71 + slotRow * (slotHeight + 6) + (slotHeight - this.logoImage.getHeight() / GameData.minQuantity >> 1), GameData.maxLevelCap, GameData.minQuantity, item.getIconIndex(), 0);
                } else {
                    Draw.drawImageText(this.buttonImageB, leftX + (slotWidth - 14) / 2, 71 + slotRow * (slotHeight + 6) + (slotHeight - 14) / 2, GameData.equipSlots[(slotRow << 1) - 1]);
                }

                Draw.drawImage2(this.borderImage, rightX, 71 + slotRow * (slotHeight + 6));
                if (this.selectedEquipTab == slotRow << 1) {
                    Draw.canvasGraphics.setColor(16711680);
                    Draw.drawRect(rightX, 71 + slotRow * (slotHeight + 6), slotWidth, slotHeight);
                }

                equipped = hero.skills[slotRow << 1];
                if (equipped != null) {
                    Draw.drawImageCell(this.logoImage, rightX + (slotWidth - this.logoImage.getWidth() / GameData.maxLevelCap >> 1), 71 + slotRow * (slotHeight + 6) + (slotHeight - this.logoImage.getHeight() / GameData.minQuantity >> 1), GameData.maxLevelCap, GameData.minQuantity, equipped.getIconIndex(), 0);
                } else {
                    Draw.drawImageText(this.buttonImageB, rightX + (slotWidth - 14) / 2, 71 + slotRow * (slotHeight + 6) + (slotHeight - 14) / 2, GameData.equipSlots[slotRow << 1]);
                }
            }
        }

        Draw.drawImageCell(this.arrowImage, leftX + slotWidth + slotGap, slotHeight + 77 + (this.bgImage.getHeight() - this.arrowImage.getHeight()) / 2, 2, 1, 0, 0);
        Draw.drawImage2(this.bgImage, leftX + slotWidth + slotGap + this.arrowImage.getWidth() / 2, slotHeight + 71);
        Draw.drawImageCell(this.arrowImage, leftX + slotWidth + slotGap + this.bgImage.getWidth() + this.arrowImage.getWidth() / 2, slotHeight + 77 + (this.bgImage.getHeight() - this.arrowImage.getHeight()) / 2, 2, 1, 1, 0);
        // Stats start below whichever is taller: the portrait, or the two side slot rows with
        // their 6 px gap. slotHeight + 73 is the bottom of the top slot at y 71 plus 2 px.
        int statsY = slotHeight + 73 + (this.bgImage.getHeight() > (slotHeight << 1) + 6 ? this.bgImage.getHeight() : (slotHeight << 1) + 6);
        int cellWidth = this.arrowImage2.getWidth() / 2;
        int cellHeight = this.arrowImage2.getHeight();
        int columnGap = (200 - (cellWidth << 1)) / 3;
        // The panel height left below statsY is split into four gaps around the three rows.
        int rowGap = (228 - (statsY - 46) - (cellHeight << 2)) / 4;
        int startX = columnGap + 20;

        for(int row = 0; row < 3; ++row) {
            Draw.drawImageCell(this.arrowImage2, startX, statsY + row * (cellHeight + rowGap), 2, 1, 0, 0);
            // valueText is reused for the right cell. Rows 0 to 2 always match one branch on each
            // side, so both texts are set.
            String valueText = "";
            if (row << 1 == 0) {
                valueText = hero.stats.attack + "";
            } else if (row << 1 == 2) {
                valueText = hero.stats.defense + "";
            } else if (row << 1 == 4) {
                valueText = hero.stats.speed + "";
            }

            String labelText = GameData.combatTabs[row << 1] + "";
            int textOffsetX = (cellWidth - labelText.length() * 14 - valueText.length() * GameData.maxItemStack) / 2;
            Draw.drawImageText(this.buttonImageB, startX + textOffsetX, statsY + row * (cellHeight + rowGap) + (cellHeight - 14) / 2, labelText);
            Draw.drawDigits(this.iconImage, startX + textOffsetX + labelText.length() * 14, statsY + row * (cellHeight + rowGap) + (cellHeight - GameData.maxPartySize) / 2, valueText);
            Draw.drawImageCell(this.arrowImage2, startX + cellWidth + columnGap, statsY + row * (cellHeight + rowGap), 2, 1, 0, 0);
            if ((row << 1) + 1 == 1) {
                valueText = hero.stats.luck + "";
            } else if ((row << 1) + 1 == 3) {
                valueText = hero.stats.morale + "";
            } else if ((row << 1) + 1 == 5) {
                valueText = hero.stats.dodge + "";
            }

            String rightLabelText = GameData.combatTabs[(row << 1) + 1] + "";
            int rightOffsetX = (cellWidth - rightLabelText.length() * 14 - valueText.length() * GameData.maxItemStack) / 2;
            Draw.drawImageText(this.buttonImageB, startX + cellWidth + columnGap + rightOffsetX, statsY + row * (cellHeight + rowGap) + (cellHeight - 14) / 2, rightLabelText);
            Draw.drawDigits(this.iconImage, startX + cellWidth + columnGap + rightOffsetX + rightLabelText.length() * 14, statsY + row * (cellHeight + rowGap) + (cellHeight - GameData.maxPartySize) / 2, valueText);
        }

        // scrolling hint line below the stats
        Draw.clearRect(40, statsY + 3 * (rowGap + cellHeight), 160, 228 - (statsY + 3 * (rowGap + cellHeight) - 46));
        // The hint moves 2 px left on each draw and restarts once it has moved its full width. The
        // clearRect above removes the text drawn at the previous offset.
        Draw.drawText("0键切换人物,*键一键换装", 40 - this.bossTimer, statsY + 3 * (rowGap + cellHeight));
        this.bossTimer += 2;
        if (this.bossTimer > Scene.font.stringWidth("0键切换人物,*键一键换装")) {
            this.bossTimer = 0;
        }

        Draw.resetClip();
        Draw.drawButton("确定", true, this.buttonImage2, this.buttonImageB);
        Draw.drawButton("返回", false, this.buttonImage2, this.buttonImageB);
    }
}
