/*
 * An emoji picker panel. It inflates its layout, fills a GridViewPager with EmojiData.DATA in
 * 7-column, 3-row pages, and sizes a page indicator to match. Emoji taps and the delete button are
 * forwarded to the listener, which is cast to ExtraPanelFragment. A page listener is attached to
 * keep the indicator in step with the pager.
 */
package com.pelrofen.camcard.chat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ExtraPanelFragment;
import com.pelrofen.camcard.chat.data.EmojiData;
import com.pelrofen.view.Indicator;

public class EmojiInputView extends FrameLayout implements GridViewPager.OnEmojiClickListener, View.OnClickListener {
    
    /**
     * Stays null until setEmojiInputListener is called; clicks are ignored until then.
     */
    private EmojiInputListener listener = null;
    private Context context = null;
    private GridViewPager pager = null;
    Indicator indicator = null;
    
    public EmojiInputView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public EmojiInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public EmojiInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    @Override
    public void onEmojiClick(int index, Object data) {
        if (listener != null) {
            // The pager passes the tapped EmojiData as a plain Object.
            EmojiData emoData = (EmojiData) data;
            ((ExtraPanelFragment) listener).onEmojiPicked(emoData);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the delete icon is registered with this handler in init.
        if (v.getId() == R.id.img_emoji_delete) {
            if (listener != null) {
                ((ExtraPanelFragment) listener).deleteEmoji();
            }
        }
    }

    /**
     * Marker interface; the listener is expected to be an ExtraPanelFragment.
     */
    public static interface EmojiInputListener {
    }
    
    public void setEmojiInputListener(EmojiInputListener listener) {
        this.listener = listener;
    }

    private void init() {
        inflate(context, R.layout.emoji_input_fragment, this);
        findViewById(R.id.img_emoji_delete).setOnClickListener(this);
        
        pager = (GridViewPager) findViewById(R.id.grid_emoji);
        pager.setOnEmojiClickListener(this);
        // Pages are 7 columns by 3 rows, so each page holds 21 emojis.
        pager.setData(EmojiData.DATA, 7, 3);
        EmojiData[] data = EmojiData.DATA;
        // The 21 here has to match the 7 × 3 grid passed to setData. With 50 emojis, 50 / 21 = 2
        // and 50 % 21 = 8, so there are 3 pages.
        int pageCount = data.length / 21;
        if ((data.length % 21) > 0) {
            pageCount += 1;
        }
        indicator = (Indicator)findViewById(R.id.indicator_emoji);
        indicator.setPageCount(pageCount);
        pager.addOnPageChangeListener(new EmojiInputPagerListener(this));
    }
}
