/*
 * Handles the path resolved for a picked image. If the fragment is still attached, the file goes
 * to cropping with request code 3021 and the fragment's isMycard flag; a null path shows a
 * load-error toast.
 */
package com.pelrofen.camcard.mycard;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.capture.GetImageTask;
import com.pelrofen.util.ImagePickCropUtil;

import java.io.File;

class FileLoadCallback implements GetImageTask.GetImageListener {
    final BigAvatarDialogFragment fragment;

    FileLoadCallback(BigAvatarDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPathResolved(String path) {
        FragmentActivity activity = fragment.getActivity();
        // A detached fragment has no activity, so the result is dropped.
        if (activity != null) {
            if (path != null) {
                File file = new File(path);
                ImagePickCropUtil.cropImage(file, fragment, 3021, fragment.isMycard);
            } else {
                Toast.makeText(activity, fragment.getString(R.string.c_msg_file_load_error), Toast.LENGTH_SHORT).show();
            }
        }

    }
}
