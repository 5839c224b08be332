/*
 * Orders Camera.Size objects by width alone, widest first, by subtracting the first width from the
 * second; for example, 1920 against 1280 gives -640.
 */
package com.pelrofen.camera;

import android.hardware.Camera;

import java.util.Comparator;

class DescendingSizeComparator implements Comparator {

    DescendingSizeComparator(PhotoModule cameraController) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        Camera.Size s1 = (Camera.Size) o1;
        return ((Camera.Size) o2).width - s1.width;
    }
}
