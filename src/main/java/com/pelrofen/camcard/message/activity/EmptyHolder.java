/*
 * Holder type with no fields or behavior of its own.
 */
package com.pelrofen.camcard.message.activity;

class EmptyHolder {

    EmptyHolder() {
    }
}
