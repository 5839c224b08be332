/*
 * Hosts a search screen made of a toolbar input, a history list and a SearchContentFragment that
 * shows matching cards. Intent extras choose the content type (1, 2 or 3), the initial key and
 * single-search mode, and all extras are handed to the fragment as its arguments. Typing and the
 * keyboard search action both go through doSearch. It either resets the views for empty input or
 * posts a delayed message 100 to SearchHandler. Only that message commits searchKey and, for type
 * 1, passes it to the fragment to reload. Listener classes in this package act directly on the
 * activity's package-private fields.
 */
package com.pelrofen.camcard.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.util.PermissionRequester;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AllSearchContentActivity extends ActionBarActivity {

    /**
     * Holds the fragment's view; shown while a search is active and hidden on empty input in
     * single-search mode.
     */
    private FrameLayout contentFrame;
    private RecyclerView cardHistoryList;
    CardSearchHistoryAdapter historyAdapter;
    /**
     * Read from the CONTENT_TYPE extra, 1 when absent; picks the icon and hint, which views
     * doSearch hides, and whether SearchHandler forwards keys to the fragment.
     */
    int contentType;

    LinearLayout cardHistoryContainer;
    SearchContentFragment fragment;

    List<String> words=new ArrayList<>();
    /**
     * History rows shared by the adapter, SearchHandler message 101 and HistoryItemClickListener;
     * a CopyOnWriteArrayList, so writes and reads from different threads need no extra locking.
     */
    CopyOnWriteArrayList<SearchHistoryItem> historyItems = new CopyOnWriteArrayList<>();

    /**
     * Built while the activity is constructed on the main thread, so its messages run on the main
     * looper; message 100 commits a debounced key and 101 refreshes the history container.
     */
    private Handler handler = new SearchHandler(this);

    private View.OnClickListener clickListener = new CleanHistoryClickListener(this);
    View cleanHistoryView;
    private ScrollView companyInfoContainer;

    private ImageView searchTypeIcon;


    /**
     * Binds historyItems to the history RecyclerView; the count is read straight from the list, so
     * notifyDataSetChanged (sent by SearchHandler message 101) is needed after the list changes.
     */
    class CardSearchHistoryAdapter extends RecyclerView.Adapter {

        private Context context;

        public CardSearchHistoryAdapter(Context context) {
            this.context = context;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            TextView nameView;
            TextView jobView;
            View divider;

            public ViewHolder(View itemView) {
                super(itemView);
                rootView = itemView.findViewById(R.id.card_search_root);
                nameView = (TextView) itemView.findViewById(R.id.card_search_history_name);
                jobView = (TextView) itemView.findViewById(R.id.card_search_history_job);
                divider = itemView.findViewById(R.id.card_search_history_divider);
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself; parent only
            // supplies layout params.
            ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_card_search_history, parent, false));

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
            ViewHolder holder = (ViewHolder) h;

            // Skips a position beyond the current list size; such a row keeps whatever the
            // recycled holder last showed.
            if(position < historyItems.size()) {
                SearchHistoryItem item = historyItems.get(position);
                String nameStr = item.getName();
                String jobStr = item.getJob();

                // Empty text is written in the else branches because holders are recycled and
                // would otherwise keep a previous row's values.
                if(!TextUtils.isEmpty(nameStr)) {
                    holder.nameView.setText(nameStr);
                    holder.divider.setVisibility(View.VISIBLE);
                } else{
                    holder.divider.setVisibility(View.GONE);
                    holder.nameView.setText("");
                }

                // Running second, this check decides the divider: it ends visible when the job is
                // non-empty and gone otherwise, whatever the name held.
                if(!TextUtils.isEmpty(jobStr)) {
                    holder.jobView.setText(jobStr);
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.divider.setVisibility(View.GONE);
                    holder.jobView.setText("");
                }


                // A new listener per bind captures this row's position.
                holder.rootView.setOnClickListener(new HistoryItemClickListener(this, position));
            }
        }

        @Override
        public int getItemCount() {
            return historyItems.size();
        }

        /**
         * Lets the top-level HistoryItemClickListener reach the enclosing activity's historyItems.
         */
        AllSearchContentActivity getActivity() {
            return AllSearchContentActivity.this;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * One history row: the adapter shows name and job, and contactId is read when the row is
     * clicked.
     */
    public class SearchHistoryItem {
        private String name;
        private String job;
        private long contactId;

        public long getContactId() {
            return contactId;
        }

        public String getJob() {
            return job;
        }

        public String getName() {
            return name;
        }
    }

    EditText searchInput = null;
    /**
     * True while the soft keyboard is taken to be open; set on input click or when onCreate opens
     * it, cleared when RootTouchListener or the search action hides it.
     */
    boolean keyboardShown = false;

    /**
     * Last key committed by SearchHandler after the debounce delay; null for empty, blank or
     * too-short input. doSearch compares new text with it to skip repeated searches.
     */
    String searchKey = null;
    /**
     * From the IS_FROM_SINGLE_SEARCH_MODE extra; enables the two-character minimum for type 2 and
     * the hide-all handling of empty input.
     */
    boolean fromSingleSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes super.onCreate
        // and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_search_content);
        contentFrame = (FrameLayout) findViewById(R.id.content);
        cardHistoryContainer = (LinearLayout) findViewById(R.id.search_card_history_container);
        cardHistoryList = (RecyclerView) findViewById(R.id.search_card_history);
        companyInfoContainer = findViewById(R.id.search_company_info_container);

        //清空搜索历史
        LinearLayout layout = (LinearLayout) findViewById(R.id.history_data_display);

        cleanHistoryView = findViewById(R.id.clean_search_contact_history);
        cleanHistoryView.setOnClickListener(clickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cardHistoryList.setLayoutManager(layoutManager);
        historyAdapter = new CardSearchHistoryAdapter(this);
        cardHistoryList.setAdapter(historyAdapter);

        // The default action bar is hidden and the layout's toolbar installed in its place.
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.toolbar_back).setOnClickListener(new BackClickListener(this));

        // Configured fully before the transaction below commits, because initViews reads its
        // arguments and single-search flag when its view is created.
        fragment = new SearchContentFragment();
        Intent intent = getIntent();
        if(intent != null) {
            // The fragment receives all extras, so SEARCH_KEY, SORT_TYPE, SORT_SQU, SORT_ORDER and
            // CREATE_LOADMORE reach it without being read here.
            fragment.setArguments(getIntent().getExtras());
            contentType = intent.getIntExtra("CONTENT_TYPE", 1);
            searchKey = intent.getStringExtra("SEARCH_KEY");
            fromSingleSearch = intent.getBooleanExtra("IS_FROM_SINGLE_SEARCH_MODE", false);
            fragment.setFromSingleSearch(fromSingleSearch);
        }

        searchTypeIcon = (ImageView) findViewById(R.id.search_type_icon);

        searchInput = (EditText) findViewById(R.id.title);
        // 1, 2 and 3 select the card, company and people icon and hint; any other value keeps the
        // layout's defaults.
        if(contentType == 1) {
            searchTypeIcon.setImageResource(R.drawable.icon_card_copy);
            searchInput.setHint(R.string.cc_company_1_1_search_card);
        } else if (contentType == 2){
            searchTypeIcon.setImageResource(R.drawable.icon_company_copy);
            searchInput.setHint(R.string.cc_company_1_1_search_company);
        } else if(contentType == 3) {
            searchTypeIcon.setImageResource(R.drawable.icon_people_copy);
            searchInput.setHint(R.string.cc_company_1_1_search_people);
        }

        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchInput.setOnClickListener(new InputFocusClickListener(this));
        // cleanButton must be assigned before setText below, because the text watcher registered
        // above changes its visibility on the first change.
        cleanButton = findViewById(R.id.clean);
        cleanButton.setOnClickListener(new ClearInputClickListener(this));
        findViewById(R.id.ll_rooot).setOnTouchListener(new RootTouchListener(this));

        // With an initial key, setText fires SearchTextWatcher, whose doSearch normally returns
        // early since the text equals searchKey; the fragment loads results itself from its
        // SEARCH_KEY argument.
        if(!TextUtils.isEmpty(searchKey)) {
            searchInput.setText(searchKey);
            if(!TextUtils.isEmpty(searchKey)) {
                searchInput.setSelection(searchKey.length());
            }
        } else {
            // Without a key the keyboard opens at once and keyboardShown is set, so the first
            // touch on the root hides it again.
            PermissionRequester.showSoftInput(this, searchInput);
            searchInput.requestFocus();
            searchInput.setSelection(0);
            keyboardShown = true;
        }

        // replace keeps one fragment in R.id.content, tagged with this activity's name.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, "AllSearchContentActivity").commit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With a null key this shows the empty state; with a committed key it only restores view
        // visibility, since the text equals searchKey and nothing is posted.
        doSearch(searchKey, true);
    }

    /**
     * Shows the delete confirmation unless Util.isActivityFinished reports this activity finished;
     * the positive button goes to ConfirmDeleteListener, cancel just dismisses.
     */
    final void showDeleteBackupDialog() {
        boolean isVCard = Util.isActivityFinished(this);
        if(!isVCard)

            new AlertDialog.Builder(this).setTitle(R.string.dlg_title).setMessage(
                    R.string.cc_base_4_6_confirm_delete_backup_msg).setNegativeButton(
                    R.string.cancel, null).setPositiveButton(R.string.ok_button,
                    new ConfirmDeleteListener(this)).create().show();
    }

    /**
     * True only when exactly one character remains after trimming: " a " trims to "a" (length 1)
     * and is too short, while null, blank and "ab" are not.
     */
    boolean isKeywordTooShort(String keyword) {
        boolean tooShort = (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(keyword.trim()) && keyword.trim().length() < 2);
        return tooShort;
    }

    /**
     * Builds the launch intent. The activity reads only CONTENT_TYPE and
     * IS_FROM_SINGLE_SEARCH_MODE; the fragment reads the sort extras and CREATE_LOADMORE. No
     * SEARCH_KEY is set, so the screen opens with an empty input and the keyboard shown.
     */
    public static void startSearchActivity(Context ctx, int contentType, int sortType, int sortSqu, String sortOrder, boolean isFromSingleSearch) {
        Intent intent = new Intent(ctx, AllSearchContentActivity.class);
        intent.putExtra("CONTENT_TYPE", contentType);
        intent.putExtra("SORT_TYPE", sortType);
        intent.putExtra("SORT_SQU", sortSqu);
        intent.putExtra("SORT_ORDER", sortOrder);
        intent.putExtra("IS_FROM_SINGLE_SEARCH_MODE", isFromSingleSearch);
        // 如果context非Activity的类型,需要设置FLAG_ACTIVITY_NEW_TASK,否则会启动失败
        if(!(ctx instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // false makes the fragment use IndexAdapter.IndexMode.Normal rather than Search.
        intent.putExtra("CREATE_LOADMORE", false);
        ctx.startActivity(intent);
    }

    /**
     * Single path for input changes. Empty or blank text, or a one-character company key in
     * single-search mode, clears searchKey and hides results. Other text shows the result frame
     * and, unless it equals searchKey, schedules message 100. removeMessages(100) first cancels
     * any pending search, so only the latest text fires.
     */
    final void doSearch(CharSequence text, boolean force) {
        handler.removeMessages(100);
        if(TextUtils.isEmpty(text) || TextUtils.isEmpty(text.toString().trim()) || (fromSingleSearch && (contentType == 2) && isKeywordTooShort(text.toString()))) {
            searchKey = null;
            cleanButton.setVisibility(View.GONE);
            // Single-search mode hides the result frame plus the panels for its type; otherwise
            // the fragment shows its empty state, but only once attached so its views exist.
            if(fromSingleSearch) {
                if(contentType == 1) {
                    contentFrame.setVisibility(View.GONE);
                    companyInfoContainer.setVisibility(View.GONE);
                } else if (contentType == 2) {
                    contentFrame.setVisibility(View.GONE);
                    cardHistoryContainer.setVisibility(View.GONE);
                } else if(contentType == 3) {
                    contentFrame.setVisibility(View.GONE);
                    cardHistoryContainer.setVisibility(View.GONE);
                    companyInfoContainer.setVisibility(View.GONE);
                }
            } else {
                if(fragment != null && fragment.isAdded()) {
                    fragment.showEmptyState(contentType);
                }
            }

        } else {
            contentFrame.setVisibility(View.VISIBLE);
            cardHistoryContainer.setVisibility(View.GONE);
            companyInfoContainer.setVisibility(View.GONE);

            // The text is already committed: nothing new is posted, and the pending message was
            // removed above.
            if (TextUtils.equals(text, searchKey)) {
                return;
            }

            cleanButton.setVisibility(View.VISIBLE);

            if (force || (!TextUtils.equals(searchKey, text))) {
                // 500 ms debounce: typing "ab" quickly posts "a", then removes it and posts "ab",
                // so SearchHandler only sees "ab".
                handler.sendMessageDelayed(handler.obtainMessage(100, text.toString()), 500);
            }
        }
    }

    /**
     * Clear-input button, hidden whenever the input is empty; toggled by doSearch,
     * SearchTextWatcher and ClearInputClickListener.
     */
    View cleanButton;

}
