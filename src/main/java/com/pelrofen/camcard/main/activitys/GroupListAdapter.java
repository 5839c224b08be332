/*
 * Turns group items into list rows of two kinds, chosen by each item's type. Type 0 rows show the
 * name with the item's count in parentheses and a divider that depends on the next row; other
 * types are headers that show only the title. When highlighting is on and a search text is set,
 * the first literal match in a row's text is colored. Rows are recycled through a view holder kept
 * in each row's tag.
 */
package com.pelrofen.camcard.main.activitys;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupListAdapter extends ArrayAdapter<GroupItem> {
    private boolean highlightMatches = false;
    /**
     * Field initializers run after the ArrayAdapter constructor, so getContext already returns the
     * context here.
     */
    private LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService("layout_inflater"));
    /**
     * A null or empty value turns the highlight off for every row.
     */
    private String searchText;

    static class GroupViewHolder {
        View bottomLine;
        TextView nameView;
        TextView titleView;
        View titlecontainer;

        GroupViewHolder() {
        }
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public GroupListAdapter(Context context, List<GroupItem> contactGroupItems) {
        super(context, R.layout.contacts_group_item, contactGroupItems);
    }

    public GroupListAdapter(Context context, List<GroupItem> contactGroupItems, boolean highlightMatches) {
        this(context, contactGroupItems);
        this.highlightMatches = highlightMatches;
    }

    @Override
    public long getItemId(int position) {
        // Returns the group's id rather than the position, so item click listeners receive the
        // group id.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        GroupItem contactGroupItem = getItem(position);
        int type = contactGroupItem.getType();
        // A recycled row keeps the visibilities of whatever it showed before, so each branch below
        // sets every view's visibility again.
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = this.inflater.inflate(R.layout.contacts_group_item, parent, false);
            holder.nameView = (TextView) convertView.findViewById(android.R.id.text1);
            holder.bottomLine = convertView.findViewById(R.id.view_bottom_line);
            holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
            holder.titlecontainer = convertView.findViewById(R.id.title_container);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        String title = contactGroupItem.getName();
        if (type == 0) {
            holder.titlecontainer.setVisibility(View.GONE);
            // For the sequence group, group, header, the first row gets a divider and the second
            // does not; the last row never gets one.
            if (position == getCount() - 1) {
                holder.bottomLine.setVisibility(View.GONE);
            } else if (getItem(position + 1) == null || getItem(position + 1).getType() == 0) {
                holder.bottomLine.setVisibility(View.VISIBLE);
            } else {
                holder.bottomLine.setVisibility(View.GONE);
            }
            // A name of MyCards, ignoring spaces at either end, is replaced by the localized
            // label.
            if (!TextUtils.isEmpty(title) && "MyCards".equals(title.trim())) {
                title = getContext().getResources().getString(R.string.label_mycard);
            }
            // The highlight is searched for in this whole string, so a query can also match the
            // count.
            String nameWithCount = AppUtils.newBuilderPair(title, "(").append(contactGroupItem.getCount()).append(")").toString();
            holder.nameView.setVisibility(View.VISIBLE);
            if (this.highlightMatches) {
                if (TextUtils.isEmpty(this.searchText)) {
                    holder.nameView.setText(nameWithCount);
                } else {
                    SpannableString highlighted = new SpannableString(nameWithCount);
                    // 16 = Pattern.LITERAL, so the search text is matched as plain text
                    Matcher matcher = Pattern.compile(this.searchText, 16).matcher(nameWithCount);
                    // Only the first match is colored.
                    if (matcher.find()) {
                        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text added at either edge of the
                        // span does not take the color.
                        highlighted.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_1da9ff)), matcher.start(), matcher.end(), 33);
                    }
                    holder.nameView.setText(highlighted);
                }
            } else {
                holder.nameView.setText(nameWithCount);
            }
        } else {
            holder.titlecontainer.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(title);
        }
        return convertView;
    }
}
