/*
 * Scans a string forward one code point at a time, and on each call reports the next code point
 * listed in EMOJI_CODES. The result gives the matching drawable and its char range. The scan
 * position lives in the object, so a scanner makes a single pass and cannot be rewound. The span
 * factories in this package create a fresh scanner for each text. Each code point is checked
 * against the whole table in turn, so the cost grows with text length times table size.
 */
package com.pelrofen.camcard.chat.data;

import com.pelrofen.BCRLite.R;

public class EmojiSpanScanner {
    /**
     * Rows are {code point, drawable id}; if a code point were listed twice, the first row would
     * win because the search returns on the first match.
     */
    static final int[][] EMOJI_CODES = new int[][] {
        {128522, R.drawable.emoji_1f60a},// 微笑
        {128525, R.drawable.emoji_1f60d},// 爱心脸
        {128526, R.drawable.emoji_1f60e},// 墨镜脸
        {128527, R.drawable.emoji_1f60f},// 得意
        {128540, R.drawable.emoji_1f61c},// 顽皮 吐舌 调皮
        {128541, R.drawable.emoji_1f61d},// 眯眼 淘气.吐舌
        {128554, R.drawable.emoji_1f62a},// 困了
        {128557, R.drawable.emoji_1f62d},// 大哭
        {128520, R.drawable.emoji_1f608},// 小恶魔
        {128521, R.drawable.emoji_1f609},// 眨眼 逗
        {128530, R.drawable.emoji_1f612},// 无聊
        {128531, R.drawable.emoji_1f613}, // 汗
        {128532, R.drawable.emoji_1f614},
        {128534, R.drawable.emoji_1f616},
        {128536, R.drawable.emoji_1f618},
        {128545, R.drawable.emoji_1f621},
        {128561, R.drawable.emoji_1f631},
        {128562, R.drawable.emoji_1f632},
        {128563, R.drawable.emoji_1f633},
        {128564, R.drawable.emoji_1f634},
        {128567, R.drawable.emoji_1f637},
        {128523, R.drawable.emoji_1f60b},
        {128524, R.drawable.emoji_1f60c},
        {128538, R.drawable.emoji_1f61a},
        {128539, R.drawable.emoji_1f61b},
        {128542, R.drawable.emoji_1f61e},
        {128543, R.drawable.emoji_1f61f},
        {128555, R.drawable.emoji_1f62b},
        {128556, R.drawable.emoji_1f62c},
        {128559, R.drawable.emoji_1f62f},
        {128513, R.drawable.emoji_1f601},
        {128514, R.drawable.emoji_1f602},
        {128515, R.drawable.emoji_1f603},
        {128516, R.drawable.emoji_1f604},
        {128517, R.drawable.emoji_1f605},
        {128518, R.drawable.emoji_1f606},
        {128519, R.drawable.emoji_1f607},
        {128529, R.drawable.emoji_1f611},
        {128533, R.drawable.emoji_1f615},
        {128537, R.drawable.emoji_1f619},
        {128547, R.drawable.emoji_1f623},
        {128548, R.drawable.emoji_1f624},
        {128549, R.drawable.emoji_1f625},
        {128552, R.drawable.emoji_1f628},
        {128553, R.drawable.emoji_1f629},
        {128560, R.drawable.emoji_1f630},
        {128566, R.drawable.emoji_1f636},
        {9786, R.drawable.emoji_263a},
        {128586, R.drawable.emoji_1f64a},
        {128584, R.drawable.emoji_1f648},
        {128585, R.drawable.emoji_1f649},
        {128128, R.drawable.emoji_1f480},// 骷髅
        {128123, R.drawable.emoji_1f47b},// 鬼
        {128170, R.drawable.emoji_1f4aa},// bicepcs
        {128074, R.drawable.emoji_1f44a},// 拳头
        {128076, R.drawable.emoji_1f44c},// ok
        {128077, R.drawable.emoji_1f44d},// 赞
        {128078, R.drawable.emoji_1f44e}, //差评
        {128079, R.drawable.emoji_1f44f},
        {128591, R.drawable.emoji_1f64f},//双手合十
        {9757, R.drawable.emoji_261d},//食指向上
        {9994, R.drawable.emoji_270a},// 拳头
        {9996, R.drawable.emoji_270c},//剪刀 手
        {9728, R.drawable.emoji_2600},//太阳
        {127908, R.drawable.emoji_1f3a4},//麦克风
        {127942, R.drawable.emoji_1f3c6},
        {128176, R.drawable.emoji_1f4b0},//money_bag moneybag
        {128247, R.drawable.emoji_1f4f7},//camera 相机
        {127822, R.drawable.emoji_1f34e},// Apple 苹果
        {127836, R.drawable.emoji_1f35c},
        {127853, R.drawable.emoji_1f36d},//lollipops
        {127867, R.drawable.emoji_1f37b},
        {128141, R.drawable.emoji_1f48d},//单钻戒 ring
        {127746, R.drawable.emoji_1f302},// umbrella 雨伞
        {127801, R.drawable.emoji_1f339},// 单支玫瑰
        {127863, R.drawable.emoji_1f377},// 葡萄酒杯
        {127864, R.drawable.emoji_1f378}, // 鸡尾酒
        {127873, R.drawable.emoji_1f381},// 礼物
        {127874, R.drawable.emoji_1f382},// 蛋糕
        {127876, R.drawable.emoji_1f384},// 圣诞树
        {128132, R.drawable.emoji_1f484},// 唇膏 lipstick
        {9917, R.drawable.emoji_26bd},//football
        {9981, R.drawable.emoji_26fd},// 加油站
        {9749, R.drawable.emoji_2615},//咖啡
        {128690, R.drawable.emoji_1f6b2},// 单车
        {128652, R.drawable.emoji_1f68c},// 巴士
        {128644, R.drawable.emoji_1f684},
        {128661, R.drawable.emoji_1f695},// 出租车
        {9992, R.drawable.emoji_2708},// 飞机
        {127925, R.drawable.emoji_1f3b5},// 音乐
        {128163, R.drawable.emoji_1f4a3},// 炸弹
        {128164, R.drawable.emoji_1f4a4},// zzz
        {128169, R.drawable.emoji_1f4a9},//便便
        {128139, R.drawable.emoji_1f48b},// 接吻
        {127796, R.drawable.emoji_1f334},//棕榈树
        {127808, R.drawable.emoji_1f340},//四叶草
        {127829, R.drawable.emoji_1f355},//披萨
        {127881, R.drawable.emoji_1f389},// 五彩带
        {128148, R.drawable.emoji_1f494},// 心碎
        {9824, R.drawable.emoji_2660},//黑桃
        {10084, R.drawable.emoji_2764},//心形
    };
    
    /**
     * Must not be null; the first nextEmojiSpan call reads its length.
     */
    String text;
    /**
     * Char index of the next code point to examine; it only moves forward.
     */
    int position = 0;
    
    public EmojiSpanScanner(String text) {
        this.text = text;
    }
    
    /**
     * Returns {drawable, start, end} in char indices, or null once the text is used up. For "a" +
     * U+1F60A + "b", 'a' is skipped and the next call returns {drawable, 1, 3}. The call after
     * that skips 'b' and returns null. An unpaired surrogate comes back from codePointAt as
     * itself, with count 1, matches no row and is stepped over.
     */
    int[] nextEmojiSpan() {
        while (position < text.length()) {
            int codePoint = text.codePointAt(position);
            int count = Character.charCount(codePoint);
            for (int[] emojiCode : EMOJI_CODES) {
                if (emojiCode[0] == codePoint) {
                    // Moves past the match before returning, so the next call resumes after it;
                    // start is recovered as position - count.
                    position += count;
                    return new int[] {emojiCode[1], position - count, position};
                }
            }
            // Steps a full code point, so the low half of a surrogate pair is never read as a code
            // point of its own.
            position += count;
        }
        return null;
    }
}
