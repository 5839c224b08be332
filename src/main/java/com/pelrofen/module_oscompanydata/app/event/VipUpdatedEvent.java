package com.pelrofen.module_oscompanydata.app.event;

/** The company-data subscription's state was fetched again; updated when it changed. */
public class VipUpdatedEvent {
    private final boolean updated;

    public VipUpdatedEvent(boolean updated) {
        this.updated = updated;
    }

    public boolean isUpdated() {
        return updated;
    }
}
