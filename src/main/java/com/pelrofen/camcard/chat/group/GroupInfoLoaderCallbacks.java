/*
 * Loader callbacks that query the card provider's groups table for the fragment's groupId and fill
 * the fragment from the first row. Only rows whose data2 is 0 or NULL match. A null or empty
 * cursor finishes the activity. Otherwise the fragment builds its group info from the cursor and
 * binds it, replacing the earlier value on each load.
 */
package com.pelrofen.camcard.chat.group;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.provider.CardContract;

class GroupInfoLoaderCallbacks implements LoaderManager.LoaderCallbacks {

  final LocalGroupInfoFragment fragment;

  GroupInfoLoaderCallbacks(LocalGroupInfoFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    Cursor cursor = (Cursor) data;
    if (cursor == null || !cursor.moveToFirst()) {
      fragment.activity.finish();
      return;
    }

    fragment.groupInfo = fragment.buildGroupInfo(cursor);
    fragment.bindGroupInfo(fragment.groupInfo);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return new CursorLoader(
        fragment.activity,
        CardContract.Groups.CONTENT_URI,
        null,
        "gid=? AND (data2=0 OR data2 IS NULL)",
        new String[] { fragment.groupId }, null);
  }

  @Override
  public void onLoaderReset(Loader loader) {
  }

}
