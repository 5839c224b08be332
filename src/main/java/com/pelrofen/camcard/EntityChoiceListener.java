/*
 * Handles a choice in EditContactActivity2's entry-type dialog. The chosen TypeItem's typeId
 * converts the current entry through convertToType, and the new entry gets a view in the container
 * that fits its class, or its numeric type when no class check matches. That view takes focus, the
 * old entry's view is detached, and the new entry replaces the old one in activity.contactEntries,
 * at the end of the list. When conversion returns null, only an error is logged and the list and
 * views stay as they were.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;
import android.view.View;

import com.pelrofen.camcard.entity.AddressEntity;
import com.pelrofen.camcard.entity.ContactEntry;
import com.pelrofen.camcard.entity.DateContactEntry;
import com.pelrofen.camcard.entity.EntryTypeAdapter;
import com.pelrofen.camcard.entity.LockableContactEntry;
import com.pelrofen.camcard.entity.OrganizationEntity;
import com.pelrofen.camcard.entity.SnsContactEntity;

import java.util.List;

class EntityChoiceListener implements DialogInterface.OnClickListener {

    final EditContactActivity2 activity;
    final List entityList;
    final ContactEntry entity;

    EntityChoiceListener(EditContactActivity2 activity, List entityList, ContactEntry entity) {
        this.activity = activity;
        this.entityList = entityList;
        this.entity = entity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row index, so entityList must hold TypeItem objects in the dialog's
        // row order.
        EntryTypeAdapter.TypeItem item = (EntryTypeAdapter.TypeItem) entityList.get(which);
        // The activity's dirtyFlag is passed to the conversion; a null result takes the error
        // branch at the bottom.
        ContactEntry n_entity = entity.convertToType(item.typeId,
                activity.dirtyFlag);
        if (n_entity != null) {
            // Class checks run before the type-code checks, so an entry matching one of these
            // classes never reaches the numeric branches; lockable entries go to emailContainer
            // without changing its visibility.
            if (n_entity instanceof LockableContactEntry) {
                View v = n_entity.inflateView(activity.getBaseContext(),
                        activity.emailContainer,
                        activity.itemChangeListener,
                        activity.itemActionListener);
                v.requestFocus();
            } else if (n_entity instanceof AddressEntity) {
                // The bottom bar and address container are made visible before the view is built,
                // and createView also receives Util.isSplitAddressMode().
                activity.bottomBar.setVisibility(View.VISIBLE);
                activity.addressContainer.setVisibility(View.VISIBLE);
                View v = ((AddressEntity) n_entity).createView(
                        activity.getBaseContext(),
                        activity.addressContainer,
                        activity.itemChangeListener,
                        activity.itemActionListener,
                        Util.isSplitAddressMode());
                v.requestFocus();
            } else if (n_entity instanceof OrganizationEntity) {
                activity.orgContainer.setVisibility(View.VISIBLE);
                View v = n_entity.inflateView(activity.getBaseContext(),
                        activity.orgContainer,
                        activity.itemChangeListener,
                        activity.itemActionListener);
                v.requestFocus();
            } else if (n_entity instanceof SnsContactEntity) {
                activity.bottomBar.setVisibility(View.VISIBLE);
                activity.snsContainer.setVisibility(View.VISIBLE);
                View v = n_entity.inflateView(activity.getBaseContext(),
                        activity.snsContainer,
                        activity.itemChangeListener,
                        activity.itemActionListener);
                v.requestFocus();
            } else if (n_entity instanceof DateContactEntry) {
                activity.bottomBar.setVisibility(View.VISIBLE);
                activity.eventContainer.setVisibility(View.VISIBLE);
                View v = n_entity.inflateView(activity.getBaseContext(),
                        activity.eventContainer,
                        activity.itemChangeListener,
                        activity.itemActionListener);
                v.requestFocus();
                // Only the date branch marks the form dirty and refreshes the entity flags.
                activity.dirtyFlag = true;
                activity.updateEntityFlags();
            } else {
                // Remaining entries are placed by type code: 2 to phoneContainer, 5 to
                // emailContainer, 7 to websiteContainer, 6 to imContainer and 9 to the nickname
                // section. Any other code gets no new view but is still swapped into the list
                // below.
                if (n_entity.type == 2) {
                    View v = n_entity.inflateView(activity.getBaseContext(),
                            activity.phoneContainer,
                            activity.itemChangeListener,
                            activity.itemActionListener);
                    v.requestFocus();
                } else if (n_entity.type == 5) {
                    View v = n_entity.inflateView(activity.getBaseContext(),
                            activity.emailContainer,
                            activity.itemChangeListener,
                            activity.itemActionListener);
                    v.requestFocus();
                } else if (n_entity.type == 7) {
                    activity.bottomBar.setVisibility(View.VISIBLE);
                    activity.websiteContainer.setVisibility(View.VISIBLE);
                    View v = n_entity.inflateView(activity.getBaseContext(),
                            activity.websiteContainer,
                            activity.itemChangeListener,
                            activity.itemActionListener);
                    v.requestFocus();
                } else if (n_entity.type == 6) {
                    activity.bottomBar.setVisibility(View.VISIBLE);
                    activity.imContainer.setVisibility(View.VISIBLE);
                    View v = n_entity.inflateView(activity.getBaseContext(),
                            activity.imContainer,
                            activity.itemChangeListener,
                            activity.itemActionListener);
                    v.requestFocus();
                } else if (n_entity.type == 9) {
                    activity.bottomBar.setVisibility(View.VISIBLE);
                    activity.nicknameContainer.setVisibility(View.VISIBLE);
                    // Type 9 binds to the existing nameText field instead of inflating a new view.
                    n_entity.bindExistingView(activity.nameText,
                            activity.itemChangeListener);
                    // 只保留一个同类型的条目
                    ContactEntry old_entity = null;
                    // Removes the first type-9 entry already in the list, so the add below
                    // replaces it with the new one.
                    for (ContactEntry mEntity : activity.contactEntries) {
                        if (mEntity.type == 9) {
                            old_entity = mEntity;
                            break;
                        }
                    }

                    if (old_entity != null)
                        activity.contactEntries.remove(old_entity);

                }
            }
            // Runs for every non-null result: removeFromParent detaches the old entry's view, and
            // removing then adding moves the replacement to the end of contactEntries.
            entity.removeFromParent();
            activity.contactEntries.remove(entity);
            activity.contactEntries.add(n_entity);
        } else {
            Util.error("EditContactActivity2", "transferEntity failed");
        }
    }
}
