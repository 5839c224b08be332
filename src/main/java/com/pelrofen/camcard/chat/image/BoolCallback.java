/*
 * Reports one boolean result to callers of GroupHeadUtil's sync and dialog helpers.
 */
package com.pelrofen.camcard.chat.image;

public interface BoolCallback {
    void onResult(boolean ret);
}
