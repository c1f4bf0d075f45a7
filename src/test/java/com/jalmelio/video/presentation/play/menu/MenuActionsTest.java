/*
 * Checks how MenuActions turns a PlayMenuItemPOJO into menu items. Each entry that is present
 * gives one item, in the fixed order follow, accuse, publicly, del, join. The item's title depends
 * on that entry's status, and null entries are dropped.
 */
package com.jalmelio.video.presentation.play.menu;

import com.jalmelio.video.presentation.play.pojo.MenuItemPOJO;
import com.jalmelio.video.presentation.play.pojo.PlayMenuItemPOJO;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class MenuActionsTest {

    @Test
    public void itemsKeepTheirOrderAreTitledByStatusAndMissingOnesAreLeftOut() {
        PlayMenuItemPOJO menu = new PlayMenuItemPOJO();
        menu.join = item(0);
        menu.del = item(0);
        menu.publicly = item(1);
        menu.accuse = item(0);
        menu.follow = item(2);
        assertEquals(List.of("取消关注", "举报", "取消公开", "删除", "投稿"), titles(menu));

        // Dropping follow and accuse and flipping the other two statuses shows two things: nulls
        // leave no gap, and the titles follow the current status rather than the first build.
        menu.follow = null;
        menu.accuse = null;
        menu.publicly.status = 0;
        menu.join.status = 1;
        assertEquals(List.of("公开", "删除", "取消投稿"), titles(menu));
    }

    private static MenuItemPOJO item(int status) {
        MenuItemPOJO item = new MenuItemPOJO();
        item.status = status;
        return item;
    }

    private static List<String> titles(PlayMenuItemPOJO menu) {
        List<String> titles = new ArrayList<>();
        for (MenuItemPOJO item : new MenuActions().buildMenuItems(menu)) {
            titles.add(item.title);
        }
        return titles;
    }
}
