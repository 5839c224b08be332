/*
 * Item handler for the phone picker dialog. The clicked position indexes the same PhoneItem array
 * shown in the list, and that number is dialed with the stored view id, which dialNumber checks
 * first.
 */
package com.pelrofen.camcard.capture;

import android.content.Context;
import android.content.DialogInterface;

final class PhoneNumberClickListener implements DialogInterface.OnClickListener {
        final Context context;
        final PhoneCallHelper.PhoneItem[] items;
        final int requestType;

        PhoneNumberClickListener(final Context ctx,
                final PhoneCallHelper.PhoneItem[] items, final int req) {
            context = ctx;
            this.items = items;
            requestType = req;
        }

        @Override
        public void onClick(final DialogInterface arg0, final int arg1) {
            PhoneCallHelper.dialNumber(context, items[arg1].number, requestType);
        }
    }
