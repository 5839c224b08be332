/*
 * Routes taps from the header's shared listener. Auth views open either the user's own auth list
 * or an auth web page, and the avatar opens an enlarged avatar dialog. Which dialog opens depends
 * on bigAvatarId, singleAvatar and ownCard as set by bind; edits made in the editable dialog
 * return through AvatarSaveCallback.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.camcard.mycard.BigAvatarDialogFragment;
import com.pelrofen.camcard.mycard.activities.MyAuthListActivity;
import com.pelrofen.tsapp.sync.ECardSyncHelper;
import com.pelrofen.webview.WebViewActivity;

/**
 * Acts only on the auth panel, its two icons and the avatar. Clicks on other views do nothing.
 */
class HeaderClickListener implements View.OnClickListener {
    final CardViewHeaderViewNewStyle header;

    HeaderClickListener(CardViewHeaderViewNewStyle header) {
        this.header = header;
    }

    @Override
    public void onClick(View v) {
        if (v == header.authPanel || v == header.zmxyAuthIcon || v == header.companyAuthIcon) {
            // Read from the clicked view's tag (bindAuthState sets it on the panel), so it is null when nothing was set there.
            final String authlistUrl = (String) v.getTag();
            // For the user's own card the auth list opens directly, and the url tag is not used.
            if (header.ownCard) {
                Intent intent = new Intent(header.context, MyAuthListActivity.class);
                header.context.startActivity(intent);
            } else {
                int titleRes;
                long userId = Util.getMyCardId(header.getContext());
                int[] auths = ECardSyncHelper.getAuthStates(header.getContext(), userId);
                // Both states summing to 2, e.g. 1 and 1, picks the show-my-auth title; any other
                // sum picks the want-auth title.
                if (auths[0] + auths[1] == 2) {
                    titleRes = R.string.cc_ecard_1_3_show_my_auth;
                } else {
                    titleRes = R.string.cc_ecard_1_3_i_want_auth;
                }
                WebViewActivity.startWithOkButton(header.getContext(),
                        AppUrls.buildUrl(authlistUrl, true, true), titleRes, false,
                        new CardViewHeaderViewNewStyle.AuthListOpener(
                                titleRes == R.string.cc_ecard_1_3_i_want_auth));
            }
        } else if (v == header.avatarView) {
            // Null until bind runs, so an avatar tap before binding does nothing.
            if (header.fragmentManager == null) {
                return;
            }

            // A negative id opens the editable dialog with the current path and url, but only when
            // external storage is available. Otherwise a toast is shown instead.
            if (header.bigAvatarId < 0) {
                if (Util.isSdCardAvailable()) {
                    String headUrl = header.avatarPath;
                    String urlStr = header.avatarUrl;
                    BigAvatarDialogFragment df = BigAvatarDialogFragment.newInstance(
                            header.cardId, false, headUrl, urlStr, false, true);

                    df.setAvatarChangeListener(new AvatarSaveCallback(this));

                    df.show(header.fragmentManager, "_bigAvatarDialogFragment");
                } else {
                    Util.showToast(header.context, R.string.sdcard_not_exist, Toast.LENGTH_LONG);
                }
            } else {
                // With a single avatar image the dedicated big-avatar id is passed; otherwise
                // cardId is passed.
                long contactId = header.singleAvatar ? header.bigAvatarId : header.cardId;
                BigAvatarDialogFragment df = BigAvatarDialogFragment.newInstance(contactId,
                        header.ownCard);

                df.show(header.fragmentManager, "bigAvatarDialogFragment");
            }
        }
    }
}
