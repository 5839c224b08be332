/*
 * Loads and shows the display name for one row of the BlackTA list, keyed by the row's uid, which
 * arrives as params in both fetch and bind. fetch gets the data through
 * InfoFlowUtil.getUserInfoObjects. bind writes the resulting ContactInfo into the row's name view
 * and caches it in the activity's contactInfoMap under that uid. getCacheKey files these results
 * under the ContactInfo class name.
 */
package com.pelrofen.camcard.settings;

import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader;
import com.pelrofen.tianshu.infoflow.ContactInfo;

class BlackTANameBinder implements InfoFlowViewHolderLoader.ViewBinder {
    final BlackTAInfoFlowActivity.BlackTAAdapter owner;

    BlackTANameBinder(BlackTAInfoFlowActivity.BlackTAAdapter owner) {
        this.owner = owner;
    }

    @Override
    public InfoFlowViewHolderLoader.LoadResult fetch(Object params, boolean doFetch) {
        // Returns null instead of loading when the activity is gone or finishing.
        if (owner.activity == null || owner.activity.isFinishing()) {
            return null;
        }
        return InfoFlowUtil.getUserInfoObjects(owner.activity, (String) params, doFetch, true);
    }

    @Override
    public void bind(InfoFlowViewHolderLoader.ViewHolder viewHolder, Object object, Object params) {
        String ta_uid = (String) params;
        BlackTAInfoFlowActivity.BlackTAAdapter.BlackTAViewHolder blackTAViewHolder = (BlackTAInfoFlowActivity.BlackTAAdapter.BlackTAViewHolder) viewHolder;
        if (object != null) {
            ContactInfo contactInfo = (ContactInfo) object;
            owner.activity.contactInfoMap.put(ta_uid, contactInfo);
            blackTAViewHolder.nameView.setText(contactInfo.getName());
        } else {
            blackTAViewHolder.nameView.setText("");
        }
    }

    @Override
    public String getCacheKey() {
        return ContactInfo.class.getName();
    }
}
