/*
 * Stand-in for the AndroidUtilCode library's application holder (the registry does not serve the
 * library): the running application, read from the framework's current activity thread as the
 * library does when it was not given one.
 */
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {

    private static Application app;

    private Utils() {
    }

    public static Application getApp() {
        if (app == null) {
            try {
                Class<?> thread = Class.forName("android.app.ActivityThread");
                app = (Application) thread.getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no application", e);
            }
        }
        return app;
    }
}
