package com.pelrofen.module_oscompanydata.app.host

import android.app.Activity

/** Whether a screen may still start another one: it is there and not closing. */
object ActivityGuard {
    @JvmStatic
    fun canProceed(activity: Activity?): Boolean = activity != null && !activity.isFinishing
}
