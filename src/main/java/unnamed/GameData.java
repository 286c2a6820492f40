package unnamed;

public final class GameData {
	public static final String treasureNames[] = {
		"奇珍异宝", "保存游戏", "读取进度", "声音设置", "游戏帮助", "回主菜单"
	};
	/**
	 * The final height fields are set in the static block below.
	 */
	public static final int lineHeight;
	public static final String openClose[] = {
		"开", "关"
	};
	public static final String statusTabs[] = {
		"状态", "装备", "包裹", "技能", "队列", "任务"
	};
	public static final String combatTabs[] = {
		"攻击", "防御", "声望", "智慧", "闪避", "暴击"
	};
	public static final String equipSlots[] = {
		"武", "头", "衣", "脚", "宝"
	};
	public static final String itemActions[] = {
		"装备", "卸下", "详细", "返回"
	};
	public static final int rowHeight;
	public static final int rowHeightPadded;
	public static final String bagTabs[] = {
		"装备", "药材", "书籍", "特殊"
	};
	public static final String skillActions[] = {
		"使用", "卖出", "返回"
	};
	public static final String equipActions[] = {
		"装备", "卖出", "返回"
	};
	public static final String readActions[] = {
		"阅读", "卖出", "返回"
	};
	/**
	 * Same order and text as the names Hero uses for indices 0 to 3.
	 */
	public static final String heroNames[] = {
		"周瑜", "乔莹", "乔霜", "孙策"
	};
	public static final String questActions[] = {
		"领悟", "忘却", "传授", "返回"
	};
	public static final String chapterTypes[] = {
		"剧情", "支线", "副本"
	};
	public static final int headerHeight;
	/**
	 * Some words occur twice (for example "击", "宝", "游", "戏"). indexOfWord returns the first
	 * position, so later duplicates are never reported.
	 */
	private static String wordTable[] = {
		"系", "统", "属", "性", "确", "定", "返", "回", "购", "买",
		"查", "看", "攻", "击", "防", "御", "速", "度", "闪", "避",
		"药", "材", "法", "宝", "智", "慧", "暴", "击", "生", "命", 
		"法", "力", "经", "验", "奇", "珍", "异", "宝", "保", "存", 
		"游", "戏", "读", "取", "进", "度", "书", "籍", "声", "音",
		"设", "置", "游", "戏", "帮", "助", "回", "主", "菜", "单",
		"包", "裹", "装", "备", "状", "态", "技", "能", "任", "务",
		"列", "队", "特", "殊", "出", "战", "支", "援", "称", "号",
		"新", "继", "续", "关", "于", "退", "存", "档", "是", "否",
		"我", "们", "精", "金", "钱", "周", "瑜", "级", "望", "卸",
		"下", "使", "用", "卖", "乔", "莹", "霜", "孙", "策", "领",
		"悟", "忘", "却", "传", "授", "线",  "剧", "情", "副", "本",
		"商", "城", "开", "武", "功", "战", "争", "详", "细", "头",
		"宝", "衣", "脚", "阅", "店", "买", "卖"
	};
	public static String skillNames[] = {
		"惊鸿一枪", "狂雷百战", "惊雷裂地", "九州风雷", "春风拂体", "凝神静心", "倾国倾城",
		"慈航普渡", "百步穿杨", "诸葛神弩", "万箭齐发", "\u7bad\u706b\u711a\u5929", "凝刺穿心", "长驱直入",
		"势如破竹", "狂沙百战", "轻骑突袭", "万马狂奔", "\u94c1\u9a6c\u8e4b\u8425", "当头一炮", "炮火连天",
		"流星炮雨", "龙行八荒", "\u5251\u5203\u566c\u5fc3", "分光斩影", "惊鸿幻剑", "剑荡八荒", "寒冰刺骨",
		"玄冰天降", "冰天雪地", "冰封社稷", "\u70ab\u7075\u6d41\u706b", "野火燎原", "炼狱冥焰", "\u70fd\u706b\u6c5f\u5c71",
		"真元护体", "单枪匹马", "饮血剑舞"
	};
	public static int maxBagSize = 20;
	public static int maxEquipSize = 8;
	public static int minLevel = 1;
	public static int maxSkillSlots = 8;
	public static int maxItemStack = 8;
	public static int maxPartySize = 9;
	/**
	 * Row height and top/bottom padding of the pop-up action menu, whose 14-pixel glyph labels are
	 * centred in each row.
	 */
	public static int menuItemHeight = 20;
	public static int menuPadding = 5;
	/**
	 * The city label sheet of the world map is one row of cells: the labels, and cell 6 the
	 * highlight.
	 */
	public static int mapNameCols = 7;
	public static int mapNameRows = 1;
	private static String heroTable[][] = {
		{			"0", "周瑜", "22", "48"},
		{			"1", "乔莹", "22", "48"},
		{			"2", "乔霜", "22", "48"},
		{			"3", "孙策", "22", "48"}
	};
	public static String emoticonPath = "/map/biaoqing.ani";
	public static String tradeActions[] = {
		"买", "卖"
	};
	public static int maxLevelCap = 18;
	public static int minQuantity = 1;
	public static int maxQuantity = 10;
	public static int minStars = 1;
	/**
	 * Each row holds five ints.
	 */
	public static int positions[][] = {
		{
			185, 35, 160, 65, 1
		}, {
			53, 47, 85, 90, 2
		}, {
			153, 225, 200, 235, 4
		}, {
			42, 206, 80, 215, 5
		}
	};
	public static String armyNames[] = {
		"汉军", "风雨镇", "黄巾军", "卧龙岗"
	};
	public static int maxStars = 7;
	public static int minRank = 1;
	public static int maxRank = 4;
	public static int maxGold = 100;
	public static int maxMorale = 9;
	public static int maxEnergy = 7;
	public static int refreshSeconds = 60;
	public static int hourlyCap = 12;
	public static int dailyCap = 3;
	public static boolean initialized = false;

	/**
	 * Returns -1 when there is no match. A null s throws NullPointerException.
	 */
	public static int indexOfWord(String s){
		int i = -1;
		for(int j = 0; j < wordTable.length; j++){
			if(!s.equals(wordTable[j]))
				continue;
			i = j;
			break;
		}
		return i;
	}

	/**
	 * Returns -1 when the name is not in skillNames.
	 */
	public static int indexOfSkill(String s){
		int i = -1;
		for(int j = 0; j < skillNames.length; j++){
			if(!s.equals(skillNames[j]))
				continue;
			i = j;
			break;
		}
		return i;
	}

	/**
	 * Matches column 0 as the decimal text of i. An unknown i gets four empty strings, never null,
	 * so callers can still read columns 0 to 3.
	 */
	public static String[] heroRow(int i){
		for(int j = 0; j < heroTable.length; j++){
			String as[] = heroTable[j];
			if(as[0].equals(i+""))
				return as;
		}
		return new String[] {"", "", "", ""};
	}

	/**
	 * Matches the display name in column 1, the same text Hero stores in name.
	 */
	public static String[] heroRowByName(String s){
		for(int i = 0; i < heroTable.length; i++){
			String as[] = heroTable[i];
			if(as[1].equals(s))
				return as;
		}
		return new String[] {"", "", "", ""};
	}

	static{
		// These finals are read from Scene.font when the class first loads. headerHeight is
		// four lines: a 16-pixel font gives 64, and rowHeightPadded gives 26.
		rowHeight = Scene.font.getHeight();
		rowHeightPadded = Scene.font.getHeight() + 10;
		lineHeight = Scene.font.getHeight();
		headerHeight = Scene.font.getHeight() << 2;
	}
}
