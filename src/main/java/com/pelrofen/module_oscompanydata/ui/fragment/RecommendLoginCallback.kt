/*
 * Works like ItemLoginCallback but for the recommended list, and marks the detail page with
 * EXTRA_TYPE_FROM "recommend". The row is read from recommendAdapter only when sign-in succeeds.
 */
package com.pelrofen.module_oscompanydata.ui.fragment

import android.content.Intent
import com.pelrofen.module_oscompanydata.app.enterprise.EnterpriseDetailActivity
import com.pelrofen.module_oscompanydata.app.host.LoginSuccessCallback

/** Opens the recommended company that was tapped before the sign-in, once it succeeds. */
class RecommendLoginCallback(private val fragment: CompanyRecommendListFragment, private val position: Int) : LoginSuccessCallback() {
    override fun onLoginSuccess() {
        // No context means the fragment is detached, so nothing opens.
        val context = fragment.context ?: return
        fragment.startActivity(
            Intent(context, EnterpriseDetailActivity::class.java)
                .putExtra("EXTRA_ENTERPRISE", fragment.recommendAdapter.getItem(position))
                .putExtra("EXTRA_TYPE_FROM", "recommend")
        )
    }

    override fun onCancel() {
    }
}
