/*
 * Checks the saved search words on the search screen. Each test seeds the history through
 * MiscUtils, opens ActSearchBooks and works the list, the search box or the clear footer. It then
 * ends the activity's lifecycle and reads the history back from storage.
 */
package com.ixtetia.novel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.util.MiscUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchBooksTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private ActivityController<ActSearchBooks> open(String... saved) {
        // The history is saved before the build, so it is already in place when setup() creates
        // the screen.
        MiscUtils.saveSearchHistory(app, new ArrayList<>(Arrays.asList(saved)));
        return Robolectric.buildActivity(ActSearchBooks.class).setup();
    }

    @Test
    public void listsSavedWordsTapSearchesAgainAndClearEmptiesAfterConfirm() {
        ActivityController<ActSearchBooks> controller = open("青云", "星河");
        ActSearchBooks books = controller.get();
        ListView list = books.findViewById(R.id.history_list);
        // The adapter also counts the clear footer, so footer views are subtracted.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("星河", list.getItemAtPosition(1));

        // Tapping a saved word opens the result screen with that word.
        list.performItemClick(null, 1, 1);
        Intent search = shadowOf(books).getNextStartedActivity();
        assertEquals(ActSearchResult.class.getName(), search.getComponent().getClassName());
        assertEquals("星河", search.getStringExtra("word"));

        books.clearHistoryFooter.performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The footer only asks for confirmation; the two words remain until the positive button is
        // pressed.
        assertEquals(2, books.history.size());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        // The history is read back only after destroy, so anything the screen writes on its way
        // out is included.
        controller.pause().stop().destroy();
        assertTrue(MiscUtils.getSearchHistory(app).isEmpty());
    }

    @Test
    public void aNewWordAfterTenSavedIsShownNextTime() {
        // Ten words are already saved; the new search must still appear as an eleventh entry and
        // be stored.
        ActivityController<ActSearchBooks> controller = open("1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
        ActSearchBooks books = controller.get();
        ((EditText) books.findViewById(R.id.search_box_input)).setText("新词");
        books.findViewById(R.id.search_box_button).performClick();
        // The list shows the new word at once.
        ListView list = books.findViewById(R.id.history_list);
        assertEquals(11, list.getCount() - list.getFooterViewsCount());
        controller.pause().stop().destroy();
        assertTrue(MiscUtils.getSearchHistory(app).contains("新词"));
    }
}
