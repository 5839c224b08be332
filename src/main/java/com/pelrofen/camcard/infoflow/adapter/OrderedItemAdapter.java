/*
 * RecyclerView adapter that lays out OrderedItem descriptions as equally sized text cells, styled
 * by mode as hot keywords or chosen interests. The constructor computes the cell size once from
 * display metrics and dimension resources, and onCreateViewHolder applies that size and the mode's
 * background. onBindViewHolder sets the text and attaches a new OrderItemClickListener, which
 * reports clicks to the listener given through setOnItemClickListener.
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

public class OrderedItemAdapter extends RecyclerView.Adapter<OrderedItemAdapter.TagViewHolder> {

    private Activity activity;
    /**
     * The caller's list itself, not a copy; getItemCount and binding read whatever it holds at
     * that moment.
     */
    ArrayList<OrderedItem> items;
    OnItemClickListener listener;
    private LayoutInflater inflater;
    int mode;
    private int itemWidth;
    private int itemHeight;


    // mode 区分热词元素与我感兴趣的内容元素
    public OrderedItemAdapter(Activity activity, ArrayList<OrderedItem> itemList, int mode) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        items = itemList;
        this.mode = mode;

        //计算宽度
        WindowManager wm = this.activity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        //分四列，以及确定item 中view宽度
        itemWidth = (outMetrics.widthPixels - this.activity.getResources().getDimensionPixelSize(R.dimen.order_item_padding)) / 4;
        itemHeight = this.activity.getResources().getDimensionPixelSize(R.dimen.order_item_height);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //创建ViewHolder
        TagViewHolder holder = new TagViewHolder(inflater.inflate(R.layout.item_order_or_hot_keyword, viewGroup, false));
        // Every cell gets the same fixed width and height, replacing whatever the inflated layout
        // asked for.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(itemWidth, itemHeight);
        //重新设置param
        holder.itemView.setLayoutParams(lp);
        // Only ORDER_TYPE_HOT gets the hot background; any other mode gets the selected-tag
        // background.
        if (mode== OrderContentActivity.ORDER_TYPE_HOT){
            holder.textView.setBackgroundResource(R.drawable.keys_hot_bg);
        } else {
            holder.textView.setBackgroundResource(R.drawable.tag_selected);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        holder.textView.setText(items.get(position).getDesc());
        // A new listener is made on every bind so it carries this position; a recycled holder has
        // its old listener replaced.
        holder.textView.setOnClickListener(new OrderItemClickListener(this, holder, position));
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {
        private AutofitTextView textView;

        public TagViewHolder(View itemView) {
            super(itemView);
            textView = (AutofitTextView) itemView.findViewById(R.id.tv_text);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, int mode);
    }
}
