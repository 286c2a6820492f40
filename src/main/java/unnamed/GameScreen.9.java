package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Map screen: actor list with movement, sorting and removal, camera centring, map loading,
// and the dialog, bubble and typewriter text layout.
public final class GameScreen extends Scene {
	
	public static int screenState = 0; // 界面状态
	public static GameScreen instance;
	
	private Image bgImage = null;
	
	public BattleScreen scene = null;//战斗画面
	
	private static String hintText = "";
	private Image buttonImage = null;
	private Image panelImage = null;//对话头像
	
	private Image buttonImage2;
	private Image buttonImageB;
	
	private Image frameImage;
	private Image arrowImage;
	
	private Image flashImage;
	private Image extraImage;
	
	private static Vector cards = new Vector(); //当前地图上的实体列表
	
	private Vector actorList = new Vector();//人物列表

	public Animation animation;//实体标记动画
	
	private Vector eventQueue = new Vector();//提示文本行
	
	private int messageWidth = 0;//消息框宽度

	private long lastKeyTime = 0L;//提示开始时间

	private long lastTime = 0L;//提示显示时长
	
	private static String pendingAction2 = "";
	
	public Vector creditLines = null;
	private long frameStartTime = 0L;
	
	private String statusText = "";
	
	private int offsetX = 0;
	
	private int currency = 0;
	
	public int coins = 0;//跳转等待计数
	
	public static int level = 0;//镜头移动方向
	
	public static int experience = 0;//镜头剩余移动距离
	
	public static int health = 0;//镜头移动步长
	
	public static int boxDirection = 0;//对象移动方向
	
	public static int attack = 0;//对象剩余移动距离

	public static int boxStep = 0;//对象移动步长
	
	public static Actor activeEntity;//被移动的对象
	
	private int baseX = GameData.maxRank;//实体随机移动步长

	private static Vector allCards = new Vector();//已开启的宝箱名称
	
	private String promptText;//说话人名
	private char[] textChars;//对话文本字符
	private Vector choiceList;//对话语句列表
	private int startX;//对话文本长度
	private int pageCount2;//总页数
	private int endX;//总行数
	private int charLimit;//每行最大宽度
	private int layoutWidth;//每页高度
	private int[] charStartIndex;//每行起始字符
	private int[] charEndIndex;//每行结束字符
	private int[] pageLineStarts;//每页起始行
	private int[] heights;
	private int lineHeight = Scene.font.getHeight() + 2;//行高
	private int anchorIndex;
	private int currentPage = 1;//当前页
	private int lastPage = 0;
	private int lastChoice = 0;
	private int bubbleMode = 1;
	private String leftButtonText = "";
	private String noLabel = "";
	private Vector bubbleLines = new Vector();//气泡文本行
	private int boxWidth = 0;//气泡宽度
	private int boxHeight = 0;//气泡高度
	private long bubbleStartTime = 0L;//气泡开始时间
	private long bubbleDuration = 1000L;//气泡显示时长
	private int charsOnPage = 0;//本页字符数
	private int charOffset = 0;//已显示字符数
	private int pageCharStart = 0;//本页起始字符
	private int nextState = 0;//本页结束字符
	private int pageLineStart = 0;//本页起始行
	private int pageEndLine = 0;//本页结束行
	private long elapsedTime = 0L;//上次增加字符的时间
	private int defaultValue = GameData.maxGold;//逐字显示间隔
	private boolean pageDone = false;//本页已显示完
	private int lineY = 0;//对话文本最大宽度
		
	public final boolean tick() {
			if (Game.state == 1) {// 处理跳转事件
				// The jump is held back for as many frames as coins holds; Game.advance runs on
				// the first frame after it reaches 0.
				if (this.coins > 0) {
					this.coins--;// 正等待
					if (coins <= 0)
						coins = 0;
				} else
					Game.advance();// 等待跳转
			} else {
				switch (screenState) {
				case 1:// 移动状态
					if (this.scene != null) {
						this.scene = null;
					}
					if (flashImage != null
							&& screenState != 30 && screenState != 21) {
						this.flashImage = null;
					}
					break;
				case 17:// 战斗状态
					// tick only advances the scene's battle check here, so a battle ends only on a
					// frame where screenState is 17.
					if (this.scene != null) { // 战斗状态
						this.scene.checkBattleEnd();
					}
					break;
				}
			}
		return false;
	}

	
	//查找当前地图中是否存在该名称实体
	public static Actor findEntry(String name) {
		// A null or empty name never matches, even though unnamed effects are stored with an empty
		// name.
		if (name == null || name.equals(""))
			return null;
		int cardSize = cards.size();
		// Returns the first actor with this name; later duplicates are never found.
		for (int i = 0; i < cardSize; i++) {
			if (name.equals(((Actor) cards.elementAt(i)).name))
				return ((Actor) cards.elementAt(i));
		}
		return null;
	}
	
	//查询当前地图中所有可见实体（非-1和非周瑜）
	private static Vector visibleEntries() {
		Vector result = new Vector();
		Actor card;
		int cardSize = cards.size();
		for (int i = 0; i < cardSize; ++i) {
			card = ((Actor) cards.elementAt(i));
			// Hidden actors (kind -1) and the hero are left out.
			if (card.kind == -1 || card.name.equals("周瑜"))// 若不显示，或者是主角，则跳过
				continue;
			// Unnamed actors count only when they are treasure boxes (category 2) or ghost fires
			// (category 3).
			if (card.name.equals("") && card.category != 2 && card.category != 3)// 若无名且不是宝箱或鬼火，则跳过
				continue;
			result.addElement(card);
		}
		return result;
	}

	//移动当前地图所有实体
	public final boolean updateMovers() {
			switch (GameScreen.screenState) {// 根据状态作用于不同的事件
			
			case 1:// 移动状态
				if (attack > 0 && activeEntity != null) {// 对象移动
					activeEntity.facing = boxDirection;
					switch (boxDirection) {
					case 0:
						activeEntity.y += boxStep;
						break;
					case 1:
						activeEntity.y -= boxStep;
						break;
					case 2:
						activeEntity.x -= boxStep;
						break;
					case 3:
						activeEntity.x += boxStep;
						break;
					}
					
					// The whole step is applied before the remaining distance is checked, so it
					// can overshoot: 10 left with step 4 moves 12.
					attack -= boxStep;
					
					//镜头处理
					centerCamera();
					
					if (attack <= 0) {
						// Facing + 4 marks the end of the move, and Game.state 1 hands control
						// back to the jump logic in tick.
						activeEntity.facing = boxDirection + 4;
						attack = 0;
						Game.state = 1;
					}
				}
				if (experience > 0) {// 镜头移动
					
					//镜头移动
					switch (level) {
					case 0:
						ZhouYuMID.game.assets.cameraY += health;
						break;
					
					case 1:
						ZhouYuMID.game.assets.cameraY -= health;
						break;
					
					case 2:
						ZhouYuMID.game.assets.cameraX -= health;
						break;
					
					case 3:
						ZhouYuMID.game.assets.cameraX += health;
						break;
					
					}
					
					// Same overshoot rule as the scripted move: the camera can pass the target by
					// up to one step.
					experience -= health;
					if (experience <= 0) {
						experience = 0;
						Game.state = 1;
					}
				}
			
				Actor card;
				int cx,cy,cxr,cyr,cw,ch;
				// 处理Actor的随机移动
				for (int i = 0; i < cards.size(); i++) {//用随机移动方向来决策实体移动方向
					card = ((Actor) cards.elementAt(i));
					// Actors of kind 0, or with a zero-sized roaming box, never wander.
					if (card.kind == 0 || card.boundHeight == 0 || card.boundWidth == 0)// 没有移动范围的不移动
						continue;
					
					cx = card.x;
					cy = card.y;
					
					switch (card.facing) {
					case 0:
						cy += this.baseX  ;
						break;
					case 1:
						cy -= this.baseX;
						break;
					case 2:
						cx -= this.baseX;
						break;
					case 3:
						cx += this.baseX;
						break;
					}
					
					cxr = card.spawnX;
					cyr = card.spawnY;
					cw = card.boundWidth;
					ch = card.boundHeight;
					
					boolean movable = true;
					
					// The roaming box is inclusive, from spawn to spawn plus bound, so a wanderer
					// may stand exactly on its edge.
					if (cx < cxr || cx > cxr + cw
							|| cy < cyr || cy > cyr + ch) {//超边界设定
						movable = false;// 超出边界
					}
					
					if (movable) {
						if (isWalkable(cx, cy)) {//实体位置可以行走
							card.y = cy;
							card.x = cx;
							cards.setElementAt(card, i);
						} else {//不可行走，则重新选择方向移动
							// (r + 4) % 4 maps any r from -4 to 3 into the four directions 0..3.
							card.facing = (Draw.randomInt(4) + 4) % 4;
						}
					} else {//出边界后，则重新选择方向移动
						card.facing = (Draw.randomInt(4) + 4) % 4;
					}
				}
				// Sorting after every move keeps the draw order in step with the new y positions.
				sortEntries();//按照Y轴排序，越靠迎面越优先
				break;
				
			case 17:// 战斗状态
				if (this.scene != null) {
										
				}
				break;
			}
		return false;
	}

	// 加载地图事件集
	public static boolean loadMap(String fileName, String image) {
		hintText = GameData3.normalize(fileName);
		// The actor list is replaced before the assets are rebuilt, so nothing from the previous
		// map survives.
		cards = null;
		cards = new Vector();
		if (ZhouYuMID.game.assets != null) {
			ZhouYuMID.game.assets.release();
			ZhouYuMID.game.assets = null;
		}
		ZhouYuMID.game.assets = new AssetCache();
		try {
			ZhouYuMID.game.assets.open(fileName);
			ZhouYuMID.game.assets.setTheme(image);
			ZhouYuMID.game.assets.build();
			
			// The hero is added after build, so it joins whatever actors the map data created.
			if (ZhouYuMID.game.hero != null && !cards.contains(ZhouYuMID.game.hero))// 地图上不存在则加入Hero
				cards.addElement(ZhouYuMID.game.hero);
									
		} catch (Exception ex) {
			// A failed load is only printed, and the method still returns true with whatever was
			// built.
			ex.printStackTrace();
		}

		sortEntries();//按照Y轴排序，越靠迎面越优先
		return true;// 地图载入结束
	}

	//新增宝箱
	public static void addTreasureBox(String name, int w, int h, int width, int height) {
		if (allCards == null)
			allCards = new Vector();
		
		Actor card = new Actor();
		card.name = name;// 名称

		// An opened box uses its direction + 4, but only while that stays below 8; otherwise the
		// original direction is kept.
		if (allCards.contains(name) && width + 4 < 8) {// 宝箱已开状态
			card.facing = width + 4;
		} else {
			card.facing = width;// 原方向
		}

		card.spawnX = w;
		card.x = w;
		card.spawnY = h;
		card.y = h;

		card.category = 2;
		card.kind = -3;
		card.extra = height;
		// index records the list position at insertion; later sorting and removal do not update
		// it.
		card.index = cards.size();
		card.animPath = "/map/baoxiang.ani";
		card.width = 20;
		card.height = 32;
		cards.addElement(card);
	}
	
	//新增鬼火
	public static void addGhostFire(String name, int width,int w, int h, int Width, int Height, String image, String caption) {
				
		Actor card;
		card = findEntry(name);// 查找同名的Actor对象
		// A ghost fire whose name already exists is not added again and the existing one is left
		// as it is.
		if (card == null) {
			card = new Actor();
			card.name = name;// 名称
			card.facing = width;// 方向
			
			if (image == null || image.endsWith("")) {// 默认为鬼火
				card.animPath = "/map/" + "guihuo.ani";// 动画装入
			}
			
			if (caption != null && !caption.equals("")) {// 新增caption项目
				card.caption = caption;
			}
						
			card.spawnX = w;
			card.x = w;
			card.spawnY = h;
			card.y = h;
						
			card.boundWidth = Width;
			card.boundHeight = Height;
			
			card.kind = -2;
			card.index = cards.size();
			card.category = 3;// 状态分组
	        card.width = 50;
		    card.height = 70;
			cards.addElement(card);
		}
	}

	// 新增一个事件新的Actor对象
	public static void addEntry(String name, int width, String path, int w, int h, int Width, int Height, String s1, String s2, String caption) {
		Actor card = new Actor();// 插入新的Actor对象			
		card.name = name;// 名称
		card.facing = width;// 方向
		card.animPath = path;// 动画路径
		
		card.spawnX = w;
		card.x = w;
		card.spawnY = h;
		card.y = h;

		card.kind = -2;		
		if (caption != null && !caption.equals("")) {// 新增caption项目
			card.caption = caption;
		}
		
		card.boundWidth = Width;
		card.boundHeight = Height;
					
		card.category = 0;// 状态分组
		if (s1 != null && !s1.equals("")) {// 添加对话文本
			card.texts.addElement(s1);
		}
		if (s2 != null && !s2.equals("")) {// 添加对话文本
			card.texts.addElement(s2);
		}
		card.index = cards.size();
		
		int width1 = 0, height1 = 0;
		// 取角色帧的宽和高
		if (!card.name.equals("")) {// 自定名称
			width1 = Draw.parseIntOr(
					GameData.heroRowByName(card.name)[2],
					22);// Actor宽度
			height1 = Draw.parseIntOr(
					GameData.heroRowByName(card.name)[3],
					48);// Actor高度;
		} else {
			if (card.index > 0) {
				width1 = Draw.parseIntOr(
						GameData.heroRow(card.index)[2],
						22);// Actor宽度
				height1 = Draw.parseIntOr(
						GameData.heroRow(card.index)[3],
						48);// Actor高度
			}
		}		
		card.width = width1;// 宽
		card.height = height1;// 高
		cards.addElement(card);
	}

	// 新增一个无名的Actor
	public static void addEffect(int width, int w, int h,
			int width1, int height, String path) {

		Actor eff = new Actor();
		eff.kind = width;
		eff.x = w;
		eff.y = h;

		eff.facing = width1;
		// A negative value is read as an unsigned byte, so -1 becomes 255.
		if (height < 0)
			eff.index = height + 256;
		else
			eff.index = height;

		eff.name = "";
		eff.animPath = path;
		int width2 = 0, height2 = 0;
		if (eff.index > 0) {
			width2 = Draw.parseIntOr(
					GameData.heroRow(eff.index)[2],
					22);// Actor宽度
			height2 = Draw.parseIntOr(
					GameData.heroRow(eff.index)[3],
					48);// Actor高度
		} else if (!eff.name.equals("")) {
			width2 = Draw.parseIntOr(
					GameData.heroRowByName(eff.name)[2],
					22);// Actor宽度
			height2 = Draw.parseIntOr(
					GameData.heroRowByName(eff.name)[3],
					48);// Actor高度;
		}
		eff.width = width2;// 宽
		eff.height = height2;// 高
		cards.addElement(eff);
	}
	
	// 按照Y坐标来排列地图的次序
	private static void sortEntries() {
		Actor card1, card2, temp;
		// Exchange sort by y and then x, so lower actors are drawn later and appear in front.
		for (int i = 0; i < cards.size(); i++) {
			card1 = ((Actor) cards.elementAt(i));
			for (int j = i + 1; j < cards.size(); j++) {
				card2 = (Actor) cards.elementAt(j);
				// A kind 0 actor ends the scan, so nothing after it is reordered.
				if (card2.kind == 0)//到达kind为0的实体则停止
					break;
				// Off-screen actors keep their place unless they are kind -1.
				if (isOffScreen(card2.x, card2.y) && card2.kind != -1)// 不可视的做下一个对象处理
					continue;
				if (card2.y < card1.y) {
					temp = card1;
					card1 = card2;
					cards.setElementAt(temp, j);
					cards.setElementAt(card1, i);
				} else if (card2.y == card1.y) {
					if (card2.x < card1.x) {
						temp = card1;
						card1 = card2;
						cards.setElementAt(temp, j);
						cards.setElementAt(card1, i);
					}
				}
			}
		}
	}
	
	//删除Actor
	public static void removeEntry(String name) {
		Actor eff = findEntry(name);
		if (eff != null) {
			cards.removeElement(eff);
		}
	}
	
	//显示地图上的动画、宝箱和人物
	 private void drawEntries(Graphics g) {
			int size = cards.size();
			int kind;			
			Actor card;
			Actor eff;
			for (int i = 0; i < size; i++) {
				card = ((Actor) cards.elementAt(i));
				kind = card.kind;
				// As in sortEntries, a kind 0 actor ends drawing for the rest of the list.
				if (kind == 0)// 到达kind为0的实体则停止
					break;
				if (isOffScreen(card.x, card.y) && kind != -1)// 不可视的做下一个对象处理
				{
					continue;
				}
								
				Animation card0;
				// Animations are cached by path and shared by every actor using that path; the
				// cache entry is stored even if load threw.
				if ((card0 = (Animation) AssetCache.cache.get(card.animPath)) == null) {// 获得动画
					card0 = new Animation(true);
					Animation.autoLoad = true;
					try {
						card0.load(card.animPath);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					AssetCache.cache.put(card.animPath, card0);// 放入缓存
				}
				
				card0.setPosition(card.x, card.y);
				card0.setState(card.facing);// 设置朝向
				card0.setCamera(ZhouYuMID.game.assets.cameraX, ZhouYuMID.game.assets.cameraY);
				card0.draw(g);// 画
				
				if(card.effectId != -1){// 在实体头顶显示标记
					eff = card;
					Draw.resetClip();
					if (instance.animation == null) {
						instance.animation = new Animation(true);
						Animation.autoLoad = true;
						instance.animation.load(GameData.emoticonPath);
					}
					instance.animation.setPosition(eff.x, eff.y - eff.height);
					instance.animation.setState(eff.effectId);
					instance.animation.setCamera(ZhouYuMID.game.assets.cameraX, ZhouYuMID.game.assets.cameraY);
					instance.animation.draw(g);
				}
			}
	 }
	
	// 判断是否在地图和屏幕外
	private static boolean isOffScreen(int x, int y) {
		// Visible area is the 240 x 320 screen plus 80 px on each side, 5 px above and 100 px
		// below.
		if (x < ZhouYuMID.game.assets.cameraX - 80
				|| x > ZhouYuMID.game.assets.cameraX + 240
						+ 80
				|| y < ZhouYuMID.game.assets.cameraY -  5
				|| y > ZhouYuMID.game.assets.cameraY + 320
						+ 100) {
			return true;
		} else {
			return false;
		}
	}

	//镜头处理
	public static void centerCamera() {
		int heroX = ZhouYuMID.game.hero.x;
		int heroY = ZhouYuMID.game.hero.y;
		int mapWidth = ZhouYuMID.game.assets.mapWidth;
		int mapHeight = ZhouYuMID.game.assets.mapHeight;

		// The camera follows only on axes where the map is larger than the screen; otherwise it
		// stays where it is.
		if ( mapWidth > 240) {// 地图宽于屏幕时镜头跟随
			if (heroX < 120) {// 精灵位置在屏幕一半内，镜头固定
				ZhouYuMID.game.assets.cameraX = 0;
			} else if (heroX + 120 > mapWidth) {// 镜头固定在最大位置
				ZhouYuMID.game.assets.cameraX = mapWidth
						- 240;
			} else {
				ZhouYuMID.game.assets.cameraX = heroX - 120;
			}
		}
		if (mapHeight > 320) {
			if (heroY < 160) {
				ZhouYuMID.game.assets.cameraY = 0;
			} else if (heroY + 160 > ZhouYuMID.game.assets.mapHeight) {
				ZhouYuMID.game.assets.cameraY = ZhouYuMID.game.assets.mapHeight
						- 320;
			} else {
				ZhouYuMID.game.assets.cameraY = heroY - 160;
			}
		}
	}
	
	
	
	//显示多词对话
	public final void showDialog(Vector jumpChoices, int jumpPos, int moveStep,int direction, int mapX, int mapY, String name, String image) {
		
	    this.anchorIndex = 5;
		this.lastChoice = 0;
		this.lineY = 230;// 对话文本最大宽度
		
		// An empty choice vector keeps the previous choiceList, so the last dialog is shown again.
		if (jumpChoices.size() > 0) {
				this.choiceList = jumpChoices;
		}
		String temp = name;
		int i = 0;
		
		if (this.choiceList != null && this.choiceList.size() > 0 && i <= this.choiceList.size() - 1) {
			// 按说话人名选择头像
			if (temp.equals("周瑜")) {
				this.panelImage = Draw.loadCachedImage("/ui/head01.png");
			} else if (temp.equals("孙策")) {
				this.panelImage = Draw.loadCachedImage("/ui/head02.png");
			} else if (temp.equals("乔霜")) {
				this.panelImage = Draw.loadCachedImage("/ui/head03.png");
			} else if (temp.equals("乔莹")) {
				this.panelImage = Draw.loadCachedImage("/ui/head04.png");
			}
			else {
				this.panelImage = null;
			}
			
			// 取出对话语句，"人名:文本"时拆出人名
			String line = (String) this.choiceList.elementAt(i);
			Vector arr = Draw.splitByColon(line, ':');
			if (arr.size() > 1) {
				this.promptText = (String) arr.firstElement();
				this.textChars =((String) arr.lastElement()).toCharArray();
				// 每句对话字符长度
				this.startX = this.textChars.length;
			} else {
				this.promptText = temp;
				this.textChars = line.toCharArray();
				// 每句对话字符长度
				this.startX = this.textChars.length;
			}
		}
		
		// 文字排版
		layoutText(Scene.font, 2, 230, direction);
		
		// 定位第一页文本
		this.currentPage = 1;
		this.lastPage = this.pageCount2;
		// pageLineStarts holds 1-based line numbers, hence the -1 when indexing the 0-based
		// per-line arrays.
		this.pageLineStart = this.pageLineStarts[currentPage - 1] ;
		// The last line of a page is the line before the next page starts, or the final line on
		// the last page.
		this.pageEndLine = (currentPage < this.pageCount2) ? (this.pageLineStarts[currentPage] - 1) : this.endX;
		// 刷新每页文本的起始字符位置
		this.pageCharStart = this.charStartIndex[this.pageLineStart - 1];

		// charEndIndex is exclusive and is clamped to the text length so the later copy cannot
		// read past the text.
		this.nextState = this.charEndIndex[this.pageEndLine - 1];
		if (this.nextState > this.textChars.length)
			this.nextState = this.textChars.length;
		this.charsOnPage = this.nextState - this.pageCharStart;
		this.charOffset = 0;// 对话起始字符位
		this.defaultValue = GameData.maxGold;
		this.pageDone = false;
	}
		
	public final void showBubble(String s,int Width) {
		if (s.equals(""))
			return;
		
		this.bubbleMode = Width;
		
		this.boxWidth = (Scene.font
				.stringWidth(s) + Scene.font
				.stringWidth("草") * 2);
		// Capped at 200 px; the wrap width is that minus two character widths, and 10 px padding
		// is added afterwards.
		if (this.boxWidth > 200) {
			this.boxWidth = 200;
		}
		
		if (this.boxWidth >= 240) {// 超出最大
			this.boxWidth = 240 - Scene.font.stringWidth("草") * 3;
		}
		
		// 自动分行
		this.bubbleLines = Draw.wrapText(s, '\n', 
				this.boxWidth - Scene.font.stringWidth("草") * 2);

		// 多加宽度
		this.boxWidth += 10;
		// 高度
		this.boxHeight = this.bubbleLines.size() * Scene.font.getHeight() + 20;
		// 按钮
		this.leftButtonText = "是";
		this.noLabel = "否";
			
		GameScreen.screenState = 2;// 气泡状态
		this.anchorIndex = 2;
	}

	public final void showTimedBubble(String text, int curveIndex) {
		if (text.equals(""))
			return;
		
		boxWidth = Scene.font.stringWidth(text) + Scene.font.stringWidth("草") * 2;
		if (boxWidth > 200) {
			boxWidth = 200;
		}
		
		if (boxWidth >= 240) {// 超出最大
			boxWidth = 240 - Scene.font.stringWidth("草") * 3;
		}
		
		bubbleLines = Draw.wrapText(text, '\n', boxWidth - Scene.font.stringWidth("草") * 2);
		// 多加宽度
		boxWidth += 10;
		// 高度
		boxHeight = bubbleLines.size() * Scene.font.getHeight() + 20;
		
		// Zero or a negative value keeps the previous duration, which starts at 1000 ms.
		if (curveIndex > 0)// 指定时长时才替换
			bubbleDuration = curveIndex;

		bubbleStartTime = System.currentTimeMillis();
		screenState = 2;
		anchorIndex = 7;
	}
	
	public final void showTimedNotice(String text, int Wid) {// 定时提示
        this.messageWidth = Scene.font
                .stringWidth(text) + Scene.font
                .stringWidth("草") * 2;
        if (this.messageWidth > 200) {
            this.messageWidth = 200;
        }
        if (this.messageWidth >= 240) {// 超出最大
            this.messageWidth = 240 - Scene.font.stringWidth("草") * 3;
        }
        // 自动分行
        this.eventQueue = Draw.wrapText(text, '\n', 
        		this.messageWidth - Scene.font.stringWidth("草") * 2);

        this.messageWidth += 10;
        // Notices always last 2000 ms from the moment this is called.
        this.lastTime = 2000;

        this.lastKeyTime = System.currentTimeMillis();
    }
    
	//逐字打印多词对话文本
	private void drawTypewriterText(int dialogWidth, int bubbleBottom) {
		if (this.textChars == null) {
			return;
		}
		int textY = bubbleBottom;
		// One more character appears each time defaultValue milliseconds pass; pageDone is set one
		// interval after the last character is shown.
		if (System.currentTimeMillis() - this.elapsedTime > this.defaultValue) {
			if (this.charOffset < this.charsOnPage) {
				this.charOffset++;// 偏移量增加
			} else {// 本页移完，等待跳转
				this.pageDone = true;
			}
			this.elapsedTime = System.currentTimeMillis();
		}
		Draw.canvasGraphics.setColor(0xffffff);

		char[] chars;
		// 已显示的字符
		chars = new char[this.charOffset];
		// The copy starts at pageCharStart, so charOffset counts from the start of the current
		// page.
		System.arraycopy(this.textChars, this.pageCharStart, chars, 0, this.charOffset);
		// 按最大宽度自动分行
		int h = GameData.maxMorale * Scene.font.stringWidth("火");//字符
		int textWidth = h > this.lineY ? this.lineY : h;
		Vector lines = Draw.wrapChars(chars, textWidth);
		
		// 输出
		for (int i = 0; i < lines.size(); i++) {
			Draw.canvasGraphics.drawChars(
					(char[]) lines.elementAt(i), 0,
					((char[]) lines.elementAt(i)).length,
					5, textY + i * this.lineHeight, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	
	// 将对话文本分行分页，记录每行起止字符和每页起始行
	private final void layoutText(Font font, int marginLeft, int maxWidth, int textWidth) {
		  if (this.textChars == null)
	            return;
	         
	        // Line width is the smaller of maxWidth and maxMorale characters of the font's width
	        // for that character.
	        if (maxWidth < GameData.maxMorale * Scene.font
					.stringWidth("火")) {
				this.charLimit = maxWidth;
	        }
	        else {
	        	this.charLimit = GameData.maxMorale * Scene.font
	                .stringWidth("火");
			}
	        this.layoutWidth = textWidth;
	       
	        char[] chars = this.textChars;
	      
			// The fixed arrays allow at most 100 lines and 30 pages; longer text overflows them.
			int[] arrCharStart = new int[100];// 每行起始字符
			int[] arrCharEnd = new int[100];// 每行结束字符
			int[] arrPageStart = new int[30];// 每页对话起始行
			int[] arrLineSize = new int[100];

			int lineNumber = 0;// 实际总行数
			int pageNumber = 0;// 页数
			int charIndex = 0;// 当前字符位置
			// Starting at a full page forces the first loop pass to open page 1.
			int currentPixel = this.layoutWidth;// 本页已占像素
			byte lineFullFlag = 0;// 本页已满的标志
			while (charIndex < this.startX) {// 从头取出所有文字
				if (currentPixel >= this.layoutWidth) {
					lineFullFlag = 1;
				}
				if (lineFullFlag == 1) {// 新页开头
					// Stored 1-based: the page's first line is lineNumber + 1, taken before
					// lineNumber is incremented.
					arrPageStart[pageNumber++] = lineNumber + 1;
					currentPixel = this.lineHeight;
					lineFullFlag = 0;
				}
				
				arrCharStart[lineNumber++] = charIndex;// 该行的起始字符

				// 累加字符宽度直到超出行宽
				int charWidth2 = font.charWidth(chars[charIndex]);
	            // Widths are summed until they reach charLimit, so a line ends at the first
	            // character that makes it full.
	            while(charWidth2 < this.charLimit && charIndex < this.startX){
		            charIndex++;
		            charWidth2 += font.charWidth(chars[(charIndex < this.startX) ? charIndex
								: (this.startX - 1)]);
	            } 
	            
				// The end index is exclusive and is the start index of the next line.
				arrCharEnd[lineNumber - 1] = charIndex;
				
				currentPixel += this.lineHeight;
			}
						
			this.charStartIndex = new int[lineNumber];
			System.arraycopy(arrCharStart, 0, this.charStartIndex, 0,
					lineNumber);
			this.charEndIndex = new int[lineNumber];
			System.arraycopy(arrCharEnd, 0, this.charEndIndex, 0, lineNumber);
			this.pageLineStarts = new int[pageNumber];
			System.arraycopy(arrPageStart, 0, this.pageLineStarts, 0,
					pageNumber);
			this.heights = new int[0];
			System.arraycopy(arrLineSize, 0, this.heights, 0, 0);

			this.endX = lineNumber;
			this.pageCount2= pageNumber;
	}

	//查询可选择的人物
	public final Vector getSelectableActors() {
		Vector vector = new Vector();
		Hero actor;
		int size = this.actorList.size();
		for (int i = 0; i < size; i++) {
			actor = (Hero) this.actorList.elementAt(i);
			// Actors that are either selected or locked are returned, in list order.
			if (actor.selected)
				vector.addElement(actor);
			else if (actor.locked)
				vector.addElement(actor);
		}
		return vector;
	}

}
