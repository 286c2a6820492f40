package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu pages for equipment, package and skills. Images load on first use and stay in fields that
 * all pages share, so each page loads only what is still missing.
 */
public final class GameScreen extends Scene {
  // 图片资源
  private Image buttonImage2;
  private Image buttonImageB;
  private Image frameImage;
  private Image titleImage;
  private Image arrowImage;
  private Image tabImage;
  private Image borderImage;
  /**
   * Skill icon sheet, loaded by the skill page.
   */
  private Image overlayImage = null;
  /**
   * Item icon sheet for the equipment and package grids.
   */
  private Image logoImage = null;

  private Image extraImage;

  // 数据列表
  private Vector actorList = new Vector();
  private Vector skillList = new Vector();
  private Vector itemList2 = new Vector();
  private Vector equipList = new Vector();

  /**
   * Index into actorList of the hero whose equipped slot is shown for unequipping.
   */
  private int heroIndex = 0;

  private int offsetX = 0;
  private int offsetY = 0;

  private int linesPerPage = 0;
  // 滚动偏移量
  private int scrollOffset = 0;

  // 包裹页签索引
  private int itemPage = 0;

  // 列表选中索引
  private int itemIndex = -1;



  // 页签索引
  private int hitCount = 0;
  // 技能列表选中索引
  private int lastTargetIndex = -1;


  // 装备控制
  private int selectedEquipTab = 0;         // 当前选择的装备类型
  /**
   * Index into equipList; it also decides which page of the grid is drawn.
   */
  private int selectedEquipIndex = 0;       // 当前选择的装备索引

  private int anchorIndex;




  /**
   * 装备界面
   */
  private void drawEquipmentPage() {

    if(buttonImage2 ==null){
      buttonImage2 = Draw.loadCachedImage("/ui/ui_004.png");
    }
    if(buttonImageB ==null){
      buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
    }
    if(frameImage ==null){
      frameImage = Draw.loadCachedImage("/ui/ui_001.png");
    }
    if(titleImage ==null){
      titleImage = Draw.loadCachedImage("/ui/ui_002.png");
    }
    if (tabImage == null) {
      tabImage = Draw.loadCachedImage("/ui/ui_007.png");
    }
    if (borderImage == null) {
      borderImage = Draw.loadCachedImage("/ui/ui_008.png");
    }
    if (logoImage == null) {
      logoImage = Draw.loadCachedImage("/ui/packageImg.png");
    }

    // 填充画布背景
    Draw.drawPanel(20,46,200,228);
    //边框框架
    Draw.drawPanel(20,46,200,228,0,frameImage);

    //标题
    Draw.drawTitle("装备",46,titleImage,buttonImageB);

    //标签
    int tabIndex = 0;
    // The tab image holds two frames side by side: frame 0 is normal and frame 1 is selected.
    int tabImgWidth = tabImage.getWidth()/2;
    int tabImgHeight = tabImage.getHeight();

    //起点坐标
    int marginX = (200 - tabImgWidth )/2;
    // Centers one tab frame in the 200 px panel that starts at x 20; a frame 60 wide starts at 90.
    int startX  =    20 + marginX;
    int startY  =71;

    //拉伸
    Draw.drawImageCell(tabImage, startX, startY, 2, 1, 0, 0);
    //字符居中对齐
    Draw.drawTextAnchored(buttonImageB,
            startX+(tabImgWidth - GameData.equipSlots[selectedEquipTab].length()*14)/2, //左内边距
            startY+(tabImgHeight - 14)/2,//上内边距
            GameData.equipSlots[selectedEquipTab]);

    //画两行的装备列表
    //列表的top值
    int listTop = startY + tabImgHeight+10;

    //装备框框
    int tileW = frameImage.getWidth() / GameData.maxEquipSize;
    // The frame image is a sheet of maxEquipSize columns by minLevel rows, and cell 4 is the
    // separator tile. The one extra tile covers the remainder of the 176 px span.
    int tileH = frameImage.getHeight() / GameData.minLevel;
    int tileCount = 176 / tileW + 1;

    // 顶部区域

    for (int i = 0; i < tileCount; i++) {
      // Once a tile would pass x 176 (offset by 12), it is pinned flush at 208 - tileW instead, so
      // the strip ends exactly at 208. For example, tileW 16 gives 12 tiles: i 0 to 9 step from 32
      // to 176, and i 10 and 11 both land at 192.
      if (12 + i * tileW > 176 - tileW) {
        Draw.drawImageCell(frameImage, 176 + 32 - tileW, listTop - tileH, GameData.maxEquipSize, GameData.minLevel, 4, 0);
      } else {
        Draw.drawImageCell(frameImage, 32 + i * tileW, listTop - tileH, GameData.maxEquipSize, GameData.minLevel, 4, 0);
      }
    }

    // 边框
    int boxWidth = borderImage.getWidth();
    int boxHeight = borderImage.getHeight();

    int linesh = 2;
    //1.计算每行格数
    int gridCols = (200 - 40) / (boxWidth + 10);
    // 计算当前页的起始索引
    int startIndex = (selectedEquipIndex / (gridCols * linesh)) * (gridCols * linesh);

    //图标帧
    int pos = 0;
    //循环行
    for (int row = 0; row < linesh; row++) {
      // 循环列
      for (int col = 0; col < gridCols; col++) {
        // 2.计算绘制起始坐标
        int drawX = 35 + col * (boxWidth + 10);
        int drawY = listTop + 10 + row * (boxHeight + 10);
        // 6.绘制边框背景
        Draw.drawImage2(borderImage, drawX, drawY);
        // Cells past the end of the list keep only their border.
        if (equipList.size() > 0 && (startIndex + (row * gridCols) + col) <= equipList.size() - 1 && (row * gridCols) + col <= gridCols * linesh - 1) {
          // 5.绘制图标
          Item2 item = (Item2) equipList.elementAt(startIndex + (row * gridCols) + col);
          // pos picks a column of the icon sheet, which is cut into maxLevelCap columns by
          // minQuantity rows; only row 0 is used. The centering terms parse as (boxWidth -
          // frameWidth) >> 1 because >> binds looser than minus. For example, a box 30 wide and a
          // frame 20 wide give an offset of 5.
          pos = item.getFrame();

          //绘制图标
          Draw.drawImageCell(logoImage,
                  drawX + (boxWidth - logoImage.getWidth() / GameData.maxLevelCap >> 1),
                  drawY + (boxHeight - logoImage.getHeight() / GameData.minQuantity >> 1),
                  GameData.maxLevelCap,
                  GameData.minQuantity, pos, 0);
          // The red outline marks the selected cell and appears only when that cell is on the
          // shown page.
          if (selectedEquipIndex == startIndex + (row * gridCols) + col) {
            Draw.canvasGraphics.setColor(0xFF0000);
            Draw.drawRect(drawX, drawY, boxWidth, boxHeight);
          }
        }
      }
    }



    // 绘制纵向滚动条
    int scrollX = 176 + 32 - GameData.maxSkillSlots * 2 - 3;
    int scrollY = listTop + 2; // 起始Y坐标
    int scrollHeight = linesh * (boxHeight + 10); // 滚动条高度
    // The row count is size / gridCols rounded up. For example, 7 items in 3 columns give 3 rows,
    // which is 126 px with boxHeight 32.
    int totalHeight = (equipList.size()/gridCols + (equipList.size()%gridCols>0?1:0)) * (boxHeight + 10); // 总滚动高度

    // The last two arguments use the same round-up division by gridCols, applied to the selection
    // and to the list size.
    Draw.drawBar(
            scrollX, scrollY,
            GameData.maxSkillSlots, // 滚动条宽度
            scrollHeight,
            totalHeight,
            0xFFFFFF,
            0xFFFF00,
            0,
            selectedEquipIndex/gridCols + (selectedEquipIndex%gridCols > 0?1:0),
            equipList.size()/gridCols + (equipList.size()%gridCols>0?1:0)
    );


    // 绘制底部区域
    int bottomY = listTop + (boxHeight + 10) * linesh + 10;
    for (int i = 0; i < tileCount; i++) {
      if (12 + i * tileW > 176 - tileW) {
        Draw.drawImageCell(frameImage, 176 + 32 - tileW, bottomY - tileH, GameData.maxEquipSize, GameData.minLevel, 4, 0);
      } else {
        Draw.drawImageCell(frameImage, 32 + i * tileW, bottomY - tileH, GameData.maxEquipSize, GameData.minLevel, 4, 0);
      }
    }


    // Only the lower bound is checked here. selectedEquipIndex has to stay below equipList.size(),
    // or elementAt throws.
    if (equipList != null && equipList.size() > 0 && selectedEquipIndex >=0
            && ((Item2) equipList.elementAt(selectedEquipIndex))!=null){
      //填充背景
      Draw.drawPanel(35,bottomY,170,3*(font.getHeight()));
      int color = 0xFFFFFF;
      Draw.canvasGraphics.setColor(color);
      Item2 item = ((Item2) equipList.elementAt(selectedEquipIndex));
      StringBuffer sb;
      (sb=new StringBuffer())
              .append(item.getName()).append("  x").append(item.count)
              .append("  ").append(item.getLevel()).append("级").append("\n")
      ;
      sb.append(item.getDescription());
      // Text is split at '\n' and wrapped to charsPerLine widths of one full-width glyph.
      Vector lines = Draw.wrapText(sb.toString(), '\n', Config.lineChars * (font.stringWidth("艹")));

      //检查是否需要滚动
      if(lines.size() > 3){
        // 计算最大滚动偏移量
        int maxOffset = (lines.size() - 3) * (font.getHeight());

        // scrollOffset is a single field shared by all pages and grows 2 px per repaint, so the
        // speed follows the repaint rate. Once it passes maxOffset it jumps back to 0, looping the
        // text. With 5 lines, 3 shown and font height 12, maxOffset is 24 and the offset runs 0 to
        // 26, then resets.
        if (scrollOffset > maxOffset) {
          scrollOffset = 0; // 滚动到底部后回到顶部
        } else {
          scrollOffset += 2; // 每次滚动
        }
      } else if (scrollOffset > 0) {
        // Resets only when the text fits. Switching to another long item carries the current
        // offset over.
        scrollOffset = 0; // 不需要滚动时重置偏移量
      }

      //绘制文本
      int py  = bottomY;
      for (int i = 0; i < lines.size(); i++) {
        String line = (String) lines.elementAt(i);
        Draw.drawText(line, 35, py-scrollOffset + i * (font.getHeight()));
      }
    }


    Draw.resetClip();
    // 绘制按钮
    Draw.drawButton("确定", true, buttonImage2, buttonImageB);
    Draw.drawButton("返回", false, buttonImage2, buttonImageB);
  }

  /**
   * 装备详情
   */
  private void drawEquipmentDetail() {
    // 确保图片已加载
    if(buttonImage2 ==null){
      buttonImage2 = Draw.loadCachedImage("/ui/ui_004.png");
    }
    if(buttonImageB ==null){
      buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
    }

    if(titleImage ==null){
      titleImage = Draw.loadCachedImage("/ui/ui_002.png");
    }

    if(frameImage ==null){
      frameImage = Draw.loadCachedImage("/ui/ui_001.png");
    }


    // 填充画布背景
    Draw.drawPanel(20,46,200,228);
    //边框框架
    Draw.drawPanel(20,46,200,228,0,frameImage);

    //标题
    Draw.drawTitle("装备",46,titleImage,buttonImageB);

    // 绘制装备信息
    int y = 46 + 35; // 初始Y坐标
    // No bounds check here: selectedEquipIndex must point into equipList.
    Item2 item = (Item2)equipList.elementAt(selectedEquipIndex);

    // 绘制装备名称
    Draw.canvasGraphics.setColor(0xFFFF00);
    // x 120 is the panel center, 20 + 200 / 2.
    Draw.drawTextAnchored(item.getName(), 120, y, Graphics.HCENTER | Graphics.TOP);
    y += font.getHeight() + 10;

    // 绘制装备描述
    Draw.canvasGraphics.setColor(0xFFFFFF);
    Vector     anotherLines;
    StringBuffer     sb;
    (sb=new StringBuffer())
            .append(item.getName()).append("  x").append(item.count)
            .append("  ").append(item.getLevel()).append("级").append("\n")
    ;
    // The first wrapped line repeats the name with count and level; the description follows after
    // the '\n'.
    sb.append(item.getDescription());

    // 使用wrapText方法自动换行
    anotherLines = Draw.wrapText(sb.toString(), '\n', Config.lineChars * font.stringWidth("草"));

    for (int i = 0; i < anotherLines.size(); i++) {
      String line = (String)anotherLines.elementAt(i);
      Draw.drawTextAnchored(line, 120, y + i * font.getHeight(), Graphics.HCENTER| Graphics.TOP);
    }
    Draw.resetClip();


    // 绘制装备按钮
    Draw.drawButton("装备", true,buttonImage2,buttonImageB);
    Draw.drawButton("返回", false,buttonImage2,buttonImageB);
  }




  /**
   * 卸下装备详情
   */
  private void drawUnequipDetail() {

    if(buttonImage2 ==null){
      buttonImage2 = Draw.loadCachedImage("/ui/ui_004.png");
    }
    if(buttonImageB ==null){
      buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
    }

    if(titleImage ==null){
      titleImage = Draw.loadCachedImage("/ui/ui_002.png");
    }

    if(frameImage ==null){
      frameImage = Draw.loadCachedImage("/ui/ui_001.png");
    }


    // 填充画布背景
    Draw.drawPanel(20,46,200,228);
    //边框框架
    Draw.drawPanel(20,46,200,228,0,frameImage);

    //标题
    Draw.drawTitle("装备",46,titleImage,buttonImageB);

    // 绘制装备信息
    int y = 46 + 35; // 初始Y坐标
    // Shows the item in slot selectedEquipTab of the hero at heroIndex. That slot must hold an
    // item, since getName is called on it with no null check.
    Item2 item = ((Hero)actorList.elementAt(heroIndex)).skills[selectedEquipTab];

    // 绘制装备名称
    Draw.canvasGraphics.setColor(0xFFFF00);
    Draw.drawTextAnchored(item.getName(), 120, y, Graphics.HCENTER | Graphics.TOP);
    y += font.getHeight() + 10;

    // 绘制装备描述
    Draw.canvasGraphics.setColor(0xFFFFFF);
    Vector     anotherLines;
    StringBuffer     sb;
    (sb=new StringBuffer())
            .append(item.getName()).append("  x").append(item.count)
            .append(" ").append(item.getLevel()).append("级").append("\n")
    ;
    sb.append(item.getDescription());

    // 使用wrapText方法自动换行
    anotherLines = Draw.wrapText(sb.toString(), '\n', Config.lineChars * font.stringWidth("草"));

    for (int i = 0; i < anotherLines.size(); i++) {
      String line = (String)anotherLines.elementAt(i);
      Draw.drawTextAnchored(line, 120, y + i * font.getHeight(), Graphics.HCENTER| Graphics.TOP);
    }
    Draw.resetClip();


    // 绘制装备按钮
    Draw.drawButton("卸下", true,buttonImage2,buttonImageB);
    Draw.drawButton("返回", false,buttonImage2,buttonImageB);
  }



  /**
   * 物品界面
   */
  private void drawPackagePage() {
    if (frameImage == null) {
      frameImage = Draw.loadCachedImage("/ui/ui_001.png");
    }
    if (titleImage == null) {
      titleImage = Draw.loadCachedImage("/ui/ui_002.png");
    }
    if (buttonImage2 == null) {
      buttonImage2 = Draw.loadCachedImage("/ui/ui_004.png");
    }
    if (buttonImageB == null) {
      buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
    }
    if (tabImage == null) {
      tabImage = Draw.loadCachedImage("/ui/ui_007.png");
    }
    if (borderImage == null) {
      borderImage = Draw.loadCachedImage("/ui/ui_008.png");
    }
    if (logoImage == null) {
      logoImage = Draw.loadCachedImage("/ui/packageImg.png");
    }

    // 填充画布背景
    Draw.drawPanel(20,46,200,228);
    //边框框架
    Draw.drawPanel(20,46,200,228,0,frameImage);

    //标题
    Draw.drawTitle("包裹",46,titleImage,buttonImageB);



    //绘制标签
    //图片宽度一半
    int tabImgWidth = tabImage.getWidth()/2;
    int tabImgHeight = tabImage.getHeight();
    //计算间距
    int padding = (200 - GameData.bagTabs.length * tabImgWidth -30)/(GameData.bagTabs.length + 1);


    int startX = padding + 35;

    for (int i = 0; i < GameData.bagTabs.length; i++) {

      String s = GameData.bagTabs[i];
      //选中的标签用第二帧
      if(itemPage==i){
        Draw.drawImageCell(tabImage, startX+ i * (tabImgWidth + padding), 79, 2, 1, 1, 0);
      }else{
        Draw.drawImageCell(tabImage, startX+ i * (tabImgWidth + padding), 79, 2, 1, 0, 0);
      }

      //字符居中对齐
      Draw.drawTextAnchored(buttonImageB,
              startX+ i * (tabImgWidth + padding) +(tabImgWidth - s.length()*14)/2, //左内边距
              79+(tabImgHeight - 14)/2,//上内边距
              s);
    }



    //图片格子拉伸
    int tileW = frameImage.getWidth() / GameData.maxEquipSize;
    int tileH = frameImage.getHeight() / GameData.minLevel;
    int tileCount = 176 / tileW + 1;


    // 绘制顶部区域,紧邻标签
    for (int i = 0; i < tileCount; i++) {
      if (12 + i * tileW > 176 - tileW) {
        Draw.drawImageCell(frameImage, 176 + 32 - tileW, 79 + tabImgHeight + 12 - tileH, GameData.maxEquipSize, GameData.minLevel, 4, 0);
      } else {
        Draw.drawImageCell(frameImage, 32 + i * tileW, 79  + tabImgHeight + 12 - tileH, GameData.maxEquipSize, GameData.minLevel, 4, 0);
      }
    }


    //格子区域起始Y
    int frameImageY = 79 + tabImage.getHeight() + 8 +8;
    // 边框
    int boxWidth = borderImage.getWidth();
    int boxHeight = borderImage.getHeight();
    //1.每行4格
    int gridCols = 4;


    // 计算当前页的起始索引
    int startIndex =0;
    // The page start rounds itemIndex down to a multiple of hourlyCap; with 12 per page, index 13
    // gives 12. The grid below shows dailyCap rows of 4, so hourlyCap has to equal dailyCap * 4
    // for each item to appear on exactly one page.
    if(itemIndex>0){
      startIndex = (itemIndex / (GameData.hourlyCap)) * (GameData.hourlyCap);
    }

    //图标帧
    int pos = 0;
    //循环行
    for (int row = 0; row < GameData.dailyCap; row++) {
      // 循环列
      for (int col = 0; col < 4; col++) {
        // 2.计算绘制起始坐标
        int drawX = 35 + col * (boxWidth + 10);
        int drawY = frameImageY + row * (boxHeight + 5);
        // 6.绘制边框背景
        Draw.drawImage2(borderImage, drawX, drawY);
        if (itemList2.size() > 0
                && (startIndex + (row << 2) + col) <= itemList2.size() - 1 ) {
          // 5.绘制图标
          Item2 item = (Item2) itemList2.elementAt(startIndex + (row << 2) + col);
          pos = item.getFrame();

          //绘制图标
          Draw.drawImageCell(logoImage,
                  drawX + (boxWidth - logoImage.getWidth() / GameData.maxLevelCap >> 1),
                  drawY + (boxHeight - logoImage.getHeight() / GameData.minQuantity >> 1),
                  GameData.maxLevelCap,
                  GameData.minQuantity, pos, 0);
          if (itemIndex == startIndex + (row << 2) + col) {
            Draw.canvasGraphics.setColor(0xFF0000);
            Draw.drawRect(35 + col * (boxWidth + 10), frameImageY + row * (boxHeight + 5), boxWidth, boxHeight);
          }
        }
      }
    }

    // 绘制纵向滚动条
    int scrollX = 35 + gridCols * (boxWidth + 10) - 5;
    // The bar starts 3 px above the grid and sits just right of the fourth column.
    int scrollY = frameImageY - 8 + 5; // 起始Y坐标
    int scrollHeight = GameData.dailyCap * (boxHeight + 5); // 滚动条高度
    int totalHeight = (itemList2.size()/gridCols + (itemList2.size()%gridCols>0?1:0)) * (boxHeight + 5); // 总滚动高度

    Draw.drawBar(
            scrollX, scrollY,
            GameData.maxSkillSlots, // 滚动条宽度
            scrollHeight,
            totalHeight,
            0xFFFFFF,
            0xFFFF00,
            0,
            itemIndex/gridCols + (itemIndex%gridCols > 0?1:0),
            itemList2.size()/gridCols + (itemList2.size()%gridCols>0?1:0)
    );

    // 绘制底部区域
    for (int i = 0; i < tileCount; i++) {
      if (12 + i * tileW > 176 - tileW) {
        Draw.drawImageCell(frameImage, 176 + 32 - tileW, frameImageY + 5 + GameData.dailyCap * (boxHeight + 5) - tileH, GameData.maxEquipSize, GameData.minLevel, 4, 0);
      } else {
        Draw.drawImageCell(frameImage, 32 + i * tileW, frameImageY + 5 + GameData.dailyCap * (boxHeight + 5) - tileH, GameData.maxEquipSize, GameData.minLevel, 4, 0);
      }
    }


    //起画y
    int bottomY = frameImageY + 5 + GameData.dailyCap * (boxHeight + 5);
    if (itemList2 != null && itemList2.size() > 0 && itemIndex >=0
            && ((Item2) itemList2.elementAt(itemIndex))!=null){
      //填充背景
      Draw.drawPanel(35,bottomY,170,2*(font.getHeight()+3));
      int color = 0xFFFFFF;
      Draw.canvasGraphics.setColor(color);
      Item2 item = ((Item2) itemList2.elementAt(itemIndex));
      StringBuffer sb;
      (sb=new StringBuffer())
              .append(item.getName()).append("  x").append(item.count)
              .append("  ").append(item.getLevel()).append("级").append("\n")
      ;
      sb.append(item.getDescription());
      Vector lines = Draw.wrapText(sb.toString(), '\n', Config.lineChars * (font.stringWidth("艹")));

      //检查是否需要滚动
      if(lines.size() > 2){
        // 计算最大滚动偏移量
        int maxOffset = (lines.size() - 2) * (font.getHeight()+3);

        if (scrollOffset > maxOffset) {
          scrollOffset = 0; // 滚动到底部后回到顶部
        } else {
          scrollOffset += 2; // 每次滚动
        }
      } else if (scrollOffset > 0) {
        scrollOffset = 0; // 不需要滚动时重置偏移量
      }

      //绘制文本
      int py  = bottomY;
      for (int i = 0; i < lines.size(); i++) {
        String line = (String) lines.elementAt(i);
        Draw.drawText(line, 35, py-scrollOffset + i * (font.getHeight()+3));
      }
    }


    Draw.resetClip();
    // 绘制按钮
    Draw.drawButton("确定", true, buttonImage2, buttonImageB);
    Draw.drawButton("返回", false, buttonImage2, buttonImageB);
  }


  /**
   * 技能界面
   */
  private void drawSkillPage() {

    if (frameImage == null) {
      frameImage = Draw.loadCachedImage("/ui/ui_001.png");
    }
    if (titleImage == null) {
      titleImage = Draw.loadCachedImage("/ui/ui_002.png");
    }
    if (buttonImage2 == null) {
      buttonImage2 = Draw.loadCachedImage("/ui/ui_004.png");
    }
    if (buttonImageB == null) {
      buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
    }
    if (tabImage == null) {
      tabImage = Draw.loadCachedImage("/ui/ui_007.png");
    }
    if (borderImage == null) {
      borderImage = Draw.loadCachedImage("/ui/ui_008.png");
    }
    if (overlayImage == null) {
      overlayImage = Draw.loadCachedImage("/ui/skillImg.png");
    }

    // 填充画布背景
    Draw.drawPanel(20,46,200,228);
    //边框框架
    Draw.drawPanel(20,46,200,228,0,frameImage);

    //标题
    Draw.drawTitle("技能",46,titleImage,buttonImageB);



    //绘制标签
    //图片宽度一半
    int tabImgWidth = tabImage.getWidth()/2;
    int tabImgHeight = tabImage.getHeight();
    //计算间距
    int padding = (200 - GameData.heroNames.length * tabImgWidth -30)/(GameData.heroNames.length + 1);


    int startX = padding + 35;

    for (int i = 0; i < GameData.heroNames.length; i++) {

      String s = GameData.heroNames[i];
      //选中的标签用第二帧
      if(hitCount ==i){
        Draw.drawImageCell(tabImage, startX+ i * (tabImgWidth + padding), 79, 2, 1, 1, 0);
      }else{
        Draw.drawImageCell(tabImage, startX+ i * (tabImgWidth + padding), 79, 2, 1, 0, 0);
      }

      //字符居中对齐
      Draw.drawTextAnchored(buttonImageB,
              startX+ i * (tabImgWidth + padding) +(tabImgWidth - s.length()*14)/2, //左内边距
              79+(tabImgHeight - 14)/2,//上内边距
              s);
    }



    //图片格子拉伸
    int tileW = frameImage.getWidth() / GameData.maxEquipSize;
    int tileH = frameImage.getHeight() / GameData.minLevel;
    int tileCount = 176 / tileW + 1;


    // 绘制顶部区域,紧邻标签
    for (int i = 0; i < tileCount; i++) {
      if (12 + i * tileW > 176 - tileW) {
        Draw.drawImageCell(frameImage, 176 + 32 - tileW, 79 + tabImgHeight + 12 - tileH, GameData.maxEquipSize, GameData.minLevel, 4, 0);
      } else {
        Draw.drawImageCell(frameImage, 32 + i * tileW, 79 + tabImgHeight + 12 - tileH, GameData.maxEquipSize, GameData.minLevel, 4, 0);
      }
    }


    //格子区域起始Y
    int frameImageY = 79 + tabImage.getHeight() + 8 +8 ;
    // 边框
    int boxWidth = borderImage.getWidth();
    int boxHeight = borderImage.getHeight();
    //1.每行4格
    int gridCols = 4;


    // 计算当前页的起始索引
    int startIndex = (lastTargetIndex / (GameData.hourlyCap)) * (GameData.hourlyCap);

    //技能图标帧
    int pos = 0;
    //循环行
    for (int row = 0; row < GameData.dailyCap; row++) {
      // 循环列
      for (int col = 0; col < 4; col++) {
        // 2.计算绘制起始坐标
        int drawX = 35 + col * (boxWidth + 10);
        int drawY = frameImageY + row * (boxHeight + 5);
        // 6.绘制边框背景
        Draw.drawImage2(borderImage, drawX, drawY);
        // On an empty list size() - 1 is -1, so no cell qualifies. Only the first 12 cells of a
        // page take an icon.
        if ((startIndex + (row << 2) + col) <= skillList.size() - 1
                && (row << 2) + col <= 11) {
          // 5.绘制图标
          Skill skill = (Skill) skillList.elementAt(startIndex + (row << 2) + col);
          // Icon index is laid out row by row in the skill sheet: column pos % maxQuantity, row
          // pos / maxQuantity. With 5 columns, index 7 is column 2, row 1.
          pos = skill.getIconIndex();

          //绘制图标
          Draw.drawImageCell(overlayImage,
                  drawX + (boxWidth - overlayImage.getWidth() / GameData.maxQuantity >> 1),
                  drawY + (boxHeight - overlayImage.getHeight() / GameData.minStars >> 1),
                  GameData.maxQuantity,
                  GameData.minStars, pos % GameData.maxQuantity, pos / GameData.maxQuantity);
          if (lastTargetIndex == startIndex + (row << 2) + col) {
            Draw.canvasGraphics.setColor(0xFF0000);
            Draw.drawRect(35 + col * (boxWidth + 10), frameImageY + row * (boxHeight + 5), boxWidth, boxHeight);
          }
        }
      }
    }

    // 绘制纵向滚动条
    int scrollX = 35 + gridCols * (boxWidth + 10) - 5;
    int scrollY = frameImageY - 8 + 5; // 起始Y坐标
    int scrollHeight = GameData.dailyCap * (boxHeight + 5); // 滚动条高度
    int totalHeight = (skillList.size()/gridCols + (skillList.size()%gridCols>0?1:0)) * (boxHeight + 5); // 总滚动高度

    Draw.drawBar(
            scrollX, scrollY,
            GameData.maxSkillSlots, // 滚动条宽度
            scrollHeight,
            totalHeight,
            0xFFFFFF,
            0xFFFF00,
            0,
            lastTargetIndex/gridCols + (lastTargetIndex%gridCols > 0?1:0),
            skillList.size()/gridCols + (skillList.size()%gridCols>0?1:0)
    );

    // 绘制底部区域
    for (int i = 0; i < tileCount; i++) {
      if (12 + i * tileW > 176 - tileW) {
        Draw.drawImageCell(frameImage, 176 + 32 - tileW, frameImageY + 5 + GameData.dailyCap * (boxHeight + 5) - tileH, GameData.maxEquipSize, GameData.minLevel, 4, 0);
      } else {
        Draw.drawImageCell(frameImage, 32 + i * tileW, frameImageY + 5 + GameData.dailyCap * (boxHeight + 5) - tileH, GameData.maxEquipSize, GameData.minLevel, 4, 0);
      }
    }


    //起画y
    int bottomY = frameImageY + 5 + GameData.dailyCap * (boxHeight + 5);
    // Both bounds are checked, so a selection of -1 or one past the end leaves the detail area
    // empty.
    if (skillList != null && lastTargetIndex < skillList.size() && lastTargetIndex >=0
            && ((Skill) skillList.elementAt(lastTargetIndex))!=null){
      //填充背景
      Draw.drawPanel(35,bottomY,170,2*(font.getHeight()+3));
      int color = 0xFFFFFF;
      Draw.canvasGraphics.setColor(color);
      StringBuffer sb;
      (sb=new StringBuffer())
              .append(((Skill) skillList.elementAt(lastTargetIndex)).getDescription()).append("\n");

      // Each stat line reads label, base value, "%+", then the growth value.
      sb.append("伤害:").append(((Skill) skillList.elementAt(lastTargetIndex)).getDamage()).append("%+")
              .append(((Skill) skillList.elementAt(lastTargetIndex)).getDamageGrowth()).append("\n");

      sb.append("消耗:").append(((Skill) skillList.elementAt(lastTargetIndex)).getCost()).append("%+")
              .append(((Skill) skillList.elementAt(lastTargetIndex)).getCostGrowth());

      Vector lines = Draw.wrapText(sb.toString(), '\n', Config.lineChars * (font.stringWidth("艹")));

      //检查是否需要滚动
      if(lines.size() > 2){
        // 计算最大滚动偏移量
        int maxOffset = (lines.size() - 2) * (font.getHeight()+3);

        if (scrollOffset > maxOffset) {
          scrollOffset = 0; // 滚动到底部后回到顶部
        } else {
          scrollOffset += 2; // 每次滚动
        }
      } else {
        // Resets on every repaint where the text fits in two lines.
        scrollOffset = 0; // 不需要滚动时重置偏移量
      }

      //绘制文本
      int py  = bottomY;
      for (int i = 0; i < lines.size(); i++) {
        String line = (String) lines.elementAt(i);
        Draw.drawText(line, 35, py-scrollOffset + i * (font.getHeight()+3));
      }
    }

    Draw.resetClip();
    //绘制按钮
    Draw.drawButton("确定", true, buttonImage2, buttonImageB);
    Draw.drawButton("返回", false, buttonImage2, buttonImageB);
  }



}
