/*
 * RecyclerView adapter that inflates the same linear share-item layout used by ShareDataView, with
 * one ItemHolder per row.
 */
package com.pelrofen.share;

import com.pelrofen.camcard.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;


public class ShareLinerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public final long getItemId(int position) {
        // Ids equal positions, so an item's id changes when rows are inserted or moved.
        return position;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent only
        // supplies layout parameters.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_linear, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            try {
                throw null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final int getItemCount() {
        throw null;
    }

    /**
     * Looks up the root, icon, title and divider views once, so binding does not repeat
     * findViewById.
     */
    final class ItemHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;
        View divider;
        RelativeLayout rootLayout;
        public ItemHolder(View view) {
            super(view);
            rootLayout = ((RelativeLayout)view.findViewById(R.id.rl_share_root));
            iconView = ((ImageView)view.findViewById(R.id.iv_share_linear));
            titleView = ((TextView)view.findViewById(R.id.tv_share_linear));
            divider = view.findViewById(R.id.v_divider);
        }

    }
}
