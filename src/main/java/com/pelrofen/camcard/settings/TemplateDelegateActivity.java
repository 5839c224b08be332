/*
 * Activity base that builds its helper in onCreate and calls it after the matching super call on
 * each lifecycle step, so subclasses only supply createDelegate. Results, menus and dialogs go to
 * the helper first, with the framework as fallback only in some cases.
 */
package com.pelrofen.camcard.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;

/**
 * Activity shell that forwards lifecycle, menu, result and dialog callbacks to the
 * ActivityFragmentHelper returned by createDelegate.
 */
public abstract class TemplateDelegateActivity extends ActionBarActivity {

    ActivityFragmentHelper mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mDelegate is null until this runs; every later callback assumes it is set.
        mDelegate = createDelegate();
        mDelegate.onCreate(savedInstanceState);
        Util.enableHomeAsUp(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Short-circuit: when the helper returns true, the default menu creation is skipped.
        return mDelegate.onCreateOptionsMenu(menu) || super.onCreateOptionsMenu(menu);
    }

    public abstract ActivityFragmentHelper createDelegate();

    @Override
    protected void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDelegate.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDelegate.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDelegate.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Util.d("TemplateDelegateActivity", "onActivityResult resultCode="+resultCode);
        mDelegate.onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super is never called, so items the helper does not handle, home-as-up included, get no
        // default handling.
        return mDelegate.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // A null from the helper falls back to the default dialog creation.
        Dialog d = mDelegate.onCreateDialog(id);
        if (d == null) {
            return super.onCreateDialog(id);
        }
        return d;
    }
}
