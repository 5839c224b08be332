package com.pelrofen.camcard.login.guide;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pelrofen.camcard.R;
import com.pelrofen.util.PermissionRequester;

/** The terms-of-service words of the guide's agreement line open the terms page. */
class TermsOfServiceSpan extends ClickableSpan {
    final GuideLoginFragment fragment;

    TermsOfServiceSpan(GuideLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        if (fragment.getActivity() == null) {
            return;
        }
        PermissionRequester.openUrl(fragment.getActivity(), fragment.getString(R.string.url_term_of_service), false);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The colour span of the line gives the words their link colour, without an underline.
        ds.setUnderlineText(false);
    }
}
