/*
 * Runs the main card search screen: a search box, a folding list of past queries and a result
 * fragment that is created on the first non-blank query and after that only shown or hidden. Text
 * changes reach performSearch, which stores the query in searchKey and posts message 100 with a
 * 500 ms delay; the handler then calls dispatchSearch, which passes searchKey to the fragment, so
 * only the last query typed within that window is searched. History is read from preferences as a
 * JSON array in onCreate and written back, capped at 15, in onPause, under a key tied to the
 * signed-in account. keyboardPending records whether this screen has opened the keyboard and not
 * yet hidden it, so touches on the root layout know whether to close it.
 */
package com.pelrofen.camcard.search.newsearch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.pelrofen.tsapp.BaseActivity;
import com.global.view.library.FlowLayout;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.CardHolderConfig;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.data.GrayTestInfo;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.view.PublicCardGuideView;
import com.pelrofen.webview.WebViewActivity;
import callback.SelectionCallback;
import logging.AppLog;
import app.prefs.PrefsManager;
import display.DisplayUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class NewSearchActivity extends BaseActivity implements SelectionCallback {

    private static final String TAG = "NewSearchActivity";
    
    public static final int DEFAULT_VALUE = 0;

    /**
     * Created by performSearch on the first non-blank query and reused after that; it stays null
     * until then, which is why each use checks it.
     */
    private SearchCardFragment searchFragment;

    EditText searchTitle;
    ImageView cleanButton;
    private ScrollView emptyContent;
    LinearLayout searchHistoryPanel;
    private ImageView clearHistoryButton;
    FlowLayout historyContainer;
    LinearLayout unfoldButton;
    private LinearLayout rootLayout;
    private ImageView backButton;
    private PublicCardGuideView publicCardGuide;
    private TextView publicCardGuideNote;
    /**
     * Set true after this screen opens the keyboard and false once it hides it; touchListener does
     * nothing while it is false.
     */
    boolean keyboardPending = false;

    /**
     * Past queries in stored order; rows are added at index 0, so the last entry is shown first,
     * and onPause saves only the last 15.
     */
    ArrayList<String> historyList = new ArrayList<>();

    /**
     * Sort options are read from the intent in onResume and passed to the fragment only when it is
     * created, so later values do not reach a fragment that already exists.
     */
    private int sortType = 0;
    private int sortSquare = 0;
    private String sortOrder = null;
    /**
     * Query used by the pending or last search, or null when the box is blank; performSearch
     * compares new text against it to skip repeats.
     */
    private String searchKey = null;
    /**
     * Set once the unfold button is used; after that the history stays fully expanded and
     * performSearch no longer posts UnfoldButtonUpdater when results are hidden.
     */
    boolean historyUnfolded = false;

    /**
     * Debounce target: message 100 is posted 500 ms after a query change and removed on every new
     * change, so dispatchSearch runs only after typing pauses.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 100) {
                dispatchSearch(NewSearchActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before the content view is set, as window features must be.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LogAgent.pageView("CCSearchCard_OS");
        setContentView(R.layout.activity_new_search);

        // Draws under a transparent status bar with dark icons; a failure here is only reported to
        // Crashlytics and does not stop the screen from loading.
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(getColor(R.color.transparent));
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG); com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }

        searchTitle = findViewById(R.id.search_title);
        cleanButton = findViewById(R.id.clean);
        emptyContent = findViewById(R.id.empty_content);
        searchHistoryPanel = findViewById(R.id.search_all_history_panel);
        clearHistoryButton = findViewById(R.id.clean_search_history);
        historyContainer = findViewById(R.id.search_item_container);
        unfoldButton = findViewById(R.id.ll_unfold);
        rootLayout = findViewById(R.id.ll_root);
        backButton = findViewById(R.id.search_back);
        publicCardGuide = findViewById(R.id.public_card_guide_panel);
        publicCardGuideNote = findViewById(R.id.public_card_guide_note);

        // One shared listener serves these five views and tells them apart by identity.
        publicCardGuide.setOnClickListener(clickListener);
        clearHistoryButton.setOnClickListener(clickListener);
        unfoldButton.setOnClickListener(clickListener);
        cleanButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        rootLayout.setOnTouchListener(touchListener);

        RelativeLayout rlSearchBanner = findViewById(R.id.rl_banner_search);
        rlSearchBanner.setVisibility(View.GONE);

        SearchTextWatcher textWatcher = new SearchTextWatcher(this);
        searchTitle.addTextChangedListener(textWatcher);
        searchTitle.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchTitle.setOnFocusChangeListener(new EditFocusChange(this));
        searchTitle.setOnClickListener(new NewSearchClickListener(this));
        searchTitle.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchTitle.requestFocus();
        DisplayUtil.showKeyboard(this, searchTitle);
        keyboardPending = true;

        // History starts folded to three rows; the unfold button raises the limit to 15.
        historyContainer.setMaxLineNum(3);

        historyList.clear();

        // The stored value is a JSON array of strings; a malformed value is logged, and any
        // entries parsed before the error are kept.
        String historyKey = getHistoryKey();
        String cache = PrefsManager.getInstance().getString(historyKey, "");
        if (!TextUtils.isEmpty(cache)) {
            try {
                JSONArray array = new JSONArray(cache);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        historyList.add(array.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.e(TAG, e.toString());
            }
        }

        // Each keyword is inserted at index 0, so stored order is reversed on screen: for [a, b,
        // c] the rows read c, b, a.
        if (historyList.size() > 0) {
            searchHistoryPanel.setVisibility(View.VISIBLE);
            historyContainer.removeAllViews();
            AppLog.e(TAG, "Search History Data Count: " + historyList.size());

            for (final String keyword : historyList) {
                View historyView = createHistoryView(keyword);
                historyContainer.addView(historyView, 0);
            }
            // Queued with post so UnfoldButtonUpdater runs on the UI thread after onCreate has
            // finished adding the rows.
            historyContainer.post(new UnfoldButtonUpdater(this));
        } else {
            searchHistoryPanel.setVisibility(View.GONE);
        }

        // A SEARCH_CONTENT extra pre-fills the box, and the text watcher added above then receives
        // that text.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("SEARCH_CONTENT"))) {
            searchTitle.setText(getIntent().getStringExtra("SEARCH_CONTENT"));
        }

        /*
         publicCardGuide 说明：点击之后跳到网页：功能使用教程
         */
        if (publicCardGuide != null && publicCardGuideNote != null) {
            // The guide appears only for signed-in users whose gray test info has
            // is_show_person_search equal to "1"; missing config or any other value hides it.
            boolean isShow = false;
            if (!Util.isAnonymousUser(this)) {
                GrayTestInfo grayTestInfo = CardHolderConfig.sInstance.grayTestInfo;
                isShow = grayTestInfo != null && grayTestInfo.is_show_person_search != null
                        && "1".equals(grayTestInfo.is_show_person_search);
            }
            if (isShow) {
                publicCardGuideNote.setVisibility(View.VISIBLE);
                publicCardGuide.setVisibility(View.VISIBLE);
                LogAgent.trace("CCSearchCard_OS", "show_find_customer_guide", null);
            } else {
                publicCardGuideNote.setVisibility(View.GONE);
                publicCardGuide.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the keyboard on the first press or drag on the root layout while keyboardPending is
     * set; it returns false so the touch is never consumed.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (!keyboardPending) {
                return false;
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                hideKeyboard(NewSearchActivity.this);
            }
            return false;
        }
    };

    /**
     * Anonymous users share one fixed key, while signed-in users get the prefix plus their uid, so
     * each account keeps a separate history.
     */
    private String getHistoryKey() {
        if (Util.isAnonymousUser(this)) {
            return "new_search_history_key_preno_account";
        }
        return "new_search_history_key_pre" + BcrApplication.getCurrentAccount().getUid();
    }

    @Override
    protected void onPause() {
        super.onPause();

        String historyKey = getHistoryKey();

        // Only the newest 15 entries are saved: with 20 entries the loop copies indices 5 to 19.
        // An empty list saves an empty string, which onCreate treats as no history.
        if (historyList.size() > 0) {
            JSONArray array = new JSONArray();
            final int max = 15;
            if (historyList.size() > max) {
                for (int i = historyList.size() - max; i < historyList.size(); i++) {
                    array.put(historyList.get(i));
                }
            } else {
                for (String str : historyList) {
                    array.put(str);
                }
            }
            PrefsManager.getInstance().saveString(historyKey, array.toString());
        } else {
            PrefsManager.getInstance().saveString(historyKey, "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (intent != null) {
            // Sort settings are re-read from the intent on each resume; SORT_SQU becomes 1 when
            // the extra is absent.
            sortType = intent.getIntExtra("SORT_TYPE", 0);
            sortSquare = intent.getIntExtra("SORT_SQU", 1);
            sortOrder = intent.getStringExtra("SORT_ORDER");
        }
        performSearch(searchKey);
        // Select-all is the inverse of the account's privacy flag, which defaults to false, so
        // with no stored flag select-all is true; it only reaches the fragment if one exists.
        onSelectAllChanged(!PrefsManager.getInstance().getBoolean("KEY_PRIVACY_SEARCH_ME" + TianShuAPI.getUserInfo().getUserID(), false));
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                finish();
            } else if (v == cleanButton) {
                // Setting null text empties the box through the text watcher, then the keyboard is
                // reopened.
                searchTitle.setText(null);
                cleanButton.setVisibility(View.GONE);
                DisplayUtil.showKeyboard(getApplicationContext(), searchTitle);
                keyboardPending = true;
            } else if (v == clearHistoryButton) {
                LogAgent.action("CCSearchCard_OS", "click_clear_history", null);
                // The confirm dialog is built only when DisplayUtil.isInactive does not report the
                // activity; the clearing itself is done by ClearHistoryClickListener on the
                // positive button.
                if (!DisplayUtil.isInactive(NewSearchActivity.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewSearchActivity.this);
                    builder.setTitle(R.string.dlg_title)
                            .setMessage(R.string.cc_base_3_6_delete_confirm_message)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.ok_button, new ClearHistoryClickListener(NewSearchActivity.this));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } else if (v == unfoldButton) {
                DisplayUtil.hideKeyboard(NewSearchActivity.this);
                historyUnfolded = true;
                unfoldButton.setVisibility(View.GONE);
                // Unfolding raises the row limit to 15 and rebuilds every row, again newest first;
                // historyUnfolded keeps performSearch from posting UnfoldButtonUpdater again.
                historyContainer.setMaxLineNum(15);
                historyContainer.removeAllViews();
                for (final String keyword : historyList) {
                    View historyView = createHistoryView(keyword);
                    historyContainer.addView(historyView, 0);
                }
            } else if (v == publicCardGuide) {
                LogAgent.action("CCSearchCard_OS", "click_function_usage_tutorial", null);
                String url = "https://m.docs.example/other/contact-tab-func-tutorial";
                if (!TextUtils.isEmpty(url)) {
                    // The device language is appended as a query parameter, for example
                    // "?language=en" for an English locale.
                    url += "?language=";
                    Locale locale = Locale.getDefault();
                    url += locale.getLanguage();
                }
                WebViewActivity.open(NewSearchActivity.this, url);
            }
        }
    };


    /**
     * Inflates one history row whose tap closes the keyboard, searches the keyword at once, writes
     * it into the box with the cursor at the end and drops focus.
     */
    View createHistoryView(final String keyword) {
        View historyItemView = LayoutInflater.from(this).inflate(R.layout.new_item_search_history, null);
        TextView textView = historyItemView.findViewById(R.id.tv_text);
        textView.setText(keyword);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogAgent.action("CCSearchCard_OS", "click_search_history", null);
                DisplayUtil.hideKeyboard(NewSearchActivity.this);
                keyboardPending = false;

                // performSearch runs before setText, so searchKey already matches the keyword when
                // the box text changes.
                NewSearchActivity.this.performSearch(keyword);
                NewSearchActivity.this.searchTitle.setText(keyword);
                NewSearchActivity.this.searchTitle.setSelection(keyword.length());
                clearSearchFocus();
            }
        });
        return historyItemView;
    }

    /**
     * 根据输入内容进行搜索
     *
     * @param searchContent 搜索内容
     */
    void performSearch(CharSequence searchContent) {
        // Text equal to searchKey is ignored, so repeated identical changes do not restart the
        // delay; any other change cancels the pending message 100 first.
        try {
            if (TextUtils.equals(searchContent, searchKey)) {
                return;
            }
            messageHandler.removeMessages(100);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Blank or whitespace-only input such as "   " returns to the history view: the
            // keyboard closes, searchKey becomes null and an existing fragment is hidden and
            // refreshed.
            if (TextUtils.isEmpty(searchContent) ||
                    (!TextUtils.isEmpty(searchContent) && TextUtils.isEmpty(searchContent.toString().trim()))) {
                DisplayUtil.hideKeyboard(NewSearchActivity.this);
                keyboardPending = false;
                searchKey = null;
                emptyContent.setVisibility(View.VISIBLE);
                if (searchFragment != null) {
                    ft.hide(searchFragment).commit();
                    if (!historyUnfolded && historyContainer != null) {
                        historyContainer.post(new UnfoldButtonUpdater(this));
                    }
                }
                cleanButton.setVisibility(View.GONE);
                if (searchFragment != null) {
                    searchFragment.refreshView();
                }
            } else {
                if (searchFragment != null) {
                    ft.show(searchFragment).commit();
                } else {
                    // The first non-blank query builds the fragment from the trimmed box text
                    // rather than from searchContent, plus the sort values read in onResume.
                    final String searchFilter;
                    boolean searchTextExist = !TextUtils.isEmpty(searchTitle.getText().toString());
                    if (searchTextExist) {
                        searchFilter = searchTitle.getText().toString().trim();
                    } else {
                        searchFilter = "";
                    }

                    GrayTestInfo grayTestInfo = CardHolderConfig.sInstance.grayTestInfo;
                    boolean isShowPersonSearch = grayTestInfo != null && grayTestInfo.is_show_person_search != null
                            && "1".equals(grayTestInfo.is_show_person_search);
                    // Passed to the fragment: 3 when the person search gray test is on, otherwise
                    // 1.
                    int scanBackFlag = isShowPersonSearch ? 3 : 1;

                    searchFragment = SearchCardFragment.newInstance(sortType, searchFilter, sortSquare, sortOrder, scanBackFlag);
                    ft.replace(R.id.frame_content_container, searchFragment, "NewSearchActivitySearchCardFragment").commit();
                }
                emptyContent.setVisibility(View.GONE);
                cleanButton.setVisibility(View.VISIBLE);

                // searchKey is updated now, but the fragment only gets it when message 100 arrives
                // 500 ms later; typing "a" then "ab" within that time dispatches only "ab".
                if (!TextUtils.equals(searchKey, searchContent)) {
                    searchKey = searchContent.toString();
                    messageHandler.sendMessageDelayed(messageHandler.obtainMessage(100), 500);
                }
            }
        } catch (Exception e) {
            // Any failure in the transaction or views is reported to Crashlytics and that search
            // is dropped.
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG); com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    public void clearSearchFocus() {
        if (searchTitle != null) {
            searchTitle.clearFocus();
        }
    }

    /**
     * Does nothing when DisplayUtil.isInactive reports the activity; otherwise closes the keyboard
     * for the search box and clears keyboardPending.
     */
    static void hideKeyboard(NewSearchActivity activity) {
        if (DisplayUtil.isInactive(activity)) {
            return;
        }

        if (activity.searchTitle != null) {
            DisplayUtil.hideKeyboardFrom(activity, activity.searchTitle);
            activity.keyboardPending = false;
        }
    }

    /**
     * Reads searchKey when the message is delivered, so it uses the latest query, then refreshes
     * the fragment after searching.
     */
    static void dispatchSearch(NewSearchActivity activity) {
        AppLog.e(TAG, "searchKey is " + activity.searchKey);
        if (activity.searchFragment != null) {
            activity.searchFragment.search(activity.searchKey);
        }

        if (activity.searchFragment != null) {
            activity.searchFragment.refreshView();
        }
    }

    @Override
    public void onGroupChanged(int gid) {

    }

    @Override
    public void onSelectAllChanged(boolean selectAll) {
        // Ignored until performSearch has created the fragment.
        if (searchFragment != null) {
            searchFragment.setSelectAll(selectAll);
        }
    }
}
