/*
 * Exports one or more stored contacts, whose ids arrive as a serializable list in the intent, into
 * accounts the user picks. onCreate embeds an AccountSelectDialog fragment and shows a summary of
 * what will be exported, or finishes at once when no ids are given. onAccountsSelected either
 * starts ExportTask directly or, when the local account is among the choices, first asks for
 * READ_CONTACTS and starts the task from onRequestPermissionsResult. ExportTask shows progress
 * dialog 1, runs exportContacts on a worker thread, then returns RESULT_OK and finishes. onSkip
 * returns RESULT_CANCELED instead.
 */
package com.pelrofen.camcard.cardholder;

import android.Manifest;
import android.accounts.AuthenticatorDescription;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.util.ContactManager;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.view.AccountSelectDialog;
import ui.progress.ProgressDialog2;
import log.Log2;
import log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ExportContactsActivity extends ActionBarActivity implements
        AccountSelectDialog.AccountSelectListener, androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback {
    private Logger log = Log2.getLogger("ExportContactsActivity");

    /**
     * Copy of the chosen accounts kept across the permission request, for use when the grant
     * arrives.
     */
    private List<AccountData> accounts = new ArrayList<AccountData>();
    private ArrayList<Long> contactIds;
    private Handler handler = new ExportContactsHandler(this);

    /**
     * Runs on the ExportTask worker thread, so progress reaches the UI only through handler
     * messages with what 10 and the percentage in arg1. Each contact is exported to all chosen
     * accounts (ContactManager.saveContactToAccounts). With no ids nothing is sent.
     */
    private void exportContacts(ArrayList<AccountData> accounts) {
        ContactManager manager = new ContactManager(this);
        if (contactIds != null && contactIds.size() > 0) {
            int N = contactIds.size();
            // Spreads 95 points over the contacts after a starting 5. Example: with N = 4 each
            // step adds 23.75, so progress goes 5, 28, 52, 76 and 100 after truncation.
            final float SCALE = 95f / N;
            handler.sendMessage(handler.obtainMessage(10, 5, 0));
            for (int i = 0; i < N; i++) {
                long id = contactIds.get(i);
                manager.saveContactToAccounts(id, accounts);
                handler.sendMessage(handler.obtainMessage(10, (int) ((i + 1) * SCALE + 5.0F), 0));
            }
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSkip() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_to_contacts);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Adds the account picker to the layout's container; its results reach this activity
        // through the AccountSelectListener methods.
        ft.add(R.id.export_chooseAccount_container, AccountSelectDialog.newInstance(true, false, null, true, false, this, false));
        ft.commit();
        Intent i = getIntent();
        // Unchecked cast: the extra must hold an ArrayList of Long ids.
        contactIds = (ArrayList<Long>)i.getSerializableExtra("ExportContactsActivity.contacts.ids");

        // With nothing to export, the activity finishes without setting a result.
        if (contactIds == null || contactIds.size() <= 0) {
            finish();
            return;
        }
        showSummary(contactIds);
    }

    ProgressDialog2 progressDialog;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            // Dialog 1 runs from 0 to 100, the range exportContacts reports in.
            case 1:
                progressDialog = new ProgressDialog2(this);
                progressDialog.setStyle(1);
                progressDialog.setMax(100);
                progressDialog.setMessage(getString(R.string.export_to_contacts) + "...");
                progressDialog.setCancelable(false);
                progressDialog.setProgress(0);
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    class ExportTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected void onPreExecute() {
            showDialog(1);
        }

        @Override
        protected Void doInBackground(Object... params) {
            List<AccountData> accounts = (List<AccountData>)params[0];
            exportContacts((ArrayList<AccountData>)accounts);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            dismissDialog(1);
            setResult(RESULT_OK);
            finish();
        }
    }

    private static final int REQUEST_CODE_OPEN_CONTACTS = 123;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_CODE_OPEN_CONTACTS:
            // Starts the export only when READ_CONTACTS is among the answered permissions and
            // checkSelfPermission now reports it granted. On denial nothing happens and the
            // activity stays open.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (TextUtils.equals(permissions[i], Manifest.permission.READ_CONTACTS) && androidx.core.content.ContextCompat.checkSelfPermission(this, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                        // Uses the accounts saved by onAccountsSelected.
                        new ExportTask().execute(accounts);
                        break;
                    }
                }
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
    }

    void showSummary(ArrayList<Long> ids) {
        String name = null;
        ImageView thumbView = (ImageView)findViewById(R.id.exportThumbView);

        // With one id, reads that contact's rows of content_mimetype 15, 1 and 12 for an image
        // path, a name and a second image path. A later row of the same type overwrites an earlier
        // one. If the query returns null, the title is set to null.
        if (ids.size() == 1) {
            Uri personUri = ContentUris.withAppendedId(
                    ProviderSyncHelper.ContactsDataColumns.PERSON_URI, ids.get(0));
            String[] whereColumns = new String[] {
                    "_id", "content_mimetype",
                    "data1", "data4",
                    "data6", "data5"
            };
            String where = "content_mimetype IN (15,1,12)";
            Cursor cursor = getContentResolver().query(personUri, whereColumns, where, null,
                    "content_mimetype ASC ");
            String imgPath = null;
            String cardPath = null;
            String fieldPath = null;
            
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    switch (cursor.getInt(1)) {
                        case 15:
                            imgPath = cursor.getString(2);
                            break;
                        case 12:
                            fieldPath = cursor.getString(5);
                            break;
                        case 1:
                            name = cursor.getString(2);
                            break;
                    }
                }
                cursor.close();
                // An empty or missing name falls back to no_name_label.
                if (TextUtils.isEmpty(name)) {
                    name = getString(R.string.no_name_label);
                }
                if (imgPath != null) {
                    cardPath = imgPath;
                }
                Bitmap bm = null;
                // Tries the type 15 path first, then the type 12 path, then the default_card
                // drawable. The fallbacks are drawn as background beneath
                // holder_card_contact_label.
                if (cardPath != null) {
                    bm = Util.decodeFile(cardPath);
                }
                if (bm != null) {
                    thumbView.setImageBitmap(bm);
                } else {
                    Bitmap bmThumb = Util.decodeFile(fieldPath);
                    if (bmThumb == null) {
                        bmThumb = BitmapFactory.decodeResource(getResources(), R.drawable.default_card);
                    }
                    thumbView.setBackgroundDrawable(new BitmapDrawable(bmThumb));
                    thumbView.setImageResource(R.drawable.holder_card_contact_label);
                }
            }
        } else {
            // Example: 3 ids give a title of 3 followed by the card_category_setting string.
            name = ids.size() + " " + getString(R.string.card_category_setting);
            Bitmap bmCard = BitmapFactory.decodeResource(getResources(), R.drawable.default_card);
            thumbView.setBackgroundDrawable(new BitmapDrawable(bmCard));
            thumbView.setImageResource(R.drawable.holder_card_contact_label);
        }
        TextView nameView = (TextView)findViewById(R.id.export_title_note);
        nameView.setText(name);
    }

    @Override
    public void onAccountsSelected(List<AccountData> accounts, boolean newAdded) {
        // Builds an AccountData for the local account so that sameAs can find it among the chosen
        // accounts.
        AuthenticatorDescription ad = new AuthenticatorDescription(
                "local", getPackageName(),
                R.string.local_account, R.drawable.icon, 0, 0);
        AccountData local = new AccountData(getApplicationContext(), getString(R.string.local_account), ad);
        boolean isNeedPermission = false;
        for (AccountData account : accounts) {
            if (account.sameAs(local)) {
                isNeedPermission = true;
            }
        }
        // Only exports that include the local account wait for READ_CONTACTS. The list is copied
        // because the export then starts later, from onRequestPermissionsResult.
        if (isNeedPermission) {
            this.accounts.clear();
            this.accounts.addAll(accounts);
            PermissionRequester.request(this, Manifest.permission.READ_CONTACTS, REQUEST_CODE_OPEN_CONTACTS, false, getString(R.string.cc659_open_contacts_permission_warning));
        } else {
            new ExportTask().execute(accounts);
        }
    }

}
