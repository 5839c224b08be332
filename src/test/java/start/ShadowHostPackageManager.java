package start;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The host's package manager (Robolectric's, set for every test in robolectric.properties): a
 * device always reports the signature of an installed package, the host reports none. This gives
 * the app's own package the signature of an unsigned test build (a fixed placeholder, not the
 * maker's), so the app's signature check runs and finds a test version. Installing the app's
 * package lays out its data folder, as a device's installer does
 * ({@link HostTestEnvironment#installDataFolder}).
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowHostPackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        PackageInfo info = super.getPackageInfo(packageName, flags);
        if ((flags & PackageManager.GET_SIGNATURES) != 0 && info.signatures == null) {
            info.signatures = new Signature[] { new Signature("00") };
        }
        return info;
    }

    @Override
    public void addPackageInternal(PackageParser.Package appPackage) {
        super.addPackageInternal(appPackage);
        HostTestEnvironment.installDataFolder(appPackage.packageName, appPackage.applicationInfo.dataDir);
    }
}
