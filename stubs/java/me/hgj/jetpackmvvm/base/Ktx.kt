/*
 * Stand-in for the JetpackMvvm library's application holder (the registry does not serve the
 * library): the application, set by the stand-in base activity and fragment when the first one
 * starts.
 */
package me.hgj.jetpackmvvm.base

import android.app.Application

lateinit var appContext: Application

internal fun initAppContext(app: Application) {
    appContext = app
}
