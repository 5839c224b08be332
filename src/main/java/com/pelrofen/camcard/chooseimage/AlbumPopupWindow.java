/*
 * Shows a popup list of photo albums and reports which album the user taps. Each row has a cover,
 * a name and an image count. The constructor wires the ListView inside the given content view to
 * the inner AlbumAdapter, which loads each cover through the shared ImageLoader2 by image id. A
 * tap first calls the listener's onAlbumSelected and then dismisses the popup, and the dismiss
 * calls the listener's onDismiss, so a caller sees the selection before the dismiss callback.
 * updateAlbums swaps in a fresh album list once loading finishes.
 */
package com.pelrofen.camcard.chooseimage;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.cloud.ImageLoader2;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chooseimage.data.AlbumItem;

import java.util.ArrayList;

public class AlbumPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener {
    private ImageLoader2 imageLoader;
    /**
     * Must be non-null, because both onDismiss and onItemClick call it without a check.
     */
    private AlbumSelectListener listener;
    private AlbumAdapter mAdapter;

    public interface AlbumSelectListener{
        void onAlbumSelected(AlbumItem item, int position);

        void onDismiss();
    }

    public AlbumPopupWindow(View contentView, int width, int height,
                            ArrayList<AlbumItem> data, ImageLoader2 imageLoader,
                            AlbumSelectListener listener) {
        // The window is created non-focusable and then made focusable below. With a background
        // drawable set and outside touches enabled, a tap outside the list dismisses the popup and
        // runs onDismiss.
        super(contentView, width, height, false);
        setAnimationStyle(R.style.pwChooseAlbumAnim);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setOnDismissListener(this);
        setFocusable(true);
        setOutsideTouchable(true);
        this.imageLoader = imageLoader;
        this.listener = listener;
        ListView listView = (ListView) contentView.findViewById(R.id.lv_listview);
        mAdapter = new AlbumAdapter(contentView.getContext(), data);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onDismiss() {
        listener.onDismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item from the adapter rather than from the list passed to the constructor, so
        // the album comes from whatever list updateAlbums installed last.
        AlbumItem albumItem = (AlbumItem) parent.getAdapter().getItem(position);
        listener.onAlbumSelected(albumItem, position);
        dismiss();
    }

    public void updateAlbums(ArrayList<AlbumItem> albums) {
        mAdapter.setAlbums(albums);
    }


    class AlbumAdapter extends BaseAdapter{
        private ArrayList<AlbumItem> albums;
        private LayoutInflater inflater;
        private Context context;

        public AlbumAdapter(Context context, ArrayList<AlbumItem> data) {
            this.albums = data;
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        /**
         * Replaces the list reference instead of copying it, then notifies so the ListView asks
         * getCount and getView again. The list must not be null, because getCount calls size on
         * it.
         */
        public void setAlbums(ArrayList<AlbumItem> albumItems) {
            this.albums = albumItems;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlbumViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_choose_album, null);
                holder = new AlbumViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.image = (ImageView) convertView.findViewById(R.id.iv_cover);
                holder.count = (TextView) convertView.findViewById(R.id.tv_count);
                convertView.setTag(holder);
            } else {
                holder = (AlbumViewHolder) convertView.getTag();
            }
            AlbumItem item = albums.get(position);
            holder.name.setText(item.getName());
            // The first entry is the "all images" album, which shows no count
            if (position == 0) {
                holder.count.setVisibility(View.GONE);
            } else {
                // Shows the album's number of stored positions followed by a localized suffix
                // string; for example, an album holding 12 images shows 12 and then the suffix.
                holder.count.setText(item.getCount() + context.getString(R.string.cc_62_im_zhang));
                holder.count.setVisibility(View.VISIBLE);
            }
            // Resets the cover to the placeholder before the asynchronous load, so a recycled row
            // never shows the previous album's cover while the new one loads.
            holder.image.setImageResource(R.drawable.hints_no_pic);
            imageLoader.loadId(item.getId(), context.getContentResolver(), holder.image, new ImageLoadCallback(this));
            return convertView;
        }
    }

    class AlbumViewHolder {
        public ImageView image;
        public TextView name;
        public TextView count;
    }
}
