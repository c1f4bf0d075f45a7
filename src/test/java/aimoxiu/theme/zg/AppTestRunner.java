package aimoxiu.theme.zg;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import com.duanqu.qupaicustomui.VideoMakingState;
import com.duanqu.qupaicustomui.QuPaiSdkUtils;
import com.duanqu.qupaicustomui.app.QupaiApplication;
import com.duanqu.qupaicustomui.dao.local.database.DBHelper;
import com.duanqu.qupaicustomui.editor.custom.mxdownload.DownloadBitmapFactory;
import com.duanqu.qupaicustomui.editor.custom.mxdownload.DownloadManager;
import com.duanqu.qupaicustomui.editor.music.activity.SelectLocalMusicActivity;
import com.duanqu.qupaicustomui.editor.music.utils.MusicLoaderUtils;
import com.duanqu.qupaicustomui.photolib.VideoFilesDataCache;
import com.duanqu.qupaicustomui.photolib.VideoThumbnailLoader;
import com.duanqu.qupaicustomui.photolib.VideoThumbnailLoaderWithScrollerPause;
import com.duanqu.qupaicustomui.utils.ClickLimitUtils;
import com.facebook.soloader.SoLoader;
import com.jalmelio.authlib.AuthContext;
import com.jalmelio.authlib.entity.AlcDeviceInfo;
import com.jalmelio.authlib.srv.AuthService;
import com.jalmelio.authlib.srv.AuthStateStore;
import com.jalmelio.camera.demo.locationlib.LocationManager;
import com.jalmelio.netlib.api.ApiClient;
import com.jalmelio.netlib.api.TokenInterceptor;
import com.jalmelio.pushlib.mipush.PushManager;
import com.jalmelio.video.DemoApplication;
import com.jalmelio.video.common.activity.BaseActivity;
import com.jalmelio.video.common.activity.ChannelActivity;
import com.jalmelio.video.common.factory.ChannelManager;
import com.jalmelio.video.misc.prefs.PrefsManager;
import com.jalmelio.video.presentation.home.HomeActivity;
import com.jalmelio.video.presentation.search.adapter.TopicRecommendAdapter;
import com.mx.zendezo.DownloadStatics;
import com.nostra13.universalimageloader.core.ImageLoader;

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

    private Sandbox sandbox;

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        this.sandbox = sandbox;
        StubServer.shared().reset();
        sandbox.bootstrappedClass(AppTestRunner.class).getMethod("newProcess").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            sandbox.bootstrappedClass(AppTestRunner.class).getMethod("endProcess").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }

    /**
     * As the process ends its windows go, so answers to the test's requests that come late lay
     * nothing out in the next test (whose home screen may have other channels).
     */
    public static void endProcess() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (View root : new ArrayList<>(ReflectionHelpers.<List<View>>getField(windows, "mViews"))) {
            windows.removeView(root, true);
        }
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
        // the app's statics (grep -rn "static [^f(]*=" src/main/java, and the singletons that holders keep)
        for (Class<?> type : new Class<?>[]{DemoApplication.class, QupaiApplication.class, AuthContext.class, ApiClient.class,
                LocationManager.class, TopicRecommendAdapter.class, BaseActivity.class, QuPaiSdkUtils.class, DBHelper.class,
                DownloadManager.class, DownloadBitmapFactory.class, MusicLoaderUtils.class,
                VideoFilesDataCache.class, VideoThumbnailLoader.class, VideoThumbnailLoaderWithScrollerPause.class}) {
            fresh(type);
        }
        for (Object held : new Object[]{AuthStateStore.getInstance(), PrefsManager.getInstance(), TokenInterceptor.getInstance(),
                held(AuthService.class, "InstanceHolder"), held(PushManager.class, "SingletonHolder"), held(AlcDeviceInfo.class, "SingletonHolder"),
                held(com.jalmelio.netlib.api.DeviceInfo.class, "DeviceInfoHolder"), held(com.jalmelio.video.log.DeviceInfo.class, "SingletonHolder")}) {
            fresh(held);
        }
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        ChannelManager.channelsByKey = new HashMap<>();
        ChannelActivity.sharedListener = null;
        VideoMakingState.operationVideo = "";
        ReflectionHelpers.setStaticField(HomeActivity.class, "lastBackPressTime", -1L);
        ReflectionHelpers.setStaticField(ClickLimitUtils.class, "lastClickTime", -500L);
        ReflectionHelpers.setStaticField(SelectLocalMusicActivity.class, "musicList", new ArrayList<>());
        DownloadStatics.reset();
    }

    /** The non-final fields of an object, or the static ones of a class, as the JVM first gives them. */
    private static void fresh(Object of) throws IllegalAccessException {
        boolean statics = of instanceof Class;
        for (Field f : (statics ? (Class<?>) of : of.getClass()).getDeclaredFields()) {
            if (Modifier.isFinal(f.getModifiers()) || Modifier.isStatic(f.getModifiers()) != statics) continue;
            f.setAccessible(true);
            f.set(statics ? null : of, f.getType() == boolean.class ? (Object) false : f.getType().isPrimitive() ? (Object) 0 : null);
        }
    }

    /** The instance that a class's holder keeps. */
    private static Object held(Class<?> type, String holder) throws Exception {
        Field instance = Class.forName(type.getName() + "$" + holder).getDeclaredFields()[0];
        instance.setAccessible(true);
        return instance.get(null);
    }

    /** Runs the main looper (and so the answers that reach it from other threads) until the condition holds. */
    /** Runs `run` while the network is gone: every request for a `.example` host fails. */
    public static void unreachable(Runnable run) {
        String server = System.getProperty("example.server");
        System.setProperty("example.server", "http://127.0.0.1:1");
        try {
            run.run();
        } finally {
            System.setProperty("example.server", server);
        }
    }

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
