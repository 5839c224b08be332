/*
 * Holds one place attached to a note as an immutable, serializable value, so it can travel inside
 * a note sent as an intent extra. Longitude comes before latitude in the constructor.
 */
package com.pelrofen.camcard.note.list.datamodal;

/** A place attached to a note: its address text and its coordinates. */
public class AddressItem implements java.io.Serializable {
    private final String address;
    private final double longitude;
    private final double latitude;

    public AddressItem(String address, double longitude, double latitude) {
        this.address = address;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getAddress() {
        return address;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
