package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's contexts (Robolectric's, set for every test in robolectric.properties): as a device
 * does, binding one of the app's own services creates the service once a launch and hands its
 * binder to the connection (the host alone hands a null binder).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowHostContext extends ShadowContextImpl {

    private static Application launch;
    private static final Map<ComponentName, IBinder> services = new HashMap<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = intent.getComponent();
        if (name != null && name.getPackageName().equals(app.getPackageName())) {
            if (launch != app) {
                launch = app;
                services.clear();
            }
            if (!services.containsKey(name)) {
                try {
                    Service service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class),
                            intent).create().get();
                    services.put(name, service.onBind(intent));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, services.get(name));
            }
        }
        return super.bindService(intent, connection, flags);
    }
}
