package com.pelrofen.cardedit;

import com.pelrofen.cardedit.view.CardInfoFieldsView;

/**
 * Runs on the UI thread when saving finds a field left empty: the fields page comes to the front,
 * scrolls to the field and shows its error.
 */
final class EmptyFieldTipTask implements Runnable {
    final CardEditActivity activity;
    final CardInfoFieldsView fieldsView;

    EmptyFieldTipTask(CardEditActivity activity, CardInfoFieldsView fieldsView) {
        this.activity = activity;
        this.fieldsView = fieldsView;
    }

    @Override
    public final void run() {
        activity.selectTab(1);
        activity.cardFieldsFragment.scrollToLayout(fieldsView);
        fieldsView.setValid(true);
    }
}
