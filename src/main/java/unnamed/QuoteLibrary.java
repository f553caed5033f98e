/*
 * Holds fixed sets of short quotes in five local string arrays and links them, together with one
 * array taken from TextTables, to six category keys. Three insertion-ordered maps share the same
 * keys in the same order: the first gives a Chinese title, the second an English title, and the
 * third the quote array for each key. Everything is built once during class initialization, with
 * field initializers and static blocks running from top to bottom, so the arrays are filled before
 * the category map refers to them. A caller can use one key in any of the maps, or walk any map
 * and get the categories in the same sequence.
 */
package unnamed;

import java.util.LinkedHashMap;

/**
 * 语录库。
 *
 * <p>负责存储本地语录数据，并提供中英文标题映射。
 */
public class QuoteLibrary {

    /** 废话类语录。 */
    public static final String[] nonsenseTexts = {
            "我知道你很急，但你先别急",
            "能力越大，能力就越大",
            "研究发现，每天早上坚持吃一个鸡蛋的人比没吃 鸡蛋的人，每天多吃了一个鸡蛋",
            "据我所知，我一无所知",
            "我曾在极度愤怒的情况下极度愤怒",
            "作为一个过来人，我已经过来了",
            "这么晚还没睡的人应该还没睡吧",
            "虽然今天什么也没干，但还是辛苦我了",
            "除了开头、中间、结尾不太好，整体上看还是不错",
            "我长话短说，但是说来话长",
            "如果你愿意花点时间了解我，你就会花了点时间",
            "你全力以赴做到最好，可能还不如别人随便搞搞",
            "你以为有钱人很快乐吗，他们的快乐你根本想象不到",
            "别灰心，人生就是这样起起落落落落落落落落落落落落落落落落落落落落的",
            "哪有什么选择恐惧症，还不是因为穷",
            "虽然你单身，但是你胖若两人",
            "像我这种连名牌都不认识几个的人，有时候连别人在炫富都感觉不到",
            "喜欢一个人就去表白，万一成备胎了呢",
            "这段日子迷惘又黑暗，撑过去了会有下一个黑暗的日子等着你",
            "谁说你没有毅力的，单身这事你不就坚持了好几十年吗",
            "等你以后老了，走不动了，我就每天用轮椅推你到广场上去，让你看着我和别的老头跳舞",
            "如果一个人秒回了你，也只能说明这个人在玩手机而已",
            "你努力之后才发现，智商的鸿沟是无法逾越的",
            "你才二十多岁，没遇到喜欢的人很正常，往后你会发现，大概是遇不到了",
    };

    /** 励志语录。 */
    public static final String[] motivationalTexts = {
            "别把最好的时光浪费在无所谓的等待和犹豫不决中。",
            "等跑到终点再哭",
            "半山腰总是挤的 你得去山顶看看",
            "失败不可怕 可怕的是从头再来",
            "人往前走 苦才会退后",
            "我会在颠肺流离的生活里 坚持不懈",
            "我们的前程就是风光",
            "闲话一直有，不听自然无",
            "人生就像一盘棋，错了不重要,重要的是落子无悔勇往直前",
            "发光不是太阳的权利，你也可以",
            "全力以赴，奔赴远方",
            "逃出苦海,向春山",
            "所有的胜利都是有备而来",
            "坚强者能在命运风暴中奋斗",
            "无人扶我青云志 我自踏雪至山巅",
            "心若向阳，又何惧人生荒凉",
            "境危见性，虽居安不敢忘",
            "同心共筑中国梦 携手奋进新时代",
            "你若盛开，清风自来",
            "关关难过关关过，前路漫漫亦灿灿",
            "山有山的错落，我有我的平仄",
            "萍水相逢尽是他乡之客",
            "闪烁的灯光是我在异世界呼唤你",
            "请你务必，一而再，再而三，三而不竭，千次万次，毫不犹豫地救自己于水火",
            "念念不忘必有回响",
            "晴风不知絮，潇潇雨声迟",
            "心中无事，细水长流",
            "华夏波澜壮阔，少年仍需向前",
            "我的人生我出卷，乱写乱涂也是满分卷",
            "生如蜉蝣，祈我咏絮",
            "内心丰盈者 独行也如众",
            "任花自飘零水自流",
            "知足且上进，温柔且坚定",
            "爱或许重要 但自由更胜一筹",
            "去接受一些你不了解的东西，去争取，去相信自己可以改变一些事情",
            "不乱于心，不困于情，不畏将来，不念过往",
            "人的活动如果没有理想的鼓舞，就会变得空虚而渺小",
            "莫唱当年长恨歌，人间亦自有银河",
            "学习本没有捷径，学的久了，就有了自己的路",
            "所谓天才，那就是假话，勤奋的工作才是实在的",
            "这世界上没有优秀的理念，只有脚踏实地的结果",
            "珍惜今天的美好就是为了让明天的回忆更美好",
            "不惊扰别人的宁静，就是慈悲;不伤害别人的自尊，就是善良",
            "有些事，不管最后有没有成功，只有尝试过，才不会觉得后悔",
            "不要停止奔跑，不要回顾来路，来路无可眷恋值得期待的只有前方",
            "不同的人，即使站在同一个地方，透过各自的人生，看到的风景也有所不同",
            "知识给人重量，成就给人光彩，大多数人只是看到了光彩，而不去称量重量",
            "努力的意义就是以后的日子，放眼望去全部都是自己喜欢的人和事",
            "你喜欢的，并不是轻易可以得到的，这就是你应该努力的理由",
            "只有度过了一段连自己都被感动了的日子，才会变成那个最好的自己，偷懒只会让你后悔",
            "放弃有15笔，坚持有16笔，其实坚持只比放弃多一点。所以为什么不坚持下去呢",
            "不是井里没有水，而是挖的不够深；不是成功来的慢，而是努力的不够狠",
            "跑步很累，数学很难，听课很困，作业很多，但熬过这些日子，就是前程似锦",
            "把心思扑在学习上，就像饥饿的人扑在面包上",
            "不要对挫折叹气，姑且把这一切看成是在你成大事之前，必须经受的准备工作",
            "努力的意义是：以后的日子里，放眼望去全都自己喜欢的人和事",
            "即便你努力假装演戏，最后的结果也不会陪你演戏",
            "同是寒窗苦读，怎会甘拜下风",
            "当你变的优秀时，你想要的都会来找你",
            "要偷偷努力，希望自己也能成为别人的梦想",
            "可以不光芒万丈，但不能停止自己发光",
            "放弃不难，但坚持一定很酷",
    };

    /** 遗憾类语录。 */
    public static final String[] pityTexts = {
            "搭错车和错过车的不遗憾,遗憾的是都没有达到终点",
            "失眠的人连做噩梦的机会都没有",
            "是不是只有成为遗憾的人才会让人念念不忘",
            "长大两个字，孤独的连偏旁都没有",
            "我好像一直都在不停的回头看",
            "幸福像雨，打不满每片叶子",
            "心如枯木 不等春秋",
            "没有错 长期自给自足的人会越来越冷漠",
            "每座孤岛都被深海拥抱",
            "五颜六色的生活不能乱七八糟的过",
            "爱和垮落的雪一起被淹没",
            "我们似乎也没有什么天大的矛盾，只是滞留在了某个黄昏，从此没能参与对方的日日夜夜",
            "我们在夏天相遇，又走向各自的夏天",
            "虽然今天什么也没干，但还是辛苦我了",
            "我好像丢失了什么，又好像从未拥有过",
            "我们好像不该这样，但好像也只能这样了",
            "没理由让你走，也没有理由让你回头",
            "那不是我的月亮，但有一刻月光确实照在了我的身上",
            "只要想起一生中后悔的事，梅花就落满了南山",
            "不顺路了吗，那就祝你平安",
            "所有眉宇间的故事，不是深情就是辜负",
            "骤然回首，一叶辉煌，三分遗憾",
            "桃李春风一杯酒，江湖夜雨十年灯",
            "那些未曾说出口的话语, 如今只能化作风中的低语",
            "青丝染上霜，沧海变桑田",
            "晚风吹散了酒坛的余香，我还记得你所有的模样",
            "开始是个姓名，后来你是个背影",
            "过往深藏记忆，宛如未完乐章",
            "夕阳西下，淡淡的余晖拉长了身影，漫步在小道上，渐行渐远，载着满满的遗憾，拖着沉重的步伐，朝着家的方向",
            "即使是到了秋天，花儿一样不会结果，生命还是会散落在风中",
    };

    /** 散文类语录。 */
    public static final String[] proseTexts = {
            "人间忽晚，山河已秋",
            "云天收夏色，木叶动秋声",
            "深意总迟解，将爱却晚秋",
            "秋池渐涨，秋叶渐黄，秋思一半赋予卿",
            "都说秋天适合思念，其实更适合见面",
            "秋天是调整心情的好季节，尤其是黄昏与晚风",
            "人间朝暮，落叶惊秋",
            "凉风有信，秋月无边",
            "或许我和你的故事从秋天开始",
            "秋天也很好，桂花会开，我们会变好",
            "秋天是被宇宙咬碎的黄昏，赠一片星河予你",
            "秋天了 祝你和你相爱的人早点见面",
            "希望我们在秋天里都变得更勇敢",
            "一头栽进秋风里撞个满怀",
            "忽而夏逝，却已立秋，秋天一切顺利",
            "初秋总是温柔，时间把夏天留下",
            "和冬天告别，与春天相拥",
            "冬日的遗憾一定会被春风温柔化解",
            "冬将尽，春可期，山河无恙，世间皆安",
            "春风送暖，欣欣向荣，万物更新，日疾当愈四季初始佳期如许，万事顺遂，不止春天",
            "春日有你，快乐无比",
            "万物复苏，愿一切安好",
            "春风会吹散一切烦恼", "行驶进入春天站",
            "万物复苏，春暖花开，一切美好如约而来",
            "愿所求皆所愿，所盼皆可期，一切安好",
            "没有一个冬天不可逾越，没有一个春天不会到来",
            "期待花开的日子",
            "路过了学校花店荒野到海边",
            "借夏天的名义，一起去看海吧",
            "想了一百个关于海边的文案，都不如面朝大海",
            "向海风许愿，在山海相见",
            "零碎的岛屿终会找到海",
            "梦境藏海几度，夕阳遍照山川",
            "天气好的话，一起去海边看日出吧",
            "今天的记忆是海水味的",
            "等一个自然而然的晴天，我想带你去海边",
            "不赶什么浪潮，也不搭什么船，我自己有海",
            "夏天又到了，一起来看海吗",
            "去有风的地方，赶一场海",
            "去海边采摘阳光，回人海继续发光",
            "海水无风时，波涛安悠悠",
            "大海成全了夏天的一半快乐",
    };

    /** 搞笑诗词类语录。 */
    public static final String[] funnyPoetryTexts = {
            "身无彩凤双飞翼，拔毛凤凰不如鸡",
            "一朝被蛇咬，处处闻啼鸟",
            "读书破万卷，能开杂货店",
            "清水出芙蓉，乱世出英雄",
            "三个臭皮匠，臭味都一样",
            "床前明月光，李白睡得香",
            "有朋自远方来，兜里没钱",
            "君子成人之美，小人夺人所爱",
            "天苍苍，野茫茫，一树梨花压海棠",
            "路漫漫其修远兮，壮士一去兮不复返",
            "车辚辚，马萧萧，二月春风似剪刀",
            "问君能有几多愁，别是一般滋味在心头",
            "管中窥豹，吓我一跳",
            "少小离家老大回，身上没有一分钱",
            "我劝天公重抖擞，天公对我吼三吼",
            "锄禾日当午，挣钱好辛苦",
            "商女不知亡国恨，隔江犹唱双截棍",
            "问君能有几多愁，恰似一壶二锅头",
            "忧劳可以兴国，闭目可以养神",
            "无边落木萧萧下，满地龙龟滚滚来",
            "天生我材必有用，老鼠儿子会打洞",
            "洛阳亲友如相问，就说去买多兰盾",
            "何事长向别时圆，我会天马流星拳",
            "但使龙城飞将在，六宫粉黛无颜色",
            "风萧萧兮易水寒，一条大河波浪宽",
            "我劝天公重抖擞，天公抖掉一只手",
            "一寸光阴一寸金，三寸光阴一个鑫",
            "忽见天上一火练，想是玉帝要抽烟",
            "绿荫树下独自饮，一壶浊酒喝三餐",
    };

    /** 中文标题映射。 */
    public static final LinkedHashMap<String, String> chineseTitles = new LinkedHashMap<>();
    static {
        // Insertion order here sets the order a caller sees when iterating. The keys and their
        // order match englishTitles and textsByCategory, so a key added to only one map makes a
        // lookup with that key in the other maps return null.
        chineseTitles.put("POETRY", "唐诗宋词");
        chineseTitles.put("NONSENSE", "废话大全");
        chineseTitles.put("MOTIVATIONAL", "励志语录");
        chineseTitles.put("PROSE", "散文");
        chineseTitles.put("FUNNY_POETRY", "搞笑诗词");
        // PITY is put last, so it comes last whenever this map is iterated; for example, walking
        // chineseTitles yields 唐诗宋词 first and 遗憾 sixth.
        chineseTitles.put("PITY", "遗憾");
    }

    /** 英文标题映射。 */
    public static final LinkedHashMap<String, String> englishTitles = new LinkedHashMap<>();
    static {
        // English labels for the same six keys, in the same order as chineseTitles, so a caller
        // can choose either map by language and use the same key with both.
        englishTitles.put("POETRY", "Poems");
        englishTitles.put("NONSENSE", "Complete nonsense");
        englishTitles.put("MOTIVATIONAL", "Motivational quote");
        englishTitles.put("PROSE", "Prose");
        englishTitles.put("FUNNY_POETRY", "Funny poetry");
        englishTitles.put("PITY", "Regret");
    }

    /** 分类与语录内容的映射。 */
    public static final LinkedHashMap<String, String[]> textsByCategory = new LinkedHashMap<>();

    static {
        // The POETRY entry uses an array held by TextTables instead of one declared here. Reading
        // that field runs the TextTables static initialization first if it has not already run.
        // Each map value is the array reference itself, not a copy, so a change to an array's
        // elements also shows through this map.
        textsByCategory.put("POETRY", TextTables.chineseProverbs);
        // nonsenseTexts and the other local arrays are assigned by field initializers earlier in
        // the class, and those run before this block in source order, so none of these puts stores
        // a null from a field that is not yet assigned.
        textsByCategory.put("NONSENSE", nonsenseTexts);
        textsByCategory.put("MOTIVATIONAL", motivationalTexts);
        textsByCategory.put("PROSE", proseTexts);
        // FUNNY_POETRY maps to its own array, separate from the POETRY entry above, so the two
        // poetry-named keys return different quote sets.
        textsByCategory.put("FUNNY_POETRY", funnyPoetryTexts);
        // The quote 虽然今天什么也没干，但还是辛苦我了 appears in both nonsenseTexts and pityTexts, so a given text
        // does not always point back to a single category.
        textsByCategory.put("PITY", pityTexts);
    }
}
