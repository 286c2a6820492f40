package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Draws one battle frame and steps the turn state. Heroes stand on the right (x 155 to 175) and
 * enemies on the left (x 15 to 35); each call both paints and advances the animations.
 */
public final class BattleScreen {

    private boolean initialized = false;
    private static int phase = 0;

    private int phase2 = 1;

    private int encounterIndex = 0;

    private Image frameImage = null;
    private Image shadowImage = null;
    private Image arrowImage;
    private Image blood01Image;
    private Image arrowImage2;
    private AnimatedSprite arrowSprite = null;
    private AnimatedSprite deathSprite = null;
    private AnimatedSprite hitSprite = null;
    private AnimatedSprite attackSprite = null;

    private Vector enemies = new Vector();
    private Vector heroes = new Vector();
    /**
     * Three hero slots as {x, y}. The middle row (y 185) is pulled 20 px inward, to x 155 against
     * 175.
     */
    private static int[][] heroPositions = new int[][]{{175, 245}, {155, 185}, {175, 120}};
    /**
     * Three enemy slots as {x, y}. Index 0 is the middle row (y 185), pulled 20 px inward, to x 35
     * against 15.
     */
    private static int[][] enemyPositions = new int[][]{{35, 185}, {15, 245}, {15, 120}};
    /**
     * {x, y} pairs indexed by enemy index. The cursor uses a quarter of [0] across and sits [1] +
     * 5 px above the slot.
     */
    private int[][] cursorOffsets = null;
    /**
     * {x, y} pairs indexed by hero index, used to place damage numbers and hit effects relative to
     * the hero's slot.
     */
    private int[][] hitOffsets = null;

    private int actionWaitTimer = 0;
    private boolean activeUnitsExist = false;
    private int selectedHeroIndex;
    private int selectedEnemyIndex;
    /**
     * [0] is the outcome and [1] is added to the hero's health, so damage arrives as a negative
     * number. Null means nothing is shown.
     */
    private int[] actionResult;
    private String damageText;
    /**
     * One text per hero slot for area attacks; indices 0 to 2 are written, so the array needs at
     * least three entries. An empty string means show nothing.
     */
    private String[] damageTexts;
    /**
     * 0 is the wind-up, 1 the strike, 2 the result, and in updateAttackPhase 3 the wait before the
     * turn ends.
     */
    private int heroActionPhase;
    private int heroActionTimer;
    
 /**
  * Draws the heroes, then the hit and damage overlays, then the enemies, then the target cursor.
  * Each later draw covers the earlier ones, so this order sets the layering.
  */
 private void updateAndDrawBattle(int sw, int sh) {
        int count = heroes.size();
        for (int i = 0; i < count; i++) {
            Hero hero;
            int x;
            int y;
            int s;
            // with three heroes the slots are visited in rotated order
            if (count == 3) {
                // Slots are drawn top to bottom (y 120, 185, 245), so lower figures overlap higher
                // ones. Hero 0 goes in the middle slot, hero 1 at the bottom and hero 2 at the
                // top.
                if (i == 0) {
                    hero = (Hero) heroes.elementAt((int) (2));
                    x = heroPositions[2][0];
                    y = heroPositions[2][1];
                } else if (i == 1) {
                    hero = (Hero) heroes.elementAt((int) (0));
                    x = heroPositions[1][0];
                    y = heroPositions[1][1];
                } else {
                    hero = (Hero) heroes.elementAt((int) (1));
                    x =  heroPositions[0][0];
                    y =  heroPositions[0][1];
                }
                // s is the loop pass that draws the selected hero. For example, selectedHeroIndex
                // 0 is drawn on pass 1, so s = 1.
                if (selectedHeroIndex == 0) {
                    s = 1;
                } else if (selectedHeroIndex == 1) {
                    s =  2;
                } else {
                    s =  0;
                }
            } else {
                // With fewer than three heroes, the selected one takes the middle slot, index 1
                // goes to the bottom slot and any other hero to the top slot.
                hero = (Hero) heroes.elementAt((int) (i));
                if (hero.selected == true) {
                    x =  heroPositions[1][0];
                    y =  heroPositions[1][1];
                } else if (i == 1) {
                    x =  heroPositions[0][0];
                    y =  heroPositions[0][1];
                } else {
                    x =  heroPositions[2][0];
                    y =  heroPositions[2][1];
                }
                s = selectedHeroIndex;
            }
            // A hero at or below zero health holds the second-to-last sequence. The check sets it
            // only when it differs, so it is not re-applied every frame.
            if (hero.stats.health <= 0) {
                if (hero.equipment.getSequence() != hero.equipment.getSequenceCount() - 2) {
                    hero.equipment.setSequence((byte) (hero.equipment.getSequenceCount() - 2));
                }
                hero.equipment.draw(Draw.canvasGraphics, x, y);
                hero.equipment.update();
            } else {
                if (i == s) {
                    // Sequence 4 is left only after its last frame, so the hero's motion always
                    // finishes before returning to idle.
                    if (heroActionPhase == 1) {
                        if (hero.equipment.getSequence() == 4) {
                            if (hero.equipment.getFrame() == hero.equipment.getFrameCount() - 1) {
                                hero.equipment.setSequence((byte) 0);
                            }
                        } else if (hero.equipment.getSequence() != 0) {
                            hero.equipment.setSequence((byte) 0);
                        }
                    }
                } else {
                    if (hero.equipment.getSequence() != 0) {
                        hero.equipment.setSequence((byte) 0);
                    }
                }
                hero.equipment.draw(Draw.canvasGraphics, x, y);
                hero.equipment.update();
            }
        }
        // The overlay uses the selected-flag placement even with three heroes. It lines up with
        // the rotated placement when hero 0 is the selected one.
        int hCount = heroes.size();
        for (int h = 0; h < hCount; h++) {
            if (h == selectedHeroIndex) {
                Hero hero;
                int hx;
                int hy;
                hero = (Hero) heroes.elementAt((int) (h));
                if (hero.selected == true) {
                    hx =  heroPositions[1][0];
                    hy =  heroPositions[1][1];
                } else if (h == 1) {
                    hx =  heroPositions[0][0];
                    hy =  heroPositions[0][1];
                } else {
                    hx =  heroPositions[2][0];
                    hy = heroPositions[2][1];
                }
                if (heroActionPhase == 1) {
                    if (hitSprite.getFrame() != 0) {
                        hitSprite.setFrame((byte) 0);
                    }
                } else if (heroActionPhase == 2) {
                    if (actionResult != null) {
                        if (actionResult[0] == 0) {
                            // Loaded on first use and kept for later frames.
                            if (blood01Image == null) {
                                blood01Image = Draw.loadCachedImage("/ui/blood_01.png");
                            }
                            // Outcome 0 shows the number on blood_01, half the offset left and 10
                            // px above the head.
                            Draw.drawDigits(blood01Image, hx - (hitOffsets[h][0] / 2) , hy - hitOffsets[h][1] - 10, damageText);
                        } else if (actionResult[0] == -1) {
                            if (arrowImage2 == null) {
                                arrowImage2 = Draw.loadCachedImage("/ui/blood_02.png");
                            }
                            // Outcome -1 draws slice 0 of blood_02, and outcome 2 below draws
                            // slice 1. No number is shown for these two outcomes.
                            Draw.drawImageCell(arrowImage2, hx - (hitOffsets[h][0] / 2) , hy - hitOffsets[h][1] - 10, 2, 1, 0, 0);
                        } else if (actionResult[0] == 2) {
                            if (arrowImage2 == null) {
                                arrowImage2 = Draw.loadCachedImage("/ui/blood_02.png");
                            }
                            Draw.drawImageCell(arrowImage2, hx - (hitOffsets[h][0] / 2) , hy - hitOffsets[h][1] - 10, 2, 1, 1, 0);
                        }
                    }
                    if (hero.stats.health <= 0) {
                        if (deathSprite == null) {
                            deathSprite = new AnimatedSprite("/sprite/die.sprite", "/map/die.png");
                        }
                        deathSprite.draw(Draw.canvasGraphics, hx, hy);
                        deathSprite.update();
                    } else {
                        if (hitSprite.getSequence() != 0) {
                            hitSprite.setSequence((byte) 0);
                        }
                        // The hit effect stops being drawn on its last frame, so it plays only
                        // once per strike.
                        if (hitSprite.getFrame() < hitSprite.getFrameCount() - 1) {
                            hitSprite.draw(Draw.canvasGraphics, hx + (hitOffsets[h][0] / 2), hy - hitOffsets[h][1]);
                            hitSprite.update();
                        }
                    }
                }
            }
        }
        int s0 = 0;
        int s1 = 0;
        int s2 = 0;
        count = enemies.size();
        for (int i2 = 0; i2 < count; i2++) {
            Enemy enemy;
            int x;
            int y;
            int s;
            // Enemies follow the same top-to-bottom order. In this case the drawn slot equals the
            // enemy's own index: enemy 2 at y 120, enemy 0 at y 185, enemy 1 at y 245.
            if (count == 3) {
                if (i2 == 0) {
                    enemy = (Enemy) enemies.elementAt((int) (2));
                    x = enemyPositions[2][0];
                    y = enemyPositions[2][1];
                } else if (i2 == 1) {
                    enemy = (Enemy) enemies.elementAt((int) (0));
                    x = enemyPositions[0][0];
                    y = enemyPositions[0][1];
                } else {
                    enemy = (Enemy) enemies.elementAt((int) (1));
                    x = enemyPositions[1][0];
                    y = enemyPositions[1][1];
                }
                if (selectedEnemyIndex == 0) {
                    s = 1;
                } else if (selectedEnemyIndex == 1) {
                    s = 2;
                } else {
                    s = 0;
                }
            } else {
                enemy = (Enemy) enemies.elementAt((int) (i2));
                x = enemyPositions[i2][0];
                y = enemyPositions[i2][1];
                s = selectedEnemyIndex;
            }
            // A dead enemy is not drawn. If it is the selected one, the selection moves to the
            // next available enemy and its encounter starts.
            if (enemy.health <= 0) {
                if (i2 == s) {
                    selectFirstAvailable(2);
                    beginEncounter();
                }
            } else {
                if (i2 == s) {
                    switch (heroActionPhase) {
                        case 0:
                            if (enemy.animation.getSequence() != 0) {
                                enemy.animation.setSequence((byte) 0);
                            }
                            // Phase 1 starts only after the idle sequence reaches its last frame,
                            // and the hero switches to sequence 4 at that same moment.
                            if (enemy.animation.getFrame() == enemy.animation.getFrameCount() - 1) {
                                heroActionPhase = 1;
                                ((Hero) heroes.elementAt((int) (selectedHeroIndex))).equipment.setSequence((byte) 4);
                            } else {
                                enemy.animation.update();
                            }
                            break;
                        case 1:
                            if (enemy.animation.getSequence() != 1) {
                                enemy.animation.setSequence((byte) 1);
                            }
                            if (enemy.animation.getFrame() == enemy.animation.getFrameCount() - 1) {
                                heroActionPhase = 2;
                                // The roll is made once, on the strike's last frame. Health is
                                // then clamped at 0, so later checks only ever see 0 for a dead
                                // hero.
                                actionResult = rollAttack((int) (2), (Hero) heroes.elementAt((int) (selectedHeroIndex)), enemy);
                                heroActionTimer = 0;
                                ((Hero) heroes.elementAt((int) (selectedHeroIndex))).stats.health += actionResult[1];
                                if (((Hero) heroes.elementAt((int) (selectedHeroIndex))).stats.health < 0) {
                                    ((Hero) heroes.elementAt((int) (selectedHeroIndex))).stats.health = 0;
                                }
                                damageText = actionResult[1] + "";
                            } else {
                                enemy.animation.update();
                            }
                            break;
                        case 2:
                            if (enemy.animation.getSequence() != 0) {
                                enemy.animation.setSequence((byte) 0);
                            }
                            // Counts frames spent in phase 2.
                            actionWaitTimer++;

                            // Both conditions must hold: the animation is on its last frame and
                            // more than 10 frames have passed. This gives the damage display at
                            // least 11 frames on screen.
                            if (enemy.animation.getFrame() == enemy.animation.getFrameCount() - 1 && actionWaitTimer > 10) {
                                ((Enemy) enemies.elementAt((int) (selectedEnemyIndex))).removed = true;
                                damageText = "";
                                damageTexts[0] = "";
                                damageTexts[1] = "";
                                damageTexts[2] = "";
                                actionResult = null;
                                // A full wipe sets screen state 32 and skips the selection and
                                // reset steps below.
                                if (isAllUnitsDead() == true) {
                                    GameScreen.screenState = 32;
                                } else {
                                    pickRandomUnit(1);
                                    // With no target left, the static phase moves to 3 and the
                                    // encounter counters reset. Otherwise the next enemy's
                                    // encounter begins.
                                    if (hasNoActiveTargets(2) == true) {
                                        phase = 3;
                                        activeUnitsExist = false;
                                        encounterIndex = 0;
                                        clearSelectionFlags(2);
                                    } else {
                                        selectFirstAvailable(2);
                                        beginEncounter();
                                    }
                                    // If the acting hero died in this round, the selection moves
                                    // to a living hero before the next round.
                                    if (((Hero) heroes.elementAt((int) (selectedHeroIndex))).stats.health <= 0) {
                                        selectFirstAvailable(1);
                                    }
                                    // These resets come last, so the next frame starts a fresh
                                    // wind-up.
                                    heroActionPhase = 0;
                                    actionWaitTimer = 0;
                                }
                            } else {
                                enemy.animation.update();
                            }
                            break;
                        default:
                            break;
                    }
                    enemy.animation.draw(Draw.canvasGraphics, x, y);
                } else {
                    if (enemy.animation.getSequence() != 0) {
                        enemy.animation.setSequence((byte) 0);
                    }
                    enemy.animation.draw(Draw.canvasGraphics, x, y);
                    enemy.animation.update();
                }
            }
        }
        // Drawn last so it sits above every figure. Because an enemy's slot equals its index in
        // every layout, enemyPositions[selectedEnemyIndex] is always the selected enemy's slot.
        if (arrowSprite != null) {
            int sx = enemyPositions[selectedEnemyIndex][0];
            int sy = enemyPositions[selectedEnemyIndex][1];
            arrowSprite.draw(Draw.canvasGraphics, sx + (cursorOffsets[selectedEnemyIndex][0]) / 4 , sy - cursorOffsets[selectedEnemyIndex][1] - 5);
            arrowSprite.update();
        }
    }

    // selectedIndex 0 hits the selected hero, 1 hits every hero
    private void updateAttackPhase(int selectedIndex) {
        // Same layout as updateAndDrawBattle, but the strike uses attackSprite on the heroes'
        // side, and phase 3 ends the round.
        int s = 0;
        int count = heroes.size();
        for (int i = 0; i < count; i++) {
            Hero hero;
            int x;
            int y;
            int s1;
            // Same rotated top-to-bottom order and pass mapping as the hero loop in
            // updateAndDrawBattle.
            if (count == 3) {
                if (i == 0) {
                    hero = (Hero) heroes.elementAt((int) (2));
                    x = heroPositions[2][0];
                    y = heroPositions[2][1];
                } else if (i == 1) {
                    hero = (Hero) heroes.elementAt((int) (0));
                    x = heroPositions[1][0];
                    y = heroPositions[1][1];
                } else {
                    hero = (Hero) heroes.elementAt((int) (1));
                    x =  heroPositions[0][0];
                    y =  heroPositions[0][1];
                }
                if (selectedHeroIndex == 0) {
                    s1 = 1;
                } else if (selectedHeroIndex == 1) {
                    s1 = 2;
                } else {
                    s1 = 0;
                }
            } else {
                hero = (Hero) heroes.elementAt((int) (i));
                if (hero.selected == true) {
                    x =  heroPositions[1][0];
                    y =  heroPositions[1][1];
                } else if (i == 1) {
                    x =  heroPositions[0][0];
                    y =  heroPositions[0][1];
                } else {
                    x =  heroPositions[2][0];
                    y =  heroPositions[2][1];
                }
                s1 = selectedHeroIndex;
            }
            if (hero.stats.health <= 0) {
                if (hero.equipment.getSequence() != hero.equipment.getSequenceCount() - 2) {
                    hero.equipment.setSequence((byte) (hero.equipment.getSequenceCount() - 2));
                }
                hero.equipment.draw(Draw.canvasGraphics, x, y);
                hero.equipment.update();
            } else {
                if (i == s1) {
                    if (heroActionPhase == 1) {
                        if (hero.equipment.getSequence() == 4) {
                            if (hero.equipment.getFrame() == hero.equipment.getFrameCount() - 1) {
                                hero.equipment.setSequence((byte) 0);
                            }
                        } else if (hero.equipment.getSequence() != 0) {
                            hero.equipment.setSequence((byte) 0);
                        }
                    }
                } else {
                    if (hero.equipment.getSequence() != 0) {
                        hero.equipment.setSequence((byte) 0);
                    }
                }
                hero.equipment.draw(Draw.canvasGraphics, x, y);
                hero.equipment.update();
            }
        }
        int ec3 = 0;
        int count2 = enemies.size();
        for (int i = 0; i < count2; i++) {
            Enemy enemy;
            int x2 = 0;
            int y2 = 0;
            int s2 = 0;
            if (count2 == 3) {
                if (i == 0) {
                    enemy = (Enemy) enemies.elementAt((int) (2));
                    x2 = enemyPositions[2][0];
                    y2 = enemyPositions[2][1];
                } else if (i == 1) {
                    enemy = (Enemy) enemies.elementAt((int) (0));
                    x2 = enemyPositions[0][0];
                    y2 = enemyPositions[0][1];
                } else {
                    enemy = (Enemy) enemies.elementAt((int) (1));
                    x2 = enemyPositions[1][0];
                    y2 = enemyPositions[1][1];
                }
                if (selectedEnemyIndex == 0) {
                    s2 = 1;
                } else if (selectedEnemyIndex == 1) {
                    s2 = 2;
                } else {
                    s2 = 0;
                }
            } else {
                enemy = (Enemy) enemies.elementAt((int) (i));
                x2 = enemyPositions[i][0];
                y2 = enemyPositions[i][1];
                s2 = selectedEnemyIndex;
            }
            // Dead enemies are skipped entirely here, neither drawn nor animated.
            if (enemy.health <= 0) {
                continue;
            }
            // Outside phase 0 every living enemy is drawn here first. In phase 0 the selected
            // enemy is drawn inside the switch instead.
            if (heroActionPhase != 0) {
                enemy.animation.draw(Draw.canvasGraphics, x2, y2);
            }
            if (i == s2) {
                switch (heroActionPhase) {
                    case 0:
                        if (enemy.animation.getSequence() != 0) {
                            enemy.animation.setSequence((byte) 0);
                        }
                        enemy.animation.draw(Draw.canvasGraphics, x2, y2);
                        // The strike starts only after the idle sequence reaches its last frame.
                        if (enemy.animation.getFrame() == enemy.animation.getFrameCount() - 1) {
                            heroActionPhase = 1;
                        } else {
                            enemy.animation.update();
                        }
                        break;
                    case 1:
                        if (selectedIndex == 0) {
                            int x = 0;
                            int y = 0;
                            Hero hero = (Hero) heroes.elementAt((int) (selectedHeroIndex));
                            if (hero.selected == true) {
                                x = heroPositions[1][0];
                                y = heroPositions[1][1];
                            } else if (selectedHeroIndex == 1) {
                                x =  heroPositions[0][0];
                                y =  heroPositions[0][1];
                            } else {
                                x =  heroPositions[2][0];
                                y =  heroPositions[2][1];
                            }
                            // attackSprite must be non-null by phase 1. It is nulled when the
                            // round ends, so it has to be assigned again before the next round
                            // reaches this point. It is drawn 50 px right of the hero's slot.
                            attackSprite.draw(Draw.canvasGraphics, x + 50, y);

                            // The roll happens once, on the effect's last frame. The extra update
                            // steps the sprite past that frame.
                            if (attackSprite.getFrame() == attackSprite.getFrameCount() - 1) {
                                heroActionPhase = 2;
                                attackSprite.update();
                                actionResult = rollAttack(2, (Hero) heroes.elementAt((int) (selectedHeroIndex)), enemy);
                                heroActionTimer = 0;
                                ((Hero) heroes.elementAt((int) (selectedHeroIndex))).stats.health += actionResult[1];
                                if (((Hero) heroes.elementAt((int) (selectedHeroIndex))).stats.health <= 0) {
                                    ((Hero) heroes.elementAt((int) (selectedHeroIndex))).stats.health = 0;
                                }
                                damageText = actionResult[1] + "";
                            } else {
                                attackSprite.update();
                            }

                            // From frame 7 on, the hero plays the hit sequence and the hit effect
                            // is drawn over the hero.
                            if (attackSprite.getFrame() > 6) {
                                if (((Hero) heroes.elementAt((int) (selectedHeroIndex))).equipment.getSequence() != 4) {
                                    ((Hero) heroes.elementAt((int) (selectedHeroIndex))).equipment.setSequence((byte) 4);
                                }
                                hitSprite.draw(Draw.canvasGraphics, x + hitOffsets[selectedHeroIndex][0], y - hitOffsets[selectedHeroIndex][1]);
                                hitSprite.update();
                            }
                        }
                        if (selectedIndex == 1) {
                            int hCount = heroes.size();
                            for (int h = 0; h < hCount; h++) {
                                Hero hero = (Hero) heroes.elementAt((int) (h));
                                // Dead heroes get no attack or hit effect.
                                if (hero.stats.health <= 0) {
                                    continue;
                                }
                                int x = 0;
                                int y = 0;
                                if (hero.selected == true) {
                                    x = heroPositions[1][0];
                                    y = heroPositions[1][1];
                                } else if (h == 1) {
                                    x =  heroPositions[0][0];
                                    y = heroPositions[0][1];
                                } else {
                                    x =  heroPositions[2][0];
                                    y =  heroPositions[2][1];
                                }
                                this.attackSprite.draw(Draw.canvasGraphics, x + 50, y);

                                if (this.attackSprite.getFrame() > 6) {
                                    if (((Hero) heroes.elementAt((int) (h))).equipment.getSequence() != 4) {
                                        ((Hero) heroes.elementAt((int) (h))).equipment.setSequence((byte) 4);
                                    }
                                    hitSprite.draw(Draw.canvasGraphics, x + hitOffsets[h][0], y - hitOffsets[h][1]);
                                    hitSprite.update();
                                }
                            }


                            // Every living hero is rolled separately. actionResult ends up holding
                            // the last living hero's roll, and damageTexts holds each hero's own
                            // outcome.
                            if (attackSprite.getFrame() == attackSprite.getFrameCount() - 1) {
                                heroActionPhase = 2;
                                attackSprite.update();
                                int lCount = heroes.size();
                                for (int l = 0; l < lCount; l++) {
                                    // -1 marks a hero who was already dead. Phase 2 then draws a
                                    // death effect only for health exactly 0, meaning heroes
                                    // killed by this attack.
                                    if (((Hero) heroes.elementAt((int) (l))).stats.health <= 0) {
                                        ((Hero) heroes.elementAt((int) (l))).stats.health = -1;
                                    } else {
                                    actionResult = rollAttack(2, (Hero) heroes.elementAt((int) (l)), enemy);
                                    ((Hero) heroes.elementAt((int) (l))).stats.health += actionResult[1];
                                    if (((Hero) heroes.elementAt((int) (l))).stats.health <= 0) {
                                             ((Hero) heroes.elementAt((int) (l))).stats.health = 0;
                                    }
                                    // The two literal texts act as markers. Phase 2 compares
                                    // against the same strings to choose the blood_02 slice, so
                                    // both places must use identical text.
                                    if(actionResult[0] == -1 ){
                                        damageTexts[l] = "闪避";
                                    } else if(actionResult[0] == 2){
                                        damageTexts[l] = "暴击";
                                    }else {
                                        damageTexts[l] = actionResult[1] + "";
                                    }
                                   } }
                                heroActionTimer = 0;
                            } else {
                                attackSprite.update();
                            }
                        }
                        break;
                    case 2:
                        if (selectedIndex == 0) {
                            int x = 0;
                            int y = 0;
                            Hero hero = (Hero) heroes.elementAt((int) (selectedHeroIndex));
                            if (hero.selected == true) {
                                x =  heroPositions[1][0];
                                y =  heroPositions[1][1];
                            } else if (selectedHeroIndex == 1) {
                                x =  heroPositions[0][0];
                                y =  heroPositions[0][1];
                            } else {
                                x =  heroPositions[2][0];
                                y =  heroPositions[2][1];
                            }
                            // The same outcome codes as in updateAndDrawBattle, but placed one
                            // full offset left and 5 px above the head.
                            if (actionResult != null) {
                                if (actionResult[0] == 0) {
                                    if (blood01Image == null) {
                                        blood01Image = Draw.loadCachedImage("/ui/blood_01.png");
                                    }
                                    Draw.drawDigits(blood01Image, x - hitOffsets[selectedHeroIndex][0], y - hitOffsets[selectedHeroIndex][1] - 5, damageText);
                                } else if (actionResult[0] == -1) {
                                    if (arrowImage2 == null) {
                                        arrowImage2 = Draw.loadCachedImage("/ui/blood_02.png");
                                    }
                                    Draw.drawImageCell(arrowImage2, x - hitOffsets[selectedHeroIndex][0], y - hitOffsets[selectedHeroIndex][1] - 5, 2, 1, 0, 0);
                                } else if (actionResult[0] == 2) {
                                    if (arrowImage2 == null) {
                                        arrowImage2 = Draw.loadCachedImage("/ui/blood_02.png");
                                    }
                                    Draw.drawImageCell(arrowImage2, x - hitOffsets[selectedHeroIndex][0], y - hitOffsets[selectedHeroIndex][1] - 5, 2, 1, 1, 0);

                                }
                            }
                            // A hero killed by the strike shows the death effect 20 px right of
                            // the slot. The result phase ends when that effect reaches its last
                            // frame.
                            if (((Hero) heroes.elementAt((int) (selectedHeroIndex))).stats.health <= 0) {
                                if (deathSprite == null) {
                                    deathSprite = new AnimatedSprite("/sprite/die.sprite", "/map/die.png");
                                }
                                deathSprite.draw(Draw.canvasGraphics, x + 20, y);
                                if (deathSprite.getFrame() == deathSprite.getFrameCount() - 1) {
                                    heroActionPhase = 3;
                                    deathSprite.update();
                                } else {
                                    deathSprite.update();
                                }
                            } else {
                                // Sequence 1 of the hit effect is the result animation. Sequence 0
                                // is the one used during the strike.
                                if (hitSprite.getSequence() != 1) {
                                    hitSprite.setSequence((byte) 1);
                                }
                                hitSprite.draw(Draw.canvasGraphics, x + hitOffsets[selectedHeroIndex][0], y - hitOffsets[selectedHeroIndex][1]);

                                if (hitSprite.getFrame() == hitSprite.getFrameCount() - 1) {
                                    heroActionPhase = 3;
                                }
                                hitSprite.update();
                            }
                        }
                        if (selectedIndex == 1) {
                            int hCount = heroes.size();
                            for (int h = 0; h < hCount; h++) {
                                Hero hero = (Hero) heroes.elementAt((int) (h));

                                int x = 0;
                                int y = 0;
                                if (hero.selected == true) {
                                    x =  heroPositions[1][0];
                                    y =  heroPositions[1][1];
                                } else if (h == 1) {
                                    x =  heroPositions[0][0];
                                    y =  heroPositions[0][1];
                                } else {
                                    x =  heroPositions[2][0];
                                    y =  heroPositions[2][1];
                                }
                                // An empty text means no number or marker for that hero, which
                                // covers heroes skipped as already dead.
                                if (damageTexts[h].equals("") == false) {
                                    if (damageTexts[h].equals("闪避") == true) {
                                        
                                            if (arrowImage2 == null) {
                                                arrowImage2 = Draw.loadCachedImage("/ui/blood_02.png");
                                            }
                                            Draw.drawImageCell(arrowImage2, x - hitOffsets[h][0]/2, y - hitOffsets[h][1] - 5, 2, 1, 0, 0);
                                        
                                    } else if (damageTexts[h].equals("暴击") == true) {
                                       
                                            if (arrowImage2 == null) {
                                                arrowImage2 = Draw.loadCachedImage("/ui/blood_02.png");
                                            }
                                            Draw.drawImageCell(arrowImage2, x - hitOffsets[h][0]/2, y - hitOffsets[h][1] - 5, 2, 1, 1, 0);
                                        
                                    } else {
                                        if (blood01Image == null) {
                                            blood01Image = Draw.loadCachedImage("/ui/blood_01.png");
                                        }
                                        Draw.drawDigits(blood01Image, x - hitOffsets[h][0]/2, y - hitOffsets[h][1] - 5, damageTexts[h]);
                                    }
                                }

                                // Only a hero with health exactly 0 gets the death effect. A hero
                                // at -1, dead before this attack, gets neither effect.
                                if (hero.stats.health == 0) {
                                    if (deathSprite == null) {
                                        deathSprite = new AnimatedSprite("/sprite/die.sprite", "/map/die.png");
                                    }
                                    deathSprite.draw(Draw.canvasGraphics, x + 20, y);
                                } else if (hero.stats.health > 0) {
                                    if (hitSprite.getSequence() != 1) {
                                        hitSprite.setSequence((byte) 1);
                                    }
                                    hitSprite.draw(Draw.canvasGraphics, x + hitOffsets[h][0], y - hitOffsets[h][1]);
                                }


                            }
                            // One shared death sprite drives every hero's death overlay. Whichever
                            // of it and the hit sprite reaches its last frame first ends phase 2.
                            if (deathSprite != null) {
                                if (deathSprite.getFrame() == deathSprite.getFrameCount() - 1) {
                                    heroActionPhase = 3;
                                }
                                deathSprite.update();
                            }

                            if (hitSprite.getFrame() == hitSprite.getFrameCount() - 1) {
                                heroActionPhase = 3;
                                hitSprite.update();
                            } else {
                                hitSprite.update();
                            }

                        }
                        break;
                    case 3:
                        actionWaitTimer++;
                        // The enemy's animation must finish first. After that, at least 10 frames
                        // must pass before the enemy is removed and the turn moves on.
                        if (enemy.animation.getFrame() == enemy.animation.getFrameCount() - 1) {
                            if (isAllUnitsDead() == true) {
                                GameScreen.screenState = 32;
                                // Screen state 32 also clears phase2. The wait below is skipped,
                                // so the enemy stays unmarked.
                                phase2 = 0;
                            } else {
                                if (actionWaitTimer >= 10) {
                                    ((Enemy) enemies.elementAt((int) (selectedEnemyIndex))).removed = true;
                                    ((Enemy) enemies.elementAt((int) (selectedEnemyIndex))).effect = null;

                                    attackSprite = null;
                                    damageText = "";
                                    damageTexts[0] = "";
                                    damageTexts[1] = "";
                                    damageTexts[2] = "";
                                    actionResult = null;
                                    // Same hand-off as in updateAndDrawBattle. The next acting
                                    // unit is picked, then a new target is selected or the
                                    // encounter ends.
                                    pickRandomUnit(1);
                                    if (hasNoActiveTargets(2) == true) {
                                        phase = 3;
                                        activeUnitsExist = false;
                                        encounterIndex = 0;
                                        clearSelectionFlags(2);
                                    } else {
                                        selectFirstAvailable(2);
                                        beginEncounter();
                                    }
                                    if (((Hero) heroes.elementAt((int) (selectedHeroIndex))).stats.health <= 0) {
                                        selectFirstAvailable(1);
                                    }
                                    // Resetting to phase 0 last makes the next frame begin a fresh
                                    // wind-up for the newly selected pair.
                                    heroActionPhase = 0;
                                    actionWaitTimer = 0;
                                    attackSprite = null;
                                }
                            }
                        } else {
                            enemy.animation.update();
                        }
                        break;
                }
            } else {
                if (enemy.animation.getSequence() != 0) {
                    enemy.animation.setSequence((byte) 0);
                }
                enemy.animation.draw(Draw.canvasGraphics, x2, y2);
                enemy.animation.update();
            }
        }
        if (arrowSprite != null) {
            int sx = enemyPositions[selectedEnemyIndex][0];
            int sy = enemyPositions[selectedEnemyIndex][1];
            arrowSprite.draw(Draw.canvasGraphics, sx + (cursorOffsets[selectedEnemyIndex][0]) / 4, sy - cursorOffsets[selectedEnemyIndex][1] - 5);
            arrowSprite.update();
        }
    }
}
