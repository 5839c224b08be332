/*
 * Shows the cards synced to Salesforce in two panels, a normal paged list and a search result
 * list, and switches between them by the searching flag. Each panel has its own RecyclerView,
 * SyncedCardAdapter, card list, page counter and paging flags. Loads run on the background
 * executor in SyncedCardLoadTask or SearchLoadTask with 20 cards per page. The fragment is
 * registered on EventBus from onCreate to onDestroy, and it reloads the first page of the active
 * panel when a SyncedCardPlaceholder event arrives, as DeleteCardResultTask posts after a delete.
 */
package com.pelrofen.camcard.cloudsync;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.util.PermissionRequester;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cloudsync.adapter.SyncedCardAdapter;
import com.pelrofen.camcard.cloudsync.entity.SyncedCardData;
import com.pelrofen.camcard.cloudsync.entity.SyncedCardPlaceholder;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.util.executor.AppExecutors;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThirdPartySyncedCardFragment extends Fragment implements
        View.OnClickListener {
    RecyclerView normalList;
    RecyclerView searchList;
    SyncedCardAdapter normalAdapter;
    SyncedCardAdapter searchAdapter;
    private View searchPanel;
    private View normalPanel;
    View normalEmptyView;
    View searchEmptyView;
    private EditText searchEditText;

    /**
     * Set to "salesforce" in onCreate and passed to every load and search.
     */
    String syncSource;
    String searchKeyword;
    /**
     * Page index for the normal list; onCreateView's first load starts from it, and it is 0 on a
     * new fragment.
     */
    int normalPage = 0;

    int searchPage = 0;

    List<SyncedCardData> normalCards = new ArrayList<>();
    List<SyncedCardData> searchCards = new ArrayList<>();

    /**
     * Selects which panel is visible and which list handleDbChange reloads.
     */
    boolean searching = false;

    /**
     * These paging flags are not read or written in this class itself; the tasks and listeners
     * given this fragment can reach them as package fields.
     */
    boolean normalLoadDone = false;
    boolean searchLoadDone = false;

    boolean normalHasMore = false;
    boolean searchHasMore = false;


    /**
     * Runs on the main thread; the active panel restarts from page 0 with its current keyword and
     * the same page size of 20.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void handleDbChange(SyncedCardPlaceholder event) {
           // Skips reloading when Util.isActivityFinished holds for the host activity.
           if (!Util.isActivityFinished(getActivity())) {
            if (searching) {
                searchCards(0, 20, searchKeyword, syncSource);
            } else {
                loadCards(0, 20, syncSource);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        this.syncSource = "salesforce";
        // Paired with unregister in onDestroy; without that pairing EventBus would keep a
        // reference to the destroyed fragment and keep delivering events to it.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so no container supplies layout params for the root view.
        View view = inflater.inflate(R.layout.fragment_third_party_synced_card, null);
        normalPanel = view.findViewById(R.id.normal_panel);
        searchPanel = view.findViewById(R.id.search_panel);

        normalList = (RecyclerView) view.findViewById(R.id.rv_normal_list);
        searchList = (RecyclerView) view.findViewById(R.id.rv_search_list);
        normalEmptyView = view.findViewById(R.id.normal_empty_layout);
        searchEmptyView = view.findViewById(R.id.search_empty_layout);

        searchEditText = (EditText) view.findViewById(R.id.search_card_et);

        // Applied before the lists are set up, so a recreated view shows the panel that matches
        // the retained searching flag.
        showSearchPanel(searching);

        normalList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        searchList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        normalAdapter = new SyncedCardAdapter(normalList.getContext());
        // Each adapter is given the matching list field, normalCards or searchCards.
        normalAdapter.setCards(normalCards);
        normalList.setAdapter(normalAdapter);

        searchAdapter = new SyncedCardAdapter(searchList.getContext());
        searchAdapter.setCards(searchCards);
        searchList.setAdapter(searchAdapter);

        normalList.addOnScrollListener(new ScrollLoadMoreListener(this));

        searchList.addOnScrollListener(new SearchScrollListener(this));

        normalAdapter.setOnCardClickListener(new FragmentCardClickListener(this));
        searchAdapter.setOnCardClickListener(new FragmentSearchCardClickListener(this));

        view.setOnClickListener(this);

        PermissionRequester.setupInput((Context) getActivity(), searchEditText);

        searchEditText.addTextChangedListener(new SearchTextWatcher(this));

        searchEditText.setOnEditorActionListener(new SearchSubmitListener(this));

        searchEditText.setOnFocusChangeListener(new SearchFocusListener(this));

        // The first normal load uses normalPage, so a fragment that already paged forward does not
        // reload from 0 here.
        loadCards(normalPage, 20, syncSource);

        return view;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.d("ThirdPartySyncedCardFragment", "PageView-PageStart-ThirdPartySyncedCardFragment");
        LogAgent.pageView("CCSalesforceSyncedCards", null);
    }

    /**
     * The views are null before onCreateView, so each one is touched only if set; isEmpty true
     * shows the empty layout and hides the list.
     */
    void showNormalEmpty(boolean isEmpty) {
        if (isEmpty) {
            if (normalEmptyView != null) {
                normalEmptyView.setVisibility(View.VISIBLE);
            }
            if (normalList != null) {
                normalList.setVisibility(View.GONE);
            }
        } else {
            if (normalEmptyView != null) {
                normalEmptyView.setVisibility(View.GONE);
            }
            if (normalList != null) {
                normalList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The same toggle as showNormalEmpty, for the search panel's views.
     */
    void showSearchEmpty(boolean isEmpty) {
        if (isEmpty) {
            if (searchEmptyView != null) {
                searchEmptyView.setVisibility(View.VISIBLE);
            }
            if (searchList != null) {
                searchList.setVisibility(View.GONE);
            }
        } else {
            if (searchEmptyView != null) {
                searchEmptyView.setVisibility(View.GONE);
            }
            if (searchList != null) {
                searchList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 切换area的面板
     * @param searching
     */
    private void showSearchPanel(boolean searching) {
        // Does nothing until onCreateView has found both panels.
        if(searchPanel == null || normalPanel == null ) {
            return;
        }
        if(searching) {
            searchPanel.setVisibility(View.VISIBLE);
            normalPanel.setVisibility(View.GONE);
        } else {
            searchPanel.setVisibility(View.GONE);
            normalPanel.setVisibility(View.VISIBLE);
        }
    }

    void openCardDetail(SyncedCardData data) {
        // getActivity() is null while the fragment is detached, so a click then does nothing.
        if(data != null && getActivity() != null) {
            LogAgent.action("CCSalesforceSyncedCards", "click_card_detail", null);
            SalesForceCardDetailActivity.launch(getActivity(),data.getExportId(), data.getObject());
        }
    }

    /**
     * Runs the page load on the background executor; callers in this class pass 20 as pageSize.
     */
    final void loadCards(int page, int pageSize, String syncSource) {
        AppExecutors.getInstance().getBackgroundExecutor()
                .execute(new SyncedCardLoadTask(this, syncSource, page, pageSize));
    }

    /**
     * The same as loadCards, but with a name filter, through SearchLoadTask.
     */
    final void searchCards(int page, int pageSize, String name, String syncSource) {
        AppExecutors.getInstance().getBackgroundExecutor()
                .execute(new SearchLoadTask(this, syncSource, page, pageSize, name));
    }

    // an empty keyword leaves search mode, a non-empty one starts a search
    void onSearchKeywordChanged(String keyword, boolean submit) {
        searchKeyword = keyword;
        // TextUtils.isEmpty only tests for null or zero length, so a keyword made of spaces still
        // starts a search.
        if (!TextUtils.isEmpty(keyword)) {
            searching = true;
            searchCards(0, 20, keyword, syncSource);
        } else {
            // Leaving search keeps searchCards as they were; they stay in the hidden search panel.
            searching = false;
        }
        showSearchPanel(searching);
    }
}
