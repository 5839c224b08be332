/*
 * Empty package-private class with no fields, methods or constructors of its own.
 */
package com.pelrofen.payment.view;

class PlaceholderHolder {
}
