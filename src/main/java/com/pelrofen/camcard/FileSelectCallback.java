/*
 * Receives the path GetImageTask resolves for a picked file and passes it to ImagePickCropUtil for
 * cropping, with request code 3021. A null path means the file could not be loaded, and a short
 * error toast is shown instead.
 */
package com.pelrofen.camcard;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.capture.GetImageTask;
import com.pelrofen.util.ImagePickCropUtil;

import java.io.File;

class FileSelectCallback implements GetImageTask.GetImageListener {
    final EditContactActivity2 activity;

    FileSelectCallback(EditContactActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onPathResolved(String path) {
        if (path != null) {
            ImagePickCropUtil.cropImage(new File(path),
                    activity, 3021, false);
        } else {
            Toast.makeText(activity,
                    activity.getString(R.string.c_msg_file_load_error), Toast.LENGTH_SHORT).show();
        }
    }
}
