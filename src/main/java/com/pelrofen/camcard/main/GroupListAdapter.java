/*
 * Lists contact groups as rows showing the name and card count with a checkbox, and reuses
 * inflated rows through a ViewHolder kept in each view's tag. When built with highlightMatches, it
 * colours the first literal occurrence of the text from setFilterText in each row.
 */
package com.pelrofen.camcard.main;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.entity.GroupData;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupListAdapter extends ArrayAdapter<GroupData> {

	static class ViewHolder {
		TextView	nameView;
		View		bottomLine;
		CheckBox	checkBox;
	}

	private LayoutInflater	inflater;
	private boolean			highlightMatches	= false;
	private String			filterText;

	public GroupListAdapter(Context context, List<GroupData> list, boolean highlightMatches) {
		super(context, R.layout.contacts_group_item, list);
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.highlightMatches = highlightMatches;
	}

	/**
	 * The text is only stored here; each row shows it the next time getView runs for that row.
	 */
	public void setFilterText(String filterText) {
		this.filterText = filterText;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the group ids, not list positions.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		GroupData item = getItem(position);
		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.choose_search_group_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) view.findViewById(android.R.id.text1);
			viewHolder.bottomLine = view.findViewById(R.id.view_bottom_line);
			viewHolder.checkBox = (CheckBox) view.findViewById(R.id.ck_select_group_item);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		String name = item.getName();
		// The last row hides its divider; recycled rows have to reset the visibility either way.
		if (position == getCount() - 1) {
			viewHolder.bottomLine.setVisibility(View.GONE);
		} else {
			viewHolder.bottomLine.setVisibility(View.VISIBLE);
		}
		// The stored group named MyCards, ignoring surrounding spaces, shows the localized label
		// instead.
		if (!TextUtils.isEmpty(name) && "MyCards".equals(name.trim())) {
			name = getContext().getResources().getString(R.string.label_mycard);
		}
		// Example: the name Work with 3 cards gives Work(3).
		String text = new StringBuilder().append(name).append("(").append(item.getCount()).append(")").toString();
		viewHolder.nameView.setVisibility(View.VISIBLE);
		if (highlightMatches) {
			if (!TextUtils.isEmpty(filterText)) {
				TextView text1 = viewHolder.nameView;
				String pattern = filterText;

				SpannableString sp = new SpannableString(text);
				// LITERAL makes regex characters in the filter match as plain text. The match is
				// case-sensitive, and only the first hit is coloured. Example: the filter ork on
				// Work(3) colours characters 1 to 4.
				Pattern p = Pattern.compile(pattern, Pattern.LITERAL);
				Matcher m = p.matcher(text);

				if (m.find()) {
					sp.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_1da9ff)), m.start(), m.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				text1.setText(sp);
			} else {
				viewHolder.nameView.setText(text);
			}
		} else {
			viewHolder.nameView.setText(text);
		}
		viewHolder.checkBox.setChecked(item.isChecked());
		return view;
	}

}
