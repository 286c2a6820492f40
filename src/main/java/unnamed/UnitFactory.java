/*
 * Builds a Unit from the per-id base stat tables in GameData and attaches a sprite. Hit points,
 * mana, magic, attack and defense are scaled by level-based factors from Draw, while the other
 * stats are copied unchanged. It returns null when either index is -1.
 */
package unnamed;

public final class UnitFactory {
   public static final Unit createUnit(int unitId, int variantIndex) {
      if (unitId != -1 && variantIndex != -1) {
         Unit unit = new Unit(unitId, 0);
         unit.variant = GameData.variantTypes[variantIndex];
         unit.level = GameData.unitLevels[unitId];
         // The Draw factor acts as a percentage, because the product is divided by 100 in integer
         // math. A base of 120 with a factor of 150 gives 180, and any remainder is dropped.
         unit.hp = GameData.baseHp[unitId] * Draw.attackAtLevel(unit.level, 0) / 100;
         // maxHp and maxMp start equal to the scaled values, so a new unit begins at full hit
         // points and full mana.
         unit.maxHp = unit.hp;
         unit.accuracy = GameData.baseAccuracy[unitId];
         unit.mp = GameData.baseMp[unitId] * Draw.healthAtLevel(unit.level, 0) / 100;
         unit.maxMp = unit.mp;
         unit.dodge = GameData.baseDodge[unitId];
         unit.magic = GameData.baseMagic[unitId] * Draw.luckAtLevel(unit.level, 0) / 100;
         unit.attack = GameData.baseAttack[unitId] * Draw.manaAtLevel(unit.level, 0) / 100;
         unit.defense = GameData.baseDefense[unitId] * Draw.speedAtLevel(unit.level, 0) / 100;
         unit.speed = GameData.baseSpeed[unitId];
         unit.crit = GameData.baseCrit[unitId];
         unit.range = GameData.baseRange[unitId];
         unit.luck = GameData.baseLuck[unitId];
         // Only variants 1 and 2 use their own sprite name; every other variant index falls back
         // to spriteNames[0]. Both paths load the matching /sprite and /map files.
         if (variantIndex != 1 && variantIndex != 2) {
            unit.sprite = new Equipment("/sprite/" + GameData.spriteNames[0] + ".sprite", "/map/" + GameData.spriteNames[0] + ".png");
         } else {
            unit.sprite = new Equipment("/sprite/" + GameData.spriteNames[variantIndex] + ".sprite", "/map/" + GameData.spriteNames[variantIndex] + ".png");
         }

         return unit;
      }

      return null;
   }
}
