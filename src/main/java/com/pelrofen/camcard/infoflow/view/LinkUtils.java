/*
 * Adds clickable URL spans to a TextView's text and installs a touch handler that records which
 * span a finger was lifted on. linkify runs a regex over the supplied spannable, or over the
 * view's current text. It wraps each match in a SensibleUrlSpan that keeps the pattern, sets the
 * text, and attaches a fresh TouchLinkMovementMethod. When a listener is given, that same handler
 * is passed with it to LinkToggleClickListener, so both share one instance per linkify call.
 */
package com.pelrofen.camcard.infoflow.view;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LinkUtils {
    /**
     * Callback contract handed to linkify; the code here never calls these methods itself.
     */
    public static interface OnLinkClickListener {
        public void onLinkClick();
        public void onUrlClick(String url);
    }
    public static final Pattern URL_PATTERN = Patterns.WEB_URL;


    /**
     * 作用同 Linkify.addLinks。
     * @param tv               要添加链接的TextView
     * @param listener         点击后的回调
     * @param webkitUrlPattern 链接的正则，为空时使用 URL_PATTERN
     * @param s                TextView 带上颜色等信息的文字
     */
    public static void linkify(TextView tv,
            LinkUtils.OnLinkClickListener listener, String webkitUrlPattern,
            Spannable s) {

        String text = tv.getText().toString();

        if (TextUtils.isEmpty(text) && s == null) { // 都为空
            return;
        }
        // Without a supplied spannable, the view's own text is used. An existing SpannableString
        // is reused so the spans already on it are kept; otherwise the plain text is wrapped.
        if (s == null) { // 其中一个为空
            if (tv.getText() instanceof SpannableString) {
                s = (SpannableString) tv.getText();
            } else {
                s = new SpannableString(text);
            }
        } else { // 当参数s填充了值时
            // When a spannable is supplied, the view's current text is ignored and matching runs
            // over the spannable's characters, so match offsets line up with its spans.
            text = s.toString();
        }

        // A custom pattern is compiled again on every call.
        Pattern p = TextUtils.isEmpty(webkitUrlPattern) ? URL_PATTERN : Pattern
                .compile(webkitUrlPattern);
        Matcher matcher = p.matcher(text);

        while (matcher.find()) {
            // The span's URL is exactly the matched text, and the same pattern is stored so the
            // span can check its URL again at touch time.
            s.setSpan(new SensibleUrlSpan(matcher.group(0), p), matcher.start(0), matcher.end(0),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tv.setText(s, TextView.BufferType.SPANNABLE);
        TouchLinkMovementMethod touchHandler = new TouchLinkMovementMethod();
        // Each call installs a new handler, replacing any movement method set before.
        tv.setMovementMethod(touchHandler);

        if (listener != null) {
            tv.setOnClickListener(new LinkToggleClickListener(touchHandler, listener));
        }
    }

    /** 处理TextView的url点击 */
    static class SensibleUrlSpan extends URLSpan {
        private Pattern mPattern;

        public SensibleUrlSpan(String url, Pattern patten) {
            super(url);
            mPattern = patten;
        }

        /**
         * Uses matches(), so the whole URL must fit the pattern, unlike the find() that located
         * it. The touch handler returns this result to consume or pass on a tap.
         */
        public boolean matchesPattern(View widget) {
            return mPattern.matcher(getURL()).matches();
        }
    }

    static class TouchLinkMovementMethod extends LinkMovementMethod {
        private boolean mSensible;
        private String mUrl;

        public String onLinkClick() {
            return mUrl;
        }

        public boolean isSensible() {
            return mSensible;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // State is cleared on every lift, so a tap outside a link leaves no stale URL
                    // from an earlier tap.
                    mSensible = false;
                    mUrl = null;
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Turns view coordinates into text-layout coordinates: a lift at x 120 with 20
                    // px of total left padding and no scroll lands at layout x 100.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();
                    x += widget.getScrollX();
                    y += widget.getScrollY();
                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    ClickableSpan[] link = buffer.getSpans(off, off,
                            ClickableSpan.class);

                    // Only the first span at the offset is used. When one exists, super is skipped
                    // and the event is consumed only if that span's URL matches the pattern.
                    if (link.length != 0) {
                        ClickableSpan span = link[0];
                        SensibleUrlSpan urlSpan = ((SensibleUrlSpan) span);
                        mSensible = urlSpan.matchesPattern(widget);
                        mUrl = urlSpan.getURL();
                        return mSensible;
                    }
                    break;
                default:
            }
            // Other actions, and lifts away from a link, go to LinkMovementMethod, but false is
            // returned whatever it returns.
            super.onTouchEvent(widget, buffer, event);
            return false;
        }

        public void setSensible(boolean isSensible) {
            mSensible = isSensible;
        }

    }
}
