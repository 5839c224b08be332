/*
 * Spaces five member avatars evenly across the header after one layout pass, once its width is
 * known. It subtracts five avatar widths from that width and splits the rest into four equal right
 * margins for the first four avatars. The fifth avatar gets none, and memberAvatars needs at least
 * five entries.
 */
package com.pelrofen.camcard.chat.group;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.pelrofen.BCRLite.R;

class MemberHeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final GroupMemberHeader header;
    final View view;

    MemberHeaderLayoutListener(GroupMemberHeader header, View view) {
        this.header = header;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // This runs first so that the layout the margin changes request does not run this listener
        // again.
        this.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        final int width = this.view.getWidth();
        final int avatarSize = this.header.getResources().getDimensionPixelSize(R.dimen.im_default_member_avatar_width_height);
        final int totalMargin = width - avatarSize * 5;
        // For example, a width of 1000 px with 120 px avatars leaves 400 px, giving 100 px per
        // gap; integer division drops any remainder.
        final int averageMargin = totalMargin / 4;
        // When the avatars fill or overflow the width, the existing margins stay unchanged.
        if (averageMargin > 0) {
            for (int i = 0; i < 4; ++i) {
                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header.memberAvatars[i].getLayoutParams();
                params.leftMargin = 0;
                params.rightMargin = averageMargin;
                header.memberAvatars[i].setLayoutParams(params);
            }
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header.memberAvatars[4].getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
            header.memberAvatars[4].setLayoutParams(params);
        }
    }
}
