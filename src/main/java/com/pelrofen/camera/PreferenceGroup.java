/*
 * Holds an ordered list of CameraPreference children: addPreference appends, getPreferenceCount
 * gives the size, and getPreference(i) returns the child at index i, throwing
 * IndexOutOfBoundsException when i is out of range.
 */
package com.pelrofen.camera;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * A group of camera preference items.
 */
public class PreferenceGroup extends CameraPreference {
	private ArrayList<CameraPreference> preferences2 = new ArrayList<CameraPreference>();

	public PreferenceGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addPreference(CameraPreference preference) {
		preferences2.add(preference);
	}

	public int getPreferenceCount() {
		return preferences2.size();
	}

	public CameraPreference getPreference(int i) {
		return preferences2.get(i);
	}
}
