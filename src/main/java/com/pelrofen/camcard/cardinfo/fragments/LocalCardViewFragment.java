/*
 * Shows the card of a locally stored contact. onCreate reads contact_id and the merge-delete flag
 * from the arguments, and finishes the host when the id is not positive. onActivityCreated then
 * restarts loader 100, whose callbacks pass the resulting cursor to bindCursor. That method turns
 * the cursor into a CardAuthInfo and hands it to bindCardData. The infoflow is always off, and the
 * loader is destroyed in onDestroy.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.Button;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tsapp.sync.ECardSyncHelper;

public class LocalCardViewFragment extends AbsCardViewFragment {

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = null;

    private boolean canDeleteOnMerge = false;

    // 由加载回调调用，把查询结果绑定到界面
    void bindCursor(Cursor cursor) {
        bindCardData(ECardSyncHelper.buildCardFromCursor(getActivity(), cursor, true));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.contactId = args.getLong("contact_id", -1);
            this.canDeleteOnMerge = args.getBoolean("INTENT_FROM_CONTACT_MERGE_CAN_DELETE");
        }
        // A missing argument or key leaves -1, so the host finishes.
        if (this.contactId <= 0) {
            getActivity().finish();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Callbacks are created once and reused if the activity is created again.
        if (loaderCallbacks == null) {
            loaderCallbacks = new CardLoaderCallbacks(this);
        }

        if (getActivity() != null) {
            // restartLoader drops any earlier loader with id 100, so the card is reloaded from the
            // database each time.
            getLoaderManager().restartLoader(100, null, loaderCallbacks);
        }
    }

    @Override
    protected final void setupActionButtons(View root) {
        // The flag is set in onCreate, which runs before onCreateView calls this method.
        if (canDeleteOnMerge) {
            root.findViewById(R.id.panel_btn).setVisibility(View.VISIBLE);
            Button btnNotJoin = (Button) root.findViewById(R.id.btn_send_msg);
            btnNotJoin.setVisibility(View.VISIBLE);
            // The send-message button is reused as the "do not join merge" action.
            btnNotJoin.setText(R.string.cc_base_10_not_join_merge);
            btnNotJoin.setOnClickListener(this);
        } else {
            root.findViewById(R.id.panel_btn).setVisibility(View.GONE);
        }

        root.findViewById(R.id.btn_accept).setVisibility(View.GONE);
        root.findViewById(R.id.btn_exchange).setVisibility(View.GONE);

        refreshHeader(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_send_msg) {
            // Reports RESULT_OK to the caller before closing.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    protected final boolean isMyCard() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The id must match the one used in restartLoader.
        getLoaderManager().destroyLoader(100);
    }

    @Override
    public final boolean shouldShowInfoflow() {
        // Final, so the base class never attaches or feeds the infoflow for this screen.
        return false;
    }


}
