/*
 * Delivers a finished query cursor to the view, unless the activity is finishing or destroyed. In
 * that case the cursor is closed here and nothing reaches the view.
 */
package com.pelrofen.camcard.search.database;

import android.app.Activity;
import android.database.Cursor;
import android.os.Build;

class CursorUpdateTask implements Runnable {

    final CursorQueryTask queryTask;
    final Cursor cursor;

    CursorUpdateTask(CursorQueryTask task, Cursor cursor){
        this.queryTask = task;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        if (((Activity) queryTask.presenter.context).isFinishing()) {
            if (cursor != null) cursor.close();
            return;
        }
        // Activity.isDestroyed exists only from API 17, so older devices rely on the isFinishing
        // check alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (((Activity) queryTask.presenter.context).isDestroyed()) {
                if (cursor != null) cursor.close();
                return;
            }
        }

        // The cursor is not closed on this path, so setSortTitle takes responsibility for it.
        queryTask.presenter.view.setSortTitle(cursor, queryTask.presenter.summary);
    }
}
