/*
 * PreferenceFragment base with the same forwarding as the plain fragment template: the helper is
 * made in onCreate, follows super on most lifecycle steps and precedes super on results and menus.
 */
package com.pelrofen.camcard.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public abstract class TemplateDelegatePreferenceFragment extends PreferenceFragment {
    ActivityFragmentHelper delegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = createDelegate();
        delegate.onCreate(savedInstanceState);
        // Without this flag the options-menu callbacks below never run for this fragment.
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
        // Unlike the other lifecycle steps, the helper is torn down before super.onDestroy runs.
        delegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super runs first for its side effects, but its result is dropped and only the helper's
        // answer is returned.
        super.onOptionsItemSelected(item);
        return delegate.onOptionsItemSelected(item);
    }
}
