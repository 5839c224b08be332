package com.pelrofen.camcard.login;

/**
 * Marker parameter type for the item holder constructor of {@link DividerListAdapter}.
 */
class EmptyMarker {
}
