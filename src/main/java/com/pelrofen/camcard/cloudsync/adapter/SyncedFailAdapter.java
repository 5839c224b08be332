/*
 * Shows a list of failed third-party sync records, each row giving the record's name and a failure
 * reason, followed by one footer row whose look depends on footerState. getItemCount adds one slot
 * for the footer, and getItemViewType marks that last slot as type 2. onCreateViewHolder then
 * turns types 1 and 2 into CardHolder and FooterHolder. Callers fill the list through getItems and
 * set the footer mode with setFooterState. A tap on a row goes through SyncedFailClickListener to
 * the ExportClickListener, carrying that record's export id.
 */
package com.pelrofen.camcard.cloudsync.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.cloudsync.ThirdPartySyncFailedInfo;

import java.util.ArrayList;
import java.util.List;

public class SyncedFailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "SyncedFailAdapter";

    /**
     * Footer mode read in onBindViewHolder: 0 hides the footer, 1 shows the rl_my_infoflow part,
     * and 2 shows the ll_no_more_dynamic part; any other value leaves the footer view as it was.
     */
    private int footerState = 0;

    private Context context;
    List<ThirdPartySyncFailedInfo.FailedInfo> items = new ArrayList<>();
    /**
     * Receives export ids from row taps; it is package-private so SyncedFailClickListener can call
     * it.
     */
    ExportClickListener listener;

    public interface ExportClickListener {
        void onExportClick(String exportId);
    }

    public SyncedFailAdapter(ExportClickListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // One extra slot is kept for the footer, so an empty list still has a count of 1 and shows
        // only the footer row.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer; e.g. with 3 items the count is 4, position 3 is type 2,
        // and positions 0 to 2 are type 1.
        if (position + 1 == getItemCount()) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CardHolder) {
            CardHolder cardHolder = (CardHolder) holder;
            // Card positions run from 0 to items.size()-1 because the footer takes the last slot,
            // so position indexes items directly.
            ThirdPartySyncFailedInfo.FailedInfo item = items.get(position);
            if (item != null) {
                try {
                    // The listener holds the item itself rather than the position, so a tap
                    // reports the record that was bound here.
                    cardHolder.rootLayout.setOnClickListener(new SyncedFailClickListener(this, item));
                    String boldText = context.getString(R.string.cc_base_5_3_failed_reason);
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    sb.append(boldText);
                    // The bold and gray spans cover only the label prefix; the reason appended
                    // after it stays in the default style because both spans end at
                    // boldText.length() and are exclusive.
                    sb.setSpan(new StyleSpan(Typeface.BOLD), 0, boldText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.setSpan(new ForegroundColorSpan(Color.parseColor("#7C7C7C")), 0, boldText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Error type 5 gets a localized auth-failure message instead of the server's
                    // error_msg.
                    if (item.error_type == 5) {
                        sb.append(context.getString(R.string.cc_base_5_3_sf_auth_fail));
                    } else {
                        sb.append(item.error_msg);
                    }
                    cardHolder.reasonView.setText(sb);
                    cardHolder.nameView.setText(item.name);
                } catch (Exception e) {
                    Util.info(TAG, e.toString());
                }
            }
        } else {
            if (this.footerState != 0) {
                switch (this.footerState) {
                    case 1:
                        holder.itemView.setVisibility(View.VISIBLE);
                        holder.itemView.findViewById(R.id.rl_my_infoflow).setVisibility(View.VISIBLE);
                        holder.itemView.findViewById(R.id.ll_no_more_dynamic).setVisibility(View.GONE);
                        return;
                    case 2:
                        holder.itemView.setVisibility(View.VISIBLE);
                        holder.itemView.findViewById(R.id.rl_my_infoflow).setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.ll_no_more_dynamic).setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
            }
            // footerState 0 hides the whole footer view.
            holder.itemView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_synced_fail, parent, false));
        }
        if (viewType == 2) {
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.info_flow_list_footer, parent, false));
        }
        return null;
    }

    public class CardHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private TextView nameView;
        private TextView reasonView;

        public CardHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_root);
            nameView = itemView.findViewById(R.id.tv_user_name);
            reasonView = itemView.findViewById(R.id.tv_fail_reason);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public void setFooterState(int footerState) {
        this.footerState = footerState;
    }

    /**
     * Returns the backing list itself; changes made through it show only after the caller notifies
     * the adapter.
     */
    public List<ThirdPartySyncFailedInfo.FailedInfo> getItems() {
        return items;
    }
}
