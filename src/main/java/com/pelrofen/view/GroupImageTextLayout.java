/*
 * Builds a compound view of one image and one text, inflated from group_image_text_layout into
 * this RelativeLayout. The constructor sets up both children from styled attributes read by
 * position from AttrResourceIds.gridAttrs. For the image it applies size, drawable, scale type and
 * background; for the text it applies colour, size, string, gravity, line limit and background.
 * layoutMode then adds RelativeLayout rules that put the two side by side or stacked, with spacing
 * between them. After construction, only the text, the scale type and the ImageView itself are
 * reachable.
 */
package com.pelrofen.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.AttrResourceIds;

/**
 * 布局控件 - 图文结合(图片在左或者在右, 内容在左或者在右，都可以设置属性)
 * <p/>
 */
public class GroupImageTextLayout extends RelativeLayout {
    private ImageView imageView;// 图片
    private TextView textView;// 内容

    private Drawable imageDrawable; // 图片控件的图片
    private int imageWidth; // 图片控件的宽
    private int imageHeight; // 图片控件的高
    private ColorStateList textColor; // 文字颜色
    private int textSize; // 文字大小
    private String text; // 文字

    /**
     * The attribute read at index 5 picks an entry here; -1, when the attribute is absent, keeps
     * the ImageView's own scale type, and any value past 7 would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final ImageView.ScaleType[] SCALE_TYPES = new ImageView.ScaleType[]{
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
    };
    private int scaleTypeIndex = -1; // 缩放类型在 SCALE_TYPES 中的下标
    private int maxLines; // 文字的最大行数
    private Drawable imageBackground; // 图片控件的背景
    private Drawable textBackground; // 文字控件的背景

    /**
     * Default 1 stacks the image above the text; the switch in the constructor handles 0 to 4.
     */
    private int layoutMode = 1;

    // 文字对齐方式
    private static final int[] GRAVITIES = new int[]{
            Gravity.CENTER_HORIZONTAL,
            Gravity.LEFT,
            Gravity.RIGHT,
            Gravity.CENTER,
            Gravity.CENTER_VERTICAL
    };


    /**
     * Index into GRAVITIES, so it must be 0 to 4; the default 0 centres the text horizontally.
     */
    private int gravityIndex = 0;

    private int spacing; // in px

    /**
     * This is the only constructor, so the view needs an AttributeSet, as when it is inflated from
     * XML.
     */
    public GroupImageTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrResourceIds.gridAttrs);

        // These numbers are positions in gridAttrs, not resource ids, so each read must follow
        // that array's order.
        imageWidth = typedArray.getDimensionPixelOffset(3, 0);
        imageHeight = typedArray.getDimensionPixelOffset(1, 0);
        imageDrawable = typedArray.getDrawable(2);
        scaleTypeIndex = typedArray.getInt(5, -1);
        imageBackground = typedArray.getDrawable(AttrResourceIds.reservedF);
        textBackground = typedArray.getDrawable(7);
        // The fallback 16 is raw pixels, and setTextSize below uses COMPLEX_UNIT_PX, so the size
        // is not scaled again by the display density.
        textSize = typedArray.getDimensionPixelSize(12, 16);
        textColor = typedArray.getColorStateList(8);
        text = typedArray.getString(6);
        gravityIndex = typedArray.getInt(9, 0);
        maxLines = typedArray.getInt(11, 1);
        layoutMode = typedArray.getInt(4, 1);
        spacing = typedArray.getDimensionPixelOffset(10, 0);

        // The TypedArray is recycled before the children exist; every value needed later was
        // copied into fields above.
        typedArray.recycle();
        // Inflation attaches the layout's views to this view, so findViewById below can find them.
        inflate(context, R.layout.group_image_text_layout, this);

        imageView = (ImageView) findViewById(R.id.group_image_ImageView);
        textView = (TextView) findViewById(R.id.group_text_TextView);

        if (imageDrawable != null) {
            imageView.setImageDrawable(imageDrawable);
        }

        if (scaleTypeIndex >= 0) {
            GroupImageTextLayout.this.setImageScaleType(SCALE_TYPES[scaleTypeIndex]);
        }

        textView.setMaxLines(maxLines);

        if (textColor != null) {
            textView.setTextColor(textColor);
        }

        if (textBackground != null) {
            // setBackground exists from API 16 (Jelly Bean); older devices use the deprecated
            // setBackgroundDrawable, which has the same effect.
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                textView.setBackground(textBackground);
            } else {
                textView.setBackgroundDrawable(textBackground);
            }
        }

        if (imageBackground != null) {
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                imageView.setBackground(imageBackground);
            } else {
                imageView.setBackgroundDrawable(imageBackground);
            }
        }

        // 单位pix
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        if (text != null) {
            textView.setText(text);
        }
        textView.setGravity(GRAVITIES[gravityIndex]);

        // These casts need both children to sit directly in a RelativeLayout; their params are
        // changed in place and set back at the end.
        LayoutParams textLayoutParams = (LayoutParams) textView.getLayoutParams();
        LayoutParams imageLayoutParams = (LayoutParams) imageView.getLayoutParams();

        // Only positive sizes take effect; 0, when the attribute is absent, keeps the width and
        // height from the layout file.
        if (imageWidth > 0) {
            imageLayoutParams.width = imageWidth;
        }
        if (imageHeight > 0) {
            imageLayoutParams.height = imageHeight;
        }

        switch (layoutMode) {
            case 0: {
                // image left, text right
                textLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.group_image_ImageView);
                textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

                imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // Each facing margin gets half the spacing by integer division, so a spacing of 9
                // px gives 4 + 4 = 8 px between image and text.
                imageLayoutParams.rightMargin = textLayoutParams.leftMargin = spacing / 2;
                break;
            }
            case 1: {
                // image above, text below
                textLayoutParams.addRule(RelativeLayout.BELOW, R.id.group_image_ImageView);
                textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageLayoutParams.bottomMargin = textLayoutParams.topMargin = spacing / 2;
                break;
            }
            case 2: {
                // text left, image right
                textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

                imageLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.group_text_TextView);
                imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                imageLayoutParams.leftMargin = textLayoutParams.rightMargin = spacing / 2;
                break;
            }
            case 3: {
                // text above, image below
                textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                imageLayoutParams.addRule(RelativeLayout.BELOW, R.id.group_text_TextView);
                imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageLayoutParams.topMargin = textLayoutParams.bottomMargin = spacing / 2;
                break;
            }
            // Mode 4 and any unknown value add no rules, so both views stay where the layout file
            // puts them.
            default:
            case 4: {
                // nothing to do
                break;
            }
        }

        // Setting the params back makes the changed rules and margins take effect on the next
        // layout.
        textView.setLayoutParams(textLayoutParams);
        imageView.setLayoutParams(imageLayoutParams);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setText(int resID) {
        textView.setText(resID);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }
}
