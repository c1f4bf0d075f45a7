package aimoxiu.theme.zg;

import android.os.Looper;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric as the phone, with the host's part done before the app starts: the stand-in server
 * (stubs/server) on a free port, the setting example.server pointing the app at it, its data reset
 * for each test, and SoLoader's test mode that Fresco needs under Robolectric.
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
        sandbox.getRobolectricClassLoader().loadClass("com.facebook.soloader.SoLoader")
                .getMethod("setInTestMode").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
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
