/*
 * Drives the start-up and title screens of the game, from the first splash and sound prompt
 * through a frame-table animation, the main menu and its sub-screens, until play is handed to a
 * GameScreen. handleKey changes only the static state and the fields that state's paint branch
 * reads, such as menuIndex, the page fields and saveIndex, and paint draws the result on the next
 * frame. Images are loaded into fields on first paint and set back to null when a screen no longer
 * needs them. Going to play builds a GameScreen, installs it on the canvas, calls releaseImages
 * and leaves state at 14. The slide intro in paintFlash runs on frames alone through phase,
 * slidePos and slideStep, and it sets state to 3 when it ends.
 */
package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title flow for a 240x320 screen. Each state draws into Draw's buffer and ends with
 * Draw.drawCanvasTo. The static state field picks both the paint branch and the key branch.
 */
public final class MenuScreen extends Scene {

    /**
     * Screen state shared by all instances. Values used here: 1 intro slide animation, 2 first
     * splash, 3 main menu, 4 sound prompt, 5 and 6 paged text, 7 save list, 8 exit prompt, 14
     * handed off to a GameScreen (no paint or key branch), 15 frame-table animation, 16 and 17
     * paintConfirmPage screens.
     */
    public static int state = 0;
    /**
     * listX, padding, listTop and bottomBarHeight lay out paintPage and also feed the page
     * arithmetic in handleKey. Text starts at y 25 + 10 = 35, the clip runs from y 25 down to 320
     * - 27 = 293, and linesPerPage divides 320 - 27 - 20 - 25 = 248 pixels by the font height, so
     * changing any of them changes both the drawing and the page count.
     */
    private int listX = 15;
    private int padding = 10;
    private int listTop = 25;
    private int bottomBarHeight = 27;
    /**
     * These Image fields start null, and each paint branch loads the ones it draws when they are
     * still null. releaseImages, the intro's phase changes and the key that skips the intro set
     * them back to null, and the next paint that needs one loads it again.
     */
    private Image panelFrame;
    private Image titleBar;
    private Image fontImage;
    private Image buttonImage;
    private Image pageArrow;
    private Image flashBottom;
    private Image flashBand;
    private Image flashBar;
    private Image flashLogo;
    private Image flashOverlay;
    private Image cursorImage;
    /**
     * Filled by loadImages with slots 0 to 13. The state 2 splash draws slots 0, 1 and 2, and the
     * state 15 animation draws slot 5 as its backdrop and slots 6 to 13 through layoutTable. The
     * state 3 paint sets the whole array to null.
     */
    public Image[] images;
    private int defaultDuration = 40;
    /**
     * Horizontal centres of the three state 15 columns, measured from the left edge of images[5].
     * Each draw anchors on HCENTER, so these are centre points and not left edges.
     */
    private int[] columnOffsets = new int[]{49, 120, 189};
    /**
     * Later rows of layoutTable read these offsets in order 0 to 6, so an image's y offset goes
     * 16, 14, 5, 1, -3, -2 and ends at 2. Row 0 and the final rows hold offsets[6] = 2 as the
     * resting value.
     */
    private int[] offsets = new int[]{16, 14, 5, 1, -3, -2, 2};
    /**
     * offsets and cycleOffsets supply the y offsets in layoutTable, which has 34 rows, so
     * frameIndex must stay in 0..33. The ints are copied into the table when the object is built,
     * so changing these arrays later moves nothing.
     */
    private int[] cycleOffsets = new int[]{18, 15, -2, 0};
    // per frame: three (image index, y offset) pairs, -1 meaning no image, then one more value
    public int[][] layoutTable = new int[][]{{8, this.offsets[6], 6, this.offsets[6], 7, this.offsets[6], 500}, {8, this.offsets[2], 6, this.offsets[2], 7, this.offsets[2], this.defaultDuration}, {8, this.offsets[1], 6, this.offsets[1], 7, this.offsets[1], this.defaultDuration}, {8, this.offsets[0], 6, this.offsets[0], 7, this.offsets[0], this.defaultDuration}, {-1, this.cycleOffsets[0], -1, this.cycleOffsets[0], -1, this.cycleOffsets[0], this.defaultDuration}, {-1, this.cycleOffsets[0], 11, this.cycleOffsets[0], -1, this.cycleOffsets[0], this.defaultDuration}, {-1, this.cycleOffsets[0], 12, this.cycleOffsets[1], -1, this.cycleOffsets[0], this.defaultDuration}, {-1, this.cycleOffsets[0], 13, this.cycleOffsets[2], -1, this.cycleOffsets[0], this.defaultDuration}, {-1, this.cycleOffsets[0], -1, this.cycleOffsets[3], -1, this.cycleOffsets[0], this.defaultDuration}, {-1, this.cycleOffsets[0], 11, this.cycleOffsets[0], -1, this.cycleOffsets[0], this.defaultDuration}, {-1, this.cycleOffsets[0], 12, this.cycleOffsets[1], 11, this.cycleOffsets[0], this.defaultDuration}, {-1, this.cycleOffsets[0], 13, this.cycleOffsets[2], 12, this.cycleOffsets[1], this.defaultDuration}, {11, this.cycleOffsets[0], -1, this.cycleOffsets[3], 13, this.cycleOffsets[2], this.defaultDuration}, {12, this.cycleOffsets[1], 11, this.cycleOffsets[0], -1, this.cycleOffsets[3], this.defaultDuration}, {13, this.cycleOffsets[2], 12, this.cycleOffsets[1], 11, this.cycleOffsets[0], this.defaultDuration}, {-1, this.cycleOffsets[3], 13, this.cycleOffsets[2], 12, this.cycleOffsets[1], this.defaultDuration}, {11, this.cycleOffsets[0], -1, this.cycleOffsets[3], 13, this.cycleOffsets[2], this.defaultDuration}, {12, this.cycleOffsets[1], 11, this.cycleOffsets[0], -1, this.cycleOffsets[3], this.defaultDuration}, {13, this.cycleOffsets[2], 8, this.offsets[0], 11, this.cycleOffsets[0], this.defaultDuration}, {-1, this.cycleOffsets[3], 8, this.offsets[1], 12, this.cycleOffsets[1], this.defaultDuration}, {11, this.cycleOffsets[0], 8, this.offsets[2], 13, this.cycleOffsets[2], this.defaultDuration}, {12, this.cycleOffsets[1], 8, this.offsets[3], -1, this.cycleOffsets[3], this.defaultDuration}, {13, this.cycleOffsets[2], 8, this.offsets[4], 11, this.cycleOffsets[0], this.defaultDuration}, {-1, this.cycleOffsets[3], 8, this.offsets[5], 12, this.cycleOffsets[1], this.defaultDuration}, {9, this.offsets[0], 8, this.offsets[6], 13, this.cycleOffsets[2], this.defaultDuration}, {9, this.offsets[1], 8, this.offsets[6], -1, this.cycleOffsets[3], this.defaultDuration}, {9, this.offsets[2], 8, this.offsets[6], 11, this.cycleOffsets[0], this.defaultDuration}, {9, this.offsets[3], 8, this.offsets[6], 12, this.cycleOffsets[1], this.defaultDuration}, {9, this.offsets[4], 8, this.offsets[6], 13, this.cycleOffsets[2], this.defaultDuration}, {9, this.offsets[5], 8, this.offsets[6], -1, this.cycleOffsets[3], this.defaultDuration}, {9, this.offsets[6], 8, this.offsets[6], 10, this.offsets[0], this.defaultDuration}, {9, this.offsets[6], 8, this.offsets[6], 10, this.offsets[1], this.defaultDuration}, {9, this.offsets[6], 8, this.offsets[6], 10, this.offsets[2], this.defaultDuration}, {9, this.offsets[6], 8, this.offsets[6], 10, this.offsets[6], 1000}};
    /**
     * Particles drawn over the intro. paintFlash refills the vector when it is empty, and each
     * Particle.update call draws one particle and returns true once it is finished. The intro's
     * end and releaseImages set the vector to null.
     */
    private Vector particles = new Vector();
    /**
     * Position of the moving intro image in paintFlash. It is an x coordinate in phases 0 and 3, a
     * y coordinate in phases 1 and 2, and a downward scroll from 0 to 320 in phase 4. It moves 20
     * pixels per frame.
     */
    private int slidePos = -136;
    /**
     * Progress of the black bars drawn during the intro, in steps of 20. It reaches 120 for the
     * side panels of phases 0 and 3 and 160 for the top and bottom bars. It is reset to 0 on every
     * frame in which the image rests on its target.
     */
    private int slideStep = 0;
    /**
     * Intro step 0 to 4. Each step loads its own pair of images into flashLogo and flashOverlay,
     * which is why every change of phase sets both to null.
     */
    private int phase = 0;
    /**
     * Time at which the intro image reached its target. The image leaves once more than 2000 ms
     * have passed since then.
     */
    private long phaseStartTime = 0L;
    /**
     * frameCount grows by one on every state 15 paint. frameIndex picks the row of layoutTable to
     * draw, and the 34 rows make 0..33 its valid range.
     */
    public int frameCount = 0;
    public int frameIndex = 0;
    /**
     * Seven menu entries. handleKey acts on menuIndex and not on the text, and only the state 3
     * paint reads the text itself.
     */
    private static final String[] menuItems = new String[]{"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u5173\u4e8e", "\u66f4\u591a\u6e38\u620f", "\u9000\u51fa"};
    /**
     * Kept in 0..6 by the wrap-around in handleKey, because the state 3 paint indexes menuItems
     * with it directly.
     */
    private int menuIndex = 0;
    /**
     * Paging state shared by handleKey and paintPage. currentPage starts at 1, and paintPage shows
     * lines (currentPage - 1) * linesPerPage onward. handleKey sets all four fields each time a
     * text page is opened.
     */
    private Vector textLines = new Vector();
    private int linesPerPage = 0;
    private int currentPage = 1;
    private int pageCount = 1;
    /**
     * Backdrop for both paintConfirmPage screens. It is loaded on first paint and set back to null
     * on the way out, so it is loaded again on the next visit.
     */
    private Image confirmImage = null;
    /**
     * saveNames holds the store names found by RecordIO.listStores, and saveLabels holds the text
     * of the matching records. saveIndex selects a row and is kept below saveNames.size().
     */
    private Vector saveNames = null;
    private Vector saveLabels = null;
    private int saveIndex = 0;

    /**
     * Fresh start: loads the splash and animation images, then shows the first splash.
     */
    public MenuScreen() {
        this.loadImages();
        state = 2;
    }

    /**
     * Return from play. Any given GameScreen is destroyed and the menu is shown at once.
     * loadImages is not called, since the state 3 paint loads everything it draws.
     */
    public MenuScreen(GameScreen gameScreen) {

        if (gameScreen != null) {
            gameScreen.destroy();
        }
        state = 3;
    }

    /**
     * Loads slots 0 to 13 from numbered resource files, except slot 1, which uses the same flash
     * file that the menu draws as its logo. A failed load is printed and leaves that slot null,
     * and the loop goes on with the next slot.
     */
    private void loadImages() {
        images = new Image[14];

        for (int i = 0; i < images.length; ++i) {
            try {
                if (i == 1) {
                    images[i] = Draw.loadCachedImage("/ui/flash_012.png");
                } else {
                    images[i] = Draw.loadCachedImage("/ui/" + i + ".png");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Handles one key for the current state and always returns false. Key 0 is ignored before any
     * branch runs. Each branch only changes fields and state, and the paint for the new state
     * happens on the next frame. Key codes 11 and 13 move back, 12 and 14 move forward, 15
     * selects, and 16 and 17 are the left and right choices.
     */
    public final boolean handleKey(int key) {
        if (key == 0) {
            return false;
        } else {
            switch (state) {

                // Any nonzero key skips the intro and goes straight to the menu. Only four intro
                // images are set to null here. flashBar, cursorImage and particles are kept, and
                // the state 3 paint reloads the rest because they are null.
                case 1:
                    state = 3;
                    this.flashBottom = null;
                    this.flashBand = null;
                    this.flashLogo = null;
                    this.flashOverlay = null;
                    break;
                // The first splash takes the sound choice. Mode 1 sends the flow on to the state
                // 15 animation.
                case 2:
                    setSoundAndGo(key, 1);
                    break;

                case 3:

                    switch (key) {

                        // Backward with wrap-around: from index 0 the menu moves to index 6, and
                        // any other index steps down by one.
                        case 11:
                        case 13:
                            if (this.menuIndex > 0) {
                                --this.menuIndex;
                            } else if (this.menuIndex == 0) {
                                this.menuIndex = menuItems.length - 1;
                            }
                            break;
                        // Forward with wrap-around: from index 6 the menu moves to index 0, and
                        // any other index steps up by one.
                        case 12:
                        case 14:
                            if (this.menuIndex == menuItems.length - 1) {
                                this.menuIndex = 0;
                            } else if (this.menuIndex < menuItems.length) {
                                ++this.menuIndex;
                            }
                            break;
                        // Select. The action depends only on menuIndex: 0 starts a new game, 1
                        // opens the save list, 2 opens the sound prompt (state 4), 3 and 4 open
                        // paged text, 5 opens confirm page 2 (state 17), and 6 opens the exit
                        // prompt (state 8).
                        case 15:
                            if (this.menuIndex == 0) {
                                // New game. The GameScreen is built and initialised, then the
                                // script variables, Battle, SkillManager and EntryStore are
                                // cleared. Only after that is the screen installed on the canvas,
                                // so the new scene starts with no data left from an earlier game.
                                // The menu then releases its images and parks at state 14, which
                                // has no paint or key branch.
                                GameScreen newGame = new GameScreen();
                                newGame.initGame();
                                GameScreen.screenState = 1;
                                ScriptEngine.variables.clear();
                                Battle.getInstance();
                                Battle.clear();
                                SkillManager.getInstance();
                                SkillManager.clearAll();
                                EntryStore.getInstance().clear();
                                ZhouYuMID.canvas.setScene(newGame);
                                this.releaseImages();
                                state = 14;
                            } else if (this.menuIndex == 1) {
                                // Continue. With at least one store, the names are kept and a
                                // label is built for each one; with no store or a null result, the
                                // code falls through to the new-game path below.
                                Vector listNames = RecordIO.listStores();
                                if (listNames != null && listNames.size() > 0) {
                                    this.saveNames = listNames;
                                    // The label vector is reused and emptied, so entering the list
                                    // twice does not leave labels from the first visit behind.
                                    if (this.saveLabels == null) {
                                        this.saveLabels = new Vector();
                                    } else {
                                        this.saveLabels.removeAllElements();
                                    }

                                    if (this.saveNames == null) {
                                        this.saveNames = new Vector();
                                    }

                                    // For each name, record 6 of the store "hi" + name becomes a
                                    // label, with its bytes turned into a String in the platform's
                                    // default encoding. A name whose record comes back null adds
                                    // no label, so saveLabels can be shorter than saveNames.
                                    for (int i = 0; i < this.saveNames.size(); ++i) {
                                        if (RecordIO.loadRecord("hi" + (String) this.saveNames.elementAt(i), 6) != null) {
                                            String label = new String(RecordIO.loadRecord("hi" + (String) this.saveNames.elementAt(i), 6));
                                            this.saveLabels.addElement(label);
                                        }
                                    }

                                    state = 7;
                                } else {
                                    // No saves found, so this runs the same start-up sequence as a
                                    // new game, in the same order.
                                    GameScreen newGame = new GameScreen();
                                    newGame.initGame();
                                    GameScreen.screenState = 1;
                                    ScriptEngine.variables.clear();
                                    Battle.getInstance();
                                    Battle.clear();
                                    SkillManager.getInstance();
                                    SkillManager.clearAll();
                                    EntryStore.getInstance().clear();
                                    ZhouYuMID.canvas.setScene(newGame);
                                    this.releaseImages();
                                    state = 14;
                                }
                            } else if (this.menuIndex == 2) {
                                state = 4;
                            } else if (this.menuIndex == 3) {
                                // Text is split at '\n' and wrapped at (Config.lineChars - 2)
                                // widths of one wide glyph.
                                this.textLines = Draw.wrapText("1\u3001\u89d2\u8272\u79fb\u52a8\u4e0e\u4ea4\u4e92\u4f7f\u7528\u4e0a\u4e0b\u5de6\u53f3\u65b9\u5411\u952e\u62162\u30014\u30016\u30018\u6570\u5b57\u952e\u79fb\u52a8\u4e3b\u89d2\uff1b\u5f53\u73a9\u5bb6\u63a7\u5236\u4e3b\u89d2\u7ad9\u5728NPC\u3001\u5b9d\u7bb1\u70b9\u524d\u9762\u65f6\uff0c\u53ef\u6309\u4e0b\u2018\u786e\u5b9a\u2019\uff08\u2018OK\u2019\uff09\u952e\u6216\u6570\u5b575\u952e\uff0c\u4e0e\u6240\u9762\u5bf9\u7684\u4eba\u7269\u3001\u7269\u4f53\u53d1\u751f\u4ea4\u4e92\u6216\u6eda\u5c4f\u89c2\u770b\u5bf9\u767d\u3002\n2\u3001\u6218\u6597\u72b6\u6001\u6309\u952e\u6e38\u620f\u7684\u6218\u6597\u65b9\u5f0f\u4e3a\u56de\u5408\u5236\u6218\u6597\uff0c\u5728\u6218\u6597\u4e2d\u53ef\u4ee5\u6267\u884c\u7684\u64cd\u4f5c\uff1a\uff081\uff09\u7269\u7406\u653b\u51fb\uff1b\uff082\uff09\u6280\u80fd\u653b\u51fb\uff1b\uff083\uff09\u9053\u5177\u4f7f\u7528\uff1b\uff084\uff09\u6218\u6597\u5546\u5e97\uff1b\uff085\uff09\u9003\u8dd1\u3002\n3\u3001\u8d2d\u4e70\u7269\u54c1\u5148\u4e0e\u76f8\u5173\u5546\u5e97NPC\u53d1\u751f\u4ea4\u4e92\uff0c\u51fa\u73b0\u5546\u5e97\u8d2d\u4e70\u754c\u9762\u540e\u786e\u5b9a\uff08OK\uff09\u952e\u6570\u5b575\u952e\u8fdb\u884c\u8d2d\u4e70\u3002",
                                        '\n', (Config.lineChars - 2) * Scene.font.stringWidth("\u706b"));
                                // The text area is 248 pixels tall, so linesPerPage is 248 divided
                                // by the font height. For example, a 16-pixel font gives 15 lines
                                // per page.
                                this.linesPerPage = (320 - this.bottomBarHeight - this.padding * 2 - this.listTop) / Scene.font.getHeight();
                                // Ceiling division. For example, 32 lines at 15 per page give 2
                                // pages plus 1 for the remaining 2 lines, so 3 pages. An empty
                                // text gives 0 pages, and the paging keys then leave currentPage
                                // at 1.
                                this.pageCount = this.textLines.size() / this.linesPerPage + (this.textLines.size() % this.linesPerPage > 0 ? 1 : 0);
                                this.currentPage = 1;
                                state = 5;
                            } else if (this.menuIndex == 4) {
                                // The second text screen is built the same way as the first, but
                                // with state 6 so that paint gives it a different title.
                                this.textLines = Draw.wrapText("\u5f00\u53d1\u5546\uff1a\u793a\u4f8b\u5de5\u4f5c\u5ba4\n\u5ba2\u670d\u7535\u8bdd\uff1a\n000-00000000\n\u5ba2\u6237\u90ae\u7bb1\uff1a\nservice@studio.example",
                                        '\n', (Config.lineChars - 2) * Scene.font.stringWidth("\u706b"));
                                this.linesPerPage = (320 - this.bottomBarHeight - this.padding * 2 - this.listTop) / Scene.font.getHeight();
                                this.pageCount = this.textLines.size() / this.linesPerPage + (this.textLines.size() % this.linesPerPage > 0 ? 1 : 0);
                                this.currentPage = 1;
                                state = 6;
                            } else if(this.menuIndex == 5){
                            	state = 17;
                            } else if(this.menuIndex == 6){
                            	 state = 8;
                            }
                            break;
                    }
                    break;

                // The sound prompt uses the same key rule as the first splash, but mode 2 returns
                // to the menu.
                case 4:
                    setSoundAndGo(key, 2);
                    break;
                // Both text screens share one key branch, because they differ only in their title.
                case 5:
                case 6:
                    switch (key) {
                        case 11:
                            // Backward paging stops at page 1 and does not wrap.
                            if (this.currentPage > 1) {
                                --this.currentPage;
                            }
                            break;
                        case 12:
                            // Forward paging wraps from the last page back to page 1. For example,
                            // with 3 pages the order runs 1, 2, 3, 1.
                            if (this.currentPage == this.pageCount) {
                                this.currentPage = 1;
                            } else if (this.currentPage < this.pageCount) {
                                ++this.currentPage;
                            }
                            break;

                        case 17:
                            state = 3;
                            break;

                        default:
                            break;
                    }
                    break;
                // Save list keys. Key 13 moves up and stops at row 0, key 14 moves down and wraps,
                // 15 and 16 load the selected save, and 17 returns to the menu.
                case 7:
                    switch (key) {
                        case 13:
                            if (this.saveIndex > 0) {
                                --this.saveIndex;
                            }
                            break;
                        case 14:
                            // Forward wrap: on the last name the index goes back to 0. The bound
                            // is saveNames.size(), not saveLabels.size().
                            if (this.saveIndex == this.saveNames.size() - 1) {
                                this.saveIndex = 0;
                            } else if (this.saveIndex < this.saveNames.size() - 1) {
                                ++this.saveIndex;
                            }
                            break;
                        case 15:
                        case 16:
                            // The record name uses the same "hi" prefix as the label lookup in the
                            // menu branch.
                            String recordName = "hi" + (String) this.saveNames.elementAt(this.saveIndex);
                            GameScreen loadingScreen;
                            (loadingScreen = new GameScreen()).startLoading();
                            ZhouYuMID.canvas.setScene(loadingScreen);
                            loadingScreen.loadData(recordName);
                            this.releaseImages();
                            state = 14;
                            break;
                        case 17:
                            state = 3;
                            break;

                        default:
                            break;
                    }
                    break;
                // Exit prompt. Key 16 moves on to confirm page 1 (state 16), key 17 returns to the
                // menu, and any other key is ignored.
                case 8:
                    if (key == 16) {
                        state = 16;
                    } else if (key == 17) {
                        state = 3;
                    }
                    break;
                // Confirm page 1. Either answer quits: key 16 first passes a fixed request to the
                // platform, and key 17 quits at once.
                case 16:
                     if (key == 16) {
                     try {
                         // If platformRequest throws ConnectionNotFoundException, the exception is
                         // printed and the quit below still runs.
                         ZhouYuMID.midlet.platformRequest("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://d.cn");
                     } catch (ConnectionNotFoundException e) {
                         e.printStackTrace();
                     }
                     ZhouYuMID.quit();
                     } else if (key == 17) {
                     ZhouYuMID.quit();
                     }
                     break;
                // Confirm page 2. Key 16 behaves as on page 1 and quits, while key 17 goes back to
                // the menu.
                case 17:
                    if (key == 16) {
                        try {
                            ZhouYuMID.midlet.platformRequest("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://d.cn");
                        } catch (ConnectionNotFoundException e) {
                            e.printStackTrace();
                        }
                        ZhouYuMID.quit();
                    } else if (key == 17) {
                        // confirmImage is dropped so it is loaded again on the next visit.
                        state = 3;
                        this.confirmImage = null;
                    }
                    break;

            }

            return false;
        }
    }

    /**
     * Draws the current state. Each branch fills and draws into Draw's off-screen buffer before
     * copying it out. State 14, and any state without a branch, draws nothing.
     */
    public final void paint(Graphics graphics) {

        switch (state) {
            case 1:
                this.paintFlash(graphics);
                break;
            case 2: {
                Draw.fillScreen(0);
                // Centres the stack made of images[1], a 5-pixel gap and images[0], measured
                // against the screen minus images[2]'s height. The shift applies after the
                // subtractions. For example, heights of 100, 60 and 40 give (320 - 40 - 100 - 60 -
                // 5) >> 1 = 57, so images[1] sits at y 57, images[0] at 57 + 100 + 5 = 162, and
                // images[2] is pinned to the bottom at y 280.
                int top = 320 - this.images[2].getHeight() - this.images[1].getHeight() - this.images[0].getHeight() - 5 >> 1;
                Draw.drawImage(this.images[1], 240 - this.images[1].getWidth() >> 1, top);
                Draw.drawImage(this.images[0], 240 - this.images[0].getWidth() >> 1, top + this.images[1].getHeight() + 5);
                Draw.drawImage(this.images[2], 240 - this.images[2].getWidth() >> 1, 320 - this.images[2].getHeight());
                Draw.drawCanvasTo(graphics);
                break;
            }
            case 3: {
                // The menu loads its own images, so it works whether it was reached after the
                // intro, after the key that skips it, or through the constructor that returns from
                // play.
                if (this.flashBottom == null) {
                    this.flashBottom = Draw.loadCachedImage("/ui/flash_001.png");
                }

                if (this.flashBand == null) {
                    this.flashBand = Draw.loadCachedImage("/ui/flash_002.png");
                }

                if (this.flashBar == null) {
                    this.flashBar = Draw.loadCachedImage("/ui/flash_003.png");
                }

                if (this.flashLogo == null) {
                    this.flashLogo = Draw.loadCachedImage("/ui/flash_012.png");
                }

                if (this.flashOverlay == null) {
                    this.flashOverlay = Draw.loadCachedImage("/ui/flash_013.png");
                }

                if (this.cursorImage == null) {
                    this.cursorImage = Draw.loadCachedImage("/ui/flash_014.png");
                }

                if (this.fontImage == null) {
                    this.fontImage = Draw.loadCachedImage("/ui/ui_003.png");
                }

                // The splash and animation images are not drawn by the menu, so the array is set
                // to null here to let them be freed.
                if (this.images != null) {
                    this.images = null;
                }

                Draw.fillScreen(0);

                // Two rows of the band image down the left, each with a second copy drawn through
                // drawImageFlipped with mode 2 at one image-width to the right.
                for (int i = 0; i < 2; ++i) {
                    Draw.drawImage(this.flashBand, 0, 0 + i * this.flashBand.getHeight());
                    Draw.drawImageFlipped(this.flashBand, 0, 0, 0 + this.flashBand.getWidth(), 0 + i * this.flashBand.getHeight(), 2);
                }

                // The bottom image is pinned to the bottom edge and paired in the same way.
                Draw.drawImage(this.flashBottom, 0, 320 - this.flashBottom.getHeight());
                Draw.drawImageFlipped(this.flashBottom, 0, 0, 0 + this.flashBottom.getWidth(), 320 - this.flashBottom.getHeight(), 2);
                // The logo sits centred at y 0, and the overlay directly below it. The intro's
                // phase 4 ends with this same logo file centred at y 0.
                Draw.drawImage(this.flashLogo, 240 - this.flashLogo.getWidth() >> 1, 0);
                Draw.drawImage(this.flashOverlay, 240 - this.flashOverlay.getWidth() >> 1, this.flashLogo.getHeight());
                Draw.drawImage(this.flashBar, 0, 320 - this.flashBar.getHeight());
                // Bottom bar: cursor cell 0 is centred on x 70 and cell 1 starts at x 170, both
                // centred vertically in the bar. The current item's label goes in the 100-pixel
                // gap between them.
                Draw.drawImageCell(this.cursorImage, 70 - this.cursorImage.getWidth() / 2, 320 - this.flashBar.getHeight() + (this.flashBar.getHeight() - this.cursorImage.getHeight()) / 2, 2, 1, 0, 0);
                // The item at index 5, matched by its text, is drawn in red (0xFF0000) with the
                // system font, centred on x 120. Every other item uses the image font.
                if (menuItems[this.menuIndex].equals("\u66f4\u591a\u6e38\u620f")) {
                    Draw.canvasGraphics.setColor(16711680);
                    Draw.drawTextAnchored(menuItems[this.menuIndex], 120, 320 - this.flashBar.getHeight() + (this.flashBar.getHeight() - Scene.font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
                } else {
                    // The image font counts 14 pixels per character and centres the label in the
                    // 100 pixels that start at x 70. For example, 4 characters give 70 + (100 -
                    // 56) / 2 = 92, and 2 characters give 106.
                    Draw.drawImageText(this.fontImage, 70 + (100 - menuItems[this.menuIndex].length() * 14) / 2, 320 - this.flashBar.getHeight() + (this.flashBar.getHeight() - 14) / 2, menuItems[this.menuIndex]);
                }

                Draw.drawImageCell(this.cursorImage, 170, 320 - this.flashBar.getHeight() + (this.flashBar.getHeight() - this.cursorImage.getHeight()) / 2, 2, 1, 1, 0);
                Draw.drawCanvasTo(graphics);
                break;
            }
            // Sound prompt.
            case 4: {
                Draw.fillScreen(0);
                int lineHeight = Scene.font.getHeight();
                // Wrapped narrower than the paged text, at (Config.lineChars - 4) glyph widths,
                // then centred vertically.
                Vector lines = Draw.splitTextByWidth("\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f\u5173\u95ed\u97f3\u4e50\u80fd\u4f7f\u6e38\u620f\u8fd0\u884c\u66f4\u52a0\u6d41\u7545", (Config.lineChars - 4) * Scene.font.stringWidth("\u706b"));
                // Centres the wrapped lines vertically. For example, 3 lines of 16 pixels start at
                // y (320 - 48) / 2 = 136.
                int top = (320 - lines.size() * lineHeight) / 2;
                Draw.canvasGraphics.setColor(16777215);

                for (int i = 0; i < lines.size(); ++i) {
                    String line = (String) lines.elementAt(i);
                    Draw.drawTextAnchored(line, 120, top + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
                }

                // Left and right labels for the two answers. handleKey maps key 16 to on and key
                // 17 to off.
                Draw.drawLabel("\u662f", true, 16777215);
                Draw.drawLabel("\u5426", false, 16777215);
                Draw.drawCanvasTo(graphics);
                break;
            }
            case 5:
                this.paintPage(graphics, "\u6e38\u620f\u5e2e\u52a9");
                break;
            case 6:
                this.paintPage(graphics, "\u5173\u4e8e\u6211\u4eec");
                break;
            // Save list.
            case 7: {
                if (this.panelFrame == null) {
                    this.panelFrame = Draw.loadCachedImage("/ui/ui_001.png");
                }

                if (this.titleBar == null) {
                    this.titleBar = Draw.loadCachedImage("/ui/ui_002.png");
                }

                if (this.fontImage == null) {
                    this.fontImage = Draw.loadCachedImage("/ui/ui_003.png");
                }

                if (this.buttonImage == null) {
                    this.buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
                }

                Draw.fillScreen(0);
                Draw.drawPanel(0, 0, 240, 320, 10079487, this.panelFrame);
                Draw.drawTitle("\u8bfb\u53d6\u5b58\u6863", this.titleBar, this.fontImage);
                // Nothing is copied out of the buffer here while saveNames is null. saveNames is
                // set by the continue branch before state 7 is entered.
                if (this.saveNames != null) {
                    int width;
                    // The row width comes from the width of a fixed sample string plus 30 pixels,
                    // capped at the screen width of 240.
                    if ((width = Scene.font.stringWidth("2010-02-08-10:10:10") + 30) > 240) {
                        width = 240;
                    }

                    int lineHeight = Scene.font.getHeight();
                    int rowHeight = lineHeight + 10;
                    int x = 240 - width >> 1;
                    // Rows are centred by the number of names. For example, 3 saves with a
                    // 16-pixel font make 26-pixel rows, so the first row starts at (320 - 78) >> 1
                    // = 121.
                    int top = 320 - this.saveNames.size() * rowHeight >> 1;

                    // Each row is a black box as tall as one text line, with 10 pixels between
                    // rows. The loop runs over labels, not names.
                    for (int i = 0; i < this.saveLabels.size(); ++i) {
                        Draw.canvasGraphics.setColor(0);
                        Draw.fillRect(x, top + i * rowHeight, width, lineHeight);
                        String label = (String) this.saveLabels.elementAt(i);
                        // The selected row gets a yellow (0xFFFF00) outline on top of its black
                        // box.
                        if (this.saveIndex == i) {
                            Draw.canvasGraphics.setColor(16776960);
                            Draw.drawRect(x, top + i * rowHeight, width, lineHeight);
                        }

                        Draw.canvasGraphics.setColor(16777215);
                        Draw.drawTextAnchored(label, x + (width >> 1), top + i * rowHeight, Graphics.HCENTER | Graphics.TOP);
                    }

                    Draw.drawButton("\u786e\u5b9a", true, this.buttonImage, this.fontImage);
                    Draw.drawButton("\u8fd4\u56de", false, this.buttonImage, this.fontImage);
                    Draw.drawCanvasTo(graphics);
                }
                break;
            }
            // Exit prompt: one centred line of text plus two labels. handleKey reads key 16 as yes
            // and key 17 as no.
            case 8: {
                Draw.fillScreen(0);
                int top = (320 - Scene.font.getHeight()) / 2;
                Draw.canvasGraphics.setColor(16777215);
                Draw.drawTextAnchored("\u662f\u5426\u9000\u51fa\u6e38\u620f?", 120, top, Graphics.HCENTER | Graphics.TOP);
                Draw.drawLabel("\u662f", true, 16777215);
                Draw.drawLabel("\u5426", false, 16777215);
                Draw.drawCanvasTo(graphics);
                break;
            }
            // Frame-table animation over the images[5] backdrop. frameCount increases here on
            // every call, while this branch only reads frameIndex, which picks the layoutTable row
            // to draw.
            case 15: {
                Graphics g = Draw.canvasGraphics;
                ++this.frameCount;
                // Without buffer graphics nothing is drawn, but frameCount has already been
                // increased and the buffer is still copied out below.
                if (g != null) {
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    // Centres images[5]. Its top-left corner (x, y) is the origin for the column
                    // centres and for every y offset below.
                    int x = 240 - this.images[5].getWidth() >> 1;
                    int y = 320 - this.images[5].getHeight() >> 1;
                    g.drawImage(this.images[5], x, y, 0);
                    // One nudge per column. Columns 1 and 2 are moved 1 pixel left, and only
                    // images 11 and 13 apply it.
                    int[] nudges = new int[]{0, -1, -1};

                    // Slot col*2 of the current row is the image index and col*2+1 its y offset.
                    // Images 11, 12 and 13 ignore the row's offset and use fixed heights (123,
                    // 150, 122). Images 11 and 13 also take the nudge that moves columns 1 and 2
                    // one pixel left.
                    for (int col = 0; col < 3; ++col) {
                        if (this.layoutTable[this.frameIndex][col << 1] != -1) {
                            if (this.layoutTable[this.frameIndex][col << 1] == 11) {
                                g.drawImage(this.images[this.layoutTable[this.frameIndex][col << 1]], x + this.columnOffsets[col] + nudges[col], y + 123, Graphics.HCENTER | Graphics.TOP);
                            }

                            if (this.layoutTable[this.frameIndex][col << 1] == 12) {
                                g.drawImage(this.images[this.layoutTable[this.frameIndex][col << 1]], x + this.columnOffsets[col], y + 150, Graphics.HCENTER | Graphics.VCENTER);
                            }

                            if (this.layoutTable[this.frameIndex][col << 1] == 13) {
                                g.drawImage(this.images[this.layoutTable[this.frameIndex][col << 1]], x + this.columnOffsets[col] + nudges[col], y + 122, Graphics.HCENTER | Graphics.TOP);
                            } else if (this.layoutTable[this.frameIndex][col << 1] != 11 && this.layoutTable[this.frameIndex][col << 1] != 12 && this.layoutTable[this.frameIndex][col << 1] != 13) {
                                // Any image other than 11, 12 and 13 is centred at the row's y
                                // offset plus 160. For example, row 0 puts image 8 in column 0
                                // centred at (x + 49, y + 162), because offsets[6] is 2.
                                g.drawImage(this.images[this.layoutTable[this.frameIndex][col << 1]], x + this.columnOffsets[col], y + this.layoutTable[this.frameIndex][(col << 1) + 1] + 160, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                    }
                }

                Draw.drawCanvasTo(graphics);
                break;
            }
            // Both confirm pages share one painter. The mode number picks the text.
            case 16:
                this.paintConfirmPage(graphics, 1);
                break;
            case 17:
                this.paintConfirmPage(graphics, 2);
                break;
        }

    }

    /**
     * Adds ten new Particle objects to the vector. paintFlash calls this only when the vector is
     * empty.
     */
    private void addParticles(int count) {
        for (int i = 0; i < 10; ++i) {
            Particle particle = new Particle();
            this.particles.addElement(particle);
        }

    }

    /**
     * Draws one frame of the five-phase intro and moves it on by one step. In each of phases 0 to
     * 3 an image slides to the centre, rests for 2 seconds with its overlay, then leaves while
     * black bars close over the screen. Phase 4 scrolls the whole scene down until the menu's logo
     * sits at the top, and after a further 2 seconds it switches to state 3.
     */
    private void paintFlash(Graphics graphics) {
        if (this.flashBottom == null) {
            this.flashBottom = Draw.loadCachedImage("/ui/flash_001.png");
        }

        if (this.flashBand == null) {
            this.flashBand = Draw.loadCachedImage("/ui/flash_002.png");
        }

        // The images for the phase are loaded only when null. Every phase change sets them to
        // null, so the next phase's own files are loaded on its first frame.
        if (this.phase == 0) {
            if (this.flashLogo == null) {
                this.flashLogo = Draw.loadCachedImage("/ui/flash_004.png");
            }

            if (this.flashOverlay == null) {
                this.flashOverlay = Draw.loadCachedImage("/ui/flash_005.png");
            }
        } else if (this.phase == 1) {
            if (this.flashLogo == null) {
                this.flashLogo = Draw.loadCachedImage("/ui/flash_006.png");
            }

            if (this.flashOverlay == null) {
                this.flashOverlay = Draw.loadCachedImage("/ui/flash_007.png");
            }
        } else if (this.phase == 2) {
            if (this.flashLogo == null) {
                this.flashLogo = Draw.loadCachedImage("/ui/flash_008.png");
            }

            if (this.flashOverlay == null) {
                this.flashOverlay = Draw.loadCachedImage("/ui/flash_009.png");
            }
        } else if (this.phase == 3) {
            if (this.flashLogo == null) {
                this.flashLogo = Draw.loadCachedImage("/ui/flash_010.png");
            }

            if (this.flashOverlay == null) {
                this.flashOverlay = Draw.loadCachedImage("/ui/flash_011.png");
            }
        } else if (this.phase == 4 && this.flashOverlay == null) {
            this.flashOverlay = Draw.loadCachedImage("/ui/flash_012.png");
        }

        // The particles are refilled with ten more whenever they have all finished, so they keep
        // running through every phase.
        if (this.particles.size() <= 0) {
            this.addParticles(10);
        }

        Draw.fillScreen(0);
        // Phases 0 to 3 draw a still background of three band rows and the bottom image. Phase 4
        // draws its own scrolled copy instead.
        if (this.phase != 4) {
            for (int i = 0; i < 3; ++i) {
                Draw.drawImage(this.flashBand, 0, 0 + i * this.flashBand.getHeight());
                Draw.drawImageFlipped(this.flashBand, 0, 0, 0 + this.flashBand.getWidth(), 0 + i * this.flashBand.getHeight(), 2);
            }

            Draw.drawImage(this.flashBottom, 0, 320 - this.flashBottom.getHeight());
            Draw.drawImageFlipped(this.flashBottom, 0, 0, 0 + this.flashBottom.getWidth(), 320 - this.flashBottom.getHeight(), 2);

            for (int i = 0; i < this.particles.size(); ++i) {
                Particle particle;
                // update returns true when the particle is finished, and it is then removed; the
                // index steps back so the next particle is not skipped.
                if ((particle = (Particle) this.particles.elementAt(i)).update(Draw.canvasGraphics)) {
                    this.particles.removeElement(particle);
                    --i;
                }
            }
        }

        // Phase 0 moves the logo rightward along x.
        if (this.phase == 0) {
            Draw.drawImage(this.flashLogo, this.slidePos, 320 - this.flashLogo.getHeight() >> 1);
            // The logo advances 20 pixels per frame, and when the next step would reach the centre
            // it snaps there and records the time. For example, a 160-pixel-wide logo has its
            // target at 40, so it moves -136, -116, and so on up to 24, then snaps to 40 on the
            // ninth frame.
            if (this.slidePos < (240 - this.flashLogo.getWidth()) / 2) {
                if (this.slidePos + 20 >= (240 - this.flashLogo.getWidth()) / 2) {
                    this.slidePos = (240 - this.flashLogo.getWidth()) / 2;
                    this.phaseStartTime = System.currentTimeMillis();
                } else {
                    this.slidePos += 20;
                }
            }

            // While resting, the overlay is drawn directly left of the logo, and slideStep is held
            // at 0 so the closing bars start from zero. After 2 seconds one extra step puts
            // slidePos past the target, which selects the leaving branch on the next frame.
            if (this.slidePos == (240 - this.flashLogo.getWidth()) / 2) {
                this.slideStep = 0;
                Draw.drawImage(this.flashOverlay, this.slidePos - this.flashOverlay.getWidth(), 320 - this.flashLogo.getHeight() >> 1);
                if (System.currentTimeMillis() - this.phaseStartTime > 2000L) {
                    this.slidePos += 20;
                }
            } else if (this.slidePos < (240 - this.flashLogo.getWidth()) / 2) {
                if (this.slideStep < 120) {
                    this.slideStep += 20;
                    Draw.canvasGraphics.setColor(0);
                    Draw.fillRect(-this.slideStep, 0, 120, 320);
                    Draw.fillRect(120 + this.slideStep, 0, 120, 320);
                }
            } else {
                this.slidePos += 20;
                if (this.slideStep < 160) {
                    this.slideStep += 20;
                    Draw.canvasGraphics.setColor(0);
                    Draw.fillRect(0, -160 + this.slideStep, 240, 160);
                    Draw.fillRect(0, 320 - this.slideStep, 240, 160);
                } else {
                    // Sets up phase 1. slidePos 320 starts the next logo at the bottom edge, and
                    // clearing both image fields makes the next frame load phase 1's files.
                    this.slideStep = 0;
                    this.phase = 1;
                    this.slidePos = 320;
                    Draw.fillScreen(0);
                    this.flashLogo = null;
                    this.flashOverlay = null;
                }
            }
        } else if (this.phase == 1) {
            // Here slidePos is the logo's y position, moving up toward the vertical centre.
            Draw.drawImage(this.flashLogo, 240 - this.flashLogo.getWidth() >> 1, this.slidePos);
            // The target is the vertically centred y. The arrival snap and the 2-second rest work
            // as in phase 0, but moving upward.
            int target = (320 - this.flashLogo.getHeight()) / 2;
            if (this.slidePos > target) {
                if (this.slidePos - 20 <= target) {
                    this.slidePos = target;
                    this.phaseStartTime = System.currentTimeMillis();
                } else {
                    this.slidePos -= 20;
                }
            }

            if (this.slidePos == target) {
                this.slideStep = 0;
                // The overlay's x is worked out from slidePos and the logo width, and its y is the
                // same centred y as the logo.
                Draw.drawImage(this.flashOverlay, this.slidePos + this.flashLogo.getWidth() - 160, 320 - this.flashLogo.getHeight() >> 1);
                if (System.currentTimeMillis() - this.phaseStartTime > 2000L) {
                    this.slidePos -= 20;
                }
            } else if (this.slidePos > target) {
                // While arriving, the screen opens from the middle: the top half of the black
                // cover moves up and the bottom half moves down, 20 pixels per frame, for up to
                // 160.
                if (this.slideStep < 160) {
                    this.slideStep += 20;
                    Draw.canvasGraphics.setColor(0);
                    Draw.fillRect(0, 0 - this.slideStep, 240, 160);
                    Draw.fillRect(0, 160 + this.slideStep, 240, 160);
                }
            } else {
                // Leaving works as in phase 0: the logo moves on upward while top and bottom bars
                // close in, and at slideStep 160 the next frame changes phase.
                this.slidePos -= 20;
                if (this.slideStep < 160) {
                    this.slideStep += 20;
                    Draw.canvasGraphics.setColor(0);
                    Draw.fillRect(0, -160 + this.slideStep, 240, 160);
                    Draw.fillRect(0, 320 - this.slideStep, 240, 160);
                } else {
                    this.slideStep = 0;
                    this.phase = 2;
                    // Phase 2 starts the next logo at y -252 and moves it down.
                    this.slidePos = -252;
                    Draw.fillScreen(0);
                    this.flashLogo = null;
                    this.flashOverlay = null;
                }
            }
        } else if (this.phase == 2) {
            // slidePos is again a y position, now moving down.
            Draw.drawImage(this.flashLogo, 240 - this.flashLogo.getWidth() >> 1, this.slidePos);
            int target = (320 - this.flashLogo.getHeight()) / 2;
            if (this.slidePos < target) {
                if (this.slidePos + 20 >= target) {
                    this.slidePos = target;
                    this.phaseStartTime = System.currentTimeMillis();
                } else {
                    this.slidePos += 20;
                }
            }

            // Resting works as in phase 0, with the overlay to the left of the logo and a 2-second
            // hold.
            if (this.slidePos == target) {
                this.slideStep = 0;
                Draw.drawImage(this.flashOverlay, this.slidePos - this.flashOverlay.getWidth(), 320 - this.flashLogo.getHeight() >> 1);
                if (System.currentTimeMillis() - this.phaseStartTime > 2000L) {
                    this.slidePos += 20;
                }
            } else if (this.slidePos < target) {
                // The opening is the same vertical split as in phase 1.
                if (this.slideStep < 160) {
                    this.slideStep += 20;
                    Draw.canvasGraphics.setColor(0);
                    Draw.fillRect(0, 0 - this.slideStep, 240, 160);
                    Draw.fillRect(0, 160 + this.slideStep, 240, 160);
                }
            } else {
                this.slidePos += 20;
                if (this.slideStep < 160) {
                    this.slideStep += 20;
                    Draw.canvasGraphics.setColor(0);
                    Draw.fillRect(0, -160 + this.slideStep, 240, 160);
                    Draw.fillRect(0, 320 - this.slideStep, 240, 160);
                } else {
                    // Phase 3 starts at x 240 and moves left.
                    this.slideStep = 0;
                    this.phase = 3;
                    this.slidePos = 240;
                    Draw.fillScreen(0);
                    this.flashLogo = null;
                    this.flashOverlay = null;
                }
            }
        } else if (this.phase == 3) {
            // slidePos is an x position moving left. The entry panels span 120 pixels, as in phase
            // 0.
            Draw.drawImage(this.flashLogo, this.slidePos, 320 - this.flashLogo.getHeight() >> 1);
            // The horizontally centred x. The snap, rest and side panels mirror phase 0 with the
            // direction reversed.
            int target = (240 - this.flashLogo.getWidth()) / 2;
            if (this.slidePos > target) {
                if (this.slidePos - 20 <= target) {
                    this.slidePos = target;
                    this.phaseStartTime = System.currentTimeMillis();
                } else {
                    this.slidePos -= 20;
                }
            }

            if (this.slidePos == target) {
                this.slideStep = 0;
                Draw.drawImage(this.flashOverlay, this.slidePos - this.flashOverlay.getWidth(), 320 - this.flashLogo.getHeight() >> 1);
                if (System.currentTimeMillis() - this.phaseStartTime > 2000L) {
                    this.slidePos -= 20;
                }
            } else if (this.slidePos > target) {
                if (this.slideStep < 120) {
                    this.slideStep += 20;
                    Draw.canvasGraphics.setColor(0);
                    Draw.fillRect(0 - this.slideStep, 0, 120, 320);
                    Draw.fillRect(120 + this.slideStep, 0, 120, 320);
                }
            } else {
                // No closing bars here. The logo keeps moving left until it is fully off the
                // screen, and then phase 4 begins with slidePos at 0.
                this.slidePos -= 20;
                if (this.slidePos < -this.flashLogo.getWidth()) {
                    this.slideStep = 0;
                    this.phase = 4;
                    this.slidePos = 0;
                    this.flashLogo = null;
                    this.flashOverlay = null;
                }
            }
        } else if (this.phase == 4) {
            // slidePos runs from 0 to 320 here. Tiles start at y -320, and the screen's worth of
            // rows plus 4 covers the area above the content as it scrolls. The overlay, drawn at
            // -320 + slidePos, arrives at y 0.
            int rows = 320 / this.flashBand.getHeight() + 4;

            for (int i = 0; i < rows; ++i) {
                Draw.drawImage(this.flashBand, 0, -320 + i * this.flashBand.getHeight() + this.slidePos);
                Draw.drawImageFlipped(this.flashBand, 0, 0, 0 + this.flashBand.getWidth(), -320 + i * this.flashBand.getHeight() + this.slidePos, 2);
            }

            Draw.drawImage(this.flashOverlay, 240 - this.flashOverlay.getWidth() >> 1, -320 + this.slidePos);
            Draw.drawImage(this.flashBottom, 0, 320 - this.flashBottom.getHeight() + this.slidePos);
            Draw.drawImageFlipped(this.flashBottom, 0, 0, 0 + this.flashBottom.getWidth(), 320 - this.flashBottom.getHeight() + this.slidePos, 2);

            for (int i = 0; i < this.particles.size(); ++i) {
                Particle particle;
                if ((particle = (Particle) this.particles.elementAt(i)).update(Draw.canvasGraphics)) {
                    this.particles.removeElement(particle);
                    --i;
                }
            }

            // The scroll grows by 20 per frame and snaps to 320, recording the time when it
            // arrives.
            if (this.slidePos < 320) {
                if (this.slidePos + 20 >= 320) {
                    this.slidePos = 320;
                    this.phaseStartTime = System.currentTimeMillis();
                } else {
                    this.slidePos += 20;
                }
            }

            // After the 2-second hold at 320, the intro ends: state becomes 3, and every intro
            // image, the particles and the shared particle image are set to null. The menu paint
            // loads its own copies.
            if (this.slidePos == 320 && System.currentTimeMillis() - this.phaseStartTime > 2000L) {
                state = 3;
                this.flashBottom = null;
                this.flashBand = null;
                this.flashBar = null;
                this.flashLogo = null;
                this.flashOverlay = null;
                this.cursorImage = null;
                this.particles = null;
                Particle.particleImage = null;
            }
        }

        // Every phase, including the final one, ends by copying the buffer to the screen.
        Draw.drawCanvasTo(graphics);
    }

    /**
     * Draws one page of textLines under the given title. It loads any of its five images that are
     * still null, draws the panel and title, clips to the text area, then draws the page counter
     * with an arrow on each side and a single right-hand button.
     */
    private void paintPage(Graphics graphics, String title) {
        if (this.panelFrame == null) {
            this.panelFrame = Draw.loadCachedImage("/ui/ui_001.png");
        }

        if (this.titleBar == null) {
            this.titleBar = Draw.loadCachedImage("/ui/ui_002.png");
        }

        if (this.fontImage == null) {
            this.fontImage = Draw.loadCachedImage("/ui/ui_003.png");
        }

        if (this.buttonImage == null) {
            this.buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
        }

        if (this.pageArrow == null) {
            this.pageArrow = Draw.loadCachedImage("/ui/ui_005.png");
        }

        Draw.fillScreen(0);
        Draw.drawPanel(0, 0, 240, 320, 10079487, this.panelFrame);
        Draw.drawTitle(title, this.titleBar, this.fontImage);
        int lineHeight = Scene.font.getHeight();
        int x = this.listX;
        int textTop = this.listTop + this.padding;
        // The clip keeps wrapped lines inside the area between the title and the bottom bar. It is
        // reset before the bar is drawn so the bar is not cut off.
        Draw.setClip(x, this.listTop, 240, 320 - this.listTop - this.bottomBarHeight);
        Draw.canvasGraphics.setColor(16777215);

        for (int i = 0; i < this.linesPerPage && i + (this.currentPage - 1) * this.linesPerPage <= this.textLines.size() - 1; ++i) {
            String line = (String) this.textLines.elementAt(i + (this.currentPage - 1) * this.linesPerPage);
            Draw.drawTextAnchored(line, 120, textTop + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
        }

        Draw.resetClip();
        // The bar is as tall as the larger of the arrow and a text line, and sits 5 pixels into
        // the 27-pixel button strip.
        int barHeight = this.pageArrow.getHeight() > lineHeight ? this.pageArrow.getHeight() : lineHeight;
        int barY = 320 - barHeight - this.bottomBarHeight + 5;
        String pageText = this.currentPage + "/" + this.pageCount;
        // The page text, such as "2/3", is centred on x 120. The left arrow cell ends one
        // text-width left of centre minus half the arrow width, and the right arrow starts one
        // text-width right of centre, which leaves space on both sides of the text.
        Draw.drawImageCell(this.pageArrow, 120 - Scene.font.stringWidth(pageText) - this.pageArrow.getWidth() / 2, barY + (barHeight - this.pageArrow.getHeight() >> 1), 2, 1, 0, 0);
        Draw.canvasGraphics.setColor(16776960);
        Draw.drawTextAnchored(pageText, 120, barY + (barHeight - lineHeight) / 2, Graphics.HCENTER | Graphics.TOP);
        Draw.drawImageCell(this.pageArrow, 120 + Scene.font.stringWidth(pageText), barY + (barHeight - this.pageArrow.getHeight() >> 1), 2, 1, 1, 0);
        Draw.drawButton("\u8fd4\u56de", false, this.buttonImage, this.fontImage);
        Draw.drawCanvasTo(graphics);
    }

    /**
     * Draws the centred backdrop with white text and two labels. Mode 1 draws three lines at y
     * 130, 160 and 190, and any other mode draws a single line at y 160.
     */
    private void paintConfirmPage(Graphics graphics, int mode) {
        if (this.confirmImage == null) {
            this.confirmImage = Draw.loadCachedImage("/ui/14.png");
        }

        Draw.fillScreen(0);
        Draw.drawImage(this.confirmImage, 240 - this.confirmImage.getWidth() >> 1, 320 - this.confirmImage.getHeight() >> 1);
        Draw.canvasGraphics.setColor(16777215);
        if (mode == 1) {
        	 Draw.drawTextAnchored("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", 120, 130, Graphics.HCENTER | Graphics.TOP);
        	 Draw.drawTextAnchored("\u5c3d\u5728\u6e38\u620f\u9891\u9053", 120, 160, Graphics.HCENTER | Graphics.TOP);
        	 Draw.drawTextAnchored("wap.d.cn", 120, 190, Graphics.HCENTER | Graphics.TOP);
        } else {
           Draw.drawTextAnchored("\u662f\u5426\u9000\u51fa\u6e38\u620f\u8054\u7f51?", 120, 160, Graphics.HCENTER | Graphics.TOP);
        }

        // The same two labels appear in both modes. What each key does depends on state 16 or 17
        // in handleKey, not on the mode.
        Draw.drawLabel("\u786e\u5b9a", true, 16777215);
        Draw.drawLabel("\u9000\u51fa", false, 16777215);
        Draw.drawCanvasTo(graphics);
    }

    /**
     * Applies a sound choice and moves to the next state. Key 16 turns sound on, and key 17 or any
     * other positive key turns it off. A negative key leaves the setting unchanged. An exception
     * from SoundManager is printed and the state still changes. Mode 1 goes to state 15 and any
     * other mode goes to state 3.
     */
    private static void setSoundAndGo(int key, int mode) {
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
        } else if (key > 0) {
            try {
                SoundManager.getInstance().setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mode == 1) {
            state =15;
        } else {
            state = 3;
        }

    }

    /**
     * This scene updates nothing per tick; the method always returns false.
     */
    public final boolean updateEvents() {
        return false;
    }

    /**
     * There are no entities to move here; the method always returns false.
     */
    public final boolean moveEntities() {
        return false;
    }

    /**
     * Drops every image reference this screen holds, plus the particles and the static particle
     * image shared through Particle, so the screen that takes over does not keep them in memory.
     * After this call, only the lazy-loading paint branches can draw, since images and particles
     * are null.
     */
    private void releaseImages() {
        this.panelFrame = null;
        this.titleBar = null;
        this.fontImage = null;
        this.buttonImage = null;
        this.pageArrow = null;
        this.flashBottom = null;
        this.flashBand = null;
        this.flashBar = null;
        this.flashLogo = null;
        this.flashOverlay = null;
        this.cursorImage = null;
        Particle.particleImage = null;
        this.particles = null;
        this.images = null;
        this.confirmImage = null;
    }
}
