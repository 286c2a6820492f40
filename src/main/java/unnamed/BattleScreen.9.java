package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;

import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
    private Image backgroundImage = null;
    private Image frameImage = null;
    private Image backgroundImage2 = null;
    private Image barCap = null;
    private Image shadowImage = null;
    private Image borderImage = null;
    private Image bloodBar;
    private Image dialogTop = null;
    private Image cursorImage = null;
    private Image critImage = null;
    private Image barImage = null;
    private Image buffImage = null;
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
    private Sprite attackerEffect = null;
    private Sprite auxSprite = null;
    private Sprite gujiaSpriteEffect = null;
    private Sprite arrowSprite = null;
    private Sprite deathSprite = null;
    private Sprite hitSprite = null;
    private Sprite attackSprite = null;
    private Vector enemies = new Vector<>();
    private Vector heroes = new Vector<>();
    private Actor currentState = null;
    private int currentIndex;
    private int attackTick;

    private void reset() {
        arrowImage3 = null;
        backgroundImage = null;
        frameImage = null;
        backgroundImage2 = null;
        barCap = null;
        shadowImage = null;
        borderImage = null;
        dialogTop = null;
        cursorImage = null;
        critImage = null;
        barImage = null;
        buffImage = null;
        debuffImage = null;
        actionIconImage = null;
        attackImage = null;
        arrowImage = null;
        barImage2 = null;
        slotImage = null;
        blood01Image = null;
        arrowImage2 = null;
        selectImage = null;
        bloodBar = null;
        attackerEffect = null;
        auxSprite = null;
        gujiaSpriteEffect = null;
        arrowSprite = null;
        deathSprite = null;
        hitSprite = null;
        attackSprite = null;
        currentState = null;
        glowImage = null;
        flashImage = null;
        for (int index = 0; index < heroes.size(); index++) {
            Hero hero;
            (hero = (Hero) heroes.elementAt(index)).equipment = null;
        }
        enemies = null;
        // References are dropped first so the cache release and gc can reclaim the images.
        Draw.clearImageCache();
        System.gc();
    }

    private Vector loadFighterItems(int diff) {
        Engine.init();
        // currentIndex must be a valid index into heroes, and Engine.init runs before listing.
        return Engine.listItems(((Hero) heroes.elementAt(currentIndex)).skills, diff);
    }

    /**
     * Returns the hero's defense: baseDefense scaled by the bag's percentage plus its bonus.
     * Returns 0 for a null hero; enemy is never read.
     */
    private static int computeDamage(Hero hero, Enemy enemy) {
        int result = 0;
        if (hero != null) {
            result = hero.baseDefense * hero.bag.defenseScale() / 100 + hero.bag.defenseBonus();
        }
        return result;
    }

    /**
     * who == 1: the hero strikes the enemy; otherwise the enemy strikes the hero.
     * result[0] is 2 on a critical hit and -1 on a miss; result[1] is the negated damage.
     */
    private int[] rollAttack(int who, Hero hero, Enemy enemy) {
        int damage;
        int[] result = new int[2];
        if (who != 1) {
            damage = enemy.attack - hero.stats.defense;
            if (enemy.weapon != null) {
                if (attackTick == 0) {
                    int base;
                    Enemy target = enemy;
                    base = GameData3.attackBase[target.type];
                    // attackTick is computed only while it is 0 and is shared with the hero
                    // branch, so once set it is reused on later rolls by either side.
                    attackTick = base * ZhouYuMID.instance.data.levelRate(target.level) / 100;
                }
                // Scale is a percentage of attackTick: scale 120 with attackTick 50 gives 60, plus
                // bonus, minus the hero's defense.
                damage = enemy.weapon.attackScale() * attackTick / 100 + enemy.weapon.attackBonus() - hero.stats.defense;
            }
            int chance = enemy.crit;
            if (Draw.randomInt(100) <= chance) {
                damage = damage * 15 / 10;
                result[0] = 2;
            }
            // The dodge check runs after the crit check, so a dodge overrides a crit and result[0]
            // ends as -1.
            chance = hero.stats.dodge;
            if (Draw.randomInt(100) <= chance) {
                damage = 0;
                result[0] = -1;
            }
            // Defense above attack is clamped to 0 damage and counted as a miss.
            if (damage < 0) {
                damage = 0;
                result[0] = -1;
            }
            result[1] = -damage;

            return result;
        }
        if (hero.bag != null) {
            if (attackTick == 0) {
                // The hero branch seeds attackTick from hero.attackValue, unscaled, unlike the
                // enemy branch.
                attackTick = hero.attackValue;
            }
            damage = hero.bag.attackScale() * attackTick / 100 + hero.bag.attackBonus() - enemy.defense;
        } else {
            damage = hero.stats.attack - enemy.defense;
        }
        int chance = hero.stats.crit;
        int roll;
        if ((roll = Draw.randomInt(100)) <= chance) {
            // Crit is 1.5x in integer math: 25 becomes 37.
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
