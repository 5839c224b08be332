package start;

import java.lang.reflect.Field;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.pluginapi.config.ConfigurationStrategy;

/**
 * The host's set-up of each test (registered in META-INF/services through {@link Spec}): as a
 * device does, it installs the manifest's content providers before Application.onCreate, so the
 * threads that the app starts at boot find its providers made with its context (Robolectric would
 * otherwise make a provider at its first use, with no application while onCreate runs). The host
 * runs many launches in one process, each with data folders of its own: the file provider's folders,
 * cached once a process, are dropped before each launch.
 */
public class HostTestEnvironment extends AndroidTestEnvironment {

    @Inject
    public HostTestEnvironment(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
            ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] lifecyclePlugins) {
        super(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins);
        setInstallContentProviders(true);
    }

    @Override
    public void setUpApplicationState(String tmpDirName, ConfigurationStrategy.Configuration configuration,
            AndroidManifest appManifest) {
        try {
            Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            synchronized (cache.get(null)) {
                ((Map<?, ?>) cache.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.setUpApplicationState(tmpDirName, configuration, appManifest);
    }

    public static class Spec extends AndroidSandbox.TestEnvironmentSpec {

        @Inject
        public Spec() {
            super(HostTestEnvironment.class);
        }
    }
}
