/*
 * Handles a choice from a list of field labels on the contact editor by adding an empty entry of
 * the matching kind. The chosen string is compared against resource strings, so the list order
 * does not matter, and each branch shows the section's container, builds the entry, inflates it
 * with the activity's listeners, registers it with the activity and moves focus or scroll to it.
 * The avatar choice instead reveals the avatar field and clicks it after a short delay through
 * AvatarClickRunnable. Every choice ends with updateLayoutVisibility so the activity can refresh
 * its sections.
 */
package com.pelrofen.camcard;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.entity.AddressEntity;
import com.pelrofen.camcard.entity.ContactEntry;
import com.pelrofen.camcard.entity.DateContactEntry;
import com.pelrofen.camcard.entity.SnsContactEntity;
import com.pelrofen.camcard.entity.TwCompanyCodeEntity;
import com.pelrofen.log.LogAgent2;

import java.util.List;

class LabelChoiceListener implements DialogInterface.OnClickListener {
    final EditContactActivity2 contactActivity;
    /**
     * Raw list of label strings, indexed by the dialog's which position; each element is cast to
     * String.
     */
    final List labels;

    LabelChoiceListener(EditContactActivity2 contactActivity, List labels) {
        this.contactActivity = contactActivity;
        this.labels = labels;
    }

    /**
     * Matches the label by string equality, so a label matching none of the branches only shows
     * the bottom bar and refreshes the layout.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String label = (String) this.labels.get(which);
        // The bottom bar is shown for every choice except the avatar one.
        if (!label.equals(this.contactActivity.getString(R.string.c_update_card_title_avatar))) {
            this.contactActivity.bottomBar.setVisibility(View.VISIBLE);
        }
        if (label.equals(this.contactActivity.getString(R.string.label_web))) {
            LogAgent2.trace(5117);
            this.contactActivity.websiteContainer.setVisibility(View.VISIBLE);
            // Entries are built with no value, so the new row starts empty with the label given by
            // labelFor for the same type codes.
            ContactEntry webEntry = new ContactEntry(7, 5, EditContactActivity2.labelFor(this.contactActivity, 7, 5), null, null);
            Context webContext = this.contactActivity.getBaseContext();
            ViewGroup webContainer = this.contactActivity.websiteContainer;
            EditContactActivity2 webActivity = this.contactActivity;
            // Passing the activity's change and action listeners lets edits and row actions in the
            // new row reach the activity.
            webEntry.inflateView(webContext, webContainer, webActivity.itemChangeListener, webActivity.itemActionListener);
            // Adding to contactEntries makes the new row part of the activity's tracked entries,
            // not just a visible view.
            this.contactActivity.contactEntries.add(webEntry);
            this.contactActivity.websiteContainer.requestFocus();
            // Scrolls to the row's value view so the new empty field is on screen.
            this.contactActivity.scheduleScroll(webEntry.getValueView());
        } else if (label.equals(this.contactActivity.getString(R.string.label_address))) {
            LogAgent2.trace(5118);
            this.contactActivity.addressContainer.setVisibility(View.VISIBLE);
            AddressEntity addressEntity = new AddressEntity(2, EditContactActivity2.labelFor(this.contactActivity, 3, 2), null, null, null, null, null, null);
            Context addressContext = this.contactActivity.getBaseContext();
            ViewGroup addressContainer = this.contactActivity.addressContainer;
            EditContactActivity2 addressActivity = this.contactActivity;
            // Address rows are laid out according to Util.isSplitAddressMode(), and the view
            // returned by createView takes focus at once.
            addressEntity.createView(addressContext, addressContainer, addressActivity.itemChangeListener, addressActivity.itemActionListener, Util.isSplitAddressMode()).requestFocus();
            this.contactActivity.contactEntries.add(addressEntity);
            this.contactActivity.addressContainer.requestFocus();
            this.contactActivity.scheduleScroll(addressEntity.getValueView());
        } else if (label.equals(this.contactActivity.getString(R.string.label_im))) {
            LogAgent2.trace(5119);
            this.contactActivity.imContainer.setVisibility(View.VISIBLE);
            ContactEntry imEntry = new ContactEntry(6, 6, EditContactActivity2.labelFor(this.contactActivity, 6, 6), null, null);
            Context imContext = this.contactActivity.getBaseContext();
            ViewGroup imContainer = this.contactActivity.imContainer;
            EditContactActivity2 imActivity = this.contactActivity;
            imEntry.inflateView(imContext, imContainer, imActivity.itemChangeListener, imActivity.itemActionListener);
            this.contactActivity.contactEntries.add(imEntry);
            this.contactActivity.imContainer.requestFocus();
            this.contactActivity.scheduleScroll(imEntry.getValueView());
        } else if (label.equals(this.contactActivity.getString(R.string.label_sns))) {
            LogAgent2.trace(5120);
            this.contactActivity.snsContainer.setVisibility(View.VISIBLE);
            SnsContactEntity snsEntity = new SnsContactEntity(10, 23, EditContactActivity2.labelFor(this.contactActivity, 10, 23), null);
            Context snsContext = this.contactActivity.getBaseContext();
            ViewGroup snsContainer = this.contactActivity.snsContainer;
            EditContactActivity2 snsActivity = this.contactActivity;
            snsEntity.inflateView(snsContext, snsContainer, snsActivity.itemChangeListener, snsActivity.itemActionListener);
            this.contactActivity.contactEntries.add(snsEntity);
            this.contactActivity.snsContainer.requestFocus();
            this.contactActivity.scheduleScroll(snsEntity.getValueView());
        } else if (label.equals(this.contactActivity.getString(R.string.cc_62_edit_anniversary))) {
            LogAgent2.trace(5121);
            this.contactActivity.eventContainer.setVisibility(View.VISIBLE);
            // dirtyFlag picks the date type code: the first date added here uses 3 and sets the
            // flag, and later ones use 1 with the flag passed as true.
            if (!this.contactActivity.dirtyFlag) {
                DateContactEntry firstDateEntry = new DateContactEntry(3, EditContactActivity2.labelFor(this.contactActivity, 11, 3), null, this.contactActivity.dirtyFlag);
                Context firstDateContext = this.contactActivity.getBaseContext();
                ViewGroup firstDateContainer = this.contactActivity.eventContainer;
                EditContactActivity2 firstDateActivity = this.contactActivity;
                firstDateEntry.inflateView(firstDateContext, firstDateContainer, firstDateActivity.itemChangeListener, firstDateActivity.itemActionListener);
                this.contactActivity.contactEntries.add(firstDateEntry);
                this.contactActivity.dirtyFlag = true;
            } else {
                DateContactEntry dateEntry = new DateContactEntry(1, EditContactActivity2.labelFor(this.contactActivity, 11, 1), null, this.contactActivity.dirtyFlag);
                Context dateContext = this.contactActivity.getBaseContext();
                ViewGroup dateContainer = this.contactActivity.eventContainer;
                EditContactActivity2 dateActivity = this.contactActivity;
                dateEntry.inflateView(dateContext, dateContainer, dateActivity.itemChangeListener, dateActivity.itemActionListener);
                this.contactActivity.contactEntries.add(dateEntry);
            }
            // Unlike the other branches, date rows get no scheduled scroll; only the container
            // takes focus.
            this.contactActivity.eventContainer.requestFocus();
        } else if (label.equals(this.contactActivity.getString(R.string.label_nick))) {
            LogAgent2.trace(5122);
            this.contactActivity.nicknameContainer.setVisibility(View.VISIBLE);
            ContactEntry nicknameEntry = new ContactEntry(9, 0, null, null, null);
            // The nickname entry inflates nothing; it binds to the activity's existing nameText
            // view and reports changes through itemChangeListener.
            nicknameEntry.bindExistingView(this.contactActivity.nameText, this.contactActivity.itemChangeListener);
            this.contactActivity.contactEntries.add(nicknameEntry);
            this.contactActivity.nicknameContainer.requestFocus();
            EditContactActivity2 nicknameActivity = this.contactActivity;
            nicknameActivity.scheduleScroll(nicknameActivity.nameText);
        } else if (label.equals(this.contactActivity.getString(R.string.label_tw_company_code))) {
            // The company code entry goes into birthdayContainer and companyItems, with
            // companyListener and no action listener, and it logs no trace and schedules no
            // scroll.
            this.contactActivity.birthdayContainer.setVisibility(View.VISIBLE);
            TwCompanyCodeEntity twCompanyCodeEntity = new TwCompanyCodeEntity(8, 0, null, null);
            twCompanyCodeEntity.inflateView(this.contactActivity.getBaseContext(), this.contactActivity.birthdayContainer, this.contactActivity.companyListener, null);
            this.contactActivity.companyItems.add(twCompanyCodeEntity);
            this.contactActivity.birthdayContainer.requestFocus();
        } else if (label.equals(this.contactActivity.getString(R.string.c_update_card_title_avatar))) {
            this.contactActivity.avatarField.setVisibility(View.VISIBLE);
            // The focus view takes focus first so that the avatar field click happens only after
            // the layout has settled.
            View focusView = this.contactActivity.findViewById(R.id.et_avatar_focus);
            focusView.setVisibility(View.VISIBLE);
            focusView.requestFocus();
            // Open the avatar field once the focus view has taken focus
            AvatarClickRunnable avatarClick = new AvatarClickRunnable(this, focusView);
            // The 100 ms delay lets the focus change and visibility update apply before
            // AvatarClickRunnable clicks the avatar field and hides this view.
            focusView.postDelayed(avatarClick, 100L);
            if (this.contactActivity.isCloudRecognized()) {
                LogAgent2.trace(100061);
            }
        }
        // Runs for every choice, including an unmatched label, so section visibility always
        // reflects the entries just added.
        this.contactActivity.updateLayoutVisibility();
    }
}
