/*
 * Confirms an export of selected cards and holds the code that writes them to a spreadsheet or a
 * vCard file. onCreateDialog reads the target path, the export type and the card id list from the
 * fragment arguments, and passes them to ExportConfirmClickListener when the user continues.
 * exportToExcel writes one header row. For each card it then fills a ContactExportEntry through
 * loadContactData, which reads the provider's data rows, created date, groups and notes, and
 * merges a linked contact with its card before the entry's text is written as one row. exportToVcf
 * instead joins one vCard per id and writes the file in a single call. ProgDialog is a
 * non-cancelable progress dialog configured from its arguments.
 */
package com.pelrofen.camcard.main.fragments;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.cardinfo.data.PostalAddressEntry;
import com.pelrofen.camcard.entity.ContactExportEntry;
import ui.progress.ProgressDialog2;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.util.TimeUtil;
import com.pelrofen.vcard.Log;
import com.pelrofen.vcard.VCardEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;

import jxl.write.e;
import jxl.write.k;
import jxl.write.p;
import jxl.write.q;
import jxl.write.biff.JxlWriteException;
import jxl.write.biff.dc;

public class ExportConfirmDialog extends DialogFragment {
    /**
     * Set by the host through setListener; as a plain field it is not kept in the arguments, so a
     * fragment recreated by the system starts with it null.
     */
    RemoveGroupListener listener;
    ProgDialog progDialog;

    public final void setListener(RemoveGroupListener listener) {
        this.listener = listener;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Expects arguments carrying "path", "type" and "cards"; without a Bundle the getString
        // call below throws.
        Bundle args = getArguments();
        String allpath = args.getString("path");
        // The full path is kept for the export, and only the name after the last '/' is shown in
        // the message; a path without '/' is shown whole because lastIndexOf returns -1 and the
        // substring starts at 0.
        String path = allpath.substring(allpath.lastIndexOf("/") + 1);
        int type = args.getInt("type");
        String msg = getString(R.string.cc_ecard_11_export_to_sd,path);
        @SuppressWarnings("unchecked")
        ArrayList<Long> cards = (ArrayList<Long>) args.getSerializable("cards");
        // Cancel passes a null listener, so that button only dismisses; Continue hands this
        // fragment, the type, the full path and the ids to ExportConfirmClickListener.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.export_confirm)
                .setMessage(msg)
                .setNegativeButton(R.string.cancle_button, null)
                .setPositiveButton(R.string.cc_ecard_11_continue_export, new ExportConfirmClickListener(this,type, allpath,cards))
                .create();
    }
    
    
    /**
     * Writes the cards to an xls file at xlsPath and returns true only when every sheet and
     * workbook call finishes without exception. Data rows start at 1 under header row 0. A card
     * whose data cursor is null is skipped without leaving a gap, so the number of rows can be
     * lower than cardIds.size(). Null ids or a null path return false before any file is touched.
     */
    private boolean exportToExcel(ArrayList<Long> cardIds,
            String xlsPath, ExportProgressCallback callback, Context context) {

        if (cardIds == null || xlsPath == null) {
            return false;
        }
        int cardSize = cardIds.size();
        FileOutputStream fos = null;
        try {

            // One ws object is built here and passed to every data cell through writeCell; the
            // header cells below are created without it.
            k ws = new k();
            ws.b(jxl.a.a.b);
            ws.b(jxl.a.o.a);
            // 创建工作表
            q workbook = null;
            // Opening the stream and creating the workbook are guarded on their own so that an
            // OutOfMemoryError here returns false; the outer finally still closes fos if it was
            // opened.
            try {
                File file = new File(xlsPath);
                jxl.p ws2 = new jxl.p();
                fos = new FileOutputStream(file);

                workbook = new dc(fos, true, ws2);
            } catch (OutOfMemoryError ooe) {
                ooe.printStackTrace();
                // Only requests a collection before giving up; the export is not retried.
                System.gc();
                return false;
            }

            Resources resource = context.getResources();
            p sheet = workbook.a(resource.getString(R.string.pelrofen_card_contact),
                            0);

            // Header row 0 uses column positions 0 to 18, and each position matches the column
            // index that the writeCell calls below use for the same field.
            sheet.a(new e(0, 0, resource.getString(R.string.cc_base_10_excel_create_date))); // 名片创建日期
            sheet.a(new e(1, 0, resource.getString(R.string.hint_first_name))); // firstname
            sheet.a(new e(2, 0, resource.getString(R.string.cc_base_10_excel_first_name_py))); // firstname拼音
            sheet.a(new e(3, 0, resource.getString(R.string.lastname)));// lastname
            sheet.a(new e(4, 0, resource.getString(R.string.cc_base_10_excel_last_name_py)));// lastname拼音
            sheet.a(new e(5, 0, resource.getString(R.string.company)));// 公司
            sheet.a(new e(6, 0, resource.getString(R.string.department)));// 部门
            sheet.a(new e(7, 0, resource.getString(R.string.jobtitle)));// 职务
            sheet.a(new e(8, 0, resource.getString(R.string.label_phone)));// 电话,分机, 手机
            sheet.a(new e(9, 0, resource.getString(R.string.cc_base_10_excel_email)));// email
            sheet.a(new e(10, 0, resource.getString(R.string.address)));// 地址(Label:地址)
            sheet.a(new e(11, 0, resource.getString(R.string.web)));// 网址
            sheet.a(new e(12, 0, resource.getString(R.string.cc_base_10_excel_im_account)));// 即时通讯（MSN:地址)
            sheet.a(new e(13, 0, resource.getString(R.string.label_sns)));// 社交网站(FACE:地址) 社交账号
            sheet.a(new e(14, 0, resource.getString(R.string.label_nick))); // 昵称
            sheet.a(new e(15, 0, resource.getString(R.string.cc_base_10_excel_birth_day)));// 生日
            sheet.a(new e(16, 0, resource.getString(R.string.cc_62_edit_anniversary)));// 纪念日
            sheet.a(new e(17, 0, resource.getString(R.string.c_label_group)));// 分组
            sheet.a(new e(18, 0, resource.getString(R.string.cc_base_10_excel_notes)));// 备注

            int count = 0;
            // Both projections are built once and reused for every card's group and note queries
            // inside loadContactData.
            String[] groupProjection = {
                    "group_name"
            };
            String[] noteProjection = {
                    "data1",
                    "type"
            };
            ContactExportEntry entry;
            for (long id : cardIds) {
                // Progress is reported before loading and equals the number of successful rows
                // plus one, so a skipped card does not advance it: with three cards where the
                // second fails, the calls report 1, 2 and 2.
                callback.onProgress(count+1);
                // A fresh entry per card; in the merged path both loadContactData calls fill this
                // same object.
                entry = new ContactExportEntry();

                boolean success = false;
                if (com.pelrofen.camcard.Util.isLocalCard(id, context)) {
                    success = loadContactData(type_local, id, context,
                            resource, groupProjection, noteProjection, entry);
                } else {
                    // 存在对应联系人时, 合并联系人数据和名片数据
                    int cardVersion = com.pelrofen.camcard.Util.findContactIdBySyncId(
                            com.pelrofen.camcard.Util.getCardSyncId(id, context), context);
                    // The card's sync id is mapped to a contact id; a negative result means there
                    // is no linked contact, and the card is read alone as type_local.
                    if (cardVersion >= 0) {
                        // The contact is loaded first with type_contact so that its name fills
                        // firstName and lastName. The card pass with type_card then records only
                        // differing names, as otherFirstName and otherLastName, and skips phone,
                        // email, im and sns lines that are already present.
                        boolean contact = loadContactData(type_contact,
                                cardVersion, context, resource, groupProjection,
                                noteProjection, entry);
                        boolean cardLocal = loadContactData(type_card, id,
                                context, resource, groupProjection,
                                noteProjection, entry);
                        // Either read succeeding is enough; because loadContactData fails only
                        // when its first cursor is null, this is false only when both data queries
                        // return no cursor.
                        success = contact || cardLocal;
                    } else {
                        success = loadContactData(type_local, id, context,
                                resource, groupProjection, noteProjection, entry);
                    }
                }

                // 数据加载出现问题,跳过本条记录
                if (!success) {
                    continue;
                }
                // Incremented before writing, so the first written card lands in row 1 under the
                // header.
                count++;

                // 将数据填充到excel
                writeCell(sheet, 0, count, entry.createdDate, ws);

                // Alternate names from the card are folded into the first-name column in
                // parentheses. For firstName "A" with otherLastName "C" and otherFirstName "B" the
                // result is "A(CB)"; with only "C" it is "A(C)", and with only "B" it is "A(B)".
                // The pinyin column is built the same way from the pinyin strings. Nothing here
                // runs when firstName is empty.
                if (!TextUtils.isEmpty(entry.firstName)) {
                    entry.firstNamePinyin = com.pelrofen.camcard.Util.toPinyin(entry.firstName, false);

                    if (!TextUtils.isEmpty(entry.otherFirstName)) {
                        entry.otherFirstNamePinyin = com.pelrofen.camcard.Util.toPinyin(entry.otherFirstName, false);
                    }
                    if (!TextUtils.isEmpty(entry.otherLastName)) {
                        entry.otherLastNamePinyin = com.pelrofen.camcard.Util.toPinyin(entry.otherLastName, true);

                        entry.firstName += "(" + entry.otherLastName
                                + (TextUtils.isEmpty(entry.otherFirstName) ? ")" : "");
                        entry.firstNamePinyin += "(" + entry.otherLastNamePinyin
                                + (TextUtils.isEmpty(entry.otherFirstNamePinyin) ? ")" : "");
                    }
                    if (!TextUtils.isEmpty(entry.otherFirstName)) {
                        entry.firstName += (TextUtils.isEmpty(entry.otherLastName) ? "(" : "")
                                + entry.otherFirstName + ")";
                        entry.firstNamePinyin += (TextUtils.isEmpty(entry.otherLastNamePinyin) ? "(" : "")
                                + entry.otherFirstNamePinyin + ")";
                    }
                    writeCell(sheet, 1, count, entry.firstName, ws);
                    writeCell(sheet, 2, count, entry.firstNamePinyin, ws);
                }

                // The last-name columns hold only lastName and its pinyin; alternate last names
                // appear only inside column 1.
                if (!TextUtils.isEmpty(entry.lastName)) {
                    entry.lastNamePinyin = com.pelrofen.camcard.Util.toPinyin(entry.lastName, true);

                    writeCell(sheet, 3, count, entry.lastName, ws);
                    writeCell(sheet, 4, count, entry.lastNamePinyin, ws);
                }

                // Company, department and job title hold the newline-joined text that
                // appendFormattedNames built, so the lines of the three cells correspond one to
                // one.
                writeCell(sheet, 5, count, entry.company.toString(), ws);
                writeCell(sheet, 6, count, entry.department.toString(), ws);
                writeCell(sheet, 7, count, entry.jobTitle.toString(), ws);
                writeCell(sheet, 8, count, entry.phone.toString(), ws);
                writeCell(sheet, 9, count, entry.email.toString(), ws);
                writeCell(sheet, 10, count, entry.address.toString(), ws);
                writeCell(sheet, 11, count, entry.web.toString(), ws);
                writeCell(sheet, 12, count, entry.im.toString(), ws);
                writeCell(sheet, 13, count, entry.sns.toString(), ws);
                writeCell(sheet, 14, count, entry.nickname, ws);
                writeCell(sheet, 15, count, entry.birthday.toString(), ws);
                writeCell(sheet, 16, count, entry.anniversary.toString(), ws);
                writeCell(sheet, 17, count, entry.groups.toString(), ws);
                writeCell(sheet, 18, count, entry.notes.toString(), ws);
            }

            // 写入数据
            workbook.b();
            // 关闭文件
            workbook.a();
            // Reports the full card count once the file is finished, even when some cards were
            // skipped.
            callback.onProgress(cardSize);
            return true;
        } catch (Exception e) {
            // Any Exception from the sheet or workbook calls ends here and the method returns
            // false; an Error thrown outside the inner try is not caught.
            e.printStackTrace();
            Log.e("Export Excel Failed","Failed -----Failed-----", e);
        } finally {
            // Runs on every path after fos was opened, including the OutOfMemoryError return and
            // after the workbook's own calls.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Read modes for loadContactData: type_local reads a card on its own, type_contact reads the
     * linked contact, and type_card merges a card onto data already loaded from its contact.
     */
    private static final int type_local = 0;
    private static final int type_contact = 1;
    private static final int type_card = 2;

    /**
     * Reads every data row stored for id into entry, then adds the created date, group names and
     * notes. Returns false only when the first data query returns no cursor; the later queries are
     * optional. type_local and type_card count as local, which enables the nickname, the birthday
     * and the company and address text built at the end. Only type_card enables name merging and
     * the duplicate checks in appendLine.
     */
    private boolean loadContactData(int type, long id, Context context,
            Resources resource, String[] groupProjection,
            String[] noteProjection, ContactExportEntry entry) {
        final boolean isLocal = type == type_local || type == type_card;
        boolean isCard = type == type_card;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(
                ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, id),
                null, null, null, null);

        if (cursor == null) {
            return false;
        }
        final int contentType = cursor.getColumnIndex("content_mimetype");
        final int data = cursor.getColumnIndex("data1");
        final int data2 = cursor.getColumnIndex("data2");
        final int data3 = cursor.getColumnIndex("data3");

        // Each row's content_mimetype number selects the field: data1 is the main value, data2 a
        // code passed to Util.getLabel, and data3 the label text used when that code is 0.
        while (cursor.moveToNext()) {
            int mimeType = cursor.getInt(contentType);
            String data1 = cursor.getString(data);
            int type2 = cursor.getInt(data2);
            String data3Result = cursor.getString(data3);

            switch (mimeType) {
                case 1: // 姓名
                    if (!TextUtils.isEmpty(data1)) {
                        // For this mimetype data2 goes to firstName and data3 to lastName. The
                        // card pass keeps values that are already set and stores a different one
                        // as otherFirstName or otherLastName; the other passes overwrite.
                        String lastName = cursor.getString(cursor.getColumnIndex("data2"));
                        String lastNamePinyin = cursor.getString(cursor.getColumnIndex("data3"));

                        if (isCard) {
                            if (TextUtils.isEmpty(entry.firstName)) {
                                entry.firstName = lastName;
                            } else if (!TextUtils.equals(entry.firstName, lastName)) {
                                entry.otherFirstName = lastName;
                            }

                            if (TextUtils.isEmpty(entry.lastName)) {
                                entry.lastName = lastNamePinyin;
                            } else if (!TextUtils.equals(entry.lastName, lastNamePinyin)) {
                                entry.otherLastName = lastNamePinyin;
                            }
                        } else {
                            entry.firstName = lastName;
                            entry.lastName = lastNamePinyin;
                        }
                    }
                    break;

                case 2: // 电话
                    if (!TextUtils.isEmpty(data1)) {
                        // The number is normalized, then formatted, then trimmed before it is
                        // compared and stored.
                        String phoneName = com.pelrofen.camcard.chat.ChatUtils.formatPhoneNumber(com.pelrofen.camcard.Util.normalizePhoneNumber(data1));

                        // A nonzero data2 replaces the row's label with Util.getLabel's text for
                        // this mimetype; 0 keeps data3 as read. The same rule applies in the cases
                        // below.
                        if (type2 != 0) {
                            data3Result = com.pelrofen.camcard.Util.getLabel(resource, mimeType, type2);
                        }

                        // isCard is passed as appendLine's duplicate-check flag, so only the card
                        // pass skips lines that the contact pass already added.
                        appendLine(isCard, data3Result, entry.phone, phoneName.trim());

                    }

                    break;

                case 5: // 邮箱
                    if (!TextUtils.isEmpty(data1)) {
                        if (type2 != 0) {
                            data3Result = com.pelrofen.camcard.Util.getLabel(resource, mimeType, type2);
                        }

                        appendLine(isCard, data3Result, entry.email, data1.trim());
                    }
                    break;

                case 3: // 地址
                    // data7, data6 and data4 are joined with no separator, and runs of whitespace
                    // in data4 are collapsed. The result goes through Util.normalizeAddress and
                    // VCardEntry.PostalData, whose region, localty and street form the entry,
                    // while data5, data8 and data9 are stored as poBox, province and postCode.
                    String title = cursor.getString(cursor.getColumnIndex("data4"));
                    String company = cursor.getString(cursor.getColumnIndex("data5"));
                    String department = cursor.getString(cursor.getColumnIndex("data6"));
                    String phoneticFamilyName = cursor.getString(cursor.getColumnIndex("data7"));
                    String phoneticMiddleName = cursor.getString(cursor.getColumnIndex("data9"));
                    String phoneticGivenName = cursor.getString(cursor.getColumnIndex("data8"));

                    if (type2 != 0) {
                        data3Result = com.pelrofen.camcard.Util.getLabel(resource, mimeType, type2);
                    }
                    String address = (TextUtils.isEmpty(phoneticFamilyName) ? "" : phoneticFamilyName)
                            + (TextUtils.isEmpty(department) ? "" : department)
                            + (TextUtils.isEmpty(title) ? "" : title.replaceAll("\\s+", " ")); // 合并多个连续空白为一个空格
                    VCardEntry.PostalData postalData = new VCardEntry.PostalData(
                            type2, com.pelrofen.camcard.Util.normalizeAddress(address), data3Result, false);

                    PostalAddressEntry item = new PostalAddressEntry(
                            postalData.region, postalData.localty, TextUtils.isEmpty(postalData.street)
                                    ? ""
                                    : postalData.street.replaceAll("\\s+", " "),// 合并多个连续空白为一个空格
                            false);
                    item.poBox = company;
                    item.province = phoneticGivenName;
                    item.label = data3Result;
                    item.postCode = phoneticMiddleName;

                    // contains relies on PostalAddressEntry equality to skip an address already
                    // collected for this entry, including one from the contact pass.
                    if (!entry.addresses.contains(item)) {
                        entry.addresses.add(item);
                    }
                    break;
                case 4: // 公司、部门、职务
                    // data4, data5 and data6 form one organization entry flagged true, and a row
                    // with all three empty is ignored. appendFormattedNames later turns the
                    // flagged entries into the company, department and job title columns.
                    String phoneticFamilyNameNew = cursor.getString(cursor.getColumnIndex("data4"));
                    String phoneticMiddleNameNew = cursor.getString(cursor.getColumnIndex("data5"));
                    String phoneticGivenNameNew = cursor.getString(cursor.getColumnIndex("data6"));
                    if (TextUtils.isEmpty(phoneticFamilyNameNew)
                            && TextUtils.isEmpty(phoneticMiddleNameNew)
                            && TextUtils.isEmpty(phoneticGivenNameNew)) {
                        break;
                    } else {
                        PostalAddressEntry itemNew = new PostalAddressEntry(phoneticGivenNameNew,
                                phoneticMiddleNameNew, phoneticFamilyNameNew, true);
                        if (!entry.organizations.contains(itemNew)) {
                            entry.organizations.add(itemNew);
                        }
                        break;
                    }
                case 10: // 社交账号
                    if (!TextUtils.isEmpty(data1)) {
                        if (type2 != 0) {
                            data3Result = com.pelrofen.camcard.Util.getLabel(resource, mimeType, type2);
                        }

                        appendLine(isCard, data3Result, entry.sns, data1);
                    }

                    break;

                case 6: // 即时通讯
                    if (!TextUtils.isEmpty(data1)) {
                        if (type2 != 0) {
                            data3Result = com.pelrofen.camcard.Util.getLabel(resource, mimeType, type2);
                        }
                        appendLine(isCard, data3Result, entry.im, data1);
                    }
                    break;

                case 7: // 网址
                    if (!TextUtils.isEmpty(data1)) {
                        if (type2 != 0) {
                            data3Result = com.pelrofen.camcard.Util.getLabel(resource, mimeType, type2);
                        }
                        // Web lines do not go through appendLine: the first is written as label,
                        // ": ", value and a trailing newline, and later ones go through
                        // Util.appendLabeledValue.
                        StringBuffer sns = entry.web;

                        if (TextUtils.isEmpty(sns)) {
                            sns.append(data3Result + ": " + data1 + "\n");
                        } else {
                            com.pelrofen.camcard.Util.appendLabeledValue(sns, data3Result, data1);
                        }
                    }
                    break;

                case 9: // 昵称
                    // Only the local and card passes set the nickname, and a later row replaces an
                    // earlier one.
                    if (!TextUtils.isEmpty(data1) && isLocal) {
                        entry.nickname = data1;
                    }
                    break;

                case 11: // 生日、纪念日
                    if (!TextUtils.isEmpty(data1)) {
                        if (type2 != 0) {
                            data3Result = com.pelrofen.camcard.Util.getLabel(resource, mimeType, type2);
                        }
                        // Both buffers get a newline whenever they already hold more than one
                        // character, before it is known which of them this row extends.
                        if (entry.birthday.length() > 1) {
                            entry.birthday.append("\n");
                        }
                        if (entry.anniversary.length() > 1) {
                            entry.anniversary.append("\n");
                        }
                        // A row whose label equals the birthday header text goes to birthday, and
                        // only on local or card passes. Any other label, or no label, goes to
                        // anniversary, with the label as a prefix when present.
                        if (TextUtils.equals(data3Result, context.getResources()
                                .getString(
                                        R.string.cc_base_10_excel_birth_day)))

                        {

                            if (isLocal)
                                entry.birthday.append(data3Result + ": " + data1);

                        } else {
                            if (!TextUtils.isEmpty(data3Result))
                                entry.anniversary.append(data3Result + ": " + data1);
                            else
                                entry.anniversary.append(data1);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        cursor.close();

        // 拼接公司信息和地址数据
        if (isLocal) {
            // The organization and address lists collect across passes, but their text is built
            // only on local or card passes. In the merged path it is therefore built once, after
            // the card pass, from the entries of both passes.
            appendFormattedNames(entry, "\n");
        }
        if (isLocal) {
            appendPostalAddresses(entry, ": ", " ");
        }

        // 创建时间
        cursor = resolver.query(
                ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, id),
                new String[] {
                    "created_date"
                }, null, null, null);
        // created_date is read from the cards table for id and converted with
        // TimeUtil.longtoCardExchangeTime; a later pass on the same entry overwrites the earlier
        // value.
        if (cursor != null && cursor.moveToFirst()) {
            entry.createdDate = TimeUtil.longtoCardExchangeTime(Long.valueOf(cursor.getLong(0)));
        }
        if (cursor != null) {
            cursor.close();
        }

        // 分组数据
        String where = "_id IN (SELECT group_id FROM relationship WHERE "
                + id
                + "=contact_id)";
        // Groups come from a subquery on relationship with id placed in the SQL text, and their
        // names are joined with newlines, skipping empty ones. These and the notes below are read
        // on every pass, so the merged path collects them for both the contact id and the card id.
        cursor = resolver.query(ProviderSyncHelper.GroupsColumns.CONTENT_URI, groupProjection, where, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String groupName = cursor.getString(0);
                if (!TextUtils.isEmpty(groupName)) {
                    if (entry.groups.length() > 0) {
                        entry.groups.append("\n");
                    }
                    entry.groups.append(groupName);
                }
            }
            cursor.close();
        }

        String header = "contact_id= ?";
        // 备注
        cursor = resolver.query(
                ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                noteProjection, header,
                new String[] {
                    String.valueOf(id)
                }, "time  DESC");
        // Notes are data rows with contact_id equal to id, newest first by time. Only rows whose
        // type is 0 and whose text is non-empty are kept, each as "· " plus the text on its own
        // line.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String note = cursor.getString(0);
                int type2 = cursor.getInt(1);
                if (!TextUtils.isEmpty(note)) {
                    if (type2 == 0) {
                        if (entry.notes.length() > 0) {
                            entry.notes.append("\n");
                        }

                        entry.notes.append("·" + " " + note);
                    }
                }
            }
            cursor.close();
        }

        return true;
    }

    /**
     * For each flagged entry, appends region, locality and street plus the suffix to company,
     * department and jobTitle, or only the suffix when a value is empty, so the three keep the
     * same line count. With "\n", the entries (X, empty, Mgr) and (Y, Sales, empty) give company
     * "X\nY\n", department "\nSales\n" and jobTitle "Mgr\n\n".
     */
    private void appendFormattedNames(ContactExportEntry entry, String suffix) {
        for (PostalAddressEntry data : entry.organizations) {
            if (data.isOrganization) {
                entry.company.append(appendSuffix(data.region, suffix));
                entry.department.append(appendSuffix(data.locality, suffix));
                entry.jobTitle.append(appendSuffix(data.street, suffix));
            }
        }
    }

    /**
     * Formats each address as one line: the label plus prefixSuffix, then each non-empty part
     * preceded by splitter, in an order chosen by Util.isRegionFirstOrder. With ": " and " ", the
     * label Home, postCode 100 and region R in region-first order give "Home:  100 R", with two
     * spaces because both separators add one.
     */
    private static void appendPostalAddresses(ContactExportEntry entry, String prefixSuffix, String splitter) {
        for (PostalAddressEntry data : entry.addresses) {
            StringBuilder builder = new StringBuilder();
            if (Util.isRegionFirstOrder()) {
                if (!TextUtils.isEmpty(data.label)) {
                    builder.append(data.label + prefixSuffix);
                }
                if (!TextUtils.isEmpty(data.postCode)) {
                    builder.append(splitter + data.postCode);
                }
                if (!TextUtils.isEmpty(data.region)) {
                    builder.append(splitter + data.region);
                }
                if (!TextUtils.isEmpty(data.locality)) {
                    builder.append(splitter + data.locality);
                }
                if (!TextUtils.isEmpty(data.poBox)) {
                    builder.append(splitter + data.poBox);
                }
                if (!TextUtils.isEmpty(data.street)) {
                    builder.append(splitter + data.street);
                }
                if (!TextUtils.isEmpty(data.province)) {
                    builder.append(splitter + data.province);
                }
            } else {
                if (!TextUtils.isEmpty(data.label)) {
                    builder.append(data.label + prefixSuffix);
                }
                if (!TextUtils.isEmpty(data.street)) {
                    builder.append(splitter + data.street);
                }
                if (!TextUtils.isEmpty(data.poBox)) {
                    builder.append(splitter + data.poBox);
                }
                if (!TextUtils.isEmpty(data.locality)) {
                    builder.append(splitter + data.locality);
                }
                if (!TextUtils.isEmpty(data.region)) {
                    builder.append(splitter + data.region);
                }
                if (!TextUtils.isEmpty(data.postCode)) {
                    builder.append(splitter + data.postCode);
                }
                if (!TextUtils.isEmpty(data.province)) {
                    builder.append(splitter + data.province);
                }
            }

            // A newline separates addresses only once the buffer holds more than one character.
            if (entry.address.length() > 1) {
                entry.address.append("\n");
            }

            entry.address.append(builder);
        }
    }

    /**
     * Never returns null: an empty or null src yields just the suffix.
     */
    private static String appendSuffix(String src, String suffix) {
        return !TextUtils.isEmpty(src) ? src + suffix : suffix;
    }

    /**
     * Appends "type: data2", or data2 alone when type is empty, to param2 on a new line; callers
     * pass isCard as isLocal. When the flag is false the line is always added. When it is true,
     * the line is skipped if Util.containsItem already finds it. A newline is added only when
     * param2 holds more than one character, so "Work: 1" followed by "Home: 2" gives "Work:
     * 1\nHome: 2".
     */
    private static void appendLine(final boolean isLocal, final String type,
            final StringBuffer param2, final String data2) {
        if(!TextUtils.isEmpty(type)) {
            if (!isLocal || !com.pelrofen.camcard.Util.containsItem(param2.toString(), type + ":"
                    + " " + data2, true)) {
                if (param2.length() > 1) {
                    param2.append("\n");
                }

                param2.append(type + ":" + " " + data2);
            }
        } else {
            if (!isLocal || !com.pelrofen.camcard.Util.containsItem(param2.toString(),
                    data2, false)) {
                if (param2.length() > 1) {
                    param2.append("\n");
                }

                param2.append(data2);
            }
        }
    }

    /**
     * Data cells are written with the shared ws argument; null or empty text writes no cell at
     * all.
     */
    private static void writeCell(p sheet, final int column, final int row,
            final String text, k ws) throws JxlWriteException {
        if (!TextUtils.isEmpty(text)) {
            sheet.a(new e(column, row,text, ws));
        }
    }
    
    
    /**
     * Builds the whole vCard text in memory, one card per id separated by CRLF, and only then
     * opens vcfPath and writes it in one call. Returns false for null arguments or for any
     * exception while opening or writing, and the writer is closed on every path after it was
     * opened.
     */
    static boolean exportToVcf(ArrayList<Long> cardIds,
            String vcfPath, ExportProgressCallback callback, Context context) {
        if(cardIds == null || vcfPath == null){
            return false;
        }
        int cardSize = cardIds.size();
        StringBuilder sbBuilder = new StringBuilder();

        // Util.isLocalVersion chooses buildLocalVCard or buildVCard once for all cards.
        boolean isLocal = Util.isLocalVersion(context);

        for (int i = 0; i < cardSize; i++) {
            VCardEntry entry = ContactSyncUtil.loadContact(cardIds.get(i), context.getContentResolver());
            String vcf = isLocal ? Util.buildLocalVCard(entry, false) : Util.buildVCard(entry, false);
            sbBuilder.append(vcf).append("\r\n");
            // Progress here is the zero-based index of the card just built; the call after writing
            // reports cardSize.
            callback.onProgress(i);
        }

        FileWriter outFile = null;
        try {
            File outputFile = new File(vcfPath);
            outFile = new FileWriter(outputFile);
            try{
                outFile.write(sbBuilder.toString(), 0, sbBuilder.length());
                sbBuilder.setLength(0);
                callback.onProgress(cardSize);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally{

            if (outFile != null) {
              try {
                outFile.close();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
        }
        return true;
    }

    /**
     * Reads "TITLE" and "MAX" from its arguments, so it must be created with a Bundle that holds
     * both.
     */
    public static class ProgDialog extends DialogFragment {
        ProgressDialog2 progress;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            progress = new ProgressDialog2(getActivity());
            progress.setCancelable(false);
            progress.setProgressType(1);
            Bundle args = getArguments();
            String title = args.getString("TITLE");
            int max = args.getInt("MAX");
            progress.setTitle(title);
            progress.setMaxProgress(max);
            // Non-cancelable on both the dialog and the fragment, so neither back nor an outside
            // touch closes it; it ends only through dismiss.
            setCancelable(false);
            return progress;
        }

        /**
         * Routed to dismissAllowingStateLoss, so closing the dialog after the host has saved its
         * state does not throw.
         */
        @Override
        public void dismiss(){
            dismissAllowingStateLoss();
        }
    }
}
