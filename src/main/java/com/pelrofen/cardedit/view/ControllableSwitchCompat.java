/*
 * A switch that never toggles itself: touches are consumed, and each finger lift is reported to
 * the click listener, which must change the checked state itself through setChecked.
 */
package com.pelrofen.cardedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

public class ControllableSwitchCompat extends SwitchCompat {

    private OnClickListener clickListener;

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP fires the listener, so a cancelled gesture reports nothing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (clickListener != null) {
                clickListener.onClick(this);
            }
        }
        //blocks default behavior of switching
        return true;
    }

    @Override
    public void setOnCheckedChangeListener(@Nullable OnCheckedChangeListener listener) {
        //block default listener setting
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        clickListener = l;
    }

    public ControllableSwitchCompat(@NonNull Context context) {
        super(context);
    }

    public ControllableSwitchCompat(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ControllableSwitchCompat(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
