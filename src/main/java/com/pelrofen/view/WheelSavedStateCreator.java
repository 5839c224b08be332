/*
 * Parcelable creator that rebuilds ProgressWheel.WheelSavedState from a Parcel and allocates
 * arrays of that type.
 */
package com.pelrofen.view;

import android.os.Parcel;
import android.os.Parcelable;

final class WheelSavedStateCreator implements Parcelable.Creator {
    WheelSavedStateCreator() {
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return new ProgressWheel.WheelSavedState(source, null);
    }

    @Override
    public Object[] newArray(int size) {
        return new ProgressWheel.WheelSavedState[size];
    }
}
