/*
 * Holds shared constants for the game screens: fixed label arrays, layout sizes derived from the
 * height of Scene.font, several tunable static ints, and a small trade table with lookups by id or
 * by name. All values are set once during class initialization.
 */
package unnamed;

public final class Config {
   public static final String[] saveMenuLabels = new String[]{"保存游戏", "读取进度", "游戏帮助", "声音设置", "回主菜单"};
   public static final String[] bookMenuLabels;
   public static final String[] skillMenuLabels;
   public static final String[] combatLabels;
   public static final String[] statusLabels;
   public static final String[] useMenuLabels;
   public static final String[] petNames;
   public static final int[][] mapAreas;
   public static final int[][] spawnPoints;
   public static final String[] itemTabs;
   /**
    * Scene.font must already be initialized when Config first loads, because this line and the
    * static block below read it. With a 12-pixel font, rowHeight is 16.
    */
   public static final int rowHeight = Scene.font.getHeight() + 4;
   /**
    * A left shift by 2 multiplies by four, so this is the height of four rows. With rowHeight 16
    * it is 64.
    */
   public static final int fourRowHeight = rowHeight << 2;
   public static final int lineHeight;
   public static final int tabHeight;
   public static final int charWidth;
   public static final int tabRowHeight;
   public static int gap = 8;
   private static String[][] tradeTable;
   public static String[] tradeButtonLabels;
   public static final int buttonHeightLarge;
   public static int maxLevel = 18;
   public static final int buttonHeight;
   /**
    * Height of the soft-key strip at the bottom of the screen, where Draw.drawLabel writes its
    * labels.
    */
   public static final int barHeight = Scene.font.getHeight() + 4;
   /** Bottom bar of the title screens, which paged text keeps clear of. */
   public static int bottomBarHeight = 27;
   /** Characters of the widest glyph that fit on a line of wrapped text. */
   public static int lineChars = 9;
   public static int defaultMode = 1;
   public static int maxItems = 10;
   public static int defaultIndex = 1;
   public static int listSize = 4;
   public static int screenWidth = 120;
   public static int rowCount = 9;
   public static int cellSize = 9 - 2;
   public static int frameMillis = 60;
   public static int maxQuantity = 12;
   public static int maxStars = 3;
   public static boolean isDebug = false;
   public static final int fieldPadding;

   static {
      String[] toggleLabels = new String[]{"开", "关"};
      String[] slotLabels = new String[]{"武", "头", "衣", "脚", "宝"};
      String[] equipMenuLabels = new String[]{"装备", "卸下", "详细", "返回"};
      tabHeight = Scene.font.getHeight();
      // Width of one full-width glyph plus 2 pixels of spacing, used as a per-character cell
      // width.
      charWidth = Scene.font.stringWidth("火") + 2;
      itemTabs = new String[]{"药材", "书籍", "特殊"};
      fieldPadding = Scene.font.getHeight() + 3;
      bookMenuLabels = new String[]{"阅读", "卖出", "返回"};
      petNames = new String[]{"周瑜"};
      combatLabels = new String[]{"攻击", "防御", "声望", "智慧", "闪避", "暴击"};
      skillMenuLabels = new String[]{"领悟", "忘却", "返回"};
      String[] questTabs = new String[]{"剧情", "支线", "副本"};
      String[] equipItemMenuLabels = new String[]{"装备", "卖出", "返回"};
      tradeButtonLabels = new String[]{"买", "卖"};
      buttonHeight = Scene.font.getHeight() + 4;
      buttonHeightLarge = Scene.font.getHeight() + 8;
      lineHeight = Scene.font.getHeight() + 4;
      // Each row holds four strings: an id, a name and two numeric fields. The lookups below match
      // on column 0 or column 1.
      tradeTable = new String[][]{{"0", "周瑜", "22", "48"}, {"1", "乔莹", "22", "48"},
            {"2", "乔霜", "22", "48"}, {"3", "孙策", "22", "48"}};
      int[][] regionBounds = new int[][]{{185, 35, 160, 65, 1}, {55, 85, 85, 90, 2}, {153, 225, 200, 235, 4}, {42, 206, 80, 215, 5}};
      String[] regionNames = new String[]{"汉军", "风雨镇", "黄巾军", "卧龙岗"};
      statusLabels = new String[]{"状态", "包裹", "技能"};
      tabRowHeight = rowHeight << 2;
      useMenuLabels = new String[]{"使用", "卖出", "返回"};
      mapAreas = new int[][]{{20, 120}, {20, 200}, {25, 160}};
      spawnPoints = new int[][]{{100, 80}, {180, 160}};
   }

   /**
    * Compares each row's id column with the decimal text of id, so id 2 matches the row whose id
    * is "2". The first matching row is returned.
    */
   public static String[] findTradeRowById(int id) {
      for(int i = 0; i < tradeTable.length; ++i) {
         String[] row;
         if ((row = tradeTable[i])[0].equals("" + id)) {
            return row;
         }
      }

      // A miss returns a new row of four empty strings instead of null, so callers can index
      // columns 0 to 3 without a null check.
      return new String[]{"", "", "", ""};
   }

   /**
    * Uses an exact, case-sensitive match on the name column, and the first match wins. A null name
    * never matches, so it falls through to the blank row.
    */
   public static String[] findTradeRowByName(String name) {
      for(int i = 0; i < tradeTable.length; ++i) {
         String[] row;
         if ((row = tradeTable[i])[1].equals(name)) {
            return row;
         }
      }

      return new String[]{"", "", "", ""};
   }
}
