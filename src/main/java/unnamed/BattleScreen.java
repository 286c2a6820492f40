package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Battle screen: holds the battle state, sets up the fight and draws each battle phase.
public final class BattleScreen {
    private static final int PHASE_STATUS = 0;
    private static final int PHASE_BATTLE = 2;
    private static final int PHASE_COMMAND = 3;
    private static final int PHASE_ATTACK = 4;
    private static final int PHASE_MENU5 = 5;
    private static final int PHASE_MENU7 = 7;
    private static final int PHASE_MENU8 = 8;
    private static final int PHASE_MENU9 = 9;
    private static final int PHASE_MESSAGE = 10;
    private static final int PHASE_VICTORY = 11;
    private static final int PHASE_FLEE = 12;
    /**
     * Static, so every BattleScreen shares one phase; initBattle in a new instance overwrites
     * whatever phase an earlier battle left.
     */
    private static int phase;
    private boolean finished;
    private int fleeStep;
    private int phase2;
    private GameScreen animator;
    private String[] actionNames;
    private int actionIndex;
    private Image backgroundImage;
    private Image frameImage;
    private Image backgroundImage2;
    private Image barCap;
    private Image shadowImage;
    private Image borderImage;
    private Image bloodBar;
    private Image dialogTop;
    private Image cursorImage;
    private Image critImage;
    private Image barImage;
    private Image buffImage;
    private Image debuffImage;
    private Image actionIconImage;
    private Image attackImage;
    private Image arrowImage;
    private Image blood01Image;
    private Image arrowImage2;
    private Image selectImage;
    private Image barImage2;
    private Image glowImage;
    private Image flashImage;
    private Image slotImage;
    private Image arrowImage3;
    private int maxSpriteHeight;
    private int frameCounter;
    private Sprite attackerEffect;
    private Sprite auxSprite;
    private Sprite gujiaSpriteEffect;
    private Sprite arrowSprite;
    private Sprite deathSprite;
    private Sprite hitSprite;
    private Sprite attackSprite;
    private Vector enemies;
    private Vector heroes;
    private int activeUnitIndex;
    private static int[][] heroPositions;
    private static int[][] enemyPositions;
    private int[][] cursorOffsets;
    private int[][] hitOffsets;
    private Actor currentState;
    private Vector messageLines;
    private long lastTime;
    private long actionDelay;
    private int messageWidth;
    private int messageHeight;
    private int actionTimer;
    private boolean finished2;
    private int animFrame;
    private int activeIndex;
    private Sprite healSprite;
    private String floatingGainText;
    private String bottomText;
    private String battleText;
    private int idleFrame;
    private int idleCycles;
    private boolean[] flags;
    private Vector itemList;
    private int itemCursor;
    private int itemCursor2;
    private int menuCursor2;
    private int powerScale;
    private int bagCursor;
    private int textScroll;
    private Vector bagItems;
    private int currentIndex;
    private int targetIndex;
    private boolean attacking;
    private int offsetX;
    private int offsetX2;
    private int frameCounter2;
    private int[] lastResult;
    private String damageText;
    private String[] damageTexts;
    private int attackPhase;
    private int facing;
    private Vector effects;
    private int menuCursor;
    private int animStep;
    private int attackTick;

    /**
     * Builds a battle against up to three enemies. A slot whose factory call returns null is
     * skipped, so later enemies move down, e.g. a null second slot puts the third enemy at index 1
     * and its position.
     */
    public BattleScreen(GameScreen gameScreen, int enemyType1, int enemyLevel1, int enemyType2, int enemyLevel2, int enemyType3, int enemyLevel3) {
        this.finished = false;
        this.fleeStep = 0;
        this.phase2 = 1;
        this.actionNames = new String[]{"选择发动攻击的人物", "普通攻击", "逃跑", "药材", "技能攻击", "商店", "选择要攻击的敌人"};
        this.actionIndex = 0;
        this.backgroundImage = null;
        this.frameImage = null;
        this.backgroundImage2 = null;
        this.barCap = null;
        this.shadowImage = null;
        this.borderImage = null;
        this.dialogTop = null;
        this.cursorImage = null;
        this.critImage = null;
        this.barImage = null;
        this.buffImage = null;
        this.maxSpriteHeight = 0;
        this.frameCounter = 0;
        this.attackerEffect = null;
        this.auxSprite = null;
        this.gujiaSpriteEffect = null;
        this.arrowSprite = null;
        this.deathSprite = null;
        this.hitSprite = null;
        this.attackSprite = null;
        this.enemies = new Vector();
        this.heroes = new Vector();
        this.activeUnitIndex = -1;
        this.cursorOffsets = (int[][]) null;
        this.hitOffsets = (int[][]) null;
        this.currentState = null;
        this.messageLines = new Vector();
        this.lastTime = 0L;
        this.actionDelay = 2000L;
        this.messageWidth = 0;
        this.messageHeight = 0;
        this.actionTimer = 0;
        this.finished2 = false;
        this.animFrame = 0;
        new Vector();
        this.activeIndex = 0;
        this.healSprite = null;
        this.floatingGainText = "";
        this.bottomText = "";
        this.battleText = "";
        this.idleFrame = 0;
        this.idleCycles = 0;
        this.flags = new boolean[]{false, false, false};
        this.itemList = new Vector();
        this.itemCursor = 0;
        this.itemCursor2 = 0;
        this.menuCursor2 = 0;
        this.powerScale = 0;
        this.bagCursor = 0;
        this.textScroll = 0;
        this.bagItems = new Vector();
        this.currentIndex = 0;
        this.targetIndex = 0;
        this.attacking = false;
        this.offsetX = 0;
        this.offsetX2 = 0;
        this.frameCounter2 = 0;
        this.lastResult = null;
        this.damageText = "";
        this.damageTexts = new String[]{"", "", ""};
        this.attackPhase = 0;
        this.facing = 0;
        this.effects = new Vector();
        this.menuCursor = 0;
        this.animStep = 0;
        this.attackTick = 0;
        Enemy enemy1 = EnemyFactory.create(enemyType1, enemyLevel1);
        if (enemy1 != null) {
            this.enemies.addElement(enemy1);
        }
        Enemy enemy2 = EnemyFactory.create(enemyType2, enemyLevel2);
        if (enemy2 != null) {
            this.enemies.addElement(enemy2);
        }
        Enemy enemy3 = EnemyFactory.create(enemyType3, enemyLevel3);
        if (enemy3 != null) {
            this.enemies.addElement(enemy3);
        }
        initBattle(gameScreen);
    }

    /**
     * Same setup as the other constructor, but also keeps the given Actor in currentState before
     * the enemies are built.
     */
    public BattleScreen(GameScreen gameScreen, Actor state, int enemyType1, int enemyLevel1, int enemyType2, int enemyLevel2, int enemyType3, int enemyLevel3) {
        this.finished = false;
        this.fleeStep = 0;
        this.phase2 = 1;
        this.actionNames = new String[]{"选择发动攻击的人物", "普通攻击", "逃跑", "药材", "技能攻击", "商店", "选择要攻击的敌人"};
        this.actionIndex = 0;
        this.backgroundImage = null;
        this.frameImage = null;
        this.backgroundImage2 = null;
        this.barCap = null;
        this.shadowImage = null;
        this.borderImage = null;
        this.dialogTop = null;
        this.cursorImage = null;
        this.critImage = null;
        this.barImage = null;
        this.buffImage = null;
        this.maxSpriteHeight = 0;
        this.frameCounter = 0;
        this.attackerEffect = null;
        this.auxSprite = null;
        this.gujiaSpriteEffect = null;
        this.arrowSprite = null;
        this.deathSprite = null;
        this.hitSprite = null;
        this.attackSprite = null;
        this.enemies = new Vector();
        this.heroes = new Vector();
        this.activeUnitIndex = -1;
        this.cursorOffsets = (int[][]) null;
        this.hitOffsets = (int[][]) null;
        this.currentState = null;
        this.messageLines = new Vector();
        this.lastTime = 0L;
        this.actionDelay = 2000L;
        this.messageWidth = 0;
        this.messageHeight = 0;
        this.actionTimer = 0;
        this.finished2 = false;
        this.animFrame = 0;
        new Vector();
        this.activeIndex = 0;
        this.healSprite = null;
        this.floatingGainText = "";
        this.bottomText = "";
        this.battleText = "";
        this.idleFrame = 0;
        this.idleCycles = 0;
        this.flags = new boolean[]{false, false, false};
        this.itemList = new Vector();
        this.itemCursor = 0;
        this.itemCursor2 = 0;
        this.menuCursor2 = 0;
        this.powerScale = 0;
        this.bagCursor = 0;
        this.textScroll = 0;
        this.bagItems = new Vector();
        this.currentIndex = 0;
        this.targetIndex = 0;
        this.attacking = false;
        this.offsetX = 0;
        this.offsetX2 = 0;
        this.frameCounter2 = 0;
        this.lastResult = null;
        this.damageText = "";
        this.damageTexts = new String[]{"", "", ""};
        this.attackPhase = 0;
        this.facing = 0;
        this.effects = new Vector();
        this.menuCursor = 0;
        this.animStep = 0;
        this.attackTick = 0;

        this.currentState = state;
        Enemy enemy1 = EnemyFactory.create(enemyType1, enemyLevel1);
        if (enemy1 != null) {
            this.enemies.addElement(enemy1);
        }

        Enemy enemy2 = EnemyFactory.create(enemyType2, enemyLevel2);
        if (enemy2 != null) {
            this.enemies.addElement(enemy2);
        }

        Enemy enemy3 = EnemyFactory.create(enemyType3, enemyLevel3);
        if (enemy3 != null) {
            this.enemies.addElement(enemy3);
        }

        initBattle(gameScreen);
    }

    private void initBattle(GameScreen gameScreen) {
        this.animator = gameScreen;
        // The hero list comes from the game screen; hitOffsets and the hero loop below are sized
        // from it, so it must be taken before those.
        this.heroes = this.animator.getSelectableActors();
        this.frameImage = Draw.loadCachedImage("/ui/fight_004.png");
        this.backgroundImage2 = Draw.loadCachedImage("/ui/fight_006.png");
        this.barCap = Draw.loadCachedImage("/ui/fight_007.png");
        this.shadowImage = Draw.loadCachedImage("/ui/fight_008.png");
        this.arrowSprite = new Sprite("/sprite/arrow.sprite", "/map/arrow.png");
        this.deathSprite = new Sprite("/sprite/die.sprite", "/map/die.png");
        this.hitSprite = new Sprite("/sprite/xiaoguo.sprite", "/map/xiaoguo.png");
        // Always null when reached from a constructor, so it is allocated once with one
        // width/height pair per hero.
        if (this.hitOffsets == null) {
            this.hitOffsets = new int[this.heroes.size()][2];
        }

        Hero actor;
        for (int i = 0; i < this.heroes.size(); ++i) {
            actor = (Hero) this.heroes.elementAt(i);
            // heroIndex must be a valid index into Hero.heroNames, because it selects both the
            // sprite and the image path.
            actor.equipment = new Sprite("/sprite/" + Hero.heroNames[actor.heroIndex] + ".sprite", "/map/" + Hero.heroNames[actor.heroIndex] + ".png");
            this.hitOffsets[i][0] = actor.equipment.getWidth();
            this.hitOffsets[i][1] = actor.equipment.getHeight();
            // Caches every stat as computed for the next level, stats.level + 1, so screens drawn
            // during the battle read fields instead of recomputing.
            actor.nextDefense = actor.healthAt(actor.stats.level + 1);
            actor.speedValue = actor.luckAt(actor.stats.level + 1);
            actor.healthValue = actor.manaAt(actor.stats.level + 1);
            actor.dodgeValue = actor.speedAt(actor.stats.level + 1);
            actor.critValue = actor.dodgeAt(actor.stats.level + 1);
            actor.nextMana = actor.moraleAt(actor.stats.level + 1);
            actor.baseHealth = actor.attackAt(actor.stats.level + 1);
            actor.baseSpeed = actor.defenseAt(actor.stats.level + 1);
            actor.nextAttack = actor.experienceAt(actor.stats.level + 1);
        }

        // Built after the constructors have filled enemies, so its length matches the number of
        // enemies actually created (0 to 3).
        if (this.cursorOffsets == null) {
            this.cursorOffsets = new int[this.enemies.size()][2];
        }

        Enemy state;
        for (int j = 0; j < this.enemies.size(); ++j) {
            state = (Enemy) this.enemies.elementAt(j);
            this.cursorOffsets[j][0] = state.sprite.getWidth();
            this.cursorOffsets[j][1] = state.sprite.getHeight();
            // maxSpriteHeight ends as the tallest enemy sprite and frameCounter as the widest one;
            // both stay 0 when there are no enemies.
            if (state.sprite.getHeight() > this.maxSpriteHeight) {
                this.maxSpriteHeight = state.sprite.getHeight();
            }

            if (state.sprite.getWidth() > this.frameCounter) {
                this.frameCounter = state.sprite.getWidth();
            }
        }

        this.selectFirstAvailable(1);
        // The backdrop is picked at random from GameScreen.pendingNames and loaded from
        // "/ui/<name>.png".
        int nameIndex = Draw.randomInt(GameScreen.pendingNames.size());
        this.backgroundImage = Draw.loadCachedImage("/ui/" + (String) GameScreen.pendingNames.elementAt(nameIndex) + ".png");
        phase = PHASE_COMMAND;
        this.actionIndex = 0;
        // Called last, after the heroes have been taken from the game screen.
        this.animator.destroy();
    }

    public final void paint(Graphics graphics) {
        // The attack phase draws the status bar inside its own branches, sometimes with true, so
        // it is skipped here to avoid drawing it twice.
        if (phase != PHASE_ATTACK) {
            this.drawStatusBar(false);
        }

        switch (phase) {
            case PHASE_COMMAND:
            case PHASE_BATTLE:
                this.layoutBattlers();
                break;
            case PHASE_ATTACK:
                if (!this.attacking) {
                    if (this.phase2 == 1) {
                        this.drawStatusBar(false);
                        this.animateAttack(0, 0);
                    } else if (this.phase2 == 2) {
                        ++this.frameCounter2;
                        if (this.menuCursor2 == 0) {
                            Draw.fillScreen(0);
                            this.updateBattle(((Hero) this.heroes.elementAt(this.currentIndex)).bag.getLevel(), 0, 0);
                        } else if (this.menuCursor2 == 1) {
                            this.drawStatusBar(true);
                            Draw.drawImage2(this.backgroundImage, this.offsetX2, 32);
                            // Second copy of the backdrop placed right after the first, so
                            // together they cover twice the image width starting at offsetX2.
                            Draw.drawImageMaybeDirect(this.backgroundImage, 0, 0, this.offsetX2 + this.backgroundImage.getWidth(), 32, 2);
                            this.updateBattleScene(((Hero) this.heroes.elementAt(this.currentIndex)).bag.getLevel(), 0, 0, GameData3.typeFlags[((Hero) this.heroes.elementAt(this.currentIndex)).bag.index] == 1);
                        }
                    } else if (this.phase2 == 3) {
                        Draw.fillScreen(0);
                        this.updateActors(((Hero) this.heroes.elementAt(this.activeUnitIndex)).bag.getLevel());
                    }
                } else if (this.phase2 == 1) {
                    this.drawStatusBar(false);
                    this.updateAndDrawBattle(0, 0);
                } else if (this.phase2 == 2) {
                    // With no action on the targeted enemy, phase2 drops back to 1 so the next
                    // paint takes the phase2 == 1 branch instead of reading a null action.
                    if (((Enemy) this.enemies.elementAt(this.targetIndex)).action != null) {
                        this.drawStatusBar(false);
                        this.updateAttackPhase(((Enemy) this.enemies.elementAt(this.targetIndex)).action.getLevel());
                    } else {
                        this.phase2 = 1;
                    }
                }
                break;
            case PHASE_MENU5:
                this.layoutBattlers();
                this.drawSkillMenu(graphics);
                break;
            default:
                break;
            case PHASE_MENU7:
                this.layoutBattlers();
                // This phase expects attackerEffect, auxSprite and gujiaSpriteEffect to be already
                // created; none of them is loaded here.
                this.attackerEffect.draw(Draw.canvasGraphics, 60, 220);
                if (this.attackerEffect.getSequence() != 7) {
                    this.attackerEffect.nextFrame();
                }

                // Plays attackerEffect once; on its last frame it switches to sequence 7 and then
                // stops advancing.
                if (this.attackerEffect.getFrame() == this.attackerEffect.getFrameCount() - 1) {
                    this.attackerEffect.setSequence((byte) 7);
                }

                if (this.attackerEffect.getSequence() == 7) {
                    // facing 0 to 4 selects the aux sequence (1, 5, 3, 2, 4) and the spot it is
                    // drawn at; any other value draws nothing more.
                    if (this.facing == 0) {
                        if (this.auxSprite.getSequence() != 1) {
                            this.auxSprite.setSequence((byte) 1);
                        }

                        this.gujiaSpriteEffect.draw(Draw.canvasGraphics, 110, 170);
                        this.auxSprite.draw(Draw.canvasGraphics, 115, 170);
                        this.auxSprite.nextFrame();
                    } else if (this.facing == 1) {
                        if (this.auxSprite.getSequence() != 5) {
                            this.auxSprite.setSequence((byte) 5);
                        }

                        this.gujiaSpriteEffect.draw(Draw.canvasGraphics, 152, 170);
                        this.auxSprite.draw(Draw.canvasGraphics, 155, 168);
                        this.auxSprite.nextFrame();
                    } else if (this.facing == 2) {
                        if (this.auxSprite.getSequence() != 3) {
                            this.auxSprite.setSequence((byte) 3);
                        }

                        this.gujiaSpriteEffect.draw(Draw.canvasGraphics, 110, 212);
                        this.auxSprite.draw(Draw.canvasGraphics, 113, 210);
                        this.auxSprite.nextFrame();
                    } else if (this.facing == 3) {
                        if (this.auxSprite.getSequence() != 2) {
                            this.auxSprite.setSequence((byte) 2);
                        }

                        this.gujiaSpriteEffect.draw(Draw.canvasGraphics, 68, 170);
                        this.auxSprite.draw(Draw.canvasGraphics, 73, 170);
                        this.auxSprite.nextFrame();
                    } else if (this.facing == 4) {
                        if (this.auxSprite.getSequence() != 4) {
                            this.auxSprite.setSequence((byte) 4);
                        }

                        this.gujiaSpriteEffect.draw(Draw.canvasGraphics, 110, 127);
                        this.auxSprite.draw(Draw.canvasGraphics, 115, 125);
                        this.auxSprite.nextFrame();
                    }
                }

                Draw.resetClip();
                Draw.drawLabel("返回", false, 16777215);
                break;
            case PHASE_MENU8: {
                this.layoutBattlers();
                // Shop images are loaded on first use and kept for later paints.
                if (this.arrowImage == null) {
                    this.arrowImage = Draw.loadCachedImage("/ui/ui_004.png");
                }

                if (this.attackImage == null) {
                    this.attackImage = Draw.loadCachedImage("/ui/ui_003.png");
                }

                if (this.debuffImage == null) {
                    this.debuffImage = Draw.loadCachedImage("/ui/ui_001.png");
                }

                if (this.actionIconImage == null) {
                    this.actionIconImage = Draw.loadCachedImage("/ui/ui_002.png");
                }

                if (this.slotImage == null) {
                    this.slotImage = Draw.loadCachedImage("/ui/ui_008.png");
                }

                if (this.arrowImage3 == null) {
                    this.arrowImage3 = Draw.loadCachedImage("/ui/packageImg.png");
                }

                int itemCellLeftBase;
                int itemCellTopBase;
                Draw.drawPanel(20, 46, 200, 228, 0, this.debuffImage);
                Draw.drawTitle("商城", 46, this.actionIconImage, this.attackImage);
                itemCellLeftBase = this.slotImage.getWidth();
                itemCellTopBase = this.slotImage.getHeight();
                // Splits the 180 px row into four cells and five equal gaps, e.g. 36 px cells give
                // (180 - 144) / 5 = 7 px gaps.
                int itemSpacing = (180 - itemCellLeftBase * 4) / 5;
                int itemCellX = itemSpacing + 35;
                int itemCellY = 74;

                int itemRow;
                // Fixed 4 x 4 grid: only the first 16 items of itemList can ever be shown.
                for (itemRow = 0; itemRow < 4; ++itemRow) {
                    for (int itemCol = 0; itemCol < 4; ++itemCol) {
                        Draw.drawImage2(this.slotImage, itemCellX + itemCol * (itemCellLeftBase + itemSpacing), itemCellY + itemRow * (itemCellTopBase + 3));
                        if (this.itemList != null && this.itemList.size() > 0 && itemRow * 4 + itemCol <= this.itemList.size() - 1) {
                            Item2 temp = (Item2) this.itemList.elementAt(itemRow * 4 + itemCol);
                            // Centers one icon frame in the cell; the shift binds after the
                            // subtraction, so this is (cell size - frame size) / 2.
                            Draw.drawImageCell(this.arrowImage3, itemCellX + itemCol * (itemCellLeftBase + itemSpacing) + (itemCellLeftBase - this.arrowImage3.getWidth() / GameData.maxLevelCap >> 1), itemCellY + itemRow * (itemCellTopBase + 3) + (itemCellTopBase - this.arrowImage3.getHeight() / GameData.minQuantity >> 1), GameData.maxLevelCap, GameData.minQuantity, temp.getIconFrame(), 0);
                            // The red cursor frame is drawn only on a slot that holds an item.
                            if (this.itemCursor == itemRow * 4 + itemCol) {
                                Draw.canvasGraphics.setColor(16711680);
                                Draw.drawRect(itemCellX + itemCol * (itemCellLeftBase + itemSpacing), itemCellY + itemRow * (itemCellTopBase + 3), itemCellLeftBase, itemCellTopBase);
                            }
                        }
                    }
                }

                int itemCellW = this.debuffImage.getWidth() / GameData.maxEquipSize;
                int itemCellH = this.debuffImage.getHeight() / GameData.minLevel;
                // itemRow is reused here as the number of divider cells that fit in 176 px.
                itemRow = 176 / itemCellW;
                int itemCellYTop = itemCellY + (itemCellTopBase + 3) * 4 + 3;

                for (int itemIndex = 0; itemIndex < itemRow + 1; ++itemIndex) {
                    // Draws one cell more than fits; a cell that would run past the row is pinned
                    // to end at x = 208. With 40 px cells: x = 32, 72, 112, 152, then the fifth at
                    // 168.
                    if (12 + itemIndex * itemCellW > 176 - itemCellW) {
                        Draw.drawImageCell(this.debuffImage, 208 - itemCellW, itemCellYTop - itemCellH, GameData.maxEquipSize, GameData.minLevel, 4, 0);
                    } else {
                        Draw.drawImageCell(this.debuffImage, 32 + itemIndex * itemCellW, itemCellYTop - itemCellH, GameData.maxEquipSize, GameData.minLevel, 4, 0);
                    }
                }

                // The cursor is checked against the list bounds before use, so an out-of-range
                // itemCursor shows no description.
                if (this.itemList != null && this.itemList.size() > 0 && this.itemCursor >= 0 && this.itemCursor < this.itemList.size()) {
                    Item2 itemInfo = (Item2) this.itemList.elementAt(this.itemCursor);
                    int itemBoxX = itemCellX - itemSpacing;
                    int itemBoxY = itemCellYTop;
                    // Clip leaves room for three text lines plus 2 px; longer text scrolls inside
                    // it.
                    Draw.setClip(itemBoxX, itemBoxY, 170, Scene.font.getHeight() * 3 + 2);
                    String itemText = itemInfo.getName() + "  价格：" + itemInfo.getPrice() + "\n" + itemInfo.getDescription();
                    Vector itemWrap = Draw.wrapText(itemText, '\n', Config.lineChars * Scene.font.stringWidth("火"));

                    // 计算文字高度
                    int textHeight = Scene.font.getHeight();

                    // 判断是否需要滚动
                    if (itemWrap.size() > 3) {
                        // Scrolls 2 px per paint and wraps to the top once past the hidden lines.
                        // With 5 lines of 16 px the limit is 32: the offset climbs 0, 2, ... 34,
                        // then resets to 0.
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
                    for (int lineXIndex = 0; lineXIndex < itemWrap.size(); ++lineXIndex) {
                        String line = (String) itemWrap.elementAt(lineXIndex);
                        Draw.drawText(line, itemBoxX, itemBoxY - this.textScroll + lineXIndex * textHeight);

                    }
                }

                // Clip is reset first so the buttons are not cut off by the text box.
                Draw.resetClip();
                Draw.drawButton("确定", true, this.arrowImage, this.attackImage);
                Draw.drawButton("返回", false, this.arrowImage, this.attackImage);
                break;
            }
            case PHASE_MENU9:
                this.layoutBattlers();
                this.drawItemMenu();
                break;
            case PHASE_MESSAGE:
                this.drawMessage();
                break;
            case PHASE_VICTORY:
                this.updateUnits();
                break;
            case PHASE_FLEE:
                this.animateTurn(this.fleeStep);
        }

        // Drawn after the phase content, so the list appears over whatever phase is active.
        if (this.finished) {
            this.drawMenuList(graphics, this.heroes);
        }
    }

    /**
     * Draws heroes and enemies while the heal effect plays on the hero in activeIndex; when the
     * effect reaches its last frame, picks the next phase. mode 1 runs the checks below; any other
     * mode returns to the command phase.
     */
    private void animateTurn(int mode) {
        // Rebuilt on the first call after the previous effect ended, because it is set to null
        // when an effect finishes.
        if (this.healSprite == null) {
            this.healSprite = new Sprite("/sprite/jiaxue.sprite", "/map/jiaxue.png");
        }

        int drawX = 0;
        int drawY = 0;
        int heroCount = this.heroes.size();

        int healedSlot;
        for (int slot = 0; slot < heroCount; ++slot) {
            Hero hero = null;
            // With three heroes they are drawn top to bottom (hero 2 at y 120, hero 0 at y 185,
            // hero 1 at y 245), so lower sprites overlap higher ones.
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

                // Converts activeIndex to the drawing slot that holds that hero: hero 0 is slot 1,
                // hero 1 is slot 2, hero 2 is slot 0.
                if (this.activeIndex == 0) {
                    healedSlot = 1;
                } else if (this.activeIndex == 1) {
                    healedSlot = 2;
                } else {
                    healedSlot = 0;
                }
            } else {
                hero = (Hero) this.heroes.elementAt(slot);
                // With fewer than three heroes the selected one takes the middle spot, and
                // activeIndex is used as the slot directly.
                if (hero.selected) {
                    drawX = heroPositions[1][0];
                    drawY = heroPositions[1][1];
                } else if (slot == 1) {
                    drawX = heroPositions[0][0];
                    drawY = heroPositions[0][1];
                } else {
                    drawX = heroPositions[2][0];
                    drawY = heroPositions[2][1];
                }

                healedSlot = this.activeIndex;
            }

            // A hero at 0 HP or less plays its second-to-last sequence; a living hero plays
            // sequence 0.
            if (hero.stats.currentHp <= 0) {
                if (hero.equipment.getSequence() != hero.equipment.getSequenceCount() - 2) {
                    hero.equipment.setSequence((byte) (hero.equipment.getSequenceCount() - 2));
                }

                hero.equipment.draw(Draw.canvasGraphics, drawX, drawY);
                hero.equipment.nextFrame();
            } else {
                if (hero.equipment.getSequence() != 0) {
                    hero.equipment.setSequence((byte) 0);
                }

                hero.equipment.draw(Draw.canvasGraphics, drawX, drawY);
                hero.equipment.nextFrame();
                if (slot == healedSlot) {
                    this.healSprite.draw(Draw.canvasGraphics, drawX + 8, drawY + 5);
                    this.healSprite.nextFrame();
                    if (!this.floatingGainText.equals("")) {
                        if (this.blood01Image == null) {
                            this.blood01Image = Draw.loadCachedImage("/ui/blood_01.png");
                        }

                        Draw.drawDigits(this.blood01Image, drawX - this.hitOffsets[slot][0] / 2, drawY - this.hitOffsets[slot][1] - 5, this.floatingGainText);
                    }

                    if (!this.bottomText.equals("")) {
                        if (this.selectImage == null) {
                            this.selectImage = Draw.loadCachedImage("/ui/blood_03.png");
                        }

                        Draw.drawDigits(this.selectImage, drawX - this.hitOffsets[slot][0] / 2, drawY - this.hitOffsets[slot][1] - 5 - this.selectImage.getHeight(), this.bottomText);
                    }

                    // The outcome is decided only once the heal effect has shown its last frame,
                    // so the gain text stays up for the whole effect.
                    if (this.healSprite.getFrame() == this.healSprite.getFrameCount() - 1) {
                        if (mode == 1) {
                            // When isAllHeroesDead() reports true, the reward text is built and
                            // the phase becomes PHASE_VICTORY.
                            if (this.isAllHeroesDead()) {
                                this.battleText = this.buildRewardText();
                                phase = PHASE_VICTORY;
                                this.clearSelectionFlags(1);
                            } else {
                                // If hasNoActiveTargets(1) holds, the turn passes to the attack
                                // phase with attacking set; otherwise control goes back to command
                                // selection.
                                if (this.hasNoActiveTargets(1)) {
                                    this.phase2 = 0;
                                    this.beginEncounter();
                                    this.attacking = true;
                                    this.clearSelectionFlags(1);
                                    this.selectFirstAvailable(1);
                                    phase = PHASE_ATTACK;
                                } else {
                                    this.selectFirstAvailable(1);
                                    phase = PHASE_COMMAND;
                                    this.actionIndex = 0;
                                }

                                // Runs after either branch; targetIndex must point at an existing
                                // enemy, and a defeated target is replaced by
                                // selectFirstAvailable(2).
                                if (((Enemy) this.enemies.elementAt(this.targetIndex)).health <= 0) {
                                    this.selectFirstAvailable(2);
                                }
                            }
                        } else {
                            phase = PHASE_COMMAND;
                            this.actionIndex = 0;
                        }

                        // Clears the floating texts and drops the heal sprite so the next heal
                        // starts fresh.
                        this.floatingGainText = "";
                        this.bottomText = "";
                        this.healSprite = null;
                    }
                }
            }
        }

        int enemyCount = this.enemies.size();

        for (int enemySlot = 0; enemySlot < enemyCount; ++enemySlot) {
            Enemy enemy = null;
            // Each enemy always stands at enemyPositions[its index]; with three the draw order is
            // 2, 0, 1, which goes from top to bottom (y 120, 185, 245) so lower sprites overlap
            // higher ones.
            if (enemyCount == 3) {
                if (enemySlot == 0) {
                    enemy = (Enemy) this.enemies.elementAt(2);
                    drawX = enemyPositions[2][0];
                    drawY = enemyPositions[2][1];
                } else if (enemySlot == 1) {
                    enemy = (Enemy) this.enemies.elementAt(0);
                    drawX = enemyPositions[0][0];
                    drawY = enemyPositions[0][1];
                } else {
                    enemy = (Enemy) this.enemies.elementAt(1);
                    drawX = enemyPositions[1][0];
                    drawY = enemyPositions[1][1];
                }
            } else {
                enemy = (Enemy) this.enemies.elementAt(enemySlot);
                drawX = enemyPositions[enemySlot][0];
                drawY = enemyPositions[enemySlot][1];
            }

            // Defeated enemies, with health at 0 or less, are not drawn.
            if (enemy.health > 0) {
                if (enemy.sprite.getSequence() != 0) {
                    enemy.sprite.setSequence((byte) 0);
                }

                enemy.sprite.draw(Draw.canvasGraphics, drawX, drawY);
                enemy.sprite.nextFrame();
            }
        }
    }

    static {
        phase = PHASE_STATUS;
        // Heroes stand on the right (x 155 to 175) and enemies on the left (x 15 to 35); index 1
        // is the middle row in both, and the middle hero sits 20 px further left.
        heroPositions = new int[][]{{175, 245}, {155, 185}, {175, 120}};
        enemyPositions = new int[][]{{35, 185}, {15, 245}, {15, 120}};
    }
}
