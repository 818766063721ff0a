/*
 * Exercises the find screen, whose three tabs are filled from a local BookServer; its port is
 * written into ApiUrlBuilder.baseUrl before each test. The class also provides static helpers that
 * ActFindBookDetailTest reuses: waitFor polls a condition while running the main looper,
 * openLoaded builds the activity and waits until all three tab lists are filled, and tabList
 * switches tabs through the title strip and returns that tab's list. Tests then tap rows, label
 * chips and the search box and check the intents the screen starts, or check that scrolling loads
 * no extra page.
 */
package com.ixtetia.novel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.api.ApiUrlBuilder;
import com.ixtetia.novel.bean.FindBookClassify;
import com.ixtetia.novel.view.SubscribeView;
import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import bookserver.BookServer;

@RunWith(RobolectricTestRunner.class)
public class ActFindBooksTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = BookServer.start(0);
        ApiUrlBuilder.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Polls up to 400 times with 25 ms sleeps, about ten seconds, and idles the main looper each
     * time so results posted from background loads are delivered; the final assertTrue fails the
     * test if the condition never held.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static ActFindBooks openLoaded(ActivityController<ActFindBooks> controller) throws InterruptedException {
        ActFindBooks books = controller.setup().get();
        // All three lists must be non-empty, and the third page's list visible, before the screen
        // counts as loaded.
        waitFor(() -> books.rankList.size() > 0 && books.classifyList.size() > 0 && books.labelList.size() > 0
                && ((SubscribeView) books.pageViews.get(2)).getListView().getVisibility() == View.VISIBLE);
        return books;
    }

    static ListView tabList(ActFindBooks books, int tab) {
        // The first child of tabIndicator is the row of title views, one per tab in the same order
        // as tabTitles; the title's text is checked before it is clicked.
        TextView title = (TextView) ((ViewGroup) books.tabIndicator.getChildAt(0)).getChildAt(tab);
        assertEquals(ActFindBooks.tabTitles[tab], title.getText().toString());
        title.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the title must have moved the pager to that tab.
        assertEquals(tab, books.pager.getCurrentItem());
        return ((SubscribeView) books.pageViews.get(tab)).getListView();
    }

    // Real graphics put the window in touch mode, as on a phone, where a new window focuses the
    // first view that takes focus in touch mode.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabsFilledFromServer_categoryAndLabelTapsOpenSearch() throws Exception {
        ActFindBooks books = openLoaded(Robolectric.buildActivity(ActFindBooks.class));
        // The screen opens on its tabs, not in search mode, so back leaves it for the shelf.
        assertEquals(View.VISIBLE, books.findViewById(R.id.book_store_content_layout).getVisibility());
        assertEquals(View.GONE, books.findViewById(R.id.book_store_suggest_list).getVisibility());
        books.onBackPressed();
        assertEquals(ActMain.class.getName(), shadowOf(books).getNextStartedActivity().getComponent().getClassName());
        // The server's data gives three entries in each list.
        assertEquals(3, books.rankList.size());
        assertEquals(3, books.classifyList.size());
        assertEquals(3, books.labelList.size());

        ListView classify = tabList(books, 1);
        // Tapping the first category starts a search with the category's name as "word" and a type
        // of 2.
        classify.performItemClick(classify.getChildAt(0), 0, 0);
        Intent search = shadowOf(books).getNextStartedActivity();
        assertEquals(ActSearchResult.class.getName(), search.getComponent().getClassName());
        assertEquals(((FindBookClassify) books.classifyList.get(0)).classify_name, search.getStringExtra("word"));
        assertEquals(2, search.getIntExtra("type", 0));

        ListView labels = tabList(books, 2);
        // Each label row holds a group of chip groups; the first chip of the first group in the
        // first row is tapped, and its own text becomes the search word, with a type of 7.
        ViewGroup chips = labels.getChildAt(0).findViewById(R.id.find_book_label_item_labels);
        TextView chip = (TextView) ((ViewGroup) chips.getChildAt(0)).getChildAt(0);
        chip.performClick();
        Intent labelSearch = shadowOf(books).getNextStartedActivity();
        assertEquals(ActSearchResult.class.getName(), labelSearch.getComponent().getClassName());
        assertEquals(chip.getText().toString(), labelSearch.getStringExtra("word"));
        assertEquals(7, labelSearch.getIntExtra("type", 0));
    }

    @Test
    public void searchBoxKeepsWordsAndOffersThemAgain() throws Exception {
        ActivityController<ActFindBooks> controller = Robolectric.buildActivity(ActFindBooks.class);
        ActFindBooks books = openLoaded(controller);
        // The box is focused before text goes in, as it would be when typed into, and the search
        // button then starts the search.
        books.searchInput.requestFocus();
        books.searchInput.setText("青云");
        books.findViewById(R.id.book_store_search_button).performClick();
        Intent search = shadowOf(books).getNextStartedActivity();
        assertEquals(ActSearchResult.class.getName(), search.getComponent().getClassName());
        assertEquals("青云", search.getStringExtra("word"));

        // Back on the screen the word is offered, and picking it searches again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ListView suggestions = books.findViewById(R.id.book_store_suggest_list);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        // Exactly one saved word is offered: the one just searched.
        assertEquals(1, suggestions.getAdapter().getCount());
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        Intent again = shadowOf(books).getNextStartedActivity();
        assertEquals(ActSearchResult.class.getName(), again.getComponent().getClassName());
        assertEquals("青云", again.getStringExtra("word"));
    }

    @Test
    public void scrollingToTheEndLoadsNoMoreThanTheServerHas() throws Exception {
        ActFindBooks books = openLoaded(Robolectric.buildActivity(ActFindBooks.class));
        // Runs the same end-of-list check on each of the three tabs.
        for (int tab = 0; tab < 3; tab++) {
            ListView list = tabList(books, tab);
            // The last row; the footer after it can't be selected.
            list.setSelection(list.getCount() - 2);
            shadowOf(Looper.getMainLooper()).idle();
            // Confirms that the footer, at position count - 1, is on screen, so the list really is
            // at its end.
            assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
            // The scroll listener is called directly with the idle state, as a finished scroll
            // would report it.
            books.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // Gives any request started by the idle report time to come back before the looper is
            // run.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            // The server has only one page for each tab, so the page number stays at 1.
            assertEquals(1, books.pageNumbers.get(tab));
        }
        // The rank and label lists still hold only the three entries of the first page; nothing
        // was appended.
        assertEquals(3, books.rankList.size());
        assertEquals(3, books.labelList.size());
    }
}
