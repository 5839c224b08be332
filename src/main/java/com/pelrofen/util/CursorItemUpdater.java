/*
 * Runnable that fills one list item's views with the phone numbers, company, formatted name and
 * card photo a PhoneAndCompanyLoader has collected for its contact.
 */
package com.pelrofen.util;

/**
 * The type Cursor item updater.
 */
class CursorItemUpdater implements Runnable {
    final PhoneAndCompanyLoader loader;
    final PhoneAndCompanyLoader.LoadTask item;

    /**
     * Instantiates a new Cursor item updater.
     *
     * @param loader the loader
     * @param item   the item
     */
    CursorItemUpdater(PhoneAndCompanyLoader loader, PhoneAndCompanyLoader.LoadTask item) {
        this.loader = loader;
        this.item = item;
    }

    @Override
    public void run() {
        // The view's tag names the contact it displays now; if the row was recycled for another
        // contact, nothing is bound.
        Long p = (Long) item.nameView.getTag();
        if (p == item.contactId) {
            // item.contacts decides between the plain and the sorted phone and company maps; name
            // and photo always come from the same maps.
            item.binder.bindContactViews(item.titleView, item.subtitleView,
                                 item.photoView, item.nameView, item.companyView,
                                 item.actionUninstallView, item.actionReinstallView, item.actionOpenView,
                                 item.contacts == null ? loader.phoneNumbersById.get(item.contactId) : loader.sortedPhoneNumbersById.get(item.contactId),
                                 item.contacts == null ? loader.companiesById.get(item.contactId) : loader.sortedCompaniesById.get(item.contactId),
                                 loader.formatNames.get(item.contactId), loader.cardPhotos.get(item.contactId), item.index);
        }
    }
}
