package com.pelrofen.camcard.chat.data;

import com.pelrofen.BCRLite.R;

import java.io.Serializable;

public class EmojiData implements Serializable {
    /**
     * Fixed so that serialized instances still read back after a recompile, as long as the fields
     * stay the same.
     */
    private static final long serialVersionUID = 3839691119333667001L;
    /**
     * The emoji as text; null for entries made by fromResource.
     */
    private String emoji;
    /**
     * Drawable resource id; 0 when the factory that built the entry took no icon.
     */
    private int icon;
    private char value;
    
    /**
     * Private no-arg constructor used by the static factories, which then set fields directly.
     */
    private EmojiData() {
    }
    
    public EmojiData(String emoji2) {
        this.emoji = emoji2;
    }

    public static EmojiData fromChar(char c) {
        EmojiData emojiData = new EmojiData();
        emojiData.emoji = Character.toString(c);
        return emojiData;
    }
    
    public static EmojiData fromChar(char c, int icon) {
        EmojiData emojiData = fromChar(c);
        emojiData.icon = icon;
        return emojiData;
    }
    
    /**
     * Builds the text through newString, so a code point above 65535 becomes a two-char string.
     */
    public static EmojiData fromCodePoint(int codePoint) {
        EmojiData emojiData = new EmojiData();
        emojiData.emoji = newString(codePoint);
        return emojiData;
    }
    
    public static EmojiData fromCodePoint(int codePoint, int icon) {
        EmojiData emojiData = fromCodePoint(codePoint);
        emojiData.icon = icon;
        return emojiData;
    }
    
    public static EmojiData fromChars(String emoji) {
        EmojiData emojiData = new EmojiData();
        emojiData.emoji = emoji;
        return emojiData;
    }
    
    /**
     * Narrows the int to 16 bits, so 65601 becomes 'A' (65601 - 65536 = 65); no text is set.
     */
    public static EmojiData fromResource(int icon, int value) {
        EmojiData emojiData = new EmojiData();
        emojiData.icon = icon;
        emojiData.value = (char) value;
        return emojiData;
    }
    
    /**
     * charCount is 1 below 65536, so 9786 is cast straight to one char, while 128522 goes through
     * toChars and yields a surrogate pair of length 2. A negative value also counts as 1 and is
     * cast silently, whereas a value above 0x10FFFF reaches toChars, which throws
     * IllegalArgumentException.
     */
    final public static String newString(int codePoint) {
        if (Character.charCount(codePoint) == 1) {
            return String.valueOf((char) codePoint);
        } else {
            return new String(Character.toChars(codePoint));
        }
    }

    public String getEmoji() {
        return emoji;
    }
    
    public int getIcon() {
        return icon;
    }

    public char getValue() {
        return value;
    }
    
    /**
     * Built once while the class initializes, with code point and drawable in each entry; the
     * array is public and its slots can be reassigned by any caller.
     */
    public static final EmojiData[] DATA = new EmojiData[] {
        fromCodePoint(128522, R.drawable.emoji_1f60a),// 微笑
        fromCodePoint(128525, R.drawable.emoji_1f60d),// 爱心脸
        fromCodePoint(128526, R.drawable.emoji_1f60e),// 墨镜脸
        fromCodePoint(128527, R.drawable.emoji_1f60f),// 得意
        fromCodePoint(128540, R.drawable.emoji_1f61c),// 顽皮 吐舌 调皮
        fromCodePoint(128541, R.drawable.emoji_1f61d),// 眯眼 淘气.吐舌
        fromCodePoint(128554, R.drawable.emoji_1f62a),// 困了
        fromCodePoint(128557, R.drawable.emoji_1f62d),// 大哭
        fromCodePoint(128520, R.drawable.emoji_1f608),// 小恶魔
        fromCodePoint(128521, R.drawable.emoji_1f609),// 眨眼 逗
        fromCodePoint(128530, R.drawable.emoji_1f612),// 无聊
        fromCodePoint(128531, R.drawable.emoji_1f613), // 汗
        fromCodePoint(128532, R.drawable.emoji_1f614),
        fromCodePoint(128534, R.drawable.emoji_1f616),
        fromCodePoint(128536, R.drawable.emoji_1f618),
        fromCodePoint(128545, R.drawable.emoji_1f621),
        fromCodePoint(128561, R.drawable.emoji_1f631),
        fromCodePoint(128562, R.drawable.emoji_1f632),
        fromCodePoint(128563, R.drawable.emoji_1f633),
        fromCodePoint(128564, R.drawable.emoji_1f634),
        fromCodePoint(128567, R.drawable.emoji_1f637),
        fromCodePoint(128523, R.drawable.emoji_1f60b),
        fromCodePoint(128524, R.drawable.emoji_1f60c),
        fromCodePoint(128538, R.drawable.emoji_1f61a),
        fromCodePoint(128539, R.drawable.emoji_1f61b),
        fromCodePoint(128542, R.drawable.emoji_1f61e),
        fromCodePoint(128543, R.drawable.emoji_1f61f),
        fromCodePoint(128555, R.drawable.emoji_1f62b),
        fromCodePoint(128556, R.drawable.emoji_1f62c),
        fromCodePoint(128559, R.drawable.emoji_1f62f),
        fromCodePoint(128513, R.drawable.emoji_1f601),
        fromCodePoint(128514, R.drawable.emoji_1f602),
        fromCodePoint(128515, R.drawable.emoji_1f603),
        fromCodePoint(128516, R.drawable.emoji_1f604),
        fromCodePoint(128517, R.drawable.emoji_1f605),
        fromCodePoint(128518, R.drawable.emoji_1f606),
        fromCodePoint(128519, R.drawable.emoji_1f607),
        fromCodePoint(128529, R.drawable.emoji_1f611),
        fromCodePoint(128533, R.drawable.emoji_1f615),
        fromCodePoint(128537, R.drawable.emoji_1f619),
        fromCodePoint(128547, R.drawable.emoji_1f623),
        fromCodePoint(128548, R.drawable.emoji_1f624),
        fromCodePoint(128549, R.drawable.emoji_1f625),
        fromCodePoint(128552, R.drawable.emoji_1f628),
        fromCodePoint(128553, R.drawable.emoji_1f629),
        fromCodePoint(128560, R.drawable.emoji_1f630),
        fromCodePoint(128566, R.drawable.emoji_1f636),
        fromChar('\u263A', R.drawable.emoji_263a),
        fromCodePoint(128586, R.drawable.emoji_1f64a),
        fromCodePoint(128584, R.drawable.emoji_1f648),
        fromCodePoint(128585, R.drawable.emoji_1f649),
        fromCodePoint(128128, R.drawable.emoji_1f480),// 骷髅
        fromCodePoint(128123, R.drawable.emoji_1f47b),// 鬼
        fromCodePoint(128170, R.drawable.emoji_1f4aa),// bicepcs
        fromCodePoint(128074, R.drawable.emoji_1f44a),// 拳头
        fromCodePoint(128076, R.drawable.emoji_1f44c),// ok
        fromCodePoint(128077, R.drawable.emoji_1f44d),// 赞
        fromCodePoint(128078, R.drawable.emoji_1f44e), //差评
        fromCodePoint(128079, R.drawable.emoji_1f44f),
        fromCodePoint(128591, R.drawable.emoji_1f64f),//双手合十
        fromChar('\u261D', R.drawable.emoji_261d),//食指向上
        fromChar('\u270A', R.drawable.emoji_270a),// 拳头
        fromChar('\u270C', R.drawable.emoji_270c),//剪刀 手
        fromChar('\u2600', R.drawable.emoji_2600),//太阳
        fromCodePoint(127908, R.drawable.emoji_1f3a4),
        fromCodePoint(127942, R.drawable.emoji_1f3c6),
        fromCodePoint(128176, R.drawable.emoji_1f4b0),//money_bag moneybag
        fromCodePoint(128247, R.drawable.emoji_1f4f7),//camera 相机
        fromCodePoint(127822, R.drawable.emoji_1f34e),// Apple 苹果
        fromCodePoint(127836, R.drawable.emoji_1f35c),
        fromCodePoint(127853, R.drawable.emoji_1f36d),//lollipops
        fromCodePoint(127867, R.drawable.emoji_1f37b),
        fromCodePoint(128141, R.drawable.emoji_1f48d),//单钻戒 ring
        fromCodePoint(127746, R.drawable.emoji_1f302),// umbrella 雨伞
        fromCodePoint(127801, R.drawable.emoji_1f339),// 单支玫瑰
        fromCodePoint(127863, R.drawable.emoji_1f377),
        fromCodePoint(127864, R.drawable.emoji_1f378),
        fromCodePoint(127873, R.drawable.emoji_1f381),// 礼物
        fromCodePoint(127874, R.drawable.emoji_1f382),// 蛋糕
        fromCodePoint(127876, R.drawable.emoji_1f384),// 圣诞树
        fromCodePoint(128132, R.drawable.emoji_1f484),// 唇膏 lipstick
        fromChar('\u26BD', R.drawable.emoji_26bd),//football
        fromChar('\u26FD', R.drawable.emoji_26fd),// 加油站
        fromChar('\u2615', R.drawable.emoji_2615),//咖啡
        fromCodePoint(128690, R.drawable.emoji_1f6b2),// 单车
        fromCodePoint(128652, R.drawable.emoji_1f68c),// 巴士
        fromCodePoint(128644, R.drawable.emoji_1f684),
        fromCodePoint(128661, R.drawable.emoji_1f695),// 出租车
        fromChar('\u2708', R.drawable.emoji_2708),// 飞机
        fromCodePoint(127925, R.drawable.emoji_1f3b5),// 音乐
        fromCodePoint(128163, R.drawable.emoji_1f4a3),// 炸弹
        fromCodePoint(128164, R.drawable.emoji_1f4a4),// zzz
        fromCodePoint(128169, R.drawable.emoji_1f4a9),//便便
        fromCodePoint(128139, R.drawable.emoji_1f48b),// 接吻
        fromCodePoint(127796, R.drawable.emoji_1f334),
        fromCodePoint(127808, R.drawable.emoji_1f340),//四叶草
        fromCodePoint(127829, R.drawable.emoji_1f355),//披萨
        fromCodePoint(127881, R.drawable.emoji_1f389),// 五彩带
        fromCodePoint(128148, R.drawable.emoji_1f494),// 心碎
        fromChar('\u2660', R.drawable.emoji_2660),//黑桃
        fromChar('\u2764', R.drawable.emoji_2764),//心形
    };
}
