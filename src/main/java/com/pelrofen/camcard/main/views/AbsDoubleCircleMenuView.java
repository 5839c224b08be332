/*
 * Base RelativeLayout for a menu with two icons. The constructor stores the context, then calls
 * initListener and then initViews. Subclasses build clickListener first, then inflate a layout and
 * attach that listener to menuIcons, and clicks are reported to the listener given through
 * setMenuClickListener.
 */
package com.pelrofen.camcard.main.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrofen.camcard.R;

public abstract class AbsDoubleCircleMenuView extends RelativeLayout {
    protected Context context;
    protected View.OnClickListener clickListener;
    protected MenuActionListener menuListener;
    protected ImageView[] menuIcons = new ImageView[2];

    public AbsDoubleCircleMenuView(Context context) {
        super(context);

        this.context = context;

        // The listener must exist before initViews attaches it to the icons; reversing the order
        // would attach null.
        initListener();

        initViews();
    }

    abstract void initViews();

    abstract void initListener();

    public int getCircleViewRadius() {
        return this.getResources().getDimensionPixelSize(R.dimen.menu_button_radius);
    }

    public int getMenuViewHeight() {
        return this.getResources().getDimensionPixelSize(R.dimen.menu_view_recycler_card_height);
    }

    public int getMenuLength() {
        return this.getResources().getDimensionPixelSize(R.dimen.menu_length);
    }

    public void setMenuClickListener(MenuActionListener listener) {
        menuListener = listener;
    }
}
