/*
 * Shows the local cards that match a search key in a list, or a default view when there are none.
 * newInstance packs the key and the sort settings into the arguments, and onCreate reads them
 * back. onCreateView builds the list and its adapter, then runs the first search. search fills the
 * adapter's two parallel lists from one query and switches between the list and the default view.
 * search, refreshView and setSelectAll leave the list alone until onCreateView has created the
 * adapter.
 */
package com.pelrofen.camcard.search.newsearch;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.main.fragments.PeopleFragment;
import com.pelrofen.camcard.provider.CardContract;

/**
 * The local card results of the search screens: the cards whose search text holds every word of
 * the key, in the sort order given in the arguments; an empty key shows the default view.
 */
public class SearchCardFragment extends Fragment {

    /**
     * All four are read from the arguments in onCreate; of them, only sortOrder is used by the
     * query, as its sort order.
     */
    private int sortType;
    private int sortSquare;
    private String sortOrder;
    private int scanBackFlag;
    /**
     * Kept so that onCreateView and refreshView can run the same key again.
     */
    private String searchKey;
    private LocalCardAdapter adapter;
    private View defaultView;
    private RecyclerView listView;

    public static SearchCardFragment newInstance(int sortType, String filter, int sortSquare, String sortOrder,
                                                 int scanBackFlag) {
        SearchCardFragment fragment = new SearchCardFragment();
        Bundle args = new Bundle();
        args.putInt("SORT_TYPE", sortType);
        args.putString("SEARCH_KEY", filter);
        args.putInt("SORT_SQU", sortSquare);
        args.putString("SORT_ORDER", sortOrder);
        args.putInt("SCAN_BACK_FLAG", scanBackFlag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the fields keep their Java defaults. With arguments, missing ints fall
        // back to 0, 1 and 1, and missing strings to null.
        if (args != null) {
            sortType = args.getInt("SORT_TYPE", 0);
            searchKey = args.getString("SEARCH_KEY");
            sortSquare = args.getInt("SORT_SQU", 1);
            sortOrder = args.getString("SORT_ORDER");
            scanBackFlag = args.getInt("SCAN_BACK_FLAG", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search_card, container, false);
        listView = (RecyclerView) root.findViewById(R.id.search_card_list);
        defaultView = root.findViewById(R.id.search_card_default);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new LocalCardAdapter(getActivity());
        adapter.listener = new LocalCardItemListener(this);
        // The adapter and its listener are set before search runs, because search returns early
        // while adapter is null.
        listView.setAdapter(adapter);
        search(searchKey);
        return root;
    }

    /** Finds the local cards whose search text holds every word of key. */
    public void search(String key) {
        // The key is stored before the null check, so a search called before the view exists still
        // runs when onCreateView calls search(searchKey).
        searchKey = key;
        if (adapter == null) {
            return;
        }
        // Both lists are cleared together and stay parallel: each sync_cid sits at the same index
        // as its _id.
        adapter.contactIds.clear();
        adapter.syncCids.clear();
        // A null, empty or blank key, such as three spaces, skips the query, so the lists stay
        // empty and the default view is shown.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(key.trim())) {
            Cursor cursor = getActivity().getContentResolver().query(CardContract.CardSearchColumns.CONTENT_URI,
                    new String[]{"_id", "sync_cid"}, PeopleFragment.buildSearchWhere(key), null, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column 0 is _id and column 1 is sync_cid, in the order of the projection.
                    adapter.contactIds.add(cursor.getLong(0));
                    adapter.syncCids.add(cursor.getString(1));
                }
                cursor.close();
            }
        }
        adapter.notifyDataSetChanged();
        showDefaultView(adapter.contactIds.isEmpty());
    }

    /** Runs the last search again. */
    public void refreshView() {
        search(searchKey);
    }

    /** Checks every result, or none. */
    public void setSelectAll(boolean selectAll) {
        if (adapter == null) {
            return;
        }
        // Select mode is turned on even when selectAll is false, which leaves it on with nothing
        // checked.
        adapter.selectMode = true;
        adapter.checkedIds.clear();
        if (selectAll) {
            adapter.checkedIds.addAll(adapter.contactIds);
        }
        adapter.notifyDataSetChanged();
    }

    public void showDefaultView(boolean show) {
        // defaultView and listView are set together in onCreateView, so before that call this does
        // nothing.
        if (defaultView != null) {
            defaultView.setVisibility(show ? View.VISIBLE : View.GONE);
            listView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
