/*
 * Parcelable creator that rebuilds ProgressWheel.WheelSavedState from a Parcel and allocates typed
 * arrays of it for the parceling framework.
 */
package com.pelrofen.payment.view;

import android.os.Parcel;
import android.os.Parcelable;

final class WheelSavedStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return new ProgressWheel.WheelSavedState(in, null);
    }

    @Override
    public Object[] newArray(int size) {
        return new ProgressWheel.WheelSavedState[size];
    }
}
