package com.pelrofen.camcard.cardholder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Opens a zipped card file (vCards with their card pictures): after the network hint it unpacks
 * the file, imports each card into the card holder (and the group of the "group_id" extra), and
 * removes the unpacked files when the user finishes. Also holds the card import and the
 * card-changed notice that other screens use.
 */
public class UnZipCardFileActivity extends Activity {

    Context context;
    UnZipProgressDialog progressDialog;
    final ArrayList<ContactInfo2> contactList = new ArrayList<ContactInfo2>();
    private final UnZipHandler handler = new UnZipHandler(this);
    private Uri zipUri;
    private long groupId = -1L;
    /** The cards of this file saved so far, and the imports not yet ended. */
    int saved, pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        zipUri = getIntent().getData();
        groupId = getIntent().getLongExtra("group_id", -1L);
        if (zipUri == null) {
            finish();
            return;
        }
        if (((BcrApplication) getApplication()).shouldShowNetHint()
                && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("setting_show_net_hint", true)) {
            View layout = LayoutInflater.from(this).inflate(R.layout.alertdialog_net_hint, null);
            CheckBox checkBox = (CheckBox) layout.findViewById(R.id.alertDialog_net_hint_checkBox);
            new AlertDialog.Builder(this).setTitle(R.string.a_global_using_net_title).setView(layout)
                    .setPositiveButton(R.string.a_global_using_net_go, new UnZipConfirmListener(this, checkBox))
                    .setNegativeButton(R.string.a_global_using_net_quit, new UnZipFinishListener(this))
                    .setCancelable(false).show();
        } else {
            prepareUnzip();
            startUnzip();
        }
    }

    /** Shows the progress of the unpacking and clears the cards of an earlier run. */
    void prepareUnzip() {
        contactList.clear();
        saved = 0;
        progressDialog = new UnZipProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /** Unpacks the file in the background, then imports each card found in it. */
    void startUnzip() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                unzip();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        pending = contactList.size();
                        if (pending == 0) {
                            showDone();
                        }
                        for (ContactInfo2 card : contactList) {
                            new UnzipTask(UnZipCardFileActivity.this, card, groupId).execute();
                        }
                    }
                });
            }
        }).start();
    }

    /** Tells how many cards were saved; Ok removes the unpacked files. */
    void showDone() {
        new AlertDialog.Builder(this).setMessage(getString(R.string.cc_unzip_cards_done, saved))
                .setPositiveButton(android.R.string.ok, new UnZipFinishListener(this))
                .setCancelable(false).show();
    }

    /**
     * Writes the zip's files to the temporary folder. Each vCard becomes one card: name holds the
     * vCard file, phone and email the front and back pictures that it names.
     */
    private void unzip() {
        File dir = new File(PathConstants.tmpDir);
        dir.mkdirs();
        ArrayList<String> vcards = new ArrayList<String>();
        ZipInputStream zin = null;
        try {
            InputStream in = getContentResolver().openInputStream(zipUri);
            zin = new ZipInputStream(in);
            ZipEntry entry;
            byte[] buf = new byte[8192];
            int count = 0;
            while ((entry = zin.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                String name = new File(entry.getName()).getName();
                File out = new File(dir, name);
                FileOutputStream fos = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = zin.read(buf)) > 0) {
                        fos.write(buf, 0, n);
                    }
                } finally {
                    fos.close();
                }
                if (name.toLowerCase().endsWith(".vcf")) {
                    vcards.add(out.getAbsolutePath());
                }
                handler.obtainMessage(100, ++count, 0).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (zin != null) {
                    zin.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (String path : vcards) {
            try {
                FileInputStream fin = new FileInputStream(path);
                ArrayList<VCardEntry> entries;
                try {
                    entries = VCard.parse(fin);
                } finally {
                    fin.close();
                }
                if (entries == null) {
                    continue;
                }
                for (VCardEntry vEntry : entries) {
                    ContactInfo2 info = new ContactInfo2();
                    info.vCardEntry = vEntry;
                    info.name = path;
                    info.phone = vEntry.getCardPhoto();
                    info.email = vEntry.getBackPhoto();
                    contactList.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Deletes an unpacked file; a bare name is taken from the temporary folder. */
    void removeFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = path.startsWith("/") ? new File(path) : new File(PathConstants.tmpDir, path);
        if (file.exists()) {
            file.delete();
        }
    }

    /** Imports one unpacked card into the card holder, in the given group when there is one. */
    class UnzipTask extends AsyncTask<Void, Void, Long> {
        private final UnZipCardFileActivity activity;
        private final ContactInfo2 card;
        private final long groupId;

        UnzipTask(UnZipCardFileActivity activity, ContactInfo2 card, long groupId) {
            this.activity = activity;
            this.card = card;
            this.groupId = groupId;
        }

        @Override
        protected Long doInBackground(Void... params) {
            if (card.vCardEntry == null) {
                return -1L;
            }
            AccountData account = null;
            if (groupId > 0) {
                ArrayList<GroupData> groups = new ArrayList<GroupData>();
                GroupData group = new GroupData(groupId, null, 0);
                group.setChecked(true);
                groups.add(group);
                account = new AccountData(groups, "com.pelrofen.camcard.CardHolder");
            }
            return importCard(activity.getApplicationContext(), card.vCardEntry, card, null, account, 0, -1L,
                    false, false);
        }

        /** Counts the card once saved; the last import of the file shows the count. */
        @Override
        protected void onPostExecute(Long id) {
            if (id > 0) {
                activity.saved++;
            }
            if (--activity.pending == 0) {
                activity.showDone();
            }
        }
    }

    /**
     * Saves a card into the card holder: the entry gets its source and the pictures that info
     * names (phone the front, email the back), copied from the temporary folder, where the callers
     * leave them under those names, into the card picture folders under new names of their own
     * (another card's picture may have the same name); it is stored as a new card, with
     * a new cloud id when it has none (the card lists and the card page need one), when id is
     * negative (else over card id), and is put in the checked groups of a card-holder account.
     * Returns the card's id.
     */
    public static long importCard(Context context, VCardEntry entry, ContactInfo2 info, String syncId,
                                  AccountData account, int source, long id, boolean isCloudCopy,
                                  boolean isFromMycardSync) {
        if (source > 0) {
            entry.setCardSource(source);
        }
        if (info != null) {
            if (!TextUtils.isEmpty(info.phone) && TextUtils.isEmpty(entry.getCardPhoto())) {
                entry.addPhoto(info.phone);
            }
            if (!TextUtils.isEmpty(info.email) && TextUtils.isEmpty(entry.getBackPhoto())) {
                entry.addBackPhoto(info.email);
            }
        }
        if (id < 0 && TextUtils.isEmpty(entry.getCid())) {
            entry.setCid(IdGenerator.generateId());
        }
        if (!TextUtils.isEmpty(entry.getCardPhoto())) {
            entry.addPhoto(Util.createImageName(PathConstants.tmpDir + entry.getCardPhoto(), PathConstants.syncImgsDir,
                    PathConstants.imgsDir));
        }
        if (!TextUtils.isEmpty(entry.getBackPhoto())) {
            entry.addBackPhoto(Util.createImageName(PathConstants.tmpDir + entry.getBackPhoto(), PathConstants.syncImgsDir,
                    PathConstants.imgsDir));
        }
        ContentResolver resolver = context.getContentResolver();
        long contactId = ContactSyncUtil.saveContactFull(entry, id, resolver, context,
                Util.RecognizieType.LOCAL, syncId, isCloudCopy, isFromMycardSync);
        if (contactId > 0 && account != null && account.getGroups() != null
                && "com.pelrofen.camcard.CardHolder".equals(account.getType())) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (GroupData group : account.getGroups()) {
                if (group.isChecked() && group.getId() > 0) {
                    ops.add(ContentProviderOperation.newInsert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI)
                            .withValue("contact_id", contactId).withValue("group_id", group.getId()).build());
                }
            }
            try {
                if (!ops.isEmpty()) {
                    resolver.applyBatch(ProviderSyncHelper.authority, ops);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (contactId > 0) {
            notifyCardChanged(context, contactId);
        }
        return contactId;
    }

    /** Tells the card lists, the search and the groups that a card was saved or changed. */
    public static void notifyCardChanged(Context context, long contactId) {
        ContentResolver resolver = context.getContentResolver();
        resolver.notifyChange(ProviderSyncHelper.CardsColumns.CONTENT_URI, null);
        resolver.notifyChange(ProviderSyncHelper.CardDataAllColumns.CONTENT_URI, null);
        resolver.notifyChange(ProviderSyncHelper.CardDataAllColumns.GROUP_URI, null);
        resolver.notifyChange(ProviderSyncHelper.CardSearchColumns.CONTENT_URI, null);
        resolver.notifyChange(ProviderSyncHelper.GroupsCountColumns.CONTENT_URI, null);
    }

    /** The progress of the unpacking, in files written. */
    static class UnZipProgressDialog extends ProgressDialog {
        UnZipProgressDialog(Context context) {
            super(context);
            setIndeterminate(false);
        }

        void updateProgress(int progress) {
            setMax(Math.max(getMax(), progress));
            setProgress(progress);
        }
    }
}
