/*
 * Ellipsizes text to a maximum line count, 5 by default. It measures the text in a DynamicLayout
 * at the view's width and cuts the last kept line so that an ellipsis, a separator and a coloured
 * more-text fit after it. The setText override stores the raw text and buffer type, then shows the
 * computed result. No width is known before the first layout, so a global layout listener
 * recomputes once afterwards and shows the result through setTextDirectly, which keeps the stored
 * raw text. Attributes from XML are read before initView fills in a default ellipsis and
 * more-text.
 */
package com.pelrofen.camcard.infoflow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;

public class ShrinkTextView extends TextView {

    /**
     * Holds the latest getLayout() or, after measuring, the DynamicLayout built from the raw text,
     * which currentLayout() then prefers over getLayout().
     */
    private Layout layout;
    /**
     * Text width in pixels; a positive value from an earlier call is reused when neither a layout
     * nor a view width is available.
     */
    private int availableWidth;
    private int fallbackWidth;
    private TextPaint paint;
    /**
     * Raw text last passed to setText; all measuring works on this, not on what is displayed.
     */
    private CharSequence text;
    /**
     * Any value other than 0 turns ellipsizing off and shows the text unchanged.
     */
    private int ellipsizeMode;
    private int maxLines;
    private String moreText;
    private String ellipsis;
    private String separator = " "; //between ellipsis and more_btn_text
    private boolean showMore = true; //whether show more_btn_text
    private int moreTextColor;
    BufferType bufferType = BufferType.NORMAL;
    /**
     * Line count of the measured raw text, or -1 when the last computation did not measure it.
     */
    private int lineCount;

    public ShrinkTextView(Context context) {
        super(context);
        availableWidth = 0;
        fallbackWidth = 0;
        maxLines = 5;
        moreTextColor = 0xff1da9ff;
        ellipsizeMode = 0;
        lineCount = -1;
        initView();
    }

    private void initView() {
        if (TextUtils.isEmpty(ellipsis)) {
            ellipsis = "...";
        }
        if (TextUtils.isEmpty(moreText)) {
            moreText = getResources().getString(R.string.cc_info_1_0_view_all);
        }
        // Recomputes the shown text once after the first layout, when a real width exists.
        getViewTreeObserver().addOnGlobalLayoutListener(new ShrinkTextLayoutListener(this));
    }

    @Override
    public void setText(CharSequence charsequence, BufferType buffertype) {
        // TextView's own constructor can call this override before this class's fields are
        // initialized; with no width known yet, computeEllipsizedText then returns the text
        // unchanged.
        text = charsequence;
        bufferType = buffertype;
        super.setText(computeEllipsizedText(), buffertype);
    }

    // shows the given text as is, bypassing the ellipsizing override
    void setTextDirectly(CharSequence charsequence, BufferType buffertype) {
        super.setText(charsequence, buffertype);
    }

    /**
     * Copies whichever ShrinkTextView attributes are present onto the fields; absent ones keep the
     * defaults set by the constructor or the field initializers, and a null attribute set changes
     * nothing.
     */
    private void readAttributes(Context context, AttributeSet attributeset) {
        if (attributeset == null) {
            return;
        }
        TypedArray typedarray = context.obtainStyledAttributes(attributeset, R.styleable.ShrinkTextView);
        if (typedarray == null) {
            return;
        }
        int count = typedarray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int index = typedarray.getIndex(i);
            if (index == R.styleable.ShrinkTextView_shrinkMaxLines) {
                maxLines = typedarray.getInteger(index, 5);
                continue;
            }
            if (index == R.styleable.ShrinkTextView_ellipsis) {
                ellipsis = typedarray.getString(index);
                continue;
            }
            if (index == R.styleable.ShrinkTextView_moreText) {
                moreText = typedarray.getString(index);
                continue;
            }
            if (index == R.styleable.ShrinkTextView_showMore) {
                showMore = typedarray.getBoolean(index, true);
                continue;
            }
            if (index == R.styleable.ShrinkTextView_moreTextColor) {
                moreTextColor = typedarray.getInteger(index, 0xff1da9ff);
                continue;
            }
            if (index == R.styleable.ShrinkTextView_moreTextPressedColor) {
                typedarray.getInteger(index, 0x55999999);
                continue;
            }
            if (index == R.styleable.ShrinkTextView_ellipsizeMode) {
                ellipsizeMode = typedarray.getInteger(index, 0);
                continue;
            }
            if (index == R.styleable.ShrinkTextView_separator) {
                separator = typedarray.getString(index);
            }
        }

        typedarray.recycle();
    }

    private Layout currentLayout() {
        return layout == null ? getLayout() : layout;
    }

    public ShrinkTextView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        fallbackWidth = 0;
        maxLines = 5;
        moreTextColor = 0xff1da9ff;
        ellipsizeMode = 0;
        lineCount = -1;
        // Attributes are read before initView, so its defaults fill in only an ellipsis or
        // more-text left empty.
        readAttributes(context, attributeset);
        initView();
    }

    public ShrinkTextView(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, i);
        fallbackWidth = 0;
        maxLines = 5;
        moreTextColor = 0xff1da9ff;
        ellipsizeMode = 0;
        lineCount = -1;
        readAttributes(context, attributeset);
        initView();
    }

    public void setTextWithSuffix(String txt, String suffixStr) {
        // The built text goes through the setText override, so it is ellipsized like any other
        // text and kept spannable.
        setText(InfoFlowUtil.buildColoredPrefixText(getContext(), txt, suffixStr, R.color.color_212121), BufferType.SPANNABLE);
    }

    private int textLength(String text) {
        return text == null ? 0 : text.length();
    }

    /**
     * Returns the raw text unchanged when it is empty, fits in maxLines, has ellipsizeMode set, or
     * no width can be found; otherwise it returns a cut copy with the suffix appended.
     */
    final CharSequence computeEllipsizedText() {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        layout = getLayout();
        if (layout != null) {
            availableWidth = layout.getWidth();
        }
        // Without a positive width from a layout or an earlier call, the view width, or else
        // fallbackWidth, minus horizontal padding is used; with neither available, nothing can be
        // measured.
        if (availableWidth <= 0) {
            if (getWidth() == 0) {
                if (fallbackWidth == 0) {
                    return text;
                }
                availableWidth = fallbackWidth - getPaddingLeft() - getPaddingRight();
            } else {
                availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            }
        }
        paint = getPaint();
        lineCount = -1;
        if (ellipsizeMode != 0) {
            return text;
        }
        // Lays out the raw text at availableWidth with no extra line spacing; storing it in layout
        // makes currentLayout() return this layout from here on.
        layout = new DynamicLayout(text, paint, availableWidth, android.text.Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        lineCount = layout.getLineCount();
        if (lineCount <= maxLines) {
            return text;
        }
        // Character range of the last kept line, line maxLines - 1 counted from 0.
        int endPos = currentLayout().getLineEnd(maxLines - 1);
        int startPos = currentLayout().getLineStart(maxLines - 1);
        //min_availableTextLength: end index of the kept text, leaving room for the
        // characters of the ellipsis and, if shown, the separator and moreText
        int min_availableTextLength = (endPos - textLength(ellipsis)) - (showMore ? (textLength(moreText) + textLength(separator)) : 0);
        // When the suffix has at least as many characters as the whole kept text, the text is cut
        // at the end of the last kept line with no ellipsis.
        if (min_availableTextLength <= 0) {
            return text.subSequence(0, endPos);
        }
        // Example with startPos 96, endPos 120, an ellipsis of 3, a separator of 1 and a more-text
        // of 4 characters: the end index is 120 - 3 - 5 = 112, so this is 112 - 96 = 16; a
        // negative value means the suffix has more characters than the last line.
        int min_availableWidth = min_availableTextLength - startPos;
        if (min_availableWidth < 0) {
            // The whole last line is kept and the suffix is appended after it.
            SpannableStringBuilder spannablestringbuilder = (
                    new SpannableStringBuilder(text, 0, endPos))
                    .append(ellipsis);
            if (showMore) {
                spannablestringbuilder.append((separator == null ? "" : separator) + (moreText == null ? "" : moreText));
                // The span covers only moreText at the end.
                spannablestringbuilder.setSpan(
                        new ForegroundColorSpan(moreTextColor),
                        spannablestringbuilder.length() - textLength(moreText),
                        spannablestringbuilder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
            return spannablestringbuilder;
        }
        //width left on the last visible line after the kept text
        int availableTextWidth = currentLayout().getWidth() - (int) (0.5D + paint.measureText(text.subSequence(startPos, min_availableTextLength).toString()));
        // Pixel width of everything appended after the kept text.
        float suffixWidth = paint.measureText(
                (ellipsis == null ? "" : ellipsis)
                + (showMore ? ((moreText == null ? "" : moreText) + (separator == null ? "" : separator)) : ""));
        int extraChars = 0;
        if (availableTextWidth > suffixWidth) {
            // grow the kept text while the suffix still fits
            for (int extraWidth = 0; availableTextWidth > extraWidth + suffixWidth; extraWidth = (int) (0.5D + paint.measureText(text.subSequence(min_availableTextLength, min_availableTextLength + extraChars).toString())))
            {
                // Example with availableTextWidth 100, suffixWidth 40 and 10-pixel characters: at
                // 6 extra characters, 60 + 40 is no longer below 100, so the loop ends and the
                // decrement below leaves 5; the length check stops growth at the end of the text.
                if (++extraChars + min_availableTextLength > text.length()) {
                    break;
                }
            }

            // Undoes the last increment, which either broke the fit or ran past the end of the
            // text.
            extraChars--;
        } else {
            // shrink the kept text until the suffix fits
            for (int extraWidth = 0; extraWidth + availableTextWidth < suffixWidth; extraWidth = (int) (0.5D + paint.measureText(text.subSequence(min_availableTextLength + extraChars, min_availableTextLength).toString())))
            {
                // extraChars goes negative, and the loop measures the characters being removed.
                // Example with availableTextWidth 20, suffixWidth 40 and 10-pixel characters:
                // after 2 removals, 20 + 20 reaches 40, so it stops at -2. Removal stops once the
                // kept end reaches or passes startPos.
                if (--extraChars + min_availableTextLength <= startPos) {
                    break;
                }
            }

        }
        // Keeps the text up to min_availableTextLength + extraChars and appends the suffix, built
        // the same way as in the short-line case above.
        SpannableStringBuilder spannableStringBuilder = (
                new SpannableStringBuilder(text, 0, min_availableTextLength + extraChars))
                .append(ellipsis);
        if (showMore) {
            spannableStringBuilder.append((separator == null ? "" : separator) + (moreText == null ? "" : moreText));
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(moreTextColor),
                    spannableStringBuilder.length() - textLength(moreText),
                    spannableStringBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        return spannableStringBuilder;
    }
}
