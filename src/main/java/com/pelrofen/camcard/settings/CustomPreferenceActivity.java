/*
 * Preference screen that keeps the header list loaded from resources and shows it through its own
 * adapter, which renders each header's icon, title and optional summary. onCreate reads mHeaders
 * only after super.onCreate, so headers must be loaded by then. If none were loaded, the base
 * class's list adapter stays.
 */
package com.pelrofen.camcard.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;

import java.util.List;

public class CustomPreferenceActivity extends BasePreferenceActivity {

    List<Header> mHeaders;

    @Override
    public void loadHeadersFromResource(int resId, List<Header> target) {
        super.loadHeadersFromResource(resId, target);
        // Keeps the very list the base class fills, so HeaderAdapter shows that same list.
        mHeaders = target;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.enableHomeAsUp(this);
        // A null or empty header list leaves the existing adapter in place.
        if (mHeaders != null && mHeaders.size() > 0) {
            setListAdapter(new HeaderAdapter(this, mHeaders));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHeaderClick(Header header, int position) {
        super.onHeaderClick(header, position);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home finishes the screen and still goes on to the base handling.
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates preference_header_item rows and keeps their views in a HeaderViewHolder stored as
     * the row tag.
     */
    private static class HeaderAdapter extends ArrayAdapter<Header> {
        private static class HeaderViewHolder {
            ImageView mIcon;
            TextView mTitle;
            TextView mSummary;
            ImageView mNewImage;
        }

        private LayoutInflater mInflater;

        public HeaderAdapter(Context context, List<Header> objects) {
            super(context, 0, objects);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            View view;

            if (convertView == null) {
                view = mInflater.inflate(R.layout.preference_header_item,
                        parent, false);
                holder = new HeaderViewHolder();
                holder.mIcon = (ImageView) view.findViewById(R.id.icon);
                holder.mTitle = (TextView) view.findViewById(android.R.id.title);
                holder.mSummary = (TextView) view
                        .findViewById(android.R.id.summary);
                holder.mNewImage = (ImageView) view
                        .findViewById(R.id.app_update_newImage);
                view.setTag(holder);
            } else {
                view = convertView;
                // A recycled row is cast to a HeaderViewHolder tag, which holds because every row
                // this adapter inflates is tagged.
                holder = (HeaderViewHolder) view.getTag();
            }

            Header header = getItem(position);
            holder.mIcon.setImageResource(header.iconRes);
            holder.mTitle.setText(header.getTitle(getContext().getResources()));
            CharSequence summary = header.getSummary(getContext()
                    .getResources());
            // A null or empty summary hides the view with GONE, so it takes no space.
            if (!TextUtils.isEmpty(summary)) {
                holder.mSummary.setVisibility(View.VISIBLE);
                holder.mSummary.setText(summary);
            } else {
                holder.mSummary.setVisibility(View.GONE);
            }
            // The app_update_newImage view is hidden on every row.
            holder.mNewImage.setVisibility(View.GONE);
            return view;
        }
    }

    public Activity getHostActivity() {
        return this;
    }

}
