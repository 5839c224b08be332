/*
 * Turns a ListView into a multi-select list run by a support action mode. After
 * setActionModeCallback installs the long-press listener, a long press switches the list to
 * CHOICE_MODE_MULTIPLE, and the override of setChoiceMode then starts the action mode with the
 * stored callback. While that mode is on, item clicks go to the callback's onActionItemChecked
 * instead of the wrapped click listener. Leaving the mode clears all choices and unchecks the
 * visible Checkable rows. The callback and actionMode fields are shared by the list, its click
 * wrapper and the long-click listener, so the callback must be set before selection can start.
 */
package com.pelrofen.camcard.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;

import com.pelrofen.actionbar.ActionBarActivity;

import androidx.appcompat.view.ActionMode;

public class ActionModeListView extends ListView {

    /**
     * Set by setChoiceMode when multiple mode starts; stays null when the host is not an
     * ActionBarActivity or no callback was set.
     */
    ActionMode actionMode;
    /**
     * When null, multiple mode can still be entered, but no action mode starts and clicks in that
     * mode reach no one.
     */
    ItemCheckCallback callback;

    /**
     * Frist call {@link #setActionModeCallback(ItemCheckCallback)}
     * 
     * @param context
     */
    public ActionModeListView(Context context) {
        super(context);
    }

    /**
     * Frist call {@link #setActionModeCallback(ItemCheckCallback)}
     * 
     * @param context
     * @param attrs
     */
    public ActionModeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Frist call {@link #setActionModeCallback(ItemCheckCallback)}
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public ActionModeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any earlier long-click listener, so a long press always enters multiple-choice mode
     * once this has run.
     */
    public void setActionModeCallback(ItemCheckCallback callback) {
        this.callback = callback;
        this.setOnItemLongClickListener(new ActionModeLongClickListener(this));
    }

    /**
     * Calls ListView's own setChoiceMode and bypasses the override below, so no action mode starts
     * and no rows are unchecked here. Any running action mode is then finished.
     */
    public void applyChoiceMode(int choiceMode) {
        super.setChoiceMode(choiceMode);
        if (actionMode != null)
            actionMode.finish();

    }

    /**
     * Asks the adapter directly and returns 0 when none is set.
     */
    @Override
    public int getCount() {
        Adapter adapter = getAdapter();
        return (adapter == null) ? 0 : adapter.getCount();
    }

    @Override
    public void setChoiceMode(int choiceMode) {
        super.setChoiceMode(choiceMode);
        // The action mode starts only when the host context is an ActionBarActivity and a callback
        // exists.
        if (choiceMode == CHOICE_MODE_MULTIPLE) {
            Context ctx = getContext();
            if (ctx instanceof ActionBarActivity) {
                if (callback != null)
                    this.actionMode = ((ActionBarActivity) ctx).startSupportActionMode(callback);
            }
        } else {
            // Any other mode drops every checked position and also unchecks each visible Checkable
            // row directly.
            clearChoices();
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child instanceof Checkable) {
                    ((Checkable) child).setChecked(false);
                }
            }
        }
        super.invalidateViews();
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Every listener is wrapped, so the current choice mode decides at click time where the
        // click goes.
        super.setOnItemClickListener(new ItemClickWrapper(listener));
    }

    class ItemClickWrapper implements OnItemClickListener {
        OnItemClickListener wrappedListener;

        public ItemClickWrapper(OnItemClickListener listener) {
            wrappedListener = listener;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView updates the check state before it calls this listener, so isItemChecked
            // gives the row's state after the click.
            int choiceMode = getChoiceMode();
            if (choiceMode != ListView.CHOICE_MODE_MULTIPLE) {
                wrappedListener.onItemClick(parent, view, position, id);
            } else {
                if (callback != null) {
                    callback.onActionItemChecked(actionMode, position, id, isItemChecked(position));
                }
            }
        }
    }

    @Override
    public void setItemChecked(int position, boolean value) {
        // Callers pass positions that do not count headers; with 2 headers, position 0 checks list
        // position 2.
        int headerViewCount = getHeaderViewsCount();
        position += headerViewCount;
        super.setItemChecked(position, value);
    }

    /** The row's swipe menu that is open now; rows of this list open none, so there is none. */
    public View getCandelMenuView() {
        return null;
    }

    /** The width of the open swipe menu: none is open in this list. */
    public int getRightViewWidth() {
        return 0;
    }

    /**
     * Action mode callback with an extra per-row event for clicks made in multiple-choice mode.
     */
    public static interface ItemCheckCallback extends ActionMode.Callback {
        public void onActionItemChecked(ActionMode mode, int position, long id, boolean checked);
    }

}
