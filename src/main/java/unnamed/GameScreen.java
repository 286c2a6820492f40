/*
 * Runs the main game screen of a mobile Java game: walking a tile map, talking to map actors, the
 * role, equipment, bag, skill, party and task menus, the shop, saving and loading, a loading
 * screen before battles, and an activation dialog that talks to a server. The static screenState
 * decides both what paint draws and which handler dispatchKey calls, and most handlers only move a
 * cursor and set screenState for the next frame. Each frame, updateEvents moves the script or the
 * battle check forward, moveEntities moves actors and the camera, and paint draws everything on
 * Draw's off-screen canvas before copying it to the Graphics. onSaveKey writes a save as RMS
 * records 1 to 6 of one store, and loadData reads them back, record 5 (the map) first. Map actors
 * live in a static Vector, which the static add, find and sort helpers share with the instance
 * methods.
 */
package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Implements NetResponseListener so the HttpWorker built in startLoad can report back through
 * onResponse. Fields used only while drawing are instance fields. The actor list, chest names,
 * enemy tables and a few flags are static, so the static helpers that scripts call (addEntry,
 * addTreasureBox, loadMap, findEntry) can reach them without holding an instance.
 */
public final class GameScreen extends Scene implements NetResponseListener {
    /**
     * Both paint and dispatchKey switch on this value. States seen here: 1 map, 2 dialog or
     * bubble, 4 role menu, 5 detail, 6 status, 7 equipment, 8 equipment plus popup, 9 slot item
     * list, 10 and 11 item details, 12 bag, 13 bag plus popup, 15 skills plus popup, 16 skills, 17
     * battle, 18 system menu, 19 mall, 20 save, 21 load progress, 22 sound, 23 help, 24 tasks, 25
     * party, 28 flash card, 29 credits, 30 battle loading, 31 task detail, 32 game over, 33 shop,
     * 34 load list, 35 world map, 36 exit confirm, 37 activation.
     */
    public static int screenState = 0; // 界面状态：决定渲染流程
    /**
     * Set by the constructor. Cleared when control passes back to MenuScreen (any key on the
     * game-over screen, or key 16 on the exit confirm). drawEntries reads
     * instance.emoticonAnimation through it, so it must be set while the map is drawn.
     */
    public static GameScreen instance; // 界面实例引用
    /**
     * Built by startBattle or by an encounter in handleTileTouch. paint hands it the Graphics in
     * state 17, and dispatchKey hands it every key. updateEvents sets it back to null on the first
     * frame in state 1.
     */
    public BattleScreen scene = null; // 界面状态 17 时委托渲染的子场景
    /**
     * Set by loadMap from the bare map file name and drawn at the foot of the screen while
     * screenState is 1.
     */
    private static String mapName = ""; // 主界面底部提示文案
    /**
     * Shared panel sheet for the dialog box, the bubbles, the timed notice and the hero picker.
     * Each user loads it lazily, so setting it to null only costs a reload on the next frame.
     */
    private Image popupImage = null; // 通用弹窗底图（fight_004）
    private Image speakerImage = null; // 对话框右侧的图片
    private Image buttonImage; // 底部按钮背景（ui_004）
    private Image fontImage; // 图片字库（ui_003）
    private Image frameImage;
    private Image titleImage;
    private Image arrowImage;
    private Image optionImage; // 菜单选项底图（ui_006）
    private Image tabImage;
    private Image slotImage;
    private Image digitsImage;
    private Image skillIconImage = null;
    private Image itemIconImage = null;
    private Image loadingImage; // 加载界面图片（flash_012）
    private Image flashBottomImage;
    private Image flashBandImage;
    private Image flashLogoImage;
    private Image worldMapImage;
    private Image cityNamesImage;
    /**
     * Drawing order is the element order. sortEntries keeps it ordered by y and then x, and
     * drawEntries and sortEntries both stop at the first actor of kind 0. The add helpers give
     * each new actor index = size before the append, so the first actor added to an empty list
     * gets 0.
     */
    private static Vector mapActors = new Vector(); // 场景中的实体
    /**
     * The heroes in the party, in join order. replacePartyHero swaps an entry by Hero.index, and
     * serialize writes the heroes in this order, so a load restores the same order.
     */
    private Vector party = new Vector(); // 队伍成员
    /**
     * Party index used by the status, detail and equipment screens, and by the hero picker that
     * choosingHero opens. removeFromParty and clearImages put it back to 0 so it never points past
     * a shrunken party.
     */
    private int heroIndex = 0; // 队员选择光标
    /**
     * One sprite shared by every actor that has an effectId. drawEntries loads it the first time
     * it is needed, and clearImages drops it.
     */
    public SpriteMap emoticonAnimation;
    /**
     * Filled by showTimedNotice. paint draws the lines while the time since noticeStartTime is
     * within noticeDuration and then empties them. dispatchKey also empties them on any positive
     * key, and that key does nothing else.
     */
    private Vector noticeLines = new Vector(); // 弹窗消息行
    private int noticeWidth = 0; // 弹窗宽度
    private long noticeStartTime = 0L; // 弹窗显示开始时间
    private long noticeDuration = 0L; // 弹窗显示时长（ms）
    private static int tickCounter = 0;
    /**
     * Saved and restored as a list of strings in serialize and deserialize. loadData and initGame
     * reset it.
     */
    public static Vector battleBackdrops = new Vector();
    /**
     * Actions that the menu does not carry out itself set this flag and store the chosen menu text
     * in pendingHeroAction, for other code to act on.
     */
    private static boolean choosingHero = false; // 是否显示队员选择框
    /**
     * Holds the popup label that opened the hero picker. dispatchKey compares it with four action
     * labels when the choice is confirmed, and both confirm and cancel put it back to "".
     */
    private static String pendingHeroAction = "";
    private int actorCursor = 0;
    /**
     * Load progress from 0 to 10. drawLoadProgress shows it as progressValue * 100 / 10 percent,
     * and loadData and startLoading also write it.
     */
    private int progressValue = 0; // 存档加载进度
    /**
     * While true, handleKey passes on only the keys the open dialog or the flash, shop and
     * world-map screens need. loadData sets it back to false as its last step.
     */
    public static boolean busy = false; // 忙碌时只放行部分按键
    /**
     * Caption lines for the credits roll (state 29). paint reads it without a null check, so it
     * must be filled before screenState becomes 29.
     */
    public Vector creditLines = null; // 片尾字幕行集合
    public int scrollSpeed = 2;
    /**
     * Top y of the first credit line. paint moves it up 3 px per frame and puts it back to 320,
     * the screen height, once the whole block has left the top.
     */
    private int creditOffset = 320; // 片尾滚动 Y
    private int scrollY = 0;
    private int scrollOffset2 = 0;
    /**
     * Grows by one dot per frame of drawBattleLoading and returns to a single dot after passing
     * six, so the label cycles one to six dots.
     */
    private String loadingDots = "."; // “正在加载…”动画点
    /**
     * Start of the 3000 ms battle loading screen. Zero means the timer is not running, so
     * drawBattleLoading never switches to the battle until startBattle or an encounter stores the
     * current time here.
     */
    private long frameStartTime = 0L; // 加载界面计时起点（ms）
    /**
     * 0 buys from shopGoods, 1 sells from the inventory. handleShopKey switches shopList with it,
     * and paintShop picks the price column from it.
     */
    private int shopMode = 0;
    private int shopCursor = 0;
    /**
     * Logo x in the flash card. It starts at minus the logo width and moves right by 10 px per
     * frame until the logo is centred.
     */
    private int flashX = 0;
    private int flashTextY = 0;
    private boolean flashTextShown = false;
    private Vector flashLines = new Vector();
    /**
     * The full request URL (the script's url plus ZhouYuMID.urlSuffix) set by startLoad and
     * written into request.url again just before the request is queued.
     */
    private String statusText = "";
    private HttpWorker contentView;
    private HttpRequest request;
    /**
     * Sub-screen of state 37, read by both drawDialog and handleDialogKey. 0 shows the paged text,
     * 1 shows a waiting label while the request runs, onResponse then sets 2 or 3 to show the
     * result.
     */
    private int currentIndex = 0; // 界面状态 37 时绘制的对话索引
    /**
     * The list paintShop draws. In buy mode it is the same Vector as shopGoods; in sell mode it is
     * the list returned by Battle.getItems.
     */
    private Vector shopList = new Vector();
    private int menuIndex = 0;
    /**
     * Fixed mall entries; mallCursor indexes this array and drawMall lists every entry.
     */
    private String[] mallGoods = { "神甲", "火头", "水符", "木桩" };
    private int mallCursor = 0;
    private int soundOption = 0;
    /**
     * 1-based page shown by the help screen and by the state 37 text. The first line on a page is
     * (pageNumber - 1) * linesPerPage.
     */
    private int pageNumber = 1;
    private Vector helpLines = null;
    private int linesPerPage = 0;
    /**
     * Page count as a ceiling division: 23 lines at 10 per page give 2 + 1 = 3 pages.
     */
    private int pageCount = 0;
    /**
     * Set by startLoading. drawLoadProgress holds the bar at 90 percent until more than 2000 ms
     * have passed since this time.
     */
    private long startTime = 0L;
    /**
     * Row cursor shared by the save screen, which has two fixed rows, and the load screen, which
     * has one row per existing save.
     */
    private int slotCursor = 0;
    /**
     * Names from RecordIO.listStores. Each save is read and written under the store name "hi" plus
     * one of these names.
     */
    private Vector saveNames = null;
    /**
     * The text of record 6 (the save time) of each store in saveNames. Stores without that record
     * are skipped, so indexes can differ from saveNames.
     */
    private Vector saveLabels = null;
    /**
     * City name to script path, filled by openCity. handleCityKey only lets the player enter
     * cities that have an entry here.
     */
    private Hashtable cityScripts = new Hashtable();
    private int cityIndex = 0;
    /**
     * Wrapped lines of the state 37 activation text, filled by startLoad and handleDialogKey and
     * drawn page by page in drawDialog.
     */
    private Vector enemyList = null;
    /**
     * Row of the popup menu that drawMenu highlights and handleMenuKey reads. Back and cancel put
     * it to 0.
     */
    private int menuCursor = 0; // 菜单光标
    private int roleMenuIndex = 0;
    /**
     * Vertical pixel shift of the scrolling description panels in the shop, equipment list, bag,
     * skill and task detail screens. Each panel resets it when its text fits.
     */
    private int scrollOffset = 0;
    private int choiceIndex = 0;
    private int dialogStep = 0;
    /**
     * Bar maximum for the first status bar in drawStatus. onMainMenuKey and the hero-switch
     * handlers fill it from Hero.levelAttack before the screen is drawn.
     */
    private int maxHealth = 0;
    /**
     * -1 means the category tabs have the focus. The same holds for skillCursor in the skill
     * list.
     */
    private int bagCursor = -1;
    /**
     * Item category passed to Battle.getItemsByType. It also picks the popup actions in
     * moveBagCursor.
     */
    private int bagTab = 0;
    /**
     * Index in mapActors of the actor findOverlappingSprite last hit. Opening a chest uses it to
     * write the changed actor back.
     */
    private int touchedActorIndex = -1;
    /**
     * Left shift in px of a task name too wide for its row; drawTaskList moves it 2 px per frame.
     */
    private int taskNameScroll = 0;
    /**
     * Owner index passed to SkillManager.findByOwner, one tab per entry of GameData.heroNames.
     */
    private int skillTab = 0;
    /**
     * Experience needed for the next level, the bar maximum for the third status bar, from
     * Hero.experienceAt(level + 1).
     */
    private int nextLevelExp = 0;
    public static Vector shopGoods = new Vector();
    /**
     * Labels of the popup menu that drawMenu shows. While it is null drawMenu draws nothing.
     */
    private String[] menuItems = null;
    private int hintScroll = 0;
    /**
     * Integer levels for random encounters. handleTileTouch picks an index into it for each enemy,
     * apart from the id pick.
     */
    public static Vector mapEnemyLevels = new Vector();
    /**
     * Integer enemy ids for random encounters on the current map; loadData and initGame reset it
     * and serialize saves it.
     */
    public static Vector mapEnemyIds = new Vector();
    /**
     * Index into equipList for the slot item list (state 9) and its detail (state 10).
     */
    private int selectedEquipIndex = -1;
    private Vector skillList = new Vector();
    private Vector bagItems = new Vector();
    private Vector equipList = new Vector();
    /**
     * Equipment slot index, 0 to 4, used for hero.equipped and for the GameData.equipSlots labels.
     */
    private int selectedEquipTab = 0;
    /**
     * Row cursor of the party screen (state 25). The fighting flag of this member is what the
     * select keys toggle.
     */
    private int selectedMember = 0;
    private int anchorX = 0;
    /**
     * Frames to wait before updateEvents calls ScriptRunner.advance again.
     */
    public int sleepFrames = 0;
    /**
     * Scripted camera pan: moveEntities moves cameraX or cameraY by cameraStep per frame in
     * cameraDirection (0 down, 1 up, 2 left, 3 right) until cameraDistance is used up, then hands
     * control back to the script.
     */
    public static int cameraDirection = 0;
    public static int cameraDistance = 0;
    public static int cameraStep = 0;
    /**
     * Scripted actor walk, run like the camera pan: movingNpc moves npcMoveStep per frame in
     * npcMoveDirection until npcMoveDistance is used up.
     */
    public static int npcMoveDistance = 0;
    public static int npcMoveDirection = 0;
    public static int npcMoveStep = 0;
    public static Actor movingNpc;
    /**
     * Reset to GameData.charDelay each time a new page starts.
     */
    private int charDelay = GameData.charDelay;
    /**
     * Names of chests already opened. A chest rebuilt with addTreasureBox under one of these names
     * starts in its open frame.
     */
    private static Vector openedChests = new Vector();
    private String speakerName; // 对话框标题中的文字
    /**
     * Characters of the dialog line being typed out, after any "name:" prefix is cut off.
     */
    private char[] textChars;
    private Vector dialogLines;
    private int textLength;
    /**
     * Page and line counts from layoutText for the current dialog line.
     */
    private int dialogPageCount;
    private int dialogLineCount;
    private int lineWidth;
    private int pageHeight;
    /**
     * Per-line start and end character indexes from layoutText. Ends are exclusive, so end minus
     * start is the line length.
     */
    private int[] charStartIndex;
    private int[] charEndIndex;
    /**
     * 1-based number of the first line of each page, from layoutText.
     */
    private int[] pageLineStarts;
    private int[] heights;
    /** 行高 **/
    private int lineHeight = font.getHeight() + 2;
    /**
     * Sub-state of screenState 2: 2 is the yes/no bubble, 5 the paged typewriter dialog, 7 the
     * timed bubble that closes by itself.
     */
    private int dialogMode; // 界面状态 2 时的对话子状态
    private int currentPage = 1;
    private int lastPage = 0;
    private int dialogCursor = 0;
    /**
     * Set by showBubble. Mode 2 is what the mall confirm uses, and handleDialogBoxKey then returns
     * to the mall instead of setting the script variable.
     */
    private int bubbleMode = 1;
    /** 左右按钮文字 **/
    private String yesLabel = "";
    private String noLabel = "";
    /**
     * Wrapped bubble text. boxWidth and boxHeight are sized from it by showBubble and
     * showTimedBubble.
     */
    private Vector bubbleLines = new Vector();
    private int boxWidth = 0;
    private int boxHeight = 0;
    /** 泡泡文字显示开始时间 **/
    private long bubbleStartTime = 0L;
    /** 文字显示时间（ms） **/
    private long bubbleDuration = 1000L;
    /**
     * Characters on the current page, pageCharEnd - pageCharStart. charOffset counts up to it as
     * the page is typed out.
     */
    private int charsOnPage = 0;
    private int charOffset = 0;
    private int pageCharStart = 0;
    private int pageCharEnd = 0;
    private int pageLineStart = 0;
    private int pageEndLine = 0;
    /**
     * Time the last character was revealed; 0 makes the next frame step at once.
     */
    private long lastCharTime = 0L;
    /**
     * Pixels a wandering actor moves per frame in moveEntities.
     */
    private int wanderStep = GameData.roamStep;
    /**
     * Set one character delay after the page is fully shown. Until then, key 15 only finishes the
     * page.
     */
    private boolean pageDone = false;
    /**
     * Upper bound on the width used to wrap typed-out text, set to 230 when a dialog opens.
     */
    private int textMaxWidth = 0;
    /**
     * Which of the two texts state 37 is showing; key 16 and key 17 toggle it, and it decides
     * whether key 16 sends the request.
     */
    private boolean contentLoaded = false;
    private String inputBuffer = "";
    /**
     * Holds the position of "status" in the last response. handleDialogKey sets it to 0 when
     * leaving the result screen.
     */
    private int pendingAction;
    /**
     * Read from and written to record 1 of the "jihuo" store. When it is true startLoad does
     * nothing.
     */
    private boolean activated = false;
    /**
     * Set by onResponse for one reply code, and picks the first message on the success screen.
     */
    private boolean flagA = false;
    /**
     * Set by onResponse for one reply code, and picks the first message on the failure screen.
     */
    private boolean businessFailed = false;
    /**
     * -1 puts the focus on the hero tabs; a value of 0 or more indexes skillList.
     */
    private int skillCursor = -1;
    /**
     * Portrait of the hero shown on the status, detail and equipment screens. It is cached, so the
     * hero-switch keys reload it and leaving those screens clears it.
     */
    private Image portraitImage = null;
    /**
     * Bar maximum for the second status bar, filled from Hero.levelDefense.
     */
    private int maxMana = 0;
    private Image buttonImageC = null;
    private Image spareImage;
    private int counter = 0;
    private int cursorX = 0;
    private int cursorY = 0;
    private int mode = 0;
    private int auxValue;
    private Image cursorImage;
    private Image headerImage;
    private Image menuImage;
    private Image backImage;
    private int animFrame;
    private Image faceImage;
    private int menuOffset = 0;
    private int listOffset = 0;
    private int taskCategory = 0;
    private int taskCursor = 0;

    static {
        char[] chars = { 'n', 'p' };
    }

    public GameScreen() {
        // Stores this screen in the static instance so static code (drawEntries, the add helpers,
        // other classes) can reach it.
        instance = this;
    }

    /**
     * 加载 RMS 存档
     *
     * @param recordName
     *            String
     */
    public final void loadData(String recordName) {
        // The static lists are reset before any record is read, so opened chests and shop goods
        // from a previous session never mix with the loaded one.
        openedChests = new Vector();
        // These lists are static, so without this reset a load would keep enemy tables and shop
        // goods from the session that was running before.
        mapEnemyIds = new Vector();
        mapEnemyLevels = new Vector();
        battleBackdrops = new Vector();
        shopGoods = new Vector();
        // loadMap later unloads this DataStore and makes its own, so this one only keeps
        // ZhouYuMID.map non-null in between.
        ZhouYuMID.map = new DataStore();

        // progressValue moves by one per loaded record. From 0, six steps give 6, and the later +=
        // 3 gives 9. The last assignment then pins it at 10 whatever value it started from, so the
        // progress screen always ends full.
        progressValue++;
        ScriptEngine.restoreState(RecordIO.loadRecord(recordName, 5));
        // 保存当前游戏状态的关键变量
        int currentSavedX = ScriptRunner.pc;
        String currentSavedY = ScriptRunner.mapFile;
        String currentSavedZ = ScriptRunner.objectFile;

        // clearImages also drops the battle scene and puts heroIndex and bagTab to 0, so no cached
        // panel or battle survives into the loaded game.
        clearImages();
        loadMap(currentSavedY, currentSavedZ);
        // The saved X/Y/Z values were read after ScriptEngine.restoreState parsed record 5 and
        // are written back after ScriptRunner.restore, so restoring the snapshot cannot replace
        // them. Keep the capture before clearImages/loadMap and the write-back after restore.
        ScriptRunner.restore(ScriptRunner.scriptName);
        ScriptRunner.pc = currentSavedX;
        ScriptRunner.mapFile = currentSavedY;
        ScriptRunner.objectFile = currentSavedZ;
        progressValue++;

        // Record layout as read here: 5 is the map, 1 goes to deserialize, 2 to EntryStore, 3 to
        // SkillManager and 4 to Battle. Reading order follows that numbering only in part, and
        // the map must come first because loadMap needs its saved map and object files.
        deserialize(RecordIO.loadRecord(recordName, 1));
        // The activation flag lives in its own "jihuo" store, not in the save slot, so every slot
        // loads the same value. If the record is missing, the stream constructor throws on null
        // and the catch leaves activated as it was.
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(RecordIO.loadRecord("jihuo", 1));
            DataInputStream dis = new DataInputStream(bais);
            activated = dis.readBoolean();
            bais.close();
            dis.close();
        } catch (Exception ex) {
            System.err.println("从RMS恢复isActived信息时出错" + ex.toString());
        }
        progressValue++;

        // Records 2, 3 and 4 each go to their owning singleton, which parses its own bytes.
        EntryStore.getInstance().loadAll(RecordIO.loadRecord(recordName, 2));
        progressValue++;

        SkillManager.getInstance().fromBytes(RecordIO.loadRecord(recordName, 3));
        progressValue++;

        Battle.getInstance().fromBytes(RecordIO.loadRecord(recordName, 4));
        progressValue++;

        // Only the first hero whose state is 0 becomes the active hero, because of the break. If
        // none has state 0, ZhouYuMID.hero is left as it was and no placement happens.
        for (int i = 0; i < party.size(); i++) {
            Hero hero = (Hero) party.elementAt(i);
            if (hero.state == 0) {
                ZhouYuMID.hero = hero;
                ZhouYuMID.hero.fighting = true;
                ZhouYuMID.hero.leader = true;
                ZhouYuMID.hero.rowIndex = -1;
                // Size comes from row 0 of the hero table (columns 2 and 3); 32 by 48 is used when
                // the text there is not a number.
                ZhouYuMID.hero.width = Draw.parseIntOr(
                        GameData.heroRow(0)[2], 32);
                ZhouYuMID.hero.height = Draw.parseIntOr(
                        GameData.heroRow(0)[3], 48);
                // The sprite is cached under the same path that is stored in animPath, so later
                // lookups by that path find this instance.
                SpriteMap heroSprite = new SpriteMap(true);
                heroSprite.loadMap("/map/zhouyuzoulu.ani");
                DataStore.mapCache.put("/map/zhouyuzoulu.ani", heroSprite);
                ZhouYuMID.hero.targetId = -1;
                ZhouYuMID.hero.animPath = "/map/zhouyuzoulu.ani";
                // Any existing "周瑜" entity is removed from mapActors before the active hero is
                // added, so the map never draws the same character twice.
                Actor heroEntity = findEntry("周瑜");
                if (heroEntity != null) {
                    mapActors.removeElement(heroEntity);
                }
                mapActors.addElement(ZhouYuMID.hero);
                replacePartyHero(ZhouYuMID.hero);
                // placeActor turns the saved 0 to 3 direction into frame 4 to 7 and re-centres the
                // camera on the hero.
                placeActor(hero.x, hero.y, hero.facing);
                break;
            }
        }
        // ScriptRunner.state 2 and busy = false are set last, so input stays filtered until every
        // record has been applied.
        ScriptRunner.state = 2;

        progressValue += 3;
        busy = false;
        progressValue = 10;
    }

    /**
     * 设置主角坐标，并按方向设置帧
     */
    public final void placeActor(int tileX, int tileY, int dir) {
        ZhouYuMID.hero.x = tileX;
        ZhouYuMID.hero.y = tileY;
        // Directions 0 to 3 become frames 4 to 7, the same +4 that handleMapKey's key 0 applies to
        // a walking frame. Any other direction leaves frame 0.
        int frameIdx = 0;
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
        ZhouYuMID.hero.facing = frameIdx;
        // Called after the move so the camera follows the hero's new tile.
        centerCamera();
    }

    /**
     * 处理按键
     *
     * @param key
     *            int
     * @return boolean
     */
    public final boolean handleKey(int key) {
        // 忙碌时只放行部分按键
        if (busy) {
            // While busy, only these keys get through: key 15 in dialog modes 5 and 7, keys 16 and
            // 17 in the yes/no bubble, and every key on the flash card (28), the shop (33) and the
            // world map (35). All other keys are dropped.
            if (screenState == 2) {
                if ((dialogMode == 7 || dialogMode == 5) && key == 15) {
                    dispatchKey(key);
                }
                if (dialogMode == 2 && (key == 16 || key == 17)) {
                    dispatchKey(key);
                }
            }

            if (screenState == 28 || screenState == 33 || screenState == 35) {
                dispatchKey(key);
            }

        } else {
            dispatchKey(key);
        }

        // The result is false on every path; the work happens through dispatchKey's side effects.
        return false;
    }

    /**
     * 渲染主流程（所有界面）
     *
     * @param g
     *            Graphics
     */
    public final void paint(Graphics g) {
        if (screenState == 29) {
            // The credits roll (state 29) draws its own black screen and returns early, skipping
            // the map, the popups and the bottom hint.
            final GameScreen me = this;
            Draw.fillScreen(0);
            Draw.canvasGraphics.setColor(0xFFFFFF);
            // The clip stops font height + 10 px above the bottom, so the rolling text never
            // covers the skip hint drawn below.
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
            if (me.creditOffset <= -me.creditLines.size()
                    * font.getHeight()) {
                ScriptRunner.state = 1;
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
        // States 17, 21, 26 and 30 fill the screen themselves, so the map is drawn only under the
        // other states. Layers 1 and 2 go below the actors and layers 3 and 4 above, so roofs and
        // treetops can cover sprites.
        if (screenState != 17
                && screenState != 21
                && screenState != 26
                && screenState != 30) {
            final GameScreen me = this;
            Draw.fillScreen(0);
            if (ZhouYuMID.map != null) {
                ZhouYuMID.map.drawLayers(Draw.canvasGraphics, 0, 0, 1);
                ZhouYuMID.map.drawLayers(Draw.canvasGraphics, 0, 0, 2);
                me.drawEntries(Draw.canvasGraphics);
                ZhouYuMID.map.drawLayers(Draw.canvasGraphics, 0, 0, 3);
                ZhouYuMID.map.drawLayers(Draw.canvasGraphics, 0, 0, 4);
            }
            Draw.resetClip();
            // 绘制底部操作栏
            if (screenState == 1) {
                if (me.buttonImage == null) {
                    me.buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
                }
                if (me.fontImage == null) {
                    me.fontImage = Draw.loadCachedImage("/ui/ui_003.png");
                }
                Draw.drawButton("属 性", true,
                        me.buttonImage, me.fontImage);
                Draw.drawButton("系 统", false,
                        me.buttonImage, me.fontImage);
            }
        }

        // Each state draws its panel on top of the map drawn above. States 8, 13 and 15 draw the
        // page first and then the popup menu over it.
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
                drawSkillPage();
                drawMenu();
                break;
            case 16:
                drawSkillPage();
                break;
            // The battle scene paints with the real Graphics; the map layers were skipped for this
            // state above.
            case 17:
                scene.paint(g);
                break;
            case 18:
                drawSystemMenu();
                break;
            case 19:
                drawMall();
                break;
            case 20:
                drawSaveSlots();
                break;
            case 21:
                drawLoadProgress();
                break;
            case 22:
                drawSoundSettings();
                break;
            case 23:
                drawHelp();
                break;
            case 24:
                drawTaskList();
                break;
            case 25:
                drawTeamPanel();
                break;
            case 28:
                paintFlash();
                break;
            case 30:
                drawBattleLoading();
                break;
            case 31:
                drawTaskDetail();
                break;
            case 32:
                // Game over screen: black fill, two red lines around the centre, and a white hint
                // near the bottom.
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
                paintShop();
                break;
            case 34:
                drawLoadSlots();
                break;
            case 35:
                drawMap();
                break;
            case 36:
                drawExitConfirm();
                break;
            case 37:
                drawDialog(currentIndex);
                break;
            default:
                break;
        }

        // 通用消息弹窗，超时后清空
        if (noticeLines.size() > 0 && noticeDuration > 0) {
            // The popup stays up while elapsed time is at most noticeDuration. After that the lines
            // are cleared and noticeDuration goes to 0. A noticeDuration of 0 means no popup.
            if (System.currentTimeMillis() - noticeStartTime <= noticeDuration) {
                if (popupImage == null) {
                    popupImage = Draw.loadCachedImage("/ui/fight_004.png");
                }
                final int bw = noticeWidth;
                final int bh = noticeLines.size()
                        * font.getHeight() + 20;
                final int bx = (240 - bw) >> 1;
                final int by = (320 - bh) >> 1;
                Draw.drawPanel(bx, by, bw, bh,
                        popupImage);
                // 绘制弹窗文字
                Draw.canvasGraphics.setColor(0xFFFF00);
                for (int i = 0; i < noticeLines.size(); i++) {
                    final String str = (String) noticeLines
                            .elementAt(i);
                    Draw.drawTextAnchored(str, bx + (bw >> 1),
                            by + 10 + i * font.getHeight(),
                            Graphics.HCENTER | Graphics.TOP);
                }
            } else {
                noticeLines.removeAllElements();
                noticeDuration = 0L;
            }
        }
        // The hero picker is drawn after the notice, so it stays on top of every state while
        // choosingHero is set.
        if (choosingHero) {
            drawOptionList(g, party);
        }
        // 底部提示文字
        if (screenState == 1) {
            Draw.resetClip();
            Draw.canvasGraphics.setColor(0xFFFF00);
            Draw.drawTextAnchored(mapName, 240 / 2, 320 - font.getHeight() - 3,
                    Graphics.HCENTER | Graphics.TOP);
        }
        // Everything above went to Draw.canvasGraphics; this single copy puts the finished frame
        // on the screen.
        Draw.drawCanvasTo(g);
    }

    /**
     * 按对话子状态绘制对话框
     */
    private void drawDialogBox() {
        final GameScreen me = this;
        // Dialog sub-state picks the layout: 2 a centred box with yes/no buttons, 5 a bottom panel
        // with a title tab and typed text, 7 a centred box without buttons.
        switch (me.dialogMode) {
            case 2: {
                if (me.popupImage == null) {
                    me.popupImage = Draw.loadCachedImage("/ui/fight_004.png");
                }
                // Same centring as the notice popup; boxWidth and boxHeight come from showBubble.
                final int bx = (240 - me.boxWidth) >> 1;
                final int by = (320 - me.boxHeight) >> 1;
                Draw.drawPanel(bx, by, me.boxWidth, me.boxHeight,
                        me.popupImage);
                Draw.canvasGraphics.setColor(0xFFFF00);
                for (int i = 0; i < me.bubbleLines.size(); i++) {
                    final String line = (String) me.bubbleLines.elementAt(i);
                    Draw.drawTextAnchored(line, bx + (me.boxWidth >> 1),
                            by + 10 + i * font.getHeight(),
                            Graphics.HCENTER | Graphics.TOP);
                }
                if (me.buttonImage == null) {
                    me.buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
                }
                if (me.fontImage == null) {
                    me.fontImage = Draw.loadCachedImage("/ui/ui_003.png");
                }
                if (!me.yesLabel.equals("")) {
                    Draw.drawButton(me.yesLabel, true,
                            me.buttonImage, me.fontImage);
                }
                if (!me.noLabel.equals("")) {
                    Draw.drawButton(me.noLabel, false,
                            me.buttonImage, me.fontImage);
                }
                break;
            }
            case 5: {
                // The text panel sits at the bottom with GameData.dialogHeight; the title tab sits
                // just above it and is as wide as speakerName plus 20 px, so a 48 px name gives a
                // 68 px tab.
                final int top = 320 - GameData.dialogHeight;
                if (me.popupImage == null) {
                    me.popupImage = Draw.loadCachedImage("/ui/fight_004.png");
                }
                final int titleHeight = font.getHeight() + 10;
                final int titleWidth = font.stringWidth(me.speakerName) + 20;
                // 标题框
                Draw.drawGradientBar(0, top - titleHeight, titleWidth, titleHeight,
                        0x354A61, 0x020404);
                Draw.drawPanel(0, top - titleHeight, titleWidth,
                        titleHeight, me.popupImage);
                Draw.canvasGraphics.setColor(0xFFFF00);
                Draw.drawTextAnchored(me.speakerName, titleWidth / 2,
                        top - titleHeight + 5,
                        Graphics.HCENTER | Graphics.TOP);
                // The portrait is right-aligned and 10 px lower and further right than the panel
                // corner, so it overlaps the panel top edge.
                if (me.speakerImage != null) {
                    Draw.drawImage(me.speakerImage,
                            240 - me.speakerImage.getWidth() + 10,
                            top - me.speakerImage.getHeight() + 10);
                }
                // 正文框
                Draw.drawPanel(0, top, 240, GameData.dialogHeight,
                        me.popupImage);
                Draw.drawPanel(0, top, 240, GameData.dialogHeight);
                final int textY = top + 5;
                Draw.resetClip();
                // Text starts 5 px below the panel top; drawTypewriterText reveals it one
                // character at a time.
                me.drawTypewriterText(5, textY);
                Draw.resetClip();
                break;
            }
            case 7: {
                // 显示超时后回到主界面
                if (System.currentTimeMillis() - me.bubbleStartTime > me.bubbleDuration) {
                    screenState = 1;
                    me.bubbleStartTime = System.currentTimeMillis();
                    ScriptRunner.state = 1;
                    me.releaseDialogImages();
                    break;
                }
                if (me.popupImage == null) {
                    me.popupImage = Draw.loadCachedImage("/ui/fight_004.png");
                }
                final int bx = (240 - me.boxWidth) >> 1;
                final int by = (320 - me.boxHeight) >> 1;
                Draw.drawPanel(bx, by, me.boxWidth, me.boxHeight,
                        me.popupImage);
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
        if (me.buttonImage == null) {
            me.buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
        }
        if (me.fontImage == null) {
            me.fontImage = Draw.loadCachedImage("/ui/ui_003.png");
        }
        if (me.optionImage == null) {
            me.optionImage = Draw.loadCachedImage("/ui/ui_006.png");
        }
        // Rows are 32 px apart (i << 5) and the block ends at y 293, above the bottom buttons.
        // With 6 labels, top = 293 - 7 * 32 = 69.
        final int top = 293 - ((GameData.roleMenuLabels.length + 1) << 5);
        for (int i = 0; i < GameData.roleMenuLabels.length; i++) {
            final String item = GameData.roleMenuLabels[i];
            if (me.roleMenuIndex == i) {
                // The selected row uses frame 1 of the option sheet at x 153, and other rows use
                // frame 0 at x 176, so the selection sticks out to the left.
                Draw.drawImageCell(me.optionImage, 153, top + (i << 5), 2, 1, 1, 0);
                Draw.drawImageText(me.fontImage, 163, top + (i << 5) + 6, item);
            } else {
                Draw.drawImageCell(me.optionImage, 176, top + (i << 5), 2, 1, 0, 0);
                // The image font is 14 px per glyph, so a label is centred in the 64 px cell by
                // (64 - length * 14) / 2.
                Draw.drawImageText(me.fontImage,
                        176 + (64 - item.length() * 14) / 2,
                        top + (i << 5) + 6, item);
            }
        }
        Draw.drawButton("确定", true, me.buttonImage, me.fontImage);
        Draw.drawButton("返回", false, me.buttonImage, me.fontImage);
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
        if (popupImage == null) {
            popupImage = Draw.loadCachedImage("/ui/fight_004.png");
        }
        // The panel is 80 px wide at x 80, with 20 px padding above and below the names, and
        // centred vertically.
        final int totalHeight = actors.size()
                * font.getHeight()
                + 40;
        final int py = (320 - totalHeight) >> 1;
        Draw.drawPanel(80, py, 80, totalHeight,
                popupImage);
        // 绘制选项高亮与文字
        for (int i = 0; i < actors.size(); i++) {
            final String actorName = ((Actor) actors
                    .elementAt(i)).name;
            int textColor;
            // The hero at heroIndex gets a yellow rounded bar behind black text; the others are
            // white.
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
    private void drawBattleLoading() {
        if (loadingImage == null) {
            loadingImage = Draw.loadCachedImage("/ui/flash_012.png");
        }
        Draw.fillScreen(0);
        // The loading image is centred horizontally at a fixed y of 106.
        final int cx = (240 - loadingImage.getWidth()) >> 1;
        Draw.drawImage(loadingImage, cx, 106);

        // 末尾的点逐帧增加
        loadingDots += ".";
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
            // Clearing it here and dropping loadingImage makes the next entry start a fresh timer
            // and reload the image.
            screenState = 17;
            frameStartTime = 0L;
            loadingImage = null;
        }
    }

    /**
     * A story battle a script starts: the same loading screen as an encounter (state 30, then 17),
     * with no map marker, so it cannot be fled.
     */
    public final void startBattle(int type1, int level1, int type2, int level2, int type3, int level3) {
        screenState = 30;
        frameStartTime = System.currentTimeMillis();
        // The battle object is built now, but nothing paints it until drawBattleLoading switches
        // to state 17 after 3000 ms.
        scene = new BattleScreen(this, type1, level1, type2, level2, type3, level3);
    }

    // 商店界面
    private void paintShop() {
        
        if (frameImage == null) frameImage = Draw.loadCachedImage("/ui/ui_001.png");
        if (titleImage == null) titleImage = Draw.loadCachedImage("/ui/ui_002.png");
        if (fontImage == null) fontImage = Draw.loadCachedImage("/ui/ui_003.png");
        if (buttonImage == null) buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
        if (arrowImage == null) arrowImage = Draw.loadCachedImage("/ui/ui_005.png");
        if (tabImage == null) tabImage = Draw.loadCachedImage("/ui/ui_007.png");
        if (slotImage == null) slotImage = Draw.loadCachedImage("/ui/ui_008.png");
        if (itemIconImage == null) itemIconImage = Draw.loadCachedImage("/ui/packageImg.png");
        Draw.drawPanel(0, 0, 240, 320, 0x99CCFF, frameImage);
        Draw.drawTitle("商店", titleImage, fontImage);
        // The tab sheet holds two frames side by side, so one tab is half its width. Gaps split
        // the 210 px row evenly: 2 tabs 60 px wide give (210 - 120) / 3 = 30, so tabs start at 45
        // and 135.
        int tabW = tabImage.getWidth() / 2;
        int tabH = tabImage.getHeight();
        int gap = (210 - tabW * GameData.tradeActions.length) / (GameData.tradeActions.length+1);
        int tabCount = GameData.tradeActions.length;
        for (int i = 0; i < tabCount; i++) {
            if (i == shopMode) {
                Draw.drawImageCell(tabImage, 15 + gap + i * (tabW + gap), 25, 2, 1, 1, 0);
            } else {
                Draw.drawImageCell(tabImage, 15 + gap + i * (tabW + gap), 25, 2, 1, 0, 0);
            }
            Draw.drawImageText(fontImage, 
                    (15 + gap + i * (tabW + gap)) + (tabW - 14 >> 1), 
                    25 + (tabH - 14 >> 1), GameData.tradeActions[i]);
        }
        // This draws a divider row from frame-sheet tiles across x 12..228. tileCount tiles cover
        // the width, and any tile that would pass 216 - tileW is pinned to 228 - tileW. For
        // example, tileW = 20 gives 11 tiles, and the last one lands at 208, so the row ends at
        // 228.
        int tileW = frameImage.getWidth() / GameData.frameCols;
        int tileH = frameImage.getHeight() / GameData.frameRows;
        int tileCount = 216 / tileW + 1;
        int y = 25 + tabH + 10;
        for (int i = 0; i < tileCount; i++) {
            if (12 + i * tileW > 216 -tileW) {
                Draw.drawImageCell(frameImage, 228 - tileW, y - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
            } else {
                Draw.drawImageCell(frameImage, 12 + i * tileW, y - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
            }
        }
        // Five columns share 210 px, less GameData.maxSkillSlots, into six gaps.
        int itemW = slotImage.getWidth();
        int itemH = slotImage.getHeight();
        int itemGap = (210 - itemW * 5 - GameData.maxSkillSlots) / 6;
        // The grid shows 25 items (5 by 5); the page start is shopCursor rounded down to a
        // multiple of 25, so cursor 27 shows items 25 to 49.
        int baseIndex = shopCursor / 25 * 25;
        y += 5;
        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 5; c++) {
                int index = r * 5 + c + baseIndex;
                Draw.drawImage(slotImage, 20 + c * (itemW + itemGap), y + r * (itemH + 5));
                // Slots past the end of the list are drawn empty.
                if (index <= shopList.size() - 1) {
                    SkillView item = (SkillView) shopList.elementAt(index);
                    // The icon sheet is cut into itemIconCols columns by itemIconRows rows, and
                    // item.getIconIndex() picks the cell, which is centred in the slot.
                    Draw.drawImageCell(itemIconImage, 20 + c * (itemW + itemGap) + (itemW - itemIconImage.getWidth() / GameData.itemIconCols >> 1),
                            (y + r * (itemH + 5)) + (itemH - itemIconImage.getHeight() / GameData.itemIconRows >> 1), GameData.itemIconCols, GameData.itemIconRows, item.getIconIndex(), 0);
                    // Only the item under shopCursor gets the red frame.
                    if (index == shopCursor) {
                        Draw.canvasGraphics.setColor(0xFF0000);
                        Draw.drawRect(20 + c * (itemW + itemGap), y + r * (itemH + 5), itemW, itemH);
                    }
                }
            }
        }
        // A second divider below the grid closes the item area.
        for (int i = 0; i < tileCount; i++) {
            if (12 + i * tileW > 216 -tileW) {
                Draw.drawImageCell(frameImage, 228 - tileW, y + 5 * (itemH + 5) + 5 - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
            } else {
                Draw.drawImageCell(frameImage, 12 + i * tileW, y + 5 * (itemH + 5) + 5 - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
            }
        }
        // The description panel shows name, level and price, the buy price in mode 0 and the sell
        // price in mode 1, then the item description.
        if (shopList != null && shopList.size() > 0 && shopCursor >= 0 && shopCursor < shopList.size()) {
            y += 5 * (itemH + 5) + 5;
            Draw.fillRect(15, y, 210, 3 * Scene.font.getHeight());
            SkillView item = (SkillView) shopList.elementAt(shopCursor);
            StringBuffer sb = new StringBuffer();
            if (shopMode == 0) {
                sb.append(item.getName() + item.getLevel() + "级    价格: " + item.getPrice() + "\n");
            } else {
                sb.append(item.getName() + item.getLevel() + "级    价格: " + item.getSellPrice() + "\n");
            }
            sb.append(item.getDescription());
            Draw.canvasGraphics.setColor(0xFFFFFF);
            // Wrap width is Config.lineChars glyphs of the system font.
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
        Draw.drawButton("确定", true, buttonImage, fontImage);
        Draw.drawButton("返回", false, buttonImage, fontImage);
    }

    /**
     * This clears only the shop and menu images so the next paint reloads them; the flash images
     * and flashLogoImage are kept.
     */
    private void releaseMenuImages() {
        frameImage = null;
        titleImage = null;
        fontImage = null;
        buttonImage = null;
        arrowImage = null;
        optionImage = null;
        tabImage = null;
        slotImage = null;
        digitsImage = null;
        itemIconImage = null;
    }

    private void paintFlash() {
        Draw.fillScreen(0x000000);
        if (flashBottomImage == null) {
            flashBottomImage = Draw.loadCachedImage("/ui/flash_001.png");
        }
        if (flashBandImage == null) {
            flashBandImage = Draw.loadCachedImage("/ui/flash_002.png");
        }
        // flashBandImage is laid out three wide and two high across the top, and the middle copy goes
        // through drawRegion with transform 2.
        for (int i = 0; i < 2; i++) {
            Draw.drawImage(flashBandImage, 0, 0 + i * flashBandImage.getHeight());
            Draw.drawImageFlipped(flashBandImage, 0, 0, 
                    0 + flashBandImage.getWidth(), 0 + i * flashBandImage.getHeight(), 2);
            Draw.drawImage(flashBandImage, 0 + (flashBandImage.getWidth() << 1), 0 + i * flashBandImage.getHeight());
        }
        // The bottom band is laid out three wide like the top, the middle copy again drawn through
        // transform 2.
        Draw.drawImage(flashBottomImage, 0, 320 - flashBottomImage.getHeight());
        Draw.drawImageFlipped(flashBottomImage, 0, 0, 
                0 + flashBottomImage.getWidth(), 320 - flashBottomImage.getHeight(), 2);
        Draw.drawImage(flashBottomImage, 0 + (flashBottomImage.getWidth() << 1), 320 - flashBottomImage.getHeight());
        // The logo slides in from the left 10 px per frame until it sits centred at (240 -
        // width) / 2.
        Draw.drawImage(flashLogoImage, flashX, (320 - flashLogoImage.getHeight()) >> 1);
        if (flashX < (240 - flashLogoImage.getWidth()) >> 1) {
            flashX += 10;
        }
        if (flashX >= (240 - flashLogoImage.getWidth()) >> 1) {
            flashX = (240 - flashLogoImage.getWidth()) >> 1;
        }
        // Text only shows once the logo is centred. flashTextY drops 2 px per frame from 300. At 0
        // it goes back to 300 and raises flashTextShown, so the text loops.
        if (flashX == (240 - flashLogoImage.getWidth()) >> 1) {
            if (flashTextY > 0) flashTextY -= 2;
            if (flashTextY <= 0) {
                flashTextY = 300;
                flashTextShown = true;
            }
            // A black band covers y 106 to 300 so the text does not draw on top of the logo or the
            // bands.
            Draw.fillRect(0, 106, 240, 194);
            Draw.canvasGraphics.setColor(0xFFFFFF);
            int lineCount = flashLines.size();
            for (int i = 0; i < lineCount; i++) {
                String line = (String) flashLines.elementAt(i);
                Draw.drawTextAnchored(line, 240 >> 1, flashTextY + i * Scene.font.getHeight(), Graphics.HCENTER | Graphics.TOP);
            }
        }
        Draw.resetClip();
        // Only the right-hand label is drawn; handleFlashKey accepts key 17 at any time.
        Draw.drawLabel("返回", false, 0xFFFF00);
    }

    /**
     * Callers pass 0 to 3 to pick the logo image; any other value keeps the image loaded by an
     * earlier call.
     */
    public final void showFlash(int card, String text) {
        if(card==0)flashLogoImage=Draw.loadCachedImage("/ui/flash_004.png");
        else if(card==1)flashLogoImage=Draw.loadCachedImage("/ui/flash_008.png");
        else if(card==2)flashLogoImage=Draw.loadCachedImage("/ui/flash_010.png");
        else if(card==3)flashLogoImage=Draw.loadCachedImage("/ui/flash_006.png");
        // The logo starts fully off the left edge, and the text starts at y 300.
        flashX = -flashLogoImage.getWidth();
        flashTextY = 300;
        // Wraps the caption to GameData.maxEnergy glyphs of the system font.
        flashLines.removeAllElements();
        flashLines = Draw.wrapText(text, '\n', 
                GameData.maxEnergy * Scene.font.stringWidth("胡"));
        // Key input now goes to handleFlashKey (state 28) while paintFlash runs.
        screenState = 28;
        ScriptRunner.state = 2;
    }

    //==================================================
    //  初始化游戏
    //==================================================
    public final void initGame() {
        // Same static resets as in loadData, so a new game starts with empty chest, enemy and shop
        // lists.
        mapEnemyIds = new Vector();
        openedChests = new Vector();
        mapEnemyLevels = new Vector();
        battleBackdrops = new Vector();
        shopGoods = new Vector();
        // The activation flag is only read when its record exists; a first run keeps activated
        // false.
        if (RecordIO.loadRecord("jihuo", 1) != null) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(
                        RecordIO.loadRecord("jihuo", 1));
                DataInputStream dis = new DataInputStream(bais);
                activated = dis.readBoolean();
                bais.close();
                dis.close();
            } catch (Exception e) {
                System.err.println("从RMS恢复isActived信息时出错" + e.toString());
            }
        }
        // The start script takes over placing the hero; its coordinates stay at -1 until then.
        ScriptRunner.loadScript("/script/start.txt");
        // Hero 0 is the leader and fights; it is the only party member when a new game starts.
        ZhouYuMID.hero = new Hero(0);
        ZhouYuMID.hero.fighting = true;
        ZhouYuMID.hero.leader = true;
        ZhouYuMID.hero.x = -1;
        SpriteMap heroAnimation;
        (heroAnimation = new SpriteMap(true)).loadMap("/map/zhouyuzoulu.ani");
        DataStore.mapCache.put("/map/zhouyuzoulu.ani", heroAnimation);
        ZhouYuMID.hero.y = -1;
        ZhouYuMID.hero.animPath = "/map/zhouyuzoulu.ani";
        party.addElement(ZhouYuMID.hero);
    }

    //==================================================
    //  按键处理，按当前状态分发
    //==================================================
    private boolean dispatchKey(int keyCode) {
        if (choosingHero) {
            // Keys 11 and 13 move up, 12 and 14 move down, clamped at both ends of the party.
            switch (keyCode) {
                case 11:
                case 13:
                    if (heroIndex > 0) {
                        heroIndex--;
                    }
                    break;
                case 12:
                case 14:
                    if (heroIndex < party.size() - 1) {
                        heroIndex++;
                    }
                    break;
                case 15:
                case 16: // 确认
                    // The skill is taken from skillList at skillCursor and given to the hero
                    // at heroIndex.
                    if (pendingHeroAction.equals("传授")) {
                        // 传授技能
                        ItemEntry skill = (ItemEntry) skillList.elementAt(skillCursor);
                        Actor targetHero = (Hero) party.elementAt(heroIndex);
                        // 不能给自己传授
                        if (targetHero.index == skill.getOwner()) {
                            showTimedNotice("不能给自己传授技能!", 2000);
                        } else {
                            // 检查目标英雄技能槽是否已满
                            if (SkillManager.getInstance().findByOwner(targetHero.index).size() < 12) {
                                showTimedNotice(new StringBuffer().append("恭喜,")
                                        .append(targetHero.name).append("将马上收到您传授的技能!").toString(), 2000);
                            }
                            SkillManager.getInstance().addSkill(targetHero.index, skill.getIndex());
                            // The cursor steps back one and the list is reread for the skill tab,
                            // so the cursor matches the refreshed list.
                            skillCursor--;
                            skillList = SkillManager.getInstance().findByOwner(skillTab);
                        }
                    } else if (pendingHeroAction.equals("装备")) {
                        // 装备物品
                        Hero hero = (Hero) party.elementAt(heroIndex);
                        SkillView weapon = (SkillView) bagItems.elementAt(bagCursor);
                        // Equipping needs both the hero's level and fame at or above the item
                        // level: a level 5 item is refused for a hero at level 6 with fame 4.
                        if (weapon != null && (weapon.getLevel() > hero.stats.level ||
                                weapon.getLevel() > hero.stats.fame)) {
                            showTimedNotice(new StringBuffer().append("您的等级还没达到")
                                    .append(weapon.getLevel()).append("等级,无法装备此物件!!!").toString(), 2000);
                        } else if (weapon == null) {
                            showTimedNotice("出错!!!", 2000);
                        } else {
                            // hero.equipped is indexed by equipment slot, so one item per slot.
                            SkillView old = hero.equipped[weapon.getSlot()];
                            // 脱卸旧装备
                            if (old != null) {
                                // The old item's bonuses are taken off and it goes back to the
                                // inventory before the new item's bonuses go on, so no slot's
                                // bonus is counted twice.
                                applyItemStats(hero, old, 2);
                                Battle.getInstance().addItem(old.getCategory(), old.getIndex(), 1);
                            }
                            applyItemStats(hero, weapon, 1);
                            hero.equipped[weapon.getSlot()] = weapon;
                            replacePartyHero(hero);
                            Battle.getInstance().removeItem(weapon.getCategory(), weapon.getIndex(), 1);
                            // bagCursor steps back one and the list is reread for the current tab,
                            // so the cursor stays inside the list when the item was the last of
                            // its kind.
                            bagCursor--;
                            bagItems = Battle.getInstance().getItemsByType(bagTab);
                        }
                    } else if (pendingHeroAction.equals("阅读")) {
                        // 阅读书籍
                        Hero hero = (Hero) party.elementAt(heroIndex);
                        SkillView book = (SkillView) bagItems.elementAt(bagCursor);
                        if (book != null) {
                            // Reading adds the book's fame and wisdom, teaches the skill the book
                            // names, and uses up one copy.
                            hero.stats.fame += book.getFame();
                            hero.stats.wisdom += book.getWisdomValue();
                            showTimedNotice(new StringBuffer().append("声望+")
                                    .append(book.getFame()).append(" 智慧+")
                                    .append(book.getWisdomValue()).append("获得技能:")
                                    .append(GameData.skillNames[book.getSkillId()]).toString(), 2000);
                            
                            replacePartyHero(hero);
                            SkillManager.getInstance().addSkill(hero.index, book.getSkillId());
                            Battle.getInstance().removeItem(book.getCategory(), book.getIndex(), 1);
                            bagCursor--;
                            bagItems = Battle.getInstance().getItemsByType(bagTab);
                        }
                    } else if (pendingHeroAction.equals("使用")) {
                        // 使用道具(恢复血/内力)
                        Hero hero = (Hero) party.elementAt(heroIndex);
                        SkillView item = (SkillView) bagItems.elementAt(bagCursor);
                        int hpGain = 0;
                        int mpGain = 0;
                        // Healing is a percentage of hero.attackAt(level) plus a flat bonus, and
                        // mana a percentage of hero.defenseAt(level); both results are capped at
                        // those values. With attackAt 200, a 30 percent item with +10 heals 60 +
                        // 10 = 70.
                        int maxHp = hero.attackAt(hero.stats.level);
                        int maxMp = hero.defenseAt(hero.stats.level);
                        StringBuffer sb = new StringBuffer();
                        if (item.getHpPercent() > 0) {
                            int healed = maxHp * item.getHpPercent() / 100 + item.getHpBonus();
                            hero.stats.health += healed;
                            sb.append(new StringBuffer().append("生命+").append(healed).toString());
                        }
                        if (item.getMpPercent() > 0) {
                            int restored = maxMp * item.getMpPercent() / 100 + item.getMpBonus();
                            hero.stats.mp += restored;
                            sb.append(new StringBuffer().append("内力+").append(restored).toString());
                        }
                        if (hero.stats.health > maxHp) hero.stats.health = maxHp;
                        if (hero.stats.mp > maxMp) hero.stats.mp = maxMp;
                        showTimedNotice(sb.toString(), 2000);
                        replacePartyHero(hero);
                        Battle.getInstance().removeItem(item.getCategory(), item.getIndex(), 1);
                        bagCursor--;
                        bagItems = Battle.getInstance().getItemsByType(bagTab);
                    }
                    // The picker closes after any confirm, whether the action succeeded or showed
                    // an error notice.
                    choosingHero = false;
                    pendingHeroAction = "";
                    break;
                case 17:  // 取消
                    pendingHeroAction = "";
                    choosingHero = false;
                    break;
                default:
                    break;
            }
            return false;
        }
        // A visible notice swallows the key: any positive key closes it, and nothing else happens
        // on that press.
        if (noticeLines.size() > 0 && noticeDuration > 0L) {
            if (keyCode > 0) {
                noticeLines.removeAllElements();
                noticeDuration = 0L;
                noticeStartTime = 0L;
            }
            return false;
        }
        switch (screenState) {
            case 1:
                handleMapKey(keyCode);
                break;
            case 2:
                handleDialogBoxKey(keyCode);
                break;
            case 4:
                onMainMenuKey(keyCode);
                break;
            case 5:
                onDetailKey(keyCode);
                break;
            case 6:
                onStatusKey(keyCode);
                break;
            case 7:
                onEquipKey(keyCode);
                break;
            case 8:
                handleMenuKey(keyCode, 7);
                break;
            case 9:
                moveEquipCursor(keyCode);
                break;
            case 10:
                equipItem(keyCode);
                break;
            case 11:
                unequipItem(keyCode);
                break;
            case 12:
                moveBagCursor(keyCode);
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
                onSystemMenuKey(keyCode);
                break;
            // Mall: 13 and 14 move within mallGoods and stop at the ends. Confirm opens a yes/no
            // bubble in mode 2, which returns here; 17 goes back to the system menu.
            case 19:  // 购买物品选择
                switch (keyCode) {
                    case 13:
                        if (mallCursor > 0) {
                            mallCursor--;
                        }
                        break;
                    case 14:
                        // mallCursor is clamped to mallGoods; entries equal to "" are never
                        // offered.
                        if (mallCursor < mallGoods.length - 1) {
                            mallCursor++;
                        }
                        break;
                    case 15:
                    case 16:
                        String goodsName = mallGoods[mallCursor];
                        if (!goodsName.equals("")) {
                            // Mode 2 makes handleDialogBoxKey return to state 19 on any answer.
                            showBubble(new StringBuffer().append("是否购买")
                                    .append(goodsName).append("?").toString(), 2);
                        }
                        break;
                    case 17: // 取消
                        screenState = 18;
                        releaseMenuImages();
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
                        if (soundOption > 0) {
                            soundOption--;
                        }
                        break;
                    case 14:
                        // Down wraps from the last entry to 0, while up stops at 0.
                        if (soundOption == GameData.onOffLabels.length - 1) {
                            soundOption = 0;
                            break;
                        }
                        if (soundOption < GameData.onOffLabels.length - 1) {
                            soundOption++;
                        }
                        break;
                    case 15:
                    case 16:
                        // Option 0 turns sound on and option 1 turns it off. Either way, confirm
                        // then leaves to the system menu.
                        if (soundOption == 0) {
                            try {
                                SoundManager.getInstance().setEnabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (soundOption == 1) {
                            try {
                                SoundManager.getInstance().setEnabled(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        screenState = 18;
                        releaseMenuImages();
                        break;
                    case 17: // 取消/返回
                        screenState = 18;
                        releaseMenuImages();
                        break;
                    default:
                        break;
                }
                break;
            case 23:
                switch (keyCode) {
                    case 11:
                        // Key 11 stops at page 1, while key 12 wraps from the last page to page 1.
                        if (pageNumber > 1) {
                            pageNumber--;
                        }
                        break;
                    case 12:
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
                        releaseMenuImages();
                        break;
                    default:
                        break;
                }
                break;
            case 24:
                moveTaskCursor(keyCode);
                break;
            case 25:
                toggleHeroSelect(keyCode);
                break;
            case 28:
                handleFlashKey(keyCode);
                break;
            case 29:
                handleCreditsKey(keyCode);
                break;
            case 31:
                // Key 17 leaves the task detail for the task list.
                if (keyCode == 17) {
                    screenState = 24;
                }
                break;
            case 32:
                // On the game-over screen any positive key passes control to MenuScreen.
                if (keyCode > 0) {
                    ZhouYuMID.canvas.setScene(new MenuScreen(this));
                    instance = null;
                }
                break;
            case 33:
                handleShopKey(keyCode);
                break;
            case 34:
                handleLoadKey(keyCode);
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
     * cityIndex runs over GameData.cityNames and is clamped at both ends.
     */
    private void handleCityKey(int keyCode) {
        switch (keyCode) {
            case 11:
            case 13:
                // Keys 11 and 13 and keys 12 and 14 move the same way, since the city labels are
                // picked in list order.
                if (cityIndex > 0) {
                    cityIndex--;
                    return;
                }
                break;
            case 12:
            case 14:
                if (cityIndex < GameData.cityNames.length - 1) {
                    cityIndex++;
                    return;
                }
                break;
            case 15:
            case 16:
                {
                    String city = GameData.cityNames[cityIndex];
                    // Only cities that have an entry in cityScripts can be entered; the entry is
                    // the script path to load.
                    if (cityScripts.containsKey(city)) {
                        // screenState is not changed here; the loaded script takes over from the
                        // world map.
                        ScriptRunner.loadScript((String) cityScripts.get(city));
                        releaseMapImages();
                        return;
                    }
                    showTimedNotice("此城还没有对您开放，请选择其他城市！", 2000);
                    return;
                }
            case 17:
                // Going back resumes the script and returns to walking.
                ScriptRunner.state = 1;
                screenState = 1;
                releaseMapImages();
                break;
            default:
                break;
        }
    }

    private void handleCreditsKey(int keyCode) {
        switch (keyCode) {
            case 11:
            case 13:
                // Keys change scrollSpeed in steps of 2 between 2 and 20.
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
                // Skipping works the same way as the roll finishing in paint: the script resumes
                // and the offset goes back to 320.
                ScriptRunner.state = 1;
                creditOffset = 320;
                break;
            default:
                break;
        }
    }

	private void handleDialogKey(int key) {
		// currentIndex picks the sub-screen of state 37. 0 takes paging and the two choice keys, 1
		// ignores keys while the request is out, 2 and 3 only take key 16.
		switch (currentIndex) {
			case 0:
			switch (key) {

				case 13:
				if (pageNumber > 1) {
					pageNumber--;

				}
				break;

				case 14:
				if (pageNumber < pageCount) {
					pageNumber++;

				}
				break;

				// With contentLoaded false, key 16 only switches to the longer text; with it true,
				// key 16 sends the request. So two presses are needed before anything is sent.
				case 16:
				if (contentLoaded) {
					currentIndex = 1;

					// The request object from startLoad is reused; its URL is written again and
					// sent as a GET by the worker queue.
					request.url = statusText;
					request.setHeader("Content-Type", "text/plain; charset=UTF8");
					request.method = "GET";
					contentView.enqueue(request);
				} else {
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append("尊敬的客户,您即将购买:\n游戏名称：少年风流周瑜传\n服务提供商：星河互动\n");

					// Adds GameData.maxMorale copies of "*  " as a divider line between the text
					// blocks.
					for (int i = 0; i < GameData.maxMorale; i++) {
						stringBuffer.append("*  ");
					}
					stringBuffer.append("\n资费说明：5元\n\n点击“确认”按钮确认购买.\n中国移动");
					enemyList = Draw.wrapText(stringBuffer.toString(), '\n', (GameData.maxMorale - 2)
						* font.stringWidth("火") - GameData.maxSkillSlots);
					// The text area is 258 px tall, so linesPerPage is 258 / GameData.lineHeight;
					// pageCount is the ceiling, so 23 lines at 10 per page give 3 pages.
					linesPerPage = 258 / GameData.lineHeight;
					pageCount = enemyList.size() / linesPerPage + (enemyList.size() % linesPerPage > 0 ? 1 : 0);
					pageNumber = 1;
					contentLoaded = true;
				}
				break;

				// Key 17 on the longer text goes back to the first text; on the first text it ends
				// the game through ZhouYuMID.exitGame.
				case 17:
				if (contentLoaded) {
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append(
						"少年风流周瑜传,正式版激活5元,一次激活终身使用,需要使用CMWAP联网,如您曾激活过本游戏则此次激活不扣费。");
					enemyList = Draw.wrapText(stringBuffer.toString(), '\n', (GameData.maxMorale - 2)
						* font.stringWidth("火") - GameData.maxSkillSlots);
					linesPerPage = 258 / GameData.lineHeight;
					pageCount = enemyList.size() / linesPerPage + (enemyList.size() % linesPerPage > 0 ? 1 : 0);
					pageNumber = 1;
					contentLoaded = false;
				} else {

					ZhouYuMID.exitGame();
				}
				break;
				default:
				break;
			}
			break;

			// Keys are ignored until onResponse moves currentIndex to 2 or 3.
			case 1:
			break;

			case 2:
			// On the success screen key 16 writes true to record 1 of "jihuo" and returns to
			// walking; the fall-through then puts currentIndex back to 0 for the next time.
			if (key == 16) { //confirm
				try {
					ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
					DataOutputStream dataOutputStream = new DataOutputStream(arrayOutputStream);
					dataOutputStream.writeBoolean(true);
					RecordIO.saveRecord("jihuo", arrayOutputStream.toByteArray(), 1);
					arrayOutputStream.close();
					dataOutputStream.close();
				}
				catch (Exception exception) {
					System.err.println("获取gameInfo数组时出错" + exception.toString());
				}
				activated = true;
				GameScreen.screenState = 1;
				ScriptRunner.state = 1;
			}
			// falls through to case 3
			case 3:
			// On the failure screen key 16 returns to the text pages; screenState stays 37.
			if (key == 16) {
				currentIndex = 0;
				pendingAction = 0;
			}
			break;
			default:
			break;
		}
	}

	/**
	 * shopMode 0 lists shopGoods for buying. Mode 1 lists inventory items for selling. Changing
	 * mode puts the cursor back on the first row.
	 */
	private void handleShopKey(int key) {
		switch (key) {
			case 11:
			if (shopMode > 0) {
				shopMode--;
				if (shopMode == 1) {
					Battle.getInstance();
					shopList = Battle.getItems();
				}
				else if (shopMode == 0) {
					shopList = shopGoods;
				}
				shopCursor = 0;
				return;
			}
			break;
			case 12:
			if (shopMode < GameData.tradeActions.length - 1) {
				shopMode++;
				if (shopMode == 1) {
					Battle.getInstance();
					shopList = Battle.getItems();
				}
				else if (shopMode == 0) {
					shopList = shopGoods;
				}
				shopCursor = 0;
				return;
			}
			break;
			case 13:
			if (shopCursor > 0) {
				shopCursor--;
				return;
			}
			break;
			case 14:
			// Down stops at the last item, as up stops at the first.
			if (shopCursor < shopList.size() - 1) {
				shopCursor++;
			}

			break;
			case 15:
			case 16: //confirm
			// An empty list ignores confirm, so elementAt is never called with an empty list.
			if (shopList.size() == 0) {
				break;
			}
			SkillView item = (SkillView) shopList.elementAt(shopCursor); //当前选中的item
			int weight = ZhouYuMID.hero.stats.gold; //weight表示资金
			// Buying needs gold at least equal to the price; the gold comes from the leader
			// (ZhouYuMID.hero) and one copy goes to the inventory.
			if (shopMode == 0) {
				int price = item.getPrice();
				if (weight >= price) {
					ZhouYuMID.hero.stats.gold -= price;
					showTimedNotice( new StringBuffer().append("购买").append(item.getName()).append("成功!消费金钱").append(price).toString(), 2000);
					Battle.getInstance().addItem(item.category, item.index, 1);
				}
				else {
					showTimedNotice( new StringBuffer().append("金钱不够了,购买此物品需要金钱").append(price).toString(), 2000);
				}
			}
			// Selling has no gold check. The list is reread because the count may drop, and the
			// cursor moves back one but never below 0.
			if (shopMode == 1) {
				int price = item.getSellPrice();
				ZhouYuMID.hero.stats.gold += price;
				Battle.getInstance().removeItem(item.category, item.index, 1);
				showTimedNotice( new StringBuffer().append("恭喜,成功出售收入金钱：").append(price).toString(), 2000);
				Battle.getInstance();
				shopList = Battle.getItems();
				shopCursor--;
				if (shopCursor < 0) {
					shopCursor = 0;
					return;
				}
			}
			break;
			case 17:
			// Leaving puts shopMode back to 0, so the next openShop starts in buy mode to match
			// shopList = shopGoods.
			screenState = 1;
			shopMode = 0;
			ScriptRunner.state = 1;
			releaseMenuImages();
			break;
			default:
			break;
		}

	}

	private void handleLoadKey(int key) {
		switch (key) {
			case 13:
			if (slotCursor > 0) {
				slotCursor--;
				return;
			}
			break;
			case 14:
			// Down wraps from the last save to the first, and up stops at the first.
			if (slotCursor == saveNames.size() - 1) {
				slotCursor = 0;
				return;
			}
			if (slotCursor < saveNames.size() - 1) {
				slotCursor++;
				return;
			}
			break;
			case 15:
			case 16:
			// The store name is "hi" plus the listed name, matching how onSaveKey and
			// onSystemMenuKey build it.
			String storeName = new StringBuffer().append("hi").append((String) saveNames.elementAt(
				slotCursor)).toString();
			// startLoading switches to the progress screen and starts its timer before loadData
			// runs, and loadData leaves progressValue at 10.
			startLoading();
			loadData(storeName);
			break;
			case 17:
			screenState = 18;
			releaseMenuImages();
			break;
		}
	}

	private void handleFlashKey(int key) {
		// While flashTextShown is set, keys 15, 16 or 17 leave this screen. Otherwise only 17
		// does. Both paths drop the three images and clear flashLines.
		if (flashTextShown) {
			if (key == 15 || key == 16 || key == 17) {
				screenState = 1;
				ScriptRunner.state = 1;
				flashTextShown = false;
				flashLogoImage = null;
				flashBottomImage = null;
				flashBandImage = null;
				flashLines.removeAllElements();
			}
		}
		else {
			if (key == 17) {
				screenState = 1;
				ScriptRunner.state = 1;
				flashTextShown = false;
				flashLogoImage = null;
				flashBottomImage = null;
				flashBandImage = null;
				flashLines.removeAllElements();
			}
		}
	}

	private void replacePartyHero(Hero hero) {
		// Swaps in the given hero for the first member with the same index. If no member matches,
		// the party is left unchanged; this never appends.
		int count = party.size();
		for (int index = 0; index < count; index++) {
			Hero member = (Hero) party.elementAt(index);
			if (member.index == hero.index) {
				party.setElementAt(hero, index);
				break;
			}
		}
	}

	private void drawSystemMenu() {
		if (frameImage == null) {
			frameImage = Draw.loadCachedImage("/ui/ui_001.png");
		}
		if (titleImage == null) {
			titleImage = Draw.loadCachedImage("/ui/ui_002.png");
		}

		if (fontImage == null) {
			fontImage = Draw.loadCachedImage("/ui/ui_003.png");
		}
		if (buttonImage == null) {
			buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
		}

		if (optionImage == null) {
			optionImage = Draw.loadCachedImage("/ui/ui_006.png");
		}

		// The menu panel is 150 by 228 px at (45, 46).
		Draw.drawPanel(45, 46, 150, 228, 0, frameImage);
		Draw.drawTitle("系统", 46, titleImage, fontImage);
		int rowHeight = optionImage.getHeight();

		// Spacing spreads what is left of the 193 px below the title over count + 1 gaps: 6 rows
		// 24 px high leave 193 - 144 = 49, so each gap is 8 (integer division).
		int emptySpace = (228 - 35) - GameData.systemMenuLabels.length * rowHeight;
		int emptyStep = emptySpace / (GameData.systemMenuLabels.length + 1);

		int i;
		for (i = 0; i < GameData.systemMenuLabels.length; i++) {
			String text = GameData.systemMenuLabels[i];

			// The row under menuIndex uses frame 1 of the option sheet; the others use frame 0.
			if (i == menuIndex) {
				Draw.drawImageCell(optionImage, 45 + (150 - (optionImage.getWidth() / 2)) / 2, 35 + 36 + emptyStep
					+ i * (rowHeight + emptyStep), 2, 1, 1,
																 0);
			}
			else {
				Draw.drawImageCell(optionImage, 45 + (150 - (optionImage.getWidth() / 2)) / 2, 35 + 36 + emptyStep
					+ i * (rowHeight + emptyStep), 2, 1, 0,
																 0);
			}
			Draw.drawImageText(fontImage, 45 + (150 - (optionImage.getWidth() / 2)) / 2 +
																 (optionImage.getWidth() / 2 - (text.length() * 14)) / 2,
																 35 + 36 + emptyStep + i * (rowHeight + emptyStep) +
																 ((rowHeight - 14) / 2), text);
		}

		Draw.drawButton("确定", true, buttonImage, fontImage);
		Draw.drawButton("返回", false, buttonImage, fontImage);

	}

	private void drawMall() {
		if (buttonImage == null) {
			buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
		}
		if (fontImage == null) {
			fontImage = Draw.loadCachedImage("/ui/ui_003.png");
		}
		if (frameImage == null) {
			frameImage = Draw.loadCachedImage("/ui/ui_001.png");
		}
		if (titleImage == null) {
			titleImage = Draw.loadCachedImage("/ui/ui_002.png");
		}

		Draw.drawPanel(20, 46, 200, 228, 0, frameImage);
		Draw.drawTitle("商城", 46, titleImage, fontImage);

		int textHeight = font.getHeight() + 3;
		// The clip keeps the rows inside the panel; rows that would fall below y 264 are cut off.
		Draw.setClip(20 + 15, 81, 200 - 30, 183);
		for (int index = 0; index < mallGoods.length; index++) {

			Draw.canvasGraphics.setColor(0x000000);
			Draw.fillRect(35, 35 + 46 + index * textHeight, 200 - 30, font.getHeight());
			Draw.canvasGraphics.setColor(0xFFFFFF);
			Draw.drawTextAnchored(mallGoods[index], 120, 35 + 46 + index * textHeight, Graphics.HCENTER | Graphics.TOP);

			// mallCursor marks the highlighted row.
			if (mallCursor == index) {
				Draw.canvasGraphics.setColor(0xFFFF00);
				Draw.drawRect(35, 35 + 46 + index * textHeight, 200 - 30, font.getHeight());
			}
		}
		Draw.resetClip();

		Draw.drawButton("确定", true, buttonImage, fontImage);
		Draw.drawButton("返回", false, buttonImage, fontImage);
	}

	private void drawSoundSettings() {
		if (buttonImage == null) {
			buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
		}
		if (fontImage == null) {
			fontImage = Draw.loadCachedImage("/ui/ui_003.png");
		}
		if (frameImage == null) {
			frameImage = Draw.loadCachedImage("/ui/ui_001.png");
		}
		if (titleImage == null) {
			titleImage = Draw.loadCachedImage("/ui/ui_002.png");
		}
		if (tabImage == null) {
			tabImage = Draw.loadCachedImage("/ui/ui_007.png");
		}

		Draw.drawPanel(20, 46, 200, 228, 0, frameImage);
		Draw.drawTitle("声音设置", 46, titleImage, fontImage);

		int halfWidth = tabImage.getWidth() / 2;
		int tabHeight = tabImage.getHeight();

		// The on/off buttons are stacked tabH + 10 px apart, and the whole block is centred in the
		// 228 px panel.
		for (int index = 0; index < GameData.onOffLabels.length; index++) {
			if (index == soundOption) {
				Draw.drawImageCell(tabImage, 20 + (200 - halfWidth) / 2, 46 + (228 - (GameData.onOffLabels.length *
																		(tabHeight + 10))) / 2 + index * (tabHeight +
																		10), 
																		2, 1, 1, 0);
			}
			else {
				Draw.drawImageCell(tabImage, 20 + (200 - halfWidth) / 2, 46 + (228 - (GameData.onOffLabels.length *
																		(tabHeight + 10))) / 2 + index * (tabHeight +
																		10), 
																		2, 1, 0, 0);
			}
			String text = GameData.onOffLabels[index];
			Draw.drawImageText(fontImage, 20 + (200 - halfWidth) / 2 + (halfWidth - (text.length() * 14)) / 2,
				46 + (228 - (GameData.onOffLabels.length * (tabHeight + 10))) / 2 +
				index * (tabHeight + 10) + ((tabHeight - 14) / 2), text);
		}

		Draw.drawButton("确定", true, buttonImage, fontImage);
		Draw.drawButton("返回", false, buttonImage, fontImage);

	}

	private void drawHelp() {
		if (buttonImage == null) {
			buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
		}
		if (fontImage == null) {
			fontImage = Draw.loadCachedImage("/ui/ui_003.png");
		}
		if (titleImage == null) {
			titleImage = Draw.loadCachedImage("/ui/ui_002.png");
		}
		if (frameImage == null) {
			frameImage = Draw.loadCachedImage("/ui/ui_001.png");
		}
		if (arrowImage == null) {
			arrowImage = Draw.loadCachedImage("/ui/ui_005.png");
		}

		Draw.setClip(20, 46, 200, 228);

		Draw.drawPanel(20, 46, 200, 228, 0, frameImage);
		Draw.drawTitle("游戏帮助", 46, titleImage, fontImage);

		//绘制页面文本
		Draw.canvasGraphics.setColor(0xFFFFFF);
		// Only the lines of the current page are drawn, and a short last page stops at the end of
		// helpLines.
		for (int index = 0; index < linesPerPage; index++) {
			if ((pageNumber - 1) * linesPerPage + index <= helpLines.size() - 1) {
				String singleLine = (String) helpLines.elementAt((pageNumber - 1) * linesPerPage +
																								 index);
				Draw.drawTextAnchored(singleLine, 120, 35 + 46 + index * GameData.lineHeight, Graphics.HCENTER | Graphics.TOP);
			}
		}

		// The "page/count" label sits between the two arrow frames of the arrow sheet.
		String pageStatus = new StringBuffer().append(pageNumber).append("/").append(pageCount).toString();
		Draw.drawImageCell(arrowImage, 120 - GameScreen.font.stringWidth(pageStatus) -
															 arrowImage.getWidth() / 2, 180 + 56 + (GameScreen.font.getHeight() -
															 arrowImage.getHeight() >> 1), 2, 1, 0, 0);
		Draw.canvasGraphics.setColor(0xFFFF00);
		Draw.drawTextAnchored(pageStatus, 120, 180 + 56, Graphics.HCENTER | Graphics.TOP);
		Draw.drawImageCell(arrowImage, 120 + GameScreen.font.stringWidth(pageStatus), 180 + 56 +
															 (GameScreen.font.getHeight() - arrowImage.getHeight() >> 1), 2, 1, 1, 0);

		Draw.resetClip();
		Draw.drawButton("确定", true, buttonImage, fontImage);
		Draw.drawButton("返回", false, buttonImage, fontImage);
	}

	private static void drawExitConfirm() {
		// Static because it only uses Draw and fixed text; the keys are handled in onExitKey.
		Draw.fillScreen(0);
		Draw.canvasGraphics.setColor(0xFFFFFF);
		Draw.drawTextAnchored("是否返回主菜单?", 120, 160, Graphics.HCENTER | Graphics.TOP);

		Draw.drawLabel("确定", true, 0xFFFFFF);
		Draw.drawLabel("退出", false, 0xFFFFFF);

	}

	/**
	 * Must run before drawLoadProgress takes the non-Loader branch, because that branch counts
	 * progressValue up from 0 and times out against startTime.
	 */
	public final void startLoading() {
		startTime = System.currentTimeMillis();
		progressValue = 0;
		screenState = 21;
	}

	private void drawLoadProgress() {
		if (loadingImage == null) {
			loadingImage = Draw.loadCachedImage("/ui/flash_012.png");
		}

		Draw.fillScreen(0);
		Draw.drawImage(loadingImage, 240 - loadingImage.getWidth() >> 1, 106);
		// When Loader is busy (state 1) the screen shows its byte percentage capped at 100;
		// otherwise it shows progressValue.
		if (Loader.state == 1) {
			int percent = ( (Loader.loadedBytes * 100 / Loader.totalBytes) > 100 ? 100 : (Loader.loadedBytes * 100 / Loader.totalBytes));
			String text = new StringBuffer().append
				(percent).append("%").toString();
			Draw.canvasGraphics.setColor(0xFFFFFF);
			Draw.drawTextAnchored(text, 120, 320 - (font.getHeight() << 1), Graphics.HCENTER | Graphics.TOP);
		}
		else {

			// progressValue runs to 10, so this reads progressValue * 10 percent.
			String text = new StringBuffer().append ((progressValue * 100 / 10)).append("%").toString();
			Draw.canvasGraphics.setColor(0xFFFFFF);
			Draw.drawTextAnchored(text, 120, 320 - (font.getHeight() << 1), Graphics.HCENTER | Graphics.TOP);

			// progressValue climbs one per frame. At 10 it is held at 9 again until more than 2000
			// ms have passed since startTime, then the screen switches to walking. A fast load
			// therefore sits near 90 percent until the two seconds are up.
			if (progressValue < 10) {
				progressValue += 1;
			}
			if (progressValue >= 10) {

				if ( (System.currentTimeMillis() - startTime) > 2000) {

					progressValue = 10;
					GameScreen.screenState = 1;

					loadingImage = null;
				}
				else {
					progressValue = 9;
				}
			}

		}

	}

	private void drawSaveSlots() {
		if (buttonImage == null) {
			buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
		}
		if (fontImage == null) {
			fontImage = Draw.loadCachedImage("/ui/ui_003.png");
		}
		if (titleImage == null) {
			titleImage = Draw.loadCachedImage("/ui/ui_002.png");
		}
		if (frameImage == null) {
			frameImage = Draw.loadCachedImage("/ui/ui_001.png");
		}

		Draw.setClip(20, 46, 200, 228);

		Draw.drawPanel(20, 46, 200, 228, 0, frameImage);
		Draw.drawTitle("游戏存档", 46, titleImage, fontImage);

		// Rows are font height + 5 px apart, and the block of three row heights is centred in the
		// 228 px panel.
		int textHeight = font.getHeight() + 5;
		// Row width is the width of a sample timestamp string plus 30 px, reduced to 170 px if it
		// reaches the 200 px panel width.
		int textWidth = font.stringWidth("2010-10-10-10:10:10") + 30;

		if (textWidth >= 200) {
			textWidth = 200 - 30;
		}

		String textSlot = null;
		// Exactly two rows are drawn. A row with no stored label shows the "new save" text with
		// its number.
		for (int index = 0; index < 2; index++) {

			if (index < saveLabels.size()) {
				textSlot = (String) saveLabels.elementAt(index); //已存盘中的数据
			}
			else {
				textSlot = new StringBuffer().append("新存档").append(index + 1).toString();
			}
			Draw.canvasGraphics.setColor(0);
			Draw.canvasGraphics.fillRoundRect(20 + ( (200 - textWidth) >> 1), 46 +
																				(228 - (textHeight * 3) >> 1) +
																				index * textHeight, textWidth,
																				font.getHeight(), 10, 10);
			// A clip per row keeps a long label inside its rounded bar.
			Draw.setClip( (200 - textWidth >> 1) + 20, 46 + (228 - (textHeight * 3) >> 1) +
													 index * textHeight, textWidth, font.getHeight());
			Draw.canvasGraphics.setColor(0xFFFFFF);
			Draw.drawTextAnchored(textSlot, 120, 46 + (228 - (textHeight * 3) >> 1) + index * textHeight,
															Graphics.HCENTER | Graphics.TOP);
			Draw.resetClip();
			if (slotCursor == index) {
				Draw.canvasGraphics.setColor(0xFFFF00);
				Draw.canvasGraphics.drawRoundRect(20 + ( (200 - textWidth) >> 1), 46 +
																								(228 - (textHeight * 3) >> 1) +
																								index * textHeight,
																								textWidth, font.getHeight(), 10, 10);
			}

		}
		Draw.resetClip();
		Draw.drawButton("确定", true, buttonImage, fontImage);
		Draw.drawButton("返回", false, buttonImage, fontImage);
	}

	private void drawLoadSlots() {
		if (buttonImage == null) {
			buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
		}
		if (fontImage == null) {
			fontImage = Draw.loadCachedImage("/ui/ui_003.png");
		}
		if (titleImage == null) {
			titleImage = Draw.loadCachedImage("/ui/ui_002.png");
		}
		if (frameImage == null) {
			frameImage = Draw.loadCachedImage("/ui/ui_001.png");
		}
		Draw.setClip(20, 46, 200, 228);
		Draw.drawPanel(20, 46, 200, 228, 0, frameImage);
		Draw.drawTitle("读取存档", 46, titleImage, fontImage);

		int textHeight = font.getHeight() + 5;
		int textWidth = font.stringWidth("2010-10-10-10:10:10") + 30;

		if (textWidth > 200) {
			textWidth = 200 - 30;
		}

		// Only existing saves are listed, so with no saveLabels no rows are drawn.
		for (int index = 0; index < saveLabels.size(); index++) {
			String textSlot = (String) saveLabels.elementAt(index);
			Draw.canvasGraphics.setColor(0);
			Draw.canvasGraphics.fillRoundRect(20 + ( (200 - textWidth) >> 1), 46 +
																				(228 - (textHeight * 3) >> 1) +
																				index * textHeight, textWidth,
																				font.getHeight(), 10, 10);

			// The clip is 2 px narrower than the row on each side, so text does not touch the
			// rounded ends.
			Draw.setClip( (200 - textWidth >> 1) + 20 + 2, 46 + (228 - (textHeight * 3) >> 1) +
													 index * textHeight, textWidth - 2 * 2, font.getHeight());

			Draw.canvasGraphics.setColor(0xFFFFFF);
			Draw.drawTextAnchored(textSlot, 120, 46 + (228 - (textHeight * 3) >> 1) + index * textHeight,
															Graphics.HCENTER | Graphics.TOP);
			Draw.resetClip();
			if (slotCursor == index) {
				Draw.canvasGraphics.setColor(0xFFFF00);
				Draw.canvasGraphics.drawRoundRect(20 + ( (200 - textWidth) >> 1), 46 +
																								(228 - (textHeight * 3) >> 1) +
																								index * textHeight,
																								textWidth, font.getHeight(), 10, 10);

			}

		}
		Draw.resetClip();
		Draw.drawButton("确定", true, buttonImage, fontImage);
		Draw.drawButton("返回", false, buttonImage, fontImage);
	}

	public final void openCity(String city, String script) {
		// A later call with the same city replaces its script.
		cityScripts.put(city, script);
	}

    private void drawMap() {
        Draw.fillScreen(0);
        if (this.worldMapImage == null) {
            this.worldMapImage = Draw.loadCachedImage("/ui/map.png");
        }
        if (this.cityNamesImage == null) {
            this.cityNamesImage = Draw.loadCachedImage("/ui/mapName.png");
        }
        Draw.drawImage(this.worldMapImage, 0, 10);
        // Each entry of GameData.cityLabelPositions gives the label's x and y in columns 0 and 1
        // and the cell of the name sheet in column 4. The sheet is cut into mapNameCols by
        // mapNameRows cells, and the selected city's highlight is cell 6.
        for (int index = 0; index < GameData.cityNames.length; index++) {
            // the selected city first gets the highlight frame underneath its name
            if (this.cityIndex == index) {
                Draw.drawImageCell(this.cityNamesImage, 0 + GameData.cityLabelPositions[index][0], 0 + GameData.cityLabelPositions[index][1], GameData.mapNameCols, GameData.mapNameRows, 6, 0);
            }
            Draw.drawImageCell(this.cityNamesImage, 0 + GameData.cityLabelPositions[index][0], 0 + GameData.cityLabelPositions[index][1], GameData.mapNameCols, GameData.mapNameRows, GameData.cityLabelPositions[index][4], 0);
        }
    }

    private void releaseMapImages() {
        // Lets the large world map images be released once the player leaves state 35.
        this.worldMapImage = null;
        this.cityNamesImage = null;
    }

    private void drawDialog(int type) {
        // Draws the sub-screen chosen by currentIndex; the default label sits before cases 2 and
        // 3, but Java matches labels by value, so its position only matters for fall-through, and
        // default just breaks.
        switch(type) {
            case 0:
                Draw.fillScreen(0);
                Draw.canvasGraphics.setColor(16777215);

                // Draws the lines of the current page, stopping early on a short last page.
                for(int line = 0; line < this.linesPerPage && (this.pageNumber - 1) * this.linesPerPage + line <= this.enemyList.size() - 1; ++line) {
                    String text = (String)this.enemyList.elementAt((this.pageNumber - 1) * this.linesPerPage + line);
                    Draw.drawText(text, 20, 30 + line * GameData.lineHeight);
                }

                int listX = 240 - GameData.maxSkillSlots - 10;
                int listWidth = this.enemyList.size() * GameData.lineHeight;
                // The scroll bar position is pageNumber * linesPerPage, except on page 1 where it
                // is 0. With 10 lines per page, page 2 passes 20.
                int page;
                if (this.pageNumber > 1) {
                    page = this.pageNumber;
                } else {
                    page = 0;
                }

                Draw.drawScrollBar(listX, 30, GameData.maxSkillSlots, 258, listWidth, 16777215, 16776960, 0, page * this.linesPerPage, this.enemyList.size());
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
                // flagA is checked before activated, so when both are set the first message wins.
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
                // The failure screen shows one of two messages, chosen by businessFailed.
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

        if (this.fontImage == null) {
            this.fontImage = Draw.loadCachedImage("/ui/ui_003.png");
        }

        if (this.buttonImage == null) {
            this.buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
        }

        if (this.arrowImage == null) {
            this.arrowImage = Draw.loadCachedImage("/ui/ui_005.png");
        }

        if (this.digitsImage == null) {
            this.digitsImage = Draw.loadCachedImage("/ui/fight_006.png");
        }

        // The portrait is cached without regard to which hero it shows, so it must be reset to
        // null when heroIndex changes. index must be 0 to 3, because portraitImage is measured
        // below.
        if (this.portraitImage == null) {
            Actor hero = (Hero)this.party.elementAt(this.heroIndex);
            if (hero.index == 0) {
                this.portraitImage = Draw.loadCachedImage("/role/role1.png");
            } else if (hero.index == 1) {
                this.portraitImage = Draw.loadCachedImage("/role/role2.png");
            } else if (hero.index == 2) {
                this.portraitImage = Draw.loadCachedImage("/role/role3.png");
            } else if (hero.index == 3) {
                this.portraitImage = Draw.loadCachedImage("/role/role4.png");
            }
        }

        Draw.drawPanel(20, 46, 200, 228, 0, this.frameImage);
        Draw.drawTitle("状态", 46, this.titleImage, this.fontImage);
        // The header joins the hero's name and level, centred at 14 px per glyph.
        String titleText = ((Hero)this.party.elementAt(this.heroIndex)).name + ((Hero)this.party.elementAt(this.heroIndex)).stats.level + "级";
        Draw.drawImageText(this.fontImage, 20 + (200 - titleText.length() * 14 >> 1), 80, titleText);
        // Arrow frame 0 goes left of the portrait and frame 1 to its right; the stat bars start
        // right of the second arrow.
        Draw.drawImageCell(this.arrowImage, 35, 104 + (99 - this.arrowImage.getHeight()) / 2, 2, 1, 0, 0);
        int portraitX = 35 + this.arrowImage.getWidth() / 2;
        Draw.drawImage(this.portraitImage, portraitX, 104 + (99 - this.portraitImage.getHeight()) / 2);
        int rightArrowX = portraitX + this.portraitImage.getWidth();
        Draw.drawImageCell(this.arrowImage, rightArrowX, 104 + (99 - this.arrowImage.getHeight()) / 2, 2, 1, 1, 0);
        int statX = rightArrowX + this.arrowImage.getWidth() / 2;
        // Three bars 33 px apart: health, mana and experience, each 65 px wide and 12 px high.
        String[] statipLabel = new String[]{"生命", "精力", "经验"};
        int[] barColors = new int[]{16711680, 22783, 12779264};

        for(int i = 0; i < statipLabel.length; ++i) {
            String statLabel = statipLabel[i];
            Draw.drawImageText(this.fontImage, statX, 104 + i * 33, statLabel);
            Draw.canvasGraphics.setColor(16777215);
            Draw.fillRect(statX + statLabel.length() * 14 + 5, 104 + i * 33 + 2, 65, 12);
            Draw.canvasGraphics.setColor(barColors[i]);
            int barWidth = 0;
            if (i == 1) {
                // Each bar is 65 px scaled by value over maximum, multiplying first so integer
                // division does not round small values down to zero: mana 30 of 60 gives 65*30/60
                // = 32 px. The maximum (maxMana, maxHealth or nextLevelExp) must be nonzero, and a
                // value above it draws the bar past the 65 px frame.
                barWidth = 65 * ((Hero)this.party.elementAt(this.heroIndex)).stats.mp / this.maxMana;
            } else if (i == 0) {
                barWidth = 65 * ((Hero)this.party.elementAt(this.heroIndex)).stats.health / this.maxHealth;
            } else if (i == 2) {
                barWidth = 65 * ((Hero)this.party.elementAt(this.heroIndex)).stats.exp / this.nextLevelExp;
            }

            Draw.fillRect(statX + statLabel.length() * 14 + 5, 104 + i * 33 + 2, barWidth, 12);
            Draw.canvasGraphics.setColor(16365056);
            Draw.drawRect(statX + statLabel.length() * 14 + 5, 104 + i * 33 + 2, 65, 12);
            String text = "";
            if (i == 0) {
                text = ((Hero)this.party.elementAt(this.heroIndex)).stats.health + "/" + this.maxHealth;
            } else if (i == 1) {
                text = ((Hero)this.party.elementAt(this.heroIndex)).stats.mp + "/" + this.maxMana;
            } else if (i == 2) {
                text = ((Hero)this.party.elementAt(this.heroIndex)).stats.exp + "/" + this.nextLevelExp;
            }

            // Value and maximum are drawn in the digit font just under each bar.
            Draw.drawDigits(this.digitsImage, statX + 5, 104 + i * 33 + 16, text);
        }

        // The gold row sits near the bottom of the 228 px panel, above the buttons.
        int goldY = 46 + (228 - GameData.rowHeightPadded - 16);
        String goldLabel = "金钱  ";
        Draw.drawImageText(this.fontImage, 120 - goldLabel.length() * 14 / 2, goldY, goldLabel);
        String goldText = "" + ZhouYuMID.hero.stats.gold;
        Draw.drawDigits(this.digitsImage, 120 - goldLabel.length() * 14 / 2 + 28 + 3, goldY + (14 - this.digitsImage.getHeight()) / 2, goldText);
        Draw.drawButton("详细", true, this.buttonImage, this.fontImage);
        Draw.drawButton("返回", false, this.buttonImage, this.fontImage);
    }

    private void drawDetail() {
        if (this.buttonImage == null) {
            this.buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
        }

        if (this.fontImage == null) {
            this.fontImage = Draw.loadCachedImage("/ui/ui_003.png");
        }

        if (this.titleImage == null) {
            this.titleImage = Draw.loadCachedImage("/ui/ui_002.png");
        }

        if (this.arrowImage == null) {
            this.arrowImage = Draw.loadCachedImage("/ui/ui_005.png");
        }

        if (this.optionImage == null) {
            this.optionImage = Draw.loadCachedImage("/ui/ui_006.png");
        }

        if (this.frameImage == null) {
            this.frameImage = Draw.loadCachedImage("/ui/ui_001.png");
        }

        if (this.digitsImage == null) {
            this.digitsImage = Draw.loadCachedImage("/ui/fight_006.png");
        }

        // Same portrait caching and index 0 to 3 rule as in drawStatus.
        if (this.portraitImage == null) {
            Actor hero = (Hero)this.party.elementAt(this.heroIndex);
            if (hero.index == 0) {
                this.portraitImage = Draw.loadCachedImage("/role/role1.png");
            } else if (hero.index == 1) {
                this.portraitImage = Draw.loadCachedImage("/role/role2.png");
            } else if (hero.index == 2) {
                this.portraitImage = Draw.loadCachedImage("/role/role3.png");
            } else if (hero.index == 3) {
                this.portraitImage = Draw.loadCachedImage("/role/role4.png");
            }
        }

        // Clearing the panel area first keeps the previous frame's text from showing through.
        Draw.clearRect(20, 46, 200, 228);
        Draw.drawPanel(20, 46, 200, 228, 0, this.frameImage);
        Draw.drawTitle("状态", 46, this.titleImage, this.fontImage);
        Draw.drawImageCell(this.arrowImage, 35, 71 + (84 - this.arrowImage.getHeight()) / 2, 2, 1, 0, 0);
        int portraitX = 35 + this.arrowImage.getWidth() / 2;
        Draw.drawImage(this.portraitImage, portraitX, 71 + (84 - this.portraitImage.getHeight()) / 2);
        int rightArrowX = portraitX + this.portraitImage.getWidth();
        Draw.drawImageCell(this.arrowImage, rightArrowX, 71 + (84 - this.arrowImage.getHeight()) / 2, 2, 1, 1, 0);
        int infoX = rightArrowX + this.arrowImage.getWidth() / 2;
        Draw.drawImageText(this.fontImage, infoX + 4, 71, ((Hero)this.party.elementAt(this.heroIndex)).name);
        Draw.drawImageText(this.fontImage, infoX + 4, 71 + 28, ((Hero)this.party.elementAt(this.heroIndex)).stats.level + "级");
        // The third info line is fixed text, not taken from the hero.
        Draw.drawImageText(this.fontImage, infoX + 4, 71 + 56, "称号XXX");
        // optionImage is also two frames wide, so one cell is half its width. columnGap splits the
        // leftover width into left margin, middle and right margin: 80 px cells give (200-160)/3 =
        // 13.
        int cellWidth = this.optionImage.getWidth() / 2;
        int cellHeight = this.optionImage.getHeight();
        int columnGap = (200 - (cellWidth << 1)) / 3;
        // Vertical gap between the stat rows, from 119 px less four cell heights, split four ways.
        int horizontalGap = (119 - (cellHeight << 2)) / 4;
        int startX = columnGap + 20;

        // three rows, each with two stat cells (left: even index, right: odd index)
        for (int row = 0; row < 3; ++row) {
            Draw.drawImageCell(this.optionImage, startX, 155 + row * (cellHeight + horizontalGap), 2, 1, 0, 0);
            String valueText;
            // row<<1 is 0, 2 or 4, selecting attack, defense, otherwise speed. Right cells use
            // 2*row+1 for luck, morale and dodge, so GameData.statLabels needs six entries in that
            // order.
            if (row << 1 == 0) {
                valueText = ((Hero)this.party.elementAt(this.heroIndex)).stats.attack + "";
            } else if (row << 1 == 2) {
                valueText = ((Hero)this.party.elementAt(this.heroIndex)).stats.defense + "";
            } else {
                valueText = ((Hero)this.party.elementAt(this.heroIndex)).stats.speed + "";
            }

            String labelText = GameData.statLabels[row << 1] + "";
            // The label is measured at 14 px per character and each digit at GameData.digitWidth
            // px, and the pair is centered in the cell.
            int textOffsetX = (cellWidth - labelText.length() * 14 - valueText.length() * GameData.digitWidth) / 2;
            Draw.drawImageText(this.fontImage, startX + textOffsetX, 155 + row * (cellHeight + horizontalGap) + (cellHeight - 14) / 2, labelText);
            Draw.drawDigits(this.digitsImage, startX + textOffsetX + labelText.length() * 14, 155 + row * (cellHeight + horizontalGap) + (cellHeight - GameData.digitHeight) / 2, valueText);
            Draw.drawImageCell(this.optionImage, startX + cellWidth + columnGap, 155 + row * (cellHeight + horizontalGap), 2, 1, 0, 0);
            String rightValueText;
            if ((row << 1) + 1 == 1) {
                rightValueText = ((Hero)this.party.elementAt(this.heroIndex)).stats.luck + "";
            } else if ((row << 1) + 1 == 3) {
                rightValueText = ((Hero)this.party.elementAt(this.heroIndex)).stats.morale + "";
            } else {
                rightValueText = ((Hero)this.party.elementAt(this.heroIndex)).stats.dodge + "";
            }

            String rightLabelText = GameData.statLabels[(row << 1) + 1] + "";
            int rightOffsetX = (cellWidth - rightLabelText.length() * 14 - rightValueText.length() * GameData.digitWidth) / 2;
            Draw.drawImageText(this.fontImage, startX + cellWidth + columnGap + rightOffsetX, 155 + row * (cellHeight + horizontalGap) + (cellHeight - 14) / 2, rightLabelText);
            Draw.drawDigits(this.digitsImage, startX + cellWidth + columnGap + rightOffsetX + rightLabelText.length() * 14, 155 + row * (cellHeight + horizontalGap) + (cellHeight - GameData.digitHeight) / 2, rightValueText);
        }

        Draw.resetClip();
        Draw.drawButton("返回", false, this.buttonImage, this.fontImage);
    }

    private void drawEquipment() {
        if (this.buttonImage == null) {
            this.buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
        }

        if (this.fontImage == null) {
            this.fontImage = Draw.loadCachedImage("/ui/ui_003.png");
        }

        if (this.titleImage == null) {
            this.titleImage = Draw.loadCachedImage("/ui/ui_002.png");
        }

        if (this.frameImage == null) {
            this.frameImage = Draw.loadCachedImage("/ui/ui_001.png");
        }

        if (this.slotImage == null) {
            this.slotImage = Draw.loadCachedImage("/ui/ui_008.png");
        }

        if (this.arrowImage == null) {
            this.arrowImage = Draw.loadCachedImage("/ui/ui_005.png");
        }

        if (this.optionImage == null) {
            this.optionImage = Draw.loadCachedImage("/ui/ui_006.png");
        }

        if (this.digitsImage == null) {
            this.digitsImage = Draw.loadCachedImage("/ui/fight_006.png");
        }

        if (this.itemIconImage == null) {
            this.itemIconImage = Draw.loadCachedImage("/ui/packageImg.png");
        }

        // The equipment page works on the hero at heroIndex, which the hero-switch keys change.
        Hero hero = (Hero)this.party.elementAt(this.heroIndex);
        // Same portrait caching and index 0 to 3 rule as in drawStatus.
        if (this.portraitImage == null) {
            if (hero.index == 0) {
                this.portraitImage = Draw.loadCachedImage("/role/role1.png");
            } else if (hero.index == 1) {
                this.portraitImage = Draw.loadCachedImage("/role/role2.png");
            } else if (hero.index == 2) {
                this.portraitImage = Draw.loadCachedImage("/role/role3.png");
            } else if (hero.index == 3) {
                this.portraitImage = Draw.loadCachedImage("/role/role4.png");
            }
        }

        Draw.clearRect(20, 46, 200, 228);
        Draw.drawPanel(20, 46, 200, 228, 0, this.frameImage);
        Draw.drawTitle("装备", 46, this.titleImage, this.fontImage);
        int slotWidth = this.slotImage.getWidth();
        int slotHeight = this.slotImage.getHeight();
        // Slot spacing splits what is left of the 200 px panel after two slot columns, the
        // portrait and one arrow frame width into four gaps.
        int slotGap = (200 - (slotWidth << 1) - this.portraitImage.getWidth() - this.arrowImage.getWidth()) / 4;
        int leftX = slotGap + 20;
        int rightX = 20 + (200 - this.slotImage.getWidth() - slotGap);
        SkillView equipped = null;

        // slot 0 sits centered on top, the remaining slots in two columns around the portrait
        for(int slotRow = 0; slotRow < 3; ++slotRow) {
            if (slotRow == 0) {
                // Slot 0 sits alone, centred on the first row, with a red frame when it is the
                // selected slot.
                Draw.drawImage(this.slotImage, 20 + (200 - slotWidth >> 1), 71);
                if (this.selectedEquipTab == 0) {
                    Draw.canvasGraphics.setColor(16711680);
                    Draw.drawRect(20 + (200 - slotWidth >> 1), 71, slotWidth, slotHeight);
                }

                // An empty slot shows its label from GameData.equipSlots instead of an icon.
                if (hero.equipped[0] != null) {
                    equipped = hero.equipped[0];
                }

                if (equipped != null) {
                    // itemIconImage is cut into GameData.itemIconCols columns and GameData.itemIconRows
                    // rows. getIconIndex picks the frame, which is centered in the slot.
                    Draw.drawImageCell(this.itemIconImage, 20 + (200 - slotWidth >> 1) + (slotWidth - this.itemIconImage.getWidth() / GameData.itemIconCols >> 1), 71 + (slotHeight - this.itemIconImage.getHeight() / GameData.itemIconRows >> 1), GameData.itemIconCols, GameData.itemIconRows, equipped.getIconIndex(), 0);
                } else {
                    Draw.drawImageText(this.fontImage, 20 + (200 - slotWidth >> 1) + (slotWidth - 14) / 2, 71 + (slotHeight - 14) / 2, GameData.equipSlots[0]);
                }
            } else {
                Draw.drawImage(this.slotImage, leftX, 71 + slotRow * (slotHeight + 6));
                if (this.selectedEquipTab == (slotRow << 1) - 1) {
                    Draw.canvasGraphics.setColor(16711680);
                    Draw.drawRect(leftX, 71 + slotRow * (slotHeight + 6), slotWidth, slotHeight);
                }

                // Side slots use slot index 2*row-1 on the left and 2*row on the right, so row 1
                // holds 1 and 2 and row 2 holds 3 and 4. hero.equipped and GameData.equipSlots need
                // at least five entries, and selectedEquipTab uses the same numbering.
                SkillView item = hero.equipped[(slotRow << 1) - 1];
                if (item != null) {
                    Draw.drawImageCell(this.itemIconImage, leftX + (slotWidth - this.itemIconImage.getWidth() / GameData.itemIconCols >> 1), 71 + slotRow * (slotHeight + 6) + (slotHeight - this.itemIconImage.getHeight() / GameData.itemIconRows >> 1), GameData.itemIconCols, GameData.itemIconRows, item.getIconIndex(), 0);
                } else {
                    Draw.drawImageText(this.fontImage, leftX + (slotWidth - 14) / 2, 71 + slotRow * (slotHeight + 6) + (slotHeight - 14) / 2, GameData.equipSlots[(slotRow << 1) - 1]);
                }

                Draw.drawImage(this.slotImage, rightX, 71 + slotRow * (slotHeight + 6));
                if (this.selectedEquipTab == slotRow << 1) {
                    Draw.canvasGraphics.setColor(16711680);
                    Draw.drawRect(rightX, 71 + slotRow * (slotHeight + 6), slotWidth, slotHeight);
                }

                equipped = hero.equipped[slotRow << 1];
                if (equipped != null) {
                    Draw.drawImageCell(this.itemIconImage, rightX + (slotWidth - this.itemIconImage.getWidth() / GameData.itemIconCols >> 1), 71 + slotRow * (slotHeight + 6) + (slotHeight - this.itemIconImage.getHeight() / GameData.itemIconRows >> 1), GameData.itemIconCols, GameData.itemIconRows, equipped.getIconIndex(), 0);
                } else {
                    Draw.drawImageText(this.fontImage, rightX + (slotWidth - 14) / 2, 71 + slotRow * (slotHeight + 6) + (slotHeight - 14) / 2, GameData.equipSlots[slotRow << 1]);
                }
            }
        }

        // The portrait and its arrows sit between the two slot columns, starting below the first
        // slot row.
        Draw.drawImageCell(this.arrowImage, leftX + slotWidth + slotGap, slotHeight + 77 + (this.portraitImage.getHeight() - this.arrowImage.getHeight()) / 2, 2, 1, 0, 0);
        Draw.drawImage(this.portraitImage, leftX + slotWidth + slotGap + this.arrowImage.getWidth() / 2, slotHeight + 71);
        Draw.drawImageCell(this.arrowImage, leftX + slotWidth + slotGap + this.portraitImage.getWidth() + this.arrowImage.getWidth() / 2, slotHeight + 77 + (this.portraitImage.getHeight() - this.arrowImage.getHeight()) / 2, 2, 1, 1, 0);
        // The stat grid starts below whichever is taller, the portrait or the two side rows of
        // slots.
        int statsY = slotHeight + 73 + (this.portraitImage.getHeight() > (slotHeight << 1) + 6 ? this.portraitImage.getHeight() : (slotHeight << 1) + 6);
        int cellWidth = this.optionImage.getWidth() / 2;
        int cellHeight = this.optionImage.getHeight();
        int columnGap = (200 - (cellWidth << 1)) / 3;
        // The rows share what is left of the 228 px panel below statsY, less four cell heights,
        // split four ways.
        int rowGap = (228 - (statsY - 46) - (cellHeight << 2)) / 4;
        int startX = columnGap + 20;

        for(int row = 0; row < 3; ++row) {
            Draw.drawImageCell(this.optionImage, startX, statsY + row * (cellHeight + rowGap), 2, 1, 0, 0);
            String valueText = "";
            if (row << 1 == 0) {
                valueText = hero.stats.attack + "";
            } else if (row << 1 == 2) {
                valueText = hero.stats.defense + "";
            } else if (row << 1 == 4) {
                valueText = hero.stats.speed + "";
            }

            String labelText = GameData.statLabels[row << 1] + "";
            int textOffsetX = (cellWidth - labelText.length() * 14 - valueText.length() * GameData.digitWidth) / 2;
            Draw.drawImageText(this.fontImage, startX + textOffsetX, statsY + row * (cellHeight + rowGap) + (cellHeight - 14) / 2, labelText);
            Draw.drawDigits(this.digitsImage, startX + textOffsetX + labelText.length() * 14, statsY + row * (cellHeight + rowGap) + (cellHeight - GameData.digitHeight) / 2, valueText);
            Draw.drawImageCell(this.optionImage, startX + cellWidth + columnGap, statsY + row * (cellHeight + rowGap), 2, 1, 0, 0);
            if ((row << 1) + 1 == 1) {
                valueText = hero.stats.luck + "";
            } else if ((row << 1) + 1 == 3) {
                valueText = hero.stats.morale + "";
            } else if ((row << 1) + 1 == 5) {
                valueText = hero.stats.dodge + "";
            }

            String rightLabelText = GameData.statLabels[(row << 1) + 1] + "";
            int rightOffsetX = (cellWidth - rightLabelText.length() * 14 - valueText.length() * GameData.digitWidth) / 2;
            Draw.drawImageText(this.fontImage, startX + cellWidth + columnGap + rightOffsetX, statsY + row * (cellHeight + rowGap) + (cellHeight - 14) / 2, rightLabelText);
            Draw.drawDigits(this.digitsImage, startX + cellWidth + columnGap + rightOffsetX + rightLabelText.length() * 14, statsY + row * (cellHeight + rowGap) + (cellHeight - GameData.digitHeight) / 2, valueText);
        }

        // scrolling hint line below the stats
        Draw.clearRect(40, statsY + 3 * (rowGap + cellHeight), 160, 228 - (statsY + 3 * (rowGap + cellHeight) - 46));
        Draw.drawText("0键切换人物,*键一键换装", 40 - this.hintScroll, statsY + 3 * (rowGap + cellHeight));
        // The hint moves left 2 px per frame and jumps back once it has moved its own width.
        this.hintScroll += 2;
        if (this.hintScroll > Scene.font.stringWidth("0键切换人物,*键一键换装")) {
            this.hintScroll = 0;
        }

        Draw.resetClip();
        Draw.drawButton("确定", true, this.buttonImage, this.fontImage);
        Draw.drawButton("返回", false, this.buttonImage, this.fontImage);
    }

  /**
   * 装备界面
   */
  private void drawEquipmentPage() {

    if(buttonImage ==null){
      buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
    }
    if(fontImage ==null){
      fontImage = Draw.loadCachedImage("/ui/ui_003.png");
    }
    if(frameImage ==null){
      frameImage = Draw.loadCachedImage("/ui/ui_001.png");
    }
    if(titleImage ==null){
      titleImage = Draw.loadCachedImage("/ui/ui_002.png");
    }
    if (tabImage == null) {
      tabImage = Draw.loadCachedImage("/ui/ui_007.png");
    }
    if (slotImage == null) {
      slotImage = Draw.loadCachedImage("/ui/ui_008.png");
    }
    if (itemIconImage == null) {
      itemIconImage = Draw.loadCachedImage("/ui/packageImg.png");
    }

    // 填充画布背景
    Draw.drawPanel(20,46,200,228);
    //边框框架
    Draw.drawPanel(20,46,200,228,0,frameImage);

    //标题
    Draw.drawTitle("装备",46,titleImage,fontImage);

    //标签
    int tabIndex = 0;
    int tabImgWidth = tabImage.getWidth()/2;
    int tabImgHeight = tabImage.getHeight();

    //起点坐标
    int marginX = (200 - tabImgWidth )/2;
    // One tab showing the selected slot's label is centred at the top.
    int startX  =    20 + marginX;
    int startY  =71;

    //拉伸
    Draw.drawImageCell(tabImage, startX, startY, 2, 1, 0, 0);
    //字符居中对齐
    Draw.drawImageText(fontImage,
            startX+(tabImgWidth - GameData.equipSlots[selectedEquipTab].length()*14)/2, //左内边距
            startY+(tabImgHeight - 14)/2,//上内边距
            GameData.equipSlots[selectedEquipTab]);

    //画两行的装备列表
    //列表的top值
    int listTop = startY + tabImgHeight+10;

    //装备框框
    int tileW = frameImage.getWidth() / GameData.frameCols;
    // The frame image is a sheet of frameCols columns by frameRows rows, and cell 4 is the
    // separator tile. The one extra tile covers the remainder of the 176 px span.
    int tileH = frameImage.getHeight() / GameData.frameRows;
    // Tiles run from x 32 across a 176 px span; a tile that would pass the end is pinned so the
    // row ends at x 208.
    int tileCount = 176 / tileW + 1;

    // 顶部区域

    for (int i = 0; i < tileCount; i++) {
      if (12 + i * tileW > 176 - tileW) {
        Draw.drawImageCell(frameImage, 176 + 32 - tileW, listTop - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
      } else {
        Draw.drawImageCell(frameImage, 32 + i * tileW, listTop - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
      }
    }

    // 边框
    int boxWidth = slotImage.getWidth();
    int boxHeight = slotImage.getHeight();

    int gridRows = 2;
    //1.计算每行格数
    int gridCols = (200 - 40) / (boxWidth + 10);
    // 计算当前页的起始索引
    int startIndex = (selectedEquipIndex / (gridCols * gridRows)) * (gridCols * gridRows);

    //图标帧
    int pos = 0;
    //循环行
    for (int row = 0; row < gridRows; row++) {
      // 循环列
      for (int col = 0; col < gridCols; col++) {
        // 2.计算绘制起始坐标
        int drawX = 35 + col * (boxWidth + 10);
        int drawY = listTop + 10 + row * (boxHeight + 10);
        // 6.绘制边框背景
        Draw.drawImage(slotImage, drawX, drawY);
        if (equipList.size() > 0 && (startIndex + (row * gridCols) + col) <= equipList.size() - 1 && (row * gridCols) + col <= gridCols * gridRows - 1) {
          // 5.绘制图标
          SkillView item = (SkillView) equipList.elementAt(startIndex + (row * gridCols) + col);
          // pos picks a column of the icon sheet, which is cut into itemIconCols columns by
          // itemIconRows rows; only row 0 is used. The centering terms parse as (boxWidth -
          // frameWidth) >> 1 because >> binds looser than minus. For example, a box 30 wide and a
          // frame 20 wide give an offset of 5.
          pos = item.getIconIndex();

          //绘制图标
          Draw.drawImageCell(itemIconImage,
                  drawX + (boxWidth - itemIconImage.getWidth() / GameData.itemIconCols >> 1),
                  drawY + (boxHeight - itemIconImage.getHeight() / GameData.itemIconRows >> 1),
                  GameData.itemIconCols,
                  GameData.itemIconRows, pos, 0);
          // The selected item gets a red frame.
          if (selectedEquipIndex == startIndex + (row * gridCols) + col) {
            Draw.canvasGraphics.setColor(0xFF0000);
            Draw.drawRect(drawX, drawY, boxWidth, boxHeight);
          }
        }
      }
    }



    // 绘制纵向滚动条
    int scrollX = 176 + 32 - GameData.maxSkillSlots * 2 - 3;
    int scrollY = listTop + 2; // 起始Y坐标
    int scrollHeight = gridRows * (boxHeight + 10); // 滚动条高度
    // Total height counts rows as a ceiling: 9 items in 4 columns make 3 rows.
    int totalHeight = (equipList.size()/gridCols + (equipList.size()%gridCols>0?1:0)) * (boxHeight + 10); // 总滚动高度

    Draw.drawScrollBar(
            scrollX, scrollY,
            GameData.maxSkillSlots, // 滚动条宽度
            scrollHeight,
            totalHeight,
            0xFFFFFF,
            0xFFFF00,
            0,
            selectedEquipIndex/gridCols + (selectedEquipIndex%gridCols > 0?1:0),
            equipList.size()/gridCols + (equipList.size()%gridCols>0?1:0)
    );


    // 绘制底部区域
    int bottomY = listTop + (boxHeight + 10) * gridRows + 10;
    for (int i = 0; i < tileCount; i++) {
      if (12 + i * tileW > 176 - tileW) {
        Draw.drawImageCell(frameImage, 176 + 32 - tileW, bottomY - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
      } else {
        Draw.drawImageCell(frameImage, 32 + i * tileW, bottomY - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
      }
    }


    // The description of the selected item goes below the list; it needs the index to be in range.
    if (equipList != null && equipList.size() > 0 && selectedEquipIndex >=0
            && ((SkillView) equipList.elementAt(selectedEquipIndex))!=null){
      //填充背景
      Draw.drawPanel(35,bottomY,170,3*(font.getHeight()));
      Draw.canvasGraphics.setColor(0xFFFFFF);
      SkillView item = ((SkillView) equipList.elementAt(selectedEquipIndex));
      StringBuffer sb;
      (sb=new StringBuffer())
              .append(item.getName()).append("  x").append(item.count)
              .append("  ").append(item.getLevel()).append("级").append("\n")
      ;
      sb.append(item.getDescription());
      Vector lines = Draw.wrapText(sb.toString(), '\n', Config.lineChars * (font.stringWidth("艹")));

      //检查是否需要滚动
      if(lines.size() > 3){
        // 计算最大滚动偏移量
        int maxOffset = (lines.size() - 3) * (font.getHeight());

        if (scrollOffset > maxOffset) {
          scrollOffset = 0; // 滚动到底部后回到顶部
        } else {
          scrollOffset += 2; // 每次滚动
        }
      } else if (scrollOffset > 0) {
        scrollOffset = 0; // 不需要滚动时重置偏移量
      }

      //绘制文本
      int py  = bottomY;
      for (int i = 0; i < lines.size(); i++) {
        String line = (String) lines.elementAt(i);
        Draw.drawText(line, 35, py-scrollOffset + i * (font.getHeight()));
      }
    }


    Draw.resetClip();
    // 绘制按钮
    Draw.drawButton("确定", true, buttonImage, fontImage);
    Draw.drawButton("返回", false, buttonImage, fontImage);
  }

  /**
   * 装备详情
   */
  private void drawEquipmentDetail() {
    // 确保图片已加载
    if(buttonImage ==null){
      buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
    }
    if(fontImage ==null){
      fontImage = Draw.loadCachedImage("/ui/ui_003.png");
    }

    if(titleImage ==null){
      titleImage = Draw.loadCachedImage("/ui/ui_002.png");
    }

    if(frameImage ==null){
      frameImage = Draw.loadCachedImage("/ui/ui_001.png");
    }


    // 填充画布背景
    Draw.drawPanel(20,46,200,228);
    //边框框架
    Draw.drawPanel(20,46,200,228,0,frameImage);

    //标题
    Draw.drawTitle("装备",46,titleImage,fontImage);

    // 绘制装备信息
    int y = 46 + 35; // 初始Y坐标
    // selectedEquipIndex must index equipList; moveEquipCursor only opens this screen when the
    // list is not empty.
    SkillView item = (SkillView)equipList.elementAt(selectedEquipIndex);

    // 绘制装备名称
    Draw.canvasGraphics.setColor(0xFFFF00);
    Draw.drawTextAnchored(item.getName(), 120, y, Graphics.HCENTER | Graphics.TOP);
    y += font.getHeight() + 10;

    // 绘制装备描述
    Draw.canvasGraphics.setColor(0xFFFFFF);
    Vector     anotherLines;
    StringBuffer     sb;
    (sb=new StringBuffer())
            .append(item.getName()).append("  x").append(item.count)
            .append("  ").append(item.getLevel()).append("级").append("\n")
    ;
    sb.append(item.getDescription());

    // 使用wrapText方法自动换行
    anotherLines = Draw.wrapText(sb.toString(), '\n', Config.lineChars * font.stringWidth("草"));

    for (int i = 0; i < anotherLines.size(); i++) {
      String line = (String)anotherLines.elementAt(i);
      Draw.drawTextAnchored(line, 120, y + i * font.getHeight(), Graphics.HCENTER| Graphics.TOP);
    }
    Draw.resetClip();


    // 绘制装备按钮
    Draw.drawButton("装备", true,buttonImage,fontImage);
    Draw.drawButton("返回", false,buttonImage,fontImage);
  }

  /**
   * 卸下装备详情
   */
  private void drawUnequipDetail() {

    if(buttonImage ==null){
      buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
    }
    if(fontImage ==null){
      fontImage = Draw.loadCachedImage("/ui/ui_003.png");
    }

    if(titleImage ==null){
      titleImage = Draw.loadCachedImage("/ui/ui_002.png");
    }

    if(frameImage ==null){
      frameImage = Draw.loadCachedImage("/ui/ui_001.png");
    }


    // 填充画布背景
    Draw.drawPanel(20,46,200,228);
    //边框框架
    Draw.drawPanel(20,46,200,228,0,frameImage);

    //标题
    Draw.drawTitle("装备",46,titleImage,fontImage);

    // 绘制装备信息
    int y = 46 + 35; // 初始Y坐标
    // Reads the item in the selected slot of the hero at heroIndex; handleMenuKey only opens this
    // screen when that slot is filled.
    SkillView item = ((Hero)party.elementAt(heroIndex)).equipped[selectedEquipTab];

    // 绘制装备名称
    Draw.canvasGraphics.setColor(0xFFFF00);
    Draw.drawTextAnchored(item.getName(), 120, y, Graphics.HCENTER | Graphics.TOP);
    y += font.getHeight() + 10;

    // 绘制装备描述
    Draw.canvasGraphics.setColor(0xFFFFFF);
    Vector     anotherLines;
    StringBuffer     sb;
    (sb=new StringBuffer())
            .append(item.getName()).append("  x").append(item.count)
            .append(" ").append(item.getLevel()).append("级").append("\n")
    ;
    sb.append(item.getDescription());

    // 使用wrapText方法自动换行
    anotherLines = Draw.wrapText(sb.toString(), '\n', Config.lineChars * font.stringWidth("草"));

    for (int i = 0; i < anotherLines.size(); i++) {
      String line = (String)anotherLines.elementAt(i);
      Draw.drawTextAnchored(line, 120, y + i * font.getHeight(), Graphics.HCENTER| Graphics.TOP);
    }
    Draw.resetClip();


    // 绘制装备按钮
    Draw.drawButton("卸下", true,buttonImage,fontImage);
    Draw.drawButton("返回", false,buttonImage,fontImage);
  }

  /**
   * 物品界面
   */
  private void drawPackagePage() {
    if (frameImage == null) {
      frameImage = Draw.loadCachedImage("/ui/ui_001.png");
    }
    if (titleImage == null) {
      titleImage = Draw.loadCachedImage("/ui/ui_002.png");
    }
    if (buttonImage == null) {
      buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
    }
    if (fontImage == null) {
      fontImage = Draw.loadCachedImage("/ui/ui_003.png");
    }
    if (tabImage == null) {
      tabImage = Draw.loadCachedImage("/ui/ui_007.png");
    }
    if (slotImage == null) {
      slotImage = Draw.loadCachedImage("/ui/ui_008.png");
    }
    if (itemIconImage == null) {
      itemIconImage = Draw.loadCachedImage("/ui/packageImg.png");
    }

    // 填充画布背景
    Draw.drawPanel(20,46,200,228);
    //边框框架
    Draw.drawPanel(20,46,200,228,0,frameImage);

    //标题
    Draw.drawTitle("包裹",46,titleImage,fontImage);



    //绘制标签
    //图片宽度一半
    int tabImgWidth = tabImage.getWidth()/2;
    int tabImgHeight = tabImage.getHeight();
    //计算间距
    int padding = (200 - GameData.bagTabs.length * tabImgWidth -30)/(GameData.bagTabs.length + 1);


    int startX = padding + 35;

    for (int i = 0; i < GameData.bagTabs.length; i++) {

      String s = GameData.bagTabs[i];
      //选中的标签用第二帧
      if(bagTab==i){
        // The selected tab uses frame 1 of the tab sheet.
        Draw.drawImageCell(tabImage, startX+ i * (tabImgWidth + padding), 79, 2, 1, 1, 0);
      }else{
        Draw.drawImageCell(tabImage, startX+ i * (tabImgWidth + padding), 79, 2, 1, 0, 0);
      }

      //字符居中对齐
      Draw.drawImageText(fontImage,
              startX+ i * (tabImgWidth + padding) +(tabImgWidth - s.length()*14)/2, //左内边距
              79+(tabImgHeight - 14)/2,//上内边距
              s);
    }



    //图片格子拉伸
    int tileW = frameImage.getWidth() / GameData.frameCols;
    int tileH = frameImage.getHeight() / GameData.frameRows;
    int tileCount = 176 / tileW + 1;


    // 绘制顶部区域,紧邻标签
    for (int i = 0; i < tileCount; i++) {
      if (12 + i * tileW > 176 - tileW) {
        Draw.drawImageCell(frameImage, 176 + 32 - tileW, 79 + tabImgHeight + 12 - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
      } else {
        Draw.drawImageCell(frameImage, 32 + i * tileW, 79  + tabImgHeight + 12 - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
      }
    }


    //格子区域起始Y
    int gridY = 79 + tabImage.getHeight() + 8 +8;
    // 边框
    int boxWidth = slotImage.getWidth();
    int boxHeight = slotImage.getHeight();
    //1.每行4格
    int gridCols = 4;


    // 计算当前页的起始索引
    int startIndex =0;
    // The page start rounds bagCursor down to a multiple of gridPageSize; with 12 per page, index 13
    // gives 12. The grid below shows gridRows rows of 4, so gridPageSize has to equal gridRows * 4
    // for each item to appear on exactly one page.
    if(bagCursor>0){
      startIndex = (bagCursor / (GameData.gridPageSize)) * (GameData.gridPageSize);
    }

    //图标帧
    int pos = 0;
    //循环行
    for (int row = 0; row < GameData.gridRows; row++) {
      // 循环列
      for (int col = 0; col < 4; col++) {
        // 2.计算绘制起始坐标
        int drawX = 35 + col * (boxWidth + 10);
        int drawY = gridY + row * (boxHeight + 5);
        // 6.绘制边框背景
        Draw.drawImage(slotImage, drawX, drawY);
        // Cells past the end of bagItems are drawn empty.
        if (bagItems.size() > 0
                && (startIndex + (row << 2) + col) <= bagItems.size() - 1 ) {
          // 5.绘制图标
          SkillView item = (SkillView) bagItems.elementAt(startIndex + (row << 2) + col);
          pos = item.getIconIndex();

          //绘制图标
          Draw.drawImageCell(itemIconImage,
                  drawX + (boxWidth - itemIconImage.getWidth() / GameData.itemIconCols >> 1),
                  drawY + (boxHeight - itemIconImage.getHeight() / GameData.itemIconRows >> 1),
                  GameData.itemIconCols,
                  GameData.itemIconRows, pos, 0);
          // The item under bagCursor gets a red frame; while the tabs have focus (-1) nothing is
          // framed.
          if (bagCursor == startIndex + (row << 2) + col) {
            Draw.canvasGraphics.setColor(0xFF0000);
            Draw.drawRect(35 + col * (boxWidth + 10), gridY + row * (boxHeight + 5), boxWidth, boxHeight);
          }
        }
      }
    }

    // 绘制纵向滚动条
    int scrollX = 35 + gridCols * (boxWidth + 10) - 5;
    int scrollY = gridY - 8 + 5; // 起始Y坐标
    int scrollHeight = GameData.gridRows * (boxHeight + 5); // 滚动条高度
    int totalHeight = (bagItems.size()/gridCols + (bagItems.size()%gridCols>0?1:0)) * (boxHeight + 5); // 总滚动高度

    Draw.drawScrollBar(
            scrollX, scrollY,
            GameData.maxSkillSlots, // 滚动条宽度
            scrollHeight,
            totalHeight,
            0xFFFFFF,
            0xFFFF00,
            0,
            bagCursor/gridCols + (bagCursor%gridCols > 0?1:0),
            bagItems.size()/gridCols + (bagItems.size()%gridCols>0?1:0)
    );

    // 绘制底部区域
    for (int i = 0; i < tileCount; i++) {
      if (12 + i * tileW > 176 - tileW) {
        Draw.drawImageCell(frameImage, 176 + 32 - tileW, gridY + 5 + GameData.gridRows * (boxHeight + 5) - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
      } else {
        Draw.drawImageCell(frameImage, 32 + i * tileW, gridY + 5 + GameData.gridRows * (boxHeight + 5) - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
      }
    }


    //起画y
    int bottomY = gridY + 5 + GameData.gridRows * (boxHeight + 5);
    if (bagItems != null && bagItems.size() > 0 && bagCursor >=0
            && ((SkillView) bagItems.elementAt(bagCursor))!=null){
      //填充背景
      Draw.drawPanel(35,bottomY,170,2*(font.getHeight()+3));
      Draw.canvasGraphics.setColor(0xFFFFFF);
      SkillView item = ((SkillView) bagItems.elementAt(bagCursor));
      StringBuffer sb;
      (sb=new StringBuffer())
              .append(item.getName()).append("  x").append(item.count)
              .append("  ").append(item.getLevel()).append("级").append("\n")
      ;
      sb.append(item.getDescription());
      Vector lines = Draw.wrapText(sb.toString(), '\n', Config.lineChars * (font.stringWidth("艹")));

      //检查是否需要滚动
      if(lines.size() > 2){
        // 计算最大滚动偏移量
        int maxOffset = (lines.size() - 2) * (font.getHeight()+3);

        if (scrollOffset > maxOffset) {
          scrollOffset = 0; // 滚动到底部后回到顶部
        } else {
          scrollOffset += 2; // 每次滚动
        }
      } else if (scrollOffset > 0) {
        scrollOffset = 0; // 不需要滚动时重置偏移量
      }

      //绘制文本
      int py  = bottomY;
      for (int i = 0; i < lines.size(); i++) {
        String line = (String) lines.elementAt(i);
        Draw.drawText(line, 35, py-scrollOffset + i * (font.getHeight()+3));
      }
    }


    Draw.resetClip();
    // 绘制按钮
    Draw.drawButton("确定", true, buttonImage, fontImage);
    Draw.drawButton("返回", false, buttonImage, fontImage);
  }

  /**
   * 技能界面
   */
  private void drawSkillPage() {

    if (frameImage == null) {
      frameImage = Draw.loadCachedImage("/ui/ui_001.png");
    }
    if (titleImage == null) {
      titleImage = Draw.loadCachedImage("/ui/ui_002.png");
    }
    if (buttonImage == null) {
      buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
    }
    if (fontImage == null) {
      fontImage = Draw.loadCachedImage("/ui/ui_003.png");
    }
    if (tabImage == null) {
      tabImage = Draw.loadCachedImage("/ui/ui_007.png");
    }
    if (slotImage == null) {
      slotImage = Draw.loadCachedImage("/ui/ui_008.png");
    }
    if (skillIconImage == null) {
      skillIconImage = Draw.loadCachedImage("/ui/skillImg.png");
    }

    // 填充画布背景
    Draw.drawPanel(20,46,200,228);
    //边框框架
    Draw.drawPanel(20,46,200,228,0,frameImage);

    //标题
    Draw.drawTitle("技能",46,titleImage,fontImage);



    //绘制标签
    //图片宽度一半
    int tabImgWidth = tabImage.getWidth()/2;
    int tabImgHeight = tabImage.getHeight();
    //计算间距
    int padding = (200 - GameData.heroNames.length * tabImgWidth -30)/(GameData.heroNames.length + 1);


    int startX = padding + 35;

    for (int i = 0; i < GameData.heroNames.length; i++) {

      String s = GameData.heroNames[i];
      //选中的标签用第二帧
      if(skillTab ==i){
        Draw.drawImageCell(tabImage, startX+ i * (tabImgWidth + padding), 79, 2, 1, 1, 0);
      }else{
        Draw.drawImageCell(tabImage, startX+ i * (tabImgWidth + padding), 79, 2, 1, 0, 0);
      }

      //字符居中对齐
      Draw.drawImageText(fontImage,
              startX+ i * (tabImgWidth + padding) +(tabImgWidth - s.length()*14)/2, //左内边距
              79+(tabImgHeight - 14)/2,//上内边距
              s);
    }



    //图片格子拉伸
    int tileW = frameImage.getWidth() / GameData.frameCols;
    int tileH = frameImage.getHeight() / GameData.frameRows;
    int tileCount = 176 / tileW + 1;


    // 绘制顶部区域,紧邻标签
    for (int i = 0; i < tileCount; i++) {
      if (12 + i * tileW > 176 - tileW) {
        Draw.drawImageCell(frameImage, 176 + 32 - tileW, 79 + tabImgHeight + 12 - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
      } else {
        Draw.drawImageCell(frameImage, 32 + i * tileW, 79 + tabImgHeight + 12 - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
      }
    }


    //格子区域起始Y
    int gridY = 79 + tabImage.getHeight() + 8 +8 ;
    // 边框
    int boxWidth = slotImage.getWidth();
    int boxHeight = slotImage.getHeight();
    //1.每行4格
    int gridCols = 4;


    // 计算当前页的起始索引
    int startIndex = (skillCursor / (GameData.gridPageSize)) * (GameData.gridPageSize);

    //技能图标帧
    int pos = 0;
    //循环行
    for (int row = 0; row < GameData.gridRows; row++) {
      // 循环列
      for (int col = 0; col < 4; col++) {
        // 2.计算绘制起始坐标
        int drawX = 35 + col * (boxWidth + 10);
        int drawY = gridY + row * (boxHeight + 5);
        // 6.绘制边框背景
        Draw.drawImage(slotImage, drawX, drawY);
        // At most 12 cells (indexes 0 to 11 on the page) get an icon, whatever GameData.gridRows
        // allows.
        if ((startIndex + (row << 2) + col) <= skillList.size() - 1
                && (row << 2) + col <= 11) {
          // 5.绘制图标
          ItemEntry skill = (ItemEntry) skillList.elementAt(startIndex + (row << 2) + col);
          // Icon index is laid out row by row in the skill sheet: column pos % skillIconCols, row
          // pos / skillIconCols. With 5 columns, index 7 is column 2, row 1.
          pos = skill.getIconIndex();

          //绘制图标
          Draw.drawImageCell(skillIconImage,
                  drawX + (boxWidth - skillIconImage.getWidth() / GameData.skillIconCols >> 1),
                  drawY + (boxHeight - skillIconImage.getHeight() / GameData.skillIconRows >> 1),
                  GameData.skillIconCols,
                  GameData.skillIconRows, pos % GameData.skillIconCols, pos / GameData.skillIconCols);
          if (skillCursor == startIndex + (row << 2) + col) {
            Draw.canvasGraphics.setColor(0xFF0000);
            Draw.drawRect(35 + col * (boxWidth + 10), gridY + row * (boxHeight + 5), boxWidth, boxHeight);
          }
        }
      }
    }

    // 绘制纵向滚动条
    int scrollX = 35 + gridCols * (boxWidth + 10) - 5;
    int scrollY = gridY - 8 + 5; // 起始Y坐标
    int scrollHeight = GameData.gridRows * (boxHeight + 5); // 滚动条高度
    int totalHeight = (skillList.size()/gridCols + (skillList.size()%gridCols>0?1:0)) * (boxHeight + 5); // 总滚动高度

    Draw.drawScrollBar(
            scrollX, scrollY,
            GameData.maxSkillSlots, // 滚动条宽度
            scrollHeight,
            totalHeight,
            0xFFFFFF,
            0xFFFF00,
            0,
            skillCursor/gridCols + (skillCursor%gridCols > 0?1:0),
            skillList.size()/gridCols + (skillList.size()%gridCols>0?1:0)
    );

    // 绘制底部区域
    for (int i = 0; i < tileCount; i++) {
      if (12 + i * tileW > 176 - tileW) {
        Draw.drawImageCell(frameImage, 176 + 32 - tileW, gridY + 5 + GameData.gridRows * (boxHeight + 5) - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
      } else {
        Draw.drawImageCell(frameImage, 32 + i * tileW, gridY + 5 + GameData.gridRows * (boxHeight + 5) - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
      }
    }


    //起画y
    int bottomY = gridY + 5 + GameData.gridRows * (boxHeight + 5);
    // The panel lists the description, then damage as percent plus bonus, then mana cost as
    // percent plus bonus.
    if (skillList != null && skillCursor < skillList.size() && skillCursor >=0
            && ((ItemEntry) skillList.elementAt(skillCursor))!=null){
      //填充背景
      Draw.drawPanel(35,bottomY,170,2*(font.getHeight()+3));
      Draw.canvasGraphics.setColor(0xFFFFFF);
      StringBuffer sb;
      (sb=new StringBuffer())
              .append(((ItemEntry) skillList.elementAt(skillCursor)).getDescription()).append("\n");

      sb.append("伤害:").append(((ItemEntry) skillList.elementAt(skillCursor)).getPower()).append("%+")
              .append(((ItemEntry) skillList.elementAt(skillCursor)).getDamageBonus()).append("\n");

      sb.append("消耗:").append(((ItemEntry) skillList.elementAt(skillCursor)).getMpCostPercent()).append("%+")
              .append(((ItemEntry) skillList.elementAt(skillCursor)).getMpCostBonus());

      Vector lines = Draw.wrapText(sb.toString(), '\n', Config.lineChars * (font.stringWidth("艹")));

      //检查是否需要滚动
      if(lines.size() > 2){
        // 计算最大滚动偏移量
        int maxOffset = (lines.size() - 2) * (font.getHeight()+3);

        if (scrollOffset > maxOffset) {
          scrollOffset = 0; // 滚动到底部后回到顶部
        } else {
          scrollOffset += 2; // 每次滚动
        }
      } else {
        scrollOffset = 0; // 不需要滚动时重置偏移量
      }

      //绘制文本
      int py  = bottomY;
      for (int i = 0; i < lines.size(); i++) {
        String line = (String) lines.elementAt(i);
        Draw.drawText(line, 35, py-scrollOffset + i * (font.getHeight()+3));
      }
    }

    Draw.resetClip();
    //绘制按钮
    Draw.drawButton("确定", true, buttonImage, fontImage);
    Draw.drawButton("返回", false, buttonImage, fontImage);
  }

	private void drawTeamPanel() {
		if (buttonImage == null) {
			buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
		}
		if (fontImage == null) {
			fontImage = Draw.loadCachedImage("/ui/ui_003.png");
		}
		if (frameImage == null) {
			frameImage = Draw.loadCachedImage("/ui/ui_001.png");
		}
		if (titleImage == null) {
			titleImage = Draw.loadCachedImage("/ui/ui_002.png");
		}
		if (arrowImage == null) {
			arrowImage = Draw.loadCachedImage("/ui/ui_005.png");
		}
		if (tabImage == null) {
			tabImage = Draw.loadCachedImage("/ui/ui_007.png");
		}

		Draw.setClip(20, 46, 200, 228);

		Draw.drawPanel(20, 46, 200, 228, 0, frameImage);

		Draw.drawTitle("队列", 46, titleImage, fontImage);

		int tabH = tabImage.getHeight();
		int tabW = tabImage.getWidth() / 2;
		final int numMember = party.size();

		for (int i = 0; i < numMember; i++) {
			final Hero hero = (Hero) party.elementAt(i);
			final String name = hero.name;
			// The status label comes from the fighting flag that toggleHeroSelect flips.
			final String status = hero.fighting ? "出战" : "支援";
			// Text is placed at 14 pixels per character; rows are tabH + 8 apart, so with tabH =
			// 30 row i starts at 71 + 38 * i.
			Draw.drawImageText(fontImage, 55, 71 + i * (8 + tabH) + (tabH - 14) / 2, name);
			Draw.drawImageCell(arrowImage, 75 + name.length() * 14, 71 + i * (8 + tabH) + (tabH - arrowImage.getHeight()) / 2, 2, 1, 0, 0);

			if (selectedMember == i) {
				Draw.drawImageCell(tabImage, 75 + name.length() * 14 + arrowImage.getWidth() / 2, 71 + i * (8 + tabH) + (tabH - tabImage.getHeight()) / 2, 2, 1, 1, 0);
			} else {
				Draw.drawImageCell(tabImage, 75 + name.length() * 14 + arrowImage.getWidth() / 2, 71 + i * (8 + tabH) + (tabH - tabImage.getHeight()) / 2, 2, 1, 0, 0);
			}

			Draw.drawImageText(fontImage, 75 + name.length() * 14 + arrowImage.getWidth() / 2 + (tabW - 14 * status.length()) / 2, 71 + i * (8 + tabH) + (tabH - 14) / 2, status);
			Draw.drawImageCell(arrowImage, 75 + name.length() * 14 + arrowImage.getWidth() / 2 + tabW, 71 + i * (8 + tabH) + (tabH - arrowImage.getHeight()) / 2, 2, 1, 1, 0);
		}

		int i = 0;
		int tileW = frameImage.getWidth() / GameData.frameCols;
		int tileH = frameImage.getHeight() / GameData.frameRows;
		// One extra tile covers the remainder of the 176-pixel line; tiles that would overrun are
		// pinned at 208 - tileW so the line ends exactly at x = 208.
		int tileCount = 176 / tileW + 1;

		// The divider sits just below the last member row.
		final int tileRowY = 71 + (party.size() * (tabH + 8) - tileH);

		while (i < tileCount) {
			if (12 + i * tileW > 176 - tileW) {
				Draw.drawImageCell(frameImage, 208 - tileW, tileRowY, GameData.frameCols, GameData.frameRows, 4, 0);
			} else {
				Draw.drawImageCell(frameImage, 32 + i * tileW, tileRowY, GameData.frameCols, GameData.frameRows, 4, 0);
			}
			i++;
		}

		String line;
		// party must not be empty and selectedMember must index it, otherwise the lookup
		// throws.
		final Vector hintLines = ((Hero) party.elementAt(selectedMember)).fighting ? Draw.splitTextByWidth("最多只能选择3人出战,周瑜必须出战.", (Config.lineChars - 1) * (Scene.font.stringWidth("\u8279"))) : Draw.splitTextByWidth("战斗中如有队员死亡,支援者将加入战斗.", (Config.lineChars - 1) * (Scene.font.stringWidth("\u8279")));
		int textY = tileRowY + tileH;
		Draw.canvasGraphics.setColor(0xffffff);
		// The hint area is clipped to the panel below the divider, 10 px above its bottom edge.
		Draw.setClip(35, textY, 170, 228 - (textY - 46) - 10);

		for (int j = 0; j < hintLines.size(); j++) {
			line = (String) hintLines.elementAt(j);
			Draw.drawTextAnchored(line, 120, textY + j * Scene.font.getHeight(), Graphics.HCENTER | Graphics.TOP);
		}

		Draw.resetClip();
		Draw.drawButton("确定", true, buttonImage, fontImage);
		Draw.drawButton("返回", false, buttonImage, fontImage);
	}

	private void drawTaskList() {
		if (buttonImage == null) {
			buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
		}
		if (fontImage == null) {
			fontImage = Draw.loadCachedImage("/ui/ui_003.png");
		}
		if (frameImage == null) {
			frameImage = Draw.loadCachedImage("/ui/ui_001.png");
		}
		if (titleImage == null) {
			titleImage = Draw.loadCachedImage("/ui/ui_002.png");
		}
		if (tabImage == null) {
			tabImage = Draw.loadCachedImage("/ui/ui_007.png");
		}

		Draw.setClip(20, 46, 200, 228);

		Draw.drawPanel(20, 46, 200, 228, 0, frameImage);

		Draw.drawTitle("任务", 46, titleImage, fontImage);

		final int tabW = tabImage.getWidth() / 2;
		final int tabH = tabImage.getHeight();
		// Equal gaps between tabs, e.g. 3 categories with tabW = 50 give tabGap = (200 - 150 -
		// 30) / 4 = 5 and tabs at x = 40, 95, 150.
		final int tabGap = (200 - GameData.questTabs.length * tabW - 30) / (GameData.questTabs.length + 1);
		final int tabsX = tabGap + 35;

		for (int row = 0; row < GameData.questTabs.length; row++) {
			final String value = GameData.questTabs[row];
			if (taskCategory == row) {
				Draw.drawImageCell(tabImage, tabsX + row * (tabW + tabGap), 79, 2, 1, 1, 0);
			} else {
				Draw.drawImageCell(tabImage, tabsX + row * (tabW + tabGap), 79, 2, 1, 0, 0);
			}
			Draw.drawImageText(fontImage, tabsX + row * (tabW + tabGap) + (tabW - value.length() * 14) / 2, 79 + (tabH - 14) / 2, value);
		}

		int tileW = frameImage.getWidth() / GameData.frameCols;
		int tileH = frameImage.getHeight() / GameData.frameRows;
		int tileCount = 176 / tileW + 1;

		int i = 0;

		while (i < tileCount) {
			if (12 + i * tileW > 176 - tileW) {
				Draw.drawImageCell(frameImage, 208 - tileW, tabH + 91 - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
			} else {
				Draw.drawImageCell(frameImage, 32 + i * tileW, tabH + 91 - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
			}
			i++;
		}

		int listY = tabH + 91;
		int listH = 228 - (listY - 46) - 10;
		// Rows are font height + 4 px apart, so rowsPerPage is how many fit in the list height.
		int rowsPerPage = listH / (Scene.font.getHeight() + 4);
		// First index of the page holding taskCursor, e.g. rowsPerPage 5 and taskCursor 7 give 5.
		int pageStart = (taskCursor / rowsPerPage) * rowsPerPage;

		//显示每页的数据
		int taskCount = EntryStore.getInstance().getTasks(taskCategory).size();

		for (int j = 0; j < rowsPerPage && j + pageStart <= taskCount - 1; j++) {
			final StoreRecord item = (StoreRecord) EntryStore.getInstance().getTasks(taskCategory).elementAt(j + pageStart);

			// A clip per row keeps a scrolling name inside its row.
			Draw.setClip(35, listY + 4 + j * (Scene.font.getHeight() + 4), 170 - (GameData.maxSkillSlots << 1) - 4, Scene.font.getHeight() + 4 + 10);

			if (j + pageStart == taskCursor) {
				Draw.canvasGraphics.setColor(0xffff00);
				Draw.canvasGraphics.drawRoundRect(35, listY + 4 + j * (Scene.font.getHeight() + 4), 170 - (GameData.maxSkillSlots << 1) - 6, Scene.font.getHeight() + 4, 10, 10);
				Draw.canvasGraphics.setColor(0xffffff);
				// Labels wider than the row scroll left 2 pixels per frame and restart after
				// moving their full width; taskNameScroll is reset whenever the selected label fits.
				if (Scene.font.stringWidth(item.name) > 170 - (GameData.maxSkillSlots << 1) - 6) {
					if (taskNameScroll < Scene.font.stringWidth(item.name)) {
						taskNameScroll = taskNameScroll + 2;
					} else {
						taskNameScroll = 0;
					}
				} else {
					taskNameScroll = 0;
				}
				Draw.drawText(item.name, 40 - taskNameScroll, listY + 4 + j * (Scene.font.getHeight() + 4) + 2);
			} else {
				Draw.canvasGraphics.setColor(0xffffff);
				Draw.drawText(item.name, 40, listY + 4 + j * (Scene.font.getHeight() + 4) + 2);
			}
			Draw.resetClip();
		}

		int barWidth = GameData.maxSkillSlots;
		// The bar is on the right edge; its position is taskCursor out of taskCount.
		Draw.drawScrollBar(20 + (185 - (barWidth << 1)) + barWidth / 2, listY, barWidth, listH, taskCount * (Scene.font.getHeight() + 4), 0xffffff, 0xffff00, 0, taskCursor, taskCount);

		Draw.resetClip();
		Draw.drawButton("详细", true, buttonImage, fontImage);
		Draw.drawButton("返回", false, buttonImage, fontImage);
	}

	private void drawTaskDetail() {
		if (buttonImage == null) {
			buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
		}

		if (fontImage == null) {
			fontImage = Draw.loadCachedImage("/ui/ui_003.png");
		}

		if (frameImage == null) {
			frameImage = Draw.loadCachedImage("/ui/ui_001.png");
		}

		if (titleImage == null) {
			titleImage = Draw.loadCachedImage("/ui/ui_002.png");
		}

		if (tabImage == null) {
			tabImage = Draw.loadCachedImage("/ui/ui_007.png");
		}

		Draw.setClip(20, 46, 200, 228);

		//绘制面板
		Draw.drawPanel(20, 46, 200, 228, 0, frameImage);

		//title
		Draw.drawTitle("任务", 46, titleImage, fontImage);

		final int tabW = tabImage.getWidth() / 2;
		final int tabH = tabImage.getHeight();
		final String text = GameData.questTabs[taskCategory];
		// Shifts bind looser than subtraction, so this is (200 - tabW) >> 1, which centres one tab
		// frame inside the 200-pixel panel starting at x = 20.
		Draw.drawImageCell(tabImage, 20 + (200 - tabW >> 1), 79, 2, 1, 1, 0);
		Draw.drawImageText(fontImage, 20 + (200 - tabW >> 1) + (tabW - text.length() * 14) / 2, 79 + (tabH - 14) / 2, text);

		int tileW = frameImage.getWidth() / GameData.frameCols;
		int tileH = frameImage.getHeight() / GameData.frameRows;
		int tileCount = 176 / tileW + 1;

		int i = 0;

		while (i < tileCount) {
			if (12 + i * tileW > 176 - tileW) {
				Draw.drawImageCell(frameImage, 208 - tileW, tabH + 91 - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
			} else {
				Draw.drawImageCell(frameImage, 32 + i * tileW, tabH + 91 - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
			}
			i++;
		}

		int detailY = tabH + 91;
		int detailH = 228 - (detailY - 46) - 10;
		// One line of height is kept back for the status label under the text.
		detailH -= Scene.font.getHeight();

		Draw.setClip(35, detailY, 170, detailH);

		// taskCursor must be a valid index into the task list of category taskCategory.
		final StoreRecord item = (StoreRecord) EntryStore.getInstance().getTasks(taskCategory).elementAt(taskCursor);

		Vector lines = Draw.splitTextByWidth(item.text, (Config.lineChars - 1) * (Scene.font.stringWidth("火")));

		int visibleRows = detailH / Scene.font.getHeight();

		// Text taller than the area scrolls 2 px per frame until the offset passes the whole text
		// height, then restarts at 0.
		if ((lines.size() > visibleRows) && (scrollOffset <= lines.size() * Scene.font.getHeight())) {
			scrollOffset = scrollOffset + 2;
		} else {
			scrollOffset = 0;
		}

		Draw.canvasGraphics.setColor(0xffffff);
		String line;

		final int lineCount = lines.size();
		for (int j = 0; j < lineCount; j++) {
			line = (String) lines.elementAt(j);
			Draw.drawTextAnchored(line, 120, detailY - scrollOffset + j * Scene.font.getHeight(), Graphics.HCENTER | Graphics.TOP);
		}

		Draw.resetClip();

		Draw.canvasGraphics.setColor(0xff0000);

		int statusY = 218 - Scene.font.getHeight();

		final String status;

		// Status 0 and 1 have labels; any other value draws an empty string.
		if (item.status == 0) {
			status = "任务未完成";
		} else if (item.status == 1) {
			status = "任务已完成";
		} else {
			status = "";
		}

		Draw.drawTextAnchored(status, 120, statusY + 46, Graphics.HCENTER | Graphics.TOP);

		Draw.drawButton("返回", false, buttonImage, fontImage);
	}

	/**
	 * Only the popup, button and font images and buttonImageC are dropped; the slot, frame, title
	 * and tab images stay loaded and are reused by the draw methods.
	 */
	private void releaseDialogImages() {
		buttonImage = null;
		popupImage = null;
		fontImage = null;
		buttonImageC = null;
	}

	/**
	 * shopList refers to the same Vector as shopGoods, so changes to either are seen by both;
	 * both this screen's and ScriptRunner's state are switched together.
	 */
	public final void openShop() {
		shopList = shopGoods;
		shopCursor = 0;
		screenState = 33;
		ScriptRunner.state = 2;
	}

	private void drawMenu() {
		if (frameImage == null) {
			frameImage = Draw.loadCachedImage("/ui/ui_001.png");
		}
		if (fontImage == null) {
			fontImage = Draw.loadCachedImage("/ui/ui_003.png");
		}

		// No menu labels means no popup; the page under it is still drawn.
		if (menuItems == null) {
			return;
		}
		int width = 80;
		// The menu is centred on a 320-pixel height: 4 items of 20 with padding 8 give height =
		// 96 and top = 112.
		int height = menuItems.length * GameData.menuItemHeight + ((GameData.menuPadding) << 1);
		int top = 320 - height >> 1;
		Draw.drawGradientBar(80, top, 80, height, 0x354a61, 0x020404);
		int tileH = frameImage.getHeight() / GameData.frameRows;
		int tileW = frameImage.getWidth() / GameData.frameCols;
		// The frame is built from sheet cells: cell 3 along the top, 4 along the bottom, 1 on the
		// left and 5 on the right. A tile that would pass the edge is pinned at the end.
		int tilesAcross = 80 / tileW + 1;
		int tilesDown = height / tileH + 1;
		for (int i = 0; i < tilesAcross; i++) {
			if ((i + 1) * tileW > width) {
				Draw.drawImageCell(frameImage, 160 - tileW, top - 12, GameData.frameCols, GameData.frameRows, 3, 0);
				Draw.drawImageCell(frameImage, 160 - tileW, top + height - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
			} else {
				Draw.drawImageCell(frameImage, 80 + (i * tileW), top - 12, GameData.frameCols, GameData.frameRows, 3, 0);
				Draw.drawImageCell(frameImage, 80 + (i * tileW), top + height - tileH, GameData.frameCols, GameData.frameRows, 4, 0);
			}
		}
		for (int i = 0; i < tilesDown; i++) {
			if ((i + 1) * tileH > height) {
				Draw.drawImageCell(frameImage, 68, top + height - tileH, GameData.frameCols, GameData.frameRows, 1, 0);
				Draw.drawImageCell(frameImage, 160 - tileW + 12, top + height - tileH, GameData.frameCols, GameData.frameRows, 5, 0);
			} else {
				Draw.drawImageCell(frameImage, 68, top + (i * tileH), GameData.frameCols, GameData.frameRows, 1, 0);
				Draw.drawImageCell(frameImage, 160 - tileW + 12, top + (i * tileH), GameData.frameCols, GameData.frameRows, 5, 0);
			}
		}
		// 绘制每项命令
		top = top + (GameData.menuPadding);
		for (int j = 0; j < menuItems.length; j++) {
			if (j == menuCursor) {
				Draw.canvasGraphics.setColor(0xf4fb00);
				Draw.canvasGraphics.fillRoundRect(90, top + j * GameData.menuItemHeight, 60, GameData.menuItemHeight, 10, 10);
			}
			Draw.drawImageText(fontImage, 90 + (60 - menuItems[j].length() * 14) / 2, top + j * GameData.menuItemHeight + (GameData.menuItemHeight - 14) / 2, menuItems[j]);
		}
	}

	private void handleMapKey(int key) {
		switch (key) {
			case 0:
				// Key 0 turns a walking frame 0 to 3 into frame 4 to 7 and leaves frames that are
				// already 4 or more as they are.
				if (ZhouYuMID.hero.facing < 4) {
					ZhouYuMID.hero.facing += 4;
					return;
				}
				break;
			// Each key moves one 8 px step: 11 to direction 2 (left), 12 to 3 (right), 13 to 1
			// (up), 14 to 0 (down).
			case 11:
				moveHero(2, 8);
				return;
			case 12:
				moveHero(3, 8);
				return;
			case 13:
				moveHero(1, 8);
				return;
			case 14:
				moveHero(0, 8);
				return;

			case 15: {
				// The probe point is one 8 px step ahead in the facing direction; frames 4 to 7
				// count as the same directions as 0 to 3.
				int probeX = ZhouYuMID.hero.x;
				int probeY = ZhouYuMID.hero.y;
				switch (ZhouYuMID.hero.facing) {
					case 0:
					case 4:
						probeY += 8;
						break;
					case 1:
					case 5:
						probeY -= 8;
						break;
					case 2:
					case 6:
						probeX -= 8;
						break;
					case 3:
					case 7:
						probeX += 8;
						break;
					default:
						break;
				}
				// Tile text and actor captions come first; "/" and "" count as no text.
				String hint = handleTileTouch(ZhouYuMID.hero, probeX, probeY);

				if (hint != null && !hint.equals("/") && !hint.equals("")) {
					ScriptRunner.showHint(hint);
					return;
				}
				// Without text, the key acts on the actor in front of the hero, if any.
				Actor target = findOverlappingSprite(probeX, probeY, ZhouYuMID.hero);
				if (target == null) {
					return;
				}
				if (target.category == 2) {
					// openedChests records names, so each type-2 actor gives its reward only once;
					// adding 4 to its direction changes its facing set.
					if (!openedChests.contains(target.name)) {
						target.facing += 4;
						openedChests.addElement(target.name);
						mapActors.setElementAt(target, touchedActorIndex);
						// lootEnemyId picks the unit row whose drop table and gold the chest uses.
						final int enemyId = target.lootEnemyId;
						final Unit enemy;
						if (enemyId == -1) {
							enemy = null;
						} else {
							enemy = new Unit(enemyId, 0);
							enemy.level = GameData.unitLevels[enemyId];
							enemy.hp = GameData.baseHp[enemyId];
							enemy.mp = GameData.baseMp[enemyId];
							enemy.firstDrop = GameData.firstDrops[enemyId];
							enemy.attack = GameData.baseAttack[enemyId];
							enemy.thirdDrop = GameData.thirdDrops[enemyId];
							enemy.speed = GameData.baseSpeed[enemyId];
							enemy.defense = GameData.baseDefense[enemyId];
							enemy.magic = GameData.baseMagic[enemyId];
							enemy.dropRate = GameData.dropRates[enemyId];
							enemy.firstSkill = GameData.skillsA[enemyId];
							enemy.secondDrop = GameData.secondDrops[enemyId];
							enemy.gold = GameData.golds[enemyId];
							enemy.exp = GameData.exps[enemyId];
							enemy.accuracy = GameData.baseAccuracy[enemyId];
							enemy.dodge = GameData.baseDodge[enemyId];
						}
						final int dropRate = enemy.dropRate;
						// The drop happens when the roll is at or below dropRate, so a rate of 30
						// gives a drop on rolls 0 to 30. The drop slot comes from randomInt(3),
						// and that slot number is also used as the item category.
						int roll = Draw.randomInt(100);
						final StringBuffer tip = new StringBuffer();
						tip.append("您获得\n");
						if (roll <= dropRate) {
							final int dropCategory = Draw.randomInt(3);
							int dropIndex;
							if (dropCategory == 0) {
								dropIndex = enemy.firstDrop;
							} else if (dropCategory == 1) {
								dropIndex = enemy.secondDrop;
							} else if (dropCategory == 2) {
								dropIndex = enemy.thirdDrop;
							} else {
								dropIndex = -1;
							}
							SkillView dropped = null;
							if (dropIndex != -1) {
								dropped = new SkillView(dropIndex, dropCategory);
							}
							if (dropped != null) {
								tip.append(dropped.getName() + " x" + dropped.count + "\n");
								Battle.getInstance().addItem(dropCategory, dropIndex, 1);
							}
						}
						// The unit's gold is given whether or not an item dropped.
						tip.append(("金钱:  " + enemy.gold));
						ZhouYuMID.hero.stats.gold += (enemy.gold);
						showTimedBubble(tip.toString(), 3000);
					}
					return;
				}
				// Other actors say one random line from their texts; with none, the key does
				// nothing.
				final int textCount = target.texts.size();
				if (textCount < 1) {
					return;
				}
				final Vector words = new Vector();
				// One of the actor's texts is picked at random and shown as a one-line dialog
				// under the actor's name.
				final int textIndex = Draw.randomInt(textCount);
				words.addElement(target.texts.elementAt(textIndex));
				showDialog(words, 5, 230, GameData.dialogHeight, 2, 0, target.name, null);
				screenState = 2;
				break;
			}
			case 16:
				// Key 16 opens the role menu and key 17 the system menu.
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
	private boolean moveHero(int dir, int dis) {
		// Facing is set before the walk check, so a blocked step still turns the hero.
		ZhouYuMID.hero.facing = dir;
		int nextX = ZhouYuMID.hero.x;
		int nextY = ZhouYuMID.hero.y;

		/* 用于判定下一坐标是否可以移动 */
		switch (dir) {
			case 2:

				nextX -= 8;//向下一个“格子”移动
				break;
			case 3:

				nextX += 8;
				break;
			case 0:

				nextY += 8;
				break;
			case 1:

				nextY -= 8;
				break;
			default:
				break;
		}//end switch

		///判定是否可以移动
		if (!isWalkable(nextX, nextY)) {
			return false;
		}

		/* 防止主角走出地图 */
		if (nextX < 0) {
			nextX = 0;
		} else if (nextX > ZhouYuMID.map.mapWidth) {
			nextX = ZhouYuMID.map.mapWidth;
		}

		if (nextY < 0) {
			nextY = 0;
		} else if (nextY > ZhouYuMID.map.mapHeight) {
			nextY = ZhouYuMID.map.mapHeight;
		}

		ZhouYuMID.hero.x = nextX;
		ZhouYuMID.hero.y = nextY;
		// The camera follows before the tile check, so the new position is already on screen when
		// a hint opens.
		centerCamera();

		//点地后出现提示
		String hint = handleTileTouch(ZhouYuMID.hero, nextX, nextY);

		if (hint != null && !hint.equals("/") && !hint.equals("")) {
			ScriptRunner.showHint(hint);
		}
		return false;
	}

	/*
	 * 判断下一步是否可以移动
	 */
	private boolean isWalkable(int x, int y) {
		/* 判断下一个是否可以移动 */
		final byte collision = ZhouYuMID.map.getCollisionFlag(y, x);
		// A collision flag of -1 blocks the tile outright before any actor is checked.
		if (collision == -1) {
			return false;
		}

		Actor hero = ZhouYuMID.hero;
		// The box is the bottom third of the hero shifted 12 px down, the same box
		// findOverlappingSprite uses. moveEntities also calls this for wandering actors, and the
		// box is still the hero's size.
		int rx1 = x - (hero.width / 2);
		int ry1 = y - (hero.height / 3) + 12;
		int rw = hero.width;
		int rh = hero.height / 3;
		int rx2, ry2, rw2, rh2;

		for (int i = 0; i < mapActors.size(); i++) {
			Actor other = (Actor) mapActors.elementAt(i);
			// Unnamed actors and categories 1 and 3 never block, so the player can walk into a
			// category 3 actor and handleTileTouch then starts a battle.
			if ((other != hero) && !other.name.equals("")
					&& (other.category != 1)
					&& (other.category != 3))
			{
				rx2 = other.x - (other.width >> 1);
				ry2 = other.y - (other.height / 3);
				rw2 = other.width;
				rh2 = other.height / 3;
				if (other.category == 2)
				{

					// Type-2 actors block with the half of their height just above y instead of
					// a third.
					rx2 = other.x - (other.width >> 1);
					ry2 = other.y - (other.height >> 1);

					rh2 = other.height >> 1;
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

	private String handleTileTouch(Actor hero, int x, int y) {
		byte tileId = ZhouYuMID.map.getTile(y, x);
		// Tile text wins over actors: a tile with non-empty text returns it in state 1 and returns
		// null in any other state.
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
		Actor sprite;
		// No tile text and no actor under the point means nothing to show.
		if ((sprite = findOverlappingSprite(x, y, hero)) == null) {
			return null;
		}
		// A type 3 sprite outside ScriptRunner.state 1 starts a battle instead of returning text,
		// and the method then returns null.
		if (sprite.category == 3 && ScriptRunner.state != 1) {
			screenState = 30;
			frameStartTime = System.currentTimeMillis();
			DisplayHolder.instance.repaint();
			int enemyCount = 0;
			// A draw of 0 becomes 1, so enemyCount is from 1 to 3 as long as randomInt(4) stays
			// below 4.
			if ((enemyCount = Draw.randomInt(4)) == 0) {
				enemyCount = 1;
			}
			int[] idIndex = { -1, -1, -1 };
			// Each draw r comes from randomInt(level + 1), and draws below level - 1 become level,
			// so a level 5 hero ends up at 4 or 5. r is then limited by the number of map enemy
			// ids, and the index used is r - 1, or 0 when r is 0.
			for (int i = 0; i < enemyCount; i++) {
				int r = 0;
				if ((r = Draw.randomInt(ZhouYuMID.hero.stats.level + 1)) < (ZhouYuMID.hero.stats.level - 1)) {

					r = ZhouYuMID.hero.stats.level;
				}
				// Caps the draw at the number of map enemy ids, so the index made below stays
				// inside mapEnemyIds.
				if (r > mapEnemyIds.size()) {
					r = Draw.randomInt(mapEnemyIds.size());
				}
				if (r != 0) {
					idIndex[i] = r - 1;
				} else {
					idIndex[i] = r;
				}
			}
			// Asks for repaints between the steps so the state 30 loading screen can show while
			// enemies are picked.
			DisplayHolder.instance.repaint();
			// Levels are picked apart from ids: each enemy gets randomInt(size) - 1, or 0 when the
			// draw is 0.
			int[] levelIndex = { -1, -1, -1 };
			for (int i = 0; i < enemyCount; i++) {
				int r2 = 0;
				if ((r2 = Draw.randomInt(mapEnemyLevels.size())) != 0) {
					levelIndex[i] = r2 - 1;
				} else {
					levelIndex[i] = r2;
				}
			}
			DisplayHolder.instance.repaint();
			// Slots past enemyCount are passed as -1, so the battle gets one to three id/level pairs.
			if (enemyCount == 1) {
				scene = new BattleScreen(this, sprite, ((Integer) mapEnemyIds
						.elementAt(idIndex[0])).intValue(),
						((Integer) mapEnemyLevels.elementAt(levelIndex[0])).intValue(), -1,
						-1, -1, -1);
			} else if (enemyCount == 2) {
				scene = new BattleScreen(this, sprite, ((Integer) mapEnemyIds
						.elementAt(idIndex[0])).intValue(),
						((Integer) mapEnemyLevels.elementAt(levelIndex[0])).intValue(),
						((Integer) mapEnemyIds.elementAt(idIndex[1])).intValue(),
						((Integer) mapEnemyLevels.elementAt(levelIndex[1])).intValue(), -1,
						-1);
			} else if (enemyCount == 3) {
				scene = new BattleScreen(this,
						sprite,
						((Integer) mapEnemyIds.elementAt(idIndex[0])).intValue(),
						((Integer) mapEnemyLevels.elementAt(levelIndex[0])).intValue(),
						((Integer) mapEnemyIds.elementAt(idIndex[1])).intValue(),
						((Integer) mapEnemyLevels.elementAt(levelIndex[1])).intValue(),
						((Integer) mapEnemyIds.elementAt(idIndex[2])).intValue(),
						((Integer) mapEnemyLevels.elementAt(levelIndex[2])).intValue());
			}
			DisplayHolder.instance.repaint();
			return null;
		} else {
			if (screenState == 1) {
				// A non-battle actor returns its caption in state 1 and returns null in any other
				// state.
				return sprite.caption;
			} else {
				return null;
			}
		}
	}

	/**
	 * Tests only the lower part of each sprite. The hero's box is its bottom third moved 12 px
	 * down: with height 48 it is 16 px tall and starts at y - 4. Type 2 sprites use their lower
	 * half. The index of a hit is stored in touchedActorIndex, and the hero itself is skipped.
	 */
	private Actor findOverlappingSprite(int x, int y, Actor hero) {
		// The hero's box is shifted 12 px down, while the other actors' boxes are not.
		int heroX = x - (hero.width >> 1);
		int heroY = y - hero.height / 3 + 12;
		int heroWidth = hero.width;
		int heroHeight = hero.height / 3;
		for (int i = 0; i < mapActors.size(); i++) {
			Actor other;
			if ((other = (Actor) mapActors.elementAt(i)) != hero) {
				int otherX = other.x - (other.width >> 1);
				int otherY = other.y - other.height / 3;
				int otherWidth = other.width;
				int otherHeight = other.height / 3;
				if (other.category == 2) {
					otherY = other.y - other.height / 2;
					otherHeight = other.height / 2;
				}
				if (Draw.rectsOverlap(heroX, heroY, heroWidth,
						heroHeight, otherX, otherY, otherWidth, otherHeight)) {
					touchedActorIndex = i;
					return other;
				}
			}
		}
		return null;
	}

	/**
	 * Keys 11/13 move up and stop at 0, while 12/14 move down and wrap to 0 after the last entry
	 * of systemMenuLabels.
	 */
	private void onSystemMenuKey(int keyCode) {
		switch (keyCode) {
		case 11:
		case 13:
			// Keys 11 and 13 move up and stop at 0; keys 12 and 14 move down and wrap.
			if (menuIndex > 0) {
				menuIndex--;
			}
			break;
		case 12:
		case 14:
			if (menuIndex == GameData.systemMenuLabels.length - 1) {
				menuIndex = 0;

			} else if (menuIndex < GameData.systemMenuLabels.length - 1) {
				menuIndex++;

			}
			break;
		case 17:
			screenState = 1;
			releaseMenuImages();
			break;
		case 15:
		case 16:
			// Entry 0 only shows a fixed notice for 2000 ms and stays on the menu.
			if (menuIndex == 0) {
				showTimedNotice("\u7a0d\u540e\u5f00\u901a\uff0c\u656c\u8bf7\u5173\u6ce8\uff01", 2000);
			} else if (menuIndex == 1) {

				// A null list of names becomes empty. saveLabels is reused, not replaced, and gets
				// record 6 of each "hi"+name store. Record 6 is the slot onSaveKey writes the
				// save time to.
				saveNames = RecordIO.listStores();

				if (saveLabels == null) {
					saveLabels = new Vector();
				} else {
					saveLabels.removeAllElements();
				}
				if (saveNames == null) {
					saveNames = new Vector();

				}
				// Names without a record 6 add nothing, so saveLabels can be shorter than
				// saveNames.
				for (int i = 0; i < saveNames.size(); i++) {
					if (RecordIO.loadRecord("hi"
							+ (String) saveNames.elementAt(i), 6) != null) {
						String info = new String(RecordIO.loadRecord("hi"
								+ (String) saveNames.elementAt(i), 6));
						saveLabels.addElement(info);
					}

				}

				slotCursor = 0;
				screenState = 20;
			} else if (menuIndex == 2) {

				// Loading first checks that at least one store exists and shows a notice
				// otherwise; then it builds the labels the same way as saving and opens state 34.
				saveNames = RecordIO.listStores();
				if (saveNames == null || saveNames.size() <= 0) {
					showTimedNotice("\u76ee\u524d\u6ca1\u6709\u6e38\u620f\u5b58\u6863\uff01", 2000);
				} else {

					if (saveLabels == null) {
						saveLabels = new Vector();
					} else {
						saveLabels.removeAllElements();
					}
					if (saveNames == null) {
						saveNames = new Vector();
					}
					for (int i = 0; i < saveNames.size(); i++) {
						if (RecordIO.loadRecord("hi"
								+ (String) saveNames.elementAt(i), 6) != null) {
							String info = new String(RecordIO
									.loadRecord(
											"hi"
													+ (String) saveNames.elementAt(i),
											6));
							saveLabels.addElement(info);
						}

					}
					slotCursor = 0;
					screenState = 34;
				}
			} else if (menuIndex == 3) {

				// Entry 3 opens the sound settings.
				screenState = 22;

			} else if (menuIndex == 4) {
				// Entry 4 wraps the fixed help text to Config.lineChars glyphs, then pages it at
				// 159 / GameData.lineHeight lines per page for the help screen.
				helpLines = Draw.wrapText(
								"1\u3001\u89d2\u8272\u79fb\u52a8\u4e0e\u4ea4\u4e92\u4f7f\u7528\u4e0a\u4e0b\u5de6\u53f3\u65b9\u5411\u952e\u62162\u30014\u30016\u30018\u6570\u5b57\u952e\u79fb\u52a8\u4e3b\u89d2\uff1b\u5f53\u73a9\u5bb6\u63a7\u5236\u4e3b\u89d2\u7ad9\u5728NPC\u3001\u5b9d\u7bb1\u70b9\u524d\u9762\u65f6\uff0c\u53ef\u6309\u4e0b\u2018\u786e\u5b9a\u2019\uff08\u2018OK\u2019\uff09\u952e\u6216\u6570\u5b575\u952e\uff0c\u4e0e\u6240\u9762\u5bf9\u7684\u4eba\u7269\u3001\u7269\u4f53\u53d1\u751f\u4ea4\u4e92\u6216\u6eda\u5c4f\u89c2\u770b\u5bf9\u767d\u3002"
										+ "\n2\u3001\u6218\u6597\u72b6\u6001\u6309\u952e\u6e38\u620f\u7684\u6218\u6597\u65b9\u5f0f\u4e3a\u56de\u5408\u5236\u6218\u6597\uff0c\u5728\u6218\u6597\u4e2d\u53ef\u4ee5\u6267\u884c\u7684\u64cd\u4f5c\uff1a\uff081\uff09\u7269\u7406\u653b\u51fb\uff1b\uff082\uff09\u6280\u80fd\u653b\u51fb\uff1b\uff083\uff09\u9053\u5177\u4f7f\u7528\uff1b\uff084\uff09\u6218\u6597\u5546\u5e97\uff1b\uff085\uff09\u9003\u8dd1\u3002"
										+ "\n3\u3001\u8d2d\u4e70\u7269\u54c1\u5148\u4e0e\u76f8\u5173\u5546\u5e97NPC\u53d1\u751f\u4ea4\u4e92\uff0c\u51fa\u73b0\u5546\u5e97\u8d2d\u4e70\u754c\u9762\u540e\u786e\u5b9a\uff08OK\uff09\u952e\u6570\u5b575\u952e\u8fdb\u884c\u8d2d\u4e70\u3002",
								(char) 10, Config.lineChars * Scene.font.stringWidth("\u54c8"));
				this.linesPerPage = 159 / GameData.lineHeight;
				pageCount = helpLines.size() / linesPerPage
						+ (helpLines.size() % linesPerPage > 0 ? 1 : 0);
				pageNumber = 1;
				screenState = 23;
			} else if (menuIndex == 5) {
				// Entry 5 opens the return-to-menu confirm.
				screenState = 36;
			}
		}
	}

	/**
	 * slotCursor toggles between 0 and 1 and picks the save slot.
	 */
	private void onSaveKey(int keyCode) {
		switch (keyCode) {
		case 11:
		case 13:
			// Keys 11 and 13 stop at slot 0; keys 12 and 14 move to slot 1 and wrap back to 0.
			if (slotCursor > 0) {
				slotCursor--;
			}
			break;
		case 12:
		case 14:
			if (slotCursor < 1) {
				slotCursor++;
			} else if (slotCursor == 1) {
				slotCursor = 0;
			}
			break;
		case 17:
			screenState = 18;
			releaseMenuImages();
			break;
		case 15:
		case 16:
			// Every part is turned into bytes before any record is written, so a failed
			// serialization shows up before a store is deleted.
			byte[] gameData = serialize();

			byte[] taskData = EntryStore.getInstance().toBytes();
			SkillManager.getInstance();
			byte[] skillData = SkillManager.toBytes();
			Battle.getInstance();
			byte[] itemData = Battle.toBytes();
			byte[] scriptData = ScriptEngine.saveState();

			String key = null;

			// A slot that matches an existing name deletes that store and rewrites it under the
			// same key. Any other slot gets a new key with suffix slotCursor + 2, so slot 1 with
			// one save ends in 3.
			if (slotCursor < saveNames.size()) {

				key = "hi" + (String) saveNames.elementAt(slotCursor);
				try {
					RecordStore.deleteRecordStore(key);
				} catch (Exception e) {
					System.out.println("\u5220\u9664\u51fa\u9519\u3002\u3002\u3002");
				}
			} else {

				key = "hi" + "\u65b0\u5b58\u6863" + (slotCursor + 2);
			}

			// The save time goes into record 6, and onSystemMenuKey later lists it as the slot
			// label.
			byte[] timestampBytes = Draw.currentTimestamp().getBytes();
			// Records 1 to 5 hold game, task, skill, item and script data, and record 6 holds the
			// save time. Success is reported only when all six writes succeed.
			boolean saved = RecordIO.saveRecord(key, gameData, 1);

			saved &= RecordIO.saveRecord(key, taskData, 2);

			saved &= RecordIO.saveRecord(key, skillData, 3);

			saved &= RecordIO.saveRecord(key, itemData, 4);

			saved &= RecordIO.saveRecord(key, scriptData, 5);

			saved &= RecordIO.saveRecord(key, timestampBytes, 6);

			// The activation flag is saved to "jihuo" with every save, apart from the slot store.
			try {
				ByteArrayOutputStream dos = new ByteArrayOutputStream();
				DataOutputStream output = new DataOutputStream(dos);

				output.writeBoolean(activated);
				byte[] playinfo = dos.toByteArray();
				RecordIO.saveRecord("jihuo", playinfo, 1);
				dos.close();
				output.close();
			} catch (Exception e) {
				System.err.println("\u83b7\u53d6gameInfo\u6570\u7ec4\u65f6\u51fa\u9519" + e.toString());

			}
			// Back to the system menu, with a notice that reports whether all six writes worked.
			screenState = 18;
			if (saved) {
				showTimedNotice("\u6e38\u620f\u4fdd\u5b58\u6210\u529f\uff01", 2000);
			} else {
				showTimedNotice("\u6e38\u620f\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01", 2000);
			}
			break;
		}
	}

	/**
	 * Key 16 hands control to MenuScreen and clears the static instance; key 17 goes back to state
	 * 18.
	 */
	private void onExitKey(int keyCode) {
		// Key 16 leaves for the main menu, and key 17 returns to the system menu.
		if (keyCode == 16) {
			ZhouYuMID.canvas.setScene(new MenuScreen(this));
			instance = null;
		} else if (keyCode == 17) {
			screenState = 18;
		}
	}

	/**
	 * Key 13 stops at 0, and key 14 wraps.
	 */
	private void onMainMenuKey(int keyCode) {
		switch (keyCode) {
		// Key 13 stops at the top, and key 14 wraps from the last label to the first.
		case 13:
			if (roleMenuIndex > 0) {
				roleMenuIndex--;
			}
			break;
		case 14:
			if (roleMenuIndex == GameData.roleMenuLabels.length - 1) {
				roleMenuIndex = 0;

			} else if (roleMenuIndex < GameData.roleMenuLabels.length - 1) {
				roleMenuIndex++;

			}
			break;
		case 17:
			screenState = 1;
			releaseMenuImages();
			break;
		case 15:
		case 16:
			// Tabs are matched by label, not position, so reordering roleMenuLabels keeps each action
			// tied to its label.
			if (GameData.roleMenuLabels[roleMenuIndex].equals("\u72b6\u6001")) {

				// The bar maxima must be set before state 6, since drawStatus divides by them.
				maxHealth = ((Hero) party.elementAt(heroIndex)).levelAttack;
				maxMana = ((Hero) party.elementAt(heroIndex)).levelDefense;
				nextLevelExp = ((Hero) party.elementAt(heroIndex))
						.experienceAt(((Hero) party.elementAt(heroIndex)).stats.level + 1);
				screenState = 6;
			} else if (GameData.roleMenuLabels[roleMenuIndex].equals("\u5305\u88f9")) {

				// Opening the bag gives the tabs the focus (bagCursor -1) and loads the items of
				// the current tab.
				Battle.getInstance();
				bagItems = Battle.getItemsByType(bagTab);
				bagCursor = -1;
				screenState = 12;
			} else if (GameData.roleMenuLabels[roleMenuIndex].equals("\u88c5\u5907")) {

				screenState = 7;
			} else if (GameData.roleMenuLabels[roleMenuIndex].equals("\u6280\u80fd")) {

				// Opening skills loads the list for skillTab; skillCursor keeps its last value.
				SkillManager.getInstance();
				skillList = SkillManager.findByOwner(skillTab);
				screenState = 16;
			} else if (GameData.roleMenuLabels[roleMenuIndex].equals("\u961f\u5217")) {

				screenState = 25;
			} else if (GameData.roleMenuLabels[roleMenuIndex].equals("\u4efb\u52a1")) {

				screenState = 24;
			}
			break;
		}
	}

	/**
	 * Key 11 stops at the first hero and key 12 wraps; onDetailKey wraps both ways.
	 */
	private void onStatusKey(int keyCode) {
		switch (keyCode) {
		// Key 16 opens the detail page and key 17 returns to the role menu, dropping the cached
		// portrait.
		case 11:
			if (heroIndex > 0) {
				heroIndex--;
			}
			break;
		case 12:
			if (heroIndex == party.size() - 1) {
				heroIndex = 0;

			} else if (heroIndex < party.size() - 1) {
				heroIndex++;
			}
			break;

		case 16:
			screenState = 5;
			break;
		case 17:
			screenState = 4;
			releaseMenuImages();
			portraitImage = null;
			break;
		}
		// Reloads the portrait and the shown stats after any hero change. An index outside 0 to
		// 3 keeps the previous image.
		if (keyCode == 11 || keyCode == 12) {
			Hero hero = (Hero) party.elementAt(heroIndex);
			if (hero.index == 0) {
				portraitImage = Draw.loadCachedImage("/role/role1.png");
			} else if (hero.index == 1) {
				portraitImage = Draw.loadCachedImage("/role/role2.png");
			} else if (hero.index == 2) {
				portraitImage = Draw.loadCachedImage("/role/role3.png");
			} else if (hero.index == 3) {
				portraitImage = Draw.loadCachedImage("/role/role4.png");
			}
			maxHealth = hero.levelAttack;
			maxMana = hero.levelDefense;
			nextLevelExp = hero.experienceAt(hero.stats.level + 1);
		}
	}

	private void onDetailKey(int keyCode) {
		// Key 17 returns to the status page; the refresh below runs only for the hero keys.
		switch (keyCode) {
		case 11:
			if (heroIndex > 0) {
				heroIndex--;

			} else if (heroIndex == 0) {
				heroIndex = party.size() - 1;
			}
			break;
		case 12:
			if (heroIndex == party.size() - 1) {
				heroIndex = 0;

			} else if (heroIndex < party.size() - 1) {
				heroIndex++;
			}
			break;
		case 17:
			screenState = 6;
			break;
		}
		if (keyCode == 11 || keyCode == 12) {
			Hero hero = (Hero) party.elementAt(heroIndex);
			if (hero.index == 0) {
				portraitImage = Draw.loadCachedImage("/role/role1.png");
			} else if (hero.index == 1) {
				portraitImage = Draw.loadCachedImage("/role/role2.png");
			} else if (hero.index == 2) {
				portraitImage = Draw.loadCachedImage("/role/role3.png");
			} else if (hero.index == 3) {
				portraitImage = Draw.loadCachedImage("/role/role4.png");
			}
			maxHealth = hero.levelAttack;
			maxMana = hero.levelDefense;
			nextLevelExp = hero.experienceAt(hero.stats.level + 1);
		}
	}

	private void onEquipKey(int keyCode) {
		switch (keyCode) {

		// Keys 10 and 12 both pick the next hero with wrap, and key 11 the previous with wrap.
		case 10:
			if (heroIndex == party.size() - 1) {
				heroIndex = 0;

			} else {
				heroIndex++;
			}
			break;
		case 11:
			if (heroIndex > 0) {
				heroIndex--;

			} else if (heroIndex == 0) {
				heroIndex = party.size() - 1;
			}
			break;
		case 12:
			if (heroIndex == party.size() - 1) {
				heroIndex = 0;

			} else {
				heroIndex++;
			}
			break;

		case 13:
			// Key 13 moves up through the slots and stops at 0; key 14 moves down and wraps.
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
		// Confirm opens the slot popup: state 8 draws the equipment page with the menu on top, and
		// handleMenuKey returns to state 7.
		case 15:
			menuItems = GameData.slotActions;
			screenState = 8;
			break;

		case 17:
			screenState = 4;
			releaseMenuImages();
			portraitImage = null;
			break;
		// For each of slots 0 to 4, fits the item found for the hero's role, slot and level. Any
		// item already in that slot gets applyItemStats mode 2 and goes back to the store before
		// the new one gets mode 1. The entity is then replaced and the new item taken from the
		// store. Slots with no match stay as they are.
		case 18:

			Hero hero = (Hero) party.elementAt(heroIndex);
			SkillView item;

			if ((item = Battle.getInstance().findBestForSlot(hero.index, 0,
					hero.stats.level)) != null) {

				if (hero.equipped[0] != null) {
					applyItemStats(hero, hero.equipped[0], 2);
					Battle.getInstance().addItem(
							(hero.equipped[0].getCategory()),
							(hero.equipped[0].getIndex()), 1);
				}
				applyItemStats(hero, item, 1);

				hero.equipped[0] = item;

				replacePartyHero(hero);
				Battle.getInstance().removeItem(item.getCategory(), item.getIndex(), 1);
			}
			if ((item = Battle.getInstance().findBestForSlot(hero.index, 1,
					hero.stats.level)) != null) {

				if (hero.equipped[1] != null) {
					applyItemStats(hero, hero.equipped[1], 2);
					Battle.getInstance().addItem(
							(hero.equipped[1].getCategory()),
							(hero.equipped[1].getIndex()), 1);
				}
				applyItemStats(hero, item, 1);

				hero.equipped[1] = item;

				replacePartyHero(hero);
				Battle.getInstance().removeItem(item.getCategory(), item.getIndex(), 1);
			}
			if ((item = Battle.getInstance().findBestForSlot(hero.index, 2,
					hero.stats.level)) != null) {

				if (hero.equipped[2] != null) {
					applyItemStats(hero, hero.equipped[2], 2);
					Battle.getInstance().addItem(
							(hero.equipped[2].getCategory()),
							(hero.equipped[2].getIndex()), 1);
				}
				applyItemStats(hero, item, 1);

				hero.equipped[2] = item;

				replacePartyHero(hero);
				Battle.getInstance().removeItem(item.getCategory(), item.getIndex(), 1);
			}
			if ((item = Battle.getInstance().findBestForSlot(hero.index, 3,
					hero.stats.level)) != null) {

				if (hero.equipped[3] != null) {
					applyItemStats(hero, hero.equipped[3], 2);
					Battle.getInstance().addItem(
							(hero.equipped[3].getCategory()),
							(hero.equipped[3].getIndex()), 1);
				}
				applyItemStats(hero, item, 1);

				hero.equipped[3] = item;

				replacePartyHero(hero);
				Battle.getInstance().removeItem(item.getCategory(), item.getIndex(), 1);
			}
			if ((item = Battle.getInstance().findBestForSlot(hero.index, 4,
					hero.stats.level)) != null) {

				if (hero.equipped[4] != null) {
					applyItemStats(hero, hero.equipped[4], 2);
					Battle.getInstance().addItem(
							(hero.equipped[4].getCategory()),
							(hero.equipped[4].getIndex()), 1);
				}
				applyItemStats(hero, item, 1);

				hero.equipped[4] = item;

				replacePartyHero(hero);
				Battle.getInstance().removeItem(item.getCategory(), item.getIndex(), 1);
			}
			break;
		}
		if (keyCode == 10 || keyCode == 11 || keyCode == 12) {
			// A hero change reloads the portrait for the new hero; indexes outside 0 to 3 keep the
			// old image.
			Actor hero = (Hero) party.elementAt(heroIndex);
			if (hero.index == 0) {
				portraitImage = Draw.loadCachedImage("/role/role1.png");
			} else if (hero.index == 1) {
				portraitImage = Draw.loadCachedImage("/role/role2.png");
			} else if (hero.index == 2) {
				portraitImage = Draw.loadCachedImage("/role/role3.png");
			} else if (hero.index == 3) {
				portraitImage = Draw.loadCachedImage("/role/role4.png");
			}

		}
	}

	// Handles the popup action menu; backState is the state to return to.
	private void handleMenuKey(int key, int backState) {
		switch (key) {
		// Key 13 stops at the first item, and key 14 wraps from the last item to the first.
		case 13:
			if (this.menuCursor > 0) {
				--this.menuCursor;
				return;
			}
			break;
		case 14:
			if (this.menuCursor == this.menuItems.length - 1) {
				this.menuCursor = 0;
				return;
			}
			if (this.menuCursor < this.menuItems.length - 1) {
				++this.menuCursor;
				return;
			}
			break;
		// Only key 15 confirms here; key 16 is not handled by the popup.
		case 15: {
			String action = this.menuItems[this.menuCursor];
			switch (screenState) {
			case 8:
				// The slot list comes from Battle.listForSlot for this hero and slot, and the
				// cursor starts on its first item.
				if (action.equals("装备")) {
					Battle.getInstance();
					this.equipList = Battle.listForSlot(((Hero) this.party
							.elementAt(this.heroIndex)).index, this.selectedEquipTab);
					this.selectedEquipIndex = 0;
					screenState = 9;
					return;
				}

				if (action.equals("卸下")) {
					// Unequipping takes the bonuses off, returns the item to the inventory and
					// empties the slot; an empty slot only shows a notice.
					Hero hero = (Hero) this.party.elementAt(this.heroIndex);
					SkillView item;
					if ((item = hero.equipped[this.selectedEquipTab]) != null) {
						applyItemStats(hero, item, 2);
						Battle.getInstance().addItem(item.category, item.index, 1);
						hero.equipped[this.selectedEquipTab] = null;
						this.replacePartyHero(hero);
					} else {
						this.showTimedNotice("您还没有装备此处的武器,无法卸下!!!", 2000);
					}

					screenState = backState;
					return;
				}

				if (action.equals("详细")) {
					// Details open only for a filled slot, otherwise a notice is shown.
					Hero hero = (Hero) this.party.elementAt(this.heroIndex);
					if (hero.equipped[this.selectedEquipTab] != null) {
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
				// Bag actions need a selected item; otherwise a notice is shown and the popup
				// closes.
				if (this.bagCursor >= 0 && this.bagItems.size() > 0) {
					SkillView item = (SkillView) this.bagItems.elementAt(this.bagCursor);
					if (action.equals("使用")) {
						choosingHero = true;
						pendingHeroAction = action;
						screenState = backState;
					} else if (action.equals("卖出")) {
						// Selling from the bag adds the sell price to the leader's gold and takes
						// away one copy.
						ZhouYuMID.hero.stats.gold += item.getSellPrice();
						Battle.getInstance().removeItem(item.category, item.index, 1);
						this.replacePartyHero(ZhouYuMID.hero);
						screenState = backState;
					} else if (action.equals("装备")) {
						choosingHero = true;
						pendingHeroAction = action;
						screenState = backState;
					} else if (action.equals("阅读")) {
						choosingHero = true;
						pendingHeroAction = action;
						screenState = backState;
					} else if (action.equals("返回")) {
						screenState = backState;
						this.menuCursor = 0;
					}

					// The list is reloaded after every action, since a sale can shrink it, and the
					// cursor kept within it.
					Battle.getInstance();
					this.bagItems = Battle.getItemsByType(this.bagTab);
					if (this.bagCursor >= this.bagItems.size()) {
						this.bagCursor = this.bagItems.size() - 1;
					}
					return;
				}

				this.showTimedNotice("您还没有选择任何物件,请选择后再进行此操作!!!", 2000);
				screenState = backState;
				return;
			case 15:
				if (action.equals("领悟")) {
					ItemEntry skill = (ItemEntry) this.skillList.elementAt(this.skillCursor);
					// Level 3 is treated as the top level.
					if (skill.level >= 3) {
						this.showTimedNotice("此技能已经是最高级别了,不能升级！", 2000);
						screenState = backState;
						return;
					}

					// The next level is the entry at index + 1 for the same owner. It counts only
					// when it has the same name and a higher level, and the hero's wisdom must
					// reach its requirement. A skill at level 2 whose next entry has another name
					// shows the max-level notice.
					ItemEntry nextSkill = new ItemEntry(skill.index + 1, skill.owner);
					int required = nextSkill.getRequiredWisdom();
					if (nextSkill.getName().equals(skill.getName()) && nextSkill.level > skill.level) {
						if (required > ((Hero) this.party.elementAt(this.heroIndex)).stats.wisdom
								&& nextSkill.level > skill.level) {
							this.showTimedNotice("您的智慧还未满足升级条件", 2000);
							screenState = backState;
							return;
						}

						SkillManager.getInstance().removeSkill(skill.owner, skill.index);
						SkillManager.getInstance().addSkill(nextSkill.owner, nextSkill.index);
						this.showTimedNotice("恭喜,升级成功!", 2000);
						SkillManager.getInstance();
						this.skillList = SkillManager.findByOwner(nextSkill.owner);
						screenState = backState;
						return;
					}

					this.showTimedNotice("此技能无法升级,已经是最高级了!", 2000);
					screenState = backState;
					return;
				}

				if (action.equals("忘却")) {
					// Forgetting removes the skill and rereads the list of the current tab.
					ItemEntry skill = (ItemEntry) this.skillList.elementAt(this.skillCursor);
					SkillManager.getInstance().removeSkill(skill.owner, skill.index);
					SkillManager.getInstance();
					// The reload uses the current skill tab, and the cursor is kept within it.
					this.skillList = SkillManager.findByOwner(this.skillTab);
					if (this.skillCursor >= this.skillList.size()) {
						this.skillCursor = this.skillList.size() - 1;
					}
					screenState = backState;
					return;
				}

				if (action.equals("传授")) {
					choosingHero = true;
					pendingHeroAction = action;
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
			// Key 17 closes the popup from any page and puts the cursor back to 0.
			screenState = backState;
			this.menuCursor = 0;
			break;
		default:
			break;
		}
	}

	private void moveEquipCursor(int key) {
		switch (key) {
		case 11:
		case 13:
			// Up stops at the first item, and down wraps from the last.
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
			if (this.selectedEquipIndex == this.equipList.size() - 1) {
				this.selectedEquipIndex = 0;
			}
			break;
		case 15:
		case 16:
			// Confirm opens the item detail only when the list has items; key 17 returns to the
			// equipment page.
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
	private static void applyItemStats(Hero hero, SkillView item, int mode) {
		if (hero != null && item != null) {
			if (mode == 1) {
				hero.stats.health += item.getHealthValue();
				hero.stats.mp += item.getManaValue();
				hero.stats.speed += item.getSpeedValue();
				hero.stats.luck += item.getLuckValue();
				hero.stats.attack += item.getAttackPower();
				// Adding caps attack at attackAt(level) and defense at defenseAt(level); the other
				// stats are not capped.
				if (hero.stats.attack > hero.attackAt(hero.stats.level)) {
					hero.stats.attack = hero.attackAt(hero.stats.level);
				}

				hero.stats.defense += item.getDefensePower();
				if (hero.stats.defense > hero.defenseAt(hero.stats.level)) {
					hero.stats.defense = hero.defenseAt(hero.stats.level);
				}

				hero.stats.morale += item.getMoraleValue();
				hero.stats.wisdom += item.getWisdomValue();
			} else if (mode == 2) {
				// Removing floors each stat at 0 except wisdom, so taking off an 8 attack item
				// from a hero with 5 attack leaves 0.
				hero.stats.health -= item.getHealthValue();
				if (hero.stats.health < 0) {
					hero.stats.health = 0;
				}

				hero.stats.mp -= item.getManaValue();
				if (hero.stats.mp < 0) {
					hero.stats.mp = 0;
				}

				hero.stats.speed -= item.getSpeedValue();
				if (hero.stats.speed < 0) {
					hero.stats.speed = 0;
				}

				hero.stats.luck -= item.getLuckValue();
				if (hero.stats.luck < 0) {
					hero.stats.luck = 0;
				}

				hero.stats.attack -= item.getAttackPower();
				if (hero.stats.attack < 0) {
					hero.stats.attack = 0;
				}

				hero.stats.defense -= item.getDefensePower();
				if (hero.stats.defense < 0) {
					hero.stats.defense = 0;
				}

				hero.stats.morale -= item.getMoraleValue();
				if (hero.stats.morale < 0) {
					hero.stats.morale = 0;
				}

				hero.stats.wisdom -= item.getWisdomValue();
			}
		}

	}

	private void equipItem(int key) {
		switch (key) {
		case 16: {
			Hero hero = (Hero) this.party.elementAt(this.heroIndex);
			SkillView item;
			// Only the item level is checked against the hero level here; the bag picker also
			// checks fame.
			if ((item = (SkillView) this.equipList.elementAt(this.selectedEquipIndex)) != null
					&& item.getLevel() > hero.stats.level) {
				this.showTimedNotice("您的等级还没达到" + item.getLevel() + "等级,无法装备此物件!!!", 2000);
				screenState = 7;
				return;
			}

			if (item == null) {
				this.showTimedNotice("出错,无法装备此物件!!!", 2000);
				screenState = 7;
				return;
			}

			SkillView oldItem;
			// The slot's old item goes back to the inventory with its bonuses taken off before the
			// new one goes on.
			if ((oldItem = hero.equipped[this.selectedEquipTab]) != null) {
				applyItemStats(hero, oldItem, 2);
				Battle.getInstance().addItem(oldItem.category, oldItem.index, 1);
			}

			applyItemStats(hero, item, 1);
			hero.equipped[this.selectedEquipTab] = item;
			Battle.getInstance().removeItem(item.category, item.index, 1);
			// The cursor moves back one, not below 0, since the equipped item has left the list.
			--this.selectedEquipIndex;
			if (this.selectedEquipIndex <= 0) {
				this.selectedEquipIndex = 0;
			}

			screenState = 7;
			return;
		}
		case 17:
			// Key 17 returns to the slot item list.
			screenState = 9;
			break;
		default:
			break;
		}
	}

	private void unequipItem(int key) {
		switch (key) {
		// Case 16 has no break, so after unequipping it falls through to case 17 and also returns
		// to state 7.
		case 16: {
			Hero hero;
			SkillView item;
			if ((item = (hero = (Hero) this.party.elementAt(this.heroIndex)).equipped[this.selectedEquipTab]) != null) {
				applyItemStats(hero, item, 2);
			}

			hero.equipped[this.selectedEquipTab] = null;
			Battle.getInstance().addItem(item.category, item.index, 1);
		}
		case 17:
			screenState = 7;
			break;
		default:
			break;
		}
	}

	// An index of -1 means the category tabs have the focus instead of the list.
	private void moveBagCursor(int key) {
		switch (key) {
		// With the tabs in focus (-1), keys 11 and 12 change the tab within its bounds and reload
		// the list; in the list they move one item.
		case 11:
			if (this.bagCursor < 0) {
				if (this.bagTab > 0) {
					--this.bagTab;
				}

				Battle.getInstance();
				this.bagItems = Battle.getItemsByType(this.bagTab);
				return;
			}
			if (this.bagCursor > 0) {
				--this.bagCursor;
				return;
			}
			break;
		case 12:
			if (this.bagCursor < 0) {
				if (this.bagTab < GameData.bagTabs.length - 1) {
					++this.bagTab;
				}

				Battle.getInstance();
				this.bagItems = Battle.getItemsByType(this.bagTab);
				return;
			}
			if (this.bagCursor < this.bagItems.size() - 1) {
				++this.bagCursor;
				return;
			}
			break;
		case 13:
			// Key 13 moves up one row of 4, and from the first row it gives the focus back to the
			// tabs: cursor 2 becomes -1.
			if (this.bagCursor - 4 >= 0) {
				this.bagCursor -= 4;
				return;
			}
			this.bagCursor = -1;
			return;
		case 14:
			// Key 14 moves from the tabs to the first item, or down one row when that row has an
			// item at the same column.
			if (this.bagCursor < 0 && this.bagItems.size() > 0) {
				this.bagCursor = 0;
				return;
			}
			if (this.bagCursor + 4 <= this.bagItems.size() - 1) {
				this.bagCursor += 4;
			}
			break;
		case 15:
		case 16:
			if (this.bagItems.size() > 0 && this.bagCursor >= 0) {
				// Tab 0 gets equipActions, tab 2 gets readActions, and any other tab gets
				// useActions.
				if (this.bagTab == 0) {
					this.menuItems = GameData.equipActions;
				} else if (this.bagTab != 1 && this.bagTab == 2) {
					this.menuItems = GameData.readActions;
				} else {
					this.menuItems = GameData.useActions;
				}
				screenState = 13;
				return;
			}
			break;
		case 17:
			screenState = 4;
			this.releaseMenuImages();
			return;
		default:
			break;
		}

	}

	private void moveSkillCursor(int key) {
		switch (key) {
		case 11:
			// Skills use the same focus rule as the bag: -1 is the hero tabs, and keys 11 and 12
			// then change skillTab.
			if (this.skillCursor < 0) {
				if (this.skillTab > 0) {
					--this.skillTab;
				}

				SkillManager.getInstance();
				this.skillList = SkillManager.findByOwner(this.skillTab);
				return;
			}
			if (this.skillCursor > 0) {
				--this.skillCursor;
				return;
			}
			break;
		case 12:
			if (this.skillCursor < 0) {
				if (this.skillTab < GameData.heroNames.length - 1) {
					++this.skillTab;
				}

				SkillManager.getInstance();
				this.skillList = SkillManager.findByOwner(this.skillTab);
				return;
			}
			if (this.skillCursor < this.skillList.size() - 1) {
				++this.skillCursor;
				return;
			}
			break;
		case 13:
			// Key 13 moves up a row of 4, and from the first row it returns the focus to the tabs.
			if (this.skillCursor - 4 >= 0) {
				this.skillCursor -= 4;
				return;
			}
			this.skillCursor = -1;
			return;
		case 14:
			if (this.skillCursor < 0 && this.skillList.size() > 0) {
				this.skillCursor = 0;
				return;
			}
			if (this.skillCursor + 4 < this.skillList.size()) {
				this.skillCursor += 4;
			}
			break;
		case 15:
		case 16:
			if (this.skillList.size() > 0 && this.skillCursor >= 0) {
				// Confirm opens the skill popup over the skill page (state 15).
				this.menuItems = GameData.skillActions;
				screenState = 15;
				return;
			}
			break;
		case 17:
			screenState = 4;
			this.releaseMenuImages();
			return;
		default:
			break;
		}

	}

	/**
	 * Counts heroes with the fighting flag set, which is the flag the selection keys toggle.
	 */
	private int countSelectedHeroes() {
		int count = 0;
		int size = this.party.size();

		// Counts every party member, the leader included.
		for (int index = 0; index < size; ++index) {
			Hero hero;
			if ((hero = (Hero) this.party.elementAt(index)).fighting) {
				++count;
			}
		}

		return count;
	}

	// At most three heroes can be picked; the leader cannot be toggled.
	private void toggleHeroSelect(int key) {
		switch (key) {
		case 11:
			// Toggling is free while fewer than three are fighting. At three, a hero can only be
			// taken out. The leader is never toggled.
			if (!((Hero) this.party.elementAt(this.selectedMember)).leader && this.countSelectedHeroes() < 3) {
				((Hero) this.party.elementAt(this.selectedMember)).fighting = !((Hero) this.party
						.elementAt(this.selectedMember)).fighting;
				return;
			}
			if (!((Hero) this.party.elementAt(this.selectedMember)).leader && this.countSelectedHeroes() == 3
					&& ((Hero) this.party.elementAt(this.selectedMember)).fighting) {
				((Hero) this.party.elementAt(this.selectedMember)).fighting = !((Hero) this.party
						.elementAt(this.selectedMember)).fighting;
				return;
			}
			break;
		case 12:
			// Keys 11, 12 and 15 apply the same toggle rules.
			if (!((Hero) this.party.elementAt(this.selectedMember)).leader && this.countSelectedHeroes() < 3) {
				((Hero) this.party.elementAt(this.selectedMember)).fighting = !((Hero) this.party
						.elementAt(this.selectedMember)).fighting;
				return;
			}
			if (!((Hero) this.party.elementAt(this.selectedMember)).leader && this.countSelectedHeroes() == 3
					&& ((Hero) this.party.elementAt(this.selectedMember)).fighting) {
				((Hero) this.party.elementAt(this.selectedMember)).fighting = !((Hero) this.party
						.elementAt(this.selectedMember)).fighting;
				return;
			}
			break;
		case 13:
			// Key 13 stops at the first member, and key 14 wraps from the last.
			if (this.selectedMember > 0) {
				--this.selectedMember;
				return;
			}
			break;
		case 14:
			if (this.selectedMember < this.party.size() - 1) {
				++this.selectedMember;
				return;
			}
			if (this.selectedMember == this.party.size() - 1) {
				this.selectedMember = 0;
			}
			break;
		case 15:
			if (!((Hero) this.party.elementAt(this.selectedMember)).leader && this.countSelectedHeroes() < 3) {
				((Hero) this.party.elementAt(this.selectedMember)).fighting = !((Hero) this.party
						.elementAt(this.selectedMember)).fighting;
				return;
			}
			if (!((Hero) this.party.elementAt(this.selectedMember)).leader && this.countSelectedHeroes() == 3
					&& ((Hero) this.party.elementAt(this.selectedMember)).fighting) {
				((Hero) this.party.elementAt(this.selectedMember)).fighting = !((Hero) this.party
						.elementAt(this.selectedMember)).fighting;
				return;
			}
			break;
		case 17:
			screenState = 4;
			this.releaseMenuImages();
			return;
		default:
			break;
		}

	}

	private void moveTaskCursor(int key) {
		switch (key) {
		case 11:
			// Key 11 stops at the first category, and key 12 wraps from the last.
			if (this.taskCategory > 0) {
				--this.taskCategory;
				return;
			}
			break;
		case 12:
			if (this.taskCategory < GameData.questTabs.length - 1) {
				++this.taskCategory;
				return;
			}
			if (this.taskCategory == GameData.questTabs.length - 1) {
				this.taskCategory = 0;
				return;
			}
			break;
		case 13:
			// Key 13 stops at the first task; key 14 wraps within the current category.
			if (this.taskCursor > 0) {
				--this.taskCursor;
				return;
			}
			break;
		case 14:
			if (this.taskCursor < EntryStore.getInstance().getTasks(this.taskCategory).size() - 1) {
				++this.taskCursor;
				return;
			}
			if (this.taskCursor == EntryStore.getInstance().getTasks(this.taskCategory).size() - 1) {
				this.taskCursor = 0;
			}
			break;
		case 15:
		case 16:
			// Confirm opens the detail only if the category has tasks.
			if (EntryStore.getInstance().getTasks(this.taskCategory).size() > 0) {
				screenState = 31;
				return;
			}
			break;
		case 17:
			screenState = 4;
			this.releaseMenuImages();
			return;
		default:
			break;
		}

	}

	private void handleDialogBoxKey(int keyCode) {
		switch (this.dialogMode) {
		case 2:
			// The mall confirm (bubble mode 2) returns to the mall on 15, 16 or 17 without setting
			// anything for the script.
			if (this.bubbleMode == 2) {
				if (keyCode != 15 && keyCode != 16) {
					if (keyCode == 17) {
						screenState = 19;
						this.bubbleMode = 1;
						this.releaseDialogImages();
						return;
					}
					break;
				}
				screenState = 19;
				this.bubbleMode = 1;
				this.releaseDialogImages();
				return;
			}
			// Other yes/no bubbles set the script variable "choose" to 1 for keys 15 and 16 and to
			// 2 for key 17, then resume the script on the map.
			if (keyCode != 15 && keyCode != 16) {
				if (keyCode == 17) {
					screenState = 1;
					ScriptEngine.getInstance();
					ScriptEngine.setVariable("choose", 2);
					ScriptRunner.state = 1;
					this.releaseDialogImages();
					return;
				}
				break;
			}
			screenState = 1;
			ScriptEngine.getInstance();
			ScriptEngine.setVariable("choose", 1);
			ScriptRunner.state = 1;
			this.releaseDialogImages();
			return;
		case 5:
			// Only key 15 moves the typed dialog on.
			if (keyCode == 15) {
				// First press shows the rest of the page at once.
				if (!this.pageDone) {
					this.charOffset = this.charsOnPage;
					this.lastCharTime = 0L;
					return;
				}

				if (this.currentPage < this.lastPage) {
					++this.currentPage;
					// Page starts are 1-based line numbers, so each lookup subtracts 1. A page
					// ends on the line before the next page starts, or on dialogLineCount for the
					// last page. With starts {1,4}, dialogPageCount 2 and dialogLineCount 6, page 1
					// shows lines 1-3 and page 2 shows lines 4-6.
					this.pageLineStart = this.pageLineStarts[this.currentPage - 1];
					this.pageEndLine = this.currentPage < this.dialogPageCount
							? this.pageLineStarts[this.currentPage] - 1
							: this.dialogLineCount;
					this.pageCharStart = this.charStartIndex[this.pageLineStart - 1];
					this.pageCharEnd = this.charEndIndex[this.pageEndLine - 1];
					if (this.pageCharEnd > this.textChars.length) {
						this.pageCharEnd = this.textChars.length;
					}

					this.charsOnPage = this.pageCharEnd - this.pageCharStart;
					this.charOffset = 0;
					this.charDelay = GameData.charDelay;
					this.pageDone = false;
					return;
				}

				// Once the last page is shown, the next press moves to the next line of
				// dialogLines. After the last line it leaves to state 1.
				if (this.dialogCursor < this.dialogLines.size() - 1) {
					++this.dialogCursor;
					int headerHeight = GameData.dialogHeight;
					this.dialogMode = 5;
					this.textMaxWidth = 230;
					if (this.dialogLines != null && this.dialogLines.size() > 0
							&& this.dialogCursor <= this.dialogLines.size() - 1) {
						// A line may carry a "speaker:text" prefix.
						String line;
						Vector parts;
						// The part before the colon becomes speakerName and the last part is the
						// text. A line without a colon keeps the previous speakerName.
						if ((parts = Draw.splitByColon(line = (String) this.dialogLines.elementAt(this.dialogCursor), ':')).size() > 1) {
							this.speakerName = (String) parts.firstElement();
							this.textChars = ((String) parts.lastElement()).toCharArray();
							this.textLength = this.textChars.length;
						} else {
							this.textChars = line.toCharArray();
							this.textLength = this.textChars.length;
						}
					}

					// layoutText must run before the page arrays are read below, because it
					// refills pageLineStarts, dialogPageCount and the char indices.
					this.layoutText(Scene.font, 2, 230, headerHeight);
					this.currentPage = 1;
					// lastPage holds the page count of the current line, and is compared with
					// currentPage on later presses.
					this.lastPage = this.dialogPageCount;
					this.pageLineStart = this.pageLineStarts[this.currentPage - 1];
					this.pageEndLine = this.currentPage < this.dialogPageCount
							? this.pageLineStarts[this.currentPage] - 1
							: this.dialogLineCount;
					this.pageCharStart = this.charStartIndex[this.pageLineStart - 1];
					this.pageCharEnd = this.charEndIndex[this.pageEndLine - 1];
					if (this.pageCharEnd > this.textChars.length) {
						this.pageCharEnd = this.textChars.length;
					}

					this.charsOnPage = this.pageCharEnd - this.pageCharStart;
					this.charOffset = 0;
					this.charDelay = GameData.charDelay;
					this.pageDone = false;
					return;
				}

				ScriptRunner.state = 1;
				screenState = 1;
				this.releaseDialogImages();
				return;
			}
			break;
		case 7:
			// Key 15 closes the timed bubble early, as the timeout would.
			if (keyCode == 15) {
				screenState = 1;
				this.bubbleStartTime = 0L;
				ScriptRunner.state = 1;
				this.releaseDialogImages();
			}
			break;
		default:
			break;
		}
	}

	public final boolean updateEvents() {
			if (ScriptRunner.state == 1) {// 处理跳转事件
				// The jump is held back for as many frames as sleepFrames holds;
				// ScriptRunner.advance runs on the first frame after it reaches 0.
				if (this.sleepFrames > 0) {
					this.sleepFrames--;// 正等待
					if (sleepFrames <= 0)
						sleepFrames = 0;
				} else
					ScriptRunner.advance();// 等待跳转
			} else {
				switch (screenState) {
				// Back on the map, the finished battle scene and the loading image are dropped.
				case 1:// 移动状态
					if (this.scene != null) {
						this.scene = null;
					}
					if (loadingImage != null
							&& screenState != 30 && screenState != 21) {
						this.loadingImage = null;
					}
					break;
				case 17:// 战斗状态
					// updateEvents only advances the scene's battle check here, so a battle ends only on
					// a frame where screenState is 17.
					if (this.scene != null) { // 战斗状态
						this.scene.checkBattleEnd();
					}
					break;
				}
			}
		return false;
	}

	//查找当前地图中是否存在该名称实体
	public static Actor findEntry(String name) {
		// Returns the first actor whose name equals the given name; a null or empty name gives
		// null.
		if (name == null || name.equals(""))
			return null;
		int count = mapActors.size();
		for (int i = 0; i < count; i++) {
			if (name.equals(((Actor) mapActors.elementAt(i)).name))
				return ((Actor) mapActors.elementAt(i));
		}
		return null;
	}

	//查询当前地图中所有可见实体（非-1和非周瑜）
	private static Vector visibleEntries() {
		// Builds the actor list serialize writes: it skips kind -1 and the hero's own entry, and
		// unnamed actors unless they are category 2 or 3.
		Vector result = new Vector();
		Actor actor;
		int count = mapActors.size();
		for (int i = 0; i < count; ++i) {
			actor = ((Actor) mapActors.elementAt(i));
			if (actor.kind == -1 || actor.name.equals("周瑜"))// 若不显示，或者是主角，则跳过
				continue;
			if (actor.name.equals("") && actor.category != 2 && actor.category != 3)// 若无名且不是宝箱或鬼火，则跳过
				continue;
			result.addElement(actor);
		}
		return result;
	}

	//移动当前地图所有实体
	public final boolean moveEntities() {
			switch (GameScreen.screenState) {// 根据状态作用于不同的事件
			
			case 1:// 移动状态
				// Moves the scripted actor one step, then re-centres the camera, which follows the
				// hero, not the moving actor.
				if (npcMoveDistance > 0 && movingNpc != null) {// 对象移动
					movingNpc.facing = npcMoveDirection;
					switch (npcMoveDirection) {
					case 0:
						movingNpc.y += npcMoveStep;
						break;
					case 1:
						movingNpc.y -= npcMoveStep;
						break;
					case 2:
						movingNpc.x -= npcMoveStep;
						break;
					case 3:
						movingNpc.x += npcMoveStep;
						break;
					}
					
					npcMoveDistance -= npcMoveStep;
					
					//镜头处理
					centerCamera();
					
					if (npcMoveDistance <= 0) {
						// Facing + 4 marks the end of the move, and ScriptRunner.state 1 hands
						// control back to the jump logic in updateEvents.
						movingNpc.facing = npcMoveDirection + 4;
						npcMoveDistance = 0;
						ScriptRunner.state = 1;
					}
				}
				// Camera pans run after the actor step and so override centerCamera's result on
				// the same frame.
				if (cameraDistance > 0) {// 镜头移动
					
					//镜头移动
					switch (cameraDirection) {
					case 0:
						ZhouYuMID.map.cameraY += cameraStep;
						break;
					
					case 1:
						ZhouYuMID.map.cameraY -= cameraStep;
						break;
					
					case 2:
						ZhouYuMID.map.cameraX -= cameraStep;
						break;
					
					case 3:
						ZhouYuMID.map.cameraX += cameraStep;
						break;
					
					}
					
					cameraDistance -= cameraStep;
					if (cameraDistance <= 0) {
						cameraDistance = 0;
						ScriptRunner.state = 1;
					}
				}
			
				Actor actor;
				int cx,cy,cxr,cyr,cw,ch;
				// 处理Actor的随机移动
				for (int i = 0; i < mapActors.size(); i++) {//用随机移动方向来决策实体移动方向
					actor = ((Actor) mapActors.elementAt(i));
					// Actors of kind 0 or with a zero-sized bound box stay still.
					if (actor.kind == 0 || actor.boundHeight == 0 || actor.boundWidth == 0)// 没有移动范围的不移动
						continue;
					
					cx = actor.x;
					cy = actor.y;
					
					switch (actor.facing) {
					case 0:
						cy += this.wanderStep  ;
						break;
					case 1:
						cy -= this.wanderStep;
						break;
					case 2:
						cx -= this.wanderStep;
						break;
					case 3:
						cx += this.wanderStep;
						break;
					}
					
					cxr = actor.spawnX;
					cyr = actor.spawnY;
					cw = actor.boundWidth;
					ch = actor.boundHeight;
					
					boolean movable = true;
					
					// An actor must stay inside its spawn box: spawn x 100 with boundWidth 40
					// allows x 100 to 140.
					if (cx < cxr || cx > cxr + cw
							|| cy < cyr || cy > cyr + ch) {//超边界设定
						movable = false;// 超出边界
					}
					
					if (movable) {
						if (isWalkable(cx, cy)) {//实体位置可以行走
							actor.y = cy;
							actor.x = cx;
							mapActors.setElementAt(actor, i);
						} else {//不可行走，则重新选择方向移动
							// A blocked step or one leaving the box turns the actor to a random
							// new direction; it moves again next frame.
							actor.facing = (Draw.randomInt(4) + 4) % 4;
						}
					} else {//出边界后，则重新选择方向移动
						actor.facing = (Draw.randomInt(4) + 4) % 4;
					}
				}
				// Sorting after the moves keeps the draw order in step with the new y values.
				sortEntries();//按照Y轴排序，越靠迎面越优先
				break;
				
			case 17:// 战斗状态
				if (this.scene != null) {
										
				}
				break;
			}
		return false;
	}

	// 加载地图事件集
	public static boolean loadMap(String fileName, String objectsPath) {
		// The hint text at the bottom of the map shows the map file's bare name.
		mapName = GameData.bareName(fileName);
		mapActors = null;
		// The old actors are dropped; loadObjects and the hero append below, and deserialize
		// appends saved actors after that.
		mapActors = new Vector();
		if (ZhouYuMID.map != null) {
			ZhouYuMID.map.unload();
			ZhouYuMID.map = null;
		}
		ZhouYuMID.map = new DataStore();
		try {
			// A failure here is only printed, and the method still returns true.
			ZhouYuMID.map.loadMap(fileName);
			ZhouYuMID.map.loadObjectFile(objectsPath);
			ZhouYuMID.map.loadObjects();
			
			// The hero is added only if the map objects did not already include it.
			if (ZhouYuMID.hero != null && !mapActors.contains(ZhouYuMID.hero))// 地图上不存在则加入Hero
				mapActors.addElement(ZhouYuMID.hero);
									
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		sortEntries();//按照Y轴排序，越靠迎面越优先
		return true;// 地图载入结束
	}

	//新增宝箱
	public static void addTreasureBox(String name, int x, int y, int facing, int enemyId) {
		if (openedChests == null)
			openedChests = new Vector();
		
		Actor box = new Actor();
		box.name = name;// 名称

		// A chest already opened starts in frame facing + 4 when that stays below 8, so facing 1
		// becomes 5.
		if (openedChests.contains(name) && facing + 4 < 8) {// 宝箱已开状态
			box.facing = facing + 4;
		} else {
			box.facing = facing;// 原方向
		}

		box.spawnX = x;
		box.x = x;
		box.spawnY = y;
		box.y = y;

		// Category 2 makes it a chest for handleMapKey, isWalkable and findOverlappingSprite,
		// which use the lower half of its 20 by 32 box.
		box.category = 2;
		box.kind = -3;
		box.lootEnemyId = enemyId;
		box.index = mapActors.size();
		box.animPath = "/map/baoxiang.ani";
		box.width = 20;
		box.height = 32;
		mapActors.addElement(box);
	}

	//新增鬼火
	public static void addGhostFire(String name, int facing,int x, int y, int boundWidth, int boundHeight, String animPath, String caption) {
				
		Actor fire;
		fire = findEntry(name);// 查找同名的Actor对象
		// An actor with this name already on the map is left as it is.
		if (fire == null) {
			fire = new Actor();
			fire.name = name;// 名称
			fire.facing = facing;// 方向
			
			if (animPath == null || animPath.endsWith("")) {// 默认为鬼火
				fire.animPath = "/map/" + "guihuo.ani";// 动画装入
			}
			
			if (caption != null && !caption.equals("")) {// 新增caption项目
				fire.caption = caption;
			}
						
			fire.spawnX = x;
			fire.x = x;
			fire.spawnY = y;
			fire.y = y;
						
			fire.boundWidth = boundWidth;
			fire.boundHeight = boundHeight;
			
			// Category 3 never blocks in isWalkable but starts a battle in handleTileTouch; the
			// box is 50 by 70 px.
			fire.kind = -2;
			fire.index = mapActors.size();
			fire.category = 3;// 状态分组
	        fire.width = 50;
		    fire.height = 70;
			mapActors.addElement(fire);
		}
	}

	// 新增一个事件新的Actor对象
	public static void addEntry(String name, int facing, String path, int x, int y, int boundWidth, int boundHeight, String line1, String line2, String caption) {
		Actor actor = new Actor();// 插入新的Actor对象			
		actor.name = name;// 名称
		actor.facing = facing;// 方向
		actor.animPath = path;// 动画路径
		
		actor.spawnX = x;
		actor.x = x;
		actor.spawnY = y;
		actor.y = y;

		actor.kind = -2;		
		if (caption != null && !caption.equals("")) {// 新增caption项目
			actor.caption = caption;
		}
		
		actor.boundWidth = boundWidth;
		actor.boundHeight = boundHeight;
					
		// Category 0 actors block, talk with their texts and may wander inside their bound box.
		actor.category = 0;// 状态分组
		if (line1 != null && !line1.equals("")) {// 添加对话文本
			actor.texts.addElement(line1);
		}
		if (line2 != null && !line2.equals("")) {// 添加对话文本
			actor.texts.addElement(line2);
		}
		actor.index = mapActors.size();
		
		int width = 0, height = 0;
		// 取角色帧的宽和高
		if (!actor.name.equals("")) {// 自定名称
			width = Draw.parseIntOr(
					GameData.heroRowByName(actor.name)[2],
					22);// Actor宽度
			height = Draw.parseIntOr(
					GameData.heroRowByName(actor.name)[3],
					48);// Actor高度;
		} else {
			if (actor.index > 0) {
				width = Draw.parseIntOr(
						GameData.heroRow(actor.index)[2],
						22);// Actor宽度
				height = Draw.parseIntOr(
						GameData.heroRow(actor.index)[3],
						48);// Actor高度
			}
		}		
		actor.width = width;// 宽
		actor.height = height;// 高
		mapActors.addElement(actor);
	}

	// 新增一个无名的Actor
	public static void addEffect(int kind, int x, int y,
			int facing, int index, String path) {

		Actor eff = new Actor();
		eff.kind = kind;
		eff.x = x;
		eff.y = y;

		eff.facing = facing;
		// A negative index gets 256 added, so -3 becomes 253.
		if (index < 0)
			eff.index = index + 256;
		else
			eff.index = index;

		eff.name = "";
		eff.animPath = path;
		int width = 0, height = 0;
		// Size comes from the hero table row for the index; index 0 leaves the size at 0 by 0.
		if (eff.index > 0) {
			width = Draw.parseIntOr(
					GameData.heroRow(eff.index)[2],
					22);// Actor宽度
			height = Draw.parseIntOr(
					GameData.heroRow(eff.index)[3],
					48);// Actor高度
		} else if (!eff.name.equals("")) {
			width = Draw.parseIntOr(
					GameData.heroRowByName(eff.name)[2],
					22);// Actor宽度
			height = Draw.parseIntOr(
					GameData.heroRowByName(eff.name)[3],
					48);// Actor高度;
		}
		eff.width = width;// 宽
		eff.height = height;// 高
		mapActors.addElement(eff);
	}

	// 按照Y坐标来排列地图的次序
	private static void sortEntries() {
		Actor current, other, temp;
		// For each position, any later actor with a smaller y, or the same y and smaller x, is
		// swapped in. The inner loop stops at the first kind-0 actor and skips off-screen actors
		// unless they are kind -1, so only actors near the view are reordered.
		for (int i = 0; i < mapActors.size(); i++) {
			current = ((Actor) mapActors.elementAt(i));
			for (int j = i + 1; j < mapActors.size(); j++) {
				other = (Actor) mapActors.elementAt(j);
				if (other.kind == 0)//到达kind为0的实体则停止
					break;
				if (isOffScreen(other.x, other.y) && other.kind != -1)// 不可视的做下一个对象处理
					continue;
				if (other.y < current.y) {
					temp = current;
					current = other;
					mapActors.setElementAt(temp, j);
					mapActors.setElementAt(current, i);
				} else if (other.y == current.y) {
					if (other.x < current.x) {
						temp = current;
						current = other;
						mapActors.setElementAt(temp, j);
						mapActors.setElementAt(current, i);
					}
				}
			}
		}
	}

	//删除Actor
	public static void removeEntry(String name) {
		// Removes only the first actor with that name.
		Actor eff = findEntry(name);
		if (eff != null) {
			mapActors.removeElement(eff);
		}
	}

	//显示地图上的动画、宝箱和人物
	 private void drawEntries(Graphics g) {
			int size = mapActors.size();
			int kind;			
			Actor actor;
			Actor eff;
			for (int i = 0; i < size; i++) {
				actor = ((Actor) mapActors.elementAt(i));
				kind = actor.kind;
				// The walk stops at the first kind-0 actor, so actors after one are never drawn.
				if (kind == 0)// 到达kind为0的实体则停止
					break;
				if (isOffScreen(actor.x, actor.y) && kind != -1)// 不可视的做下一个对象处理
				{
					continue;
				}
								
				SpriteMap sprite;
				// Animations are cached in DataStore.mapCache by path; the first use loads the
				// file with SpriteMap.forceReload set.
				if ((sprite = (SpriteMap) DataStore.mapCache.get(actor.animPath)) == null) {// 获得动画
					sprite = new SpriteMap(true);
					SpriteMap.forceReload = true;
					try {
						sprite.loadMap(actor.animPath);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					DataStore.mapCache.put(actor.animPath, sprite);// 放入缓存
				}
				
				sprite.setPosition(actor.x, actor.y);
				sprite.setAnimation(actor.facing);// 设置朝向
				sprite.setOffsetAndStep(ZhouYuMID.map.cameraX, ZhouYuMID.map.cameraY);
				sprite.draw(g);// 画
				
				// An effectId other than -1 draws the shared emoticon animation above the actor's
				// head.
				if(actor.effectId != -1){// 在实体头顶显示标记
					eff = actor;
					Draw.resetClip();
					if (instance.emoticonAnimation == null) {
						instance.emoticonAnimation = new SpriteMap(true);
						SpriteMap.forceReload = true;
						instance.emoticonAnimation.loadMap(GameData.emoticonPath);
					}
					instance.emoticonAnimation.setPosition(eff.x, eff.y - eff.height);
					instance.emoticonAnimation.setAnimation(eff.effectId);
					instance.emoticonAnimation.setOffsetAndStep(ZhouYuMID.map.cameraX, ZhouYuMID.map.cameraY);
					instance.emoticonAnimation.draw(g);
				}
			}
	 }

	// 判断是否在地图和屏幕外
	private static boolean isOffScreen(int x, int y) {
		// The margins are 80 px left and right, 5 px above and 100 px below the 240 by 320 view;
		// with cameraX 0, x from -80 to 400 counts as on screen.
		if (x < ZhouYuMID.map.cameraX - 80
				|| x > ZhouYuMID.map.cameraX + 240
						+ 80
				|| y < ZhouYuMID.map.cameraY -  5
				|| y > ZhouYuMID.map.cameraY + 320
						+ 100) {
			return true;
		} else {
			return false;
		}
	}

	//镜头处理
	public static void centerCamera() {
		int heroX = ZhouYuMID.hero.x;
		int heroY = ZhouYuMID.hero.y;
		int mapWidth = ZhouYuMID.map.mapWidth;
		int mapHeight = ZhouYuMID.map.mapHeight;

		// The camera follows on an axis only when the map is larger than the screen there, and
		// keeps the hero centred within the map edges. With mapWidth 480: heroX 300 gives cameraX
		// 180, and heroX 400 gives 240.
		if ( mapWidth > 240) {// 地图宽于屏幕时镜头跟随
			if (heroX < 120) {// 精灵位置在屏幕一半内，镜头固定
				ZhouYuMID.map.cameraX = 0;
			} else if (heroX + 120 > mapWidth) {// 镜头固定在最大位置
				ZhouYuMID.map.cameraX = mapWidth
						- 240;
			} else {
				ZhouYuMID.map.cameraX = heroX - 120;
			}
		}
		if (mapHeight > 320) {
			if (heroY < 160) {
				ZhouYuMID.map.cameraY = 0;
			} else if (heroY + 160 > ZhouYuMID.map.mapHeight) {
				ZhouYuMID.map.cameraY = ZhouYuMID.map.mapHeight
						- 320;
			} else {
				ZhouYuMID.map.cameraY = heroY - 160;
			}
		}
	}

	//显示多词对话
	public final void showDialog(Vector lines, int jumpPos, int moveStep,int pageHeight, int mapX, int mapY, String name, String image) {
		
	    this.dialogMode = 5;
		this.dialogCursor = 0;
		this.textMaxWidth = 230;// 对话文本最大宽度
		
		// An empty vector of lines keeps the previous dialogLines, so the last dialog is shown again.
		if (lines.size() > 0) {
				this.dialogLines = lines;
		}
		String speaker = name;
		// Only the first line is prepared here; handleDialogBoxKey prepares later lines as the
		// player moves on.
		int i = 0;
		
		if (this.dialogLines != null && this.dialogLines.size() > 0 && i <= this.dialogLines.size() - 1) {
			// 按说话人名选择头像
			if (speaker.equals("周瑜")) {
				this.speakerImage = Draw.loadCachedImage("/ui/head01.png");
			} else if (speaker.equals("孙策")) {
				this.speakerImage = Draw.loadCachedImage("/ui/head02.png");
			} else if (speaker.equals("乔霜")) {
				this.speakerImage = Draw.loadCachedImage("/ui/head03.png");
			} else if (speaker.equals("乔莹")) {
				this.speakerImage = Draw.loadCachedImage("/ui/head04.png");
			}
			else {
				this.speakerImage = null;
			}
			
			// 取出对话语句，"人名:文本"时拆出人名
			String line = (String) this.dialogLines.elementAt(i);
			Vector arr = Draw.splitByColon(line, ':');
			if (arr.size() > 1) {
				this.speakerName = (String) arr.firstElement();
				this.textChars =((String) arr.lastElement()).toCharArray();
				// 每句对话字符长度
				this.textLength = this.textChars.length;
			} else {
				this.speakerName = speaker;
				this.textChars = line.toCharArray();
				// 每句对话字符长度
				this.textLength = this.textChars.length;
			}
		}
		
		// 文字排版
		layoutText(Scene.font, 2, 230, pageHeight);
		
		// 定位第一页文本
		this.currentPage = 1;
		this.lastPage = this.dialogPageCount;
		this.pageLineStart = this.pageLineStarts[currentPage - 1] ;
		this.pageEndLine = (currentPage < this.dialogPageCount) ? (this.pageLineStarts[currentPage] - 1) : this.dialogLineCount;
		// 刷新每页文本的起始字符位置
		this.pageCharStart = this.charStartIndex[this.pageLineStart - 1];

		this.pageCharEnd = this.charEndIndex[this.pageEndLine - 1];
		if (this.pageCharEnd > this.textChars.length)
			this.pageCharEnd = this.textChars.length;
		this.charsOnPage = this.pageCharEnd - this.pageCharStart;
		this.charOffset = 0;// 对话起始字符位
		this.charDelay = GameData.charDelay;
		this.pageDone = false;
	}

	public final void showBubble(String text,int mode) {
		if (text.equals(""))
			return;
		
		this.bubbleMode = mode;
		
		// Width is the text width plus two wide glyphs, capped at 200. The text wraps two glyphs
		// narrower, and 10 px are added for the frame: 120 px of text with 12 px glyphs gives 144,
		// wraps at 120, and draws a 154 px box.
		this.boxWidth = (Scene.font
				.stringWidth(text) + Scene.font
				.stringWidth("草") * 2);
		if (this.boxWidth > 200) {
			this.boxWidth = 200;
		}
		
		if (this.boxWidth >= 240) {// 超出最大
			this.boxWidth = 240 - Scene.font.stringWidth("草") * 3;
		}
		
		// 自动分行
		this.bubbleLines = Draw.wrapText(text, '\n', 
				this.boxWidth - Scene.font.stringWidth("草") * 2);

		// 多加宽度
		this.boxWidth += 10;
		// 高度
		this.boxHeight = this.bubbleLines.size() * Scene.font.getHeight() + 20;
		// 按钮
		this.yesLabel = "是";
		this.noLabel = "否";
			
		GameScreen.screenState = 2;// 气泡状态
		this.dialogMode = 2;
	}

	public final void showTimedBubble(String text, int duration) {
		if (text.equals(""))
			return;
		
		boxWidth = Scene.font.stringWidth(text) + Scene.font.stringWidth("草") * 2;
		if (boxWidth > 200) {
			boxWidth = 200;
		}
		
		if (boxWidth >= 240) {// 超出最大
			boxWidth = 240 - Scene.font.stringWidth("草") * 3;
		}
		
		bubbleLines = Draw.wrapText(text, '\n', boxWidth - Scene.font.stringWidth("草") * 2);
		// 多加宽度
		boxWidth += 10;
		// 高度
		boxHeight = bubbleLines.size() * Scene.font.getHeight() + 20;
		
		// A duration of 0 or less keeps the previous bubbleDuration.
		if (duration > 0)// 指定时长时才替换
			bubbleDuration = duration;

		// The timer starts now; drawDialogBox closes the bubble once it runs out.
		bubbleStartTime = System.currentTimeMillis();
		screenState = 2;
		dialogMode = 7;
	}

	public final void showTimedNotice(String text, int duration) {// 定时提示
        // Sized the same way as the bubbles: text width plus two glyphs, capped at 200, plus 10
        // after wrapping.
        this.noticeWidth = Scene.font
                .stringWidth(text) + Scene.font
                .stringWidth("草") * 2;
        if (this.noticeWidth > 200) {
            this.noticeWidth = 200;
        }
        if (this.noticeWidth >= 240) {// 超出最大
            this.noticeWidth = 240 - Scene.font.stringWidth("草") * 3;
        }
        // 自动分行
        this.noticeLines = Draw.wrapText(text, '\n', 
        		this.noticeWidth - Scene.font.stringWidth("草") * 2);

        this.noticeWidth += 10;
        // Notices always last 2000 ms from the moment this is called, whatever duration asks.
        this.noticeDuration = 2000;

        this.noticeStartTime = System.currentTimeMillis();
    }

	//逐字打印多词对话文本
	private void drawTypewriterText(int dialogWidth, int textTop) {
		if (this.textChars == null) {
			return;
		}
		int textY = textTop;
		// One more character appears each time charDelay milliseconds pass; pageDone is set one
		// interval after the last character is shown.
		if (System.currentTimeMillis() - this.lastCharTime > this.charDelay) {
			if (this.charOffset < this.charsOnPage) {
				this.charOffset++;// 偏移量增加
			} else {// 本页移完，等待跳转
				this.pageDone = true;
			}
			this.lastCharTime = System.currentTimeMillis();
		}
		Draw.canvasGraphics.setColor(0xffffff);

		char[] chars;
		// 已显示的字符
		chars = new char[this.charOffset];
		System.arraycopy(this.textChars, this.pageCharStart, chars, 0, this.charOffset);
		// 按最大宽度自动分行
		int charsWidth = GameData.maxMorale * Scene.font.stringWidth("火");//字符
		int textWidth = charsWidth > this.textMaxWidth ? this.textMaxWidth : charsWidth;
		Vector lines = Draw.wrapChars(chars, textWidth);
		
		// 输出
		for (int i = 0; i < lines.size(); i++) {
			Draw.canvasGraphics.drawChars(
					(char[]) lines.elementAt(i), 0,
					((char[]) lines.elementAt(i)).length,
					5, textY + i * this.lineHeight, Graphics.TOP | Graphics.LEFT);
		}
	}

	// 将对话文本分行分页，记录每行起止字符和每页起始行
	private final void layoutText(Font font, int marginLeft, int maxWidth, int pageHeight) {
		  if (this.textChars == null)
	            return;
	         
	        // The line width is the smaller of maxWidth and GameData.maxMorale wide glyphs.
	        if (maxWidth < GameData.maxMorale * Scene.font
					.stringWidth("火")) {
				this.lineWidth = maxWidth;
	        }
	        else {
	        	this.lineWidth = GameData.maxMorale * Scene.font
	                .stringWidth("火");
			}
	        this.pageHeight = pageHeight;
	       
	        char[] chars = this.textChars;
	      
			// The buffers hold up to 100 lines and 30 pages, so one dialog line must fit within
			// those limits.
			int[] arrCharStart = new int[100];// 每行起始字符
			int[] arrCharEnd = new int[100];// 每行结束字符
			int[] arrPageStart = new int[30];// 每页对话起始行
			int[] arrLineSize = new int[100];

			int lineNumber = 0;// 实际总行数
			int pageTotal = 0;// 页数
			int charIndex = 0;// 当前字符位置
			// Starting at pageHeight forces a new page before the first line.
			int currentPixel = this.pageHeight;// 本页已占像素
			byte lineFullFlag = 0;// 本页已满的标志
			while (charIndex < this.textLength) {// 从头取出所有文字
				if (currentPixel >= this.pageHeight) {
					lineFullFlag = 1;
				}
				if (lineFullFlag == 1) {// 新页开头
					arrPageStart[pageTotal++] = lineNumber + 1;
					currentPixel = this.lineHeight;
					lineFullFlag = 0;
				}
				
				arrCharStart[lineNumber++] = charIndex;// 该行的起始字符

				// 累加字符宽度直到超出行宽
				int lineWidthSum = font.charWidth(chars[charIndex]);
	            // Widths are summed until they reach lineWidth, so a line ends at the first
	            // character that makes it full.
	            while(lineWidthSum < this.lineWidth && charIndex < this.textLength){
		            charIndex++;
		            lineWidthSum += font.charWidth(chars[(charIndex < this.textLength) ? charIndex
								: (this.textLength - 1)]);
	            } 
	            
				// Ends are exclusive: the character that filled the line starts the next one, so a
				// page's length is pageCharEnd - pageCharStart.
				arrCharEnd[lineNumber - 1] = charIndex;
				
				currentPixel += this.lineHeight;
			}
						
			this.charStartIndex = new int[lineNumber];
			System.arraycopy(arrCharStart, 0, this.charStartIndex, 0,
					lineNumber);
			this.charEndIndex = new int[lineNumber];
			System.arraycopy(arrCharEnd, 0, this.charEndIndex, 0, lineNumber);
			this.pageLineStarts = new int[pageTotal];
			System.arraycopy(arrPageStart, 0, this.pageLineStarts, 0,
					pageTotal);
			this.heights = new int[0];
			System.arraycopy(arrLineSize, 0, this.heights, 0, 0);

			this.dialogLineCount = lineNumber;
			this.dialogPageCount= pageTotal;
	}

	//查询可选择的人物
	public final Vector getSelectableActors() {
		Vector vector = new Vector();
		Hero actor;
		int size = this.party.size();
		for (int i = 0; i < size; i++) {
			actor = (Hero) this.party.elementAt(i);
			// Actors marked leader or fighting are returned, in list order.
			if (actor.leader)
				vector.addElement(actor);
			else if (actor.fighting)
				vector.addElement(actor);
		}
		return vector;
	}

    public final void setPartyHero(int heroId, boolean locked) {
        Hero hero;
        if ((hero = this.findPartyHero(heroId)) == null) {
            (hero = new Hero(heroId)).fighting = locked;
            hero.stats.gold = ZhouYuMID.hero.stats.gold;
            this.party.addElement(hero);
        } else {
            hero.fighting = locked;
            this.replacePartyHero(hero);
        }
    }

    public final void removeFromParty(int heroId) {
        Hero hero;
        if ((hero = this.findPartyHero(heroId)) != null) {
            // heroIndex goes back to 0 so it cannot point past the end of the smaller party.
            this.party.removeElement(hero);
            this.heroIndex = 0;
        }
    }

    private Hero findPartyHero(int heroId) {
        int count = this.party.size();

        for (int i = 0; i < count; ++i) {
            Hero hero;
            // Returns the first member with the given index, or null.
            if ((hero = (Hero) this.party.elementAt(i)).index == heroId) {
                return hero;
            }
        }

        return null;
    }

    public static final void drawClipped(Graphics g, Image img, int imgX, int imgY, int width, int height, int drawLeft, int drawTop) {
        // Shows the width by height part of img that starts at (imgX, imgY) at (drawLeft,
        // drawTop), by clipping there and drawing the whole image shifted back. The clip stays set
        // for the caller.
        g.setClip(drawLeft, drawTop, width, height);
        g.drawImage(
                img,
                drawLeft - imgX,
                drawTop - imgY,
                Graphics.LEFT | Graphics.TOP
        );
    }

    public final void startLoad(String url) {
        // Once activated, scripts calling this do nothing and the game keeps running.
        if (this.activated) {
            return;
        }
        this.contentLoaded = false;
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("\u5c11\u5e74\u98ce\u6d41\u5468\u745c\u4f20,\u6b63\u5f0f\u7248\u6fc0\u6d3b5\u5143,\u4e00\u6b21\u6fc0\u6d3b\u7ec8\u8eab\u4f7f\u7528,\u9700\u8981\u4f7f\u7528CMWAP\u8054\u7f51,\u5982\u60a8\u66fe\u6fc0\u6d3b\u8fc7\u672c\u6e38\u620f\u5219\u6b64\u6b21\u6fc0\u6d3b\u4e0d\u6263\u8d39\u3002");
        // Wraps the intro text for state 37 and pages it at 258 / lineHeight lines per page.
        this.enemyList = Draw.wrapText(buffer.toString(), '\n', (GameData.maxMorale - 2) * font.stringWidth("\u706b") - GameData.maxSkillSlots);
        this.linesPerPage = 258 / GameData.lineHeight;
        this.pageCount = this.enemyList.size() / this.linesPerPage + (this.enemyList.size() % this.linesPerPage > 0 ? 1 : 0);
        this.pageNumber = 1;
        this.statusText = url + ZhouYuMID.urlSuffix;
        // The worker and request are built now, but the request is only queued by the second key
        // 16 press in handleDialogKey.
        this.contentView = new HttpWorker(this);
        this.contentView.setProxyEnabled(true);
        this.request = new HttpRequest(this.statusText, 0);
        this.request.setHeader("Content-Type", "text/plain; charset=UTF8");
        // State 37 with ScriptRunner.state 2 pauses the script until the player leaves the dialog.
        screenState = 37;
        ScriptRunner.state = 2;
    }

    public final void onResponse(int code, String response) {
        // the status code follows the "status" key in the response
        if (code != -1 && (this.pendingAction = response.indexOf("status")) != -1) {
            // The code is read from 7 characters after the start of "status" (the word and one
            // separator) to the end, trimmed.
            this.inputBuffer = response.substring(this.pendingAction + 7).trim();
            // Reply code 1300 sets flagA and 1301 sets activated, both showing the success screen;
            // 1832 sets businessFailed and shows the failure screen; any other code, a code of -1
            // or a reply without "status" also shows the failure screen.
            if (this.inputBuffer.equals("1300")) {
                this.flagA = true;
                this.currentIndex = 2;
                return;
            }

            if (this.inputBuffer.equals("1301")) {
                // activated is only written to storage when the player confirms the success
                // screen.
                this.activated = true;
                this.currentIndex = 2;
                return;
            }

            if (!this.inputBuffer.equals("1832")) {
                this.currentIndex = 3;
                return;
            }

            this.businessFailed = true;
        }

        this.currentIndex = 3;
    }

    private byte[] serialize() {
        byte[] data = null;

        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(byteStream)).writeInt(this.party.size());
            int count = this.party.size();

            int i;
            for (i = 0; i < count; ++i) {
                Hero hero = (Hero) this.party.elementAt(i);
                out.writeInt(hero.index);
                out.writeInt(hero.stats.level);
                out.writeInt(hero.stats.exp);
                out.writeInt(hero.stats.crit);
                out.writeInt(hero.stats.gold);
                out.writeInt(hero.stats.speed);
                out.writeInt(hero.stats.mp);
                out.writeInt(hero.stats.health);
                out.writeInt(hero.stats.wisdom);
                out.writeInt(hero.stats.morale);
                out.writeInt(hero.stats.luck);
                out.writeInt(hero.stats.dodge);
                out.writeInt(hero.stats.fame);
                out.writeInt(hero.stats.attack);
                out.writeInt(hero.stats.defense);
                out.writeInt(hero.levelExperience);
                out.writeInt(hero.nextExperience);
                out.writeInt(hero.levelAttack);
                out.writeInt(hero.levelDefense);
                out.writeInt(hero.levelHealth);
                out.writeInt(hero.levelLuck);
                out.writeInt(hero.levelMana);
                out.writeInt(hero.levelSpeed);
                out.writeInt(hero.levelDodge);
                out.writeInt(hero.levelMorale);
                out.writeInt(hero.nextAttack);
                out.writeInt(hero.nextDefense);
                out.writeInt(hero.nextHealth);
                out.writeInt(hero.nextLuck);
                out.writeInt(hero.nextMana);
                out.writeInt(hero.nextSpeed);
                out.writeInt(hero.nextDodge);
                out.writeInt(hero.nextMorale);

                for (int s = 0; s < hero.equipped.length; ++s) {
                    if (hero.equipped[s] == null) {
                        // An empty slot is written as the pair -1, -1, which deserialize turns
                        // back into null.
                        out.writeInt(-1);
                        out.writeInt(-1);
                    } else {
                        out.writeInt(hero.equipped[s].index);
                        out.writeInt(hero.equipped[s].category);
                    }
                }

                out.writeBoolean(hero.fighting);
                // Where the hero stands, for loadData's placeActor, which takes a direction 0 to 3.
                out.writeInt(hero.x);
                out.writeInt(hero.y);
                out.writeInt(hero.facing % 4);
            }

            // After the heroes come the opened chest names, the battle backdrops, the visible
            // actors, the enemy ids, the enemy levels and the sound settings.
            out.writeInt(openedChests.size());
            count = openedChests.size();

            for (i = 0; i < count; ++i) {
                out.writeUTF((String) openedChests.elementAt(i));
            }

            out.writeInt(battleBackdrops.size());

            for (i = 0; i < battleBackdrops.size(); ++i) {
                out.writeUTF((String) battleBackdrops.elementAt(i));
            }

            // Only visibleEntries is saved, so hidden actors and the hero's own entry are not
            // written.
            Vector entries = visibleEntries();
            out.writeInt(entries.size());

            for (i = 0; i < entries.size(); ++i) {
                Actor actor = (Actor) entries.elementAt(i);
                out.writeUTF(actor.name);
                out.writeInt(actor.facing);
                out.writeInt(actor.x);
                out.writeInt(actor.y);
                out.writeInt(actor.boundWidth);
                out.writeInt(actor.boundHeight);
                out.writeInt(actor.category);
                out.writeInt(actor.lootEnemyId);
                // Actor leaves animPath and caption null unless they are set; null is written as "",
                // which the reader takes for no caption.
                out.writeUTF(actor.animPath == null ? "" : actor.animPath);
                out.writeUTF(actor.caption == null ? "" : actor.caption);
                out.writeInt(actor.texts.size());

                for (int k = 0; k < actor.texts.size(); ++k) {
                    out.writeUTF((String) actor.texts.elementAt(k));
                }
            }

            out.writeInt(mapEnemyIds.size());

            for (i = 0; i < mapEnemyIds.size(); ++i) {
                out.writeInt((Integer) mapEnemyIds.elementAt(i));
            }

            out.writeInt(mapEnemyLevels.size());

            for (i = 0; i < mapEnemyLevels.size(); ++i) {
                out.writeInt((Integer) mapEnemyLevels.elementAt(i));
            }

            String settings = SoundManager.getInstance().saveSettings();
            out.writeUTF(settings);
            data = byteStream.toByteArray();
            byteStream.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("获取gameInfo数组时出错" + e.toString());
        }

        // data stays null when writing fails.
        return data;
    }

    private void deserialize(byte[] data) {
        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream in;
            int heroCount = (in = new DataInputStream(byteStream)).readInt();
            // The party is replaced by the saved one.
            this.party = null;
            this.party = new Vector();

            for (int i = 0; i < heroCount; ++i) {
                Hero hero;
                (hero = new Hero(in.readInt())).stats.level = in.readInt();
                hero.stats.exp = in.readInt();
                hero.stats.crit = in.readInt();
                hero.stats.gold = in.readInt();
                hero.stats.speed = in.readInt();
                hero.stats.mp = in.readInt();
                hero.stats.health = in.readInt();
                hero.stats.wisdom = in.readInt();
                hero.stats.morale = in.readInt();
                hero.stats.luck = in.readInt();
                hero.stats.dodge = in.readInt();
                hero.stats.fame = in.readInt();
                hero.stats.attack = in.readInt();
                hero.stats.defense = in.readInt();
                hero.levelExperience = in.readInt();
                hero.nextExperience = in.readInt();
                hero.levelAttack = in.readInt();
                hero.levelDefense = in.readInt();
                hero.levelHealth = in.readInt();
                hero.levelLuck = in.readInt();
                hero.levelMana = in.readInt();
                hero.levelSpeed = in.readInt();
                hero.levelDodge = in.readInt();
                hero.levelMorale = in.readInt();
                hero.nextAttack = in.readInt();
                hero.nextDefense = in.readInt();
                hero.nextHealth = in.readInt();
                hero.nextLuck = in.readInt();
                hero.nextMana = in.readInt();
                hero.nextSpeed = in.readInt();
                hero.nextDodge = in.readInt();
                hero.nextMorale = in.readInt();

                for (int s = 0; s < hero.equipped.length; ++s) {
                    int skillId = in.readInt();
                    int skillCategory = in.readInt();
                    if (skillId == -1 && skillCategory == -1) {
                        hero.equipped[s] = null;
                    } else {
                        SkillView skill = new SkillView(skillId, skillCategory);
                        hero.equipped[s] = skill;
                    }
                }

                hero.fighting = in.readBoolean();
                hero.x = in.readInt();
                hero.y = in.readInt();
                hero.facing = in.readInt();
                // A hero index that appears twice replaces the earlier entry instead of being
                // added again.
                if (this.findPartyHero(hero.index) == null) {
                    this.party.addElement(hero);
                } else {
                    this.replacePartyHero(hero);
                }
            }

            int cardCount = in.readInt();
            // The static lists are cleared and refilled in place, so other references to them see
            // the loaded values.
            if (openedChests == null) {
                openedChests = new Vector();
            } else {
                openedChests.removeAllElements();
            }

            for (int i = 0; i < cardCount; ++i) {
                openedChests.addElement(in.readUTF());
            }

            int backdropCount = in.readInt();
            if (battleBackdrops == null) {
                battleBackdrops = new Vector();
            } else {
                battleBackdrops.removeAllElements();
            }

            for (int i = 0; i < backdropCount; ++i) {
                battleBackdrops.addElement(in.readUTF());
            }

            int actorCount = in.readInt();

            // Actors are rebuilt through the same add helpers scripts use, and appended after the
            // actors loadMap just created.
            for (int i = 0; i < actorCount; ++i) {
                Actor loaded;
                (loaded = new Actor()).name = in.readUTF();
                loaded.facing = in.readInt();
                loaded.x = in.readInt();
                loaded.y = in.readInt();
                loaded.boundWidth = in.readInt();
                loaded.boundHeight = in.readInt();
                loaded.category = in.readInt();
                loaded.lootEnemyId = in.readInt();
                loaded.animPath = in.readUTF();
                loaded.caption = in.readUTF();
                int textCount = in.readInt();

                for (int k = 0; k < textCount; ++k) {
                    loaded.texts.addElement(in.readUTF());
                }

                // Category 2 becomes a chest and category 3 a battle trigger; other categories
                // become plain talking actors.
                if (loaded.category == 2) {
                    addTreasureBox(loaded.name, loaded.x, loaded.y, loaded.facing, loaded.lootEnemyId);
                } else if (loaded.category == 3) {
                    addGhostFire(loaded.name, loaded.facing, loaded.x, loaded.y, loaded.boundWidth, loaded.boundHeight, loaded.animPath, loaded.caption);
                } else {
                    // other kinds are rebuilt as plain entries
                    Actor actor = new Actor();
                    actor.name = loaded.name;
                    actor.facing = loaded.facing;
                    actor.animPath = loaded.animPath;
                    actor.spawnX = loaded.x;
                    actor.x = loaded.x;
                    actor.spawnY = loaded.y;
                    actor.y = loaded.y;
                    actor.boundWidth = loaded.boundWidth;
                    actor.boundHeight = loaded.boundHeight;
                    actor.kind = -2;
                    if (loaded.caption != null && !loaded.caption.equals("")) {
                        actor.caption = loaded.caption;
                    }
                    actor.category = 0;
                    actor.texts = loaded.texts;
                    // index follows the position the actor will take at the end of mapActors.
                    actor.index = mapActors.size();
                    int width = 0;
                    int height = 0;
                    if (!actor.name.equals("")) {
                        width = Draw.parseIntOr(GameData.heroRowByName(actor.name)[2], 22);
                        height = Draw.parseIntOr(GameData.heroRowByName(actor.name)[3], 48);
                    } else if (actor.index > 0) {
                        width = Draw.parseIntOr(GameData.heroRow(actor.index)[2], 22);
                        height = Draw.parseIntOr(GameData.heroRow(actor.index)[3], 48);
                    }
                    actor.width = width;
                    actor.height = height;
                    mapActors.addElement(actor);
                }
            }

            int enemyIdCount = in.readInt();
            if (mapEnemyIds == null) {
                mapEnemyIds = new Vector();
            } else {
                mapEnemyIds.removeAllElements();
            }

            for (int i = 0; i < enemyIdCount; ++i) {
                mapEnemyIds.addElement(new Integer(in.readInt()));
            }

            int enemyLevelCount = in.readInt();
            if (mapEnemyLevels == null) {
                mapEnemyLevels = new Vector();
            } else {
                mapEnemyLevels.removeAllElements();
            }

            for (int i = 0; i < enemyLevelCount; ++i) {
                mapEnemyLevels.addElement(new Integer(in.readInt()));
            }

            String settings;
            // An empty settings string leaves the sound settings as they were; otherwise music
            // restarts if the loaded settings turn it on.
            if ((settings = in.readUTF()) != null && !settings.equals("")) {
                SoundManager.getInstance().loadSettings(settings);
                if (SoundManager.getInstance().isMusicOn()) {
                    try {
                        SoundManager.getInstance().playMusic(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            byteStream.close();
            in.close();
        } catch (Exception e) {
            System.err.println("从RMS恢复game信息时出错" + e.toString());
            e.printStackTrace();
        }
    }

    private void clearImages() {
        //把加载的图像清空
        this.portraitImage = null;
        this.popupImage = null;
        this.speakerImage = null;
        this.buttonImage = null;
        this.fontImage = null;
        this.frameImage = null;
        this.titleImage = null;
        this.arrowImage = null;
        this.optionImage = null;
        this.tabImage = null;
        this.slotImage = null;
        this.digitsImage = null;
        this.skillIconImage = null;
        this.itemIconImage = null;
        this.loadingImage = null;
        this.flashBottomImage = null;
        this.flashBandImage = null;
        this.flashLogoImage = null;
        this.worldMapImage = null;
        this.cityNamesImage = null;
        this.emoticonAnimation = null;
        this.scene = null;
        this.heroIndex = 0;
        this.bagTab = 0;
    }

    public final void destroy() {
        // Releases the images before asking the midlet to release itself.
        this.clearImages();
        if (ZhouYuMID.instance.midlet != null) {
            ZhouYuMID.instance.midlet.release();
        }

    }
}
