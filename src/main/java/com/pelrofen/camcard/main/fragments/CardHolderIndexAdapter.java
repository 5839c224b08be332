/*
 * Binds card holder rows from a cursor and memoizes row ids by position. bindView builds a
 * ViewHolder, or reuses the one stored in the row's tag, and resets the avatar and card images for
 * the current index mode. It then fills the row through the base adapter's helpers and picks the
 * column that decides section headers from the sort type. Finally it shows either a header or a
 * divider line. getItemId answers from the cache only after clearItemIdCache has created it;
 * before that, every lookup goes to the base adapter.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.views.CheckablePanel2;

import java.util.HashMap;

/**
 * card holder list adapter that caches row ids by position and reports the fast-scroll sections
 */
public class CardHolderIndexAdapter extends IndexAdapter {

	/**
	 * This stays null until clearItemIdCache is first called, and while it is null no ids are
	 * cached.
	 */
	private HashMap<Integer, Long> itemIdCache;

	public CardHolderIndexAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, Handler handler, IndexMode indexMode, SortTextProvider sectionTextSource) {
		super(context, layout, c, from, to, handler, indexMode, sectionTextSource);
	}

	/**
	 * The call both enables caching and drops old entries. Without it, ids cached for a previous
	 * cursor would be returned for the same positions.
	 */
	public void clearItemIdCache(){
        if (itemIdCache != null) {
            itemIdCache.clear();
        }
        itemIdCache = new HashMap<Integer, Long>();
    }

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
        int cursorPosition = cursor.getPosition();
        long contactId = cursor.getLong(idColumn);
        int state = cursor.getInt(recognizeStateColumn);
        int cloudTaskSyncState = cursor.getInt(cloudTaskColumn);
        // A recycled row may keep a previous color, so the background is reset on every bind.
        view.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
        // A null tag here marks a freshly inflated row; a recycled row already carries its holder.
        Object holderObject = view.getTag(R.id.people_list_row);
        ViewHolder holder;
        if (holderObject == null) {
            holder = new ViewHolder();
            holder.itemView = view;
            holder.headerText = (TextView) view.findViewById(R.id.header);
            holder.nameText = (TextView) view.findViewById(R.id.nameText);
            holder.tagText = (TextView) view
                    .findViewById(R.id.tagContentTextView);
            holder.createdTimeText = (TextView) view.findViewById(R.id.createdTimeText);
            holder.searchTagText = (TextView) view.findViewById(R.id.searchTagTextView);
            holder.cardImage = (ImageView) view.findViewById(R.id.cardImageView);
            holder.avatarImage = (ImageView) view.findViewById(R.id.cardImageView_avatar);
            holder.avatarImImage = (ImageView) view.findViewById(R.id.cardImageView_avatar_im);
            holder.headerLayout = view.findViewById(R.id.header_layout);
            holder.popupCallButton = (ImageView) view.findViewById(R.id.popupCallImageButton);
            // The call button is optional in the layout and is hidden once, when the holder is
            // built.
            if (holder.popupCallButton != null) {
                holder.popupCallButton.setVisibility(View.GONE);
            }
            holder.cardPanel = (CheckablePanel2) view.findViewById(R.id.cardlistview);
            holder.cardPanel.setTargetViewId(R.id.ll_multiple_choice);
            view.findViewById(R.id.ll_name_panel);
            holder.titlePanel = view.findViewById(R.id.ll_title_panel);
            holder.companyPanel = view.findViewById(R.id.ll_company_panel);
            holder.itemLine = view.findViewById(R.id.v_item_line);

            // A new row shows only one of the two avatar views, chosen by the index mode.
            if(indexMode == IndexMode.IM) {
                holder.avatarImage.setVisibility(View.GONE);
            } else {
                holder.avatarImImage.setVisibility(View.GONE);
            }
            view.setTag(R.id.people_list_row, holder);
        } else {
            holder = (ViewHolder) holderObject;
            // Recycled rows are reset to defaults before filling so the previous contact's images
            // do not linger.
            holder.avatarImage.setVisibility(View.GONE);
            if(indexMode == IndexMode.IM) {
                holder.avatarImImage.setVisibility(View.VISIBLE);
                holder.avatarImImage.setImageDrawable(context.getResources().getDrawable(R.drawable.noavatar));
            } else {
                holder.avatarImImage.setVisibility(View.GONE);
                holder.avatarImage.setImageBitmap(null);
                holder.cardImage.setImageResource(R.drawable.default_card);
                holder.cardImage.setVisibility(View.VISIBLE);
            }
        }

        // Outside choice mode, a checkable row is forced unchecked, which clears any check left
        // from reuse.
        if (!choiceMode) {
            if (view instanceof Checkable) {
                ((Checkable) view).setChecked(false);
            }
        }
        // The row id is taken through the cached getItemId.
        holder.nameText.setTag(getItemId(cursorPosition));
        fillViewHolder(contactId, state, holder, cursor);
        setNameDrawable(contactId, state, cloudTaskSyncState, holder);
        // column whose value decides the section header
        int sortTypeColumnIndex;

        if (sortType == 0) {
            if (!Util.isDefaultNameSort(context)) {
                if (Util.isSortLastFirst(context)) {
                    sortTypeColumnIndex = cursor.getColumnIndex("sort_family_name_pinyin");
                } else if (Util.isSortFirstLast(context)) {
                    sortTypeColumnIndex = cursor.getColumnIndex("sort_given_name_pinyin");
                } else {
                    sortTypeColumnIndex = 2;
                }
            } else {
                sortTypeColumnIndex = 2;
            }
        }
        else if(sortType == 2){
            sortTypeColumnIndex = 4;
        }
        else {
            if (sortType != 1) {
                sortTypeColumnIndex = 2;
            } else {
                sortTypeColumnIndex = 1;
            }
        }
        String header = getSectionText(cursor, sortTypeColumnIndex);
        TextView headerView = holder.headerText;

        // A non-null header means this row starts a section, so the header shows and the divider
        // hides; otherwise the divider shows.
        if (header != null) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            headerView.setText(header);
            holder.itemLine.setVisibility(View.GONE);
        } else {
            holder.headerLayout.setVisibility(View.GONE);
            holder.itemLine.setVisibility(View.VISIBLE);
        }
        // The checked and unchecked backgrounds are set on every bind so reused panels draw their
        // check state the same way.
        holder.cardPanel.setBackgroundResource(R.drawable.white_item_background);
        holder.cardPanel.setCheckedResId(R.color.color_1da9ff_10);
        holder.cardPanel.setUncheckedResId(R.drawable.white_item_background);
	}

	@Override
	public long getItemId(int position) {
	    // The first call for a position goes to the base adapter and stores the result. Later
	    // calls for that position return the stored id without touching the cursor.
	    if(itemIdCache != null && itemIdCache.containsKey(position)){
	        return itemIdCache.get(position);
	    }else{
	        Long itemId = super.getItemId(position);
	        if(itemIdCache != null){
	            itemIdCache.put(position, itemId);
	        }
	        return itemId;
	    }
	}

    /**
     * The fast-scroll index: the letters of the loaded cards (the search's indexSections), as the
     * index adapter builds them for the name and company sorts.
     */
    @Override
    public Object[] getSections() {
        return super.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return super.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return super.getSectionForPosition(position);
    }
}
