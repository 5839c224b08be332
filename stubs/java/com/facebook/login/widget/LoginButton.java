// Stand-in for the Facebook SDK's LoginButton (the SDK is not served): a plain button; pressing it reports to
// the registered callback that Facebook login is not available.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        setText("Facebook");
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        this.callback = null;
    }

    /** No login page opens, so there is nothing to ask for and no fragment to answer. */
    public void setReadPermissions(List<String> permissions) {
    }

    public void setFragment(Fragment fragment) {
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (callback != null) {
            callback.onError(new FacebookException("Facebook login is not available"));
        }
        return handled;
    }
}
