/*
 * Fragment base that creates its helper in onCreate and forwards each lifecycle, menu and result
 * callback to it. Lifecycle steps reach the helper after super; results and menus reach it before
 * super.
 */
package com.pelrofen.camcard.settings;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public abstract class TemplateDelegateFragment extends Fragment {
    ActivityFragmentHelper delegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // delegate stays null before this line, so no callback may reach the helper earlier.
        delegate = createDelegate();
        delegate.onCreate(savedInstanceState);
        // The fragment adds menu items only if the helper asks; otherwise onCreateOptionsMenu is
        // not called.
        if (delegate.hasOptionsMenu()) {
            this.setHasOptionsMenu(true);
        }
    }

    public abstract ActivityFragmentHelper createDelegate();

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The helper's boolean result is ignored here.
        delegate.onCreateOptionsMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        delegate.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delegate.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super is skipped, so the helper's answer alone decides whether the item is consumed.
        return delegate.onOptionsItemSelected(item);
    }
}
