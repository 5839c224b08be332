/*
 * Hands the module's log lines, tag and message, to the host's Util.d.
 */
package com.pelrofen.module_oscompanydata.app.host

import com.pelrofen.camcard.Util

/** The company-data module's log. */
object AppLog {
    @JvmStatic
    fun e(tag: String, msg: String) {
        Util.d(tag, msg)
    }
}
