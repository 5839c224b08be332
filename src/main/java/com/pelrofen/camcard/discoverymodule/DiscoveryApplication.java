/*
 * Wraps a host Application that implements DiscoveryHost and publishes it in the static hostApp so
 * the rest of the module can reach it. On onCreate it starts the discovery data preload on a
 * background thread, using the host as the Context when one was given, and skips the preload for
 * the international build.
 */
package com.pelrofen.camcard.discoverymodule;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.cloud.AppConfig;

public class DiscoveryApplication extends Application {
    /**
     * Set only by the public constructor, so it stays null until a DiscoveryApplication wrapping a
     * host has been built.
     */
    public static DiscoveryHost hostApp;

    Application baseApplication = null;
    private DiscoveryApplication(){}

    public DiscoveryApplication(Application baseApplication) {
        this.baseApplication = baseApplication;
        if (baseApplication instanceof DiscoveryHost) {
            hostApp = (DiscoveryHost) baseApplication;
        } else {
            throw new RuntimeException("使用发现模块，Application必须继承 DiscoveryApplicationInterface 接口");
        }
    }

    @Override
    public void onCreate() {
        // baseApplication is null only after the private constructor; then this object is itself
        // the running Application and must call super.onCreate.
        if (baseApplication==null) {
            super.onCreate();
            startInitWork(this);
        } else {
            startInitWork(baseApplication);
        }
    }

    /**
     * Loads the discovery data on a background thread.
     */
    public void startInitWork(Context context) {
        if (AppConfig.getInstance().isInternationalVersion()){
            return;
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Both network calls and the cache writes run on this thread rather than the caller's.
        new Thread(new NavigationDataLoader(this, context, sharedPref), "initWork").start();
    }
}
