/*
 * Receives a piece of text once it is ready.
 */
package com.pelrofen.camcard.chat.service;

public interface StringCallback {
    void onTextReady(String text);
}
