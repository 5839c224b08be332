package com.pelrofen.module_oscompanydata.app.host

/** What a screen does once the sign-in that it asked for ends. */
abstract class LoginSuccessCallback {
    abstract fun onLoginSuccess()

    abstract fun onCancel()
}
