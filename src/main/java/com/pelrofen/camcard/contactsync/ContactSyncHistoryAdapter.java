/*
 * Binds backup records to timeline rows showing the device, the contact count and the creation
 * time, and hides the connector line below the last row. Each bind sets a RecoverClickListener on
 * the restore button and a HistoryItemClickListener on the row, and both reach back to listener.
 */
package com.pelrofen.camcard.contactsync;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tianshu.contactsync.ContactSyncHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactSyncHistoryAdapter extends RecyclerView.Adapter<ContactSyncHistoryAdapter.HistoryViewHolder> {
    HistoryActionListener listener;
    /**
     * The field is replaced by the constructor's list, which is kept by reference, so in-place
     * changes made by the owner appear on the next bind.
     */
    private List<ContactSyncHistory> histories = new ArrayList<>();
    private final String logTag = ContactSyncDetailAdapter.class.getSimpleName();

    /**
     * One formatter is shared by every bind of this adapter and uses the device's default time
     * zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public ContactSyncHistoryAdapter(List<ContactSyncHistory> histories, HistoryActionListener listener,int num) {
        this.histories = histories;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return histories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder historyViewHolder, int i) {
        ContactSyncHistory history = histories.get(i);
        if (history == null) {
            return;
        }
        try {
            historyViewHolder.deviceText.setText(history.client);
            // The count is made a String so setText doesn't read it as a resource id.
            historyViewHolder.contactNumText.setText(history.total+"");
            historyViewHolder.backupButton.setOnClickListener(new RecoverClickListener(this, history));
            // Only the last row hides the line below it: with 3 records, row 2 hides it and rows 0
            // and 1 show it. The else branch is needed because recycled rows keep their old
            // visibility.
            if(i == histories.size()-1){
                historyViewHolder.lineBelowView.setVisibility(View.GONE);
            } else {
                historyViewHolder.lineBelowView.setVisibility(View.VISIBLE);
            }
            historyViewHolder.container.setOnClickListener(new HistoryItemClickListener( this ,history));
            // create_time holds seconds and Date takes milliseconds. For example, "1600000000"
            // becomes 1600000000000. A non-numeric value throws into the catch, after the button
            // and row listeners above are set.
            long timeLong = Long.parseLong(history.create_time);
            historyViewHolder.timeText.setText(dateFormat.format(new Date(timeLong*1000)));
        } catch (Exception e) {
            Log.e(logTag,e.toString());
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contact_sync_history, viewGroup, false);
        return new HistoryViewHolder(view);
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        View lineBelowView;
        LinearLayout container;
        ImageButton backupButton;
        TextView timeText;
        TextView deviceText;
        TextView contactNumText;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.findViewById(R.id.sync_history_line_above);
            lineBelowView = itemView.findViewById(R.id.sync_history_line_below);
            itemView.findViewById(R.id.sync_history_dot);
            container = itemView.findViewById(R.id.view_container);
            backupButton = itemView.findViewById(R.id.sync_history_contact_backup);
            timeText = itemView.findViewById(R.id.sync_history_time);
            deviceText = itemView.findViewById(R.id.sync_history_contact_device);
            contactNumText = itemView.findViewById(R.id.sync_history_contact_num);
        }
    }

    /**
     * onHistoryClick receives the whole record, while onRecoverClick receives only its version
     * number.
     */
    public interface HistoryActionListener {
        /**
         * 点击item事件
         * @param history
         */
        void onHistoryClick(ContactSyncHistory history);

        /**
         * 点击恢复键的事件
         * @param version
         */
        void onRecoverClick(int version);
    }
}
