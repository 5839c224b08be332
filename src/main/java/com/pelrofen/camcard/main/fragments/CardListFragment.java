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

/**
 * The cards whose cloud ids the intent lists (EXTRA_CARD_VCF_ID_LIST), in the user's sort order
 * with its index bar. A tap opens the card.
 */
public class CardListFragment extends Fragment {

    static final String[] COLUMNS = {"_id", "sort_time", "sort_name_pinyin", "recognize_state",
            "sort_comapny_pinyin", "sync_state", "sync_cid", "cloud_task_display", "last_modified_time",
            "ecardid", "cardtype", "sort_family_name_pinyin", "sort_given_name_pinyin"};

    /** The index bar's letters, worked out by CardListLoader on each load. */
    CharSequence alphabet;
    int sortType = 1;
    int sortOrder = 1;
    String[] vcfIds;
    CardListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_list_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_card_list);
        listView.setEmptyView(view.findViewById(R.id.tv_card_list_empty));
        adapter = new CardListAdapter(getActivity(), R.layout.people_list_item, null, new String[]{"_id"},
                new int[]{R.id.nameText}, new Handler(), IndexAdapter.IndexMode.Normal, new CardListIndexProvider(this));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new CardListItemClickListener(this));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        vcfIds = getActivity().getIntent().getStringArrayExtra("EXTRA_CARD_VCF_ID_LIST");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sortType = prefs.getInt("setting_sort_type", 1);
        sortOrder = sortType == 1 ? 1 : 0;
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
            for (int i = 0; i < ids.length; i++) {
                selection.append(i == 0 ? "?" : ",?");
            }
            selection.append(")");
            return new CardListLoader(this, owner.getActivity(), CardContract.CardDataAllColumns.CONTENT_URI,
                    COLUMNS, ids.length > 0 ? selection.toString() : "0", ids.length > 0 ? ids : null,
                    PeopleFragment.getSortOrder(owner.getActivity(), owner.sortType));
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            owner.adapter.swapCursor(cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            owner.adapter.swapCursor(null);
        }
    }

    /** Hosts the list; the title names how many cards it shows. */
    public static class Activity extends ActionBarActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.card_list_activity);
            String[] ids = getIntent().getStringArrayExtra("EXTRA_CARD_VCF_ID_LIST");
            if (ids != null) {
                setTitle(getString(R.string.cc_main_card_list_title, ids.length));
            }
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_card_list, new CardListFragment(), "CardListFragment").commit();
            }
        }
    }
}
