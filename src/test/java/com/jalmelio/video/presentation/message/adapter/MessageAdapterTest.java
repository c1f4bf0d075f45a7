/*
 * Tests MessageAdapter's mapping of items to view types and the exact order of change
 * notifications it sends. A recording observer turns each notification into a string. The final
 * assertion then checks the whole sequence produced by `setDialog`, `appendItems`, the footer
 * toggles, `addItemAtTop` and `updateItemStatus`. The footer occupies the last position whenever
 * it is visible, which shifts where pages are inserted.
 */
package com.jalmelio.video.presentation.message.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.jalmelio.video.presentation.message.pojo.DialogItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import aimoxiu.theme.zg.AppTestRunner;

@RunWith(AppTestRunner.class)
public class MessageAdapterTest {

    /**
     * Builds a bare item with only a type and direction set; direction 1 marks the sender's own
     * messages here.
     */
    static DialogItem item(String type, int direction) {
        DialogItem item = new DialogItem();
        item.type = type;
        item.direction = direction;
        return item;
    }

    static ArrayList<DialogItem> page(DialogItem... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void rowsAreInsertedAtTheirPlacesAndTheirStatusChangesWhereTheyAre() {
        MessageAdapter adapter = new MessageAdapter(RuntimeEnvironment.getApplication(), null);
        final List<String> told = new ArrayList<>();
        // Records every notification as a string, so the order and ranges can be compared in one
        // list at the end.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { told.add("all"); }
            @Override public void onItemRangeChanged(int start, int count) { told.add("changed " + start + "+" + count); }
            @Override public void onItemRangeInserted(int start, int count) { told.add("inserted " + start + "+" + count); }
            @Override public void onItemRangeRemoved(int start, int count) { told.add("removed " + start + "+" + count); }
        });
        // Replacing the data sends one full-change notification, recorded as "all".
        adapter.setDialog(page(item("text", 0), item(null, 1), item("timeline", 0)), null, null);
        // view types: each kind, right-hand for the sender's own text and image, unknown kinds apart
        assertEquals(Arrays.asList(101, 102, 199), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1), adapter.getItemViewType(2)));
        // Four items appended after three give "inserted 3+4"; an image from the sender maps to
        // 104, and the unlisted kind "gift" maps to 100.
        adapter.appendItems(page(item("image", 1), item("notice", 0), item("info", 0), item("gift", 0)));
        assertEquals(Arrays.asList(104, 105, 107, 100), Arrays.asList(adapter.getItemViewType(3), adapter.getItemViewType(4),
                adapter.getItemViewType(5), adapter.getItemViewType(6)));

        // the footer takes the last place while older pages load; a page comes in before it
        adapter.setFooterVisible(true);
        assertEquals(8, adapter.getItemCount());
        assertEquals(adapter.FOOTER_VIEW_TYPE, adapter.getItemViewType(7));
        // The page goes in before the footer, at 7 ("inserted 7+2"), pushing the footer to 9.
        adapter.appendItems(page(item("text", 0), item("text", 0)));
        // Hiding the footer removes position 9 ("removed 9+1"), leaving 9 rows.
        adapter.setFooterVisible(false);
        assertEquals(9, adapter.getItemCount());

        // a message sent goes first and its status is updated there; the footer's place is no row
        DialogItem sent = DialogItem.newTextSendItem("hi");
        // Adding at the top returns position 0 and sends a full change ("all"), not a ranged
        // insert.
        assertEquals(0, adapter.addItemAtTop(sent));
        // Only position 0 is refreshed ("changed 0+1"), and the status is written into the same
        // item object.
        adapter.updateItemStatus(0, DialogItem.STATUS_FAIL);
        assertEquals(DialogItem.STATUS_FAIL, sent.status);
        adapter.setFooterVisible(true);
        // With 10 items and the footer on, position 10 is the footer, so no change is sent; the
        // list ends with the footer's "inserted 10+1".
        adapter.updateItemStatus(10, DialogItem.STATUS_OK);
        assertEquals(Arrays.asList("all", "inserted 3+4", "inserted 7+1", "inserted 7+2", "removed 9+1", "all",
                "changed 0+1", "inserted 10+1"), told);
    }
}
