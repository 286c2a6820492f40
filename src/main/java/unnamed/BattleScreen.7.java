package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Battle rendering and turn flow for up to three heroes against up to three enemies at fixed
 * screen spots.
 */
public final class BattleScreen
{
    private static int phase = 0;
    private boolean finished = false;
    private int phase2 = 1;
    private Sprite animator;
    private int actionIndex = 0;
    private Image backgroundImage2 = null;
    private Image shadowImage = null;
    private Image arrowImage;
    private Image blood01Image;
    private Image arrowImage2;

    private AnimatedSprite deathSprite = null;
    private AnimatedSprite hitSprite = null;
    private AnimatedSprite attackSprite = null;
    
    private Vector enemies = new Vector();
    private Vector heroes = new Vector();
    
    private static int[][] heroPositions = {{175, 245}, {155, 185}, {175, 120}};
    private static int[][] enemyPositions = {{35, 185}, {15, 245}, {15, 120}};

    private int[][] cursorOffsets = null;
    private String battleText;

    private int currentIndex;
    private int targetIndex;
    private boolean attacking;
    
    private int frameCounter2;
    
    private int[] lastResult;
    private String damageText;
    private String[] damageTexts;

    private int attackPhase;
    private int attackTick;

    /**
     * Draws one frame of the battle and advances its animations. Enemies are drawn first, so
     * effects drawn in the hero pass appear on top of them. Mode 0 hits the single enemy at
     * targetIndex; mode 1 hits every living enemy.
     */
    private void updateBattle(int mode, int x, int y)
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
            
            // With three enemies they are drawn in index order 2, 0, 1, so by rising y (120, 185,
            // 245) and lower units overlap the ones above. The loop counter no longer equals the
            // enemy index, so targetIndex is remapped: 0 to 1, 1 to 2, 2 to 0.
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
            
            // Dead enemies are not drawn here; their death animation is drawn by the hero's attack
            // phases.
            if (enemy.health > 0)
            {
                // In mode 1 only the enemy in the target slot may finish a state-2 animation;
                // every other living enemy is forced back to state 0 each frame. Otherwise state 2
                // is held until its last frame.
                if (mode == 1)
                {
                    if (i == slot)
                    {
                        if (enemy.animator.getState() == 2 && enemy.animator.getFrame() == enemy.animator.getFrameCount() - 1)
                            enemy.animator.setState((byte)0);
                    }
                    else if (enemy.animator.getState() != 0)
                    {
                        enemy.animator.setState((byte)0);
                    }
                }
                else if (enemy.animator.getState() == 2 && enemy.animator.getFrame() == enemy.animator.getFrameCount() - 1)
                {
                    enemy.animator.setState((byte)0);
                }

                enemy.animator.draw(Draw.canvasGraphics, posX, posY);
                enemy.animator.advance();
            }
        }

        int a = 0;
        int m = heroes.size();
        
        // Hero row; the acting hero runs through the attack phases
        for (int i = 0; i < m; i++)
        {
            int b = 0;
            Hero hero = null;
            int holder = 0;
            int posX;
            int posY;
            int slot;
            
            // With three heroes the draw order is hero 2, 0, 1 at y 120, 185, 245. Hero 0 sits at
            // heroPositions[1] and hero 1 at heroPositions[0], so positions are not indexed by
            // hero. currentIndex is remapped to the loop counter the same way as the enemy
            // targets.
            if (m == 3)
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
                // With fewer than three heroes the selected one always takes the middle spot; the
                // others go to the top or bottom spot by index.
                if (hero.selected)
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
            
            if (hero.stats.currentHealth <= 0)
            {
                // A fallen hero is held in the second-to-last state and never enters the attack
                // phases.
                if (hero.equipment.getState() != hero.equipment.getStateCount() - 2)
                    hero.equipment.setState((byte)(hero.equipment.getStateCount() - 2));
                    
                hero.equipment.draw(Draw.canvasGraphics, posX, posY);
                hero.equipment.advance();
                continue;
            }
            
            if (i == slot)
            {
                // Case 0 draws after it sets state 2, so it is left out here to avoid drawing
                // twice.
                if (attackPhase != 0)
                    hero.equipment.draw(Draw.canvasGraphics, posX, posY);
                    
                switch (attackPhase)
                {
                    case 0:
                        if (hero.equipment.getState() != 2)
                            hero.equipment.setState((byte)2);
                            
                        hero.equipment.draw(Draw.canvasGraphics, posX, posY);
                        // The last frame of the windup is drawn but not advanced; `continue` moves
                        // on to the next hero.
                        if (hero.equipment.getFrame() == hero.equipment.getFrameCount() - 1)
                        {
                            attackPhase = 1;
                            continue;
                        }
                        
                        hero.equipment.advance();
                        break;
                        
                    case 1:
                        if (mode == 0)
                        {
                            // Effects use enemyPositions[targetIndex] directly; enemy k is always
                            // drawn at enemyPositions[k].
                            b = enemyPositions[targetIndex][0];
                            a = enemyPositions[targetIndex][1];
                            attackSprite.draw(Draw.canvasGraphics, b, a);
                            if (attackSprite.getFrame() == attackSprite.getFrameCount() - 1)
                            {
                                attackPhase = 2;
                                attackSprite.advance();
                                ((Hero)heroes.elementAt(currentIndex)).stats.pendingDamage -= computeDamage((Hero)heroes.elementAt(currentIndex), null);
                                
                                lastResult = rollAttack(1, hero, (Unit)enemies.elementAt(targetIndex));
                                attackTick = 0;
                                ((Unit)enemies.elementAt(targetIndex)).health += lastResult[1];
                                damageText = lastResult[1] + "";
                            }
                            else
                            {
                                attackSprite.advance();
                            }
                            
                            // The flinch and hit overlay run only in the effect's last five
                            // frames. With 10 frames, that is frames 5 to 9.
                            if (attackSprite.getFrame() > attackSprite.getFrameCount() - 6)
                            {
                                if (((Unit)enemies.elementAt(targetIndex)).animator.getState() != 2)
                                    ((Unit)enemies.elementAt(targetIndex)).animator.setState((byte)2);
                                
                                // The overlay is moved by half of the unit's cursor offset. With
                                // offsets {40, 60} it is drawn 20 right and 30 up.
                                hitSprite.draw(Draw.canvasGraphics, enemyPositions[targetIndex][0] + cursorOffsets[targetIndex][0] / 2, enemyPositions[targetIndex][1] - cursorOffsets[targetIndex][1] / 2);
                                hitSprite.advance();
                            }
                        }
                        
                        if (mode == 1)
                        {
                            // After the effect's halfway point the colour is set to white on odd
                            // frameCounter2 values, giving a flash.
                            if (attackSprite.getFrame() > attackSprite.getFrameCount() / 2)
                                if (frameCounter2 % 2 != 0)
                                    Draw.setColor(16777215);
                            
                            b = 0;
                            a = enemies.size();
                            
                            for (; b < a; b++)
                            {
                                Unit enemy;
                                if ((enemy = (Unit)enemies.elementAt(b)).health <= 0)
                                {
                                    continue;
                                }
                                
                                int tmpX = enemyPositions[b][0];
                                int tmpY = enemyPositions[b][1];
                                attackSprite.draw(Draw.canvasGraphics, tmpX, tmpY);
                                if (attackSprite.getFrame() > attackSprite.getFrameCount() - 6)
                                {
                                    if (((Unit)enemies.elementAt(b)).animator.getState() != 2)
                                        ((Unit)enemies.elementAt(b)).animator.setState((byte)2);
                                    
                                    hitSprite.draw(Draw.canvasGraphics, tmpX + cursorOffsets[b][0] / 2, tmpY - cursorOffsets[b][1] / 2);
                                }
                            }
                            
                            if (attackSprite.getFrame() == attackSprite.getFrameCount() - 1)
                            {
                                attackPhase = 2;
                                attackSprite.advance();
                                ((Hero)heroes.elementAt(currentIndex)).stats.pendingDamage -= computeDamage((Hero)heroes.elementAt(currentIndex), null);
                                
                                for (b = 0; b < enemies.size(); b++)
                                {
                                    if (((Unit)enemies.elementAt(b)).health <= 0)
                                    {
                                        ((Unit)enemies.elementAt(b)).health = -1;
                                        continue;
                                    }
                                    
                                    lastResult = rollAttack(1, hero, (Unit)enemies.elementAt(b));
                                    ((Unit)enemies.elementAt(b)).health += lastResult[1];
                                    if (((Unit)enemies.elementAt(b)).health <= 0)
                                        ((Unit)enemies.elementAt(b)).health = 0;
                                    
                                    // The label strings double as tags: case 2 compares them by
                                    // value to pick an image, and any other text is drawn as a
                                    // number. Changing a label here means changing the matching
                                    // equals in case 2.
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
                                attackTick = 0;
                            }
                            else
                            {
                                attackSprite.advance();
                            }
                            
                            if (attackSprite.getFrame() > attackSprite.getFrameCount() - 6)
                            {
                                hitSprite.advance();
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
                                    // Images and the death sprite load on first use and stay
                                    // cached in their fields.
                                    if (blood01Image == null)
                                        blood01Image = Draw.loadCachedImage("/ui/blood_01.png");
                                    
                                    Draw.drawDigits(blood01Image, enemyPositions[targetIndex][0], enemyPositions[targetIndex][1] - cursorOffsets[targetIndex][1] - 20, damageText);
                                }
                                else if (lastResult[0] == -1)
                                {
                                    if (arrowImage2 == null)
                                        arrowImage2 = Draw.loadCachedImage("/ui/blood_02.png");
                                    
                                    Draw.drawImageCell(arrowImage2, enemyPositions[targetIndex][0], enemyPositions[targetIndex][1] - cursorOffsets[targetIndex][1] - 20, 2, 1, 0, 0);
                                }
                                else if (lastResult[0] == 2)
                                {
                                    if (arrowImage2 == null)
                                        arrowImage2 = Draw.loadCachedImage("/ui/blood_02.png");
                                    
                                    Draw.drawImageCell(arrowImage2, enemyPositions[targetIndex][0], enemyPositions[targetIndex][1] - cursorOffsets[targetIndex][1] - 20, 2, 1, 1, 0);
                                }
                            }
                            if (((Unit)enemies.elementAt(targetIndex)).health <= 0)
                            {
                                if (deathSprite == null)
                                    deathSprite = new AnimatedSprite("/sprite/die.sprite", "/map/die.png");
                                
                                deathSprite.draw(Draw.canvasGraphics, enemyPositions[targetIndex][0], enemyPositions[targetIndex][1]);
                                // Killing blow: the death sprite plays to its last frame and then
                                // ends the phase. A survivor plays hitSprite state 1 instead.
                                if (deathSprite.getFrame() == deathSprite.getFrameCount() - 1)
                                {
                                    attackPhase = 3;
                                    deathSprite.advance();
                                }
                                else
                                {
                                    deathSprite.advance();
                                }
                            }
                            else
                            {
                                if (hitSprite.getState() != 1)
                                    hitSprite.setState((byte)1);
                                
                                hitSprite.draw(Draw.canvasGraphics, enemyPositions[targetIndex][0], enemyPositions[targetIndex][1]);
                                if (hitSprite.getFrame() == hitSprite.getFrameCount() - 1)
                                {
                                    attackPhase = 3;
                                }
                                hitSprite.advance();
                            }
                        }
                        
                        if (mode == 1)
                        {
                            b = 0;
                            int c = enemies.size();
                            
                            for (; b < c; b++)
                            {
                                Unit enemy = (Unit)enemies.elementAt(b);
                                // Every entry must be non-null. Enemies skipped at the last frame
                                // keep the "" set in case 3, which draws no label.
                                if (!damageTexts[b].equals(""))
                                {
                                    if (damageTexts[b].equals("闪避"))
                                    {
                                        if (arrowImage2 == null)
                                            arrowImage2 = Draw.loadCachedImage("/ui/blood_02.png");
                                        
                                        Draw.drawImageCell(arrowImage2, enemyPositions[b][0], enemyPositions[b][1] - cursorOffsets[b][1] - 20, 2, 1, 0, 0);
                                    }
                                    else if (damageTexts[b].equals("暴击"))
                                    {
                                        if (arrowImage2 == null)
                                            arrowImage2 = Draw.loadCachedImage("/ui/blood_02.png");
                                        
                                        Draw.drawImageCell(arrowImage2, enemyPositions[b][0], enemyPositions[b][1] - cursorOffsets[b][1] - 20, 2, 1, 1, 0);
                                    }
                                    else
                                    {
                                        if (blood01Image == null)
                                            blood01Image = Draw.loadCachedImage("/ui/blood_01.png");
                                        
                                        Draw.drawDigits(blood01Image, enemyPositions[b][0], enemyPositions[b][1] - cursorOffsets[b][1] - 20, damageTexts[b]);
                                    }
                                }
                                
                                if (enemy.health == 0)
                                {
                                    if (deathSprite == null)
                                        deathSprite = new AnimatedSprite("/sprite/die.sprite", "/map/die.png");
                                    
                                    deathSprite.draw(Draw.canvasGraphics, enemyPositions[b][0], enemyPositions[b][1]);
                                    continue;
                                }
                                if (enemy.health > 0)
                                {
                                    if (hitSprite.getState() != 1)
                                        hitSprite.setState((byte)1);
                                    
                                    hitSprite.draw(Draw.canvasGraphics, enemyPositions[b][0], enemyPositions[b][1]);
                                    continue;
                                }
                            }
                            // Both sprites are shared by all enemies and advanced once per frame.
                            // Whichever reaches its last frame first ends the phase.
                            if (deathSprite != null)
                            {
                                if (deathSprite.getFrame() == deathSprite.getFrameCount() - 1)
                                    attackPhase = 3;
                                
                                deathSprite.advance();
                            }
                            
                            if (hitSprite.getFrame() == hitSprite.getFrameCount() - 1)
                            {
                                attackPhase = 3;
                                hitSprite.advance();
                            }
                            else
                            {
                                hitSprite.advance();
                            }
                        }
                        break;
                        
                    case 3:
                        ((Hero)heroes.elementAt(currentIndex)).equipment.reset((byte)0);
                        ((Hero)heroes.elementAt(currentIndex)).dirty = true;
                        ((Hero)heroes.elementAt(currentIndex)).bag = null;
                        
                        // attackSprite is dropped here, so it must be set again before any hero
                        // reaches phase 1. damageTexts must hold at least three entries.
                        attackSprite = null;
                        damageText = "";
                        damageTexts[0] = "";
                        damageTexts[1] = "";
                        damageTexts[2] = "";
                        lastResult = null;
                        // isAllHeroesDead true ends the turn loop with phase 11 and the reward
                        // text.
                        if (isAllHeroesDead())
                        {
                            battleText = buildRewardText();
                            phase = 11;
                            clearSelectionFlags(1);
                            break;
                        }
                        if (hasNoActiveTargets(1))
                        {
                            phase2 = 0;
                            beginEncounter();
                            attacking = true;
                            clearSelectionFlags(1);
                            selectFirstAvailable(1);
                        }
                        else
                        {
                            selectFirstAvailable(1);
                            
                            phase = 3;
                            actionIndex = 0;
                        }
                        
                        // Whichever branch ran, a target with health <= 0 (including -1) is
                        // replaced before the next attack.
                        if (((Unit)enemies.elementAt(targetIndex)).health <= 0)
                            selectFirstAvailable(2);
                        
                        // Reset last so the next actor starts with its windup.
                        attackPhase = 0;
                        break;

                    default:
                        break;
                }
                
                continue;
            }
            
            // Living heroes that are not acting are kept in idle state 0.
            if (hero.equipment.getState() != 0)
                hero.equipment.setState((byte)0);
            
            hero.equipment.draw(Draw.canvasGraphics, posX, posY);
            hero.equipment.advance();
        }
    }
}
