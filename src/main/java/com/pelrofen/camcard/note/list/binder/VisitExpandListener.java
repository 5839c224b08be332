/*
 * Logs select_expand with type 1 when a visit note's content view reports a toggle with expanded
 * false; toggles with expanded true log nothing.
 */
package com.pelrofen.camcard.note.list.binder;

import com.pelrofen.camcard.infoflow.view.CollapsibleTextView;
import com.pelrofen.logagent.LogAgent;

class VisitExpandListener  implements CollapsibleTextView.OnToggleListener {

    VisitExpandListener(VisitNoteBinder binder) {
    }

    @Override
    public void onToggle(CollapsibleTextView view, boolean expanded) {
        if (!expanded) {
            LogAgent.action(
                "CCGroupNotes",
                "select_expand",
                LogAgent.json().add("type", 1).get());
        }
    }
}
