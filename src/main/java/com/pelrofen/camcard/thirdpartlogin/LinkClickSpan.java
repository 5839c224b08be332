/*
 * Clickable text span that draws its text in a set color, underlined only when underlined is true,
 * and hands clicks to an optional listener.
 */
package com.pelrofen.camcard.thirdpartlogin;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkClickSpan extends ClickableSpan {

    public int color;
    public boolean underlined = false;
    public OnSpanClickListener listener;

    public LinkClickSpan(int linkColor) {
        this.color = linkColor;
    }

    public LinkClickSpan(OnSpanClickListener listener, int linkColor) {
        this.listener = listener;
        this.color = linkColor;
    }

    @Override
    public void onClick(View widget) {
        // A span built with only a color has no listener, so clicks do nothing until one is
        // assigned.
        if (listener != null)
            listener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) { // 覆盖此方法，重新设置点击的文字的显示格式
        ds.setUnderlineText(underlined); // 去除超链接的下划线
        ds.setColor(color);
    }

    public interface OnSpanClickListener {
        public void onClick(View widget);
    }
}
