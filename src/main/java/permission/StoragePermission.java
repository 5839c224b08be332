package permission;

import android.Manifest;

/**
 * The permission that reading a file from shared storage asks for.
 */
public final class StoragePermission {

    private StoragePermission() {
    }

    public static String getName() {
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }
}
