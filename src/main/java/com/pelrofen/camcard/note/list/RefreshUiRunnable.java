/*
 * Posted to the UI thread by LoadGroupsRunnable once the group row text is stored; it asks that
 * loader's presenter to refresh the list.
 */
package com.pelrofen.camcard.note.list;

class RefreshUiRunnable implements Runnable {
    final LoadGroupsRunnable loader;

    RefreshUiRunnable(LoadGroupsRunnable loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.presenter.refreshList();
    }
}
