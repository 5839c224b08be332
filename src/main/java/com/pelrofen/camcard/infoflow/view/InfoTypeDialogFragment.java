/*
 * Shows a dialog that lists the visible InfoType entries and greys out and disables those the
 * cache manager says cannot be shown. The type of a chosen entry goes to the listener given to
 * newInstance. Cancel and dismiss are forwarded to the hosting activity when it implements the
 * matching DialogInterface listener. The enabled flag is computed once, when the adapter is built,
 * and both row colour and clickability read it.
 */
package com.pelrofen.camcard.infoflow.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.InfoType;

import java.util.ArrayList;
import java.util.Iterator;

public class InfoTypeDialogFragment extends androidx.fragment.app.DialogFragment {
    static class InfoTypeAdapter extends ArrayAdapter<InfoType> {
        /**
         * Reuses a recycled row when one is given, sets the type's name, and colours it dark when
         * enabled or grey when not; only the last row hides its divider line.
         */
        public View getView(int i, View view, ViewGroup viewgroup) {
            View rowView = view;
            if (rowView == null)
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner_drop_down_adapter, null);
            CheckedTextView checkedtextview = (CheckedTextView)rowView.findViewById(R.id.cbtv_spinner_drop_down);
            View dividerView = rowView.findViewById(R.id.v_line);
            checkedtextview.setText(((InfoType)getItem(i)).getName());
            if (((InfoType)getItem(i)).isEnable())
                checkedtextview.setTextColor(getContext().getResources().getColor(R.color.color_black_33));
            else
                checkedtextview.setTextColor(getContext().getResources().getColor(R.color.color_gray));
            if (i == getCount() - 1)
                dividerView.setVisibility(View.GONE);
            else
                dividerView.setVisibility(View.VISIBLE);
            return rowView;
        }

        /**
         * AlertDialog's ListView does not deliver clicks for rows where this returns false, so
         * only enabled types reach InfoTypeClickListener.
         */
        public boolean isEnabled(int i) {
            return ((InfoType)getItem(i)).isEnable();
        }

        public InfoTypeAdapter(Context context, int i, ArrayList<InfoType> arraylist) {
            super(context, i, arraylist);
            InfoType infotype;
            // The update clause runs after each body, so every item is first fetched into infotype
            // and then given its enable flag from canShowType with its type and limit count; an
            // empty list does nothing.
            for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); infotype.setIsEnable(
                    InfoFlowCacheManager.getInstance().canShowType(infotype.getType(), infotype.getLimitCount())))
                infotype = (InfoType)iterator.next();

        }
    }


    /**
     * A plain field set only by newInstance; a fragment made through the no-argument constructor,
     * as Android does when restoring it, has none, and clicks are then ignored.
     */
    InfoTypeDialogFragment.OnInfoTypeSelectedListener listener;

    public InfoTypeDialogFragment() {
    }

    public static InfoTypeDialogFragment newInstance(InfoTypeDialogFragment.OnInfoTypeSelectedListener listener) {
        InfoTypeDialogFragment fragment = new InfoTypeDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    /**
     * A cancel is forwarded to the activity when it implements OnCancelListener. Nothing happens
     * once the fragment is detached.
     */
    public void onCancel(DialogInterface dialoginterface) {
        if (getActivity() == null) {
            return;
        }

        if (getActivity() instanceof android.content.DialogInterface.OnCancelListener) {
            ((android.content.DialogInterface.OnCancelListener) getActivity()).onCancel(dialoginterface);
        }
    }

    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder alertdialogbuilder =
                new AlertDialog.Builder(getActivity());
        ArrayList arraylist = InfoFlowUtil.getVisibleInfoTypes(getActivity());
        // -1 is passed as the row layout; rows come from the overridden getView.
        InfoTypeAdapter infotypeadapter =
                new InfoTypeAdapter(getActivity(), -1, arraylist);
        alertdialogbuilder.setAdapter(infotypeadapter, new InfoTypeClickListener(InfoTypeDialogFragment.this, infotypeadapter));
        return alertdialogbuilder.create();
    }

    public void onDismiss(DialogInterface dialoginterface) {
        // The base class handles the dismiss first, and only then is the activity told; a detached
        // fragment skips the forwarding.
        super.onDismiss(dialoginterface);
        if (getActivity() == null) {
            return;
        }

        if (getActivity() instanceof android.content.DialogInterface.OnDismissListener) {
            ((android.content.DialogInterface.OnDismissListener) getActivity()).onDismiss(dialoginterface);
        }
    }









    public static interface OnInfoTypeSelectedListener {

        public abstract void onItemSelected(int index);
    }
}
