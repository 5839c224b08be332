/*
 * Lets a screen's content draw under a see-through status bar, darkens its icons on request, and
 * reads the bar's height from the host's Util.
 */
package com.pelrofen.module_oscompanydata.app.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import com.pelrofen.camcard.Util

/** The status bar of a screen that draws under it: see-through, with dark icons on a light page. */
object StatusBarUtils {
    @JvmStatic
    fun transparentStatusBar(activity: Activity) {
        val window = activity.window
        // The translucent flag would override statusBarColor, so it is cleared, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added, which statusBarColor needs to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // OR keeps the existing flags; LAYOUT_FULLSCREEN lays content out under the bar, and
        // LAYOUT_STABLE keeps insets steady as bars show or hide.
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    @JvmStatic
    fun setLightStatusBar(activity: Activity) {
        val decor = activity.window.decorView
        // Adds the dark-icon flag without dropping the flags set by transparentStatusBar.
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int = Util.getStatusBarHeight(context)
}
