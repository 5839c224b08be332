/*
 * Shows team members in a RecyclerView with a name, an avatar and a label marking the current
 * user. Every row gets a TeamMemberClickListener, which reads editable and listener from this
 * adapter and reports a member's uid only when editing is on and the member is not an admin.
 * Members are filled through the list returned by getMembers.
 */
package com.pelrofen.camcard.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.teamwork.data.TeamCardItem2;
import com.pelrofen.vcard.TextUtils;
import com.pelrofen.view.RoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = TeamMemberAdapter.class.getSimpleName();

    private List<TeamCardItem2> members = new ArrayList<>();
    private Context context;
    /**
     * Receives the uid of a tapped member; package-private because TeamMemberClickListener reads
     * it.
     */
    MemberClickCallback listener;
    /**
     * Set in the constructor; while false, row taps do nothing.
     */
    boolean editable = false;

    public TeamMemberAdapter(Context context, boolean editable, MemberClickCallback listener) {
        super();
        this.context = context;
        this.listener = listener;
        this.editable = editable;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        RecyclerView.ViewHolder vholder = viewHolder;
        MemberViewHolder holder = (MemberViewHolder) vholder;
        TeamCardItem2 member = members.get(position);
        try {

            if (!TextUtils.isEmpty(member.name)) {
                holder.nameText.setText(member.name);
            }

            // Set both ways since holders are reused across members.
            holder.isMeText.setVisibility(member.isMe ? View.VISIBLE : View.GONE);

            // A stored avatar is turned into a URL by Util.getAvatarUrl before Glide loads it;
            // without one the user drawable is set directly.
            if (!android.text.TextUtils.isEmpty(member.avatar)) {//有头像，显示头像
                String imageUrl = Util.getAvatarUrl(context, member.avatar);
                ((RequestBuilder) Glide.with(context).load(imageUrl).b(R.drawable.user)).into(holder.avatarImage);
            } else {
                holder.avatarImage.setImageResource(R.drawable.user);
            }

            // A listener is attached to every row; the editable and admin checks happen only on
            // click.
            holder.rootLayout.setOnClickListener(new TeamMemberClickListener(this, member));
        } catch (Exception e) {
            Util.error(TAG, e.toString());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_team_member_manage, viewGroup, false);
        RecyclerView.ViewHolder viewHolder = new MemberViewHolder(rootView);
        return viewHolder;
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        public RoundRectImageView avatarImage;
        public TextView nameText;
        public TextView isMeText;
        public LinearLayout rootLayout;

        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.img_userhead);
            nameText = itemView.findViewById(R.id.tv_member_name);
            isMeText = itemView.findViewById(R.id.tv_member_is_me);
            rootLayout = itemView.findViewById(R.id.ll_member_root);
        }

    }

    /**
     * Called with the uid of a non-admin member tapped while the adapter is editable.
     */
    public interface MemberClickCallback {
        void onMemberClick(String uid);
    }

    /**
     * Returns the live list, not a copy; changes show once the adapter is notified.
     */
    public List<TeamCardItem2> getMembers() {
        return members;
    }
}
