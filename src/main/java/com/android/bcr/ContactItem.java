/*
 * Holds one recognised business-card field: its text, a byte list of type ids, the default type id
 * used for its label, and optionally a bound box with packed 1-bit image data. getImage expands
 * that data into a bitmap on first call and caches it in mBitmap, which setImage and
 * getPatchModeBitmap share. Only the id list, text and default id cross a Parcel;
 * ContactItemCreator reads them back in the same order, so the image, bound and index are lost on
 * a round trip. getLabel maps the type constants to string resource ids.
 */
package com.android.bcr;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelrofen.camcard.StringIds;

public class ContactItem implements Parcelable {
    /**
     * Types 0 to 21 form one contiguous range; BCR_SIZE is one past its end.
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
     * These address-part types sit outside the 0 to 21 range, but every constant still fits a
     * signed byte, the type of mDefaultId.
     */
    public static final int BCR_STREET = 118;
    public static final int BCR_CITY = 119;

    public static final int BCR_PROVINCE = 120;
    public static final int BCR_NATION = 121;
    public static final int BCR_SUBADDRESS = 122;

    public String mContent;
    byte[] mIdList;
    RectBox mBound;
    Bitmap mBitmap;
    public byte mDefaultId;
    public int mIndex;
    byte[] mBitData;
    public void dumy() {};

    public boolean isQRAddr = false;

    /**
     * Returns a string resource id for a type constant. BCR_SUBADDRESS shares the address label.
     * Types with no case of their own (BCR_SNS, BCR_COMPANY_REGISTER_CODE, the phonetic types,
     * BCR_SIZE) and any other value, negatives included, get the unknown label.
     */
    public static int getLabel(int nType) {
        int nResId;
        switch (nType) {
            case ContactItem.BCR_NAME:
                nResId = StringIds.c_bcr_name;
                break;
            case ContactItem.BCR_FIRST_NAME:
                nResId = StringIds.c_bcr_first_name;
                break;
            case ContactItem.BCR_LAST_NAME:
                nResId = StringIds.c_bcr_last_name;
                break;
            case ContactItem.BCR_WORKTEL:
                nResId = StringIds.c_bcr_worktel;
                break;
            case ContactItem.BCR_HOMETEL:
                nResId = StringIds.c_bcr_hometel;
                break;
            case ContactItem.BCR_FAX:
                nResId = StringIds.c_bcr_fax;
                break;
            case ContactItem.BCR_MOBILE:
                nResId = StringIds.c_bcr_mobile;
                break;
            case ContactItem.BCR_EMAIL:
                nResId = StringIds.c_bcr_email;
                break;
            case ContactItem.BCR_WEB:
                nResId = StringIds.c_bcr_web;
                break;
            case ContactItem.BCR_JOBTITLE:
                nResId = StringIds.c_bcr_jobtitle;
                break;
            case ContactItem.BCR_COMPANY:
                nResId = StringIds.c_bcr_company;
                break;
            case ContactItem.BCR_ADDRESS:
                nResId = StringIds.c_bcr_address;
                break;
            case ContactItem.BCR_SUBADDRESS:
                nResId = StringIds.c_bcr_address;
                break;
            case ContactItem.BCR_POSTCODE:
                nResId = StringIds.c_bcr_postcode;
                break;
            case ContactItem.BCR_NOTE:
                nResId = StringIds.c_bcr_note;
                break;
            case ContactItem.BCR_IM:
                nResId = StringIds.c_bcr_im;
                break;
            case ContactItem.BCR_STREET:
                nResId = StringIds.c_bcr_street;
                break;
            case ContactItem.BCR_CITY:
                nResId = StringIds.c_bcr_city;
                break;
            case ContactItem.BCR_DEPARTMENT:
                nResId = StringIds.c_bcr_department;
                break;
            case ContactItem.BCR_OTHERNAME:
                nResId = StringIds.c_bcr_other_name_title;
                break;
            case ContactItem.BCR_NATION:
                nResId = StringIds.c_bcr_nation;
                break;
            case ContactItem.BCR_PROVINCE:
                nResId = StringIds.c_bcr_province;
                break;
            default:
                nResId = StringIds.c_bcr_unknown;
                break;
        }
        return nResId;
    }

    public ContactItem() {
    }

    public void setIdList(byte[] idList) {
        mIdList = idList;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public byte getDefaultId() {
        return mDefaultId;
    }

    public void setDefaultId(byte defaultId) {
        mDefaultId = defaultId;
    }

    /**
     * Maps a null text to "" so callers can use the result without a null check.
     */
    public String getContent() {
        if (mContent == null) {
            return "";
        } else {
            return mContent;
        }
    }

    public byte[] getIdList() {
        return mIdList;
    }

    /**
     * The byte default id is widened to int before the lookup, so a stored 118 still matches
     * BCR_STREET.
     */
    public int getLabelResId() {
        return getLabel(mDefaultId);
    }

    public static final Parcelable.Creator CREATOR = new ContactItemCreator();

    /**
     * The write order (id list, text, default id) must match the read order in ContactItemCreator,
     * or fields are read into the wrong slots.
     */
    public void writeToParcel(Parcel out, int flag) {
        out.writeByteArray(mIdList);
        out.writeString(mContent);
        out.writeByte(mDefaultId);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Returns the cached bitmap only and never decodes, so it is null until getImage or setImage
     * has filled it.
     */
    public Bitmap getPatchModeBitmap() {
        return mBitmap;
    }

    // Decodes the packed 1-bit data into a bitmap, rotating tall images
    public Bitmap getImage() {
        if (mBitmap == null && mBitData != null) {
            int w = mBound.width;
            int h = mBound.height;
            int pad_w;
            int total=0;
            int[] data;
            int total_pixel;
            int i = 0;

            // Rounds the row width up to a multiple of 8 so each row fills whole bytes. Width 13:
            // 13 % 8 = 5 adds one byte, 13 / 8 + 1 = 2 bytes, times 8 gives pad_w = 16.
            pad_w = (mBound.width % 8) == 0 ? 0 : 1;
            pad_w = (w / 8) + pad_w;
            pad_w *= 8;

            total_pixel = pad_w * h;
            data = new int[total_pixel];
            // Number of input bytes. With pad_w 16 and h 30 this is 16 * 30 / 8 = 60 bytes,
            // expanding to 480 pixels.
            total = pad_w * h / 8;

            for (int ibytes = 0; ibytes < total; ibytes++) {
                byte temp = mBitData[ibytes];

                // Bits are read least significant first, so bit 0 of each byte is the leftmost of
                // its eight pixels. A set bit becomes opaque white, a clear bit opaque black.
                for (int ibit=0; ibit < 8; ibit++) {
                    int v = temp & (1 << ibit);
                    if ( v > 0) {
                        data[i] = 0xffffffff;
                    } else {
                        data[i] = 0xff000000;
                    }
                    ++i;
                }
            }
            // The bitmap takes the padded width, so padding columns appear at the right edge.
            mBitmap = Bitmap.createBitmap(data, pad_w, h, Bitmap.Config.RGB_565);

            // Turns tall, narrow images a quarter turn counter-clockwise. The bound uses integer
            // division: pad_w 16 and h 30 give 30 * 2 / 3 = 20, and 16 < 20 rotates.
            if (pad_w < h*2/3) {
                final Matrix m = new Matrix();
                m.setRotate(-90);
                mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
                        pad_w, h, m, false);
            }
        }
        return mBitmap;
    }

    public int getBoundWidth() {
        return mBound.width;
    }
    public int getBoundHeight() {
        return mBound.height;
    }
    public byte[] getBitData() {
        return mBitData;
    }
    /**
     * Replaces the cache, so later getImage calls return this bitmap and skip decoding.
     */
    public void setImage(Bitmap bm) {
        mBitmap = bm;
    }
}
