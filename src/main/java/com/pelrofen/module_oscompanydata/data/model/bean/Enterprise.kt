package com.pelrofen.module_oscompanydata.data.model.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A company row of the lists, as the detail screen receives it (EXTRA_ENTERPRISE): its id on the
 * company data service (aaaid) and its international and native names.
 */
open class Enterprise(val aaaid: String, val company: String?, val company_native: String?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(aaaid)
        dest.writeString(company)
        dest.writeString(company_native)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Enterprise> {
        override fun createFromParcel(source: Parcel) =
            Enterprise(source.readString() ?: "", source.readString(), source.readString())

        override fun newArray(size: Int) = arrayOfNulls<Enterprise>(size)
    }
}
