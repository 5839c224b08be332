/*
 * Shows the notes of one contact in a RecyclerView and provides the activity that hosts it. The
 * fragment creates its NoteListPresenterImpl in onCreateView from its arguments. It forwards
 * lifecycle events, item clicks and activity results to the presenter and receives the rows back
 * as NoteItemBinder objects through setGroups. The nested Activity puts the contact id and options
 * into the intent, hands the extras to the fragment as arguments, and reports RESULT_OK on back
 * only when the presenter has loaded.
 */
package com.pelrofen.camcard.note.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.note.list.holder.NoteViewHolder;
import com.pelrofen.camcard.note.list.binder.NoteItemBinder;
import com.pelrofen.camcard.note.list.datamodal.NoteItem;
import com.pelrofen.camcard.note.views.NoteVoiceItemView;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.vcard.VCardEntry;
import app.util.AppUtils;

import java.util.ArrayList;

public class NoteListFragment extends Fragment implements NoteListView, NoteItemBinder.NoteListCallback {
    /**
     * Set in onCreateView and cast to NoteListPresenterImpl throughout, so the lifecycle and click
     * methods rely on the view having been created.
     */
    NotePresenter presenter;
    private RecyclerView recyclerView;
    private NoteListAdapter adapter;
    /**
     * Row binders in display order; the adapter reads this field on every call, so replacing it
     * and notifying is enough to show new rows.
     */
    private ArrayList<NoteItemBinder> groups = new ArrayList<>();

    public void setPresenter(NotePresenter presenter) {
        this.presenter = presenter;
    }

    public android.app.Activity getHostActivity() {
        return super.getActivity();
    }

    public void onSetGroupClick() {
        LogAgent.action("CCGroupNotes", "set_group", null);
        NoteListPresenterImpl p = (NoteListPresenterImpl) presenter;
        p.openGroupSelect();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter gets the result first. Only when it does not handle the result does a
        // successful add-note result (request code 1, used by AddNoteDialogClickListener) scroll
        // the list to its first row.
        if (!((NoteListPresenterImpl) presenter).handleActivityResult(requestCode, resultCode, data)) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    // a note was added
                    case 1:
                        recyclerView.scrollToPosition(0);
                        break;
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_note, container, false);
        recyclerView = v.findViewById(R.id.recyclerlist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        v.findViewById(R.id.add_note_panel);
        Button button = v.findViewById(R.id.btn_add_note);
        button.setOnClickListener(new AddNoteClickListener(this));
        // The presenter gets the activity's loader manager and the fragment arguments, which carry
        // the extras set in Activity.start.
        presenter = new NoteListPresenterImpl(this, getActivity(), getActivity().getLoaderManager(), getArguments());
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((NoteListPresenterImpl) presenter).release();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((NoteListPresenterImpl) presenter).start();
        NoteVoiceItemView.stopAllPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((NoteListPresenterImpl) presenter).reload();
    }

    public void setGroups(ArrayList<NoteItemBinder> groups) {
        // Every binder gets this fragment as its callback so that row events reach the fragment.
        for (NoteItemBinder g : groups) g.setCallback(this);
        this.groups = groups;
        // The adapter is created on the first call, which needs recyclerView from onCreateView;
        // later calls only notify it of a full data change.
        if (adapter == null) {
            adapter = new NoteListAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void onNoteItemClicked(NoteItem item, int adapterPosition) {
        ((NoteListPresenterImpl) presenter).showImages(item, adapterPosition);
    }

    private class NoteListAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return groups.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            NoteViewHolder h = (NoteViewHolder) holder;
            groups.get(position).bind(h);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return NoteViewHolder.create(parent, viewType);
        }

        /**
         * The binder's view type is what onCreateViewHolder passes to NoteViewHolder.create, so
         * each row gets the holder kind that its binder reports.
         */
        @Override
        public int getItemViewType(int position) {
            return groups.get(position).getViewType();
        }
    }

    public static void showEditTipDialog(FragmentActivity activity) {
        // Nothing is shown for a missing or finishing activity. OK hands the activity to
        // ErrorDialogOkListener, and cancel has no listener.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AppUtils.showDialogTwoButtons(AppUtils.createAlertBuilderWithMessage(activity
                , R.string.a_dialog_title_error, R.string.cc_cardbase_2_3_note_edit_tip),
                R.string.ok_button, new ErrorDialogOkListener
                (activity), R.string.cancle_button, null);
    }

    public static class Activity extends ActionBarActivity {
        private NoteListFragment fragment = null;

        public static void start(Context context, long contactId) {
            start(context, contactId, null, false, -1);
        }

        /**
         * The extras CONTACT_ID, SHOW_GROUP and TAKE_ADDRESS become the fragment's arguments in
         * onCreate. A result is requested only for a positive request code from a
         * FragmentActivity; the two-argument start passes -1, so it always starts without
         * requesting a result.
         */
        public static void start(Context context, long contactId, VCardEntry.TakeAddrData takeAddr, boolean showGroup, int requestCode) {
            Intent intent = new Intent(context, Activity.class);
            intent.putExtra("CONTACT_ID", contactId);
            intent.putExtra("SHOW_GROUP", showGroup);
            intent.putExtra("TAKE_ADDRESS", takeAddr);
            if (requestCode > 0 && context instanceof FragmentActivity) {
                ((FragmentActivity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }

        @Override
        public void onBackPressed() {
            // RESULT_OK is set only when the fragment exists and its presenter has loaded;
            // otherwise no result is set here.
            if (fragment != null) {
                NoteListPresenterImpl presenter = (NoteListPresenterImpl) fragment.presenter;
                if (presenter.isLoaded())
                    setResult(RESULT_OK);
            }
            super.onBackPressed();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_notelist);
            LogAgent.pageView("CCGroupNotes", null);
            fragment = new NoteListFragment();
            fragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.activity_notelist_layout, fragment, null);
            transaction.commit();
        }
    }

}
