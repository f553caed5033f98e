/*
 * Converts between bytes and a fixed table of 256 Chinese characters, and between lowercase
 * hexadecimal digits and invisible Unicode format characters, and also hands out random proverbs.
 * Each conversion is a pair of static maps, one forward and one reverse, and the small lookup
 * methods read them without keeping any state of their own. There are two digit encodings, a
 * primary one and an alternative one, and text must be decoded with the same one that encoded it.
 * Randomness comes from RandomUtil, and the proverb language is decided by LocaleUtils for the
 * given context. Lookups that find no entry either return whatever Map.get gives, or, in the two
 * charToByte methods, fall back to an empty array or to zero.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * Every member is static, so callers reach the tables and helpers through the class name, and all
 * maps and arrays are built once when the class initializes.
 */
public class TextTables {

    /**
     * Builds a string of table characters, one per random byte. Each character is looked up
     * through byteToChar, so the output only ever contains characters that charToByte can turn
     * back into bytes.
     */
    public static String randomChars(int length){
        // Starts empty, so a length of zero or less returns a string with no characters because
        // the loop body never runs.
        String chars = "";
        int count = 0;
        // The post-increment compares before adding one, so the body runs exactly length times:
        // for length 3 the tests see 0, 1 and 2 pass, and 3 fail.
        while(count++ < length){
            // If nextInt(252) returns a value from 0 to 251, the codes cover the table only up to
            // 0xfb. The last four entries, 0xfc to 0xff, then never appear in the output.
            int code = RandomUtil.nextInt(252);
            // The narrowing cast wraps codes above 127 to negative bytes, which is the same
            // wrapping the table keys got from their own (byte) casts. So 200 becomes -56, equal
            // to (byte)0xc8, and looks up 景. Each concatenation creates a new string.
            chars = chars + byteToChar((byte)code);
        }
        return chars;
    }

    /**
     * The parameter is boxed to Byte to match the map's key type. The table has an entry for every
     * value from 0x00 to 0xff, so any byte finds a character, for example (byte)0x00 gives 天.
     * Inside this method the name byteToChar refers to the static map, not to the method.
     */
    public static String byteToChar(byte code) {
        return byteToChar.get(code);
    }

    /**
     * Turns one invisible character from the primary table back into its hexadecimal digit, for
     * example U+206A gives a. The argument must be a one-character string equal to a key. A longer
     * string, or a character that only the alternative table uses, such as U+202C, finds no entry.
     */
    public static String decodeDigit(String s) {
        return zeroWidthToDigit.get(s);
    }

    /**
     * Looks the character up in the alternative reverse table. That table agrees with the primary
     * one for 1 to 4 and a to f, but uses other characters for 0 and 5 to 9. So U+2061 gives 1
     * through either method, while U+2060 decodes only through decodeDigit.
     */
    public static String decodeAltDigit(String s) {
        return altZeroWidthToDigit.get(s);
    }

    /**
     * Maps one lowercase hexadecimal digit to its invisible character. Keys are only 0 to 9 and a
     * to f, so an uppercase A finds no entry and has to be lowercased first. Encoding the text 3f
     * digit by digit gives U+2063 followed by U+206F.
     */
    public static String encodeDigit(String c) {
        return digitToZeroWidth.get(c);
    }

    /**
     * Same digit lookup in the alternative forward table. For 0 and 5 to 9 it produces characters
     * that the primary reverse table lacks, so its output has to be read back with decodeAltDigit.
     */
    public static String encodeAltDigit(String c) {
        return digitToAltZeroWidth.get(c);
    }

    /**
     * Returns one of the 29 Chinese sayings, chosen by an index from RandomUtil, falling back to
     * the first saying when the indexed access fails.
     */
    public static String randomChineseProverb() {
        // Holds the same array reference as the field, not a copy, so the array's length bounds
        // the random index.
        String[] proverbs = chineseProverbs;
        // The array's length is passed as the bound, so adding or removing sayings changes the
        // range of picks with no other edits.
        int randomIndex = RandomUtil.nextInt(proverbs.length);
        // Preloads element 0 so that, if the random index lies outside the array and the access
        // throws, there is still a saying to return instead of null.
        String proverb = chineseProverbs[0];
        try {
            // Any exception is swallowed, which leaves proverb at the preloaded first entry.
            proverb = proverbs[randomIndex];
        }catch(Exception e){}

        return proverb;
    }

    /**
     * Picks the list by locale. English sayings are used only when LocaleUtils.isEnglish says true
     * for the context, and every other locale gets the Chinese list.
     */
    public static String randomProverb(Context context) {
        if(LocaleUtils.isEnglish(context)){
            return randomEnglishProverb();
        }else{
            return randomChineseProverb();
        }
    }

    /**
     * Same scheme as randomChineseProverb, applied to the 29 English sayings, including the
     * fallback to the first entry when the indexed access throws.
     */
    public static String randomEnglishProverb() {
        String[] proverbs = englishProverbs;
        int randomIndex = RandomUtil.nextInt(proverbs.length);
        // Preloaded for the same reason as in the Chinese method: an out-of-range index still
        // yields a valid saying.
        String proverb = englishProverbs[0];
        try {
            proverb = proverbs[randomIndex];
        }catch(Exception e){}

        return proverb;
    }

    /**
     * The 29 Chinese sayings read by randomChineseProverb. Entry 0 is its fallback, so it must
     * always exist. The final modifier fixes only the array reference, so a write to an element
     * through this public field changes what later calls return.
     */
    public final static String[] chineseProverbs = new String[]{
            "知己知彼，将心比心",
            "从善如流，真言如金",
            "兰风梅骨，剑胆琴心",
            "一言九鼎，一字千金",
            "云山风度，松柏精神",
            "山不厌高，水不厌深",
            "近水知鱼性，近山识鸟音",
            "水是故乡清，月是故乡明",
            "雄心志四海，万里望风尘",
            "读书破万卷，下笔如有神",
            "天时不如地利，地利不如人和",
            "春宵一刻值千金，花有清香月有阴",
            "菱杏鹅儿水，桑榆燕子梁",
            "一畦春韭绿，十里稻花香",
            "迟日江山丽,春风花草香",
            "泥融飞燕子，沙暖睡鸳鸯",
            "三径香风飘玉蕙，一庭明月照金兰",
            "沙溪急,霜溪冷,月溪明",
            "远山长,云山乱,晓山青",
            "雪压枝头低，虽低未着泥",
            "一朝红日出，依旧与天齐",
            "白日依山尽，黄河入海流",
            "欲穷千里目，更上一层楼",
            "天地玄黄，宇宙洪荒",
            "日月盈仄，辰宿列张",
            "鸳鸯夜月销金帐，孔雀春风软玉屏",
            "惆怅东栏一株雪，人生看得几清明",
            "苍龙日暮还行雨，老树春深更著花",
            "莫愁前路无知己，天下谁人不识君"
    };

    /**
     * The 29 English sayings read by randomEnglishProverb. Entry 0 doubles as the fallback, and
     * the array's length sets the range of the random pick.
     */
    public final static String[] englishProverbs = new String[]{
            "Where there is a will, there is a way",
            "No pains, no gains",
            "Constant dripping wears away a stone",
            "Genius is nothing but labor a diligence",
            "Industry is the parent of success",
            "No rose without a thorn",
            "There is no royal road to learning",
            "To see a world in a grain of sand",
            "And a heaven in a wild flower",
            "Hold infinity in the palm of your hand",
            "And eternity in an hour",
            "Never give up",
            "Never lose hope",
            "Always have faith",
            "God speed your love to me",
            "The finest diamond must be cut",
            "Practice makes perfect",
            "It is never too old to learn",
            "A good medicine tastes bitter",
            "Good health is over wealth",
            "He is happy that thinks himself so",
            "Honesty is the best policy",
            "Do as you would be done by",
            "Time flies",
            "Birds of a feather flock together",
            "A friend in need is a friend indeed",
            "A friend is easier lost than found",
            "A faithful friend is hard to find",
            "Fact speak louder than words"
    };


    /**
     * Returns a one-element array holding the byte for a table character, or an empty array when
     * the character is unknown. This lets a caller append the result to a byte buffer without
     * checking. For example, 景 gives {(byte)0xc8}, and a Latin letter gives an empty array.
     */
    public static byte[] charToBytes(String c){
        try{
            // For a missing key Map.get yields no Byte, and unboxing that into the primitive b
            // throws a NullPointerException. That exception is what sends unknown characters into
            // the catch branch.
            byte b = charToByte.get(c);
            return new byte[]{ b };
        }catch (Exception e){
            // A zero-length result marks a failed lookup, which keeps it apart from the valid byte
            // 0x00 that 天 maps to.
            return new byte[0];
        }
    }

    /**
     * Single-byte form of the same lookup. Here an unknown character returns 0, the same value 天
     * maps to, so only charToBytes lets a caller tell the two cases apart.
     */
    public static byte charToByte(String c){
        try{
            // The dotted name resolves to the static map, not to this method of the same name. As
            // above, an unknown character fails while unboxing and is caught.
            byte b = charToByte.get(c);
            return b;
        }catch (Exception e){
            // Any lookup failure, including a null argument if the map rejects null keys, ends
            // here with the value 0.
            return 0;
        }
    }

    /**
     * Forward table from each byte value 0x00 to 0xff, in order, to one Chinese character. Keys
     * are written through (byte) casts, so entries from 0x80 up are stored under negative Byte
     * values, matching what randomChars passes after its own cast. Changing a character here
     * without the matching change in charToByte breaks round trips.
     */
    public static final Map<Byte, String> byteToChar = MapBuilder.build(
            EntryFactory.create((byte)0x00, "天"),
            EntryFactory.create((byte)0x01, "地"),
            EntryFactory.create((byte)0x02, "玄"),
            EntryFactory.create((byte)0x03, "黄"),
            EntryFactory.create((byte)0x04, "宇"),
            EntryFactory.create((byte)0x05, "宙"),
            EntryFactory.create((byte)0x06, "洪"),
            EntryFactory.create((byte)0x07, "荒"),
            EntryFactory.create((byte)0x08, "笃"),
            EntryFactory.create((byte)0x09, "初"),
            EntryFactory.create((byte)0x0a, "诚"),
            EntryFactory.create((byte)0x0b, "美"),
            EntryFactory.create((byte)0x0c, "慎"),
            EntryFactory.create((byte)0x0d, "终"),
            EntryFactory.create((byte)0x0e, "宜"),
            EntryFactory.create((byte)0x0f, "令"),

            EntryFactory.create((byte)0x10, "寒"),
            EntryFactory.create((byte)0x11, "来"),
            EntryFactory.create((byte)0x12, "暑"),
            EntryFactory.create((byte)0x13, "往"),
            EntryFactory.create((byte)0x14, "秋"),
            EntryFactory.create((byte)0x15, "收"),
            EntryFactory.create((byte)0x16, "冬"),
            EntryFactory.create((byte)0x17, "藏"),
            EntryFactory.create((byte)0x18, "闰"),
            EntryFactory.create((byte)0x19, "余"),
            EntryFactory.create((byte)0x1a, "成"),
            EntryFactory.create((byte)0x1b, "岁"),
            EntryFactory.create((byte)0x1c, "律"),
            EntryFactory.create((byte)0x1d, "吕"),
            EntryFactory.create((byte)0x1e, "调"),
            EntryFactory.create((byte)0x1f, "阳"),

            EntryFactory.create((byte)0x20, "云"),
            EntryFactory.create((byte)0x21, "腾"),
            EntryFactory.create((byte)0x22, "致"),
            EntryFactory.create((byte)0x23, "雨"),
            EntryFactory.create((byte)0x24, "露"),
            EntryFactory.create((byte)0x25, "结"),
            EntryFactory.create((byte)0x26, "为"),
            EntryFactory.create((byte)0x27, "霜"),
            EntryFactory.create((byte)0x28, "金"),
            EntryFactory.create((byte)0x29, "生"),
            EntryFactory.create((byte)0x2a, "丽"),
            EntryFactory.create((byte)0x2b, "水"),
            EntryFactory.create((byte)0x2c, "玉"),
            EntryFactory.create((byte)0x2d, "出"),
            EntryFactory.create((byte)0x2e, "昆"),
            EntryFactory.create((byte)0x2f, "冈"),

            EntryFactory.create((byte)0x30, "剑"),
            EntryFactory.create((byte)0x31, "号"),
            EntryFactory.create((byte)0x32, "巨"),
            EntryFactory.create((byte)0x33, "阙"),
            EntryFactory.create((byte)0x34, "珠"),
            EntryFactory.create((byte)0x35, "称"),
            EntryFactory.create((byte)0x36, "夜"),
            EntryFactory.create((byte)0x37, "光"),
            EntryFactory.create((byte)0x38, "果"),
            EntryFactory.create((byte)0x39, "珍"),
            EntryFactory.create((byte)0x3a, "李"),
            EntryFactory.create((byte)0x3b, "柰"),
            EntryFactory.create((byte)0x3c, "菜"),
            EntryFactory.create((byte)0x3d, "重"),
            EntryFactory.create((byte)0x3e, "芥"),
            EntryFactory.create((byte)0x3f, "姜"),

            EntryFactory.create((byte)0x40, "海"),
            EntryFactory.create((byte)0x41, "咸"),
            EntryFactory.create((byte)0x42, "河"),
            EntryFactory.create((byte)0x43, "淡"),
            EntryFactory.create((byte)0x44, "鳞"),
            EntryFactory.create((byte)0x45, "潜"),
            EntryFactory.create((byte)0x46, "羽"),
            EntryFactory.create((byte)0x47, "翔"),
            EntryFactory.create((byte)0x48, "龙"),
            EntryFactory.create((byte)0x49, "师"),
            EntryFactory.create((byte)0x4a, "火"),
            EntryFactory.create((byte)0x4b, "帝"),
            EntryFactory.create((byte)0x4c, "鸟"),
            EntryFactory.create((byte)0x4d, "官"),
            EntryFactory.create((byte)0x4e, "人"),
            EntryFactory.create((byte)0x4f, "皇"),

            EntryFactory.create((byte)0x50, "始"),
            EntryFactory.create((byte)0x51, "制"),
            EntryFactory.create((byte)0x52, "文"),
            EntryFactory.create((byte)0x53, "字"),
            EntryFactory.create((byte)0x54, "乃"),
            EntryFactory.create((byte)0x55, "服"),
            EntryFactory.create((byte)0x56, "衣"),
            EntryFactory.create((byte)0x57, "裳"),
            EntryFactory.create((byte)0x58, "推"),
            EntryFactory.create((byte)0x59, "位"),
            EntryFactory.create((byte)0x5a, "让"),
            EntryFactory.create((byte)0x5b, "国"),
            EntryFactory.create((byte)0x5c, "有"),
            EntryFactory.create((byte)0x5d, "虞"),
            EntryFactory.create((byte)0x5e, "陶"),
            EntryFactory.create((byte)0x5f, "唐"),

            EntryFactory.create((byte)0x60, "吊"),
            EntryFactory.create((byte)0x61, "民"),
            EntryFactory.create((byte)0x62, "伐"),
            EntryFactory.create((byte)0x63, "罪"),
            EntryFactory.create((byte)0x64, "周"),
            EntryFactory.create((byte)0x65, "发"),
            EntryFactory.create((byte)0x66, "殷"),
            EntryFactory.create((byte)0x67, "汤"),
            EntryFactory.create((byte)0x68, "坐"),
            EntryFactory.create((byte)0x69, "朝"),
            EntryFactory.create((byte)0x6a, "问"),
            EntryFactory.create((byte)0x6b, "道"),
            EntryFactory.create((byte)0x6c, "垂"),
            EntryFactory.create((byte)0x6d, "拱"),
            EntryFactory.create((byte)0x6e, "平"),
            EntryFactory.create((byte)0x6f, "章"),

            EntryFactory.create((byte)0x70, "爱"),
            EntryFactory.create((byte)0x71, "育"),
            EntryFactory.create((byte)0x72, "黎"),
            EntryFactory.create((byte)0x73, "首"),
            EntryFactory.create((byte)0x74, "臣"),
            EntryFactory.create((byte)0x75, "伏"),
            EntryFactory.create((byte)0x76, "戎"),
            EntryFactory.create((byte)0x77, "羌"),
            EntryFactory.create((byte)0x78, "遐"),
            EntryFactory.create((byte)0x79, "迩"),
            EntryFactory.create((byte)0x7a, "一"),
            EntryFactory.create((byte)0x7b, "体"),
            EntryFactory.create((byte)0x7c, "率"),
            EntryFactory.create((byte)0x7d, "宾"),
            EntryFactory.create((byte)0x7e, "归"),
            EntryFactory.create((byte)0x7f, "王"),

            EntryFactory.create((byte)0x80, "鸣"),
            EntryFactory.create((byte)0x81, "凤"),
            EntryFactory.create((byte)0x82, "在"),
            EntryFactory.create((byte)0x83, "竹"),
            EntryFactory.create((byte)0x84, "白"),
            EntryFactory.create((byte)0x85, "驹"),
            EntryFactory.create((byte)0x86, "食"),
            EntryFactory.create((byte)0x87, "场"),
            EntryFactory.create((byte)0x88, "化"),
            EntryFactory.create((byte)0x89, "被"),
            EntryFactory.create((byte)0x8a, "草"),
            EntryFactory.create((byte)0x8b, "木"),
            EntryFactory.create((byte)0x8c, "赖"),
            EntryFactory.create((byte)0x8d, "及"),
            EntryFactory.create((byte)0x8e, "万"),
            EntryFactory.create((byte)0x8f, "方"),

            EntryFactory.create((byte)0x90, "盖"),
            EntryFactory.create((byte)0x91, "此"),
            EntryFactory.create((byte)0x92, "身"),
            EntryFactory.create((byte)0x93, "肤"),
            EntryFactory.create((byte)0x94, "四"),
            EntryFactory.create((byte)0x95, "大"),
            EntryFactory.create((byte)0x96, "五"),
            EntryFactory.create((byte)0x97, "常"),
            EntryFactory.create((byte)0x98, "恭"),
            EntryFactory.create((byte)0x99, "惟"),
            EntryFactory.create((byte)0x9a, "鞠"),
            EntryFactory.create((byte)0x9b, "养"),
            EntryFactory.create((byte)0x9c, "岂"),
            EntryFactory.create((byte)0x9d, "敢"),
            EntryFactory.create((byte)0x9e, "毁"),
            EntryFactory.create((byte)0x9f, "伤"),

            EntryFactory.create((byte)0xa0, "旷"),
            EntryFactory.create((byte)0xa1, "远"),
            EntryFactory.create((byte)0xa2, "绵"),
            EntryFactory.create((byte)0xa3, "邈"),
            EntryFactory.create((byte)0xa4, "岩"),
            EntryFactory.create((byte)0xa5, "岫"),
            EntryFactory.create((byte)0xa6, "杳"),
            EntryFactory.create((byte)0xa7, "冥"),
            EntryFactory.create((byte)0xa8, "知"),
            EntryFactory.create((byte)0xa9, "过"),
            EntryFactory.create((byte)0xaa, "必"),
            EntryFactory.create((byte)0xab, "改"),
            EntryFactory.create((byte)0xac, "得"),
            EntryFactory.create((byte)0xad, "能"),
            EntryFactory.create((byte)0xae, "莫"),
            EntryFactory.create((byte)0xaf, "忘"),

            EntryFactory.create((byte)0xb0, "罔"),
            EntryFactory.create((byte)0xb1, "谈"),
            EntryFactory.create((byte)0xb2, "彼"),
            EntryFactory.create((byte)0xb3, "短"),
            EntryFactory.create((byte)0xb4, "靡"),
            EntryFactory.create((byte)0xb5, "恃"),
            EntryFactory.create((byte)0xb6, "己"),
            EntryFactory.create((byte)0xb7, "长"),
            EntryFactory.create((byte)0xb8, "信"),
            EntryFactory.create((byte)0xb9, "使"),
            EntryFactory.create((byte)0xba, "可"),
            EntryFactory.create((byte)0xbb, "覆"),
            EntryFactory.create((byte)0xbc, "器"),
            EntryFactory.create((byte)0xbd, "欲"),
            EntryFactory.create((byte)0xbe, "难"),
            EntryFactory.create((byte)0xbf, "量"),

            EntryFactory.create((byte)0xc0, "墨"),
            EntryFactory.create((byte)0xc1, "悲"),
            EntryFactory.create((byte)0xc2, "丝"),
            EntryFactory.create((byte)0xc3, "染"),
            EntryFactory.create((byte)0xc4, "诗"),
            EntryFactory.create((byte)0xc5, "赞"),
            EntryFactory.create((byte)0xc6, "羔"),
            EntryFactory.create((byte)0xc7, "羊"),
            EntryFactory.create((byte)0xc8, "景"),
            EntryFactory.create((byte)0xc9, "行"),
            EntryFactory.create((byte)0xca, "维"),
            EntryFactory.create((byte)0xcb, "贤"),
            EntryFactory.create((byte)0xcc, "克"),
            EntryFactory.create((byte)0xcd, "念"),
            EntryFactory.create((byte)0xce, "作"),
            EntryFactory.create((byte)0xcf, "圣"),

            EntryFactory.create((byte)0xd0, "德"),
            EntryFactory.create((byte)0xd1, "建"),
            EntryFactory.create((byte)0xd2, "名"),
            EntryFactory.create((byte)0xd3, "立"),
            EntryFactory.create((byte)0xd4, "形"),
            EntryFactory.create((byte)0xd5, "端"),
            EntryFactory.create((byte)0xd6, "表"),
            EntryFactory.create((byte)0xd7, "正"),
            EntryFactory.create((byte)0xd8, "似"),
            EntryFactory.create((byte)0xd9, "兰"),
            EntryFactory.create((byte)0xda, "斯"),
            EntryFactory.create((byte)0xdb, "馨"),
            EntryFactory.create((byte)0xdc, "如"),
            EntryFactory.create((byte)0xdd, "松"),
            EntryFactory.create((byte)0xde, "之"),
            EntryFactory.create((byte)0xdf, "盛"),

            EntryFactory.create((byte)0xe0, "祸"),
            EntryFactory.create((byte)0xe1, "因"),
            EntryFactory.create((byte)0xe2, "恶"),
            EntryFactory.create((byte)0xe3, "积"),
            EntryFactory.create((byte)0xe4, "福"),
            EntryFactory.create((byte)0xe5, "缘"),
            EntryFactory.create((byte)0xe6, "善"),
            EntryFactory.create((byte)0xe7, "庆"),
            EntryFactory.create((byte)0xe8, "尺"),
            EntryFactory.create((byte)0xe9, "璧"),
            EntryFactory.create((byte)0xea, "非"),
            EntryFactory.create((byte)0xeb, "宝"),
            EntryFactory.create((byte)0xec, "寸"),
            EntryFactory.create((byte)0xed, "阴"),
            EntryFactory.create((byte)0xee, "是"),
            EntryFactory.create((byte)0xef, "竞"),

            EntryFactory.create((byte)0xf0, "资"),
            EntryFactory.create((byte)0xf1, "父"),
            EntryFactory.create((byte)0xf2, "事"),
            EntryFactory.create((byte)0xf3, "君"),
            EntryFactory.create((byte)0xf4, "曰"),
            EntryFactory.create((byte)0xf5, "严"),
            EntryFactory.create((byte)0xf6, "与"),
            EntryFactory.create((byte)0xf7, "敬"),
            EntryFactory.create((byte)0xf8, "孝"),
            EntryFactory.create((byte)0xf9, "当"),
            EntryFactory.create((byte)0xfa, "竭"),
            EntryFactory.create((byte)0xfb, "力"),
            EntryFactory.create((byte)0xfc, "忠"),
            EntryFactory.create((byte)0xfd, "则"),
            EntryFactory.create((byte)0xfe, "尽"),
            EntryFactory.create((byte)0xff, "命")
    );

    /**
     * Reverse of byteToChar, holding the same character–byte pairs keyed by character, and read by
     * both charToByte methods. For example, 命 gives (byte)0xff, which is -1 as a signed byte. Any
     * edit must be mirrored in byteToChar, so that a character produced by byteToChar still
     * decodes to the byte it came from.
     */
    public static final Map<String, Byte> charToByte = MapBuilder.build(
            EntryFactory.create("天", (byte)0x00),
            EntryFactory.create("地", (byte)0x01),
            EntryFactory.create("玄", (byte)0x02),
            EntryFactory.create("黄", (byte)0x03),
            EntryFactory.create("宇", (byte)0x04),
            EntryFactory.create("宙", (byte)0x05),
            EntryFactory.create("洪", (byte)0x06),
            EntryFactory.create("荒", (byte)0x07),
            EntryFactory.create("笃", (byte)0x08),
            EntryFactory.create("初", (byte)0x09),
            EntryFactory.create("诚", (byte)0x0a),
            EntryFactory.create("美", (byte)0x0b),
            EntryFactory.create("慎", (byte)0x0c),
            EntryFactory.create("终", (byte)0x0d),
            EntryFactory.create("宜", (byte)0x0e),
            EntryFactory.create("令", (byte)0x0f),

            EntryFactory.create("寒", (byte)0x10),
            EntryFactory.create("来", (byte)0x11),
            EntryFactory.create("暑", (byte)0x12),
            EntryFactory.create("往", (byte)0x13),
            EntryFactory.create("秋", (byte)0x14),
            EntryFactory.create("收", (byte)0x15),
            EntryFactory.create("冬", (byte)0x16),
            EntryFactory.create("藏", (byte)0x17),
            EntryFactory.create("闰", (byte)0x18),
            EntryFactory.create("余", (byte)0x19),
            EntryFactory.create("成", (byte)0x1a),
            EntryFactory.create("岁", (byte)0x1b),
            EntryFactory.create("律", (byte)0x1c),
            EntryFactory.create("吕", (byte)0x1d),
            EntryFactory.create("调", (byte)0x1e),
            EntryFactory.create("阳", (byte)0x1f),

            EntryFactory.create("云", (byte)0x20),
            EntryFactory.create("腾", (byte)0x21),
            EntryFactory.create("致", (byte)0x22),
            EntryFactory.create("雨", (byte)0x23),
            EntryFactory.create("露", (byte)0x24),
            EntryFactory.create("结", (byte)0x25),
            EntryFactory.create("为", (byte)0x26),
            EntryFactory.create("霜", (byte)0x27),
            EntryFactory.create("金", (byte)0x28),
            EntryFactory.create("生", (byte)0x29),
            EntryFactory.create("丽", (byte)0x2a),
            EntryFactory.create("水", (byte)0x2b),
            EntryFactory.create("玉", (byte)0x2c),
            EntryFactory.create("出", (byte)0x2d),
            EntryFactory.create("昆", (byte)0x2e),
            EntryFactory.create("冈", (byte)0x2f),

            EntryFactory.create("剑", (byte)0x30),
            EntryFactory.create("号", (byte)0x31),
            EntryFactory.create("巨", (byte)0x32),
            EntryFactory.create("阙", (byte)0x33),
            EntryFactory.create("珠", (byte)0x34),
            EntryFactory.create("称", (byte)0x35),
            EntryFactory.create("夜", (byte)0x36),
            EntryFactory.create("光", (byte)0x37),
            EntryFactory.create("果", (byte)0x38),
            EntryFactory.create("珍", (byte)0x39),
            EntryFactory.create("李", (byte)0x3a),
            EntryFactory.create("柰", (byte)0x3b),
            EntryFactory.create("菜", (byte)0x3c),
            EntryFactory.create("重", (byte)0x3d),
            EntryFactory.create("芥", (byte)0x3e),
            EntryFactory.create("姜", (byte)0x3f),

            EntryFactory.create("海", (byte)0x40),
            EntryFactory.create("咸", (byte)0x41),
            EntryFactory.create("河", (byte)0x42),
            EntryFactory.create("淡", (byte)0x43),
            EntryFactory.create("鳞", (byte)0x44),
            EntryFactory.create("潜", (byte)0x45),
            EntryFactory.create("羽", (byte)0x46),
            EntryFactory.create("翔", (byte)0x47),
            EntryFactory.create("龙", (byte)0x48),
            EntryFactory.create("师", (byte)0x49),
            EntryFactory.create("火", (byte)0x4a),
            EntryFactory.create("帝", (byte)0x4b),
            EntryFactory.create("鸟", (byte)0x4c),
            EntryFactory.create("官", (byte)0x4d),
            EntryFactory.create("人", (byte)0x4e),
            EntryFactory.create("皇", (byte)0x4f),

            EntryFactory.create("始", (byte)0x50),
            EntryFactory.create("制", (byte)0x51),
            EntryFactory.create("文", (byte)0x52),
            EntryFactory.create("字", (byte)0x53),
            EntryFactory.create("乃", (byte)0x54),
            EntryFactory.create("服", (byte)0x55),
            EntryFactory.create("衣", (byte)0x56),
            EntryFactory.create("裳", (byte)0x57),
            EntryFactory.create("推", (byte)0x58),
            EntryFactory.create("位", (byte)0x59),
            EntryFactory.create("让", (byte)0x5a),
            EntryFactory.create("国", (byte)0x5b),
            EntryFactory.create("有", (byte)0x5c),
            EntryFactory.create("虞", (byte)0x5d),
            EntryFactory.create("陶", (byte)0x5e),
            EntryFactory.create("唐", (byte)0x5f),

            EntryFactory.create("吊", (byte)0x60),
            EntryFactory.create("民", (byte)0x61),
            EntryFactory.create("伐", (byte)0x62),
            EntryFactory.create("罪", (byte)0x63),
            EntryFactory.create("周", (byte)0x64),
            EntryFactory.create("发", (byte)0x65),
            EntryFactory.create("殷", (byte)0x66),
            EntryFactory.create("汤", (byte)0x67),
            EntryFactory.create("坐", (byte)0x68),
            EntryFactory.create("朝", (byte)0x69),
            EntryFactory.create("问", (byte)0x6a),
            EntryFactory.create("道", (byte)0x6b),
            EntryFactory.create("垂", (byte)0x6c),
            EntryFactory.create("拱", (byte)0x6d),
            EntryFactory.create("平", (byte)0x6e),
            EntryFactory.create("章", (byte)0x6f),

            EntryFactory.create("爱", (byte)0x70),
            EntryFactory.create("育", (byte)0x71),
            EntryFactory.create("黎", (byte)0x72),
            EntryFactory.create("首", (byte)0x73),
            EntryFactory.create("臣", (byte)0x74),
            EntryFactory.create("伏", (byte)0x75),
            EntryFactory.create("戎", (byte)0x76),
            EntryFactory.create("羌", (byte)0x77),
            EntryFactory.create("遐", (byte)0x78),
            EntryFactory.create("迩", (byte)0x79),
            EntryFactory.create("一", (byte)0x7a),
            EntryFactory.create("体", (byte)0x7b),
            EntryFactory.create("率", (byte)0x7c),
            EntryFactory.create("宾", (byte)0x7d),
            EntryFactory.create("归", (byte)0x7e),
            EntryFactory.create("王", (byte)0x7f),

            EntryFactory.create("鸣", (byte)0x80),
            EntryFactory.create("凤", (byte)0x81),
            EntryFactory.create("在", (byte)0x82),
            EntryFactory.create("竹", (byte)0x83),
            EntryFactory.create("白", (byte)0x84),
            EntryFactory.create("驹", (byte)0x85),
            EntryFactory.create("食", (byte)0x86),
            EntryFactory.create("场", (byte)0x87),
            EntryFactory.create("化", (byte)0x88),
            EntryFactory.create("被", (byte)0x89),
            EntryFactory.create("草", (byte)0x8a),
            EntryFactory.create("木", (byte)0x8b),
            EntryFactory.create("赖", (byte)0x8c),
            EntryFactory.create("及", (byte)0x8d),
            EntryFactory.create("万", (byte)0x8e),
            EntryFactory.create("方", (byte)0x8f),

            EntryFactory.create("盖", (byte)0x90),
            EntryFactory.create("此", (byte)0x91),
            EntryFactory.create("身", (byte)0x92),
            EntryFactory.create("肤", (byte)0x93),
            EntryFactory.create("四", (byte)0x94),
            EntryFactory.create("大", (byte)0x95),
            EntryFactory.create("五", (byte)0x96),
            EntryFactory.create("常", (byte)0x97),
            EntryFactory.create("恭", (byte)0x98),
            EntryFactory.create("惟", (byte)0x99),
            EntryFactory.create("鞠", (byte)0x9a),
            EntryFactory.create("养", (byte)0x9b),
            EntryFactory.create("岂", (byte)0x9c),
            EntryFactory.create("敢", (byte)0x9d),
            EntryFactory.create("毁", (byte)0x9e),
            EntryFactory.create("伤", (byte)0x9f),

            EntryFactory.create("旷", (byte)0xa0),
            EntryFactory.create("远", (byte)0xa1),
            EntryFactory.create("绵", (byte)0xa2),
            EntryFactory.create("邈", (byte)0xa3),
            EntryFactory.create("岩", (byte)0xa4),
            EntryFactory.create("岫", (byte)0xa5),
            EntryFactory.create("杳", (byte)0xa6),
            EntryFactory.create("冥", (byte)0xa7),
            EntryFactory.create("知", (byte)0xa8),
            EntryFactory.create("过", (byte)0xa9),
            EntryFactory.create("必", (byte)0xaa),
            EntryFactory.create("改", (byte)0xab),
            EntryFactory.create("得", (byte)0xac),
            EntryFactory.create("能", (byte)0xad),
            EntryFactory.create("莫", (byte)0xae),
            EntryFactory.create("忘", (byte)0xaf),

            EntryFactory.create("罔", (byte)0xb0),
            EntryFactory.create("谈", (byte)0xb1),
            EntryFactory.create("彼", (byte)0xb2),
            EntryFactory.create("短", (byte)0xb3),
            EntryFactory.create("靡", (byte)0xb4),
            EntryFactory.create("恃", (byte)0xb5),
            EntryFactory.create("己", (byte)0xb6),
            EntryFactory.create("长", (byte)0xb7),
            EntryFactory.create("信", (byte)0xb8),
            EntryFactory.create("使", (byte)0xb9),
            EntryFactory.create("可", (byte)0xba),
            EntryFactory.create("覆", (byte)0xbb),
            EntryFactory.create("器", (byte)0xbc),
            EntryFactory.create("欲", (byte)0xbd),
            EntryFactory.create("难", (byte)0xbe),
            EntryFactory.create("量", (byte)0xbf),

            EntryFactory.create("墨", (byte)0xc0),
            EntryFactory.create("悲", (byte)0xc1),
            EntryFactory.create("丝", (byte)0xc2),
            EntryFactory.create("染", (byte)0xc3),
            EntryFactory.create("诗", (byte)0xc4),
            EntryFactory.create("赞", (byte)0xc5),
            EntryFactory.create("羔", (byte)0xc6),
            EntryFactory.create("羊", (byte)0xc7),
            EntryFactory.create("景", (byte)0xc8),
            EntryFactory.create("行", (byte)0xc9),
            EntryFactory.create("维", (byte)0xca),
            EntryFactory.create("贤", (byte)0xcb),
            EntryFactory.create("克", (byte)0xcc),
            EntryFactory.create("念", (byte)0xcd),
            EntryFactory.create("作", (byte)0xce),
            EntryFactory.create("圣", (byte)0xcf),

            EntryFactory.create("德", (byte)0xd0),
            EntryFactory.create("建", (byte)0xd1),
            EntryFactory.create("名", (byte)0xd2),
            EntryFactory.create("立", (byte)0xd3),
            EntryFactory.create("形", (byte)0xd4),
            EntryFactory.create("端", (byte)0xd5),
            EntryFactory.create("表", (byte)0xd6),
            EntryFactory.create("正", (byte)0xd7),
            EntryFactory.create("似", (byte)0xd8),
            EntryFactory.create("兰", (byte)0xd9),
            EntryFactory.create("斯", (byte)0xda),
            EntryFactory.create("馨", (byte)0xdb),
            EntryFactory.create("如", (byte)0xdc),
            EntryFactory.create("松", (byte)0xdd),
            EntryFactory.create("之", (byte)0xde),
            EntryFactory.create("盛", (byte)0xdf),

            EntryFactory.create("祸", (byte)0xe0),
            EntryFactory.create("因", (byte)0xe1),
            EntryFactory.create("恶", (byte)0xe2),
            EntryFactory.create("积", (byte)0xe3),
            EntryFactory.create("福", (byte)0xe4),
            EntryFactory.create("缘", (byte)0xe5),
            EntryFactory.create("善", (byte)0xe6),
            EntryFactory.create("庆", (byte)0xe7),
            EntryFactory.create("尺", (byte)0xe8),
            EntryFactory.create("璧", (byte)0xe9),
            EntryFactory.create("非", (byte)0xea),
            EntryFactory.create("宝", (byte)0xeb),
            EntryFactory.create("寸", (byte)0xec),
            EntryFactory.create("阴", (byte)0xed),
            EntryFactory.create("是", (byte)0xee),
            EntryFactory.create("竞", (byte)0xef),

            EntryFactory.create("资", (byte)0xf0),
            EntryFactory.create("父", (byte)0xf1),
            EntryFactory.create("事", (byte)0xf2),
            EntryFactory.create("君", (byte)0xf3),
            EntryFactory.create("曰", (byte)0xf4),
            EntryFactory.create("严", (byte)0xf5),
            EntryFactory.create("与", (byte)0xf6),
            EntryFactory.create("敬", (byte)0xf7),
            EntryFactory.create("孝", (byte)0xf8),
            EntryFactory.create("当", (byte)0xf9),
            EntryFactory.create("竭", (byte)0xfa),
            EntryFactory.create("力", (byte)0xfb),
            EntryFactory.create("忠", (byte)0xfc),
            EntryFactory.create("则", (byte)0xfd),
            EntryFactory.create("尽", (byte)0xfe),
            EntryFactory.create("命", (byte)0xff)
    );

    /**
     * Reverse table read by decodeDigit. The sixteen consecutive code points U+2060 to U+206F map
     * in order to 0 to 9 and a to f, so each character's offset from U+2060 equals its digit's
     * value: U+206C is offset 12, which is c.
     */
    public static final Map<String, String> zeroWidthToDigit = MapBuilder.build(
            EntryFactory.create("\u2060", "0"),
            EntryFactory.create("\u2061", "1"),
            EntryFactory.create("\u2062", "2"),
            EntryFactory.create("\u2063", "3"),
            EntryFactory.create("\u2064", "4"),
            EntryFactory.create("\u2065", "5"),
            EntryFactory.create("\u2066", "6"),
            EntryFactory.create("\u2067", "7"),
            EntryFactory.create("\u2068", "8"),
            EntryFactory.create("\u2069", "9"),
            EntryFactory.create("\u206a", "a"),
            EntryFactory.create("\u206b", "b"),
            EntryFactory.create("\u206c", "c"),
            EntryFactory.create("\u206d", "d"),
            EntryFactory.create("\u206e", "e"),
            EntryFactory.create("\u206f", "f")
    );

    /**
     * Forward table read by encodeDigit, holding exactly the pairs of zeroWidthToDigit reversed.
     * Keeping the two in step is what lets encodeDigit followed by decodeDigit return the original
     * digit.
     */
    public static final Map<String, String> digitToZeroWidth = MapBuilder.build(
            EntryFactory.create("0", "\u2060"),
            EntryFactory.create("1", "\u2061"),
            EntryFactory.create("2", "\u2062"),
            EntryFactory.create("3", "\u2063"),
            EntryFactory.create("4", "\u2064"),
            EntryFactory.create("5", "\u2065"),
            EntryFactory.create("6", "\u2066"),
            EntryFactory.create("7", "\u2067"),
            EntryFactory.create("8", "\u2068"),
            EntryFactory.create("9", "\u2069"),
            EntryFactory.create("a", "\u206a"),
            EntryFactory.create("b", "\u206b"),
            EntryFactory.create("c", "\u206c"),
            EntryFactory.create("d", "\u206d"),
            EntryFactory.create("e", "\u206e"),
            EntryFactory.create("f", "\u206f")
    );

    /**
     * Alternative forward table read by encodeAltDigit. Digits 1 to 4 and a to f keep the primary
     * characters, while 0 becomes U+202C, 5 becomes U+FEFF, and 6 to 9 take U+200C to U+200F in
     * order. So the simple offset rule no longer holds: 7 gives U+200D here rather than U+2067.
     */
    public static final Map<String, String> digitToAltZeroWidth = MapBuilder.build(
            EntryFactory.create("0", "\u202C"),
            EntryFactory.create("1", "\u2061"),
            EntryFactory.create("2", "\u2062"),
            EntryFactory.create("3", "\u2063"),
            EntryFactory.create("4", "\u2064"),
            EntryFactory.create("5", "\uFEFF"),
            EntryFactory.create("6", "\u200C"),
            EntryFactory.create("7", "\u200D"),
            EntryFactory.create("8", "\u200E"),
            EntryFactory.create("9", "\u200F"),
            EntryFactory.create("a", "\u206a"),
            EntryFactory.create("b", "\u206b"),
            EntryFactory.create("c", "\u206c"),
            EntryFactory.create("d", "\u206d"),
            EntryFactory.create("e", "\u206e"),
            EntryFactory.create("f", "\u206f")
    );

    /**
     * Inverse of digitToAltZeroWidth, read by decodeAltDigit. It has no keys for U+2060 or for
     * U+2065 to U+2069, so text made by encodeDigit that contains 0 or 5 to 9 does not decode
     * through this table.
     */
    public static final Map<String, String> altZeroWidthToDigit = MapBuilder.build(
            EntryFactory.create("\u202C", "0"),
            EntryFactory.create("\u2061", "1"),
            EntryFactory.create("\u2062", "2"),
            EntryFactory.create("\u2063", "3"),
            EntryFactory.create("\u2064", "4"),
            EntryFactory.create("\uFEFF", "5"),
            EntryFactory.create("\u200C", "6"),
            EntryFactory.create("\u200D", "7"),
            EntryFactory.create("\u200E", "8"),
            EntryFactory.create("\u200F", "9"),
            EntryFactory.create("\u206a", "a"),
            EntryFactory.create("\u206b", "b"),
            EntryFactory.create("\u206c", "c"),
            EntryFactory.create("\u206d", "d"),
            EntryFactory.create("\u206e", "e"),
            EntryFactory.create("\u206f", "f")
    );

}
