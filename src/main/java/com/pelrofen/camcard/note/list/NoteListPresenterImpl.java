/*
 * Builds the note list for one contact and hands it to a NoteListView. The constructor seeds fixed
 * card-save entries and may start group loading on a background thread. A CursorLoader over the
 * notes provider then fills normalItems through bindCursor. refreshList merges the optional group
 * row, a label, the loaded notes and the card-save entries into listItems for the view. Activity
 * results either rewrite the contact's group relations (request 101) or delete images picked in
 * the media viewer (request 102). Methods that read context or view must run before release, which
 * nulls both.
 */
package com.pelrofen.camcard.note.list;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.cardinfo.NoteResLoader;
import com.pelrofen.camcard.cardinfo.data.NotesContract;
import com.pelrofen.camcard.chooseimage.data.Image;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.camcard.infoflow.ShowMediaInfoActivity;
import com.pelrofen.camcard.main.fragments.GroupSelectFragment;
import com.pelrofen.camcard.note.list.binder.GroupNoteItem;
import com.pelrofen.camcard.note.list.binder.LabelItem;
import com.pelrofen.camcard.note.list.binder.NormalNoteItem2;
import com.pelrofen.camcard.note.list.binder.NoteItemBinder;
import com.pelrofen.camcard.note.list.binder.VisitNoteBinder;
import com.pelrofen.camcard.note.list.datamodal.AddressItem;
import com.pelrofen.camcard.note.list.datamodal.AudioItem;
import com.pelrofen.camcard.note.list.datamodal.ImageItem;
import com.pelrofen.camcard.note.list.datamodal.NormalNoteItem;
import com.pelrofen.camcard.note.list.datamodal.NoteItem;
import com.pelrofen.camcard.note.list.datamodal.VisitNoteItem;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.imhttp.CardFromEntity;
import com.pelrofen.util.FromRelationCache;
import com.pelrofen.util.NoteUtil;
import com.pelrofen.vcard.VCardEntry;

import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NoteListPresenterImpl implements NotePresenter{
    /**
     * The one loader id shared by initLoader, restartLoader and destroyLoader, so release tears
     * down the same loader that startLoading created.
     */
    private final static int LOADER_ID = 1;
    NoteListView view;
    Context context;
    /**
     * Note whose images were last opened by showImages; the 102 result resolves delete positions
     * against it and then clears it.
     */
    private NoteItem currentItem;
    private LoaderManager loaderManager;

    /**
     * Passed to every binder built here and stopped in release.
     */
    private NoteResLoader cardInfoHelper = null;
    private boolean showGroup = false;
    /**
     * Becomes true only from the second finished load onward; see onLoadFinished.
     */
    private boolean loaded = false;

    /**
     * Long.MAX_VALUE makes the constructor skip stored note text and the from-type lookup, and
     * take the address from the TAKE_ADDRESS argument instead of NoteUtil.
     */
    long contactId;
    /**
     * When null, refreshList adds neither a group row nor a label row.
     */
    GroupNoteItem groupItem;
    /**
     * Rebuilt in place by every refreshList call; the view gets this same list object.
     */
    private ArrayList<NoteItemBinder> listItems = new ArrayList<>();
    /**
     * Filled only in the constructor and never emptied afterwards, so it always holds at least the
     * exchange entry.
     */
    private ArrayList<NormalNoteItem2> cardSaveItems = new ArrayList<>();
    /**
     * Cleared and refilled from the cursor on each finished load.
     */
    private ArrayList<NoteItemBinder> normalItems = new ArrayList<>();
    private VCardEntry.TakeAddrData takeAddress;

    private NoteItemBinder.ItemChangeListener itemListener = new ItemActionBridge(this);


    /**
     * args must be non-null because values are read from it directly; a missing CONTACT_ID reads
     * as 0. The view must be a NoteListFragment hosted in an ActionBarActivity, since the title
     * code casts to both.
     */
    public NoteListPresenterImpl(NoteListView noteListView, Context appContext, LoaderManager loaderManager, Bundle args){
        view = noteListView;
        view.setPresenter(this);
        context = appContext;
        this.loaderManager = loaderManager;
        this.cardInfoHelper = new NoteResLoader(context);
        contactId = args.getLong("CONTACT_ID");
        showGroup = args.getBoolean("SHOW_GROUP");
        takeAddress = (VCardEntry.TakeAddrData) args.getSerializable("TAKE_ADDRESS");
        this.cardSaveItems.clear();
        // A created date that is zero or negative falls back to the current time, so both seeded
        // entries always carry a positive timestamp.
        long time = NoteUtil.getCreatedDate(context, contactId);
        time = time > 0? time: System.currentTimeMillis();
        if (contactId != Long.MAX_VALUE) {
            String content = NoteUtil.getNoteText(context, contactId);
            // The stored note text becomes a read-only entry only when it is non-empty. Unlike the
            // exchange entry below, it gets no change listener.
            if (!TextUtils.isEmpty(content)) {
                NormalNoteItem item = new NormalNoteItem();
                item.setContent(content);
                item.setCreateTime(time);
                item.setEditable(false);
                item.setContactId(contactId);
                cardSaveItems.add(
                        new NormalNoteItem2(context.getString(R.string.cc_cardbase_2_3_note_cardsave),
                                item, this.cardInfoHelper));
            }
        }
        // This exchange entry is always added, whatever the contactId. Its content is the
        // from-relation's ecard_desc when that is present, otherwise a default string.
        NormalNoteItem item = new NormalNoteItem();
        item.setCreateTime(time);
        item.setContactId(contactId);
        item.setEditable(false);
        if (contactId != Long.MAX_VALUE) {
            int fromType = NoteUtil.getFromType(context, contactId);
            CardFromEntity.FromRelationMap fromRelation = FromRelationCache.getInstance().getFromRelation(context, fromType);
            if (fromRelation != null && !TextUtils.isEmpty(fromRelation.ecard_desc)) {
                item.setContent(fromRelation.ecard_desc);
            } else {
                item.setContent(context.getString(R.string.cc_ecard_2_1_default_exchange));
            }
        }
        // For Long.MAX_VALUE the address comes from the argument bundle, and it may be null.
        VCardEntry.TakeAddrData tag = (contactId == Long.MAX_VALUE? takeAddress: NoteUtil.getAddressData(context, contactId));
        if (tag != null && !TextUtils.isEmpty(tag.addressName)) {
            // The location title is used only when no content was set. That is the case when
            // contactId is Long.MAX_VALUE, because the block above then sets nothing.
            if (TextUtils.isEmpty(item.getContent())) {
                item.setContent(context.getString(R.string.cc_625_mark_location_title, tag.addressName));
            }
            item.addAddressItem(new AddressItem(tag.addressName, tag.longtitude, tag.latitude));
        }
        NormalNoteItem2 ecardDataItem = new NormalNoteItem2(context
                .getString(R.string.cc_cardbase_2_3_note_cardsave),
                item, cardInfoHelper);
        ecardDataItem.changeListener = itemListener;
        this.cardSaveItems.add(ecardDataItem); // 成为默认的卡片制成记录的元素
        // First render, before any cursor load, shows only the seeded entries.
        refreshList();
        // Both branches only set the action bar title; only the group branch also starts
        // LoadGroupsRunnable on a new thread.
        if (showGroup) {
            ((ActionBarActivity) ((NoteListFragment) view).getActivity())
                    .getSupportActionBar().setTitle(((NoteListFragment) view).getString(R.string.cc_ecard_11_no_group_note_hint));
            //加载分组
            new Thread(new LoadGroupsRunnable(this)).start();
        } else {
            ((ActionBarActivity) ((NoteListFragment) view).getActivity())
                    .getSupportActionBar().setTitle(((NoteListFragment) view).getString(R.string.label_note));
        }
    }

    /**
     * The first call creates the callbacks and calls initLoader. Later calls use restartLoader, so
     * the query runs again instead of handing back the previous cursor.
     */
    final void startLoading() {
        if (this.loaderCallbacks == null) {
            this.loaderCallbacks = new NoteLoaderCallbacks(contactId);
            loaderManager.initLoader(LOADER_ID, null, this.loaderCallbacks);
        } else {
            loaderManager.restartLoader(LOADER_ID, null, this.loaderCallbacks);
        }
    }

    /**
     * The rebuild runs under the presenter's monitor, so concurrent rebuilds cannot interleave
     * their clear and add steps. Order is group row, label (only when other entries exist), normal
     * notes, card-save entries. Example: a group plus notes n1 and n2 plus card-save c1 gives
     * [group, label, n1, n2, c1], with c1's separator hidden. The get(size-1) call cannot fail
     * because cardSaveItems is never empty after the constructor.
     */
    final void refreshList() {
        synchronized (this) {
            listItems.clear();
            if (this.groupItem != null) {
                listItems.add(groupItem);
                if (normalItems.size() == 0 && cardSaveItems.size() == 0) {
                    groupItem.setSeparatorHidden(true);
                } else {
                    groupItem.setSeparatorHidden(false);
                    LabelItem labelItem = new LabelItem();
                    listItems.add(labelItem);
                }
            }
            listItems.addAll(normalItems);
            listItems.addAll(cardSaveItems);
            listItems.get(listItems.size()-1).setSeparatorHidden(true);
            view.setGroups(listItems);
        }
    }

    @Override
    public void start() {

    }

    @Override
    public long getContactId() {
        return contactId;
    }

    @Override
    public boolean isLoaded() {
        return  loaded;
    }

    /**
     * Reruns the notes query through startLoading; isLoaded is unaffected until the next load
     * finishes.
     */
    @Override
    public void reload() {
        startLoading();
    }

    /**
     * The request code 101 is matched in handleActivityResult. The list passed holds only this
     * contact's id.
     */
    @Override
    public void openGroupSelect() {
        ArrayList<Long> cardIds = new ArrayList<Long>();
        cardIds.add(contactId);
        Intent intent = new Intent(((NoteListFragment) view).getActivity(),
                GroupSelectFragment.Activity.class);
        intent.putExtra("EXTRA_CARDID_LIST", cardIds);
        ((Fragment)view).startActivityForResult(intent, 101, null);
    }

    /**
     * The loader is destroyed last; context and view are already null by then, so no later call
     * may use them.
     */
    @Override
    public void release() {
        context = null;
        view = null;
        this.cardInfoHelper.stop();
        loaderManager.destroyLoader(LOADER_ID);
    }

    /**
     * Remembers the item so that deletions reported by the viewer can be mapped back to it. Images
     * get id -1 and are passed in list order, with pos as the index to open first.
     */
    @Override
    public void showImages(NoteItem item, int pos) {
        this.currentItem = item;
        final ArrayList<Image> imageList = new ArrayList<>();
        ArrayList<ImageItem> imageItems = item.getImageItemList();
        for (ImageItem imageItem:imageItems){
            imageList.add(new Image(-1L, imageItem.getFilePath()));
        }
        final Intent intent = new Intent(((NoteListFragment) view).getActivity(),
                ShowMediaInfoActivity.class);
        intent.putExtra("infoFlowImagePath", imageList);
        intent.putExtra("infoFlowImageIndex", pos);
        ((Fragment)view).startActivityForResult(intent, 102, null);
    }

    /**
     * Returns true only for a RESULT_OK result with request code 101 or 102, and false for
     * everything else.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                ArrayList<GroupData> groupList = (ArrayList<GroupData>) data
                        .getSerializableExtra("EXTRA_BACK_GROUPS");
                String selectedNames;
                ContentResolver resolver = context.getContentResolver();
                // All existing relations for the contact are deleted before the checked groups are
                // inserted, so the stored set ends up equal to the checked set. A null groupList
                // therefore removes every relation and leaves the group label empty.
                resolver.delete(ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                        AppUtils.newBuilderOf("contact_id=").append(contactId).toString(), null);
                StringBuilder builder = new StringBuilder();
                if (groupList != null) {
                    ContentValues values = new ContentValues();
                    for (GroupData g : groupList) {
                        if (g.isChecked()) {
                            if (builder.length() > 0) {
                                builder.append(", ");
                            }
                            builder.append(g.getName());
                            long groupId = g.getId();
                            // Groups with a negative id still appear in the label but get no
                            // relation row. Example: checked "A" (id 5) and "B" (id -1) give the
                            // label "A, B" and one insert, for group 5.
                            if (groupId > -1) {
                                values.clear();
                                values.put("group_id", groupId);
                                values.put("contact_id", contactId);
                                resolver.insert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, values);
                            }
                        }
                    }
                    resolver.notifyChange(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, null);
                    // When nothing was checked, a fallback label is shown instead of an empty row.
                    if (builder.length() == 0) {
                        builder.append(context.getString(R.string.group_name_label));
                    }
                }
                // Records a sync-state change for the contact once its relations have been
                // rewritten.
                ProviderSyncHelper.updateSyncState(context, contactId, 3, true);
                selectedNames = builder.toString();
                // Replaces any earlier group row; refreshList then re-adds it, with a label row
                // when other entries exist.
                this.groupItem = new GroupNoteItem(selectedNames.toString());
                refreshList();
                return true;
            } else if(requestCode == 102){
                 // currentItem is cleared below even when there is no data, so a stale item is
                 // never reused.
                 if (currentItem != null && data != null){
                     ArrayList<Integer> deletePositionList = data.getIntegerArrayListExtra("CreatedInfoFlowActivity.extraDeletePositionList");
                     ArrayList<ImageItem> deleteItems = new ArrayList<ImageItem>();
                     ArrayList<ImageItem> filePathItems = currentItem.getImageItemList();
                     // Positions are resolved against a copy, so currentItem's own list is not
                     // changed here; NoteUtil.deleteImages does the deletion. Positions at or past
                     // the end are ignored.
                     ArrayList<ImageItem> filePathItemList = new ArrayList<>(filePathItems);
                     for (Integer deletePositon : deletePositionList) {
                         if (deletePositon < filePathItemList.size()) {
                             ImageItem imageItem = filePathItemList.get(deletePositon);
                             deleteItems.add(imageItem);
                             filePathItemList.remove(imageItem);
                         }
                     }
                     NoteUtil.deleteImages(context, currentItem, deleteItems);
                 }
                currentItem = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Null until the first startLoading call, which is how startLoading chooses between initLoader
     * and restartLoader.
     */
    private NoteLoaderCallbacks loaderCallbacks;

    /**
     * Column indices follow the projection in onCreateLoader. The cursor is consumed to the end;
     * the loader owns it and keeps it open, so that a change of the notes loads them again.
     */
    private void bindCursor(Cursor cursor) {
        if (cursor != null) {
            NormalNoteItem noteItem;
            NoteItemBinder viewItem;
            // Each row becomes one binder in normalItems, with column indices as listed in
            // onCreateLoader.
            while (cursor.moveToNext()) {
                noteItem = new NormalNoteItem();
                int noteId = cursor.getInt(0);
                int type = cursor.getInt(1);
                long createTime = cursor.getLong(2);
                String data1 = cursor.getString(4);
                String noteType = cursor.getString(7);
                //compatible old version
                if (!(TextUtils.isEmpty(noteType) || TextUtils.equals(noteType, "Notes"))) {
                    if (TextUtils.equals(noteType, "NormalNotes")) {
                        NormalNoteItem item = new NormalNoteItem();
                        try {
                            String notes = cursor.getString(12);
                            String imageList = cursor.getString(13);
                            String audioList = cursor.getString(14);
                            String addressList = cursor.getString(15);
                            if (!TextUtils.isEmpty(notes)) {
                                // setContent runs for every element, so only the last element's
                                // Content remains. Example: [{"Content":"a"},{"Content":"b"}]
                                // leaves "b".
                                JSONArray jsonArray = new JSONArray(notes);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String content = jsonArray.getJSONObject(i).optString("Content");
                                    item.setContent(content);
                                }
                            }
                            if (!TextUtils.isEmpty(imageList)) {
                                JSONArray jsonArray = new JSONArray(imageList);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // The same ResID is joined to fileDir for the full image and
                                    // to thumbDir for the thumbnail.
                                    String filePath = jsonArray.getJSONObject(i).optString("ResID");
                                    filePath = NoteUtil.fileDir + filePath;
                                    String thumbPath = jsonArray.getJSONObject(i).optString("ResID");
                                    thumbPath = NoteUtil.thumbDir + thumbPath;
                                    int width = jsonArray.getJSONObject(i).optInt("Width");
                                    int height = jsonArray.getJSONObject(i).optInt("Height");
                                    item.addImageItem(new ImageItem(filePath, thumbPath, width, height));
                                }
                            }
                            if (!TextUtils.isEmpty(audioList)) {
                                JSONArray jsonArray = new JSONArray(audioList);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String audioPath = jsonArray.getJSONObject(i).optString("ResID");
                                    audioPath = NoteUtil.voiceDir + audioPath;
                                    int audioTime = jsonArray.getJSONObject(i).optInt("Length");
                                    item.addAudioItem(new AudioItem(audioPath, audioTime));
                                }
                            }
                            if (!TextUtils.isEmpty(addressList)) {
                                JSONArray jsonArray = new JSONArray(addressList);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    double lon = jsonArray.getJSONObject(i).optDouble("Longitude");
                                    double lat = jsonArray.getJSONObject(i).optDouble("Latitude");
                                    String address = jsonArray.getJSONObject(i).optString("Address");
                                    item.addAddressItem(new AddressItem(address, lon, lat));
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error stops the remaining lists for this row, but the note
                            // is still added with whatever was parsed before the error.
                            e.printStackTrace();
                        }
                        item.setCreateTime(createTime);
                        item.setContactId(contactId);
                        item.setNoteId(noteId);
                        viewItem = new NormalNoteItem2(context.getString(R.string.cc_cardbase_2_3_note_normal_title), item, cardInfoHelper);
                        viewItem.changeListener = itemListener;
                        normalItems.add(viewItem);
                        continue;
                    } else if (TextUtils.equals(noteType, "VisitLogs")) {
                        VisitNoteItem item = new VisitNoteItem();
                        // Visit fields come from columns 9, 10, 11, 18 and 19 here, and from
                        // column 17 for the visit date below.
                        int visitType = cursor.getInt(9);
                        String visitContent = cursor.getString(10);
                        String visitResult = cursor.getString(11);
                        long calendarId = cursor.getLong(18);
                        long visitBackTime = cursor.getLong(19);
                        try {
                            String imageList = cursor.getString(13);
                            String audioList = cursor.getString(14);
                            String addressList = cursor.getString(15);
                            if (!TextUtils.isEmpty(imageList)) {
                                JSONArray jsonArray = new JSONArray(imageList);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String filePath = jsonArray.getJSONObject(i).optString("ResID");
                                    filePath = NoteUtil.fileDir + filePath;
                                    String thumbPath = jsonArray.getJSONObject(i).optString("ResID");
                                    thumbPath = NoteUtil.thumbDir + thumbPath;
                                    int width = jsonArray.getJSONObject(i).optInt("Width");
                                    int height = jsonArray.getJSONObject(i).optInt("Height");
                                    item.addImageItem(new ImageItem(filePath, thumbPath, width, height));
                                }
                            }
                            if (!TextUtils.isEmpty(audioList)) {
                                JSONArray jsonArray = new JSONArray(audioList);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String audioPath = jsonArray.getJSONObject(i).optString("ResID");
                                    audioPath = NoteUtil.voiceDir + audioPath;
                                    int audioTime = jsonArray.getJSONObject(i).optInt("Length");
                                    item.addAudioItem(new AudioItem(audioPath, audioTime));
                                }
                            }
                            if (!TextUtils.isEmpty(addressList)) {
                                JSONArray jsonArray = new JSONArray(addressList);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    double lon = jsonArray.getJSONObject(i).optDouble("Longitude");
                                    double lat = jsonArray.getJSONObject(i).optDouble("Latitude");
                                    String address = jsonArray.getJSONObject(i).optString("Address");
                                    item.addAddressItem(new AddressItem(address, lon, lat));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        item.setCreateTime(createTime);
                        item.setVisitType(visitType);
                        item.setVisitContent(visitContent);
                        item.setVisitDate(cursor.getLong(17));
                        item.setVisitResult(visitResult);
                        item.setContactId(contactId);
                        item.setNoteId(noteId);
                        // The contact name is looked up once per visit row.
                        item.setVisitTarget(NoteUtil.getContactName(context, "" + contactId));
                        item.setCalendarId(calendarId);
                        item.setVisitBackTime(visitBackTime);
                        viewItem = new VisitNoteBinder(item, cardInfoHelper);
                        viewItem.changeListener = itemListener;
                        normalItems.add(viewItem);
                    }
                    // Visit rows and rows with an unknown note_type end here, so they never reach
                    // the old-style handling.
                    continue;
                }
                // Old-style rows keep text in data1 when type is 0, and an image path in data1
                // with its thumbnail in data2 when type is 1. Any other type yields an entry with
                // neither content nor images.
                if (type == 0) {
                    noteItem.setContent(data1);
                } else if (type == 1) {
                    String thumbPath = cursor.getString(5);
                    // A missing thumbnail path is derived from the image's file name and written
                    // back to data2, so later loads read it directly. Example: data1 "/x/p.jpg"
                    // gives thumbDir + "p.jpg".
                    if (TextUtils.isEmpty(thumbPath)) {
                        File file = new File(data1);
                        thumbPath = NoteUtil.thumbDir + file.getName();
                        ContentValues cv = AppUtils.contentValuesOf("data2", thumbPath);
                        context.getContentResolver().update(NotesContract.notesUri, cv,
                                "_id=?", new String[]{String.valueOf(noteId)});
                    }
                    noteItem.addImageItem(new ImageItem(data1, thumbPath, 0, 0));
                }
                noteItem.setCreateTime(createTime);
                noteItem.setContactId(contactId);
                noteItem.setNoteId(noteId);
                // Marks the entry as coming from the old single-field format.
                noteItem.setOldNote(true);
                NoteItemBinder ecardDataItem = new NormalNoteItem2(context
                        .getString(R.string.cc_cardbase_2_3_note_normal_title),
                        noteItem, cardInfoHelper);
                ecardDataItem.changeListener = itemListener;
                normalItems.add(ecardDataItem);
            }
        }
    }

    private class NoteLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        /**
         * Captured when the callbacks are created; restartLoader reuses the same callbacks, so
         * every query uses this id.
         */
        private long contactId;
        /**
         * Counts finished loads, and is read before it is incremented in onLoadFinished.
         */
        private int loadCount = 0;
        public NoteLoaderCallbacks(long contactId) {
            this.contactId = contactId;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // The order of this array fixes the column indices that bindCursor reads, so entries
            // must not be reordered or removed without updating bindCursor.
            String[] projection = {
                    "_id", // 0
                    "type",//type 1
                    "time",//time 2
                    "alarm_time",//alarm_time  3
                    "data1",//string 4
                    "data2",//string 5
                    "extra_data",// 6
                    "note_type",//string 7
                    "data3",// 8
                    "data4",//visit_type integer 9
                    "data5",//visit_content string 10
                    "data6",//visit_result string 11
                    "data8",//note_content string 12
                    "data9",//image_list string 13
                    "data10",//audio_list string 14
                    "data11",//address_list string 15
                    "sync_calendar",//sync_calendar 16
                    "data7",//visit_date 17
                    "calendar_event_id",//calendar_event_id 18
                    "data12",//visit_back_date 19
            };
            // The selection is assembled from the contact id, the alarm_time column and the <=0
            // bound. Rows are sorted newest first by time.
            StringBuilder selection = AppUtils.newBuilderOf("contact_id=");
            AppUtils.appendLongStrings(selection, contactId, " AND (", "alarm_time");
            selection.append("<=0)");
            return new CursorLoader(context, NotesContract.notesUri, projection, selection.toString(), null,
                    "time DESC");
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            Cursor cursor = (Cursor) o;
            // Clearing first makes each load replace the notes rather than append to them; a null
            // cursor leaves the list empty.
            normalItems.clear();
            bindCursor(cursor);
            refreshList();
            // The post-increment compares the old count. The first load sees 0 and leaves loaded
            // false; the second and later loads set it to true.
            if (loadCount++ > 0) NoteListPresenterImpl.this.loaded = true;
        }

        /**
         * Binders hold values read out of the cursor, not the cursor itself, so the list stays
         * usable after a reset.
         */
        @Override
        public void onLoaderReset(Loader loader) {

        }
    }
}
