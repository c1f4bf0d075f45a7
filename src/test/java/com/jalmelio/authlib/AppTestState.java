package com.jalmelio.authlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.widget.TextView;

import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.srv.AuthService;
import com.jalmelio.photopickerlib.PhotoPicker;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import aimoxiu.theme.zg.AppTestRunner;
import rx.Observable;

/**
 * The steps the account, message and other tests share: signing in, answering the photo picker,
 * reading a screen's text and handing an intent on as the system does.
 */
public class AppTestState {

    /** Signs in through the app's own service, as the sign-in screen does. */
    public static void signIn(String username, String password) {
        signIn(AuthService.getInstance(RuntimeEnvironment.getApplication()).loginWithPassword(username, password));
    }

    /** Waits for a sign-in until the app holds its token. */
    public static void signIn(Observable<UserAuthInfo> login) {
        final Object[] got = new Object[1];
        login.subscribe(auth -> got[0] = auth, e -> got[0] = e);
        if (!AppTestRunner.await(() -> got[0] instanceof UserAuthInfo && ((UserAuthInfo) got[0]).token.equals(AuthHelper.getToken()))) {
            throw new AssertionError("not signed in: " + got[0]);
        }
    }

    /** The photo picker the caller started answers with one image the user chose. */
    public static void pickerAnswers(Activity caller, int requestCode) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(PhotoPicker.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(requestCode, pick.requestCode);
        File photo = new File(caller.getFilesDir(), "photo" + requestCode + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(32, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo.getPath());
        shadowOf(caller).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("outputList", chosen));
    }

    /** The text the activity's view shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** An intent as the system hands it to the started activity or service: through a parcel. */
    public static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
