/*
 * Builds its row list once in the constructor and shows it as a full-width popup at the bottom of
 * the anchor's window. A tapped row is dispatched by its task string either to MenuActions or to
 * the share screen. Rows and list positions line up because the adapter and onItemClick read the
 * same items list. Closing by a row, the cancel button or an outside touch all go through dismiss,
 * and so through onDismiss, which resets the anchor's image.
 */
package com.jalmelio.video.presentation.play.views;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalmelio.share.pojo.SharePOJO;
import com.jalmelio.share.ui.BaseShareActivity;
import com.jalmelio.video.presentation.play.menu.MenuActions;
import com.jalmelio.video.presentation.play.menu.adapter.MenuItemAdapter;
import com.jalmelio.video.presentation.play.pojo.MenuItemPOJO;
import com.jalmelio.video.presentation.play.pojo.PlayMenuItemPOJO;

import java.util.ArrayList;

/**
 * The player's "more" menu: share first, then the actions the server allows for this video. A
 * tapped row closes the menu and runs its action; closing restores the anchor's "more" icon.
 */
public class MoreMenuPopup extends PopupWindow implements AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener {

    private Context context;
    private PlayMenuItemPOJO menu;
    private SharePOJO sharePOJO;
    /**
     * One MenuActions instance both builds the rows from the server menu and performs the follow,
     * accuse, publicly, delete and join actions.
     */
    private MenuActions actions = new MenuActions();
    private ArrayList<MenuItemPOJO> items;
    private View anchor;

    public MoreMenuPopup(Context context, PlayMenuItemPOJO menu, SharePOJO sharePOJO) {
        super(context);
        this.context = context;
        this.menu = menu;
        this.sharePOJO = sharePOJO;

        items = actions.buildMenuItems(menu);
        MenuItemPOJO share = new MenuItemPOJO();
        share.task = "share";
        share.title = "分享";
        // Inserted at index 0, so share is the first row and the positions the ListView reports
        // still index this same list.
        items.add(0, share);

        // Inflated with no parent, since the popup window becomes its container through
        // setContentView.
        View root = LayoutInflater.from(context).inflate(R.layout.px_play_popup_menu, null);
        ListView listView = (ListView) root.findViewById(R.id.lv_popup_menu);
        listView.setAdapter(new MenuItemAdapter(context, items));
        listView.setOnItemClickListener(this);
        root.findViewById(R.id.tv_popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take key events such as back; with outside touch enabled,
        // touching outside it dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background lets the inflated layout supply the whole look while still
        // giving the window the background drawable that its outside-touch handling uses.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(this);
    }

    public void show(View anchor) {
        this.anchor = anchor;
        // The anchor serves for its window and is remembered for onDismiss; Gravity.BOTTOM with
        // zero offsets places the popup along the bottom of that window.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItemPOJO item = items.get(position);
        // Dismissed before the action runs, so the anchor icon is restored even when the action
        // opens another screen.
        dismiss();
        if ("share".equals(item.task)) {
            Intent intent = new Intent(context, BaseShareActivity.class);
            intent.putExtra("SHAREPOJO", sharePOJO);
            context.startActivity(intent);
        } else if ("follow".equals(item.task)) {
            actions.toggleFollow(menu);
        } else if ("accuse".equals(item.task)) {
            actions.accuseVideo(context, menu);
        } else if ("publicly".equals(item.task)) {
            actions.togglePublicly(menu);
        } else if ("del".equals(item.task)) {
            actions.deleteVideo(context, menu);
        } else if ("join".equals(item.task)) {
            // A task with none of these names only closes the menu.
            actions.toggleJoin(context, menu);
        }
    }

    @Override
    public void onDismiss() {
        // Only an ImageView anchor gets its "more" icon back; any other anchor, or none, is left
        // as it is.
        if (anchor instanceof ImageView) {
            ((ImageView) anchor).setImageResource(R.mipmap.px_play_more);
        }
    }
}
