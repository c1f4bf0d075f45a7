/*
 * Starts the app as a user would and reports its first screen. The runner has already started the
 * server and reset the process state. The test grants every permission the manifest requests, then
 * builds the activity named by the package's launch intent. It waits for a shown list to fill,
 * prints the texts and list sizes on screen, and draws the decor view into a 1080×1920 PNG under
 * target/. itemCount decides when the screen has content; describe decides what is printed.
 */
package aimoxiu.theme.zg;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the stand-in server and the app under Robolectric. Robolectric builds
 * the Application from the manifest; this starts the launcher activity of the manifest's intent
 * filter, as a user does, prints what the first screen shows and saves a screenshot under target/.
 * Only the host's part is done here: the permissions a user grants.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // The permissions come from the package info, so the grant follows whatever the manifest
        // requests.
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        // The activity class is resolved by name from the launch intent's component, and setup()
        // takes it through its lifecycle to visible.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        final View root = activity.getWindow().getDecorView();
        // await returns false instead of throwing on timeout, so the test goes on even if no list
        // fills. The second wait always runs its full 10 s because its condition never holds.
        AppTestRunner.await(() -> itemCount(root) > 0);
        AppTestRunner.await(() -> false); // let the images and the rest of the screen settle

        StringBuilder out = new StringBuilder("\n=== " + activity.getClass().getSimpleName() + " (stand-in server "
                + System.getProperty("example.server") + ") ===\n");
        describe(root, out);
        System.out.println(out);

        // An exact 1080×1920 measure and layout gives the decor view a frame the size of the
        // bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, so target/ must already exist there or
        // FileOutputStream throws.
        File file = new File("target/start-screen.png");
        try (FileOutputStream png = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /**
     * Returns the item count of a shown RecyclerView that has an adapter, without looking inside
     * it. Hidden lists and lists without an adapter count zero, but their children are still
     * searched, and the counts of separate branches are added.
     */
    private static int itemCount(View view) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null) {
            return ((RecyclerView) view).getAdapter().getItemCount();
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += itemCount(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    private static void describe(View view, StringBuilder out) {
        // getGlobalVisibleRect is false for a view with no part inside the window, so hidden and
        // off-screen views are skipped along with their subtrees.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) return; // on screen only
        // A list prints only its count here, but its laid-out rows are still visited below, so
        // their texts follow the count.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            out.append("  [list: ").append(((RecyclerView) view).getAdapter().getItemCount()).append(" items]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
