/*
 * Text and identity-number checks. containsChinese searches for CJK unified ideographs.
 * isValidIdNumber accepts an 18-character number only when its last character equals the checksum
 * of the first 17 digits under ID_WEIGHTS. The region and letter maps are public, mutable tables
 * filled once in the static block.
 */
package com.pelrofen.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The type Id card utils.
 */
public class IdCardUtils {
    /**
     * One weight per leading digit, 17 in all; digit i is multiplied by weight i.
     */
    public static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Check characters indexed by the weighted sum modulo 11, in the same order as the switch in
     * isValidIdNumber; a remainder of 2 gives X.
     */
    private static final String[] ID_CHECK_CODES = {"1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"};

    /**
     * 身份证地区代码对应的地区名称
     */
    public static Map<String, String> REGION_NAMES = new HashMap<>();
    public static Map<String, Integer> LETTER_VALUES = new HashMap<>();
    /**
     * Maps ten letters to their 1-based alphabet positions, for example A=1, O=15, Z=26.
     */
    public static Map<String, Integer> LETTER_INDEXES = new HashMap<>();

    static {
        REGION_NAMES.put("11", "北京");
        REGION_NAMES.put("12", "天津");
        REGION_NAMES.put("13", "河北");
        REGION_NAMES.put("14", "山西");
        REGION_NAMES.put("15", "内蒙古");
        REGION_NAMES.put("21", "辽宁");
        REGION_NAMES.put("22", "吉林");
        REGION_NAMES.put("23", "黑龙江");
        REGION_NAMES.put("31", "上海");
        REGION_NAMES.put("32", "江苏");
        REGION_NAMES.put("33", "浙江");
        REGION_NAMES.put("34", "安徽");
        REGION_NAMES.put("35", "福建");
        REGION_NAMES.put("36", "江西");
        REGION_NAMES.put("37", "山东");
        REGION_NAMES.put("41", "河南");
        REGION_NAMES.put("42", "湖北");
        REGION_NAMES.put("43", "湖南");
        REGION_NAMES.put("44", "广东");
        REGION_NAMES.put("45", "广西");
        REGION_NAMES.put("46", "海南");
        REGION_NAMES.put("50", "重庆");
        REGION_NAMES.put("51", "四川");
        REGION_NAMES.put("52", "贵州");
        REGION_NAMES.put("53", "云南");
        REGION_NAMES.put("54", "西藏");
        REGION_NAMES.put("61", "陕西");
        REGION_NAMES.put("62", "甘肃");
        REGION_NAMES.put("63", "青海");
        REGION_NAMES.put("64", "宁夏");
        REGION_NAMES.put("65", "新疆");
        REGION_NAMES.put("71", "台湾");
        REGION_NAMES.put("81", "香港");
        REGION_NAMES.put("82", "澳门");
        REGION_NAMES.put("91", "国外");

        LETTER_VALUES.put("A", 10);
        LETTER_VALUES.put("B", 11);
        LETTER_VALUES.put("C", 12);
        LETTER_VALUES.put("D", 13);
        LETTER_VALUES.put("E", 14);
        LETTER_VALUES.put("F", 15);
        LETTER_VALUES.put("G", 16);
        LETTER_VALUES.put("H", 17);
        LETTER_VALUES.put("J", 18);
        LETTER_VALUES.put("K", 19);
        LETTER_VALUES.put("L", 20);
        LETTER_VALUES.put("M", 21);
        LETTER_VALUES.put("N", 22);
        LETTER_VALUES.put("P", 23);
        LETTER_VALUES.put("Q", 24);
        LETTER_VALUES.put("R", 25);
        LETTER_VALUES.put("S", 26);
        LETTER_VALUES.put("T", 27);
        LETTER_VALUES.put("U", 28);
        LETTER_VALUES.put("V", 29);
        LETTER_VALUES.put("X", 30);
        LETTER_VALUES.put("Y", 31);
        LETTER_VALUES.put("W", 32);
        LETTER_VALUES.put("Z", 33);
        LETTER_VALUES.put("I", 34);
        LETTER_VALUES.put("O", 35);

        LETTER_INDEXES.put("A", 1);
        LETTER_INDEXES.put("B", 2);
        LETTER_INDEXES.put("C", 3);
        LETTER_INDEXES.put("R", 18);
        LETTER_INDEXES.put("U", 21);
        LETTER_INDEXES.put("Z", 26);
        LETTER_INDEXES.put("X", 24);
        LETTER_INDEXES.put("W", 23);
        LETTER_INDEXES.put("O", 15);
        LETTER_INDEXES.put("N", 14);
    }

    /**
     * 匹配是否包含中文的正则表达式
     *
     * @param text the text
     * @return boolean boolean
     */
    public static boolean containsChinese(String text) {
        // The range U+4E00 to U+9FA5 covers the common CJK unified ideographs; the pattern is
        // compiled again on every call.
        String name_regex = "[\u4e00-\u9fa5]";
        Pattern pattern = Pattern.compile(name_regex);
        Matcher matcher = pattern.matcher(text);
        // 如果有中文字符，返回true

        return matcher.find();
    }

    /**
     * 验证身份证号码是否合法
     *
     * @param id the id
     * @return boolean boolean
     */
    public static boolean isValidIdNumber(String id) {
        final int idNumLen = 18;
        // Anything but exactly 18 characters fails here, so substring(17, 18) below always yields
        // one character.
        if (id.length() != idNumLen) {
            return false;
        }
        String preCode = id.substring(0, 17);
        String checkCode = id.substring(17, idNumLen);
        String tempCheck = "";
        // Only digits may appear in the first 17 positions; the 18th may be a digit or X and is
        // compared at the end.
        if (preCode == null || "".equals(preCode) || !preCode.matches("^[0-9]*$")) {//判断是否空或含有非数字的情况
            return false;
        }
        int[] preCodes;//前17位转成的数字数组
        int totalCode = 0;//前17位的加权因子的加权和

        char ac[] = preCode.toCharArray();
        if (ac != null) {
            preCodes = new int[ac.length];
            for (int i = 0, len = ac.length; i < len; i++) {
                try {
                    preCodes[i] = Integer.parseInt(String.valueOf(ac[i]));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    break;
                }
            }
        } else {
            return false;
        }
        // The inner loop adds a product only when i == j, so the result is the plain weighted sum
        // of the 17 digits.
        if (ID_WEIGHTS.length == preCodes.length) {
            for (int i = 0; i < preCodes.length; i++) {
                for (int j = 0; j < ID_WEIGHTS.length; j++) {
                    if (i == j) {
                        totalCode += preCodes[i] * ID_WEIGHTS[j];//前17位的加权求和
                    }
                }
            }
        }

        // Example: seventeen 1s sum the weights, 7+9+10+5+8+4+2+1+6+3+7+9+10+5+8+4+2 = 100, and
        // 100 % 11 = 1, so 111111111111111110 passes.
        int modValue = totalCode % 11;//根据取模结果得到检验码

        switch (modValue) {        //前十七位乘以权重系数，取模得到对应校验码
            case 0:
                tempCheck = "1";
                break;
            case 1:
                tempCheck = "0";
                break;
            case 2:
                tempCheck = "x";
                break;
            case 3:
                tempCheck = "9";
                break;
            case 4:
                tempCheck = "8";
                break;
            case 5:
                tempCheck = "7";
                break;
            case 6:
                tempCheck = "6";
                break;
            case 7:
                tempCheck = "5";
                break;
            case 8:
                tempCheck = "4";
                break;
            case 9:
                tempCheck = "3";
                break;
            case 10:
                tempCheck = "2";
                break;
        }
        // equalsIgnoreCase lets the lowercase x from case 2 match a trailing X or x; modValue is
        // always 0 to 10 here, so one case always sets tempCheck.
        return tempCheck.length() > 0 && tempCheck.equalsIgnoreCase(checkCode);//相等，正确
    }
}
