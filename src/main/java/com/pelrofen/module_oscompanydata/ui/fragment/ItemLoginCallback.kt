/*
 * Serves as the sign-in callback for a tapped row of the unlocked list. On success, it opens
 * EnterpriseDetailActivity for the row at position, read from the adapter at that moment; a cancel
 * does nothing.
 */
package com.pelrofen.module_oscompanydata.ui.fragment

import android.content.Intent
import com.pelrofen.module_oscompanydata.app.enterprise.EnterpriseDetailActivity
import com.pelrofen.module_oscompanydata.app.host.LoginSuccessCallback

/** Opens the unlocked company that was tapped before the sign-in, once it succeeds. */
class ItemLoginCallback(private val fragment: CompanyUnlockListFragment, private val position: Int) : LoginSuccessCallback() {
    override fun onLoginSuccess() {
        // The fragment may be detached by the time sign-in ends; with no context, nothing opens.
        val context = fragment.context ?: return
        fragment.startActivity(
            Intent(context, EnterpriseDetailActivity::class.java)
                .putExtra("EXTRA_ENTERPRISE", fragment.getAdapter().getItem(position))
        )
    }

    override fun onCancel() {
    }
}
