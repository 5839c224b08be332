/*
 * Shows the contacts stored in one backup record as a sorted list grouped by first letter, with a
 * search box, a side letter bar and a menu action that asks before deleting the record. onCreate
 * reads the record from the intent extra "history_bean", shows a progress dialog, sends message 0
 * to the handler and starts a download task on a new thread for the record's version. loadContacts
 * wraps the downloaded data in name beans, sorts them, copies them into displayBeans, which is the
 * list the adapter holds, and sends message 5. buildLetterIndex turns a sorted list into
 * first-letter start positions, and the adapter reports the resulting section titles back through
 * onSectionsChanged to the side bar.
 */
package com.pelrofen.camcard.contactsync;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.contactsync.data.ContactSyncData;
import com.pelrofen.camcard.contactsync.data.ContactSyncNameBean;
import com.pelrofen.tianshu.contactsync.ContactSyncHistory;
import com.pelrofen.view.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通讯录备份详情页面
 */

public class ContactSyncDetailActivity extends ActionBarActivity implements ContactSyncDetailAdapter.SectionsListener {
    static final String TAG = ContactSyncDetailActivity.class.getSimpleName();

    ProgressDialog progressDialog;

    ContactSyncHistory history;

    TextView overviewText;
    TextView toastText;
    RecyclerView recyclerView;
    LinearLayout emptyView;
    private SideBar sideBar;
    RelativeLayout listLayout;
    ContactSyncDetailAdapter adapter;
    private MenuItem deleteItem;

    /**
     * contactBeans keeps the full sorted set, while displayBeans is the same list object passed to
     * the adapter, so it has to be cleared and refilled in place; assigning a new list would leave
     * the adapter bound to the old one.
     */
    List<ContactSyncNameBean> contactBeans = new ArrayList<>();
    List<ContactSyncNameBean> displayBeans = new ArrayList<>();
    Handler handler = new ContactSyncDetailHandler(this);
    String searchKeyword = "";
    Runnable refreshTask = new ContactSyncSearchTask(this);
    private EditText searchEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_contact_sync_detail);

        recyclerView = findViewById(R.id.recycler_view);
        searchEdit = findViewById(R.id.contact_sync_search);
        overviewText = findViewById(R.id.sync_detail_overview);
        SideBar contactSyncSideBar = findViewById(R.id.navigation_side_bar);
        listLayout = findViewById(R.id.sync_detail_list_layout);
        emptyView = findViewById(R.id.sync_detail_empty_view);
        toastText = findViewById(R.id.tv_toast);
        sideBar = findViewById(R.id.navigation_side_bar);

        final LinearLayoutManager myLayout = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(myLayout);

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_contact_sync_detail_decoration));

        recyclerView.addItemDecoration(divider);

        // The activity is passed both as the Context and as the SectionsListener, so section
        // changes made in the adapter come back to onSectionsChanged.
        adapter = new ContactSyncDetailAdapter(displayBeans, this, this);
        recyclerView.setAdapter(adapter);


        // The record must arrive as a Serializable extra under "history_bean". Without it a
        // failure toast is shown and the activity finishes before the dialog, the download or the
        // listeners are set up.
        history = (ContactSyncHistory) getIntent().getSerializableExtra("history_bean");
        if (history == null) {
            Toast.makeText(this, getString(R.string.cc_base_4_6_contact_sync_get_list_fail), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        progressDialog = new ProgressDialog(this);
        // Progress is counted in steps from 0 to 3 rather than in percent.
        progressDialog.setMax(3);
        progressDialog.setTitle(getString(R.string.loading));
        progressDialog.setMessage("");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);

        progressDialog.getWindow().setGravity(Gravity.CENTER);
        final int version = history.version;

        progressDialog.show();
        // Message 0 is queued on the handler before the download thread starts, so it is handled
        // ahead of anything the task sends later.
        handler.sendEmptyMessage(0);
        new Thread(new ContactSyncDownloadTask(this, version)).start();

        searchEdit.setOnKeyListener(new ContactSyncKeyListener(this));

        searchEdit.addTextChangedListener(new ContactSearchTextWatcher(this));


        sideBar.setListeners(new ContactSyncSideBarListener(this),new ContactSyncSideBarHideListener(this));



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sync_detail,menu);
        deleteItem = menu.findItem(R.id.tv_delete);
        // The title is wrapped in a SpannableString so one color span can cover its whole text,
        // from index 0 to length().
        SpannableString spannableString = new SpannableString(getString(R.string.cc_base_4_6_contact_sync_delete_record));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_ff3742));
        spannableString.setSpan(colorSpan, 0, spannableString.length(), 0);
        deleteItem.setTitle(spannableString);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 点击删除记录，提示是否删除
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete item is handled here. OK goes to ContactSyncDeleteConfirmListener and
        // cancel to ContactSyncDismissListener, and every other item falls through to the
        // superclass.
        if (item.getItemId() == R.id.tv_delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.cc_base_4_6_confirm_delete_backup_msg));
            builder.setTitle(getString(R.string.cc_base_4_6_confirm_delete_backup_title));
            builder.setPositiveButton(getString(R.string.ok),new ContactSyncDeleteConfirmListener(this));
            builder.setNegativeButton(getString(R.string.cancel), new ContactSyncDismissListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * data must not be null, since its size is read first. contactBeans is cleared before
     * refilling, so repeated calls don't duplicate entries. The beans are sorted in place by
     * ContactSyncNameSorter, the elapsed milliseconds are logged, and the sorted order is then
     * copied into the adapter's list before message 5 is sent.
     */
    final void loadContacts(List<ContactSyncData> data) {
        Util.d(TAG, "transferNameBean:" + data.size());
        contactBeans.clear();
        //转化为用于排序的bean
        for (ContactSyncData contactData : data) {
            contactBeans.add(new ContactSyncNameBean(contactData));
        }
        long time = System.currentTimeMillis();
        //排序
        ContactSyncNameSorter.sortNames(contactBeans);
        Util.d(TAG, "sort spent:" + (System.currentTimeMillis() - time));
        displayBeans.clear();
        displayBeans.addAll(contactBeans);
        handler.sendEmptyMessage(5);
    }

    /**
     * Maps each first letter to the index of its first occurrence, and containsKey skips later
     * rows with the same letter. For example, letters A, A, B, # give {A=0, B=2, #=3}. The result
     * only marks whole groups if the list is already sorted so that equal letters sit next to each
     * other. An empty list gives an empty map.
     */
    final HashMap<String, Integer> buildLetterIndex(List<ContactSyncNameBean> contacts) {
        HashMap<String, Integer> positions = new HashMap<>();
        for (int i = 0; i < contacts.size(); i++) {
            if (!positions.containsKey(contacts.get(i).firstLetter)) {
                positions.put(contacts.get(i).firstLetter, i);
            }
        }
        if (positions.size() > 0) {
        }
        return positions;
    }

    @Override
    public void onSectionsChanged(String[] sections) {
        if(sideBar != null){
            sideBar.setLetters(sections);
        }
    }


}
