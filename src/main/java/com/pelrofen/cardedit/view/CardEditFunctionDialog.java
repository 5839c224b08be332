/*
 * Full-screen bottom sheet that lists six card sections and lets the user pick one not yet on the
 * card. The caller passes a bit mask of sections already present; onCreate looks up the six text
 * views and binds each to its own bit, greying out those already set and making the rest
 * clickable. A tap reports that section's bit to the FunctionListener and closes the dialog.
 */
package com.pelrofen.cardedit.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelrofen.camcard.R;

public class CardEditFunctionDialog extends BottomSheetDialog {

    private FunctionListener listener;
    /**
     * Bit mask of sections already present, as bound in onCreate: 1 pdf, 2 experience, 4
     * education, 8 achievement, 16 other, 32 card image.
     */
    private int selectedFlags;
    private Activity activity;

    public CardEditFunctionDialog(@NonNull FragmentActivity activity,
                                  int selectedFlags,
                                  FunctionListener listener) {
        super(activity, R.style.AppBottomSheetDialogThemeGrey);
        this.activity = activity;
        this.selectedFlags = selectedFlags;
        this.listener = listener;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_card_edit_function);
        // The dialog fills the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Dismissing needs no extra work here, so a listener that does nothing is set.
        setOnDismissListener(new NoopDismissListener());
        try {
            final BottomSheetBehavior from = BottomSheetBehavior.from((FrameLayout) this
                    .findViewById(com.google.android.material.R.id.design_bottom_sheet));
            // Opens the sheet expanded rather than collapsed.
            from.setState(BottomSheetBehavior.STATE_EXPANDED);
            // Must run before the bindItem calls, which use the views it looks up.
            initViews();
            bindItem(pdfView, 1);
            bindItem(experienceView, 1 << 1);
            bindItem(educationView, 1 << 2);
            bindItem(achievementView, 1 << 3);
            bindItem(otherView, 1 << 4);
            bindItem(cardImageView, 1 << 5);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Sections already present are greyed out; the others become clickable.
    private void bindItem(TextView textView, int position) {
        // Example: selectedFlags 5 with position 4 gives 5 & 4 = 4, so education is greyed; with
        // position 2 it gives 0, so experience stays clickable.
        if ((selectedFlags & position) == position) {
            textView.setTextColor(activity.getColor(R.color.color_cccccc));
        } else {
            textView.setTextColor(activity.getColor(R.color.color_1da9ff));
            // Only sections not yet present get a click handler.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the single bit of the tapped item, e.g. 8 for
                    // achievement, not the whole mask.
                    listener.onFunctionSelected(position);
                    dismiss();
                }
            });
        }
    }

    private TextView pdfView;
    private TextView experienceView;
    private TextView educationView;
    private TextView achievementView;
    private TextView otherView;
    private TextView cardImageView;

    private void initViews() {
        pdfView = findViewById(R.id.tv_pdf);
        experienceView = findViewById(R.id.tv_experience);
        educationView = findViewById(R.id.tv_education);
        achievementView = findViewById(R.id.tv_achievement);
        otherView = findViewById(R.id.tv_other);
        cardImageView = findViewById(R.id.tv_card_image);
    }

    /** Told the bit of the section picked. */
    public interface FunctionListener {
        void onFunctionSelected(int sectionFlag);
    }


}
