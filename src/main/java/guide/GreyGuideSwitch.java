package guide;

import android.content.Context;

import com.pelrofen.camcard.main.data.CCOperationPlatformConfigData;

/**
 * The premium guide's gray-test switches: the operation platform's guide config, once one has
 * come (nothing in the app fetches it yet, so the guide offers the app's local products), and
 * whether the new-style guide shows instead of the description guide.
 */
public class GreyGuideSwitch {

    private static final GreyGuideSwitch INSTANCE = new GreyGuideSwitch();

    private CCOperationPlatformConfigData operationConfig;

    public static GreyGuideSwitch getInstance() {
        return INSTANCE;
    }

    public boolean hasRemoteConfig() {
        return operationConfig != null && operationConfig.open_screen_config != null;
    }

    public CCOperationPlatformConfigData getOperationConfig(Context context) {
        return operationConfig;
    }

    /** The new style needs the config's products; without them the description guide shows. */
    public boolean isNewStyle(Context context) {
        return hasRemoteConfig();
    }
}
