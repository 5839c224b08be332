/*
 * A ListView whose item clicks take one of two routes, chosen by the choice mode at click time.
 * Outside CHOICE_MODE_MULTIPLE, a click goes to the listener the caller registered. In
 * multiple-choice mode, the click goes to a CheckedItemListener with the item's checked state and
 * the stored ActionMode. Every listener passed to setOnItemClickListener is wrapped in
 * ItemClickWrapper, which makes this per-click choice possible. Leaving multiple mode clears the
 * list's choices and unchecks the child views on screen.
 */
package com.pelrofen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

public class ActionModeListView extends ListView {

    /**
     * Handed unchanged to CheckedItemListener.onItemChecked on each multiple-choice click.
     */
    ActionMode actionMode;

    CheckedItemListener checkedListener;

    public ActionModeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ActionModeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    class ItemClickWrapper implements OnItemClickListener {
        OnItemClickListener delegate;

        public ItemClickWrapper(OnItemClickListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (getChoiceMode() != CHOICE_MODE_MULTIPLE) {
                if (delegate != null) {
                    delegate.onItemClick(parent, view, position, id);
                }
            } else {
                if (checkedListener != null) {
                    // AbsListView toggles the item's checked state in performItemClick before it
                    // calls the click listener, so this reports the state after the click.
                    checkedListener.onItemChecked(actionMode, position, id, isItemChecked(position));
                }

            }
        }
    }

    @Override
    public void setChoiceMode(int choiceMode) {
        super.setChoiceMode(choiceMode);
        if (choiceMode == CHOICE_MODE_MULTIPLE) {
            if (getContext() instanceof AppCompatActivity) {
            }
        } else {
            // clearChoices resets only the list's stored states; views already laid out keep their
            // own Checkable flag, so the loop unchecks each visible child that implements
            // Checkable.
            clearChoices();
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child instanceof Checkable) {
                    ((Checkable) child).setChecked(false);
                }
            }

        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // A null listener is wrapped as well; clicks outside multiple mode are then ignored, while
        // multiple-mode clicks still reach checkedListener.
        super.setOnItemClickListener(new ItemClickWrapper(listener));
    }

    public static interface CheckedItemListener extends ActionMode.Callback {
        void onItemChecked(ActionMode mode, int position, long id, boolean checked);
    }
}
