/*
 * A ListView that toggles per-row check marks when switched into multiple-choice mode, and reports
 * checks to an ItemCheckListener instead of the normal click listener. setChoiceMode flips the
 * marks on the attached rows, and setOnItemClickListener wraps the caller's listener in
 * ChoiceItemClickListener. That wrapper decides, on every click, whether the click is a check
 * toggle or an ordinary item click.
 */
package com.pelrofen.camcard.chat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;

import com.pelrofen.BCRLite.R;

/**
 * 允许选择(edit mode)的ListView
 * @see android.widget.ListView
 *
 */
public class ChatsListView extends ListView {
   
    /**
     * Receives check changes only while the list is in CHOICE_MODE_MULTIPLE; null means checks are
     * not reported.
     */
    private ItemCheckListener checkListener = null;

    public ChatsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChatsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatsListView(Context context) {
        super(context);
    }

    @Override
    public void setChoiceMode(int choiceMode) {
        super.setChoiceMode(choiceMode);
        if (choiceMode == ListView.CHOICE_MODE_MULTIPLE) {
            setCheckMarkVisibility(View.VISIBLE);
        } else {
            // Leaving multiple mode drops the ListView's stored check states, so a later switch
            // back starts with nothing checked.
            clearChoices();
            setCheckMarkVisibility(View.GONE);
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener l) {
        // Every listener set here is wrapped, so the caller's listener sees no clicks while the
        // list is in multiple mode.
        super.setOnItemClickListener(new ChoiceItemClickListener(l));
    }
    
    private class ChoiceItemClickListener implements AdapterView.OnItemClickListener {

        private OnItemClickListener delegate = null;
        
        public ChoiceItemClickListener(OnItemClickListener listener) {
            this.delegate = listener;
        }
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // ListView updates its own check state before it calls this listener, so
            // isItemChecked(position) already holds the new value here.
            if (getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                // The row's box shows the list's choice.
                View mark = view.findViewById(R.id.ck_mul_mark);
                if (mark instanceof Checkable) {
                    ((Checkable) mark).setChecked(isItemChecked(position));
                }
                if (checkListener != null) {
                    checkListener.onItemChecked(position, id, ChatsListView.this.isItemChecked(position));
                }
            } else if (delegate != null) {
                // Outside multiple mode the click goes to the wrapped listener; a null listener
                // means the click is ignored.
                delegate.onItemClick(parent, view, position, id);
            }
        }
        
    }
    
    private void setCheckMarkVisibility(int visibility) {
        int count = getChildCount();
        // Only rows attached at this moment are touched; rows bound later by the adapter keep
        // whatever their layout sets.
        for (int i=0; i<count; i++) {
            View itemView = getChildAt(i);
            if (itemView instanceof Checkable) {
                View mark = itemView.findViewById(R.id.ck_mul_mark);
                if (mark != null) {
                    mark.setVisibility(visibility);
                }
                // Hiding the marks also unchecks each Checkable row, so no row still looks
                // selected after leaving edit mode.
                if (visibility == View.GONE) {
                    ((Checkable)itemView).setChecked(false);
                }
            }
        }
    }
    
    public void setItemCheckListener(ItemCheckListener listener) {
        this.checkListener = listener;
    }
    
    public interface ItemCheckListener {
        public void onItemChecked(int position, long id, boolean checked);
    }

}
