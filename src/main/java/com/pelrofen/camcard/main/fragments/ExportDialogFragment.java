/*
 * Confirms and runs an export of a list of card ids to a file, either as vCard text or as an Excel
 * sheet written with the jxl library. The confirm dialog reads path, type and cards from its
 * arguments and hands them to a positive-button listener. startExport then runs an ExportTask,
 * whose background step picks the writer by type (1 vCard, 0 Excel) while progress flows through a
 * ProgressCallback to the UI thread and into a nested, non-cancelable progress dialog. For Excel,
 * fillContactData reads each card into a ContactFields holder, and writeContactRow lays it out
 * across columns 0 to 41 under the header row from writeHeader. When the task ends the dialog is
 * dismissed, a written file is announced to the media scanner, and the listener set through
 * setCallback is told the task finished.
 */
package com.pelrofen.camcard.main.fragments;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.util.AppUtils;
import ui.progress.ProgressDialog2;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.data.CardMatchKey;
import com.pelrofen.camcard.cardinfo.data.NotesContract;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.IndustryCache;
import com.pelrofen.camcard.entity.ContactFields;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.camcard.entity.EntityItem;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.util.NoteUtil;
import com.pelrofen.vcard.Log;
import com.pelrofen.vcard.VCardEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;

import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.ScriptStyle;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.WriteException;
import jxl.write.biff.WritableWorkbookImpl;

import org.json.JSONArray;
import org.json.JSONException;

public class ExportDialogFragment extends DialogFragment {
    /**
     * Notified through onTaskFinished when an ExportTask completes, whether it succeeded or not.
     * It is used without a null check, so setCallback must be called before any export finishes.
     */
    private RemoveGroupListener callback;
    /**
     * Shared by showProgressDialog, updateProgress and dismissProgressDialog. All three are
     * reached from the task's UI-thread callbacks, so this field is only touched on the main
     * thread.
     */
    ExportProgressDialog progressDialog;

    /**
     * Builds the confirmation dialog from arguments that must hold "path", "type" and "cards"; a
     * missing path throws. Only the file name after the last slash is shown:
     * "/sdcard/out/cards.xls" gives "cards.xls", and a path without a slash is shown whole because
     * lastIndexOf returns -1. Cancel just closes the dialog, and the positive button's listener
     * gets this fragment and the three values.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String path = args.getString("path");
        String name = path.substring(path.lastIndexOf("/") + 1);
        int type = args.getInt("type");
        ArrayList<Long> cards = (ArrayList<Long>) args.getSerializable("cards");
        String message = getString(R.string.cc_ecard_11_export_to_sd, name);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.export_confirm);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancle_button, null);
        builder.setPositiveButton(R.string.cc_ecard_11_continue_export, new SelectionClickListener(this, type, path, cards));
        return builder.create();
    }

    /**
     * Starts the export on a background AsyncTask with the current activity as context, so it must
     * be called while the fragment is attached. The task keeps that context until onPostExecute.
     */
    void startExport(int type, String path, ArrayList<Long> cards) {
        new ExportTask(type, path, cards, getActivity()).execute();
    }

    /**
     * Loads each card as a VCardEntry, turns it into vCard text and collects every entry, each
     * followed by CRLF, in memory before a single write. Progress reports the zero-based index
     * after each card, then the full count once the file is written. Returns false for a null list
     * or path, or when writing fails. An empty list still writes an empty file and returns true.
     */
    private boolean exportVCard(ArrayList<Long> cards, String path, ProgressCallback callback, Context context) {
        if (cards == null || path == null)
            return false;

        final int count = cards.size();
        int i = 0;
        StringBuilder buffer = new StringBuilder();
        boolean chinese = Util.isChineseLocale(context);
        for (; i < count; i++) {
            VCardEntry e = ContactSyncUtil.loadContact(cards.get(i), context.getContentResolver());
            String vcard = chinese ? Util.toVCardString(e, false) : Util.toVCardString(e, false);
            buffer.append(vcard);
            buffer.append("\r\n");
            callback.onProgress(i);
        }

        // FileWriter replaces any existing file at the path and encodes with the platform default
        // charset.
        File file = new File(path);
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(buffer.toString(), 0, buffer.length());
            // Releases the buffer's text as soon as it has been handed to the writer.
            buffer.setLength(0);
            callback.onProgress(count);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs one export off the main thread; onPreExecute, onProgressUpdate and onPostExecute run on
     * the UI thread and drive the enclosing fragment's progress dialog. The type chooses the
     * format: 1 for vCard, 0 for Excel. Any other value ends with false without writing anything.
     */
    class ExportTask extends AsyncTask<Void, Integer, Boolean> {
        int type;
        String path;
        ArrayList<Long> contactIds;
        private Context context;

        public ExportTask(int type, String path, ArrayList<Long> contactIds, Context context) {
            this.type = type;
            this.path = path;
            this.contactIds = contactIds;
            this.context = context;
        }

        /**
         * Progress from the writer goes through an ExportProgressListener built around this task.
         * Only the Excel branch is timed, and its elapsed milliseconds are traced through
         * LogAgent2 whether it succeeded or not.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            ProgressCallback callback = new ExportProgressListener(this);
            if (type == 1) {
                result = exportVCard(contactIds, path, callback, context);
            } else if (type == 0) {
                long s = System.currentTimeMillis();
                result = exportExcel(contactIds, path, callback, context);
                long e = System.currentTimeMillis() - s;
                LogAgent2.trace(101033, String.valueOf(e));
            }
            return result;
        }

        /** Hands a progress value to the UI thread. */
        void reportProgress(int value) {
            // publishProgress is protected in AsyncTask, so code outside this subclass can post
            // values only through this method. Each call queues an onProgressUpdate on the UI
            // thread.
            publishProgress(value);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Only the first published value of each update is used.
            updateProgress(values[0]);
            super.onProgressUpdate(values);
        }

        /**
         * Dismisses the progress dialog first. A failed Excel export shows a long toast, while a
         * failed vCard export ends silently. On success, KitKat and later are asked to scan just
         * the written file, and older systems get a media-mounted broadcast for the whole external
         * storage root. In every case the outer callback field, not the task's progress callback,
         * is told the task finished.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            dismissProgressDialog();
            if (!success) {
                if (type == 0) {
                    Toast.makeText(context, R.string.unsupported_enoding, Toast.LENGTH_LONG).show();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(Uri.fromFile(new File(path)));
                    context.sendBroadcast(scanIntent);
                } else {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath())));
                }

            }
            callback.onTaskFinished();
            super.onPostExecute(success);
        }

        @Override
        protected void onPreExecute() {
            // Sizes the progress dialog to the number of cards before the background step starts,
            // so the maximum matches the count reported at the end.
            showProgressDialog(contactIds.size(), context.getString(R.string.exporting));
            super.onPreExecute();
        }
    }

    public void setCallback(RemoveGroupListener callback) {
        this.callback = callback;
    }

    /**
     * Writes one sheet with a header row and at most one row per card, returning true only after
     * the workbook is written and closed. The card list is first re-read from the cards table,
     * which drops ids with no row there and sorts the rest newest first; this changes the caller's
     * list in place. Any exception while building the workbook is logged and yields false, and the
     * output stream is closed in every case.
     */
    private boolean exportExcel(ArrayList<Long> cards, String path, ProgressCallback callback, Context context) {
        if (cards == null || path == null)
            return false;

        // Taken before the list is re-read, so the final progress report uses the original number
        // of ids.
        final int count = cards.size();

        // Builds a parenthesised, comma-separated id list for the IN clause: ids 7, 9 and 12 give
        // "(7,9,12)".
        StringBuffer idsBuf = new StringBuffer();
        idsBuf.append('(');
        for (int i = 0; i < cards.size(); i++) {
            idsBuf.append(cards.get(i));
            if (i < cards.size() - 1)
                idsBuf.append(',');
        }
        idsBuf.append(')');

        String idArray[] = new String[]{"_id"};
        String idSelections = AppUtils.newBuilderOf("_id IN ").append(idsBuf.toString()).toString();
        Cursor cursor = context.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI, idArray, idSelections, null, " created_date DESC");
        // When the query returns no cursor, the list keeps its original order and contents.
        if (cursor != null) {
            cards.clear();
            while (cursor.moveToNext()) {
                cards.add(cursor.getLong(0));
            }
            cursor.close();
        }

        WritableCellFormat font = null;
        WritableWorkbook wbook = null;
        FileOutputStream os = null;
        try {
            font = new WritableCellFormat();
            font.setAlignment(Alignment.LEFT);
            font.setVerticalAlignment(VerticalAlignment.CENTRE);

            // Opening the output and creating the workbook are guarded against running out of
            // memory. The error is caught, a collection is requested and the export returns false,
            // while the finally block still closes any opened stream.
            try {
                File dstFile = new File(path);
                WorkbookSettings workbookSettings = new WorkbookSettings();
                os = new FileOutputStream(dstFile);
                wbook = new WritableWorkbookImpl(os, true, workbookSettings);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Runtime.getRuntime().gc();
                return false;
            }
            Resources res = context.getResources();
            WritableSheet sheet = wbook.createSheet(res.getString(R.string.pelrofen_card_contact), 0);
            writeHeader(res, sheet);
            // Row 0 holds the header, so data rows start at 1 and rowNum is always the last row
            // written.
            int rowNum = 0;

            // The same column arrays are reused for every card's group and note queries.
            String[] groupCols = new String[]{"group_name"};
            String[] noteCols = new String[]{"type", "time", "data1", "note_type", "data4", "data5", "data6", "data8"};
            for (Iterator<Long> i = cards.iterator(); i.hasNext(); ) {
                final long contactId = i.next();
                // the row only advances when something was written for this card
                int nextRow = rowNum + 1;
                // The reported value is the row this card would take, not its position in the
                // list. If the first card is written and the second skipped, both the second and
                // the third card report 2.
                callback.onProgress(nextRow);
                boolean needRow = false;
                final ContactFields cf = new ContactFields();
                // A card without a raw contact id is read once in mode 0 and is skipped when
                // fillContactData reports no data cursor.
                if ((Util.getRawContactId(contactId, context) <= 0)) {
                    if (fillContactData(0, contactId, context, res, groupCols, noteCols, cf)) {
                        needRow = true;
                    } else continue;
                } else {
                    // For a card with a raw contact, the linked contact id is looked up. A
                    // negative result falls back to the same single mode-0 read.
                    int c_id = Util.getLinkedContactId(Util.getRawContactId(contactId, context), context);
                    if (c_id < 0) { // means no contact id relationship with the raw one
                        if (fillContactData(0, contactId, context, res, groupCols, noteCols, cf)) {
                            needRow = true;
                        } else continue;
                    } else {
                        // Linked cards are read twice into the same holder. The linked contact is
                        // read first in mode 1, which only collects values, then the card itself
                        // in mode 2, which merges against them and spreads the combined lists into
                        // columns. Both reads set the created date, so the card's own date wins,
                        // and both append group names.
                        needRow = fillContactData(1, c_id, context, res, groupCols, noteCols, cf);

                        // The non-short-circuit |= makes the mode-2 read run even when the first
                        // read succeeded. The row is written if either read returned true.
                        needRow |= fillContactData(2, contactId, context, res, groupCols, noteCols, cf);
                    }
                }

                if (needRow) {
                    writeContactRow(sheet, cf, nextRow, font);
                    rowNum = nextRow;
                }
            }
            // write must come before close on the workbook; the stream itself is closed later in
            // the finally block.
            wbook.write();
            wbook.close();
            callback.onProgress(count);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Export Excel Failed", "Failed -----Failed----- " + e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Reads the data rows of a card into the given fields.
     *
     * @param type 0 and 2 also fill the primary-only columns, 2 merges into values already read
     * @return false when the data query returns no cursor
     */
    private boolean fillContactData(int type, long cardId, Context context, Resources res, String[] groupCols, String noteCols[], ContactFields cf) {
        // hasClient switches the name, memo and extra handling from overwrite or plain append to
        // compare and dedup against values an earlier read left in the holder.
        boolean isPrimary = (type == 0 || type == 2);
        boolean hasClient = (type == 2);
        ContentResolver cr = context.getContentResolver();
        // The data rows come from the per-person URI for this id, with all columns requested.
        Uri contactUri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId);
        Cursor cursor = cr.query(contactUri, null, null, null, null);
        if (cursor == null) return false;

        // Column indexes are looked up once. Every row uses data1 to data3, and some cases read
        // further data columns by name.
        final int typeIdx = cursor.getColumnIndex("content_mimetype");
        final int data1Idx = cursor.getColumnIndex("data1");
        final int data2Idx = cursor.getColumnIndex("data2");
        final int data3Idx = cursor.getColumnIndex("data3");

        while (cursor.moveToNext()) {
            final int type2 = cursor.getInt(typeIdx);
            final String data1 = cursor.getString(data1Idx);
            final int data2 = cursor.getInt(data2Idx);
            final String data3 = cursor.getString(data3Idx);
            // The mimetype is stored as an integer, and rows with codes not handled below are
            // ignored. A continue inside a case skips straight to the next cursor row.
            switch (type2) {
                // data1 goes to department only while department is empty, so the first such row
                // wins. In mode 2 a value already set by the earlier read is kept and a differing
                // one goes to a second field: jobTitle "A" followed by a data2 of "B" leaves
                // jobTitle "A" and sets fullName "B". Other modes overwrite with each row.
                case 1: {
                    if (TextUtils.isEmpty(data1)) continue;
                    String c = cursor.getString(cursor.getColumnIndex("data2"));
                    String m = cursor.getString(cursor.getColumnIndex("data3"));
                    String n = cursor.getString(cursor.getColumnIndex("data1"));
                    if (TextUtils.isEmpty(cf.department))
                        cf.department = n;
                    if (hasClient) {
                        if (TextUtils.isEmpty(cf.jobTitle)) {
                            cf.jobTitle = c;
                        } else if (!TextUtils.equals(cf.jobTitle, c)) {
                            cf.fullName = c;
                        }
                        if (TextUtils.isEmpty(cf.phone)) {
                            cf.phone = m;
                        } else if (!TextUtils.equals(cf.phone, m)) {
                            cf.mobile = m;
                        }
                    } else {
                        cf.jobTitle = c;
                        cf.phone = m;
                    }
                }
                break;

                // Each non-empty number is normalised and kept with its data2 subtype as an
                // EntityItem. The items are sorted into columns only in the primary block below.
                case 2: {
                    if (TextUtils.isEmpty(data1)) continue;
                    String number = Util.normalizePhone(data1);
                    cf.entityItems.add(new EntityItem(number, data2, type2));
                }
                break;

                // Builds a match key from data7, data6 and data4, with a null data4 turned into an
                // empty string, plus street, region and postcode from data5, data8 and data9. The
                // key is added unless an equal one is already in clientList, so a repeated entry
                // from the second read is not added twice.
                case 3: {
                    String d4 = cursor.getString(cursor.getColumnIndex("data4"));
                    String d5 = cursor.getString(cursor.getColumnIndex("data5"));
                    String d6 = cursor.getString(cursor.getColumnIndex("data6"));
                    String d7 = cursor.getString(cursor.getColumnIndex("data7"));
                    String d9 = cursor.getString(cursor.getColumnIndex("data9"));
                    String d8 = cursor.getString(cursor.getColumnIndex("data8"));
                    if (data2 != 0) {
                        Util.getTypeLabel(res, type2, data2);
                    }
                    d4 = TextUtils.isEmpty(d4) ? "" : d4;
                    CardMatchKey cmk = new CardMatchKey(d7, d6, d4, false);
                    cmk.street = d5;
                    cmk.region = d8;
                    cmk.postcode = d9;
                    if (!cf.clientList.contains(cmk)) {
                        cf.clientList.add(cmk);
                    }
                }
                break;

                // Skipped only when data4, data5 and data6 are all empty. Otherwise a key of
                // data6, data5 and data4 is added to companyList unless an equal one is present.
                case 4: {
                    String d4 = cursor.getString(cursor.getColumnIndex("data4"));
                    String d5 = cursor.getString(cursor.getColumnIndex("data5"));
                    String d6 = cursor.getString(cursor.getColumnIndex("data6"));
                    if (TextUtils.isEmpty(d4) && TextUtils.isEmpty(d5) && TextUtils.isEmpty(d6)) continue;
                    CardMatchKey cmk = new CardMatchKey(d6, d5, d4, true);
                    if (!cf.companyList.contains(cmk)) {
                        cf.companyList.add(cmk);
                    }
                }
                break;

                // Non-empty data1 values are collected in phoneSet and later spread into the city,
                // province and country fields.
                case 5: {
                    if (TextUtils.isEmpty(data1)) continue;
                    cf.phoneSet.add(data1);
                }
                break;

                // The label is the custom data3 text when data2 is 0, and otherwise the resource
                // label for the subtype. In mode 2 an entry already in memoBuffer is skipped.
                case 6: {
                    if (TextUtils.isEmpty(data1)) continue;
                    String t = data2 == 0 ? data3 : Util.getTypeLabel(res, type2, data2);
                    appendField(hasClient, t, cf.memoBuffer, data1, data1.trim());
                }
                break;

                case 7: {
                    if (TextUtils.isEmpty(data1)) continue;
                    cf.emailSet.add(data1);
                }
                break;

                // Only modes 0 and 2 take a source id, and a later non-empty row overwrites an
                // earlier one.
                case 9: {
                    if (!TextUtils.isEmpty(data1) && isPrimary) {
                        cf.sourceId = data1;
                    }
                }
                break;

                // Same labelling as the memo rows, collected into extraBuffer.
                case 10: {
                    if (TextUtils.isEmpty(data1)) continue;
                    String t = data2 == 0 ? data3 : Util.getTypeLabel(res, type2, data2);
                    appendField(hasClient, t, cf.extraBuffer, data1, data1.trim());
                }
                break;

                // A row whose label equals the localized birthday string goes to noteBuffer, and
                // only in modes 0 and 2. Other rows go to labelBuffer as "label: value", or as the
                // bare value when there is no label. The newline separators are added to both
                // buffers before that choice is made.
                case 11: {
                    if (TextUtils.isEmpty(data1)) continue;
                    String t = data3;
                    if (data2 != 0) {
                        t = Util.getTypeLabel(res, type2, data2);
                    }
                    if (cf.noteBuffer.length() > 1)
                        cf.noteBuffer.append("\n");
                    if (cf.labelBuffer.length() > 1)
                        cf.labelBuffer.append("\n");
                    if (TextUtils.equals(t, context.getResources().getString(R.string.cc_base_10_excel_birth_day))) {
                        if (isPrimary) {
                            cf.noteBuffer.append(t + ": " + data1);
                        }
                    } else {
                        if (!TextUtils.isEmpty(t)) {
                            cf.labelBuffer.append(t + ": " + data1);
                        } else {
                            cf.labelBuffer.append(data1);
                        }
                    }
                }
                break;

                // The industry id in data2 is resolved through IndustryCache, and the name is kept
                // only when one comes back. data3 alone becomes the address when data4 is empty;
                // otherwise AppUtils.concatTwo combines both. address stays unchanged when both
                // are empty.
                case 24: {
                    String industryId = cursor.getString(cursor.getColumnIndex("data2"));
                    if (!TextUtils.isEmpty(industryId)) {
                        String c = IndustryCache.getInstance().getIndustryName(industryId);
                        if (!TextUtils.isEmpty(c)) {
                            cf.industryName = c;
                        }
                    }
                    String d = null;
                    String m = cursor.getString(cursor.getColumnIndex("data3"));
                    String p = cursor.getString(cursor.getColumnIndex("data4"));
                    if (!TextUtils.isEmpty(m)) {
                        d = m;
                    }
                    if (!TextUtils.isEmpty(p)) {
                        d = AppUtils.concatTwo(d, p);
                    }
                    if (!TextUtils.isEmpty(d)) {
                        cf.address = d;
                    }
                }
                break;

                default:
                    break;
            }
        }

        // The data cursor is closed here, and the same variable is reused for the note query.
        cursor.close();

        // This block turns the collected lists into fixed columns and reads notes. It runs only
        // for modes 0 and 2, so in the linked case it sees the values gathered by both reads.
        if (isPrimary) {

            // The first two entries get their own columns, the rest are joined
            ArrayList<CardMatchKey> companyCols = cf.companyList;
            // With four company keys, keys 1 and 2 fill six single fields, and keys 3 and 4 each
            // add one line to nameBuffer, titleBuffer and companyBuffer. An empty part still adds
            // a bare newline, so the three columns stay line-aligned.
            int dimension = companyCols.size();
            if (dimension > 0) {
                cf.postalCode = companyCols.get(0).primary;
                cf.city = companyCols.get(0).secondary;
                cf.province = companyCols.get(0).tertiary;
                if (dimension >= 2) {
                    cf.country = companyCols.get(1).primary;
                    cf.sourceNote = companyCols.get(1).secondary;
                    cf.memo = companyCols.get(1).tertiary;
                    if (dimension >= 3) {
                        CardMatchKey cmk;
                        for (int i = 2; i < dimension; i++) {
                            cmk = companyCols.get(i);
                            cf.nameBuffer.append(TextUtils.isEmpty(cmk.primary) ? "\n" : AppUtils.buildStringTwo(new StringBuilder(), cmk.primary, "\n"));
                            cf.titleBuffer.append(TextUtils.isEmpty(cmk.secondary) ? "\n" : AppUtils.buildStringTwo(new StringBuilder(), cmk.secondary, "\n"));
                            cf.companyBuffer.append(TextUtils.isEmpty(cmk.tertiary) ? "\n" : AppUtils.buildStringTwo(new StringBuilder(), cmk.tertiary, "\n"));
                        }
                    }
                }
            }
            // Client keys follow the same first, second and rest pattern, each rendered with
            // Util.formatAddress. Empty renderings of the third and later keys are left out.
            ArrayList<CardMatchKey> clientCols = cf.clientList;
            dimension = clientCols.size();
            if (dimension > 0) {
                CardMatchKey cmk = clientCols.get(0);
                cf.sortKey = Util.formatAddress(cmk.street, cmk.tertiary, cmk.secondary, cmk.primary, cmk.region, cmk.postcode);

                if (dimension >= 2) {
                    cmk = clientCols.get(1);
                    cf.indexKey = Util.formatAddress(cmk.street, cmk.tertiary, cmk.secondary, cmk.primary, cmk.region, cmk.postcode);
                    if (dimension >= 3) {
                        for (int i = 2; i < dimension; i++) {
                            cmk = clientCols.get(i);
                            String tmpIdxKey = Util.formatAddress(cmk.street, cmk.tertiary, cmk.secondary, cmk.primary, cmk.region, cmk.postcode);
                            if (!TextUtils.isEmpty(tmpIdxKey))
                                AppUtils.appendConcat(tmpIdxKey, "\n", cf.nicknameBuffer);
                        }
                    }
                }
            }

            ArrayList<String> phoneList = null;

            ArrayList<String> mobileList = new ArrayList<String>();
            ArrayList<String> pinyinList = new ArrayList<String>();
            ArrayList<String> addressList = new ArrayList<String>();

            // Items are split by getType(): 2 into one list, 1 or 3 into a second, and 4, 5 or 13
            // into a third. Items of any other type reach no column.
            final ArrayList<EntityItem> items = new ArrayList<EntityItem>(cf.entityItems);
            for (EntityItem item : items) {
                int t = item.getType();
                if (t == 2) {
                    mobileList.add(item.getValue());
                } else if (t == 1 || t == 3) {
                    pinyinList.add(item.getValue());
                } else if (t == 4 || t == 5 || t == 13) {
                    addressList.add(item.getValue());
                }
            }

            // Each list fills two single fields from its first two entries and joins the rest one
            // per line with a trailing newline, skipping empty ones. Three mobile-list values A, B
            // and C give mobileBuffer A, faxBuffer B and emailBuffer "C\n".
            dimension = mobileList.size();
            if (dimension > 0) {
                cf.mobileBuffer = mobileList.get(0);
                if (dimension >= 2) {
                    cf.faxBuffer = mobileList.get(1);
                    if (dimension >= 3) {
                        for (int i = 2; i < dimension; i++) {
                            if (!TextUtils.isEmpty(mobileList.get(i))) {
                                cf.emailBuffer.append(mobileList.get(i) + "\n");
                            }
                        }
                    }
                }
            }

            dimension = pinyinList.size();
            if (dimension > 0) {
                cf.pinyinCompany = pinyinList.get(0);
                if (dimension >= 2) {
                    cf.pinyinTitle = pinyinList.get(1);
                    if (dimension >= 3) {
                        for (int i = 2; i < dimension; i++) {
                            if (!TextUtils.isEmpty(pinyinList.get(i))) {
                                cf.phoneBuffer.append(pinyinList.get(i) + "\n");
                            }
                        }
                    }
                }
            }

            dimension = addressList.size();
            if (dimension > 0) {
                cf.websiteBuffer = addressList.get(0);
                if (dimension >= 2) {
                    cf.addressBuffer = addressList.get(1);
                    if (dimension >= 3) {
                        for (int i = 2; i < dimension; i++) {
                            if (!TextUtils.isEmpty(addressList.get(i))) {
                                cf.postalBuffer.append(addressList.get(i) + "\n");
                            }
                        }
                    }
                }
            }

            // Every collected email is joined into pinyinBuffer with AppUtils.appendConcat.
            if (cf.emailSet.size() > 0) {
                for (String email : cf.emailSet) {
                    AppUtils.appendConcat(email, "\n", cf.pinyinBuffer);
                }
            }
            // The phone set is copied to a list so its first two elements can be taken. Their
            // order is the set's iteration order.
            dimension = cf.phoneSet.size();
            if (dimension > 0) {
                phoneList = new ArrayList<String>(cf.phoneSet);
                cf.cityName = phoneList.get(0);
                if (dimension >= 2) {
                    cf.provinceName = phoneList.get(1);
                    if (dimension >= 3) {
                        for (int i = 2; i < dimension; i++) {
                            if (!TextUtils.isEmpty(phoneList.get(i))) {
                                cf.countryBuffer.append(phoneList.get(i) + "\n");
                            }
                        }
                    }
                }
            }

            // Notes for this card with no alarm (alarm_time <= 0) are read newest first. The
            // column indexes below follow noteCols, so 0 is type, 3 is note_type and 7 is data8.
            cursor = cr.query(NotesContract.notesUri, noteCols,
                    "contact_id= ? AND (alarm_time<=0)",
                    new String[]{String.valueOf(cardId)}, "time  DESC");
            if (cursor != null) {
                int index = 0;
                while (cursor.moveToNext()) {
                    final int note_type = cursor.getInt(0);
                    final long time = cursor.getLong(1);
                    final String data1 = cursor.getString(2);
                    final String noteType = cursor.getString(3);

                    StringBuffer sb = new StringBuffer();
                    // "NormalNotes" concatenates the Content of every JSON object stored in data8;
                    // a malformed array is printed and keeps whatever was appended before the
                    // error. "VisitLogs" builds lines for target, date, way, content and result.
                    // Any other non-empty type except "Notes" produces no text.
                    if (!TextUtils.isEmpty(noteType) && !TextUtils.equals(noteType, "Notes")) {
                        if (TextUtils.equals(noteType, "NormalNotes")) {
                            final String data7 = cursor.getString(7);
                            if (!TextUtils.isEmpty(data7)) {
                                try {
                                    JSONArray array = new JSONArray(data7);
                                    for (int i = 0; i < array.length(); i++) {
                                        final String content = array.getJSONObject(i).optString("Content");
                                        sb.append(content);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (TextUtils.equals(noteType, "VisitLogs")) {


                            if (!TextUtils.isEmpty(cf.department)) {
                                sb.append(res.getString(R.string.cc_cardbase_2_3_note_visit_target) + cf.department);
                                sb.append("\n");
                            }

                            sb.append(res.getString(R.string.cc_cardbase_2_3_note_visit_date));
                            sb.append(NoteUtil.formatDate(time));
                            sb.append("\n");

                            sb.append(res.getString(R.string.cc_cardbase_2_3_note_visit_way));
                            final int visitWay = cursor.getInt(4);
                            // data4 holds the visit way: 0, 1 and 2 map to their own strings, and
                            // any other value maps to the generic one.
                            switch (visitWay) {
                                case 0:
                                    sb.append(res.getString(R.string.cc_cardbase_2_3_note_visit_face2face));
                                    break;
                                case 1:
                                    sb.append(res.getString(R.string.cc_cardbase_2_3_note_visit_phonecall));
                                    break;
                                case 2:
                                    sb.append(res.getString(R.string.cc_cardbase_2_3_note_visit_chat));
                                    break;
                                default:
                                    sb.append(res.getString(R.string.cc_cardbase_2_3_note_visit_other));
                                    break;
                            }
                            sb.append("\n");

                            if (!TextUtils.isEmpty(cursor.getString(5))) {
                                sb.append(res.getString(R.string.cc_cardbase_2_3_note_visit_content));
                                sb.append(cursor.getString(5));
                                sb.append("\n");
                            }

                            if (!TextUtils.isEmpty(cursor.getString(6))) {
                                sb.append(res.getString(R.string.cc_cardbase_2_3_note_visit_result));
                                sb.append(cursor.getString(6));
                                sb.append("\n");
                            }
                        }
                    } else {
                        //Note
                        if (note_type == 0) {
                            sb.append(data1);
                        }
                    }
                    // Notes that produced no text do not count toward the three note columns.
                    if (sb.length() == 0) {
                        continue;
                    }
                    index++;
                    String content = sb.toString();
                    // The first three non-empty notes fill firstNote, thumbPath and uuid in
                    // newest-first order, and reading stops after the third.
                    if (index == 1) {
                        cf.firstNote = content;
                    } else if (index == 2) {
                        cf.thumbPath = content;
                    } else if (index == 3) {
                        cf.uuid = content;
                        break;
                    }
                }
                cursor.close();
            }
        }

        // The card's created_date is formatted into companyName, which goes to the first
        // spreadsheet column. A missing row leaves it unchanged.
        Cursor time = cr.query(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, cardId), new String[]{"created_date"}, null, null, null);
        if (time != null && time.moveToFirst()) {
            Long createdDate = time.getLong(0);
            cf.companyName = NoteUtil.formatDate(createdDate);
        }
        if (time != null) {
            time.close();
        }

        // Group names come from the groups linked to this id through the relationship table. Empty
        // names are skipped, and the rest are newline-joined onto whatever an earlier read
        // appended.
        String groupSelection = AppUtils.buildLongString("_id IN (SELECT group_id FROM relationship WHERE ", cardId, "=", "contact_id").append(")").toString();
        time = cr.query(ProviderSyncHelper.GroupsColumns.CONTENT_URI, groupCols, groupSelection, null, null);
        if (time != null) {
            while (time.moveToNext()) {
                String groupName = time.getString(0);
                if (!TextUtils.isEmpty(groupName)) {
                    if (cf.groupBuffer.length() > 0) {
                        cf.groupBuffer.append("\n");
                    }
                    cf.groupBuffer.append(groupName);
                }
            }
            time.close();
        }

        return true;
    }

    /**
     * Appends one entry to buf as "label: value", or as the bare value when the label is empty,
     * preceded by a newline once buf holds more than one character. With dedup on, the trimmed key
     * is checked first through Util.containsEntry, and the entry is dropped when it is reported
     * present. The untrimmed value is what gets stored.
     */
    private void appendField(boolean dedup, String label, StringBuffer buf, String val, String key) {
        if (!TextUtils.isEmpty(label)) {
            if (dedup && Util.containsEntry(buf.toString(), label + ": " + key, true)) {
                return;
            }
            if (buf.length() > 1)
                buf.append("\n");
            buf.append(label + ": " + val);
        } else {
            if (dedup && Util.containsEntry(buf.toString(), key, false)) {
                return;
            }
            if (buf.length() > 1)
                buf.append("\n");
            buf.append(val);
        }
    }

    /**
     * Lays one card over columns 0 to 41 of the given row, and empty values leave their cell
     * absent. It rewrites jobTitle and pinyinName and sets nickName, email and website in the
     * holder, so it must run only once per holder.
     */
    private void writeContactRow(WritableSheet sheet, ContactFields cf,
                                 int rowNum, WritableCellFormat font)
            throws WriteException {
        writeCell(sheet, 0, rowNum, cf.companyName, font);
        writeCell(sheet, 1, rowNum, cf.department, font);

        // Column 2 combines jobTitle with mobile and fullName in parentheses, and column 3 does
        // the same with their pinyin. With jobTitle "A", mobile "B" and no fullName the cell
        // becomes "A(B)". When fullName is present, the closing parenthesis is left for
        // AppUtils.buildStringTwo to add after it.
        if (!TextUtils.isEmpty(cf.jobTitle)) {

            cf.pinyinName = Util.getPinyin(cf.jobTitle, false);
            if (!TextUtils.isEmpty(cf.fullName))
                cf.nickName = Util.getPinyin(cf.fullName, false);

            if (!TextUtils.isEmpty(cf.mobile)) {
                cf.email = Util.getPinyin(cf.mobile, true);
                cf.jobTitle = cf.jobTitle + "(" + cf.mobile + (TextUtils.isEmpty(cf.fullName) ? ")" : "");
                cf.pinyinName = cf.pinyinName + "(" + cf.email + (TextUtils.isEmpty(cf.nickName) ? ")" : "");
            }
            if (!TextUtils.isEmpty(cf.fullName)) {
                cf.jobTitle = AppUtils.buildStringTwo(new StringBuilder().append(cf.jobTitle).append(TextUtils.isEmpty(cf.mobile) ? "(" : ""), cf.fullName, ")");
                cf.pinyinName = AppUtils.buildStringTwo(new StringBuilder().append(cf.pinyinName).append(TextUtils.isEmpty(cf.email) ? "(" : ""), cf.nickName, ")");
            }

            writeCell(sheet, 2, rowNum, cf.jobTitle, font);
            writeCell(sheet, 3, rowNum, cf.pinyinName, font);
        }

        // Column 4 holds phone and column 5 its pinyin, both written only when phone is set.
        if (!TextUtils.isEmpty(cf.phone)) {
            cf.website = Util.getPinyin(cf.phone, true);
            writeCell(sheet, 4, rowNum, cf.phone, font);
            writeCell(sheet, 5, rowNum, cf.website, font);
        }

        writeCell(sheet, 6, rowNum, cf.industryName, font);
        writeCell(sheet, 7, rowNum, cf.address, font);
        writeCell(sheet, 8, rowNum, cf.postalCode, font);
        writeCell(sheet, 9, rowNum, cf.city, font);
        writeCell(sheet, 10, rowNum, cf.province, font);
        writeCell(sheet, 11, rowNum, cf.country, font);
        writeCell(sheet, 12, rowNum, cf.sourceNote, font);
        writeCell(sheet, 13, rowNum, cf.memo, font);
        writeCell(sheet, 14, rowNum, cf.nameBuffer.toString(), font);
        writeCell(sheet, 15, rowNum, cf.titleBuffer.toString(), font);
        writeCell(sheet, 16, rowNum, cf.companyBuffer.toString(), font);
        writeCell(sheet, 17, rowNum, cf.mobileBuffer, font);
        writeCell(sheet, 18, rowNum, cf.faxBuffer, font);
        writeCell(sheet, 19, rowNum, cf.emailBuffer.toString(), font);
        writeCell(sheet, 20, rowNum, cf.pinyinCompany, font);
        writeCell(sheet, 21, rowNum, cf.pinyinTitle, font);
        writeCell(sheet, 22, rowNum, cf.phoneBuffer.toString(), font);
        writeCell(sheet, 23, rowNum, cf.websiteBuffer, font);
        writeCell(sheet, 24, rowNum, cf.addressBuffer, font);
        writeCell(sheet, 25, rowNum, cf.postalBuffer.toString(), font);
        writeCell(sheet, 26, rowNum, cf.cityName, font);
        writeCell(sheet, 27, rowNum, cf.provinceName, font);
        writeCell(sheet, 28, rowNum, cf.countryBuffer.toString(), font);
        writeCell(sheet, 29, rowNum, cf.sortKey, font);
        writeCell(sheet, 30, rowNum, cf.indexKey, font);
        writeCell(sheet, 31, rowNum, cf.nicknameBuffer.toString(), font);
        writeCell(sheet, 32, rowNum, cf.pinyinBuffer.toString(), font);
        writeCell(sheet, 33, rowNum, cf.memoBuffer.toString(), font);
        writeCell(sheet, 34, rowNum, cf.extraBuffer.toString(), font);
        writeCell(sheet, 35, rowNum, cf.sourceId, font);
        writeCell(sheet, 36, rowNum, cf.noteBuffer.toString(), font);
        writeCell(sheet, 37, rowNum, cf.labelBuffer.toString(), font);
        writeCell(sheet, 38, rowNum, cf.groupBuffer.toString(), font);
        writeCell(sheet, 39, rowNum, cf.firstNote, font);
        writeCell(sheet, 40, rowNum, cf.thumbPath, font);
        writeCell(sheet, 41, rowNum, cf.uuid, font);
    }

    /**
     * Adds a text label only for a non-empty value; null and empty strings leave no cell at all.
     */
    private void writeCell(WritableSheet sheet, int cellNum, int rowNum, String value,
                           WritableCellFormat font) throws WriteException {
        boolean empty = (value == null || value.length() == 0);

        if (!empty) {
            sheet.addCell(new Label(cellNum, rowNum, value, font));
        }
    }

    /**
     * Writes the 42 localized titles of row 0, with repeated kinds suffixed 1, 2 or a bracketed
     * extra label. It then makes every header cell bold 10-point in a named font. Styling errors
     * are printed and leave the plain titles in place.
     */
    private void writeHeader(Resources res, WritableSheet sheet) throws WriteException {
        sheet.addCell(new Label(0, 0,
                res.getString(R.string.cc_base_10_excel_create_date)));
        sheet.addCell(new Label(1, 0, res.getString(R.string.name)));
        sheet.addCell(new Label(2, 0,
                res.getString(R.string.hint_first_name)));
        sheet.addCell(new Label(3, 0,
                res.getString(R.string.cc_base_10_excel_first_name_py)));
        sheet.addCell(new Label(4, 0, res.getString(R.string.lastname)));
        sheet.addCell(new Label(5, 0,
                res.getString(R.string.cc_base_10_excel_last_name_py)));
        sheet.addCell(new Label(6, 0, res.getString(R.string.cc_615_0104e)));
        sheet.addCell(new Label(7, 0, res.getString(R.string.cc_ecard_location)));

        sheet.addCell(new Label(8, 0,
                res.getString(R.string.company) + "1"));
        sheet.addCell(new Label(9, 0,
                res.getString(R.string.department) + "1"));
        sheet.addCell(new Label(10, 0,
                res.getString(R.string.jobtitle) + "1"));

        sheet.addCell(new Label(11, 0,
                res.getString(R.string.company) + "2"));
        sheet.addCell(new Label(12, 0,
                res.getString(R.string.department) + "2"));
        sheet.addCell(new Label(13, 0,
                res.getString(R.string.jobtitle) + "2"));

        sheet.addCell(new Label(14, 0,
                res.getString(R.string.company) + "(" + res.getString(R.string.cc_62_gender_other) + ")"));
        sheet.addCell(new Label(15, 0,
                res.getString(R.string.department) + "(" + res.getString(R.string.cc_62_gender_other) + ")"));
        sheet.addCell(new Label(16, 0,
                res.getString(R.string.jobtitle) + "(" + res.getString(R.string.cc_62_gender_other) + ")"));


        sheet.addCell(new Label(17, 0,
                res.getString(R.string.mobile) + "1"));
        sheet.addCell(new Label(18, 0,
                res.getString(R.string.mobile) + "2"));
        sheet.addCell(new Label(19, 0,
                res.getString(R.string.mobile) + "(" + res.getString(R.string.cc_62_gender_other) + ")"));
        sheet.addCell(new Label(20, 0,
                res.getString(R.string.label_phone) + "1"));
        sheet.addCell(new Label(21, 0,
                res.getString(R.string.label_phone) + "2"));
        sheet.addCell(new Label(22, 0,
                res.getString(R.string.label_phone) + "(" + res.getString(R.string.cc_62_gender_other) + ")"));
        sheet.addCell(new Label(23, 0,
                res.getString(R.string.fax) + "1"));
        sheet.addCell(new Label(24, 0,
                res.getString(R.string.fax) + "2"));
        sheet.addCell(new Label(25, 0,
                res.getString(R.string.fax) + "(" + res.getString(R.string.cc_62_gender_other) + ")"));
        sheet.addCell(new Label(26, 0, res
                .getString(R.string.cc_base_10_excel_email) + "1"));
        sheet.addCell(new Label(27, 0, res
                .getString(R.string.cc_base_10_excel_email) + "2"));
        sheet.addCell(new Label(28, 0, res
                .getString(R.string.cc_base_10_excel_email) + "(" + res.getString(R.string.cc_62_gender_other) + ")"));
        sheet.addCell(new Label(29, 0,
                res.getString(R.string.address) + "1"));
        sheet.addCell(new Label(30, 0,
                res.getString(R.string.address) + "2"));
        sheet.addCell(new Label(31, 0,
                res.getString(R.string.address) + "(" + res.getString(R.string.cc_62_gender_other) + ")"));
        sheet.addCell(new Label(32, 0,
                res.getString(R.string.web)));
        sheet.addCell(new Label(33, 0,
                res.getString(R.string.cc_base_10_excel_im_account)));
        sheet.addCell(new Label(34, 0,
                res.getString(R.string.label_sns)));
        sheet.addCell(new Label(35, 0,
                res.getString(R.string.label_nick)));
        sheet.addCell(new Label(36, 0,
                res.getString(R.string.cc_base_10_excel_birth_day)));
        sheet.addCell(new Label(37, 0, res
                .getString(R.string.cc_62_edit_anniversary)));
        sheet.addCell(new Label(38, 0,
                res.getString(R.string.c_label_group)));
        sheet.addCell(new Label(39, 0,
                res.getString(R.string.special_note) + "1"));
        sheet.addCell(new Label(40, 0,
                res.getString(R.string.special_note) + "2"));
        sheet.addCell(new Label(41, 0,
                res.getString(R.string.special_note) + "3"));

        WritableCellFormat font = null;
        try {
            WritableFont arial10b = new WritableFont(WritableFont.createFont("\u5b8b\u4f53"), 10, WritableFont.BOLD, false,
                    UnderlineStyle.NO_UNDERLINE, Colour.BLACK, ScriptStyle.NORMAL_SCRIPT);
            font = new WritableCellFormat(arial10b);
            // Columns 0 to 41 each already hold a label from above, so getWritableCell returns
            // that label and only its format changes.
            for (int j = 0; j <= 41; j++) {
                sheet.getWritableCell(j, 0).setCellFormat(font);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable progress dialog built from its "TITLE" and "MAX" arguments. It keeps its
     * ProgressDialog2 in progressView so the outer fragment can set progress.
     */
    public static class ExportProgressDialog extends DialogFragment {

        ProgressDialog2 progressView;

        @Override
        public void dismiss() {
            // Dismissal always goes through dismissAllowingStateLoss, so it does not throw after
            // the activity has saved its state.
            dismissAllowingStateLoss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            progressView = new ProgressDialog2(getActivity());
            progressView.setCancelable(false);
            progressView.setStyle(1);
            Bundle args = getArguments();
            String title = args.getString("TITLE");
            int max = args.getInt("MAX");

            progressView.setTitle(title);
            progressView.setMax(max);

            setCancelable(false);

            return progressView;
        }
    }

    /**
     * Reuses the held dialog fragment when there is one, replaces its arguments and shows it under
     * the tag "PROGRESS".
     */
    private void showProgressDialog(int max, String title) {
        if (progressDialog == null)
            progressDialog = new ExportProgressDialog();

        Bundle b = new Bundle();
        b.putString("TITLE", title);
        b.putInt("MAX", max);
        progressDialog.setArguments(b);
        progressDialog.show(getFragmentManager(), "PROGRESS");
    }

    private void dismissProgressDialog() {
        // The reference is cleared only when the dialog was added; otherwise it stays held for the
        // next show.
        if (progressDialog != null)
            if (progressDialog.isAdded()) {
                progressDialog.dismissAllowingStateLoss();
                progressDialog = null;
            }
    }

    private void updateProgress(int progress) {
        // progressView exists only after the dialog's onCreateDialog has run, so updates that
        // arrive earlier are dropped.
        if (progressDialog != null && progressDialog.progressView != null) {
            progressDialog.progressView.setProgress(progress);
        }
    }

    /**
     * Hears the export's progress: the number of cards done.
     */
    interface ProgressCallback {
        /**
         * exportVCard reports the zero-based card index and exportExcel the next row number, and
         * each then reports the full count at the end.
         */
        void onProgress(int progress);
    }
}
