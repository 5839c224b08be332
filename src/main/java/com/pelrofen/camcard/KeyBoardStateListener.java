/*
 * Keyboard visibility callback for EditContactActivity2. It records the state in isDirty2 and
 * posts a layout runnable when the keyboard hides, or a top-image runnable when it shows, both
 * through the activity's uiHandler.
 */
package com.pelrofen.camcard;

import com.pelrofen.view.KeyBoardLayout;

class KeyBoardStateListener implements KeyBoardLayout.KeyboardListener
{
    final EditContactActivity2 activity;

    @Override
    public void onKeyboardStateChanged(boolean visible)
    {
        if(!visible)
        {
            activity.isDirty2 = false;
            activity.uiHandler.post(new EditContactLayoutRunnable(activity));
        } else
        {
            activity.isDirty2 = true;
            activity.uiHandler.post(new ContactTopImageRunnable(this));
        }
    }

    KeyBoardStateListener(EditContactActivity2 editcontactactivity2)
    {
        activity = editcontactactivity2;
    }
}
