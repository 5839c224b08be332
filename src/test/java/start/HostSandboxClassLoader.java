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
 * on a device loads its own. {@link #libraryFolder} is the folder of this sandbox's copies, where the
 * host lays out the app's library folder.
 */
public class HostSandboxClassLoader extends AndroidSandbox.SdkSandboxClassLoader {

    private final Map<String, String> copies = new HashMap<>();
    private File dir;

    @Inject
    public HostSandboxClassLoader(InstrumentationConfiguration config, @Named("runtimeSdk") Sdk runtimeSdk,
             ClassInstrumentor instrumentor) {
        super(config, runtimeSdk, instrumentor);
    }

    /** Copies every library of java.library.path for this sandbox and names their folder. */
    public synchronized String libraryFolder() {
        for (String path : String.valueOf(System.getProperty("java.library.path")).split(File.pathSeparator)) {
            String[] files = new File(path).list();
            for (String file : files == null ? new String[0] : files) {
                if (file.startsWith("lib") && file.endsWith(".so")) {
                    findLibrary(file.substring(3, file.length() - 3));
                }
            }
        }
        return dir == null ? null : dir.getAbsolutePath();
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
