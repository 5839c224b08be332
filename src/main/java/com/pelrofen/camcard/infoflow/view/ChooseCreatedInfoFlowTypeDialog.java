/*
 * Builds a list dialog of the info types that InfoFlowUtil reports as visible.
 * InfoFlowTypeClickListener handles item taps and receives both this dialog and the adapter. Both
 * dismissal and cancellation are forwarded to the host activity's onDismiss when the activity
 * implements DialogInterface.OnDismissListener.
 */
package com.pelrofen.camcard.infoflow.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;

import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.InfoType;

import java.util.ArrayList;

public class ChooseCreatedInfoFlowTypeDialog extends DialogFragment {

    /**
     * Assigned only through newInstance and held in a plain field rather than in the fragment
     * arguments.
     */
    InfoFlowTypeListener listener;

    public static ChooseCreatedInfoFlowTypeDialog newInstance(InfoFlowTypeListener l) {
        ChooseCreatedInfoFlowTypeDialog fr = new ChooseCreatedInfoFlowTypeDialog();
        fr.listener = l;
        return fr;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ArrayList<InfoType> typeList = InfoFlowUtil.getVisibleInfoTypes(getActivity());
        InfoFlowTypeAdapter adapter = new InfoFlowTypeAdapter(getActivity(),
                -1, typeList);
        builder.setAdapter(adapter, new InfoFlowTypeClickListener(this, adapter));
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The host activity is notified only when it implements OnDismissListener; any other host
        // gets no callback.
        if (getActivity() != null && getActivity() instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener)getActivity()).onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancel is reported to the activity through onDismiss as well, so the host handles one
        // callback type for both outcomes.
        if (getActivity() != null && getActivity() instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener)getActivity()).onDismiss(dialog);
        }
    }
}
