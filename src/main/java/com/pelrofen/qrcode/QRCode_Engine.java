/*
 * Wraps a native QR library to encode text into a QR bitmap or JPEG file and to decode QR codes
 * from image files or raw pixel buffers. Native inputs and outputs live in static fields, so the
 * singleton keeps only the latest encode and decode results for all callers. An encode
 * (createRawQRFromVCard, also called by createQRImageFromText) must come before the image getters
 * and saveQRImageToFile. A decode must come before the parse and text methods. Decoded text is
 * parsed as a vCard 2.1 first, then from the native item list, then by BCREngine signature
 * recognition.
 */
package com.pelrofen.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.bcr.BCREngine;
import com.android.bcr.ContactItem;
import log.Logger;
import com.pelrofen.log.LoggerFactory;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * This class provide the functions of QRCode
 */
public class QRCode_Engine {

    /**
     * QRCode native interface information
     */
    private static QR_INPUT_IMAGE mQRInImage;
    /**
     * Filled by the native decoders with the pResult bytes and resultLength; replaced on each
     * decode and read by every text and parse method below.
     */
    private static QR_DECODE_RESULT mQRDecodeResult;
    /**
     * Built from the decode result only for the duration of the GetTextQR call, then dropped.
     */
    private static QR_COMBINED_RESULT mQRCombResult;
    /**
     * Per-item text produced by GetTextQR: itemNum entries with parallel pItemText, pTextLen and
     * pItemType arrays plus one appType, used by the fallback in parseQRCodeResult.
     */
    private static QR_RESULT_TEXT mQRResultText;
    /**
     * Encoded image from createRawQR, holding width, height and one byte per pixel in qrImage;
     * null until the first encode and set back to null by saveQRImageToFile.
     */
    private static QR_OUTPUT_IMAGE mQROutResultImg;
    public static final String TAG = "QRCode_Engine";
    static Logger logger = LoggerFactory.getLogger(TAG);
    /**
     * Directory that must hold libqrcode_engine.so; it only matters until the first successful
     * load, because loadLibrary returns early once sLoaded is true.
     */
    private static String mLIBPATH = "/data/data/com.pelrofen.camcard/lib";
    public static final int QRCODE_IMAGE_MAX_WIDTH = 854;
    public static final int QRCODE_IMAGE_MAX_HEIGHT = 854;
    /**
     * Flag values passed to QR_INPUT_IMAGE by decodeQRCodeFromRawData to tell the native side
     * whether the buffer is grayscale.
     */
    public static final int IS_GRAY = 1;
    public static final int NOT_GRAY = 0;

    /**
     * Set once System.load succeeds and never cleared afterwards, so later calls skip loading.
     */
    static boolean sLoaded = false;

    /**
     * Fills outImage with the encoded matrix; createRawQRFromVCard's callers treat a result above
     * zero as success.
     */
    private native int createRawQR(String vCardText, QR_OUTPUT_IMAGE outImage);

    /**
     * Decodes the file at imageName using the dimensions read by BitmapFactory and writes the
     * payload into decodeResult.
     */
    private native int decodeQRFromFile(String imageName, int imageWidth, int imageHeigth,
            QR_DECODE_RESULT decodeResult);

    /**
     * Decodes an in-memory image described by inImage into decodeResult.
     */
    private native int DecodeQR(QR_INPUT_IMAGE inImage, QR_DECODE_RESULT decodeResult);

    /**
     * Splits the combined decode bytes into typed text items written into resultText.
     */
    private native int GetTextQR(QR_COMBINED_RESULT combResult, QR_RESULT_TEXT resultText);

    /**
     * The instance of QRCode_Engine
     */
    private static volatile QRCode_Engine INSTANCE;

    /**
     * Get the intance of QRCode_Engine
     * 
     * @return the instance, or null if the native library could not be loaded
     */
    public static QRCode_Engine getInstance() {
        // The instance is only created after the library has loaded, and sLoaded never goes back
        // to false, so a failed load means this returns null.
        if (loadLibrary()) {
            // Double-checked locking: the volatile field lets the unlocked check see a fully built
            // object, and the second check inside the lock stops two threads that both saw null
            // from creating two instances.
            if (INSTANCE == null)
                synchronized (QRCode_Engine.class) {
                    if (INSTANCE == null) {
                        INSTANCE = new QRCode_Engine();
                    }
                }
        }
        return INSTANCE;
    }

    /**
     * Load native library
     * 
     * @return load library if successful return true, else return false ;
     */
    public static boolean loadLibrary() {
        if (sLoaded) {
            return true;
        }
        try {
            logger.info("<<<<<<<<<<<<<<Try to load the QRCode_Engine library....>>>>>>>>>>>");

            // The file name is appended to mLIBPATH, so setLibPath must be given the directory,
            // not the .so path, and must be called before this first load.
            System.load(mLIBPATH + "/libqrcode_engine.so");
            sLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            logger.error("UnsatisfiedLinkError qrcode_engine", e);
            sLoaded = false;
        } catch (Exception e) {
            logger.error("loadLibrary", e);
            sLoaded = false;
        }

        return sLoaded;
    }

    /**
     * 解析vCard结果
     * 
     * @param str vCard text
     * @return list of ContactItem, or null if the text is not a vCard 2.1
     */
    public static ArrayList parseQRVCardResults(String str) {
        String tmpinfo0 = null;
        ArrayList results = new ArrayList();
        // Null here also means "not a vCard" to parseQRCodeResult, which then falls back to the
        // native item list.
        if (str == null) {
            return null;
        }

        // The text is split on newline only, so each element is one property line; any carriage
        // return before the newline stays at the end of its element.
        String[] info = str.trim().split("\n");
        if (info == null) {
            return null;
        }
        int length = info.length;
        // At least four lines are needed: two header lines, one property line and the closing
        // line.
        if (length <= 3) {
            return null;
        }

        // Each header line is checked as a substring of the literal, so "BEGIN:VCARD" and
        // "VERSION:2.1" pass with or without one trailing space, while another version such as
        // "VERSION:3.0" makes the method return null.
        if (!(("BEGIN:VCARD \n".contains(info[0])) && ("VERSION:2.1 \n".contains(info[1])))) {
            return null;
        }
        // Starts after the two header lines and stops before the last line, which is never
        // inspected.
        for (int i = 2; i < length - 1; i++) {
            // Each iteration builds one ContactItem; matching is by substring and the first
            // matching branch wins, so the order of the branches decides which id a line gets.
            ContactItem item = new ContactItem();
            // && binds tighter than ||, so this reads (utf-8 N and not X-MSN and not FN) or (plain
            // N: and not X-MSN: and not FN:); the exclusions are needed because the X-MSN and FN
            // prefixes contain the N substrings.
            if (info[i].contains("N;CHARSET=utf-8:")
                    && !info[i].contains("X-MSN;CHARSET=utf-8:")
                    && !info[i].contains("FN;CHARSET=utf-8:")
                    || info[i].contains("N:") && !info[i].contains("X-MSN:")
                    && !info[i].contains("FN:")) {
                String fname = "";
                String lname = "";
                // After the prefix is removed the value is split on ';'. For example, "N:Doe;John"
                // gives id 2 "Doe" and id 1 "John", and a single value leaves the id 1 item with
                // an empty string.
                info[i] = info[i].contains("N;CHARSET=utf-8:") ? info[i].replace(
                        "N;CHARSET=utf-8:", "") : info[i].replace("N:", "");
                String[] names = info[i].split(";");
                if (names != null) {
                    if (names.length >= 2) {
                        lname = names[0];
                        fname = names[1];
                    } else if (names.length > 0) {
                        lname = names[0];
                    }
                }
                item.setDefaultId((byte) 2);

                item.setContent(lname);
                // The first name item is added here; the second, built next, is added by the
                // shared results.add at the end of the loop body, so a name line yields two
                // entries.
                results.add(item);

                item = new ContactItem();
                item.setDefaultId((byte) 1);

                item.setContent(fname);

            } else if (info[i].contains("X-NICKNAME;CHARSET=utf-8:")
                    || info[i].contains("X-NICKNAME:")) {

                info[i] = info[i].contains("X-NICKNAME;CHARSET=utf-8:") ? info[i].replace(
                        "X-NICKNAME;CHARSET=utf-8:", "") : info[i].replace("X-NICKNAME:", "");

                item.setDefaultId((byte) 17);
                item.setContent(info[i]);

            } else if (info[i].contains("TEL;CHARSET=utf-8;WORK:")
                    || info[i].contains("TEL;WORK:")) {
                // Work and home TEL lines are tested before fax and cell; "TEL;WORK;FAX:" does not
                // contain "TEL;WORK:", so fax lines still reach the inner chain.
                tmpinfo0 = info[i].contains("TEL;CHARSET=utf-8;WORK:") ? info[i].replace(
                        "TEL;CHARSET=utf-8;WORK:", "") : info[i].replace("TEL;WORK:", "");

                item.setDefaultId((byte) 3);
                item.setContent(tmpinfo0);
            } else if (info[i].contains("TEL;CHARSET=utf-8;HOME:")
                    || info[i].contains("TEL;HOME:")) {
                tmpinfo0 = info[i].contains("TEL;CHARSET=utf-8;HOME:") ? info[i].replace(
                        "TEL;CHARSET=utf-8;HOME:", "") : info[i].replace("TEL;HOME:", "");

                item.setDefaultId((byte) 4);
                item.setContent(tmpinfo0);
            } else {

                // The nested else keeps the same first-match order as the outer chain; only the
                // nesting differs.
                if (info[i].contains("TEL;CHARSET=utf-8;WORK;FAX:")
                        || info[i].contains("TEL;WORK;FAX:")) {
                    tmpinfo0 = info[i].contains("TEL;CHARSET=utf-8;WORK;FAX:") ? info[i].replace(
                            "TEL;CHARSET=utf-8;WORK;FAX:", "") : info[i].replace(
                            "TEL;WORK;FAX:", "");

                    item.setDefaultId((byte) 5);
                    item.setContent(tmpinfo0);
                } else if (info[i].contains("TEL;CHARSET=utf-8;CELL;PREF:")
                        || info[i].contains("TEL;CELL;PREF:")) {
                    tmpinfo0 = info[i].contains("TEL;CHARSET=utf-8;CELL;PREF:") ? info[i]
                            .replace("TEL;CHARSET=utf-8;CELL;PREF:", "") : info[i].replace(
                            "TEL;CELL;PREF:", "");

                    item.setDefaultId((byte) 6);
                    item.setContent(tmpinfo0);
                } else if (info[i].contains("URL;CHARSET=utf-8:")
                        || info[i].contains("URL:")) {
                    tmpinfo0 = info[i].contains("URL;CHARSET=utf-8:") ? info[i].replace(
                            "URL;CHARSET=utf-8:", "") : info[i].replace("URL:", "");

                    item.setDefaultId((byte) 8);
                    item.setContent(tmpinfo0);
                } else if (info[i].contains("ORG;CHARSET=utf-8:")
                        || info[i].contains("ORG:")) {
                    tmpinfo0 = info[i].contains("ORG;CHARSET=utf-8:") ? info[i].replace(
                            "ORG;CHARSET=utf-8:", "") : info[i].replace("ORG:", "");

                    item.setDefaultId((byte) 10);
                    item.setContent(tmpinfo0);
                } else if (info[i].contains("ROLE;CHARSET=utf-8:")
                        || info[i].contains("ROLE:")) {
                    tmpinfo0 = info[i].contains("ROLE;CHARSET=utf-8:") ? info[i].replace(
                            "ROLE;CHARSET=utf-8:", "") : info[i].replace("ROLE:", "");

                    item.setDefaultId((byte) 16);
                    item.setContent(tmpinfo0);
                } else if (info[i].contains("TITLE;CHARSET=utf-8:")
                        || info[i].contains("TITLE:")) {
                    tmpinfo0 = info[i].contains("TITLE;CHARSET=utf-8:") ? info[i].replace(
                            "TITLE;CHARSET=utf-8:", "") : info[i].replace("TITLE:", "");

                    item.setDefaultId((byte) 9);
                    item.setContent(tmpinfo0);
                } else if (info[i].contains("ADR;CHARSET=utf-8;WORK:;;")
                        || info[i].contains("ADR;WORK:;;")) {
                    // The removed prefix includes the first two ADR components, so tmpinfo0 starts
                    // at the third one.
                    tmpinfo0 = info[i].contains("ADR;CHARSET=utf-8;WORK:;;") ? info[i].replace(
                            "ADR;CHARSET=utf-8;WORK:;;", "") : info[i].replace("ADR;WORK:;;",
                            "");

                    // split drops trailing empty strings, so missing trailing parts stay null in
                    // addres until the padding loop below.
                    String[] addrs = tmpinfo0.split(";");
                    String[] addres = new String[5];
                    int indx = 0;
                    if (addrs != null) {
                        int size = addrs.length;

                        // Components are reordered into five slots (0→4, 1→2, 2→1, 3→3, 4→0), and
                        // any beyond the fifth are ignored. For example, "a;b;c;d;e" becomes
                        // "e%c%b%d%a".
                        for (int k = 0; k < size; k++) {
                            if (k < 5)
                                switch (k) {
                                    case 0:
                                        addres[4] = addrs[k];
                                        break;
                                    case 1:
                                        addres[2] = addrs[k];
                                        break;
                                    case 2:
                                        addres[1] = addrs[k];
                                        break;
                                    case 3:
                                        addres[3] = addrs[k];
                                        break;
                                    case 4:
                                        addres[0] = addrs[k];
                                    default:
                                        break;
                                }
                        }

                        // Padding with empty strings keeps five '%'-separated fields even for
                        // short addresses, e.g. "a" gives "%%%%a".
                        for (indx = 0; indx < 5; indx++) {
                            if (addres[indx] == null) {
                                addres[indx] = "";
                            }
                            logger.debug("addr[indx] =" + addres[indx] + " indx=" + indx);
                        }
                    }
                    // isQRAddr is set on every address item in both this parser and
                    // parseQRCodeResult.
                    item.isQRAddr = true;
                    item.setDefaultId((byte) 11);
                    item.setContent(addres[0] + "%" + addres[1] + "%" + addres[2] + "%"
                            + addres[3] + "%" + addres[4]);
                } else if (info[i].contains("EMAIL;CHARSET=utf-8;PREF;WORK:")
                        || info[i].contains("EMAIL;PREF;WORK:")) {
                    tmpinfo0 = info[i].contains("EMAIL;CHARSET=utf-8;PREF;WORK:") ? info[i]
                            .replace("EMAIL;CHARSET=utf-8;PREF;WORK:", "") : info[i].replace(
                            "EMAIL;PREF;WORK:", "");

                    item.setDefaultId((byte) 7);
                    item.setContent(tmpinfo0);
                } else if (info[i].contains("X-MSN;CHARSET=utf-8:")
                        || info[i].contains("X-MSN:")) {
                    tmpinfo0 = info[i].contains("X-MSN;CHARSET=utf-8:") ? info[i].replace(
                            "X-MSN;CHARSET=utf-8:", "") : info[i].replace("X-MSN:", "");

                    item.setDefaultId((byte) 14);
                    item.setContent(tmpinfo0);
                } else if (info[i].contains("NOTE;CHARSET=utf-8:")
                        || info[i].contains("NOTE:")) {

                    tmpinfo0 = info[i].contains("NOTE;CHARSET=utf-8:") ? info[i].replace(
                            "NOTE;CHARSET=utf-8:", "") : info[i].replace("NOTE:", "");

                    item.setDefaultId((byte) 13);
                    item.setContent(tmpinfo0);
                } else {
                    // Any other non-blank line, including unrecognised properties, is kept whole
                    // under the same id 13 as NOTE; blank lines hit continue, so no empty item is
                    // added.
                    if (info[i] != null && info[i].trim().length() > 0) {
                        item.setDefaultId((byte) 13);
                        item.setContent(info[i]);
                    } else {
                        continue;
                    }
                }
            }
            results.add(item);
        }

        // Returns an empty list when every property line between the header and the last line is
        // blank.
        return results;
    }

    /**
     * Only takes effect before the first successful loadLibrary call.
     */
    public static void setLibPath(String mLIBPATH) {
        QRCode_Engine.mLIBPATH = mLIBPATH;
    }

    /**
     * Create QR image from vCard text, translate are the text to raw data
     * through native interface ,then set the raw data to bitmap object.when
     * failed return null
     * 
     * @param vCardText text information
     * @return bitmap object of QR image
     */
    public Bitmap createQRImageFromText(String vCardText) {
        Bitmap bitmap = null;
        // Encodes into the shared mQROutResultImg; a native result of zero or below leaves bitmap
        // null.
        int ret = createRawQRFromVCard(vCardText);
        if (ret > 0) {
            byte[] rawdata = getQRImgRawData();

            try {
                if (rawdata != null) {

                    // One byte per pixel is read: bytes with the high bit set (negative in Java,
                    // 0x80 to 0xFF) become white and all others black, so 0xFF is white and 0x00
                    // black.
                    int pixels[] = new int[getQRImgWidth() * getQRImgHeight()];
                    for (int i = 0; i < pixels.length; i++) {
                        if (rawdata[i] < 0) {
                            pixels[i] = 0xffffffff;
                        } else {
                            pixels[i] = 0xff000000;
                        }
                    }

                    // RGB_565 has no alpha channel, so the alpha in the pixel values is dropped;
                    // mQROutResultImg is left in place, so the image getters still work
                    // afterwards.
                    bitmap = Bitmap.createBitmap(pixels, getQRImgWidth(), getQRImgHeight(),
                            Bitmap.Config.RGB_565);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError error) {
                // On OutOfMemoryError the bitmap is abandoned, a collection is requested and null
                // is returned.
                System.gc();
            }

        }
        return bitmap;
    }

    /**
     * Create raw QR through native interface.
     * 
     * @param vCardText text information
     * @return the native result, greater than 0 on success; -1 on OutOfMemoryError
     */
    public int createRawQRFromVCard(String vCardText) {
        int result = -1;
        try {
            // The output holder is created once and reused, so each encode overwrites the previous
            // image for every caller.
            if (mQROutResultImg == null) {
                mQROutResultImg = new QR_OUTPUT_IMAGE();
            }

            result = createRawQR(vCardText, mQROutResultImg);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Stays -1 when an OutOfMemoryError is thrown; otherwise it is the native return value.
        return result;
    }

    /**
     * Get width by the QR image
     * 
     * @return QR image width
     */
    public int getQRImgWidth() {
        // Returns -1 before any encode or after saveQRImageToFile has cleared the holder;
        // getQRImgHeight behaves the same.
        if (mQROutResultImg != null) {
            return mQROutResultImg.width;
        } else {
            return -1;
        }

    }

    /**
     * Get raw data by the QR image
     * 
     * @return image raw data
     */
    public byte[] getQRImgRawData() {
        if (mQROutResultImg != null) {
            return mQROutResultImg.qrImage;
        } else {
            return null;
        }
    }

    /**
     * Get height by the QR image
     * 
     * @return QR image height
     */
    public int getQRImgHeight() {
        if (mQROutResultImg != null) {
            return mQROutResultImg.height;
        } else {
            return -1;
        }

    }

    /**
     * Save QR code image raw data to the specified file
     * 
     * @param filepath target file path
     * @return if success return 1, or if fail, return -1
     */
    public int saveQRImageToFile(String filepath) {
        int result = -1;
        if (filepath != null) {
            byte[] rawdata = getQRImgRawData();
            if (rawdata != null) {
                int pixels[] = null;
                Bitmap bitmap = null;
                try {
                    // Uses the same pixel mapping as createQRImageFromText: bytes with the high
                    // bit set become white and the others black.
                    pixels = new int[getQRImgWidth() * getQRImgHeight()];
                    
                    for (int i = 0; i < pixels.length; i++) {
                        if (rawdata[i] < 0) {
                            pixels[i] = 0xffffffff;
                        } else {
                            pixels[i] = 0xff000000;
                        }
                    }

                    bitmap = Bitmap.createBitmap(pixels, getQRImgWidth(), getQRImgHeight(),
                            Bitmap.Config.RGB_565);
                    if (bitmap != null) {
                        File Imagefile = new File(filepath);
                        FileOutputStream fos = new FileOutputStream(Imagefile);
                        // Written as JPEG at quality 70 to the given path, creating or overwriting
                        // the file.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                        fos.close();
                    }
                    
                    // The encoded image is released after saving, so the image getters return null
                    // or -1 and a second save returns -1 until the next encode.
                    if (mQROutResultImg != null) {
                        mQROutResultImg.qrImage = null;
                        mQROutResultImg = null;
                    }
                    // Any exception, including file I/O errors, skips this assignment and leaves
                    // -1.
                    result = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error("saveQRImageToFile", e);
                }
            }
        }
        return result;
    }

    /**
     * Decode QR code from image by paths, set disposed result to
     * QR_DECODE_RESULT class
     * 
     * @param filepath
     * @return the native decode result, or -1 if the file cannot be read
     */
    public int decodeQRCodeFromFile(String filepath) {
        int result = -1;
        File file = new File(filepath);
        if (!file.exists()) {
            logger.debug("file not exist");
            return result;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header, so no pixel memory is allocated;
        // BitmapFactory sets outWidth and outHeight to -1 when the file cannot be decoded.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(filepath, options);
        if (options.outHeight != -1 && options.outWidth != -1) {
            if (mQRDecodeResult != null) {
                mQRDecodeResult = null;
            }
            // A fresh result object replaces the previous one, so earlier decoded text is lost
            // even if this decode fails.
            mQRDecodeResult = new QR_DECODE_RESULT();
            result = decodeQRFromFile(filepath, options.outWidth, options.outHeight,
                    mQRDecodeResult);
        } else {
            logger.debug("decodeFile failed ");
        }
        return result;
    }

    /**
     * Decode QR code from image data, set disposed result to QR_DECODE_RESULT
     * class
     * 
     * @param imageDatas Image raw data
     * @param isGrey whether the data is a gray image
     * @param width The image's width
     * @param height The image's height
     * @return the native decode result, or -1 if the data is null
     */
    public int decodeQRCodeFromRawData(byte[] imageDatas, 
                                       boolean isGrey,
                                       int width, int height) {
        int result = -1;
        if (imageDatas == null) {
            logger.debug("rawData is null ");
            return result;
        }
        // For grayscale input the width and height arguments are not passed on; zeros go to the
        // native side together with the buffer length.
        if (isGrey) {
            mQRInImage = new QR_INPUT_IMAGE(imageDatas, 0, 0, null,
                    IS_GRAY, imageDatas.length);
        } else {
            mQRInImage = new QR_INPUT_IMAGE(imageDatas, width, height,
                    null, NOT_GRAY, imageDatas.length);
        }

        if (mQRDecodeResult != null) {
            mQRDecodeResult = null;
        }
        mQRDecodeResult = new QR_DECODE_RESULT();
        // The input holder is cleared right after the call, so only the decode result outlives
        // this method.
        result = DecodeQR(mQRInImage, mQRDecodeResult);
        mQRInImage = null;
        return result;

    }

    /**
     * Parse QR code result information
     * 
     * @return list of ContactItem parsed from the QR code
     */
    public ArrayList parseQRCodeResult() {
        ArrayList mQRResultList = null;
        // Runs GetTextQR first so mQRResultText is ready for the fallback below; its return value
        // is not checked here.
        getQRCodeDecodeResult();
        if (mQRDecodeResult == null) {
            logger.debug("mQRDecodeResult is null");
            return null;
        }
        // Only the first resultLength bytes are the payload; they are decoded with the platform
        // default charset and tried as a vCard 2.1 first.
        String vCfardSTR = new String(mQRDecodeResult.pResult, 0, mQRDecodeResult.resultLength);
        mQRResultList = parseQRVCardResults(vCfardSTR);
        // Text that is not a vCard falls back to the native item list, where each pItemType is
        // mapped to a ContactItem id.
        if (mQRResultList == null) {
            if (mQRResultText != null) {
                int itemNums = mQRResultText.itemNum;
                mQRResultList = new ArrayList();
                for (int i = 0; i < itemNums; i++) {
                    ContactItem mContactItem = new ContactItem();
                    int len = mQRResultText.pTextLen[i];
                    String itemContent = new String(mQRResultText.pItemText[i], 0, len);
                    logger.debug(TAG, "parseQRCodeResult index=" + i
                            + " item content is " + itemContent
                            + " mQRResultText.pItemType[index]="
                            + mQRResultText.pItemType[i]
                            + " size=" + len);
                    // Listed types set an id and content; unlisted types go to default and
                    // continue, so they add nothing.
                    switch (mQRResultText.pItemType[i]) {
                        case 1:
                            mContactItem.setDefaultId((byte) 0);
                            mContactItem.setContent(itemContent);
                            // For example, "Doe,John" gives id 1 "John", added here, and id 2
                            // "Doe", added after the switch; with fewer than two parts the single
                            // id 0 item holding the whole text is kept.
                            if (mQRResultText.appType == 16) {
                                // full name given as "last,first"
                                String[] tempString = itemContent.split(",");
                                if (tempString != null && tempString.length >= 2) {
                                    mContactItem.setDefaultId((byte) 1);
                                    mContactItem.setContent(tempString[1]);
                                    mQRResultList.add(mContactItem);
                                    mContactItem = new ContactItem();
                                    mContactItem.setDefaultId((byte) 2);
                                    mContactItem.setContent(tempString[0]);
                                }

                            }
                            break;
                        case 2:
                            mContactItem.setDefaultId((byte) 1);
                            mContactItem.setContent(itemContent);
                            break;
                        case 3:
                            mContactItem.setDefaultId((byte) 2);
                            mContactItem.setContent(itemContent);
                            break;
                        case 6:
                            mContactItem.setDefaultId((byte) 9);
                            mContactItem.setContent(itemContent);
                            break;
                        case 7:
                            mContactItem.setDefaultId((byte) 16);
                            mContactItem.setContent(itemContent);
                            break;
                        case 8:
                            mContactItem.setDefaultId((byte) 10);
                            mContactItem.setContent(itemContent);
                            break;
                        case 9: {
                            // The single string goes into the fourth of five '%'-separated slots,
                            // e.g. "X" becomes "%%%X%".
                            String addrInfo = "%%%" + itemContent + "%";
                            mContactItem.isQRAddr = true;
                            mContactItem.setDefaultId((byte) 11);
                            mContactItem.setContent(addrInfo);
                            break;
                        }
                        case 10:
                            mContactItem.setDefaultId((byte) 4);
                            mContactItem.setContent(itemContent);
                            break;
                        case 11:
                        case 12:
                        case 14:

                            mContactItem.setDefaultId((byte) 4);
                            mContactItem.setContent(itemContent);
                            break;
                        case 13:
                            mContactItem.setDefaultId((byte) 3);
                            mContactItem.setContent(itemContent);
                            break;
                        case 15:
                        case 16:
                        case 17:
                            mContactItem.setDefaultId((byte) 5);
                            mContactItem.setContent(itemContent);
                            break;
                        case 18:
                        case 29:
                            mContactItem.setDefaultId((byte) 14);
                            mContactItem.setContent(itemContent);
                            break;
                        case 19:
                            mContactItem.setDefaultId((byte) 6);
                            mContactItem.setContent(itemContent);
                            break;
                        case 20:
                        case 21:
                        case 22:
                            mContactItem.setDefaultId((byte) 7);
                            mContactItem.setContent(itemContent);
                            break;
                        case 23:
                        case 24:
                        case 25:
                            mContactItem.setDefaultId((byte) 8);
                            mContactItem.setContent(itemContent);
                            break;
                        case 26:
                        case 27:
                        case 28:
                            boolean bnoinfo = false;
                            String tmpInfo = null;
                            String tmppadrinfo = null;
                            String[] address = null;
                            String[] tmpaddress = new String[5];

                            // app types 15 and 16 carry structured addresses, others are kept as-is
                            if (mQRResultText.appType == 15) {
                                address = itemContent.split(";");
                            } else if (mQRResultText.appType == 16) {
                                address = itemContent.split(",");
                            } else {
                                bnoinfo = true;
                                address = itemContent.split(";");
                            }

                            // Parts 2 to 6 fill the five slots in the same order as the vCard ADR
                            // path (2→4, 3→2, 4→1, 5→3, 6→0), and parts 0, 1 and any beyond 6 are
                            // dropped. For example, "a;b;c;d;e;f;g" gives "g%e%d%f%c".
                            if (address != null) {
                                int size = address.length;
                                for (int k = 0; k < size; k++) {
                                    switch (k) {
                                        case 2:
                                            tmpaddress[4] = address[k];
                                            break;

                                        case 3:
                                            tmpaddress[2] = address[k];
                                            break;

                                        case 4:
                                            tmpaddress[1] = address[k];
                                            break;
                                        case 5:
                                            tmpaddress[3] = address[k];
                                            break;
                                        case 6:
                                            tmpaddress[0] = address[k];
                                            break;

                                    }
                                }
                                for (int indx = 0; indx < 5; indx++) {
                                    if (tmpaddress[indx] == null) {
                                        tmpaddress[indx] = "";
                                    }
                                }

                            }
                            // For any other appType the slots are filled but not used; the raw
                            // item text is stored instead, with isQRAddr still set.
                            if (!bnoinfo) {
                                tmppadrinfo = tmpaddress[0] + "%" + tmpaddress[1] + "%"
                                        + tmpaddress[2] + "%" + tmpaddress[3] + "%"
                                        + tmpaddress[4];
                            } else {
                                tmppadrinfo = itemContent;
                            }
                            tmpInfo = tmppadrinfo;
                            mContactItem.isQRAddr = true;
                            mContactItem.setDefaultId((byte) 11);
                            mContactItem.setContent(tmpInfo);
                            break;
                        case 31:
                            mContactItem.setDefaultId((byte) 17);
                            mContactItem.setContent(itemContent);
                            break;
                        // Type 32 breaks instead of continuing, so a ContactItem with no id or
                        // content set is added to the list.
                        case 32:
                            break;
                        default:
                            continue;
                    }
                    mQRResultList.add(mContactItem);
                }
                // An empty list means no item type was recognised. The raw decoded text is then
                // offered to BCREngine signature recognition, and its results replace the empty
                // list only when recognition succeeds.
                if (mQRResultList.size() == 0) {
                    logger.debug("no vcard info, just signature reg");
                    String qrcode = getDecodeQRText();
                    if (BCREngine.getInstance().recogSignature(qrcode)) {
                        return BCREngine.getInstance().parseBcrResults();
                    }
                }
            } else {
                logger.debug("mQRResultText is null");
                mQRResultList = null;
            }
        }
        return mQRResultList;
    }

    /**
     * Get QR code decode result information
     * 
     * @return the native result, or -1 if there is no decode result
     */
    public int getQRCodeDecodeResult() {
        int result = -1;
        if (mQRDecodeResult == null) {
            logger.debug("mQRDecodeResult is null.");
            return result;
        }
        String vCfardSTR = new String(mQRDecodeResult.pResult);
        // The combined result wraps the decoded bytes and their length for GetTextQR, and it is
        // dropped right after the call.
        mQRCombResult = new QR_COMBINED_RESULT(mQRDecodeResult.resultLength, mQRDecodeResult.pResult);

        if (mQRResultText != null) {
            mQRResultText = null;
        }
        // A new text holder is created on each call, so item data from an earlier decode does not
        // mix with this one.
        mQRResultText = new QR_RESULT_TEXT();

        // Returns the native status; -1 above means that no decode has run yet.
        result = GetTextQR(mQRCombResult, mQRResultText);
        mQRCombResult = null;
        return result;
    }
    /**
     * 得到解析的二维码文本
     */
    public String getQRCodeTmpText() {
        String tempStr = null;
        if (mQRDecodeResult == null) {
            logger.debug("mQRDecodeResult is null.");
        } else {
            // Gives the same text as getDecodeQRText: the first resultLength bytes in the platform
            // default charset.
            tempStr = new String(mQRDecodeResult.pResult, 0, mQRDecodeResult.resultLength);
        }
        return tempStr;
    }
    /**
     * Get text information after QR decode
     * 
     * @return if disposed success return QR decode information text ,or if
     *         fail, return null
     */
    public String getDecodeQRText() {
        if (mQRDecodeResult != null) {
            return new String(mQRDecodeResult.pResult, 0, mQRDecodeResult.resultLength);
        } else {
            return null;
        }
    }
    /**
     * 得到解析二维码结果
     */
    public VCardEntry parseQRCodeAsVCard() {
        String qrText = getDecodeQRText();
        if (qrText == null) {
            return null;
        }
        // The text is encoded again with the platform default charset and parsed by
        // VCard.parseOneCard; a missing decode returns null before parsing.
        VCardEntry vcard = VCard.parseOneCard(qrText.getBytes());
        return vcard;
    }
}
