/*
 * Checks the photo picker end to end in a bare Application. Three empty .jpg files are registered
 * in a DeviceMediaStore, and the picker is opened in multi mode through PhotoPicker.open with
 * request code 1003. The test then taps the first and third grid cells, presses done, and expects
 * RESULT_OK with those two paths, in order, under "outputList".
 */
package com.jalmelio.photopickerlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.provider.MediaStore;
import android.widget.GridView;

import com.duanqu.qupaicustomui.utils.DeviceMediaStore;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoPickerTest {

    @Test
    public void returnsTheImagesChosenFromTheDeviceImages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // SoLoader's test mode is set before Fresco.initialize so that Fresco does not load native
        // libraries on the JVM.
        SoLoader.setInTestMode();
        Fresco.initialize(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DeviceMediaStore store = DeviceMediaStore.install();
        String[] paths = new String[3];
        for (int i = 0; i < paths.length; i++) {
            File file = new File(app.getFilesDir(), "photo" + i + ".jpg");
            // The files are left empty, because the assertions compare only the paths.
            new FileOutputStream(file).close();
            paths[i] = file.getPath();
            store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths[i]);
        }

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PickerPhotoPOJO pojo = new PickerPhotoPOJO();
        pojo.isMultiMode = true;
        pojo.requestCode = 1003;
        PhotoPicker.open(caller, pojo);
        // open must start the picker for result with the pojo's request code.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(1003, started.requestCode);

        PhotoPicker picker = Robolectric.buildActivity(PhotoPicker.class, started.intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.picker_grid);
        // With no camera cell requested, grid positions 0 and 2 are the first and third images.
        // The result list below confirms this by containing paths[0] and paths[2].
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        picker.findViewById(R.id.picker_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The list holds the chosen paths in order under the "outputList" extra.
        assertEquals(Arrays.asList(paths[0], paths[2]),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("outputList"));
    }
}
