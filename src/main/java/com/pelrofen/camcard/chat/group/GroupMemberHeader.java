/*
 * Shows a row of up to five avatar slots for a group's members, optionally ending in an add-member
 * slot. The constructors inflate the slot layout and read the signed-in user's contact info once.
 * setMembers rebuilds the internal list and then fills the slots in order. The add slot gets a
 * fixed image and the shared click listener. Each member slot gets a loaded file avatar, a decoded
 * Base64 image or a name-based text avatar, and the leftover slots are hidden. The listener and
 * callback setters only store their arguments.
 */
package com.pelrofen.camcard.chat.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.view.RoundRectImageView;

import java.util.ArrayList;

public class GroupMemberHeader extends LinearLayout {

    private AvatarLoader avatarLoader = null;
    /**
     * Number of avatar slots: memberAvatars is sized from it and initViews fills exactly five ids,
     * so the layout and those lookups must match it.
     */
    private static int maxCount = 5;
    private ArrayList<MemberItem> members = new ArrayList<MemberItem>();
    private Context context = null;
    RoundRectImageView[] memberAvatars = new RoundRectImageView[maxCount];
    private ContactInfo currentUser = null;
    /**
     * One listener instance, attached to whichever slot currently shows the add button.
     */
    private OnClickListener clickListener = new GroupMemberHeaderClickListener(this);
    /**
     * memberType 0 marks a real member and 1 the add-member button; only the six-argument
     * constructor sets the ids and the Base64 avatar.
     */
    public static class MemberItem {
        private int memberType = 0;
        String name = null;
        private String avatarPath = null;
        private String sourceId = null;
        private String sourceType = null;
        private String userId = null;
        private String base64Avatar = null;
        public MemberItem(String name, String base64Avatar, String avatar, String sourceId, String userId, String sourceType) {
            this.memberType = 0;
            this.name = name;
            this.avatarPath = avatar;
            this.base64Avatar = base64Avatar;
            this.sourceId = sourceId;
            this.userId = userId;
            this.sourceType = sourceType;
        }
        
        public MemberItem(int type, String name, String avatar) {
            this.memberType = type;
            this.name = name;
            this.avatarPath = avatar;
        }
    }
    
    public GroupMemberHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public GroupMemberHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public GroupMemberHeader(Context context) {
        super(context);
        this.context = context;
        initViews();
    }
    
    /**
     * currentUser is read only here, so a later change of signed-in user is not seen by
     * setMembers.
     */
    private void initViews() {
        Context context = this.context;
        currentUser = ChatHelper.getMyContactInfo();
        avatarLoader = AvatarLoader.getInstance(new Handler());
        // Inflates with this view as the root, so the slots become children of the header and the
        // findViewById calls below find them.
        View view = LinearLayout.inflate(this.context, R.layout.group_member_header, this);
        memberAvatars[0] = (RoundRectImageView) findViewById(R.id.img_header_1);
        memberAvatars[1] = (RoundRectImageView) findViewById(R.id.img_header_2);
        memberAvatars[2] = (RoundRectImageView) findViewById(R.id.img_header_3);
        memberAvatars[3] = (RoundRectImageView) findViewById(R.id.img_header_4);
        memberAvatars[4] = (RoundRectImageView) findViewById(R.id.img_header_5);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new MemberHeaderLayoutListener(this, view));
    }
    
    /**
     * Makes the first size slots visible, capped at maxCount, and never hides any slot. Example: 7
     * shows all five slots, and 2 shows slots 0 and 1 while leaving the others as they were.
     */
    public void setVisibleCount(int size) {
        if(size>=maxCount) {
            size = maxCount;
        }
        for(int i=0;i<size;i++) {
            memberAvatars[i].setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The caller's MemberItem objects are modified in place for the current user. Including the
     * plus button, at most maxCount entries are shown. For example, 10 members with the plus
     * button give 4 members plus the button, and an empty list gives only the button.
     */
    public void setMembers(boolean hasPlusButton, ArrayList<MemberItem> members) {
        // The internal list is rebuilt on every call; the caller's list itself is not kept.
        this.members.clear();
        if(hasPlusButton) {
            // count starts at 1 so the last slot stays reserved for the add button.
            int count = 1;
            MemberItem plusAvatar = null;
            for (MemberItem member : members) {
                if(TextUtils.equals(member.userId, currentUser.getUserId())) {
                    //补上用户自行修改的昵称和头像
                    member.name = currentUser.getName();
                    member.avatarPath = currentUser.getAvatarLocalPath();
                }
                this.members.add(member);
                if (++count >= maxCount) {
                    break;
                }
            }
            plusAvatar = new MemberItem(1, null, null);
            this.members.add(plusAvatar);
        } else {
            int count = 0;
            for (MemberItem member : members) {
                if(TextUtils.equals(member.userId, currentUser.getUserId())) {
                    //补上用户自行修改的昵称和头像
                    member.name = currentUser.getName();
                    member.avatarPath = currentUser.getAvatarLocalPath();
                }
                this.members.add(member);
                if (++count >= maxCount) {
                    break;
                }
            }
        }
        
        // this.members never holds more than maxCount entries, so index stays inside memberAvatars.
        int index = 0;
        
        //显示头像
        RoundRectImageView headerView;
        for (MemberItem member : this.members) {
            headerView = memberAvatars[index++];
            headerView.setVisibility(View.VISIBLE);
            if(member.memberType == 1) {
                // Clearing the drawable first drops any bitmap left from a member shown earlier in
                // this reused slot.
                headerView.setImageDrawable(null);
                headerView.setImageResource(R.drawable.addmember);
                headerView.setOnClickListener(clickListener);
            } else if (member.memberType == 0) {
                // Member slots drop the listener and clickability because the same view may have
                // held the add button on an earlier call.
                headerView.setOnClickListener(null);
                headerView.setClickable(false);
                // Avatar precedence: a local path wins, then the Base64 image, then a text avatar
                // from the name.
                if (!TextUtils.isEmpty(member.avatarPath)) {
                    // Loaded asynchronously using the member's source and user ids; the callback
                    // is given this header and the member.
                    avatarLoader.loadAvatar(member.avatarPath, headerView, 
                            member.sourceId,
                            member.sourceType,
                            member.userId, 
                            new AvatarLoadCallback(this, member));
                } else if (!TextUtils.isEmpty(member.base64Avatar)) {
                	byte [] data =Base64.decode(member.base64Avatar, Base64.DEFAULT);
                	Bitmap bitmap = null;
                	// On OutOfMemoryError the decode is retried at half width and height with
                	// inSampleSize 2; a second failure or unreadable data leaves bitmap null,
                	// which selects the text avatar.
                	try {
                		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            		} catch (OutOfMemoryError e) {
            			e.printStackTrace();
            			BitmapFactory.Options opt = new BitmapFactory.Options();
            			opt.inSampleSize = 2;
            			try {
            				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
                		} catch (OutOfMemoryError e1) {
                			e1.printStackTrace();
                		}
            		}
                	if (bitmap!=null) {
                		headerView.setImageBitmap(bitmap);
                	} else {
                		headerView.setTextAvatar(ChatMediaUtils.getNameIndexKey(member.name), member.name);
                	}
                } else {
                    headerView.setTextAvatar(ChatMediaUtils.getNameIndexKey(member.name), member.name);
                }
            }
        }
        //除了有成员属性的，其他都隐藏掉
        for(;index<maxCount;index++) {
            // INVISIBLE rather than GONE, so the unused slots keep their space in the row.
            memberAvatars[index].setVisibility(View.INVISIBLE);
        }
    }
    
    public interface HeaderCallback {
        public void onHeaderTapped();
    }
    
    /**
     * The group info screen: the add slot's tap opens its member picker through showAllMembers.
     */
    public interface MemberClickListener {
        public void onMemberClick();
        public void showAllMembers();
    }

    /**
     * Null until setMemberClickListener is called.
     */
    MemberClickListener listener = null;
    public void setMemberClickListener(MemberClickListener memberClickListener) {
        listener = memberClickListener;
    }

    /**
     * Null until setCallback is called.
     */
    HeaderCallback callback = null;
    public void setCallback(HeaderCallback headerCallback) {
        callback = headerCallback;
    }
}
