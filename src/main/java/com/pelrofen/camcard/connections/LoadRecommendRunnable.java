/*
 * Reads the cached recommendation file, parses it into a ContactStoken, and posts either
 * AddRecommendContactsRunnable or EmptyRecommendRunnable to the UI thread. Before posting, each
 * branch checks that the fragment still has an activity and that the activity is not finishing.
 */
package com.pelrofen.camcard.connections;

import androidx.fragment.app.FragmentActivity;

import com.pelrofen.camcard.discoverymodule.utils.CompanyCacheUtil;
import com.pelrofen.tmpmsg.TempPolicy;

import org.json.JSONObject;

class LoadRecommendRunnable implements Runnable {
    final SysContactsRecommendFragment fragment;

    LoadRecommendRunnable(SysContactsRecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (this.fragment.getActivity() == null) {
            return;
        }
        if (!this.fragment.getActivity().isFinishing()) {
            FragmentActivity activity = this.fragment.getActivity();
            TempPolicy.ContactStoken contacts = null;
            // Any failure while reading or parsing the cache leaves contacts null, which falls
            // through to the empty branch instead of throwing.
            try {
                JSONObject obj = new JSONObject(CompanyCacheUtil.readCacheFile(activity,
                        "sys_contacts_recommend.json"));
                contacts = new TempPolicy.ContactStoken(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (contacts != null && contacts.isSuccess()
                    && contacts.hasData()) {
                // Checked again because the fragment can lose its activity while the file is being
                // read and parsed.
                if (this.fragment.getActivity() == null) {
                    return;
                }
                if (!this.fragment.getActivity().isFinishing()) {
                    this.fragment.getActivity().runOnUiThread(new AddRecommendContactsRunnable(this, contacts));
                }
            } else {
                if (this.fragment.getActivity() == null) {
                    return;
                }
                if (!this.fragment.getActivity().isFinishing()) {
                    this.fragment.getActivity().runOnUiThread(new EmptyRecommendRunnable(this));
                }
            }
        }
    }
}
