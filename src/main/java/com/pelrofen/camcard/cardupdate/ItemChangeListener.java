/*
 * Empty marker type; UpdateImageItem casts it to CardUpdateCompareItemListener to report check
 * changes.
 */
package com.pelrofen.camcard.cardupdate;

public interface ItemChangeListener
{
}
