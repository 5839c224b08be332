/*
 * Builds a white vertical layout with the optional header over a ListView, wraps it in a focusable
 * PopupWindow of fixed width and content height, and shows it below an anchor or at the top right
 * of the anchor's window. ItemAdapter reads rows straight from the shared MenuItemList, so the
 * list shows whatever that list holds when rows are built. The three Dismiss listener classes each
 * get this menu; show and showAt both clear menuKeyPressed before opening.
 */
package com.pelrofen.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A drop-down menu of MenuItemList items in a popup window, with an optional header. A tap on an
 * item, back, a second menu key or a touch outside closes it; the tap also tells the listener.
 */
public class PopupMenu {

    /** Told the id of the item tapped. */
    public interface OnMenuItemListener {
        void onMenuItemSelected(int action);
    }

    static final int WIDTH_DP = 200;
    static final int ROW_HEIGHT_DP = 48;

    final Context context;
    final MenuItemList items;
    final boolean checkable;
    final boolean showDot;
    PopupWindow popupWindow;
    OnMenuItemListener itemClickListener;
    boolean menuKeyPressed;

    /**
     * checkable marks checked items; showDot puts the new-item dot on the last item; header, when
     * not null, goes above the items.
     */
    public PopupMenu(Context context, MenuItemList items, boolean checkable, boolean showDot, View header) {
        this.context = context;
        this.items = items;
        this.checkable = checkable;
        this.showDot = showDot;
        // Turns dp into pixels: at density 2.0, WIDTH_DP 200 becomes 400 pixels.
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        if (header != null) {
            content.addView(header);
        }
        ListView list = new ListView(context);
        list.setAdapter(new ItemAdapter());
        list.setOnItemClickListener(new DismissOnItemClickListener(this));
        list.setOnKeyListener(new DismissOnKeyListener(this));
        // The list must be able to take focus in touch mode to receive key events through its key
        // listener.
        list.setFocusableInTouchMode(true);
        content.addView(list);

        // The last argument makes the popup focusable, so key events reach its content instead of
        // the screen behind it.
        popupWindow = new PopupWindow(content, (int) (WIDTH_DP * density), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background lets the white content set the look.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        content.setOnTouchListener(new DismissOnTouchListener(this));
    }

    public void setItemClickListener(OnMenuItemListener listener) {
        itemClickListener = listener;
    }

    /** Below anchor, yOffsetDp lower. */
    public void show(View anchor, int yOffsetDp) {
        menuKeyPressed = false;
        float density = context.getResources().getDisplayMetrics().density;
        // x offset 0 keeps the menu aligned with the anchor's left edge; yOffsetDp 8 at density 3
        // moves it 24 pixels down.
        popupWindow.showAsDropDown(anchor, 0, (int) (yOffsetDp * density));
    }

    /** At the top right of anchor's window, yOffsetDp below the anchor's top. */
    public void showAt(View anchor, int yOffsetDp) {
        menuKeyPressed = false;
        float density = context.getResources().getDisplayMetrics().density;
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Gravity RIGHT with x 0 puts the menu against the window's right edge; an anchor top at
        // 100 pixels with 10 dp at density 2 places it at 120.
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0,
                location[1] + (int) (yOffsetDp * density));
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.getCount();
        }

        @Override
        public Object getItem(int position) {
            return items.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return items.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a recycled DotableTextView is reused; every property is set again below because
            // a recycled row keeps the last row's state.
            DotableTextView row = convertView instanceof DotableTextView ? (DotableTextView) convertView
                    : new DotableTextView(context);
            float density = context.getResources().getDisplayMetrics().density;
            row.setMinHeight((int) (ROW_HEIGHT_DP * density));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
            row.setTextColor(0xFF212121);
            MenuItem2 item = items.getItem(position);
            String title = item == null ? "" : item.getTitle();
            // A check mark and space go before the title only when the menu is checkable and the
            // item is checked.
            row.setText(checkable && item != null && item.isChecked() ? "\u2713 " + title : title);
            // Only the last position gets the dot, and only when showDot is on.
            row.setShowDot(showDot && position == getCount() - 1);
            return row;
        }
    }
}
