/*
 * Lets the user pick device contacts and copies each picked one into the app's own card provider
 * as a new card. Once READ_CONTACTS is granted, contact ids and names are read into a
 * multiple-choice list, and contacts whose ids were stored by an earlier import are marked as
 * imported. Saving starts an AsyncTask that runs three steps in order: it gathers each checked
 * contact's group memberships, loads card templates from an asset, and then turns each contact's
 * data rows into provider inserts. Along with those inserts it writes a photo thumbnail, a
 * rendered card image, pinyin sort keys and an account string. Progress and completion reach the
 * UI only as handler messages, and the imported ids are written back to shared preferences for the
 * next visit.
 */
package com.pelrofen.camcard.cardholder;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import app.card.render.CardRenderer;
import app.template.Template;
import app.cloud.AppConfig;
import app.cloud.RegionHelper;
import log.Log2;
import log.Logger;
import ui.progress.ProgressDialog2;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.data.NotesContract;
import com.pelrofen.camcard.main.views.CheckablePanel2;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.util.ContactManager;
import com.pelrofen.util.NoteUtil;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.util.UploadInfoUtil;
import com.pelrofen.vcard.VCardEntry;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the list state and the import logic. The inner classes read the outer fields directly, so
 * ImportTask depends on listView, handler, defaultCategoryId and importedIds having been set up by
 * onCreate and the permission callback.
 */
public class ImportPhoneContactsActivity extends ActionBarActivity implements View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    Logger logger = Log2.getLogger("ImportPhoneContactsActivity");

    /**
     * Tracks whether select-all last checked every row. onOptionsItemSelected flips it, and
     * updateSelectAllTitle overwrites it from the real checked count, so it stays matched to the
     * menu title.
     */
    private boolean allSelected = false;

    /**
     * Set in onCreateOptionsMenu and null until the menu exists; updateSelectAllTitle returns
     * early in that case.
     */
    MenuItem selectAllItem;

    /**
     * Backing list passed by reference to ContactAdapter. The permission callback therefore
     * refills this same list and notifies the adapter, rather than creating a new adapter.
     */
    private List<ContactItem> contacts = new ArrayList<ContactItem>();

    ListView listView;

    private Button saveButton;

    /**
     * Size of contacts after the last load. updateSelectionState compares checked counts against
     * it to decide whether every row is checked.
     */
    private int totalCount;

    /**
     * Contact ids, as decimal strings, imported in this or an earlier session. The list is loaded
     * from preferences when the rows are built, extended by importSelectedContacts, and written
     * back as a comma-joined string after each run.
     */
    private ArrayList<String> importedIds = new ArrayList<String>();

    /**
     * Category taken from the launching intent, or -1 when the extra is absent.
     * importSelectedContacts links each new card to it unless it is -1, -2, -4, -5 or -6.
     */
    private long defaultCategoryId;

    ProgressDialog2 progressDialog;

    /**
     * Number of rows checked when the import starts; onCreateDialog uses it as the progress bar
     * maximum.
     */
    int selectedCount;

    /**
     * Receives the import's status codes: 1001 before work, 1000 per contact with the one-based
     * position in arg1, 1002 after a finished run and 1003 when no account was collected. The
     * import itself only posts here and never touches the dialogs.
     */
    private Handler handler = new ImportContactsHandler(this);

    private AdapterView.OnItemClickListener itemClickListener = new ContactCheckItemClickListener(this);

    /**
     * Card data for the contact being imported. importSelectedContacts replaces it for each
     * contact and saveContactCardImage renders it, so rendering must follow the row loop for that
     * same contact.
     */
    private VCardEntry vCardEntry;

    /**
     * Templates loaded from the card asset. It stays null if loading fails, and
     * saveContactCardImage then skips rendering.
     */
    private List<Template> cardTemplates;

    /**
     * Kept so onDestroy can cancel a running import.
     */
    private ImportTask importTask = null;

    /**
     * A new task is created on each call because an AsyncTask instance can be executed only once.
     */
    final void startImport() {
        importTask = new ImportTask();
        importTask.execute();
    }
    /**
     * Runs the import off the main thread. The three steps must stay in this order: the import
     * needs the collected accounts, and it renders card images from the loaded templates.
     */
    class ImportTask extends AsyncTask<Object, Void, Object> {

        /**
         * One entry per checked contact that the group query returned a cursor for, built at the
         * start of the run.
         */
        ArrayList<SelectedAccount> accounts;

        /**
         * Returns null and has no post-execute step; the UI learns of progress and the end of the
         * run only through handler messages sent by importSelectedContacts.
         */
        @Override
        protected Object doInBackground(Object... params) {
            accounts = collectSelectedAccounts();
            loadCardTemplates();
            importSelectedContacts(accounts);

            return null;
        }

        /**
         * Runs on the main thread before the background work, so it can read the checked ids and
         * size the progress dialog. With nothing checked no dialog is requested, and the empty
         * selection is reported later by importSelectedContacts.
         */
        @Override
        protected void onPreExecute() {
            selectedCount = listView.getCheckItemIds().length;
            if (selectedCount > 0) {
                // show the progress dialog
                handler.sendEmptyMessage(1001);
            }
        }
    }
    
    /**
     * Keeps the menu title and allSelected in step. If the menu has not been inflated yet, it
     * returns without changing allSelected.
     */
    private void updateSelectAllTitle(boolean allselected) {
        if (selectAllItem == null) {
            return;
        }
        if (allselected) {
            selectAllItem.setTitle(R.string.c_label_unselect_all);
        } else {
            selectAllItem.setTitle(R.string.c_label_select_all);
        }
        allSelected = allselected;
    }

    /**
     * With any row checked, back press asks for confirmation through dialog 101 instead of
     * leaving. With none checked, the activity closes with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {

        long []ids = listView.getCheckItemIds();
        if (ids != null && ids.length > 0) {
            showDialog(101);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }

    }

    /**
     * Discard closes without importing. Save starts the import straight away, without the
     * confirmation that back press shows.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.importDiscardButton) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (vid == R.id.importSaveButton) {
            startImport();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // one-time reset of the stored imported contact ids
        boolean fixBug = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "fix_import_contacts_bug", false);
        // Runs only while the flag in default preferences is false. The flag is set first and the
        // stored id list is blanked, so afterwards every contact shows as not imported until it is
        // imported again. Both edits use commit, which writes synchronously before the list is
        // built.
        if (!fixBug) {
            SharedPreferences sp = getSharedPreferences(
                    "import_system_phone_ids", MODE_PRIVATE);
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("fix_import_contacts_bug", true).commit();
            sp.edit().putString("key_import_system_phone_ids", "").commit();
        }

        setContentView(R.layout.import_contacts);
        Intent intent = this.getIntent();
        // A missing extra gives -1, which is one of the values that skip the category link during
        // import.
        defaultCategoryId = intent.getLongExtra("ImportPhoneContactsActivity.intent_default_category_id", -1);

        saveButton = (Button) this.findViewById(R.id.importSaveButton);
        saveButton.setOnClickListener(this);

        View discardButton = this.findViewById(R.id.importDiscardButton);
        discardButton.setOnClickListener(this);

        // Multiple-choice mode lets getCheckItemIds report every checked row. Because the adapter
        // returns contact ids as item ids, those are the ids the import reads.
        listView = (ListView) this.findViewById(R.id.importListView);
        listView.setChoiceMode(
                ListView.CHOICE_MODE_MULTIPLE);
        ContactAdapter adapter = new ContactAdapter(this, R.layout.import_contact_list_item,
                contacts);
        // The adapter starts empty; rows arrive only after the contacts permission callback fills
        // contacts.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setFastScrollEnabled(true);

    }

    /**
     * Dialog 101 confirms leaving while rows are checked, and its two buttons hand the choice to
     * the start and cancel listeners. Dialog 100 is a non-cancelable horizontal progress bar. Any
     * other id falls through to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case 101:
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.dlg_title).setMessage(R.string.select_contact_change);
                builder.setPositiveButton(R.string.alert_dialog_yes,
                        new ImportContactsStartListener(this));
                builder.setNegativeButton(R.string.alert_dialog_no,
                        new ImportContactsCancelListener(this));
                return builder.create();

            case 100:
                progressDialog = new ProgressDialog2(this);
                progressDialog.setMessage(getString(R.string.import_ing));
                progressDialog.setCancelable(false);
                // The activity keeps a managed dialog by id and reuses it, so this maximum comes
                // from selectedCount at the time the dialog is first shown.
                progressDialog.setMax(selectedCount);
                progressDialog.setStyle(ProgressDialog.STYLE_HORIZONTAL);
                return progressDialog;

            default:
                break;
        }

        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated select-all item is stored so later selection changes can retitle it.
        getMenuInflater().inflate(R.menu.select_all, menu);
        selectAllItem = menu.findItem(R.id.menu_select_all);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        // Requests cancellation of a running import, allowing its thread to be interrupted, before
        // the activity is torn down.
        if (importTask != null) {
            importTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Select-all checks or unchecks every row at once. Example: with 12 rows and none checked,
        // all 12 become checked, the save button shows the import label followed by " (12)", and
        // the title changes to unselect-all. A second tap unchecks all rows and restores the plain
        // label.
        if (item.getItemId() == R.id.menu_select_all) {
            allSelected = !allSelected;
            boolean checked = allSelected;
            ListAdapter adapter = listView.getAdapter();
            if (adapter != null) {
                int count = adapter.getCount();
                for (int i = 0; i < count; i++) {
                    listView.setItemChecked(i, checked);
                }
                updateSelectionState(checked, count, null);
            }
            if (!allSelected) {
                item.setTitle(R.string.c_label_select_all);
            } else {
                item.setTitle(R.string.c_label_unselect_all);
            }

        }

        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Builds the list only when request 123 reports READ_CONTACTS and the permission now checks as
     * granted. Any other outcome, including a different request code or empty results, leaves
     * granted false and closes the activity with RESULT_CANCELED.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        boolean granted = false;
        if (requestCode == 123 && grantResults.length > 0) {
            for (int i = 0; i < permissions.length; ++i) {
                if (TextUtils.equals(Manifest.permission.READ_CONTACTS, permissions[i])) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(this, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                        granted = true;
                        ContentResolver cr = getContentResolver();
                        String[] params = new String[] { Contacts._ID, Contacts.DISPLAY_NAME };
                        // Only the id and display name are read here; each contact's full data
                        // rows are queried later, during the import.
                        Cursor cursor = cr.query(Contacts.CONTENT_URI, params, null, null, null);

                        if (cursor != null) {
                            // Clearing first prevents a repeated callback from duplicating rows.
                            contacts.clear();
                            List<ContactItem> systemContacts = new ArrayList<ContactItem>();
                            
                            SharedPreferences sp = getSharedPreferences("import_system_phone_ids", MODE_PRIVATE);
                            String importIds = sp.getString("key_import_system_phone_ids", "");
                            importedIds.clear();
                            try {
                                // The stored form is ids each followed by a comma. For example,
                                // "5,9," splits into 5 and 9 because split drops trailing empty
                                // strings. An empty stored string gives a single empty entry,
                                // which matches no contact id.
                                String [] split = importIds.split(",");
                                if (split != null && split.length > 0) {
                                    importedIds.addAll(Arrays.asList(split));          
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            
                            Util.info("ImportPhoneContactsActivity", "initData importIds=" + importIds);
                            while (cursor.moveToNext()) {
                                long contactId = cursor.getLong(0);
                                ContactItem phoneCard = new ContactItem(cursor.getLong(0),
                                        cursor.getString(1));
                                systemContacts.add(phoneCard);
                                // selected=true means the contact was imported earlier. It drives
                                // the imported marker and the sort order, not the list's check
                                // state.
                                if (importedIds.contains(String.valueOf(contactId))) {
                                    phoneCard.selected = true;
                                }
                            }
                            cursor.close();
                            // The comparator puts unselected items before selected ones, so
                            // previously imported contacts move to the bottom. Collections.sort is
                            // stable, so provider order is kept within each group.
                            Collections.sort(systemContacts, new SelectedFirstComparator());
                            contacts.addAll(systemContacts);
                            ((ContactAdapter) listView.getAdapter()).notifyDataSetChanged();
                            // Recorded after the list is refilled so that select-all comparisons
                            // count the new rows.
                            totalCount = contacts.size();
                        } else {
                            // A null cursor leaves the list empty but keeps the activity open,
                            // because granted is already true at this point.
                            Toast.makeText(this, R.string.no_phone_contact, Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                }
            }
        } 
        if (!granted) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Asks for READ_CONTACTS with request code 123 and a warning text on every start. The list
        // itself is built only in the permission callback.
        PermissionRequester.requestPermission(this, Manifest.permission.READ_CONTACTS,
                123, true, getString(R.string.cc659_open_contacts_permission_warning));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns 1 when only the left item is selected and -1 when only the right one is, so selected
     * items sort after unselected ones; equal flags give 0. Example: [A imported, B new] sorts to
     * [B, A].
     */
    class SelectedFirstComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            ContactItem bcr1 = (ContactItem) lhs;
            ContactItem bcr2 = (ContactItem) rhs;

            if (bcr1.selected && bcr2.selected) {
                return 0;
            } else if (bcr1.selected && !bcr2.selected) {
                return 1;
            } else if (!bcr1.selected && bcr2.selected) {
                return -1;
            }

            return 0;
        }

    }

    /**
     * Sets the save button text and the select-all title after a selection change. With checked
     * true and a position array, it counts checked positions below totalCount: 3 of 10 shows the
     * label with " (3)" and keeps select-all, 10 of 10 switches to unselect-all, and 0 shows the
     * bare label. Without the array, itemCheckedCount is taken as the count. With checked false,
     * the count is ignored.
     */
    final void updateSelectionState(boolean checked, int itemCheckedCount,
            SparseBooleanArray checkedItemPositions) {
        if (checked) {
            if (checkedItemPositions != null) {
                int count = 0;
                for (int i = 0; i < totalCount; i++) {
                    if (checkedItemPositions.get(i)) {
                        count += 1;
                    }
                }
                if (count > 0) {
                    saveButton.setText(getString(R.string.import_contact_btn) + " (" + count + ")");
                } else {
                    saveButton.setText(getString(R.string.import_contact_btn));
                }
                updateSelectAllTitle(count == totalCount);
            } else {
                saveButton.setText(getString(R.string.import_contact_btn) + " (" + itemCheckedCount + ")");
                updateSelectAllTitle(itemCheckedCount == totalCount);
            }
        } else {
            saveButton.setText(getString(R.string.import_contact_btn));
            updateSelectAllTitle(false);
        }
    }
    
    /**
     * Shows the shared contacts list, one row per contact, with the imported marker.
     */
    class ContactAdapter extends ArrayAdapter<ContactItem> {

        public ContactAdapter(Context context, int resource, List<ContactItem> objects) {
            super(context, resource, objects);
        }

        /**
         * Returning the contact id instead of the position is what makes getCheckItemIds yield
         * contact ids for collectSelectedAccounts and onBackPressed.
         */
        @Override
        public long getItemId(int position) {
            ContactItem item = getItem(position);
            return item.contactId;
        }

        /**
         * Recycles rows through a ViewHolder stored as the view tag, so findViewById runs only
         * when a new row is inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View v;
            if (convertView == null) {
                holder = new ViewHolder();
                v = View.inflate(getBaseContext(), R.layout.import_contact_list_item, null);
                holder.contentPanel = (CheckablePanel2) v.findViewById(R.id.viewcontent_holder);
                holder.nameView = (TextView) v.findViewById(R.id.nameTextView);
                holder.importedView = (TextView) v.findViewById(R.id.imported_textview);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            // Clears any checked state left over from the row's previous use.
            if (v instanceof Checkable) {
                ((Checkable) v).setChecked(false);
            }

            ContactItem item = getItem(position);
            long itemId = item.contactId;

            holder.nameView.setTag(itemId);
            String display_name = item.displayName;
            if (display_name == null) {
                display_name = getString(R.string.no_name_label);
            }
            // Three spaces are prepended to every shown name, including the no-name fallback.
            display_name = "   " + display_name;
            holder.nameView.setText(display_name);

            Util.d("ImportPhoneContactsActivity", "phoneCard.hasImported=" + item.selected);
            // selected marks a contact imported earlier, so it controls the imported label, not
            // the list's check state.
            if (item.selected) {
                holder.importedView.setVisibility(View.VISIBLE);
                holder.importedView.setText("(" + getString(R.string.c_msg_imported) + ")");
            } else {
                holder.importedView.setVisibility(View.GONE);
            }

            // All three background resources are set again on every bind, so a recycled panel does
            // not keep resources from another row.
            holder.contentPanel.setBackgroundResource(R.drawable.white_item_background);
            holder.contentPanel.setCheckedResId(R.drawable.layer_color_blue_pure);
            holder.contentPanel.setUncheckedResId(R.drawable.white_item_background);

            return v;
        }

    }

    /**
     * Cached child views of one row, stored as the row's tag.
     */
    class ViewHolder {
        public CheckablePanel2 contentPanel;
        public TextView importedView;
        public TextView nameView;
    }

    /**
     * One list row: the contact id and name from the system provider, plus selected, which here
     * means the id was found among earlier imports.
     */
    class ContactItem {
        public long contactId;
        public String displayName;
        public boolean selected = false;

        public ContactItem(long contactId, String displayName) {
            this.contactId = contactId;
            this.displayName = displayName;
        }

        /**
         * Two items are equal when both contact id and display name match; two null names count as
         * equal through TextUtils.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof ContactItem) {
                ContactItem item = (ContactItem)o;
                return item.contactId == this.contactId && TextUtils.equals(item.displayName, this.displayName);
            }
            return false;
        }
    }

    /**
     * Pairs a checked contact id with the group-membership string built by
     * collectSelectedAccounts; the import later passes that string to
     * ContactManager.saveAccountString.
     */
    class SelectedAccount {
        public long contactId;
        public String accountInfo;

        public SelectedAccount(long contactId, String accountInfo) {
            this.contactId = contactId;
            this.accountInfo = accountInfo;
        }
    }

    /**
     * Builds one SelectedAccount per checked row. The checked ids are contact ids because
     * ContactAdapter.getItemId returns them. accountInfo is "_:<id>" followed by ":<group>" for
     * each group membership row whose contact id equals the checked id, then ";". For example,
     * id 42 in groups 3 and 7 gives "_:42:3:7;". If the query returns null, the contact is left
     * out and is not imported.
     */
    private ArrayList<SelectedAccount> collectSelectedAccounts() {
        ArrayList<SelectedAccount> selectedAccounts = new ArrayList<>();
        long[] checkItemIds = listView.getCheckItemIds();

        for (int i = 0; i < checkItemIds.length; i++) {
            // Reads only group-membership rows, and only their DATA1 column, which holds the group
            // row id.
            Cursor cursor = this.getContentResolver().query(Data.CONTENT_URI,
                    new String[] {Data.DATA1},
                    Data.CONTACT_ID + "=" + checkItemIds[i] + " AND " + Data.MIMETYPE + "='"
                            + GroupMembership.CONTENT_ITEM_TYPE + "'",
                    null, null);
            if (cursor != null) {
                StringBuilder selectedContactIdAccounts = new StringBuilder();
                selectedContactIdAccounts.append("_:" + checkItemIds[i]);
                while (cursor.moveToNext()) {
                    selectedContactIdAccounts.append(":" + cursor.getString(0));
                }

                selectedContactIdAccounts.append(";");
                Util.d("ImportPhoneContactsActivity", "getSelectedSystemAccounts selectedContactIdAccounts "
                        + selectedContactIdAccounts.toString());
                selectedAccounts.add(new SelectedAccount(checkItemIds[i], selectedContactIdAccounts.toString()));
                cursor.close();
            }
        }
        return selectedAccounts;
    }

    /**
     * Loads the templates in the card.zip asset into CardRenderer and keeps the resulting list.
     * IOException and OutOfMemoryError are only printed and leave cardTemplates unchanged, so the
     * import continues without rendered card images.
     */
    private void loadCardTemplates() {
        InputStream is;
        try {
            is = this.getAssets().open("card.zip");
            CardRenderer.loadTemplates(null, is);
            cardTemplates = CardRenderer.getTemplates();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * For each collected account it inserts a card row first, then a photo row, an optional
     * category link, and one batch built from the system data rows. After the batch come the card
     * image, account string, note sync state, upload and search update. phoneId, the new card id,
     * stays -1 when the contact has no data rows or the card insert fails. Only contacts with a
     * positive phoneId are added to importedIds, and a progress message follows every contact
     * whatever the outcome.
     */
    private void importSelectedContacts(ArrayList<SelectedAccount> accounts) {
        if (accounts != null && accounts.size() > 0) {
            int count = accounts.size();
            // A null projection returns every Data column, which the per-kind branches below read
            // by name.
            String[] projection = null;
            StringBuffer sb = new StringBuffer();
            SharedPreferences sp = getSharedPreferences("import_system_phone_ids", MODE_PRIVATE);
            sp.getString("key_import_system_phone_ids", "");
            for (int i = 0; i < count; i++) {
                long contactId = accounts.get(i).contactId;
                logger.debug("importSelectedContacts contactId=" + contactId);
                String accountInfo = accounts.get(i).accountInfo;
                ContentResolver resolver = getContentResolver();
                long phoneId = -1;
                String selection;
                Cursor cursor;
                selection = Data.CONTACT_ID + "=" + contactId;
                try {
                    cursor = resolver.query(Data.CONTENT_URI, projection, selection, null, null);
                } catch (Exception e) {
                    cursor = null;
                    e.printStackTrace();
                    logger.error("savePhoneContact2CardHolder()", e);
                }
                // A cursor with no rows means there is nothing to copy, so the contact is skipped
                // with phoneId still -1.
                if (cursor != null) {
                    logger.error("count " + cursor.getCount());
                    if (cursor.getCount() < 1) {
                        cursor.close();
                    } else {
                        ContentValues values = new ContentValues();
                        Cursor photoCursor = null;
                        String contactFileName = null;
                        selection = CommonDataKinds.Photo.CONTACT_ID + " = " + contactId + " AND "
                                + CommonDataKinds.Photo.MIMETYPE + " = \""
                                + CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "\"";
                        try {
                                photoCursor = resolver.query(Data.CONTENT_URI,
                                        new String[] {
                                                CommonDataKinds.Photo.PHOTO,
                                            },
                                        selection,
                                            null, null);
                        } catch (IllegalStateException ise) {
                            logger.error("save2CardTable", ise);
                        }

                        // Only the first photo row is used.
                        if (photoCursor != null) {
                            if (photoCursor.moveToFirst()) {
                                byte[] fileData = photoCursor.getBlob(0);
                                photoCursor.close();
                                if (fileData != null) {
                                    try {
                                        String contactFileNamePrefix = Util.getFilePrefix();
                                        contactFileName = PathConstants.thumbnailDir
                                                + (contactFileNamePrefix + contactId);
                                        FileOutputStream outputStream = new FileOutputStream(
                                                contactFileName);
                                        try {

                                        // Photos over 15 KiB (15360 bytes) are decoded, scaled
                                        // with Util.scaleBitmap(bitmap, 96) and stored as JPEG at
                                        // quality 100. Smaller blobs are written byte for byte.
                                        // Example: a 20,000-byte photo is re-encoded, while a
                                        // 9,000-byte one is copied as is.
                                        if (fileData.length > 1024 * 15) {
                                            Bitmap bitmap = BitmapFactory.decodeByteArray(fileData,
                                                    0,
                                                    fileData.length);
                                            Bitmap thumbBmp = Util.scaleBitmap(bitmap, 96);
                                            bitmap.recycle();
                                            thumbBmp
                                                    .compress(Bitmap.CompressFormat.JPEG, 100,
                                                            outputStream);

                                            thumbBmp.recycle();
                                            outputStream.close();
                                        } else {
                                            outputStream.write(fileData);
                                            outputStream.close();
                                        }
                                        } finally {
                                            outputStream.close();
                                        }
                                    } catch (Exception e) {
                                        // Any failure, including running out of memory while
                                        // decoding, clears contactFileName so no photo row is
                                        // written. The out-of-memory path also asks for garbage
                                        // collection.
                                        contactFileName = null;
                                        e.printStackTrace();
                                    } catch (OutOfMemoryError e) {
                                        contactFileName = null;
                                        e.printStackTrace();
                                        System.gc();
                                    }
                                }
                                logger.debug("get photo");
                            }
                            photoCursor.close();
                        }
                        // The card row is inserted before everything else because every later row
                        // refers to its id. card_source 6 and sys_contact_id tie the card to the
                        // system contact.
                        values.put("card_source", 6);
                        values.put("created_date", System.currentTimeMillis());
                        values.put("sys_contact_id", contactId);
                        Uri uri = resolver.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                                values);
                        if (uri != null) {
                            // parseId reads the trailing number of the returned URI, so a URI
                            // ending in /57 gives 57.
                            phoneId = ContentUris.parseId(uri);
                        } else {
                            phoneId = -1;
                        }
                        logger.debug("save2CardTable uri=" + uri);
                        // The photo file path is recorded as a data row with content_mimetype 15.
                        if (contactFileName != null) {
                            values.clear();
                            values.put("contact_id", phoneId);
                            values.put("data1", contactFileName);
                            values.put("content_mimetype", 15);
                            resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
                        }

                        if (phoneId > 0) {
                            ContentValues vals = new ContentValues();
                            // The listed values get no category link. Any other id, for example 8,
                            // gets a relationship row pairing the new card with that group.
                            if (defaultCategoryId != -1 && defaultCategoryId != -2
                                    && defaultCategoryId != -4 && defaultCategoryId != -5
                                    && defaultCategoryId != -6) {
                                vals.put("contact_id", phoneId);
                                vals.put("group_id", defaultCategoryId);
                                resolver.insert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                                        vals);
                            }
                            long rawContactId = System.currentTimeMillis();
                            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                            // Column indexes are looked up once. For every kind, DATA2 is read as
                            // the type number and DATA3 as the custom label.
                            int mimetypeColumnIndex = cursor.getColumnIndex(Data.MIMETYPE);
                            int dataColumnIndex = cursor.getColumnIndex(Data.DATA1);
                            int dataIdColumnIndex = cursor.getColumnIndex(Data.DATA2);
                            int labelCoulmnIndex = cursor.getColumnIndex(Data.DATA3);
                            // fallback display names: nickname, email, phone
                            String[] phoneticName = new String[3];
                            // prefix, given, middle, family, suffix, display name
                            String[] phoneticValue = new String[6];
                            // Becomes 1 after the first organization row, so only that row is
                            // marked primary, and only that row can set the company sort key.
                            int primaryCompanyId = 0;
                            boolean hasNote = false;
                            if (vCardEntry != null) {
                                vCardEntry = null;
                            }
                            // A fresh VCardEntry is made for each contact, so no fields carry over
                            // from the previous contact into its rendered card.
                            vCardEntry = new VCardEntry(3 << 30);
                            while (cursor.moveToNext()) {
                                String mimeType = cursor.getString(mimetypeColumnIndex);
                                int id = cursor.getInt(dataIdColumnIndex);
                                String label = cursor.getString(labelCoulmnIndex);
                                String data = cursor.getString(dataColumnIndex);
                                logger.error("data " + data);
                                // Rows whose DATA1 is null or only whitespace are skipped entirely
                                // and produce no insert.
                                if (data == null || TextUtils.isEmpty(data.trim())) {
                                    continue;
                                }
                                if (!TextUtils.isEmpty(label)) {
                                    // Labels are trimmed and stripped of line breaks, tabs, colons
                                    // and semicolons. Example: " Work:" plus a tab plus "Main "
                                    // becomes "WorkMain".
                                    label = label.trim().replaceAll("\n|\t|:|;", "");
                                }
                                if (TextUtils.isEmpty(data.trim())) {
                                    continue;
                                }
                                ContentProviderOperation.Builder b = ContentProviderOperation
                                        .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                                b.withValue("contact_id", phoneId);

                                // A type of 0 with no label becomes type 1. With a label, the
                                // label is stored in data3 and the type stays 0.
                                if (id == 0) {
                                    if (TextUtils.isEmpty(label)) {
                                        id = 1;
                                    } else {
                                        b.withValue("data3", label);
                                    }
                                }

                                // Phone rows become content_mimetype 2. Types that
                                // Util.isCustomType accepts are stored as Phone.TYPE_CUSTOM,
                                // labelled from the row or, if the label is empty, from
                                // Util.getTypeLabelRes. The last phone seen becomes the third
                                // display-name fallback.
                                if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
                                    b.withValue("content_mimetype", 2);
                                    if (Util.isCustomType(id)) {
                                        if (TextUtils.isEmpty(label)) {
                                            label = getString(Util.getTypeLabelRes(id));
                                        }
                                        b.withValue("data3", label);
                                        id = Phone.TYPE_CUSTOM;
                                    }
                                    b.withValue("data2", id);
                                    b.withValue("data1", data);
                                    phoneticName[2] = data;
                                    vCardEntry.addPhone(id, data, label, false);
                                } else if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
                                    // Email.TYPE_MOBILE becomes a custom type labelled with the
                                    // mobile email string. Every email row is content_mimetype 5,
                                    // and the last one seen is the second display-name fallback.
                                    if (id == Email.TYPE_MOBILE) {
                                        label = getString(R.string.email_type_mobile);
                                        b.withValue("data3", label);
                                        id = Email.TYPE_CUSTOM;
                                    }
                                    b.withValue("content_mimetype", 5);
                                    b.withValue("data2", id);
                                    b.withValue("data1", data);
                                    phoneticName[1] = data;
                                    vCardEntry.addEmail(id, data, label, false);
                                } else if (mimeType.equals(Im.CONTENT_ITEM_TYPE)) {
                                    // IM rows are content_mimetype 6, with the protocol mapped by
                                    // Util.toImType. When the mapped value is 0 and no custom
                                    // protocol is set, the last entry of the SNS label array is
                                    // used. The protocol text is stored in both data3 and data5.
                                    b.withValue("content_mimetype", 6);
                                    int im = Util.toImType(
                                            cursor.getInt(cursor.getColumnIndex(Im.PROTOCOL)));
                                    b.withValue("data2", im);
                                    b.withValue("data1", data);
                                    String type = cursor.getString(cursor.getColumnIndex(Im.CUSTOM_PROTOCOL));
                                    if (im == 0 && TextUtils.isEmpty(type)) {
                                        String[] snsLabels = getResources().getStringArray(R.array.type_sns_label);
                                        type = snsLabels[snsLabels.length - 1];
                                    }
                                    b.withValue("data3", type);

                                    b.withValue("data5", type);
                                    vCardEntry.addIm(im, label, 0, data, false);
                                } else if (mimeType.equals(CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
                                    if (TextUtils.isEmpty(data.trim())) {
                                        continue;
                                    }
                                    // Notes go to the notes provider instead of the contact data
                                    // table, so the builder is replaced. The note row has type 0,
                                    // an empty data2 and alarm_time 0. hasNote triggers the
                                    // sync-state write after the batch.
                                    b = ContentProviderOperation.newInsert(NotesContract.notesUri);
                                    ContentValues val = new ContentValues();
                                    val.put("contact_id", phoneId);
                                    val.put("type", 0);
                                    val.put("data1", data);
                                    val.put("data2", "");
                                    val.put("time", System.currentTimeMillis());
                                    val.put("alarm_time", 0);
                                    b.withValues(val);
                                    hasNote = true;

                                } else if (mimeType.equals(Nickname.CONTENT_ITEM_TYPE)) {
                                    // A nickname is content_mimetype 9; the last one seen is the
                                    // first display-name fallback.
                                    b.withValue("content_mimetype", 9);
                                    b.withValue("data1", data);
                                    phoneticName[0] = data;
                                    vCardEntry.addNickName(data);
                                } else if (mimeType.equals(Website.CONTENT_ITEM_TYPE)) {
                                    if (data.startsWith("http://cc")) {
                                        continue;
                                    }
                                    b.withValue("content_mimetype", 7);

                                    b.withValue("data2", id);
                                    b.withValue("data1", data);
                                    vCardEntry.addWebSite(id, label, data);
                                } else if (mimeType.equals(Event.CONTENT_ITEM_TYPE)) {
                                    b.withValue("content_mimetype", 11);
                                    b.withValue("data2", id);

                                    // Dates are normalized through yyyy-MM-dd. The default lenient
                                    // parser accepts "1990-1-5" and formats it as "1990-01-05". On
                                    // a parse failure the error is logged, and the row is inserted
                                    // without data1 and without an event on the card entry.
                                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                                    try {
                                        Date date = sf.parse(data);
                                        data = sf.format(date);
                                        b.withValue("data1", data);
                                        vCardEntry.addEvent(id, data, label, false);
                                    } catch (ParseException e) {
                                        Util.error("ImportPhoneContactsActivity", "parse date error! " + e);
                                        e.printStackTrace();
                                    }

                                } else if (mimeType.equals(Organization.CONTENT_ITEM_TYPE)) {
                                    // Company, department and title are stored in separate columns
                                    // and joined with spaces into data1, skipping nulls. "Acme",
                                    // "Sales", "Manager" gives "Acme Sales Manager", while a null
                                    // company with department "Sales" gives " Sales". The card
                                    // entry receives type 4.
                                    String company = cursor.getString(
                                            cursor.getColumnIndex(Organization.COMPANY));
                                    String title = cursor.getString(
                                            cursor.getColumnIndex(Organization.TITLE));
                                    String department = cursor.getString(
                                            cursor.getColumnIndex(Organization.DEPARTMENT));
                                    b.withValue("content_mimetype", 4);
                                    b.withValue("data2", id);
                                    b.withValue("data6", company);
                                    b.withValue("data5", department);
                                    b.withValue("data4", title);
                                    String company_title = "";
                                    if (company != null) {
                                        company_title += company;
                                    }
                                    if (department != null) {
                                        company_title += " " + department;
                                    }
                                    if (title != null) {
                                        company_title += " " + title;
                                    }
                                    b.withValue("data1", company_title);
                                    vCardEntry.addNewOrganization(4, label, company, department,
                                            title, "", false);
                                    // The company sort key is written only when the first
                                    // organization row has a non-blank company; later organization
                                    // rows never write it.
                                    if (company != null && company.trim().length() > 0
                                            && primaryCompanyId == 0) {
                                        values.clear();
                                        values.put("sort_comapny_pinyin",
                                                Util.toSortKey(Util.toPinyin(company)));
                                        resolver.update(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                                                values,
                                                "_id = " + phoneId, null);
                                    }
                                    // the first company becomes the primary one
                                    if (primaryCompanyId == 0) {
                                        b.withValue("is_primary", true);
                                        primaryCompanyId = 1;
                                    }
                                } else if (mimeType
                                        .equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                                    // Postal parts go to separate columns, with the formatted
                                    // address in data1. The neighborhood is passed only to the
                                    // card entry.
                                    String country = cursor.getString(
                                            cursor.getColumnIndex(StructuredPostal.COUNTRY));
                                    String street = cursor.getString(
                                            cursor.getColumnIndex(StructuredPostal.STREET));
                                    String city = cursor.getString(
                                            cursor.getColumnIndex(StructuredPostal.CITY));
                                    String state = cursor.getString(cursor.getColumnIndex(
                                            StructuredPostal.REGION));
                                    String postCode = cursor.getString(cursor.getColumnIndex(
                                            StructuredPostal.POSTCODE));
                                    String neighborhood = cursor.getString(
                                            cursor.getColumnIndex(StructuredPostal.NEIGHBORHOOD));
                                    String address = cursor
                                            .getString(cursor.getColumnIndex(Data.DATA1));
                                    b.withValue("content_mimetype", 3);

                                    b.withValue("data2", id);
                                    b.withValue("data4", street);
                                    b.withValue("data8", postCode);
                                    b.withValue("data7", state);
                                    b.withValue("data6", city);
                                    b.withValue("data9", country);
                                    b.withValue("data1", address);
                                    vCardEntry.addPostal(id, street, neighborhood, city, state, country,
                                            postCode, label, false);
                                } else if (mimeType
                                        .equals(StructuredName.CONTENT_ITEM_TYPE)) {
                                    // Name parts are collected here and written later in a single
                                    // name insert, once the display-name fallback and the pinyin
                                    // keys are known.
                                    phoneticValue[0] = cursor
                                            .getString(cursor
                                                    .getColumnIndex(StructuredName.PREFIX));
                                    phoneticValue[1] = cursor
                                            .getString(cursor
                                                    .getColumnIndex(StructuredName.GIVEN_NAME));
                                    phoneticValue[2] = cursor
                                            .getString(cursor
                                                    .getColumnIndex(StructuredName.MIDDLE_NAME));
                                    phoneticValue[3] = cursor
                                            .getString(cursor
                                                    .getColumnIndex(StructuredName.FAMILY_NAME));
                                    phoneticValue[4] = cursor
                                            .getString(cursor.getColumnIndex(StructuredName.SUFFIX));
                                    phoneticValue[5] = cursor
                                            .getString(cursor
                                                    .getColumnIndex(StructuredName.DISPLAY_NAME));
                                    vCardEntry.addNames(phoneticValue[3], phoneticValue[1],
                                            phoneticValue[2], phoneticValue[4], phoneticValue[0]);
                                    logger.debug("1 DISPLAY_NAME=" + phoneticValue[5]);
                                }
                                ops.add(b.build());

                            }
                            cursor.close();
                            int x = 0;
                            while (phoneticValue[5] == null) {
                                phoneticValue[5] = phoneticName[x];
                                x++;
                                if (x > 2) {
                                    break;
                                }
                            }
                            logger.debug("2 DISPLAY_NAME=" + phoneticValue[5]);

                            // firstNameLookup comes from the family name. lastNameLookup comes
                            // from the given name, but only in the international build outside the
                            // Japanese region; otherwise it is empty.
                            String firstNameLookup = Util.getPinyin(phoneticValue[3], true);
                            String lastNameLookup;
                            lastNameLookup = "";
                            if (AppConfig.getInstance().isInternationalVersion() && !RegionHelper.isJapanese()) {
                                lastNameLookup = Util.getPinyin(phoneticValue[1], false);
                            }
                            String pinyinLookup;
                            // When both given and family names are Chinese, the given-name key
                            // comes first; otherwise the family-name key does. Outside the
                            // international build lastNameLookup is empty, so either order yields
                            // only the family-name key. If both keys are empty, the display name's
                            // pinyin is used.
                            if (Util.isChinese(phoneticValue[1]) && Util.isChinese(phoneticValue[3])) {
                                pinyinLookup = (TextUtils.isEmpty(lastNameLookup) ? "" : lastNameLookup)
                                        + (TextUtils.isEmpty(firstNameLookup) ? "" : firstNameLookup);
                            } else {
                                pinyinLookup = (TextUtils.isEmpty(firstNameLookup) ? "" : firstNameLookup)
                                        + (TextUtils.isEmpty(lastNameLookup) ? "" : lastNameLookup);
                            }
                            if (TextUtils.isEmpty(pinyinLookup)) {
                                pinyinLookup = Util.getPinyin(phoneticValue[5], false);
                            }
                            // Sort keys are written only when some pinyin was found. The given and
                            // family variants join the two keys in opposite orders.
                            if (!TextUtils.isEmpty(pinyinLookup)) {
                                ContentValues cv = new ContentValues();
                                cv.put("sort_name_pinyin", pinyinLookup);
                                cv.put("sort_given_name_pinyin", lastNameLookup + firstNameLookup);
                                cv.put("sort_family_name_pinyin", firstNameLookup + lastNameLookup);
                                resolver.update(
                                        ProviderSyncHelper.CardsColumns.CONTENT_URI,
                                        cv, "_id = " + phoneId, null);
                            }
                            // A single name row, content_mimetype 1, is appended last. It holds
                            // the collected parts, the chosen display name and both lookup keys.
                            ContentProviderOperation.Builder b = ContentProviderOperation
                                    .newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
                            b.withValue("contact_id", phoneId);
                            b.withValue("content_mimetype", 1);

                            b.withValue("data4", phoneticValue[0]);
                            b.withValue("data2", phoneticValue[1]);
                            b.withValue("data5", phoneticValue[2]);
                            b.withValue("data3", phoneticValue[3]);
                            b.withValue("data6", phoneticValue[4]);
                            b.withValue("data1", phoneticValue[5]);
                            b.withValue("data8", firstNameLookup);
                            b.withValue("data7", lastNameLookup);
                            ops.add(b.build());
                            // All data rows go into one batch. The card image and account string
                            // are saved only when the batch succeeds; a failure is printed, and
                            // the steps below still run.
                            try {
                                resolver.applyBatch(ProviderSyncHelper.authority, ops);
                                
                                saveContactCardImage(phoneId);
                                
                                new ContactManager(getApplicationContext()).saveAccountString(phoneId, accountInfo);
                                
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            } catch (OperationApplicationException e) {
                                e.printStackTrace();
                            }

                            // A contact that had a note gets its note sync state set to 3, under a
                            // file name made of its sync cid plus .json.
                            if (hasNote) {
                                new ContactSyncUtil.NoteSync(getApplicationContext()).saveSyncState(
                                        NoteUtil.getSyncCid(getApplicationContext(), phoneId)
                                                + ".json",
                                        3);
                            }
                            if (Util.isNotLoggedIn(getApplicationContext())) {
                                UploadInfoUtil.uploadCardInfo(getApplicationContext(), phoneId);
                            }
                            // The search entry for the new card is refreshed after all of its rows
                            // have been written.
                            ContactSyncUtil.updateSearchByCid(getContentResolver(), phoneId, null);

                        } else {
                            // A card id of 0 is also treated as failure, so the contact is not
                            // recorded as imported.
                            cursor.close();
                            phoneId = -1;
                        }
                    }
                }
                // The membership check keeps a single entry per contact when the same contact is
                // imported again.
                if (phoneId > 0 && !importedIds.contains(String.valueOf(contactId))) {
                    importedIds.add(String.valueOf(contactId));
                }
                // advance the progress dialog
                handler.sendMessage(Message.obtain(handler,
                        1000, i + 1, 0));
            }
            // Each id is followed by a comma, so 5 and 9 become "5,9,", the form the list loader
            // splits.
            Iterator iterator = importedIds.iterator();
            while (iterator.hasNext()) {
                String id = (String)iterator.next();
                sb.append(id).append(",");
            }
            Util.info("ImportPhoneContactsActivity", "sb=" + sb.toString());
            sp.edit().putString("key_import_system_phone_ids", sb.toString()).commit();
            
            // Auto sync is requested once after the whole run, not once per contact.
            ProviderSyncHelper.requestAutoSync(getApplicationContext());
            // import finished
            handler.sendEmptyMessage(1002);
        } else {
            // nothing selected
            handler.sendEmptyMessage(1003);
        }

    }
    
    /**
     * Renders vCardEntry with the first template and saves the image under imgsDir, plus a
     * thumbnail under thumbnailDir with the same generated file name. Two rows then record it:
     * content_mimetype 14 with the template id, and content_mimetype 12 with the image path in
     * data1, null data2 and the thumbnail path in data5. With no templates or a null render
     * nothing happens. An OutOfMemoryError is printed and ends the method.
     */
    private void saveContactCardImage(long phoneId) {
        if (cardTemplates != null && cardTemplates.size() >= 1) {
            try {
                Bitmap icardBmp = CardRenderer.renderTemplate(vCardEntry, cardTemplates.get(0));
                if (icardBmp != null) {
                    String fileName = IdGenerator.generateId() + ".jpg";
                    String cardPath = PathConstants.imgsDir + fileName;
                    Util.saveBitmap(cardPath, icardBmp, 90);
                    Bitmap thumbBitmap = Util.createThumbnail(this, icardBmp);
                    // The full bitmap is recycled only after the thumbnail has been made from it.
                    icardBmp.recycle();
                    String cardThumbPath = PathConstants.thumbnailDir + fileName;
                    Util.saveBitmap(cardThumbPath, thumbBitmap, 100);
                    thumbBitmap.recycle();

                    ContentValues tempValues = new ContentValues();
                    tempValues.put("contact_id", phoneId);
                    tempValues.put("content_mimetype", 14);
                    tempValues.put("data1", cardTemplates.get(0).getId());
                    ContentResolver resolver = getContentResolver();
                    resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, tempValues);

                    tempValues.clear();
                    tempValues.put("contact_id", phoneId);
                    tempValues.put("content_mimetype", 12);
                    tempValues.put("data1", cardPath);
                    tempValues.put("data2", (String) null);
                    tempValues.put("data5", cardThumbPath);
                    resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, tempValues);

                }
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
            }
        }
    }

}
