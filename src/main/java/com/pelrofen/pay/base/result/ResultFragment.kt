/*
 * Declares a Fragment whose activity-result, destroy and permission-result callbacks each only
 * forward to the Fragment base implementation and add no handling of their own.
 */
package com.pelrofen.pay.base.result

import android.content.Intent

import androidx.fragment.app.Fragment

class ResultFragment : Fragment() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
