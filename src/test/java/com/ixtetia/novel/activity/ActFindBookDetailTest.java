/*
 * Drives the rank detail screen end to end against a local HTTP server: a rank is tapped on the
 * find screen, and the intent that tap starts is used to build ActFindBookDetail. startServer adds
 * 24 more books to the server's data so the first rank spans two pages, and it points
 * ApiUrlBuilder.baseUrl at the server's port before any activity loads. Tests that stop the server
 * mid-run start a new one and reassign both the server field and baseUrl, so later requests and
 * stopServer reach the live instance. Polling and the loaded find screen come from the helpers in
 * ActFindBooksTest.
 */
package com.ixtetia.novel.activity;

import static com.ixtetia.novel.activity.ActFindBooksTest.openLoaded;
import static com.ixtetia.novel.activity.ActFindBooksTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.api.ApiUrlBuilder;
import com.ixtetia.novel.bean.FindBookDetailItem;
import com.ixtetia.novel.bean.FindBookRank;
import com.ixtetia.novel.chapterdb.BookStore;
import com.sun.net.httpserver.HttpServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bookserver.BookServer;
import bookserver.MoreBooks;

@RunWith(RobolectricTestRunner.class)
public class ActFindBookDetailTest {
    /**
     * Holds the server that is running now; tests that restart it overwrite this field so
     * stopServer shuts down the new instance rather than the one already stopped.
     */
    private HttpServer server;

    /** The stand-in with its data plus 24 more books, so the popularity rank has two pages. */
    private final StringBuilder data = new StringBuilder();

    @Before
    public void startServer() throws Exception {
        // Each pass appends one book record, one source record and one chapter record,
        // pipe-separated, each on a new line; pass 1 uses ids 3001 and 30001, and pass 24 uses
        // 3024 and 30024.
        for (int i = 1; i <= 24; i++) {
            data.append("\nbook|").append(3000 + i).append("|星海").append(i).append("|佚名|奇幻|星海|0|").append(i).append("|简介")
                .append("\nsrc|").append(3000 + i).append('|').append(30000 + i).append("|xinghai.example")
                .append("\nch|").append(30000 + i).append("|1|第一章|正文");
        }
        server = MoreBooks.start(data);
        // The server picks its own port, so the app's base URL is rebuilt from that port each time
        // a server starts.
        ApiUrlBuilder.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Selects the last row and runs the main looper so it is laid out, checks that the last row
     * really is on screen, and only then tells the activity's scroll listener that the list has
     * come to rest, as a finished fling would.
     */
    private static void scrollToEnd(ActFindBookDetail detail) {
        detail.listView.setSelection(detail.listView.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Fails here if layout did not bring the final row on screen, rather than later as a
        // waitFor timeout.
        assertEquals(detail.listView.getCount() - 1, detail.listView.getLastVisiblePosition());
        detail.onScrollStateChanged(detail.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Taps the first rank on the find screen and returns the intent it starts. */
    private static Intent tapFirstRank() throws Exception {
        ActFindBooks books = openLoaded(Robolectric.buildActivity(ActFindBooks.class));
        ListView ranks = ActFindBooksTest.tabList(books, 0);
        ranks.performItemClick(ranks.getChildAt(0), 0, 0);
        Intent detail = shadowOf(books).getNextStartedActivity();
        // Confirms that the tap started the detail screen; the returned intent carries the rank as
        // its "rank_item" extra.
        assertEquals(ActFindBookDetail.class.getName(), detail.getComponent().getClassName());
        return detail;
    }

    @Test
    public void rankTapShowsThatRanksBooks_scrollLoadsNextPagesUntilTheLast() throws Exception {
        Intent intent = tapFirstRank();
        FindBookRank rank = (FindBookRank) intent.getSerializableExtra("rank_item");
        // The server reports 30 books for this rank and the first page holds 20, so exactly one
        // more page of 10 is expected.
        assertEquals("30", rank.rank_count);
        ActFindBookDetail detail = Robolectric.buildActivity(ActFindBookDetail.class, intent).setup().get();
        waitFor(() -> detail.items.size() == 20);
        assertEquals(rank.rank_name, ((TextView) detail.findViewById(R.id.midTextView)).getText().toString());
        assertNull(detail.findViewById(R.id.b_error_retry));

        // Scrolling to the end fetches page two, which brings the list to 20 + 10 = 30 rows.
        scrollToEnd(detail);
        waitFor(() -> detail.items.size() == 30);
        // With every book of the rank shown, no loading footer remains under the list.
        assertEquals(0, detail.listView.getFooterViewsCount());
        // A further scroll at the end starts no request: nothing is loading and the page index
        // stays at 2.
        scrollToEnd(detail);
        assertFalse(detail.loadingMore);
        assertEquals(2, detail.pageIndex);
    }

    @Test
    public void aFailedNextPageIsAskedForAgainOnTheNextScroll() throws Exception {
        Intent intent = tapFirstRank();
        ActFindBookDetail detail = Robolectric.buildActivity(ActFindBookDetail.class, intent).setup().get();
        waitFor(() -> detail.items.size() == 20);
        // With the server stopped, the next-page request fails.
        server.stop(0);
        scrollToEnd(detail);
        // The footer leaving view marks that the failed request has been handled; the page index
        // still reads 1, so the same page is asked for again.
        waitFor(() -> detail.footerView.getVisibility() != View.VISIBLE);
        assertEquals(1, detail.pageIndex);

        // A new server with the same data comes up on a new port, so baseUrl must follow it before
        // the retried scroll.
        server = MoreBooks.start(data);
        ApiUrlBuilder.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        scrollToEnd(detail);
        waitFor(() -> detail.items.size() == 30);
    }

    @Test
    public void followAddsAndRemovesTheShelfBook_rowTapOpensIt() throws Exception {
        ActFindBookDetail detail = Robolectric.buildActivity(ActFindBookDetail.class, tapFirstRank()).setup().get();
        // Waits for rows to be laid out as well as loaded, since the test clicks inside a row
        // view.
        waitFor(() -> detail.items.size() > 0 && detail.listView.getChildCount() > 0);
        FindBookDetailItem first = (FindBookDetailItem) detail.items.get(0);
        BookStore store = BookStore.getInstance(detail);
        detail.listView.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();

        // Clicking this view inside the first row subscribes that book and stores its name on the
        // shelf; the same click again below unsubscribes it.
        detail.listView.getChildAt(0).findViewById(0x7f0900cf).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.isSubscribed(first.book_gid));
        assertEquals(first.book_name, store.getBook(first.book_gid).name);

        detail.listView.getChildAt(0).findViewById(0x7f0900cf).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(store.isSubscribed(first.book_gid));

        // A tap on the row itself opens the book cover screen with the book's gid as the "gid"
        // extra.
        detail.listView.performItemClick(detail.listView.getChildAt(0), 0, 0);
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActBookCover.class.getName(), open.getComponent().getClassName());
        assertEquals(first.book_gid, open.getIntExtra("gid", 0));
    }

    @Test
    public void serverDownShowsErrorView_retryLoadsOnceBack() throws Exception {
        Intent intent = tapFirstRank();
        // The server is stopped after the tap but before the detail screen is built, so its first
        // load fails.
        server.stop(0);
        ActFindBookDetail detail = Robolectric.buildActivity(ActFindBookDetail.class, intent).setup().get();
        // The retry button sits two levels inside the error layout; that grandparent being visible
        // shows that the error view is up.
        waitFor(() -> detail.findViewById(R.id.b_error_retry) != null
                && ((View) detail.findViewById(R.id.b_error_retry).getParent().getParent()).getVisibility() == View.VISIBLE);
        assertEquals(0, detail.items.size());

        // A plain BookServer is enough here, because the retry only has to bring back some rows.
        server = BookServer.start(0);
        ApiUrlBuilder.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        detail.findViewById(R.id.b_error_retry).performClick();
        waitFor(() -> detail.items.size() > 0);
        // After a successful retry the error view is gone from the hierarchy, not just hidden.
        assertNull(detail.findViewById(R.id.b_error_retry));
    }
}
