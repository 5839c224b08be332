/*
 * Two-icon circle menu for recycled cards. Restore reports index 0 and delete reports index 1 to
 * menuListener. The layout is inflated into this view, and the click listener built earlier in
 * initListener is attached to both icons.
 */
package com.pelrofen.camcard.main.views;

import android.content.Context;
import android.view.View;

import com.pelrofen.camcard.R;

public class RecycleCardCircleMenuViewView extends AbsDoubleCircleMenuView {
    public RecycleCardCircleMenuViewView(Context context) {
        super(context);
    }

    @Override
    void initViews() {
        inflate(context, R.layout.recycle_card_circle_menu_view, this);

        menuIcons[0] = findViewById(R.id.restore_menu);
        menuIcons[1] = findViewById(R.id.delete_menu);

        // Both icons share the one listener, which tells them apart by view id.
        for (int i = 0; i < menuIcons.length; i++) {
            menuIcons[i].setOnClickListener(clickListener);
        }
    }

    @Override
    void initListener() {
        clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.restore_menu) {
                    // With no menuListener set, clicks are ignored.
                    if (menuListener != null) {
                        menuListener.onMenuClick(0);
                    }
                } else if (view.getId() == R.id.delete_menu) {
                    if (menuListener != null) {
                        menuListener.onMenuClick(1);
                    }
                }
            }
        };
    }
}
