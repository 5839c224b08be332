package com.pelrofen.camcard.connections;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.chat.group.JoinGroupDialogFragment;
import com.pelrofen.tianshu.imhttp.group.RecommendedGroup;

/**
 * Handed to the pre-operation dialog; onCancel does nothing.
 */
final class JoinGroupCallback implements PreOperationDialogFragment.ResultListener {
	final RecommendedGroup group;
	final FragmentManager fragmentManager;
	final Activity activity;

	JoinGroupCallback(RecommendedGroup group, FragmentManager fm, Activity activity) {
		this.group = group;
		this.fragmentManager = fm;
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		// join_check 1 opens the apply dialog. Any other value runs JoinGroupTask directly. Both
		// pass 4.
		if (group.join_check == 1) {
			JoinGroupDialogFragment dialog = JoinGroupDialogFragment.newInstance(group.gid, 4);
			dialog.show(fragmentManager, "RecommendGroupHeaderFragment_Apply");
		} else {
			new JoinGroupDialogFragment.JoinGroupTask(activity, group.gid, 4).execute();
		}
	}

	@Override
	public void onCancel() {
	}
}
