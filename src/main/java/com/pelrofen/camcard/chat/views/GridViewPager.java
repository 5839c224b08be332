/*
 * A ViewPager whose pages are GridViews, each showing the next pageSize slice of an EmojiData
 * array. setData stores the array and the grid shape, then installs a new EmojiPagerAdapter. That
 * adapter builds each page on demand and tags its grid with the page index. Item clicks on any
 * page come back to onItemClick, which turns the page index and grid position into an array index
 * for the OnEmojiClickListener.
 */
package com.pelrofen.camcard.chat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.data.EmojiData;

import java.util.ArrayList;

public class GridViewPager extends ViewPager implements AdapterView.OnItemClickListener {
    
    private EmojiData[] emojis = null;
    private int columns = 7;
    /**
     * pageSize stays 0 until setData runs; no adapter exists before then.
     */
    private int pageSize = 0;
    
    private  OnEmojiClickListener emojiClickListener = null;

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public GridViewPager(Context context) {
        super(context);
    }
    
    public interface OnEmojiClickListener {
        public void onEmojiClick(int index, Object data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long itemId) {
        // The grid's tag is its page number, set in instantiateItem. On page 2 with pageSize 21,
        // position 4 maps to 2 × 21 + 4 = 46.
        int realIndex = ((Integer) parent.getTag()).intValue() * pageSize + pos;
        if (emojiClickListener != null) {
            emojiClickListener.onEmojiClick(realIndex, emojis[realIndex]);
        }
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        this.emojiClickListener = listener;
    }

    public void setData(EmojiData[] data, int column, int row) {
        emojis = data;
        columns = column;
        // column × row must be above zero, or getCount divides by zero.
        pageSize = column * row;
        setAdapter(new EmojiPagerAdapter());
    }
    
    private class EmojiPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            if (emojis == null) {
                return 0;
            } 
            
            // Pages are rounded up: 50 emojis at 21 per page give 2 full pages and one page of 8,
            // so 3 pages.
            int len = emojis.length / pageSize;
            if ((emojis.length % pageSize) > 0) {
                len += 1;
            }
            return len;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page's layout itself, so the page key and its view are
            // the same object.
            return arg0 == arg1;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View) object);
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout layout = new LinearLayout(getContext());
            GridView gridView = new GridView(getContext());
            
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            layout.addView(gridView, lp);
            
            gridView.setNumColumns(columns);
            gridView.setGravity(Gravity.CENTER);
            gridView.setVerticalSpacing(getContext().getResources().getDimensionPixelOffset(R.dimen.im_head_icon_bound_size));
            
            // Page 2 with pageSize 21 starts at index 42. With 50 emojis, the loop stops at index
            // 50 and the page gets 8 items.
            int startIndex = pageSize * position;
            ArrayList<EmojiData> list = new ArrayList<EmojiData>();
            for (int i=0; i<pageSize; i++) {
                int realIndex = startIndex + i;
                if (realIndex >= emojis.length) {
                    break;
                }
                list.add(emojis[realIndex]);
            }
            EmojiGridAdapter adapter = new EmojiGridAdapter(list, getContext());
            gridView.setAdapter(adapter);
            
            // The tag lets onItemClick find which page a click came from.
            gridView.setTag(Integer.valueOf(position));
            gridView.setOnItemClickListener(GridViewPager.this);
            
            ((ViewPager)container).addView(layout);
            return layout;
        }

    }

}
