/*
 * RecyclerView adapter that shows OrderedItem descriptions as fixed-size keyword cells. The cell
 * size is computed once in the constructor from the screen width and dimension resources. Each
 * created holder gets that size and a background chosen by mode. Each bind sets the text and a
 * KeyItemClickListener, which passes clicks, with the position and mode, to the listener given
 * through setListener.
 */
package com.pelrofen.camcard.infoflow.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.infoflow.OrderContentActivity;
import com.pelrofen.camcard.infoflow.entity.OrderedItem;
import com.pelrofen.camcard.infoflow.view.widgetautotext.AutofitTextView;

import java.util.ArrayList;

public class KeysAdapter extends RecyclerView.Adapter {

    private Activity activity;
    int mode;
    private int itemHeight;
    private int itemWidth;
    private LayoutInflater inflater = null;
    /**
     * The list is held by reference and read on every count and bind, so a caller that changes it
     * must notify the adapter.
     */
    ArrayList<OrderedItem> items ;
    /**
     * KeyItemClickListener reads this at click time, so a listener set after binding still takes
     * effect; while it is null, clicks do nothing.
     */
    OnKeyItemClickListener listener;

    public KeysAdapter(Activity activity, ArrayList<OrderedItem> items,int mode) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        this.items = items;
        this.mode = mode;

        WindowManager wm = this.activity.getWindowManager();
        DisplayMetrics metrics=new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Four cells per row: width is (screen width − order_item_padding) / 4, using integer
        // division. For example, 1080 px with 40 px of padding gives 260 px.
        itemWidth = (int) ((metrics.widthPixels - this.activity
                .getResources().getDimensionPixelSize(R.dimen.order_item_padding)) / 4);
        itemHeight = (int) this.activity
                .getResources().getDimensionPixelSize(R.dimen.order_item_height);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ChoseTabsViewHolder tabsViewHolder = (ChoseTabsViewHolder) holder;
        tabsViewHolder.textView.setText(items.get(position).getDesc());

        // A new listener is created on every bind with the current position, so a recycled holder
        // reports the position it was last bound to.
        tabsViewHolder.textView.setOnClickListener(new KeyItemClickListener(this,tabsViewHolder,position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ChoseTabsViewHolder choseTabsViewHolder = new ChoseTabsViewHolder(inflater.inflate(
                R.layout.item_order_or_hot_keyword, parent, false));
        ViewGroup.LayoutParams layoutParams =  new ViewGroup.LayoutParams(itemWidth,
                itemHeight);
        choseTabsViewHolder.itemView.setLayoutParams(layoutParams);

        // The background depends only on mode, so it is set once per holder rather than on each
        // bind; ORDER_TYPE_HOT gets the hot style, every other mode the selected-tag style.
        if(mode == OrderContentActivity.ORDER_TYPE_HOT){
            choseTabsViewHolder.textView.setBackgroundResource(R.drawable.keys_hot_bg);
        }else{
            choseTabsViewHolder.textView.setBackgroundResource(R.drawable.tag_selected);
        }
        return choseTabsViewHolder;
    }

    public class ChoseTabsViewHolder extends RecyclerView.ViewHolder {

        private AutofitTextView textView ;

        public ChoseTabsViewHolder(View itemView) {

            super(itemView);
            textView = (AutofitTextView)itemView.findViewById(R.id.tv_text);
        }
    }

    public void setListener(OnKeyItemClickListener listener) {

        this.listener = listener;
    }

    /**
     * tags,keywords
     */
    public interface OnKeyItemClickListener{
        void onItemClick(View view,int position,int mode);
    }

}
