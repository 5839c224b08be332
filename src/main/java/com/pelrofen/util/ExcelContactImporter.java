/*
 * Imports contacts from the first sheet of an Excel workbook into the app's card provider. Each
 * row after the header becomes one card, with name, phone, e-mail, web, address, IM, note, SNS,
 * date and organization data rows, and an image drawn from the first bundled card template.
 * startImport launches an ImportTask, which opens the workbook from a content URI on a worker
 * thread. It inserts each card record straight away to get its id, collects the card's data rows
 * as batch operations, and applies them all in one applyBatch after the last row. A progress
 * dialog tracks the rows; on failure an error dialog can finish the calling Activity, and on
 * success the Handler gets message 809.
 */
package com.pelrofen.util;

import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import ui.progress.ProgressDialog2;
import app.card.render.CardRenderer;
import app.template.Template;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.vcard.VCardEntry;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jxl.Cell;
import jxl.CellType;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

/**
 * Holds the state shared between the caller, the background ImportTask and the error dialog
 * listener. One instance runs at most one import at a time, guarded by the importing flag.
 */
public class ExcelContactImporter {
    /**
     * Used for assets, the content resolver, both dialogs and, when it is an Activity, for
     * finishing the screen after a failed import. The error dialog listener reads it directly.
     */
    private Context context = null;
    /**
     * Set by startImport and cleared only in onPostExecute, so a second startImport call during a
     * running import is ignored.
     */
    private boolean importing = false;
    /**
     * Account id of the latest startImport call; the task takes its own copy in its constructor,
     * and that copy is what is written to each card.
     */
    private long accountId = 0;
    /**
     * Receives message 809 after a successful import; a null handler means success is not
     * reported.
     */
    Handler handler = null;
    /**
     * Templates read from the bundled card.zip asset; stays null until loadTemplates succeeds, and
     * in that case no card images are rendered.
     */
    private List<Template> templates = null;

    /**
     * Only stores the context and handler; the templates are loaded later on the worker thread, at
     * the start of each import.
     */
    public ExcelContactImporter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Reads the card.zip asset through CardRenderer and keeps the template list it then exposes.
     * An IOException is only printed, so templates keeps its earlier value, which is null on the
     * first run.
     */
    private void loadTemplates() {
        try {
            InputStream stream = context.getAssets().open("card.zip");
            // The first argument is passed as null; the templates come from the asset stream
            // alone.
            CardRenderer.loadTemplates(null, stream);
            templates = CardRenderer.getTemplates();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the account id the new cards belong to and a content URI string for the workbook,
     * which is parsed back into a Uri in doInBackground.
     */
    public void startImport(long accountid, String fileName) {
        // Returns without any feedback while an import is running; the flag is only cleared when
        // the earlier task reaches onPostExecute.
        if (importing) {
            return;
        }
        importing = true;
        this.accountId = accountid;
        // The task is created with the id just stored, so the worker thread does not read the
        // outer field again.
        ImportTask task = new ImportTask(accountId);
        task.execute(fileName);
    }

    /**
     * Runs on the AsyncTask threads: onPreExecute and onPostExecute on the UI thread,
     * doInBackground on a worker thread. Progress values are 1-based data-row numbers, and the
     * Boolean result selects between the error dialog and the success message.
     */
    private class ImportTask extends AsyncTask<String, Integer, Boolean> {
        private ProgressDialog2 progressDialog = null;
        /**
         * Shadows the outer accountId so each task keeps the id it was started with.
         */
        private long accountId = 0;

        public ImportTask(long accountId) {
            super();
            this.accountId = accountId;
        }

        /**
         * Creates the progress dialog on the UI thread before any work starts. It is not
         * cancelable, so the user cannot dismiss it while rows are being written.
         */
        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog2(context);
                progressDialog.setTitle(R.string.c_import_excel);
                progressDialog.setStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
            }
            // The maximum is not known yet; doInBackground sets it once it has counted the sheet's
            // rows.
            progressDialog.show();
        }

        /**
         * Returns true once every data row has been handled and the batch applied, and also when
         * the workbook has no sheet at all. It returns false when the stream can't be opened, when
         * the sheet has only a header, when the header width is not exactly 18, or when any
         * exception is thrown. The workbook and stream are closed in every case.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            // Templates are reloaded for every import, off the UI thread, because reading the zip
            // asset is I/O.
            loadTemplates();
            boolean result = false;
            // params[0] is the URI string passed to startImport; only the first parameter is read.
            Uri uri = Uri.parse(params[0]);
            InputStream input = null;
            Workbook book = null;
            try {
                input = context.getContentResolver()
                        .openInputStream(uri);
                // A null stream ends the import with false, which shows the unsupported-file
                // dialog.
                if (input == null) {
                    return result;
                }

                WorkbookSettings setting = new WorkbookSettings();
                // jxl is told to read text as UTF-8 before the workbook is parsed.
                setting.setEncoding("utf-8");
                book = Workbook.getWorkbook(input, setting);

                Sheet sheet = null;
                // Only sheet 0 is read; any further sheets are ignored.
                if (book.getNumberOfSheets() > 0) {
                    sheet = book.getSheet(0);
                    int rows = sheet.getRows();
                    // Row 0 is the header, so a sheet with 11 rows gives a maximum of 10, matching
                    // the last progress value published for row 10.
                    progressDialog.setMax(rows - 1);
                    // A sheet holding only the header, or nothing at all, counts as a failure
                    // rather than an empty success.
                    if (rows <= 1) {
                        return result;
                    }
                    // Fixed column positions of the expected layout; the switch below dispatches
                    // on these, so the header must keep this order.
                    final int nameIndex = 0;
                    final int givenNameIndex = 1;
                    final int familyNameIndex = 2;
                    final int nickNameIndex = 3;
                    final int mobileIndex = 4;
                    final int phoneIndex = 5;
                    final int workPhoneIndex = 6;
                    final int otherFaxIndex = 7;
                    final int eMailIndex = 8;
                    final int websIndex = 9;
                    final int companyIndex = 10;
                    final int departmentIndex = 11;
                    final int titleIndex = 12;
                    final int addressIndex = 13;
                    final int impIndex = 14;
                    final int noteIndex = 15;
                    final int snsIndex = 16;
                    final int specialDateIndex = 17;
                    // Number of columns the header row must have for the sheet to be accepted.
                    final int maxColumn = 18;

                    // A header with 17 or 19 cells is rejected, and the whole import returns
                    // false.
                    if (sheet.getRow(0).length != maxColumn) {
                        return result;
                    }

                    Cell[] cells = null;
                    // Operations of every accepted row gather here and are applied together after
                    // the loop, so no data row reaches the provider before applyBatch runs.
                    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                    // One ContentValues object is reused for each card insert and for the image
                    // inserts, which is why it is cleared before every use.
                    ContentValues values = new ContentValues();
                    ContentResolver resolver = context.getContentResolver();

                    // Data rows start at 1 because row 0 is the header checked above.
                    for (int row = 1; row < rows; row++) {
                        // Collects this row's operations separately so they join the main list
                        // only after the row has been fully read and its image handled.
                        ArrayList<ContentProviderOperation> rowOperations = new ArrayList<ContentProviderOperation>();
                        publishProgress(row);
                        // Mirrors the row's fields in memory; it is used only to render the card
                        // image, not written to the provider.
                        VCardEntry vCardEntry = new VCardEntry();

                        values.clear();
                        // Each card is tied to the task's account and gets a fresh id from
                        // IdGenerator; card_source is always 6 for rows imported here.
                        values.put("sync_account_id", accountId);
                        values.put("card_source", 6);
                        values.put("sync_cid", IdGenerator.newId());

                        // The card is inserted at once, outside the batch, because every data row
                        // needs the new card's id in its contact_id value and in the data URI.
                        Uri personUri = resolver.insert(
                                ProviderSyncHelper.CardsColumns.CONTENT_URI, values);
                        // If the provider returns no URI the row is skipped entirely, so it adds
                        // no operations.
                        if (personUri == null) {
                            continue;
                        }
                        long personId = ContentUris.parseId(personUri);
                        // Data rows for this card are inserted under this per-person URI, built
                        // from the id parsed from personUri.
                        Uri dataUri = ContentUris.withAppendedId(
                                ProviderSyncHelper.ContactsDataColumns.PERSON_URI, personId);

                        // A row may have fewer cells than the header; only the cells present are
                        // read, so missing trailing columns are neither parsed nor counted as
                        // empty.
                        cells = sheet.getRow(row);
                        String name = null;
                        String familyName = null;
                        String givenName = null;
                        // Counts empty cells so that a row whose cells are all empty can be
                        // recognised after the loop.
                        int emptyColumn = 0;
                        int checkEmptyColumn = cells.length;
                        // Organization columns are only kept as split lines here; they are
                        // combined by position into organization rows after the loop.
                        String[] companyField = null;
                        String[] departmentField = null;
                        String[] titleField = null;
                        for (int column = 0; column < checkEmptyColumn; column++) {
                            // a cell of type CellType.EMPTY or with empty text counts as empty; a row
                            // is dropped only when every cell present is empty
                            if (cells[column].getType() != CellType.EMPTY
                                    && !TextUtils.isEmpty(cells[column].getContents())) {

                                // Name parts are only remembered here, because the name row and
                                // the card's sort keys need all three before they can be written.
                                switch (column) {
                                    case nameIndex:
                                        name = cells[column].getContents();
                                        break;
                                    case givenNameIndex:
                                        givenName = cells[column].getContents();
                                        break;
                                    case familyNameIndex:
                                        familyName = cells[column].getContents();
                                        break;
                                    case nickNameIndex: {
                                        String nickName = cells[column].getContents();
                                        // Nickname cells are written whole, as one data row with
                                        // mimetype 9; line breaks are not split.
                                        Builder builder = ContentProviderOperation
                                                .newInsert(dataUri);
                                        builder.withValue("contact_id",
                                                personId);
                                        builder.withValue("content_mimetype",
                                                9);
                                        builder.withValue("data1",
                                                nickName);
                                        rowOperations.add(builder.build());
                                        vCardEntry.addNickName(nickName);
                                        break;
                                    }
                                    case mobileIndex: {
                                        String mobileNumbers = cells[column].getContents();
                                        // Each line of the cell becomes its own phone row.
                                        // String.split drops trailing empty strings, so a cell
                                        // ending in a newline adds no extra row.
                                        String[] mobileList = mobileNumbers.split("\n");
                                        for (String mobile : mobileList) {
                                            Builder builder = ContentProviderOperation
                                                    .newInsert(dataUri);
                                            builder.withValue("contact_id",
                                                    personId);
                                            builder.withValue("content_mimetype",
                                                    2);
                                            // The stored number is the result of
                                            // Util.formatPhoneNumber, while the vCard entry used
                                            // for the image gets the line as typed.
                                            builder.withValue("data1",
                                                    Util.formatPhoneNumber(mobile));
                                            // data2 separates the four phone columns: 2 for this
                                            // one, 1, 3 and 13 for the next three.
                                            builder.withValue("data2",
                                                    2);
                                            rowOperations.add(builder.build());
                                            vCardEntry.addPhone(
                                                    2, mobile,
                                                    null, false);
                                        }
                                        break;
                                    }
                                    // Same handling as the mobile column except data2 is 1.
                                    case phoneIndex: {
                                        String phoneNumbers = cells[column].getContents();
                                        String[] phoneList = phoneNumbers.split("\n");
                                        for (String phone : phoneList) {
                                            Builder builder = ContentProviderOperation
                                                    .newInsert(dataUri);
                                            builder.withValue("contact_id",
                                                    personId);
                                            builder.withValue("content_mimetype",
                                                    2);
                                            builder.withValue("data1",
                                                    Util.formatPhoneNumber(phone));
                                            builder.withValue("data2",
                                                    1);
                                            rowOperations.add(builder.build());
                                            vCardEntry.addPhone(1,
                                                    phone, null, false);
                                        }
                                        break;
                                    }
                                    // Same handling as the mobile column except data2 is 3.
                                    case workPhoneIndex: {
                                        String workNumbers = cells[column].getContents();
                                        String[] workList = workNumbers.split("\n");
                                        for (String workPhone : workList) {
                                            Builder builder = ContentProviderOperation
                                                    .newInsert(dataUri);
                                            builder.withValue("contact_id",
                                                    personId);
                                            builder.withValue("content_mimetype",
                                                    2);
                                            builder.withValue("data1",
                                                    Util.formatPhoneNumber(workPhone));
                                            builder.withValue("data2",
                                                    3);
                                            rowOperations.add(builder.build());
                                            vCardEntry.addPhone(3,
                                                    workPhone, null, false);
                                        }
                                        break;
                                    }
                                    // Same handling as the mobile column except data2 is 13.
                                    case otherFaxIndex: {
                                        String faxNumbers = cells[column].getContents();
                                        String[] faxList = faxNumbers.split("\n");
                                        for (String otherFax : faxList) {
                                            Builder builder = ContentProviderOperation
                                                    .newInsert(dataUri);
                                            builder.withValue("contact_id",
                                                    personId);
                                            builder.withValue("content_mimetype",
                                                    2);
                                            builder.withValue("data1",
                                                    Util.formatPhoneNumber(otherFax));
                                            builder.withValue("data2",
                                                    13);
                                            rowOperations.add(builder.build());
                                            vCardEntry.addPhone(13,
                                                    otherFax, null, false);
                                        }
                                        break;
                                    }
                                    // Each non-empty line must have the form "Label: value". Lines
                                    // without a colon are dropped, and the value starts two
                                    // characters after the colon, so exactly one separator
                                    // character is expected.
                                    case eMailIndex: {
                                        String emailValueStr = cells[column].getContents();
                                        String[] emailValues = emailValueStr.split("\n");
                                        for (String emailValue : emailValues) {
                                            if (TextUtils.isEmpty(emailValue)) {
                                                continue;
                                            } else {
                                                int index = emailValue.indexOf(":");
                                                if (index != -1) {
                                                    String label = emailValue.subSequence(0, index).toString();
                                                    // Kind 5 has no case of its own in getFieldType and
                                                    // uses the default list, so "Work" matches the
                                                    // second entry and gives 2.
                                                    int idx = getFieldType(5, label);
                                                    Builder builder = ContentProviderOperation
                                                            .newInsert(dataUri);
                                                    builder.withValue("contact_id",
                                                            personId);
                                                    builder.withValue("content_mimetype",
                                                            5);
                                                    builder.withValue("data1",
                                                            emailValue.substring(index + 2));
                                                    String labelStr = null;
                                                    // Type 0 means the label matched no known key; only
                                                    // then is the label itself stored in data3 and
                                                    // passed to the vCard entry as a custom label.
                                                    if (idx == 0) {
                                                        labelStr = emailValue.substring(0, index);
                                                        builder.withValue("data3",
                                                                labelStr);
                                                    }
                                                    builder.withValue("data2",
                                                            idx);
                                                    rowOperations.add(builder.build());
                                                    vCardEntry.addEmail(idx,
                                                            emailValue.substring(index + 2), labelStr, false);
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case websIndex: {
                                        String webSiteValueStr = cells[column].getContents();
                                        // Website lines follow the "Label: value" rule of the
                                        // e-mail column and are typed with the website list of
                                        // getFieldType.
                                        String[] impValues = webSiteValueStr.split("\n");
                                        for (String websiteValue : impValues) {
                                            if (TextUtils.isEmpty(websiteValue)) {
                                                continue;
                                            } else {
                                                int index = websiteValue.indexOf(":");
                                                if (index != -1) {
                                                    String label = websiteValue.substring(0, index);
                                                    int idx = getFieldType(7, label);
                                                    Builder builder = ContentProviderOperation
                                                            .newInsert(dataUri);
                                                    builder.withValue("contact_id",
                                                            personId);
                                                    builder.withValue("content_mimetype",
                                                            7);
                                                    builder.withValue("data1",
                                                            websiteValue.substring(index + 2));
                                                    String labelStr = null;
                                                    if (idx == 0) {
                                                        labelStr = websiteValue.substring(0, index);
                                                        builder.withValue("data3",
                                                                labelStr);
                                                    }
                                                    builder.withValue("data2",
                                                            idx);
                                                    rowOperations.add(builder.build());
                                                    vCardEntry.addWebSite(idx,
                                                            labelStr, websiteValue.substring(index + 2));
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    // Company, department and title lines are paired by position
                                    // later, so the nth line of each column forms the nth
                                    // organization.
                                    case companyIndex: {
                                        String companyValue = cells[column].getContents();
                                        companyField = companyValue.split("\n");
                                        break;
                                    }
                                    case departmentIndex: {
                                        String departmentValue = cells[column].getContents();
                                        departmentField = departmentValue.split("\n");
                                        break;
                                    }
                                    case titleIndex: {
                                        String titleValue = cells[column].getContents();
                                        titleField = titleValue.split("\n");
                                        break;
                                    }
                                    // Addresses keep the "Label: value" format; the label is typed
                                    // with the default list because kind 3 has no case of its own.
                                    case addressIndex: {
                                        String addressValue = cells[column].getContents();
                                        String[] addressValues = addressValue.split("\n");
                                        for (String address : addressValues) {
                                            if (TextUtils.isEmpty(address)) {
                                                continue;
                                            } else {
                                                int index = address.indexOf(":");
                                                if (index != -1) {
                                                    String label = address.substring(0, index);
                                                    int idx = getFieldType(3, label);
                                                    Builder builder = ContentProviderOperation
                                                            .newInsert(dataUri);
                                                    builder.withValue("contact_id",
                                                            personId);
                                                    builder.withValue("content_mimetype",
                                                            3);
                                                    builder.withValue("data1",
                                                            address.substring(index + 2));
                                                    String labelStr = null;
                                                    if (idx == 0) {
                                                        labelStr = address.substring(0, index);
                                                        builder.withValue("data3",
                                                                labelStr);
                                                    }
                                                    builder.withValue("data2",
                                                            idx);
                                                    // The same address text is stored in both data1 and
                                                    // data4; it is not split into street, city or code.
                                                    builder.withValue("data4",
                                                            address.substring(index + 2));
                                                    rowOperations.add(builder.build());
                                                    // Only the full address text and an optional custom
                                                    // label reach the vCard entry; the other postal
                                                    // parts are passed as null.
                                                    vCardEntry.addPostal(idx,
                                                            address.substring(index + 2),
                                                            null, null, null, null, null,
                                                            labelStr, false);

                                                }
                                            }
                                        }
                                        break;
                                    }
                                    // IM lines use the list of service names; for "Skype: alice"
                                    // the label "Skype" is found in the fourth entry, giving type
                                    // 4, and data1 becomes "alice".
                                    case impIndex: {
                                        String imValueStr = cells[column].getContents();
                                        String[] imValues = imValueStr.split("\n");
                                        for (String imValue : imValues) {
                                            if (TextUtils.isEmpty(imValue)) {
                                                continue;
                                            } else {
                                                int index = imValue.indexOf(":");
                                                if (index != -1) {
                                                    String label = imValue.substring(0, index);
                                                    int idx = getFieldType(6, label);
                                                    Builder builder = ContentProviderOperation
                                                            .newInsert(dataUri);
                                                    builder.withValue("contact_id",
                                                            personId);
                                                    builder.withValue("content_mimetype",
                                                            6);
                                                    builder.withValue("data1",
                                                            imValue.substring(index + 2));
                                                    String labelStr = null;
                                                    if (idx == 0) {
                                                        labelStr = imValue.substring(0, index);
                                                        builder.withValue("data3",
                                                                labelStr);
                                                    }
                                                    builder.withValue("data2",
                                                            idx);
                                                    rowOperations.add(builder.build());
                                                    vCardEntry.addIm(idx,
                                                            labelStr, idx,
                                                            imValue.substring(index + 2), false);
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    // Like the nickname, the note cell is stored whole as one row
                                    // with mimetype 8, line breaks included.
                                    case noteIndex: {
                                        String noteValue = cells[column].getContents();
                                        Builder builder = ContentProviderOperation
                                                .newInsert(dataUri);
                                        builder.withValue("contact_id",
                                                personId);
                                        builder.withValue("content_mimetype",
                                                8);
                                        builder.withValue("data1",
                                                noteValue);
                                        rowOperations.add(builder.build());
                                        vCardEntry.addNote(noteValue);
                                        break;
                                    }
                                    // SNS lines follow the same "Label: value" rule and are typed
                                    // with list 10; an unmatched label is stored as custom text in
                                    // data3.
                                    case snsIndex: {
                                        String snsValueStr = cells[column].getContents();
                                        String[] snsValues = snsValueStr.split("\n");
                                        for (String snsValue : snsValues) {
                                            if (TextUtils.isEmpty(snsValue)) {
                                                continue;
                                            } else {
                                                int index = snsValue.indexOf(":");
                                                if (index != -1) {
                                                    String label = snsValue.substring(0, index);
                                                    int idx = getFieldType(10, label);
                                                    Builder builder = ContentProviderOperation
                                                            .newInsert(dataUri);
                                                    builder.withValue("contact_id",
                                                            personId);
                                                    builder.withValue("content_mimetype", 10);
                                                    builder.withValue(
                                                            "data1", snsValue.substring(index + 2));
                                                    String labelStr = null;
                                                    if (idx == 0) {
                                                        labelStr = snsValue.substring(0, index);
                                                        builder.withValue("data3",
                                                                snsValue.substring(0, index));
                                                    }
                                                    builder.withValue("data2",
                                                            idx);
                                                    rowOperations.add(builder.build());
                                                    vCardEntry.addSns(idx,
                                                            snsValue.substring(index + 2), labelStr, false);
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    // Date lines follow the same rule with list 11, whose entries
                                    // include Anniversary, Birthday and Other, so "Birthday:
                                    // 1990-01-01" gives type 2 and data1 "1990-01-01".
                                    case specialDateIndex: {
                                        String eventValueStr = cells[column].getContents();
                                        String[] eventValues = eventValueStr.split("\n");
                                        for (String eventValue : eventValues) {
                                            if (TextUtils.isEmpty(eventValue)) {
                                                continue;
                                            } else {
                                                int index = eventValue.indexOf(":");
                                                if (index != -1) {
                                                    String label = eventValue.substring(0, index);
                                                    int idx = getFieldType(11, label);
                                                    Builder builder = ContentProviderOperation
                                                            .newInsert(dataUri);
                                                    builder.withValue("contact_id",
                                                            personId);
                                                    builder.withValue("content_mimetype", 11);
                                                    builder.withValue(
                                                            "data1", eventValue.substring(index + 2));
                                                    String labelStr = null;
                                                    if (idx == 0) {
                                                        labelStr = eventValue.substring(0, index);
                                                        builder.withValue("data3",
                                                                eventValue.substring(0, index));
                                                    }
                                                    builder.withValue("data2",
                                                            idx);
                                                    rowOperations.add(builder.build());
                                                    vCardEntry.addEvent(idx,
                                                            eventValue.substring(index + 2), labelStr, false);
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            } else {
                                // With three cells present and all empty, emptyColumn reaches 3
                                // and equals checkEmptyColumn, so the row is treated as blank.
                                emptyColumn = emptyColumn + 1;
                            }
                        }

                        // a row without any content only removes the card inserted above
                        if (emptyColumn == checkEmptyColumn) {
                            operations.add(ContentProviderOperation
                                    .newDelete(personUri).build());
                            continue;
                        }

                        // The card record was inserted with only account fields; this update adds
                        // its sort keys once the names and companies are known.
                        Builder builder = ContentProviderOperation.newUpdate(personUri);
                        // The second argument differs for the family and given names; both results
                        // also go into the name row below.
                        String familyName_pinyin = Util.getPinyin(familyName, true);
                        String givenName_pinyin = Util.getPinyin(givenName, false);
                        String sortName = "";
                        // When both parts count as Latin names the given name's pinyin comes
                        // first, otherwise the family name's; a missing part adds nothing.
                        if (Util.isLatinName(familyName) && Util.isLatinName(givenName)) {
                            sortName += (TextUtils.isEmpty(givenName_pinyin) ? "" : givenName_pinyin)
                                    + (TextUtils.isEmpty(familyName_pinyin) ? "" : familyName_pinyin);
                        } else {
                            sortName += (TextUtils.isEmpty(familyName_pinyin) ? "" : familyName_pinyin)
                                    + (TextUtils.isEmpty(givenName_pinyin) ? "" : givenName_pinyin);
                        }
                        // If neither name part gives any pinyin, the full-name column is used for
                        // the sort key instead.
                        if (TextUtils.isEmpty(sortName)) {
                            sortName = Util.getPinyin(name, false);
                        }
                        builder.withValue("sort_name_pinyin", sortName);
                        // Only the first non-empty company line sets the company sort key; later
                        // lines do not change it.
                        if (companyField != null) {
                            for (String companyName : companyField) {
                                if (!TextUtils.isEmpty(companyName)) {
                                    builder.withValue("sort_comapny_pinyin",
                                            Util.getSortPinyin(Util.normalizeCompanyName(companyName)));
                                    break;
                                }
                            }
                        }
                        // The update is queued before the inserts, so it runs first when the batch
                        // is applied.
                        rowOperations.add(builder.build());

                        // A name row is added for every non-blank row, even when all three name
                        // columns were empty, in which case its name values are null.
                        builder = ContentProviderOperation.newInsert(dataUri);
                        builder.withValue("contact_id",
                                personId);
                        builder.withValue("content_mimetype",
                                1);
                        builder.withValue("data1",
                                name);
                        builder.withValue("data2",
                                givenName);
                        builder.withValue("data3",
                                familyName);
                        builder.withValue("data8",
                                familyName_pinyin);
                        builder.withValue("data7",
                                givenName_pinyin);
                        rowOperations.add(builder.build());
                        vCardEntry.addNames(familyName, givenName,
                                null, null, null);

                        // An empty or missing organization column counts as zero lines.
                        int companyLength = companyField == null ? 0 : companyField.length;
                        int departmentLength = departmentField == null ? 0 : departmentField.length;
                        int titleFieldLength = titleField == null ? 0 : titleField.length;

                        // For companies "A\nB" and the single title "T" this gives 2: the first
                        // organization row holds A and T, the second only B.
                        int nMax = maxOfThree(companyLength, departmentLength, titleFieldLength);
                        for (int count = 0; count < nMax; count++) {
                            builder = ContentProviderOperation.newInsert(dataUri);
                            builder.withValue("contact_id", personId);
                            builder.withValue("content_mimetype", 4);
                            builder.withValue("data2", 1);
                            String titleString = null;
                            // Only the columns that have a line at this position set their field,
                            // so shorter columns leave later rows without that value.
                            if (count < titleFieldLength) {
                                titleString = titleField[count];
                                builder.withValue("data4", titleString);
                            }
                            String depaString = null;
                            if (count < departmentLength) {
                                depaString = departmentField[count];
                                builder.withValue("data5", depaString);
                            }
                            String companyString = null;
                            if (count < companyLength) {
                                companyString = companyField[count];
                                builder.withValue("data6", companyString);
                            }
                            rowOperations.add(builder.build());
                            vCardEntry.addNewOrganization(
                                    1, null, companyString,
                                    depaString, titleString, null, false);
                        }

                        // The image is rendered only when loadTemplates produced at least one
                        // template, and always from the first one.
                        if (templates != null && templates.size() >= 1) {
                            try {
                                // The vCard entry built from this row supplies the text drawn on
                                // the template.
                                Bitmap b = CardRenderer.renderTemplate(vCardEntry, templates.get(0));
                                if (b != null) {
                                    // The full image and its thumbnail share one generated file
                                    // name, in the image and thumbnail folders.
                                    String imageName = IdGenerator.newId() + ".jpg";
                                    String imagePath = PathConstants.imgsDir + imageName;
                                    Util.saveBitmap(imagePath, b, 90);
                                    // The thumbnail is made from the full bitmap, so the bitmap
                                    // may be recycled only after this call.
                                    Bitmap thumb = Util.createThumbnail(context, b);
                                    b.recycle();
                                    String imageThumbPath = PathConstants.thumbnailDir + imageName;
                                    Util.saveBitmap(imageThumbPath, thumb, 100);
                                    thumb.recycle();
                                    // These two rows are inserted directly rather than batched, so
                                    // they reach the provider before the row's other data.
                                    values.clear();
                                    values.put("contact_id", personId);
                                    values.put("content_mimetype", 14);
                                    // The mimetype 14 row records the id of the template used; the
                                    // mimetype 12 row that follows records both image paths.
                                    values.put("data1", templates.get(0).getId());
                                    resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
                                    values.clear();
                                    values.put("contact_id", personId);
                                    values.put("content_mimetype", 12);
                                    values.put("data1", imagePath);
                                    values.put("data5", imageThumbPath);
                                    resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
                                }
                            } catch (OutOfMemoryError oome) {
                                oome.printStackTrace();
                            }
                        }
                        // A row reaches here only when it had content and a card id; blank rows
                        // added just their delete operation above.
                        operations.addAll(rowOperations);
                    }
                    // Applied once for all rows under the provider's authority; an exception here
                    // is caught below and turns the result to false.
                    resolver.applyBatch(ProviderSyncHelper.authority, operations);
                }
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (BiffException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the workbook and the stream in finally also covers the early returns
                // taken for a null stream, a short sheet or a wrong header.
                if (book != null) {
                    book.close();
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        /**
         * Moves the dialog's bar to the row number published by doInBackground, on the UI thread.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        /**
         * Dismisses the dialog, clears the importing flag so another import can start, then
         * reports the outcome.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dropped only when it is still showing; a later run creates a new task
            // with its own dialog anyway.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            importing = false;
            // Any false result, whether from a bad file, a wrong header or an exception, gives the
            // same unsupported-file dialog.
            if (!result) {
                showUnsupportedDialog();
            } else {
                if (handler != null) {
                    // Success is reported with message 809 and no data; the receiver has to query
                    // the provider itself.
                    handler.sendEmptyMessage(809);
                }
            }
        }
    }

    /**
     * Public so callers can show the same message; it needs a context that can host an
     * AlertDialog, so it must run on the UI thread.
     */
    public void showUnsupportedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.dlg_title);
        builder.setCancelable(false);
        builder.setMessage(R.string.c_import_excel_not_support);
        // The only button dismisses the dialog and finishes the Activity that started the import,
        // when the context is one.
        builder.setPositiveButton(R.string.ok_button,
                new ImportFailedDialogListener(this));
        builder.show();
    }

    // returns the type value of a label within the list chosen by its data kind, 0 for a custom label
    private int getFieldType(int indexOfList, String field) {
        // Kind 6 picks the IM service list, 7 the website list, 10 the SNS list, 11 the date list,
        // and every other kind, including 3 for addresses and 5 for e-mail, the default list.
        int dataOrder = 0;
        switch (indexOfList) {
            case 4:
                dataOrder = findKeywordIndex(new String[]{
                        "\u516c\u53f8;\ud68c\uc0ac;\u4f1a\u793e;Soci\u00e9t\u00e9;Firma;Work",
                        "\u5176\u4ed6;\uae30\ud0c0;\u305d\u306e\u4ed6;Autre;Andere;Other"}, field);
                break;
            // Each entry ends in a semicolon, so the type is the 1-based service position, for
            // example 5 for "QQ".
            case 6:
                dataOrder = findKeywordIndex(new String[]{"AIM;", "MSN;",
                        "Yahoo;", "Skype;", "QQ;", "Google Talk;", "ICQ;",
                        "Jabber;"}, field);
                break;
            // Seven entries give types 1 to 7; a label found in none of them gives 0 and is kept
            // as a custom label by the caller.
            case 7:
                dataOrder = findKeywordIndex(new String[]{
                        "\u4e2a\u4eba\u4e3b\u9875;\u500b\u4eba\u4e3b\u9801;\ud648 \ud398\uc774\uc9c0;\u30de\u30a4\u30db\u30fc\u30e0\u30da\u30fc\u30b8;Site web;Home Page;",
                        "\u535a\u5ba2;\ube14\ub85c\uadf8;\u30d6\u30ed\u30b0;Blog;",
                        "\u4e2a\u4eba\u8d44\u6599;\u500b\u4eba\u8cc7\u6599;\ud504\ub85c\ud544;\u500b\u4eba\u8cc7\u6599;Profil;Profile",
                        "\u5bb6\u5ead;\uc790\ud0dd;Domicile;Privat;Home",
                        "\u5de5\u4f5c;\uc9c1\uc7a5;\u4ed5\u4e8b;Travail;Arbeit;Work",
                        "Ftp;",
                        "\u5176\u4ed6;\uae30\ud0c0;\u305d\u306e\u4ed6;Autre;Andere;Other"}, field);
                break;
            case 10:
                dataOrder = findKeywordIndex(new String[]{
                        "\u65b0\u6d6a\u5fae\u535a;",
                        "\u817e\u8baf\u5fae\u535a;\u9a30\u8a0a\u5fae\u535a;",
                        "\u641c\u72d0\u5fae\u535a"}, field);
                break;
            case 11:
                dataOrder = findKeywordIndex(new String[]{
                        "\u5468\u5e74\u7eaa\u5ff5;\u5468\u5e74\u7d00\u5ff5;\uae30\ub150\uc77c;\u5468\u5e74\u8a18\u5ff5;Anniversaire;Jahrestag;Anniversary",
                        "\u751f\u65e5;\uc0dd\uc77c;\u8a95\u751f\u65e5;Date de naissance;Geburtstag;Birthday",
                        "\u5176\u4ed6;\uae30\ud0c0;\u305d\u306e\u4ed6;Autre;Andere;Other"}, field);
                break;
            // Default entries hold semicolon-separated spellings of one label each, so "Home"
            // gives 1, "Work" 2 and "Other" 3.
            default:
                dataOrder = findKeywordIndex(new String[]{
                        "\u5bb6\u5ead;\uc790\ud0dd;\u5bb6\u5ead;Domicile;Privat;Home",
                        "\u5de5\u4f5c;\uc9c1\uc7a5;\u52e4\u52d9\u5148;Travail;Arbeit;Work",
                        "\u5176\u4ed6;\uae30\ud0c0;\u305d\u306e\u4ed6;Autre;Andere;Other"}, field);
                break;
        }
        return dataOrder;
    }

    /**
     * 根据给出的字符串在给出的关键字表中查找关键字的位置，并返回在数据库中对应的数值。
     *
     * @param keys    关键字列表
     * @param context 查找内容字符串
     * @return 数据库中对应的数值
     */
    private int findKeywordIndex(String[] keys, String context) {
        // The keys are tried in order and the first match wins, so a label found in two entries
        // takes the lower number.
        int keyLenth = keys.length;
        for (int i = 0; i < keyLenth; ++i) {
            // The label is searched inside each key, not compared whole, so a partial label such
            // as "Hom" also matches, and an empty label matches the first key, giving 1.
            if (keys[i].contains(context)) {
                return i + 1;
            }
        }
        // 0 means no key contains the label.
        return 0;
    }
    
    /**
     * For 2, 0 and 1 the first comparison keeps 2 and the second keeps 2, so the result is 2.
     */
    private int maxOfThree(int a, int b, int c) {
        int max = (a > b) ? a : b;
        max = (max > c) ? max : c;
        return max;
    }



    /** Closes the unsupported-file dialog and, with it, the screen that started the import. */
    static class ImportFailedDialogListener implements android.content.DialogInterface.OnClickListener {
        /**
         * Holds the importer only to reach its context when the button is pressed.
         */
        final ExcelContactImporter importer;

        ImportFailedDialogListener(ExcelContactImporter importer) {
            this.importer = importer;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            // The dialog is dismissed before the Activity is finished.
            dialog.dismiss();
            // A context that is not an Activity is left open; only the dialog closes.
            if (importer.context instanceof android.app.Activity) {
                ((android.app.Activity) importer.context).finish();
            }
        }
    }
}
