package com.pelrofen.module_oscompanydata.app.util

import android.content.Context
import java.util.Locale

/** A country's flag picture (drawable ocd_flag_<iso code>), or 0 when there is none. */
object CountryFlags {
    @JvmStatic
    fun flagResOf(context: Context, countryIso: String?): Int {
        if (countryIso.isNullOrBlank()) return 0
        return context.resources.getIdentifier(
            "ocd_flag_" + countryIso.lowercase(Locale.ROOT), "drawable", context.packageName
        )
    }
}
