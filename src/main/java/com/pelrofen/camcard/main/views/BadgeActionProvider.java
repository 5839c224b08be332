/*
 * ActionProvider subclass built with a null context; onCreateActionView throws instead of
 * returning a view.
 */
package com.pelrofen.camcard.main.views;

import android.view.View;

import androidx.core.view.ActionProvider;

public class BadgeActionProvider extends ActionProvider {
    protected BadgeActionProvider() {
        super(null);
    }

    @Override
    public View onCreateActionView() {
        throw null;
    }
}
