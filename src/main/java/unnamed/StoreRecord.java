/*
 * Small record for one task that keeps a category, an index, a name, a text and a status (0 not
 * done, 1 done). The public constructor sets category, index and name; the text defaults to "" and
 * the status to 0.
 */
package unnamed;

public final class StoreRecord {
   int index;
   String text;
   String name;
   int category;
   int status;

   private StoreRecord() {
      this.index = 0;
      this.text = "";
      this.name = "";
      this.category = 0;
      this.status = 0;
   }

   public StoreRecord(int category, int index, String name) {
      this();
      this.category = category;
      this.name = name;
      this.index = index;
   }
}
