/*
 * List adapter for picking cards to export. Each row shows a card with a radio indicator whose
 * look depends on three key lists, synced, exporting and selected, checked in that order. Rows are
 * keyed by their sync cid plus ".vcf" or by their ecard id. Synced and exporting rows cannot be
 * toggled, and each accepted toggle reports the new selection count to a SelectionCountListener.
 * The owning screen reads and changes the key lists directly through the getters. Item ids are
 * memoized only once clearItemIdCache has been called.
 */
package com.pelrofen.camcard.cloudsync.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.fragments.CursorAlphabetIndexer;
import com.pelrofen.camcard.main.fragments.IndexAdapter;
import com.pelrofen.camcard.main.views.CheckablePanel2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.AppUtils;

public class SalesForceExportAdapter extends IndexAdapter {
    /**
     * Position-to-id memo that is null until clearItemIdCache runs; while it is null, getItemId
     * does not cache.
     */
    private HashMap<Integer, Long> itemIdCache;
    /**
     * Holds only the last setSelectAll argument; toggling single rows does not change it.
     */
    private boolean selectAll = false;
    /**
     * Keys of rows the user picked, either "<syncCid>.vcf" or an ecard id; getSelectedKeys hands
     * out this live list.
     */
    private List<String> selectedKeys = new ArrayList<>();
    private List<String> syncedKeys = new ArrayList<>();
    private List<String> exportingKeys = new ArrayList<>();
    /**
     * Called on every accepted toggle without a null check, so it must be set before rows are
     * tapped.
     */
    private SelectionCountListener selectionListener;

    public interface SelectionCountListener {
        void onSelectionCountChanged(int count);
    }

    public SalesForceExportAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, Handler handler, IndexMode indexMode, SortTextProvider sectionTextSource, SelectionCountListener selectionCountListener) {
        super(context, layout, cursor, from, to, handler, indexMode, sectionTextSource);
        this.selectionListener = selectionCountListener;
    }

    public List<String> getSelectedKeys() {
        return this.selectedKeys;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int position = cursor.getPosition();
        long cardId = cursor.getLong(this.idColumn);
        int recognizeState = cursor.getInt(this.recognizeStateColumn);
        cursor.getInt(this.cloudTaskColumn);
        view.setBackgroundColor(0);
        // With a null sync cid, string concatenation yields "null.vcf".
        String vcfName = cursor.getString(this.syncCidColumn) + ".vcf";
        final String ecardId = cursor.getString(ecardIdColumn);
        int sortColumn;
        // The holder is cached on the view under the people_list_row tag, so a recycled view skips
        // the findViewById work.
        ExportViewHolder exportViewHolder = (ExportViewHolder) view.getTag(R.id.people_list_row);
        if (exportViewHolder == null) {
            exportViewHolder = new ExportViewHolder(view);
            exportViewHolder.itemView = view;
            exportViewHolder.headerText = (TextView) view.findViewById(R.id.header);
            exportViewHolder.nameText = (TextView) view.findViewById(R.id.nameText);
            exportViewHolder.tagText = (TextView) view.findViewById(R.id.tagContentTextView);
            exportViewHolder.createdTimeText = (TextView) view.findViewById(R.id.createdTimeText);
            exportViewHolder.searchTagText = (TextView) view.findViewById(R.id.searchTagTextView);
            exportViewHolder.cardImage = (ImageView) view.findViewById(R.id.cardImageView);
            exportViewHolder.avatarImage = (ImageView) view.findViewById(R.id.cardImageView_avatar);
            exportViewHolder.avatarImImage = (ImageView) view.findViewById(R.id.cardImageView_avatar_im);
            exportViewHolder.headerLayout = view.findViewById(R.id.header_layout);
            exportViewHolder.popupCallButton = (ImageView) view.findViewById(R.id.popupCallImageButton);
            ImageView imageView = exportViewHolder.popupCallButton;
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
            exportViewHolder.cardPanel = (CheckablePanel2) view.findViewById(R.id.cardlistview);
            exportViewHolder.cardPanel.setTargetViewId(R.id.ll_multiple_choice);
            view.findViewById(R.id.ll_name_panel);
            exportViewHolder.titlePanel = view.findViewById(R.id.ll_title_panel);
            exportViewHolder.companyPanel = view.findViewById(R.id.ll_company_panel);
            exportViewHolder.itemLine = view.findViewById(R.id.v_item_line);
            // Only one avatar style is used per index mode; the other is hidden.
            if (this.indexMode == IndexMode.IM) {
                exportViewHolder.avatarImage.setVisibility(View.GONE);
            } else {
                exportViewHolder.avatarImImage.setVisibility(View.GONE);
            }
            view.setTag(R.id.people_list_row, exportViewHolder);
        } else {
            // A recycled view is reset to placeholder images before fillViewHolder runs, so
            // pictures from the previous card are not left showing.
            exportViewHolder.avatarImage.setVisibility(View.GONE);
            if (this.indexMode == IndexMode.IM) {
                exportViewHolder.avatarImImage.setVisibility(View.VISIBLE);
                exportViewHolder.avatarImImage.setImageDrawable(context.getResources().getDrawable(R.drawable.noavatar));
            } else {
                exportViewHolder.avatarImImage.setVisibility(View.GONE);
                exportViewHolder.avatarImage.setImageBitmap(null);
                exportViewHolder.cardImage.setImageResource(R.drawable.default_card);
                exportViewHolder.cardImage.setVisibility(View.VISIBLE);
            }
        }
        // The divider is hidden on the last row only.
        if (cursor.getPosition() == getCount() - 1) {
            exportViewHolder.itemLine.setVisibility(View.GONE);
        } else {
            exportViewHolder.itemLine.setVisibility(View.VISIBLE);
        }
        // Synced wins over exporting, which wins over selected, so a key in several lists shows
        // its first match; either the vcf name or the ecard id may match.
        if (this.syncedKeys.contains(vcfName) || this.syncedKeys.contains(ecardId)) {
            exportViewHolder.checkImage.setBackgroundResource(R.drawable.ic_radio);
            exportViewHolder.syncStatusText.setVisibility(View.VISIBLE);
            exportViewHolder.syncStatusText.setText(context.getString(R.string.cc_base_4_7_synced_status));
        } else if (this.exportingKeys.contains(vcfName) || this.exportingKeys.contains(ecardId)) {
            exportViewHolder.checkImage.setBackgroundResource(R.drawable.ic_radio);
            exportViewHolder.syncStatusText.setVisibility(View.VISIBLE);
            exportViewHolder.syncStatusText.setText(context.getString(R.string.cc_base_4_7_syncing_status));
        } else if (this.selectedKeys.contains(vcfName) || this.selectedKeys.contains(ecardId)) {
            exportViewHolder.checkImage.setBackgroundResource(R.drawable.ic_radio_select);
            exportViewHolder.syncStatusText.setVisibility(View.GONE);
        } else {
            exportViewHolder.checkImage.setBackgroundResource(R.drawable.ic_radio_unselect);
            exportViewHolder.syncStatusText.setVisibility(View.GONE);
        }
        // Both views carry the row's item id as a tag, read through the memoizing getItemId.
        exportViewHolder.checkImage.setTag(Long.valueOf(getItemId(position)));
        exportViewHolder.nameText.setTag(Long.valueOf(getItemId(position)));
        fillViewHolder(cardId, recognizeState, exportViewHolder, cursor);
        // Pick the cursor column that drives the section headers for the current sort type
        int currentSort = this.sortType;
        // Sort 0 uses column 2 unless a pinyin name order is set. Sort 1 uses column 1, sort 2
        // uses column 4, and any other value uses 2. For example, sort 0 with last-first naming
        // reads sort_family_name_pinyin.
        if (currentSort == 0) {
            if (!Util.isDefaultNameSort(context)) {
                if (Util.isSortLastFirst(context)) {
                    sortColumn = cursor.getColumnIndex("sort_family_name_pinyin");
                } else if (Util.isSortFirstLast(context)) {
                    sortColumn = cursor.getColumnIndex("sort_given_name_pinyin");
                } else {
                    sortColumn = 2;
                }
            } else {
                sortColumn = 2;
            }
        } else if (currentSort == 2) {
            sortColumn = 4;
        } else {
            sortColumn = currentSort != 1 ? 2 : 1;
        }
        // A null section text hides the header layout; any other value is shown as this row's
        // header.
        String sectionForCursor = getSectionText(cursor, sortColumn);
        // A fresh listener is attached on every bind, so it holds this row's keys and holder
        // rather than those of the view's earlier card.
        exportViewHolder.itemView.setOnClickListener(new SalesForceClickListener(this, vcfName, ecardId, exportViewHolder));
        TextView textView = exportViewHolder.headerText;
        if (sectionForCursor != null) {
            exportViewHolder.headerLayout.setVisibility(View.VISIBLE);
            textView.setText(sectionForCursor);
            return;
        }
        exportViewHolder.headerLayout.setVisibility(View.GONE);
    }

    /**
     * Always clears the selection first. When enabled, it adds the vcf name of each row with a
     * non-empty sync cid that is not already in syncedKeys. selectionListener is not notified here.
     */
    public void setSelectAll(boolean enabled) {
        this.selectAll = enabled;
        this.selectedKeys.clear();
        if (enabled) {
            for (int i = 0; i < getCount(); i++) {
                // Select-all keys rows only by vcf name, never by ecard id, and skips only synced
                // rows. For example, with sync cids a and b and syncedKeys [b.vcf], selectedKeys
                // becomes [a.vcf].
                String syncCid = ((Cursor) getItem(i)).getString(this.syncCidColumn);
                if (!TextUtils.isEmpty(syncCid) && !this.syncedKeys.contains(syncCid + ".vcf")) {
                    this.selectedKeys.add(syncCid + ".vcf");
                }
            }
        }
    }

    public List<String> getExportingKeys() {
        return this.exportingKeys;
    }

    public boolean isSelectAll() {
        return this.selectAll;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Returns the memoized id for position i when present. Otherwise it asks the superclass and
     * stores the answer if a cache exists. Entries stay until clearItemIdCache replaces the map.
     */
    @Override
    public long getItemId(int i) {
        HashMap<Integer, Long> cache = this.itemIdCache;
        if (cache != null && cache.containsKey(Integer.valueOf(i))) {
            return this.itemIdCache.get(Integer.valueOf(i)).longValue();
        }
        Long itemId = Long.valueOf(super.getItemId(i));
        HashMap<Integer, Long> currentCache = this.itemIdCache;
        if (currentCache != null) {
            currentCache.put(Integer.valueOf(i), itemId);
        }
        return itemId.longValue();
    }

    /**
     * Delegates to the alphabet indexer, answering 0 when no indexer is set.
     */
    @Override
    public int getPositionForSection(int i) {
        CursorAlphabetIndexer alphabetIndexer = this.sectionIndexer;
        if (alphabetIndexer != null) {
            return alphabetIndexer.getPositionForSection(i);
        }
        return 0;
    }

    /**
     * A non-empty ecard id takes priority over the vcf key. An empty key shows an error toast,
     * casting mContext to Activity, and changes nothing. Synced or exporting keys are ignored
     * silently. Otherwise the key flips in selectedKeys, the radio icon is updated in place, and
     * the listener gets the new size.
     */
    void toggleSelection(String key, String ecardId, ExportViewHolder exportViewHolder) {
        if (!TextUtils.isEmpty(ecardId)) {
            key = ecardId;
        }
        if (TextUtils.isEmpty(key)) {
            Context context = this.mContext;
            AppUtils.showToastWithContext((android.app.Activity) context, R.string.c_text_qr_login_error_other, context, 0);
        } else if (!this.syncedKeys.contains(key) && !this.exportingKeys.contains(key)) {
            if (this.selectedKeys.contains(key)) {
                exportViewHolder.checkImage.setBackgroundResource(R.drawable.ic_radio_unselect);
                this.selectedKeys.remove(key);
            } else {
                exportViewHolder.checkImage.setBackgroundResource(R.drawable.ic_radio_select);
                this.selectedKeys.add(key);
            }
            this.selectionListener.onSelectionCountChanged(this.selectedKeys.size());
        }
    }

    public List<String> getSyncedKeys() {
        return this.syncedKeys;
    }

    /**
     * Empties the old map and installs a fresh one; the first call is what turns caching on in
     * getItemId.
     */
    public void clearItemIdCache() {
        HashMap<Integer, Long> hashMap = this.itemIdCache;
        if (hashMap != null) {
            hashMap.clear();
        }
        this.itemIdCache = new HashMap<>();
    }

    /**
     * Adds the export radio image and sync status label to the base holder; bindView fills the
     * inherited fields itself after construction.
     */
    public static class ExportViewHolder extends IndexAdapter.ViewHolder {
        public ImageView checkImage;
        public TextView syncStatusText;

        public ExportViewHolder(View view) {
            this.checkImage = (ImageView) view.findViewById(R.id.export_check);
            this.syncStatusText = (TextView) view.findViewById(R.id.sales_force_sync_status);
        }
    }
}
