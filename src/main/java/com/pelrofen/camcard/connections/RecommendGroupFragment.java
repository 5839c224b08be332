package com.pelrofen.camcard.connections;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.tianshu.imhttp.group.RecommendedGroup;

public class RecommendGroupFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Nothing is joined until the dialog is confirmed; JoinGroupCallback then picks the apply
	 * dialog or a direct join.
	 */
	public static void showDialog(Activity activity, FragmentManager fm, RecommendedGroup group) {
		PreOperationDialogFragment fragment =
				PreOperationDialogFragment.newInstance(new JoinGroupCallback(group, fm, activity));
		fragment.setImActionId(2);
		fragment.setFromType(10);
		fragment.show(fm, "RecommendGroupHeaderFragment_preoperation");
	}

	@Override
	public void onClick(View v) {
	}
}
