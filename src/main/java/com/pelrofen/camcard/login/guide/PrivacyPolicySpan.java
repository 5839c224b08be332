package com.pelrofen.camcard.login.guide;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pelrofen.camcard.R;
import com.pelrofen.util.PermissionRequester;

/** The privacy-policy words of the guide's agreement line open the privacy policy. */
class PrivacyPolicySpan extends ClickableSpan {
    final GuideLoginFragment fragment;

    PrivacyPolicySpan(GuideLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        if (fragment.getActivity() == null) {
            return;
        }
        PermissionRequester.openUrl(fragment.getActivity(), fragment.getString(R.string.url_privacy_policy), false);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The colour span of the line gives the words their link colour, without an underline.
        ds.setUnderlineText(false);
    }
}
