/*
 * An Action whose execute does nothing, given to shareCards as its callback.
 */
package com.pelrofen.camcard.main.fragments;

import com.pelrofen.util.Action;

class NoOpCallback implements Action {

    NoOpCallback(MenuClickListener menuClickListener) {
    }

    @Override
    public void execute() {
    }
}
