/*
 * A RecyclerView adapter for assistant entries, in which each entity's viewType sets the layout,
 * which of time, title and content are shown, and the container background. onBindViewHolder first
 * hides all three text views, because holders are reused, then shows the ones the type needs. It
 * resets the icon and loads a picture only when pictureUrl is set. Clicks and long-clicks on the
 * content container are passed to the optional listeners by position.
 */
package com.pelrofen.camcard.message.activity;

import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.message.entity.AssistantEntity;

import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class AssistantAdapter
        extends RecyclerView.Adapter {

    /**
     * Shared loader obtained once in the constructor and used in onBindViewHolder for every
     * picture URL.
     */
    ImageLoader2 imageLoader;

    /**
     * Holds the list passed in rather than a copy, so changes made to that list appear here once
     * the adapter is notified.
     */
    List<AssistantEntity> entities;

    /**
     * When null, clicks on a row's container are ignored.
     */
    OnItemClickListener itemClickListener;

    /**
     * When null, long-clicks are reported as not handled.
     */
    OnItemLongClickListener itemLongClickListener;

    public AssistantAdapter(ArrayList<AssistantEntity> entities) {
        this.entities = entities;
        imageLoader = ImageLoader2.getInstance(new Handler());
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Type 1 uses the old layout, 2 the top layout and 5 the single layout; every other value,
        // including 3 and 4, uses the other layout.
        if(viewType == 1) {
            view = View.inflate(parent.getContext(), R.layout.assistant_item_old, null);
        } else if(viewType == 2) {
            view = View.inflate(parent.getContext(), R.layout.assistant_item_top, null);
        } else if(viewType == 5) {
            view = View.inflate(parent.getContext(), R.layout.assistant_item_single, null);
        } else {
            view = View.inflate(parent.getContext(), R.layout.assistant_item_other, null);
        }
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so no other method is called on it.
        return entities != null ? entities.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the list without a null check; RecyclerView only asks here for positions below
        // getItemCount.
        return entities.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        AssistantEntity entity = entities.get(position);
        // All three text views start hidden, because a reused holder may still show views from an
        // earlier type.
        viewHolder.titleView.setVisibility(View.GONE);
        viewHolder.contentView.setVisibility(View.GONE);
        viewHolder.timeView.setVisibility(View.GONE);
        Resources res = viewHolder.timeView.getResources();
        // Types 1 and 5 show time, title and content. Type 2 shows title and time, and types 3 and
        // 4 show only the title. Any other type shows none of them.
        if(entity.viewType == 1) {
            viewHolder.contentView.setVisibility(View.VISIBLE);
            viewHolder.contentView.setText(entity.content);
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(entity.title);
            viewHolder.timeView.setVisibility(View.VISIBLE);
            viewHolder.timeView.setText(ChatHelper.formatTime(res, entity.time, true));
        } else if(entity.viewType == 2) {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(entity.title);
            viewHolder.contentView.setText(entity.content);
            viewHolder.timeView.setVisibility(View.VISIBLE);
            viewHolder.timeView.setText(ChatHelper.formatTime(res, entity.time, true));
        } else if(entity.viewType == 3 || entity.viewType == 4) {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(entity.title);
            viewHolder.contentView.setText(entity.content);
        } else if(entity.viewType == 5) {
            viewHolder.timeView.setVisibility(View.VISIBLE);
            viewHolder.timeView.setText(ChatHelper.formatTime(res, entity.time, true));
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.contentView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(entity.title);
            viewHolder.contentView.setText(entity.content);
        }
        // The icon is reset to a gray fill first, so a row without a pictureUrl does not keep the
        // previous row's picture.
        viewHolder.iconView.setImageResource(R.color.color_gray);
        // Types 1 and 5 get the shadow drawable; 2, 3 and 4 get the drawables named top, center
        // and bottom. Other types keep the holder's current background.
        if(entity.viewType == 1) {
            Util.setViewBackground(R.drawable.list_selector_white_shadow, viewHolder.contentContainer);
        } else if(entity.viewType == 2) {
            Util.setViewBackground(R.drawable.list_selector_white_top, viewHolder.contentContainer);
        } else if(entity.viewType == 3) {
            Util.setViewBackground(R.drawable.list_selector_white_center, viewHolder.contentContainer);
        } else if(entity.viewType == 4) {
            Util.setViewBackground(R.drawable.list_selector_white_bottom, viewHolder.contentContainer);
        } else if(entity.viewType == 5) {
            Util.setViewBackground(R.drawable.list_selector_white_shadow, viewHolder.contentContainer);
        }
        // The loader runs only for a non-empty pictureUrl; otherwise the gray fill set above
        // stays.
        if(!TextUtils.isEmpty(entity.pictureUrl)) {
            imageLoader.load(entity.pictureUrl, null, viewHolder.iconView, new AdapterImageCallback(this));
        }
    }

    /**
     * An inner, non-static class so its click handlers can read the adapter's listener fields at
     * the moment of the click.
     */
    public class ViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        public TextView timeView;
        public TextView titleView;
        public TextView contentView;

        public ImageView iconView;

        public View contentContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.textview_assistant_time);
            titleView = itemView.findViewById(R.id.textview_assistant_title);
            contentView = itemView.findViewById(R.id.textview_assistant_content);
            iconView = itemView.findViewById(R.id.imageview_assistant_icon);
            contentContainer = itemView.findViewById(R.id.layout_content_container);
            // Click and long-click are set on the content container, not on the whole item view.
            contentContainer.setOnClickListener(this);
            contentContainer.setLongClickable(true);
            contentContainer.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(itemClickListener != null) {
                itemClickListener.onItemClick(getPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Consumes the long-click only when a listener exists, returning true; otherwise false
            // lets the press go unhandled.
            if(itemLongClickListener != null) {
                itemLongClickListener.onItemLongClick(getPosition());
                return true;
            }
            return false;
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }
}
