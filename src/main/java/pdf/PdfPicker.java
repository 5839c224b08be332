package pdf;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Opens the system file picker for one PDF document; the fragment gets the picked file's URI in
 * onActivityResult under REQUEST_CODE.
 */
public final class PdfPicker {
    public static final int REQUEST_CODE = 211;

    private PdfPicker() {
    }

    public static void openPicker(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            fragment.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
