package com.pelrofen.module_oscompanydata.app.event;

/**
 * A company's state changed on the server, for the company lists to reload: 1 unlocked,
 * 2 collected or uncollected, 3 viewed (a new footprint).
 */
public class CompanyEvent {
    private final int type;

    public CompanyEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
