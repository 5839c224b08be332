/*
 * Wraps the native card-recognition library that is loaded when the class initializes. initEngine
 * streams a set of raw data resources into the native side once, then applies any stored language
 * list. After that, each Recognize* method creates an empty ResultCard, lets native code fill it,
 * and stores the returned status code in it. The language list and the progress callback are
 * static state shared by every caller, and setLangs takes effect whether it runs before or after
 * init. ResultCard, ResultItem and ResultChar hold a card as typed lines of characters, and
 * getItems pairs address lines with later postcode lines on first use.
 */
package com.pelrofen.nativelib;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.text.TextUtils;

import app.util.AppUtils;

import java.io.FileDescriptor;
import java.io.Serializable;
import java.util.Arrays;

public class BCREngine {
    /**
     * Line types for ResultItem.LineType; values 0 to 21 name the field kinds and BCR_SIZE (22)
     * equals the number of types listed above it.
     */
    public static final int BCR_NAME = 0;
    public static final int BCR_FIRST_NAME = 1;
    public static final int BCR_LAST_NAME = 2;
    public static final int BCR_WORKTEL = 3;
    public static final int BCR_HOMETEL = 4;
    public static final int BCR_FAX = 5;
    public static final int BCR_MOBILE = 6;
    public static final int BCR_EMAIL = 7;
    public static final int BCR_WEB = 8;
    public static final int BCR_JOBTITLE = 9;
    public static final int BCR_COMPANY = 10;
    public static final int BCR_ADDRESS = 11;
    public static final int BCR_POSTCODE = 12;
    public static final int BCR_NOTE = 13;
    public static final int BCR_IM = 14;
    public static final int BCR_SNS = 15;
    public static final int BCR_DEPARTMENT = 16;
    public static final int BCR_OTHERNAME = 17;

    public static final int BCR_COMPANY_REGISTER_CODE = 18;
    public static final int BCR_PHONETIC_FIRST_NAME = 19;
    public static final int BCR_PHONETIC_LAST_NAME = 20;
    public static final int BCR_PHONETIC_COMPANY = 21;
    public static final int BCR_SIZE = 22;
    /**
     * The QR note type is 100, outside the 0 to 21 range, so it cannot collide with a recognized
     * field type; appendQRNote tags its items with it.
     */
    public static final int BCR_QR_NOTE = BCR_NAME + 100;
    /**
     * Status codes: OCR_RESULT_OK is 1 and every failure code listed here is negative, which
     * matches the sign test described on getResultCode.
     */
    public static final int OCR_ERR_GENERAL_ERROR = -1;
    public static final int OCR_ERR_MEM_ERROR = -2;
    public static final int OCR_ERR_WRONG_FOCUS = -3;
    public static final int OCR_ERR_LIGHT_WEAK = -4;
    public static final int OCR_ERR_NOT_RECOGNIZABLE = -6;
    public static final int OCR_ERR_LANGUAGE_NOT_SUPPORTED = -7;
    public static final int OCR_ERR_USER_CANCELED = -10;
    public static final int SCR_LANGUAGE_CONFICT = -90;
    public static final int SCR_LANGUAGE_NOT_SUPPORTED = -100;
    public static final int OCR_RESULT_OK = 1;

    public static final int PHONETIC_SURNAME = 0;
    public static final int PHONETIC_GIVENNAME = 1;
    public static final int PHONETIC_COMPANY = 2;
    /**
     * Language ids; the values are not consecutive, so code must use the constants rather than
     * ranges. LANGUAGE_ChsSimp is also passed as a data type in initEngine.
     */
    public static final int LANGUAGE_ChsSimp = 5;
    public static final int LANGUAGE_ChsTrad = 6;
    public static final int LANGUAGE_Japan = 22;
    public static final int LANGUAGE_Korean = 23;
    public static final int LANGUAGE_English = 11;
    public static final int LANGUAGE_Danish = 46;
    public static final int LANGUAGE_Dutch = 47;
    public static final int LANGUAGE_Finnish = 48;
    public static final int LANGUAGE_France = 49;
    public static final int LANGUAGE_German = 50;
    public static final int LANGUAGE_Italy = 52;
    public static final int LANGUAGE_Norwegian = 53;
    public static final int LANGUAGE_Portuguese = 54;
    public static final int LANGUAGE_Spain = 55;
    public static final int LANGUAGE_Swedish = 56;
    public static final int LANGUAGE_Malay = 57;
    public static final int LANGUAGE_Indonesia = 58;
    public static final int LANGUAGE_Russia = 59;
    public static final int LANGUAGE_Greek = 60; // 希腊
    public static final int LANGUAGE_Hungarian = 61;
    public static final int LANGUAGE_Turkish = 85;
    /**
     * 图像为jpg的二进制图像
     */
    public static final int PIXEL_TYPE_JPG = 1;
    /**
     * 图像为yuv格式图像（通常为照相机的数据的格式）
     */
    public static final int PIXEL_TYPE_YUV = 2;
    public static final int PIXEL_TYPE_RGB = 3;
    /**
     * Data kinds passed to AppendTempDataByFd; each is a distinct power of two (1, 2, 4, 8).
     */
    public static final int DB_TYPE_BCR = 1;
    public static final int DB_TYPE_ADRPARSE = 2;
    public static final int DB_TYPE_SIGNATURE = 4;
    public static final int DB_TYPE_PHONETIC = 8;

    static {
        // If loading fails, class initialization fails, so no member of this class can be used.
        System.loadLibrary("bcr6");
    }

    /**
     * Set only after InitEngineFD returns in initEngine; setLangs reads it to decide whether to
     * push languages to native code right away.
     */
    static boolean init = false;
    static BCREngine mBCREngine;
    /**
     * Last list given to setLangs, or null; initEngine applies it after loading.
     */
    static int[] LANGS;
    /**
     * Callback consulted by onBCRProgress; while null, onBCRProgress always answers continue.
     */
    static BCRProgress mBCRProgress;

    static public int[] getLangs() {
        return LANGS;
    }

    /**
     * Stores the list and pushes it to native code only if the engine is already initialized;
     * otherwise initEngine applies it after loading, so calling this before or after init both
     * work.
     */
    static public void setLangs(int[] langs) {
        LANGS = langs;
        if (init) {
            BCREngine.SetLanguage(LANGS);
        }
    }

    /**
     * Creates the single instance on the first call and returns that same instance on later calls.
     */
    static BCREngine getEngine(){
        if(mBCREngine == null){
            mBCREngine = new BCREngine();
        }
        return mBCREngine;
    }

    public static void cancelRecog(){
    }

    public static native String GetVersion();
    public static native int AppendTempDataByFd(FileDescriptor fd, long offset,long length,int langType);
    public static native int InitEngineFD();
    /**
     * Loads at most once: the method is synchronized and guarded by init, so concurrent or
     * repeated calls do not load twice. Each resource id must name a raw resource that
     * openRawResourceFd can open, and its fd, offset and length describe the resource bytes. All
     * data is appended before InitEngineFD, and languages are set only after it.
     */
    public static synchronized void initEngine(
            Resources res,
            int br6LangEng,
            int br6lLang,
            int adrParse,
            int phonetic,
            int signature,
            int extraLang,
            int date610,
            int date611
            ) {
        if (!init) {
            try {
                {
                    AssetFileDescriptor afd = res.openRawResourceFd(br6LangEng);
                    AppendTempDataByFd(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), BCREngine.DB_TYPE_BCR);
                    afd.close();
                }
                {
                    AssetFileDescriptor afd = res.openRawResourceFd(br6lLang);
                    AppendTempDataByFd(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), BCREngine.LANGUAGE_ChsSimp);
                    afd.close();
                }
                {
                    AssetFileDescriptor afd = res.openRawResourceFd(adrParse);
                    AppendTempDataByFd(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), BCREngine.DB_TYPE_BCR);
                    afd.close();
                }
                {
                    AssetFileDescriptor afd = res.openRawResourceFd(extraLang);
                    AppendTempDataByFd(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), BCREngine.DB_TYPE_BCR);
                    afd.close();
                }
                {

                    AssetFileDescriptor afd = res.openRawResourceFd(phonetic);
                    AppendTempDataByFd(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), BCREngine.DB_TYPE_ADRPARSE);
                    afd.close();
                }
                {
                    AssetFileDescriptor afd = res.openRawResourceFd(signature);
                    AppendTempDataByFd(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), BCREngine.DB_TYPE_PHONETIC);
                    afd.close();
                }
                {
                    AssetFileDescriptor afd = res.openRawResourceFd(date610);
                    AppendTempDataByFd(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), BCREngine.DB_TYPE_BCR);
                    afd.close();
                }
                {
                    AssetFileDescriptor afd = res.openRawResourceFd(date611);
                    AppendTempDataByFd(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), BCREngine.DB_TYPE_BCR);
                    afd.close();
                }
                InitEngineFD();
                init = true;

                // Languages given to setLangs before init were only stored, so they are applied
                // here.
                if (LANGS != null) {
                    BCREngine.SetLanguage(LANGS);
                }
            } catch (Exception e) {
                // Any failure is only printed and init stays false, so a later call starts the
                // whole load again from the first resource.
                e.printStackTrace();
            }
        }
    }

    public static void setBCRProgressCallback(BCRProgress call){
        mBCRProgress = call;
    }

    /**
     * Receives a language value through onBCRProgress; its return value decides between cancel and
     * continue, following the rule in the comment below.
     */
    static public interface BCRProgress {
        /*
         * 0 取消识别<br>1 继续识别
         */
        public int onBCRProgress(int language);
    }

    /**
     * Forwards to the registered callback and returns its value; with no callback it returns 1,
     * meaning continue.
     */
    public static int onBCRProgress(int language) {
        if(mBCRProgress != null){
            return mBCRProgress.onBCRProgress(language);
        }
        return 1;
    }

    /**
     * 识别名片图像数据
     *
     * @param imgdata 图像数据
     * @param type    图像类型，如BCREngine.PIXEL_TYPE_JPG 图像为jpg的二进制图像
     * @return ResultCard 识别结果。 详见ResultCard说明
     */
    static public ResultCard RecognizeCard(byte[] imgdata, int type) {
        // 处理图片 并调用相关方法
        ResultCard card = new ResultCard();
        // The native call fills the passed card in place and returns a status code, which is then
        // stored on that same card, so callers read the items and the status from one object.
        card.setResultCode(RecognizeCardData(imgdata, card, type));
        return card;
    }

    /**
     * 识别名片图片文件
     *
     * @param filepat 名片图片的路径
     * @return ResultCard 识别结果。 详见ResultCard说明
     */
    static public ResultCard RecognizeCardFile(String filepat, int type) {
        ResultCard card = new ResultCard();
        // Same pattern as RecognizeCard; this call resolves to the native overload that takes a
        // ResultCard, not back to this method.
        card.setResultCode(RecognizeCardFile(filepat, card, type));
        return card;
    }

    /**
     * 识别yuv格式的名片图像数据
     *
     * @param data    图像数据
     * @param width   图像长
     * @param height  图像宽
     * @param type    图像类型，如BCREngine.PIXEL_TYPE_YUV
     * @return ResultCard 识别结果。 详见ResultCard说明
     */
    static public ResultCard RecognizeCardYUV(byte[] data, int width, int height, int type) {
        ResultCard card = new ResultCard();
        // Same pattern; width and height are passed through with the YUV bytes.
        card.setResultCode(RecognizeCardYUV(data, width, height, card, type));
        return card;
    }


    /**
     * Converts in pieces of at most 200 characters, passing each piece to ChineseConvert and
     * appending the results in order; for example, 450 characters become calls of 200, 200 and 50.
     * trans is passed as chs2cht. Null or empty input is returned unchanged, with no native call.
     */
    static public String chineseConverChsCht(String in,boolean trans) {
        if(!TextUtils.isEmpty(in)){
            StringBuffer sb =new StringBuffer();
            while(true){
                int len = in.length();
                if(len <= 0){
                    break;
                }

                int count = Math.min(len, 200);
                sb = sb.append(ChineseConvert(in.substring(0, count), trans));
                in = in.substring(count);
            }
            in = sb.toString();
        }
        return in;
    }

    public static native int CompareStr(String str1, String str2);

    public static native int IsSimilarStr(String str1, String str2);

    public static native int SetLanguage(int[] language);

    public static native int ReleaseEnigne();

    public static native int RecognizeCardData(byte[] pixels, ResultCard res, int type);

    public static native int RecognizeCardFile(java.lang.String strFileName,
                                        ResultCard res, int type);

    public static native int RecognizeCardYUV(byte[] yuvdata, int width, int height,
                                       ResultCard res, int type);

    public static native int GetImageAndTextFeatureOfOneCard();

    public static native byte[] GetImageFeatureOfOneCard(String filepath);

    public static native int RecogSignature(String filepath, ResultCard res);

    public static native String[] ParseAddress(String addr);

    public static native String[] GetPhonetic(String str, int type, int language);

    public static native String DecodeQRFile(String pathname);

    public static native String DecodeQRYUV(byte[] data, int width, int height);

    public static native String ChineseConvert(String in, boolean chs2cht);


    /**
     * One recognized character; charConf and charMark stay 0 when the character is built from a
     * plain char.
     */
    static public class ResultChar implements Serializable {
        public ResultChar() {
        }

        public ResultChar(char ch) {
            super();
            this.ch = ch;
            this.charConf = 0;
            this.charMark = 0;
        }

        public char ch;
        byte charConf;
        byte charMark;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("ResultChar [ch=");
            builder.append(ch);
            builder.append(", charConf=");
            builder.append(charConf);
            builder.append(", charMark=");
            builder.append(charMark);
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * Candidate characters with an int array of box values; only toString reads these fields here.
     */
    static class CandiResult {
        ResultChar[] candidate;
        int[] CharBOx;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("CandiResult [candidate=");
            AppUtils.appendArrayString(candidate, builder, ", CharBOx=");
            builder.append(Arrays.toString(CharBOx));
            builder.append("]");
            return builder.toString();
        }

    }

    /**
     * One recognized line: LineType is a BCR_* value and lineText holds its characters. LinePos
     * and LinePosInOrigImage start as arrays of 4 and 8 ints.
     */
    static public class ResultItem implements Serializable {
        public int LineType;
        ResultChar lineText[];
        String extraData[];
        int LinePos[] = new int[4];
        int LinePosInOrigImage[] = new int[8];
        int itemType[];

        public ResultItem() {

        }

        /**
         * Copies references only, so both items share the same arrays, and a change to one array
         * shows in both items.
         */
        public ResultItem(ResultItem item) {
            this.LineType = item.LineType;
            this.lineText = item.lineText;
            this.LinePos = item.LinePos;
            this.LinePosInOrigImage = item.LinePosInOrigImage;
            this.itemType = item.itemType;
        }

        /**
         * Builds a line from plain text; appendQRNote uses this to add its note.
         */
        public ResultItem(int type, String content) {
            this.setType(type);
            this.setContent(content);
        }

        /**
         * Returns the 8-int array itself, not a copy.
         */
        public int[] getBounds() {
            return LinePosInOrigImage;
        }

        public int getType() {
            return LineType;
        }

        private void setType(int type) {
            LineType = type;
        }

        /**
         * For the four phone types, each 'p' is written as ",,", so "123p45" gives "123,,45";
         * every other type returns its characters unchanged.
         */
        public String getContent() {
            boolean isphone = false;
            switch (LineType) {
                case BCR_WORKTEL:
                case BCR_MOBILE:
                case BCR_HOMETEL:
                case BCR_FAX:
                    isphone = true;
                    break;
            }
            StringBuilder ret = new StringBuilder();
            int len = lineText.length;
            for (int i = 0; i < len; i++) {
                if (isphone && lineText[i].ch == 'p') {
                    ret.append(",,");
                } else {
                    ret.append(lineText[i].ch);
                }
            }
            return ret.toString();
        }

        private void setContent(String content) {
            // Null content becomes an empty line, so getContent then returns an empty string.
            if (content == null) {
                this.lineText = new ResultChar[0];
            } else {
                int len = content.length();
                this.lineText = new ResultChar[len];
                for (int i = 0; i < len; i++) {
                    lineText[i] = new ResultChar(content.charAt(i));
                }
            }
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // Output format is type, colon, text, then both position arrays and a newline.
            builder.append(LineType);
            builder.append(":");
            int len = lineText.length;
            for (int i = 0; i < len; i++) {
                builder.append(lineText[i].ch);
            }

            builder.append(Arrays.toString(LinePos));
            builder.append(Arrays.toString(LinePosInOrigImage));
            builder.append("\n");
            return builder.toString();
        }

        public String toDetailedString() {
            StringBuilder builder = new StringBuilder();
            builder.append("ResultItem [LineType=");
            builder.append(LineType);
            builder.append(", lineText=");
            AppUtils.appendArrayString(lineText, builder, ", LinePos=");
            builder.append(Arrays.toString(LinePos));
            builder.append(", LinePosInOrigImage=");
            builder.append(Arrays.toString(LinePosInOrigImage));
            builder.append(", itemType=");
            builder.append(Arrays.toString(itemType));
            builder.append("]");
            return builder.toString();
        }

    }

    /**
     * An address line that can carry the postcode line found after it; only ResultCard.getItems
     * creates these from recognized lines.
     */
    static public class AddressItem extends ResultItem {
        public ResultItem postCodeItem;

        public AddressItem(ResultItem item) {
            super(item);
        }

        public AddressItem(int type, String content) {
            super(type, content);
        }

        public void setPostCodeItem(ResultItem item) {
            postCodeItem = item;
        }

    }

    /**
     * Filled by native recognition code. iLineNum counts the items and must match the length of
     * ResultItem, which appendQRNote and setItems keep in step.
     */
    static public class ResultCard implements Serializable {
        byte[] feature;
        /**
         * Set once getItems has merged addresses with postcodes, so the merge runs only once.
         */
        boolean parse = false;

        public void appendQRNote(String str) {
            // Grows the array by one, copying the first iLineNum items and placing the note last;
            // with no items yet, iLineNum is 0 and the result holds only the note.
            ResultItem[] newit = new ResultItem[iLineNum + 1];
            for (int i = 0; i < iLineNum; i++) {
                newit[i] = ResultItem[i];
            }
            ResultItem newone = new ResultItem(BCR_QR_NOTE, str);
            newit[iLineNum] = newone;
            this.ResultItem = newit;
            iLineNum++;
        }

        /**
         * 该方法返回识别的结果。 <br>
         * 如果识别到的item中存在住所和邮编两个item则对其自动做融合
         *
         * @return 识别到的item列表
         */
        public ResultItem[] getItems() {
            // Runs the merge only on the first call and changes the array in place. Each address
            // is replaced by an AddressItem, and each postcode is attached to the most recent
            // address before it and gets type -1 so callers can skip it. For example, [ADDRESS,
            // NAME, POSTCODE] gives index 0 an AddressItem holding the item at index 2, whose type
            // becomes -1. A postcode with no earlier address is left as it is.
            if (!parse && ResultItem != null) {
                AddressItem aI = null;
                int i = 0, len = ResultItem.length;
                for (; i < len; i++) {
                    ResultItem item = ResultItem[i];
                    switch (item.getType()) {
                        case BCR_ADDRESS:
                            aI = new AddressItem(item);
                            ResultItem[i] = aI;
                            break;
                        case BCR_POSTCODE:
                            if (aI != null) {
                                aI.setPostCodeItem(item);
                                item.LineType = -1;
                            }
                            break;
                    }
                }
                parse = true;
            }
            return ResultItem;

        }

        /**
         * @return 如果为正数则识别成功
         */
        public int getResultCode() {
            return code;
        }

        /**
         * 获取名片的旋转角度
         *
         * @return 旋转角度
         */
        public int getRotation() {
            return rotateAngle;
        }

        public void setResultCode(int code) {
            this.code = code;
        }

        /**
         * items must not be null, since its length is read to reset the count.
         */
        public void setItems(ResultItem[] items) {
            this.ResultItem = items;
            iLineNum = items.length;
        }

        public byte[] getFeature(){
            return this.feature;
        }

        int iLineNum;
        int rotateAngle;
        ResultItem ResultItem[];
        int code;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("ResultCard [iLineNum=");
            builder.append(iLineNum);
            builder.append(", rotateAngle=");
            builder.append(rotateAngle);
            builder.append(", ResultItem=");
            AppUtils.appendArrayString(ResultItem, builder, ", feature=");
            // The feature bytes are shown only as their length, or "null".
            return AppUtils.appendObjectString(builder, feature == null ? "null" : (Object) Integer.valueOf(feature.length), "]");
        }

    }
}
