/*
 * Static camera helpers with no shared state. They snap a sensor rotation to a right-angle display
 * rotation with hysteresis, find the back-facing camera, and pick a preview size that matches an
 * aspect ratio and the screen's short side.
 */
package com.pelrofen.camera;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;

import java.util.List;

public class CameraUtils {

    /**
     * Keeps lastRotation unless it is -1 or the new angle differs from it by at least 50 degrees
     * around the circle; then rounds to the nearest multiple of 90. Example: rotation 300, last 0
     * gives a circular difference of min(300, 60) = 60, which maps to 345/90*90 = 270. Rotation
     * 20, last 0 stays at 0. Rotation 350 maps to 360 % 360 = 0.
     */
    public static int getDisplayRotation(int rotation, int lastRotation) {
        boolean diff = lastRotation == -1 || Math.min(Math.abs(rotation - lastRotation), 360 - Math.abs(rotation - lastRotation)) >= 50;
        if (diff) {
            int mapped = (rotation + 45) / 90 * 90;
            return mapped % 360;
        }
        return lastRotation;
    }

    public static int findBackCameraId(){
        int id = 0;
        try{
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                // Facing 0 is Camera.CameraInfo.CAMERA_FACING_BACK; id 0 is returned when none is
                // found or the query throws.
                if (cameraInfo.facing == 0){
                    return i;
                }
            }
            return id;
        }catch (Exception e){
            e.printStackTrace();
        }
        return id;
    }

    /**
     * The target height is the screen's shorter side. The first pass keeps, among sizes whose
     * width/height lies within 0.001 of targetRatio, the one with the closest height; ties keep
     * the earlier size. If none match, the second pass takes the closest height at any ratio. A
     * null or empty list gives null. Example: screen 1080x1920 with ratio 16/9 picks 1920x1080
     * (difference 0) over 1280x720.
     */
    public static Camera.Size getOptimalPreviewSize(Activity activity, List<Camera.Size> sizes, double targetRatio) {
        Camera.Size optimalSize = null;
        if (sizes == null){
            return null;
        }
        Point point = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(point);
        int targetHeight = Math.min(point.x, point.y);
        double minDiffAnyRatio = Double.MAX_VALUE;
        double minDiff = Double.MAX_VALUE;

        // First pass: sizes matching the requested aspect ratio
        for (Camera.Size size : sizes) {
            double width = size.width;
            double height = size.height;
            if (Math.abs(width / height - targetRatio) > 0.001D || !(Math.abs(size.height - targetHeight) < minDiff)) {
                continue;
            }
            minDiff = Math.abs(size.height - targetHeight);
            optimalSize = size;
        }

        // Fallback: closest height regardless of aspect ratio
        if (optimalSize == null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiffAnyRatio) {
                    minDiffAnyRatio = Math.abs(size.height - targetHeight);
                    optimalSize = size;
                }
            }
        }
        return optimalSize;
    }
}
