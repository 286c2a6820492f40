package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Scene {

    public static int screenState = 0;
    public static GameScreen instance;
    // 场景
    public BattleScreen scene = null;
    
    // 内部图片
    private Image panelImage = null;
    private Image buttonImage2, buttonImageB;
    private Image frameImage, titleImage, arrowImage, iconImage, arrowImage2, tabImage, borderImage;
    private Image logoImage = null;  // 物品图标
    private Image flashTopImage, extraImage, dividerImage, buttonImage3;
    
    // 通用
    private Vector actorList = new Vector();
    private int heroIndex = 0;  // 英雄索引
    public Animation animation;
    private Vector eventQueue = new Vector();
    private long lastKeyTime = 0L;
    private long lastTime = 0L;
    public static Vector pendingNames = new Vector();
    private static boolean actionPending = false;
    private static String pendingAction2 = "";
    
    // 选项/信息
    public int scrollSpeed = 2;  // 滚动速度
    
    // Credit
    private int creditY = 320;  
    
    // 商店
    private int selectedMode = 0;  // 0=购买 1=出售
    private int itemCursor = 0;
    
    // 过场画面
    private int flashX = 0;
    private int flashCountdown = 0;
    private boolean actionPending2 = false;
    private Vector flashLines = new Vector();
    
    
    private ContentView contentView;
    // 当前页面列表
    private Vector currentList = new Vector();
    private String[] elementNames = {"神甲", "火头", "水符", "木桩"};
    // 可购买物品的索引
    private int offsetX = 0;
    // 声音开关选项的索引
    private int offsetY = 0;  
    private int pageNumber = 1;
    private int pageCount = 0;
    
    private Hashtable cacheMap = new Hashtable();
    // 城市列表
    private int cityIndex = 0;
    
    /** 信息滚动偏移 */
    private int scrollOffset = 0;
    
    /** 当前选中的物品页面/索引 */
    private int itemPage = 0;
    private int itemIndex = -1;
    
    /** 技能列表所属角色与选中的技能索引 */
    private int hitCount = 0;
    private int lastTargetIndex = -1;
    
    public static Vector allTasks = new Vector();
    
    public static Vector itemRoster = new Vector();
    
    public static Vector completedIds = new Vector();
    
    /** 当前技能列表(在技能选择界面) */
    private Vector skillList = new Vector();
    
    /** 当前物品列表(在物品使用界面) */
    private Vector itemList2 = new Vector();
    
    private static Vector allCards = new Vector();
    
    private int anchorIndex;
    private boolean activated = false;
    
    // 商店界面
    private void paintShop() {
        
        if (frameImage == null) frameImage = Draw.loadCachedImage("/ui/ui_001.png");
        if (titleImage == null) titleImage = Draw.loadCachedImage("/ui/ui_002.png");
        if (buttonImageB == null) buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
        if (buttonImage2 == null) buttonImage2 = Draw.loadCachedImage("/ui/ui_004.png");
        if (arrowImage == null) arrowImage = Draw.loadCachedImage("/ui/ui_005.png");
        if (tabImage == null) tabImage = Draw.loadCachedImage("/ui/ui_007.png");
        if (borderImage == null) borderImage = Draw.loadCachedImage("/ui/ui_008.png");
        if (logoImage == null) logoImage = Draw.loadCachedImage("/ui/packageImg.png");
        Draw.drawPanel(0, 0, 240, 320, 0x99CCFF, frameImage);
        Draw.drawTitle("商店", titleImage, buttonImageB);
        // The tab sheet holds two frames side by side: frame 1 is drawn for the selected mode and
        // frame 0 for the others, so one tab is half the sheet width.
        int tabW = tabImage.getWidth() / 2;
        int tabH = tabImage.getHeight();
        // The tabs share 210 px, with one equal gap before the first tab, between tabs and after
        // the last. For example, 2 tabs 40 px wide give a gap of (210 - 80) / 3 = 43, so the tabs
        // start at x 58 and 141.
        int gap = (210 - tabW * GameData.tradeActions.length) / (GameData.tradeActions.length+1);
        int tabCount = GameData.tradeActions.length;
        for (int i = 0; i < tabCount; i++) {
            if (i == selectedMode) {
                Draw.drawImageCell(tabImage, 15 + gap + i * (tabW + gap), 25, 2, 1, 1, 0);
            } else {
                Draw.drawImageCell(tabImage, 15 + gap + i * (tabW + gap), 25, 2, 1, 0, 0);
            }
            // The shift binds looser than the minus, so this is (tabW - 14) / 2, which centres a
            // 14 px label inside the tab.
            Draw.drawImageText(buttonImageB, 
                    (15 + gap + i * (tabW + gap)) + (tabW - 14 >> 1), 
                    25 + (tabH - 14 >> 1), GameData.tradeActions[i]);
        }
        // This draws a divider row from frame-sheet tiles across x 12..228. t tiles cover the
        // width, and any tile that would pass 216 - m is pinned to 228 - m. For example, m = 20
        // gives 11 tiles, and the last one lands at 208, so the row ends at 228.
        int m = frameImage.getWidth() / GameData.maxEquipSize;
        int n = frameImage.getHeight() / GameData.minLevel;
        int t = 216 / m + 1;
        int y = 25 + tabH + 10;
        for (int i = 0; i < t; i++) {
            if (12 + i * m > 216 -m) {
                Draw.drawImageCell(frameImage, 228 - m, y - n, GameData.maxEquipSize, GameData.minLevel, 4, 0);
            } else {
                Draw.drawImageCell(frameImage, 12 + i * m, y - n, GameData.maxEquipSize, GameData.minLevel, 4, 0);
            }
        }
        int itemW = borderImage.getWidth();
        int itemH = borderImage.getHeight();
        int itemGap = (210 - itemW * 5 - GameData.maxSkillSlots) / 6;
        // The grid shows 25 items (5 x 5) per page, and the page is the one that holds the cursor.
        // For example, cursor 37 starts the page at item 25.
        int baseIndex = itemCursor / 25 * 25;
        y += 5;
        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 5; c++) {
                int index = r * 5 + c + baseIndex;
                Draw.drawImage2(borderImage, 20 + c * (itemW + itemGap), y + r * (itemH + 5));
                // Cells past the end of the list draw only their empty border.
                if (index <= currentList.size() - 1) {
                    Item2 item = (Item2) currentList.elementAt(index);
                    // The icon sheet is cut into maxLevelCap columns by minQuantity rows, and
                    // item.getFrame() picks the cell, which is centred in the slot.
                    Draw.drawImageCell(logoImage, 20 + c * (itemW + itemGap) + (itemW - logoImage.getWidth() / GameData.maxLevelCap >> 1),
                            (y + r * (itemH + 5)) + (itemH - logoImage.getHeight() / GameData.minQuantity >> 1), GameData.maxLevelCap, GameData.minQuantity, item.getFrame(), 0);
                    if (index == itemCursor) {
                        Draw.canvasGraphics.setColor(0xFF0000);
                        Draw.drawRect(20 + c * (itemW + itemGap), y + r * (itemH + 5), itemW, itemH);
                    }
                }
            }
        }
        for (int i = 0; i < t; i++) {
            if (12 + i * m > 216 -m) {
                Draw.drawImageCell(frameImage, 228 - m, y + 5 * (itemH + 5) + 5 - n, GameData.maxEquipSize, GameData.minLevel, 4, 0);
            } else {
                Draw.drawImageCell(frameImage, 12 + i * m, y + 5 * (itemH + 5) + 5 - n, GameData.maxEquipSize, GameData.minLevel, 4, 0);
            }
        }
        // This guard keeps elementAt in range; with an empty list or the cursor out of range, no
        // detail box is drawn.
        if (currentList != null && currentList.size() > 0 && itemCursor >= 0 && itemCursor < currentList.size()) {
            y += 5 * (itemH + 5) + 5;
            Draw.fillRect(15, y, 210, 3 * Scene.font.getHeight());
            Item2 item = (Item2) currentList.elementAt(itemCursor);
            StringBuffer sb = new StringBuffer();
            // Mode 0 is buying, so it shows the buy price; any other mode shows the sell price.
            if (selectedMode == 0) {
                sb.append(item.getName() + item.getLevel() + "级    价格: " + item.getBuyPrice() + "\n");
            } else {
                sb.append(item.getName() + item.getLevel() + "级    价格: " + item.getSellPrice() + "\n");
            }
            sb.append(item.getDescription());
            Draw.canvasGraphics.setColor(0xFFFFFF);
            Vector lines = Draw.wrapText(sb.toString(), '\n', Config.lineChars * Scene.font.stringWidth("火"));
            // 超过三行时自动滚动
            if (lines.size() > 3) {
                if (scrollOffset > lines.size() * Scene.font.getHeight()) {
                    scrollOffset = 0;
                } else {
                    scrollOffset += 2;
                }
            } else if (scrollOffset > 0) {
                scrollOffset = 0;
            }
            int lineCount = lines.size();
            for (int i = 0; i < lineCount; i++) {
                String line = (String) lines.elementAt(i);
                Draw.drawText(line, 15, y - scrollOffset + i * Scene.font.getHeight());
            }
        }
        Draw.resetClip();
        Draw.drawButton("确定", true, buttonImage2, buttonImageB);
        Draw.drawButton("返回", false, buttonImage2, buttonImageB);
    }
    /**
     * This clears only the shop and menu images so the next paint reloads them; the flash images
     * and dividerImage are kept.
     */
    private void releaseImages2() {
        frameImage = null;
        titleImage = null;
        buttonImageB = null;
        buttonImage2 = null;
        arrowImage = null;
        arrowImage2 = null;
        tabImage = null;
        borderImage = null;
        iconImage = null;
        logoImage = null;
    }
    
    private void paintFlash() {
        Draw.fillScreen(0x000000);
        if (flashTopImage == null) {
            flashTopImage = Draw.loadCachedImage("/ui/flash_001.png");
        }
        if (extraImage == null) {
            extraImage = Draw.loadCachedImage("/ui/flash_002.png");
        }
        // extraImage is laid out three wide and two high across the top, and the middle copy goes
        // through drawRegion with transform 2.
        for (int i = 0; i < 2; i++) {
            Draw.drawImage2(extraImage, 0, 0 + i * extraImage.getHeight());
            Draw.drawImageMaybeDirect(extraImage, 0, 0, 
                    0 + extraImage.getWidth(), 0 + i * extraImage.getHeight(), 2);
            Draw.drawImage2(extraImage, 0 + (extraImage.getWidth() << 1), 0 + i * extraImage.getHeight());
        }
        Draw.drawImage2(flashTopImage, 0, 320 - flashTopImage.getHeight());
        Draw.drawImageMaybeDirect(flashTopImage, 0, 0, 
                0 + flashTopImage.getWidth(), 320 - flashTopImage.getHeight(), 2);
        Draw.drawImage2(flashTopImage, 0 + (flashTopImage.getWidth() << 1), 320 - flashTopImage.getHeight());
        // The divider slides in from the left 10 px per frame until it sits centred at (240 -
        // width) / 2.
        Draw.drawImage2(dividerImage, flashX, (320 - dividerImage.getHeight()) >> 1);
        if (flashX < (240 - dividerImage.getWidth()) >> 1) {
            flashX += 10;
        }
        // This clamp stops the slide on the centre when the distance is not a multiple of 10. For
        // example, width 96 gives a target of 72, and 10 px steps from -96 would reach 74.
        if (flashX >= (240 - dividerImage.getWidth()) >> 1) {
            flashX = (240 - dividerImage.getWidth()) >> 1;
        }
        // Text only shows once the divider is centred. flashCountdown is the y of the first line
        // and drops 2 px per frame from 300. At 0 it goes back to 300 and raises actionPending2,
        // so the text loops.
        if (flashX == (240 - dividerImage.getWidth()) >> 1) {
            if (flashCountdown > 0) flashCountdown -= 2;
            if (flashCountdown <= 0) {
                flashCountdown = 300;
                actionPending2 = true;
            }
            // This band (y 106..300) is repainted each frame so the scrolling text leaves no
            // trail.
            Draw.fillRect(0, 106, 240, 194);
            Draw.canvasGraphics.setColor(0xFFFFFF);
            int lineCount = flashLines.size();
            for (int i = 0; i < lineCount; i++) {
                String line = (String) flashLines.elementAt(i);
                Draw.drawTextAnchored(line, 240 >> 1, flashCountdown + i * Scene.font.getHeight(), 0x11);
            }
        }
        Draw.resetClip();
        Draw.drawLabel("返回", false, 0xFFFF00);
    }
    
    
    /**
     * Callers pass 0 to 3 to pick the divider image; any other value keeps the image loaded by an
     * earlier call.
     */
    public final void showFlash(int i, String s) {
        if(i==0)dividerImage=Draw.loadCachedImage("/ui/flash_004.png");
        else if(i==1)dividerImage=Draw.loadCachedImage("/ui/flash_008.png");
        else if(i==2)dividerImage=Draw.loadCachedImage("/ui/flash_010.png");
        else if(i==3)dividerImage=Draw.loadCachedImage("/ui/flash_006.png");
        // The divider starts fully off the left edge, and the text starts at y 300.
        flashX = -dividerImage.getWidth();
        flashCountdown = 300;
        flashLines.removeAllElements();
        flashLines = Draw.wrapText(s, '\n', 
                GameData.maxEnergy * Scene.font.stringWidth("胡"));
        // Key input now goes to handleExitKey (state 28) while paintFlash runs.
        screenState = 28;
        Game.gameState = 2;
    }

    
    //==================================================
    //  初始化游戏
    //==================================================
    public final void initGame() {
        // These lists are static, so they outlive any one GameScreen; a new game has to replace
        // them here.
        completedIds = new Vector();
        allCards = new Vector();
        itemRoster = new Vector();
        pendingNames = new Vector();
        allTasks = new Vector();
        // If record 1 of "jihuo" is absent, activated stays false. A read error is only logged and
        // leaves it unchanged.
        if (Archive.readRecord("jihuo", 1) != null) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(
                        Archive.readRecord("jihuo", 1));
                DataInputStream dis = new DataInputStream(bais);
                activated = dis.readBoolean();
                bais.close();
                dis.close();
            } catch (Exception e) {
                System.err.println("从RMS恢复isActived信息时出错" + e.toString());
            }
        }
        Game.loadScript("/script/start.txt");
        ZhouYuMID.world.hero = new Hero(0);
        ZhouYuMID.world.hero.locked = true;
        ZhouYuMID.world.hero.selected = true;
        ZhouYuMID.world.hero.tileX = -1;
        Animation heroAnimation;
        (heroAnimation = new Animation(true)).load("/map/zhouyuzoulu.ani");
        AssetCache.animations.put("/map/zhouyuzoulu.ani", heroAnimation);
        ZhouYuMID.world.hero.tileY = -1;
        ZhouYuMID.world.hero.animPath = "/map/zhouyuzoulu.ani";
        // The hero is always the first actor, so heroIndex 0 selects it.
        actorList.addElement(ZhouYuMID.world.hero);
    }
    
    //==================================================
    //  按键处理，按当前状态分发
    //==================================================
    private boolean handleKey(int keyCode) {
        // While an item or skill action waits for a target, keys only pick a hero: 11/13 step back
        // and 12/14 step forward without wrapping, 15/16 confirm, and 17 cancels. All of them are
        // consumed.
        if (actionPending) {
            switch (keyCode) {
                case 11:
                case 13:
                    if (heroIndex > 0) {
                        heroIndex--;
                    }
                    break;
                case 12:
                case 14:
                    if (heroIndex < actorList.size() - 1) {
                        heroIndex++;
                    }
                    break;
                case 15:
                case 16: // 确认
                    // The skill is taken from skillList at lastTargetIndex and given to the hero
                    // at heroIndex.
                    if (pendingAction2.equals("传授")) {
                        // 传授技能
                        Skill skill = (Skill) skillList.elementAt(lastTargetIndex);
                        Actor targetHero = (Hero) actorList.elementAt(heroIndex);
                        // 不能给自己传授
                        if (targetHero.actorId == skill.getOwnerId()) {
                            showTimedNotice("不能给自己传授技能!", 2000);
                        } else {
                            // 检查目标英雄技能槽是否已满
                            if (Engine.getInstance().skillsOf(targetHero.actorId).size() < 12) {
                                showTimedNotice(new StringBuffer().append("恭喜,")
                                        .append(targetHero.name).append("将马上收到您传授的技能!").toString(), 2000);
                            }
                            Engine.getInstance().addSkill(targetHero.actorId, skill.getSkillId());
                            // The cursor steps back one and the list is reread for actor hitCount,
                            // so the cursor matches the refreshed list.
                            lastTargetIndex--;
                            skillList = Engine.getInstance().skillsOf(hitCount);
                        }
                    } else if (pendingAction2.equals("装备")) {
                        // 装备物品
                        Hero hero = (Hero) actorList.elementAt(heroIndex);
                        Item2 weapon = (Item2) itemList2.elementAt(itemIndex);
                        // Equipping needs both the hero's level and fame to be at least the item's
                        // level.
                        if (weapon != null && (weapon.getLevel() > hero.stats.level ||
                                weapon.getLevel() > hero.stats.fame)) {
                            showTimedNotice(new StringBuffer().append("您的等级还没达到")
                                    .append(weapon.getLevel()).append("等级,无法装备此物件!!!").toString(), 2000);
                        } else if (weapon == null) {
                            showTimedNotice("出错!!!", 2000);
                        } else {
                            // hero.skills is indexed by equipment slot, so one item per slot.
                            Item2 old = hero.skills[weapon.getSlot()];
                            // 脱卸旧装备
                            if (old != null) {
                                applyItemStats(hero, old, 2);
                                Inventory.getInstance().add(old.getKind(), old.getId(), 1);
                            }
                            applyItemStats(hero, weapon, 1);
                            hero.skills[weapon.getSlot()] = weapon;
                            replaceEntity(hero);
                            Inventory.getInstance().remove(weapon.getKind(), weapon.getId(), 1);
                            // One copy is removed from the inventory, so the cursor steps back and
                            // the page is reread.
                            itemIndex--;
                            itemList2 = Inventory.getInstance().itemsOnPage(itemPage);
                        }
                    } else if (pendingAction2.equals("阅读")) {
                        // 阅读书籍
                        Hero hero = (Hero) actorList.elementAt(heroIndex);
                        Item2 book = (Item2) itemList2.elementAt(itemIndex);
                        if (book != null) {
                            // A book adds fame and intelligence, teaches its skill and is used up.
                            hero.stats.fame += book.getFame();
                            hero.stats.intelligence += book.getWisdom();
                            showTimedNotice(new StringBuffer().append("声望+")
                                    .append(book.getFame()).append(" 智慧+")
                                    .append(book.getWisdom()).append("获得技能:")
                                    .append(SkillData.skillLabels[book.getSkillId()]).toString(), 2000);
                            
                            replaceEntity(hero);
                            Engine.getInstance().addSkill(hero.actorId, book.getSkillId());
                            Inventory.getInstance().remove(book.getKind(), book.getId(), 1);
                            itemIndex--;
                            itemList2 = Inventory.getInstance().itemsOnPage(itemPage);
                        }
                    } else if (pendingAction2.equals("使用")) {
                        // 使用道具(恢复血/内力)
                        Hero hero = (Hero) actorList.elementAt(heroIndex);
                        Item2 item = (Item2) itemList2.elementAt(itemIndex);
                        int hpGain = 0;
                        int mpGain = 0;
                        // The caps are attackAt and defenseAt for the hero's current level.
                        int maxHp = hero.attackAt(hero.stats.level);
                        int maxMp = hero.defenseAt(hero.stats.level);
                        StringBuffer sb = new StringBuffer();
                        if (item.getHpPercent() > 0) {
                            // This is a percent of the cap plus a flat amount. For example, cap
                            // 500, 20% and flat 30 give 130.
                            int healed = maxHp * item.getHpPercent() / 100 + item.getHpFlat();
                            hero.stats.health += healed;
                            sb.append(new StringBuffer().append("生命+").append(healed).toString());
                        }
                        if (item.getMpPercent() > 0) {
                            int restored = maxMp * item.getMpPercent() / 100 + item.getMpFlat();
                            hero.stats.mana += restored;
                            sb.append(new StringBuffer().append("内力+").append(restored).toString());
                        }
                        // Both values are clamped only after both gains are added. An item with no
                        // percent above 0 gives nothing but is still used up.
                        if (hero.stats.health > maxHp) hero.stats.health = maxHp;
                        if (hero.stats.mana > maxMp) hero.stats.mana = maxMp;
                        showTimedNotice(sb.toString(), 2000);
                        replaceEntity(hero);
                        Inventory.getInstance().remove(item.getKind(), item.getId(), 1);
                        itemIndex--;
                        itemList2 = Inventory.getInstance().itemsOnPage(itemPage);
                    }
                    // Any confirm ends the pending action, including a refused one.
                    actionPending = false;
                    pendingAction2 = "";
                    break;
                case 17:  // 取消
                    pendingAction2 = "";
                    actionPending = false;
                    break;
                default:
                    break;
            }
            return false;
        }
        // While queued events are timed, any real key drops the whole queue and resets both
        // timers, and it is consumed.
        if (eventQueue.size() > 0 && lastTime > 0L) {
            if (keyCode > 0) {
                eventQueue.removeAllElements();
                lastTime = 0L;
                lastKeyTime = 0L;
            }
            return false;
        }
        switch (screenState) {
            case 1:
                handleKeyAction(keyCode);
                break;
            case 2:
                handleSubStateKey(keyCode);
                break;
            case 4:
                onMainMenuKey(keyCode);
                break;
            case 5:
                onRoleKeyAlt(keyCode);
                break;
            case 6:
                onRoleKey(keyCode);
                break;
            case 7:
                onEquipKey(keyCode);
                break;
            case 8:
                handleMenuKey(keyCode, 7);
                break;
            case 9:
                moveItemCursor(keyCode);
                break;
            case 10:
                equipItem(keyCode);
                break;
            case 11:
                unequipItem(keyCode);
                break;
            case 12:
                moveItemListCursor(keyCode);
                break;
            case 13:
                handleMenuKey(keyCode, 12);
                break;
            case 15:
                handleMenuKey(keyCode, 16);
                break;
            case 16:
                moveSkillCursor(keyCode);
                break;
            case 17:
                scene.handleKey(keyCode);
                break;
            case 18:
                onSubMenuKey(keyCode);
                break;
            case 19:  // 购买物品选择
                switch (keyCode) {
                    case 13:
                        if (offsetX > 0) {
                            offsetX--;
                        }
                        break;
                    case 14:
                        // offsetX is clamped to elementNames; entries equal to "" are never
                        // offered.
                        if (offsetX < elementNames.length - 1) {
                            offsetX++;
                        }
                        break;
                    case 15:
                    case 16:
                        String elemName = elementNames[offsetX];
                        if (!elemName.equals("")) {
                            showBubble(new StringBuffer().append("是否购买")
                                    .append(elemName).append("?").toString(), 2);
                        }
                        break;
                    case 17: // 取消
                        screenState = 18;
                        releaseImages2();
                        break;
                    default:
                        break;
                }
                break;
            case 20:
                onSaveKey(keyCode);
                break;
            case 22:  // 声音开关选择
                switch (keyCode) {
                    case 13:
                        if (offsetY > 0) {
                            offsetY--;
                        }
                        break;
                    case 14:
                        // Down wraps from the last option to the first; up stops at 0.
                        if (offsetY == GameData.openClose.length - 1) {
                            offsetY = 0;
                            break;
                        }
                        if (offsetY < GameData.openClose.length - 1) {
                            offsetY++;
                        }
                        break;
                    case 15:
                    case 16:
                        // Option 0 turns sound on and option 1 turns it off; both return to the
                        // menu (18) and free the menu images.
                        if (offsetY == 0) {
                            try {
                                SoundManager.getInstance().setEnabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (offsetY == 1) {
                            try {
                                SoundManager.getInstance().setEnabled(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        screenState = 18;
                        releaseImages2();
                        break;
                    case 17: // 取消/返回
                        screenState = 18;
                        releaseImages2();
                        break;
                    default:
                        break;
                }
                break;
            case 23:
                switch (keyCode) {
                    case 11:
                        if (pageNumber > 1) {
                            pageNumber--;
                        }
                        break;
                    case 12:
                        // Right wraps from the last page to page 1; left stops at page 1. When
                        // pageCount is 0, the page stays at 1.
                        if (pageNumber == pageCount) {
                            pageNumber = 1;
                            break;
                        }
                        if (pageNumber < pageCount) {
                            pageNumber++;
                        }
                        break;
                    case 17:  // 取消
                        screenState = 18;
                        releaseImages2();
                        break;
                    default:
                        break;
                }
                break;
            case 24:
                moveCategoryCursor(keyCode);
                break;
            case 25:
                toggleHeroSelect(keyCode);
                break;
            case 28:
                handleExitKey(keyCode);
                break;
            case 29:
                handleOptionKey(keyCode);
                break;
            case 31:
                // Only key 17 leaves this state, and it goes back to state 24.
                if (keyCode == 17) {
                    screenState = 24;
                }
                break;
            case 32:
                // Any real key leaves for the menu screen and clears the static instance.
                if (keyCode > 0) {
                    MenuScreen menuScreen = new MenuScreen(this);
                    ZhouYuMID.canvas.changeScreen(menuScreen);
                    instance = null;
                }
                break;
            case 33:
                handleShopKey(keyCode);
                break;
            case 34:
                handleSaveKey(keyCode);
                break;
            case 35:  // 切换地图
                handleCityKey(keyCode);
                break;
            case 36:
                onExitKey(keyCode);
                break;
            case 37:
                handleDialogKey(keyCode);
                break;
            default:
                break;
        }
        return false;
    }
    
    /**
     * cityIndex runs over GameData.armyNames and is clamped at both ends.
     */
    private void handleCityKey(int keyCode) {
        switch (keyCode) {
            case 11:
            case 13:
                if (cityIndex > 0) {
                    cityIndex--;
                    return;
                }
                break;
            case 12:
            case 14:
                if (cityIndex < GameData.armyNames.length - 1) {
                    cityIndex++;
                    return;
                }
                break;
            case 15:
            case 16:
                {
                    String city = GameData.armyNames[cityIndex];
                    // Only cities that have an entry in cacheMap can be entered; the entry is the
                    // script path to load.
                    if (cacheMap.containsKey(city)) {
                        Game.loadScript((String) cacheMap.get(city));
                        releaseMapImages();
                        return;
                    }
                    showTimedNotice("此城还没有对您开放，请选择其他城市！", 2000);
                    return;
                }
            // Cancel goes back to normal play (game state 1, screen state 1) and frees the map
            // images.
            case 17:
                Game.gameState = 1;
                screenState = 1;
                releaseMapImages();
                break;
            default:
                break;
        }
    }
    
    
    
    /**
     * scrollSpeed moves in steps of 2 and stays within 2..20.
     */
    private void handleOptionKey(int keyCode) {
        switch (keyCode) {
            case 11:
            case 13:
                if (scrollSpeed > 2) {
                    scrollSpeed -= 2;
                    return;
                }
                break;
            case 12:
            case 14:
                if (scrollSpeed < 20) {
                    scrollSpeed += 2;
                    return;
                }
                break;
            case 15:
            case 16:
                Game.gameState = 1;
                // Confirm puts the credits back at y 320, the bottom of the 320 px screen, so they
                // scroll again from the start.
                creditY = 320;
                break;
            default:
                break;
        }
    }
}
