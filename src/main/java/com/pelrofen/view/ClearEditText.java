/*
 * Extends an AutoCompleteTextView with a clear icon in its right compound-drawable slot. The icon
 * shows only while the field has focus and holds text, and releasing a touch over it empties the
 * field. The view listens to its own focus and text changes, and both paths end in
 * setClearIconVisible, which swaps only the right drawable and keeps the other three.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.pelrofen.BCRLite.R;

/**
 * 带有删除图标的EditText
 */
public class ClearEditText extends AutoCompleteTextView implements View.OnFocusChangeListener,
        TextWatcher {
    /**
     * 删除按钮的引用
     */
    private Drawable deleteIcon = null;
    /**
     * 控件是否有焦点
     */
    private boolean hasFocus = false;

    /**
     * Every constructor ends in initDeleteIcon, so the icon, its bounds and both listeners are set
     * up however the view is created.
     */
    public ClearEditText(Context context) {
        super(context);
        initDeleteIcon();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDeleteIcon();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDeleteIcon();
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Kept in a field so onTextChanged can skip icon updates while unfocused; losing focus
        // hides the icon even when text remains.
        this.hasFocus = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? deleteIcon : null;
        // Index 2 of the drawable array is the right slot. Passing null there also makes the check
        // in onTouchEvent fail, so a hidden icon cannot clear the text.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right,
                getCompoundDrawables()[3]);
    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 抬起时的位置落在 EditText的宽度 - 总右内边距 和 EditText的宽度 - 右内边距 之间，
     * 就算点击了清除图标并清空内容，竖直方向不做判断
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            if (getCompoundDrawables()[2] != null) {

                // Example: with width 600, right padding 10 and total right padding 70 (padding
                // plus icon and drawable padding), only x strictly between 530 and 590 counts; y
                // is never checked.
                boolean touchable = event.getX() > (getWidth()
                        - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));

                if (touchable) {
                    // Clearing fires onTextChanged, which hides the icon again while focused.
                    this.setText("");
                }
            }
            break;
        }

        return super.onTouchEvent(event);
    }

    private void initDeleteIcon() {
        // 获取EditText的DrawableRight,假如没有设置我们就使用默认的图片,这一步一定要放在前面,否则后面在setCompoundDrawables(left,
        // top, right, bottom)执行的时候,会把它设置进去
        deleteIcon = getCompoundDrawables()[2];
        if (deleteIcon == null) {
            deleteIcon = getResources().getDrawable(
                    R.drawable.ic_edittext_delete);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are taken from the
        // intrinsic size here; without this the icon would have empty bounds.
        deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(),
        		deleteIcon.getIntrinsicHeight());
        // 默认设置隐藏图标
        setClearIconVisible(false);
        // 设置焦点改变的监听
        setOnFocusChangeListener(this);
        // 设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
    }
}
