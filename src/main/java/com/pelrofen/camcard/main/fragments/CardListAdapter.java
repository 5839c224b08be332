/*
 * List adapter that binds one card row per cursor row, reusing a ViewHolder stored on each row
 * view, with an optional position-to-id cache. bindView resets a recycled row's images and check
 * state, then lets the base adapter's fillViewHolder and setNameDrawable fill the row. Last, it
 * picks the cursor column that drives the section header from sortType and the user's name-sort
 * setting. Section indexing is passed straight to IndexAdapter.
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

public class CardListAdapter extends IndexAdapter {

	/**
	 * Null until clearIdCache is first called; while it is null, getItemId computes ids without
	 * storing them.
	 */
	private HashMap<Integer, Long> positionIdCache;

	public CardListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, Handler m, IndexAdapter.IndexMode indexMode, IndexAdapter.SortTextProvider provider) {
		super(context, layout, c, from, to, m, indexMode, provider);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int position = cursor.getPosition();
		long contactId = cursor.getLong(idColumn);
		int state = cursor.getInt(recognizeStateColumn);
		int display = cursor.getInt(cloudTaskColumn);

		view.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));

		ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.people_list_row);
		// First bind of this row view: look up the children once and keep them under the
		// people_list_row tag, then hide whichever avatar view the index mode does not use.
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			view.setTag(R.id.people_list_row, viewHolder);
			viewHolder.itemView = view;

			viewHolder.headerText = (TextView) view.findViewById(R.id.header);

			viewHolder.nameText = (TextView) view.findViewById(R.id.nameText);
			viewHolder.tagText = (TextView) view.findViewById(R.id.tagContentTextView);
			viewHolder.createdTimeText = (TextView) view.findViewById(R.id.createdTimeText);
			viewHolder.searchTagText = (TextView) view.findViewById(R.id.searchTagTextView);
			viewHolder.cardImage = (ImageView) view.findViewById(R.id.cardImageView);

			viewHolder.avatarImage = (ImageView) view.findViewById(R.id.cardImageView_avatar);
			viewHolder.avatarImImage = (ImageView) view.findViewById(R.id.cardImageView_avatar_im);
			viewHolder.headerLayout = view.findViewById(R.id.header_layout);

			viewHolder.popupCallButton = (ImageView) view.findViewById(R.id.popupCallImageButton);
			if (viewHolder.popupCallButton != null) {
				viewHolder.popupCallButton.setVisibility(View.GONE);
			}
			viewHolder.cardPanel = (CheckablePanel2) view.findViewById(R.id.cardlistview);
			viewHolder.cardPanel.setTargetViewId(R.id.ll_multiple_choice);

			view.findViewById(R.id.ll_name_panel);
			viewHolder.titlePanel = view.findViewById(R.id.ll_title_panel);
			viewHolder.companyPanel = view.findViewById(R.id.ll_company_panel);
			viewHolder.itemLine = view.findViewById(R.id.v_item_line);
			if (indexMode == IndexMode.IM) {
				viewHolder.avatarImage.setVisibility(View.GONE);
			} else {
				viewHolder.avatarImImage.setVisibility(View.GONE);
			}
		} else {
			// Recycled row: clear the images left by the previous card before fillViewHolder sets
			// new ones. IM mode shows the noavatar placeholder; other modes show the default card
			// image.
			viewHolder.avatarImage.setVisibility(View.GONE);

			if (indexMode == IndexMode.IM) {
				viewHolder.avatarImImage.setVisibility(View.VISIBLE);

				viewHolder.avatarImImage.setImageDrawable(context.getResources().getDrawable(R.drawable.noavatar));
			} else {
				viewHolder.avatarImImage.setVisibility(View.GONE);

				viewHolder.avatarImage.setImageBitmap(null);
				viewHolder.cardImage.setImageResource(R.drawable.default_card);
				viewHolder.cardImage.setVisibility(View.VISIBLE);
			}
		}

		// Outside choice mode, a recycled row must not keep an earlier check mark.
		if (!choiceMode && view instanceof Checkable) {
			((Checkable) view).setChecked(false);
		}

		// The row id comes through getItemId, so the id cache is used when it is enabled.
		viewHolder.nameText.setTag(Long.valueOf(getItemId(position)));

		fillViewHolder(contactId, state, viewHolder, cursor);
		setNameDrawable(contactId, state, display, viewHolder);

		// column the section header text is taken from
		int sortColumn = 1;
		// sortType 1 keeps column 1 and sortType 2 uses column 4. sortType 0 uses a pinyin column
		// chosen by the last-first or first-last setting, and column 2 otherwise; any other
		// sortType also uses column 2. For example, sortType 0 with last-first sorting reads
		// sort_family_name_pinyin.
		if (sortType == 0) {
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
		} else if (sortType == 2) {
			sortColumn = 4;
		} else if (sortType != 1) {
			sortColumn = 2;
		}
				
		String timesetstr = getSectionText(cursor, sortColumn);
		TextView header = viewHolder.headerText;
		// Non-null section text shows the header and hides the divider line; null does the
		// reverse.
		if (timesetstr != null) {
			viewHolder.headerLayout.setVisibility(View.VISIBLE);
			header.setText(timesetstr);
			viewHolder.itemLine.setVisibility(View.GONE);
		} else {
			viewHolder.headerLayout.setVisibility(View.GONE);
			viewHolder.itemLine.setVisibility(View.VISIBLE);
		}

		// These resources are set on every bind, so a reused panel never keeps another row's
		// background.
		viewHolder.cardPanel.setBackgroundResource(R.drawable.white_item_background);
		viewHolder.cardPanel.setCheckedResId(R.color.color_1da9ff_10);
		viewHolder.cardPanel.setUncheckedResId(R.drawable.white_item_background);
	}
	
	/**
	 * Drops any cached ids and turns caching on by installing an empty map. Because entries are
	 * keyed by position, call it whenever the cursor's rows change.
	 */
	public void clearIdCache() {
	    if (positionIdCache != null) {
	        positionIdCache.clear();
	    }
	    positionIdCache = new HashMap<Integer, Long>();
	}
	
	@Override
	public long getItemId(int position) {
	    long id;
	    // A hit returns the stored id; a miss asks the base adapter and stores the answer only
	    // when caching is on.
	    if (positionIdCache!= null && positionIdCache.containsKey(position))
	        id = positionIdCache.get(position).longValue();
	    else {
	        id = super.getItemId(position);
	        
	        if (positionIdCache != null)
	            positionIdCache.put(position, Long.valueOf(id));
	    }
	    return id;
	}
	
	/**
	 * The fast-scroll index: the letters of the loaded cards (the fragment's pendingTitle), as the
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
