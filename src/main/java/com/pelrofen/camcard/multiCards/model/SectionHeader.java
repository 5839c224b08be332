/*
 * Holds one text label, set at construction and read through getLabel.
 */
package com.pelrofen.camcard.multiCards.model;

public class SectionHeader {

    private String label;

    public SectionHeader(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
