/*
 * Handles the confirm button of the delete-image dialog. It records the page being shown in the
 * activity's deletePositions list, removes that image from the shared list, and refreshes the
 * pager and the title. Each recorded index is the position at the moment of its own deletion, so
 * later entries refer to the already shortened list.
 */
package com.pelrofen.camcard.infoflow;

import android.content.DialogInterface;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

import java.util.ArrayList;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ShowMediaInfoActivity activity;

    DeleteConfirmListener(ShowMediaInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Created only on the first deletion, so finishWithResult can tell from null that nothing
        // was deleted.
        if(activity.deletePositions == null)
            activity.deletePositions = new ArrayList<Integer>();
        int index = activity.viewPager.getCurrentItem();
        activity.deletePositions.add(index);
        int count = activity.images.size();
        if(count <= 1) {
            activity.finishWithResult();
        }
        // The page-change listener is taken off while the list shrinks and put back afterwards, so
        // the page switch the removal causes does not reach onPageSelected.
        activity.viewPager.removeOnPageChangeListener(activity);
        activity.images.remove(index);
        activity.adapter.notifyDataSetChanged();
        if (activity.actionBar.isShowing()) {
            // The title uses the new size; for example, deleting page 2 of 3 leaves the title
            // reading some page of 2.
            if(count > 1)
                activity.updateTitle(activity.viewPager.getCurrentItem() + 1, activity.images.size());
        }
        activity.viewPager.addOnPageChangeListener(activity);
        Toast.makeText(activity, activity.getResources().getString(R.string.cc_660_image_delete_toast_msg), Toast.LENGTH_SHORT).show();
    }
}
