package com.pelrofen.module_oscompanydata.app.host

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.Utils
import com.pelrofen.BCRLite.CCApplication
import com.pelrofen.camcard.Util
import com.pelrofen.tsapp.LoginAccountActivity

/**
 * The company-data module's one way to its host: the host application, the signed-in account's
 * token and the sign-in screen.
 */
object AppBridge {

    /** The host application, or null when the module runs without it. */
    @JvmStatic
    fun getHostApp(): CCApplication? = Utils.getApp() as? CCApplication

    /** The signed-in account's token for the company server; "" without a host. */
    @JvmStatic
    fun userToken(): String = getHostApp()?.let { it.getUserToken(it) } ?: ""

    /** Whether the company data asks for a sign-in first: while no account is signed in. */
    @JvmStatic
    fun isLoginForCompanyData(): Boolean = getHostApp()?.let { Util.isNotLoggedIn(it) } ?: false

    /** Opens the sign-in screen; the callback hears whether an account signed in. */
    @JvmStatic
    fun requestLogin(fragment: Fragment, callback: LoginSuccessCallback) {
        fragment.activity?.let { requestLogin(it, callback) }
    }

    @JvmStatic
    fun requestLogin(activity: FragmentActivity, callback: LoginSuccessCallback) {
        val request = LoginRequestFragment()
        request.callback = callback
        activity.supportFragmentManager.beginTransaction().add(request, "company_data_login")
            .commitAllowingStateLoss()
    }

    /** Runs the action at once for a signed-in account, else after a successful sign-in. */
    @JvmStatic
    fun runAfterLogin(activity: FragmentActivity, action: () -> Unit) {
        if (!isLoginForCompanyData()) {
            action()
            return
        }
        requestLogin(activity, object : LoginSuccessCallback() {
            override fun onLoginSuccess() = action()

            override fun onCancel() {
            }
        })
    }

    /** A view-less fragment that starts the sign-in screen and hands its result on. */
    class LoginRequestFragment : Fragment() {
        var callback: LoginSuccessCallback? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (savedInstanceState == null) {
                val intent = Intent(requireContext(), LoginAccountActivity::class.java)
                intent.putExtra("LoginAccountFragment.Login_from", 105)
                startActivityForResult(intent, REQUEST_LOGIN)
            }
        }

        @Deprecated("the sign-in screen answers through onActivityResult")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode != REQUEST_LOGIN) return
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            if (resultCode == Activity.RESULT_OK) callback?.onLoginSuccess() else callback?.onCancel()
        }
    }

    private const val REQUEST_LOGIN = 100
}
