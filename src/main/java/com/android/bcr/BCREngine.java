/*
 * Wraps a native business-card recognition library behind a lazily created singleton. getInstance
 * loads the shared library from a configurable directory, and the constructor then starts the
 * native engine from a raw resource's file descriptor. Each recognition call (image buffer, file,
 * or signature path) fills a BCR_RESULT kept on the instance. parseBcrResults, getTextImage,
 * getTextLines, getCardBound and backupBinMap all read that stored result, so they only return
 * data after a successful recognition. Progress hooks forward levels to the registered
 * OnOcrListener and return false once after a cancel request, while static flags track whether a
 * recognition is running or suspended.
 */
package com.android.bcr;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.pelrofen.log.LoggerFactory;
import log.Logger;
import com.pelrofen.camcard.RawIds;
import com.pelrofen.camcard.StringIds;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BCREngine {
    private static final String TAG = "BCREngine";
    static Logger logger = LoggerFactory.getLogger(TAG);
    /**
     * Set by BCREngineInit and handed to the constructor by getInstance, so BCREngineInit has to
     * run before the first getInstance; a null context would fail in the constructor's
     * getResources call.
     */
    public static Context mContext = null;

    /**
     * True only when the native fd-based initialization returned 1; every recognition method
     * returns early while this is false.
     */
    private boolean mEngineInitSuccessed = false;
    /**
     * Static, so the library is loaded at most once per process; it becomes true only after
     * System.load returns without throwing.
     */
    private static boolean mLibLoaded = false;
    /**
     * Bit flags passed as nLanguage to each recognition call; the default ORs 1 and 2, giving 3.
     */
    public static int mLanguages = BCREngine.LANGUAGE_ChsSimp | BCREngine.LANGUAGE_ChsTrad;
    /**
     * Raised by cancelOcrProgress and consumed by the next progress hook, which reports it by
     * returning false and clears it.
     */
    private static boolean mDoCancelAction = false;
    private static boolean mSuspendOcr = false;
    /**
     * Static and true only while a recognize call is running; cancelOcrProgress and
     * suspendOcrProgress do nothing when it is false.
     */
    private static boolean mBcrOnGoing = false;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed engine
     * to other threads.
     */
    private static volatile BCREngine INSTANCE;
    /**
     * Directory joined with the library file name in loadBcrLibrary; setLibPath only matters
     * before the first successful load.
     */
    private static String mLIBPATH = "/data/data/com.pelrofen.camcard/lib";

    /**
     * Passed to native preview detection on every frame; native code writes drawColor back, which
     * findCardInPreview then reads.
     */
    private FindCardPara find_card_para = null;
    /**
     * Result of the latest recognition: null before any run and after a failed one.
     */
    private BCR_RESULT mBcrResult = null;
    private short[] textLinesArray = null;
    private OnOcrListener mOcrListener = null;
    /**
     * Built by parseBcrResults and holds source line indices in grouped output order; backupBinMap
     * writes bitmaps in this order.
     */
    private ArrayList mLinesSequenceList;

    /**
     * Maps a native status to a string resource id. Codes -3 and -6 share the not-recognizable
     * message, and any unlisted code, including 1 for success, falls back to the general message.
     */
    public static int OcrResultToStringId(int error_code) {
        int err_str_id = -1;
        switch (error_code) {
            case -1:
                err_str_id = StringIds.ocr_error_general;
                break;
            case -2:
                err_str_id = StringIds.ocr_error_memory;
                break;
            case -3:
                err_str_id = StringIds.ocr_error_not_recognizable;
                break;
            case -4:
                err_str_id = StringIds.ocr_error_light_weak;
                break;
            case -6:
                err_str_id = StringIds.ocr_error_not_recognizable;
                break;
            case -7:
                err_str_id = StringIds.ocr_error_language;
                break;
            case -10:
                err_str_id = StringIds.ocr_error_memory;
                break;
            default:
                err_str_id = StringIds.ocr_error_general;
                break;
        }

        return err_str_id;
    }

    /**
     * Stores the context for the constructor and then delegates to getInstance.
     */
    public static BCREngine BCREngineInit(Context appContext) {
        mContext = appContext;
        return getInstance();
    }

    /**
     * Returns null while the library cannot be loaded, and loading is retried on each call until
     * it succeeds. The second null check inside the lock ensures only one thread constructs the
     * engine.
     */
    public static BCREngine getInstance() {
        if (!loadBcrLibrary()) {
            return null;
        }
        if (INSTANCE == null) {
            synchronized (BCREngine.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BCREngine(mContext);
                }
            }
        }
        return INSTANCE;
    }

    public static boolean isBcrLoad() {
        return mLibLoaded;
    }

    /**
     * Returns false instead of calling the native method while the library is unloaded, because
     * calling a native method that was never bound throws UnsatisfiedLinkError.
     */
    public static boolean verifySN (String uckey, String company, String pack, int version) {
        if (mLibLoaded == false)
            return false;
        return VerifySN (uckey, company, pack, version);
    }

    public static void setLanguage(int language) {
        mLanguages = language;
    }

    public static void setLibPath(String libPath) {
        mLIBPATH = libPath;
    }

    /**
     * Returns true at once when already loaded. On failure it returns false and leaves mLibLoaded
     * false, so the next call tries again.
     */
    private static boolean loadBcrLibrary() {
        boolean loaded = true;
        if (!mLibLoaded) {
            try {
                Log.i("BCRNativeInterface", "<<<<<<<<<<<<<<>>>>>>>>>>>Try to load the BCR library....");
                logger.info("<<<<<<<<<<<<<<Try to load the BCR library>>>>>>>>>>>");
                System.load(mLIBPATH + "/libscr-bcr.so");
                mLibLoaded = true;
                logger.info("load finished");
            } catch (UnsatisfiedLinkError e) {
                logger.error("Cannot load libscr-bcr.so library", e);
                loaded = false;
            } catch (Exception e) {
                logger.error("Cannot load libscr-bcr.so library", e);
                loaded = false;
            }
        }
        return loaded;
    }

    /**
     * Passes the resource's start offset and length together with its descriptor, because an
     * AssetFileDescriptor can point into a larger file. Only a native return of 1 counts as
     * success. The preview parameters start with dirFlag 0, displayFlag 1 and drawColor 0.
     */
    protected BCREngine(Context context) {
        Log.i(TAG, "BCREngine()");

        AssetFileDescriptor afd = context.getResources().openRawResourceFd(RawIds.bcr_engine_data);
        long offset = afd.getStartOffset();
        long length = afd.getLength();

        if (InitBCREngineByFd (afd.getFileDescriptor(), offset, length) == 1)
            mEngineInitSuccessed = true;
        else
            mEngineInitSuccessed = false;

        find_card_para = new FindCardPara();
        find_card_para.dirFlag = 0;
        find_card_para.displayFlag = 1;
        find_card_para.drawColor = 0;
    }

    /**
     * Shuts down the native engine, resets its state and drops the singleton, so the next
     * getInstance builds and initializes a new engine.
     */
    public static void freeInstance() {
        if (INSTANCE != null) {
            Log.i(TAG, "BCR freeInstance...");
            INSTANCE.UninitializeBCREngine();
            INSTANCE.resetStates();
            INSTANCE = null;
        }
    }

    /**
     * A positive native result is collapsed to 1 only when native code also set drawColor above 0.
     * For example, a return of 3 with drawColor 2 yields 1, while 3 with drawColor 0 is returned
     * as 3.
     */
    public int findCardInPreview(byte[] yuv_data, int yuv_width, int yuv_height) {
        int retVal = FindCardInPreview(yuv_data, yuv_width, yuv_height, find_card_para);
        if (retVal > 0 && find_card_para.drawColor > 0) {
            return 1;
        }
        return retVal;
    }

    /**
     * Returns null when there is no result, the index is at or past nLineNum, or the line has no
     * bitmap.
     */
    public Bitmap getTextImage(int lineIdx) {
        Bitmap bitmap = null;
        if (mBcrResult == null) {
            return (bitmap);
        }
        if (lineIdx >= mBcrResult.nLineNum) {
            return (bitmap);
        }
        if (mBcrResult.pBinMap[lineIdx] == null) {
            return (bitmap);
        }

        int imgWidth = mBcrResult.pLinePos[lineIdx].width;
        int imgHeight = mBcrResult.pLinePos[lineIdx].height;
        // Rounds the row up to whole bytes: a width of 20 gives 2 + 1 = 3 bytes, that is 24
        // pixels.
        int bytesPerRow = imgWidth / 8 + (imgWidth % 8 == 0 ? 0 : 1);

        try {
            // Sized for the padded width, so the bitmap is bytesPerRow * 8 pixels wide rather than
            // imgWidth.
            int[] pixels = new int[bytesPerRow * 8 * mBcrResult.pLinePos[lineIdx].height];
            byte[] bitmapArray = mBcrResult.pBinMap[lineIdx];
            int pos = 0;
            byte val = 0;
            for (int hPos = 0, len = bytesPerRow * mBcrResult.pLinePos[lineIdx].height;
                 hPos < len; hPos = hPos + 1) {
                val = bitmapArray[hPos];
                // Reads bit 0 first, so the lowest bit of each byte becomes the leftmost of its
                // eight pixels; set bits become white and clear bits black.
                for (int byteCnt = 0; byteCnt < 8; byteCnt = byteCnt + 1) {
                    if (((1 << byteCnt) & val) > 0) {
                        pixels[pos] = 0xFFFFFFFF;
                    }
                    else {
                        pixels[pos] = 0xFF000000;
                    }
                    pos++;
                }
            }

            bitmap = Bitmap.createBitmap(pixels, bytesPerRow * 8, mBcrResult.pLinePos[lineIdx].height,
                    Bitmap.Config.RGB_565);

            // Rotates lines that are narrower than two-thirds of their height. For a 24x40 image,
            // 40 * 2 / 3 = 26, and since 24 < 26 the image is turned 90 degrees anticlockwise.
            if (bitmap.getWidth() < bitmap.getHeight() * 2 / 3) {
                Matrix m = new Matrix();
                m.setRotate(-90); // anti-clockwise by 90 degrees
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, false);
            }
        } catch (Exception e) {
            Log.e(TAG, "getTextImage Error:" + e.toString());
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Returns false without touching any state when the engine failed to initialize. Otherwise it
     * replaces mBcrResult with a fresh object whose arrays the native call fills, and on failure
     * clears it so later readers see null.
     */
    public boolean recognizeBusinessCard(byte[] imgData, String path) {
        if (!mEngineInitSuccessed) {
            return false;
        }

        // Clears the preview highlight state before recognition.
        find_card_para.drawColor = 0;
        mBcrOnGoing = true;
        boolean retStatus = false;
        mBcrResult = new BCR_RESULT();

        // Country is fixed at 0, path goes in as the engine root directory, and no card-bound
        // buffer is passed.
        int status = RecognizeCard(imgData,
                mLanguages,
                    0,
                    path,
                    mBcrResult,
                    mBcrResult.pLinePos, mBcrResult.pLineItem,
                    mBcrResult.pLineText,
                    null);
        if (status == 1) {
            Log.v(TAG, "recognized!");
            retStatus = true;
        } else {
            Log.v(TAG, "failed to recognized!");
            mBcrResult = null;
            retStatus = false;
        }

        mBcrOnGoing = false;
        return retStatus;
    }

    /**
     * Returns the raw native status rather than a boolean: -1 when the engine is not initialized,
     * 1 on success, and otherwise the native error code, which OcrResultToStringId can turn into a
     * message.
     */
    public int recognizeBusinessCardFromFile(String path) {
        int status = -1;
        if (!mEngineInitSuccessed) {
            return status;
        }
        find_card_para.drawColor = 0;
        mBcrOnGoing = true;
        if (mBcrResult != null) {
            mBcrResult = null;
        }

        mBcrResult = new BCR_RESULT();

        status = RecognizeCardFromFile(path,
                mLanguages,
                0,
                mBcrResult,
                mBcrResult.pLinePos, mBcrResult.pLineItem, mBcrResult.pLineText,
                null);
        if (status == 1) {
            Log.v(TAG, "recognized!");
        } else {
            Log.v(TAG, "failed to recognized!");
            mBcrResult = null;
        }

        mBcrOnGoing = false;
        return status;
    }

    public static native boolean saveTextImage(byte[] text_bit_map, String filePath);

    /**
     * Array built by the last parseBcrResults call; null before the first call.
     */
    public short[] getTextLines() {
        return textLinesArray;
    }

    /**
     * Returns null when there is no result or no lines. It also builds textLinesArray: 18 per-type
     * line counters, followed by width, height and bitmap-length entries grouped by ascending
     * type.
     */
    public ArrayList parseBcrResults() {

        Log.i(TAG, "Parse BCR results...");

        if (mBcrResult == null)
            return null;

        if (mBcrResult.nLineNum <= 0)
            return null;

        ArrayList lines = new ArrayList();
        ArrayList ContactTextLines = new ArrayList();
        for (int i = 0; i < 18; i++) {
            ContactTextLines.add(0);
        }

        final int lineCount = mBcrResult.nLineNum;
        final int lineTypeCount = mBcrResult.pLineType.length;
        AddressContactItem aLsItem = null;
        mLinesSequenceList = new ArrayList();

        // Bounded by both the reported line count and the type array length.
        for (int i = 0; i < lineCount && i < lineTypeCount; i++) {

            int lineType = mBcrResult.pLineType[i];
            // Line types index the 18 counters directly, so they are expected to lie between 0 and
            // 17.
            int typeCountSum = (Integer)ContactTextLines.get(mBcrResult.pLineType[i]);
            ContactTextLines.set(mBcrResult.pLineType[i], typeCountSum + 1);
            int idxSum = 0;
            // Counts earlier lines of strictly lower type. For types [2, 5, 2], idxSum is 0, 1, 0,
            // so the sequence list becomes [2, 0, 1]: groups follow type order and lines within a
            // type appear newest first.
            for (int j = 0; j < mBcrResult.pLineType[i]; j++) {
                idxSum += (Integer)ContactTextLines.get(j);
            }
            mLinesSequenceList.add(idxSum, i);
            // Entries start after the 18 counters with three per line, so idxSum 2 puts this
            // line's width at index 24.
            int insertPos = idxSum * 3 + 18;
            if (insertPos <= ContactTextLines.size() && insertPos >= 0) {
                ContactTextLines.add(insertPos, mBcrResult.pLinePos[i].width);
                ContactTextLines.add(insertPos + 1, mBcrResult.pLinePos[i].height);
                // When the line has no bitmap, only width and height are inserted for it.
                if (mBcrResult.pBinMap[i] == null) {
                    Log.d(TAG, "pOutResult.pBinMap[i]==null");
                } else {
                    ContactTextLines.add(insertPos + 2, mBcrResult.pBinMap[i].length);
                }
            } else {
                Log.d(TAG, "ContactTextLines.add() insertPos out of bounds");
            }

            ContactItem item;
            // Remembers each type-11 item, so a later type-12 line attaches to the most recent
            // one.
            if (lineType == 11) {
                aLsItem = new AddressContactItem();
                item = aLsItem;
            } else {
                item = new ContactItem();
            }

            item.mContent = mBcrResult.pLineText[i]; // mContent maybe null

            // For types 3, 4, 5 and 6 with non-empty text, every "p" is replaced by ",,".
            if (!TextUtils.isEmpty(item.mContent) &&
                    (mBcrResult.pLineType[i] == 5 ||
                            mBcrResult.pLineType[i] == 4 ||
                            mBcrResult.pLineType[i] == 3 ||
                            mBcrResult.pLineType[i] == 6)) {
                item.mContent = item.mContent.replace("p", ",,");
            }

            // Copies the first itemCount ids; a count of zero or less leaves mIdList null.
            int nItemCount = mBcrResult.pLineItem[i].itemCount;
            if (nItemCount > 0) {
                item.mIdList = new byte[nItemCount];
                for (int j = 0; j < nItemCount; j++) {
                    item.mIdList[j] = mBcrResult.pLineItem[i].itemList[j];
                }
            } else {
                item.mIdList = null;
            }

            item.mBitData = mBcrResult.pBinMap[i];
            item.mBound = mBcrResult.pLinePos[i];
            // The line type is narrowed to a byte.
            item.mDefaultId = (byte)mBcrResult.pLineType[i];

            // a line of type 12 is attached to the last address item instead of being listed
            if (lineType == 12 && aLsItem != null) {
                aLsItem.postCodeItem = item;
            } else {
                lines.add(item);
            }

            String itemContent = item.mDefaultId+"_"+item.mContent;
            logger.debug(itemContent);
            item.dumy();
        }

        // shortValue keeps the low 16 bits, so an entry of 40000 would be stored as -25536.
        textLinesArray = new short[ContactTextLines.size()];
        for (int i = 0; i < textLinesArray.length; i++) {
            textLinesArray[i] = ((Integer)ContactTextLines.get(i)).shortValue();
        }

        return lines;
    } // method

    /**
     * Without a result, returns a two-element array with -1 in its second slot; otherwise returns
     * the native card-bound array unchanged.
     */
    public int[] getCardBound() {
        int[] cardBound;
        if (mBcrResult == null) {
            cardBound = new int[2];
            cardBound[1] = -1;
            return cardBound;
        }
        return mBcrResult.pCardBound;
    }

    /**
     * Returns 0 when there is no result.
     */
    public int getCardRotation() {
        if (mBcrResult == null) {
            return 0;
        }
        return mBcrResult.nCardRotation;
    }

    /**
     * Concatenates line bitmaps into one file in mLinesSequenceList order, skipping null or empty
     * ones. It depends on parseBcrResults having run for the current result, and returns false if
     * opening or any write fails, closing the stream first on a write error.
     */
    public boolean backupBinMap(String path) {
        if (mBcrResult == null || mBcrResult.nLineNum <= 0) {
            return false;
        }
        File textImgFile = new File(path);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(textImgFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        int lineNum = mBcrResult.nLineNum;

        for (int i=0; i<mLinesSequenceList.size();i++) {
            try {

                if (mLinesSequenceList.get(i) == null || mBcrResult.pBinMap[(Integer)mLinesSequenceList.get(i)] == null) {
                    Log.d(TAG,"(mLinesSequenceList.get(i)=null) || (pOutResult.pBinMap[mLinesSequenceList.get(i)] = null)");
                } else if (mBcrResult.pBinMap[(Integer)mLinesSequenceList.get(i)].length <= 0) {
                    Log.d(TAG,"pOutResult.pBinMap[mLinesSequenceList.get(i)].length <= 0");
                } else {
                    fos.write(mBcrResult.pBinMap[(Integer)mLinesSequenceList.get(i)]);
                }
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    fos.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                return false;
            }
        }

        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public FindCardPara getFindCardPara() {
        return find_card_para;
    }

    /**
     * Static progress hook that forwards the level to the singleton's listener. It returns false
     * exactly once after a cancel request, clearing the flag, and true on every other call.
     */
    public static boolean showRecognizingProgress(final int current_progress_level) {
        Log.i(TAG, String.format("current_level=%d\n", current_progress_level));
        if (INSTANCE != null) {
            INSTANCE.setBcrProgress(current_progress_level);
        }
        else {
            Log.e(TAG, "BCR engine instance is null!");
        }

        if (mDoCancelAction) {
            mDoCancelAction = false;
            return false;
        }
        return true;
    }

    /**
     * Works on the singleton rather than this: it zeroes drawColor and moveLineCount, resets
     * native state and clears the suspended flag.
     */
    public void resetStates() {
        if (INSTANCE.find_card_para != null) {
            INSTANCE.find_card_para.drawColor = 0;
            INSTANCE.find_card_para.moveLineCount = 0;
            INSTANCE.ResetEngineStates();
            mSuspendOcr = false;
        }
    }

    /**
     * setBcrProgress discards the boolean returned by onOcrProgressUpdated.
     */
    public interface OnOcrListener {
        /** The engine reports the end of a recognition through its result, not here. */
        default void onOcrCompleted(int result_code, ArrayList results) {
        }

        boolean onOcrProgressUpdated(int newProgress);
    }

    /**
     * A null listener is accepted; progress is then only logged.
     */
    public void setOnOcrListener(OnOcrListener listener)
    {
        if (listener != null) {
            Log.i(TAG, "Set message handler for BCR....");
        } else {
            Log.e(TAG, "msg handler is null!");
        }

        mOcrListener = listener;
    }

    /**
     * Does nothing unless a recognition is running. Otherwise it raises the cancel flag and also
     * lifts any suspension through suspendOcrProgress(false).
     */
    public void cancelOcrProgress() {
        if (mBcrOnGoing) {
            mDoCancelAction = true;
            suspendOcrProgress(false);
        }
    }

    /**
     * Ignored when no recognition is running; otherwise records the flag for isOcrSuspended and
     * forwards it to native code.
     */
    public void suspendOcrProgress(boolean suspend) {
        if (mBcrOnGoing) {
            mSuspendOcr = suspend;
            SuspendOcr(suspend);
        }
    }

    public boolean isOcrSuspended() {
        return mSuspendOcr;
    }

    public boolean isBcrOnGoing() {
        return mBcrOnGoing;
    }

    private void setBcrProgress(final int new_progress) {
        if (mOcrListener != null) {
            Log.i(TAG,"set progress here.....");
            mOcrListener.onOcrProgressUpdated(new_progress);
        } else {
            Log.e(TAG,"mOcrListener==null");
        }
    }

    /**
     * Instance form of showRecognizingProgress, with the same one-shot false after a cancel
     * request.
     */
    public boolean showOcrProgress(final int current_progress_level) {
        Log.i(TAG, String.format("current_level=%d\n", current_progress_level));
        setBcrProgress(current_progress_level);

        if (mDoCancelAction) {
            mDoCancelAction = false;
            return false;
        }
        return true;
    }

    /**
     * Distinct powers of two, so they combine with OR; for example Japan | Korean = 12.
     */
    public static final int LANGUAGE_Japan = 4;
    public static final int LANGUAGE_Korean = 8;
    public static final int LANGUAGE_ChsSimp = 1;
    public static final int LANGUAGE_ChsTrad = 2;
    public static final int LANGUAGE_France = 16;
    public static final int LANGUAGE_Spain = 32;
    public static final int LANGUAGE_Portuguese = 64;
    public static final int LANGUAGE_German = 128;
    public static final int LANGUAGE_Italy = 256;
    public static final int LANGUAGE_Dutch = 512;
    public static final int LANGUAGE_Russia = 1024;
    public static final int LANGUAGE_Greek = 2048;
    public static final int LANGUAGE_Turkish = 4096;
    public static final int LANGUAGE_Swedish = 8192;
    public static final int LANGUAGE_Finnish = 16384;
    public static final int LANGUAGE_Danish = 32768;
    public static final int LANGUAGE_Norwegian = 65536;
    public static final int LANGUAGE_Hungarian = 131072;

    public static final String STRING_OCR_WORDSEG_FILE = "/wordsegdict_chn.dat";

    public native void EnableConfidenceHighlight(boolean bEnable);
    public native String[] GetPinYin(String sChs, boolean bLowCase, int nType);
    public native String GetCompanyPinYin(String sCompany, int nType);
    public static native String[] ParseAddress(String sAddress);
    public native int GetChsStokeNum(char wChCode);

    /**
     * Country values for the nCountry parameter; the recognition calls here always pass 0.
     */
    public static final int COUNTRY_CODE_JAPAN = 0;
    public static final int COUNTRY_CODE_KOREAN = 1;
    public static final int COUNTRY_CODE_CHINA = 2;

    /**
     * 1 means success and negative values are errors that OcrResultToStringId maps to messages.
     */
    public static final int OCR_RESULT_OK = 1;
    public static final int OCR_ERR_GENERAL_ERROR = -1;
    public static final int OCR_ERR_MEM_ERROR = -2;
    public static final int OCR_ERR_WRONG_FOCUS = -3;
    public static final int OCR_ERR_LIGHT_WEAK = -4;
    public static final int OCR_ERR_NOT_RECOGNIZABLE = -6;
    public static final int OCR_ERR_LANGUAGE_NOT_SUPPORTED = -7;
    public static final int OCR_ERR_USER_CANCELED = -10;
    public static final int INPUT_IMAGE_WIDTH = 1600;
    public static final int INPUT_IMAGE_HEIGHT = 1200;

    /**
     * These native methods only work after loadBcrLibrary has succeeded; before that, calling them
     * throws UnsatisfiedLinkError.
     */
    private native void UninitializeBCREngine();
    private native int InitBCREngine(String scrBCREngineFile);
    private native int InitBCREngineByFd(FileDescriptor fd, long offset, long length);

    private native int FindCardInPreview(byte[] yuv_data, int yuv_width, int yuv_height, FindCardPara find_card_para);
    private native int RecognizeCard(byte[] java_image_baseAddr, int nLanguage, int nCountry, String scrBCREngineRootDir,
                                             BCR_RESULT outResult, RectBox[] outRect, ITEM_LIST[] outItem, String[] outText, byte[] pCardBound);
    private native int RecognizeCardFromFile(String file_path, int nLanguage, int nCountry, BCR_RESULT outResult,
                                                      RectBox[] outRect, ITEM_LIST[] outItem, String[] outText, byte[] pCardBound);
    private native int recogSignature(String path, BCR_RESULT outResult,
            RectBox[] outRect, ITEM_LIST[] outItem, String[] outText);
    private static native boolean VerifySN (String uckey, String company, String pack, int version);
    private native void ResetEngineStates();
    private native void SuspendOcr(boolean bSuspend);

    private native boolean InsertOneCompanyLogo(String OCRPackPath, byte[] basePhoto, String companyName);

    private native byte[] SearchCompanyLogo(String OCRPackPath, String companyName, String fbLogoRoot);

    /**
     * Follows recognizeBusinessCard, but an ArrayIndexOutOfBoundsException from the native call
     * leaves status at -1, so the result is cleared and false is returned.
     */
    public boolean recogSignature(String path) {
        if (mEngineInitSuccessed)  {
            boolean retStatus = false;
            mBcrOnGoing = true;
            mBcrResult = new BCR_RESULT();

            int status = -1;
            try {
                status = recogSignature(path,
                        mBcrResult,
                        mBcrResult.pLinePos, mBcrResult.pLineItem,
                        mBcrResult.pLineText);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            if (status == 1) {
                retStatus = true;
            } else {
                Log.v(TAG, "failed to recognized!");
                mBcrResult = null;
                retStatus = false;
            }

            mBcrOnGoing = false;
            return retStatus;
        } else {
            return false;
        }
    }

}
