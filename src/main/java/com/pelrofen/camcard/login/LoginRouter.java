package com.pelrofen.camcard.login;

import android.app.Activity;
import android.content.Intent;

import com.pelrofen.camcard.login.guide.GuideLoginActivity;

/** The order of the digital card guide: after the card's info comes the login. */
public class LoginRouter {

    public static void goNext(Activity activity) {
        activity.startActivity(new Intent(activity, GuideLoginActivity.class));
    }
}
