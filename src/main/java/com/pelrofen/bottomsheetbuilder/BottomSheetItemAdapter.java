/*
 * Turns a list of bottom sheet items into RecyclerView rows in one of three layouts chosen at
 * construction. Only the list layout tells item kinds apart, mapping headers, dividers and action
 * entries to separate view types and holders. Grid and hierarchy layouts bind every item as an
 * action entry. Clicks on action rows go to the selection listener, which can be replaced after
 * construction.
 */
package com.pelrofen.bottomsheetbuilder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.bottomsheetbuilder.model.ActionItem;
import com.pelrofen.bottomsheetbuilder.model.BottomSheetItem;
import com.pelrofen.bottomsheetbuilder.model.DividerItem;
import com.pelrofen.bottomsheetbuilder.model.HeaderItem;
import com.pelrofen.bottomsheetbuilder.model.MenuEntryItem;

import java.util.List;

public class BottomSheetItemAdapter extends RecyclerView.Adapter<BottomSheetItemAdapter.ViewHolder> {

    private List<BottomSheetItem> items;
    private SelectionListener itemClickListener;
    // 0: list, 1: grid, 2: hierarchy
    private int layoutType = 0;
    /**
     * Width in px forced onto grid cells at creation; it is zero until setItemWidth is called, so
     * it must be set before grid holders are made.
     */
    private int itemWidth = 0;
    /**
     * Only the values 1 and 2 select a hierarchy row layout in onCreateViewHolder.
     */
    private int hierarchyStyle = -1;


    public BottomSheetItemAdapter(List<BottomSheetItem> items, int layout,
                                  SelectionListener itemClickListener, int hierarchyStyle) {
        this.layoutType = layout;
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.hierarchyStyle = hierarchyStyle;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * View type 0 is an action row, 1 a header and 2 a divider; any other item kind falls back to
     * 0.
     */
    @Override
    public int getItemViewType(int position) {

        BottomSheetItem entry = items.get(position);
        if (entry instanceof MenuEntryItem) {
            return 0;
        } else if (entry instanceof DividerItem) {
            return 2;
        } else {
            if (entry instanceof HeaderItem) {
                return 1;
            }
            return 0;
        }

    }

    /**
     * Affects only holders created afterwards, which is why ItemWidthUpdater sets the adapter
     * again after calling this.
     */
    public void setItemWidth(int width) {
        this.itemWidth = width;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every grid item uses an ItemViewHolder, whatever its view type, with its width taken
        // from itemWidth.
        if (layoutType == 1) {

            View rootView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.bottomsheetbuilder_grid_adapter, parent, false);
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.width = itemWidth;
            rootView.setLayoutParams(layoutParams);
            return new ItemViewHolder(rootView);
        } else if (layoutType == 2) {
            View rootView = null;
            if (hierarchyStyle == 2) {
                rootView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.bottomsheetbuilder_hierarchy_adapter, parent, false);
            } else if (hierarchyStyle == 1) {
                rootView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.bottomsheetbuilder_hierarchy_no_strokeadapter, parent, false);
            }
            return new ItemViewHolder(rootView);
        } else if (layoutType == 0) {
            // In the list layout each view type gets its own holder class, and onBindViewHolder's
            // casts rely on that.
            if (viewType == 1) {
                View rootView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.bottomsheetbuilder_list_header, parent, false);
                return new HeaderViewHolder(rootView);
            } else if (viewType == 0) {
                View rootView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.bottomsheetbuilder_list_adapter, parent, false);
                return new ItemViewHolder(rootView);
            } else if (viewType == 2) {
                View rootView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.bottomsheetbuilder_list_divider, parent, false);
                return new DividerViewHolder(rootView);
            }
        }

        // Reached only for a layoutType other than 0, 1 or 2, since getItemViewType returns
        // nothing but 0, 1 or 2.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.bottomsheetbuilder_list_adapter, parent, false);
        return new ViewHolder(rootView);
    }

    /**
     * BottomSheetMenuDialog calls this to route row clicks through itself.
     */
    public void setItemClickListener(SelectionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BottomSheetItem item = items.get(position);
        // In the list layout, type 0 items are cast to ActionItem, type 1 to HeaderItem and type 2
        // to DividerItem; the other layouts cast every item to ActionItem.
        if (layoutType == 0) {
            if (holder.getItemViewType() == 0) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.bind((ActionItem) item);
            } else if (holder.getItemViewType() == 1) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.bind((HeaderItem) item);
            } else if (holder.getItemViewType() == 2) {
                DividerViewHolder dividerViewHolder = (DividerViewHolder) holder;
                dividerViewHolder.bind((DividerItem) item);
            }
        } else {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.bind((ActionItem) item);
        }
    }


    /**
     * Base holder that stores the bound item so that click handling can hand it back.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {


        BottomSheetItem item;

        public ViewHolder(View itemView) {
            super(itemView);

        }

    }

    /**
     * Holder for action rows; it listens for clicks on the whole row view.
     */
    public class ItemViewHolder extends ViewHolder implements View.OnClickListener {


        public ImageView icon;
        public TextView title;
        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            icon = (ImageView) itemView.findViewById(R.id.imageView);
            title = (TextView) itemView.findViewById(R.id.textView);
        }

        /**
         * A zero text colour or background resource counts as unset and leaves the view's current
         * value; non-zero values are resource ids resolved through the row's context.
         */
        public void bind(ActionItem item) {
            this.item = item;
            icon.setImageDrawable(item.getIcon());
            title.setText(item.getTitle());
            int textColor = item.getTextColor();
            int itemBackground = item.getBackgroundResource();
            if (textColor != 0) {
                title.setTextColor(ContextCompat.getColor(itemView.getContext(),textColor));
            }
            if (itemBackground != 0) {
                itemView.setBackgroundResource(itemBackground);
            }
        }

        @Override
        public void onClick(View v) {
            // Passes on the item last bound to this holder; nothing happens while no listener is
            // set.
            if (itemClickListener != null)
                itemClickListener.onSelected((ActionItem) this.item);
        }
    }

    public class HeaderViewHolder extends ViewHolder {


        public TextView titleView;


        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textView);
        }

        /**
         * Uses the same zero-means-unset rule for the text colour as action rows.
         */
        public void bind(HeaderItem item) {
            this.item = item;
            titleView.setText(item.getTitle());
            int textColor = item.getTextColor();
            if (textColor != 0) {
                titleView.setTextColor(ContextCompat.getColor(itemView.getContext(),textColor));
            }
        }
    }

    public class DividerViewHolder extends ViewHolder {


        public View divider;

        public DividerViewHolder(View itemView) {
            super(itemView);
            // The whole inflated view is the divider, so the divider colour is its background.
            divider = itemView;
        }

        public void bind(DividerItem item) {
            this.item = item;
            // The value is a background resource id; zero leaves the current background.
            int dividerColor = item.getBackgroundResource();
            if (dividerColor != 0) {
                divider.setBackgroundResource(dividerColor);
            }
        }
    }
}
