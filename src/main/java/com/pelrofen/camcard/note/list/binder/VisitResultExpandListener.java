/*
 * Logs the same select_expand event with type 1 as VisitExpandListener when the toggle reports
 * expanded false, so content and result toggles look alike in the log.
 */
package com.pelrofen.camcard.note.list.binder;

import com.pelrofen.camcard.infoflow.view.CollapsibleTextView;
import com.pelrofen.logagent.LogAgent;

class VisitResultExpandListener  implements CollapsibleTextView.OnToggleListener {

    VisitResultExpandListener(VisitNoteBinder binder) {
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
