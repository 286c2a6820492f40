package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Draws one battle: enemies in the left column (x 15 to 35) and heroes in the right column (x 155
 * to 175). Skill and attack animations advance one frame per call.
 */
public final class BattleScreen {
    /**
     * Static, so the battle state value is shared by every instance of this class.
     */
    private static int state = 0;
    private boolean loaded = false;
    private int turnPhase = 1;
    private GameScreen screen;
    private int cursor = 0;
    private Image backgroundImage = null;
    private Image menuImage = null;
    private Image iconImage;
    private Image blood01Image;
    private Image blood02Image;
    private AnimatedSprite dieSprite = null;
    private AnimatedSprite hitSprite = null;
    private AnimatedSprite skillSprite = null;
    private Vector enemies = new Vector();
    private Vector heroes = new Vector();
    /**
     * Index into heroes of the hero whose skill is playing; -1 until a skill starts. When
     * skillSprite reaches its last frame, this must be a valid index and that hero's bag must be
     * non-null, because both are read then.
     */
    private int casterIndex = -1;
    /**
     * {x, y} slots. With three heroes, hero 0 stands in slot 1, hero 1 in slot 0 and hero 2 in
     * slot 2. With fewer heroes, the selected hero takes slot 1.
     */
    private static int[][] heroPositions = {new int[]{175, 245}, new int[]{155, 185}, new int[]{175, 120}};
    /**
     * {x, y} slots. Enemy i is always drawn in enemyPositions[i], so there can be at most three
     * enemies.
     */
    private static int[][] enemyPositions = {new int[]{35, 185}, new int[]{15, 245}, new int[]{15, 120}};
    /**
     * Per-enemy {x shift, y lift}, indexed like enemies. It must be filled before animateAttack
     * runs.
     */
    private int[][] enemyOffsets = null;
    private String rewardText;
    private int currentHero;
    private int targetEnemy;
    private boolean newWave;
    private int[] attackResult;
    private String damageText;
    private String[] messages;
    private int attackStep;
    private int effectCounter;

    // ==================== Drawing ====================

    private void updateActors(int mode) {
        // Paints living enemies, then heroes. Mode 0 finishes a skill aimed at currentHero; any
        // other mode finishes a skill that affects the whole party.
        int enemyCount = this.enemies.size();
        for (int idx = 0; idx < enemyCount; idx++) {
            Enemy enemy = null;
            int x = 0, y = 0;
            // With three enemies the loop visits enemies 2, 0, 1, i.e. slots at y 120, 185, 245,
            // so lower sprites paint over higher ones. Each enemy keeps its own slot; only the
            // drawing order changes.
            if (enemyCount == 3) {
                if (idx == 0) { enemy = (Enemy) this.enemies.elementAt(2); x = enemyPositions[2][0]; y = enemyPositions[2][1]; }
                else if (idx == 1) { enemy = (Enemy) this.enemies.elementAt(0); x = enemyPositions[0][0]; y = enemyPositions[0][1]; }
                else { enemy = (Enemy) this.enemies.elementAt(1); x = enemyPositions[1][0]; y = enemyPositions[1][1]; }
            } else {
                enemy = (Enemy) this.enemies.elementAt(idx);
                x = enemyPositions[idx][0]; y = enemyPositions[idx][1];
            }

            if (enemy.hp > 0) {
                // Action 2 plays once and returns to action 0 on its last frame. Any other
                // non-zero action is dropped at once.
                if (enemy.sprite.getAction() == 2) {
                    if (enemy.sprite.getFrame() == enemy.sprite.getActionLength() - 1) enemy.sprite.setAction((byte) 0);
                } else if (enemy.sprite.getAction() != 0) {
                    enemy.sprite.setAction((byte) 0);
                }
                enemy.sprite.paint(Draw.canvasGraphics, x, y);
                enemy.sprite.nextFrame();
            }
        }

        if (mode == 0) {
            int heroCount = this.heroes.size();
            for (int idx = 0; idx < heroCount; idx++) {
                Hero hero = null;
                int x = 0, y = 0, targetCur = 0;

                // Heroes are also visited top to bottom: hero 2 (y 120), hero 0 (y 185), hero 1 (y
                // 245).
                if (heroCount == 3) {
                    if (idx == 0) { hero = (Hero) this.heroes.elementAt(2); x = heroPositions[2][0]; y = heroPositions[2][1]; }
                    else if (idx == 1) { hero = (Hero) this.heroes.elementAt(0); x = heroPositions[1][0]; y = heroPositions[1][1]; }
                    else { hero = (Hero) this.heroes.elementAt(1); x = heroPositions[0][0]; y = heroPositions[0][1]; }
                    // Converts currentHero into the loop index that draws it: hero 0 -> 1, hero 1
                    // -> 2, hero 2 -> 0.
                    targetCur = this.currentHero == 0 ? 1 : (this.currentHero == 1 ? 2 : 0);
                } else {
                    hero = (Hero) this.heroes.elementAt(idx);
                    if (hero.selected) { x = heroPositions[1][0]; y = heroPositions[1][1]; }
                    else if (idx == 1) { x = heroPositions[0][0]; y = heroPositions[0][1]; }
                    else { x = heroPositions[2][0]; y = heroPositions[2][1]; }
                    // Without reordering, the loop index equals the heroes index.
                    targetCur = this.currentHero;
                }

                // A dead hero holds the second-to-last action of its sprite on every frame.
                if (hero.stats.health <= 0) {
                    if (hero.equipment.getAction() != hero.equipment.getActionCount() - 2) hero.equipment.setAction((byte) (hero.equipment.getActionCount() - 2));
                    hero.equipment.paint(Draw.canvasGraphics, x, y);
                    hero.equipment.nextFrame();
                } else {
                    if (hero.equipment.getAction() != 0) hero.equipment.setAction((byte) 0);
                    hero.equipment.paint(Draw.canvasGraphics, x, y);
                    hero.equipment.nextFrame();

                    // The skill effect is drawn over the target hero, shifted by (8, 5).
                    if (idx == targetCur && this.skillSprite != null) {
                        this.skillSprite.paint(Draw.canvasGraphics, x + 8, y + 5);
                        // The effect lands on the last frame. The cost is taken from the caster,
                        // not the target, and mp never stays below 0.
                        if (this.skillSprite.getFrame() == this.skillSprite.getFrameCount() - 1) {
                            ((Hero) this.heroes.elementAt(this.casterIndex)).stats.mp -= getSkillCost((Hero) this.heroes.elementAt(this.casterIndex), null);
                            if (((Hero) this.heroes.elementAt(this.casterIndex)).stats.mp < 0) ((Hero) this.heroes.elementAt(this.casterIndex)).stats.mp = 0;

                            int bagType = ((Hero) this.heroes.elementAt(this.casterIndex)).bag.getType();
                            // Bonuses are added as absolute values, so a negative bag bonus still
                            // raises the stat.
                            if (bagType == 1) {
                                int addA = (((Hero) this.heroes.elementAt(this.casterIndex)).bag.getAttackBonus()
                                        * ((Hero) this.heroes.elementAt(this.currentHero)).attackValue) / 10;
                                Hero ref = (Hero) this.heroes.elementAt(this.currentHero);
                                ref.stats.attack += addA >= 0 ? addA : -addA;
                            } else if (bagType == 2) {
                                // For example, health bonus 20 and baseExperience 150 give
                                // 20*150/100 = 30 added. Health is then capped at baseExperience,
                                // so 140 + 30 ends at 150.
                                int addH = (((Hero) this.heroes.elementAt(this.casterIndex)).bag.getHealthBonus()
                                        * ((Hero) this.heroes.elementAt(this.currentHero)).baseExperience) / 100;
                                Hero ref = (Hero) this.heroes.elementAt(this.currentHero);
                                ref.stats.health += addH >= 0 ? addH : -addH;
                                if (((Hero) this.heroes.elementAt(this.currentHero)).stats.health > ((Hero) this.heroes.elementAt(this.currentHero)).baseExperience)
                                    ((Hero) this.heroes.elementAt(this.currentHero)).stats.health = ((Hero) this.heroes.elementAt(this.currentHero)).baseExperience;
                            } else if (bagType == 4) {
                                int addL = (((Hero) this.heroes.elementAt(this.casterIndex)).bag.getLuckBonus()
                                        * ((Hero) this.heroes.elementAt(this.currentHero)).luckValue) / 100;
                                Hero ref = (Hero) this.heroes.elementAt(this.currentHero);
                                ref.stats.luck += addL >= 0 ? addL : -addL;
                            }

                            ((Hero) this.heroes.elementAt(this.casterIndex)).dirty = true;
                            // Clearing skillSprite ends the effect. currentHero, which held the
                            // target during the skill, goes back to the caster.
                            this.skillSprite = null;
                            this.currentHero = this.casterIndex;

                            if (isAllHeroesDead()) {
                                this.rewardText = buildRewardText();
                                state = 11;
                                refreshState(1);
                                ((Hero) this.heroes.elementAt(this.casterIndex)).bag = null;
                            } else {
                                // When hasNoActiveTargets(1) holds, a fresh encounter starts and
                                // newWave is set; otherwise state becomes 3 with the cursor at 0.
                                // In every branch the caster's bag is cleared only after its type
                                // has been read.
                                if (hasNoActiveTargets(1)) {
                                    this.turnPhase = 0;
                                    beginEncounter();
                                    this.newWave = true;
                                    refreshState(1);
                                    selectFirstAvailable(1);
                                    ((Hero) this.heroes.elementAt(this.casterIndex)).bag = null;
                                } else {
                                    selectFirstAvailable(1);
                                    state = 3;
                                    ((Hero) this.heroes.elementAt(this.casterIndex)).bag = null;
                                    this.cursor = 0;
                                    this.turnPhase = 0;
                                }
                                // If the targeted enemy has hp <= 0, selectFirstAvailable(2) moves
                                // the target.
                                if (((Enemy) this.enemies.elementAt(this.targetEnemy)).hp <= 0) {
                                    selectFirstAvailable(2);
                                }
                            }
                        } else {
                            this.skillSprite.nextFrame();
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
                    if (this.currentHero != 0 && this.currentHero != 1) {}
                } else {
                    hero = (Hero) this.heroes.elementAt(idx);
                    if (hero.selected) { x = heroPositions[1][0]; y = heroPositions[1][1]; }
                    else if (idx == 1) { x = heroPositions[0][0]; y = heroPositions[0][1]; }
                    else { x = heroPositions[2][0]; y = heroPositions[2][1]; }
                }

                if (hero.stats.health <= 0) {
                    if (hero.equipment.getAction() != hero.equipment.getActionCount() - 2) hero.equipment.setAction((byte) (hero.equipment.getActionCount() - 2));
                    hero.equipment.paint(Draw.canvasGraphics, x, y);
                    hero.equipment.nextFrame();
                } else {
                    if (hero.equipment.getAction() != 0) hero.equipment.setAction((byte) 0);
                    hero.equipment.paint(Draw.canvasGraphics, x, y);
                    hero.equipment.nextFrame();

                    // In this mode the skill sprite is painted over every living hero.
                    if (this.skillSprite != null) {
                        this.skillSprite.paint(Draw.canvasGraphics, x + 8, y + 5);
                        // The effect is applied once, on the final loop index. It then goes to
                        // every hero in the list, including those with health <= 0.
                        if (this.skillSprite.getFrame() == this.skillSprite.getFrameCount() - 1 && idx == this.heroes.size() - 1) {
                            ((Hero) this.heroes.elementAt(this.casterIndex)).stats.mp -= getSkillCost((Hero) this.heroes.elementAt(this.casterIndex), null);
                            if (((Hero) this.heroes.elementAt(this.casterIndex)).stats.mp < 0) ((Hero) this.heroes.elementAt(this.casterIndex)).stats.mp = 0;

                            int bagType = ((Hero) this.heroes.elementAt(this.casterIndex)).bag.getType();
                            for (int t = 0; t < this.heroes.size(); t++) {
                                if (bagType == 1) {
                                    int addA = (((Hero) this.heroes.elementAt(this.casterIndex)).bag.getAttackBonus()
                                            * ((Hero) this.heroes.elementAt(t)).attackValue) / 100;
                                    Hero ref = (Hero) this.heroes.elementAt(t);
                                    ref.stats.attack += addA >= 0 ? addA : -addA;
                                } else if (bagType == 2) {
                                    int addH = (((Hero) this.heroes.elementAt(this.casterIndex)).bag.getHealthBonus()
                                            * ((Hero) this.heroes.elementAt(t)).baseExperience) / 100;
                                    Hero ref = (Hero) this.heroes.elementAt(t);
                                    ref.stats.health += addH >= 0 ? addH : -addH;
                                    // Health is capped at baseExperience, as in the single-target
                                    // case.
                                    if (((Hero) this.heroes.elementAt(t)).stats.health > ((Hero) this.heroes.elementAt(t)).baseExperience)
                                        ((Hero) this.heroes.elementAt(t)).stats.health = ((Hero) this.heroes.elementAt(t)).baseExperience;
                                } else if (bagType == 4) {
                                    int addL = (((Hero) this.heroes.elementAt(this.casterIndex)).bag.getAttackBonus()
                                            * ((Hero) this.heroes.elementAt(t)).luckValue) / 100;
                                    Hero ref = (Hero) this.heroes.elementAt(t);
                                    ref.stats.luck += addL >= 0 ? addL : -addL;
                                }
                            }

                            if (idx == this.heroes.size() - 1) {
                                ((Hero) this.heroes.elementAt(this.casterIndex)).dirty = true;
                                this.skillSprite = null;
                                this.currentHero = this.casterIndex;

                                if (isAllHeroesDead()) {
                                    this.rewardText = buildRewardText();
                                    state = 11;
                                    refreshState(1);
                                    ((Hero) this.heroes.elementAt(this.casterIndex)).bag = null;
                                } else {
                                    if (hasNoActiveTargets(1)) {
                                        this.turnPhase = 0;
                                        beginEncounter();
                                        this.newWave = true;
                                        refreshState(1);
                                        selectFirstAvailable(1);
                                        ((Hero) this.heroes.elementAt(this.casterIndex)).bag = null;
                                    } else {
                                        selectFirstAvailable(1);
                                        state = 3;
                                        ((Hero) this.heroes.elementAt(this.casterIndex)).bag = null;
                                        this.cursor = 0;
                                        this.turnPhase = 0;
                                    }
                                }
                            }
                        } else {
                            this.skillSprite.nextFrame();
                        }
                    }
                }
            }
        }
    }

    /**
     * Plays the current hero's attack as a step machine in attackStep: 0 swings, 1 shows the
     * result over the target, 2 clears text and picks the next turn. Enemies and idle heroes are
     * drawn as in updateActors.
     */
    private void animateAttack(int phase, int turnIndex) {
        int enemyCount = this.enemies.size();
        for (int idx = 0; idx < enemyCount; idx++) {
            Enemy enemy = null;
            int x = 0, y = 0;
            if (enemyCount == 3) {
                if (idx == 0) { enemy = (Enemy) this.enemies.elementAt(2); x = enemyPositions[2][0]; y = enemyPositions[2][1]; }
                else if (idx == 1) { enemy = (Enemy) this.enemies.elementAt(0); x = enemyPositions[0][0]; y = enemyPositions[0][1]; }
                else { enemy = (Enemy) this.enemies.elementAt(1); x = enemyPositions[1][0]; y = enemyPositions[1][1]; }
            } else {
                enemy = (Enemy) this.enemies.elementAt(idx);
                x = enemyPositions[idx][0]; y = enemyPositions[idx][1];
            }

            if (enemy.hp > 0) {
                if (enemy.sprite.getAction() == 2) {
                    if (enemy.sprite.getFrame() == enemy.sprite.getActionLength() - 1) enemy.sprite.setAction((byte) 0);
                } else if (enemy.sprite.getAction() != 0) {
                    enemy.sprite.setAction((byte) 0);
                }
                enemy.sprite.paint(Draw.canvasGraphics, x, y);
                enemy.sprite.nextFrame();
            }
        }

        int heroCount = this.heroes.size();
        for (int idx = 0; idx < heroCount; idx++) {
            Hero hero = null;
            int x = 0, y = 0;
            int targetCur;
            if (heroCount == 3) {
                if (idx == 0) { hero = (Hero) this.heroes.elementAt(2); x = heroPositions[2][0]; y = heroPositions[2][1]; }
                else if (idx == 1) { hero = (Hero) this.heroes.elementAt(0); x = heroPositions[1][0]; y = heroPositions[1][1]; }
                else { hero = (Hero) this.heroes.elementAt(1); x = heroPositions[0][0]; y = heroPositions[0][1]; }
                targetCur = this.currentHero == 0 ? 1 : (this.currentHero == 1 ? 2 : 0);
            } else {
                hero = (Hero) this.heroes.elementAt(idx);
                if (hero.selected) { x = heroPositions[1][0]; y = heroPositions[1][1]; }
                else if (idx == 1) { x = heroPositions[0][0]; y = heroPositions[0][1]; }
                else { x = heroPositions[2][0]; y = heroPositions[2][1]; }
                targetCur = this.currentHero;
            }

            if (hero.stats.health <= 0) {
                if (hero.equipment.getAction() != hero.equipment.getActionCount() - 2) hero.equipment.setAction((byte) (hero.equipment.getActionCount() - 2));
                hero.equipment.paint(Draw.canvasGraphics, x, y);
                hero.equipment.nextFrame();
            } else {
                // Only the hero at targetCur animates; the others stand idle and the loop moves
                // on.
                if (idx != targetCur) {
                    if (hero.equipment.getAction() != 0) hero.equipment.setAction((byte) 0);
                    hero.equipment.paint(Draw.canvasGraphics, x, y);
                    hero.equipment.nextFrame();
                    continue;
                }

                if (this.attackStep != 0) {
                    if (hero.equipment.getAction() != 0) hero.equipment.setAction((byte) 0);
                    hero.equipment.paint(Draw.canvasGraphics, x, y);
                    hero.equipment.nextFrame();
                }

                if (this.attackStep == 0) {
                    if (hero.equipment.getAction() != 1) hero.equipment.setAction((byte) 1);
                    // Frames 4 to 20 draw the hero at the target enemy, shifted by its x offset;
                    // other frames draw the hero in its own slot. From frame 13 the enemy is put
                    // in its hit action.
                    if (hero.equipment.getFrame() > 3 && hero.equipment.getFrame() <= 20) {
                        if (hero.equipment.getFrame() > 3) {
                            hero.equipment.paint(Draw.canvasGraphics,
                                    enemyPositions[this.targetEnemy][0] + this.enemyOffsets[this.targetEnemy][0],
                                    enemyPositions[this.targetEnemy][1]);
                            if (hero.equipment.getFrame() > 12) {
                                if (((Enemy) this.enemies.elementAt(this.targetEnemy)).sprite.getAction() != 2) {
                                    ((Enemy) this.enemies.elementAt(this.targetEnemy)).sprite.setAction((byte) 2);
                                }
                            }
                        }
                    } else {
                        hero.equipment.paint(Draw.canvasGraphics, x, y);
                    }

                    // On the last swing frame, damage is computed once and attackResult[1] is
                    // added to hp as returned. Its sign decides whether hp falls.
                    if (hero.equipment.getFrame() == hero.equipment.getFrameCount() - 1) {
                        this.attackResult = calculateDamage(1, hero, (Enemy) this.enemies.elementAt(this.targetEnemy));
                        this.effectCounter = 0;
                        Enemy ref = (Enemy) this.enemies.elementAt(this.targetEnemy);
                        ref.hp += this.attackResult[1];
                        this.damageText = this.attackResult[1] + "";
                        this.attackStep = 1;
                        // The hit sprite restarts from frame 0 only if it is not already in action
                        // 1.
                        if (this.hitSprite.getAction() != 1) {
                            this.hitSprite.setAction((byte) 1);
                            this.hitSprite.setFrame((byte) 0);
                        }
                    } else {
                        hero.equipment.nextFrame();
                    }
                } else if (this.attackStep == 1) {
                    if (this.attackResult != null) {
                        // Results -1 and 2 both draw blood_02, differing only in the sixth
                        // drawImage argument. Any other result draws damageText on blood_01.
                        if (this.attackResult[0] == -1) {
                            // Images are loaded on first use and kept for later attacks.
                            if (this.blood02Image == null) {
                                this.blood02Image = Draw.loadCachedImage("/ui/blood_02.png");
                            }
                            Draw.drawImageCell(this.blood02Image,
                                    enemyPositions[this.targetEnemy][0],
                                    enemyPositions[this.targetEnemy][1] - this.enemyOffsets[this.targetEnemy][1] - 20,
                                    2, 1, 0, 0);
                        } else if (this.attackResult[0] == 2) {
                            if (this.blood02Image == null) {
                                this.blood02Image = Draw.loadCachedImage("/ui/blood_02.png");
                            }
                            Draw.drawImageCell(this.blood02Image,
                                    enemyPositions[this.targetEnemy][0],
                                    enemyPositions[this.targetEnemy][1] - this.enemyOffsets[this.targetEnemy][1] - 20,
                                    2, 1, 1, 0);
                        } else {
                            if (this.blood01Image == null) {
                                this.blood01Image = Draw.loadCachedImage("/ui/blood_01.png");
                            }
                            Draw.drawDigits(this.blood01Image,
                                    enemyPositions[this.targetEnemy][0],
                                    enemyPositions[this.targetEnemy][1] - this.enemyOffsets[this.targetEnemy][1] - 20,
                                    this.damageText);
                        }
                    }

                    // A killed enemy plays the shared die animation 20 px left of its slot. A
                    // surviving one plays the hit animation raised by its y offset. Either one
                    // reaching its last frame moves to step 2.
                    if (((Enemy) this.enemies.elementAt(this.targetEnemy)).hp <= 0) {
                        if (this.dieSprite == null) {
                            this.dieSprite = new AnimatedSprite("/sprite/die.sprite", "/map/die.png");
                        }
                        this.dieSprite.paint(Draw.canvasGraphics,
                                enemyPositions[this.targetEnemy][0] - 20,
                                enemyPositions[this.targetEnemy][1]);
                        if (this.dieSprite.getFrame() == this.dieSprite.getFrameCount() - 1) {
                            this.attackStep = 2;
                            this.dieSprite.nextFrame();
                        } else {
                            this.dieSprite.nextFrame();
                        }
                    } else {
                        this.hitSprite.paint(Draw.canvasGraphics,
                                enemyPositions[this.targetEnemy][0],
                                enemyPositions[this.targetEnemy][1] - this.enemyOffsets[this.targetEnemy][1]);
                        if (this.hitSprite.getFrame() == this.hitSprite.getFrameCount() - 1) {
                            this.attackStep = 2;
                            this.hitSprite.nextFrame();
                        } else {
                            this.hitSprite.nextFrame();
                        }
                    }
                } else if (this.attackStep == 2) {
                    ((Hero) this.heroes.elementAt(this.currentHero)).dirty = true;
                    this.damageText = "";
                    // messages must hold at least three entries here.
                    this.messages[0] = "";
                    this.messages[1] = "";
                    this.messages[2] = "";
                    this.attackResult = null;

                    // When isAllHeroesDead() holds, rewardText is built before state becomes 11.
                    if (isAllHeroesDead()) {
                        this.rewardText = buildRewardText();
                        state = 11;
                        refreshState(1);
                    } else {
                        ((Hero) this.heroes.elementAt(this.currentHero)).equipment.setAction((byte) 0);

                        if (hasNoActiveTargets(1)) {
                            this.turnPhase = 0;
                            beginEncounter();
                            this.newWave = true;
                            refreshState(1);
                            selectFirstAvailable(1);
                        } else {
                            selectFirstAvailable(1);
                            state = 3;
                            this.cursor = 0;
                        }
                        // This runs after a possible new encounter, so targetEnemy must still be a
                        // valid index into enemies.
                        if (((Enemy) this.enemies.elementAt(this.targetEnemy)).hp <= 0) {
                            selectFirstAvailable(2);
                        }
                        // attackStep is reset only on the branch that continues the battle.
                        this.attackStep = 0;
                    }
                }
            }
        }
    }

}
