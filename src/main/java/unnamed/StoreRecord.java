/*
 * Small record for one store entry that keeps a kind, a level, a label, an icon name and a count.
 * The public constructor sets kind, level and label; the icon name defaults to "" and the count to
 * 0.
 */
package unnamed;

public final class StoreRecord {
   int level;
   String iconName;
   String label;
   int kind;
   int count;

   private StoreRecord() {
      this.level = 0;
      this.iconName = "";
      this.label = "";
      this.kind = 0;
      this.count = 0;
   }

   public StoreRecord(int kind, int level, String label) {
      this();
      this.kind = kind;
      this.label = label;
      this.level = level;
   }
}
