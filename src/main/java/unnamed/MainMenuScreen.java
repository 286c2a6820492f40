/*
 * Runs the title flow of a 240×320 game as one state machine held in the static field state. The
 * flow covers a splash with logo frames, a sound on/off question, an animated intro, the main
 * menu, paged help and about text, a save-slot list, and exit and promotion prompts. handleKey
 * reads the key for the current state and changes state or a menu, page or slot index. paint draws
 * the matching screen into Draw's off-screen canvas and copies it to the given Graphics. Starting
 * or loading a game installs a new GameScreen, drops this screen's images and parks state at 14,
 * which neither handleKey nor paint acts on.
 */
package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the images and indexes used by every state; all coordinates assume a 240-wide, 320-tall
 * screen, with x = 120 as the horizontal centre.
 */
public final class MainMenuScreen extends Scene {
    /**
     * Static, so it is shared by all instances, and each constructor overwrites it with 2 or 3.
     * This also lets the static applySoundChoice set it. handleKey and paint both ignore 0 and 14,
     * state 15 is only painted, and state 1 is only acted on by keys.
     */
    public static int state = 0;
    /**
     * Left edge of the clip rectangle that drawTextPage sets for help and about text.
     */
    private int clipX = 10;
    /**
     * Doubled into the 10 pixels of margin subtracted when linesPerPage is computed.
     */
    private int padding = 5;
    /**
     * Top of the text clip, and also the y of the first text line on each page.
     */
    private int clipY = 5;
    /**
     * Height of the bottom soft-key bar, copied from Config; subtracted from the page area and
     * used to lift the page counter above the bar.
     */
    private int footerHeight;
    private Image backgroundImage;
    private Image arrowImage;
    /**
     * Images /ui/0.png to /ui/13.png, indexed by file number: 0–2 form the splash, 5 is the intro
     * backdrop, and 6–13 are the intro sprites named in animTable. Only the no-argument
     * constructor fills it, and the first menu frame sets it back to null.
     */
    public Image[] frameImages;
    /**
     * Placed in the last column of every animTable row except the first (500) and the last (1000).
     */
    private int defaultDuration;
    /**
     * Horizontal centres of the intro's three sprite columns; 120 is mid-screen.
     */
    private int[] columnX;
    /**
     * Vertical offsets added to y = 160 for sprites 6–10. For example, column 0's image 9 steps
     * through 16, 14, 5, 1, -3, -2 and then settles at 2.
     */
    private int[] offsets;
    /**
     * Each value is paired in animTable only with -1, 11, 12 or 13, and paint reads no offset for
     * those entries, so these values do not move anything as drawn here.
     */
    private int[] cycleOffsets;
    /**
     * One row per intro frame: three pairs of (image index, y offset) for columns 0–2, then a
     * duration. Example: row 0 draws images 8, 6 and 7 at y 160 + 2 in the three columns and
     * carries duration 500.
     */
    public int[][] animTable;
    /**
     * Incremented once per paint in state 15. This class never reads it, never advances animIndex
     * and never reads the duration column.
     */
    public int animTicks;
    public int animIndex;
    /**
     * handleKey dispatches on the position of each entry, so reordering this array changes which
     * action each entry runs. paint shows only the entry at menuIndex, between two arrows.
     */
    private static final String[] MENU_ITEMS = { "新游戏", "继续游戏", "设置", "帮助", "关于", "更多游戏", "退出" };
    /**
     * Kept in 0..6: moving up stops at 0, and moving down wraps from 6 back to 0.
     */
    private int menuIndex;
    /**
     * Wrapped lines of the help or about text, rebuilt each time either page is opened.
     */
    private Vector textLines;
    private int linesPerPage;
    /**
     * 1-based: page p starts at line (p − 1) · linesPerPage.
     */
    private int currentPage;
    /**
     * Ceiling of the line count over linesPerPage; it is 0 when the text has no lines.
     */
    private int pageCount;
    /**
     * Loaded on the first draw of state 16 or 17. It is nulled when state 17 returns to the menu,
     * so the next visit loads it again.
     */
    private Image confirmImage;
    /**
     * Record-store names from RecordIO.listStores; each save is read under the store name "hi"
     * plus the entry.
     */
    private Vector saveNames;
    /**
     * Text of record 6 for each save that has one, so it can hold fewer entries than saveNames.
     * paint draws one slot per label.
     */
    private Vector saveLabels;
    /**
     * Index of the selected save slot; opening the list again does not reset it.
     */
    private int saveIndex;

    /**
     * Starts the full title flow: loads every image, including the splash and intro frames, and
     * opens the splash in state 2.
     */
    public MainMenuScreen() {
        this.footerHeight = Config.bottomBarHeight;
        this.defaultDuration = 40;
        this.columnX = new int[] { 49, 120, 189 };
        this.offsets = new int[] { 16, 14, 5, 1, -3, -2, 2 };
        this.cycleOffsets = new int[] { 18, 15, -2, 0 };
        // Built after offsets, cycleOffsets and defaultDuration are assigned, because each row
        // copies their values at this point.
        this.animTable = new int[][] {
          { 8, this.offsets[6], 6, this.offsets[6], 7, this.offsets[6], 500 },
          { 8, this.offsets[2], 6, this.offsets[2], 7, this.offsets[2], this.defaultDuration },
          { 8, this.offsets[1], 6, this.offsets[1], 7, this.offsets[1], this.defaultDuration },
          { 8, this.offsets[0], 6, this.offsets[0], 7, this.offsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[0], -1, this.cycleOffsets[0], -1, this.cycleOffsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[0], 11, this.cycleOffsets[0], -1, this.cycleOffsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[0], 12, this.cycleOffsets[1], -1, this.cycleOffsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[0], 13, this.cycleOffsets[2], -1, this.cycleOffsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[0], -1, this.cycleOffsets[3], -1, this.cycleOffsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[0], 11, this.cycleOffsets[0], -1, this.cycleOffsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[0], 12, this.cycleOffsets[1], 11, this.cycleOffsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[0], 13, this.cycleOffsets[2], 12, this.cycleOffsets[1], this.defaultDuration },
          { 11, this.cycleOffsets[0], -1, this.cycleOffsets[3], 13, this.cycleOffsets[2], this.defaultDuration },
          { 12, this.cycleOffsets[1], 11, this.cycleOffsets[0], -1, this.cycleOffsets[3], this.defaultDuration },
          { 13, this.cycleOffsets[2], 12, this.cycleOffsets[1], 11, this.cycleOffsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[3], 13, this.cycleOffsets[2], 12, this.cycleOffsets[1], this.defaultDuration },
          { 11, this.cycleOffsets[0], -1, this.cycleOffsets[3], 13, this.cycleOffsets[2], this.defaultDuration },
          { 12, this.cycleOffsets[1], 11, this.cycleOffsets[0], -1, this.cycleOffsets[3], this.defaultDuration },
          { 13, this.cycleOffsets[2], 8, this.offsets[0], 11, this.cycleOffsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[3], 8, this.offsets[1], 12, this.cycleOffsets[1], this.defaultDuration },
          { 11, this.cycleOffsets[0], 8, this.offsets[2], 13, this.cycleOffsets[2], this.defaultDuration },
          { 12, this.cycleOffsets[1], 8, this.offsets[3], -1, this.cycleOffsets[3], this.defaultDuration },
          { 13, this.cycleOffsets[2], 8, this.offsets[4], 11, this.cycleOffsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[3], 8, this.offsets[5], 12, this.cycleOffsets[1], this.defaultDuration },
          { 9, this.offsets[0], 8, this.offsets[6], 13, this.cycleOffsets[2], this.defaultDuration },
          { 9, this.offsets[1], 8, this.offsets[6], -1, this.cycleOffsets[3], this.defaultDuration },
          { 9, this.offsets[2], 8, this.offsets[6], 11, this.cycleOffsets[0], this.defaultDuration },
          { 9, this.offsets[3], 8, this.offsets[6], 12, this.cycleOffsets[1], this.defaultDuration },
          { 9, this.offsets[4], 8, this.offsets[6], 13, this.cycleOffsets[2], this.defaultDuration },
          { 9, this.offsets[5], 8, this.offsets[6], -1, this.cycleOffsets[3], this.defaultDuration },
          { 9, this.offsets[6], 8, this.offsets[6], 10, this.offsets[0], this.defaultDuration },
          { 9, this.offsets[6], 8, this.offsets[6], 10, this.offsets[1], this.defaultDuration },
          { 9, this.offsets[6], 8, this.offsets[6], 10, this.offsets[2], this.defaultDuration },
          { 9, this.offsets[6], 8, this.offsets[6], 10, this.offsets[6], 1000 }
        };
        this.animTicks = 0;
        this.animIndex = 0;
        this.menuIndex = 0;
        this.textLines = new Vector();
        this.linesPerPage = 0;
        this.currentPage = 1;
        this.pageCount = 1;
        this.confirmImage = null;
        this.saveNames = null;
        this.saveLabels = null;
        this.saveIndex = 0;
        // Must run before state 2 is painted, since that branch reads frameImages 0–2.
        loadResources();
        state = 2;
    }

    /**
     * Returns from a game straight to the menu in state 3, skipping the splash, the sound question
     * and the intro.
     */
    public MainMenuScreen(GameScreen prev) {
        this.footerHeight = Config.bottomBarHeight;
        this.defaultDuration = 40;
        this.columnX = new int[] { 49, 120, 189 };
        this.offsets = new int[] { 16, 14, 5, 1, -3, -2, 2 };
        this.cycleOffsets = new int[] { 18, 15, -2, 0 };
        // Same table as in the other constructor; a change to one copy has to be repeated in the
        // other.
        this.animTable = new int[][] {
          { 8, this.offsets[6], 6, this.offsets[6], 7, this.offsets[6], 500 },
          { 8, this.offsets[2], 6, this.offsets[2], 7, this.offsets[2], this.defaultDuration },
          { 8, this.offsets[1], 6, this.offsets[1], 7, this.offsets[1], this.defaultDuration },
          { 8, this.offsets[0], 6, this.offsets[0], 7, this.offsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[0], -1, this.cycleOffsets[0], -1, this.cycleOffsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[0], 11, this.cycleOffsets[0], -1, this.cycleOffsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[0], 12, this.cycleOffsets[1], -1, this.cycleOffsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[0], 13, this.cycleOffsets[2], -1, this.cycleOffsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[0], -1, this.cycleOffsets[3], -1, this.cycleOffsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[0], 11, this.cycleOffsets[0], -1, this.cycleOffsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[0], 12, this.cycleOffsets[1], 11, this.cycleOffsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[0], 13, this.cycleOffsets[2], 12, this.cycleOffsets[1], this.defaultDuration },
          { 11, this.cycleOffsets[0], -1, this.cycleOffsets[3], 13, this.cycleOffsets[2], this.defaultDuration },
          { 12, this.cycleOffsets[1], 11, this.cycleOffsets[0], -1, this.cycleOffsets[3], this.defaultDuration },
          { 13, this.cycleOffsets[2], 12, this.cycleOffsets[1], 11, this.cycleOffsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[3], 13, this.cycleOffsets[2], 12, this.cycleOffsets[1], this.defaultDuration },
          { 11, this.cycleOffsets[0], -1, this.cycleOffsets[3], 13, this.cycleOffsets[2], this.defaultDuration },
          { 12, this.cycleOffsets[1], 11, this.cycleOffsets[0], -1, this.cycleOffsets[3], this.defaultDuration },
          { 13, this.cycleOffsets[2], 8, this.offsets[0], 11, this.cycleOffsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[3], 8, this.offsets[1], 12, this.cycleOffsets[1], this.defaultDuration },
          { 11, this.cycleOffsets[0], 8, this.offsets[2], 13, this.cycleOffsets[2], this.defaultDuration },
          { 12, this.cycleOffsets[1], 8, this.offsets[3], -1, this.cycleOffsets[3], this.defaultDuration },
          { 13, this.cycleOffsets[2], 8, this.offsets[4], 11, this.cycleOffsets[0], this.defaultDuration },
          { -1, this.cycleOffsets[3], 8, this.offsets[5], 12, this.cycleOffsets[1], this.defaultDuration },
          { 9, this.offsets[0], 8, this.offsets[6], 13, this.cycleOffsets[2], this.defaultDuration },
          { 9, this.offsets[1], 8, this.offsets[6], -1, this.cycleOffsets[3], this.defaultDuration },
          { 9, this.offsets[2], 8, this.offsets[6], 11, this.cycleOffsets[0], this.defaultDuration },
          { 9, this.offsets[3], 8, this.offsets[6], 12, this.cycleOffsets[1], this.defaultDuration },
          { 9, this.offsets[4], 8, this.offsets[6], 13, this.cycleOffsets[2], this.defaultDuration },
          { 9, this.offsets[5], 8, this.offsets[6], -1, this.cycleOffsets[3], this.defaultDuration },
          { 9, this.offsets[6], 8, this.offsets[6], 10, this.offsets[0], this.defaultDuration },
          { 9, this.offsets[6], 8, this.offsets[6], 10, this.offsets[1], this.defaultDuration },
          { 9, this.offsets[6], 8, this.offsets[6], 10, this.offsets[2], this.defaultDuration },
          { 9, this.offsets[6], 8, this.offsets[6], 10, this.offsets[6], 1000 }
        };
        this.animTicks = 0;
        this.animIndex = 0;
        this.menuIndex = 0;
        this.textLines = new Vector();
        this.linesPerPage = 0;
        this.currentPage = 1;
        this.pageCount = 1;
        this.confirmImage = null;
        this.saveNames = null;
        this.saveLabels = null;
        this.saveIndex = 0;
        // A non-null previous game screen is destroyed before this screen loads its images; a null
        // argument skips that step.
        if (prev != null) prev.destroy();
        if (this.backgroundImage == null) this.backgroundImage = Draw.loadImage("/ui/main.png");
        if (this.arrowImage == null) this.arrowImage = Draw.loadImage("/ui/arrow.png");
        // frameImages stays null here, and in this class only the no-argument constructor leads to
        // states 2 and 15, the branches of paint that read it.
        state = 3;
    }

    /**
     * Loads the background and arrow unless already set, then /ui/0.png to /ui/13.png in order. An
     * exception on one frame is printed, that slot stays null and the remaining frames still load.
     */
    private void loadResources() {
        if (this.backgroundImage == null) {
            this.backgroundImage = Draw.loadImage("/ui/main.png");
        }
        if (this.arrowImage == null) {
            this.arrowImage = Draw.loadImage("/ui/arrow.png");
        }
        this.frameImages = new Image[14];
        for (int i = 0; i < this.frameImages.length; i++) {
            try {
                this.frameImages[i] = Draw.loadImage("/ui/" + i + ".png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every path returns false, and key 0 is ignored. Keys 11–14 move, 15 selects, 16 and 17
     * answer prompts, and 17 also goes back. The answers match the labels drawn with true and
     * false.
     */
    public final boolean handleKey(int key) {
        if (key == 0) {
            return false;
        }
        switch (state) {
         // Any non-zero key leaves state 1 for the menu.
         case 1:
             state = 3;
             break;

         // Any non-zero key ends the first sound question: 16 turns sound on, 17 turns it off,
         // other keys leave it as it was, and the intro (state 15) follows.
         case 2:
             applySoundChoice(key, 1);
             break;

         case 3:
             switch (key) {
              // Up stops at the first entry instead of wrapping.
              case 11:
              case 13:
                  if (this.menuIndex > 0) {
                      this.menuIndex--;
                  }
                  break;
              case 12:
              case 14:
                  // Down wraps from the last entry to the first. Otherwise menuIndex is below the
                  // last index, so the else branch always increments it.
                  if (this.menuIndex == MENU_ITEMS.length - 1) {
                      this.menuIndex = 0;
                  } else if (this.menuIndex < MENU_ITEMS.length) {
                      this.menuIndex++;
                  }
                  break;
              case 15:
                  // The new GameScreen is initialised and the script, battle, skill and entry data
                  // are cleared. The screen is then installed before this one drops its images.
                  // State 14 then leaves this screen inert.
                  if (this.menuIndex == 0) { // 新游戏
                      GameScreen screen = new GameScreen();
                      screen.initGame();
                      GameScreen.screenState = 1;
                      ScriptEngine.variables.clear();
                      Battle.getInstance();
                      Battle.clear();
                      SkillManager.getInstance();
                      SkillManager.clearAll();
                      EntryStore.getInstance().clear();
                      ZhouYuMID.canvas.setScene(screen);
                      this.clearResources();
                      state = 14;
                  } else if (this.menuIndex == 1) { // 继续游戏
                      // With no saved stores, or a null list, continue behaves exactly like new
                      // game.
                      Vector stores = RecordIO.listStores();
                      if (stores == null || stores.size() <= 0) {
                          GameScreen screen = new GameScreen();
                          screen.initGame();
                          GameScreen.screenState = 1;
                          ScriptEngine.variables.clear();
                          Battle.getInstance();
                          Battle.clear();
                          SkillManager.getInstance();
                          SkillManager.clearAll();
                          EntryStore.getInstance().clear();
                          ZhouYuMID.canvas.setScene(screen);
                          this.clearResources();
                          state = 14;
                      } else {
                          // Otherwise the store list becomes the save list, and the label list is
                          // created or emptied before it is refilled.
                          this.saveNames = stores;
                          if (this.saveLabels == null) {
                              this.saveLabels = new Vector();
                          } else {
                              this.saveLabels.removeAllElements();
                          }
                          if (this.saveNames == null) {
                              this.saveNames = new Vector();
                          }
                          for (int index = 0; index < this.saveNames.size(); index++) {
                              // Reads record 6 of store "hi" plus the name and keeps its bytes as
                              // the slot label; a store with no such record adds no label.
                              if (RecordIO.loadRecord("hi" + (String) this.saveNames.elementAt(index), 6) != null) {
                                  String label = new String(RecordIO.loadRecord("hi" + (String) this.saveNames.elementAt(index), 6));
                                  this.saveLabels.addElement(label);
                              }
                          }
                          state = 7;
                      }
                  } else if (this.menuIndex == 2) { // 设置
                      // Settings reuses the sound question, but from state 4 the answer returns to
                      // the menu instead of starting the intro.
                      state = 4;
                  } else if (this.menuIndex == 3) { // 帮助
                      String helpText = "1、角色移动与交互使用上下左右方向键或2、4、6、8数字键移动主角；当玩家控制主角站在NPC、宝箱点前面时，可按下‘确定’（‘OK’）键或数字5键，与所面对的人物、物体发生交互或滚屏观看对白。\n2、战斗状态按键游戏的战斗方式为回合制战斗，在战斗中可以执行的操作：（1）物理攻击；（2）技能攻击；（3）道具使用；（4）战斗商店；（5）逃跑。\n3、购买物品先与相关商店NPC发生交互，出现商店购买界面后确定（OK）键数字5键进行购买。";
                      // Wrap width is (lineChars − 2) widths of one full-width character; '\n'
                      // forces a break.
                      this.textLines = Draw.wrapText(helpText, '\n', (Config.lineChars - 2) * font.stringWidth("火"));
                      // Screen height minus the page bar, the footer and 2 · padding, divided by
                      // line height. Example: lineHeight 20 and footer 20 give (320 − 20 − 20 −
                      // 10) / 20 = 13. The result must be above 0, or the next line divides by
                      // zero.
                      this.linesPerPage = (320 - Config.lineHeight - this.footerHeight - (this.padding << 1)) / Config.lineHeight;
                      // Ceiling division: 30 lines at 13 per page give 2 + 1 = 3 pages.
                      this.pageCount = this.textLines.size() / this.linesPerPage + (this.textLines.size() % this.linesPerPage > 0 ? 1 : 0);
                      this.currentPage = 1;
                      state = 5;
                  } else if (this.menuIndex == 4) { // 关于
                      String aboutText = "开发商：示例游戏工作室\n客服电话：\n000-0000000\n客户邮箱：\nsupport@studio.example";
                      // Wrapped and paged exactly like the help text, but shown in state 6.
                      this.textLines = Draw.wrapText(aboutText, '\n', (Config.lineChars - 2) * font.stringWidth("火"));
                      this.linesPerPage = (320 - Config.lineHeight - this.footerHeight - (this.padding << 1)) / Config.lineHeight;
                      this.pageCount = this.textLines.size() / this.linesPerPage + (this.textLines.size() % this.linesPerPage > 0 ? 1 : 0);
                      this.currentPage = 1;
                      state = 6;
                  } else if (this.menuIndex == 5) { // 更多游戏
                      // More games opens the promotion page in state 17.
                      state = 17;
                  } else if (this.menuIndex == 6) { // 退出
                      // Exit first asks for confirmation in state 8.
                      state = 8;
                  }
                  break;
             }
             break;

         case 4:
             applySoundChoice(key, 2);
             break;

         case 5:
         // Help and about share paging: 11 goes back without wrapping, 12 goes forward and wraps
         // from the last page to page 1, and 17 returns to the menu. With pageCount 0, key 12 does
         // nothing.
         case 6:
             switch (key) {
              case 11:
                  if (this.currentPage > 1) this.currentPage--;
                  break;
              case 12:
                  if (this.currentPage == this.pageCount) this.currentPage = 1;
                  else if (this.currentPage < this.pageCount) this.currentPage++;
                  break;
              case 17:
                  state = 3;
                  break;
             }
             break;

         case 7:
             switch (key) {
              // Up stops at slot 0; down wraps by the size of saveNames.
              case 13:
                  if (this.saveIndex > 0) this.saveIndex--;
                  break;
              case 14:
                  if (this.saveIndex == this.saveNames.size() - 1) this.saveIndex = 0;
                  else if (this.saveIndex < this.saveNames.size() - 1) this.saveIndex++;
                  break;
              case 15:
              // Both select keys load the chosen save. The GameScreen is put in its loading state
              // and installed before loadData reads store "hi" plus the name. Then this screen
              // drops its images.
              case 16:
                  String name = "hi" + (String) this.saveNames.elementAt(this.saveIndex);
                  GameScreen screen = new GameScreen();
                  screen.startLoading();
                  ZhouYuMID.canvas.setScene(screen);
                  screen.loadData(name);
                  this.clearResources();
                  state = 14;
                  break;
              case 17:
                  state = 3;
                  break;
             }
             break;

         case 8:
             // Confirming exit with 16 goes to the promotion page (mode 1) rather than quitting at
             // once; 17 cancels.
             if (key == 16) {
                 state = 16;
             } else if (key == 17) {
                 state = 3;
             }
             break;

         case 16:
             // From the exit promotion page both keys quit. Key 16 first asks the platform to open
             // the game-channel page, and a failure there is printed without stopping the exit.
             if (key == 16) {
                 try {
                     ZhouYuMID.instance.platformRequest("http://wap.games.example/?from=game");
                 } catch (ConnectionNotFoundException e) {
                     e.printStackTrace();
                 }
                 ZhouYuMID.exitGame();
             } else if (key == 17) {
                 ZhouYuMID.exitGame();
             }
             break;

         case 17:
             // From the menu's promotion page, 16 opens the page and quits. Key 17 returns to the
             // menu and drops confirmImage.
             if (key == 16) {
                 try {
                     ZhouYuMID.instance.platformRequest("http://wap.games.example/?from=game");
                 } catch (ConnectionNotFoundException e) {
                     e.printStackTrace();
                 }
                 ZhouYuMID.exitGame();
             } else if (key == 17) {
                 state = 3;
                 this.confirmImage = null;
             }
             break;

         // States 0, 14 and 15 ignore keys.
         default:
             return false;
        }
        return false;
    }

    /**
     * Each branch that draws copies Draw's canvas to g with drawCanvasTo. State 1 draws nothing,
     * and state 7 copies only while saveNames is set.
     */
    public final void paint(Graphics g) {
        switch (state) {
            case 1:
                break;
            case 2:
                Draw.fillScreen(0);
                // The shift applies to the whole difference, so frames 1 and 0, with a 5-pixel
                // gap, are centred in the space above frame 2. Example: heights 40, 60 and 30 give
                // (320 − 40 − 60 − 30 − 5) >> 1 = 92.
                int logoTop = 320 - this.frameImages[2].getHeight() - this.frameImages[1].getHeight() - this.frameImages[0].getHeight() - 5 >> 1;
                Draw.drawImage(this.frameImages[1], 240 - this.frameImages[1].getWidth() >> 1, logoTop);
                Draw.drawImage(this.frameImages[0], 240 - this.frameImages[0].getWidth() >> 1, logoTop + this.frameImages[1].getHeight() + 5);
                // Frame 2 sits flush with the bottom edge; each x = (240 − width) >> 1 centres its
                // image.
                Draw.drawImage(this.frameImages[2], 240 - this.frameImages[2].getWidth() >> 1, 320 - this.frameImages[2].getHeight());
                Draw.drawCanvasTo(g);
                break;
            case 3:
                // The first menu frame releases the splash and intro images and requests garbage
                // collection; later frames skip this.
                if (this.frameImages != null) {
                    this.frameImages = null;
                    System.gc();
                }

                Draw.fillScreen(0);
                Draw.drawImage(this.backgroundImage, 0, 0);
                int barHeight = Config.lineHeight;
                // Both arrows use the same image and differ only in the cell argument, 0 here and
                // 1 on the right. They sit level with the item text near the bottom.
                Draw.drawImageCell(this.arrowImage, 70 - this.arrowImage.getWidth() / 2, 320 - barHeight, 2, 1, 0, 0);
                // The more-games entry is drawn in red (0xFF0000), and every other entry in white.
                if(MENU_ITEMS[this.menuIndex].equals("更多游戏")) {
                    Draw.canvasGraphics.setColor(16711680);
                    Draw.drawTextAnchored(MENU_ITEMS[this.menuIndex], 120, 320 - barHeight - 3, Graphics.HCENTER | Graphics.TOP);
                } else {
                    Draw.canvasGraphics.setColor(16777215);
                    Draw.drawTextAnchored(MENU_ITEMS[this.menuIndex], 120, 320 - barHeight - 3, Graphics.HCENTER | Graphics.TOP);
                }
                Draw.drawImageCell(this.arrowImage, 170, 320 - barHeight, 2, 1, 1, 0);
                Draw.drawCanvasTo(g);
                break;
            case 4:
                Draw.fillScreen(0);
                // The question is split to (lineChars − 4) character widths and centred as a
                // block. Example: 3 lines at font height 16 give rows of 19, so the block starts
                // at (320 − 57) / 2 = 131.
                int rowHeight = font.getHeight() + 3;
                String question = "是否开启音乐？关闭音乐能使游戏运行更加流畅";
                Vector lines = Draw.splitTextByWidth(question, (Config.lineChars - 4) * font.stringWidth("火"));
                int textTop = (320 - lines.size() * rowHeight) / 2;
                Draw.canvasGraphics.setColor(16777215);

                for (int line = 0; line < lines.size(); line++) {
                    String text = (String)lines.elementAt(line);
                    Draw.drawTextAnchored(text, 120, textTop + line * rowHeight, Graphics.HCENTER | Graphics.TOP);
                }

                // The label drawn with true answers key 16 in handleKey, and the one drawn with
                // false answers key 17.
                Draw.drawLabel("是", true, 16777215);
                Draw.drawLabel("否", false, 16777215);
                Draw.drawCanvasTo(g);
                break;
            case 5:
                this.drawTextPage(g);
                break;
            case 6:
                this.drawTextPage(g);
                break;
            case 7:
                Draw.fillScreen(0);
                Draw.drawGradientBar(0, 0, 240, 320, 3899734, 671006);
                if (this.saveNames != null) {
                    // Slot width is a fixed sample timestamp string plus 30 pixels, cut to 230
                    // when wider than the screen.
                    int slotWidth = font.stringWidth("2010-02-08-10:10:10") + 30;
                    if (slotWidth > 240) {
                        slotWidth = 230;
                    }
                    int slotHeight = Config.lineHeight;
                    int slotStep = slotHeight + 10;
                    int slotX = 240 - slotWidth >> 1;
                    // Centred by the number of names, not labels. Example: lineHeight 20 gives a
                    // step of 30, and 3 saves start at (320 − 90) >> 1 = 115.
                    int slotTop = 320 - this.saveNames.size() * slotStep >> 1;
                    for (int slot = 0; slot < this.saveLabels.size(); slot++) {
                        Draw.canvasGraphics.setColor(0);
                        Draw.fillRect(slotX, slotTop + slot * slotStep, slotWidth, slotHeight);
                        String label = (String)this.saveLabels.elementAt(slot);
                        // The selected slot gets a yellow (0xFFFF00) outline over its black fill.
                        if (this.saveIndex == slot) {
                            Draw.canvasGraphics.setColor(16776960);
                            Draw.drawRect(slotX, slotTop + slot * slotStep, slotWidth, slotHeight);
                        }
                        Draw.canvasGraphics.setColor(16777215);
                        Draw.drawTextAnchored(label, slotX + (slotWidth >> 1), slotTop + slot * slotStep, Graphics.HCENTER | Graphics.TOP);
                    }
                    Draw.drawLabel("确定", true, 16777215);
                    Draw.drawLabel("返回", false, 16777215);
                    Draw.drawCanvasTo(g);
                }
                break;
            case 8:
                Draw.fillScreen(0);
                int promptY = (320 - font.getHeight()) / 2;
                Draw.canvasGraphics.setColor(16777215);
                Draw.drawTextAnchored("是否退出游戏?", 120, promptY, Graphics.HCENTER | Graphics.TOP);
                Draw.drawLabel("是", true, 16777215);
                Draw.drawLabel("否", false, 16777215);
                Draw.drawCanvasTo(g);
                break;
            case 15:
                // Draws directly on canvasGraphics. When it is null, only the tick count changes,
                // and the canvas is still copied.
                Graphics canvas = Draw.canvasGraphics;
                this.animTicks++;
                if (canvas != null) {
                    canvas.setColor(0);
                    canvas.fillRect(0, 0, 240, 320);

                    canvas.drawImage(this.frameImages[5], 0, 0, 0);

                    for (int column = 0; column < 3; column++) {
                        // Shifts images 11 and 13 one pixel left in columns 1 and 2.
                        int[] xAdjust = { 0, -1, -1 };
                        // Column c reads its image index at 2c and its offset at 2c + 1; -1 leaves
                        // the column empty.
                        if (this.animTable[this.animIndex][column << 1] != -1) {
                            // Images 11 and 13 are top-anchored at y 123 and 122, and image 12 is
                            // centred at y 150. Their table offsets are not read.
                            if (this.animTable[this.animIndex][column << 1] == 11) {
                                canvas.drawImage(this.frameImages[this.animTable[this.animIndex][column << 1]], this.columnX[column] + xAdjust[column], 123, Graphics.HCENTER | Graphics.TOP);
                            }
                            if (this.animTable[this.animIndex][column << 1] == 12) {
                                canvas.drawImage(this.frameImages[this.animTable[this.animIndex][column << 1]], this.columnX[column], 150, Graphics.HCENTER | Graphics.VCENTER);
                            }
                            if (this.animTable[this.animIndex][column << 1] == 13) {
                                canvas.drawImage(this.frameImages[this.animTable[this.animIndex][column << 1]], this.columnX[column] + xAdjust[column], 122, Graphics.HCENTER | Graphics.TOP);
                            }
                            else if (this.animTable[this.animIndex][column << 1] != 11 && this.animTable[this.animIndex][column << 1] != 12 && this.animTable[this.animIndex][column << 1] != 13) {
                                // All other images are centred at y 160 plus the row's offset. For
                                // example, offset 16 puts image 9 at y 176 in column 0.
                                canvas.drawImage(this.frameImages[this.animTable[this.animIndex][column << 1]], this.columnX[column], 160 + this.animTable[this.animIndex][(column << 1) + 1], Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                    }
                }
                Draw.drawCanvasTo(g);
                break;
            case 16:
                // Mode 1 shows the promotion text, and mode 2 the question for the menu's
                // more-games entry.
                this.drawConfirmPage(g, 1);
                break;
            case 17:
                this.drawConfirmPage(g, 2);
                break;
        }
    }

    /**
     * Shows the lines of currentPage inside a clip that ends above the page bar. Below it, the
     * page counter sits between << and >>, with a back label.
     */
    private void drawTextPage(Graphics g) {
        Draw.fillScreen(0);
        int lineHeight = Config.lineHeight;
        int left = this.clipX;
        int top = this.clipY;
        int clipWidth = 320;
        // Clip height stops at the page bar; the 320 width reaches past the 240-wide screen.
        int clipHeight = 320 - Config.lineHeight - this.footerHeight;
        Draw.setClip(left, top, clipWidth, clipHeight);
        Draw.canvasGraphics.setColor(16777215);

        for (int line = 0; line < this.linesPerPage && line + (this.currentPage - 1) * this.linesPerPage <= this.textLines.size() - 1; line++) {
            String text = (String)this.textLines.elementAt(line + (this.currentPage - 1) * this.linesPerPage);
            Draw.drawTextAnchored(text, 120, top + line * lineHeight, Graphics.HCENTER | Graphics.TOP);
        }

        Draw.resetClip();
        // barHeight equals lineHeight, so each (barHeight − lineHeight) / 2 centring term below is
        // 0.
        int barHeight = lineHeight;
        int barY = 320 - barHeight - this.footerHeight;
        String pageText = this.currentPage + "/" + this.pageCount;
        Draw.canvasGraphics.setColor(16711680);
        // << ends at x = 120 − width(pageText) − 5, left of the centred counter; >> starts at 120
        // + width(pageText) + 5.
        Draw.drawTextAnchored("<<", 120 - font.stringWidth(pageText + "<<") - 5, barY + (barHeight - lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
        Draw.canvasGraphics.setColor(16776960);
        Draw.drawTextAnchored(pageText, 120, barY + (barHeight - lineHeight) / 2, Graphics.HCENTER | Graphics.TOP);
        Draw.canvasGraphics.setColor(16711680);
        Draw.drawTextAnchored(">>", 120 + font.stringWidth(pageText) + 5, barY + (barHeight - lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
        Draw.drawLabel("返回", false, 16777215);
        Draw.drawCanvasTo(g);
    }

    /**
     * /ui/14.png is loaded only when confirmImage is null and is then drawn centred behind the
     * text. Mode 1 shows three promotion lines, and any other mode a single question.
     */
    private void drawConfirmPage(Graphics g, int mode) {
        if (this.confirmImage == null) {
            this.confirmImage = Draw.loadImage("/ui/14.png");
        }
        Draw.fillScreen(0);
        Draw.drawImage(this.confirmImage, 240 - this.confirmImage.getWidth() >> 1, 320 - this.confirmImage.getHeight() >> 1);
        Draw.canvasGraphics.setColor(16777215);
        if (mode == 1) {
            Draw.drawTextAnchored("更多精彩游戏", 120, 130, Graphics.HCENTER | Graphics.TOP);
            Draw.drawTextAnchored("尽在游戏频道", 120, 160, Graphics.HCENTER | Graphics.TOP);
            Draw.drawTextAnchored("wap.games.example", 120, 190, Graphics.HCENTER | Graphics.TOP);
        } else {
            Draw.drawTextAnchored("是否退出游戏联网?", 120, 160, Graphics.HCENTER | Graphics.TOP);
        }
        Draw.drawLabel("确定", true, 16777215);
        Draw.drawLabel("退出", false, 16777215);
        Draw.drawCanvasTo(g);
    }

    /**
     * next = 1 moves on to the intro (15), and any other value returns to the menu (3). A sound
     * error is printed, and the state still changes.
     */
    private static void applySoundChoice(int key, int next) {
        if (key == 16) {
            try {
                SoundManager.getInstance().setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (key == 17) {
            try {
                SoundManager.getInstance().setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (next == 1) {
            state = 15;
        } else {
            state = 3;
        }
    }

    /**
     * Both always report false and do no work.
     */
    public final boolean updateEvents() { return false; }
    public final boolean moveEntities() { return false; }

    /**
     * Drops every image reference so the images can be collected; it is called only after setScene
     * has installed a GameScreen.
     */
    private void clearResources() {
        this.backgroundImage = null;
        this.arrowImage = null;
        this.frameImages = null;
        this.confirmImage = null;
    }
}
