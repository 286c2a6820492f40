package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Menu screen that handles key input and drawing for the system menu, shop, sound settings, help
 * pages, save and load slots, exit prompt and loading screen. The static screenState selects which
 * of these is active.
 */
public final class GameScreen extends Scene {

	public static int screenState = 0;

	private Image panelImage = null;

	private Image buttonImage2;

	private Image buttonImageB;

	private Image frameImage;

	private Image titleImage;

	private Image arrowImage;

	private Image arrowImage2;

	private Image tabImage;

	private Image iconImage;

	private Image logoImage = null;

	private Image flashImage;
	private Image flashTopImage;

	private Image extraImage;
	private Image dividerImage;

	private Vector actorList = new Vector();

	private Vector eventQueue = new Vector();

	private static boolean actionPending = false;

	private int menuCursor = 0;

	private int progressValue = 0; //loading 百分比
	private int selectedMode = 0;

	private int itemCursor = 0;

	private boolean actionPending2 = false;
	private Vector flashLines = new Vector();
	private String statusText = "";
	private ContentView contentView;
	private HttpRequest request;

	private int currentIndex = 0;
	private Vector currentList = new Vector();
	private int menuIndex = 0;
	private String[] elementNames = { "神甲", "火头", "水符", "木桩" };
	private int offsetX = 0;
	private int offsetY = 0;

	private int pageNumber = 1;
	private Vector helpLines = null;

	private int linesPerPage = 0;

	private int pageCount = 0;

	private long startTime = 0;

	private int costState = 0;

	private Vector playerNames = null;

	private Vector itemList = null;

	private Hashtable cacheMap = new Hashtable();

	private Vector enemyList = null;

	public static Vector allTasks = new Vector();

	private int anchorIndex;

	private boolean contentLoaded = false;

	private int pendingAction;

	private boolean activated = false;


	private void handleMenuKey(int key) {
		switch (currentIndex) {
			case 0:
			switch (key) {

				case 13:
				if (pageNumber > 1) {
					pageNumber--;

				}
				break;

				case 14:
				if (pageNumber < pageCount) {
					pageNumber++;

				}
				break;

				// Confirm is a two-step action. The first press builds the price text and sets
				// contentLoaded. The second press sends the request and moves to index 1, where
				// keys are ignored.
				case 16:
				if (contentLoaded) {
					currentIndex = 1;

					request.url = statusText;
					request.setHeader("Content-Type", "text/plain; charset=UTF8");
					request.method = "GET";
					contentView.send(request);
				} else {
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append("尊敬的客户,您即将购买:\n游戏名称：少年风流周瑜传\n服务提供商：星河互动\n");

					for (int i = 0; i < GameData.maxMorale; i++) {
						stringBuffer.append("*  ");
					}
					stringBuffer.append("\n资费说明：5元\n\n点击“确认”按钮确认购买.\n中国移动");
					// Wrap width is (maxMorale - 2) wide glyphs minus maxSkillSlots pixels.
					enemyList = Draw.wrapText(stringBuffer.toString(), '\n', (GameData.maxMorale - 2)
						* font.stringWidth("火") - GameData.maxSkillSlots);
					linesPerPage = 258 / GameData.lineHeight;
					// Ceiling division: 23 lines at 10 per page gives 2 + 1 = 3 pages.
					pageCount = enemyList.size() / linesPerPage + (enemyList.size() % linesPerPage > 0 ? 1 : 0);
					pageNumber = 1;
					contentLoaded = true;
				}
				break;

				// Back while the price text is showing swaps in the description text and clears
				// contentLoaded. Back with nothing loaded exits the game.
				case 17:
				if (contentLoaded) {
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append(
						"少年风流周瑜传,正式版激活5元,一次激活终身使用,需要使用CMWAP联网,如您曾激活过本游戏则此次激活不扣费。");
					enemyList = Draw.wrapText(stringBuffer.toString(), '\n', (GameData.maxMorale - 2)
						* font.stringWidth("火") - GameData.maxSkillSlots);
					linesPerPage = 258 / GameData.lineHeight;
					pageCount = enemyList.size() / linesPerPage + (enemyList.size() % linesPerPage > 0 ? 1 : 0);
					pageNumber = 1;
					contentLoaded = false;
				} else {

					ZhouYuMID.exitGame();
				}
				break;
				default:
				break;
			}
			break;

			case 1:
			break;

			case 2:
			if (key == 16) { //confirm
				try {
					ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
					DataOutputStream dataOutputStream = new DataOutputStream(arrayOutputStream);
					// Writes a single one-byte true flag as the record's contents.
					dataOutputStream.writeBoolean(true);
					Archive.write("jihuo", arrayOutputStream.toByteArray(), 1);
					arrayOutputStream.close();
					dataOutputStream.close();
				}
				catch (Exception exception) {
					System.err.println("获取gameInfo数组时出错" + exception.toString());
				}
				// These lines follow the catch, so they run even when the write throws.
				activated = true;
				GameScreen.screenState = 1;
				Loader.state = 1;
			}
			// falls through to case 3
			case 3:
			if (key == 16) {
				currentIndex = 0;
				pendingAction = 0;
			}
			break;
			default:
			break;
		}
	}

	/**
	 * selectedMode 0 lists allTasks for buying. Mode 1 lists inventory items for selling. Changing
	 * mode puts the cursor back on the first row.
	 */
	private void handleShopKey(int key) {
		switch (key) {
			case 11:
			if (selectedMode > 0) {
				selectedMode--;
				if (selectedMode == 1) {
					Inventory.getInstance();
					currentList = Inventory.getItems();
				}
				else if (selectedMode == 0) {
					currentList = allTasks;
				}
				itemCursor = 0;
				return;
			}
			break;
			case 12:
			if (selectedMode < GameData.tradeActions.length - 1) {
				selectedMode++;
				if (selectedMode == 1) {
					Inventory.getInstance();
					currentList = Inventory.getItems();
				}
				else if (selectedMode == 0) {
					currentList = allTasks;
				}
				itemCursor = 0;
				return;
			}
			break;
			case 13:
			if (itemCursor > 0) {
				itemCursor--;
				return;
			}
			break;
			case 14:
			if (itemCursor < currentList.size() - 1) {
				itemCursor++;
			}

			break;
			// Keys 15 and 16 both confirm.
			case 15:
			case 16: //confirm
			Item2 item = (Item2) currentList.elementAt(itemCursor); //当前选中的item
			int weight = ZhouYuMID.game.player.account.coins; //weight表示资金
			if (selectedMode == 0) {
				int price = item.buyPrice();
				// Coins are deducted only when they cover the price. Otherwise only the shortfall
				// notice is shown.
				if (weight >= price) {
					ZhouYuMID.game.player.account.coins -= price;
					showTimedNotice( new StringBuffer().append("购买").append(item.getName()).append("成功!消费金钱").append(price).toString(), 2000);
					Inventory.getInstance().add(item.type, item.id, 1);
				}
				else {
					showTimedNotice( new StringBuffer().append("金钱不够了,购买此物品需要金钱").append(price).toString(), 2000);
				}
			}
			if (selectedMode == 1) {
				int price = item.sellPrice();
				ZhouYuMID.game.player.account.coins += price;
				Inventory.getInstance().remove(item.type, item.id, 1);
				showTimedNotice( new StringBuffer().append("恭喜,成功出售收入金钱：").append(price).toString(), 2000);
				Inventory.getInstance();
				// The list is reloaded after removal and the cursor steps back one row, never
				// below 0.
				currentList = Inventory.getItems();
				itemCursor--;
				if (itemCursor < 0) {
					itemCursor = 0;
					return;
				}
			}
			break;
			case 17:
			screenState = 1;
			selectedMode = 0;
			Loader.state = 1;
			reset();
			break;
			default:
			break;
		}

	}

	private void handleSaveKey(int key) {
		switch (key) {
			case 13:
			if (costState > 0) {
				costState--;
				return;
			}
			break;
			case 14:
			// Down wraps from the last name to the first. Up stops at 0.
			if (costState == playerNames.size() - 1) {
				costState = 0;
				return;
			}
			if (costState < playerNames.size() - 1) {
				costState++;
				return;
			}
			break;
			case 15:
			case 16:
			// The selected name gets the "hi" prefix. Loading is started before the data is read.
			String tempName = new StringBuffer().append("hi").append((String) playerNames.elementAt(
				costState)).toString();
			startLoading();
			loadData(tempName);
			break;
			case 17:
			screenState = 18;
			reset();
			break;
		}
	}

	private void handleExitKey(int key) {
		// While actionPending2 is set, keys 15, 16 or 17 leave this screen. Otherwise only 17
		// does. Both paths drop the three images and clear flashLines.
		if (actionPending2) {
			if (key == 15 || key == 16 || key == 17) {
				screenState = 1;
				Loader.state = 1;
				actionPending2 = false;
				dividerImage = null;
				flashTopImage = null;
				extraImage = null;
				flashLines.removeAllElements();
			}
		}
		else {
			if (key == 17) {
				screenState = 1;
				Loader.state = 1;
				actionPending2 = false;
				dividerImage = null;
				flashTopImage = null;
				extraImage = null;
				flashLines.removeAllElements();
			}
		}
	}

	/**
	 * Replaces only the first actor with a matching id. Does nothing if none matches.
	 */
	private void replaceEntity(Hero item) {
		int i = actorList.size();
		for (int index = 0; index < i; index++) {
			Hero gameobjet = (Hero) actorList.elementAt(index);
			if (gameobjet.id == item.id) {
				actorList.setElementAt(item, index);
				break;
			}
		}
	}

	private void drawMainMenu() {
		if (frameImage == null) {
			frameImage = Draw.loadCachedImage("/ui/ui_001.png");
		}
		if (titleImage == null) {
			titleImage = Draw.loadCachedImage("/ui/ui_002.png");
		}

		if (buttonImageB == null) {
			buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
		}
		if (buttonImage2 == null) {
			buttonImage2 = Draw.loadCachedImage("/ui/ui_004.png");
		}

		if (arrowImage2 == null) {
			arrowImage2 = Draw.loadCachedImage("/ui/ui_006.png");
		}

		Draw.drawPanel(45, 46, 150, 228, 0, frameImage);
		Draw.drawTitle("系统", 46, titleImage, buttonImageB);
		int halfHeight = arrowImage2.getHeight();

		// Free height is 193 minus the rows, split into n + 1 equal gaps. For 4 rows of height 30:
		// 193 - 120 = 73 and 73 / 5 = 14, so row i sits at y = 85 + i * 44.
		int emptySpace = (228 - 35) - GameData.treasureNames.length * halfHeight;
		int emptyStep = emptySpace / (GameData.treasureNames.length + 1);

		int i;
		for (i = 0; i < GameData.treasureNames.length; i++) {
			String text = GameData.treasureNames[i];

			// The selected row differs from the others only by the fifth drawImageEx argument, 1
			// instead of 0.
			if (i == menuIndex) {
				Draw.drawImageCell(arrowImage2, 45 + (150 - (arrowImage2.getWidth() / 2)) / 2, 35 + 36 + emptyStep
					+ i * (halfHeight + emptyStep), 2, 1, 1,
																 0);
			}
			else {
				Draw.drawImageCell(arrowImage2, 45 + (150 - (arrowImage2.getWidth() / 2)) / 2, 35 + 36 + emptyStep
					+ i * (halfHeight + emptyStep), 2, 1, 0,
																 0);
			}
			// Text is centred assuming 14 pixels per character.
			Draw.drawImageText(buttonImageB, 45 + (150 - (arrowImage2.getWidth() / 2)) / 2 +
																 (arrowImage2.getWidth() / 2 - (text.length() * 14)) / 2,
																 35 + 36 + emptyStep + i * (halfHeight + emptyStep) +
																 ((halfHeight - 14) / 2), text);
		}

		Draw.drawButton("确定", true, buttonImage2, buttonImageB);
		Draw.drawButton("返回", false, buttonImage2, buttonImageB);

	}

	private void drawShop() {
		if (buttonImage2 == null) {
			buttonImage2 = Draw.loadCachedImage("/ui/ui_004.png");
		}
		if (buttonImageB == null) {
			buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
		}
		if (frameImage == null) {
			frameImage = Draw.loadCachedImage("/ui/ui_001.png");
		}
		if (titleImage == null) {
			titleImage = Draw.loadCachedImage("/ui/ui_002.png");
		}

		Draw.drawPanel(20, 46, 200, 228, 0, frameImage);
		Draw.drawTitle("商城", 46, titleImage, buttonImageB);

		int textHeight = font.getHeight() + 3;
		Draw.setClip(20 + 15, 81, 200 - 30, 183);
		for (int index = 0; index < elementNames.length; index++) {

			Draw.canvasGraphics.setColor(0x000000);
			Draw.fillRect(35, 35 + 46 + index * textHeight, 200 - 30, font.getHeight());
			Draw.canvasGraphics.setColor(0xFFFFFF);
			Draw.drawTextAnchored(elementNames[index], 120, 35 + 46 + index * textHeight, 17);

			// offsetX marks the highlighted row.
			if (offsetX == index) {
				Draw.canvasGraphics.setColor(0xFFFF00);
				Draw.drawRect(35, 35 + 46 + index * textHeight, 200 - 30, font.getHeight());
			}
		}
		Draw.resetClip();

		Draw.drawButton("确定", true, buttonImage2, buttonImageB);
		Draw.drawButton("返回", false, buttonImage2, buttonImageB);
	}

	private void drawSoundSettings() {
		if (buttonImage2 == null) {
			buttonImage2 = Draw.loadCachedImage("/ui/ui_004.png");
		}
		if (buttonImageB == null) {
			buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
		}
		if (frameImage == null) {
			frameImage = Draw.loadCachedImage("/ui/ui_001.png");
		}
		if (titleImage == null) {
			titleImage = Draw.loadCachedImage("/ui/ui_002.png");
		}
		if (tabImage == null) {
			tabImage = Draw.loadCachedImage("/ui/ui_007.png");
		}

		Draw.drawPanel(20, 46, 200, 228, 0, frameImage);
		Draw.drawTitle("声音设置", 46, titleImage, buttonImageB);

		int halfWidth = tabImage.getWidth() / 2;
		int halfHeight = tabImage.getHeight();

		for (int index = 0; index < GameData.openClose.length; index++) {
			// Rows are centred in the 228-high panel. For 2 rows of height 30: (228 - 80) / 2 =
			// 74, so the first row starts at y = 120.
			if (index == offsetY) {
				Draw.drawImageCell(tabImage, 20 + (200 - halfWidth) / 2, 46 + (228 - (GameData.openClose.length *
																		(halfHeight + 10))) / 2 + index * (halfHeight +
																		10), 
																		2, 1, 1, 0);
			}
			else {
				Draw.drawImageCell(tabImage, 20 + (200 - halfWidth) / 2, 46 + (228 - (GameData.openClose.length *
																		(halfHeight + 10))) / 2 + index * (halfHeight +
																		10), 
																		2, 1, 0, 0);
			}
			String text = GameData.openClose[index];
			Draw.drawImageText(buttonImageB, 20 + (200 - halfWidth) / 2 + (halfWidth - (text.length() * 14)) / 2,
				46 + (228 - (GameData.openClose.length * (halfHeight + 10))) / 2 +
				index * (halfHeight + 10) + ((halfHeight - 14) / 2), text);
		}

		Draw.drawButton("确定", true, buttonImage2, buttonImageB);
		Draw.drawButton("返回", false, buttonImage2, buttonImageB);

	}

	private void drawHelp() {
		if (buttonImage2 == null) {
			buttonImage2 = Draw.loadCachedImage("/ui/ui_004.png");
		}
		if (buttonImageB == null) {
			buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
		}
		if (titleImage == null) {
			titleImage = Draw.loadCachedImage("/ui/ui_002.png");
		}
		if (frameImage == null) {
			frameImage = Draw.loadCachedImage("/ui/ui_001.png");
		}
		if (arrowImage == null) {
			arrowImage = Draw.loadCachedImage("/ui/ui_005.png");
		}

		Draw.setClip(20, 46, 200, 228);

		Draw.drawPanel(20, 46, 200, 228, 0, frameImage);
		Draw.drawTitle("游戏帮助", 46, titleImage, buttonImageB);

		//绘制页面文本
		Draw.canvasGraphics.setColor(0xFFFFFF);
		for (int index = 0; index < linesPerPage; index++) {
			// The bounds check lets the last page be partly filled.
			if ((pageNumber - 1) * linesPerPage + index <= helpLines.size() - 1) {
				String singleLine = (String) helpLines.elementAt((pageNumber - 1) * linesPerPage +
																								 index);
				Draw.drawTextAnchored(singleLine, 120, 35 + 46 + index * GameData.lineHeight, 17);
			}
		}

		String pageStatus = new StringBuffer().append(pageNumber).append("/").append(pageCount).toString();
		// The page arrows sit on either side of the "page/count" text, vertically centred on the
		// font height.
		Draw.drawImageCell(arrowImage, 120 - GameScreen.font.stringWidth(pageStatus) -
															 arrowImage.getWidth() / 2, 180 + 56 + (GameScreen.font.getHeight() -
															 arrowImage.getHeight() >> 1), 2, 1, 0, 0);
		Draw.canvasGraphics.setColor(0xFFFF00);
		Draw.drawTextAnchored(pageStatus, 120, 180 + 56, 17);
		Draw.drawImageCell(arrowImage, 120 + GameScreen.font.stringWidth(pageStatus), 180 + 56 +
															 (GameScreen.font.getHeight() - arrowImage.getHeight() >> 1), 2, 1, 1, 0);

		Draw.resetClip();
		Draw.drawButton("确定", true, buttonImage2, buttonImageB);
		Draw.drawButton("返回", false, buttonImage2, buttonImageB);
	}

	private static void drawExitConfirm() {
		Draw.fillScreen(0);
		Draw.canvasGraphics.setColor(0xFFFFFF);
		Draw.drawTextAnchored("是否返回主菜单?", 120, 160, 17);

		Draw.drawLabel("确定", true, 0xFFFFFF);
		Draw.drawLabel("退出", false, 0xFFFFFF);

	}

	/**
	 * Must run before drawLoading2 takes the non-Loader branch, because that branch divides by
	 * menuCursor and times out against startTime.
	 */
	public final void startLoading() {
		startTime = System.currentTimeMillis();
		menuCursor = 10;
		progressValue = 0;
		screenState = 21;
	}


	private void drawLoading2() {
		if (flashImage == null) {
			flashImage = Draw.loadCachedImage("/ui/flash_012.png");
		}

		Draw.fillScreen(0);
		// Subtraction binds tighter than the shift, so this is (240 - width) / 2, centring the
		// image horizontally.
		Draw.drawImage2(flashImage, 240 - flashImage.getWidth() >> 1, 106);
		if (Loader.state == 1) {
			// Clamped so the text never goes past 100%: 130 of 100 bytes still shows "100%".
			int percent = ( (Loader.loadedBytes * 100 / Loader.totalBytes) > 100 ? 100 : (Loader.loadedBytes * 100 / Loader.totalBytes));
			String text = new StringBuffer().append
				(percent).append("%").toString();
			Draw.canvasGraphics.setColor(0xFFFFFF);
			Draw.drawTextAnchored(text, 120, 320 - (font.getHeight() << 1), 17);
		}
		else {

			// startLoading sets menuCursor to 10, so this reads progressValue * 10 percent.
			// Without that call the divisor is still 0.
			String text = new StringBuffer().append ((progressValue * 100 / menuCursor)).append("%").toString();
			Draw.canvasGraphics.setColor(0xFFFFFF);
			Draw.drawTextAnchored(text, 120, 320 - (font.getHeight() << 1), 17);

			// One step per frame up to 10. Until 2000 ms have passed since startTime it is pushed
			// back to 9 after drawing, so the screen holds at 90%. After that it reaches 10 and
			// returns to screen state 1.
			if (progressValue < 10) {
				progressValue += 1;
			}
			if (progressValue >= 10) {

				if ( (System.currentTimeMillis() - startTime) > 2000) {

					progressValue = 10;
					GameScreen.screenState = 1;

					flashImage = null;
				}
				else {
					progressValue = 9;
				}
			}

		}

	}


	private void drawSaveSlots() {
		if (buttonImage2 == null) {
			buttonImage2 = Draw.loadCachedImage("/ui/ui_004.png");
		}
		if (buttonImageB == null) {
			buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
		}
		if (titleImage == null) {
			titleImage = Draw.loadCachedImage("/ui/ui_002.png");
		}
		if (frameImage == null) {
			frameImage = Draw.loadCachedImage("/ui/ui_001.png");
		}

		Draw.setClip(20, 46, 200, 228);

		Draw.drawPanel(20, 46, 200, 228, 0, frameImage);
		Draw.drawTitle("游戏存档", 46, titleImage, buttonImageB);

		int textHeight = font.getHeight() + 5;
		// Slot width is the width of a sample timestamp plus 30. It is cut to 170 when it reaches
		// 200.
		int textWidth = font.stringWidth("2010-10-10-10:10:10") + 30;

		if (textWidth >= 200) {
			textWidth = 200 - 30;
		}

		String textSlot = null;
		// Exactly two slots are always drawn. Slots with no saved entry get a numbered placeholder
		// label.
		for (int index = 0; index < 2; index++) {

			if (index < itemList.size()) {
				textSlot = (String) itemList.elementAt(index); //已存盘中的数据
			}
			else {
				textSlot = new StringBuffer().append("新存档").append(index + 1).toString();
			}
			Draw.canvasGraphics.setColor(0);
			// (228 - 3h) >> 1 centres three rows of height h. With h = 17, (228 - 51) >> 1 = 88.
			Draw.canvasGraphics.fillRoundRect(20 + ( (200 - textWidth) >> 1), 46 +
																				(228 - (textHeight * 3) >> 1) +
																				index * textHeight, textWidth,
																				font.getHeight(), 10, 10);
			Draw.setClip( (200 - textWidth >> 1) + 20, 46 + (228 - (textHeight * 3) >> 1) +
													 index * textHeight, textWidth, font.getHeight());
			Draw.canvasGraphics.setColor(0xFFFFFF);
			Draw.drawTextAnchored(textSlot, 120, 46 + (228 - (textHeight * 3) >> 1) + index * textHeight,
															17);
			Draw.resetClip();
			if (costState == index) {
				Draw.canvasGraphics.setColor(0xFFFF00);
				Draw.canvasGraphics.drawRoundRect(20 + ( (200 - textWidth) >> 1), 46 +
																								(228 - (textHeight * 3) >> 1) +
																								index * textHeight,
																								textWidth, font.getHeight(), 10, 10);
			}

		}
		Draw.resetClip();
		Draw.drawButton("确定", true, buttonImage2, buttonImageB);
		Draw.drawButton("返回", false, buttonImage2, buttonImageB);
	}

	private void drawLoadSlots() {
		if (buttonImage2 == null) {
			buttonImage2 = Draw.loadCachedImage("/ui/ui_004.png");
		}
		if (buttonImageB == null) {
			buttonImageB = Draw.loadCachedImage("/ui/ui_003.png");
		}
		if (titleImage == null) {
			titleImage = Draw.loadCachedImage("/ui/ui_002.png");
		}
		if (frameImage == null) {
			frameImage = Draw.loadCachedImage("/ui/ui_001.png");
		}
		Draw.setClip(20, 46, 200, 228);
		Draw.drawPanel(20, 46, 200, 228, 0, frameImage);
		Draw.drawTitle("读取存档", 46, titleImage, buttonImageB);

		int textHeight = font.getHeight() + 5;
		int textWidth = font.stringWidth("2010-10-10-10:10:10") + 30;

		if (textWidth > 200) {
			textWidth = 200 - 30;
		}

		// Only existing saves are listed, so an empty itemList draws no rows.
		for (int index = 0; index < itemList.size(); index++) {
			String textSlot = (String) itemList.elementAt(index);
			Draw.canvasGraphics.setColor(0);
			Draw.canvasGraphics.fillRoundRect(20 + ( (200 - textWidth) >> 1), 46 +
																				(228 - (textHeight * 3) >> 1) +
																				index * textHeight, textWidth,
																				font.getHeight(), 10, 10);

			// The clip is inset 2 pixels on each side of the rounded box.
			Draw.setClip( (200 - textWidth >> 1) + 20 + 2, 46 + (228 - (textHeight * 3) >> 1) +
													 index * textHeight, textWidth - 2 * 2, font.getHeight());

			Draw.canvasGraphics.setColor(0xFFFFFF);
			Draw.drawTextAnchored(textSlot, 120, 46 + (228 - (textHeight * 3) >> 1) + index * textHeight,
															17);
			Draw.resetClip();
			if (costState == index) {
				Draw.canvasGraphics.setColor(0xFFFF00);
				Draw.canvasGraphics.drawRoundRect(20 + ( (200 - textWidth) >> 1), 46 +
																								(228 - (textHeight * 3) >> 1) +
																								index * textHeight,
																								textWidth, font.getHeight(), 10, 10);

			}

		}
		Draw.resetClip();
		Draw.drawButton("确定", true, buttonImage2, buttonImageB);
		Draw.drawButton("返回", false, buttonImage2, buttonImageB);
	}

	/**
	 * Hashtable throws NullPointerException on a null key or value. A repeated key replaces the
	 * earlier value.
	 */
	public final void putSetting(String key, String value) {
		cacheMap.put(key, value);
	}

}
