/*
 * An empty class with no fields, methods or declared constructor.
 */
package com.pelrofen.camcard.chat.views;

class PlaceholderHolder {
}
