/*
 * Location variant of the note row. It restyles the row in blue with a position icon and shows an
 * AddressItem's address. On a content tap it notifies the listener, then passes the address and a
 * "latitude,longitude" string to PermissionRequester.showLocation.
 */
package com.pelrofen.camcard.note.views;

import android.content.Context;
import android.util.AttributeSet;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.note.list.datamodal.AddressItem;
import com.pelrofen.util.PermissionRequester;

public class NoteLocationItemView extends NoteItemView {
    private AddressItem addressItem;

    public NoteLocationItemView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        // The base initView must run first so that the views being restyled exist.
        super.initView(context);
        leftContent.setBackgroundResource(R.drawable.location_note_item_corner);
        contentText.setTextColor(getResources().getColor(R.color.color_1da9ff));
        separator.setBackgroundResource(R.color.color_1da9ff);
        closeButton.setImageResource(R.drawable.note_icon_close_blue);
        icon.setImageResource(R.drawable.note_icon_position);
    }

    public NoteLocationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteLocationItemView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called before any content tap, since onContentClick reads addressItem.
     */
    public void setAddressItem(AddressItem addressItem) {
        this.addressItem = addressItem;
        setContent(addressItem.getAddress());
    }

    @Override
    protected void onContentClick() {
        if (listener != null) {
            listener.onItemContentClick(this);
        }
        // Built by string concatenation: 31.2 and 121.5 give "31.2,121.5".
        String location = addressItem.getLatitude() + "," + addressItem.getLongitude();
        PermissionRequester.showLocation(context, addressItem.getAddress(), location);
    }
}
