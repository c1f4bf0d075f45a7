package com.jalmelio.video.presentation.mine.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.duanqu.qupaicustomui.dao.UniversalImagePOJO;
import com.jalmelio.video.presentation.home.HomeActivity;
import com.jalmelio.video.presentation.play.activities.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

import static com.jalmelio.video.common.fragment.ChannelFragmentsTest.row;
import static com.jalmelio.video.presentation.mine.activities.MineHomeActivityTest.videos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MineLikeActivityTest {

    @Test
    public void likedVideosPageOnAndOpenThePlayer() {
        HomeActivity home = MineTab.open("demo_user", "YOUR_PASSWORD");
        home.findViewById(R.id.mineLike).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        MineLikeActivity activity = Robolectric.buildActivity(MineLikeActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.listContainer);
        assertTrue(AppTestRunner.await(() -> videos(grid) >= 6));
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        assertTrue(AppTestRunner.await(() -> videos(grid) == 7));

        row(grid, 0).findViewById(R.id.mine_video_bg).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("url").endsWith("do=Video.Info&id=v2"));
        assertTrue(((UniversalImagePOJO) play.getParcelableExtra("video")).url.endsWith("/files/img/64b5f6.png"));
    }
}
