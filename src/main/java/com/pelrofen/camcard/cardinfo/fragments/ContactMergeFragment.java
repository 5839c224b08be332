/*
 * Card view for a contact whose id comes from the fragment arguments. onActivityCreated starts
 * loader 100, whose MergeContactLoaderCallback binds the card data, and onDestroy destroys that
 * loader. When the can-delete flag is set, one button is shown that finishes the activity with
 * RESULT_OK.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelrofen.BCRLite.R;

public class ContactMergeFragment extends AbsCardViewFragmentNewStyle {
    private androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> loaderCallback = null;
    /**
     * Read from the arguments in onCreate; initContentViews uses it to decide whether the button
     * panel is shown.
     */
    boolean canDelete = false;

    @Override
    protected boolean isFromMyCard() {
        return false;
    }

    @Override
    protected void initContentViews(View rootView) {
        if (canDelete) {
            View panelButton = rootView.findViewById(R.id.panel_btn);
            panelButton.setVisibility(View.VISIBLE);
            Button btn = (Button) rootView.findViewById(R.id.btn_send_msg);
            btn.setVisibility(View.VISIBLE);
            btn.setText(R.string.cc_base_10_not_join_merge);
            btn.setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.panel_btn).setVisibility(View.GONE);
        }
        // These are hidden in both branches, so this view never offers accept or exchange.
        rootView.findViewById(R.id.btn_accept).setVisibility(View.GONE);
        rootView.findViewById(R.id.btn_exchange).setVisibility(View.GONE);
        setShowOnly(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created lazily and kept in the field, so repeated calls reuse one callback object.
        if (loaderCallback == null) {
            loaderCallback = new MergeContactLoaderCallback(this);
        }
        if (getActivity() != null) {
            androidx.loader.app.LoaderManager.getInstance(this).initLoader(100, null, loaderCallback);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only btn_send_msg is handled, and it only has this listener when canDelete is true;
        // other clicks do nothing.
        if (viewId == R.id.btn_send_msg) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            localCardId = arg.getLong("contact_id", -1);
            canDelete = arg.getBoolean("INTENT_FROM_CONTACT_MERGE_CAN_DELETE");
        }
        // A missing argument bundle, or an id of zero or below (the -1 default included), finishes
        // the host activity.
        if (localCardId <= 0) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down loader 100, which onActivityCreated started.
        androidx.loader.app.LoaderManager.getInstance(this).destroyLoader(100);
    }
}
