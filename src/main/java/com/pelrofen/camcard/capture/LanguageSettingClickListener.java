/*
 * Click handler that closes the scanner's "more" popup if it is showing, then opens the language
 * setting activity.
 */
package com.pelrofen.camcard.capture;

import android.content.Intent;
import android.view.View;

import com.pelrofen.camcard.settings.LanguageSettingDelegate;

class LanguageSettingClickListener implements View.OnClickListener {
    final CaptureImageFragment scanner;
    LanguageSettingClickListener(CaptureImageFragment scanner) {
        this.scanner = scanner;
    }
    
        
        @Override
        public void onClick(View arg0) {
            if (scanner.morePopup != null && scanner.morePopup.isShowing()) {
                scanner.morePopup.dismiss();
            }

            Intent intent = new Intent(scanner.getContext(), LanguageSettingDelegate.LanguageSettingActivity.class);
            // The settings screen receives EXTRA_FROM set to 1 in the intent.
            intent.putExtra("EXTRA_FROM", 1);
            // The fragment launches the activity with a null options bundle.
            scanner.startActivity(intent, null);
        }

    }
