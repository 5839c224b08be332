/*
 * Dialog confirmation handler that deletes the image currently shown in the preview pager. It
 * records that page index in the activity's delete list, removes the image and refreshes the
 * adapter and title, then shows a toast.
 */
package com.pelrofen.camcard.infoflow;

import android.content.DialogInterface;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

import java.util.ArrayList;

class DeleteClickListener implements DialogInterface.OnClickListener {
    final ShowMediaInfoActivity activity;

    DeleteClickListener(ShowMediaInfoActivity showMediaInfoActivity) {
        activity = showMediaInfoActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.deletePositions == null) {
            activity.deletePositions = new ArrayList<Integer>();
        }
        int current = activity.viewPager.getCurrentItem();
        activity.deletePositions.add(current);
        int originSize = activity.images.size();
        // With one image or none left, deleting it ends the activity with its result.
        if (originSize <= 1) {
            activity.finishWithResult();
        }
        // The page listener is detached while the list shrinks and reattached afterwards, so page
        // changes caused by the removal do not reach the activity.
        activity.viewPager.setOnPageChangeListener(null);
        activity.images.remove(current);
        activity.adapter.notifyDataSetChanged();
        if (activity.actionBar.isShowing() && originSize > 1) {
            activity.updateTitle(activity.viewPager.getCurrentItem() + 1, activity.images.size());
        }
        activity.viewPager.setOnPageChangeListener(activity);
        Toast.makeText(activity, activity.getResources().getString(
                R.string.cc_660_image_delete_toast_msg), Toast.LENGTH_SHORT).show();
    }
}
