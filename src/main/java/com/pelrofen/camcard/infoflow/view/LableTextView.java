/*
 * Shows a label prefix followed by sub-text in one TextView. When the prefix is wider than the
 * view it is shortened with "...", and URLs can be made clickable through LinkUtils.linkify.
 * setLabel, setLabelColor and setLabelLinkable all lead into applyLabel, while applyLabelColor
 * adds a separate sub-text color. Each apply call stores its arguments in fields, so onSizeChanged
 * can replay the same call when the width changes and shorten again from the full stored prefix.
 */
package com.pelrofen.camcard.infoflow.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;

public class LableTextView extends TextView {
    /**
     * Last prefix passed to an apply method, stored before shortening so a re-layout always cuts
     * from the full string; null means there is no label to replay.
     */
    String text = null;
    String subText = null;
    boolean linkEnabled = false;
    /**
     * -1 marks unset. onSizeChanged uses these two fields to pick which apply method to replay: a
     * set subTextColorRes means applyLabelColor ran last, because applyLabel resets it to -1.
     */
    private int colorRes = -1;
    private int subTextColorRes = -1;

    public LableTextView(Context context) {
        super(context);
    }

    public void setLabel(String text, String subText) {
        setLabelLinkable(text, subText, false);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change matters, since only the width feeds the shortening; a null or empty
        // stored prefix has nothing to fit again.
        if (TextUtils.isEmpty(text) || oldw == w) {
            // 尺寸没有变化
            return;
        }
        // 尺寸变化了，重新布局
        if (subTextColorRes != -1) {
            applyLabelColor(text, subText, linkEnabled, colorRes, subTextColorRes);
        } else if (colorRes != -1) {
            applyLabel(text, subText, linkEnabled, colorRes);
        } else {
            // Reached when colorRes is still -1, for example after an apply call that passed -1 as
            // colorRes; this replays with the default color.
            setLabelLinkable(text, subText, linkEnabled);
        }
        
        
    }

    /**
     * @param colorRes 颜色资源
     */
    public void setLabelColor(String text, String subText, int colorRes) {
        applyLabel(text, subText, false, colorRes);
    }

    public void setLabelLinkable(String text, String subText, boolean linkable) {
        // Uses R.color.color_212121 as the prefix color, the same color applyLabel gives to
        // sub-text shown alone when the prefix is null.
        applyLabel(text, subText, linkable, R.color.color_212121);
    }

    public void applyLabel(String text, String subText, boolean linkable,
            int colorRes) {

        // A null prefix shows subText as plain text in the default color and clears the stored
        // prefix, which also stops onSizeChanged from replaying; the stored colors and sub-text
        // are left as they were.
        if (text == null) {
            setText(subText);
            setTextColor(ContextCompat.getColor(getContext(), R.color.color_212121));
            this.text = null;
            return;
        }

        this.colorRes = colorRes;
        this.subTextColorRes = -1;
        this.text = text;
        this.subText = subText;
        this.linkEnabled = linkable;

        float width = this.getWidth();
        // getWidth() is 0 before the first layout, so nothing is shortened then; onSizeChanged
        // replays the call once a real width is known.
        if (!TextUtils.isEmpty(text) && width > 0) {
            // 有ellise的需求，参考字体长度，缩短text
            float density = getResources().getDisplayMetrics().density;
            TextPaint textPaint = getPaint();
            float textLen = textPaint.measureText(text);
            float textLeftPading = 8 * density;

            if (textLen + textLeftPading > width) {
                // Uses the average glyph width to estimate how many characters fit. Example: width
                // 300 and density 2 give 16 padding; a 10-char prefix measuring 400 gives charLen
                // 40. If "..." measures 24, the room left is 260 and newLen is 6, so the shown
                // prefix becomes its first 5 characters plus "...".
                float charLen = textLen / text.length();
                width = width - textLeftPading
                        - textPaint.measureText("...");
                int newLen = (int) (width / charLen);
                // With room for one character or less, the prefix is left whole rather than cut
                // down to just "...".
                if (newLen > 1) {
                    text = text.substring(0, newLen - 1) + "...";
                }
            }

        }

        subText = (subText != null) ? subText : "";
        // Tests the stored full prefix, not the shortened local copy, to decide whether a space
        // separates prefix and sub-text; an empty prefix gets no space.
        if (!TextUtils.isEmpty(this.text)) {
            subText = " " + subText;
        }
        if (linkable) {
            String urlPattern = Patterns.WEB_URL.toString();
            // The colored span text is handed to linkify, which adds URL spans on top of it and
            // sets it as this view's text along with a new movement method.
            LinkUtils.linkify(this, new LableTextLinkListener(this), null,
                    InfoFlowUtil.buildColoredPrefixText(getContext(), text,
                            subText, colorRes));
        } else {
            // SPANNABLE keeps the text buffer spannable after it is set.
            setText(InfoFlowUtil.buildColoredPrefixText(getContext(), text,
                    subText, colorRes), BufferType.SPANNABLE);
        }

    }

    public LableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LableTextView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Same as applyLabel, but subTextColorRes also colors subText when text is null.
     * subTextColorRes is passed on to buildColoredPrefixTextWithColors.
     */
    public void applyLabelColor(String text, String subText, boolean linkable,
            int colorRes, int subTextColorRes) {

        // Mirrors applyLabel step by step, so any change to the shortening logic must be made in
        // both methods. Only the null-prefix color, the stored subTextColorRes and the builder
        // called differ.
        if (text == null) {
            setText(subText);
            setTextColor(ContextCompat.getColor(
                    getContext(), subTextColorRes));
            this.text = null;
            return;
        }

        this.colorRes = colorRes;
        // Storing a value other than -1 here is what makes onSizeChanged replay this method
        // instead of applyLabel.
        this.subTextColorRes = subTextColorRes;
        this.text = text;
        this.subText = subText;
        this.linkEnabled = linkable;

        float width = this.getWidth();
        if (!TextUtils.isEmpty(text) && width > 0) {
            // 有ellise的需求，参考字体长度，缩短text
            float density = getResources().getDisplayMetrics().density;
            TextPaint textPaint = getPaint();
            float textLen = textPaint.measureText(text);
            float textLeftPading = 8 * density;

            if (textLen + textLeftPading > width) {
                float charLen = textLen / text.length();
                width = width - textLeftPading
                        - textPaint.measureText("...");
                int newLen = (int) (width / charLen);
                if (newLen > 1) {
                    text = text.substring(0, newLen - 1) + "...";
                }
            }

        }

        subText = (subText != null) ? subText : "";
        if (!TextUtils.isEmpty(this.text)) {
            subText = " " + subText;
        }
        if (linkable) {
            String urlPattern = Patterns.WEB_URL.toString();
            LinkUtils.linkify(this, new LableTextLinkCallback(this), null,
                    InfoFlowUtil.buildColoredPrefixTextWithColors(getContext(),
                            text, subText, colorRes, subTextColorRes));
        } else {
            setText(InfoFlowUtil.buildColoredPrefixTextWithColors(getContext(),
                    text, subText, colorRes, subTextColorRes), BufferType.SPANNABLE);
        }

    }

}
