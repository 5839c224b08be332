/*
 * Subclasses the Facebook SDK login button and forwards each of the three standard view
 * constructors to the parent, so the button is created and behaves like the stock one.
 */
package com.pelrofen.camcard.login;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.login.widget.LoginButton;

public class CustomFaceBookLoginButton extends LoginButton {

    public CustomFaceBookLoginButton(Context context) {
        super(context);
    }


    /**
     * The detach override only calls the parent, so detaching keeps the stock button's behavior.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public CustomFaceBookLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFaceBookLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
