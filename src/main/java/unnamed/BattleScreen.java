/*
 * Runs a turn-based battle between the party taken from a GameScreen and up to three enemies built
 * by UnitFactory; paint draws each frame and handleKey takes keys, and both switch on the static
 * phase. A hero turn goes from choosing a hero, through the action menu, to a target, the bag, the
 * shop or the skill list. It then plays an animation whose attackPhase steps apply damage through
 * rollAttack on a set frame. Once no hero is left to act, enemyTurn starts, and chooseEnemyAction
 * and the enemy animations play each enemy in turn until none is left. Victory builds the rewards,
 * levels up heroes and ends through showMessage, drawResultMessage and reset.
 */
package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Battle screen: holds the battle state, sets up the fight and draws each battle phase.
public final class BattleScreen {
    /**
     * Values of the static phase field. paint and handleKey each switch on these, and any other
     * value falls to their default branches, which add nothing.
     */
    private static final int PHASE_NONE = 0;
    private static final int PHASE_TARGET = 2;
    private static final int PHASE_PICK_HERO = 3;
    private static final int PHASE_ATTACK = 4;
    private static final int PHASE_SKILLS = 5;
    private static final int PHASE_ACTION_MENU = 7;
    private static final int PHASE_SHOP = 8;
    private static final int PHASE_BAG = 9;
    private static final int PHASE_MESSAGE = 10;
    private static final int PHASE_VICTORY = 11;
    private static final int PHASE_ITEM_EFFECT = 12;
    /**
     * Static, so every BattleScreen shares one phase. The static block sets it to PHASE_NONE when
     * the class loads, and initBattle sets PHASE_PICK_HERO for each new battle.
     */
    private static int phase;
    /**
     * While true, paint draws the hero list over the current phase and handleKey sends every key
     * to choosing the hero for an item, before the phase switch is reached.
     */
    private boolean pickingItemHero;
    /**
     * Where the item being applied comes from: 1 is the bag (set by handleItemKey) and 2 is the
     * shop (set by the shop's confirm key). animateItemEffect runs the end-of-turn checks only for
     * 1.
     */
    private int itemSource;
    /**
     * On a hero turn, 1 is a plain attack, 2 a skill aimed at enemies and 3 a skill aimed at the
     * own party; on the enemy turn, 1 is a plain attack and 2 a skill. It is set to 0 while a turn
     * is handed over, before chooseEnemyAction picks the next value.
     */
    private int actionKind;
    private GameScreen gameScreen;
    /**
     * Titles drawn at the top of the screen by drawStatusBar and selected by actionIndex. Entry 6
     * is overwritten with the targeted enemy's name whenever the target changes.
     */
    private String[] actionNames;
    /**
     * Index into actionNames: 0 while choosing a hero, menuEntry + 1 while in the action menu, and
     * 6 while choosing an enemy.
     */
    private int actionIndex;
    private Image backgroundImage;
    private Image frameImage;
    private Image levelFontImage;
    private Image barCap;
    private Image statusDigitsImage;
    private Image portraitImage;
    private Image barLabelImage;
    private Image tabImage;
    private Image cursorImage;
    private Image skillRowImage;
    private Image activeTabImage;
    private Image skillIconsImage;
    private Image panelImage;
    private Image titleBarImage;
    private Image fontImage;
    private Image buttonImage;
    private Image blood01Image;
    private Image missCritImage;
    private Image mpDigitsImage;
    private Image tabFontImage;
    private Image skillNameFontImage;
    private Image levelUpImage;
    private Image slotImage;
    private Image itemIconsImage;
    private int maxSpriteHeight;
    private int maxSpriteWidth;
    /**
     * The three action-menu sprites are built together whenever a handler enters
     * PHASE_ACTION_MENU, the last two as copies of menuSprite. They are set to null whenever the
     * menu is left, so the menu animation restarts each time it opens.
     */
    private Equipment menuSprite;
    private Equipment menuEntrySprite;
    private Equipment menuHighlightSprite;
    /**
     * Marker drawn above the acting hero while choosing a hero, and above the enemy at targetIndex
     * while choosing a target or during an enemy attack.
     */
    private Equipment arrowSprite;
    /**
     * Shared death effect, played over whichever unit has just dropped to zero health; reset()
     * drops it.
     */
    private Equipment deathSprite;
    /**
     * Shared hit effect. Callers set its sequence and frame before each use, because one instance
     * serves every unit on both sides.
     */
    private Equipment hitSprite;
    /**
     * Effect sprite of the skill now playing, built from the skill's image name with its sequence
     * set to getFrames() - 1. It is null outside a skill and set to null when the skill finishes.
     */
    private Equipment attackSprite;
    /**
     * Unit objects in the order they were built, at most three; targetIndex indexes this list.
     */
    private Vector enemies;
    /**
     * Hero objects supplied by GameScreen.getSelectableActors(); currentIndex, casterIndex and
     * heroCursor all index this list.
     */
    private Vector heroes;
    /**
     * Index into heroes of the hero whose skill is playing; -1 until a skill starts. When
     * attackSprite reaches its last frame, this must be a valid index and that hero's skill must be
     * non-null, because both are read then.
     */
    private int casterIndex;
    /**
     * Screen {x, y} of the three hero spots on the right: [0] is the lowest (y 245), [1] the
     * middle one and farthest forward (x 155), and [2] the highest (y 120).
     */
    private static int[][] heroPositions;
    /**
     * Screen {x, y} of the three enemy spots on the left: [0] is the middle one and farthest
     * forward (x 35), [1] the lowest and [2] the highest.
     */
    private static int[][] enemyPositions;
    /**
     * {width, height} of each enemy's sprite frame, indexed by enemy index. The cursor uses a
     * quarter of [0] across and sits [1] + 5 px above the slot.
     */
    private int[][] enemySizes;
    /**
     * {width, height} of each hero's sprite frame, indexed by hero index, used to place damage
     * numbers and hit effects relative to the hero's slot.
     */
    private int[][] heroSizes;
    // Encounter entry removed once every enemy is down
    private Actor encounterEntry;
    /**
     * Wrapped lines of the result message. It is an empty Vector until showMessage fills it and
     * null once the message closes; both closing paths check for that.
     */
    private Vector messageLines;
    /**
     * System time in ms when showMessage last ran. drawResultMessage closes the message once more
     * than messageDuration ms have passed since then.
     */
    private long messageShownAt;
    private long messageDuration;
    /**
     * Box size set by showMessage: the width is the padded text width plus 10, and the height is
     * 20 plus one font height for each line after the first.
     */
    private int messageWidth;
    private int messageHeight;
    /**
     * Frame counter for the enemy wrap-up. animateEnemyAttack ends the turn once it exceeds 10 and
     * animateEnemySkill once it reaches 10; both set it back to 0.
     */
    private int waitFrames;
    private boolean finished2;
    private int animFrame;
    private Vector logLines;
    /**
     * Index into heroes of the hero receiving an item. animateItemEffect maps it to a drawing slot
     * and reads heroSizes with it.
     */
    private int healedIndex;
    /**
     * Created on first use by animateItemEffect and set to null when the effect ends, so each item
     * use starts it from its first frame.
     */
    private Equipment healSprite;
    /**
     * Texts such as "+70" drawn over the healed hero. An empty string means that line is not
     * drawn, and both are emptied when the effect ends.
     */
    private String hpGainText;
    private String mpGainText;
    /**
     * Text returned by buildRewardText; drawVictory passes it to showMessage.
     */
    private String rewardText;
    private int badgeFrame;
    private int badgeCycles;
    /**
     * One level-up flag per position, three entries. drawVictory sets an entry when a level is
     * gained and reads it to draw the badge.
     */
    private boolean[] leveledUp;
    /**
     * SkillView items for sale. handleMenuKey builds them from GameData.names1 the first time the
     * shop opens and keeps them afterwards.
     */
    private Vector shopItems;
    /**
     * Index into shopItems. The grid is four items wide, so keys 13 and 14 move it by 4.
     */
    private int shopCursor;
    /**
     * Index into skillList; drawSkillMenu shows the page of rows that contains it.
     */
    private int skillCursor;
    /**
     * Tab of the skill menu, 0 or 1. loadSkills passes it as the group, and paint uses it to
     * choose animateMartialSkill (0) or animateWarSkill (1).
     */
    private int skillTab;
    /**
     * levelDefense of the hero whose skills are listed; drawSkillMenu uses it to show each skill's
     * MP cost.
     */
    private int casterMaxMp;
    /**
     * Index into bagItems. The grid is five items wide and shows 20 items per page.
     */
    private int bagCursor;
    /**
     * Pixel offset for scrolling long descriptions, shared by the shop, skill and bag panels. Each
     * panel sets it back to 0 when its text fits.
     */
    private int textScroll;
    private Vector bagItems;
    /**
     * Index into heroes: the acting hero on a hero turn, the hero being hit on an enemy turn, and
     * the hero receiving help while a party skill's target is chosen, which is why casterIndex
     * keeps the caster.
     */
    private int currentIndex;
    /**
     * Index into enemies: the targeted enemy on a hero turn and the acting enemy on an enemy turn.
     * selectFirstAvailable(2) moves it past enemies that are dead or have finished.
     */
    private int targetIndex;
    /**
     * True from the moment no hero is left to act until no enemy is left to act; paint and
     * drawStatusBar use it to choose their enemy branches.
     */
    private boolean enemyTurn;
    /**
     * x of the moving war-skill effect. 0 means not yet placed, which is why animateWarSkill
     * replaces a computed 0 with -1.
     */
    private int effectX;
    /**
     * Horizontal shift added to both lines while attacking; attackPhase 3 resets it to 0.
     */
    private int lineShiftX;
    /**
     * Incremented on every paint of a hero skill; its odd values turn the white flash on.
     */
    private int flashTick;
    /**
     * [0] is the outcome and [1] is added to the health of the unit hit, so damage arrives as a
     * negative number. Null means nothing is shown.
     */
    private int[] lastResult;
    /**
     * Result of the last single-target roll as text, for example "-35", drawn with the blood_01
     * digits.
     */
    private String damageText;
    /**
     * Per-unit result texts for attacks that hit a whole side, indexed by unit index. Each holds a
     * number, or the label stored for a dodge (-1) or critical (2) outcome; an empty string means
     * nothing is drawn.
     */
    private String[] damageTexts;
    /**
     * 0 is the wind-up, 1 the strike, 2 the result, and 3 the wrap-up (in animateEnemySkill the
     * wait before the turn ends).
     */
    private int attackPhase;
    /**
     * Selected entry of the action menu, 0 to 4. handleMenuKey's confirm branch treats 0 as
     * attack, 1 as flee, 2 as bag, 3 as skills and 4 as shop, and the entries form a cross around
     * entry 0.
     */
    private int menuEntry;
    /**
     * ItemEntry skills of the hero at currentIndex for skillTab, filled by loadSkills.
     */
    private Vector skillList;
    /**
     * Row selected in the hero-list overlay, an index into heroes; it is not reset between uses.
     */
    private int heroCursor;
    /**
     * Sub-step inside step 1 of animateWarSkill: 0 slides the line out and 1 brings it back while
     * the effect plays. It returns to 0 when damage is rolled.
     */
    private int animStep;
    /**
     * Base for skill damage, cached by rollAttack and computed only while it is 0. Each caller
     * sets it back to 0 after its rolls, so the next attack computes it again.
     */
    private int attackBase;

    /**
     * Builds up to three enemies from type and level pairs, then finishes the shared setup in
     * initBattle. A battle made this way has no encounterEntry, so every flee attempt is refused.
     */
    public BattleScreen(GameScreen gameScreen, int enemyType1, int enemyLevel1, int enemyType2, int enemyLevel2, int enemyType3, int enemyLevel3) {
        this.pickingItemHero = false;
        this.itemSource = 0;
        // A fresh battle starts with the plain-attack kind.
        this.actionKind = 1;
        this.actionNames = new String[]{"选择发动攻击的人物", "普通攻击", "逃跑", "药材", "技能攻击", "商店", "选择要攻击的敌人"};
        this.actionIndex = 0;
        this.backgroundImage = null;
        this.frameImage = null;
        this.levelFontImage = null;
        this.barCap = null;
        this.statusDigitsImage = null;
        this.portraitImage = null;
        this.tabImage = null;
        this.cursorImage = null;
        this.skillRowImage = null;
        this.activeTabImage = null;
        this.skillIconsImage = null;
        this.maxSpriteHeight = 0;
        this.maxSpriteWidth = 0;
        this.menuSprite = null;
        this.menuEntrySprite = null;
        this.menuHighlightSprite = null;
        this.arrowSprite = null;
        this.deathSprite = null;
        this.hitSprite = null;
        this.attackSprite = null;
        this.enemies = new Vector();
        this.heroes = new Vector();
        this.casterIndex = -1;
        this.enemySizes = null;
        this.heroSizes = null;
        this.encounterEntry = null;
        this.messageLines = new Vector();
        this.messageShownAt = 0L;
        this.messageDuration = 2000L;
        this.messageWidth = 0;
        this.messageHeight = 0;
        this.waitFrames = 0;
        this.finished2 = false;
        this.animFrame = 0;
        this.logLines = new Vector();
        this.healedIndex = 0;
        this.healSprite = null;
        this.hpGainText = "";
        this.mpGainText = "";
        this.rewardText = "";
        this.badgeFrame = 0;
        this.badgeCycles = 0;
        // One level-up flag per party position, up to three.
        this.leveledUp = new boolean[]{false, false, false};
        this.shopItems = new Vector();
        this.shopCursor = 0;
        this.skillCursor = 0;
        this.skillTab = 0;
        this.casterMaxMp = 0;
        this.bagCursor = 0;
        this.textScroll = 0;
        this.bagItems = new Vector();
        this.currentIndex = 0;
        this.targetIndex = 0;
        this.enemyTurn = false;
        this.effectX = 0;
        this.lineShiftX = 0;
        this.flashTick = 0;
        this.lastResult = null;
        this.damageText = "";
        // Three entries, one per unit index on the side hit by an all-target attack.
        this.damageTexts = new String[]{"", "", ""};
        this.attackPhase = 0;
        this.menuEntry = 0;
        this.skillList = new Vector();
        this.heroCursor = 0;
        this.animStep = 0;
        this.attackBase = 0;
        // A null from createUnit skips that enemy, so the list holds zero to three units and later
        // ones move down. For example, when only the second pair gives null, the third enemy
        // becomes index 1.
        Unit enemy1 = UnitFactory.createUnit(enemyType1, enemyLevel1);
        if (enemy1 != null) {
            this.enemies.addElement(enemy1);
        }
        Unit enemy2 = UnitFactory.createUnit(enemyType2, enemyLevel2);
        if (enemy2 != null) {
            this.enemies.addElement(enemy2);
        }
        Unit enemy3 = UnitFactory.createUnit(enemyType3, enemyLevel3);
        if (enemy3 != null) {
            this.enemies.addElement(enemy3);
        }
        // initBattle sizes enemySizes from this list, so the enemies must be added first.
        initBattle(gameScreen);
    }

    /**
     * Same setup as the other constructor, but also keeps the given Actor in encounterEntry before
     * the enemies are built.
     */
    public BattleScreen(GameScreen gameScreen, Actor entry, int enemyType1, int enemyLevel1, int enemyType2, int enemyLevel2, int enemyType3, int enemyLevel3) {
        this.pickingItemHero = false;
        this.itemSource = 0;
        this.actionKind = 1;
        this.actionNames = new String[]{"选择发动攻击的人物", "普通攻击", "逃跑", "药材", "技能攻击", "商店", "选择要攻击的敌人"};
        this.actionIndex = 0;
        this.backgroundImage = null;
        this.frameImage = null;
        this.levelFontImage = null;
        this.barCap = null;
        this.statusDigitsImage = null;
        this.portraitImage = null;
        this.tabImage = null;
        this.cursorImage = null;
        this.skillRowImage = null;
        this.activeTabImage = null;
        this.skillIconsImage = null;
        this.maxSpriteHeight = 0;
        this.maxSpriteWidth = 0;
        this.menuSprite = null;
        this.menuEntrySprite = null;
        this.menuHighlightSprite = null;
        this.arrowSprite = null;
        this.deathSprite = null;
        this.hitSprite = null;
        this.attackSprite = null;
        this.enemies = new Vector();
        this.heroes = new Vector();
        this.casterIndex = -1;
        this.enemySizes = null;
        this.heroSizes = null;
        this.encounterEntry = null;
        this.messageLines = new Vector();
        this.messageShownAt = 0L;
        this.messageDuration = 2000L;
        this.messageWidth = 0;
        this.messageHeight = 0;
        this.waitFrames = 0;
        this.finished2 = false;
        this.animFrame = 0;
        this.logLines = new Vector();
        this.healedIndex = 0;
        this.healSprite = null;
        this.hpGainText = "";
        this.mpGainText = "";
        this.rewardText = "";
        this.badgeFrame = 0;
        this.badgeCycles = 0;
        this.leveledUp = new boolean[]{false, false, false};
        this.shopItems = new Vector();
        this.shopCursor = 0;
        this.skillCursor = 0;
        this.skillTab = 0;
        this.casterMaxMp = 0;
        this.bagCursor = 0;
        this.textScroll = 0;
        this.bagItems = new Vector();
        this.currentIndex = 0;
        this.targetIndex = 0;
        this.enemyTurn = false;
        this.effectX = 0;
        this.lineShiftX = 0;
        this.flashTick = 0;
        this.lastResult = null;
        this.damageText = "";
        this.damageTexts = new String[]{"", "", ""};
        this.attackPhase = 0;
        this.menuEntry = 0;
        this.skillList = new Vector();
        this.heroCursor = 0;
        this.animStep = 0;
        this.attackBase = 0;

        // A non-null entry lets handleMenuKey attempt to flee, and lets checkBattleEnd remove the
        // entry once every enemy is down.
        this.encounterEntry = entry;
        Unit enemy1 = UnitFactory.createUnit(enemyType1, enemyLevel1);
        if (enemy1 != null) {
            this.enemies.addElement(enemy1);
        }

        Unit enemy2 = UnitFactory.createUnit(enemyType2, enemyLevel2);
        if (enemy2 != null) {
            this.enemies.addElement(enemy2);
        }

        Unit enemy3 = UnitFactory.createUnit(enemyType3, enemyLevel3);
        if (enemy3 != null) {
            this.enemies.addElement(enemy3);
        }

        initBattle(gameScreen);
    }

    /**
     * Finishes construction for both constructors. It loads the shared images and effect sprites,
     * builds each hero's sprite and next-level stats, and records frame sizes. It then selects the
     * first ready hero, picks a random backdrop and enters hero selection. gameScreen.destroy() is
     * called last, after the hero list has been read.
     */
    private void initBattle(GameScreen gameScreen) {
        this.gameScreen = gameScreen;
        // The hero list comes from the game screen; heroSizes and the hero loop below are sized
        // from it, so it must be taken before those.
        this.heroes = this.gameScreen.getSelectableActors();
        // frameImage serves the status bar, skill panel, message box and hero list. drawStatusBar
        // and drawSkillMenu use it without a null check, so it has to be loaded here.
        this.frameImage = Draw.loadCachedImage("/ui/fight_004.png");
        this.levelFontImage = Draw.loadCachedImage("/ui/fight_006.png");
        this.barCap = Draw.loadCachedImage("/ui/fight_007.png");
        this.statusDigitsImage = Draw.loadCachedImage("/ui/fight_008.png");
        // These three sprites are shared by every unit; reset() drops them.
        this.arrowSprite = new Equipment("/sprite/arrow.sprite", "/map/arrow.png");
        this.deathSprite = new Equipment("/sprite/die.sprite", "/map/die.png");
        this.hitSprite = new Equipment("/sprite/xiaoguo.sprite", "/map/xiaoguo.png");
        // Both constructors leave heroSizes null, so here it always gets one {width, height} row
        // per hero.
        if (this.heroSizes == null) {
            this.heroSizes = new int[this.heroes.size()][2];
        }

        Hero actor;
        for (int i = 0; i < this.heroes.size(); ++i) {
            actor = (Hero) this.heroes.elementAt(i);
            // index must be a valid index into Hero.heroNames, because it selects both the
            // sprite and the image path.
            actor.sprite = new Equipment("/sprite/" + Hero.heroNames[actor.index] + ".sprite", "/map/" + Hero.heroNames[actor.index] + ".png");
            this.heroSizes[i][0] = actor.sprite.getFrameWidth();
            this.heroSizes[i][1] = actor.sprite.getFrameHeight();
            // Stats for the next level are computed now. drawVictory copies them into stats and
            // the level* fields when enough experience is gained.
            actor.nextHealth = actor.healthAt(actor.stats.level + 1);
            actor.nextLuck = actor.luckAt(actor.stats.level + 1);
            actor.nextMana = actor.manaAt(actor.stats.level + 1);
            actor.nextSpeed = actor.speedAt(actor.stats.level + 1);
            actor.nextDodge = actor.dodgeAt(actor.stats.level + 1);
            actor.nextMorale = actor.moraleAt(actor.stats.level + 1);
            actor.nextAttack = actor.attackAt(actor.stats.level + 1);
            actor.nextDefense = actor.defenseAt(actor.stats.level + 1);
            actor.nextExperience = actor.experienceAt(actor.stats.level + 1);
        }

        if (this.enemySizes == null) {
            this.enemySizes = new int[this.enemies.size()][2];
        }

        Unit enemy;
        for (int j = 0; j < this.enemies.size(); ++j) {
            enemy = (Unit) this.enemies.elementAt(j);
            // enemySizes places the target arrow, the damage numbers and the hit effects over each
            // enemy.
            this.enemySizes[j][0] = enemy.sprite.getFrameWidth();
            this.enemySizes[j][1] = enemy.sprite.getFrameHeight();
            // maxSpriteHeight ends as the tallest enemy sprite and maxSpriteWidth as the widest one;
            // both stay 0 when there are no enemies.
            if (enemy.sprite.getFrameHeight() > this.maxSpriteHeight) {
                this.maxSpriteHeight = enemy.sprite.getFrameHeight();
            }

            if (enemy.sprite.getFrameWidth() > this.maxSpriteWidth) {
                this.maxSpriteWidth = enemy.sprite.getFrameWidth();
            }
        }

        // Sets currentIndex to the first living hero that has not acted; if there is none, it
        // keeps 0.
        this.selectFirstAvailable(1);
        // The backdrop is picked at random from GameScreen.battleBackdrops and loaded from
        // "/ui/<name>.png".
        int nameIndex = Draw.randomInt(GameScreen.battleBackdrops.size());
        this.backgroundImage = Draw.loadCachedImage("/ui/" + (String) GameScreen.battleBackdrops.elementAt(nameIndex) + ".png");
        phase = PHASE_PICK_HERO;
        this.actionIndex = 0;
        // Runs after everything needed from gameScreen has been read.
        this.gameScreen.destroy();
    }

    /**
     * Draws one frame for the current phase. The status bar comes first in every phase except
     * PHASE_ATTACK, whose branches draw it themselves or paint over it. The hero-list overlay
     * comes last, so it sits above everything.
     */
    public final void paint(Graphics graphics) {
        if (phase != PHASE_ATTACK) {
            this.drawStatusBar(false);
        }

        switch (phase) {
            case PHASE_PICK_HERO:
            case PHASE_TARGET:
                this.drawBattlers();
                break;
            case PHASE_ATTACK:
                if (!this.enemyTurn) {
                    // Hero turn: actionKind 1 plays the plain attack, 2 a skill on enemies (tab 0
                    // martial, tab 1 war), and 3 a skill on the own party.
                    if (this.actionKind == 1) {
                        this.drawStatusBar(false);
                        this.animateHeroAttack(0, 0);
                    } else if (this.actionKind == 2) {
                        // Counts the skill's frames so the flash code can test whether the count
                        // is odd.
                        ++this.flashTick;
                        if (this.skillTab == 0) {
                            // PHASE_ATTACK skipped the status bar, so this black fill is the whole
                            // background behind the martial skill.
                            Draw.fillScreen(0);
                            this.animateMartialSkill(((Hero) this.heroes.elementAt(this.currentIndex)).skill.getRange(), 0, 0);
                        } else if (this.skillTab == 1) {
                            this.drawStatusBar(true);
                            // The backdrop is drawn shifted by lineShiftX, so it slides with the
                            // units while the war skill moves the line.
                            Draw.drawImage(this.backgroundImage, this.lineShiftX, 32);
                            // Second copy of the backdrop placed right after the first, so
                            // together they cover twice the image width starting at lineShiftX.
                            Draw.drawImageFlipped(this.backgroundImage, 0, 0, this.lineShiftX + this.backgroundImage.getWidth(), 32, 2);
                            // The skill's range becomes targetMode. The last argument is true when
                            // GameData.skillGroups marks the skill's index with 1.
                            this.animateWarSkill(((Hero) this.heroes.elementAt(this.currentIndex)).skill.getRange(), 0, 0, GameData.skillGroups[((Hero) this.heroes.elementAt(this.currentIndex)).skill.index] == 1);
                        }
                    } else if (this.actionKind == 3) {
                        Draw.fillScreen(0);
                        // The skill is read through casterIndex rather than currentIndex, because
                        // currentIndex holds the hero being helped.
                        this.animatePartySkill(((Hero) this.heroes.elementAt(this.casterIndex)).skill.getRange());
                    }
                } else if (this.actionKind == 1) {
                    this.drawStatusBar(false);
                    this.animateEnemyAttack(0, 0);
                } else if (this.actionKind == 2) {
                    // With no action on the targeted enemy, actionKind drops back to 1 so the next
                    // paint takes the actionKind == 1 branch instead of reading a null action.
                    if (((Unit) this.enemies.elementAt(this.targetIndex)).skill != null) {
                        this.drawStatusBar(false);
                        this.animateEnemySkill(((Unit) this.enemies.elementAt(this.targetIndex)).skill.getRange());
                    } else {
                        this.actionKind = 1;
                    }
                }
                break;
            case PHASE_SKILLS:
                this.drawBattlers();
                this.drawSkillMenu(graphics);
                break;
            default:
                break;
            case PHASE_ACTION_MENU:
                this.drawBattlers();
                // This phase expects menuSprite, menuEntrySprite and menuHighlightSprite to be already
                // created; none of them is loaded here.
                this.menuSprite.paint(Draw.canvasGraphics, 60, 220);
                if (this.menuSprite.getAnim() != 7) {
                    this.menuSprite.nextFrame();
                }

                // Plays menuSprite once; on its last frame it switches to sequence 7 and then
                // stops advancing.
                if (this.menuSprite.getFrame() == this.menuSprite.getFrameCount() - 1) {
                    this.menuSprite.setAnim((byte) 7);
                }

                if (this.menuSprite.getAnim() == 7) {
                    // menuEntry 0 to 4 selects the entry sequence (1, 5, 3, 2, 4) and the spot it is
                    // drawn at; any other value draws nothing more.
                    if (this.menuEntry == 0) {
                        if (this.menuEntrySprite.getAnim() != 1) {
                            this.menuEntrySprite.setAnim((byte) 1);
                        }

                        // Entry 0 is the center of a cross. Entry 1 sits to its right at x 152,
                        // entry 2 below at y 212, entry 3 to the left at x 68 and entry 4 above at
                        // y 127; handleMenuKey navigates this layout.
                        this.menuHighlightSprite.paint(Draw.canvasGraphics, 110, 170);
                        this.menuEntrySprite.paint(Draw.canvasGraphics, 115, 170);
                        this.menuEntrySprite.nextFrame();
                    } else if (this.menuEntry == 1) {
                        if (this.menuEntrySprite.getAnim() != 5) {
                            this.menuEntrySprite.setAnim((byte) 5);
                        }

                        this.menuHighlightSprite.paint(Draw.canvasGraphics, 152, 170);
                        this.menuEntrySprite.paint(Draw.canvasGraphics, 155, 168);
                        this.menuEntrySprite.nextFrame();
                    } else if (this.menuEntry == 2) {
                        if (this.menuEntrySprite.getAnim() != 3) {
                            this.menuEntrySprite.setAnim((byte) 3);
                        }

                        this.menuHighlightSprite.paint(Draw.canvasGraphics, 110, 212);
                        this.menuEntrySprite.paint(Draw.canvasGraphics, 113, 210);
                        this.menuEntrySprite.nextFrame();
                    } else if (this.menuEntry == 3) {
                        if (this.menuEntrySprite.getAnim() != 2) {
                            this.menuEntrySprite.setAnim((byte) 2);
                        }

                        this.menuHighlightSprite.paint(Draw.canvasGraphics, 68, 170);
                        this.menuEntrySprite.paint(Draw.canvasGraphics, 73, 170);
                        this.menuEntrySprite.nextFrame();
                    } else if (this.menuEntry == 4) {
                        if (this.menuEntrySprite.getAnim() != 4) {
                            this.menuEntrySprite.setAnim((byte) 4);
                        }

                        this.menuHighlightSprite.paint(Draw.canvasGraphics, 110, 127);
                        this.menuEntrySprite.paint(Draw.canvasGraphics, 115, 125);
                        this.menuEntrySprite.nextFrame();
                    }
                }

                // Earlier drawing may have left a clip set, so it is cleared before the label.
                Draw.resetClip();
                Draw.drawLabel("返回", false, 16777215);
                break;
            case PHASE_SHOP: {
                this.drawBattlers();
                // Each shop image is loaded only while its field is null. releaseMenuImages nulls
                // them when the shop closes, so they are loaded again next time.
                if (this.buttonImage == null) {
                    this.buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
                }

                if (this.fontImage == null) {
                    this.fontImage = Draw.loadCachedImage("/ui/ui_003.png");
                }

                if (this.panelImage == null) {
                    this.panelImage = Draw.loadCachedImage("/ui/ui_001.png");
                }

                if (this.titleBarImage == null) {
                    this.titleBarImage = Draw.loadCachedImage("/ui/ui_002.png");
                }

                if (this.slotImage == null) {
                    this.slotImage = Draw.loadCachedImage("/ui/ui_008.png");
                }

                if (this.itemIconsImage == null) {
                    this.itemIconsImage = Draw.loadCachedImage("/ui/packageImg.png");
                }

                int slotW;
                int slotH;
                Draw.drawPanel(20, 46, 200, 228, 0, this.panelImage);
                Draw.drawTitle("商城", 46, this.titleBarImage, this.fontImage);
                slotW = this.slotImage.getWidth();
                slotH = this.slotImage.getHeight();
                // The 180 px row is split into four slots and five equal gaps. With 36 px slots
                // the gap is (180 - 144) / 5 = 7, and the first slot starts at x 42.
                int itemSpacing = (180 - slotW * 4) / 5;
                int itemCellX = itemSpacing + 35;
                int itemCellY = 74;

                int itemRow;
                // Fixed 4 x 4 grid: only the first 16 items of shopItems can ever be shown.
                for (itemRow = 0; itemRow < 4; ++itemRow) {
                    for (int itemCol = 0; itemCol < 4; ++itemCol) {
                        Draw.drawImage(this.slotImage, itemCellX + itemCol * (slotW + itemSpacing), itemCellY + itemRow * (slotH + 3));
                        // The item index row * 4 + col is checked against the list size, so slots
                        // past the end stay blank.
                        if (this.shopItems != null && this.shopItems.size() > 0 && itemRow * 4 + itemCol <= this.shopItems.size() - 1) {
                            SkillView item = (SkillView) this.shopItems.elementAt(itemRow * 4 + itemCol);
                            // Shift binds more loosely than subtraction, so the whole difference
                            // between the slot width and the icon cell width is halved and the
                            // icon is centered. Icon cells are the image divided by
                            // GameData.itemIconCols and itemIconRows.
                            Draw.drawImageCell(this.itemIconsImage, itemCellX + itemCol * (slotW + itemSpacing) + (slotW - this.itemIconsImage.getWidth() / GameData.itemIconCols >> 1), itemCellY + itemRow * (slotH + 3) + (slotH - this.itemIconsImage.getHeight() / GameData.itemIconRows >> 1), GameData.itemIconCols, GameData.itemIconRows, item.getIconIndex(), 0);
                            if (this.shopCursor == itemRow * 4 + itemCol) {
                                // The selected item gets a red outline.
                                Draw.canvasGraphics.setColor(16711680);
                                Draw.drawRect(itemCellX + itemCol * (slotW + itemSpacing), itemCellY + itemRow * (slotH + 3), slotW, slotH);
                            }
                        }
                    }
                }

                // Size of one cell of panelImage when it is cut into GameData.frameCols by
                // frameRows; cell 4 is tiled as a divider under the grid.
                int dividerW = this.panelImage.getWidth() / GameData.frameCols;
                int dividerH = this.panelImage.getHeight() / GameData.frameRows;
                // itemRow is reused as the tile count, 176 divided by the cell width, and the loop
                // draws one tile more than that.
                itemRow = 176 / dividerW;
                int itemCellYTop = itemCellY + (slotH + 3) * 4 + 3;

                for (int cell = 0; cell < itemRow + 1; ++cell) {
                    // Tiles that would start past 176 - dividerW are all drawn at 208 - dividerW,
                    // so the row ends flush at the right edge instead of running past it.
                    if (12 + cell * dividerW > 176 - dividerW) {
                        Draw.drawImageCell(this.panelImage, 208 - dividerW, itemCellYTop - dividerH, GameData.frameCols, GameData.frameRows, 4, 0);
                    } else {
                        Draw.drawImageCell(this.panelImage, 32 + cell * dividerW, itemCellYTop - dividerH, GameData.frameCols, GameData.frameRows, 4, 0);
                    }
                }

                // The cursor is checked against the list bounds before use, so an out-of-range
                // shopCursor shows no description.
                if (this.shopItems != null && this.shopItems.size() > 0 && this.shopCursor >= 0 && this.shopCursor < this.shopItems.size()) {
                    SkillView itemInfo = (SkillView) this.shopItems.elementAt(this.shopCursor);
                    // The description box starts one gap left of the first slot, at x 35.
                    int itemBoxX = itemCellX - itemSpacing;
                    int itemBoxY = itemCellYTop;
                    // The clip shows three text lines plus 2 px, so lines moved above it by
                    // textScroll are cut off.
                    Draw.setClip(itemBoxX, itemBoxY, 170, Scene.font.getHeight() * 3 + 2);
                    // Name and price go on the first line and the description follows the newline
                    // that wrapText splits on.
                    String itemText = itemInfo.getName() + "  价格：" + itemInfo.getPrice() + "\n" + itemInfo.getDescription();
                    // The wrap width is Config.lineChars times the width of one reference glyph.
                    Vector itemWrap = Draw.wrapText(itemText, '\n', Config.lineChars * Scene.font.stringWidth("火"));

                    // 计算文字高度
                    int textHeight = Scene.font.getHeight();

                    // 判断是否需要滚动
                    if (itemWrap.size() > 3) {
                        // Text longer than three lines scrolls up 2 px per frame until the offset
                        // passes the hidden height, then jumps back. Five 12 px lines hide 24 px,
                        // so the offset runs 0, 2, ... 26 and then resets.
                        if (this.textScroll > (itemWrap.size() - 3) * textHeight) {
                            this.textScroll = 0;
                        } else {
                            this.textScroll += 2;
                        }
                    } else if (this.textScroll > 0) {
                        this.textScroll = 0;
                    }

                    Draw.canvasGraphics.setColor(16777215);

                    // 绘制每一行文字
                    for (int lineIndex = 0; lineIndex < itemWrap.size(); ++lineIndex) {
                        String line = (String) itemWrap.elementAt(lineIndex);
                        Draw.drawText(line, itemBoxX, itemBoxY - this.textScroll + lineIndex * textHeight);

                    }
                }

                Draw.resetClip();
                Draw.drawButton("确定", true, this.buttonImage, this.fontImage);
                Draw.drawButton("返回", false, this.buttonImage, this.fontImage);
                break;
            }
            case PHASE_BAG:
                this.drawBattlers();
                this.drawItemMenu();
                break;
            case PHASE_MESSAGE:
                this.drawResultMessage();
                break;
            case PHASE_VICTORY:
                this.drawVictory();
                break;
            case PHASE_ITEM_EFFECT:
                this.animateItemEffect(this.itemSource);
        }

        // Drawn after the phase so the hero list covers the shop or bag.
        if (this.pickingItemHero) {
            this.drawHeroList(graphics, this.heroes);
        }
    }

    /**
     * Draws heroes and enemies while the heal effect plays on the hero in healedIndex; when the
     * effect reaches its last frame, picks the next phase. itemSource 1 (the bag) runs the checks
     * below; any other source (the shop) returns to choosing a hero.
     */
    private void animateItemEffect(int itemSource) {
        if (this.healSprite == null) {
            this.healSprite = new Equipment("/sprite/jiaxue.sprite", "/map/jiaxue.png");
        }

        int drawX = 0;
        int drawY = 0;
        int heroCount = this.heroes.size();

        int healedSlot;
        for (int slot = 0; slot < heroCount; ++slot) {
            Hero hero = null;
            // With three heroes the slots run from the highest spot to the lowest (y 120, 185,
            // 245): slot 0 draws hero 2, slot 1 hero 0 and slot 2 hero 1, so lower figures are
            // painted over higher ones.
            if (heroCount == 3) {
                if (slot == 0) {
                    hero = (Hero) this.heroes.elementAt(2);
                    drawX = heroPositions[2][0];
                    drawY = heroPositions[2][1];
                } else if (slot == 1) {
                    hero = (Hero) this.heroes.elementAt(0);
                    drawX = heroPositions[1][0];
                    drawY = heroPositions[1][1];
                } else {
                    hero = (Hero) this.heroes.elementAt(1);
                    drawX = heroPositions[0][0];
                    drawY = heroPositions[0][1];
                }

                // Converts healedIndex to the drawing slot that holds that hero: hero 0 is slot 1,
                // hero 1 is slot 2, hero 2 is slot 0.
                if (this.healedIndex == 0) {
                    healedSlot = 1;
                } else if (this.healedIndex == 1) {
                    healedSlot = 2;
                } else {
                    healedSlot = 0;
                }
            } else {
                hero = (Hero) this.heroes.elementAt(slot);
                // With fewer than three heroes the leader takes the middle spot, and
                // healedIndex is used as the slot directly.
                if (hero.leader) {
                    drawX = heroPositions[1][0];
                    drawY = heroPositions[1][1];
                } else if (slot == 1) {
                    drawX = heroPositions[0][0];
                    drawY = heroPositions[0][1];
                } else {
                    drawX = heroPositions[2][0];
                    drawY = heroPositions[2][1];
                }

                healedSlot = this.healedIndex;
            }

            // A dead hero plays the second-to-last sequence of its sprite; a living one plays
            // sequence 0.
            if (hero.stats.health <= 0) {
                if (hero.sprite.getAnim() != hero.sprite.getAnimCount() - 2) {
                    hero.sprite.setAnim((byte) (hero.sprite.getAnimCount() - 2));
                }

                hero.sprite.paint(Draw.canvasGraphics, drawX, drawY);
                hero.sprite.nextFrame();
            } else {
                if (hero.sprite.getAnim() != 0) {
                    hero.sprite.setAnim((byte) 0);
                }

                hero.sprite.paint(Draw.canvasGraphics, drawX, drawY);
                hero.sprite.nextFrame();
                // Only the hero at healedSlot gets the effect, the gain numbers and the end check.
                if (slot == healedSlot) {
                    this.healSprite.paint(Draw.canvasGraphics, drawX + 8, drawY + 5);
                    this.healSprite.nextFrame();
                    if (!this.hpGainText.equals("")) {
                        if (this.blood01Image == null) {
                            this.blood01Image = Draw.loadCachedImage("/ui/blood_01.png");
                        }

                        // Numbers are placed from heroSizes[healedIndex]: half the width to the
                        // left and 5 px above the sprite's height. The MP line sits one
                        // digit-image height higher.
                        Draw.drawDigits(this.blood01Image, drawX - this.heroSizes[this.healedIndex][0] / 2, drawY - this.heroSizes[this.healedIndex][1] - 5, this.hpGainText);
                    }

                    if (!this.mpGainText.equals("")) {
                        if (this.mpDigitsImage == null) {
                            this.mpDigitsImage = Draw.loadCachedImage("/ui/blood_03.png");
                        }

                        Draw.drawDigits(this.mpDigitsImage, drawX - this.heroSizes[this.healedIndex][0] / 2, drawY - this.heroSizes[this.healedIndex][1] - 5 - this.mpDigitsImage.getHeight(), this.mpGainText);
                    }

                    // The effect's last frame ends the item use. The phase changes here inside the
                    // hero loop, and the enemies below are still drawn this frame.
                    if (this.healSprite.getFrame() == this.healSprite.getFrameCount() - 1) {
                        if (itemSource == 1) {
                            // When isAllEnemiesDead() reports true, the reward text is built and
                            // the phase becomes PHASE_VICTORY.
                            if (this.isAllEnemiesDead()) {
                                this.rewardText = this.buildRewardText();
                                phase = PHASE_VICTORY;
                                this.clearActedFlags(1);
                            } else {
                                // If noneLeftToAct(1) holds, the turn passes to the attack
                                // phase with enemyTurn set; otherwise control goes back to choosing
                                // a hero.
                                if (this.noneLeftToAct(1)) {
                                    this.actionKind = 0;
                                    this.chooseEnemyAction();
                                    this.enemyTurn = true;
                                    this.clearActedFlags(1);
                                    this.selectFirstAvailable(1);
                                    phase = PHASE_ATTACK;
                                } else {
                                    this.selectFirstAvailable(1);
                                    phase = PHASE_PICK_HERO;
                                    this.actionIndex = 0;
                                }

                                // After the turn changes, a dead enemy at targetIndex is replaced
                                // by the first living enemy that has not acted.
                                if (((Unit) this.enemies.elementAt(this.targetIndex)).hp <= 0) {
                                    this.selectFirstAvailable(2);
                                }
                            }
                        } else {
                            phase = PHASE_PICK_HERO;
                            this.actionIndex = 0;
                        }

                        // Clearing the texts and the sprite readies the next item use, which
                        // creates the sprite again from its first frame.
                        this.hpGainText = "";
                        this.mpGainText = "";
                        this.healSprite = null;
                    }
                }
            }
        }

        // Enemies are drawn after the heroes, in the same rising-y order when there are three, and
        // dead ones are skipped.
        int enemyCount = this.enemies.size();

        for (int enemySlot = 0; enemySlot < enemyCount; ++enemySlot) {
            Unit enemy = null;
            if (enemyCount == 3) {
                if (enemySlot == 0) {
                    enemy = (Unit) this.enemies.elementAt(2);
                    drawX = enemyPositions[2][0];
                    drawY = enemyPositions[2][1];
                } else if (enemySlot == 1) {
                    enemy = (Unit) this.enemies.elementAt(0);
                    drawX = enemyPositions[0][0];
                    drawY = enemyPositions[0][1];
                } else {
                    enemy = (Unit) this.enemies.elementAt(1);
                    drawX = enemyPositions[1][0];
                    drawY = enemyPositions[1][1];
                }
            } else {
                enemy = (Unit) this.enemies.elementAt(enemySlot);
                drawX = enemyPositions[enemySlot][0];
                drawY = enemyPositions[enemySlot][1];
            }

            if (enemy.hp > 0) {
                if (enemy.sprite.getAnim() != 0) {
                    enemy.sprite.setAnim((byte) 0);
                }

                enemy.sprite.paint(Draw.canvasGraphics, drawX, drawY);
                enemy.sprite.nextFrame();
            }
        }
    }

    static {
        // heroPositions and enemyPositions are shared by every instance. Heroes stand on the right
        // (x 155 to 175) and enemies on the left (x 15 to 35).
        phase = PHASE_NONE;
        heroPositions = new int[][]{{175, 245}, {155, 185}, {175, 120}};
        enemyPositions = new int[][]{{35, 185}, {15, 245}, {15, 120}};
    }

   /**
    * Runs on every paint while the phase is PHASE_VICTORY. The hero at currentIndex plays its last
    * sequence once and holds the final frame, and living heroes with enough experience gain
    * levels. The level-up badge is then drawn, and showMessage is called with the reward text once
    * the badge timing allows it.
    */
   private void drawVictory() {
      int size = this.heroes.size();

      for(int i = 0; i < size; i++) {
         Hero hero;
         int x;
         int y;
         int activeSlot;
         // With three heroes the drawing order is rotated: element 2 goes to slot 2, element 0 to
         // slot 1, and element 1 to slot 0. activeSlot is the loop index that draws
         // heroes[currentIndex], for example currentIndex 0 maps to i 1.
         if(size == 3) {
            if(i == 0) {
               hero = (Hero)this.heroes.elementAt(2);
               x = heroPositions[2][0];
               y = heroPositions[2][1];
            } else if(i == 1) {
               hero = (Hero)this.heroes.elementAt(0);
               x = heroPositions[1][0];
               y = heroPositions[1][1];
            } else {
               hero = (Hero)this.heroes.elementAt(1);
               x = heroPositions[0][0];
               y = heroPositions[0][1];
            }

            if(this.currentIndex == 0) {
               activeSlot = 1;
            } else if(this.currentIndex == 1) {
               activeSlot = 2;
            } else {
               activeSlot = 0;
            }
         } else {
            hero = (Hero)this.heroes.elementAt(i);
            if(hero.leader) {
               x = heroPositions[1][0];
               y = heroPositions[1][1];
            } else if(i == 1) {
               x = heroPositions[0][0];
               y = heroPositions[0][1];
            } else {
               x = heroPositions[2][0];
               y = heroPositions[2][1];
            }

            activeSlot = this.currentIndex;
         }

         // Level-ups run only for living heroes; dead ones just play their death sequence.
         if(hero.stats.health > 0) {
            if(activeSlot == i) {
               if(hero.sprite.getAnim() != hero.sprite.getAnimCount() - 1) {
                  hero.sprite.setAnim((byte)(hero.sprite.getAnimCount() - 1));
               }

               hero.sprite.paint(Draw.canvasGraphics, x, y);
               // The active hero's last action stops on its final frame because nextFrame is
               // skipped. Reaching that frame with a message pending moves to phase 10, where
               // confirm can close the battle.
               if(hero.sprite.getFrame() == hero.sprite.getFrameCount() - 1) {
                  if(this.messageLines != null && this.messageLines.size() > 0) {
                     phase = PHASE_MESSAGE;
                  }

                  hero.sprite.setFrame(hero.sprite.getFrameCount() - 1);
               } else {
                  hero.sprite.nextFrame();
               }
            } else {
               hero.sprite.paint(Draw.canvasGraphics, x, y);
               hero.sprite.nextFrame();
            }

            // level up the first party member with this id while its experience suffices
            int heroId = hero.index;
            boolean leveled = false;

            for(int j = 0; j < this.heroes.size(); j++) {
               Hero member = (Hero)this.heroes.elementAt(j);
               if(member.index != heroId) {
                  continue;
               }

               // Several levels can be gained in one call. After the first, the threshold becomes
               // nextExperience. Example: exp 250, levelExperience 100, nextExperience 120 gives two levels and
               // 30 exp left. The threshold must stay above zero, or this loop does not end.
               while(member.stats.exp >= member.levelExperience) {
                  member.stats.exp = member.stats.exp - member.levelExperience;
                  member.stats.level++;
                  if(member.stats.exp < 0) {
                     member.stats.exp = 0;
                  }

                  // Attack and defense are replaced with the next-level values plus the equipment
                  // bonus. Speed, dodge, crit and luck accumulate.
                  member.stats.attack = member.nextHealth;
                  member.stats.defense = member.nextMana;
                  member.stats.speed += member.nextLuck;
                  member.stats.dodge += member.nextSpeed;
                  member.stats.crit += member.nextDodge;
                  member.stats.luck += member.nextMorale;
                  SkillView skill;
                  // The equipment bonus is read from equipped at position j, the member's position
                  // in heroes, and is added only when that entry is non-null.
                  if(member.equipped.length > 0 && (skill = member.equipped[j]) != null) {
                     member.stats.attack += skill.getAttackPower();
                     member.stats.defense += skill.getDefensePower();
                  }

                  // hp/mp are refilled to the new base values. Those values also become
                  // levelAttack/levelDefense, which item use reads as the max HP/MP.
                  member.stats.health = member.nextAttack;
                  member.stats.mp = member.nextDefense;
                  member.levelExperience = member.nextExperience;
                  member.levelLuck = member.nextLuck;
                  member.levelHealth = member.nextHealth;
                  member.levelMana = member.nextMana;
                  member.levelSpeed = member.nextSpeed;
                  member.levelDodge = member.nextDodge;
                  member.levelMorale = member.nextMorale;
                  member.levelAttack = member.nextAttack;
                  member.levelDefense = member.nextDefense;
                  this.heroes.setElementAt(member, j);
                  leveled = true;
               }

               break;
            }

            // leveledUp is indexed by the loop pass i, and this method only ever sets its entries.
            if(leveled && !this.leveledUp[i]) {
               this.leveledUp[i] = true;
            }
         } else {
            if(hero.sprite.getAnim() != hero.sprite.getAnimCount() - 2) {
               hero.sprite.setAnim((byte)(hero.sprite.getAnimCount() - 2));
            }

            hero.sprite.paint(Draw.canvasGraphics, x, y);
            hero.sprite.nextFrame();
         }
      }

      boolean anyLeveled = false;
      int count = this.heroes.size();

      // The second pass places each hero by the leader rule and its index, and draws the badge
      // over living heroes whose leveledUp entry is set.
      for(int i = 0; i < count; ++i) {
         Hero hero = (Hero)this.heroes.elementAt(i);
         int x;
         int y;
         if(hero.leader) {
            x = heroPositions[1][0];
            y = heroPositions[1][1];
         } else if(i == 1) {
            x = heroPositions[0][0];
            y = heroPositions[0][1];
         } else {
            x = heroPositions[2][0];
            y = heroPositions[2][1];
         }

         if(hero.stats.health > 0) {
            if(this.leveledUp[i] && this.badgeFrame < 6) {
               if(this.levelUpImage == null) {
                  this.levelUpImage = Draw.loadCachedImage("/ui/shengji.png");
               }

               // The badge sits above the sprite by hero.height plus the badge's own height plus 5
               // px.
               Draw.drawImage(this.levelUpImage, x, y - hero.height - this.levelUpImage.getHeight() - 5);
            }

            if(this.leveledUp[i]) {
               anyLeveled = true;
            }
         }
      }

      // Badge timing: badgeFrame runs 0..12, and the badge shows while it is below 6.
      // badgeCycles allows three such cycles before the result message appears.
      if(anyLeveled) {
         if(this.badgeFrame < 12) {
            ++this.badgeFrame;
            return;
         }

         if(this.badgeCycles < 2) {
            ++this.badgeCycles;
            this.badgeFrame = 0;
            return;
         }

         // With a level-up the message stays 20000 ms, otherwise 2000 ms. The call repeats on each
         // later paint in this phase, restarting messageShownAt, until the phase moves on to
         // PHASE_MESSAGE.
         this.showMessage(this.rewardText, 20000);
         return;
      }

      this.showMessage(this.rewardText, 2000);
   }

   /**
    * Wraps text into messageLines and sizes the box from it. The width is the text width plus two
    * widths of a reference glyph, capped at 200; the wrap width leaves out that padding, and 10 px
    * are added afterwards. The height is 20 plus one font height for each line after the first, so
    * four 12 px lines give 56. A duration of zero or less keeps the previous messageDuration.
    */
   private void showMessage(String text, int duration) {
      this.messageWidth = Scene.font.stringWidth(text) + (Scene.font.stringWidth("\u8349") << 1);
      if(this.messageWidth > 200) {
         this.messageWidth = 200;
      }

      if(this.messageWidth >= 240) {
         this.messageWidth = 240 - Scene.font.stringWidth("\u8349") * 3;
      }

      this.messageLines = Draw.wrapText(text, '\n', this.messageWidth - (Scene.font.stringWidth("\u8349") << 1));
      this.messageWidth += 10;
      this.messageHeight = (this.messageLines.size() - 1) * Scene.font.getHeight() + 20;
      // The display timer starts now, and drawResultMessage compares against it.
      this.messageShownAt = System.currentTimeMillis();
      if(duration > 0) {
         this.messageDuration = duration;
      }
   }

   /**
    * Draws the party and the centered message box on every frame. Once messageDuration has passed,
    * it closes the battle with the same steps as the confirm key in handleKey.
    */
   private void drawResultMessage() {
      if(this.frameImage == null) {
         this.frameImage = Draw.loadCachedImage("/ui/fight_004.png");
      }

      for(int i = 0; i < this.heroes.size(); i++) {
         Hero hero = (Hero)this.heroes.elementAt(i);
         int x;
         int y;
         if(hero.leader) {
            x = heroPositions[1][0];
            y = heroPositions[1][1];
         } else if(i == 1) {
            x = heroPositions[0][0];
            y = heroPositions[0][1];
         } else {
            x = heroPositions[2][0];
            y = heroPositions[2][1];
         }

         // Here currentIndex is used directly as the loop index, with placement by the leader
         // rule, and that hero is pinned to the last frame of its last sequence.
         if(this.currentIndex == i) {
            if(hero.sprite.getAnim() != hero.sprite.getAnimCount() - 1) {
               hero.sprite.setAnim((byte)(hero.sprite.getAnimCount() - 1));
            }

            if(hero.sprite.getFrame() != hero.sprite.getFrameCount() - 1) {
               hero.sprite.setFrame(hero.sprite.getFrameCount() - 1);
            }

            hero.sprite.paint(Draw.canvasGraphics, x, y);
            hero.sprite.nextFrame();
         } else {
            hero.sprite.paint(Draw.canvasGraphics, x, y);
            hero.sprite.nextFrame();
         }
      }

      // Centers the box on a 240 x 320 screen. Subtraction binds before the shift, so a 170 px box
      // starts at x 35.
      int left = 240 - this.messageWidth >> 1;
      int top = 320 - this.messageHeight >> 1;
      Draw.drawPanel(left, top, this.messageWidth, this.messageHeight, this.frameImage);
      Draw.canvasGraphics.setColor(16776960);

      for(int i = 0; i < this.messageLines.size(); i++) {
         String line = (String)this.messageLines.elementAt(i);
         // Each line is centered on the box.
         Draw.drawTextAnchored(line, left + this.messageWidth / 2, top + 10 + i * Scene.font.getHeight(), Graphics.HCENTER | Graphics.TOP);
      }

      // screenState and ScriptRunner.state are both set to 1 before reset() drops the images and
      // the enemy list.
      if(System.currentTimeMillis() - this.messageShownAt > this.messageDuration) {
         GameScreen.screenState = 1;
         // Clearing messageLines stops the phase 10 confirm path from finishing the battle a
         // second time.
         this.messageLines = null;
         this.messageShownAt = 0L;
         ScriptRunner.state = 1;
         this.reset();
      }
   }

   /**
    * A single static phase picks the key handler: 2 enemy target, 3 acting hero, 4 ignores keys,
    * 5 skill list, 7 menu, 8 shop, 9 bag item, 10 result message waiting for confirm. Key codes:
    * 11/13 back, 12/14 forward, 15/16 confirm, 17 cancel. Every key counts as handled.
    * While a target is being chosen, every key goes to target selection and none reaches the phase
    * handlers.
    */
   public final boolean handleKey(int key) {
      if(this.pickingItemHero) {
         switch(key) {
         case 11:
         case 13:
            // The hero cursor moves between 0 and the last hero without wrapping.
            if(this.heroCursor > 0) {
               this.heroCursor--;
               return true;
            }
            break;
         case 12:
         case 14:
            if(this.heroCursor < this.heroes.size() - 1) {
               this.heroCursor++;
               return true;
            }
            break;
         case 15:
         case 16:
            {
               // itemSource 2 buys the item under shopCursor and applies it at once; any other
               // value uses the bag item under bagCursor.
               if(this.itemSource == 2) {
                  // buying from the shop and using on the chosen hero
                  SkillView item = (SkillView)this.shopItems.elementAt(this.shopCursor);
                  int price = item.getPrice();
                  // The price is checked against the gold on ZhouYuMID.hero. When there is too
                  // little, a two-second notice with the price is shown and nothing changes.
                  if(ZhouYuMID.hero.stats.gold < price) {
                     this.gameScreen.showTimedNotice(new StringBuffer()
                           .append("\u91d1\u94b1\u4e0d\u591f\u9700\u8981\u91d1\u94b1\uff1a").append(price)
                           .toString(), 2000);
                     return true;
                  }

                  // Gold is paid before the effect type is checked. When the item does not fit
                  // this hero, it is added through Battle.getInstance().addItem instead.
                  ZhouYuMID.hero.stats.gold -= price;
                  Hero hero = (Hero)this.heroes.elementAt(this.heroCursor);
                  // Effect type 0 applies only to a hero at zero health or less, and type 6 only
                  // to a living hero; otherwise the two branches are the same.
                  if(item.getEffectType() == 0) {
                     if(hero.stats.health > 0) {
                        this.gameScreen.showTimedNotice("\u8d2d\u4e70\u6210\u529f\uff01\u4f46\u6b64\u836f\u54c1\u53ea\u80fd\u7528\u4e8e\u6b7b\u4eba\uff01\u5df2\u52a0\u5165\u80cc\u5305",
                              2000);
                        Battle.getInstance().addItem(item.category, item.index, 1);
                        return true;
                     }

                     // Maximum HP and MP come from levelAttack and levelDefense. The gain is max *
                     // percent / 100 + bonus: a max of 200 with 30 percent and bonus 10 gives 70,
                     // and health is then capped at 200.
                     int maxHp = hero.levelAttack;
                     int maxMp = hero.levelDefense;
                     if(item.getHpPercent() > 0) {
                        int gain = maxHp * item.getHpPercent() / 100 + item.getHpBonus();
                        hero.stats.health += gain;
                        // The "+N" text is set only for a positive gain, so a zero gain draws
                        // nothing.
                        if(gain > 0) {
                           this.hpGainText = new StringBuffer().append("+").append(gain).toString();
                        }
                     }

                     if(item.getMpPercent() > 0) {
                        int gain = maxMp * item.getMpPercent() / 100 + item.getMpBonus();
                        hero.stats.mp += gain;
                        if(gain > 0) {
                           this.mpGainText = new StringBuffer().append("+").append(gain).toString();
                        }
                     }

                     if(hero.stats.health > maxHp) {
                        hero.stats.health = maxHp;
                     }

                     if(hero.stats.mp > maxMp) {
                        hero.stats.mp = maxMp;
                     }

                     // replaceHero writes the changed hero back into the entry with the same
                     // index.
                     this.replaceHero(hero);
                     this.pickingItemHero = false;
                     // Phase 12 with healedIndex records which hero received the gain texts.
                     phase = PHASE_ITEM_EFFECT;
                     this.healedIndex = this.heroCursor;
                     // The shop's images are released because the phase leaves the shop.
                     this.releaseMenuImages();
                     return true;
                  }

                  if(item.getEffectType() == 6) {
                     if(hero.stats.health <= 0) {
                        this.gameScreen.showTimedNotice("\u8d2d\u4e70\u6210\u529f\uff01\u4f46\u6b64\u836f\u54c1\u53ea\u80fd\u7528\u4e8e\u6d3b\u4eba\uff01\u5df2\u52a0\u5165\u80cc\u5305",
                              2000);
                        Battle.getInstance().addItem(item.category, item.index, 1);
                        return true;
                     }

                     int maxHp = hero.levelAttack;
                     int maxMp = hero.levelDefense;
                     if(item.getHpPercent() > 0) {
                        int gain = maxHp * item.getHpPercent() / 100 + item.getHpBonus();
                        hero.stats.health += gain;
                        if(gain > 0) {
                           this.hpGainText = new StringBuffer().append("+").append(gain).toString();
                        }
                     }

                     if(item.getMpPercent() > 0) {
                        int gain = maxMp * item.getMpPercent() / 100 + item.getMpBonus();
                        hero.stats.mp += gain;
                        if(gain > 0) {
                           this.mpGainText = new StringBuffer().append("+").append(gain).toString();
                        }
                     }

                     if(hero.stats.health > maxHp) {
                        hero.stats.health = maxHp;
                     }

                     if(hero.stats.mp > maxMp) {
                        hero.stats.mp = maxMp;
                     }

                     this.replaceHero(hero);
                     this.pickingItemHero = false;
                     phase = PHASE_ITEM_EFFECT;
                     this.healedIndex = this.heroCursor;
                     this.releaseMenuImages();
                     return true;
                  }
                  // Other effect types change nothing, and the key is still reported as handled.
                  break;
               }

               // using an item from the bag on the chosen hero
               SkillView item = (SkillView)this.bagItems.elementAt(this.bagCursor);
               Hero hero = (Hero)this.heroes.elementAt(this.heroCursor);
               if(item.getEffectType() == 0) {
                  if(hero.stats.health > 0) {
                     this.gameScreen.showTimedNotice("\u6b64\u836f\u54c1\u53ea\u80fd\u7528\u4e8e\u6b7b\u4eba\uff01", 2000);
                     return true;
                  }

                  int maxHp = hero.levelAttack;
                  int maxMp = hero.levelDefense;
                  if(item.getHpPercent() > 0) {
                     int gain = maxHp * item.getHpPercent() / 100 + item.getHpBonus();
                     hero.stats.health += gain;
                     if(gain > 0) {
                        this.hpGainText = new StringBuffer().append("+").append(maxHp * item.getHpPercent() / 100 + item.getHpBonus())
                              .toString();
                     }
                  }

                  if(item.getMpPercent() > 0) {
                     int gain = maxMp * item.getMpPercent() / 100 + item.getMpBonus();
                     hero.stats.mp += gain;
                     if(gain > 0) {
                        this.mpGainText = new StringBuffer().append("+").append(maxMp * item.getMpPercent() / 100 + item.getMpBonus())
                              .toString();
                     }
                  }

                  if(hero.stats.health > maxHp) {
                     hero.stats.health = maxHp;
                  }

                  if(hero.stats.mp > maxMp) {
                     hero.stats.mp = maxMp;
                  }

                  this.replaceHero(hero);
                  // One unit is removed from the inventory and the cursor steps back one slot, not
                  // below 0. Then the hero at currentIndex, who chose the item, is marked as acted
                  // rather than the healed hero, and animateItemEffect with source 1 decides the
                  // next turn.
                  Battle.getInstance().removeItem(item.getCategory(), item.getIndex(), 1);
                  this.bagCursor--;
                  if(this.bagCursor < 0) {
                     this.bagCursor = 0;
                  }

                  ((Hero)this.heroes.elementAt(this.currentIndex)).acted = true;
                  this.pickingItemHero = false;
                  this.releaseMenuImages();
                  phase = PHASE_ITEM_EFFECT;
                  this.healedIndex = this.heroCursor;
                  return true;
               }

               if(item.getEffectType() == 6) {
                  if(hero.stats.health <= 0) {
                     this.gameScreen.showTimedNotice("\u6b64\u836f\u54c1\u53ea\u80fd\u7528\u4e8e\u6d3b\u4eba\uff01", 2000);
                     return true;
                  }

                  int maxHp = hero.levelAttack;
                  int maxMp = hero.levelDefense;
                  if(item.getHpPercent() > 0) {
                     int gain = maxHp * item.getHpPercent() / 100 + item.getHpBonus();
                     hero.stats.health += gain;
                     if(gain > 0) {
                        this.hpGainText = new StringBuffer().append("+").append(maxHp * item.getHpPercent() / 100 + item.getHpBonus())
                              .toString();
                     }
                  }

                  if(item.getMpPercent() > 0) {
                     int gain = maxMp * item.getMpPercent() / 100 + item.getMpBonus();
                     hero.stats.mp += gain;
                     if(gain > 0) {
                        this.mpGainText = new StringBuffer().append("+").append(maxMp * item.getMpPercent() / 100 + item.getMpBonus())
                              .toString();
                     }
                  }

                  if(hero.stats.health > maxHp) {
                     hero.stats.health = maxHp;
                  }

                  if(hero.stats.mp > maxMp) {
                     hero.stats.mp = maxMp;
                  }

                  this.replaceHero(hero);
                  Battle.getInstance().removeItem(item.getCategory(), item.getIndex(), 1);
                  this.bagCursor--;
                  if(this.bagCursor < 0) {
                     this.bagCursor = 0;
                  }

                  ((Hero)this.heroes.elementAt(this.currentIndex)).acted = true;
                  this.pickingItemHero = false;
                  this.releaseMenuImages();
                  phase = PHASE_ITEM_EFFECT;
                  this.healedIndex = this.heroCursor;
                  return true;
               }
               break;
            }
         // Cancel only closes the list; the shop or bag phase stays.
         case 17:
            this.pickingItemHero = false;
            break;
         default:
            break;
         }

         // Every key is consumed while the list is open.
         return true;
      }

      switch(phase) {
      case PHASE_TARGET:
         this.handleTargetSelect(key);
         return true;
      case PHASE_PICK_HERO:
         this.handleHeroSelect(key);
         return true;
      case PHASE_ATTACK:
         return true;
      case PHASE_SKILLS:
         this.handleSkillKey(key);
         return true;
      case PHASE_ACTION_MENU:
         this.handleMenuKey(key);
         return true;
      case PHASE_SHOP:
         // shop item list, four items per row
         switch(key) {
         case 11:
            if(this.shopCursor > 0) {
               this.shopCursor--;
            }
            break;
         case 12:
            if(this.shopCursor < this.shopItems.size() - 1) {
               this.shopCursor++;
            }
            break;
         case 13:
            if(this.shopCursor > 3) {
               this.shopCursor -= 4;
            }
            break;
         case 14:
            if(this.shopCursor < this.shopItems.size() - 4) {
               this.shopCursor += 4;
            }
            break;
         // Confirm opens the hero list; the purchase happens when a hero is confirmed there.
         case 15:
         case 16:
            this.pickingItemHero = true;
            this.itemSource = 2;
            break;
         case 17:
            // Cancel returns to the action menu. It rebuilds the menu sprites first, because
            // paint's menu branch draws them without checking for null.
            this.actionIndex = this.menuEntry + 1;
            if(this.menuSprite == null) {
               this.menuSprite = new Equipment("/sprite/gujia.sprite", "/map/gujia.png");
            }

            if(this.menuEntrySprite == null) {
               this.menuEntrySprite = new Equipment(this.menuSprite);
            }

            if(this.menuHighlightSprite == null) {
               this.menuHighlightSprite = new Equipment(this.menuSprite);
               this.menuHighlightSprite.setAnim((byte)8);
            }

            phase = PHASE_ACTION_MENU;
            this.releaseMenuImages();
            break;
         default:
            break;
         }

         return true;
      case PHASE_BAG:
         this.handleItemKey(key);
         return true;
      case PHASE_MESSAGE:
         // Confirm closes the message early with the same steps as the timeout in
         // drawResultMessage; a null or empty messageLines ignores the key.
         if(this.messageLines != null && this.messageLines.size() > 0 && (key == 15 || key == 16)) {
            GameScreen.screenState = 1;
            this.messageLines = null;
            this.messageShownAt = 0L;
            ScriptRunner.state = 1;
            this.reset();
         }
         break;
      default:
         break;
      }
      return true;
   }

   /**
    * Releases the shop, bag and skill-icon images from Draw's cache by path and nulls the fields,
    * so the draw methods load them again on next use.
    */
   private void releaseMenuImages() {
      Draw.releaseImage("/ui/ui_001.png");
      Draw.releaseImage("/ui/ui_002.png");
      Draw.releaseImage("/ui/ui_003.png");
      Draw.releaseImage("/ui/ui_004.png");
      Draw.releaseImage("/ui/ui_005.png");
      Draw.releaseImage("/ui/ui_008.png");
      Draw.releaseImage("/ui/packageImg.png");
      Draw.releaseImage("/ui/skillImg.png");
      this.panelImage = null;
      this.titleBarImage = null;
      this.fontImage = null;
      this.buttonImage = null;
      this.tabFontImage = null;
      this.slotImage = null;
      this.itemIconsImage = null;
      this.skillIconsImage = null;
   }

	/**
	 * Draws the two-tab skill list for the hero at currentIndex: the tab strip, one page of rows
	 * with icons and a highlighted cursor, a scroll bar, and a detail box with range, MP cost and
	 * a scrolling description.
	 */
	private void drawSkillMenu(Graphics g) {
		if (tabFontImage == null)
			tabFontImage = Draw.loadCachedImage("/ui/ui_003.png");
		if (skillNameFontImage == null)
			skillNameFontImage = Draw.loadCachedImage("/ui/skill_name.png");
		if (skillIconsImage == null)
			skillIconsImage = Draw.loadCachedImage("/ui/skillImg.png");

		if (tabImage == null) {
			tabImage = Draw.loadCachedImage("/ui/dialog_002.png");
		}
		if (cursorImage == null) {
			cursorImage = Draw.loadCachedImage("/ui/dialog_003.png");
		}
		if (skillRowImage == null) {
			skillRowImage = Draw.loadCachedImage("/ui/dialog_004.png");
		}
		if (activeTabImage == null) {
			activeTabImage = Draw.loadCachedImage("/ui/dialog_005.png");
		}
		// 武功/战争 标签条
		Draw.drawImage(tabImage, 45, 90 - tabImage.getHeight());
		// The active tab gets the highlight image and black text, and the inactive tab yellow
		// text. The right tab is the same image drawn with transform 2, placed so that its right
		// edge is at x 195.
		if (skillTab == 0) {
			Draw.drawImage(activeTabImage, 47, 90 - tabImage.getHeight() + 2);
			Draw.canvasGraphics.setColor(0x000000);
		} else {
			Draw.canvasGraphics.setColor(0xffff00);
		}
		Draw.drawImageText(tabFontImage, 53, 90 - tabImage.getHeight() + 3, "武功");
		Draw.drawImageFlipped(tabImage, 0, 0, 195 - tabImage.getWidth(), 90
				- tabImage.getHeight(), 2);

		if (skillTab == 1) {
			Draw.drawImageFlipped(activeTabImage, 0, 0, 195 - tabImage.getWidth() + 2,
					90 - tabImage.getHeight() + 2, 2);
			Draw.canvasGraphics.setColor(0x000000);
		} else {
			Draw.canvasGraphics.setColor(0xffff00);
		}
		Draw.drawImageText(tabFontImage, 195 - tabImage.getWidth() + 18, 90
				- tabImage.getHeight() + 3, "战争");

		// 武功列表容器
		Draw.drawPanel(45, 90, 150, 140, frameImage);
		// 可见行数：按图片高度计算
		int rows = 140 / skillRowImage.getHeight();
		// The spare height is spread over rows + 1 gaps: 30 px rows give 4 rows and a gap of (140
		// - 120) / 5 = 4.
		int gap = (140 - rows * skillRowImage.getHeight()) / (rows + 1);
		int itemW = skillRowImage.getWidth();
		int innerW = 150;
		// Rows are centered in the 150 px panel, and the left pad also holds the icon.
		int itemXPad = (innerW - itemW) >> 1;
		int startX = 45 + itemXPad;
		int startY = 90 + gap;
		// This is the first skill on the page holding skillCursor. For example, 3 rows and a
		// cursor of 7 start the page at 6.
		int pageStart = (skillCursor / rows) * rows;
		Object selSkill = null;

		for (int idx = 0; idx < rows; idx++) {
			// Rows past the end of the list stay empty, and null entries are skipped.
			if (skillList.size() <= 0 || pageStart + idx > skillList.size() - 1)
				continue;
			ItemEntry sk = (ItemEntry) skillList.elementAt(pageStart + idx);
			if (sk == null)
				continue;
			Draw.drawImage(skillRowImage, startX, startY + idx
					* (skillRowImage.getHeight() + gap));
			int imgX = 45 + ((itemXPad - skillIconsImage.getWidth() / GameData.skillIconCols) / 2);
			Draw.drawImageCell(skillIconsImage, imgX, startY + idx
					* (skillRowImage.getHeight() + gap)
					+ ((skillRowImage.getHeight() - skillIconsImage.getHeight()
					/ GameData.skillIconRows) / 2), GameData.skillIconCols, GameData.skillIconRows, sk.getIconIndex(), 0);
			if (idx + pageStart == skillCursor) {
				// The cursor's y step uses cursorImage's height, so it lines up with the row only
				// when both images are the same height.
				Draw.drawImage(cursorImage, startX, startY + idx
						* (cursorImage.getHeight() + gap));
				Draw.canvasGraphics.setColor(0x000000);
			} else {
				Draw.canvasGraphics.setColor(0xffff00);
			}
			// Names are centered as if they were 47 px wide and 12 px tall.
			int skNameW = 47;
			int labelX = startX + ((itemW - skNameW) / 2);
			int labelY = startY + idx
					* (skillRowImage.getHeight() + gap)
					+ ((skillRowImage.getHeight() - 12) / 2);
			Draw.drawImageText(skillNameFontImage, labelX, labelY, sk.getName());
		}

		// 武功列表滚动条
		int barX = 195 - itemXPad + (itemXPad - 6) / 2;
		// The scroll bar's content length is the row height plus gap for every skill, and its
		// position comes from skillCursor.
		Draw.drawScrollBar(barX, 95, 6, 130, skillList.size()
				* (cursorImage.getHeight() + gap), 0xffffff, 0xffff00,
				0, skillCursor, skillList.size());
		// The detail box sits below the list: three font lines tall, clipped to two lines.
		Draw.drawPanel(5, 230, 230, Scene.font.getHeight() * 3, frameImage);
		Draw.setClip(5, 235, 230, (Scene.font.getHeight() << 1) + 2);
		Draw.canvasGraphics.setColor(0xffff00);
		ItemEntry detailSkill = null;
		if (skillList.size() > 0 && skillCursor < skillList.size()) {
			detailSkill = (ItemEntry) skillList.elementAt(skillCursor);
		}
		if (detailSkill != null) {
			StringBuffer sb = new StringBuffer();
			// The MP cost is getPrice() percent of casterMaxMp, plus getDurability(). For example,
			// 50 percent of 120 MP gives 60 + getDurability().
			sb.append((detailSkill.getRange() == 0 ? "单体" : "群体") + "   MP "
					+ "-" + (detailSkill.getMpCostPercent() * casterMaxMp / 100
					+ detailSkill.getMpCostBonus()) + "\n");
			sb.append(detailSkill.getDescription());
			Vector lines = Draw.wrapText(sb.toString(), '\n', (Config.lineChars - 2)
					* Scene.font.stringWidth("火"));
			// The same scrolling as the shop text, but with two visible lines.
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

	/**
	 * Releases the skill menu's images from Draw's cache by path and nulls their fields;
	 * handleSkillKey calls it when leaving the list.
	 */
	private void unloadSkillImages() {
		Draw.releaseImage("/ui/skill_name.png");
		Draw.releaseImage("/ui/dialog_002.png");
		Draw.releaseImage("/ui/ui_003.png");
		Draw.releaseImage("/ui/dialog_003.png");
		Draw.releaseImage("/ui/dialog_004.png");
		Draw.releaseImage("/ui/dialog_005.png");
		Draw.releaseImage("/ui/skillImg.png");

		tabImage = null;
		tabFontImage = null;
		cursorImage = null;
		skillRowImage = null;
		activeTabImage = null;
		skillIconsImage = null;
		skillNameFontImage = null;
	}

	/**
	 * Draws the bag as a five by four grid of item slots paged by 20, a divider, and a scrolling
	 * name and description for the item under bagCursor.
	 */
	private void drawItemMenu() {
		if (buttonImage == null)
			buttonImage = Draw.loadCachedImage("/ui/ui_004.png");
		if (fontImage == null)
			fontImage = Draw.loadCachedImage("/ui/ui_003.png");
		if (panelImage == null)
			panelImage = Draw.loadCachedImage("/ui/ui_001.png");
		if (titleBarImage == null)
			titleBarImage = Draw.loadCachedImage("/ui/ui_002.png");
		if (slotImage == null)
			slotImage = Draw.loadCachedImage("/ui/ui_008.png");

		if (itemIconsImage == null)
			itemIconsImage = Draw.loadCachedImage("/ui/packageImg.png");

		Draw.drawPanel(20, 46, 200, 228, 0, panelImage);
		Draw.drawTitle("药材", 46, titleBarImage, fontImage);
		int cellW = slotImage.getWidth();
		int cellH = slotImage.getHeight();
		int cols = 5;
		int rows = 4;
		// Five slots and six gaps share 180 px: 30 px slots leave (180 - 150) / 6 = 5.
		int gap = (180 - cellW * cols) / (cols + 1);
		// First item of the page that holds bagCursor; a cursor of 23 gives a page start of 20.
		int pageStart = bagCursor / (cols * rows) * (cols * rows);
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				int x = 37 + c * (cellW + gap);
				int y = 74 + r * (cellH + 3);
				Draw.drawImage(slotImage, x, y);
				int idx = r * cols + c + pageStart;
				if (bagItems != null && idx <= bagItems.size() - 1
						&& bagItems.size() > 0) {
					SkillView item = (SkillView) bagItems.elementAt(idx);
					Draw.drawImageCell(itemIconsImage, x + ((cellW - (itemIconsImage.getWidth() / GameData.itemIconCols)) >> 1), y
							+ ((cellH - (itemIconsImage.getHeight() / GameData.itemIconRows)) >> 1),
							GameData.itemIconCols, GameData.itemIconRows, item.getIconIndex(), 0);
					if (bagCursor == idx) {
						Draw.canvasGraphics.setColor(0xff0000);
						Draw.drawRect(x, y, cellW, cellH);
					}
				}
			}
		}
		int tabW = panelImage.getWidth() / GameData.frameCols;
		int tabH = panelImage.getHeight() / GameData.frameRows;
		int tileCount = 176 / tabW;
		tileCount += 1;
		for (int a = 0; a < tileCount; a++) {
			// The same divider tiling as the shop; 216 - 8 equals the shop's 208.
			if (12 + a * tabW > 176 - tabW) {
				Draw.drawImageCell(panelImage, 216 - 8 - tabW, 74
						+ (cellH + 3 << 2) + 3 - tabH, GameData.frameCols, GameData.frameRows, 4, 0);
			} else {
				Draw.drawImageCell(panelImage, 32 + a * tabW, 74
						+ (cellH + 3 << 2) + 3 - tabH, GameData.frameCols, GameData.frameRows, 4, 0);
			}
		}
		if (bagItems != null && bagItems.size() > 0 && bagCursor >= 0
				&& bagCursor < bagItems.size()) {
			SkillView item = (SkillView) bagItems.elementAt(bagCursor);
			int textX = 37 - gap + 2;
			// Text starts just under the grid: 74, plus four slot rows of height + 3, plus 3.
			int y = 74 + (cellH + 3 << 2) + 3;
			Draw.setClip(textX, y, 180 - 10, (Scene.font.getHeight() << 1)
					+ Scene.font.getHeight() + 2);
			String itemDesc = item.getName() + "\n" + item.getDescription();
			Vector lines = Draw.wrapText(itemDesc, '\n', Config.lineChars
					* Scene.font.stringWidth("哈"));
			// Three lines are visible, and longer text scrolls as in the shop.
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
				Draw.drawText(line, textX,
						y - textScroll + i * Scene.font.getHeight());
			}
		}
		Draw.resetClip();
		Draw.drawButton("使用", true, buttonImage, fontImage);
		Draw.drawButton("返回", false, buttonImage, fontImage);
	}

	/**
	 * Draws the 32 px title bar and the 64 px footer at y 256. While a target is chosen or during
	 * the enemy turn, the footer shows the enemy at targetIndex. Otherwise it shows the HP and MP
	 * bars, name, level and portrait of the hero at currentIndex.
	 */
	private void drawStatusBar(boolean noBackdrop) {
		if (barLabelImage == null)
			barLabelImage = Draw.loadCachedImage("/ui/blood_name.png");
		if (fontImage == null)
			fontImage = Draw.loadCachedImage("/ui/ui_003.png");
		// The portrait is loaded only while portraitImage is null and only outside phase 2. A
		// portrait value other than 0 to 3 leaves it null.
		if (portraitImage == null && phase != PHASE_TARGET) {
			int port = ((Hero) heroes.elementAt(currentIndex)).index;
			if (port == 0)
				portraitImage = Draw.loadCachedImage("/ui/head01.png");
			else if (port == 1)
				portraitImage = Draw.loadCachedImage("/ui/head04.png");
			else if (port == 2)
				portraitImage = Draw.loadCachedImage("/ui/head03.png");
			else if (port == 3)
				portraitImage = Draw.loadCachedImage("/ui/head02.png");
		}
		int barHeight = 32;
		// When noBackdrop is true, the battle background is not drawn under the bars.
		if (!noBackdrop)
			Draw.drawImage(backgroundImage, 0, barHeight);
		Draw.drawGradientBar(0, 0, 240, barHeight, 132100, 3492449);
		// frameImage is cut into 4 by 3 cells, and cell 3 is tiled along the bottom edge of each
		// bar; 240 / segW + 1 tiles cover the full width.
		int segW = frameImage.getWidth() / 4;
		int segCount = 240 / segW + 1;
		for (int i = 0; i < segCount; i++) {
			Draw.drawImageCell(frameImage, i * segW, 32
					- frameImage.getHeight() / 3, 4, 3, 3, 2);
		}
		Draw.canvasGraphics.setColor(0xffffff);
		// The title is actionNames[actionIndex], centered vertically in the bar.
		Draw.drawTextAnchored(actionNames[actionIndex], 120, (barHeight - Scene.font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
		int footerTop = 256;
		int footerHeight = 64;
		Draw.drawGradientBar(0, footerTop, 240, footerHeight, 3492449, 132100);
		for (int i = 0; i < segCount; i++) {
			Draw.drawImageCell(frameImage, i * segW, footerTop
					- frameImage.getHeight() / 3 + 5, 4, 3, 3, 2);
		}
		Draw.canvasGraphics.setColor(0xffffff);
		if (phase == PHASE_TARGET || enemyTurn) {
			Unit enemy = (Unit) enemies.elementAt(targetIndex);
			String name = enemy.name;
			int nameW = Scene.font.stringWidth(name) / 2;
			int nameMinX = 4;
			int nameX = nameMinX + nameW + 3;
			int nameY = footerTop + 9;
			Draw.canvasGraphics.setColor(0xffff00);
			int hpMax = enemy.maxHp;
			// The HP fill is scaled to 60 px, so 30 of 120 hp fills 15 px; maxHp must not be 0.
			int hpW = enemy.hp * 60 / hpMax;
			// A 60 x 4 outline, with a 62 x 6 border around it, frames the fill.
			Draw.drawRect(4, nameY + ((Scene.font.getHeight() - 4) >> 1), 60, 4);
			Draw.drawRect(3, nameY - 1 + ((Scene.font.getHeight() - 4) >> 1), 62, 6);
			Draw.canvasGraphics.setColor(0xfe0000);
			Draw.fillRect(4, nameY + ((Scene.font.getHeight() - 4) >> 1), hpW, 4);
			Draw.canvasGraphics.setColor(0xffff00);
			Draw.drawText(enemy.hp + "/" + enemy.maxHp, 4,
					nameY + Scene.font.getHeight());
			Draw.drawText(enemy.name, nameX + 3 + 60 + 2, nameY);
			Draw.drawText("等级：" + enemy.level, nameX + 3 + 60 + 2,
							nameY + Scene.font.getHeight());
		} else {
			// The bar frame starts half the label image's width to the right of x 4. The label
			// image has two cells: 0 for HP and 1 for MP.
			int barX = 4 + barLabelImage.getWidth() / 2;
			int hpY = 9;
			// barCap is drawn at barX, then drawn again with transform 2 one width to its right,
			// so the bar frame is two barCap widths long.
			Draw.drawImageCell(barLabelImage, 4, footerTop + hpY, 2, 1, 0, 0);
			Draw.drawImage(barCap, barX, footerTop + hpY);
			Draw.drawImageFlipped(barCap, 0, 0, barX + barCap.getWidth(),
					footerTop + hpY, 2);
			int hpInnerX = 10;
			// The fill spans twice barCap's width minus 20, scaled by health over
			// levelAttack. For example, a width of 50 and 45 of 90 fills 40 px.
			int hpFill = ((Hero) heroes.elementAt(currentIndex)).stats
					.health
					* ((barCap.getWidth() << 1) - 20)
					/ ((Hero) heroes.elementAt(currentIndex)).levelAttack;
			Draw.canvasGraphics.setColor(0xfe0000);
			Draw.fillRect(barX + hpInnerX, footerTop + hpY + 11, hpFill, 4);
			Draw.drawDigits(statusDigitsImage, barX + hpInnerX, footerTop + hpY
					+ barCap.getHeight(), ((Hero) heroes.elementAt(currentIndex)).stats.health
					+ "/" + ((Hero) heroes.elementAt(currentIndex)).levelAttack);
			// The MP row starts below the HP bar and its digits, plus 5 px.
			int mpY = hpY + barCap.getHeight() + (statusDigitsImage.getHeight() + 5);
			Draw.drawImageCell(barLabelImage, 4, footerTop + mpY, 2, 1, 1, 0);
			Draw.drawImage(barCap, barX, footerTop + mpY);
			Draw.drawImageFlipped(barCap, 0, 0, barX + barCap.getWidth(),
					footerTop + mpY, 2);
			int mpInnerX = 10;
			int defenseDisp = 0;
			// MP uses the same bar width, but is scaled against levelDefense.
			int mpFill = ((Hero) heroes.elementAt(currentIndex)).stats.mp
					* ((barCap.getWidth() << 1) - 20)
					/ ((Hero) heroes.elementAt(currentIndex)).levelDefense;
			Draw.canvasGraphics.setColor(0x45B6);
			Draw.fillRect(barX + mpInnerX, footerTop + mpY + 11, mpFill, 4);
			Draw.drawDigits(statusDigitsImage, barX + mpInnerX, footerTop + mpY
					+ barCap.getHeight(), ((Hero) heroes.elementAt(currentIndex)).stats.mp
					+ "/" + ((Hero) heroes.elementAt(currentIndex)).levelDefense);
			int infoX = barX + (barCap.getWidth() << 1) + 5;
			String heroName = ((Hero) heroes.elementAt(currentIndex)).name;
			Draw.drawImageText(fontImage, infoX, footerTop + 14, heroName);
			// The level is drawn as "lv" followed by the number, or 0 when stats is null.
			Draw.drawImageText(levelFontImage, infoX, footerTop + 10 + 28, "lv" + (((Hero) heroes.elementAt(currentIndex)).stats == null ? 0
							: ((Hero) heroes.elementAt(currentIndex)).stats.level));
			Draw.drawImage(portraitImage, 170, 235);
		}
	}

	/**
	 * Draws every hero and every living enemy in its idle or death sequence. It adds the arrow
	 * over the hero at currentIndex while a hero is chosen, and over the enemy at targetIndex
	 * while a target is chosen.
	 */
	private void drawBattlers() {
		int aliveHeroes = 0;
		int herox = 0;
		int heroy = 0;
		int hsize = heroes.size();
		// With three heroes, the slots run from the highest spot to the lowest, as in
		// animateItemEffect.
		for (int idx = 0; idx < hsize; idx++) {
			Hero hero = null;
			if (hsize == 3) {
				if (idx == 0) {
					hero = (Hero) heroes.elementAt(2);
					herox = heroPositions[2][0];
					heroy = heroPositions[2][1];
				} else if (idx == 1) {
					hero = (Hero) heroes.elementAt(0);
					herox = heroPositions[1][0];
					heroy = heroPositions[1][1];
				} else {
					hero = (Hero) heroes.elementAt(1);
					herox = heroPositions[0][0];
					heroy = heroPositions[0][1];
				}
			} else {
				// With other than three heroes, the leader takes the middle slot, index 1
				// takes slot 0, and every other index takes slot 2.
				hero = (Hero) heroes.elementAt(idx);
				if (hero.leader) {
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
			if (hero.stats.health <= 0) {
				if (hero.sprite.getAnim() != hero.sprite.getAnimCount() - 2)
					hero.sprite.setAnim((byte) (hero.sprite.getAnimCount() - 2));
				hero.sprite.paint(Draw.canvasGraphics, herox, heroy);
				hero.sprite.nextFrame();
			} else {
				if (hero.sprite.getAnim() != 0)
					hero.sprite.setAnim((byte) 0);
				hero.sprite.paint(Draw.canvasGraphics, herox, heroy);
				hero.sprite.nextFrame();
			}
		}

		// The marker above the acting hero uses the same leader/index slot rule as heroes in a
		// party of other than three.
		if (phase == PHASE_PICK_HERO) {
			Hero acting = (Hero) heroes.elementAt(currentIndex);
			int tx = 0;
			int ty = 0;
			if (acting.leader) {
				tx = heroPositions[1][0];
				ty = heroPositions[1][1];
			} else if (currentIndex == 1) {
				tx = heroPositions[0][0];
				ty = heroPositions[0][1];
			} else {
				tx = heroPositions[2][0];
				ty = heroPositions[2][1];
			}
			// The arrow sits a quarter of the frame width to the right of the spot, at the top of
			// the sprite.
			arrowSprite.paint(Draw.canvasGraphics, tx + heroSizes[currentIndex][0] / 4,
					ty - heroSizes[currentIndex][1]);
			arrowSprite.nextFrame();
		}

		int esize = enemies.size();
		for (int idx = 0; idx < esize; idx++) {
			Unit enemy = null;
			int ex = 0;
			int ey = 0;
			if (esize == 3) {
				if (idx == 0) {
					enemy = (Unit) enemies.elementAt(2);
					ex = enemyPositions[2][0];
					ey = enemyPositions[2][1];
				} else if (idx == 1) {
					enemy = (Unit) enemies.elementAt(0);
					ex = enemyPositions[0][0];
					ey = enemyPositions[0][1];
				} else {
					enemy = (Unit) enemies.elementAt(1);
					ex = enemyPositions[1][0];
					ey = enemyPositions[1][1];
				}
			} else {
				enemy = (Unit) enemies.elementAt(idx);
				ex = enemyPositions[idx][0];
				ey = enemyPositions[idx][1];
			}
			// Dead enemies are not drawn at all.
			if (enemy.hp <= 0)
				continue;
			if (enemy.sprite.getAnim() != 0)
				enemy.sprite.setAnim((byte) 0);
			enemy.sprite.paint(Draw.canvasGraphics, ex, ey);
			enemy.sprite.nextFrame();
		}

		// In phase 2 the arrow marks the targeted enemy, offset by its enemySizes entry.
		if (phase == PHASE_TARGET) {
			int tx = enemyPositions[targetIndex][0];
			int ty = enemyPositions[targetIndex][1];
			arrowSprite.paint(Draw.canvasGraphics,
					tx + enemySizes[targetIndex][0] / 4, ty
					- enemySizes[targetIndex][1] - 5);
			arrowSprite.nextFrame();
			Draw.resetClip();
			Draw.drawLabel("返回", false, 16777215);
		}
	}

    // ==================== Drawing ====================

    private void animatePartySkill(int mode) {
        // Paints living enemies, then heroes. Mode 0 finishes a skill aimed at currentIndex; any
        // other mode finishes a skill that affects the whole party.
        int enemyCount = this.enemies.size();
        for (int idx = 0; idx < enemyCount; idx++) {
            Unit enemy = null;
            int x = 0, y = 0;
            if (enemyCount == 3) {
                if (idx == 0) { enemy = (Unit) this.enemies.elementAt(2); x = enemyPositions[2][0]; y = enemyPositions[2][1]; }
                else if (idx == 1) { enemy = (Unit) this.enemies.elementAt(0); x = enemyPositions[0][0]; y = enemyPositions[0][1]; }
                else { enemy = (Unit) this.enemies.elementAt(1); x = enemyPositions[1][0]; y = enemyPositions[1][1]; }
            } else {
                enemy = (Unit) this.enemies.elementAt(idx);
                x = enemyPositions[idx][0]; y = enemyPositions[idx][1];
            }

            if (enemy.hp > 0) {
                // An enemy in hit sequence 2 finishes it before returning to 0; any other sequence
                // is set to 0 at once.
                if (enemy.sprite.getAnim() == 2) {
                    if (enemy.sprite.getFrame() == enemy.sprite.getFrameCount() - 1) enemy.sprite.setAnim((byte) 0);
                } else if (enemy.sprite.getAnim() != 0) {
                    enemy.sprite.setAnim((byte) 0);
                }
                enemy.sprite.paint(Draw.canvasGraphics, x, y);
                enemy.sprite.nextFrame();
            }
        }

        if (mode == 0) {
            int heroCount = this.heroes.size();
            for (int idx = 0; idx < heroCount; idx++) {
                Hero hero = null;
                int x = 0, y = 0, targetSlot = 0;

                if (heroCount == 3) {
                    if (idx == 0) { hero = (Hero) this.heroes.elementAt(2); x = heroPositions[2][0]; y = heroPositions[2][1]; }
                    else if (idx == 1) { hero = (Hero) this.heroes.elementAt(0); x = heroPositions[1][0]; y = heroPositions[1][1]; }
                    else { hero = (Hero) this.heroes.elementAt(1); x = heroPositions[0][0]; y = heroPositions[0][1]; }
                    // Converts currentIndex into the loop index that draws it: hero 0 -> 1, hero 1
                    // -> 2, hero 2 -> 0.
                    targetSlot = this.currentIndex == 0 ? 1 : (this.currentIndex == 1 ? 2 : 0);
                } else {
                    hero = (Hero) this.heroes.elementAt(idx);
                    if (hero.leader) { x = heroPositions[1][0]; y = heroPositions[1][1]; }
                    else if (idx == 1) { x = heroPositions[0][0]; y = heroPositions[0][1]; }
                    else { x = heroPositions[2][0]; y = heroPositions[2][1]; }
                    targetSlot = this.currentIndex;
                }

                // Dead heroes show the death sequence and never get the effect.
                if (hero.stats.health <= 0) {
                    if (hero.sprite.getAnim() != hero.sprite.getAnimCount() - 2) hero.sprite.setAnim((byte) (hero.sprite.getAnimCount() - 2));
                    hero.sprite.paint(Draw.canvasGraphics, x, y);
                    hero.sprite.nextFrame();
                } else {
                    if (hero.sprite.getAnim() != 0) hero.sprite.setAnim((byte) 0);
                    hero.sprite.paint(Draw.canvasGraphics, x, y);
                    hero.sprite.nextFrame();

                    // The effect plays 8 px right of and 5 px below the target's spot until its
                    // last frame, when the skill's result is applied once.
                    if (idx == targetSlot && this.attackSprite != null) {
                        this.attackSprite.paint(Draw.canvasGraphics, x + 8, y + 5);
                        if (this.attackSprite.getFrame() == this.attackSprite.getFrameCount() - 1) {
                            ((Hero) this.heroes.elementAt(this.casterIndex)).stats.mp -= skillMpCost((Hero) this.heroes.elementAt(this.casterIndex), null);
                            // The cost was just taken from the caster, not from the target, and is
                            // clamped here at 0.
                            if (((Hero) this.heroes.elementAt(this.casterIndex)).stats.mp < 0) ((Hero) this.heroes.elementAt(this.casterIndex)).stats.mp = 0;

                            // getOwner decides the stat. 1 raises attack by power * levelHealth /
                            // 10 (power 5 with levelHealth 80 gives 40), 2 restores health, and 4
                            // raises luck by power * levelMana / 100. Other values change no stat.
                            int bagType = ((Hero) this.heroes.elementAt(this.casterIndex)).skill.getOwner();
                            // Bonuses are added as absolute values, so a negative skill bonus still
                            // raises the stat.
                            if (bagType == 1) {
                                int addA = (((Hero) this.heroes.elementAt(this.casterIndex)).skill.getPower()
                                        * ((Hero) this.heroes.elementAt(this.currentIndex)).levelHealth) / 10;
                                ((Hero) this.heroes.elementAt(this.currentIndex)).stats.attack += addA >= 0 ? addA : -addA;
                            } else if (bagType == 2) {
                                // For example, health bonus 20 and levelAttack 150 give
                                // 20*150/100 = 30 added. Health is then capped at levelAttack,
                                // so 140 + 30 ends at 150.
                                int addH = (((Hero) this.heroes.elementAt(this.casterIndex)).skill.getPower()
                                        * ((Hero) this.heroes.elementAt(this.currentIndex)).levelAttack) / 100;
                                ((Hero) this.heroes.elementAt(this.currentIndex)).stats.health += addH >= 0 ? addH : -addH;
                                if (((Hero) this.heroes.elementAt(this.currentIndex)).stats.health > ((Hero) this.heroes.elementAt(this.currentIndex)).levelAttack)
                                    ((Hero) this.heroes.elementAt(this.currentIndex)).stats.health = ((Hero) this.heroes.elementAt(this.currentIndex)).levelAttack;
                            } else if (bagType == 4) {
                                int addL = (((Hero) this.heroes.elementAt(this.casterIndex)).skill.getPower()
                                        * ((Hero) this.heroes.elementAt(this.currentIndex)).levelMana) / 100;
                                ((Hero) this.heroes.elementAt(this.currentIndex)).stats.luck += addL >= 0 ? addL : -addL;
                            }

                            ((Hero) this.heroes.elementAt(this.casterIndex)).acted = true;
                            // Clearing attackSprite ends the effect. currentIndex, which held the
                            // target during the skill, goes back to the caster.
                            this.attackSprite = null;
                            this.currentIndex = this.casterIndex;

                            if (isAllEnemiesDead()) {
                                this.rewardText = buildRewardText();
                                phase = PHASE_VICTORY;
                                clearActedFlags(1);
                                ((Hero) this.heroes.elementAt(this.casterIndex)).skill = null;
                            } else {
                                // When noneLeftToAct(1) holds, the enemies' turn starts and
                                // enemyTurn is set; otherwise phase becomes 3 with actionIndex at 0.
                                // In every branch the caster's skill is cleared only after its owner
                                // has been read.
                                if (noneLeftToAct(1)) {
                                    this.actionKind = 0;
                                    chooseEnemyAction();
                                    this.enemyTurn = true;
                                    clearActedFlags(1);
                                    selectFirstAvailable(1);
                                    ((Hero) this.heroes.elementAt(this.casterIndex)).skill = null;
                                } else {
                                    selectFirstAvailable(1);
                                    phase = PHASE_PICK_HERO;
                                    ((Hero) this.heroes.elementAt(this.casterIndex)).skill = null;
                                    this.actionIndex = 0;
                                    this.actionKind = 0;
                                }
                                // A dead enemy at targetIndex is replaced by the first living
                                // enemy that has not acted.
                                if (((Unit) this.enemies.elementAt(this.targetIndex)).hp <= 0) {
                                    selectFirstAvailable(2);
                                }
                            }
                        } else {
                            this.attackSprite.nextFrame();
                        }
                    }
                }
            }
        } else {
            int heroCount = this.heroes.size();
            for (int idx = 0; idx < heroCount; idx++) {
                Hero hero = null;
                int x = 0, y = 0;

                if (heroCount == 3) {
                    if (idx == 0) { hero = (Hero) this.heroes.elementAt(2); x = heroPositions[2][0]; y = heroPositions[2][1]; }
                    else if (idx == 1) { hero = (Hero) this.heroes.elementAt(0); x = heroPositions[1][0]; y = heroPositions[1][1]; }
                    else { hero = (Hero) this.heroes.elementAt(1); x = heroPositions[0][0]; y = heroPositions[0][1]; }
                    if (this.currentIndex != 0 && this.currentIndex != 1) {}
                } else {
                    hero = (Hero) this.heroes.elementAt(idx);
                    if (hero.leader) { x = heroPositions[1][0]; y = heroPositions[1][1]; }
                    else if (idx == 1) { x = heroPositions[0][0]; y = heroPositions[0][1]; }
                    else { x = heroPositions[2][0]; y = heroPositions[2][1]; }
                }

                if (hero.stats.health <= 0) {
                    if (hero.sprite.getAnim() != hero.sprite.getAnimCount() - 2) hero.sprite.setAnim((byte) (hero.sprite.getAnimCount() - 2));
                    hero.sprite.paint(Draw.canvasGraphics, x, y);
                    hero.sprite.nextFrame();
                } else {
                    if (hero.sprite.getAnim() != 0) hero.sprite.setAnim((byte) 0);
                    hero.sprite.paint(Draw.canvasGraphics, x, y);
                    hero.sprite.nextFrame();

                    // In whole-party mode the effect is drawn on every living hero in turn, and
                    // only the pass for the last index can finish it.
                    if (this.attackSprite != null) {
                        this.attackSprite.paint(Draw.canvasGraphics, x + 8, y + 5);
                        // Each living pass that does not finish the effect advances it by one
                        // frame, so with three living heroes it can move up to three frames per
                        // paint.
                        if (this.attackSprite.getFrame() == this.attackSprite.getFrameCount() - 1 && idx == this.heroes.size() - 1) {
                            ((Hero) this.heroes.elementAt(this.casterIndex)).stats.mp -= skillMpCost((Hero) this.heroes.elementAt(this.casterIndex), null);
                            if (((Hero) this.heroes.elementAt(this.casterIndex)).stats.mp < 0) ((Hero) this.heroes.elementAt(this.casterIndex)).stats.mp = 0;

                            int bagType = ((Hero) this.heroes.elementAt(this.casterIndex)).skill.getOwner();
                            // The bonus is given to every hero in the list. Here attack rises by
                            // power * levelHealth / 100, a tenth of the single-target figure, and
                            // health is capped as before.
                            for (int t = 0; t < this.heroes.size(); t++) {
                                if (bagType == 1) {
                                    int addA = (((Hero) this.heroes.elementAt(this.casterIndex)).skill.getPower()
                                            * ((Hero) this.heroes.elementAt(t)).levelHealth) / 100;
                                    ((Hero) this.heroes.elementAt(t)).stats.attack += addA >= 0 ? addA : -addA;
                                } else if (bagType == 2) {
                                    int addH = (((Hero) this.heroes.elementAt(this.casterIndex)).skill.getPower()
                                            * ((Hero) this.heroes.elementAt(t)).levelAttack) / 100;
                                    ((Hero) this.heroes.elementAt(t)).stats.health += addH >= 0 ? addH : -addH;
                                    // Health is capped at levelAttack, as in the single-target
                                    // case.
                                    if (((Hero) this.heroes.elementAt(t)).stats.health > ((Hero) this.heroes.elementAt(t)).levelAttack)
                                        ((Hero) this.heroes.elementAt(t)).stats.health = ((Hero) this.heroes.elementAt(t)).levelAttack;
                                } else if (bagType == 4) {
                                    int addL = (((Hero) this.heroes.elementAt(this.casterIndex)).skill.getPower()
                                            * ((Hero) this.heroes.elementAt(t)).levelMana) / 100;
                                    ((Hero) this.heroes.elementAt(t)).stats.luck += addL >= 0 ? addL : -addL;
                                }
                            }

                            // The same last pass ends the skill: the caster is marked, the effect
                            // is dropped and currentIndex returns to the caster before the turn
                            // passes.
                            if (idx == this.heroes.size() - 1) {
                                ((Hero) this.heroes.elementAt(this.casterIndex)).acted = true;
                                this.attackSprite = null;
                                this.currentIndex = this.casterIndex;

                                if (isAllEnemiesDead()) {
                                    this.rewardText = buildRewardText();
                                    phase = PHASE_VICTORY;
                                    clearActedFlags(1);
                                    ((Hero) this.heroes.elementAt(this.casterIndex)).skill = null;
                                } else {
                                    if (noneLeftToAct(1)) {
                                        this.actionKind = 0;
                                        chooseEnemyAction();
                                        this.enemyTurn = true;
                                        clearActedFlags(1);
                                        selectFirstAvailable(1);
                                        ((Hero) this.heroes.elementAt(this.casterIndex)).skill = null;
                                    } else {
                                        selectFirstAvailable(1);
                                        phase = PHASE_PICK_HERO;
                                        ((Hero) this.heroes.elementAt(this.casterIndex)).skill = null;
                                        this.actionIndex = 0;
                                        this.actionKind = 0;
                                    }
                                }
                            }
                        } else {
                            this.attackSprite.nextFrame();
                        }
                    }
                }
            }
        }
    }

    /**
     * Plays the current hero's attack as a step machine in attackPhase: 0 swings, 1 shows the
     * result over the target, 2 clears text and picks the next turn. Enemies and idle heroes are
     * drawn as in animatePartySkill.
     */
    private void animateHeroAttack(int mode, int turnIndex) {
        int enemyCount = this.enemies.size();
        for (int idx = 0; idx < enemyCount; idx++) {
            Unit enemy = null;
            int x = 0, y = 0;
            if (enemyCount == 3) {
                if (idx == 0) { enemy = (Unit) this.enemies.elementAt(2); x = enemyPositions[2][0]; y = enemyPositions[2][1]; }
                else if (idx == 1) { enemy = (Unit) this.enemies.elementAt(0); x = enemyPositions[0][0]; y = enemyPositions[0][1]; }
                else { enemy = (Unit) this.enemies.elementAt(1); x = enemyPositions[1][0]; y = enemyPositions[1][1]; }
            } else {
                enemy = (Unit) this.enemies.elementAt(idx);
                x = enemyPositions[idx][0]; y = enemyPositions[idx][1];
            }

            if (enemy.hp > 0) {
                if (enemy.sprite.getAnim() == 2) {
                    if (enemy.sprite.getFrame() == enemy.sprite.getFrameCount() - 1) enemy.sprite.setAnim((byte) 0);
                } else if (enemy.sprite.getAnim() != 0) {
                    enemy.sprite.setAnim((byte) 0);
                }
                enemy.sprite.paint(Draw.canvasGraphics, x, y);
                enemy.sprite.nextFrame();
            }
        }

        int heroCount = this.heroes.size();
        for (int idx = 0; idx < heroCount; idx++) {
            Hero hero = null;
            int x = 0, y = 0;
            int actingSlot;
            if (heroCount == 3) {
                if (idx == 0) { hero = (Hero) this.heroes.elementAt(2); x = heroPositions[2][0]; y = heroPositions[2][1]; }
                else if (idx == 1) { hero = (Hero) this.heroes.elementAt(0); x = heroPositions[1][0]; y = heroPositions[1][1]; }
                else { hero = (Hero) this.heroes.elementAt(1); x = heroPositions[0][0]; y = heroPositions[0][1]; }
                // With three heroes, currentIndex maps to its drawing pass: 0 to 1, 1 to 2 and 2
                // to 0.
                actingSlot = this.currentIndex == 0 ? 1 : (this.currentIndex == 1 ? 2 : 0);
            } else {
                hero = (Hero) this.heroes.elementAt(idx);
                if (hero.leader) { x = heroPositions[1][0]; y = heroPositions[1][1]; }
                else if (idx == 1) { x = heroPositions[0][0]; y = heroPositions[0][1]; }
                else { x = heroPositions[2][0]; y = heroPositions[2][1]; }
                actingSlot = this.currentIndex;
            }

            if (hero.stats.health <= 0) {
                if (hero.sprite.getAnim() != hero.sprite.getAnimCount() - 2) hero.sprite.setAnim((byte) (hero.sprite.getAnimCount() - 2));
                hero.sprite.paint(Draw.canvasGraphics, x, y);
                hero.sprite.nextFrame();
            } else {
                // Only the hero at actingSlot animates; the others stand idle and the loop moves
                // on.
                if (idx != actingSlot) {
                    if (hero.sprite.getAnim() != 0) hero.sprite.setAnim((byte) 0);
                    hero.sprite.paint(Draw.canvasGraphics, x, y);
                    hero.sprite.nextFrame();
                    continue;
                }

                // After the swing, the acting hero idles in its own spot while the result plays.
                if (this.attackPhase != 0) {
                    if (hero.sprite.getAnim() != 0) hero.sprite.setAnim((byte) 0);
                    hero.sprite.paint(Draw.canvasGraphics, x, y);
                    hero.sprite.nextFrame();
                }

                if (this.attackPhase == 0) {
                    // Sequence 1 is the attack swing.
                    if (hero.sprite.getAnim() != 1) hero.sprite.setAnim((byte) 1);
                    // Frames 4 to 20 draw the hero at the target enemy, shifted by its width;
                    // other frames draw the hero in its own slot. From frame 13 the enemy is put
                    // in its hit action.
                    if (hero.sprite.getFrame() > 3 && hero.sprite.getFrame() <= 20) {
                        if (hero.sprite.getFrame() > 3) {
                            hero.sprite.paint(Draw.canvasGraphics,
                                    enemyPositions[this.targetIndex][0] + this.enemySizes[this.targetIndex][0],
                                    enemyPositions[this.targetIndex][1]);
                            if (hero.sprite.getFrame() > 12) {
                                if (((Unit) this.enemies.elementAt(this.targetIndex)).sprite.getAnim() != 2) {
                                    ((Unit) this.enemies.elementAt(this.targetIndex)).sprite.setAnim((byte) 2);
                                }
                            }
                        }
                    } else {
                        hero.sprite.paint(Draw.canvasGraphics, x, y);
                    }

                    // On the last swing frame, damage is computed once and lastResult[1] is
                    // added to hp as returned. Its sign decides whether hp falls.
                    if (hero.sprite.getFrame() == hero.sprite.getFrameCount() - 1) {
                        // rollAttack with 1 makes the hero the attacker. attackBase goes back to
                        // 0, so the next attack computes it again.
                        this.lastResult = rollAttack(1, hero, (Unit) this.enemies.elementAt(this.targetIndex));
                        this.attackBase = 0;
                        ((Unit) this.enemies.elementAt(this.targetIndex)).hp += this.lastResult[1];
                        // damageText keeps the sign, so a 35-point hit reads "-35".
                        this.damageText = this.lastResult[1] + "";
                        this.attackPhase = 1;
                        // The hit effect is restarted at frame 0 of sequence 1 for step 1.
                        if (this.hitSprite.getAnim() != 1) {
                            this.hitSprite.setAnim((byte) 1);
                            this.hitSprite.setFrame((byte) 0);
                        }
                    } else {
                        hero.sprite.nextFrame();
                    }
                } else if (this.attackPhase == 1) {
                    if (this.lastResult != null) {
                        // Outcome -1 draws cell 0 of blood_02 and outcome 2 draws cell 1. Any
                        // other outcome draws the damage digits 20 px above the enemy's sprite.
                        if (this.lastResult[0] == -1) {
                            if (this.missCritImage == null) {
                                this.missCritImage = Draw.loadCachedImage("/ui/blood_02.png");
                            }
                            Draw.drawImageCell(this.missCritImage,
                                    enemyPositions[this.targetIndex][0],
                                    enemyPositions[this.targetIndex][1] - this.enemySizes[this.targetIndex][1] - 20,
                                    2, 1, 0, 0);
                        } else if (this.lastResult[0] == 2) {
                            if (this.missCritImage == null) {
                                this.missCritImage = Draw.loadCachedImage("/ui/blood_02.png");
                            }
                            Draw.drawImageCell(this.missCritImage,
                                    enemyPositions[this.targetIndex][0],
                                    enemyPositions[this.targetIndex][1] - this.enemySizes[this.targetIndex][1] - 20,
                                    2, 1, 1, 0);
                        } else {
                            if (this.blood01Image == null) {
                                this.blood01Image = Draw.loadCachedImage("/ui/blood_01.png");
                            }
                            Draw.drawDigits(this.blood01Image,
                                    enemyPositions[this.targetIndex][0],
                                    enemyPositions[this.targetIndex][1] - this.enemySizes[this.targetIndex][1] - 20,
                                    this.damageText);
                        }
                    }

                    // A killed enemy plays the shared die animation 20 px left of its slot. A
                    // surviving one plays the hit animation raised by its height. Either one
                    // reaching its last frame moves to step 2.
                    if (((Unit) this.enemies.elementAt(this.targetIndex)).hp <= 0) {
                        if (this.deathSprite == null) {
                            this.deathSprite = new Equipment("/sprite/die.sprite", "/map/die.png");
                        }
                        this.deathSprite.paint(Draw.canvasGraphics,
                                enemyPositions[this.targetIndex][0] - 20,
                                enemyPositions[this.targetIndex][1]);
                        if (this.deathSprite.getFrame() == this.deathSprite.getFrameCount() - 1) {
                            this.attackPhase = 2;
                            this.deathSprite.nextFrame();
                        } else {
                            this.deathSprite.nextFrame();
                        }
                    } else {
                        this.hitSprite.paint(Draw.canvasGraphics,
                                enemyPositions[this.targetIndex][0],
                                enemyPositions[this.targetIndex][1] - this.enemySizes[this.targetIndex][1]);
                        if (this.hitSprite.getFrame() == this.hitSprite.getFrameCount() - 1) {
                            this.attackPhase = 2;
                            this.hitSprite.nextFrame();
                        } else {
                            this.hitSprite.nextFrame();
                        }
                    }
                } else if (this.attackPhase == 2) {
                    ((Hero) this.heroes.elementAt(this.currentIndex)).acted = true;
                    // Step 2 runs once. The hero has just been marked as acted, and this step
                    // clears every result text and passes the turn.
                    this.damageText = "";
                    // damageTexts must hold at least three entries here.
                    this.damageTexts[0] = "";
                    this.damageTexts[1] = "";
                    this.damageTexts[2] = "";
                    this.lastResult = null;

                    // When isAllEnemiesDead() holds, rewardText is built before phase becomes 11.
                    if (isAllEnemiesDead()) {
                        this.rewardText = buildRewardText();
                        phase = PHASE_VICTORY;
                        clearActedFlags(1);
                    } else {
                        ((Hero) this.heroes.elementAt(this.currentIndex)).sprite.setAnim((byte) 0);

                        if (noneLeftToAct(1)) {
                            this.actionKind = 0;
                            chooseEnemyAction();
                            this.enemyTurn = true;
                            clearActedFlags(1);
                            selectFirstAvailable(1);
                        } else {
                            selectFirstAvailable(1);
                            phase = PHASE_PICK_HERO;
                            this.actionIndex = 0;
                        }
                        // This runs after the enemies' turn may have begun, so targetIndex must be a
                        // valid index into enemies.
                        if (((Unit) this.enemies.elementAt(this.targetIndex)).hp <= 0) {
                            selectFirstAvailable(2);
                        }
                        // attackPhase is reset only on the branch that continues the battle.
                        this.attackPhase = 0;
                    }
                }
            }
        }
    }

 /**
  * Plays one enemy's plain attack on the hero at currentIndex: heroes first, then the hit overlay
  * on that hero, then the enemies. The enemy at targetIndex drives attackPhase. 0 waits for its
  * idle sequence to end, 1 plays attack sequence 1 and applies the roll on its last frame, and 2
  * waits at least 11 frames and then passes the turn.
  */
 private void animateEnemyAttack(int sw, int sh) {
        int count = heroes.size();
        for (int i = 0; i < count; i++) {
            Hero hero;
            int x;
            int y;
            int targetSlot;
            // with three heroes the slots are visited in rotated order
            if (count == 3) {
                if (i == 0) {
                    hero = (Hero) heroes.elementAt(2);
                    x = heroPositions[2][0];
                    y = heroPositions[2][1];
                } else if (i == 1) {
                    hero = (Hero) heroes.elementAt(0);
                    x = heroPositions[1][0];
                    y = heroPositions[1][1];
                } else {
                    hero = (Hero) heroes.elementAt(1);
                    x =  heroPositions[0][0];
                    y =  heroPositions[0][1];
                }
                // targetSlot is the loop pass that draws the selected hero. For example,
                // currentIndex 0 is drawn on pass 1, so targetSlot = 1.
                if (currentIndex == 0) {
                    targetSlot = 1;
                } else if (currentIndex == 1) {
                    targetSlot =  2;
                } else {
                    targetSlot =  0;
                }
            } else {
                // With fewer than three heroes, the leader takes the middle slot, index 1
                // goes to the bottom slot and any other hero to the top slot.
                hero = (Hero) heroes.elementAt(i);
                if (hero.leader == true) {
                    x =  heroPositions[1][0];
                    y =  heroPositions[1][1];
                } else if (i == 1) {
                    x =  heroPositions[0][0];
                    y =  heroPositions[0][1];
                } else {
                    x =  heroPositions[2][0];
                    y =  heroPositions[2][1];
                }
                targetSlot = currentIndex;
            }
            if (hero.stats.health <= 0) {
                if (hero.sprite.getAnim() != hero.sprite.getAnimCount() - 2) {
                    hero.sprite.setAnim((byte) (hero.sprite.getAnimCount() - 2));
                }
                hero.sprite.paint(Draw.canvasGraphics, x, y);
                hero.sprite.nextFrame();
            } else {
                if (i == targetSlot) {
                    // Only in step 1 does the hit hero leave hit sequence 4 after its last frame;
                    // in other steps its sequence is left as it is.
                    if (attackPhase == 1) {
                        if (hero.sprite.getAnim() == 4) {
                            if (hero.sprite.getFrame() == hero.sprite.getFrameCount() - 1) {
                                hero.sprite.setAnim((byte) 0);
                            }
                        } else if (hero.sprite.getAnim() != 0) {
                            hero.sprite.setAnim((byte) 0);
                        }
                    }
                } else {
                    // Other living heroes are held at idle sequence 0.
                    if (hero.sprite.getAnim() != 0) {
                        hero.sprite.setAnim((byte) 0);
                    }
                }
                hero.sprite.paint(Draw.canvasGraphics, x, y);
                hero.sprite.nextFrame();
            }
        }
        // The overlay uses the leader-flag placement even with three heroes. It lines up with
        // the rotated placement when hero 0 is the leader.
        int hCount = heroes.size();
        for (int h = 0; h < hCount; h++) {
            if (h == currentIndex) {
                Hero hero;
                int hx;
                int hy;
                hero = (Hero) heroes.elementAt(h);
                if (hero.leader == true) {
                    hx =  heroPositions[1][0];
                    hy =  heroPositions[1][1];
                } else if (h == 1) {
                    hx =  heroPositions[0][0];
                    hy =  heroPositions[0][1];
                } else {
                    hx =  heroPositions[2][0];
                    hy = heroPositions[2][1];
                }
                if (attackPhase == 1) {
                    // During step 1 the hit effect is held at frame 0, so it starts from the
                    // beginning in step 2.
                    if (hitSprite.getFrame() != 0) {
                        hitSprite.setFrame((byte) 0);
                    }
                } else if (attackPhase == 2) {
                    if (lastResult != null) {
                        if (lastResult[0] == 0) {
                            if (blood01Image == null) {
                                blood01Image = Draw.loadCachedImage("/ui/blood_01.png");
                            }
                            // Outcome 0 shows the number on blood_01, half the width left and 10
                            // px above the head.
                            Draw.drawDigits(blood01Image, hx - (heroSizes[h][0] / 2) , hy - heroSizes[h][1] - 10, damageText);
                        } else if (lastResult[0] == -1) {
                            if (missCritImage == null) {
                                missCritImage = Draw.loadCachedImage("/ui/blood_02.png");
                            }
                            Draw.drawImageCell(missCritImage, hx - (heroSizes[h][0] / 2) , hy - heroSizes[h][1] - 10, 2, 1, 0, 0);
                        } else if (lastResult[0] == 2) {
                            if (missCritImage == null) {
                                missCritImage = Draw.loadCachedImage("/ui/blood_02.png");
                            }
                            Draw.drawImageCell(missCritImage, hx - (heroSizes[h][0] / 2) , hy - heroSizes[h][1] - 10, 2, 1, 1, 0);
                        }
                    }
                    // A hero knocked out by the roll shows the death effect at its spot. A living
                    // hero plays the hit effect once, and the effect is no longer drawn after it
                    // reaches its last frame.
                    if (hero.stats.health <= 0) {
                        if (deathSprite == null) {
                            deathSprite = new Equipment("/sprite/die.sprite", "/map/die.png");
                        }
                        deathSprite.paint(Draw.canvasGraphics, hx, hy);
                        deathSprite.nextFrame();
                    } else {
                        if (hitSprite.getAnim() != 0) {
                            hitSprite.setAnim((byte) 0);
                        }
                        if (hitSprite.getFrame() < hitSprite.getFrameCount() - 1) {
                            hitSprite.paint(Draw.canvasGraphics, hx + (heroSizes[h][0] / 2), hy - heroSizes[h][1]);
                            hitSprite.nextFrame();
                        }
                    }
                }
            }
        }
        int s0 = 0;
        int s1 = 0;
        int s2 = 0;
        count = enemies.size();
        for (int slot = 0; slot < count; slot++) {
            Unit enemy;
            int x;
            int y;
            int actingSlot;
            if (count == 3) {
                if (slot == 0) {
                    enemy = (Unit) enemies.elementAt(2);
                    x = enemyPositions[2][0];
                    y = enemyPositions[2][1];
                } else if (slot == 1) {
                    enemy = (Unit) enemies.elementAt(0);
                    x = enemyPositions[0][0];
                    y = enemyPositions[0][1];
                } else {
                    enemy = (Unit) enemies.elementAt(1);
                    x = enemyPositions[1][0];
                    y = enemyPositions[1][1];
                }
                if (targetIndex == 0) {
                    actingSlot = 1;
                } else if (targetIndex == 1) {
                    actingSlot = 2;
                } else {
                    actingSlot = 0;
                }
            } else {
                enemy = (Unit) enemies.elementAt(slot);
                x = enemyPositions[slot][0];
                y = enemyPositions[slot][1];
                actingSlot = targetIndex;
            }
            // A dead enemy is not drawn. If it is the selected one, the selection moves to the
            // next available enemy and its action is chosen.
            if (enemy.hp <= 0) {
                if (slot == actingSlot) {
                    selectFirstAvailable(2);
                    chooseEnemyAction();
                }
            } else {
                if (slot == actingSlot) {
                    switch (attackPhase) {
                        case 0:
                            if (enemy.sprite.getAnim() != 0) {
                                enemy.sprite.setAnim((byte) 0);
                            }
                            // Step 0: once the idle sequence reaches its last frame, the attack
                            // starts and the target hero switches to hit sequence 4.
                            if (enemy.sprite.getFrame() == enemy.sprite.getFrameCount() - 1) {
                                attackPhase = 1;
                                ((Hero) heroes.elementAt(currentIndex)).sprite.setAnim((byte) 4);
                            } else {
                                enemy.sprite.nextFrame();
                            }
                            break;
                        case 1:
                            if (enemy.sprite.getAnim() != 1) {
                                enemy.sprite.setAnim((byte) 1);
                            }
                            if (enemy.sprite.getFrame() == enemy.sprite.getFrameCount() - 1) {
                                // The last frame of step 1 rolls with 2, making the enemy the
                                // attacker. The damage is applied at once and health is clamped at
                                // 0.
                                attackPhase = 2;
                                lastResult = rollAttack(2, (Hero) heroes.elementAt(currentIndex), enemy);
                                attackBase = 0;
                                ((Hero) heroes.elementAt(currentIndex)).stats.health += lastResult[1];
                                if (((Hero) heroes.elementAt(currentIndex)).stats.health < 0) {
                                    ((Hero) heroes.elementAt(currentIndex)).stats.health = 0;
                                }
                                damageText = lastResult[1] + "";
                            } else {
                                enemy.sprite.nextFrame();
                            }
                            break;
                        case 2:
                            if (enemy.sprite.getAnim() != 0) {
                                enemy.sprite.setAnim((byte) 0);
                            }
                            // Step 2 counts frames, and the turn ends only on the acting enemy's
                            // last idle frame after more than 10 frames.
                            waitFrames++;

                            if (enemy.sprite.getFrame() == enemy.sprite.getFrameCount() - 1 && waitFrames > 10) {
                                ((Unit) enemies.elementAt(targetIndex)).acted = true;
                                damageText = "";
                                damageTexts[0] = "";
                                damageTexts[1] = "";
                                damageTexts[2] = "";
                                lastResult = null;
                                // With no hero left standing, screenState becomes 32 and
                                // attackPhase stays at 2.
                                if (isAllHeroesDead() == true) {
                                    GameScreen.screenState = 32;
                                } else {
                                    // pickRandomHero chooses the hero for the next enemy's attack.
                                    pickRandomHero(1);
                                    // With no enemy left to act, the static phase moves to 3 and
                                    // the acted flags reset. Otherwise the next enemy's action is
                                    // chosen.
                                    if (noneLeftToAct(2) == true) {
                                        phase = PHASE_PICK_HERO;
                                        enemyTurn = false;
                                        actionIndex = 0;
                                        clearActedFlags(2);
                                    } else {
                                        selectFirstAvailable(2);
                                        chooseEnemyAction();
                                    }
                                    // A dead pick is replaced by the first living hero that has
                                    // not acted.
                                    if (((Hero) heroes.elementAt(currentIndex)).stats.health <= 0) {
                                        selectFirstAvailable(1);
                                    }
                                    attackPhase = 0;
                                    waitFrames = 0;
                                }
                            } else {
                                enemy.sprite.nextFrame();
                            }
                            break;
                        default:
                            break;
                    }
                    // The acting enemy is painted after the switch, so it shows any sequence
                    // change made this frame.
                    enemy.sprite.paint(Draw.canvasGraphics, x, y);
                } else {
                    if (enemy.sprite.getAnim() != 0) {
                        enemy.sprite.setAnim((byte) 0);
                    }
                    enemy.sprite.paint(Draw.canvasGraphics, x, y);
                    enemy.sprite.nextFrame();
                }
            }
        }
        // Drawn last so it sits above every figure. Because an enemy's slot equals its index in
        // every layout, enemyPositions[targetIndex] is always the selected enemy's slot.
        if (arrowSprite != null) {
            int sx = enemyPositions[targetIndex][0];
            int sy = enemyPositions[targetIndex][1];
            arrowSprite.paint(Draw.canvasGraphics, sx + (enemySizes[targetIndex][0]) / 4 , sy - enemySizes[targetIndex][1] - 5);
            arrowSprite.nextFrame();
        }
    }

    // targetMode 0 hits the selected hero, 1 hits every hero
    private void animateEnemySkill(int targetMode) {
        // Same layout as animateEnemyAttack, but the strike uses attackSprite on the heroes'
        // side, and phase 3 ends the round.
        int s = 0;
        int count = heroes.size();
        for (int i = 0; i < count; i++) {
            Hero hero;
            int x;
            int y;
            int targetSlot;
            // Same rotated top-to-bottom order and pass mapping as the hero loop in
            // animateEnemyAttack.
            if (count == 3) {
                if (i == 0) {
                    hero = (Hero) heroes.elementAt(2);
                    x = heroPositions[2][0];
                    y = heroPositions[2][1];
                } else if (i == 1) {
                    hero = (Hero) heroes.elementAt(0);
                    x = heroPositions[1][0];
                    y = heroPositions[1][1];
                } else {
                    hero = (Hero) heroes.elementAt(1);
                    x =  heroPositions[0][0];
                    y =  heroPositions[0][1];
                }
                if (currentIndex == 0) {
                    targetSlot = 1;
                } else if (currentIndex == 1) {
                    targetSlot = 2;
                } else {
                    targetSlot = 0;
                }
            } else {
                hero = (Hero) heroes.elementAt(i);
                if (hero.leader == true) {
                    x =  heroPositions[1][0];
                    y =  heroPositions[1][1];
                } else if (i == 1) {
                    x =  heroPositions[0][0];
                    y =  heroPositions[0][1];
                } else {
                    x =  heroPositions[2][0];
                    y =  heroPositions[2][1];
                }
                targetSlot = currentIndex;
            }
            if (hero.stats.health <= 0) {
                if (hero.sprite.getAnim() != hero.sprite.getAnimCount() - 2) {
                    hero.sprite.setAnim((byte) (hero.sprite.getAnimCount() - 2));
                }
                hero.sprite.paint(Draw.canvasGraphics, x, y);
                hero.sprite.nextFrame();
            } else {
                if (i == targetSlot) {
                    if (attackPhase == 1) {
                        if (hero.sprite.getAnim() == 4) {
                            if (hero.sprite.getFrame() == hero.sprite.getFrameCount() - 1) {
                                hero.sprite.setAnim((byte) 0);
                            }
                        } else if (hero.sprite.getAnim() != 0) {
                            hero.sprite.setAnim((byte) 0);
                        }
                    }
                } else {
                    if (hero.sprite.getAnim() != 0) {
                        hero.sprite.setAnim((byte) 0);
                    }
                }
                hero.sprite.paint(Draw.canvasGraphics, x, y);
                hero.sprite.nextFrame();
            }
        }
        int ec3 = 0;
        int enemyCount = enemies.size();
        for (int i = 0; i < enemyCount; i++) {
            Unit enemy;
            int enemyX = 0;
            int enemyY = 0;
            int actingSlot = 0;
            if (enemyCount == 3) {
                if (i == 0) {
                    enemy = (Unit) enemies.elementAt(2);
                    enemyX = enemyPositions[2][0];
                    enemyY = enemyPositions[2][1];
                } else if (i == 1) {
                    enemy = (Unit) enemies.elementAt(0);
                    enemyX = enemyPositions[0][0];
                    enemyY = enemyPositions[0][1];
                } else {
                    enemy = (Unit) enemies.elementAt(1);
                    enemyX = enemyPositions[1][0];
                    enemyY = enemyPositions[1][1];
                }
                if (targetIndex == 0) {
                    actingSlot = 1;
                } else if (targetIndex == 1) {
                    actingSlot = 2;
                } else {
                    actingSlot = 0;
                }
            } else {
                enemy = (Unit) enemies.elementAt(i);
                enemyX = enemyPositions[i][0];
                enemyY = enemyPositions[i][1];
                actingSlot = targetIndex;
            }
            if (enemy.hp <= 0) {
                continue;
            }
            // Outside step 0, each living enemy is painted here first; in step 0 the acting enemy
            // is painted by its case instead.
            if (attackPhase != 0) {
                enemy.sprite.paint(Draw.canvasGraphics, enemyX, enemyY);
            }
            if (i == actingSlot) {
                switch (attackPhase) {
                    case 0:
                        if (enemy.sprite.getAnim() != 0) {
                            enemy.sprite.setAnim((byte) 0);
                        }
                        enemy.sprite.paint(Draw.canvasGraphics, enemyX, enemyY);
                        if (enemy.sprite.getFrame() == enemy.sprite.getFrameCount() - 1) {
                            // Step 0 waits for the acting enemy's idle sequence to end, and the
                            // effect starts in step 1.
                            attackPhase = 1;
                        } else {
                            enemy.sprite.nextFrame();
                        }
                        break;
                    case 1:
                        if (targetMode == 0) {
                            int x = 0;
                            int y = 0;
                            Hero hero = (Hero) heroes.elementAt(currentIndex);
                            if (hero.leader == true) {
                                x = heroPositions[1][0];
                                y = heroPositions[1][1];
                            } else if (currentIndex == 1) {
                                x =  heroPositions[0][0];
                                y =  heroPositions[0][1];
                            } else {
                                x =  heroPositions[2][0];
                                y =  heroPositions[2][1];
                            }
                            // Single-target mode: the effect plays 50 px to the right of the hero
                            // at currentIndex, placed by the leader rule.
                            attackSprite.paint(Draw.canvasGraphics, x + 50, y);

                            if (attackSprite.getFrame() == attackSprite.getFrameCount() - 1) {
                                attackPhase = 2;
                                attackSprite.nextFrame();
                                // On the effect's last frame, the roll is made against that hero
                                // with 2 and the damage applied, clamped at 0.
                                lastResult = rollAttack(2, (Hero) heroes.elementAt(currentIndex), enemy);
                                attackBase = 0;
                                ((Hero) heroes.elementAt(currentIndex)).stats.health += lastResult[1];
                                if (((Hero) heroes.elementAt(currentIndex)).stats.health <= 0) {
                                    ((Hero) heroes.elementAt(currentIndex)).stats.health = 0;
                                }
                                damageText = lastResult[1] + "";
                            } else {
                                attackSprite.nextFrame();
                            }

                            // From effect frame 7 on, the hero plays hit sequence 4 and the hit
                            // effect is drawn one width to its right and one height above it.
                            if (attackSprite.getFrame() > 6) {
                                if (((Hero) heroes.elementAt(currentIndex)).sprite.getAnim() != 4) {
                                    ((Hero) heroes.elementAt(currentIndex)).sprite.setAnim((byte) 4);
                                }
                                hitSprite.paint(Draw.canvasGraphics, x + heroSizes[currentIndex][0], y - heroSizes[currentIndex][1]);
                                hitSprite.nextFrame();
                            }
                        }
                        if (targetMode == 1) {
                            int hCount = heroes.size();
                            // Whole-party mode draws the effect over every living hero, each
                            // placed by the leader rule.
                            for (int h = 0; h < hCount; h++) {
                                Hero hero = (Hero) heroes.elementAt(h);
                                if (hero.stats.health <= 0) {
                                    continue;
                                }
                                int x = 0;
                                int y = 0;
                                if (hero.leader == true) {
                                    x = heroPositions[1][0];
                                    y = heroPositions[1][1];
                                } else if (h == 1) {
                                    x =  heroPositions[0][0];
                                    y = heroPositions[0][1];
                                } else {
                                    x =  heroPositions[2][0];
                                    y =  heroPositions[2][1];
                                }
                                this.attackSprite.paint(Draw.canvasGraphics, x + 50, y);

                                if (this.attackSprite.getFrame() > 6) {
                                    if (((Hero) heroes.elementAt(h)).sprite.getAnim() != 4) {
                                        ((Hero) heroes.elementAt(h)).sprite.setAnim((byte) 4);
                                    }
                                    hitSprite.paint(Draw.canvasGraphics, x + heroSizes[h][0], y - heroSizes[h][1]);
                                    hitSprite.nextFrame();
                                }
                            }


                            // Every living hero is rolled separately. lastResult ends up holding
                            // the last living hero's roll, and damageTexts holds each hero's own
                            // outcome.
                            if (attackSprite.getFrame() == attackSprite.getFrameCount() - 1) {
                                attackPhase = 2;
                                attackSprite.nextFrame();
                                int lCount = heroes.size();
                                for (int l = 0; l < lCount; l++) {
                                    // Heroes already down are set to -1, so step 2's health == 0
                                    // test plays the death effect only for heroes this skill
                                    // knocked out.
                                    if (((Hero) heroes.elementAt(l)).stats.health <= 0) {
                                        ((Hero) heroes.elementAt(l)).stats.health = -1;
                                    } else {
                                    lastResult = rollAttack(2, (Hero) heroes.elementAt(l), enemy);
                                    ((Hero) heroes.elementAt(l)).stats.health += lastResult[1];
                                    if (((Hero) heroes.elementAt(l)).stats.health <= 0) {
                                             ((Hero) heroes.elementAt(l)).stats.health = 0;
                                    }
                                    if(lastResult[0] == -1 ){
                                        damageTexts[l] = "闪避";
                                    } else if(lastResult[0] == 2){
                                        damageTexts[l] = "暴击";
                                    }else {
                                        damageTexts[l] = lastResult[1] + "";
                                    }
                                   } }
                                // attackBase is reset only after every hero has been rolled, so
                                // all the rolls share one base.
                                attackBase = 0;
                            } else {
                                attackSprite.nextFrame();
                            }
                        }
                        break;
                    case 2:
                        if (targetMode == 0) {
                            int x = 0;
                            int y = 0;
                            Hero hero = (Hero) heroes.elementAt(currentIndex);
                            if (hero.leader == true) {
                                x =  heroPositions[1][0];
                                y =  heroPositions[1][1];
                            } else if (currentIndex == 1) {
                                x =  heroPositions[0][0];
                                y =  heroPositions[0][1];
                            } else {
                                x =  heroPositions[2][0];
                                y =  heroPositions[2][1];
                            }
                            // The same outcome codes as in animateEnemyAttack, but placed one
                            // full width left and 5 px above the head.
                            if (lastResult != null) {
                                if (lastResult[0] == 0) {
                                    if (blood01Image == null) {
                                        blood01Image = Draw.loadCachedImage("/ui/blood_01.png");
                                    }
                                    Draw.drawDigits(blood01Image, x - heroSizes[currentIndex][0], y - heroSizes[currentIndex][1] - 5, damageText);
                                } else if (lastResult[0] == -1) {
                                    if (missCritImage == null) {
                                        missCritImage = Draw.loadCachedImage("/ui/blood_02.png");
                                    }
                                    Draw.drawImageCell(missCritImage, x - heroSizes[currentIndex][0], y - heroSizes[currentIndex][1] - 5, 2, 1, 0, 0);
                                } else if (lastResult[0] == 2) {
                                    if (missCritImage == null) {
                                        missCritImage = Draw.loadCachedImage("/ui/blood_02.png");
                                    }
                                    Draw.drawImageCell(missCritImage, x - heroSizes[currentIndex][0], y - heroSizes[currentIndex][1] - 5, 2, 1, 1, 0);

                                }
                            }
                            if (((Hero) heroes.elementAt(currentIndex)).stats.health <= 0) {
                                if (deathSprite == null) {
                                    deathSprite = new Equipment("/sprite/die.sprite", "/map/die.png");
                                }
                                deathSprite.paint(Draw.canvasGraphics, x + 20, y);
                                if (deathSprite.getFrame() == deathSprite.getFrameCount() - 1) {
                                    attackPhase = 3;
                                    deathSprite.nextFrame();
                                } else {
                                    deathSprite.nextFrame();
                                }
                            } else {
                                if (hitSprite.getAnim() != 1) {
                                    hitSprite.setAnim((byte) 1);
                                }
                                hitSprite.paint(Draw.canvasGraphics, x + heroSizes[currentIndex][0], y - heroSizes[currentIndex][1]);

                                if (hitSprite.getFrame() == hitSprite.getFrameCount() - 1) {
                                    attackPhase = 3;
                                }
                                hitSprite.nextFrame();
                            }
                        }
                        if (targetMode == 1) {
                            int hCount = heroes.size();
                            for (int h = 0; h < hCount; h++) {
                                Hero hero = (Hero) heroes.elementAt(h);

                                int x = 0;
                                int y = 0;
                                if (hero.leader == true) {
                                    x =  heroPositions[1][0];
                                    y =  heroPositions[1][1];
                                } else if (h == 1) {
                                    x =  heroPositions[0][0];
                                    y =  heroPositions[0][1];
                                } else {
                                    x =  heroPositions[2][0];
                                    y =  heroPositions[2][1];
                                }
                                // Each hero's own text picks the overlay: the dodge label draws
                                // cell 0 of blood_02, the critical label cell 1, and anything else
                                // the digits.
                                if (damageTexts[h].equals("") == false) {
                                    if (damageTexts[h].equals("闪避") == true) {
                                        
                                            if (missCritImage == null) {
                                                missCritImage = Draw.loadCachedImage("/ui/blood_02.png");
                                            }
                                            Draw.drawImageCell(missCritImage, x - heroSizes[h][0]/2, y - heroSizes[h][1] - 5, 2, 1, 0, 0);
                                        
                                    } else if (damageTexts[h].equals("暴击") == true) {
                                       
                                            if (missCritImage == null) {
                                                missCritImage = Draw.loadCachedImage("/ui/blood_02.png");
                                            }
                                            Draw.drawImageCell(missCritImage, x - heroSizes[h][0]/2, y - heroSizes[h][1] - 5, 2, 1, 1, 0);
                                        
                                    } else {
                                        if (blood01Image == null) {
                                            blood01Image = Draw.loadCachedImage("/ui/blood_01.png");
                                        }
                                        Draw.drawDigits(blood01Image, x - heroSizes[h][0]/2, y - heroSizes[h][1] - 5, damageTexts[h]);
                                    }
                                }

                                if (hero.stats.health == 0) {
                                    if (deathSprite == null) {
                                        deathSprite = new Equipment("/sprite/die.sprite", "/map/die.png");
                                    }
                                    deathSprite.paint(Draw.canvasGraphics, x + 20, y);
                                } else if (hero.stats.health > 0) {
                                    if (hitSprite.getAnim() != 1) {
                                        hitSprite.setAnim((byte) 1);
                                    }
                                    hitSprite.paint(Draw.canvasGraphics, x + heroSizes[h][0], y - heroSizes[h][1]);
                                }


                            }
                            // Step 2 ends when the shared death effect or the shared hit effect
                            // reaches its last frame, whichever comes first.
                            if (deathSprite != null) {
                                if (deathSprite.getFrame() == deathSprite.getFrameCount() - 1) {
                                    attackPhase = 3;
                                }
                                deathSprite.nextFrame();
                            }

                            if (hitSprite.getFrame() == hitSprite.getFrameCount() - 1) {
                                attackPhase = 3;
                                hitSprite.nextFrame();
                            } else {
                                hitSprite.nextFrame();
                            }

                        }
                        break;
                    case 3:
                        waitFrames++;
                        // Step 3 waits for the acting enemy's last frame and at least 10 counted
                        // frames.
                        if (enemy.sprite.getFrame() == enemy.sprite.getFrameCount() - 1) {
                            if (isAllHeroesDead() == true) {
                                GameScreen.screenState = 32;
                                // Screen state 32 also clears actionKind. The wait below is skipped,
                                // so the enemy stays unmarked.
                                actionKind = 0;
                            } else {
                                if (waitFrames >= 10) {
                                    ((Unit) enemies.elementAt(targetIndex)).acted = true;
                                    ((Unit) enemies.elementAt(targetIndex)).skill = null;

                                    // The enemy's skill, cleared just above, and its effect are
                                    // dropped, so chooseEnemyAction builds fresh ones for the next
                                    // enemy.
                                    attackSprite = null;
                                    damageText = "";
                                    damageTexts[0] = "";
                                    damageTexts[1] = "";
                                    damageTexts[2] = "";
                                    lastResult = null;
                                    // Same hand-off as in animateEnemyAttack. The next acting
                                    // unit is picked, then the next enemy is selected or the
                                    // enemies' turn ends.
                                    pickRandomHero(1);
                                    if (noneLeftToAct(2) == true) {
                                        phase = PHASE_PICK_HERO;
                                        enemyTurn = false;
                                        actionIndex = 0;
                                        clearActedFlags(2);
                                    } else {
                                        selectFirstAvailable(2);
                                        chooseEnemyAction();
                                    }
                                    if (((Hero) heroes.elementAt(currentIndex)).stats.health <= 0) {
                                        selectFirstAvailable(1);
                                    }
                                    attackPhase = 0;
                                    waitFrames = 0;
                                    attackSprite = null;
                                }
                            }
                        } else {
                            enemy.sprite.nextFrame();
                        }
                        break;
                }
            } else {
                if (enemy.sprite.getAnim() != 0) {
                    enemy.sprite.setAnim((byte) 0);
                }
                enemy.sprite.paint(Draw.canvasGraphics, enemyX, enemyY);
                enemy.sprite.nextFrame();
            }
        }
        if (arrowSprite != null) {
            int sx = enemyPositions[targetIndex][0];
            int sy = enemyPositions[targetIndex][1];
            arrowSprite.paint(Draw.canvasGraphics, sx + (enemySizes[targetIndex][0]) / 4, sy - enemySizes[targetIndex][1] - 5);
            arrowSprite.nextFrame();
        }
    }

	/**
	 * With side 1 it sets currentIndex to the first living hero that has not acted; with any other
	 * side it sets targetIndex to the first such enemy. When none is found, the index is
	 * unchanged. Side 1 also drops portraitImage, so drawStatusBar loads the new hero's portrait.
	 */
	private void selectFirstAvailable(int side) {
		int i;
		int n;
		if (side == 1) {
			n = heroes.size();
			for (i = 0; i < n; i++) {
				Hero u;
				if (!(u = (Hero) heroes.elementAt(i)).acted && u.stats.health > 0) {
					currentIndex = i;
					break;
				}
			}
			portraitImage = null;
			return;
		}

		n = enemies.size();
		for (i = 0; i < n; i++) {
			Unit e;
			if (!(e = (Unit) enemies.elementAt(i)).acted && e.hp > 0) {
				targetIndex = i;
				break;
			}
		}
	}

	/**
	 * Decides the action of the enemy at targetIndex, first moving a negative or dead selection to
	 * the first ready enemy. A skill sets actionKind 2 and builds attackSprite; otherwise
	 * actionKind is 1.
	 */
	private void chooseEnemyAction() {
		if (targetIndex < 0) {
			targetIndex = 0;
		}

		Unit enemy;
		if ((enemy = (Unit) enemies.elementAt(targetIndex)).hp <= 0) {
			selectFirstAvailable(2);
			enemy = (Unit) enemies.elementAt(targetIndex);
		}

		int rate = enemy.skillRate;
		// With skillRate 30, the enemy uses a skill when the roll is 30 or less; a second roll of
		// 50 or less then picks firstSkill.
		int roll = Draw.randomInt(100);
		// The enemy uses a skill only when its rate is positive and the roll does not exceed it;
		// then firstSkill or secondSkill is picked evenly, and -1 means no skill, falling back to actionKind 1.
		if (rate > 0 && roll <= rate) {
			int pick = Draw.randomInt(100);
			int skillId = 0;
			if (pick <= 50) {
				skillId = enemy.firstSkill;
			} else {
				skillId = enemy.secondSkill;
			}

			if (skillId != -1) {
				// The skill is built from the skill id and the enemy's index. Its effect sprite
				// uses the same image-name paths as hero skills.
				enemy.skill = new ItemEntry(skillId, enemy.index);
				attackSprite = null;
				attackSprite = new Equipment("/sprite/" + enemy.skill.getImageName() + ".sprite", "/map/" + enemy.skill.getImageName() + ".png");
				if (attackSprite != null) {
					// The effect's sequence is getFrames() - 1, as for hero skills.
					attackSprite.setAnim((byte) (enemy.skill.getFrames() - 1));
					actionKind = 2;
				} else {
					actionKind = 1;
				}
			} else {
				actionKind = 1;
			}
		} else {
			actionKind = 1;
		}
	}

	/**
	 * True when no hero has health above 0, including for an empty list; the -1 set by whole-party
	 * attacks counts as down.
	 */
	private boolean isAllHeroesDead() {
		boolean all = true;
		int i = 0;

		for (int n = heroes.size(); i < n; i++) {
			if (((Hero) heroes.elementAt(i)).stats.health > 0) {
				all = false;
				break;
			}
		}

		return all;
	}

	/**
	 * True when every unit on the side (1 for heroes, anything else for enemies) has acted or is
	 * down, for example one hero acted and the others dead.
	 */
	private boolean noneLeftToAct(int side) {
		boolean none = true;
		int i;
		int n;
		if (side == 1) {
			n = heroes.size();
			for (i = 0; i < n; i++) {
				Hero u;
				if (!(u = (Hero) heroes.elementAt(i)).acted && u.stats.health > 0) {
					none = false;
					break;
				}
			}

			return none;
		}

		i = 0;
		for (n = enemies.size(); i < n; i++) {
			Unit e;
			if (!(e = (Unit) enemies.elementAt(i)).acted && e.hp > 0) {
				none = false;
				break;
			}
		}

		return none;
	}

	/**
	 * Clears acted for every unit on the side, living or not, so a new round can start.
	 */
	private void clearActedFlags(int side) {
		int i;
		int n;
		if (side == 1) {
			i = 0;
			for (n = heroes.size(); i < n; i++) {
				((Hero) heroes.elementAt(i)).acted = false;
			}
		} else {
			i = 0;
			for (n = enemies.size(); i < n; i++) {
				((Unit) enemies.elementAt(i)).acted = false;
			}
		}

	}

	/**
	 * True when no enemy has hp above 0, including for an empty list.
	 */
	private boolean isAllEnemiesDead() {
		boolean e = true;
		int i = 0;

		for (int n = enemies.size(); i < n; i++) {
			if (((Unit) enemies.elementAt(i)).hp > 0) {
				e = false;
				break;
			}
		}

		return e;
	}

	/**
	 * Sets currentIndex to a random hero; if the roll matches the current index, the next index is
	 * used instead, wrapping to 0. With three heroes and current 2, a roll of 2 gives 0. Health is
	 * not checked here; the callers check it.
	 */
	private void pickRandomHero(int s) {
		int idx = Draw.randomInt(heroes.size());
		if (currentIndex != idx) {
			currentIndex = idx;
		} else if (idx + 1 > heroes.size() - 1) {
			currentIndex = 0;
		} else {
			currentIndex = idx + 1;
		}

		// The portrait is dropped so that drawStatusBar loads it again for the new hero.
		portraitImage = null;
	}

	/**
	 * Keys for choosing a hero: 13 and 14 move the cursor, 15 confirms and 17 cancels. Normally
	 * the cursor skips dead and finished heroes and wraps around. While a party skill's target is
	 * chosen (actionKind 3), it wraps over every hero.
	 */
	private void handleHeroSelect(int key) {
		int n;
		int i;
		int last;
		switch (key) {
			case 13:
				// In actionKind 3 (own-party skill targeting) the cursor wraps over all heroes, dead
				// or already acted included.
				if (actionKind == 3) {
					if (currentIndex > 0) {
						currentIndex--;
						break;
					}

					if (currentIndex == 0) {
						currentIndex = heroes.size() - 1;
					}

					break;
				}

				if (currentIndex >= 0) {
					n = heroes.size();
					last = currentIndex;

					Hero u;
					// Searches back for a ready hero, then wraps round from the last index. With
					// three heroes, cursor 0 and only hero 2 ready, the cursor goes to 2.
					for (i = currentIndex - 1; i >= 0; i--) {
						if ((u = (Hero) heroes.elementAt(i)).stats.health > 0 && !u.acted) {
							currentIndex = i;
							break;
						}
					}

					if (currentIndex == last) {
						for (i = n - 1; i >= currentIndex; i--) {
							if ((u = (Hero) heroes.elementAt(i)).stats.health > 0 && !u.acted) {
								currentIndex = i;
								break;
							}
						}
					}
				}
				break;
			case 14:
				if (actionKind == 3) {
					if (currentIndex == heroes.size() - 1) {
						currentIndex = 0;
						break;
					}

					if (currentIndex < heroes.size() - 1) {
						currentIndex++;
					}

					break;
				}

				if (currentIndex < heroes.size()) {
					n = heroes.size();
					last = currentIndex;

					// Searches forward, then wraps round from index 0.
					for (i = currentIndex + 1; i < n; i++) {
						Hero u;
						if ((u = (Hero) heroes.elementAt(i)).stats.health > 0 && !u.acted) {
							currentIndex = i;
							break;
						}
					}

					if (currentIndex == last) {
						for (i = 0; i <= currentIndex; i++) {
							Hero u;
							if ((u = (Hero) heroes.elementAt(i)).stats.health > 0 && !u.acted) {
								currentIndex = i;
								break;
							}
						}
					}
				}
				break;
			case 15:
				// With actionKind 3, confirm makes currentIndex the skill's target and starts the
				// animation.
				if (actionKind == 3) {
					phase = PHASE_ATTACK;
					break;
				}

				// Otherwise the action menu opens on the last chosen entry, with its sprites built
				// if they are missing.
				actionIndex = menuEntry + 1;
				if (menuSprite == null) {
					menuSprite = new Equipment("/sprite/gujia.sprite", "/map/gujia.png");
				}

				if (menuEntrySprite == null) {
					menuEntrySprite = new Equipment(menuSprite);
				}

				if (menuHighlightSprite == null) {
					menuHighlightSprite = new Equipment(menuSprite);
					menuHighlightSprite.setAnim((byte) 8);
				}

				phase = PHASE_ACTION_MENU;
				break;
			case 17:
				// Cancel during target choice returns to the skill list, dropping the chosen skill
				// and its effect.
				if (actionKind == 3) {
					phase = PHASE_SKILLS;
					skillList = loadSkills(skillTab);
					actionKind = 0;
					attackSprite = null;
					((Hero) heroes.elementAt(casterIndex)).skill = null;
					casterMaxMp = ((Hero) heroes.elementAt(casterIndex)).levelDefense;
				}
		}

		// moving the cursor also swaps the portrait of the selected hero
		if (key == 14 || key == 13) {
			if ((n = ((Hero) heroes.elementAt(currentIndex)).index) == 0) {
				portraitImage = Draw.loadCachedImage("/ui/head01.png");
			} else if (n == 1) {
				portraitImage = Draw.loadCachedImage("/ui/head04.png");
			} else if (n == 2) {
				portraitImage = Draw.loadCachedImage("/ui/head03.png");
			} else if (n == 3) {
				portraitImage = Draw.loadCachedImage("/ui/head02.png");
			}
		}

	}

	/**
	 * Keys for choosing the enemy to attack. 13 and 14 move between living enemies with
	 * wrap-around and update the name in the title, 15 or 16 starts the attack, and 17 returns to
	 * the action menu.
	 */
	private void handleTargetSelect(int key) {
		int n;
		int last;
		switch (key) {
			case 13:
				last = targetIndex;
				if (targetIndex >= 0) {
					Unit en;
					for (n = targetIndex - 1; n >= 0; n--) {
						if ((en = (Unit) enemies.elementAt(n)).hp > 0) {
							targetIndex = n;
							break;
						}
					}

					if (targetIndex == last) {
						for (n = enemies.size() - 1; n >= targetIndex; n--) {
							if ((en = (Unit) enemies.elementAt(n)).hp > 0) {
								targetIndex = n;
								break;
							}
						}
					}
				}

				actionNames[6] = ((Unit) enemies.elementAt(targetIndex)).name;
				return;
			case 14:
				last = targetIndex;
				if (targetIndex < enemies.size()) {
					Unit en;
					for (n = targetIndex + 1; n < enemies.size(); n++) {
						if ((en = (Unit) enemies.elementAt(n)).hp > 0) {
							targetIndex = n;
							break;
						}
					}

					if (targetIndex == last) {
						for (n = 0; n <= targetIndex; n++) {
							if ((en = (Unit) enemies.elementAt(n)).hp > 0) {
								targetIndex = n;
								break;
							}
						}
					}
				}

				actionNames[6] = ((Unit) enemies.elementAt(targetIndex)).name;
				break;
			case 15:
			case 16:
				// The attack kind was already set on the way here: 1 by the menu or 2 by the skill
				// list.
				phase = PHASE_ATTACK;
				return;
			case 17:
				actionIndex = menuEntry + 1;
				if (menuSprite == null) {
					menuSprite = new Equipment("/sprite/gujia.sprite", "/map/gujia.png");
				}

				if (menuEntrySprite == null) {
					menuEntrySprite = new Equipment(menuSprite);
				}

				if (menuHighlightSprite == null) {
					menuHighlightSprite = new Equipment(menuSprite);
					menuHighlightSprite.setAnim((byte) 8);
				}

				phase = PHASE_ACTION_MENU;
		}

	}

	/**
	 * Moves around the cross of five entries and carries out the chosen one. Keys 11 and 12 move
	 * along the row (3, 0, 1) and 13 and 14 along the column (4, 0, 2); each key wraps from one
	 * end to the other.
	 */
	private void handleMenuKey(int key) {
		// keys 11-14 move between the five entries of the cross-shaped action menu
		switch (key) {
			case 11:
				// Left: from any column entry to 3, from 3 to 1 by wrapping, and from 1 to the
				// center.
				if (menuEntry == 0 || menuEntry == 2 || menuEntry == 4) {
					menuEntry = 3;
				} else if (menuEntry == 3) {
					menuEntry = 1;
				} else if (menuEntry == 1) {
					menuEntry = 0;
				}

				actionIndex = menuEntry + 1;
				return;
			case 12:
				if (menuEntry == 0 || menuEntry == 2 || menuEntry == 4) {
					menuEntry = 1;
				} else if (menuEntry == 1) {
					menuEntry = 3;
				} else if (menuEntry == 3) {
					menuEntry = 0;
				}

				actionIndex = menuEntry + 1;
				return;
			case 13:
				// Up: from any row entry to 4, from 4 to 2 by wrapping, and from 2 to the center.
				if (menuEntry == 0 || menuEntry == 1 || menuEntry == 3) {
					menuEntry = 4;
				} else if (menuEntry == 4) {
					menuEntry = 2;
				} else if (menuEntry == 2) {
					menuEntry = 0;
				}

				actionIndex = menuEntry + 1;
				return;
			case 14:
				if (menuEntry == 4) {
					menuEntry = 0;
				} else if (menuEntry == 0 || menuEntry == 1 || menuEntry == 3) {
					menuEntry = 2;
				} else if (menuEntry == 2) {
					menuEntry = 4;
				}

				actionIndex = menuEntry + 1;
				break;
			case 15:
				// Entry 0 starts choosing a target for a plain attack, with the current target's
				// name as the title.
				if (menuEntry == 0) {
					phase = PHASE_TARGET;
					actionKind = 1;
					actionIndex = 6;
					actionNames[6] = ((Unit) enemies.elementAt(targetIndex)).name;
					menuSprite = null;
					menuHighlightSprite = null;
					menuEntrySprite = null;
					return;
				}

				if (menuEntry == 1) {
					if (encounterEntry == null) {
						gameScreen.showTimedNotice("主线任务战斗不能逃跑", 2000);
					} else {
						// Fleeing succeeds only when the roll is below 11 and the battle has an
						// encounterEntry; with no encounterEntry it is always refused.
						if (Draw.randomInt(100) < 11) {
							// A successful flee sets screenState to 1 and resets, as the result
							// message does when it closes.
							GameScreen.screenState = 1;
							reset();
							return;
						}
						gameScreen.showTimedNotice("您运气不好不能逃跑", 2000);
					}

					((Hero) heroes.elementAt(currentIndex)).acted = true;
					// A failed or refused flee still uses up the hero's action, and the turn
					// passes as it does after an attack.
					if (isAllEnemiesDead()) {
						rewardText = buildRewardText();
						phase = PHASE_VICTORY;
						clearActedFlags(1);
						menuSprite = null;
						menuHighlightSprite = null;
						menuEntrySprite = null;
						return;
					}

					if (noneLeftToAct(1)) {
						actionKind = 0;
						chooseEnemyAction();
						enemyTurn = true;
						clearActedFlags(1);
						selectFirstAvailable(1);
						phase = PHASE_ATTACK;
						menuSprite = null;
						menuHighlightSprite = null;
						menuEntrySprite = null;
					} else {
						selectFirstAvailable(1);
						phase = PHASE_PICK_HERO;
						actionIndex = 0;
						menuSprite = null;
						menuHighlightSprite = null;
						menuEntrySprite = null;
					}

					if (((Unit) enemies.elementAt(targetIndex)).hp <= 0) {
						selectFirstAvailable(2);
						return;
					}
				} else {
					int i;
					if (menuEntry == 2) {
						Battle.getInstance();
						// The bag shows the items of type 1 from Battle.
						bagItems = Battle.getItemsByType(1);
						bagCursor = 0;
						phase = PHASE_BAG;
						menuSprite = null;
						menuHighlightSprite = null;
						menuEntrySprite = null;
						return;
					}

					if (menuEntry == 3) {
						// Entry 3 lists the current hero's skills for the last used tab.
						phase = PHASE_SKILLS;
						skillList = loadSkills(skillTab);
						skillCursor = 0;
						casterMaxMp = ((Hero) heroes.elementAt(currentIndex)).levelDefense;
						menuSprite = null;
						menuHighlightSprite = null;
						menuEntrySprite = null;
						return;
					}

					if (menuEntry == 4) {
						// The item list is built once, one SkillView per entry of GameData.names1,
						// and reused while non-empty.
						if (shopItems == null || shopItems.size() <= 0) {
							shopItems = new Vector();

							for (i = 0; i < GameData.names1.length; i++) {
								SkillView item = new SkillView(i, 1);
								shopItems.addElement(item);
							}
						}

						shopCursor = 0;
						phase = PHASE_SHOP;
						menuSprite = null;
						menuHighlightSprite = null;
						menuEntrySprite = null;
						return;
					}
				}
				break;
			case 17:
				// Cancel returns to choosing a hero.
				phase = PHASE_PICK_HERO;
				actionIndex = 0;
				menuSprite = null;
				menuHighlightSprite = null;
				menuEntrySprite = null;
		}

	}

	/**
	 * Keys for the skill list. 11 and 12 switch tabs and reload the list, 13 and 14 move the
	 * cursor, 15 picks the skill if MP suffices, and 17 returns to the action menu.
	 */
	private void handleSkillKey(int key) {
		switch (key) {
			case 11:
				// With two tabs, both keys just toggle between them.
				if (skillTab == 1) {
					skillTab = 0;
				} else {
					skillTab = 1;
				}

				skillCursor = 0;
				skillList = loadSkills(skillTab);
				return;
			case 12:
				if (skillTab == 0) {
					skillTab = 1;
				} else {
					skillTab = 0;
				}

				skillCursor = 0;
				skillList = loadSkills(skillTab);
				return;
			case 13:
				if (skillCursor > 0) {
					skillCursor--;
				}
				break;
			case 14:
				if (skillCursor < skillList.size() - 1) {
					skillCursor++;
					return;
				}
				break;
			case 15:
				if (skillList != null && skillList.size() > 0) {
					Hero hero = (Hero) heroes.elementAt(currentIndex);
					// Cost scales with the hero's levelDefense and truncates, e.g. rate 10,
					// levelDefense 250, base 5 gives 10*250/100+5 = 30; the skill is refused only
					// when this exceeds stats.max.
					int cost = ((ItemEntry) skillList.elementAt(skillCursor)).getMpCostPercent() * hero.levelDefense / 100 + ((ItemEntry) skillList
							.elementAt(skillCursor)).getMpCostBonus();
					if (cost > hero.stats.mp) {
						gameScreen.showTimedNotice("MP值不足,不能使用此技能", 2000);
						return;
					}

					// The skill is stored on the hero before the effect sprite is built, because
					// both the image name and the frame count are read from it.
					hero.skill = (ItemEntry) skillList.elementAt(skillCursor);
					// skills 51-65 act on the own party
					if (hero.skill.index >= 51 && hero.skill.index <= 65) {
						actionKind = 3;
						// casterIndex keeps the caster while currentIndex moves to the target.
						casterIndex = currentIndex;
						// Range 1 skips choosing a target and goes straight to phase 4.
						if (hero.skill.getRange() == 1) {
							phase = PHASE_ATTACK;
						} else {
							phase = PHASE_PICK_HERO;
							actionIndex = 0;
						}
					} else {
						actionKind = 2;
						// An enemy-aimed skill with range 1 hits every enemy and starts at once;
						// others first go to target choice.
						if (hero.skill.getRange() == 1) {
							phase = PHASE_ATTACK;
						} else {
							phase = PHASE_TARGET;
							actionIndex = 6;
							actionNames[6] = ((Unit) enemies.elementAt(targetIndex)).name;
						}
					}

					String imageName = hero.skill.getImageName();
					attackSprite = new Equipment("/sprite/" + imageName + ".sprite", "/map/" + imageName + ".png");
					attackSprite.setAnim((byte) (((Hero) heroes.elementAt(currentIndex)).skill.getFrames() - 1));
					// The hero is written back and the skill images are released before the next
					// frame draws the new phase.
					replaceHero(hero);
					unloadSkillImages();
				}
				return;
			case 17:
				actionIndex = menuEntry + 1;
				if (menuSprite == null) {
					menuSprite = new Equipment("/sprite/gujia.sprite", "/map/gujia.png");
				}

				if (menuEntrySprite == null) {
					menuEntrySprite = new Equipment(menuSprite);
				}

				if (menuHighlightSprite == null) {
					menuHighlightSprite = new Equipment(menuSprite);
					menuHighlightSprite.setAnim((byte) 8);
				}

				phase = PHASE_ACTION_MENU;
				unloadSkillImages();
		}

	}

	/**
	 * Writes the hero back over the first entry with the same index; with no match the list is
	 * unchanged.
	 */
	private void replaceHero(Hero hero) {
		int i = 0;

		for (int n = heroes.size(); i < n; i++) {
			if (((Hero) heroes.elementAt(i)).index == hero.index) {
				heroes.setElementAt(hero, i);
				break;
			}
		}

	}

	/**
	 * Keys for the bag grid: 11 and 12 move by one, 13 and 14 by a row of five, 15 or 16 opens the
	 * hero list for the item, and 17 returns to the action menu.
	 */
	private void handleItemKey(int key) {
		switch (key) {
			case 11:
				if (bagCursor > 0) {
					bagCursor--;
					return;
				}
				break;
			case 12:
				if (bagCursor < bagItems.size() - 1) {
					bagCursor++;
					return;
				}
				break;
			case 13:
				if (bagCursor > 4) {
					bagCursor -= 5;
					return;
				}
				break;
			case 15:
			case 16:
				pickingItemHero = true;
				itemSource = 1;
				return;
			case 17:
				actionIndex = menuEntry + 1;
				if (menuSprite == null) {
					menuSprite = new Equipment("/sprite/gujia.sprite", "/map/gujia.png");
				}

				if (menuEntrySprite == null) {
					menuEntrySprite = new Equipment(menuSprite);
				}

				if (menuHighlightSprite == null) {
					menuHighlightSprite = new Equipment(menuSprite);
					menuHighlightSprite.setAnim((byte) 8);
				}

				phase = PHASE_ACTION_MENU;
				releaseMenuImages();
				return;
			case 14:
				if (bagCursor < bagItems.size() - 5) {
					bagCursor += 5;
					return;
				}
		}

	}

	/**
	 * Draws the centered list of hero names used to pick who receives an item, highlighting
	 * heroCursor with a yellow rounded bar and black text.
	 */
	private void drawHeroList(Graphics g, Vector party) {
		if (frameImage == null) {
			frameImage = Draw.loadImage("/ui/fight_004.png");
		}

		// The height is one line plus 3 px per hero, plus 40 px of border. Three heroes with a 12
		// px font give 85, placed at y (320 - 85) >> 1 = 117.
		int h = party.size() * (Scene.font.getHeight() + 3) + 40;
		int y = 320 - h >> 1;
		Draw.drawPanel(80, y, 80, h, frameImage);

		for (int i = 0; i < party.size(); i++) {
			String txt = ((Hero) party.elementAt(i)).name;
			if (heroCursor == i) {
				Draw.canvasGraphics.setColor(16776960);
				Draw.canvasGraphics.fillRoundRect(90, y + 20 + i * (Scene.font.getHeight() + 3), 60, Scene.font
						.getHeight() + 3, 10, 10);
				Draw.canvasGraphics.setColor(0);
			} else {
				Draw.canvasGraphics.setColor(16777215);
			}

			Draw.drawTextAnchored(txt, 120, y + 20 + i * (Scene.font.getHeight() + 3), Graphics.HCENTER | Graphics.TOP);
		}

	}

    /**
     * Plays a tab-0 skill of the hero at currentIndex; mode 0 hits the enemy at targetIndex and
     * any other mode every living enemy. attackPhase 0 plays the hero's sequence 2, 1 plays the
     * effect and rolls damage on its last frame, 2 shows the results with the hit or death effect,
     * and 3 clears the action and passes the turn.
     */
    private void animateMartialSkill(int mode, int x, int y)
    {
        int total = 0;
        int size = enemies.size();
        
        // Enemy row
        for (int i = 0; i < size; i++)
        {
            Unit enemy = null;
            int holder = 0;
            int posX;
            int posY;
            int slot;
            
            if (size == 3)
            {
                if (i == 0)
                {
                    enemy = (Unit)enemies.elementAt(2);
                    posX = enemyPositions[2][0];
                    posY = enemyPositions[2][1];
                }
                else if (i == 1)
                {
                    enemy = (Unit)enemies.elementAt(0);
                    posX = enemyPositions[0][0];
                    posY = enemyPositions[0][1];
                }
                else
                {
                    enemy = (Unit)enemies.elementAt(1);
                    posX = enemyPositions[1][0];
                    posY = enemyPositions[1][1];
                }
                
                if (targetIndex == 0)
                    slot = 1;
                else if (targetIndex == 1)
                    slot = 2;
                else
                    slot = 0;
            }
            else
            {
                enemy = (Unit)enemies.elementAt(i);
                posX = enemyPositions[i][0];
                posY = enemyPositions[i][1];
                slot = targetIndex;
            }
            
            if (enemy.hp > 0)
            {
                // In mode 0 only the enemy in the target slot may finish a state-2 animation;
                // every other living enemy is forced back to state 0 each frame. In mode 1 every
                // enemy is hit, so each holds state 2 until its last frame.
                if (mode == 0)
                {
                    if (i == slot)
                    {
                        if (enemy.sprite.getAnim() == 2 && enemy.sprite.getFrame() == enemy.sprite.getFrameCount() - 1)
                            enemy.sprite.setAnim((byte)0);
                    }
                    else if (enemy.sprite.getAnim() != 0)
                    {
                        enemy.sprite.setAnim((byte)0);
                    }
                }
                else if (enemy.sprite.getAnim() == 2 && enemy.sprite.getFrame() == enemy.sprite.getFrameCount() - 1)
                {
                    enemy.sprite.setAnim((byte)0);
                }

                enemy.sprite.paint(Draw.canvasGraphics, posX, posY);
                enemy.sprite.nextFrame();
            }
        }

        int a = 0;
        int heroCount = heroes.size();
        
        // Hero row; the acting hero runs through the attack phases
        for (int i = 0; i < heroCount; i++)
        {
            int b = 0;
            Hero hero = null;
            int holder = 0;
            int posX;
            int posY;
            int slot;
            
            if (heroCount == 3)
            {
                if (i == 0)
                {
                    hero = (Hero)heroes.elementAt(2);
                    posX = heroPositions[2][0];
                    posY = heroPositions[2][1];
                }
                else if (i == 1)
                {
                    hero = (Hero)heroes.elementAt(0);
                    posX = heroPositions[1][0];
                    posY = heroPositions[1][1];
                }
                else
                {
                    hero = (Hero)heroes.elementAt(1);
                    posX = heroPositions[0][0];
                    posY = heroPositions[0][1];
                }
                
                if (currentIndex == 0)
                    slot = 1;
                else if (currentIndex == 1)
                    slot = 2;
                else
                    slot = 0;
            }
            else
            {
                hero = (Hero)heroes.elementAt(i);
                // With fewer than three heroes the leader always takes the middle spot; the
                // others go to the top or bottom spot by index.
                if (hero.leader)
                {
                    posX = heroPositions[1][0];
                    posY = heroPositions[1][1];
                }
                else if (i == 1)
                {
                    posX = heroPositions[0][0];
                    posY = heroPositions[0][1];
                }
                else
                {
                    posX = heroPositions[2][0];
                    posY = heroPositions[2][1];
                }
                slot = currentIndex;
            }
            
            if (hero.stats.health <= 0)
            {
                if (hero.sprite.getAnim() != hero.sprite.getAnimCount() - 2)
                    hero.sprite.setAnim((byte)(hero.sprite.getAnimCount() - 2));
                    
                hero.sprite.paint(Draw.canvasGraphics, posX, posY);
                hero.sprite.nextFrame();
                continue;
            }
            
            if (i == slot)
            {
                if (attackPhase != 0)
                    hero.sprite.paint(Draw.canvasGraphics, posX, posY);
                    
                switch (attackPhase)
                {
                    case 0:
                        // Step 0 plays sequence 2 in the hero's own spot; reaching its last frame
                        // starts step 1 on the next paint.
                        if (hero.sprite.getAnim() != 2)
                            hero.sprite.setAnim((byte)2);
                            
                        hero.sprite.paint(Draw.canvasGraphics, posX, posY);
                        if (hero.sprite.getFrame() == hero.sprite.getFrameCount() - 1)
                        {
                            attackPhase = 1;
                            continue;
                        }
                        
                        hero.sprite.nextFrame();
                        break;
                        
                    case 1:
                        if (mode == 0)
                        {
                            // Single target: the effect plays over the target enemy's spot.
                            b = enemyPositions[targetIndex][0];
                            a = enemyPositions[targetIndex][1];
                            attackSprite.paint(Draw.canvasGraphics, b, a);
                            if (attackSprite.getFrame() == attackSprite.getFrameCount() - 1)
                            {
                                attackPhase = 2;
                                attackSprite.nextFrame();
                                ((Hero)heroes.elementAt(currentIndex)).stats.mp -= skillMpCost((Hero)heroes.elementAt(currentIndex), null);
                                
                                // MP is paid and damage rolled once, on the effect's last frame,
                                // and the result is added to the enemy's hp.
                                lastResult = rollAttack(1, hero, (Unit)enemies.elementAt(targetIndex));
                                attackBase = 0;
                                ((Unit)enemies.elementAt(targetIndex)).hp += lastResult[1];
                                damageText = lastResult[1] + "";
                            }
                            else
                            {
                                attackSprite.nextFrame();
                            }
                            
                            // During the effect's last five frames the target plays hit sequence 2
                            // with the hit overlay.
                            if (attackSprite.getFrame() > attackSprite.getFrameCount() - 6)
                            {
                                if (((Unit)enemies.elementAt(targetIndex)).sprite.getAnim() != 2)
                                    ((Unit)enemies.elementAt(targetIndex)).sprite.setAnim((byte)2);
                                
                                // The overlay is moved by half of the unit's size. With size
                                // {40, 60} it is drawn 20 right and 30 up.
                                hitSprite.paint(Draw.canvasGraphics, enemyPositions[targetIndex][0] + enemySizes[targetIndex][0] / 2, enemyPositions[targetIndex][1] - enemySizes[targetIndex][1] / 2);
                                hitSprite.nextFrame();
                            }
                        }
                        
                        if (mode == 1)
                        {
                            // After the effect's halfway point the colour is set to white on odd
                            // flashTick values, giving a flash.
                            if (attackSprite.getFrame() > attackSprite.getFrameCount() / 2)
                                if (flashTick % 2 != 0)
                                    Draw.setColor(16777215);
                            
                            b = 0;
                            a = enemies.size();
                            
                            for (; b < a; b++)
                            {
                                if (((Unit)enemies.elementAt(b)).hp <= 0)
                                {
                                    continue;
                                }
                                
                                // Here the effect is drawn at each living enemy's own position, by
                                // enemy index.
                                int enemyX = enemyPositions[b][0];
                                int enemyY = enemyPositions[b][1];
                                attackSprite.paint(Draw.canvasGraphics, enemyX, enemyY);
                                if (attackSprite.getFrame() > attackSprite.getFrameCount() - 6)
                                {
                                    if (((Unit)enemies.elementAt(b)).sprite.getAnim() != 2)
                                        ((Unit)enemies.elementAt(b)).sprite.setAnim((byte)2);
                                    
                                    hitSprite.paint(Draw.canvasGraphics, enemyX + enemySizes[b][0] / 2, enemyY - enemySizes[b][1] / 2);
                                }
                            }
                            
                            if (attackSprite.getFrame() == attackSprite.getFrameCount() - 1)
                            {
                                attackPhase = 2;
                                attackSprite.nextFrame();
                                ((Hero)heroes.elementAt(currentIndex)).stats.mp -= skillMpCost((Hero)heroes.elementAt(currentIndex), null);
                                
                                // Every enemy is rolled separately and its result text kept in
                                // damageTexts. Enemies already dead are set to -1, so step 2 plays
                                // the death effect only for those killed now.
                                for (b = 0; b < enemies.size(); b++)
                                {
                                    if (((Unit)enemies.elementAt(b)).hp <= 0)
                                    {
                                        ((Unit)enemies.elementAt(b)).hp = -1;
                                        continue;
                                    }
                                    
                                    lastResult = rollAttack(1, hero, (Unit)enemies.elementAt(b));
                                    ((Unit)enemies.elementAt(b)).hp += lastResult[1];
                                    if (((Unit)enemies.elementAt(b)).hp <= 0)
                                        ((Unit)enemies.elementAt(b)).hp = 0;
                                    
                                    if (lastResult[0] == -1)
                                    {
                                        damageTexts[b] = "闪避";
                                    }
                                    else if (lastResult[0] == 2)
                                    {
                                        damageTexts[b] = "暴击";
                                    }
                                    else
                                    {
                                        damageTexts[b] = lastResult[1] + "";
                                    }
                                }
                                attackBase = 0;
                            }
                            else
                            {
                                attackSprite.nextFrame();
                            }
                            
                            // The hit overlay advances once per paint, after all the enemies have
                            // been drawn.
                            if (attackSprite.getFrame() > attackSprite.getFrameCount() - 6)
                            {
                                hitSprite.nextFrame();
                            }
                        }
                        
                        break;
                        
                    case 2:
                        if (mode == 0)
                        {
                            if (lastResult != null)
                            {
                                if (lastResult[0] == 0)
                                {
                                    if (blood01Image == null)
                                        blood01Image = Draw.loadCachedImage("/ui/blood_01.png");
                                    
                                    Draw.drawDigits(blood01Image, enemyPositions[targetIndex][0], enemyPositions[targetIndex][1] - enemySizes[targetIndex][1] - 20, damageText);
                                }
                                else if (lastResult[0] == -1)
                                {
                                    if (missCritImage == null)
                                        missCritImage = Draw.loadCachedImage("/ui/blood_02.png");
                                    
                                    Draw.drawImageCell(missCritImage, enemyPositions[targetIndex][0], enemyPositions[targetIndex][1] - enemySizes[targetIndex][1] - 20, 2, 1, 0, 0);
                                }
                                else if (lastResult[0] == 2)
                                {
                                    if (missCritImage == null)
                                        missCritImage = Draw.loadCachedImage("/ui/blood_02.png");
                                    
                                    Draw.drawImageCell(missCritImage, enemyPositions[targetIndex][0], enemyPositions[targetIndex][1] - enemySizes[targetIndex][1] - 20, 2, 1, 1, 0);
                                }
                            }
                            // A killed target plays the death effect and a survivor the hit
                            // effect; the last frame of either one moves to step 3.
                            if (((Unit)enemies.elementAt(targetIndex)).hp <= 0)
                            {
                                if (deathSprite == null)
                                    deathSprite = new Equipment("/sprite/die.sprite", "/map/die.png");
                                
                                deathSprite.paint(Draw.canvasGraphics, enemyPositions[targetIndex][0], enemyPositions[targetIndex][1]);
                                if (deathSprite.getFrame() == deathSprite.getFrameCount() - 1)
                                {
                                    attackPhase = 3;
                                    deathSprite.nextFrame();
                                }
                                else
                                {
                                    deathSprite.nextFrame();
                                }
                            }
                            else
                            {
                                if (hitSprite.getAnim() != 1)
                                    hitSprite.setAnim((byte)1);
                                
                                hitSprite.paint(Draw.canvasGraphics, enemyPositions[targetIndex][0], enemyPositions[targetIndex][1]);
                                if (hitSprite.getFrame() == hitSprite.getFrameCount() - 1)
                                {
                                    attackPhase = 3;
                                }
                                hitSprite.nextFrame();
                            }
                        }
                        
                        if (mode == 1)
                        {
                            b = 0;
                            int c = enemies.size();
                            
                            for (; b < c; b++)
                            {
                                Unit enemy = (Unit)enemies.elementAt(b);
                                if (!damageTexts[b].equals(""))
                                {
                                    if (damageTexts[b].equals("闪避"))
                                    {
                                        if (missCritImage == null)
                                            missCritImage = Draw.loadCachedImage("/ui/blood_02.png");
                                        
                                        Draw.drawImageCell(missCritImage, enemyPositions[b][0], enemyPositions[b][1] - enemySizes[b][1] - 20, 2, 1, 0, 0);
                                    }
                                    else if (damageTexts[b].equals("暴击"))
                                    {
                                        if (missCritImage == null)
                                            missCritImage = Draw.loadCachedImage("/ui/blood_02.png");
                                        
                                        Draw.drawImageCell(missCritImage, enemyPositions[b][0], enemyPositions[b][1] - enemySizes[b][1] - 20, 2, 1, 1, 0);
                                    }
                                    else
                                    {
                                        if (blood01Image == null)
                                            blood01Image = Draw.loadCachedImage("/ui/blood_01.png");
                                        
                                        Draw.drawDigits(blood01Image, enemyPositions[b][0], enemyPositions[b][1] - enemySizes[b][1] - 20, damageTexts[b]);
                                    }
                                }
                                
                                // Enemies at exactly 0 show the death effect and living ones the
                                // hit effect; those set to -1 show neither.
                                if (enemy.hp == 0)
                                {
                                    if (deathSprite == null)
                                        deathSprite = new Equipment("/sprite/die.sprite", "/map/die.png");
                                    
                                    deathSprite.paint(Draw.canvasGraphics, enemyPositions[b][0], enemyPositions[b][1]);
                                    continue;
                                }
                                if (enemy.hp > 0)
                                {
                                    if (hitSprite.getAnim() != 1)
                                        hitSprite.setAnim((byte)1);
                                    
                                    hitSprite.paint(Draw.canvasGraphics, enemyPositions[b][0], enemyPositions[b][1]);
                                    continue;
                                }
                            }
                            if (deathSprite != null)
                            {
                                if (deathSprite.getFrame() == deathSprite.getFrameCount() - 1)
                                    attackPhase = 3;
                                
                                deathSprite.nextFrame();
                            }
                            
                            if (hitSprite.getFrame() == hitSprite.getFrameCount() - 1)
                            {
                                attackPhase = 3;
                                hitSprite.nextFrame();
                            }
                            else
                            {
                                hitSprite.nextFrame();
                            }
                        }
                        break;
                        
                    case 3:
                        ((Hero)heroes.elementAt(currentIndex)).sprite.resetFrame((byte)0);
                        ((Hero)heroes.elementAt(currentIndex)).acted = true;
                        ((Hero)heroes.elementAt(currentIndex)).skill = null;
                        
                        // Step 3 runs once: it frees the effect and clears every result text
                        // before the turn passes.
                        attackSprite = null;
                        damageText = "";
                        damageTexts[0] = "";
                        damageTexts[1] = "";
                        damageTexts[2] = "";
                        lastResult = null;
                        // isAllEnemiesDead true ends the turn loop with phase 11 and the reward
                        // text.
                        if (isAllEnemiesDead())
                        {
                            rewardText = buildRewardText();
                            phase = PHASE_VICTORY;
                            clearActedFlags(1);
                            break;
                        }
                        if (noneLeftToAct(1))
                        {
                            actionKind = 0;
                            chooseEnemyAction();
                            enemyTurn = true;
                            clearActedFlags(1);
                            selectFirstAvailable(1);
                        }
                        else
                        {
                            selectFirstAvailable(1);
                            
                            phase = PHASE_PICK_HERO;
                            actionIndex = 0;
                        }
                        
                        if (((Unit)enemies.elementAt(targetIndex)).hp <= 0)
                            selectFirstAvailable(2);
                        
                        attackPhase = 0;
                        break;

                    default:
                        break;
                }
                
                continue;
            }
            
            if (hero.sprite.getAnim() != 0)
                hero.sprite.setAnim((byte)0);
            
            hero.sprite.paint(Draw.canvasGraphics, posX, posY);
            hero.sprite.nextFrame();
        }
    }

    /**
     * Draws both sides of the battle. targetMode 0 hits the current target only,
     * 1 hits every enemy.
     */
    private void animateWarSkill(int targetMode, int unused1, int unused2, boolean isWarSkill) {
        int enemyCount = enemies.size();

        // ---- Enemy rendering ----
        for (int slot = 0; slot < enemyCount; ++slot) {
            Unit enemy;
            int x;
            int y;
            int activeSlot;
            if (enemyCount == 3) {
                if (slot == 0) {
                    enemy = (Unit)enemies.elementAt(2);
                    x = enemyPositions[2][0];
                    y = enemyPositions[2][1];
                } else if (slot == 1) {
                    enemy = (Unit)enemies.elementAt(0);
                    x = enemyPositions[0][0];
                    y = enemyPositions[0][1];
                } else {
                    enemy = (Unit)enemies.elementAt(1);
                    x = enemyPositions[1][0];
                    y = enemyPositions[1][1];
                }

                if (targetIndex == 0) {
                    activeSlot = 1;
                } else if (targetIndex == 1) {
                    activeSlot = 2;
                } else {
                    activeSlot = 0;
                }
            } else {
                enemy = (Unit)enemies.elementAt(slot);
                x = enemyPositions[slot][0];
                y = enemyPositions[slot][1];
                activeSlot = targetIndex;
            }

            if (enemy.hp > 0) {
                // targetMode 1 lets only the enemy at the active slot finish hit sequence 2 and
                // holds the others at 0; other modes let every enemy finish it.
                if (targetMode == 1) {
                    if (slot == activeSlot) {
                        if (enemy.sprite.getAnim() == 2 && enemy.sprite.getFrame() == enemy.sprite.getFrameCount() - 1) {
                            enemy.sprite.setAnim((byte)0);
                        }
                    } else if (enemy.sprite.getAnim() != 0) {
                        enemy.sprite.setAnim((byte)0);
                    }
                } else if (enemy.sprite.getAnim() == 2 && enemy.sprite.getFrame() == enemy.sprite.getFrameCount() - 1) {
                    enemy.sprite.setAnim((byte)0);
                }

                // lineShiftX shifts the whole enemy line together with the heroes. During an attack
                // it slides to -240 and back.
                enemy.sprite.paint(Draw.canvasGraphics, x + lineShiftX, y);
                enemy.sprite.nextFrame();
            }
        }

        // ---- Hero rendering ----
        int heroCount = heroes.size();
        for (int slot = 0; slot < heroCount; ++slot) {
            Hero hero;
            int x;
            int y;
            int activeSlot;
            if (heroCount == 3) {
                if (slot == 0) {
                    hero = (Hero)heroes.elementAt(2);
                    x = heroPositions[2][0];
                    y = heroPositions[2][1];
                } else if (slot == 1) {
                    hero = (Hero)heroes.elementAt(0);
                    x = heroPositions[1][0];
                    y = heroPositions[1][1];
                } else {
                    hero = (Hero)heroes.elementAt(1);
                    x = heroPositions[0][0];
                    y = heroPositions[0][1];
                }

                if (currentIndex == 0) {
                    activeSlot = 1;
                } else if (currentIndex == 1) {
                    activeSlot = 2;
                } else {
                    activeSlot = 0;
                }
            } else {
                hero = (Hero)heroes.elementAt(slot);
                // With fewer than three heroes, the leader takes the middle position.
                // Otherwise index 1 goes to position 0 and any other index goes to position 2.
                if (hero.leader) {
                    x = heroPositions[1][0];
                    y = heroPositions[1][1];
                } else if (slot == 1) {
                    x = heroPositions[0][0];
                    y = heroPositions[0][1];
                } else {
                    x = heroPositions[2][0];
                    y = heroPositions[2][1];
                }

                activeSlot = currentIndex;
            }

            if (hero.stats.health <= 0) {
                if (hero.sprite.getAnim() != hero.sprite.getAnimCount() - 2) {
                    hero.sprite.setAnim((byte)(hero.sprite.getAnimCount() - 2));
                }

                hero.sprite.paint(Draw.canvasGraphics, x + lineShiftX, y);
                hero.sprite.nextFrame();
            } else if (slot == activeSlot) {
                // In phase 0 the hero is painted in the switch below without lineShiftX; from phase
                // 1 on it moves with the line.
                if (attackPhase != 0) {
                    hero.sprite.paint(Draw.canvasGraphics, x + lineShiftX, y);
                }

                switch(attackPhase) {
                    case 0:
                        // Step 0 plays sequence 3 in the unshifted spot.
                        if (hero.sprite.getAnim() != 3) {
                            hero.sprite.setAnim((byte)3);
                        }

                        hero.sprite.paint(Draw.canvasGraphics, x, y);
                        if (hero.sprite.getFrame() == hero.sprite.getFrameCount() - 1) {
                            attackPhase = 1;
                            break;
                        }
                        hero.sprite.nextFrame();
                        break;
                    case 1:
                        if (targetMode == 0) {
                            if (isWarSkill) {
                                switch (animStep) {
                                    case 0:
                                        lineShiftX -= GameData.maxEnergy << 1;
                                        // The clamp and the equality test make the slide stop at
                                        // exactly -240 even when twice maxEnergy does not divide
                                        // 240. With maxEnergy 7 the line moves 14 per frame and is
                                        // clamped from -252 to -240.
                                        if (lineShiftX <= -240) {
                                            lineShiftX = -240;
                                        }
                                        if (lineShiftX == -240) {
                                            animStep = 1;
                                        }
                                        break;
                                    case 1:
                                        // The effect starts at the hero's x the first time this
                                        // step runs.
                                        if (effectX == 0) {
                                            effectX = x;
                                        }
                                        // The effect only starts moving left, by maxEnergy per
                                        // frame, once the line is back at 0 or beyond.
                                        if (lineShiftX < 0) {
                                            // The line slides back by 2 * maxEnergy per frame.
                                            // Once it is at 0 or beyond, the effect moves left by
                                            // maxEnergy per frame and damage is rolled on its last
                                            // frame.
                                            lineShiftX += GameData.maxEnergy << 1;
                                        } else {
                                            effectX -= GameData.maxEnergy;
                                            if (attackSprite.getFrame() == attackSprite.getFrameCount() - 1) {
                                                ((Hero)heroes.elementAt(currentIndex)).stats.mp -= skillMpCost((Hero)heroes.elementAt(currentIndex), null);
                                                lastResult = rollAttack(1, hero, (Unit)enemies.elementAt(targetIndex));
                                                attackBase = 0;
                                                ((Unit)enemies.elementAt(targetIndex)).hp += lastResult[1];
                                                damageText = lastResult[1] + "";
                                                animStep = 0;
                                                attackPhase = 2;
                                            }
                                        }
                                        if (effectX == 0) {
                                            attackSprite.paint(Draw.canvasGraphics, x, y);
                                        } else {
                                            attackSprite.paint(Draw.canvasGraphics, effectX, y);
                                        }
                                        attackSprite.nextFrame();
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // Outside the war group, the effect plays at the hero while the
                                // line is fully out. At effect frame 10 the line starts back, and
                                // the effect enters from the right.
                                switch (animStep) {
                                    case 0:
                                        lineShiftX -= GameData.maxEnergy << 1;
                                        if (lineShiftX <= -240) {
                                            lineShiftX = -240;
                                        }
                                        if (lineShiftX == -240) {
                                            attackSprite.paint(Draw.canvasGraphics, x, y);
                                            if (attackSprite.getFrame() == 10) {
                                                lineShiftX += GameData.maxEnergy << 1;
                                                animStep = 1;
                                            }
                                            attackSprite.nextFrame();
                                        }
                                        break;
                                    case 1:
                                        if (lineShiftX < 0) {
                                            lineShiftX += GameData.maxEnergy;
                                            if (lineShiftX >= 0) {
                                                lineShiftX = 0;
                                            }
                                            // The effect's x follows the returning line: a hero x
                                            // of 175 and a lineShiftX of -100 give 315.
                                            attackSprite.paint(Draw.canvasGraphics, x + 240 + lineShiftX, y);
                                        } else {
                                            // Once the line is home, the effect plays at the
                                            // target enemy's x and the hero's y.
                                            int targetX = enemyPositions[targetIndex][0];
                                            attackSprite.paint(Draw.canvasGraphics, targetX, y);
                                        }
                                        attackSprite.nextFrame();
                                        if (attackSprite.getFrame() == attackSprite.getFrameCount() - 1) {
                                            ((Hero)heroes.elementAt(currentIndex)).stats.mp -= skillMpCost((Hero)heroes.elementAt(currentIndex), null);
                                            lastResult = rollAttack(1, hero, (Unit)enemies.elementAt(targetIndex));
                                            attackBase = 0;
                                            ((Unit)enemies.elementAt(targetIndex)).hp += lastResult[1];
                                            damageText = lastResult[1] + "";
                                            animStep = 0;
                                            attackPhase = 2;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        if (targetMode == 1) {
                            // screen flash during the last third of the attack animation
                            if (attackSprite.getFrame() > attackSprite.getFrameCount() / 3 << 1) {
                                Draw.canvasGraphics.setColor(16777215);
                                if (flashTick % 2 != 0) {
                                    Draw.fillRect(0, 32, 240, 226);
                                }
                            }
                            // Effects on all enemies use the y of enemy spot 0.
                            int drawY = enemyPositions[0][1];
                            if (isWarSkill) {
                                switch (animStep) {
                                    case 0:
                                        lineShiftX -= GameData.maxEnergy << 1;
                                        if (lineShiftX <= -240) {
                                            lineShiftX = -240;
                                        }
                                        if (lineShiftX == -240) {
                                            animStep = 1;
                                        }
                                        break;
                                    case 1:
                                        if (lineShiftX < 0) {
                                            if (effectX == 0) {
                                                effectX = x;
                                            }
                                            lineShiftX += GameData.maxEnergy << 1;
                                            if (lineShiftX > 0) {
                                                lineShiftX = 0;
                                            }
                                        } else {
                                            effectX -= GameData.maxEnergy;
                                            // A computed 0 is replaced with -1, because 0 would
                                            // mean the effect was never placed and would draw it
                                            // back at the hero.
                                            if (effectX == 0) {
                                                effectX = -1;
                                            }
                                            if (attackSprite.getFrame() == attackSprite.getFrameCount() - 1) {
                                                ((Hero)heroes.elementAt(currentIndex)).stats.mp -= skillMpCost((Hero)heroes.elementAt(currentIndex), null);
                                                // All enemies are rolled as in animateMartialSkill,
                                                // and dead ones become -1.
                                                for (int e = 0; e < enemies.size(); e++) {
                                                    if (((Unit)enemies.elementAt(e)).hp <= 0) {
                                                        ((Unit)enemies.elementAt(e)).hp = -1;
                                                    } else {
                                                        lastResult = rollAttack(1, hero, (Unit)enemies.elementAt(e));
                                                        ((Unit)enemies.elementAt(e)).hp += lastResult[1];
                                                        if (((Unit)enemies.elementAt(e)).hp <= 0) {
                                                            ((Unit)enemies.elementAt(e)).hp = 0;
                                                        }
                                                        if (lastResult[0] == -1) {
                                                            damageTexts[e] = "\u95ea\u907f";
                                                        } else if (lastResult[0] == 2) {
                                                            damageTexts[e] = "\u66b4\u51fb";
                                                        } else {
                                                            damageTexts[e] = lastResult[1] + "";
                                                        }
                                                    }
                                                }
                                                attackBase = 0;
                                                animStep = 0;
                                                attackPhase = 2;
                                            }
                                        }
                                        if (effectX == 0) {
                                            attackSprite.paint(Draw.canvasGraphics, x, drawY);
                                        } else {
                                            attackSprite.paint(Draw.canvasGraphics, effectX, drawY);
                                        }
                                        attackSprite.nextFrame();
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                switch (animStep) {
                                    case 0:
                                        lineShiftX -= GameData.maxEnergy << 1;
                                        if (lineShiftX <= -240) {
                                            lineShiftX = -240;
                                        }
                                        if (lineShiftX == -240) {
                                            attackSprite.paint(Draw.canvasGraphics, x, drawY);
                                            if (attackSprite.getFrame() == 10) {
                                                lineShiftX += GameData.maxEnergy << 1;
                                                animStep = 1;
                                            }
                                            attackSprite.nextFrame();
                                        }
                                        break;
                                    case 1:
                                        if (lineShiftX < 0) {
                                            lineShiftX += GameData.maxEnergy;
                                            if (lineShiftX >= 0) {
                                                lineShiftX = 0;
                                            }
                                            attackSprite.paint(Draw.canvasGraphics, x + 240 + lineShiftX, drawY);
                                        } else {
                                            // Outside the war group the all-enemies effect lands at the x of
                                            // enemy position 1.
                                            int targetX = enemyPositions[1][0];
                                            attackSprite.paint(Draw.canvasGraphics, targetX, drawY);
                                        }
                                        attackSprite.nextFrame();
                                        if (attackSprite.getFrame() == attackSprite.getFrameCount() - 1) {
                                            ((Hero)heroes.elementAt(currentIndex)).stats.mp -= skillMpCost((Hero)heroes.elementAt(currentIndex), null);
                                            for (int e = 0; e < enemies.size(); e++) {
                                                if (((Unit)enemies.elementAt(e)).hp <= 0) {
                                                    ((Unit)enemies.elementAt(e)).hp = -1;
                                                } else {
                                                    lastResult = rollAttack(1, hero, (Unit)enemies.elementAt(e));
                                                    ((Unit)enemies.elementAt(e)).hp += lastResult[1];
                                                    if (((Unit)enemies.elementAt(e)).hp <= 0) {
                                                        ((Unit)enemies.elementAt(e)).hp = 0;
                                                    }
                                                    if (lastResult[0] == -1) {
                                                        damageTexts[e] = "\u95ea\u907f";
                                                    } else if (lastResult[0] == 2) {
                                                        damageTexts[e] = "\u66b4\u51fb";
                                                    } else {
                                                        damageTexts[e] = lastResult[1] + "";
                                                    }
                                                }
                                            }
                                            attackBase = 0;
                                            animStep = 0;
                                            attackPhase = 2;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    case 2:
                        if (targetMode == 0) {
                            if (lastResult != null) {
                                // Code 0 draws the number on blood_01, while -1 and 2 draw cells 0
                                // and 1 of blood_02. Other codes draw nothing. enemySizes must
                                // have an entry for targetIndex.
                                if (lastResult[0] == 0) {
                                    if (blood01Image == null) {
                                        blood01Image = Draw.loadCachedImage("/ui/blood_01.png");
                                    }
                                    Draw.drawDigits(blood01Image, enemyPositions[targetIndex][0], enemyPositions[targetIndex][1] - enemySizes[targetIndex][1] - 20, damageText);
                                } else if (lastResult[0] == -1) {
                                    if (missCritImage == null) {
                                        missCritImage = Draw.loadCachedImage("/ui/blood_02.png");
                                    }

                                    Draw.drawImageCell(missCritImage, enemyPositions[targetIndex][0], enemyPositions[targetIndex][1] - enemySizes[targetIndex][1] - 20, 2, 1, 0, 0);
                                } else if (lastResult[0] == 2) {
                                    if (missCritImage == null) {
                                        missCritImage = Draw.loadCachedImage("/ui/blood_02.png");
                                    }

                                    Draw.drawImageCell(missCritImage, enemyPositions[targetIndex][0], enemyPositions[targetIndex][1] - enemySizes[targetIndex][1] - 20, 2, 1, 1, 0);
                                }
                            }

                            if (((Unit)enemies.elementAt(targetIndex)).hp <= 0) {
                                if (deathSprite == null) {
                                    deathSprite = new Equipment("/sprite/die.sprite", "/map/die.png");
                                }

                                deathSprite.paint(Draw.canvasGraphics, enemyPositions[targetIndex][0], enemyPositions[targetIndex][1]);
                                if (deathSprite.getFrame() == deathSprite.getFrameCount() - 1) {
                                    attackPhase = 3;
                                    deathSprite.nextFrame();
                                } else {
                                    deathSprite.nextFrame();
                                }
                            } else {
                                // A surviving target plays hit sequence 2 with the hit effect
                                // above it.
                                if (((Unit)enemies.elementAt(targetIndex)).sprite.getAnim() != 2) {
                                    ((Unit)enemies.elementAt(targetIndex)).sprite.setAnim((byte)2);
                                }

                                if (hitSprite.getAnim() != 1) {
                                    hitSprite.setAnim((byte)1);
                                }

                                hitSprite.paint(Draw.canvasGraphics, enemyPositions[targetIndex][0], enemyPositions[targetIndex][1] - enemySizes[targetIndex][1]);
                                if (hitSprite.getFrame() == hitSprite.getFrameCount() - 1) {
                                    attackPhase = 3;
                                }

                                hitSprite.nextFrame();
                            }
                        }
                        if (targetMode == 1) {
                            int count = enemies.size();
                            for (int e = 0; e < count; e++) {
                                Unit enemy = (Unit)enemies.elementAt(e);
                                if (!damageTexts[e].equals("")) {
                                    if (damageTexts[e].equals("\u95ea\u907f")) {
                                        if (missCritImage == null) {
                                            missCritImage = Draw.loadCachedImage("/ui/blood_02.png");
                                        }
                                        Draw.drawImageCell(missCritImage, enemyPositions[e][0], enemyPositions[e][1] - enemySizes[e][1] - 20, 2, 1, 0, 0);
                                    } else if (damageTexts[e].equals("\u66b4\u51fb")) {
                                        if (missCritImage == null) {
                                            missCritImage = Draw.loadCachedImage("/ui/blood_02.png");
                                        }
                                        Draw.drawImageCell(missCritImage, enemyPositions[e][0], enemyPositions[e][1] - enemySizes[e][1] - 20, 2, 1, 1, 0);
                                    } else {
                                        if (blood01Image == null) {
                                            blood01Image = Draw.loadCachedImage("/ui/blood_01.png");
                                        }
                                        Draw.drawDigits(blood01Image, enemyPositions[e][0], enemyPositions[e][1] - enemySizes[e][1] - 20, damageTexts[e]);
                                    }
                                }
                                if (enemy.hp == 0) {
                                    if (deathSprite == null) {
                                        deathSprite = new Equipment("/sprite/die.sprite", "/map/die.png");
                                    }
                                    deathSprite.paint(Draw.canvasGraphics, enemyPositions[e][0], enemyPositions[e][1]);
                                } else if (enemy.hp > 0) {
                                    if (((Unit)enemies.elementAt(e)).sprite.getAnim() != 2) {
                                        ((Unit)enemies.elementAt(e)).sprite.setAnim((byte)2);
                                    }
                                    if (hitSprite.getAnim() != 1) {
                                        hitSprite.setAnim((byte)1);
                                    }
                                    hitSprite.paint(Draw.canvasGraphics, enemyPositions[e][0], enemyPositions[e][1]);
                                }
                            }
                            if (deathSprite != null) {
                                if (deathSprite.getFrame() == deathSprite.getFrameCount() - 1) {
                                    attackPhase = 3;
                                }
                                deathSprite.nextFrame();
                            }
                            if (hitSprite.getFrame() == hitSprite.getFrameCount() - 1) {
                                attackPhase = 3;
                                hitSprite.nextFrame();
                            } else {
                                hitSprite.nextFrame();
                            }
                        }
                        break;
                    case 3:
                        ((Hero)heroes.elementAt(currentIndex)).acted = true;
                        ((Hero)heroes.elementAt(currentIndex)).skill = null;
                        damageText = "";
                        damageTexts[0] = "";
                        damageTexts[1] = "";
                        damageTexts[2] = "";
                        lastResult = null;
                        attackSprite = null;

                        if (isAllEnemiesDead()) {
                            rewardText = buildRewardText();
                            phase = PHASE_VICTORY;
                            clearActedFlags(1);
                        } else {
                            // The hero returns to idle before the turn passes.
                            hero.sprite.setAnim((byte)0);
                            if (noneLeftToAct(1)) {
                                actionKind = 0;
                                enemyTurn = true;
                                chooseEnemyAction();
                                clearActedFlags(1);
                                selectFirstAvailable(1);
                            } else {
                                selectFirstAvailable(1);
                                phase = PHASE_PICK_HERO;
                                actionIndex = 0;
                            }

                            if (((Unit)enemies.elementAt(targetIndex)).hp <= 0) {
                                selectFirstAvailable(2);
                            }

                            // effectX returns to 0 because 0 marks an unplaced effect. Resetting
                            // phase to 0 restarts the wind-up for the next hero.
                            effectX = 0;
                            // lineShiftX returns to 0, so the next war skill starts from an
                            // unshifted line.
                            lineShiftX = 0;
                            attackPhase = 0;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                if (hero.sprite.getAnim() != 0) {
                    hero.sprite.setAnim((byte)0);
                }

                hero.sprite.paint(Draw.canvasGraphics, x + lineShiftX, y);
                hero.sprite.nextFrame();
            }
        }
    }

    // ========== Reward & Battle End ==========

    /**
     * Rolls the item drops of every enemy, adds them to the inventory, shares the
     * experience among the heroes, adds the gold and returns the reward text.
     */
    private String buildRewardText() {
        // The text starts with a header line, and each drop, the experience and the gold follow on
        // their own lines.
        StringBuffer buf = new StringBuffer();
        buf.append("\u83b7\u5f97\u5956\u52b1" + "\n");
        int totalExp = 0;
        int totalGold = 0;
        Vector firstDrops = new Vector();
        Vector secondDrops = new Vector();
        Vector thirdDrops = new Vector();
        for (int i = 0; i < enemies.size(); i++) {
            Unit enemy = (Unit) enemies.elementAt(i);
            // Experience and gold are counted from every enemy, whether or not anything drops.
            totalExp += enemy.exp;
            totalGold += enemy.gold;
            int dropChance = enemy.dropRate;
            int rolled = Draw.randomInt(100);
            // One roll per enemy decides all its drops. With dropRate 40, a roll of 40 or less
            // gives each of its three drop slots that is not -1. They are built as SkillView
            // categories 0, 2 and 1 and added to the inventory at once.
            if (rolled <= dropChance) {
                SkillView firstItem = null;
                if (enemy.firstDrop != -1) {
                    firstItem = new SkillView(enemy.firstDrop, 0);
                }
                if (firstItem != null) {
                    firstDrops.addElement(firstItem);
                    Battle.getInstance().addItem(firstItem.category, firstItem.index, 1);
                }
                SkillView secondItem = null;
                if (enemy.secondDrop != -1) {
                    secondItem = new SkillView(enemy.secondDrop, 2);
                }
                if (secondItem != null) {
                    secondDrops.addElement(secondItem);
                    Battle.getInstance().addItem(secondItem.category, secondItem.index, 1);
                }
                SkillView thirdItem = null;
                if (enemy.thirdDrop != -1) {
                    thirdItem = new SkillView(enemy.thirdDrop, 1);
                }
                if (thirdItem != null) {
                    thirdDrops.addElement(thirdItem);
                    Battle.getInstance().addItem(thirdItem.category, thirdItem.index, 1);
                }
            }
        }
        // Double the total experience is split with integer division, dead heroes included: 35 exp
        // among three heroes gives 70 / 3 = 23 each. heroes must not be empty.
        int expPerHero = totalExp * 2 / heroes.size();
        for (int i = 0; i < heroes.size(); i++) {
            Hero hero = (Hero) heroes.elementAt(i);
            hero.stats.exp += expPerHero;
        }
        // The gold goes to ZhouYuMID.hero.
        ZhouYuMID.hero.stats.gold += totalGold;
        for (int i = 0; i < firstDrops.size(); i++) {
            SkillView item = (SkillView) firstDrops.elementAt(i);
            // Later entries with the same index are folded into the first and removed. The first
            // is then written and removed and i stepped back, so the loop always reads index 0
            // until the list is empty.
            for (int j = i + 1; j < firstDrops.size(); j++) {
                SkillView other = (SkillView) firstDrops.elementAt(j);
                if (item.index == other.index) {
                    item.count += other.count;
                    firstDrops.removeElementAt(j);
                    j--;
                }
            }
            buf.append(item.getName() + " +" + item.count + "\n");
            firstDrops.removeElementAt(i);
            i--;
        }
        for (int i = 0; i < secondDrops.size(); i++) {
            SkillView item = (SkillView) secondDrops.elementAt(i);
            for (int j = i + 1; j < secondDrops.size(); j++) {
                SkillView other = (SkillView) secondDrops.elementAt(j);
                if (item.index == other.index) {
                    item.count += other.count;
                    secondDrops.removeElementAt(j);
                    j--;
                }
            }
            buf.append(item.getName() + " +" + item.count + "\n");
            secondDrops.removeElementAt(i);
            i--;
        }
        for (int i = 0; i < thirdDrops.size(); i++) {
            SkillView item = (SkillView) thirdDrops.elementAt(i);
            for (int j = i + 1; j < thirdDrops.size(); j++) {
                SkillView other = (SkillView) thirdDrops.elementAt(j);
                if (item.index == other.index) {
                    item.count += other.count;
                    thirdDrops.removeElementAt(j);
                    j--;
                }
            }
            buf.append(item.getName() + " +" + item.count + "\n");
            thirdDrops.removeElementAt(i);
            i--;
        }
        // The text reports the doubled total, not each hero's share.
        buf.append("\u7ecf\u9a8c:  " + (totalExp * 2) + "\n");
        buf.append("\u91d1\u94b1:  " + totalGold + "\n");
        return buf.toString();
    }

    /**
     * If every enemy is down, removes the encounter entry from the game screen.
     * Always returns false.
     */
    public final boolean checkBattleEnd() {
        boolean allDead = true;
        int count = enemies.size();
        for (int index = 0; index < count; ++index) {
            if (((Unit)enemies.elementAt(index)).hp > 0) {
                allDead = false;
                break;
            }
        }
        // Nothing is removed when encounterEntry is null.
        if (allDead && encounterEntry != null) {
            GameScreen.removeEntry(encounterEntry.name);
        }

        return false;
    }

    /**
     * Drops every image and sprite reference, each hero's sprite and the enemy list, then clears
     * Draw's image cache and asks for garbage collection. The heroes list itself is kept.
     */
    private void reset() {
        itemIconsImage = null;
        backgroundImage = null;
        frameImage = null;
        levelFontImage = null;
        barCap = null;
        statusDigitsImage = null;
        portraitImage = null;
        tabImage = null;
        cursorImage = null;
        skillRowImage = null;
        activeTabImage = null;
        skillIconsImage = null;
        panelImage = null;
        titleBarImage = null;
        fontImage = null;
        buttonImage = null;
        tabFontImage = null;
        slotImage = null;
        blood01Image = null;
        missCritImage = null;
        mpDigitsImage = null;
        barLabelImage = null;
        menuSprite = null;
        menuEntrySprite = null;
        menuHighlightSprite = null;
        arrowSprite = null;
        deathSprite = null;
        hitSprite = null;
        attackSprite = null;
        encounterEntry = null;
        skillNameFontImage = null;
        levelUpImage = null;
        for (int index = 0; index < heroes.size(); index++) {
            ((Hero) heroes.elementAt(index)).sprite = null;
        }
        // enemies becomes null, so nothing may read it after reset.
        enemies = null;
        Draw.clearImageCache();
        System.gc();
    }

    /**
     * Lists the skills of the hero at currentIndex in the given group, 0 or 1.
     */
    private Vector loadSkills(int tab) {
        SkillManager.getInstance();
        // currentIndex must be a valid index into heroes, and SkillManager.getInstance runs before
        // listing.
        return SkillManager.findByOwnerAndGroup(((Hero) heroes.elementAt(currentIndex)).index, tab);
    }

    /**
     * Returns the MP cost of the hero's chosen skill (skill): levelDefense, the maximum MP, scaled by
     * the skill's cost percentage plus its cost bonus.
     * Returns 0 for a null hero; enemy is never read.
     */
    private static int skillMpCost(Hero hero, Unit enemy) {
        int result = 0;
        if (hero != null) {
            // levelDefense 200 with 15 percent and bonus 4 gives 200 * 15 / 100 + 4 = 34;
            // hero.skill must be non-null.
            result = hero.levelDefense * hero.skill.getMpCostPercent() / 100 + hero.skill.getMpCostBonus();
        }
        return result;
    }

    /**
     * who == 1: the hero strikes the enemy; otherwise the enemy strikes the hero.
     * result[0] is 2 on a critical hit and -1 on a miss; result[1] is the negated damage.
     */
    private int[] rollAttack(int who, Hero hero, Unit enemy) {
        int damage;
        int[] result = new int[2];
        if (who != 1) {
            // Plain enemy damage is the enemy's attack minus the hero's defense.
            damage = enemy.attack - hero.stats.defense;
            if (enemy.skill != null) {
                if (attackBase == 0) {
                    int base;
                    Unit target = enemy;
                    base = GameData.baseAttack[target.index];
                    // attackBase is computed only while it is 0; the callers set it back to 0
                    // after each attacker's rolls, so it serves every target of one attack.
                    attackBase = base * Draw.manaAtLevel(target.level, 0) / 100;
                }
                // Scale is a percentage of attackBase: scale 120 with attackBase 50 gives 60, plus
                // bonus, minus the hero's defense.
                damage = enemy.skill.getPower() * attackBase / 100 + enemy.skill.getDamageBonus() - hero.stats.defense;
            }
            int chance = enemy.crit;
            // A roll of crit or less multiplies the damage by 1.5, truncated, so 27 becomes 40
            // with outcome 2.
            if (Draw.randomInt(100) <= chance) {
                damage = damage * 15 / 10;
                result[0] = 2;
            }
            chance = hero.stats.dodge;
            // The dodge roll comes after the critical roll and overrides it, giving damage 0 and
            // outcome -1.
            if (Draw.randomInt(100) <= chance) {
                damage = 0;
                result[0] = -1;
            }
            // Negative damage is raised to 0 and is also reported as outcome -1.
            if (damage < 0) {
                damage = 0;
                result[0] = -1;
            }
            // The damage is negated so that callers add result[1] to health; the outcome stays 0
            // for a normal hit.
            result[1] = -damage;

            return result;
        }
        if (hero.skill != null) {
            if (attackBase == 0) {
                // The hero branch seeds attackBase from hero.levelHealth, unscaled, unlike the
                // enemy branch.
                attackBase = hero.levelHealth;
            }
            // Skill damage: power 150, attackBase 80, bonus 10 and defense 30 give 120 + 10 - 30 =
            // 100.
            damage = hero.skill.getPower() * attackBase / 100 + hero.skill.getDamageBonus() - enemy.defense;
        } else {
            // A plain hit is the hero's attack minus the enemy's defense.
            damage = hero.stats.attack - enemy.defense;
        }
        int chance = hero.stats.crit;
        if (Draw.randomInt(100) <= chance) {
            damage = damage * 15 / 10;
            result[0] = 2;
        }
        chance = enemy.dodge;
        if (Draw.randomInt(100) <= chance) {
            damage = 0;
            result[0] = -1;
        }
        if (damage < 0) {
            damage = 0;
            result[0] = -1;
        }
        result[1] = -damage;

        return result;
    }
}
