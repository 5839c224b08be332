/*
 * Click handler for one image of an InfoFlowListImageView. It opens the image viewer at the tapped
 * image's index over the owner's URL list, then reports an event code chosen by the owner's
 * position value.
 */
package com.pelrofen.camcard.infoflow.view;

import android.view.View;

import com.pelrofen.camcard.infoflow.OtherInfoflowListActivity;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;

class InfoFlowImageClickListener implements View.OnClickListener {
    final InfoFlowListImageView owner;

    InfoFlowImageClickListener(final InfoFlowListImageView infoFlowListImageView) {
        owner = infoFlowListImageView;
    }

    public void onClick(View view) {
        // The tag must hold the image's Integer index; a tag of another type throws
        // ClassCastException.
        Integer index = (Integer) view.getTag();
        owner.openImageViewer(index, owner.imageUrls);
        // Positions 2 and 3 both report 120024, and only position 3 also reports 110096 when
        // highlightIndex equals OtherInfoflowListActivity.fromType; position values not tested
        // here report nothing.
        if (owner.position == 2 || owner.position == 3) {
            InfoFlowUtil.reportInfoFlowEvent(owner.context,
                    120024, owner.entity);
            if (owner.position == 3
                    && owner.highlightIndex == OtherInfoflowListActivity.fromType) {
                InfoFlowUtil.reportInfoFlowEvent(owner.context,
                        110096, owner.entity);
            }
        } else if (owner.position == 1) {
            InfoFlowUtil.reportInfoFlowEvent(owner.context,
                    120020, owner.entity);
        } else if (owner.position == 100) {
            InfoFlowUtil.reportInfoFlowEvent(owner.context,
                    120026, owner.entity);
        } else if (owner.position == 4) {
            InfoFlowUtil.reportInfoFlowEvent(owner.context,
                    110091, owner.entity);
        }
    }
}
