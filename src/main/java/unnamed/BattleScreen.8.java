package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;

import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Battle scene: draws the enemy and hero lines, plays the active hero's attack
 * animation and applies its results, and builds the reward summary.
 */
public final class BattleScreen {

    /**
     * Static, so this value is shared by every BattleScreen.
     */
    private static int currentPhase = 0;
    private boolean finished = false;
    private int finishedPhase = 1;
    private GameScreen animator;
    private int actionIndex = 0;
    private Image backgroundImage2 = null;
    private Image shadowImage = null;
    private Image dialogTop = null;
    private Image barImage = null;
    private Image attackImage;
    private Image arrowImage;
    private Image blood01Image;
    private Image arrowImage2;
    private Image arrowImage3;

    // Sprites
    private Sprite deathSprite = null;
    private Sprite hitSprite = null;
    private Sprite attackSprite = null;

    // Entities
    private Vector enemies = new Vector();
    private Vector heroes = new Vector();

    // [x, y] positions for up to 3 entities
    private static int[][] heroPositions = {{175, 245}, {155, 185}, {175, 120}};
    private static int[][] enemyPositions = {{35, 185}, {15, 245}, {15, 120}};
    private int[][] cursorOffsets = null;

    // Encounter entry removed once every enemy is down
    private Actor currentState = null;

    // Battle text
    private String battleText;

    // Turn tracking
    private int currentIndex; // hero turn index
    /**
     * Index into enemies of the enemy being attacked; in targetMode 0 every result goes to this
     * entry.
     */
    private int targetIndex; // enemy turn index
    private boolean attacking;
    /**
     * x of the moving skill effect; 0 means it has not been placed.
     */
    private int offsetX;
    /**
     * Horizontal shift added to both lines while attacking; phase 3 resets it to 0.
     */
    private int offsetX2;

    // Animation counters
    private int frameCounter2;

    // Battle result
    private int[] lastResult;

    // Damage display
    private String damageText;
    /**
     * One text per enemy index; the empty string means nothing to show.
     */
    private String[] damageTexts;

    // Battle phase sub-state
    private int phase;
    /**
     * 0 is the slide-out, 1 runs the effect; it returns to 0 when the damage is applied.
     */
    private int animStep;
    private int unusedTimer;

    /**
     * Draws both sides of the battle. targetMode 0 hits the current target only,
     * 1 hits every enemy.
     */
    private void updateBattle(int targetMode, int unused1, int unused2, boolean isSkillAttack) {
        // phase runs 0 for the wind-up, 1 for the attack effect and damage, 2 for the result
        // display and 3 for the wrap-up. Each call advances every animation by one frame.
        int enemyCount = enemies.size();

        // ---- Enemy rendering ----
        for (int slot = 0; slot < enemyCount; ++slot) {
            Enemy enemy;
            int x;
            int y;
            int activeSlot;
            // With three enemies, slot 0 draws index 2, slot 1 draws index 0 and slot 2 draws
            // index 1, each at its own position entry, so later slots paint over earlier ones.
            // activeSlot is the slot that holds targetIndex: target 0 is in slot 1, 1 in slot 2
            // and 2 in slot 0.
            if (enemyCount == 3) {
                if (slot == 0) {
                    enemy = (Enemy)enemies.elementAt(2);
                    x = enemyPositions[2][0];
                    y = enemyPositions[2][1];
                } else if (slot == 1) {
                    enemy = (Enemy)enemies.elementAt(0);
                    x = enemyPositions[0][0];
                    y = enemyPositions[0][1];
                } else {
                    enemy = (Enemy)enemies.elementAt(1);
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
                enemy = (Enemy)enemies.elementAt(slot);
                x = enemyPositions[slot][0];
                y = enemyPositions[slot][1];
                activeSlot = targetIndex;
            }

            // Enemies at 0 health or below are skipped here; any death drawing happens in phase 2.
            if (enemy.health > 0) {
                if (targetMode == 1) {
                    if (slot == activeSlot) {
                        // A finished action 2 falls back to action 0. In targetMode 1 only the
                        // enemy in the active slot may finish it; every other enemy is reset at
                        // once.
                        if (enemy.animator.getAction() == 2 && enemy.animator.getFrame() == enemy.animator.getFrameCount() - 1) {
                            enemy.animator.setAction((byte)0);
                        }
                    } else if (enemy.animator.getAction() != 0) {
                        enemy.animator.setAction((byte)0);
                    }
                } else if (enemy.animator.getAction() == 2 && enemy.animator.getFrame() == enemy.animator.getFrameCount() - 1) {
                    enemy.animator.setAction((byte)0);
                }

                // offsetX2 shifts the whole enemy line together with the heroes. During an attack
                // it slides to -240 and back.
                enemy.animator.paint(Draw.canvasGraphics, x + offsetX2, y);
                enemy.animator.nextFrame();
            }
        }

        // ---- Hero rendering ----
        int heroCount = heroes.size();
        for (int slot = 0; slot < heroCount; ++slot) {
            Hero hero;
            int x;
            int y;
            int activeSlot;
            // The slot order matches the enemies, but index 2 stands at position 2, index 0 at
            // position 1 and index 1 at position 0. The activeSlot mapping from currentIndex
            // matches the enemy one, so the active slot always holds the hero at currentIndex.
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
                // With fewer than three heroes, the selected one takes the middle position.
                // Otherwise index 1 goes to position 0 and any other index goes to position 2.
                if (hero.selected) {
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

            // A downed hero is held on the second-to-last action, whatever phase is running.
            if (hero.stats.hp <= 0) {
                if (hero.sprites.getAction() != hero.sprites.getActionCount() - 2) {
                    hero.sprites.setAction((byte)(hero.sprites.getActionCount() - 2));
                }

                hero.sprites.paint(Draw.canvasGraphics, x + offsetX2, y);
                hero.sprites.nextFrame();
            } else if (slot == activeSlot) {
                // In phase 0 the hero is painted in the switch below without offsetX2; from phase
                // 1 on it moves with the line.
                if (phase != 0) {
                    hero.sprites.paint(Draw.canvasGraphics, x + offsetX2, y);
                }

                switch(phase) {
                    case 0:
                        if (hero.sprites.getAction() != 3) {
                            hero.sprites.setAction((byte)3);
                        }

                        hero.sprites.paint(Draw.canvasGraphics, x, y);
                        // On the last frame of action 3 the break skips nextFrame, so the pose
                        // holds while phase 1 starts.
                        if (hero.sprites.getFrame() == hero.sprites.getFrameCount() - 1) {
                            phase = 1;
                            break;
                        }
                        hero.sprites.nextFrame();
                        break;
                    case 1:
                        if (targetMode == 0) {
                            if (isSkillAttack) {
                                switch (animStep) {
                                    case 0:
                                        offsetX2 -= Settings.moveStep << 1;
                                        // The clamp and the equality test make the slide stop at
                                        // exactly -240 even when twice moveStep does not divide
                                        // 240. With moveStep 7 the line moves 14 per frame and is
                                        // clamped from -252 to -240.
                                        if (offsetX2 <= -240) {
                                            offsetX2 = -240;
                                        }
                                        if (offsetX2 == -240) {
                                            animStep = 1;
                                        }
                                        break;
                                    case 1:
                                        // The first frame of this step places the effect at the
                                        // hero's x.
                                        if (offsetX == 0) {
                                            offsetX = x;
                                        }
                                        // The effect only starts moving left, by moveStep per
                                        // frame, once the line is back at 0 or beyond.
                                        if (offsetX2 < 0) {
                                            offsetX2 += Settings.moveStep << 1;
                                        } else {
                                            offsetX -= Settings.moveStep;
                                            // Cost and damage land only when the effect shows its
                                            // last frame. The hero at currentIndex is the same
                                            // hero as hero here. lastResult[1] is added to health,
                                            // so it carries the signed change, and that same
                                            // number is shown.
                                            if (attackSprite.getFrame() == attackSprite.getFrameCount() - 1) {
                                                ((Hero)heroes.elementAt(currentIndex)).stats.mp -= calculateCost((Hero)heroes.elementAt(currentIndex), null);
                                                lastResult = calculateDamage(1, hero, (Enemy)enemies.elementAt(targetIndex));
                                                unusedTimer = 0;
                                                ((Enemy)enemies.elementAt(targetIndex)).health += lastResult[1];
                                                damageText = lastResult[1] + "";
                                                animStep = 0;
                                                phase = 2;
                                            }
                                        }
                                        if (offsetX == 0) {
                                            attackSprite.paint(Draw.canvasGraphics, x, y);
                                        } else {
                                            attackSprite.paint(Draw.canvasGraphics, offsetX, y);
                                        }
                                        attackSprite.nextFrame();
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                switch (animStep) {
                                    case 0:
                                        offsetX2 -= Settings.moveStep << 1;
                                        if (offsetX2 <= -240) {
                                            offsetX2 = -240;
                                        }
                                        if (offsetX2 == -240) {
                                            attackSprite.paint(Draw.canvasGraphics, x, y);
                                            // To advance, the attack sprite needs at least 11
                                            // frames. The frame is tested before nextFrame, so
                                            // frame 10 is painted before the line starts moving
                                            // back.
                                            if (attackSprite.getFrame() == 10) {
                                                offsetX2 += Settings.moveStep << 1;
                                                animStep = 1;
                                            }
                                            attackSprite.nextFrame();
                                        }
                                        break;
                                    case 1:
                                        if (offsetX2 < 0) {
                                            // The line comes back at half the outbound speed and
                                            // is clamped at 0. Until then the effect is drawn 240
                                            // right of the hero and moves with the line; after
                                            // that it sits at the target enemy's x.
                                            offsetX2 += Settings.moveStep;
                                            if (offsetX2 >= 0) {
                                                offsetX2 = 0;
                                            }
                                            attackSprite.paint(Draw.canvasGraphics, x + 240 + offsetX2, y);
                                        } else {
                                            int targetX = enemyPositions[targetIndex][0];
                                            attackSprite.paint(Draw.canvasGraphics, targetX, y);
                                        }
                                        attackSprite.nextFrame();
                                        if (attackSprite.getFrame() == attackSprite.getFrameCount() - 1) {
                                            ((Hero)heroes.elementAt(currentIndex)).stats.mp -= calculateCost((Hero)heroes.elementAt(currentIndex), null);
                                            lastResult = calculateDamage(1, hero, (Enemy)enemies.elementAt(targetIndex));
                                            unusedTimer = 0;
                                            ((Enemy)enemies.elementAt(targetIndex)).health += lastResult[1];
                                            damageText = lastResult[1] + "";
                                            animStep = 0;
                                            phase = 2;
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
                                if (frameCounter2 % 2 != 0) {
                                    Draw.fillRect(0, 32, 240, 226);
                                }
                            }
                            // The all-enemies effect is drawn at the height of enemy position 0
                            // for every target.
                            int drawY = enemyPositions[0][1];
                            if (isSkillAttack) {
                                switch (animStep) {
                                    case 0:
                                        offsetX2 -= Settings.moveStep << 1;
                                        if (offsetX2 <= -240) {
                                            offsetX2 = -240;
                                        }
                                        if (offsetX2 == -240) {
                                            animStep = 1;
                                        }
                                        break;
                                    case 1:
                                        if (offsetX2 < 0) {
                                            if (offsetX == 0) {
                                                offsetX = x;
                                            }
                                            offsetX2 += Settings.moveStep << 1;
                                            if (offsetX2 > 0) {
                                                offsetX2 = 0;
                                            }
                                        } else {
                                            offsetX -= Settings.moveStep;
                                            // Zero means the effect has no position yet and would
                                            // repaint at the hero's x. A position that reaches
                                            // exactly 0 is nudged to -1 so the effect keeps moving
                                            // left.
                                            if (offsetX == 0) {
                                                offsetX = -1;
                                            }
                                            if (attackSprite.getFrame() == attackSprite.getFrameCount() - 1) {
                                                ((Hero)heroes.elementAt(currentIndex)).stats.mp -= calculateCost((Hero)heroes.elementAt(currentIndex), null);
                                                for (int e = 0; e < enemies.size(); e++) {
                                                    // Enemies that were already down are marked -1, and
                                                    // enemies killed by this hit are clamped to exactly
                                                    // 0. Phase 2 draws the death sprite only for health
                                                    // 0 and draws nothing for -1.
                                                    if (((Enemy)enemies.elementAt(e)).health <= 0) {
                                                        ((Enemy)enemies.elementAt(e)).health = -1;
                                                    } else {
                                                        lastResult = calculateDamage(1, hero, (Enemy)enemies.elementAt(e));
                                                        ((Enemy)enemies.elementAt(e)).health += lastResult[1];
                                                        if (((Enemy)enemies.elementAt(e)).health <= 0) {
                                                            ((Enemy)enemies.elementAt(e)).health = 0;
                                                        }
                                                        // Codes -1 and 2 store fixed marker strings, which
                                                        // phase 2 matches to pick the blood_02 cell. Any
                                                        // other code stores the number.
                                                        if (lastResult[0] == -1) {
                                                            damageTexts[e] = "\u95ea\u907f";
                                                        } else if (lastResult[0] == 2) {
                                                            damageTexts[e] = "\u66b4\u51fb";
                                                        } else {
                                                            damageTexts[e] = lastResult[1] + "";
                                                        }
                                                    }
                                                }
                                                unusedTimer = 0;
                                                animStep = 0;
                                                phase = 2;
                                            }
                                        }
                                        if (offsetX == 0) {
                                            attackSprite.paint(Draw.canvasGraphics, x, drawY);
                                        } else {
                                            attackSprite.paint(Draw.canvasGraphics, offsetX, drawY);
                                        }
                                        attackSprite.nextFrame();
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                switch (animStep) {
                                    case 0:
                                        offsetX2 -= Settings.moveStep << 1;
                                        if (offsetX2 <= -240) {
                                            offsetX2 = -240;
                                        }
                                        if (offsetX2 == -240) {
                                            attackSprite.paint(Draw.canvasGraphics, x, drawY);
                                            if (attackSprite.getFrame() == 10) {
                                                offsetX2 += Settings.moveStep << 1;
                                                animStep = 1;
                                            }
                                            attackSprite.nextFrame();
                                        }
                                        break;
                                    case 1:
                                        if (offsetX2 < 0) {
                                            offsetX2 += Settings.moveStep;
                                            if (offsetX2 >= 0) {
                                                offsetX2 = 0;
                                            }
                                            attackSprite.paint(Draw.canvasGraphics, x + 240 + offsetX2, drawY);
                                        } else {
                                            // The non-skill all-enemies effect lands at the x of
                                            // enemy position 1.
                                            int targetX = enemyPositions[1][0];
                                            attackSprite.paint(Draw.canvasGraphics, targetX, drawY);
                                        }
                                        attackSprite.nextFrame();
                                        if (attackSprite.getFrame() == attackSprite.getFrameCount() - 1) {
                                            ((Hero)heroes.elementAt(currentIndex)).stats.mp -= calculateCost((Hero)heroes.elementAt(currentIndex), null);
                                            for (int e = 0; e < enemies.size(); e++) {
                                                if (((Enemy)enemies.elementAt(e)).health <= 0) {
                                                    ((Enemy)enemies.elementAt(e)).health = -1;
                                                } else {
                                                    lastResult = calculateDamage(1, hero, (Enemy)enemies.elementAt(e));
                                                    ((Enemy)enemies.elementAt(e)).health += lastResult[1];
                                                    if (((Enemy)enemies.elementAt(e)).health <= 0) {
                                                        ((Enemy)enemies.elementAt(e)).health = 0;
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
                                            unusedTimer = 0;
                                            animStep = 0;
                                            phase = 2;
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
                                // and 1 of blood_02. Other codes draw nothing. cursorOffsets must
                                // have an entry for targetIndex.
                                if (lastResult[0] == 0) {
                                    if (blood01Image == null) {
                                        blood01Image = Draw.loadCachedImage("/ui/blood_01.png");
                                    }
                                    Draw.drawDigits(blood01Image, enemyPositions[targetIndex][0], enemyPositions[targetIndex][1] - cursorOffsets[targetIndex][1] - 20, damageText);
                                } else if (lastResult[0] == -1) {
                                    if (arrowImage2 == null) {
                                        arrowImage2 = Draw.loadCachedImage("/ui/blood_02.png");
                                    }

                                    Draw.drawImageCell(arrowImage2, enemyPositions[targetIndex][0], enemyPositions[targetIndex][1] - cursorOffsets[targetIndex][1] - 20, 2, 1, 0, 0);
                                } else if (lastResult[0] == 2) {
                                    if (arrowImage2 == null) {
                                        arrowImage2 = Draw.loadCachedImage("/ui/blood_02.png");
                                    }

                                    Draw.drawImageCell(arrowImage2, enemyPositions[targetIndex][0], enemyPositions[targetIndex][1] - cursorOffsets[targetIndex][1] - 20, 2, 1, 1, 0);
                                }
                            }

                            if (((Enemy)enemies.elementAt(targetIndex)).health <= 0) {
                                if (deathSprite == null) {
                                    deathSprite = new Sprite("/sprite/die.sprite", "/map/die.png");
                                }

                                deathSprite.paint(Draw.canvasGraphics, enemyPositions[targetIndex][0], enemyPositions[targetIndex][1]);
                                // nextFrame runs on both branches, so the sprite also steps past
                                // its last frame once the phase ends.
                                if (deathSprite.getFrame() == deathSprite.getFrameCount() - 1) {
                                    phase = 3;
                                    deathSprite.nextFrame();
                                } else {
                                    deathSprite.nextFrame();
                                }
                            } else {
                                if (((Enemy)enemies.elementAt(targetIndex)).animator.getAction() != 2) {
                                    ((Enemy)enemies.elementAt(targetIndex)).animator.setAction((byte)2);
                                }

                                // hitSprite is never created in this method, so it must exist
                                // before phase 2 runs.
                                if (hitSprite.getAction() != 1) {
                                    hitSprite.setAction((byte)1);
                                }

                                hitSprite.paint(Draw.canvasGraphics, enemyPositions[targetIndex][0], enemyPositions[targetIndex][1] - cursorOffsets[targetIndex][1]);
                                if (hitSprite.getFrame() == hitSprite.getFrameCount() - 1) {
                                    phase = 3;
                                }

                                hitSprite.nextFrame();
                            }
                        }
                        if (targetMode == 1) {
                            int count = enemies.size();
                            for (int e = 0; e < count; e++) {
                                Enemy enemy = (Enemy)enemies.elementAt(e);
                                // Entries must be non-null; the empty string means there is
                                // nothing to draw for that enemy.
                                if (!damageTexts[e].equals("")) {
                                    if (damageTexts[e].equals("\u95ea\u907f")) {
                                        if (arrowImage2 == null) {
                                            arrowImage2 = Draw.loadCachedImage("/ui/blood_02.png");
                                        }
                                        Draw.drawImageCell(arrowImage2, enemyPositions[e][0], enemyPositions[e][1] - cursorOffsets[e][1] - 20, 2, 1, 0, 0);
                                    } else if (damageTexts[e].equals("\u66b4\u51fb")) {
                                        if (arrowImage2 == null) {
                                            arrowImage2 = Draw.loadCachedImage("/ui/blood_02.png");
                                        }
                                        Draw.drawImageCell(arrowImage2, enemyPositions[e][0], enemyPositions[e][1] - cursorOffsets[e][1] - 20, 2, 1, 1, 0);
                                    } else {
                                        if (blood01Image == null) {
                                            blood01Image = Draw.loadCachedImage("/ui/blood_01.png");
                                        }
                                        Draw.drawDigits(blood01Image, enemyPositions[e][0], enemyPositions[e][1] - cursorOffsets[e][1] - 20, damageTexts[e]);
                                    }
                                }
                                // Only enemies killed by this hit have health exactly 0; those
                                // marked -1 get no drawing at all.
                                if (enemy.health == 0) {
                                    if (deathSprite == null) {
                                        deathSprite = new Sprite("/sprite/die.sprite", "/map/die.png");
                                    }
                                    deathSprite.paint(Draw.canvasGraphics, enemyPositions[e][0], enemyPositions[e][1]);
                                } else if (enemy.health > 0) {
                                    if (((Enemy)enemies.elementAt(e)).animator.getAction() != 2) {
                                        ((Enemy)enemies.elementAt(e)).animator.setAction((byte)2);
                                    }
                                    if (hitSprite.getAction() != 1) {
                                        hitSprite.setAction((byte)1);
                                    }
                                    hitSprite.paint(Draw.canvasGraphics, enemyPositions[e][0], enemyPositions[e][1]);
                                }
                            }
                            // One death sprite and one hit sprite are shared by all enemies and
                            // step once per screen frame, not once per enemy. The phase ends when
                            // either sprite reaches its last frame. A death sprite kept from an
                            // earlier death also counts.
                            if (deathSprite != null) {
                                if (deathSprite.getFrame() == deathSprite.getFrameCount() - 1) {
                                    phase = 3;
                                }
                                deathSprite.nextFrame();
                            }
                            if (hitSprite.getFrame() == hitSprite.getFrameCount() - 1) {
                                phase = 3;
                                hitSprite.nextFrame();
                            } else {
                                hitSprite.nextFrame();
                            }
                        }
                        break;
                    case 3:
                        ((Hero)heroes.elementAt(currentIndex)).hasActed = true;
                        ((Hero)heroes.elementAt(currentIndex)).inventory = null;
                        damageText = "";
                        // damageTexts must hold at least three entries.
                        damageTexts[0] = "";
                        damageTexts[1] = "";
                        damageTexts[2] = "";
                        lastResult = null;
                        // attackSprite is cleared here, so it must be set again before the next
                        // attack.
                        attackSprite = null;

                        if (isAllHeroesDead()) {
                            battleText = buildRewardText();
                            currentPhase = 11;
                            clearSelectionFlags(1);
                        } else {
                            hero.sprites.switchAction((byte)0);
                            if (hasNoActiveTargets(1)) {
                                finishedPhase = 0;
                                attacking = true;
                                beginEncounter();
                                clearSelectionFlags(1);
                                selectFirstAvailable(1);
                            } else {
                                selectFirstAvailable(1);
                                currentPhase = 3;
                                actionIndex = 0;
                            }

                            if (((Enemy)enemies.elementAt(targetIndex)).health <= 0) {
                                selectFirstAvailable(2);
                            }

                            // offsetX returns to 0 because 0 marks an unplaced effect. Resetting
                            // phase to 0 restarts the wind-up for the next hero.
                            offsetX = 0;
                            offsetX2 = 0;
                            phase = 0;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                if (hero.sprites.getAction() != 0) {
                    hero.sprites.setAction((byte)0);
                }

                hero.sprites.paint(Draw.canvasGraphics, x + offsetX2, y);
                hero.sprites.nextFrame();
            }
        }
    }

    // ========== Reward & Battle End ==========

    /**
     * Rolls the item drops of every enemy, adds them to the inventory, shares the
     * experience among the heroes, adds the gold and returns the reward text.
     */
    private String buildRewardText() {
        StringBuffer buf = new StringBuffer();
        buf.append("\u83b7\u5f97\u5956\u52b1" + "\n");
        int totalExp = 0;
        int totalGold = 0;
        Vector allItem1 = new Vector();
        Vector allItem3 = new Vector();
        Vector allItem2 = new Vector();
        for (int i = 0; i < enemies.size(); i++) {
            Enemy enemy = (Enemy) enemies.elementAt(i);
            totalExp += enemy.experience;
            totalGold += enemy.gold;
            int dropChance = enemy.dropChance;
            // A single roll per enemy decides all three drop slots together, and the comparison is
            // inclusive. A slot value of -1 means no item.
            int rolled = Draw.randomInt(100);
            if (rolled <= dropChance) {
                Item2 drop = null;
                if (enemy.dropItem1 != -1) {
                    drop = new Item2(enemy.dropItem1, 0);
                }
                if (drop != null) {
                    allItem1.addElement(drop);
                    // Each drop is added to the inventory with count 1 right away; the merging
                    // below changes only the text.
                    Inventory.getInstance().addItem(drop.id, drop.itemIndex, 1);
                }
                Item2 drop2 = null;
                if (enemy.dropItem2 != -1) {
                    drop2 = new Item2(enemy.dropItem2, 2);
                }
                if (drop2 != null) {
                    allItem3.addElement(drop2);
                    Inventory.getInstance().addItem(drop2.id, drop2.itemIndex, 1);
                }
                Item2 drop3 = null;
                if (enemy.dropItem3 != -1) {
                    drop3 = new Item2(enemy.dropItem3, 1);
                }
                if (drop3 != null) {
                    allItem2.addElement(drop3);
                    Inventory.getInstance().addItem(drop3.id, drop3.itemIndex, 1);
                }
            }
        }
        // Twice the total experience is split evenly with integer division, so the remainder is
        // lost. For example, 50 experience among 3 heroes gives 33 each out of 100. Every hero in
        // the list gets a share, and an empty list throws ArithmeticException.
        int expPerHero = totalExp * 2 / heroes.size();
        for (int i = 0; i < heroes.size(); i++) {
            Hero hero = (Hero) heroes.elementAt(i);
            hero.stats.exp += expPerHero;
        }
        ZhouYuMID.game.world.player.gold += totalGold;
        // Later items with the same itemIndex are merged into this item's count, then the item is
        // printed and removed. Because of i--, i stays at 0, so the list is consumed from the
        // front and ends empty. The lists print kind 0, then kind 2, then kind 1.
        for (int i = 0; i < allItem1.size(); i++) {
            Item2 item = (Item2) allItem1.elementAt(i);
            for (int j = i + 1; j < allItem1.size(); j++) {
                Item2 other = (Item2) allItem1.elementAt(j);
                if (item.itemIndex == other.itemIndex) {
                    item.count += other.count;
                    allItem1.removeElementAt(j);
                    j--;
                }
            }
            buf.append(item.getName() + " +" + item.count + "\n");
            allItem1.removeElementAt(i);
            i--;
        }
        for (int i = 0; i < allItem3.size(); i++) {
            Item2 item = (Item2) allItem3.elementAt(i);
            for (int j = i + 1; j < allItem3.size(); j++) {
                Item2 other = (Item2) allItem3.elementAt(j);
                if (item.itemIndex == other.itemIndex) {
                    item.count += other.count;
                    allItem3.removeElementAt(j);
                    j--;
                }
            }
            buf.append(item.getName() + " +" + item.count + "\n");
            allItem3.removeElementAt(i);
            i--;
        }
        for (int i = 0; i < allItem2.size(); i++) {
            Item2 item = (Item2) allItem2.elementAt(i);
            for (int j = i + 1; j < allItem2.size(); j++) {
                Item2 other = (Item2) allItem2.elementAt(j);
                if (item.itemIndex == other.itemIndex) {
                    item.count += other.count;
                    allItem2.removeElementAt(j);
                    j--;
                }
            }
            buf.append(item.getName() + " +" + item.count + "\n");
            allItem2.removeElementAt(i);
            i--;
        }
        // The experience shown is the doubled total, not the per-hero share.
        buf.append("\u7ecf\u9a8c:  " + (totalExp * 2) + "\n");
        buf.append("\u91d1\u94b1:  " + totalGold + "\n");
        return buf.toString();
    }

    /**
     * If every enemy is down, removes the encounter entry from the game screen.
     * Always returns false.
     */
    public final boolean checkBattleEnd() {
        // An empty enemy list counts as all down.
        boolean allDead = true;
        int count = enemies.size();
        for (int index = 0; index < count; ++index) {
            Enemy enemy;
            if ((enemy = (Enemy)enemies.elementAt(index)).health > 0) {
                allDead = false;
                break;
            }
        }
        // Nothing is removed when currentState is null.
        if (allDead && currentState != null) {
            GameScreen.removeEntry(currentState.id);
        }

        return false;
    }

}
