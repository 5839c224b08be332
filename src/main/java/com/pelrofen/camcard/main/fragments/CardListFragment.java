/*
 * Lists a fixed set of cards, picked by ids from the hosting activity's intent, in a ListView fed
 * by a cursor loader. onCreateView builds the list and an adapter with no cursor.
 * onActivityCreated, which runs after it, then reads the ids and the saved sort type and starts
 * loader 0. Its callbacks turn both id arrays into one SQL selection, hand the cursor to the
 * adapter and set the title from the row count. The nested Activity hosts the fragment.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.provider.CardContract;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The cards whose cloud ids (EXTRA_CARD_VCF_ID_LIST) or card ids (EXTRA_CARD_ID_LIST) the intent
 * lists, in the user's sort order with its index bar. A tap opens the card.
 */
public class CardListFragment extends Fragment {

    /**
     * Projection handed to CardListLoader for every load of this list.
     */
    static final String[] COLUMNS = {"_id", "sort_time", "sort_name_pinyin", "recognize_state",
            "sort_comapny_pinyin", "sync_state", "sync_cid", "cloud_task_display", "last_modified_time",
            "ecardid", "cardtype", "sort_family_name_pinyin", "sort_given_name_pinyin"};

    /** The index bar's letters, worked out by CardListLoader on each load. */
    CharSequence alphabet;
    /**
     * Both sort fields hold these defaults only until onActivityCreated reads the saved setting.
     */
    int sortType = 1;
    int sortOrder = 1;
    String[] vcfIds;
    long[] cardIds;
    CardListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_list_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_card_list);
        listView.setEmptyView(view.findViewById(R.id.tv_card_list_empty));
        // The adapter starts with a null cursor and shows rows only once onLoadFinished swaps in
        // the loaded one.
        adapter = new CardListAdapter(getActivity(), R.layout.people_list_item, null, new String[]{"_id"},
                new int[]{R.id.nameText}, new Handler(), IndexAdapter.IndexMode.Normal, new CardListIndexProvider(this));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new CardListItemClickListener(this));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Either extra may be absent and come back null; onCreateLoader treats a null array as
        // empty.
        vcfIds = getActivity().getIntent().getStringArrayExtra("EXTRA_CARD_VCF_ID_LIST");
        cardIds = getActivity().getIntent().getLongArrayExtra("EXTRA_CARD_ID_LIST");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sortType = prefs.getInt("setting_sort_type", 1);
        // Time sort (type 1) uses order 1 and every other type uses 0, so company sort (2) gets
        // order 0.
        sortOrder = sortType == 1 ? 1 : 0;
        // The adapter keeps its own copies of the sort fields, so they must be set before the
        // loader delivers rows.
        adapter.sortType = sortType;
        adapter.sortOrder = sortOrder;
        LoaderManager.getInstance(this).initLoader(0, null, new CardListCallbacks(this));
    }

    /** Loads the listed cards; none are asked for when the intent names none. */
    class CardListCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        final CardListFragment owner;

        CardListCallbacks(CardListFragment owner) {
            this.owner = owner;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String[] ids = owner.vcfIds != null ? owner.vcfIds : new String[0];
            StringBuilder selection = new StringBuilder("sync_cid IN (");
            // One placeholder per cloud id, so {"a","b"} gives "sync_cid IN (?,?)".
            for (int i = 0; i < ids.length; i++) {
                selection.append(i == 0 ? "?" : ",?");
            }
            selection.append(")");
            long[] cardIds = owner.cardIds != null ? owner.cardIds : new long[0];
            ArrayList<String> params = new ArrayList<>(Arrays.asList(ids));
            for (int i = 0; i < cardIds.length; i++) {
                // The closing parenthesis is added only after the last card id. For cloud ids
                // {"a","b"} and card ids {7,9}, the selection becomes "sync_cid IN (?,?) OR _id IN
                // (?,?)" with arguments a, b, 7, 9.
                selection.append(i == 0 ? " OR _id IN (?" : ",?").append(i == cardIds.length - 1 ? ")" : "");
                params.add(String.valueOf(cardIds[i]));
            }
            // With no ids at all, the selection "0" matches no row and the arguments are null, so
            // the empty view shows.
            return new CardListLoader(this, owner.getActivity(), CardContract.CardDataAllColumns.CONTENT_URI,
                    COLUMNS, params.size() > 0 ? selection.toString() : "0", params.size() > 0 ? params.toArray(new String[0]) : null,
                    PeopleFragment.getSortOrder(owner.getActivity(), owner.sortType));
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            owner.adapter.swapCursor(cursor);
            // The activity is null once the fragment is detached, so the title is set only while
            // the fragment is attached and a cursor came back.
            if (cursor != null && owner.getActivity() != null) {
                owner.getActivity().setTitle(owner.getString(R.string.cc_main_card_list_title, cursor.getCount()));
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's cursor when the loader resets, so the list keeps no reference to
            // data that is being released.
            owner.adapter.swapCursor(null);
        }
    }

    /** Hosts the list; the list's load titles it with how many cards it shows. */
    public static class Activity extends ActionBarActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.card_list_activity);
            // The fragment is added only on first creation; after recreation the fragment manager
            // restores the existing one, so a second copy is never stacked.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_card_list, new CardListFragment(), "CardListFragment").commit();
            }
        }
    }
}
