/*
 * A chat bubble frame that shows an image and a progress text. XML attributes choose which bubble
 * layout to inflate (right or left side), the placeholder image, the first image, and the
 * background behind the progress text. When no attributes are given, the default layout is used
 * and no placeholder is set.
 */
package com.pelrofen.camcard.chat.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

public class ImageMessageView extends FrameLayout {

    private Context context = null;
    private ImageView imageView = null;
    private TextView textView = null;
    /**
     * Stays 0 when the view is built without attributes; resetImage then clears the image instead.
     */
    private int placeholderRes = 0;

    public ImageMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        applyAttributes(attrs, defStyle);
    }
    
    public ImageMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyAttributes(attrs, 0);
    }
    
    public ImageMessageView(Context context) {
        super(context);
        this.context = context;
        applyAttributes(null, 0);
    }

    private void applyAttributes(AttributeSet attrs, int defStyle) {
        // A resource id of -1 means none was given, so the checks below fall back.
        int drawable = -1;
        int src = -1;
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ImageMessageView, defStyle, 0);
            
            placeholderRes = array.getResourceId(R.styleable.ImageMessageView_messagePlaceholder, R.drawable.ic_chat_box_no_pic_grey);
            drawable = array.getResourceId(R.styleable.ImageMessageView_messageImage, -1);
            src = array.getResourceId(R.styleable.ImageMessageView_messageBackground, R.drawable.ic_chat_box_no_pic_grey);
            // A side value of 0 (the default) uses image_message_view; any other value uses the
            // left-side layout.
            if (array.getInt(R.styleable.ImageMessageView_messageSide, 0) == 0) {
                 inflate(context, R.layout.image_message_view, this);
            } else {
                inflate(context, R.layout.image_message_view_left, this);
            }
        } else {
            inflate(context, R.layout.image_message_view, this);
        }
        imageView = (ImageView) findViewById(R.id.img_view);
        textView = (TextView)findViewById(R.id.tv_progress);
        
        // Resource ids are positive, so a check for > 0 tells a real resource from the -1
        // fallback.
        if (src > 0) {
            textView.setBackgroundResource(src);
        } else {
            textView.setBackgroundResource(R.drawable.ic_chat_box_no_pic_grey);
        }
        
        if (drawable > 0) {
            imageView.setImageResource(drawable);
        } else {
            imageView.setImageBitmap(null);
        }
    }

    public void clear() {
        imageView.setImageBitmap(null);
        textView.setText("");
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }
    
    public void resetImage() {
        if (placeholderRes > 0) {
            imageView.setImageResource(placeholderRes);
        } else {
            imageView.setImageBitmap(null);
        }
    }
    
    public void setProgress(int progress) {
        // Any value above 100 clears the text. Other values show as a percent, so 42 becomes
        // "42%".
        if (progress > 100) {
            textView.setText("");
        } else {
            textView.setText(progress + "%");
        }
    }
    
}
