/*
 * Loader callbacks for the my-card view: they query the contacts data rows of fragment.localCardId
 * through a CursorLoader and hand the finished cursor to MyCardViewFragment.bindCardData. Reset
 * does nothing, so the fragment gets no call when the cursor goes away.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.provider.ProviderSyncHelper;
import app.util.AppUtils;

class MyCardViewLoaderCallback implements LoaderManager.LoaderCallbacks{
    final MyCardViewFragment fragment;

    MyCardViewLoaderCallback(MyCardViewFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Loads every data row of fragment.localCardId, sorted by mimetype and then by data2, so rows of
     * the same type arrive together.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // 获取当前名片详细信息。
        String selection = AppUtils.newBuilderOf("contact_id=").append(fragment.localCardId).toString();
        return new CursorLoader(fragment.getActivity(),
                ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, null, selection, null,
                "content_mimetype ASC, data2 ASC");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks type delivers an Object, so it is cast back to the Cursor built
        // by onCreateLoader.
        Cursor cursor = (Cursor) data;
        MyCardViewFragment.bindCardData(fragment, cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
