/*
 * Declares an empty package-private class with no declared members.
 */
package com.pelrofen.view;

class UnusedHolder {
}
