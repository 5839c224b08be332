/*
 * Reports a finished card action with its name and ids, or a cancellation.
 */
package com.pelrofen.camcard.main.fragments;

import java.util.ArrayList;

public interface CardOperationCallback {

    void onActionDone(int action, String displayName, ArrayList<Long> ids);

    void onCancel();
}
