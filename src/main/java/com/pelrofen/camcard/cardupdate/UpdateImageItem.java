/*
 * Comparison row that shows one image value, either a file-based card image or an embedded avatar
 * (type 15), with a checkbox and a new or old label. UpdateItemGroup creates it and calls
 * createView. After that, isChecked, getData and setChecked read or change the checkbox, and user
 * check changes are reported to the change listener.
 */
package com.pelrofen.camcard.cardupdate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.vcard.VCardEntry;

public class UpdateImageItem extends UpdateItem implements CompoundButton.OnCheckedChangeListener
{

    /**
     * If set, it must be a CardUpdateCompareItemListener, because onCheckedChanged casts it
     * without checking.
     */
    ItemChangeListener changeListener = null;

    // VCardEntry.PhotoData for type 15, otherwise an ImageSource
    public Object data;

    /**
     * Cache of the decoded image; when non-null at createView time, no decoding is done.
     */
    public Bitmap bitmap;

    private View itemView;
    private CheckBox checkBox;
    private TextView labelView;
    private ImageView imageView;
    private Context context;

    /**
     * Maps isCheck to checked, isComparison to selected and isDelete to pending; itemId is not
     * stored.
     */
    public UpdateImageItem(long itemId, int itemType, boolean isCheck, boolean isComparison, boolean isDelete, Object object,
                           Bitmap bitmap, ItemChangeListener listener)
    {
        type = itemType;
        checked = isCheck;
        selected = isComparison;
        data = object;
        pending = isDelete;
        this.bitmap = bitmap;
        changeListener = listener;

    }

    /**
     * The view is inflated once and reused, but it is added to parent on every call, so a repeat
     * call needs the view removed from its old parent first.
     */
    public View createView(Context context, ViewGroup parent)
    {

        this.context = context;
        if (itemView == null)
        {
            int resId=R.layout.update_image_itemview;
            if (type==15){
                resId = R.layout.update_avatar_itemview;
            }
            itemView = View.inflate(this.context, resId, null);
            labelView = (TextView) itemView.findViewById(R.id.item_type);
            // Rows flagged selected get the c_compare_text_new label; others get the old label in
            // gray.
            if (selected)
            {
                labelView.setText(R.string.c_compare_text_new);
            }
            else
            {
                int color = context.getResources().getColor(R.color.color_font_gray);
                labelView.setText(R.string.c_compare_text_old);
                labelView.setTextColor(color);
            }
            imageView = (ImageView)itemView.findViewById(R.id.update_image);

            checkBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
            // The initial state is set before the listener is attached, so building the row does
            // not report a change.
            checkBox.setChecked(checked);

            checkBox.setOnCheckedChangeListener(this);

            if (bitmap!=null){
                imageView.setImageBitmap(bitmap);
            }else {
                if (type==15){
                    VCardEntry.PhotoData photoData = (VCardEntry.PhotoData) data;
                    // Type 15 decodes the embedded photo bytes; undecodable bytes give a null
                    // bitmap and leave the image empty, and null photoBytes throws.
                    bitmap = BitmapFactory.decodeByteArray(photoData.photoBytes, 0, photoData.photoBytes.length);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }

                }else{
                    // Any type other than 15 must carry an ImageSource, whose path and angle are
                    // passed to Util.loadBitmap.
                    ImageSource source=(ImageSource)data;

                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    bitmap = Util.loadBitmap(source.path, opt, source.angle);

                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

            }

        }
        parent.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isChecked()
    {
        // This and getData and setChecked use checkBox, so they need createView to have run first.
        return checkBox.isChecked();

    }

    @Override
    public void onCheckedChanged(CompoundButton component, boolean isCheck)
    {
        // Only user or external checkbox changes reach here, because setChecked detaches this
        // listener around its own change.
        if (changeListener != null)
        {
            CardUpdateCompareItemListener itemListener = (CardUpdateCompareItemListener) changeListener;
            itemListener.onItemChecked(this, isCheck);
        }

    }

    @Override
    public Object getData()
    {

        // The stored value is returned only while the box is checked, and null otherwise.
        if (checkBox.isChecked())
        {
            Util.info("UpdateImageItemEntity", "data=" + data);

            return data;
        }
        return null;
    }

    @Override
    public void setChecked(boolean isChecked)
    {
        // The listener is removed during the change, so programmatic checks never notify
        // changeListener.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(isChecked);
        checkBox.setOnCheckedChangeListener(this);
    }

}
