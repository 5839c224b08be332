/*
 * Rebuilds a ContactItem from a Parcel, reading the id list, text and default id in the order
 * writeToParcel writes them; other fields keep their defaults.
 */
package com.android.bcr;

import android.os.Parcel;
import android.os.Parcelable;

class ContactItemCreator implements Parcelable.Creator
{
    public ContactItem createFromParcel(Parcel in) {
        ContactItem ci = new ContactItem();
        ci.mIdList = in.createByteArray();
        ci.mContent = in.readString();
        ci.mDefaultId = in.readByte();
        return ci;
    }

    public ContactItem[] newArray(int size) {
        return new ContactItem[size];
    }
}
