package com.pelrofen.camcard.microwebsite.fragment;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.snslogin.weibo.WeiboLogin;

/**
 * The Weibo authorization's end for a share: once signed in, Weibo's share page opens with the
 * micro site's link; a failure is told in a toast.
 */
class ShareResultCallback implements WeiboLogin.AuthListener {
    final MicroWebsiteFragment fragment;
    final WeiboLogin weiboLogin;

    ShareResultCallback(MicroWebsiteFragment fragment, WeiboLogin weiboLogin) {
        this.fragment = fragment;
        this.weiboLogin = weiboLogin;
    }

    @Override
    public void onComplete(String accessToken) {
        if (fragment.getActivity() == null) {
            return;
        }
        Uri share = Uri.parse("https://service.weibo.com/share/share.php").buildUpon()
                .appendQueryParameter("url", fragment.url)
                .appendQueryParameter("title", fragment.name)
                .build();
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, share));
    }

    @Override
    public void onError(String message) {
        if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancel() {
    }
}
