package aimoxiu.theme.zg;

import android.os.Looper;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import com.duanqu.qupaicustomui.QuPaiSdkUtils;
import com.duanqu.qupaicustomui.editor.custom.mxdownload.DownloadManager;
import com.duanqu.qupaicustomui.photolib.VideoFilesDataCache;
import com.duanqu.qupaicustomui.photolib.VideoThumbnailLoader;
import com.duanqu.qupaicustomui.photolib.VideoThumbnailLoaderWithScrollerPause;
import com.duanqu.qupaicustomui.utils.ClickLimitUtils;
import com.facebook.soloader.SoLoader;
import com.jalmelio.authlib.srv.AuthStateStore;
import com.jalmelio.camera.demo.locationlib.LocationManager;
import com.jalmelio.pushlib.mipush.PushManager;
import com.jalmelio.video.DemoApplication;
import com.jalmelio.video.misc.prefs.PrefsManager;
import com.mx.zendezo.DownloadStatics;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.TempDirectory;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric as the phone, with the host's part done before the app starts: the stand-in server
 * (stubs/server) on a free port, the setting example.server pointing the app at it, its data reset
 * for each test, SoLoader's test mode that Fresco needs under Robolectric, and the app's
 * process-wide state as a new process has it (Robolectric keeps one class loader for many tests).
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        System.setProperty("example.server", StubServer.shared().url());
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // one server for the run: its classes are shared with the sandbox, not loaded again there
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver").build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        StubServer.shared().reset();
        sandbox.bootstrappedClass(AppTestRunner.class).getMethod("newProcess").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    private static Path storage;

    /**
     * Inside the sandbox, before the app is created: what a new process starts with, on a device
     * whose external storage is empty and, as on a phone, at one path (the app keeps paths under
     * it in static fields: FileUtils, DownloadPaths, DownloadHelper, CacheConfig).
     */
    public static void newProcess() throws Exception {
        if (storage == null) storage = new TempDirectory("device").create("storage");
        try (Stream<Path> files = Files.walk(storage)) {
            files.sorted(Comparator.reverseOrder()).filter(f -> !f.equals(storage)).map(Path::toFile).forEach(File::delete);
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        SoLoader.setInTestMode();
        ReflectionHelpers.setField(AuthStateStore.getInstance(), "initialized", false);
        ReflectionHelpers.setField(PrefsManager.getInstance(), "prefs", null);
        ReflectionHelpers.setStaticField(ClickLimitUtils.class, "lastClickTime", -500L);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        Object push = ReflectionHelpers.getStaticField(Class.forName(PushManager.class.getName() + "$SingletonHolder"), "INSTANCE");
        ReflectionHelpers.setField(push, "initialized", false);
        ReflectionHelpers.setField(push, "registered", false);
        ReflectionHelpers.setField(push, "userId", 0);
        ReflectionHelpers.setField(push, "alias", null);
        DownloadStatics.reset();
        LocationManager.lastLocation = null;
        DemoApplication.location = null;
        QuPaiSdkUtils.isFromRecord = false;
        for (Class<?> byPath : new Class<?>[]{VideoFilesDataCache.class, VideoThumbnailLoader.class, VideoThumbnailLoaderWithScrollerPause.class}) {
            ReflectionHelpers.setStaticField(byPath, "mVideoFilesDataCache", null);
        }
    }

    /** Runs the main looper (and so the answers that reach it from other threads) until the condition holds. */
    public static boolean await(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
