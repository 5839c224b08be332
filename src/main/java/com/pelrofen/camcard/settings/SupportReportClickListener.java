/*
 * Opens ReportLogActivity when the dialog button is pressed, after setting the owner's restoring
 * flag to false. The intent always carries EXTRA_ASUPPORT set to true. When a purchase was given,
 * it also carries a two-line text built from localized labels and values read from that purchase.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.ReportLogActivity;

class SupportReportClickListener implements DialogInterface.OnClickListener {

    /** The receiver. */
    final CloudSettingMessageHandler delegate;

    /** The order. */
    final Purchase order;

    /**
     * Instantiates a new support report click listener.
     * 
     * @param r the handler
     * @param o the purchase
     */
    SupportReportClickListener(final CloudSettingMessageHandler r, final Purchase o) {
        super();
        delegate = r;
        order = o;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        delegate.owner.restoring = false;
        final Intent intent = new Intent(
                delegate.owner.getActivity(), ReportLogActivity.class);

        intent.putExtra("EXTRA_ASUPPORT", true);

        // A null order is allowed, and then the extra text is left out of the intent.
        if (order != null) {
            StringBuffer strbf = new StringBuffer();
            strbf.append(delegate.owner.getString(
                    R.string.c_text_purchase_order_id_label, new Object[0]));
            strbf.append(order.b());
            // The newline puts the order id part and the order detail part on separate lines.
            strbf.append("\n");
            strbf.append(delegate.owner.getString(R.string.c_text_purchase_order_detail, new Object[0]));
            strbf.append(order.g());

            intent.putExtra("extra_contact_support_hide_string",
                    strbf.toString());
        }
        delegate.owner.startActivity(intent);
    }

}
