/*
 * Holds a contact's id, title and lookup key with a selection flag. Only the selection can change
 * after construction.
 */
package com.pelrofen.camcard.entity;

public class ContactSummary {

	private long contactId;
	private String title;
	private String lookupKey;

	private boolean selected;

	/**
	 * Only contactId, title, lookupKey and selected are stored.
	 */
	public ContactSummary(long id, long contactId, int carId, String title,
						  String lookupKey, boolean selected, boolean isTemp, boolean isSent) {
		this.contactId = contactId;
		this.title = title;
		this.lookupKey = lookupKey;
		this.selected = selected;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public String getTitle() {
		return title;
	}

	public long getContactId() {
		return contactId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
