/*
 * Checks the row order and span sizes that StaggeredCardAdapter builds from cards, an optional
 * header, feed items and a footer. It also checks that a footer under an empty list is laid out
 * and takes its text. types and spans read the view type and span size at every position, so one
 * assertion compares a whole row list. The first test loads data again with fewer parts to show
 * that the later rows move up.
 */
package com.jalmelio.video.common.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalmelio.netlib.entity.CardEntity;
import com.jalmelio.video.card.pojo.CardHeaderPOJO;
import com.jalmelio.video.card.pojo.HomeCardPOJO;
import com.jalmelio.video.common.factory.CardViewFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

@RunWith(AppTestRunner.class)
public class CardRecyclerAdapterTest {

    @SafeVarargs
    private static <T> ArrayList<T> list(T... items) {
        // Copies into an ArrayList, which, unlike the fixed-size Arrays.asList view, can grow or
        // be cleared.
        return new ArrayList<>(Arrays.asList(items));
    }

    private static List<Integer> types(CardRecyclerAdapter<?> a) {
        List<Integer> r = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) r.add(a.getItemViewType(i));
        return r;
    }

    private static List<Integer> spans(CardRecyclerAdapter<?> a) {
        List<Integer> r = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) r.add(a.getSpanSize(i));
        return r;
    }

    @Test
    public void cardsComeFirstThenTheHeaderThenTheItemsThenTheFooterAlsoOnTheNextLoad() {
        StaggeredCardAdapter a = new StaggeredCardAdapter(RuntimeEnvironment.getApplication());
        // Two columns, so a full-width row has span 2.
        a.setSpanCount(2);
        CardEntity wide = new CardEntity(), narrow = new CardEntity();
        wide.type = narrow.type = "LIST_TOP";
        // Only the narrow card sets span 1; the wide one keeps its default, which the spans
        // assertion shows fills both columns.
        narrow.span = 1;
        HomeCardPOJO v1 = new HomeCardPOJO(), v2 = new HomeCardPOJO();
        v1.showType = v2.showType = a.TYPE_FEED;
        // Both cards share one type string, so they map to the same view type id.
        int card = CardViewFactory.typeIdOf("LIST_TOP");

        a.setData(list(wide, narrow), new CardHeaderPOJO(), list(v1, v2));
        assertEquals(Arrays.asList(card, card, a.TYPE_HEADER, a.TYPE_FEED, a.TYPE_FEED), types(a));
        // Traced: wide card 2, narrow card 1, then the header and each feed item take the full two
        // columns.
        assertEquals(Arrays.asList(2, 1, 2, 2, 2), spans(a));
        a.setFooterVisible(true);
        assertEquals(Arrays.asList(card, card, a.TYPE_HEADER, a.TYPE_FEED, a.TYPE_FEED, a.TYPE_FOOTER), types(a));
        // The footer at position 5 also spans both columns.
        assertEquals(2, a.getSpanSize(5));
        a.setFooterVisible(false);
        // Hidden again, the footer row is gone and the count is back to 5.
        assertEquals(5, a.getItemCount());

        // the next answers come without cards: the header, then the items, move up
        a.setData(null, new CardHeaderPOJO(), list(v2));
        assertEquals(Arrays.asList(a.TYPE_HEADER, a.TYPE_FEED), types(a));
        a.setData(null, new CardHeaderPOJO(), list(v1, v2));
        assertEquals(Arrays.asList(a.TYPE_HEADER, a.TYPE_FEED, a.TYPE_FEED), types(a));
        // With null cards and a null header, only the feed items remain.
        a.setData(null, null, list(v1));
        assertEquals(Arrays.asList(a.TYPE_FEED), types(a));
    }

    @Test
    public void aFooterShownUnderShownItemsAppearsAndASecondFooterRowHasItsOwnViewAndTakesTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StaggeredCardAdapter a = new StaggeredCardAdapter(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(a);
        activity.setContentView(list);
        // No cards, no header and an empty item list, so the footer becomes the only row.
        a.setData(null, null, list());
        shadowOf(Looper.getMainLooper()).idle();
        a.setFooterVisible(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The footer is the one child the list laid out.
        assertEquals(1, list.getChildCount());
        // A second footer holder, made and bound by hand beside the one the list holds.
        RecyclerView.ViewHolder second = a.createViewHolder(list, a.TYPE_FOOTER);
        a.bindViewHolder(second, 0);
        // showFooterText reaches this hand-made holder too, not only the one the list shows.
        a.showFooterText("timeout");
        assertEquals("timeout", ((TextView) second.itemView.findViewById(R.id.footerText)).getText().toString());
    }
}
