package pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * Chinese characters to pinyin (through pinyin4j), for sorting and searching names.
 */
public class PinyinUtil {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static boolean isChinese(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }

    /** True for a character that is sorted by its pinyin rather than by itself. */
    public static boolean needsPinyin(char c) {
        return isChinese(c) && pinyinOf(c) != null;
    }

    /** The upper-case first letter of the character's pinyin, or the character itself. */
    public static char getPinyinInitial(char c) {
        String pinyin = pinyinOf(c);
        return pinyin == null || pinyin.isEmpty() ? c : Character.toUpperCase(pinyin.charAt(0));
    }

    /**
     * The text with each Chinese character replaced by its pinyin (the first reading), joined with
     * the separator; other characters stay as they are. "张三" with "" gives "zhangsan".
     */
    public static String toPinyin(String text, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String pinyin = isChinese(c) ? pinyinOf(c) : null;
            if (pinyin != null) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(pinyin);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String pinyinOf(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (Exception e) {
            return null;
        }
    }
}
