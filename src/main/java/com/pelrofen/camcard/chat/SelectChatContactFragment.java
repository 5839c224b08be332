/*
 * Lets the user pick several contacts from an indexed card list and hands them back to the caller
 * as a JSON array. The nested Activity hosts the fragment and forwards its intent extras as
 * arguments. Checking a list row calls onActionItemChecked, which queries the card, friend and
 * contact-data providers, builds a CardInfo and appends it to selectedCards. The horizontal
 * RecyclerView draws that same list, and tapping an entry there unchecks it. selectedCards, the OK
 * button label and the selected strip are kept in step by updateOkButton and notifyDataSetChanged
 * after each change. Typed search text is stored in searchText and the contact loader is
 * restarted, while an overlay covers the list when search is open with an empty query.
 */
package com.pelrofen.camcard.chat;


import com.pelrofen.util.PermissionRequester;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.data.SimpleCardInfo;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.entity.NameEntity;
import com.pelrofen.camcard.main.fragments.IndexAdapter;
import com.pelrofen.camcard.main.views.ActionModeListView;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.view.RoundRectImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class SelectChatContactFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ActionModeListView.ItemCheckCallback, SearchView.OnQueryTextListener {

    View emptyView;

    /**
     * 名片的信息，头像和名字，cardId
     */
    class CardInfo extends SimpleCardInfo {

        /**
         * Starts at -1, but both constructors overwrite it with the given card id.
         */
        private long mCardId = -1;
        private String mAvatar;

        public CardInfo(long cardId) {
            super(null);
            mCardId = cardId;
        }

        public CardInfo(String pId, ArrayList<String> pEmailList, ArrayList<String> pPhoneList, String pVcardPath, String pName, String pTitle, String pCompany, long cardId,
                        String avatar) {
            super(pId, pEmailList, pPhoneList, pVcardPath, pName, pTitle, pCompany);
            mCardId = cardId;
            mAvatar = avatar;
        }

        public long getCardId() {
            return mCardId;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof CardInfo) {
                CardInfo cardInfo = (CardInfo) o;
                return mCardId == cardInfo.getCardId();
            }
            return false;
        }

        public String getAvatar() {
            return mAvatar;
        }
    }

    /**
     * Holds the current query text. It is null when search is closed, and onQueryTextChange sets
     * it before restarting the loader.
     */
    String searchText = null;
    /**
     * Passed to the adapter along with sortSection. Under getSortOrder, 0 means name pinyin
     * ascending, then newest first.
     */
    int sortMode = 0;
    private int sortSection = 0;

    /**
     * Cards in the order they were checked. SelectedCardAdapter keeps this same list object, so
     * changes here show up there after notifyDataSetChanged.
     */
    ArrayList<CardInfo> selectedCards = new ArrayList<CardInfo>();

    ActionModeListView listView = null;
    private RecyclerView selectedRecyclerView = null;

    private Button okButton = null;

    private SearchView searchView = null;
    private View searchOverlay = null;
    ContactAdapter contactAdapter = null;
    private SelectedCardAdapter selectedAdapter = null;
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = null;

    // 已经选择的名片
    ArrayList<String> preselectedCards = new ArrayList<String>();

    /**
     * Filled in onCreate from the EXTRA_SELECTED_CARDS_UID argument when present, otherwise left
     * empty.
     */
    ArrayList<String> preselectedUids = new ArrayList<String>();
    /**
     * Maps sync_cid to user_id for friend rows of type 0. It is built once in onCreate.
     */
    HashMap<String, String> syncIdToUserId = new HashMap<String, String>();

    AvatarLoader imageLoader = null;

    CharSequence title = null;

    // 这些列表项不能被选择
    ArrayList<Integer> disabledPositions = new ArrayList<Integer>();

    /**
     * 已选名片的头像和名字，点击后取消选择
     */
    private class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RoundRectImageView avatarView;
        public TextView nameView;

        public CardViewHolder(View itemView) {
            super(itemView);
            avatarView = (RoundRectImageView) itemView.findViewById(R.id.img_select_contact_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_select_contact_name);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The adapter shares selectedCards, so the holder's adapter position is also the index
            // into that list.
            int position = getAdapterPosition();
            CardInfo cardInfo = selectedCards.get(position);
            // Returns -1 when the card's row is not in the current cursor, for example when a
            // search has filtered it out. In that case only the selected list is updated.
            int listPos = contactAdapter.findPositionById(cardInfo.getCardId());
            if (listPos >= 0) {
                listView.setItemChecked(listPos, false);
            }
            // Removal matches by card id through CardInfo.equals, so it does nothing if the card
            // is already gone.
            selectedCards.remove(cardInfo);
            updateOkButton(selectedCards.size());
            selectedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 已选的名片
     */
    class SelectedCardAdapter extends RecyclerView.Adapter {

        private ArrayList<CardInfo> cards = new ArrayList<>();

        LayoutInflater inflater;

        public SelectedCardAdapter(ArrayList<CardInfo> selectedCards) {
            inflater = getActivity().getLayoutInflater();
            cards = selectedCards;
        }

        @Override
        public int getItemCount() {
            // Guards against a null list, though the constructor always assigns the shared
            // selectedCards.
            return cards == null ? 0 : cards.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CardViewHolder cardViewHolder = (CardViewHolder) holder;
            CardInfo cardInfo = cards.get(position);
            // Cards without an avatar value get a text avatar drawn from the name's index key and
            // the name itself.
            if (TextUtils.isEmpty(cardInfo.getAvatar())) {
                cardViewHolder.avatarView.setTextAvatar(ChatMediaUtils.getNameIndexKey(cardInfo.name), cardInfo.name);
            } else {
                imageLoader.displayAvatar(cardInfo.getAvatar(), cardViewHolder.avatarView, new CardAvatarLoadCallback(this, cardInfo));
            }
            cardViewHolder.nameView.setText(cardInfo.name);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.select_chat_contact_item, parent, false);
            return new CardViewHolder(view);
        }
    }

    /**
     * The first call creates loader 101 with new callbacks. Later calls restart it, so the list is
     * queried again with the current fragment state, such as a new searchText.
     */
    private void restartContactLoader() {
        if (loaderCallbacks == null) {
            loaderCallbacks = new SelectChatContactLoaderCallbacks(SelectChatContactFragment.this);
            LoaderManager.getInstance(this).initLoader(101, null, loaderCallbacks);
        } else {
            LoaderManager.getInstance(this).restartLoader(101, null, loaderCallbacks);
        }
    }

    public void showSearchOverlay() {
        // Expanding an open search view runs its search click listener again, which calls this.
        if (searchView.isIconified()) {
            searchView.setIconified(false);
        }
        searchOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Hosts the fragment in R.id.content. Back and the home button close an open search first
     * instead of leaving the screen.
     */
    public static class Activity extends ActionBarActivity {
        private SelectChatContactFragment fragment = null;

        @Override
        public void onBackPressed() {
            boolean exit = true;
            if (fragment.isSearchActive()) {
                fragment.closeSearch();
                exit = false;
            }

            if (exit) {
                super.onBackPressed();
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.empty_content);
            fragment = new SelectChatContactFragment();
            // Passing the intent extras as arguments is what lets onCreate read the
            // preselected-card keys.
            fragment.setArguments(getIntent().getExtras());

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content, fragment, null);
            ft.commit();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == android.R.id.home && fragment.isSearchActive()) {
                fragment.closeSearch();
                return true;
            }

            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Runs after onCreateView, so listView and selectedRecyclerView already exist when the
     * adapters are attached. The contact adapter starts with a null cursor.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        imageLoader = AvatarLoader.getInstance(new Handler());

        contactAdapter = new ContactAdapter(getActivity(), R.layout.main_people_list_item, null, new String[]
                { "_id" }, new int[]
                { R.id.nameText }, new Handler(),
                IndexAdapter.IndexMode.Normal, new SectionTitleProvider(SelectChatContactFragment.this));

        // The adapter needs the sort mode before it is attached so that its index sections match
        // the ordering.
        contactAdapter.setSortMode(sortMode, sortSection);
        listView.setAdapter(contactAdapter);

        selectedAdapter = new SelectedCardAdapter(selectedCards);
        selectedRecyclerView.setAdapter(selectedAdapter);

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Only the OK button is handled. Each selected card is turned into a JSON object, and a card
     * whose conversion throws is skipped while the rest are still returned.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_select_chat_contact_ok) {
            getActivity();
            LogAgent2.logAction(5814);
            Intent data = new Intent();
            ArrayList<CardInfo> selectedCards = this.selectedCards;

            JSONArray jsonArray = new JSONArray();
            for (CardInfo card : selectedCards) {
                try {
                    jsonArray.put(card.toJSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The result carries the whole array as one string under EXTRA_SELECTED_CARDS. The
            // incoming argument under the same key is instead read as a serialized list.
            String selectedString = jsonArray.toString();
            data.putExtra("EXTRA_SELECTED_CARDS", selectedString);

            // Returns RESULT_OK with the selection and closes the host activity.
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Either key may be absent, and the matching field then keeps its empty default list.
        Bundle extras = getArguments();
        if (extras != null) {
            if (extras.containsKey("EXTRA_SELECTED_CARDS")) {
                preselectedCards = (ArrayList) extras.getSerializable("EXTRA_SELECTED_CARDS");
            }
            if (extras.containsKey("EXTRA_SELECTED_CARDS_UID")) {
                preselectedUids = (ArrayList) extras.getSerializable("EXTRA_SELECTED_CARDS_UID");
            }
        }

        // Reads every friend of type 0 that has a sync_cid. If two rows share a sync_cid, the
        // later row's user_id overwrites the earlier one in the map.
        Cursor syncIds = getActivity().getContentResolver().query(CardContract.Friend.CONTENT_URI,
                new String[]
                        { "user_id", "sync_cid" }, "sync_cid IS NOT NULL AND type=0", null, null);

        if (syncIds != null) {
            String uid;
            String syncId;
            while (syncIds.moveToNext()) {
                uid = syncIds.getString(0);
                syncId = syncIds.getString(1);
                syncIdToUserId.put(syncId, uid);
            }
            syncIds.close();
            syncIds = null;
        }

        getActivity();
        LogAgent2.logAction(5813);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // If the menu item has no action view, a new SearchView is created and installed so the
        // later setup always has a view to work with.
        inflater.inflate(R.menu.select_group_search, menu);
        MenuItem item = menu.findItem(R.id.menu_item_search_cards);
        searchView = (SearchView) item.getActionView();
        if (searchView == null) {
            searchView = new SearchView(getActivity());
            item.setActionView(searchView);
        }

        if (searchView != null) {
            searchView.setOnQueryTextListener((SearchView.OnQueryTextListener) this);

            // Starts collapsed. The max width equal to the display width lets the expanded view
            // stretch across the bar.
            searchView.setIconified(true);
            searchView.setQueryHint(getString(R.string.search_contacts));
            searchView.setMaxWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());

            // Collapsing and expanding are routed through helper listener objects that hold this
            // fragment.
            searchView.setOnCloseListener(new SelectContactSearchCloseListener(this));
            searchView.setOnSearchClickListener(new SelectContactClickListener(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The OK button stays disabled until updateOkButton sees at least one checked card.
        View root = inflater.inflate(R.layout.select_chat_contact, container, false);
        okButton = (Button) root.findViewById(R.id.btn_select_chat_contact_ok);
        okButton.setOnClickListener(this);
        okButton.setEnabled(false);

        listView = (ActionModeListView) root.findViewById(R.id.listview_select_chat_contact);

        emptyView = (ImageView) root.findViewById(R.id.img_listview_emptyview);

        // Multiple-choice mode keeps several rows checked at once. Check changes reach this
        // fragment through setActionModeCallback(this).
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setScrollingCacheEnabled(true);
        listView.setScrollbarFadingEnabled(false);
        listView.setFastScrollEnabled(true);

        listView.setActionModeCallback(this);
        listView.setOnItemClickListener(this);

        // 已选名片列表
        selectedRecyclerView = (RecyclerView) root.findViewById(R.id.recyclerview_selected_cards);
        selectedRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The selected cards appear as a horizontal strip above or beside the list.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecyclerView.setLayoutManager(layoutManager);

        searchOverlay = root.findViewById(R.id.rl_search_overlay);
        // Clicks on the search overlay are handled by a helper listener that holds this fragment.
        searchOverlay.setOnClickListener(new SelectChatSearchClickListener(SelectChatContactFragment.this));

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the adapter and list references, then destroys loader 101 so its callbacks do not
        // outlive the fragment.
        contactAdapter = null;
        listView = null;
        LoaderManager.getInstance(this).destroyLoader(101);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts or creates the loader, so the list is queried again whenever the
        // screen returns.
        restartContactLoader();
    }

    /**
     * Builds the SQL ORDER BY text for a sort mode: 0 is name pinyin then newest, 1 is newest then
     * name, and 2 is company pinyin then newest. Any other value gives an empty string.
     */
    final String getSortOrder(int pSort) {
        StringBuffer sbf = new StringBuffer();
        switch (pSort) {
            case 0:
                sbf.append("UPPER(sort_name_pinyin)  ASC , sort_time  DESC");
                break;
            case 2:
                sbf.append("UPPER(sort_comapny_pinyin)  ASC , sort_time  DESC");
                break;
            case 1:
                sbf.append("sort_time  DESC, UPPER(sort_name_pinyin) ASC");
                break;
        }
        return sbf.toString();
    }

    /**
     * 根据选中的项目的个数更新确定按钮状态
     */
    private void updateOkButton(int pCheckedCount) {
        // For example, three checked cards give the label "OK(3)" and an enabled button. Zero
        // cards give the plain label and a disabled button.
        String okString = getResources().getString(R.string.ok_button);
        if (pCheckedCount > 0) {
            okButton.setEnabled(true);
            okString = okString + "(" + pCheckedCount + ")";
        } else {
            okButton.setEnabled(false);
        }
        okButton.setText(okString);
    }

    /**
     * 可选择的联系人列表
     */
    class ContactAdapter extends IndexAdapter {
        public ContactAdapter(Context pContext, int list_item, Cursor pCursor, String[] strings, int[] is, Handler pHandler, IndexMode pIndexMode, SortTextProvider pProvider) {
            super(pContext, list_item, pCursor, strings, is, pHandler, pIndexMode, pProvider);
        }

        @Override
        public boolean isEnabled(int position) {
            // The int position is boxed to an Integer, so contains compares values rather than
            // treating the position as an index.
            return !disabledPositions.contains(position);
        }

        /**
         * Walks the cursor from its first row, comparing the id column with the given id. It
         * returns the first matching row position, or -1 for a null cursor, an empty cursor or no
         * match. The scan leaves the cursor on the match or past the end.
         */
        public int findPositionById(long id) {
            Cursor cursor = getCursor();
            int pos = -1;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (id == cursor.getLong(idColumn)) {
                        pos = cursor.getPosition();
                        break;
                    }
                } while (cursor.moveToNext());
            }
            return pos;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> pArg0, View pArg1, int pArg2, long pArg3) {

    }

    public void hideSearchOverlay() {
        searchOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyActionMode(ActionMode pMode) {

    }

    @Override
    public boolean onCreateActionMode(ActionMode pMode, Menu pMenu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode pMode, Menu pMenu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode pMode, MenuItem pMenuItem) {
        return false;
    }

    /**
     * Rebuilds the card's details from the providers each time a row is checked. Unchecking
     * removes the card by id. For type-0 cards it looks up the linked friend's user_id and the
     * card whose ecardid equals it (tid), then merges both cards' contact rows into one CardInfo.
     */
    @Override
    public void onActionItemChecked(ActionMode mode, int pPostion, long pId, boolean pChecked) {
        CardInfo card = null;
        if (pChecked) {
            // A negative pId builds no card, so card stays null and nothing is added.
            if (pId < 0) {
            } else {
                String syncId = null;
                String uid = null;
                int type = 0;
                long tid = -1;
                String[] projection = null;
                projection = new String[]
                        { "cardtype", "sync_cid", "ecardid" };

                // The first query reads the card type and either its sync_cid (type 0) or its
                // ecardid (other types). If no row is found, type stays 0 and syncId stays null.
                String selection = AppUtils.concatStringLong("_id=", pId);
                Cursor cursor = getActivity().getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI, projection,
                        selection, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        type = cursor.getInt(0);
                        if (type == 0) {
                            syncId = cursor.getString(1);
                        } else {
                            uid = cursor.getString(2);
                        }
                    }
                    cursor.close();
                    cursor = null;
                }

                if (type == 0) {
                    projection = new String[]
                            { "user_id" };
                    // Finds the friend that matches this card's sync_cid to get its user_id.
                    cursor = getActivity().getContentResolver().query(CardContract.Friend.CONTENT_URI, projection,
                            "sync_cid=? AND type=0", new String[]
                                    { syncId }, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            uid = cursor.getString(0);
                        }
                        cursor.close();
                        cursor = null;
                    }

                    if (!TextUtils.isEmpty(uid)) {
                        projection = new String[]
                                { "_id" };
                        // Finds the local card whose ecardid is that user_id. If none is found,
                        // tid stays -1 and only pId's data is read.
                        cursor = getActivity().getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI, projection,
                                "ecardid=?", new String[]
                                        { uid }, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                tid = cursor.getInt(0);
                            }
                            cursor.close();
                            cursor = null;
                        }
                    }
                }
                ArrayList<String> phoneList = new ArrayList<String>();
                ArrayList<String> emailList = new ArrayList<String>();

                // Ordering puts tid's rows before pId's. For pId 7 and tid 12 the order becomes
                // DESC, so 12 comes first. For pId 12 and tid 7 it stays ASC, so 7 still comes
                // first. Because the name takes the first non-empty value, the linked card's name
                // wins.
                String orderBy = "contact_id ASC ";
                String whereClause = null;
                if (tid < 0) {
                    whereClause = AppUtils.concatStringLong("contact_id=", pId);
                } else {
                    if (tid > pId) {
                        orderBy = "contact_id DESC ";
                    }
                    whereClause = AppUtils.buildLongString("contact_id=", tid, " OR "
                            , "contact_id").append("=").append(pId).toString();
                }

                // Restricts rows by content_mimetype to the listed codes. The switch below handles
                // 1, 2, 4, 5 and 15 and ignores any other row.
                StringBuilder builder = new StringBuilder();
                builder.append(whereClause);
                builder.append(" AND ");
                builder.append("content_mimetype");
                builder.append(" IN (");
                builder.append(1);
                AppUtils.appendMixedInts(builder, ",", 5, ",", 2);
                AppUtils.appendMixedInts(builder, ",", 4, ",", 15);
                builder.append(")");
                whereClause = builder.toString();

                String ecardId = null;
                String username = null;
                String title = null;
                String company = null;

                cursor = getActivity().getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, null, whereClause, null, orderBy);
                if (cursor != null) {
                    int idCol = cursor.getColumnIndex("contact_id");
                    int mimeCol = cursor.getColumnIndex("content_mimetype");
                    int dataCol = cursor.getColumnIndex("data1");
                    String val = null;

                    String val1 = null;
                    String val2 = null;
                    String val3 = null;
                    String val4 = null;
                    String val5 = null;
                    String company2 = null;
                    String title2 = null;

                    while (cursor.moveToNext()) {
                        long contactId = cursor.getLong(idCol);
                        int key = cursor.getInt(mimeCol);
                        val = cursor.getString(dataCol);

                        switch (key) {
                            // 手机
                            case 2:
                                // Phones are normalized before validation and the duplicate check,
                                // so the same number from both cards is kept only once.
                                val = Util.normalizePhone(val);
                                if (Util.isValidPhone(val) && !phoneList.contains(val)) {
                                    phoneList.add(val);
                                }
                                break;
                            // 邮箱
                            case 5:
                                if (Util.isValidEmail(val) && !emailList.contains(val)) {
                                    emailList.add(val);
                                }
                                break;
                            // 名字
                            case 1:
                                val1 = cursor.getString(cursor.getColumnIndex("data4"));
                                val2 = cursor.getString(cursor.getColumnIndex("data2"));
                                val3 = cursor.getString(cursor.getColumnIndex("data5"));
                                val4 = cursor.getString(cursor.getColumnIndex("data3"));
                                val5 = cursor.getString(cursor.getColumnIndex("data6"));
                                NameEntity nameEntity = new NameEntity(val1, val2, val3, val4, val5);
                                val = nameEntity.getData();
                                if (TextUtils.isEmpty(username)) {
                                    if (!TextUtils.isEmpty(val)) {
                                        username = val;
                                    }
                                }
                                break;
                            // 工作信息
                            case 4:
                                val1 = cursor.getString(cursor.getColumnIndex("data6"));
                                val2 = cursor.getString(cursor.getColumnIndex("data4"));

                                // Once both company and title are set, later work rows are
                                // ignored.
                                if (!TextUtils.isEmpty(company) && !TextUtils.isEmpty(title)) {
                                    break;
                                }

                                company2 = val1;
                                title2 = val2;


                                // A work row fills empty fields. A row with both company and title
                                // replaces earlier partial values. For example, rows ("A", "")
                                // then ("B", "T") end with company B and title T.
                                if (TextUtils.isEmpty(company) && !TextUtils.isEmpty(company2) && TextUtils.isEmpty(title)) {
                                    company = company2;
                                    title = title2;
                                }

                                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(title2)) {
                                    company = company2;
                                    title = title2;
                                }

                                if (!TextUtils.isEmpty(company2) && !TextUtils.isEmpty(title2)) {
                                    company = company2;
                                    title = title2;
                                }

                                break;
                            case 15:
                                // When a linked card exists for a type-0 card, only tid's type-15
                                // row counts. Otherwise every type-15 row overwrites ecardId, so
                                // the last one read wins. That value becomes the CardInfo avatar
                                // argument.
                                if (type != 0 || tid > 0) {
                                    if (type == 0 && contactId != tid) {
                                        break;
                                    }
                                    val = cursor.getString(cursor.getColumnIndex("data1"));
                                }
                                ecardId = val;
                                break;
                        }
                    }
                    cursor.close();
                    cursor = null;
                }

                // The vCard file name is the sync_cid when one is present, otherwise the user_id,
                // plus ".vcf".
                String vcfName = AppUtils.concatTwo(TextUtils.isEmpty(syncId) ? uid : syncId, ".vcf");

                card = new CardInfo(uid, emailList, phoneList, vcfName, username, title, company, pId, ecardId);
            }
            if (card != null) {
                selectedCards.add(card);
            }
        } else {
            // An id-only CardInfo is enough to remove the entry, because equality uses only the
            // card id.
            card = new CardInfo(pId);
            selectedCards.remove(card);
        }

        selectedAdapter.notifyDataSetChanged();

        if (pChecked) {
            int index = selectedAdapter.getItemCount() - 1;
            // Scrolls the strip to the newest card. With a single card the index is 0 and no
            // scroll is needed.
            if (index > 0) {
                selectedRecyclerView.scrollToPosition(index);
            }
        }

        updateOkButton(selectedCards.size());
    }

    /**
     * Every text change restarts the loader. The overlay is shown only while search is expanded
     * and the query is empty. Returning false leaves the SearchView's own handling in place.
     */
    @Override
    public boolean onQueryTextChange(String pNewText) {
        searchText = pNewText;
        restartContactLoader();

        if (!TextUtils.isEmpty(searchText) || searchView.isIconified()) {
            hideSearchOverlay();
        } else {
            showSearchOverlay();
        }

        return false;
    }

    /**
     * A null searchView, which means the menu has not been created yet, counts as inactive.
     */
    public boolean isSearchActive() {
        if (searchView != null) {
            return !searchView.isIconified();
        }
        return false;
    }

    /**
     * True only when the search view exists, is expanded and has non-empty text.
     */
    public boolean hasSearchQuery() {
        return searchView != null && !searchView.isIconified() && !TextUtils.isEmpty(searchText);
    }

    /**
     * Collapses the view, clears the stored and displayed query without submitting it, drops
     * focus, hides the overlay and closes the soft keyboard.
     */
    public void closeSearch() {
        if (searchView != null) {
            searchView.setIconified(true);
            searchText = null;
            searchView.setQuery(searchText, false);
            searchView.clearFocus();
            hideSearchOverlay();
            PermissionRequester.hideSoftInput(SelectChatContactFragment.this.getActivity());
        }
    }

    /**
     * Returning false lets the SearchView apply its default submit behaviour. Filtering already
     * happens on each text change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
}
