/*
 * Checks how ChannelManager turns a stored JSON list into channel pages. loadChannels reads the
 * list under a key in the tm_configure preferences, and titles() reads back the kept titles
 * through getChannelCount and getChannelTitle. The stored list mixes a grid, an unknown VIDEO
 * type, a channel that needs login, a lowercase html type and an uppercase HTML one. The
 * expectations show which of these are kept before and after sign-in. createChannelView maps each
 * kept channel to its fragment, and an empty stored list falls back to the bundled configuration's
 * channels.
 */
package com.jalmelio.video.common.factory;

import static com.jalmelio.authlib.AppTestState.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalmelio.video.common.fragment.StaggeredFragment;
import com.jalmelio.video.common.fragment.VideosGridFragment;
import com.jalmelio.video.presentation.mine.fragment.MineH5Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import aimoxiu.theme.zg.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ChannelManagerTest {

    private static List<String> titles(String key) {
        List<String> r = new ArrayList<>();
        // Titles come back as CharSequence, so each one is turned into a String for the list
        // comparison.
        for (int i = 0; i < ChannelManager.getChannelCount(key); i++) r.add(ChannelManager.getChannelTitle(key, i).toString());
        return r;
    }

    @Test
    public void unknownTypesAndSignedInOnlyChannelsAreLeftOutAndAStoredListComesBeforeTheAsset() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("tm_configure", 0).edit().putString("k", "[{title:'a',type:'GRID',url:'?do=Video.Hot'},"
                + "{title:'b',type:'VIDEO',url:'?do=X'},{title:'c',type:'STAGGERED',needLogin:true,dataType:12,url:'?do=Home.Follow'},"
                + "{title:'d',type:'html',url:'https://videoapp.example/h5/page.php?do=Topics'},"
                + "{title:'e',type:'HTML',url:'https://videoapp.example/h5/page.php?do=Topics'}]").commit();
        ChannelManager.loadChannels(app, "k");
        // Signed out, b (type VIDEO) and d (lowercase html) are dropped, and c is left out because
        // it needs login.
        assertEquals(Arrays.asList("a", "e"), titles("k"));

        signIn("demo_user", "YOUR_PASSWORD");
        // Reloading after sign-in keeps c as well, in its stored place between a and e.
        ChannelManager.loadChannels(app, "k");
        assertEquals(Arrays.asList("a", "c", "e"), titles("k"));
        assertTrue(ChannelManager.createChannelView("k", 0) instanceof VideosGridFragment);
        // Index 1 is now c, the follow channel.
        StaggeredFragment follow = (StaggeredFragment) ChannelManager.createChannelView("k", 1);
        // The relative url ?do=Home.Follow is resolved against the json.php base, while dataType
        // 12 is passed on unchanged.
        assertEquals("https://videoapp.example/json.php?do=Home.Follow", follow.getArguments().getString("url"));
        assertEquals(12, follow.getArguments().getInt("dataType"));
        assertTrue(ChannelManager.createChannelView("k", 2) instanceof MineH5Fragment);

        // an empty stored list: the channels of Configure.json
        app.getSharedPreferences("tm_configure", 0).edit().putString("home:channels", "[]").commit();
        ChannelManager.loadChannels(app, "home:channels");
        // The empty stored list gives the five channels of the configuration asset.
        assertEquals(Arrays.asList("热门", "推荐", "关注", "同城", "兴趣站"), titles("home:channels"));
    }
}
