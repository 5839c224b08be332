/*
 * On tap, logs the view's tag and passes it with the activity to access$6000.
 */
package com.pelrofen.camcard.chat;

import android.view.View;

class ShortCardTagClickListener
    implements View.OnClickListener
{

    final ShortCardActivity2 activity;

    ShortCardTagClickListener(ShortCardActivity2 shortcardactivity2)
    {
        activity = shortcardactivity2;
    }

    @Override
    public void onClick(View view)
    {
        // The tag must be a String or null; any other type throws ClassCastException.
        String tag = (String)view.getTag();
        ChatMediaUtils.logInfo("ShortCardActivity2", "v.getTag()=" + tag);
        ShortCardActivity2.access$6000(activity, tag);
    }
}
