/*
 * Small record for one store entry that keeps a key, an index, a name, a value text and a flag.
 * The public constructor sets key, index and name; the value defaults to "" and the flag to 0.
 */
package unnamed;

public final class StoreRecord {
   int index;
   String value;
   String name;
   int key;
   int flag;

   private StoreRecord() {
      this.index = 0;
      this.value = "";
      this.name = "";
      this.key = 0;
      this.flag = 0;
   }

   public StoreRecord(int key, int index, String name) {
      this();
      this.key = key;
      this.name = name;
      this.index = index;
   }
}
