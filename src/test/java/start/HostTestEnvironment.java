package start;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.pluginapi.config.ConfigurationStrategy;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's set-up of each test (registered in META-INF/services through {@link Spec}): as a
 * device does, it installs the manifest's content providers before Application.onCreate, so the
 * threads that the app starts at boot find its providers made with its context (Robolectric would
 * otherwise make a provider at its first use, with no application while onCreate runs). The host
 * runs many launches in one process, each with data folders of its own: the file provider's folders
 * and the app's database helpers, kept once a process, are dropped before each launch; the app's
 * threads that outlive their launch keep finding its providers until the next launch installs its own;
 * the message center's channels are closed and forgotten, and the signed-in user, the channel
 * policies and the background work services start anew; each launch has external storage of its own
 * at one path; a launch's windows are removed when it ends, and its executors are made anew, what
 * their threads send after it going nowhere.
 * Like a phone, the host has a back camera, declared as its camera feature, with its recording profile. As a device's installer does, it lays out the app's native
 * libraries (the stand-ins of target/native) in the app's library folder /data/data/PACKAGE/lib,
 * where the app loads them, and the app's data folder where the app's own code reads it.
 */
public class HostTestEnvironment extends AndroidTestEnvironment {

    /**
     * The database helpers that the app keeps once a process: a new launch opens its own files (the
     * providers take them anew in onCreate). Only these classes are touched here: the providers' own
     * classes must first load under the application's authority.
     */
    private static final String[] PROCESS_DATABASES = {
            "com.pelrofen.camcard.provider.ContactsDatabaseHelper",
            "com.pelrofen.camcard.provider.ImDatabaseHelper"};

    /**
     * Loaders that the app keeps once a process, each with a worker thread of its own: a new launch
     * starts its own (an earlier launch's worker may have ended with an uncaught exception, which on a
     * device ends the process, and it posts to that launch's handler from that launch's cache).
     */
    private static final String[] PROCESS_LOADERS = {
            "com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader"};

    /**
     * Workers that the app keeps once a process and starts once a launch: a new launch has a new one (an
     * earlier launch's check of the picture folders, ImageSyncManager, may have ended with an uncaught
     * exception when that launch's database closed, and would then never run again in this process).
     */
    private static final String[] PROCESS_WORKERS = {"com.pelrofen.tsapp.sync.ImageSyncManager"};

    @Inject
    public HostTestEnvironment(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
            ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] lifecyclePlugins) {
        super(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins);
        setInstallContentProviders(true);
    }

    @Override
    public void setUpApplicationState(String tmpDirName, ConfigurationStrategy.Configuration configuration,
            AndroidManifest appManifest) {
        // a new process's main queue is empty: what an earlier launch's threads posted after it ended
        // (a card view's note line, a layout pass of its views) does not run in this launch
        org.robolectric.shadows.ShadowPausedLooper.resetLoopers();
        try {
            dropFileProviderFolders();
            for (String held : PROCESS_LOADERS) {
                Field field = Class.forName(held).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
            for (String held : PROCESS_DATABASES) {
                Field field = Class.forName(held).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
            for (String held : PROCESS_WORKERS) {
                Field field = Class.forName(held).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, field.getType().getDeclaredConstructor().newInstance());
            }
            resetMessageCenter();
            resetSession();
            resetWorkServices();
            installExternalStorage();
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
        installLibraries(appManifest.getPackageName());
        // a new process's main thread has no messages yet: drop what an earlier launch's threads posted
        // to it after that launch ended (a frame of its windows would lay out before this launch has
        // its application)
        org.robolectric.shadows.ShadowPausedLooper.resetLoopers();
        org.robolectric.shadows.ShadowChoreographer.reset();
        super.setUpApplicationState(tmpDirName, configuration, appManifest);
        // a thread of an ended launch (its list's cursor loader, reloading) that reads the current account
        // just after resetSession, while that launch's provider still answers, leaves this launch that
        // launch's account: this launch reads its own, as a new process does
        ((com.pelrofen.camcard.BcrApplication) RuntimeEnvironment.getApplication()).loadCurrentAccount();
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // its low-quality recording profile (the chat's voice recorder takes its audio settings from it)
        org.robolectric.shadows.ShadowCamcorderProfile.addProfile(0, android.media.CamcorderProfile.QUALITY_LOW,
                org.robolectric.shadows.ShadowCamcorderProfile.createProfile(30, 0, 2, 2, 192000, 15, 176, 144, 3, 12200, 8000, 1));
    }

    /** Drops the file provider's folders, which it keeps once a process; it takes them anew at its next use. */
    public static void dropFileProviderFolders() throws ReflectiveOperationException {
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        synchronized (cache.get(null)) {
            ((Map<?, ?>) cache.get(null)).clear();
        }
    }

    /**
     * The message channels of the process: a new launch finds none open, none closed for good and no
     * reply awaited (a channel that an earlier launch closed stays in the center and would take a
     * request that no server answers until its time-out).
     */
    public static void resetMessageCenter() throws ReflectiveOperationException {
        Class<?> type = Class.forName("com.pelrofen.issocket.ISSocketMessageCenter");
        Object center = type.getMethod("messageCenter").invoke(null);
        type.getMethod("closeChannelConnections").invoke(center);
        for (Field field : type.getDeclaredFields()) {
            field.setAccessible(true);
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Object value = field.get(center);
            if (field.getName().equals("observers")) {
                endRequests((Map<?, ?>) value);
            }
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (value instanceof java.util.Set) {
                ((java.util.Set<?>) value).clear();
            } else if (field.getName().equals("policy")) {
                field.set(center, null);
            }
        }
    }

    /**
     * The requests of an earlier launch that still await their reply end with a network error, as the
     * socket that carried them is gone: their threads stop waiting (an AsyncTask among them would hold
     * the process's task queue for good) instead of waiting on an observer that no longer exists.
     */
    private static void endRequests(Map<?, ?> observers) throws ReflectiveOperationException {
        Class<?> observer = Class.forName("com.pelrofen.issocket.ISSocketJSONMsgObserver");
        int networkDown = Class.forName("com.pelrofen.issocket.ISSocketAndroid").getField("ISSOCKET_NETWORK_DOWN").getInt(null);
        java.lang.reflect.Method error = observer.getMethod("jsonDidAckError", String.class, int.class, int.class);
        Map<Object, Object> pending;
        synchronized (observers) {
            pending = new HashMap<>(observers);
            observers.clear();
        }
        for (Map.Entry<Object, Object> entry : pending.entrySet()) {
            try {
                if (entry.getValue() != null) {
                    error.invoke(entry.getValue(), null, entry.getKey(), networkDown);
                }
            } catch (java.lang.reflect.InvocationTargetException e) {
                // the request had its answer already
            }
        }
    }

    /**
     * The signed-in session that a process keeps (TianShuAPI's user: token, user id and the server lists
     * that a sign-in appends to, the IM servers among them) and the channel policies that ChannelService
     * registers in PolicySet, and the application's current account, which it reads from the accounts on
     * first use: a new launch starts with them as a new process does, not with the servers, policies and
     * account of an earlier launch.
     */
    public static void resetSession() throws ReflectiveOperationException {
        Object user = Class.forName("com.pelrofen.tianshu.TianShuAPI").getMethod("getUserInfo").invoke(null);
        Object fresh = user.getClass().getConstructor().newInstance();
        for (Field field : user.getClass().getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(user, field.get(fresh));
            }
        }
        Class<?> policies = Class.forName("com.pelrofen.tsapp.service.PolicySet");
        java.lang.reflect.Constructor<?> create = policies.getDeclaredConstructor();
        create.setAccessible(true);
        Field instance = policies.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, create.newInstance());
        Field account = Class.forName("com.pelrofen.camcard.BcrApplication").getDeclaredField("sCurrentAccount");
        account.setAccessible(true);
        account.set(null, null);
    }

    /**
     * The background work services that the app keeps once a process (BackgroundWorkService and
     * TimelyWorkService), each with its worker, its job queue and its settings (network, login): a new
     * launch starts with new ones, not with an earlier launch's jobs, sign-in or cache file; the earlier
     * workers are interrupted and told to stop (one running a job ends after it; one that was waiting
     * for work may stay parked on its own queue, which no one fills).
     */
    public static void resetWorkServices() throws ReflectiveOperationException {
        for (String name : new String[] {"app.cloud.BackgroundWorkService", "app.cloud.TimelyWorkService"}) {
            Class<?> type = Class.forName(name);
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            Object held = instance.get(null);
            Field running = type.getDeclaredField("running");
            running.setAccessible(true);
            running.set(held, false);
            Field worker = type.getDeclaredField("workerThread");
            worker.setAccessible(true);
            ((Thread) worker.get(held)).interrupt();
            java.lang.reflect.Constructor<?> create = type.getDeclaredConstructor();
            create.setAccessible(true);
            instance.set(null, create.newInstance());
        }
    }

    /**
     * A device's external storage has one path, which the app keeps in statics from its first use
     * (PathConstants' folders, BackgroundWorkService's cache file among them): the host's stands at one
     * path too, the build's app-storage (named through /proc/self/cwd, as app-lib is), which points at
     * this launch's own storage folder, so a launch finds its own storage there and not an earlier one's.
     */
    private static void installExternalStorage() throws IOException {
        Path storage = new org.robolectric.util.TempDirectory("external-storage").getBasePath();
        Path current = buildFolder("app-storage", storage);
        Files.createDirectories(storage.resolve("external-cache"));
        Files.createDirectories(storage.resolve("external-files"));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(current.resolve("external-cache"));
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(current.resolve("external-files"));
    }

    /** The app's executors that it keeps once a process (getInstance), and the names of their threads. */
    private static final String[] PROCESS_EXECUTORS = {"com.pelrofen.util.executor.AppExecutors", "executor.MessageCenter"};
    private static final String[] EXECUTOR_THREADS = {"app-bg-", "app-save-", "MessageCenter"};

    /**
     * The app's executors (AppExecutors' pools, the MessageCenter thread) and the AsyncTask queue that
     * execute() takes, made anew when a launch ends: the next launch starts with its own, as a new
     * process does, not behind the tasks that an earlier launch's screens left waiting on their servers
     * (the earlier executors end their threads once those tasks are done). What those tasks finish
     * after their launch goes nowhere, as with their process: the handler that AsyncTask posts its
     * results to is pointed at a looper that has quit, and the next launch's tasks take a handler of
     * their own; what the earlier executors' threads send to a handler is dropped
     * ({@link ShadowHostMessageQueue}) (else a result ran on the next launch's main thread, dismissing a
     * dialog of an ended window).
     */
    private static void resetExecutors() throws ReflectiveOperationException {
        java.lang.reflect.Constructor<?> serial = Class.forName("android.os.AsyncTask$SerialExecutor").getDeclaredConstructor();
        serial.setAccessible(true);
        Field queue = android.os.AsyncTask.class.getDeclaredField("sDefaultExecutor");
        queue.setAccessible(true);
        queue.set(null, serial.newInstance());
        Field results = android.os.AsyncTask.class.getDeclaredField("sHandler");
        results.setAccessible(true);
        Object ended = results.get(null);
        if (ended != null) {
            android.os.HandlerThread gone = new android.os.HandlerThread("ended launch");
            gone.start();
            Field target = android.os.Handler.class.getDeclaredField("mQueue");
            target.setAccessible(true);
            target.set(ended, gone.getLooper().getQueue());
            gone.quit();
            results.set(null, null);
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (String name : EXECUTOR_THREADS) {
                if (thread.getName().startsWith(name)) {
                    ShadowHostMessageQueue.ENDED.add(thread);
                }
            }
        }
        for (String name : PROCESS_EXECUTORS) {
            Class<?> type = Class.forName(name);
            Object held = type.getMethod("getInstance").invoke(null);
            java.lang.reflect.Constructor<?> create = type.getDeclaredConstructor();
            create.setAccessible(true);
            Object fresh = create.newInstance();
            for (Field field : type.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    if (field.get(held) instanceof java.util.concurrent.ExecutorService) {
                        ((java.util.concurrent.ExecutorService) field.get(held)).shutdown();
                    }
                    field.set(held, field.get(fresh));
                }
            }
        }
    }

    /**
     * /data/data/PACKAGE/lib links, through /proc/self/cwd (the project folder of the test process,
     * so that builds side by side keep their own), to the build's app-lib, which points at this
     * sandbox's copies of the libraries for this launch: a library file binds to one class loader.
     */
    private void installLibraries(String packageName) {
        try {
            ClassLoader loader = getClass().getClassLoader();
            String copies = (String) loader.getClass().getMethod("libraryFolder").invoke(loader);
            link(Paths.get("/data/data", packageName, "lib"), buildFolder("app-lib", Paths.get(copies)));
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * As a device's installer does, lays out the app's data folder (this launch's, which Robolectric
     * makes in its temporary folder) where the app's own code reads it, before the application starts
     * ({@link ShadowHostPackageManager} calls this when the host installs the app's package): the
     * folders of /data/data/PACKAGE that the app names by path (its databases, where the older settings
     * screen's backup reads the card database, its cache, and its files, where the assistant keeps its
     * feedback records) link, as the library folder does, to the
     * build's app-data, which points at this launch's data folder; and the data folder stands under
     * the package's name in its parent too, as in a device's data root, where the settings' backup
     * reads PARENT/PACKAGE/databases.
     */
    static void installDataFolder(String packageName, String dataDir) {
        try {
            Path data = Paths.get(dataDir);
            Path named = data.resolveSibling(packageName);
            if (!Files.exists(named, LinkOption.NOFOLLOW_LINKS)) {
                Files.createSymbolicLink(named, data.getFileName());
            }
            Path current = buildFolder("app-data", data);
            for (String folder : new String[] {"databases", "cache", "files"}) {
                link(Paths.get("/data/data", packageName, folder), current.resolve(folder));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Points the build's folder NAME (beside target/native) at this launch's TARGET and names it
     * through /proc/self/cwd, the project folder of the test process, so that builds side by side
     * keep their own.
     */
    private static Path buildFolder(String name, Path target) throws IOException {
        Path nativeDir = Paths.get(System.getProperty("java.library.path").split(":")[0]).toAbsolutePath();
        Path current = nativeDir.resolveSibling(name);
        Files.deleteIfExists(current);
        Files.createSymbolicLink(current, target);
        return Paths.get("/proc/self/cwd").resolve(Paths.get("").toAbsolutePath().relativize(current));
    }

    private static void link(Path link, Path target) throws IOException {
        if (!Files.isSymbolicLink(link) || !Files.readSymbolicLink(link).equals(target)) {
            Files.createDirectories(link.getParent());
            Files.deleteIfExists(link);
            Files.createSymbolicLink(link, target);
        }
    }

    @Override
    public void resetState() {
        removeWindows();
        try {
            resetExecutors();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Map<String, ContentProvider> installed = appProviders();
        super.resetState();
        installed.forEach(ShadowContentResolver::registerProviderInternal);
    }

    /**
     * The launch's windows (its activities', dialogs', the caller display's) go at once, as with the
     * process that shows them: their views detach, so what the launch's threads post to a view after
     * the launch ends waits on the view (View.post keeps it until the view is attached again) instead of
     * running on the next launch's main thread before that launch has its application, and a layout pass
     * of an earlier window is no longer scheduled.
     */
    private static void removeWindows() {
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            android.view.View root = windows.getRootView(name);
            if (root != null) {
                windows.removeView(root, true);
            }
        }
    }

    private static Map<String, ContentProvider> appProviders() {
        Map<String, ContentProvider> found = new HashMap<>();
        Application app = RuntimeEnvironment.application;
        if (app == null) {
            return found;
        }
        try {
            ProviderInfo[] declared = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            Field field = ShadowContentResolver.class.getDeclaredField("providers");
            field.setAccessible(true);
            Map<?, ?> providers = (Map<?, ?>) field.get(null);
            for (ProviderInfo info : declared == null ? new ProviderInfo[0] : declared) {
                for (String authority : info.authority.split(";")) {
                    Object provider = providers.get(authority);
                    if (provider != null) {
                        found.put(authority, (ContentProvider) provider);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    public static class Spec extends AndroidSandbox.TestEnvironmentSpec {

        @Inject
        public Spec() {
            super(HostTestEnvironment.class);
        }
    }
}
