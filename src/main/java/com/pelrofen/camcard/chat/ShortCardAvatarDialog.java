/*
 * Shows a contact avatar in a small, centered, untitled dialog that closes when the user taps
 * outside it. onCreateView inflates the layout and finds the image view. onActivityCreated then
 * reads both avatar paths from the arguments and asks a shared image loader to fill that view,
 * requesting the small image before the large one, each with its own callback. onResume sizes the
 * window to its content.
 */
package com.pelrofen.camcard.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.view.RoundRectImageView;

public class ShortCardAvatarDialog extends DialogFragment {
	private String avatarUrl = null; // 头像的path
	private String largeAvatarUrl = null;
	private RoundRectImageView avatarView;
	private ImageLoader2 imageLoader = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog must be created with arguments, or these reads throw.
		Bundle args = getArguments();
		avatarUrl = args.getString("EXTRA_AVATAR");
		largeAvatarUrl = args.getString("EXTRA_LARGE_AVATAR");

		imageLoader = ImageLoader2.getInstance(new Handler());
		if (!TextUtils.isEmpty(avatarUrl)) {
			// avatarView is already set, because onCreateView runs before onActivityCreated.
			imageLoader.load(avatarUrl, null, avatarView, false, new SmallAvatarCallback(this));
		}
		if (!TextUtils.isEmpty(largeAvatarUrl)) {
			imageLoader.load(largeAvatarUrl, null, avatarView, false, new LargeAvatarCallback(this));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The no-title feature must be requested before any content is attached.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View vw = inflater.inflate(R.layout.dlg_short_card_avatar, container, false);
		avatarView = (RoundRectImageView) vw.findViewById(R.id.activity_bigavatar_avatar);
		return vw;
	}

	@Override
	public void onResume() {
		super.onResume();
		Dialog dialog = getDialog();
		// getDialog is null when the fragment is not shown as a dialog.
		if (null != dialog) {
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			int width = WindowManager.LayoutParams.WRAP_CONTENT;
			int height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setLayout(width, height);
			window.setGravity(Gravity.CENTER);
		}
	}
}
