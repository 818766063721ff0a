/*
 * Tests the search result screen against a local server that serves its own book data plus 24
 * generated books, so one search spans two pages of twenty. Each search builds ActSearchResult
 * with a word and polls the main looper until its refreshing flag drops. Reaching the list's end
 * is simulated by laying the list out and calling the scroll listener directly, which asks for the
 * next page. The tests check counts, row contents, paging, retry after a failed page, sorting, the
 * shelf icon, opening a book, new words and an unreachable server.
 */
package com.ixtetia.novel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixtetia.novel.R;
import com.ixtetia.novel.api.ApiUrlBuilder;
import com.ixtetia.novel.bean.SearchResultItem;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.util.NetworkState;
import com.sun.net.httpserver.HttpServer;

import bookserver.MoreBooks;


import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

    private HttpServer server;
    private ActSearchResult screen;

    /**
     * The stand-in's data (stubs/books.txt) plus 24 books named 山海记1..24, enough for two pages:
     * book i has i*10 followers, its one chapter is 2*i hours old, every third book is finished.
     */
    @Before
    public void setUp() throws Exception {
        // For i = 3, the lines give gid 2003 by 佚名3, finished flag 1, 30 followers, source 20003
        // and one chapter 6 hours old.
        StringBuilder data = new StringBuilder();
        for (int i = 1; i <= 24; i++) {
            data.append("\nbook|").append(2000 + i).append("|山海记").append(i).append("|佚名").append(i)
                .append("|奇幻|山海|").append(i % 3 == 0 ? 1 : 0).append('|').append(i * 10).append("|简介")
                .append("\nsrc|").append(2000 + i).append('|').append(20000 + i).append("|shanhai.example")
                .append("\nch|").append(20000 + i).append('|').append(2 * i).append("|第一章|正文");
        }
        // A new server starts whenever setUp runs. The retry test calls setUp again, which also
        // points the base URL at the new port.
        server = MoreBooks.start(data);
        ApiUrlBuilder.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        NetworkState.networkType = 1;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 rounds of 20 ms, about ten seconds, then idles once more and fails if
        // the condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private ActSearchResult search(String word) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActSearchResult.class).putExtra("word", word);
        screen = Robolectric.buildActivity(ActSearchResult.class, intent).setup().get();
        awaitResults();
        return screen;
    }

    private void awaitResults() throws InterruptedException {
        // A full search load is done once refreshing drops back to false.
        await(() -> !screen.refreshing);
    }

    private void click(int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        awaitResults();
    }

    private String count() {
        return ((TextView) screen.findViewById(R.id.search_result_sort_text)).getText().toString();
    }

    private String name(int position) {
        return ((SearchResultItem) screen.resultItems.get(position)).name;
    }

    private View row(int position) {
        return screen.resultAdapter.getView(position, null, screen.resultList);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void wordShowsMatchingBooksTwentyAPageAndTheNextPageAtTheEnd() throws Exception {
        search("山海记");
        // 24 books match, but only the first 20 are loaded, and row 0 is 山海记24.
        assertEquals("24本", count());
        assertEquals(20, screen.resultItems.size());
        View row = row(0);
        assertEquals("山海记24", text(row, R.id.search_result_item_name));
        assertEquals("佚名24", text(row, R.id.search_result_item_author));
        assertEquals("1章", text(row, R.id.search_result_item_chapters));
        assertEquals("16用户同时在看", text(row, R.id.search_result_item_follow));
        ImageView status = row.findViewById(R.id.search_result_item_status_icon);
        // 24 is a multiple of 3, so this book is finished and shows the finished icon.
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(R.drawable.book_status_finished_icon, shadowOf(status.getBackground()).getCreatedFromResId());
        // The cover URL sits in NetworkImageView's private mUrl field and is read through
        // reflection; it is the base URL plus /img/ and the gid.
        Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        assertEquals(ApiUrlBuilder.baseUrl + "/img/2024.png", url.get(row.findViewById(R.id.search_result_item_cover)));

        // Reaching the end loads the last 4 books. With all 24 loaded, reachedEnd is set and the
        // footer is removed.
        scrollToEnd();
        await(() -> screen.resultItems.size() == 24);
        assertEquals("山海记1", name(23));
        assertTrue(screen.reachedEnd);
        assertEquals(0, screen.resultList.getFooterViewsCount());
    }

    private void scrollToEnd() {
        ListView list = screen.resultList;
        // The list is measured and laid out so its positions reflect the selection before
        // onScrollStateChanged is called by hand.
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void aFailedNextPageIsAskedForAgainOnTheNextScroll() throws Exception {
        search("山海记");
        // With the server down, the page load fails. Once loading stops, a restarted server and
        // another scroll must fetch that same page.
        server.stop(0);
        scrollToEnd();
        await(() -> !screen.loading);
        setUp();
        scrollToEnd();
        await(() -> screen.resultItems.size() == 24);
        assertEquals("山海记1", name(23));
    }

    @Test
    public void sortButtonsReloadByUpdateFinishedOnlyAndPopularity() throws Exception {
        search("山海记");
        // Sorting by update puts the newest chapter first: 山海记1's chapter is 2 hours old, 山海记2's
        // is 4.
        click(R.id.search_result_sort_update);
        assertEquals("山海记1", name(0));
        assertEquals("山海记2", name(1));
        // Finished only keeps books 3, 6, up to 24, which makes 8.
        click(R.id.search_result_sort_finished);
        assertEquals("8本", count());
        assertEquals(8, screen.resultItems.size());
        for (Object item : screen.resultItems) {
            assertEquals("完本", ((SearchResultItem) item).status);
        }
        // Popularity puts the most followers first: 240 for 山海记24, then 230 for 山海记23.
        click(R.id.search_result_sort_hot);
        assertEquals("24本", count());
        assertEquals("山海记24", name(0));
        assertEquals("山海记23", name(1));
    }

    @Test
    public void shelfIconAddsAndRemovesTheBook() throws Exception {
        search("山海记");
        BookStore store = BookStore.getInstance(screen);
        // Row 0 is gid 2024, which is finished. Row 1 is 2023, which is not finished since 23 is
        // not a multiple of 3.
        ImageView finished = row(0).findViewById(R.id.search_result_item_shelf_icon);
        assertEquals(R.drawable.shelf_icon_off, shadowOf(finished.getDrawable()).getCreatedFromResId());
        finished.performClick();
        assertEquals(R.drawable.shelf_icon_on, shadowOf(finished.getDrawable()).getCreatedFromResId());
        assertEquals("成功添加到书架！", ShadowToast.getTextOfLatestToast());
        // the same codes as the cover screen: 1 finished, 2 serialising
        assertEquals(1, store.getBook(2024).status);
        row(1).findViewById(R.id.search_result_item_shelf_icon).performClick();
        assertEquals(2, store.getBook(2023).status);

        // A second click on the same icon takes the book off the shelf and turns the icon back
        // off.
        finished.performClick();
        assertFalse(store.isSubscribed(2024));
        assertEquals(R.drawable.shelf_icon_off, shadowOf(finished.getDrawable()).getCreatedFromResId());
        assertEquals("成功从书架中移除！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingARowOpensTheBook() throws Exception {
        // The first result for 星河 has gid 1002, which is passed to the cover screen.
        search("星河");
        screen.resultList.performItemClick(row(0), 0, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActBookCover.class.getName(), opened.getComponent().getClassName());
        assertEquals(1002, opened.getIntExtra("gid", 0));
    }

    @Test
    public void newWordFromTheEditBarOrASuggestionSearchesAndAnEmptyWordDoesNot() throws Exception {
        search("山海记");
        screen.findViewById(R.id.search_result_keyword_text).performClick();
        TextView input = screen.findViewById(R.id.search_serch_input);
        // An empty word must not start a load: refreshing stays false and the 20 earlier rows
        // remain.
        input.setText("");
        screen.findViewById(R.id.search_result_search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.refreshing);
        assertEquals(20, screen.resultItems.size());

        input.setText("青云");
        click(R.id.search_result_search_button);
        assertEquals("1本", count());
        assertEquals("青云剑歌", name(0));
        assertEquals("青云", ((TextView) screen.findViewById(R.id.search_result_keyword_text)).getText().toString());

        // The keyword view reopens the edit bar with its suggestion list. 山海记 is found by value
        // rather than by position, and picking it searches again and hides the list.
        screen.findViewById(R.id.search_result_keyword_text).performClick();
        ListView suggestions = screen.findViewById(R.id.search_suggest_list);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        int at = -1;
        for (int i = 0; i < suggestions.getCount(); i++) {
            if ("山海记".equals(suggestions.getItemAtPosition(i))) at = i;
        }
        suggestions.performItemClick(null, at, at);
        awaitResults();
        assertEquals("24本", count());
        assertEquals(View.GONE, suggestions.getVisibility());
    }

    @Test
    public void unreachableServerEndsTheLoadWithoutFooterOrList() throws Exception {
        // The server is stopped before the screen opens, so the first load fails and must end with
        // no footer, no items and an empty loading container.
        server.stop(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActSearchResult.class).putExtra("word", "山海记");
        screen = Robolectric.buildActivity(ActSearchResult.class, intent).setup().get();
        await(() -> screen.resultList.getFooterViewsCount() == 0);
        assertEquals(View.GONE, screen.footerView.getVisibility());
        assertEquals(0, screen.resultItems.size());
        assertEquals(0, ((android.view.ViewGroup) screen.findViewById(R.id.search_result_loading_page_container)).getChildCount());
    }
}
