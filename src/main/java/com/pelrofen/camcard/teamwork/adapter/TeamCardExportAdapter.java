/*
 * Lists contacts from a cursor through IndexAdapter and lets the user pick rows. Each row is keyed
 * by its sync cid plus ".vcf", and three lists decide its checkbox: synced and syncing keys are
 * locked with a status label, selected keys show a ticked box. Taps go through
 * TeamCardSelectListener to toggleSelection, which edits selectedFiles and reports the new count
 * to the ResultCodeCallback, while setAllSelected rebuilds the selection in bulk. Section headers
 * come from sectionForCursor with a column picked by the sort type, and row ids are cached per
 * position once clearItemIdCache has been called.
 */
package com.pelrofen.camcard.teamwork.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.fragments.IndexAdapter;
import com.pelrofen.camcard.main.views.CheckablePanel2;
import com.pelrofen.camcard.teamwork.callback.ResultCodeCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeamCardExportAdapter extends IndexAdapter {
    private ResultCodeCallback selectionListener;
    private boolean allSelected = false;
    /**
     * Keys chosen by the user; toggleSelection and setAllSelected only add keys absent from
     * syncedFiles and syncingFiles.
     */
    private List<String> selectedFiles = new ArrayList<>();
    private List<String> syncedFiles = new ArrayList<>();
    private List<String> syncingFiles = new ArrayList<>();
    /**
     * Position-to-id cache; it stays null, and so is skipped, until clearItemIdCache creates it.
     */
    private HashMap<Integer, Long> itemIdCache;

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        final int cursorPos = cursor.getPosition();
        long rowId = cursor.getLong(mIdColumn);
        final int recognizeState = cursor.getInt(mRecognizeStateColumn);
        ExportViewHolder viewHolder;
        v.setBackgroundColor(0);
        // The key is cid + ".vcf", e.g. cid "a1" gives "a1.vcf"; an empty or null cid gives an
        // empty key, which toggleSelection rejects with a toast.
        final String key = TextUtils.isEmpty(cursor.getString(mSyncCidColumn)) ? "" : cursor.getString(mSyncCidColumn) + ".vcf";

        // The holder is cached in the row view's tag; on reuse only the image views are reset, by
        // mIndexMode: IM shows noavatar in avatarImImage, other modes clear the avatar and show
        // default_card.
        Object objTag = v.getTag(R.id.people_list_row);
        if (objTag != null) {
            viewHolder = (ExportViewHolder) objTag;
            viewHolder.avatarImage.setVisibility(View.GONE);
            if (mIndexMode == IndexMode.IM) {
                viewHolder.avatarImImage.setVisibility(View.VISIBLE);
                viewHolder.avatarImImage.setImageDrawable(context.getResources().getDrawable(R.drawable.noavatar));
            } else {
                viewHolder.avatarImImage.setVisibility(View.GONE);

                viewHolder.avatarImage.setImageBitmap(null);
                viewHolder.cardImage.setImageResource(R.drawable.default_card);
                viewHolder.cardImage.setVisibility(View.VISIBLE);
            }
        } else {
            // First bind of this view: every child is looked up once and the holder is stored in
            // the tag.
            viewHolder = new ExportViewHolder(v);
            viewHolder.rootView = v;
            viewHolder.companyTitleSep = (TextView) v.findViewById(R.id.header);
            viewHolder.nameText = (TextView) v.findViewById(R.id.nameText);
            viewHolder.tagContentTextView = (TextView) v.findViewById(R.id.tagContentTextView);
            viewHolder.createdtimeText = (TextView) v.findViewById(R.id.createdTimeText);
            viewHolder.searchTagTextView = (TextView) v.findViewById(R.id.searchTagTextView);
            viewHolder.cardImage = v.findViewById(R.id.cardImageView);
            viewHolder.avatarImage = v.findViewById(R.id.cardImageView_avatar);
            viewHolder.avatarImImage = v.findViewById(R.id.cardImageView_avatar_im);
            viewHolder.mHeaderLayout = v.findViewById(R.id.header_layout);
            viewHolder.popupCallButton = (ImageView) v.findViewById(R.id.popupCallImageButton);
            if (null != viewHolder.popupCallButton) {
                viewHolder.popupCallButton.setVisibility(View.GONE);
            }
            viewHolder.cardPanel = (CheckablePanel2) v.findViewById(R.id.cardlistview);
            viewHolder.cardPanel.setDetailViewId(R.id.ll_multiple_choice);
            View namePanel = v.findViewById(R.id.ll_name_panel);
            viewHolder.titlePanel = v.findViewById(R.id.ll_title_panel);
            viewHolder.companyPanel = v.findViewById(R.id.ll_company_panel);
            viewHolder.itemLine = v.findViewById(R.id.v_item_line);

            if (mIndexMode == IndexMode.IM) {
                viewHolder.avatarImage.setVisibility(View.GONE);
            } else {
                viewHolder.avatarImImage.setVisibility(View.GONE);
            }
            v.setTag(R.id.people_list_row, viewHolder);
        }

        // The divider is hidden on the last row only.
        if (cursor.getPosition() == (getCount() - 1)) {
            viewHolder.itemLine.setVisibility(View.GONE);
        } else {
            viewHolder.itemLine.setVisibility(View.VISIBLE);
        }

        // The branch order sets precedence: synced beats syncing, which beats selected, so a key
        // found in several lists shows the first matching state.
        if (syncedFiles.contains(key)) {
            viewHolder.checkBox.setBackgroundResource(R.drawable.ic_radio);
            viewHolder.syncStatusText.setVisibility(View.VISIBLE);
            viewHolder.syncStatusText.setText(context.getString(R.string.cc_base_4_7_synced_status));
        } else if (syncingFiles.contains(key)) {
            viewHolder.checkBox.setBackgroundResource(R.drawable.ic_radio);
            viewHolder.syncStatusText.setVisibility(View.VISIBLE);
            viewHolder.syncStatusText.setText(context.getString(R.string.cc_base_4_7_syncing_status));
        } else if (selectedFiles.contains(key)) {
            viewHolder.checkBox.setBackgroundResource(R.drawable.ic_radio_select);
            viewHolder.syncStatusText.setVisibility(View.GONE);
        } else {
            viewHolder.checkBox.setBackgroundResource(R.drawable.ic_radio_unselect);
            viewHolder.syncStatusText.setVisibility(View.GONE);
        }

        // Both views are tagged with the row id from getItemId, which may come from itemIdCache.
        viewHolder.checkBox.setTag(getItemId(cursorPos));
        viewHolder.nameText.setTag(getItemId(cursorPos));

        fillData(rowId, recognizeState, viewHolder, cursor);

        // sortBy is the column index handed to sectionForCursor: sort type 0 keeps 2 unless the
        // settings pick the family or given name pinyin column, type 1 uses 1, type 2 uses 4, and
        // other types keep 2.
        int sort = mPeopleSortType;
        // column used to build the section header
        int sortBy = 2;
        if (sort == 0) {
            if (!Util.useDefaultSortColumn(context)) {
                if (Util.isSortByFamilyName(context)) {
                    sortBy = cursor.getColumnIndex("sort_family_name_pinyin");
                } else if (Util.isSortByGivenName(context)) {
                    sortBy = cursor.getColumnIndex("sort_given_name_pinyin");
                }
            }
        } else if (sort == 1) {
            sortBy = 1;
        } else if (sort == 2) {
            sortBy = 4;
        }

        String separator = sectionForCursor(cursor, sortBy);
        // A new listener per bind ties the tap to the key and holder this view shows now.
        viewHolder.rootView.setOnClickListener(new TeamCardSelectListener(this, key, viewHolder));
        TextView header = viewHolder.companyTitleSep;
        if (separator != null) {
            viewHolder.mHeaderLayout.setVisibility(View.VISIBLE);
            header.setText(separator);
        } else {
            viewHolder.mHeaderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the live list; keys added to it lock those rows at the next bind and in
     * toggleSelection.
     */
    public List<String> getSyncedFiles() {
        return syncedFiles;
    }

    /**
     * Returns the live list; like synced keys, these rows get a status label and cannot be
     * toggled.
     */
    public List<String> getSyncingFiles() {
        return syncingFiles;
    }

    /**
     * Returns the live list of chosen keys, each of the form cid + ".vcf".
     */
    public List<String> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Toggles one key, redraws only the given holder's checkbox and reports the new selection
     * size. An empty key shows an error toast; synced or syncing keys are ignored with no
     * callback. Example: with two keys selected, tapping a third free row calls onResultCode(3).
     */
    void toggleSelection(String key, ExportViewHolder holder) {
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(mContext, mContext.getString(R.string.c_text_qr_login_error_other), Toast.LENGTH_SHORT).show();
        } else if (!syncedFiles.contains(key) && !syncingFiles.contains(key)) {
            if (selectedFiles.contains(key)) {
                holder.checkBox.setBackgroundResource(R.drawable.ic_radio_unselect);
                selectedFiles.remove(key);
            } else {
                holder.checkBox.setBackgroundResource(R.drawable.ic_radio_select);
                selectedFiles.add(key);
            }
            // selectionListener is only set in the constructor and must be non-null by the time a
            // row is tapped.
            selectionListener.onResultCode(selectedFiles.size());
        }
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Rebuilds the selection from scratch. With true, every row with a non-empty cid that is not
     * synced or syncing is selected. selectionListener is not told, and rows are not redrawn.
     */
    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
        selectedFiles.clear();
        if (this.allSelected) {
            for (int i = 0; i < getCount(); i++) {
                Cursor cursor = (Cursor) getItem(i);
                String key = cursor.getString(mSyncCidColumn);
                // Builds keys the same way as bindView, so cid "a1" is checked and stored as
                // "a1.vcf" and matches what rows look up.
                if (!TextUtils.isEmpty(key) && !syncedFiles.contains(key + ".vcf") && !syncingFiles.contains(key + ".vcf")) {
                    selectedFiles.add(key + ".vcf");
                }
            }
        }
    }

    public TeamCardExportAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                                 Handler handler, IndexMode indexMode, SectionTextSource mode, ResultCodeCallback selectionListener) {
        super(context, layout, c, from, to, handler, indexMode, mode);
        this.selectionListener = selectionListener;
    }

    @Override
    public int getCount() {
        // Defers to IndexAdapter; bindView uses it for the last-row check and setAllSelected for
        // its loop bound.
        return super.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Ids are served by position, so after the cursor changes clearItemIdCache must run or old
        // ids come back for the new rows.
        if ((itemIdCache != null) && itemIdCache.containsKey(position)) {
            return itemIdCache.get(position).longValue();
        }
        Long id = super.getItemId(position);
        if (itemIdCache != null) {
            itemIdCache.put(position, id);
        }
        return id;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Without a section indexer every section maps to position 0.
        if (this.mSectionIndexer != null) {
            return this.mSectionIndexer.getPositionForSection(sectionIndex);
        }
        return 0;
    }

    /**
     * Also the only place the cache is created, so the first call turns caching on.
     */
    public void clearItemIdCache() {
        if (null != itemIdCache) {
            itemIdCache.clear();
        }
        itemIdCache = new HashMap<>();
    }

    /**
     * Extends IndexAdapter's holder with the export checkbox and sync status label; its other
     * fields are filled on first bind in bindView.
     */
    public static class ExportViewHolder extends ViewHolder {
        public ImageView checkBox;
        public TextView syncStatusText;

        public ExportViewHolder(View view) {
            checkBox = (ImageView) view.findViewById(R.id.export_check);
            syncStatusText = (TextView) view.findViewById(R.id.sales_force_sync_status);
        }
    }
}
