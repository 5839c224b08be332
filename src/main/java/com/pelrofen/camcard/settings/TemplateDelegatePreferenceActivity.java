/*
 * Base preference screen that forwards its lifecycle, menu, dialog and activity-result callbacks
 * to an ActivityFragmentHelper the subclass supplies through createDelegate. The helper is created
 * in onCreate after super.onCreate and the home-as-up setup, so it is null before then. Each
 * lifecycle callback runs super first and the helper second. While the screen is resumed it is
 * stored as the application's mCurrentActivity, and onPause clears that again.
 */
package com.pelrofen.camcard.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;

public abstract class TemplateDelegatePreferenceActivity extends BasePreferenceActivity {
    ActivityFragmentHelper delegate;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper sees the result before the superclass does.
        delegate.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.enableHomeAsUp(this);
        delegate = createDelegate();
        delegate.onCreate(savedInstanceState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog = delegate.onCreateDialog(id);
        // A null from the helper falls back to the superclass dialog for that id.
        return dialog != null ? dialog : super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Util.info("TemplateDelegatePreferenceActivity", "onCreateOptionsMenu");
        // Short-circuits, so the superclass menu is built only when the helper returns false.
        return delegate.onCreateOptionsMenu(menu) || super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Util.info("TemplateDelegatePreferenceActivity", "onOptionsItemSelected");
        if (item.getItemId() == android.R.id.home) {
            // The home arrow always finishes the screen, and the item is still passed on below.
            finish();
        }
        // The superclass runs first and its result is kept, so the helper is called even when the
        // superclass has already handled the item.
        final boolean result = super.onOptionsItemSelected(item);
        return delegate.onOptionsItemSelected(item) || result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        delegate.onPause();
        ((BcrApplication) getApplication()).mCurrentActivity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
        ((BcrApplication) getApplication()).mCurrentActivity = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        delegate.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delegate.onDestroy();
    }

    /**
     * Called once from onCreate; every forwarded callback dereferences the result, so it must not
     * be null.
     */
    public abstract ActivityFragmentHelper createDelegate();
}
