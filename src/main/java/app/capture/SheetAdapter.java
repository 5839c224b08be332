/*
 * Adapts a list of Entry rows to RecyclerView views for the three sheet modes. getItemViewType
 * sorts entries into menu items, headers and dividers. onCreateViewHolder picks a layout from the
 * mode, and for hierarchy rows also from which row it serves; onBindViewHolder then fills the
 * holder. Item holders send clicks to the adapter's current listener, which BottomSheetBuilder
 * replaces through setListener after construction. In grid mode each cell takes itemWidth, which
 * LayoutWidthUpdater sets after layout.
 */
package app.capture;

import static app.capture.BottomSheetBuilder.MODE_GRID;
import static app.capture.BottomSheetBuilder.MODE_HIERARCHY;
import static app.capture.BottomSheetBuilder.MODE_LIST;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;

import app.capture.model.Entry;
import app.capture.model.EntryInfo;
import app.capture.model.IdEntry;
import app.capture.model.MenuEntry;
import app.capture.model.TitledEntry;

import java.util.List;

import app.util.AppUtils;

public class SheetAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType; only list mode creates a different holder for
     * each.
     */
    private static final int TYPE_MENU = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_DIVIDER = 2;

    private List<Entry> items;

    private int mode;

    /**
     * Grid cell width in pixels. It is 0 until LayoutWidthUpdater sets it; cells created before
     * then get width 0 and are rebuilt when the adapter is set again.
     */
    private int itemWidth;

    private ItemSelectListener listener;

    /**
     * 1 for the top hierarchy row, 2 for the bottom row, 0 otherwise; it selects the hierarchy
     * cell layout.
     */
    private int hierarchyType;

    public SheetAdapter(List<Entry> items, int mode, ItemSelectListener listener, int hierarchyType) {
        this.mode = mode;
        this.items = items;
        this.listener = listener;
        this.hierarchyType = hierarchyType;
    }

    public void setItemWidth(int width){
        itemWidth = width;
    }

    /**
     * List mode binds by view type; every other mode binds each row as an item, so its entries
     * must all be EntryInfo.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SheetViewHolder holder = (SheetViewHolder) viewHolder;
        Entry entry = items.get(position);
        if (mode == MODE_LIST) {
            if(holder.getItemViewType() == TYPE_MENU) {
                ((ItemViewHolder) holder).bind((EntryInfo) entry);
            } else if(holder.getItemViewType() == TYPE_HEADER){
                HeaderViewHolder header = (HeaderViewHolder) holder;
                header.item = (TitledEntry) entry;
                TitledEntry tentry = (TitledEntry) entry;
                header.titleView.setText(tentry.getTitle());
                // The value from getOrder is used here as a color resource id; 0 keeps the
                // layout's color.
                int resId = tentry.getOrder();
                if(resId != 0) {
                    header.titleView.setTextColor(ContextCompat.getColor(header.itemView.getContext(), resId));
                }
            } else if(holder.getItemViewType() == TYPE_DIVIDER) {
                DividerViewHolder divider = (DividerViewHolder) holder;
                divider.item = (IdEntry) entry;
                IdEntry ientry = (IdEntry) entry;
                // getItemId holds a resource used as the divider background; 0 keeps the layout's
                // background.
                int resId = ientry.getItemId();
                if(resId != 0) {
                    divider.dividerView.setBackgroundResource(resId);
                }
            }
        } else {
            ((ItemViewHolder) holder).bind((EntryInfo)entry);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Any entry that is none of the three tested types is shown as an item row.
     */
    @Override
    public int getItemViewType(int position) {
        Entry mi = items.get(position);
        if(mi instanceof MenuEntry) {
            return TYPE_MENU;
        } else if(mi instanceof IdEntry) {
            return TYPE_DIVIDER;
        } else if(mi instanceof TitledEntry) {
            return TYPE_HEADER;
        }
        return TYPE_MENU;
    }

    /**
     * The layout is chosen by mode first; only list mode looks at viewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder item = null;
        if (mode == MODE_GRID) {
            View v = AppUtils.inflateView(parent, R.layout.bottomsheetbuilder_grid_adapter, parent, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // Overrides the inflated width with itemWidth, so three cells fill a row.
            params.width = itemWidth;
            v.setLayoutParams(params);
            item = new ItemViewHolder(v);
        } else if (mode == MODE_HIERARCHY) {
            View v = null;
            // The top and bottom hierarchy rows inflate different cell layouts.
            if (hierarchyType == 1) {
                v = AppUtils.inflateView(parent, R.layout.bottomsheetbuilder_hierarchy_no_strokeadapter,
                        parent, false);
            } else if (hierarchyType == 2){
                v = AppUtils.inflateView(parent, R.layout.bottomsheetbuilder_hierarchy_adapter,
                        parent, false);
            }
            item = new ItemViewHolder(v);

        } else {
            if (mode == MODE_LIST) {
                if (viewType == TYPE_HEADER) {
                    item = new HeaderViewHolder(
                            AppUtils.inflateView(
                                    parent, R.layout.bottomsheetbuilder_list_header, parent, false));
                } else if (viewType == TYPE_MENU) {
                    item = new ItemViewHolder(
                            AppUtils.inflateView(parent, R.layout.bottomsheetbuilder_list_adapter, parent, false));
                } else if (viewType == TYPE_DIVIDER) {
                    item = new DividerViewHolder(
                            AppUtils.inflateView(
                                    parent, R.layout.bottomsheetbuilder_list_divider, parent, false));
                }
            }
            // Fallback when no branch above created a holder.
            if (item == null) {
                item = new SheetViewHolder(
                        AppUtils.inflateView(parent, R.layout.bottomsheetbuilder_list_adapter, parent, false));
            }
        }
        return item;
    }

    /**
     * Base holder; it keeps the bound entry for click handling.
     */
    public class SheetViewHolder extends RecyclerView.ViewHolder {

        public SheetViewHolder(View itemView) {
            super(itemView);
        }

        Entry item;
    }


    /**
     * The whole row view is the click target.
     */
    public class ItemViewHolder extends SheetViewHolder implements View.OnClickListener {

        public TextView titleView;
        public ImageView iconView;

        public ItemViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            iconView = (ImageView) v.findViewById(R.id.imageView);
            titleView = (TextView) v.findViewById(R.id.textView);
        }

        /**
         * getOrder is applied as a text color resource and getGroup as a background resource; each
         * is skipped when it is 0.
         */
        public void bind(EntryInfo item) {
            this.item = item;
            iconView.setImageDrawable(item.getIcon());
            titleView.setText(item.getTitle());
            int textResId = item.getOrder();
            int groupResId = item.getGroup();
            if (textResId != 0) {
                titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), textResId));
            }
            if (groupResId != 0) {
                itemView.setBackgroundResource(groupResId);
            }
        }


        @Override
        public void onClick(View v) {
            // The adapter's listener is read at click time, so setListener also takes effect for
            // holders that already exist.
            if(listener != null) {
                listener.onItemSelected((EntryInfo) item);
            }
        }
    }


    public class HeaderViewHolder extends SheetViewHolder {
        public TextView titleView;
        public HeaderViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.textView);
        }
    }

    public class DividerViewHolder extends SheetViewHolder {
        public View dividerView;
        public DividerViewHolder(View v) {
            super(v);
            // The inflated view is itself the divider, so onBindViewHolder changes its background.
            dividerView = v;
        }
    }



    /**
     * Replaces the listener given to the constructor; BottomSheetBuilder calls this with its
     * dismissing listener.
     */
    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }
}
