/*
 * An adapter that shows a list of EmojiData as icon cells in a grid. The cell height and padding
 * come from dimension resources read once in the constructor. getView reuses the recycled
 * ImageView when one is passed in, then sets its padding, layout parameters and icon again.
 */
package com.pelrofen.camcard.chat.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.data.EmojiData;
import com.pelrofen.camcard.chat.data.EmojiSpannableFactory;

import java.util.ArrayList;

/**
 * An adapter to show emojis in gridview
 * 
 *
 */
public class EmojiGridAdapter extends BaseAdapter {
    
    private ArrayList<EmojiData> emojis = null;
    private Context context = null;
    /**
     * Both defaults are replaced in the constructor by the pixel values of the dimension
     * resources.
     */
    private int itemSize = 64;
    private int padding = 10;
    
    public EmojiGridAdapter(ArrayList<EmojiData> datas, Context context) {
        emojis = datas;
        this.context = context;
        itemSize = this.context.getResources().getDimensionPixelOffset(R.dimen.im_emoji_item_width_height);
        new EmojiSpannableFactory(context);
        padding = this.context.getResources().getDimensionPixelOffset(R.dimen.im_head_icon_bound_size);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the grid shows no cells.
        return emojis == null ? 0 : emojis.size();
    }

    @Override
    public Object getItem(int index) {
        return emojis == null ? null : emojis.size();
    }

    @Override
    public long getItemId(int id) {
        // The id is the position itself.
        return id;
    }
    
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ImageView view = null;
        if (convertView == null) {
            // A recycled cell is reused as it is, so every cell must be an ImageView.
            view = new ImageView(context);
        } else {
            view = (ImageView) convertView;
        }
        
        
        view.setPadding(padding, padding, padding, padding);
        // Each cell fills the column's width and has a fixed height of itemSize pixels.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, itemSize));
        if (emojis != null) {
            view.setImageResource(emojis.get(index).getIcon());
        }
        return view;
    }

}
