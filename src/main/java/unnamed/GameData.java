package unnamed;

public final class GameData {
	public static final String systemMenuLabels[] = {
		"奇珍异宝", "保存游戏", "读取进度", "声音设置", "游戏帮助", "回主菜单"
	};
	/**
	 * The final height fields are set in the static block below.
	 */
	public static final int lineHeight;
	public static final String onOffLabels[] = {
		"开", "关"
	};
	public static final String roleMenuLabels[] = {
		"状态", "装备", "包裹", "技能", "队列", "任务"
	};
	public static final String statLabels[] = {
		"攻击", "防御", "声望", "智慧", "闪避", "暴击"
	};
	public static final String equipSlots[] = {
		"武", "头", "衣", "脚", "宝"
	};
	public static final String slotActions[] = {
		"装备", "卸下", "详细", "返回"
	};
	public static final int rowHeight;
	public static final int rowHeightPadded;
	public static final String bagTabs[] = {
		"装备", "药材", "书籍", "特殊"
	};
	public static final String useActions[] = {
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
	public static final String skillActions[] = {
		"领悟", "忘却", "传授", "返回"
	};
	public static final String questTabs[] = {
		"剧情", "支线", "副本"
	};
	public static final int dialogHeight;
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
		"惊鸿一枪", "惊鸿一枪", "惊雷裂地", "九州风雷", "春风拂体", "凝神静心", "倾国倾城",
		"慈航普渡", "百步穿杨", "诸葛神弩", "万箭齐发", "\u7bad\u706b\u711a\u5929", "凝刺穿心", "长驱直入",
		"势如破竹", "狂沙百战", "轻骑突袭", "万马狂奔", "\u94c1\u9a6c\u8e4b\u8425", "当头一炮", "炮火连天",
		"流星炮雨", "龙行八荒", "\u5251\u5203\u566c\u5fc3", "分光斩影", "惊鸿幻剑", "剑荡八荒", "寒冰刺骨",
		"玄冰天降", "冰天雪地", "冰封社稷", "\u70ab\u7075\u6d41\u706b", "野火燎原", "炼狱冥焰", "\u70fd\u706b\u6c5f\u5c71",
		"真元护体", "单枪匹马", "饮血剑舞", "火烧连营", "草船借箭", "苦肉计",
		"连环计", "声东击西", "围魏救赵", "破釜沉舟", "背水一战", "十面埋伏", "暗度陈仓",
		"釜底抽薪", "以逸待劳", "金蝉脱壳", "回春术", "妙手回春", "群体回春", "鼓舞",
		"振奋", "齐心协力", "坚守", "铁壁", "众志成城", "疾行", "神速", "风驰电掣",
		"天佑", "神佑", "天命所归"
	};
	public static int maxBagSize = 20;
	public static int frameCols = 8;
	public static int frameRows = 1;
	public static int maxSkillSlots = 8;
	public static int digitWidth = 8;
	public static int digitHeight = 9;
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
	public static int itemIconCols = 18;
	public static int itemIconRows = 1;
	public static int skillIconCols = 10;
	public static int skillIconRows = 1;
	/**
	 * Each row holds five ints.
	 */
	public static int cityLabelPositions[][] = {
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
	public static String cityNames[] = {
		"汉军", "风雨镇", "黄巾军", "卧龙岗"
	};
	public static int maxStars = 7;
	public static int minRank = 1;
	public static int roamStep = 4;
	public static int charDelay = 100;
	public static int maxMorale = 9;
	public static int maxEnergy = 7;
	public static int refreshSeconds = 60;
	public static int gridPageSize = 12;
	public static int gridRows = 3;
	public static boolean initialized = false;

	// ---- items: category 0 equipment, 1 medicine, 2 books (SkillView) ----
	public static String names0[] = {
		"青铜剑", "古锭刀", "布帽", "铁盔", "布衣", "锁子甲", "草鞋", "玉佩"
	};
	public static String descriptions0[] = {
		"一把普通的青铜剑。", "孙家世代相传的宝刀。", "粗布缝成的帽子。", "精铁打造的头盔。",
		"寻常百姓的衣服。", "铁环相扣的铠甲。", "走远路的草鞋。", "温润的玉佩，可安心神。"
	};
	/** Equipment slot: 0 武, 1 头, 2 衣, 3 脚, 4 宝. */
	public static int slotValues0[] = {
		0, 0, 1, 1, 2, 2, 3, 4
	};
	/** Level (and fame) a hero needs to equip it. */
	public static int levelValues0[] = {
		1, 3, 1, 3, 1, 3, 1, 2
	};
	public static int attackPowers0[] = {
		8, 16, 0, 0, 0, 0, 0, 0
	};
	public static int defensePowers0[] = {
		0, 0, 3, 6, 5, 10, 1, 0
	};
	public static int speedValues0[] = {
		0, 1, 0, 0, 0, 0, 3, 0
	};
	public static int healthValues0[] = {
		0, 0, 5, 10, 10, 20, 0, 0
	};
	public static int luckValues0[] = {
		0, 1, 0, 0, 0, 0, 0, 3
	};
	public static int manaValues0[] = {
		0, 0, 0, 0, 5, 5, 0, 10
	};
	public static int moraleValues0[] = {
		0, 1, 0, 1, 0, 0, 0, 0
	};
	public static int wisdomValues0[] = {
		0, 0, 0, 0, 0, 0, 0, 2
	};
	public static int damageBonuses0[] = {
		0, 0, 0, 0, 0, 0, 0, 0
	};
	public static int critBonuses0[] = {
		0, 0, 0, 0, 0, 0, 0, 0
	};
	public static int dodgeValues0[] = {
		0, 0, 0, 0, 0, 0, 0, 0
	};
	public static int rangeValues0[] = {
		0, 0, 0, 0, 0, 0, 0, 0
	};
	public static int accuracyValues0[] = {
		0, 0, 0, 0, 0, 0, 0, 0
	};
	public static int priceValues0[] = {
		100, 400, 60, 260, 80, 350, 50, 300
	};
	/** Cell of /ui/packageImg.png. */
	public static int iconValues0[] = {
		0, 1, 2, 3, 4, 5, 6, 7
	};
	public static String names1[] = {
		"金创药", "回神丹", "大还丹", "还魂草"
	};
	public static String descriptions1[] = {
		"恢复三成生命。", "恢复三成内力。", "恢复全部生命与内力。", "令阵亡的同伴复活。"
	};
	/** Medicine heals this percent of the maximum plus the bonus. */
	public static int hpPercents1[] = {
		30, 0, 100, 50
	};
	public static int hpBonuses1[] = {
		20, 0, 0, 0
	};
	public static int mpPercents1[] = {
		0, 30, 100, 0
	};
	public static int mpBonuses1[] = {
		0, 10, 0, 0
	};
	/** 0 revives a fallen hero, 6 works on a living one. */
	public static int effectTypes1[] = {
		6, 6, 6, 0
	};
	public static int rangeValues1[] = {
		0, 0, 0, 0
	};
	public static int accuracyValues1[] = {
		0, 0, 0, 0
	};
	public static int potencyValues1[] = {
		0, 0, 0, 0
	};
	public static int durationValues1[] = {
		0, 0, 0, 0
	};
	public static int cooldownValues1[] = {
		0, 0, 0, 0
	};
	public static int costValues1[] = {
		0, 0, 0, 0
	};
	public static int recoveryValues1[] = {
		0, 0, 0, 0
	};
	public static int priceValues1[] = {
		50, 60, 300, 500
	};
	public static int iconValues1[] = {
		8, 9, 10, 11
	};
	public static String names2[] = {
		"孙子兵法", "太公六韬", "医经"
	};
	public static String descriptions2[] = {
		"兵家圣典，读后声望与智慧大增。", "读后可学会万箭齐发。", "读后可学会慈航普渡。"
	};
	public static int fameValues2[] = {
		5, 3, 2
	};
	public static int wisdomValues2[] = {
		5, 8, 6
	};
	/** Skill a book teaches. */
	public static int skillValues2[] = {
		8, 10, 52
	};
	public static int damageBonuses2[] = {
		0, 0, 0
	};
	public static int critBonuses2[] = {
		0, 0, 0
	};
	public static int rangeValues2[] = {
		0, 0, 0
	};
	public static int accuracyValues2[] = {
		0, 0, 0
	};
	public static int recoveryValues2[] = {
		0, 0, 0
	};
	public static int priceValues2[] = {
		500, 800, 600
	};
	public static int iconValues2[] = {
		12, 13, 14
	};
	// ---- skills (ItemEntry), by index into skillNames; 51 to 65 act on the own party ----
	public static String descriptions[] = {
		"攻击单个敌人。", "攻击全部敌人。", "以兵法攻击单个敌人。", "攻击单个敌人。", "攻击全部敌人。", "以兵法攻击单个敌人。",
		"攻击单个敌人。", "攻击全部敌人。", "以兵法攻击单个敌人。", "攻击单个敌人。", "攻击全部敌人。", "以兵法攻击单个敌人。",
		"攻击单个敌人。", "攻击全部敌人。", "以兵法攻击单个敌人。", "攻击单个敌人。", "攻击全部敌人。", "以兵法攻击单个敌人。",
		"攻击单个敌人。", "攻击全部敌人。", "以兵法攻击单个敌人。", "攻击单个敌人。", "攻击全部敌人。", "以兵法攻击单个敌人。",
		"攻击单个敌人。", "攻击全部敌人。", "以兵法攻击单个敌人。", "攻击单个敌人。", "攻击全部敌人。", "以兵法攻击单个敌人。",
		"攻击单个敌人。", "攻击全部敌人。", "以兵法攻击单个敌人。", "攻击单个敌人。", "攻击全部敌人。", "以兵法攻击单个敌人。",
		"攻击单个敌人。", "攻击全部敌人。", "以兵法攻击单个敌人。", "攻击单个敌人。", "攻击全部敌人。", "以兵法攻击单个敌人。",
		"攻击单个敌人。", "攻击全部敌人。", "以兵法攻击单个敌人。", "攻击单个敌人。", "攻击全部敌人。", "以兵法攻击单个敌人。",
		"攻击单个敌人。", "攻击全部敌人。", "以兵法攻击单个敌人。", "为己方恢复生命或鼓舞士气。", "为己方恢复生命或鼓舞士气。", "为己方恢复生命或鼓舞士气。",
		"为己方恢复生命或鼓舞士气。", "为己方恢复生命或鼓舞士气。", "为己方恢复生命或鼓舞士气。", "为己方恢复生命或鼓舞士气。", "为己方恢复生命或鼓舞士气。", "为己方恢复生命或鼓舞士气。",
		"为己方恢复生命或鼓舞士气。", "为己方恢复生命或鼓舞士气。", "为己方恢复生命或鼓舞士气。", "为己方恢复生命或鼓舞士气。", "为己方恢复生命或鼓舞士气。", "为己方恢复生命或鼓舞士气。"
	};
	/** Damage: this percent of the attack value, plus damageBonuses. */
	public static int powers[] = {
		110, 120, 130, 140, 150, 110, 120, 130, 140, 150,
		110, 120, 130, 140, 150, 110, 120, 130, 140, 150,
		110, 120, 130, 140, 150, 110, 120, 130, 140, 150,
		110, 120, 130, 140, 150, 110, 120, 130, 140, 150,
		110, 120, 130, 140, 150, 110, 120, 130, 140, 150,
		110, 30, 30, 30, 30, 30, 30, 30, 30, 30,
		30, 30, 30, 30, 30, 30
	};
	public static int damageBonuses[] = {
		5, 10, 15, 20, 5, 10, 15, 20, 5, 10,
		15, 20, 5, 10, 15, 20, 5, 10, 15, 20,
		5, 10, 15, 20, 5, 10, 15, 20, 5, 10,
		15, 20, 5, 10, 15, 20, 5, 10, 15, 20,
		5, 10, 15, 20, 5, 10, 15, 20, 5, 10,
		15, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0
	};
	/** MP cost: this percent of the maximum MP, plus mpCostBonuses. */
	public static int mpCostPercents[] = {
		10, 15, 20, 10, 15, 20, 10, 15, 20, 10,
		15, 20, 10, 15, 20, 10, 15, 20, 10, 15,
		20, 10, 15, 20, 10, 15, 20, 10, 15, 20,
		10, 15, 20, 10, 15, 20, 10, 15, 20, 10,
		15, 20, 10, 15, 20, 10, 15, 20, 10, 15,
		20, 10, 15, 20, 10, 15, 20, 10, 15, 20,
		10, 15, 20, 10, 15, 20
	};
	public static int mpCostBonuses[] = {
		5, 10, 5, 10, 5, 10, 5, 10, 5, 10,
		5, 10, 5, 10, 5, 10, 5, 10, 5, 10,
		5, 10, 5, 10, 5, 10, 5, 10, 5, 10,
		5, 10, 5, 10, 5, 10, 5, 10, 5, 10,
		5, 10, 5, 10, 5, 10, 5, 10, 5, 10,
		5, 10, 5, 10, 5, 10, 5, 10, 5, 10,
		5, 10, 5, 10, 5, 10
	};
	/** 0 one target, 1 all. */
	public static int ranges[] = {
		0, 1, 0, 0, 1, 0, 0, 1, 0, 0,
		1, 0, 0, 1, 0, 0, 1, 0, 0, 1,
		0, 0, 1, 0, 0, 1, 0, 0, 1, 0,
		0, 1, 0, 0, 1, 0, 0, 1, 0, 0,
		1, 0, 0, 1, 0, 0, 1, 0, 0, 1,
		0, 0, 0, 1, 0, 1, 1, 0, 1, 1,
		0, 1, 0, 0, 1, 0
	};
	/** Wisdom a hero needs to learn it. */
	public static int requiredWisdom[] = {
		0, 2, 4, 6, 8, 10, 12, 14, 16, 18,
		0, 2, 4, 6, 8, 10, 12, 14, 16, 18,
		0, 2, 4, 6, 8, 10, 12, 14, 16, 18,
		0, 2, 4, 6, 8, 10, 12, 14, 16, 18,
		0, 2, 4, 6, 8, 10, 12, 14, 16, 18,
		0, 2, 4, 6, 8, 10, 12, 14, 16, 18,
		0, 2, 4, 6, 8, 10
	};
	/** Battle menu tab: 0 武功, 1 战争. */
	public static int skillGroups[] = {
		0, 0, 1, 0, 0, 1, 0, 0, 1, 0,
		0, 1, 0, 0, 1, 0, 0, 1, 0, 0,
		1, 0, 0, 1, 0, 0, 1, 0, 0, 1,
		0, 0, 1, 0, 0, 1, 0, 0, 1, 0,
		0, 1, 0, 0, 1, 0, 0, 1, 0, 0,
		1, 0, 0, 1, 0, 0, 1, 0, 0, 1,
		0, 0, 1, 0, 0, 1
	};
	/** Effect sprite /sprite/<name>.sprite. */
	public static String skillImages[] = {
		"jineng0", "jineng1", "jineng2", "jineng0", "jineng1", "jineng2",
		"jineng0", "jineng1", "jineng2", "jineng0", "jineng1", "jineng2",
		"jineng0", "jineng1", "jineng2", "jineng0", "jineng1", "jineng2",
		"jineng0", "jineng1", "jineng2", "jineng0", "jineng1", "jineng2",
		"jineng0", "jineng1", "jineng2", "jineng0", "jineng1", "jineng2",
		"jineng0", "jineng1", "jineng2", "jineng0", "jineng1", "jineng2",
		"jineng0", "jineng1", "jineng2", "jineng0", "jineng1", "jineng2",
		"jineng0", "jineng1", "jineng2", "jineng0", "jineng1", "jineng2",
		"jineng0", "jineng1", "jineng2", "jineng0", "jineng1", "jineng2",
		"jineng0", "jineng1", "jineng2", "jineng0", "jineng1", "jineng2",
		"jineng0", "jineng1", "jineng2", "jineng0", "jineng1", "jineng2"
	};
	/** Animations of the effect sprite; the last one plays. */
	public static int skillFrames[] = {
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1
	};
	/** Cell of /ui/skillImg.png. */
	public static int skillIcons[] = {
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
		0, 1, 2, 3, 4, 5
	};
	/**
	 * Level of the skill, 1 to 3; the next id of the same name is its next level (领悟): 惊鸿一枪
	 * is ids 0 and 1.
	 */
	public static int skillLevels[] = {
		1, 2, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1
	};
	// ---- enemies (Unit), by unit id; drops index the item table of their drop slot ----
	public static String unitNames[] = {
		"黄巾兵", "黄巾力士", "黄巾术士", "黄巾头目"
	};
	public static int unitLevels[] = {
		1, 2, 3, 5
	};
	public static int baseHp[] = {
		90, 90, 90, 70
	};
	public static int baseMp[] = {
		30, 40, 60, 100
	};
	public static int baseAttack[] = {
		105, 105, 105, 80
	};
	public static int baseDefense[] = {
		1100, 1200, 1300, 1200
	};
	public static int baseSpeed[] = {
		5, 6, 7, 9
	};
	public static int baseAccuracy[] = {
		90, 90, 95, 95
	};
	public static int baseDodge[] = {
		5, 8, 10, 10
	};
	public static int baseMagic[] = {
		100, 100, 110, 120
	};
	public static int baseCrit[] = {
		5, 8, 10, 15
	};
	public static int baseRange[] = {
		0, 0, 0, 0
	};
	public static int baseLuck[] = {
		5, 5, 8, 10
	};
	public static int golds[] = {
		20, 35, 60, 300
	};
	public static int exps[] = {
		30, 50, 80, 400
	};
	public static int dropRates[] = {
		100, 50, 60, 100
	};
	public static int firstDrops[] = {
		0, 2, 4, 1
	};
	public static int secondDrops[] = {
		0, 0, 1, 2
	};
	public static int thirdDrops[] = {
		0, 0, 1, 0
	};
	public static int skillRates[] = {
		0, 30, 40, 10
	};
	public static int skillsA[] = {
		-1, 0, 3, 6
	};
	public static int skillsB[] = {
		-1, 1, 4, 7
	};
	public static int variantTypes[] = {
		0, 1, 2
	};
	/** Enemy sprites /sprite/<name>.sprite, by variant. */
	public static String spriteNames[] = {
		"bing", "huangjin", "shanzei"
	};
	/**
	 * Level-1 values of each hero, by column: 0 attack, 1 defense, 2 health, 3 mana, 4 speed, 5 luck,
	 * 6 morale, 7 dodge, 8 experience for level 2, 9 title. Draw's level curves read row 0 as percent
	 * factors for enemies, so speed's 5 leaves an enemy a twentieth of its baseDefense (a level-up
	 * adds a hero's speed to its dodge).
	 */
	public static int baseStats[][] = {
		{100, 100, 100, 100, 5, 100, 10, 5, 100, 0},
		{90, 80, 90, 80, 5, 100, 10, 8, 100, 0},
		{80, 90, 80, 90, 5, 100, 10, 8, 100, 0},
		{110, 50, 110, 50, 5, 100, 12, 5, 100, 0}
	};


	/**
	 * Returns -1 when there is no match. A null word throws NullPointerException.
	 */
	public static int indexOfWord(String word){
		int index = -1;
		for(int j = 0; j < wordTable.length; j++){
			if(!word.equals(wordTable[j]))
				continue;
			index = j;
			break;
		}
		return index;
	}

	/**
	 * Returns -1 when the name is not in skillNames.
	 */
	public static int indexOfSkill(String name){
		int index = -1;
		for(int j = 0; j < skillNames.length; j++){
			if(!name.equals(skillNames[j]))
				continue;
			index = j;
			break;
		}
		return index;
	}

	/**
	 * Matches column 0 as the decimal text of index. An unknown index gets four empty strings,
	 * never null, so callers can still read columns 0 to 3.
	 */
	public static String[] heroRow(int index){
		for(int j = 0; j < heroTable.length; j++){
			String row[] = heroTable[j];
			if(row[0].equals(index+""))
				return row;
		}
		return new String[] {"", "", "", ""};
	}

	/**
	 * Matches the display name in column 1, the same text Hero stores in name.
	 */
	public static String[] heroRowByName(String name){
		for(int i = 0; i < heroTable.length; i++){
			String row[] = heroTable[i];
			if(row[1].equals(name))
				return row;
		}
		return new String[] {"", "", "", ""};
	}

	/**
	 * The bare name of a map file, without directory and extension: "/map/city1.map" gives
	 * "city1". The map screen shows it as its hint text.
	 */
	public static String bareName(String path){
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if(dot >= 0)
			name = name.substring(0, dot);
		return name;
	}

	static{
		// These finals are read from Scene.font when the class first loads. dialogHeight is
		// four lines: a 16-pixel font gives 64, and rowHeightPadded gives 26.
		rowHeight = Scene.font.getHeight();
		rowHeightPadded = Scene.font.getHeight() + 10;
		lineHeight = Scene.font.getHeight();
		dialogHeight = Scene.font.getHeight() << 2;
	}
}
