/*
 * Saves the image shown in the pager to a local file when a dialog option is chosen; which option
 * was chosen is not checked. The source path comes from the long-click listener and the target
 * path from the pager adapter. The file is decrypted or copied to the target, registered with the
 * media scanner as a JPEG, and announced with a toast.
 */
package com.pelrofen.camcard.infoflow;

import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.encryptfile.ISEncryptFile;

import java.io.File;

class SaveImageClickListener implements DialogInterface.OnClickListener {

    final SaveImageLongClickListener saveHolder;

    SaveImageClickListener(SaveImageLongClickListener saveHolder) {
        super();
        this.saveHolder = saveHolder;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        File file = new File(saveHolder.imagePath);
        // The target path is requested before the existence check, so it is created even when the
        // save then fails.
        String localPath = saveHolder.pagerAdapter.createSavePath();
        // A missing source file shows the failure toast and nothing is written.
        if(!file.exists()){
            Toast.makeText(saveHolder.pagerAdapter.activity, 
                    R.string.c_image_save_to_local_failed,
                    Toast.LENGTH_SHORT).show();
            return;
        } else { 
            // Files encrypted by ISCrypter are decrypted straight into the target path, and plain
            // files are copied there.
            if(ISEncryptFile.FileEncryptedByISCrypter(file.getAbsolutePath())) {
                ISEncryptFile.DecryptFileToFile(file.getAbsolutePath(), localPath);
            } else {
                ChatMediaUtils.copyFileSafely(file.getAbsolutePath(), localPath);
            }
            
            // 通知相册更新
            MediaScannerConnection.scanFile(
                    saveHolder.pagerAdapter.activity.getApplicationContext(), new String[] {
                        localPath
                    }, new String[] {
                        "image/jpeg"
                    }, null);
            
            // The success toast formats the saved path into its message.
            AppUtils.showFormattedToast(saveHolder.pagerAdapter.activity, 
                    R.string.c_image_save_to_local_success, 
                    new Object[]{localPath},
                    saveHolder.pagerAdapter.activity, Toast.LENGTH_SHORT);
        }
    }

}
