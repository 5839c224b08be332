/*
 * A single share row built in code. It inflates the linear share-item layout into itself and fills
 * the icon and title from a ShareItem. Taps on the row go to a ShareClickListener that receives
 * this view. The listener given to the constructor is kept in a field next to the item.
 */
package com.pelrofen.share;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrofen.camcard.R;
import com.pelrofen.vcard.TextUtils;

public class ShareDataView extends LinearLayout {

    ShareItem item;
    ShareWayListener listener;
    ImageView iconView;
    TextView titleView;
    View divider;
    private boolean showDivider;
    RelativeLayout rootLayout;
    public ShareDataView(Activity context, ShareItem shareItem, ShareWayListener shareWayListener) {
        super(context);
        this.item = shareItem;
        this.listener = shareWayListener;
        this.showDivider = true;
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.item_share_linear, this, true);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_share_root);
        iconView = (ImageView) this.findViewById(R.id.iv_share_linear);
        titleView = (TextView) this.findViewById(R.id.tv_share_linear);
        divider = this.findViewById(R.id.v_divider);

        // Any failure while binding is printed, and the row keeps whatever was set before it; for
        // example, a null title resource makes intValue throw.
        try {
            // no title text is set, so the title resource is shown
            if (TextUtils.isEmpty(null)) {
                titleView.setText(item.getTitleRes().intValue());
            } else {
                titleView.setText(null);
            }
            iconView.setBackgroundResource(this.item.getIconRes());
            // 点击事件后处理
            this.rootLayout.setOnClickListener(new ShareClickListener(this));
            // showDivider is set to true in the constructor, so the divider is shown.
            divider.setVisibility(showDivider ? VISIBLE : GONE); // 是否显示底部分割线
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
