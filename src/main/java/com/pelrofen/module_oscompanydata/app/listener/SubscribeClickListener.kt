package com.pelrofen.module_oscompanydata.app.listener

import android.view.View
import androidx.fragment.app.Fragment
import com.pelrofen.module_oscompanydata.viewmodel.UserPrivilegeManager

/** A list's subscribe-now button: offers the premium account, with the page (from) that asked. */
class SubscribeClickListener(private val fragment: Fragment, private val from: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.activity?.let { UserPrivilegeManager.showUpgradeGuide(it, from) }
    }
}
