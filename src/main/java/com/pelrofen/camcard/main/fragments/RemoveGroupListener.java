/*
 * Callback that RemoveFromGroupTask invokes through onTaskFinished once its batch has finished or
 * failed.
 */
package com.pelrofen.camcard.main.fragments;

import java.util.ArrayList;

public interface RemoveGroupListener{
	void onTaskFinished();
	void onSelectionChanged(int total, String textTopRight, ArrayList<Long> list);
}
