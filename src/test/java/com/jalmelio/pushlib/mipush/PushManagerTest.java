/*
 * Checks the push commands the app broadcasts to the push receiver. At start it expects a register
 * command followed by exactly one set-alias carrying the device IMEI. After a password sign-in it
 * expects set-account with the user's id as the newest command. commands() rebuilds the list from
 * every broadcast so far on each call, so repeated calls see commands sent after earlier ones.
 */
package com.jalmelio.pushlib.mipush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jalmelio.authlib.srv.AuthService;
import com.jalmelio.video.log.DeviceInfo;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import aimoxiu.theme.zg.AppTestRunner;

@RunWith(AppTestRunner.class)
public class PushManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theStartRegistersAndSetsTheAliasThenSigningInSetsTheAccount() {
        // The alias must be the IMEI that DeviceInfo reports.
        String imei = DeviceInfo.getInstance(app).getImei();
        assertTrue(AppTestRunner.await(() -> commands().contains("set-alias " + imei)));
        // Only the first word of the first command is compared, so register's argument goes
        // unchecked.
        assertEquals("register", commands().get(0).split(" ")[0]);
        // Everything after register must be that single set-alias, so a repeated or extra command
        // fails here.
        assertEquals(Arrays.asList("set-alias " + imei), commands().subList(1, commands().size()));

        // subscribe() without handlers only starts the sign-in, and the await below covers its
        // asynchronous result.
        AuthService.getInstance(app).loginWithPassword("lily", "lily123").subscribe();
        assertTrue(AppTestRunner.await(() -> commands().contains("set-account 1002")));
        // set-account must be the last command sent, carrying 1002 as its argument.
        assertEquals("set-account 1002", commands().get(commands().size() - 1));
    }

    /** The commands the push stand-in was given, with their argument. */
    private List<String> commands() {
        List<String> commands = new ArrayList<String>();
        // getBroadcastIntents returns every intent the application has broadcast, in order. Only
        // those with the push command action are kept.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (PushMessageReceiver.ACTION_COMMAND.equals(intent.getAction())) {
                // Each entry is the command name plus only the first element of its arguments
                // list.
                commands.add(intent.getStringExtra("command") + " " + intent.getStringArrayListExtra("arguments").get(0));
            }
        }
        return commands;
    }
}
