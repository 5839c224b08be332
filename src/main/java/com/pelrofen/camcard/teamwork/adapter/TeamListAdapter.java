/*
 * Shows teams in a RecyclerView, one row each with the team name, a card count and a logo. Rows
 * come from the list returned by getTeams, and tapping a row opens that team through
 * TeamListClickListener and TeamUtils.openTeam.
 */
package com.pelrofen.camcard.teamwork.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.teamwork.data.TeamCardItem;
import com.pelrofen.vcard.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TeamListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = TeamListAdapter.class.getSimpleName();

    private List<TeamCardItem> teams = new ArrayList<>();
    Activity activity;

    public TeamListAdapter(Activity context) {
        super();
        this.activity = context;
    }

    @Override
    public int getItemCount() {
        // There is no header or footer row, so positions map straight to list indices.
        return teams.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        RecyclerView.ViewHolder vholder = viewHolder;
        // The cast and the list lookup run before the try, so only failures while filling the
        // views are caught and logged.
        TeamListViewHolder holder = (TeamListViewHolder) vholder;
        TeamCardItem team = teams.get(position);
        try {

            // An empty team name clears the text left by a recycled row.
            if (!TextUtils.isEmpty(team.getTeamName())) {
                holder.nameText.setText(team.getTeamName());
            } else {
                holder.nameText.setText("");
            }

            // The count is formatted into the cc_base_5_6_team_work_list_cards_num string.
            holder.cardsNumText.setText(activity.getString(R.string.cc_base_5_6_team_work_list_cards_num, team.getCardCount()));

            // A team with an avatar URL is loaded through Glide with noavatar passed to the
            // chained call; without one, noavatar is set directly so a recycled row drops the
            // previous team's logo.
            if (!android.text.TextUtils.isEmpty(team.getAvatar())) {
                ((RequestBuilder) Glide.with(activity).load(team.getAvatar()).b(R.drawable.noavatar)).into(holder.logoImage);
            } else {
                holder.logoImage.setImageResource(R.drawable.noavatar);
            }

            // Each bind attaches a listener for the team now held by this view.
            holder.rootLayout.setOnClickListener(new TeamListClickListener(this, team));
        } catch (Exception e) {
            Util.error(TAG, e.toString());
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_team_list, viewGroup, false);
        RecyclerView.ViewHolder viewHolder = new TeamListViewHolder(rootView);
        return viewHolder;
    }

    class TeamListViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoImage;
        public TextView nameText;
        public TextView cardsNumText;
        public LinearLayout rootLayout;

        public TeamListViewHolder(@NonNull View itemView) {
            super(itemView);
            logoImage = itemView.findViewById(R.id.iv_team_avatar);
            nameText = itemView.findViewById(R.id.tv_team_name);
            cardsNumText = itemView.findViewById(R.id.tv_team_cards_num);
            rootLayout = itemView.findViewById(R.id.ll_root);
        }

    }

    /**
     * Returns the live list, not a copy; changes show once the adapter is notified.
     */
    public List<TeamCardItem> getTeams(){
        return teams;
    }
}
