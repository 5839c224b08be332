/*
 * Shows search results as an indexed card list inside AllSearchContentActivity, or an empty-state
 * panel when nothing matches. initViews reads sort and mode settings from the arguments. It then
 * builds a CardHolderIndexAdapter with no cursor and a DatabasePresenter given this fragment as
 * its SearchResultView. Result cursors arrive through setSortTitle, which swaps them into the
 * adapter. Reloads start from the initial argument key, from setSearchKey, or from EventBus
 * notices of card-table changes. The fragment registers for those in onCreate and unregisters in
 * onDestroy.
 */
package com.pelrofen.camcard.search;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.main.fragments.CardHolderIndexAdapter;
import com.pelrofen.camcard.main.fragments.IndexAdapter;
import com.pelrofen.camcard.search.database.DatabasePresenter;
import com.pelrofen.camcard.search.view.SearchResultView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchContentFragment extends Fragment implements SearchResultView, View.OnClickListener {

    /**
     * Read from CONTENT_TYPE with default 0, unlike the activity's default of 1; passed to
     * showEmptyState when a result is empty.
     */
    private int contentType;
    /**
     * Current filter key: set from SEARCH_KEY, replaced by setSearchKey, returned by getFilterKey.
     */
    private String searchKey;

    private View emptyView;
    private LinearLayout emptyContainer;
    private TextView emptyText;
    private ImageView emptyImage;

    private ListView listView;

    /**
     * show 列表中的数据
     **/
    private CardHolderIndexAdapter indexAdapter;
    /**
     * Sort mode from SORT_TYPE (default 0); FragmentItemClickListener also sends it to the card
     * viewer.
     */
    int sortType;
    /**
     * From SORT_SQU, but initViews overrides it for sort types 0, 1 and 2.
     */
    private int sortDirection;

    /**
     * Section letters computed from the latest result cursor.
     */
    CharSequence indexSections;



    private View header = null;
    private TextView headerNum = null;

    private String sortOrder;
    private boolean createLoadMore;

    DatabasePresenter presenter;

    /**
     * Must be set before the view is created, since initViews then decides whether to add the
     * count header.
     */
    private boolean fromSingleSearch = false;

    public void setFromSingleSearch(boolean isSingle) {
        fromSingleSearch = isSingle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search_content, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getActivity() != null) {
            if(getActivity() instanceof SearchResultView) {
                String filter = ((SearchResultView) getActivity()).getFilterKey();
            }
        }
    }


    /**
     * Must run after setArguments, since every setting comes from the bundle; without arguments
     * the field defaults stay, e.g. sortType 0.
     */
    void initViews(View root) {
        emptyView = root.findViewById(R.id.ll_empty);
        emptyText = (TextView) emptyView.findViewById(R.id.tv_empty);
        emptyContainer = (LinearLayout) emptyView.findViewById(R.id.empty_container);
        emptyImage = (ImageView) emptyView.findViewById(R.id.empty_type_image);


        listView = (ListView) root.findViewById(R.id.lv_people);
        listView.setOnTouchListener(touchListener);
        Bundle args = getArguments();
        if (args != null) {
            contentType = args.getInt("CONTENT_TYPE", 0);
            searchKey = args.getString("SEARCH_KEY");
            sortType = args.getInt("SORT_TYPE", 0);
            sortDirection = args.getInt("SORT_SQU", 1);
            sortOrder = args.getString("SORT_ORDER");
            createLoadMore = args.getBoolean("CREATE_LOADMORE", false);
            int fieldLimit = args.getInt("SEARCH_FIELD_LIMIT", 0);
        }

        listView.setVisibility(View.VISIBLE);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener(new FragmentItemClickListener(this));

        // The header is added before setAdapter; ListView on older platform versions throws if a
        // header is added after the adapter.
        if(fromSingleSearch) {
            header = LayoutInflater.from(getContext())
                .inflate(R.layout.single_search_card_header, listView, false);
            headerNum = header.findViewById(R.id.single_search_card_header_num);
            listView.addHeaderView(header);
        }
        final IndexAdapter.IndexMode indexMode;
        // CREATE_LOADMORE true selects Search index mode; startSearchActivity passes false, giving
        // Normal.
        if (this.createLoadMore) {
            indexMode = IndexAdapter.IndexMode.Search;
        } else {
            indexMode = IndexAdapter.IndexMode.Normal;
        }
        // Starts with a null cursor; rows appear only when setSortTitle swaps one in.
        this.indexAdapter = new CardHolderIndexAdapter(getActivity(), R.layout.people_list_item,
                null, new String[]{BaseColumns._ID},
                new int[]{R.id.nameText},
                new Handler(),
                indexMode,
                new SearchTitleProvider(this));
        // Sort types 0 and 2 force direction 0 and type 1 forces 1; any other type keeps SORT_SQU,
        // default 1.
        switch (sortType) {
            case 0:
                sortDirection = 0;
                break;
            case 1:
                sortDirection = 1;
                break;
            case 2:
                sortDirection = 0;
                break;
        }
        indexAdapter.setSortMode(sortType, sortDirection);
        listView.setAdapter(indexAdapter);
        listView.setFastScrollEnabled(true);

        presenter = new DatabasePresenter(this, getActivity());
        // With no initial key nothing loads until setSearchKey or a database change triggers
        // reload.
        if(!TextUtils.isEmpty(searchKey)) {
            presenter.reload();
        }
    }

    /**
     * Both callers pass a content type here; only value 1 switches to the card empty panel, and
     * other values leave the views unchanged.
     */
    public void showEmptyState(int sortType) {
        if (sortType == 1) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.cc_base_2_1_search_empty_card);
            emptyImage.setImageResource(R.drawable.icon_card_120);

            if(header != null) {
                header.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Delivered on the main thread by EventBus; reloads only for the card table URI, and only
     * while the fragment is not detached and its activity is not finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDBChange(Uri uri) {
        if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
            if (uri.equals(CardContract.CardTable.CONTENT_URI)) {
                if(presenter != null) {
                    presenter.reload();
                }
            }
        }
    }

    /**
     * Takes ownership of data. A null or empty cursor is closed and the empty state shown.
     * Otherwise it replaces the adapter's cursor and closes the old one, which swapCursor returns
     * still open.
     */
    @Override
    public void setSortTitle(Cursor data, CharSequence searchKey) {
        int listCount = (data == null) ? 0 : data.getCount();

        if(listCount == 0) {
            if(data != null) {
                data.close();
            }
            this.showEmptyState(contentType);
            return;
        }

        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        if(header != null) {
            header.setVisibility(View.VISIBLE);
        }
        if(headerNum != null) {
            headerNum.setText(getString(R.string.cc_base_5_6_card_total_num, String.valueOf(listCount)));
        }

        // Fast scroll is limited to long lists: 41 rows enable it, 40 or fewer disable it.
        if(data != null && listCount > 40) {
            listView.setFastScrollEnabled(true);
        } else {
            listView.setFastScrollEnabled(false);
        }

        // Computed from the new cursor before the swap, with the same sort settings the adapter
        // was given.
        indexSections = IndexAdapter.filterAlphabet(data, sortType, sortDirection);

        indexAdapter.setShowSearchTag(true);
        // Highlights the fragment's own searchKey field, not the searchKey parameter.
        indexAdapter.setSearchText(this.searchKey);
        Cursor oldCursored = indexAdapter.swapCursor(data);
        if(oldCursored != null) {
            oldCursored.close();
        }
        // Cached item ids belong to the previous cursor and are cleared after the swap.
        indexAdapter.clearItemIdCache();
    }
    
    /**
     * Initialized with the instance, so it exists before initViews attaches it to the list.
     */
    private View.OnTouchListener touchListener = new FragmentTouchListener(this);

    @Override
    public boolean isExtendedMode() {
        return true;
    }

    @Override
    public String getFilterKey() {
        return searchKey;
    }

    @Override
    public String getSelection() {
        return sortOrder;
    }

    @Override
    public CharSequence getSortTitle(Cursor data) {
        return null;
    }

    @Override
    public long getGroupId() {
        // Passed as viewcard.categoryId when a result is opened.
        return -1;
    }

    /**
     * Replaces the key and reloads at once; presenter must exist, i.e. initViews must have run.
     * SearchHandler calls this after its debounce delay.
     */
    public void setSearchKey(String searchKey2) {
        this.searchKey = searchKey2;
        presenter.reload();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BcrApplication) getActivity().getApplicationContext()).getCurrentAccount().getUid();
        Util.d("SearchContentFragment", "xxx onCreateView");
        // Paired with unregister in onDestroy so EventBus holds no reference once the fragment is
        // destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
