package start;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.ClassInstrumentor;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.pluginapi.Sdk;

/**
 * The class loader of each Robolectric sandbox (the host's, registered in
 * META-INF/services): a process binds a native library file to one class loader only, and the
 * host runs a loader per sandbox beside the plain tests' loader. Each sandbox loads its own copy
 * of a library found on java.library.path (the stand-ins of target/native), as each app process
 * on a device loads its own.
 */
public class HostSandboxClassLoader extends AndroidSandbox.SdkSandboxClassLoader {

    private final Map<String, String> copies = new HashMap<>();
    private File dir;

    @Inject
    public HostSandboxClassLoader(InstrumentationConfiguration config, @Named("runtimeSdk") Sdk runtimeSdk,
             ClassInstrumentor instrumentor) {
        super(config, runtimeSdk, instrumentor);
    }

    @Override
    protected synchronized String findLibrary(String name) {
        String copy = copies.get(name);
        if (copy != null) {
            return copy;
        }
        String file = System.mapLibraryName(name);
        for (String path : String.valueOf(System.getProperty("java.library.path")).split(File.pathSeparator)) {
            File lib = new File(path, file);
            if (!lib.isFile()) {
                continue;
            }
            try {
                if (dir == null) {
                    dir = Files.createTempDirectory("sandbox-native").toFile();
                    dir.deleteOnExit();
                }
                File target = new File(dir, file);
                Files.copy(lib.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                target.deleteOnExit();
                copies.put(name, target.getAbsolutePath());
                return target.getAbsolutePath();
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }
}
