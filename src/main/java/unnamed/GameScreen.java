package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Scene {
    public static int screenState = 0; // 界面状态：决定渲染流程
    public static GameScreen instance; // 界面实例引用
    private Image panelImage = null;
    public BattleScreen scene = null; // 界面状态 17 时委托渲染的子场景
    private static String hintText = ""; // 主界面底部提示文案
    private Image buttonImage = null; // 通用弹窗底图（fight_004）
    private Image portraitImage = null; // 对话框右侧的图片
    private Image buttonImage2; // 底部按钮背景（ui_004）
    private Image buttonImageB; // 底部按钮样式（ui_003）
    private Image frameImage;
    private Image titleImage;
    private Image arrowImage;
    private Image arrowImage2; // 菜单选项底图（ui_006）
    private Image tabImage;
    private Image borderImage;
    private Image iconImage;
    private Image overlayImage = null;
    private Image logoImage = null;
    private Image flashImage; // 加载界面图片（flash_012）
    private Image flashTopImage;
    private Image extraImage;
    private Image dividerImage;
    private Image glowImage;
    private Image buttonImage3;
    private static Vector cards = new Vector(); // 场景中的实体
    private Vector actorList = new Vector(); // 队伍成员
    private int heroIndex = 0; // 队员选择光标
    public Sprite animation;
    private Vector eventQueue = new Vector(); // 弹窗消息行
    private int messageWidth = 0; // 弹窗宽度
    private long lastKeyTime = 0L; // 弹窗显示开始时间
    private long lastTime = 0L; // 弹窗显示时长（ms）
    private static int tickCounter = 0;
    public static Vector pendingNames = new Vector();
    private static boolean actionPending = false; // 是否显示队员选择框
    private static String noticeText = "";
    private int actorCursor = 0;
    private int progressValue = 0; // 存档加载进度
    public static boolean busy = false; // 忙碌时只放行部分按键
    public Vector creditLines = null; // 片尾字幕行集合
    public int scrollSpeed = 2;
    private int creditOffset = 320; // 片尾滚动 Y
    private int scrollY = 0;
    private int scrollOffset2 = 0;
    private String loadingDots = "."; // “正在加载…”动画点
    private long frameStartTime = 0L; // 加载界面计时起点（ms）
    private int selectedMode = 0;
    private int itemCursor = 0;
    private int flashX = 0;
    private int flashCountdown = 0;
    private boolean actionPending2 = false;
    private Vector flashLines = new Vector();
    private String statusText = "";
    private ContentView contentView;
    private Panel panel;
    private int dialogIndex = 0; // 界面状态 37 时绘制的对话索引
    private Vector currentList = new Vector();
    private int menuIndex = 0;
    private String[] emotions = { "神甲", "火头", "水符", "木桩" };
    private int animOffsetX = 0;
    private int animOffsetY = 0;
    private int pageNumber = 1;
    private Vector helpLines = null;
    private int linesPerPage = 0;
    private int pageCount = 0;
    private long startTime = 0L;
    private int costState = 0;
    private Vector playerNames = null;
    private Vector itemList = null;
    private Hashtable cacheMap = new Hashtable();
    private int cityIndex = 0;
    private Vector enemyList = null;
    private int menuCursor = 0; // 菜单光标
    private int columnWidth = 0;
    private int scrollOffset = 0;
    private int choiceIndex = 0;
    private int dialogStep = 0;
    private int currency = 0;
    private int itemPage = 0;
    private int itemIndex = -1;
    private int pageIndex = 0;
    private int selectedSkill = -1;
    private int stageIndex = 0;
    private int hitCount = 0;
    private int heroLevel = 0;
    public static Vector allTasks = new Vector();
    private String[] optionLabels = null;
    private int bossTimer = 0;
    public static Vector destroyList = new Vector();
    public static Vector effectList = new Vector();
    private int selectedEquipIndex = -1;
    private Vector skillList = new Vector();
    private Vector itemList2 = new Vector();
    private Vector equipList = new Vector();
    private int selectedEquipTab = 0;
    private int selectedMember = 0;
    private int anchorX = 0;
    public int coins = 0;
    public static int level = 0;
    public static int experience = 0;
    public static int health = 0;
    public static int attack = 0;
    public static int boxDirection = 0;
    public static int boxStep = 0;
    public static Entity activeEntity;
    private int defaultValue = GameData.maxGold;
    private static Vector allCards = new Vector();
    private String speakerName; // 对话框标题中的文字
    private char[] promptText;
    private Vector choiceList;
    private int startX;
    private int pageCount2;
    private int endX;
    private int charLimit;
    private int layoutWidth;
    private int[] charStartIndex;
    private int[] charEndIndex;
    private int[] pageLineStarts;
    private int[] heights;
    /** 行高 **/
    private int lineHeight = font.getHeight() + 2;
    private int anchorIndex; // 界面状态 2 时的对话子状态
    private int currentPage = 1;
    private int lastChoice = 0;
    private int dialogCursor = 0;
    private int bubbleMode = 1;
    /** 左右按钮文字 **/
    private String leftButtonText = "";
    private String noLabel = "";
    private Vector bubbleLines = new Vector();
    private int boxWidth = 0;
    private int boxHeight = 0;
    /** 泡泡文字显示开始时间 **/
    private long bubbleStartTime = 0L;
    /** 文字显示时间（ms） **/
    private long bubbleDuration = 1000L;
    private int charsOnPage = 0;
    private int charOffset = 0;
    private int pageCharStart = 0;
    private int nextState = 0;
    private int pageLineStart = 0;
    private int pageEndLine = 0;
    private long elapsedTime = 0L;
    private int baseX = GameData.maxRank;
    private boolean pageDone = false;
    private int lineY = 0;
    private boolean contentLoaded = false;
    private String inputBuffer = "";
    private int pendingAction;
    private boolean activated = false;
    private boolean flagA = false;
    private boolean businessFailed = false;

    static {
        char[] chars = { 'n', 'p' };
    }

    public GameScreen() {
        instance = this;
    }

    /**
     * 加载 RMS 存档
     *
     * @param recordName
     *            String
     */
    public final void loadData(String recordName) {
        // The static lists are reset before any record is read, so cards and tasks from a previous
        // session never mix with the loaded one.
        allCards = new Vector();
        effectList = new Vector();
        destroyList = new Vector();
        pendingNames = new Vector();
        allTasks = new Vector();
        ZhouYuMID.instance.mapData = new MapData();

        // progressValue moves by one per loaded record. From 0, six steps give 6, and the later +=
        // 3 gives 9. Line 260 then pins it at 10 whatever value it started from, so the progress
        // screen always ends full.
        progressValue++;
        byte[] mapBytes = RecordStorage.read(recordName, 5);
        HttpRequest.load(mapBytes);
        // 保存当前游戏状态的关键变量
        int currentSavedX = Game.savedX;
        String currentSavedY = Game.savedY;
        String currentSavedZ = Game.savedZ;

        clearImages();
        loadMap(currentSavedY, currentSavedZ);
        // The saved X/Y/Z values were read after HttpRequest.load parsed record 5 and are written
        // back after Game.restore, so restoring the snapshot cannot replace them. Keep the capture
        // before clearImages/loadMap and the write-back after restore.
        Game.restore(Game.snapshot);
        Game.savedX = currentSavedX;
        Game.savedY = currentSavedY;
        Game.savedZ = currentSavedZ;
        progressValue++;

        // Record layout as read here: 5 is the map, 1 goes to deserialize, 2 to ShopStore, 3 to
        // SkillStore and 4 to ItemStore. Reading order follows that numbering only in part, and
        // the map must come first because loadMap needs its saved Y/Z.
        byte[] playerData = RecordStorage.read(recordName, 1);
        deserialize(playerData);
        // A missing or unreadable "jihuo" record is only logged. activated keeps whatever value it
        // had, and the rest of the load still runs.
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(RecordStorage.read("jihuo", 1));
            DataInputStream dis = new DataInputStream(bais);
            activated = dis.readBoolean();
            bais.close();
            dis.close();
        } catch (Exception ex) {
            System.err.println("从RMS恢复isActived信息时出错" + ex.toString());
        }
        progressValue++;

        byte[] itemBytes = RecordStorage.read(recordName, 2);
        ShopStore.instance().load(itemBytes);
        progressValue++;

        byte[] shopBytes = RecordStorage.read(recordName, 3);
        SkillStore.instance().load(shopBytes);
        progressValue++;

        byte[] chestBytes = RecordStorage.read(recordName, 4);
        ItemStore.instance().load(chestBytes);
        progressValue++;

        // Only the first hero whose state is 0 becomes the active hero, because of the break. If
        // none has state 0, activeHero is left as it was and no placement happens.
        for (int heroIndex = 0; heroIndex < actorList.size(); heroIndex++) {
            Hero hero = (Hero) actorList.elementAt(heroIndex);
            if (hero.state == 0) {
                ZhouYuMID.instance.activeHero = hero;
                ZhouYuMID.instance.activeHero.locked = true;
                ZhouYuMID.instance.activeHero.selected = true;
                ZhouYuMID.instance.activeHero.rowIndex = -1;
                ((Entity) ZhouYuMID.instance.activeHero).posX = Draw.parseIntOr(
                        GameData.heroRow(0)[2], 32);
                ZhouYuMID.instance.activeHero.posY = Draw.parseIntOr(
                        GameData.heroRow(0)[3], 48);
                // The sprite is cached under the same path that is stored in spritePath, so later
                // lookups by that path find this instance.
                Sprite heroSprite = new Sprite(true);
                heroSprite.load("/map/zhouyuzoulu.ani");
                MapData.cache.put("/map/zhouyuzoulu.ani", heroSprite);
                ZhouYuMID.instance.activeHero.targetId = -1;
                ZhouYuMID.instance.activeHero.spritePath = "/map/zhouyuzoulu.ani";
                // Any existing "周瑜" entity is removed from cards before the active hero is added,
                // so the map never draws the same character twice.
                Entity heroEntity = findEntry("周瑜");
                if (heroEntity != null) {
                    cards.removeElement(heroEntity);
                }
                cards.addElement(ZhouYuMID.instance.activeHero);
                replaceEntity(ZhouYuMID.instance.activeHero);
                // placeActor overrides the tile position and facing from the saved hero after the
                // pixel position above was set from heroRow(0). It also recentres the camera.
                placeActor(hero.tileX, hero.tileY, hero.frame);
                break;
            }
        }
        // Game.state 2 and busy = false are set last, so input stays filtered until every record
        // has been applied.
        Game.state = 2;

        progressValue += 3;
        busy = false;
        progressValue = 10;
    }

    /**
     * 设置主角坐标，并按方向设置帧
     */
    public final void placeActor(int tileX, int tileY, int dir) {
        ZhouYuMID.instance.activeHero.tileX = tileX;
        ZhouYuMID.instance.activeHero.tileY = tileY;
        int frameIdx = 0;
        // Directions 0 to 3 map to frames 4 to 7. Any other value leaves frame 0.
        switch (dir) {
            case 0:
                frameIdx = 4;
                break;
            case 1:
                frameIdx = 5;
                break;
            case 2:
                frameIdx = 6;
                break;
            case 3:
                frameIdx = 7;
                break;
            default:
                break;
        }
        ZhouYuMID.instance.activeHero.frame = frameIdx;
        centerCamera();
    }

    /**
     * 处理按键
     *
     * @param key
     *            int
     * @return boolean
     */
    public final boolean handleKeyEvent(int key) {
        // 忙碌时只放行部分按键
        if (busy) {
            // While busy, the dialog state only accepts key 15 in sub-states 7 and 5, and keys
            // 16/17 in sub-state 2. Every other key is dropped.
            if (screenState == 2) {
                if ((anchorIndex == 7 || anchorIndex == 5) && key == 15) {
                    handleKey(key);
                }
                if (anchorIndex == 2 && (key == 16 || key == 17)) {
                    handleKey(key);
                }
            }

            // States 28, 33 and 35 take every key even while busy.
            if (screenState == 28 || screenState == 33 || screenState == 35) {
                handleKey(key);
            }

        } else {
            handleKey(key);
        }

        // The result is always false, whichever branch ran.
        return false;
    }

    /**
     * 渲染主流程（所有界面）
     *
     * @param g
     *            Graphics
     */
    public final void renderScreen(Graphics g) {
        if (screenState == 29) {
            final GameScreen me = this;
            Draw.fillScreen(0);
            Draw.canvasGraphics.setColor(0xFFFFFF);
            // The clip stops above the bottom strip, so scrolling credits never cover the skip
            // hint drawn after resetClip.
            Draw.canvasGraphics.setClip(0, 0, 240,
                    320 - font.getHeight() - 10);
            // 绘制滚动文字
            final int count = me.creditLines.size();
            for (int i = 0; i < count; i++) {
                Draw.drawTextAnchored(
                        (String) me.creditLines.elementAt(i),
                        240 / 2,
                        me.creditOffset + i * font.getHeight(),
                        Graphics.HCENTER | Graphics.TOP);
            }
            // 更新滚动
            me.creditOffset -= 3;
            // The credits end once the whole block has scrolled above the top. For example, 10
            // lines at a 16 px font reset at offset -160; starting from 320 at 3 px per frame,
            // that takes 160 frames.
            if (me.creditOffset <= -me.creditLines.size()
                    * font.getHeight()) {
                Game.state = 1;
                me.creditOffset = 320;
            }
            Draw.resetClip();
            // 绘制提示文字
            Draw.canvasGraphics.setColor(0xFF0000);
            Draw.drawTextAnchored("5或OK键跳过", 240 / 2,
                    320 - font.getHeight() - 5,
                    Graphics.HCENTER | Graphics.TOP);
            Draw.drawCanvasTo(g);
            return;
        }
        // States 17, 21, 26 and 30 skip the map pass because they paint the full screen
        // themselves.
        if (screenState != 17
                && screenState != 21
                && screenState != 26
                && screenState != 30) {
            final GameScreen me = this;
            Draw.fillScreen(0);
            if (ZhouYuMID.instance.mapData != null) {
                // Map layers 1 and 2 are drawn under the entities and layers 3 and 4 over them.
                // Changing the order changes what covers the characters.
                ZhouYuMID.instance.mapData.draw(Draw.canvasGraphics, 0, 0, 1);
                ZhouYuMID.instance.mapData.draw(Draw.canvasGraphics, 0, 0, 2);
                me.drawEntries(Draw.canvasGraphics);
                ZhouYuMID.instance.mapData.draw(Draw.canvasGraphics, 0, 0, 3);
                ZhouYuMID.instance.mapData.draw(Draw.canvasGraphics, 0, 0, 4);
            }
            Draw.resetClip();
            // 绘制底部操作栏
            if (screenState == 1) {
                if (me.buttonImage2 == null) {
                    me.buttonImage2 = Draw.loadCachedImage("/ui/ui_004.png");
                }
                if (me.buttonImageB == null) {
                    me.buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
                }
                Draw.drawButton("属 性", true,
                        me.buttonImage2, me.buttonImageB);
                Draw.drawButton("系 统", false,
                        me.buttonImage2, me.buttonImageB);
            }
        }

        switch (screenState) {
            case 2:
                drawDialogBox();
                break;
            case 4:
                drawMainMenu();
                break;
            case 5:
                drawDetail();
                break;
            case 6:
                drawStatus();
                break;
            case 7:
                drawEquipment();
                break;
            case 8:
                drawEquipment();
                drawMenu();
                break;
            case 9:
                drawEquipmentPage();
                break;
            case 10:
                drawEquipmentDetail();
                break;
            case 11:
                drawUnequipDetail();
                break;
            case 12:
                drawPackagePage();
                break;
            case 13:
                drawPackagePage();
                drawMenu();
                break;
            case 15:
                drawTaskList();
                drawMenu();
                break;
            case 16:
                drawTaskList();
                break;
            case 17:
                scene.paint(g);
                break;
            case 18:
                drawHelp();
                break;
            case 19:
                drawSoundSettings();
                break;
            case 20:
                drawHelp();
                drawHelpMenu();
                break;
            case 21:
                drawShop();
                break;
            case 22:
                drawSaveSlots();
                break;
            case 23:
                drawLoadSlots();
                break;
            case 24:
                drawMap();
                break;
            case 25:
                drawExitConfirm();
                break;
            case 28:
                drawProgress();
                break;
            case 30:
                drawLoading();
                break;
            case 31:
                paintFlash();
                break;
            case 32:
                Draw.fillScreen(0);
                Draw.canvasGraphics.setColor(0xFF0000);
                Draw.drawTextAnchored("您已经光荣的", 240 / 2, 320 / 2 - font.getHeight(),
                        Graphics.HCENTER | Graphics.TOP);
                Draw.drawTextAnchored("牺牲了!游戏结束!", 240 / 2, 320 / 2 + 10,
                        Graphics.HCENTER | Graphics.TOP);
                Draw.canvasGraphics.setColor(0xFFFFFF);
                Draw.drawTextAnchored("按任意键返回主菜单!", 240 / 2, 320
                        - font.getHeight() - 10, Graphics.HCENTER
                        | Graphics.TOP);
                break;
            case 33:
                drawTaskDetail();
                break;
            case 34:
                drawSkillPage();
                break;
            case 35:
                paintShop();
                break;
            case 36:
                drawTeamPanel();
                break;
            case 37:
                drawDialog(dialogIndex);
                break;
            default:
                break;
        }

        // 通用消息弹窗，超时后清空
        if (eventQueue.size() > 0 && lastTime > 0) {
            // The popup stays up while elapsed time is at most lastTime. After that the lines are
            // cleared and lastTime goes to 0. A lastTime of 0 means no popup.
            if (System.currentTimeMillis() - lastKeyTime <= lastTime) {
                if (buttonImage == null) {
                    buttonImage = Draw.loadCachedImage("/ui/fight_004.png");
                }
                final int bw = messageWidth;
                // The box height is 10 px of padding above and below the text lines. Three lines
                // at 16 px give 68, centred at y = (320 - 68) / 2 = 126.
                final int bh = eventQueue.size()
                        * font.getHeight() + 20;
                final int bx = (240 - bw) >> 1;
                final int by = (320 - bh) >> 1;
                Draw.drawPanel(bx, by, bw, bh,
                        buttonImage);
                // 绘制弹窗文字
                Draw.canvasGraphics.setColor(0xFFFF00);
                for (int i = 0; i < eventQueue.size(); i++) {
                    final String str = (String) eventQueue
                            .elementAt(i);
                    Draw.drawTextAnchored(str, bx + (bw >> 1),
                            by + 10 + i * font.getHeight(),
                            Graphics.HCENTER | Graphics.TOP);
                }
            } else {
                eventQueue.removeAllElements();
                lastTime = 0L;
            }
        }
        // The member selection list is drawn after the popup, so it sits on top of it.
        if (actionPending) {
            drawOptionList(g, actorList);
        }
        // 底部提示文字
        if (screenState == 1) {
            Draw.resetClip();
            Draw.canvasGraphics.setColor(0xFFFF00);
            Draw.drawTextAnchored(hintText, 240 / 2, 320 - font.getHeight() - 3,
                    Graphics.HCENTER | Graphics.TOP);
        }
        Draw.drawCanvasTo(g);
    }

    /**
     * 按对话子状态绘制对话框
     */
    private void drawDialogBox() {
        final GameScreen me = this;
        switch (me.anchorIndex) {
            case 2: {
                if (me.buttonImage == null) {
                    me.buttonImage = Draw.loadCachedImage("/ui/fight_004.png");
                }
                final int bx = (240 - me.boxWidth) >> 1;
                final int by = (320 - me.boxHeight) >> 1;
                Draw.drawPanel(bx, by, me.boxWidth, me.boxHeight,
                        me.buttonImage);
                Draw.canvasGraphics.setColor(0xFFFF00);
                for (int i = 0; i < me.bubbleLines.size(); i++) {
                    final String line = (String) me.bubbleLines.elementAt(i);
                    Draw.drawTextAnchored(line, bx + (me.boxWidth >> 1),
                            by + 10 + i * font.getHeight(),
                            Graphics.HCENTER | Graphics.TOP);
                }
                if (me.buttonImage2 == null) {
                    me.buttonImage2 = Draw.loadCachedImage("/ui/ui_004.png");
                }
                if (me.buttonImageB == null) {
                    me.buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
                }
                // A button is drawn only when its label is non-empty, so an empty string hides
                // that side.
                if (!me.leftButtonText.equals("")) {
                    Draw.drawButton(me.leftButtonText, true,
                            me.buttonImage2, me.buttonImageB);
                }
                if (!me.noLabel.equals("")) {
                    Draw.drawButton(me.noLabel, false,
                            me.buttonImage2, me.buttonImageB);
                }
                break;
            }
            case 5: {
                final int top = 320 - GameData.headerHeight;
                if (me.buttonImage == null) {
                    me.buttonImage = Draw.loadCachedImage("/ui/fight_004.png");
                }
                final int titleHeight = font.getHeight() + 10;
                final int titleWidth = font.stringWidth(me.speakerName) + 20;
                // 标题框
                Draw.drawGradientBar(0, top - titleHeight, titleWidth, titleHeight,
                        0x354A61, 0x020404);
                Draw.drawPanel(0, top - titleHeight, titleWidth,
                        titleHeight, me.buttonImage);
                Draw.canvasGraphics.setColor(0xFFFF00);
                Draw.drawTextAnchored(me.speakerName, titleWidth / 2,
                        top - titleHeight + 5,
                        Graphics.HCENTER | Graphics.TOP);
                if (me.portraitImage != null) {
                    // The portrait is pushed 10 px past the right edge and 10 px down into the
                    // body box.
                    Draw.drawImage2(me.portraitImage,
                            240 - me.portraitImage.getWidth() + 10,
                            top - me.portraitImage.getHeight() + 10);
                }
                // 正文框
                Draw.drawPanel(0, top, 240, GameData.headerHeight,
                        me.buttonImage);
                Draw.drawPanel(0, top, 240, GameData.headerHeight);
                final int textY = top + 5;
                Draw.resetClip();
                me.drawDialogText(5, textY);
                Draw.resetClip();
                break;
            }
            case 7: {
                // 显示超时后回到主界面
                if (System.currentTimeMillis() - me.bubbleStartTime > me.bubbleDuration) {
                    screenState = 1;
                    me.bubbleStartTime = System.currentTimeMillis();
                    Game.state = 1;
                    me.onBubbleTimeout();
                    break;
                }
                if (me.buttonImage == null) {
                    me.buttonImage = Draw.loadCachedImage("/ui/fight_004.png");
                }
                final int bx = (240 - me.boxWidth) >> 1;
                final int by = (320 - me.boxHeight) >> 1;
                Draw.drawPanel(bx, by, me.boxWidth, me.boxHeight,
                        me.buttonImage);
                Draw.canvasGraphics.setColor(0xFFFF00);
                for (int i = 0; i < me.bubbleLines.size(); i++) {
                    final String line = (String) me.bubbleLines.elementAt(i);
                    Draw.drawTextAnchored(line, 240 / 2,
                            by + 10 + i * font.getHeight(),
                            Graphics.HCENTER | Graphics.TOP);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 绘制竖排菜单
     */
    private void drawMainMenu() {
        final GameScreen me = this;
        if (me.buttonImage2 == null) {
            me.buttonImage2 = Draw.loadCachedImage("/ui/ui_004.png");
        }
        if (me.buttonImageB == null) {
            me.buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
        }
        if (me.arrowImage2 == null) {
            me.arrowImage2 = Draw.loadCachedImage("/ui/ui_006.png");
        }
        // Rows are 32 px apart, and the block is bottom-aligned above the option bar. With 5
        // items, top = 293 - 6 * 32 = 101.
        final int top = 293 - ((GameData.statusTabs.length + 1) << 5);
        for (int i = 0; i < GameData.statusTabs.length; i++) {
            final String item = GameData.statusTabs[i];
            if (me.menuCursor == i) {
                // The selected row starts further left (153 against 176) and uses frame 1 of
                // ui_006 to stand out.
                Draw.drawImageCell(me.arrowImage2, 153, top + (i << 5), 2, 1, 1, 0);
                Draw.drawImageText(me.buttonImageB, 163, top + (i << 5) + 6, item);
            } else {
                Draw.drawImageCell(me.arrowImage2, 176, top + (i << 5), 2, 1, 0, 0);
                // Unselected text is centred in a 64 px slot, assuming 14 px per character. Two
                // characters give x = 176 + (64 - 28) / 2 = 194.
                Draw.drawImageText(me.buttonImageB,
                        176 + (64 - item.length() * 14) / 2,
                        top + (i << 5) + 6, item);
            }
        }
        Draw.drawButton("确定", true, me.buttonImage2, me.buttonImageB);
        Draw.drawButton("返回", false, me.buttonImage2, me.buttonImageB);
    }

    /**
     * 绘制选项列表（使用 fight_004 背景）
     *
     * @param g
     *            Graphics
     * @param actors
     *            Vector
     */
    private void drawOptionList(Graphics g, Vector actors) {
        if (buttonImage == null) {
            buttonImage = Draw.loadCachedImage("/ui/fight_004.png");
        }
        // The panel is 80 px wide at x = 80, with 20 px above and below the rows. Each row's
        // highlight is a 60 px rounded bar at x = 90.
        final int totalHeight = actors.size()
                * font.getHeight()
                + 40;
        final int py = (320 - totalHeight) >> 1;
        Draw.drawPanel(80, py, 80, totalHeight,
                buttonImage);
        // 绘制选项高亮与文字
        for (int i = 0; i < actors.size(); i++) {
            final String actorName = ((Entity) actors
                    .elementAt(i)).name;
            int textColor;
            if (heroIndex == i) {
                // 绘制高亮矩形
                Draw.canvasGraphics.setColor(0xFFFF00);
                Draw.canvasGraphics.fillRoundRect(90, py + 20
                                + i * font.getHeight(), 60,
                        font.getHeight(), 10, 10);
                textColor = 0x000000;
            } else {
                textColor = 0xFFFFFF;
            }
            Draw.canvasGraphics.setColor(textColor);
            Draw.drawTextAnchored(actorName, 240 / 2, py + 20 + i
                    * font.getHeight(), Graphics.HCENTER
                    | Graphics.TOP);
        }
    }

    /**
     * 绘制加载动画
     */
    private void drawLoading() {
        if (flashImage == null) {
            flashImage = Draw.loadCachedImage("/ui/flash_012.png");
        }
        Draw.fillScreen(0);
        final int cx = (240 - flashImage.getWidth()) >> 1;
        Draw.drawImage2(flashImage, cx, 106);

        // 末尾的点逐帧增加
        loadingDots += ".";
        // The dots cycle from 1 to 6: one is added per frame, and the string returns to a single
        // dot once it passes 6.
        if (loadingDots.length() > 6) {
            loadingDots = ".";
        }
        final String loadingText = "正在加载中" + loadingDots;
        Draw.canvasGraphics.setColor(0xFFFFFF);
        Draw.drawTextAnchored(loadingText, 240 / 2, 320 - (font
                .getHeight() << 1), Graphics.HCENTER
                | Graphics.TOP);

        // 3秒后切换到界面状态 17
        if (frameStartTime > 0
                && System.currentTimeMillis() - frameStartTime > 3000L) {
            // A frameStartTime of 0 means the timer has not started, so the switch never fires.
            // Clearing it here and dropping flashImage makes the next entry start a fresh timer
            // and reload the image.
            screenState = 17;
            frameStartTime = 0L;
            flashImage = null;
        }
    }
}
