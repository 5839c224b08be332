/*
 * Wraps a host that is an activity alone, a framework fragment or a support fragment, and forwards
 * common activity-style calls to whichever host applies. These calls cover preferences, resources,
 * views, title, starting activities and finishing. The constructor sorts the host once into
 * hostType, and each forwarding method switches on that code, throwing
 * UnsupportedOperationException for host types it does not handle. Application, UI-thread and
 * finish calls always go through the activity field, whatever the host. Subclasses override the
 * empty lifecycle and menu hooks at the end.
 */
package com.pelrofen.camcard.settings;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pelrofen.camcard.Util;

public abstract class ActivityFragmentHelper {
    Activity activity;
    Object fragment;
    /**
     * Host code: 3 means no fragment (the activity is the host), 2 an androidx Fragment, 1 a
     * framework android.app.Fragment, and -1 any other object; it is set only in the constructor.
     */
    int hostType;

    public ActivityFragmentHelper(Activity activity, Object fragment) {
        // If the fragment is neither Fragment type, hostType stays -1, and every method that
        // switches on it falls to default and throws.
        hostType = -1;

        this.activity = activity;
        this.fragment = fragment;
        if (fragment == null) {
            hostType = 3;
            return;
        }
        // The androidx Fragment does not extend android.app.Fragment, so the two checks cannot
        // both match and their order does not change the result.
        if (fragment instanceof Fragment) {
            hostType = 2;
            return;
        }
        if (fragment instanceof android.app.Fragment) {
            hostType = 1;
            return;
        }
    }

    /**
     * Only activity hosts (3) and framework fragments (1) are handled; a support-fragment host
     * throws. When the activity is not a BasePreferenceActivity, or the fragment not a
     * PreferenceFragment, the call silently does nothing.
     */
    protected void addPreferences(int preferencesResId) {
        switch (hostType) {
            default:
                throw new UnsupportedOperationException("This operation is unsupported.");
            case 3: // '\003'
                if (activity instanceof BasePreferenceActivity) {
                    ((BasePreferenceActivity) activity).addPreferencesFromResource(preferencesResId);
                    return;
                } else {
                    return;
                }
            case 1: // '\001'
                if (fragment instanceof PreferenceFragment) {
                    ((PreferenceFragment) fragment).addPreferencesFromResource(preferencesResId);
                    return;
                } else {
                    return;
                }
        }
    }

    /**
     * Returns the field with no host check, so it works even when hostType is -1.
     */
    protected Activity getActivity() {
        return activity;
    }

    /**
     * All three known host types read the application from the activity field, so that field must
     * be non-null even when a fragment is the host.
     */
    protected Application getApplication() {
        switch (hostType) {
            default:
                throw new UnsupportedOperationException("This operation is unsupported.");
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
                return activity.getApplication();
        }
    }

    public Context getApplicationContext() {
        switch (hostType) {
            default:
                throw new UnsupportedOperationException("This operation is unsupported.");
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
                return activity.getApplicationContext();
        }
    }

    /**
     * Returns null when the host cannot hold preferences. The activity case tests for
     * PreferenceActivity, while addPreferences and findPreference test for BasePreferenceActivity.
     */
    protected PreferenceManager getPreferenceManager() {
        switch (hostType) {
            default:
                throw new UnsupportedOperationException("This operation is unsupported.");
            case 3: // '\003'
                if (activity instanceof PreferenceActivity) {
                    return ((PreferenceActivity) activity).getPreferenceManager();
                } else {
                    return null;
                }
            case 1: // '\001'
                if (fragment instanceof PreferenceFragment) {
                    return ((PreferenceFragment) fragment).getPreferenceManager();
                } else {
                    return null;
                }
        }
    }

    /**
     * Support-fragment hosts fall to default and throw; framework fragments read resources through
     * the fragment itself.
     */
    protected Resources getResources() {
        Resources resources = null;
        switch (hostType) {
            default:
                throw new UnsupportedOperationException("This operation is unsupported.");
            case 3: // '\003'
                resources = activity.getResources();
                break;
            case 1: // '\001'
                resources = ((android.app.Fragment) fragment).getResources();
                break;
        }
        return resources;
    }

    protected Object getSystemService(String name) {
        Object service = null;
        switch (hostType) {
            default:
                throw new UnsupportedOperationException("This operation is unsupported.");
            case 3: // '\003'
                return activity.getSystemService(name);
            case 2: // '\002'
                ((Fragment) fragment).getActivity().getSystemService(name);
                throw new UnsupportedOperationException("This operation is unsupported.");
            case 1: // '\001'
                // Framework fragments ask the activity they are attached to.
                service = ((android.app.Fragment) fragment).getActivity().getSystemService(name);
                break;
        }
        return service;
    }

    /**
     * Only activity hosts change the title; both fragment kinds ignore the call.
     */
    protected void setTitle(String title) {
        switch (hostType) {
            default:
                throw new UnsupportedOperationException("This operation is unsupported.");
            case 3: // '\003'
                activity.setTitle(title);
                return;
            case 1: // '\001'
            case 2: // '\002'
                return;
        }
    }

    /**
     * For activity hosts the up button is enabled after the layout is set; framework fragments
     * ignore the call, and support fragments throw.
     */
    protected void setContentView(int layoutResID) {
        switch (hostType) {
            default:
                throw new UnsupportedOperationException("This operation is unsupported.");
            case 3: // '\003'
                activity.setContentView(layoutResID);
                Util.enableHomeAsUp(activity);
                return;
            case 1: // '\001'
                return;
        }
    }

    protected View findViewById(int id) {
        View view = null;
        switch (hostType) {
            default:
                throw new UnsupportedOperationException("This operation is unsupported.");
            case 3: // '\003'
                view = activity.findViewById(id);
                break;
            case 1: // '\001'
                // getView() returns null before the fragment's view is created; the
                // NullPointerException this causes is caught and null is returned.
                try {
                    View fragmentView = ((android.app.Fragment) fragment).getView();
                    view = fragmentView.findViewById(id);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
        }
        return view;
    }

    /**
     * Follows the same host rules as addPreferences: null when the host cannot hold preferences,
     * an exception for support fragments.
     */
    protected Preference findPreference(String key) {
        switch (hostType) {
            default:
                throw new UnsupportedOperationException("This operation is unsupported.");
            case 3: // '\003'
                if (activity instanceof BasePreferenceActivity) {
                    return ((BasePreferenceActivity) activity).findPreference(key);
                } else {
                    return null;
                }
            case 1: // '\001'
                if (fragment instanceof PreferenceFragment) {
                    return ((PreferenceFragment) fragment).findPreference(key);
                } else {
                    return null;
                }
        }
    }

    protected void runOnUiThread(Runnable runnable) {
        switch (hostType) {
            default:
                throw new UnsupportedOperationException("This operation is unsupported.");
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
                activity.runOnUiThread(runnable);
                return;
        }
    }

    protected void startActivity(Intent intent) {
        // A negative request code makes startActivityForResult deliver no result, so this acts as
        // a plain start.
        startActivityForResult(intent, -1);
    }

    /**
     * All three host types are supported; the result is delivered to whichever component made the
     * call.
     */
    protected void startActivityForResult(Intent intent, int requestCode) {
        switch (hostType) {
            default:
                throw new UnsupportedOperationException("This operation is unsupported.");
            case 3: // '\003'
                activity.startActivityForResult(intent, requestCode);
                break;

            case 1: // '\001'
                ((android.app.Fragment) fragment).startActivityForResult(intent, requestCode);
                break;

            case 2: // '\002'
                ((Fragment) fragment).startActivityForResult(intent, requestCode);
                break;
        }
    }

    /**
     * The format arguments are applied as in String.format; with none, this is a plain resource
     * lookup.
     */
    public String getString(int resId, Object... formatArgs) {
        String string = null;
        switch (hostType) {
            default:
                throw new UnsupportedOperationException("This operation is unsupported.");
            case 3: // '\003'
                string = activity.getString(resId, formatArgs);
                break;
            case 1: // '\001'
                string = ((android.app.Fragment) fragment).getString(resId, formatArgs);
                break;
            case 2: // '\002'
                string = ((Fragment) fragment).getString(resId, formatArgs);
                break;
        }
        return string;
    }

    /**
     * Fragment hosts finish the whole activity too, since the activity field is used for every
     * host type.
     */
    protected void finish() {
        switch (hostType) {
            default:
                throw new UnsupportedOperationException("This operation is unsupported.");
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
                activity.finish();
                break;
        }
    }

    /**
     * Lifecycle and menu hooks are no-ops by default. onCreateOptionsMenu and
     * onOptionsItemSelected report true, onBackPressed reports the press as unhandled, and
     * onCreateDialog creates none.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreate(Bundle savedInstanceState) {

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /** Whether a fragment host asks for menu callbacks; none by default. */
    public boolean hasOptionsMenu() {
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    public Dialog onCreateDialog(int id) {
        return null;
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
