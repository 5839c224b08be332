/*
 * BottomSheetBuilder.build() installs this on every adapter in the sheet, so each click reaches
 * the builder's itemListener before the dialog closes.
 */
package app.capture;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.capture.model.EntryInfo;

// Forwards the selected item to the builder's listener and closes the sheet.
class DismissingItemListener implements ItemSelectListener {

        final BottomSheetBuilder builder;
        final BottomSheetDialog dialog;

        DismissingItemListener(BottomSheetBuilder b, BottomSheetDialog d) {
            builder = b;
            dialog = d;
        }

        @Override
        public void onItemSelected(Object item) {
            // SheetAdapter's item holders pass an EntryInfo here.
            EntryInfo mi = (EntryInfo) item;
            builder.itemListener.onItemSelected(mi);
            dialog.dismiss();
        }
    }
