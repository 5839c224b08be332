/*
 * Shows a contact's avatar in a small dialog with no title, centred on screen, that closes when
 * the user taps outside it. onCreateView inflates the layout and keeps the image view.
 * onActivityCreated runs after it, so that view already exists when the image URLs are read from
 * the arguments and the shared loader is asked to fill it. onResume sizes and places the window
 * each time the dialog comes back.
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

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.view.RoundRectImageView;

public class AvatarDialogFragment extends androidx.fragment.app.DialogFragment {
    
    private String avatarUrl = null;
    private String largeAvatarUrl = null;
    
    private ImageLoader2 imageLoader = null;
    
    private RoundRectImageView avatarView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Both keys come from the arguments the caller set. An absent or empty value skips that
        // load.
        avatarUrl = bundle.getString("EXTRA_AVATAR");
        largeAvatarUrl = bundle.getString("EXTRA_LARGE_AVATAR");
        imageLoader = ImageLoader2.getInstance(new Handler());
        if (!TextUtils.isEmpty(avatarUrl)) {
            // The small and large requests both target the same avatarView.
            imageLoader.loadAvatar(avatarUrl, null, avatarView, false, new AvatarDialogAvatarCallback(this));
        }
        if (!TextUtils.isEmpty(largeAvatarUrl)) {
            imageLoader.loadAvatar(largeAvatarUrl, null, avatarView, false, new AvatarDialogLargeAvatarCallback(this));
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // The no-title feature is requested here, before the inflated content is returned and
        // attached to the dialog window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        View v = inflater.inflate(R.layout.dlg_short_card_avatar, container, false);
        avatarView = (RoundRectImageView) v.findViewById(R.id.activity_bigavatar_avatar);
        
        return v;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Dialog dlg = getDialog();
        if (dlg != null) {
            dlg.setCanceledOnTouchOutside(true);
            Window dlgWindow = dlg.getWindow();
            
            // With WRAP_CONTENT on both axes, the window takes the size of the avatar layout
            // instead of the platform's default dialog width.
            dlgWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dlgWindow.setGravity(Gravity.CENTER);
        }
    }
}
