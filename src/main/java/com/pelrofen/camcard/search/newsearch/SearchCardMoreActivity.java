/*
 * Runs a second-level search screen for one kind of result, opened through start with the query
 * and sort settings as intent extras. onCreate hands every extra to a new SearchCardFragment as
 * its arguments. Each text change goes to onSearchTextChanged, which posts message 100 carrying
 * the text with a 500 ms delay; the handler then calls dispatchSearch, which runs a plain search
 * for content type 1 or a related-person search for type 2. lastSearchKey keeps the last text
 * actually dispatched, so identical text is not searched twice.
 */
package com.pelrofen.camcard.search.newsearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.pelrofen.camcard.R;
import com.pelrofen.tianshu.search.RelatedPersonList;
import display.DisplayUtil;

public class SearchCardMoreActivity extends AppCompatActivity {

    private static final String TAG = "SearchCardMoreActivity";

    private SearchCardFragment searchFragment;

    /**
     * 1 for search results, 2 for related persons; any other value makes dispatchSearch do
     * nothing.
     */
    private int contentType;
    private String searchKey;

    EditText searchTitle;
    private ImageView backButton;
    ImageView cleanButton;
    private LinearLayout rootLayout;
    private FrameLayout contentContainer;

    boolean keyboardPending = false;
    /**
     * Text of the last search sent to the fragment; set only when message 100 is handled and reset
     * to null when the box is blank.
     */
    String lastSearchKey = null;

    /**
     * The list is serialized only for content type 2, so it may be null otherwise; if
     * serialization fails the failure is reported and the screen opens without CONTENT_LIST. A
     * context that is not an Activity gets FLAG_ACTIVITY_NEW_TASK, which Android requires to start
     * an activity from outside one.
     */
    public static void start(Context context, RelatedPersonList list, int contentType,
                             String searchKey, int sortType,
                             int sortSqu, String sortOrder) {
        Intent intent = new Intent(context, SearchCardMoreActivity.class);
        intent.putExtra("CONTENT_TYPE", contentType);
        intent.putExtra("SEARCH_KEY", searchKey);
        intent.putExtra("SORT_TYPE", sortType);
        intent.putExtra("SORT_SQU", sortSqu);
        intent.putExtra("SORT_ORDER", sortOrder);

        if (contentType == 2) {
            try {
                intent.putExtra("CONTENT_LIST", list.toJSONObject().toString());
            } catch (Exception e) {
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG); com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_card_more);

        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(getColor(R.color.transparent));
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG); com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The fragment is built before the views so it receives every intent extra, including the
        // sort values and CONTENT_LIST, as arguments; CONTENT_TYPE defaults to 1.
        searchFragment = new SearchCardFragment();
        Intent intent = getIntent();
        if (intent != null) {
            searchFragment.setArguments(getIntent().getExtras());
            contentType = intent.getIntExtra("CONTENT_TYPE", 1);
            searchKey = intent.getStringExtra("SEARCH_KEY");
        }

        searchTitle = findViewById(R.id.search_title);
        backButton = findViewById(R.id.search_back);
        cleanButton = findViewById(R.id.clean);
        contentContainer = findViewById(R.id.content);
        rootLayout = findViewById(R.id.ll_root);

        backButton.setOnClickListener(clickListener);
        cleanButton.setOnClickListener(clickListener);
        rootLayout.setOnTouchListener(touchListener);

        MoreSearchTextWatcher textWatcher = new MoreSearchTextWatcher(this);
        searchTitle.addTextChangedListener(textWatcher);
        searchTitle.setOnEditorActionListener(new MoreEditorActionListener(this));
        searchTitle.setOnClickListener(new MoreClickListener(this));

        // A passed key is written into the box with the cursor at its end, which reaches the text
        // watcher; with no key the keyboard is opened instead.
        if (!TextUtils.isEmpty(searchKey)) {
            searchTitle.setText(searchKey);
            searchTitle.setSelection(searchKey.length());
        } else {
            DisplayUtil.showKeyboard(this, searchTitle);
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.content, searchFragment,
                TAG)
                .commit();

    }

    /**
     * Acts only while keyboardPending is set and never consumes the touch, so the root layout
     * still handles it.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (!keyboardPending) {
                return false;
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                hideKeyboard(SearchCardMoreActivity.this);
                keyboardPending = false;
            }
            return false;
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                finish();
            } else if (view == cleanButton) {
                searchTitle.setText(null);
                searchTitle.requestFocus();
                cleanButton.setVisibility(View.GONE);
                DisplayUtil.showKeyboard(getApplicationContext(), searchTitle);
                keyboardPending = true;
            }
        }
    };

    /**
     * msg.obj carries the text as it was when the message was posted, so the query dispatched is
     * the one scheduled, not the current box text.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 100) {
                String inputText = (String) msg.obj;
                dispatchSearch(SearchCardMoreActivity.this, inputText);
            }
        }
    };

    /**
     * 根据输入内容进行搜索
     *
     * @param charSequence 搜索内容
     */
    void onSearchTextChanged(CharSequence charSequence) {
        // Every change first cancels the pending search, so only text left unchanged for 500 ms is
        // dispatched.
        messageHandler.removeMessages(100);
        // Blank or whitespace-only text clears lastSearchKey and switches the fragment to its
        // default view at once, with no delay.
        if (TextUtils.isEmpty(charSequence) ||
                (!TextUtils.isEmpty(charSequence) && TextUtils.isEmpty(charSequence.toString().trim()))) {
            lastSearchKey = null;
            cleanButton.setVisibility(View.GONE);
            if (searchFragment != null) {
                searchFragment.showDefaultView(true);
                searchFragment.refreshView();
            }
        } else {
            contentContainer.setVisibility(View.VISIBLE);
            // Text equal to the last dispatched search is not sent again: after "ab" is searched,
            // typing "abc" and deleting back to "ab" within 500 ms cancels "abc" and sends
            // nothing.
            if (TextUtils.equals(lastSearchKey, charSequence)) {
                return;
            }

            cleanButton.setVisibility(View.VISIBLE);

            if (!TextUtils.equals(lastSearchKey, charSequence)) {
                if (searchFragment != null) {
                    searchFragment.showDefaultView(false);
                }
                // lastSearchKey is not updated here, so the same text typed again before the delay
                // ends is simply rescheduled.
                messageHandler.sendMessageDelayed(messageHandler.obtainMessage(100, charSequence.toString()), 500);
            }
        }
    }

    public void clearSearchFocus() {
        if (searchTitle != null) {
            searchTitle.clearFocus();
        }
    }

    /**
     * Records inputText as lastSearchKey before searching, so onSearchTextChanged can skip the
     * same text later.
     */
    static void dispatchSearch(SearchCardMoreActivity activity, String inputText) {
        activity.lastSearchKey = inputText;
        if (activity.contentType == 1) {
            // 搜索结果
            activity.searchFragment.search(inputText);
        } else if (activity.contentType == 2) {
            // 相关人
            activity.searchFragment.searchRelatedPersons(inputText);
        }

    }

    /**
     * Returns early when DisplayUtil.isInactive reports the activity, leaving keyboardPending
     * unchanged.
     */
    static void hideKeyboard(SearchCardMoreActivity activity) {
        if (DisplayUtil.isInactive(activity)) {
            return;
        }

        DisplayUtil.hideKeyboardFrom(activity, activity.searchTitle);
        activity.keyboardPending = false;
    }
}
