/*
 * Helpers for the duplicate-contact merge feature: per-account preference flags for the duplicate
 * red dot and blue item, a weekly trigger that starts DuplicateCheckTask on a background thread,
 * small string and array checks, and mergeContacts, which folds a set of duplicate cards into one
 * main card. mergeContacts runs two content-provider batches. The first re-points or deletes data
 * rows, notes and group links onto the main card. The second, run after optional template card
 * rendering and per-card cleanup of chats, updates, messages, notes and local image files, marks
 * the merged-away cards for sync deletion. A failure in either batch returns false, and work done
 * before it is not undone.
 */
package com.pelrofen.camcard.settings;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.data.NotesContract;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.main.fragments.PeopleFragment;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.provider.ProviderSyncHelper.CardsColumns;
import com.pelrofen.camcard.provider.ProviderSyncHelper.ContactsDataColumns;
import com.pelrofen.camcard.provider.ProviderSyncHelper.FileSyncStateColumns;
import com.pelrofen.camcard.provider.ProviderSyncHelper.RelationshipColumns;
import com.pelrofen.camcard.settings.MergerContactDetailActivity.ContactItem;
import com.pelrofen.tmpmsg.robot.RobotMessageUtil;
import com.pelrofen.tsapp.sync.ContactSyncUtil.FileSyncFolder;
import com.pelrofen.tsapp.sync.ContactSyncUtil.ImageSync;
import com.pelrofen.tsapp.sync.ContactSyncUtil.NoteSync;
import com.pelrofen.util.MessageUtil;
import com.pelrofen.util.NoteUtil;
import com.pelrofen.util.VCardUtil;
import com.pelrofen.vcard.VCardEntry;
import app.util.AppUtils;
import app.cloud.AppConfig;
import app.card.render.CardRenderer;
import app.template.Template;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MergeContactUtil {



    
    /**
     * Reads the per-account flag written by saveDuplicateRedDotFlag; the key is the constant
     * prefix followed by the current account id, and the international build always reports false.
     */
    public static boolean isDuplicateRedDotNeeded(Activity activity) {
        if (AppConfig.getInstance().isInternationalVersion()) return false;
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
                "KEY_NEED_SHOW_DUPLICATE_RED_DOT"
                        + ((BcrApplication) activity.getApplication()).getCurrentAccountId(),
                false);
    }

    
    public static void saveDuplicateRedDotFlag(Context context, boolean isRedDotNeed) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        long account_id = ((BcrApplication) (context.getApplicationContext()))
                .getCurrentAccountId();
        // commit() writes synchronously on the calling thread, so the flag is stored when this
        // returns.
        pref.edit()
                .putBoolean(
                        "KEY_NEED_SHOW_DUPLICATE_RED_DOT" + account_id,
                        isRedDotNeed).commit();
    }

    
    /**
     * Same per-account key scheme as the red-dot flag, under the blue-item prefix.
     */
    public static void saveDuplicateBlueItemFlag(Context context, boolean isBlueItemNeed) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        long account_id = ((BcrApplication) (context.getApplicationContext()))
                .getCurrentAccountId();
        pref.edit()
                .putBoolean(
                        "KEY_NEED_SHOW_DUPLICATE_BLUE_ITEM" + account_id,
                        isBlueItemNeed).commit();
    }

    /**
     * Starts a duplicate scan at most once a week per account, and only while the
     * KEY_CHECK_DUPLICATE_TIMES counter is still 0; the last-check time is keyed per account, but
     * the counter is not. When no scan starts, the current activity gets onConfirm(false) at once
     * if it implements PeopleFragment.ConfirmListener.
     */
    public static void checkDuplicateCard(final Application application) {
        if (AppConfig.getInstance().isInternationalVersion()) return;
        Log.e("MergeContactUtil", "start checkDuplicateCard  ");
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(application);
        BcrApplication bcrApplication = (BcrApplication) application;

        long curAccountId = bcrApplication.getCurrentAccountId();
        // A missing timestamp reads as 0, so a first check passes the week test as long as the
        // counter is 0.
        long last = sharedPreferences.getLong(
                AppUtils.concatStringLong("KEY_LAST_CHECK_MERGE_CONTACT", curAccountId), 0);
        long now = System.currentTimeMillis();
        int checkDuplicateTimes = sharedPreferences.getInt("KEY_CHECK_DUPLICATE_TIMES", 0);
        // check at most once a week (604800000 ms)
        if ((now - last > 604800000) && checkDuplicateTimes == 0) {
            // The scan runs on a new plain thread; DuplicateCheckTask gets the preferences, the
            // counter, the account id and now.
            new Thread(
                    new DuplicateCheckTask(application, sharedPreferences,
                            checkDuplicateTimes, curAccountId, now)).start();
        } else {
            Activity activity = bcrApplication.getCurrentActivity();
            if (activity != null && activity instanceof PeopleFragment.ConfirmListener) {
                ((PeopleFragment.ConfirmListener) activity).onConfirm(false);
            }
        }
    }

    
    public static boolean isSameHttpUrl(String data, String data1) {
        if (data.length() > data1.length()) {
            if (data.endsWith(data1) && data.toLowerCase().startsWith("http"))
                return true;
        } else {
            if (data1.endsWith(data) && data1.toLowerCase().startsWith("http"))
                return true;
        }
        return false;
    }

    public static boolean isEmptyArray(Object[] objects) {
        return objects == null || objects.length == 0;
    }

    /**
     * Merges the cards in needDeletedCards into mainCardId. needDeleteItems rows are deleted,
     * needNoteStayItems become notes of the main card, needStayItems rows move to the main card,
     * tags are combined from combineData, and a non-null combineNotes is added as a new row.
     * needDeletedCards is emptied as a side effect.
     */
    public static boolean mergeContacts(Activity activity, boolean isOnlyMergeTags,
            int mainCardId, List<Integer> needDeletedCards, List<String> combineData,
            boolean after_merge_use_camera_photo, boolean needCreateTemplateCard,
            String combineNotes, List<ContactItem> needDeleteItems,
            List<ContactItem> needStayItems, List<ContactItem> needNoteStayItems) {
        ContentResolver resolver = activity.getContentResolver();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        List<Integer> noUpdateCardStateList = new ArrayList<Integer>();
        noUpdateCardStateList.addAll(needDeletedCards);
        noUpdateCardStateList.add(mainCardId);

        
        // The main card gets recognize_state 3 only if it and every merged card already have 3; a
        // card with no row counts as state 0. Example: states 3, 3, 1 give 4, and the loop stops
        // at the first card that is not 3.
        boolean hasFullStateCard = true;
        for (int cardId : noUpdateCardStateList) {
            int state = 0;
            Uri uriCard = ContentUris.withAppendedId(CardsColumns.CONTENT_URI, cardId);
            Cursor cursor = activity.getContentResolver().query(uriCard,
                    new String[] {
                        "recognize_state"
                    }, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                state = cursor.getInt(0);
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }

            if (state != 3) {
                hasFullStateCard = false;
                break;
            }
        }

        int newState = hasFullStateCard ? 3 : 4;
        operationList.add(ContentProviderOperation
                .newUpdate(ContentUris.withAppendedId(CardsColumns.CONTENT_URI, mainCardId))
                .withValue("recognize_state", newState)
                .build());
        if(needDeleteItems.size() > 0 ){
            for (ContactItem contactItem : needDeleteItems) {
                operationList.add(ContentProviderOperation
                        .newDelete(ContactsDataColumns.CONTENT_URI)
                        .withSelection(
                                AppUtils.newBuilderOf("_id=").append(contactItem.dataId)
                                        .toString(),
                                null).build());
            }
        }

        if(needNoteStayItems.size() > 0 ){
            for (ContactItem contactItem : needNoteStayItems) {
                // Items already in the notes table are re-pointed to the main card, skipping those
                // already on it. Other items are copied into a new note row for the main card, and
                // their source data row is deleted in the same batch.
                if(contactItem.fromNotes){
                    if(contactItem.contactId == mainCardId)
                        continue;
                    Builder builder = ContentProviderOperation
                            .newUpdate(NotesContract.notesUri)
                            .withSelection(
                                    AppUtils.newBuilderOf("_id=").append(contactItem.dataId)
                                            .toString(),
                                    null);
                    builder.withValue("contact_id", mainCardId);
                    operationList.add(builder.build());
                }else {
                    Builder builder = ContentProviderOperation
                            .newInsert(NotesContract.notesUri)
                            .withValue("contact_id", mainCardId)
                            .withValue("type", 0)
                            .withValue("time", System.currentTimeMillis())
                            .withValue("data1", contactItem.value);
                    operationList.add(builder.build());

                    operationList.add(ContentProviderOperation
                            .newDelete(ContactsDataColumns.CONTENT_URI)
                            .withSelection(
                                    AppUtils.newBuilderOf("_id=").append(contactItem.dataId)
                                            .toString(),
                                    null).build());
                }
            }
        }

        // Group links are merged by set difference. curGroups holds the main card's groups,
        // newGroups holds the distinct groups of the merged cards not yet in curGroups, and each
        // of those gets a new link row for the main card. Example: main card in {5} and merged
        // cards in {5, 7} add only 7.
        List<Long> newGroups = new ArrayList<Long>();
        List<Long> curGroups = new ArrayList<Long>();
        Cursor newc = resolver.query(RelationshipColumns.CONTENT_URI,
                new String[] {
                    "group_id"
                }, AppUtils.concatStringInt("contact_id=", mainCardId),
                null, null);
        if (newc != null) {
            while (newc.moveToNext()) {
                long group_id = newc.getLong(0);
                if (!curGroups.contains(group_id)) {
                    curGroups.add(group_id);
                }
            }
            newc.close();
        }
        StringBuilder group_id = new StringBuilder();
        StringBuilder contact_id = new StringBuilder();
        for (int id : needDeletedCards) {
                contact_id.append((long) id + ",");
        }
        for (Long id : curGroups) {
                group_id.append(id + ",");
        }
        // Both id lists are built with a trailing comma that substring drops, giving for example
        // "12,15".
        String contactIds = contact_id.substring(0, contact_id.length() - 1);


        // NOT IN is added only when the main card has groups; otherwise all groups of the merged
        // cards are taken.
        if(group_id.length() != 0){
            String groupIds = group_id.substring(0, group_id.length() - 1);
            newc = resolver
                    .query(RelationshipColumns.CONTENT_URI, new String[] {
                        "distinct group_id"
                    },
                            AppUtils.buildStringTwo(
                                    AppUtils.newBuilderFour("contact_id IN(", contactIds,
                                            ") AND ", "group_id", " NOT IN("),
                                    groupIds, ")"),
                            null, null);
        }else {
            newc = resolver
                    .query(RelationshipColumns.CONTENT_URI,
                            new String[] {
                                "distinct group_id"
                            },
                            AppUtils.concatThreeStrings("contact_id IN(", contactIds, ")"),
                            null, null);
        }
        if (newc != null) {
            while (newc.moveToNext()) {
                long group_id1 = newc.getLong(0);
                if (!newGroups.contains(group_id1)) {
                    newGroups.add(group_id1);
                }
            }
            newc.close();
        }

        for (long groud_id_add : newGroups) {
            Builder builder = ContentProviderOperation
                    .newInsert(RelationshipColumns.CONTENT_URI);
            builder.withValue("contact_id", mainCardId);
            builder.withValue("group_id", groud_id_add);
            operationList.add(builder.build());
        }
        //合并标签
        String str_group = "";
        String del_group = "";
        // Unless isOnlyMergeTags is set, the first combineData entry is the tag value kept and the
        // rest are concatenated into del_group. Example: ["A","B","C"] gives str_group "A" and
        // del_group "BC". Otherwise both stay empty.
        if (!isOnlyMergeTags) {
            if (combineData != null && combineData.size() > 1) {
                str_group = combineData.get(0);
                StringBuilder allDel = new StringBuilder();
                for (int i = 1; i < combineData.size(); i++) {
                    allDel.append(combineData.get(i));
                }
                del_group = allDel.toString();
            }
        }
        for (ContactItem ci : needStayItems) {
            // Type 1 rows are rewritten only when combineData has at least two entries. The row
            // whose value equals str_group moves to the main card with data6 = del_group and data1
            // = str_group + del_group ("ABC" in the example above). Every other type 1 row is
            // deleted, and continue skips the general path below.
            if (ci.type == 1 && combineData != null && combineData.size() > 1) {
                Builder builder;
                if (TextUtils.equals(ci.value, str_group)) {
                    builder = ContentProviderOperation.newUpdate(ContactsDataColumns.CONTENT_URI);
                    builder.withSelection(
                            AppUtils.newBuilderOf("_id=").append(ci.dataId)
                                    .toString(),
                            null);
                    builder.withValue("contact_id", mainCardId);
                    builder.withValue("data6", del_group);
                    builder.withValue("data1", str_group + del_group);
                }else {
                    builder = ContentProviderOperation
                            .newDelete(ContactsDataColumns.CONTENT_URI)
                            .withSelection(
                                    AppUtils.newBuilderOf("_id=")
                                            .append(ci.dataId).toString(),
                                    null);
                }
                operationList.add(builder.build());

                continue;
            }

            // rows of the main card stay untouched unless they are card images (12) or portraits (13)
            if (ci.contactId != mainCardId || ci.type == 12 || ci.type == 13) {
                Builder builder = ContentProviderOperation
                        .newUpdate(ContactsDataColumns.CONTENT_URI);
                builder.withSelection(
                        AppUtils.newBuilderOf("_id=").append(ci.dataId)
                                .toString(),
                        null);
                // Image rows get content_mimetype rewritten to ci.type. When
                // after_merge_use_camera_photo is set, a type 12 image also gets a fresh
                // thumbnail: the source is decoded at inSampleSize 2 (half width and height),
                // thumbnailed, saved at quality 80 under thumbnailDir, and that path goes into
                // data5. If decoding yields null, data5 is left unchanged.
                if (!isOnlyMergeTags && (ci.type == 12 || ci.type == 13)) {
                    if (ci.type == 12 && after_merge_use_camera_photo) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inSampleSize = 2;
                        Bitmap sourceBitmap = Util.loadBitmap(ci.value, options, ci.subType);
                        if (sourceBitmap != null) {
                            Bitmap thumb = Util.createThumbnail(activity, sourceBitmap);
                            String termName = Util.createImageFileName();
                            Util.saveBitmap(PathConstants.thumbnailDir + termName, thumb,
                                    80);
                            builder.withValue("data5",
                                    PathConstants.thumbnailDir + termName);
                            sourceBitmap.recycle();
                            thumb.recycle();
                        }
                    }
                    builder.withValue("content_mimetype", ci.type);
                }
                builder.withValue("contact_id", mainCardId);
                operationList.add(builder.build());
            }
        }

        // combineNotes becomes one new content_mimetype 1 row on the main card; null adds nothing.
        if (combineNotes != null) {
            Builder builder = ContentProviderOperation
                    .newInsert(ContactsDataColumns.CONTENT_URI);
            builder.withValue("contact_id", mainCardId);
            builder.withValue("content_mimetype", 1);
            builder.withValue("data1", combineNotes);
            operationList.add(builder.build());
        }

        // If the first batch throws, the method returns false before any template, sync or cleanup
        // work.
        try {
            resolver.applyBatch(ProviderSyncHelper.authority, operationList);
        } catch (Exception e) {
            Util.error("MergeContactUtil", "mergeTask ----> before needCreateTemplateCard   resolver.applyBatch :", e);
            return false;
        }
        // The list is reused for the second batch.
        operationList.clear();

        
        // The template card is rendered from the main card's data as it stands after the first
        // batch, so merged fields appear on it. The delete of existing type 12 rows is queued even
        // if rendering returns null, and in that case no replacement image is inserted.
        if (needCreateTemplateCard) {
            operationList.add(ContentProviderOperation.newDelete(ContentUris
                    .withAppendedId(ContactsDataColumns.PERSON_URI, mainCardId))
                    .withSelection("content_mimetype=12",
                            null)
                    .build());

            VCardEntry ve = VCardUtil.fillEntryFromContact(activity,
                    mainCardId, null);
            InputStream in = null;
            try {
                in = activity.getAssets().open("card.zip");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Templates come from the card.zip asset, and the first loaded template's id is stored
            // in the type 14 row.
            CardRenderer.loadTemplates(null, in);
            List<Template> iTemplates = CardRenderer.getTemplates();
            Bitmap img = CardRenderer.renderDefault(ve);
            if (img != null) {
                String imgPath = Util.createImageFileName();
                String cardPath = PathConstants.imgsDir + imgPath;
                Util.saveBitmap(cardPath, img, 90);

                Bitmap thumb = Util.createThumbnail(activity, img);
                img.recycle();
                String thumbPath = PathConstants.thumbnailDir + imgPath;
                Util.saveBitmap(thumbPath, thumb, 100);
                thumb.recycle();
                operationList.add(ContentProviderOperation
                        .newInsert(ContactsDataColumns.CONTENT_URI)
                        .withValue("contact_id", mainCardId)
                        .withValue("content_mimetype", 14)
                        .withValue("data1", iTemplates.get(0).getId())
                        .build());
                operationList.add(ContentProviderOperation
                        .newInsert(ContactsDataColumns.CONTENT_URI)
                        .withValue("contact_id", mainCardId)
                        .withValue("content_mimetype", 12)
                        .withValue("data1", cardPath)
                        .withValue("data5", thumbPath).build());
            }
        }
        
        // This sync-state update runs immediately, not inside the second batch.
        ProviderSyncHelper.updateSyncState(activity.getApplicationContext(), mainCardId, 3, true);

        int deleteCardNumber = needDeletedCards.size();
        // noDeletedCards collects the sync cids of the merged-away cards and is later passed to
        // RobotMessageUtil.deleteCardUpdateMessages.
        ArrayList<String> noDeletedCards = new ArrayList<String>(deleteCardNumber);
        for (int i = 0 ; i < deleteCardNumber ; ++i) {
            long id = needDeletedCards.get(i);
            String syncCid = CloudUtil.getSyncCid(activity, id);
            noDeletedCards.add(syncCid);
            // Each merged card gets a sync operation built with state 2, skipped if the builder
            // returns null, plus an update that sets sync_state 2 on its "<cid>.json" file row.
            ContentProviderOperation delOpt = ProviderSyncHelper.buildSyncOperation(activity, id,
                    2, true);
            if (delOpt != null)
                operationList.add(delOpt);
            operationList.add(ContentProviderOperation
                    .newUpdate(FileSyncStateColumns.CONTENT_URI)
                    .withSelection("file_uid='" + syncCid + ".json'", null)
                    .withValue("sync_state", 2)
                    .build());
        }

        Util.d("MergeContactUtil", "delete " + deleteCardNumber + " cards!");

        // Removing index 0 on each pass walks the list in order and leaves the caller's
        // needDeletedCards empty; deleteCardNumber was read beforehand, so the pass count stays
        // right.
        for (int i = 0; i < deleteCardNumber; i++) {
            long id = needDeletedCards.remove(0);
            
            
            String userId;
            // A user id is looked up only for a positive card id with a non-empty sync cid, taking
            // user_id from the first Friend row of type 0 with that cid; every other path passes
            // an empty string to ChatHelper.onCardDeleted.
            if (id > 0) {
                String sync_cid = ChatCallbackHolder.getInstance().getCallbacks()
                        .getSyncCid(id);
                
                if (!TextUtils.isEmpty(sync_cid)) {
                    String selection = AppUtils.newBuilderFour("sync_cid='", sync_cid,
                            "' AND ", "type", "=").append(0).toString();
                    Cursor c = activity
                            .getContentResolver()
                            .query(CardContract.Friend.CONTENT_URI,
                                    new String[] { "user_id" }, selection, null,
                                    null);
                    if (c != null) {
                        userId = c.moveToFirst() ? c.getString(0) : "";
                        c.close();
                    } else {
                        userId = "";
                    }
                } else {
                    userId = "";
                }
            } else {
                userId = "";
            }
            ChatHelper.onCardDeleted(activity, userId);
            
            CardUpdateHelper.deleteCardUpdates(activity, id);
            
            MessageUtil.deleteCardRelatedMessages(activity, id);
            
            NoteUtil.deleteNotesByContact(activity, id);
            
            FileSyncFolder fileSync = new ImageSync(activity);
            // The card's data rows are still in place because the second batch runs later, so the
            // type 12 and 13 rows can be read here; each non-empty data2 names a local file to
            // delete.
            Cursor c = resolver
                    .query(ContentUris.withAppendedId(ContactsDataColumns.PERSON_URI, id),
                            new String[] { "data2" },
                            "content_mimetype=12 OR content_mimetype=13", null,
                            null);
            if (c != null) {
                while (c.moveToNext()) {
                    String data2 = c.getString(0);
                    if (!TextUtils.isEmpty(data2)) {
                        fileSync.deleteFileLocal(Util.getFileName(data2));
                    }
                }
                c.close();
            }
        }

        
        // The main card's "<cid>.json" note sync state is set to 3.
        NoteSync noteSync = new NoteSync(activity);
        String dstName = CloudUtil.getSyncCid(activity, mainCardId)
                + ".json";
        noteSync.saveSyncState(dstName, 3);

        RobotMessageUtil.deleteCardUpdateMessages(activity, noDeletedCards);

        // If this batch throws, false is returned even though the chat, message, note and local
        // file cleanup above has already run.
        try {
            resolver.applyBatch(ProviderSyncHelper.authority, operationList);
        } catch (Exception e) {
            Util.error("MergeContactUtil", "mergeTask ----> after needCreateTemplateCard     resolver.applyBatch :", e);
            return false;
        }
        return true;
    }
}
