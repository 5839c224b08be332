/*
 * Binds sorted contact name beans to list rows, showing a letter header on the first row of each
 * first-letter group, and implements SectionIndexer over a map from letter to start position.
 * setLetterPositions has to run before the section lists hold anything. It puts "#" first and the
 * other letters in the map's iteration order, then pushes the titles to the SectionsListener. A
 * tap on a row's data area is handed to a PhoneDialListener built with that row's bean.
 */
package com.pelrofen.camcard.contactsync;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.contactsync.data.ContactSyncNameBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSyncDetailAdapter extends RecyclerView.Adapter<ContactSyncDetailAdapter.DetailViewHolder> implements SectionIndexer {
    /**
     * The list passed in is kept by reference, so changes the caller makes to it show up on the
     * next bind.
     */
    private List<ContactSyncNameBean> beans;
    Context context;
    /**
     * sectionTitles and sectionStarts are parallel lists: entry i of one belongs with entry i of
     * the other.
     */
    private List<String> sectionTitles = new ArrayList<>();
    private List<Integer> sectionStarts = new ArrayList<>();
    private SectionsListener listener;
    private HashMap<String, Integer> letterPositions = new HashMap<>();

    public ContactSyncDetailAdapter(List<ContactSyncNameBean> beans, Context context, SectionsListener listener) {
        this.beans = beans;
        this.context = context;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return beans.size();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // sectionIndex must be below the number of titles from getSections(), or the list lookup
        // throws.
        return letterPositions.get(sectionTitles.get(sectionIndex));
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the section whose start is the largest one not above position, and scans every
        // entry because the starts are not kept in ascending order. For example, with starts #=5,
        // A=0, B=3, position 4 returns B's index. If no start is at or below position, section 0
        // is returned.
        int section = 0;
        int bestStart = Integer.MIN_VALUE;
        for (int i = 0; i < sectionStarts.size(); i++) {
            int start = sectionStarts.get(i);
            if (position >= start && start > bestStart) {
                bestStart = start;
                section = i;
            }
        }
        return section;
    }

    /**
     * HashMap iteration order is not alphabetical, so the titles other than "#" follow whatever
     * order the map yields. "#" is left out of the loop and inserted at index 0 of both lists,
     * which makes it the first section.
     */
    public void setLetterPositions(HashMap<String, Integer> letterPositions) {
        this.letterPositions = letterPositions;
        sectionTitles.clear();
        sectionStarts.clear();
        for (Map.Entry<String, Integer> entry : letterPositions.entrySet()) {
            if (!entry.getKey().equals("#")) {
                sectionTitles.add(entry.getKey());
                sectionStarts.add(entry.getValue());
            }
        }
        if (letterPositions.containsKey("#")) {
            sectionTitles.add(0, "#");
            sectionStarts.add(0, letterPositions.get("#"));
        }
        listener.onSectionsChanged(sectionTitles.toArray(new String[]{}));
    }

    @Override
    public String[] getSections() {
        return sectionTitles.toArray(new String[]{});
    }

    @NonNull
    @Override
    public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
       View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contact_sync_detail,viewGroup,false);
        return new DetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailViewHolder detailViewHolder, int i) {
        ContactSyncNameBean bean = beans.get(i);
        if (bean == null) {
            return;
        }
        try {
            // The first row always shows its letter and no spacer. A later row shows its letter
            // and a spacer only when its firstLetter differs from the previous row's, so A, A, B
            // gives a header on rows 0 and 2 and a spacer only on row 2. A null firstLetter on a
            // later row throws into the catch.
            if(i == 0){
                detailViewHolder.letterText.setVisibility(View.VISIBLE);
                detailViewHolder.letterText.setText(bean.firstLetter);
                detailViewHolder.spaceView.setVisibility(View.GONE);
            }else{
                if(bean.firstLetter.equals(beans.get(i-1).firstLetter)){
                    detailViewHolder.letterText.setVisibility(View.GONE);
                    detailViewHolder.spaceView.setVisibility(View.GONE);
                }else{
                    detailViewHolder.letterText.setVisibility(View.VISIBLE);
                    detailViewHolder.letterText.setText(bean.firstLetter);
                    detailViewHolder.spaceView.setVisibility(View.VISIBLE);
                }
            }
            // Both branches set the text, so a recycled row never keeps the name or phone of the
            // bean it showed before.
            if (bean.fullName != null) {
                detailViewHolder.nameText.setText(bean.fullName);
            } else {
                detailViewHolder.nameText.setText(context.getString(R.string.cc_base_4_6_contact_sync_no_name));
            }
            if (bean.phoneNum != null) {
                detailViewHolder.phoneText.setText(bean.phoneNum);
            } else {
                detailViewHolder.phoneText.setText("");
            }

            detailViewHolder.dataLayout.setOnClickListener(new PhoneDialListener(this,bean));
        } catch (Exception e) {
            detailViewHolder.nameText.setText(context.getString(R.string.cc_base_4_6_contact_sync_no_name));
            e.printStackTrace();
        }
    }

    /**
     * Looks each child view up once per inflated row so binds don't repeat findViewById.
     */
    static class DetailViewHolder extends RecyclerView.ViewHolder{
        View spaceView;
        TextView letterText;
        TextView nameText;
        LinearLayout dataLayout;
        TextView phoneText;
        public DetailViewHolder(@NonNull View itemView) {
            super(itemView);
            spaceView = itemView.findViewById(R.id.contact_sync_space);
            letterText  = itemView.findViewById(R.id.contact_sync_letter);
            nameText = itemView.findViewById(R.id.contact_sync_name);
            dataLayout = itemView.findViewById(R.id.contact_sync_data);
            phoneText = itemView.findViewById(R.id.contact_sync_phone);
        }
    }
    public interface SectionsListener {
        /**
         * 获取sectionTitle
         * @param sectionTitle
         */
        void onSectionsChanged(String[] sectionTitle);
    }
}
