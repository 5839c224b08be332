/*
 * Orders Camera.Size objects by width alone, smallest first; sizes of equal width compare as equal
 * whatever their heights.
 */
package com.pelrofen.camera;

import android.hardware.Camera;

import java.util.Comparator;

class AscendingSizeComparator implements Comparator {


    AscendingSizeComparator(PhotoModule cameraController) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        Camera.Size s1 = (Camera.Size) o1;
        Camera.Size s2 = (Camera.Size) o2;
        return s1.width - s2.width;
    }
}
