/*
 * Holds the game's fixed Chinese display text as public static strings and string arrays: menus,
 * level names and goals, prompts, hints, result messages and opponent chatter. Nothing here
 * computes anything; callers pick entries by array index, so reordering any array changes which
 * text appears where.
 */
package unnamed;

public final class GameStrings {
	
	public static String[] menuMain = {
		"开始游戏", "设置", "帮助", "关于", "更多游戏", "退出"
	};
	
	public static String[] menuPause = {
		"继续游戏", "帮助", "回主菜单"
	};

	/**
	 * Each level name pairs by index with the goal text in passConditions, so both arrays must stay
	 * the same length and order.
	 */
	public static String[] menuMahjongHouses = {
		"麻将馆", "豪华赌城", "皇家宫殿", "龙雀居"
	};

	/**
	 * Goals rise by level, from 45000 points for the first to 70000 for the fourth.
	 */
	public static String[] passConditions = {
		"过关条件:45000分", "过关条件:50000分", "过关条件:55000分", "过关条件:70000分"
	};

	public static String soundQuestion = "开启声音？";
	public static String totalLabel = "总番数: ";
	public static String[] seatNames = {
		"西家", "北家", "东家"
	};
	public static String playerLabel = "玩家";
	/**
	 * The blank-line pairs split the introduction, rules and controls into three sections.
	 */
	public static String gameIntro = "游戏介绍:\n\n新一届的麻将大会开始。4个年轻高手参赛，成为比赛亮点，谁能得到冠军呢？由此，主角走上了用麻将技艺来赢得“赌神”称号的比赛之路。\n\n游戏规则:\n\n游戏按比赛顺序分为麻将馆，赌城，宫殿，龙雀居四个赛区。玩家的分数达到一定数量便可赢得本关胜利，并进入下一赛区。当玩家战胜最后龙雀居的对手时，便可赢得比赛冠军，并得到“赌神”称号。\n\n操作说明:\n\n方向键上/下/左/右和数字键2/8/4/6为指针移动方向；中心键和数字键5为出牌/确认，游戏中，左软键为游戏暂停，进入选项菜单。";
	
	public static String aboutText = "百变Q麻将-换装秀\n版本v1.0\n\n运营商:\n示例运营商\n\n客服电话:\n000-0000000\n\n客服邮箱:\nsupport@publisher.example\n\n内容提供商：\n示例开发商";
	
	public static String exitConfirm = "确定退出吗？";
	public static String returnConfirm = "确定返回吗？";

	/**
	 * The first entry is the bare title word; the other eleven are hint and outcome messages.
	 */
	public static String[] propHints = {
		"提示",
		"5键切换方位",
		"按确认键可以购买道具，方向键上下切换对人物和道具的选择，方向键左右可以选择人物或者道具。",
		"对不起，购买此道具所需分数高过你所拥有的分数！",
		"恭喜您，购买成功！",
		"对不起，您所在当前关卡还不能购买此道具!",
		"按确认键控制音乐开关，方向键左右调节声音大小！",
		"选择此项让您轻松获得你想要的牌，助您一臂之力！",
		"购买分数，让您充分享受游戏的快乐，分数可以用来购买小饰品哦！",
		"购买生命，让您有更多的机会进行挑战！",
		"嘎嘎，有人输光了，快回家拿钱去吧！",
		"此人物已拥有此饰品，无需再浪费您的分数哦！"
	};
	
	public static String wallLabel = "牌数";
	public static String moneyLabel = "分";
	public static String levelLabel = "关卡：";
	public static String[] unlockMessages = {
		"已开启，如果继续，分数将被删除！",
		"此关卡未开启！",
		"您已经通过所有关卡成为赌神，按确认键删除当前保存分数，从新开始游戏！"
	};
	public static String[] resultMessages = {
		"开局使用好牌，赢的更轻松，助您顺利通关哦！",
		"对不起游戏失败，请从新开始游戏！",
		"恭喜您，获得胜利，获得赌神的称号！",
		"恭喜您可以进入下一关！",
		"恭喜您通过所有关卡！"
	};
	/**
	 * Three rows of two lines each, the same shape as tauntReplies, so an index pair valid here is
	 * valid there too.
	 */
	public static String[][] taunts = {
		{
			"宝贝你睡着了吧？",
			"轮到你出牌了。喂，想谁呢？"
		},
		{
			"快出快出！",
			"你摸半天了，再摸就摸成白板啦"
		},
		{
			"你是猪头吗？急死拉！",
			"我等到《越狱》第五季都出来啦"
		}
	};
	public static String[][] tauntReplies = {
		{
			"偶太有才了，就是这么走运！",
			"嘿嘿，有劲儿啦！"
		},
		{
			"我吃了，你馋了，你要胡了我就完了。",
			"哈哈！专门送给我的啊？"
		},
		{
			"赚到喽！赚到喽！",
			"嘻嘻，太感谢你了！"
		}
	};
}
