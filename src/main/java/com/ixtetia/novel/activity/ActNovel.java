/*
 * Runs the novel reading screen. It loads a book's chapters through BookRepository and ChapterDao,
 * wraps each chapter's text into lines measured with a TextPaint, and shows one page of lines at a
 * time in ReadView. Page turns come from gestures, volume keys and the previous/next chapter
 * buttons. They move through shared state that must stay consistent: sequence (chapter index), the
 * previous/current/next Chapter, currentPage and pageCount, pageLines with linesPerPage, and
 * pageOffset (the character offset of the shown page). loadPageContent must repaginate before
 * refreshPage reads that state, and up to five following chapters are preloaded after each move.
 * The same activity also handles read modes and the app theme, font size, brightness, bookmarks,
 * adding to the shelf, downloads, chapter-source switching and ad display counted by chapters
 * read.
 */
package com.ixtetia.novel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.adapter.AdpDownloadManager;
import com.ixtetia.novel.adapter.SearchChapterAdapter;
import com.ixtetia.novel.api.BookRepository;
import com.ixtetia.novel.app.ProApplication;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.bean.Bookmark;
import com.ixtetia.novel.bean.Chapter;
import com.ixtetia.novel.bean.SearchChapter;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.chapterdb.ChapterDao;
import com.ixtetia.novel.config.AppConfig;
import com.ixtetia.novel.service.bean.DownloadTask;
import com.ixtetia.novel.util.AdManager;
import com.ixtetia.novel.util.AppUtils;
import com.ixtetia.novel.util.BookHelper;
import com.ixtetia.novel.util.Logger;
import com.ixtetia.novel.util.MiscUtils;
import com.ixtetia.novel.util.NetworkState;
import com.ixtetia.novel.util.ThemeResolver;
import com.ixtetia.novel.view.BatteryView;
import com.ixtetia.novel.view.LoadingPage;
import com.ixtetia.novel.view.ReadView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ActNovel extends ActivityFrame implements View.OnClickListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener
{

    BatteryView batteryView;
    private TextView titleView;
    private Animation bottomShowAnim;
    private Animation bottomHideAnim;
    private Animation topShowAnim;
    private Animation topHideAnim;
    private View headerView;
    TextView chapterTitleView;
    TextView siteView;
    TextView updateTimeView;
    TextView remainCountView;
    private ImageView catalogButton;
    private TextView headerTextView;
    private LinearLayout listToggleLayout;
    private TextView bookmarkButton;
    private LinearLayout downloadLayout;
    private LinearLayout readModeLayout;
    private ImageView backButton;
    private LinearLayout settingsLayout;
    RadioGroup modeGroup;
    private Button fontDecreaseButton;
    private Button fontIncreaseButton;
    private Button brightnessAutoButton;
    private SeekBar brightnessBar;
    SeekBar chapterSeekBar;
    /**
     * Chapter whose text is paginated into pageLines; it may have no content, and loadPageContent
     * then shows only the prefix text.
     */
    Chapter currentChapter;
    /**
     * Number of chapters in the book. It is set from chapterList.size() when chapters arrive and
     * from book.chapter_count in onResume, and it bounds sequence in nextPage and preloadChapters.
     */
    int chapterCount;
    /**
     * Whole lines that fit on one page at the current font size, computed by paginate;
     * getPageLines slices pageLines in blocks of this size.
     */
    private int linesPerPage;
    /**
     * All lines of the current chapter after pagination, including blank padding lines that align
     * the saved offset to a page start.
     */
    private ArrayList pageLines;
    Book book;
    /**
     * Book id used for chapter files, bookmarks, download tasks and shelf lookups.
     */
    int gid;
    int nid;
    ChapterDao chapterLoader;
    /**
     * Chapter index list for the book; loadChapter fills it lazily, and onActivityResult reloads
     * it after the catalog.
     */
    ArrayList chapterList;
    private Resources resources;
    /**
     * Background task that caches the chapters after the current one; a running task is cancelled
     * before a new one starts, before opening the catalog and in onDestroy.
     */
    private PreloadChaptersTask preloadTask;
    private boolean autoBrightness;
    private LayoutInflater inflater;
    BookStore bookshelf;
    private AdManager adManager;
    Dialog chapterDialog;
    private LinearLayout optionsLayout;
    private LinearLayout settingsPanel;
    private RelativeLayout readBar;
    private TextView seekPreviewTitle;
    private LinearLayout seekPreviewLayout;
    private TextView seekPreviewPage;
    RelativeLayout toolbarLayout;
    private TextView prevChapterButton;
    private TextView nextChapterButton;
    ArrayList searchChapters;
    private GestureDetector gestureDetector;
    private boolean settingsOpen;
    boolean chapterListOpen;
    SharedPreferences prefs;
    int screenWidth;
    int screenHeight;
    private float density;
    private float scaledDensity;
    private SharedPreferences appPrefs;
    private RelativeLayout addShelfBar;
    /**
     * True when the book is on the shelf; it hides the add-to-shelf bar, and reading progress is
     * saved in onPause only while it is set.
     */
    boolean subscribed;
    Runnable clockTask;
    Calendar calendar;
    /**
     * Total pages in the current chapter, counting blank-padded pages before the saved offset; it
     * is at least 1 after paginate.
     */
    private int pageCount;
    /**
     * Neighbouring chapters already fetched; null means the chapter must be read from its file or
     * loaded in the background before the page turn can finish.
     */
    Chapter previousChapter;
    Chapter nextChapter;
    /**
     * Character offset into the prefixed chapter text where the shown page begins. getPageLines
     * recomputes it on every refresh, so bookmarks, saved progress and repagination after a font
     * change all keep the same place.
     */
    int pageOffset;
    /**
     * Zero-based index of the current chapter in chapterList.
     */
    int sequence;
    ReadView readView;
    RelativeLayout topPanel;
    LinearLayout bottomPanel;
    ImageView topIcon;
    ImageView bottomIcon;
    private ImageView themeIcon;
    private TextView themeLabel;
    ListView chapterListView;
    private TextView titleLabelView;
    private TextView siteLabelView;
    TextView fontSizeView;
    private TextView pageLabelView;
    private TextView progressView;
    TextView footerView;

    /**
     * True while the top and bottom control panels are shown; page turns then only close the menu.
     */
    boolean menuShowing = false;

    boolean destroyed = false;

    /**
     * One-based page within the current chapter.
     */
    int currentPage = 1;

    /**
     * Makes the no-content handling and the other-source toast in loadPageContent run once per
     * chapter; every chapter change resets it to false.
     */
    boolean errorShown = false;

    /**
     * False after a chapter arrives from a background load, so the next showNextPage or
     * showPrevPage redraws without a page-turn animation and then sets it back to true.
     */
    private boolean pageLoaded = true;

    private String logTag = "ActNovel";

    /**
     * When true, volume keys are not used to turn pages and go to the default key handling.
     */
    private Boolean pageTurnDisabled = false;

    /**
     * Cleared by onSourceChanged once a new source's chapter is in place.
     */
    boolean chapterLoading = false;

    /**
     * Set by the previous-chapter button so goPrevChapter opens the previous chapter at page 1
     * instead of its last page.
     */
    private boolean resetPageOnPrev = false;

    /**
     * Chapter index chosen on the chapter seek bar; it is loaded when the user releases the bar.
     */
    int seekTarget = 0;

    /**
     * Registered in onResume for battery-change broadcasts and unregistered in onDestroy.
     */
    private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);

    /**
     * Receives the results of background chapter loads; the message codes passed to
     * loadChapterAsync (0 reload, 1 previous, 2 next, 6 seek) tell it what the loaded chapter is
     * for.
     */
    Handler messageHandler = new Handler(new NovelMessageHandler(this));

    void turnToNextPage()
    {
        nextPage(false);
    }

    void enterFullScreen()
    {
        setFullScreen(true);
    }

    /**
     * Returns the chapter at index i with its content, clamped to the list; for example, with 10
     * chapters i = 12 reads index 9 and i = -3 reads index 0.
     */
    private Chapter loadChapter(int i)
    {
        Chapter chapter;
        // With no chapter list yet, this call only loads the list from ChapterDao and returns
        // null, even if the chapter exists; a later call can then return it.
        if (chapterList == null || chapterList.isEmpty())
        {
            chapterList = (new ChapterDao(this, gid)).getAllChapters();
            chapter = null;
        } else
        {
            if (i < 0)
                i = 0;
            else
            if (i >= chapterList.size())
                i = -1 + chapterList.size();
            chapter = (Chapter) chapterList.get(i);
            // If fetching the content fails, the list entry is returned as it is, so its state
            // decides how loadPageContent treats it.
            try
            {
                chapter = BookRepository.getChapter(this, chapter);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        return chapter;
    }

    /**
     * Wraps s into lines no wider than maxWidth pixels. One reference glyph's width is measured once and
     * reused for every Chinese character, and other characters are measured one at a time. Empty
     * input gives an empty list.
     */
    private static ArrayList splitLines(TextPaint textpaint, String s, float maxWidth)
    {
        ArrayList arraylist = new ArrayList();
        float charWidth[] = new float[1];
        float chineseWidth[] = new float[1];
        // The reference glyph is measured a single time, so Chinese text costs no width call per
        // character.
        textpaint.getTextWidths("\u6B63", chineseWidth);
        int i = 0;
        float lineWidth = 0.0F;
        for (int j = 0; j < s.length(); j++)
        {
            char c = s.charAt(j);
            if (c == '\n')
                charWidth[0] = 0.0F;
            else
            if (MiscUtils.isChinese(c))
                charWidth[0] = chineseWidth[0];
            else
                textpaint.getTextWidths(String.valueOf(c), charWidth);
            // A newline closes the line and is replaced by a trailing space, so each line's length
            // equals the characters it uses up; getPageLines relies on this to turn line counts
            // back into pageOffset.
            if (c == '\n')
            {
                arraylist.add((new StringBuilder(String.valueOf(s.substring(i, j)))).append(" ").toString());
                i = j + 1;
                lineWidth = 0.0F;
            } else
            {
                lineWidth += charWidth[0];
                // Overflow closes the line before this character. For example, with maxWidth 100
                // and glyphs 30 wide, three glyphs reach 90, the fourth makes 120, and the line
                // holds characters 0 to 2.
                if (lineWidth > maxWidth)
                {
                    arraylist.add(s.substring(i, j));
                    lineWidth = 0.0F;
                    // measure this character again at the start of the next line
                    i = j--;
                } else
                if (j == -1 + s.length())
                {
                    arraylist.add(s.substring(i, s.length()));
                }
            }
        }
        return arraylist;
    }

    /**
     * Clamps index to 0 and, when the list is known, to its last entry; for example, with 40
     * chapters index 45 loads 39. It then runs ChapterPageLoadTask behind a themed loading page,
     * and messageWhat tells messageHandler which navigation the result finishes.
     */
    private void loadChapterAsync(int messageWhat, int index)
    {
        if (index < 0)
            index = 0;
        else
        if (chapterList != null && index + 1 > chapterList.size())
            index = -1 + chapterList.size();
        createLoadingPage().runCallable(new ChapterPageLoadTask(this, index, messageWhat));
    }

    /**
     * Switches the whole book to the chosen source, starting at the chapter being read.
     */
    void switchSourceForBook(SearchChapter searchchapter)
    {
        loadSearchChapter(searchchapter, true);
    }

    /**
     * Stamps the current sequence on the search result so the load applies to the chapter being
     * read. wholeBook is true for a whole-book source switch, false for this chapter only.
     */
    private void loadSearchChapter(SearchChapter searchchapter, boolean wholeBook)
    {
        searchchapter.sequence = sequence;
        createLoadingPage().runCallable(new ChapterLoadTask(this, wholeBook, searchchapter));
    }

    /**
     * Builds pageLines, linesPerPage, pageCount and currentPage for text s at the current font
     * size. The page at pageOffset always starts a new page, so after a font change the reader
     * stays on the same text.
     */
    private void paginate(String s)
    {
        TextPaint textpaint = new TextPaint();
        textpaint.setAntiAlias(true);
        textpaint.setTextSize((float)(AppConfig.fontSize) * scaledDensity);
        float availableHeight;
        // Room for a banner is reserved only when an ad container exists, is visible and the
        // network is up; otherwise only the 60 dp for the status rows is taken off the height.
        if (adContainer == null || adContainer.getVisibility() == View.GONE || NetworkState.networkType == -1)
        {
            availableHeight = (float)screenHeight - 60F * density;
        }
        else
        {
            // The banner area is taken as 15% of the screen width; for example, a 1080 px wide
            // screen gives up 162 px more.
            availableHeight = (float)screenHeight - 60F * density - (float)screenWidth * 0.15F;
            if (subscribed)
            {
                adContainer.setVisibility(View.VISIBLE);
            } else
            {
                adContainer.setVisibility(View.GONE);
            }
        }
        float lineWidth = (float)screenWidth - 50F * density;
        // A line's height is the font's ascent-to-descent span plus half the font size as spacing.
        // For example, 1740 px of height with 100 px lines gives 17.4, and linesPerPage becomes
        // 17.
        float fittingLines = availableHeight / (textpaint.getFontMetrics().descent - textpaint.getFontMetrics().ascent + (float)(AppConfig.fontSize) * 0.5F * scaledDensity);
        linesPerPage = (int)Math.floor(fittingLines);
        pageLines = new ArrayList();
        // The string resource prefix is part of the paged text, so pageOffset counts its
        // characters too.
        String pagedText = (new StringBuilder(String.valueOf(getString(R.string.read_text_prefix)))).append(s).toString();
        // An offset out of range, for example one saved for a longer chapter or another source,
        // falls back to the start of the chapter.
        if (pageOffset > pagedText.length())
            pageOffset = 0;
        else
        if (pageOffset < 0)
            pageOffset = 0;
        String textBefore = pagedText.substring(0, pageOffset);
        String textAfter = pagedText.substring(pageOffset, pagedText.length());
        // The text before and after the offset is wrapped separately, so the line at pageOffset is
        // always the first line of a page.
        ArrayList linesBefore = splitLines(textpaint, textBefore, lineWidth);
        ArrayList linesAfter = splitLines(textpaint, textAfter, lineWidth);
        // Lines before the offset are padded with blank lines to fill their last page. For
        // example, with 17 lines a page and 40 lines before, pageCount is 3, 11 blanks are added,
        // and the reader lands on page 4.
        if (linesBefore.size() % linesPerPage == 0)
        {
            pageCount = linesBefore.size() / linesPerPage;
        } else
        {
            pageCount = 1 + linesBefore.size() / linesPerPage;
            for (int i = linesPerPage - linesBefore.size() % linesPerPage; i > 0; i--)
                linesBefore.add("");

        }
        currentPage = 1 + pageCount;
        if (linesAfter.size() % linesPerPage == 0)
        {
            pageCount = pageCount + linesAfter.size() / linesPerPage;
            // Empty text on both sides gives zero pages; pageCount is raised to 1 so there is
            // always a page to show.
            if (pageCount == 0)
                pageCount = 1;
        } else
        {
            pageCount = pageCount + (1 + linesAfter.size() / linesPerPage);
        }
        pageLines.addAll(linesBefore);
        pageLines.addAll(linesAfter);
    }

    /**
     * Shows the add-to-shelf bar in place of the read bar only for a book not on the shelf; a
     * subscribed book always gets the read bar.
     */
    private void setAddShelfVisible(boolean flag)
    {
        if (!subscribed && flag)
        {
            readBar.setVisibility(View.GONE);
            addShelfBar.setVisibility(View.VISIBLE);
            return;
        } else
        {
            readBar.setVisibility(View.VISIBLE);
            addShelfBar.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * Runs once the first chapter has loaded. It restores the saved read mode and font size,
     * starts the clock, paginates and shows the page, then starts preloading.
     */
    void onChaptersReady()
    {
        AppConfig.readCount = 1 + AppConfig.readCount;
        updateBannerAds();
        if (chapterList != null)
        {
            chapterCount = chapterList.size();
            // content_mode holds the codes written by onCheckedChanged: 20 night, 21 day, 23
            // default, 24 coffee, 25 eye-shield. Checking a different radio button fires
            // onCheckedChanged, which applies that mode.
            int i = prefs.getInt("content_mode", 0);
            // Under the app's night theme only eye-shield is kept; any other saved mode opens in
            // night mode.
            if ("night".equals(ThemeResolver.mode))
            {
                if (i == 25)
                    modeGroup.check(R.id.read_mode_eyeshield);
                else
                    modeGroup.check(R.id.read_mode_night);
            } else
            if (i > 0)
            {
                switch (i)
                {
                case 21:
                    modeGroup.check(R.id.read_mode_day);
                    break;

                case 23:
                    modeGroup.check(R.id.read_mode_default);
                    break;

                case 24:
                    modeGroup.check(R.id.read_mode_coffee);
                    break;

                case 25:
                    modeGroup.check(R.id.read_mode_eyeshield);
                    break;

                default:
                    modeGroup.check(R.id.read_mode_default);
                    break;
                }
            } else
            {
                modeGroup.check(R.id.read_mode_day);
            }
            // Font size is read from prefs, with 20 when none is saved; the increase and decrease
            // buttons keep it between 10 and 30.
            if (prefs.contains("novel_font_size"))
                AppConfig.fontSize = prefs.getInt("novel_font_size", 20);
            else
                AppConfig.fontSize = 20;
            fontSizeView.setText((new StringBuilder(String.valueOf(AppConfig.fontSize))).append("号").toString());
            Handler handler = new Handler();
            // destroyed is cleared before the clock task starts, so the clock runs for this
            // screen.
            destroyed = false;
            if (calendar == null)
                calendar = Calendar.getInstance();
            clockTask = new ClockTickRunnable(this, handler);
            clockTask.run();
            // Pagination must come first, because refreshPage reads pageLines and pageCount.
            loadPageContent();
            refreshPage();
            readView.refresh();
            preloadChapters();
        }
    }

    /**
     * Asks before a whole-book source switch; the positive button starts the switch for list
     * position i through SearchChapterPickListener, and the negative button does nothing.
     */
    void confirmWholeSourceSwitch(int i)
    {
        new AlertDialog.Builder(this).setTitle("\u8be2\u95ee")
                .setMessage("\u60a8\u9009\u62e9\u7684\u662f\u6574\u672c\u5207\u6e90\uff0c\u4f1a\u5220\u9664\u8be5\u6e90\u5df2\u6709\u7f13\u5b58\uff0c\u786e\u5b9a\u5417\uff1f")
                .setPositiveButton("\u662f", new SearchChapterPickListener(this, i))
                .setNegativeButton("\u5426", new NoOpDialogListener(this)).show();
    }

    /**
     * true is passed for every mode except night, so the day/night button then shows the night
     * icon and label; false shows the day pair.
     */
    private void updateThemeIcon(boolean flag)
    {
        if (flag)
        {
            themeIcon.setBackgroundResource(R.drawable.theme_icon_night);
            themeLabel.setText(getString(R.string.read_theme_night));
            return;
        } else
        {
            themeIcon.setBackgroundResource(R.drawable.theme_icon_day);
            themeLabel.setText(getString(R.string.read_theme_day));
            return;
        }
    }

    /**
     * Shows the banner only when readCount is a non-zero multiple of adBannerCount; with an
     * interval of 5, counts 5, 10 and 15 show it. An interval of 0 turns the banner off and keeps
     * the modulo from dividing by zero. The interstitial does the same with adInterstitialCount.
     */
    final void updateBannerAds()
    {
        Logger.debug("readedCount", (new StringBuilder("dealBannerAdShow readedCount value :")).append(AppConfig.readCount).toString());
        if (AppConfig.readCount != 0 && AppConfig.adBannerCount != 0 && AppConfig.readCount % AppConfig.adBannerCount == 0)
        {
            refreshAds();
        } else
        {
            hideAds();
        }
        if (AppConfig.readCount != 0 && AppConfig.adInterstitialCount != 0 && AppConfig.readCount % AppConfig.adInterstitialCount == 0 && adManager != null)
        {
            adManager.showAd();
        }
    }

    /**
     * Applies read mode i: 0 day, 1 night, 2 default, 3 coffee, 4 eye-shield. Modes 1 and 4 move
     * the app to the night theme; any other mode moves it back to the light theme.
     */
    private void applyReadMode(int i)
    {
        SharedPreferences.Editor editor = appPrefs.edit();
        Intent intent = new Intent("intent_receiver_change_theme");
        if (i == 1 || i == 4)
        {
            // Only a change of theme is written: the current theme is saved as the previous one,
            // theme 4 is made current and broadcast, and onLayoutReady recolours this screen.
            // ThemeResolver.mode is set first so those lookups resolve night resources.
            if ("light".equals(ThemeResolver.mode))
            {
                editor.putString("mode", "night");
                ThemeResolver.mode = "night";
                AppUtils.savePreTheme(AppUtils.getCurrentTheme(this), this);
                AppUtils.saveCurrentTheme(4, this);
                intent.putExtra("theme", 4);
                sendBroadcast(intent);
                editor.commit();
                onLayoutReady();
            }
        } else
        if ("night".equals(ThemeResolver.mode))
        {
            editor.putString("mode", "light");
            ThemeResolver.mode = "light";
            // Leaving night restores the theme saved before night was entered.
            int j = AppUtils.getPreTheme(this).ordinal();
            AppUtils.saveCurrentTheme(j, this);
            intent.putExtra("theme", j);
            sendBroadcast(intent);
            editor.commit();
            onLayoutReady();
        }
        if (i == 0)
        {
            setContentColor(getResources().getColor(R.color.read_text_day));
            setTextColors(getResources().getColor(R.color.read_status_day));
            setPaperImage(R.drawable.read_paper_day);
            setBatteryImage(R.drawable.battery_day);
            return;
        }
        if (i == 1)
        {
            setContentColor(getResources().getColor(R.color.read_text_night));
            setTextColors(getResources().getColor(R.color.read_status_night));
            setPaperImage(R.drawable.read_paper_night);
            setBatteryImage(R.drawable.battery_night);
            return;
        }
        if (i == 2)
        {
            setContentColor(getResources().getColor(R.color.read_text_default));
            setTextColors(getResources().getColor(R.color.read_status_default));
            setPaperImage(R.drawable.read_paper_default);
            setBatteryImage(R.drawable.battery_default);
            return;
        }
        if (i == 3)
        {
            setContentColor(getResources().getColor(R.color.read_text_coffee));
            setTextColors(getResources().getColor(R.color.read_status_coffee));
            setPaperImage(R.drawable.read_paper_coffee);
            setBatteryImage(R.drawable.battery_coffee);
            return;
        }
        // Eye-shield reuses the night paper with its own text colours and also drops the screen to
        // low brightness.
        if (i == 4)
        {
            setContentColor(getResources().getColor(R.color.read_text_eyeshield));
            setTextColors(getResources().getColor(R.color.read_status_eyeshield));
            setPaperImage(R.drawable.read_paper_night);
            setBatteryImage(R.drawable.battery_eyeshield);
            setLowBrightness();
        }
    }

    /**
     * List position i counts the header view added in onCreate at position 0, so i - 1 indexes
     * searchChapters.
     */
    void switchSourceForChapter(int i)
    {
        loadSearchChapter((SearchChapter) searchChapters.get(i - 1), false);
    }

    /**
     * skipRestOfChapter skips the remaining pages of this chapter; the next-chapter button sets it.
     * Statuses 0 and 1 are the ones loadPageContent treats as having no content. Moving forward
     * offline is allowed only when the next chapter is not in one of those statuses or its file
     * is stored.
     */
    private void nextPage(boolean skipRestOfChapter)
    {
        if (menuShowing)
        {
            toggleMenu(false);
        } else
        if (currentPage < pageCount && !skipRestOfChapter)
        {
            Logger.debug(logTag, "true");
            currentPage = 1 + currentPage;
            showNextPage();
        } else
        if (BookHelper.getChapterState(nextChapter) != 0 && BookHelper.getChapterState(nextChapter) != 1
                || NetworkState.networkType != -1 || BookHelper.chapterFileExists(1 + sequence, gid)
                && BookHelper.getChapterState(loadChapter(1 + sequence)) == 2)
        {
            // Past the last chapter the book-end screen opens and this one closes; for example,
            // with 50 chapters, sequence 49 goes there.
            if (sequence < -1 + chapterCount)
            {
                if (nextChapter == null)
                {
                    // A cached next chapter is loaded synchronously and shown at once.
                    if (BookHelper.chapterFileExists(1 + sequence, gid))
                    {
                        nextChapter = loadChapter(1 + sequence);
                        goNextChapter();
                        return;
                    }
                    // A next chapter with no file is loaded in the background with code 2, and
                    // pageLoaded is cleared so it appears without the page-turn animation.
                    loadChapterAsync(2, 1 + sequence);
                    pageLoaded = false;
                    return;
                } else
                {
                    Logger.debug(logTag, "nextCallBack");
                    goNextChapter();
                    return;
                }
            }
            if (!isFinishing())
            {
                Intent intent = new Intent(this, ActBookOver.class);
                Bundle bundle = new Bundle();
                bundle.putInt("gid", book.gid);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                return;
            }
        } else
        {
            showToastResId(R.string.network_unavailable);
            return;
        }
    }

    /**
     * Loads the chapter at sequence in the background with code 0; onCreate and onActivityResult
     * use it to show the current position.
     */
    private void reloadCurrentChapter()
    {
        loadChapterAsync(0, sequence);
    }

    private void setContentColor(int i)
    {
        readView.setContentColor(i);
    }

    /**
     * Shows the control panels when show is true; otherwise it hides them and the source preview.
     * The hide path leaves menuShowing unchanged, so the chapter buttons clear it before calling.
     */
    void toggleMenu(boolean show)
    {
        setAddShelfVisible(!show);
        hideMenus();
        if (show)
        {
            // In eye-shield mode the auto-brightness button always reads off, because that mode
            // sets its own low brightness.
            if (brightnessAutoButton != null && AppConfig.readMode == 4)
                brightnessAutoButton.setBackgroundResource(R.drawable.brightness_auto_off);
            else
            if (brightnessAutoButton != null && autoBrightness)
                brightnessAutoButton.setBackgroundResource(R.drawable.brightness_auto_on);
            // The bookmark icon is lit only for a bookmark at exactly this chapter and page
            // offset.
            if (bookshelf.hasBookmark(gid, sequence, pageOffset))
                bookmarkButton.setBackgroundResource(R.drawable.bookmark_on);
            else
                bookmarkButton.setBackgroundResource(R.drawable.bookmark_off);
            if (catalogButton != null)
                catalogButton.setVisibility(View.VISIBLE);
            if (topPanel != null)
            {
                topPanel.startAnimation(topShowAnim);
                topShowAnim.setAnimationListener(new ShowControlsAnimationListener(this));
            }
            if (bottomPanel != null)
            {
                bottomPanel.startAnimation(bottomShowAnim);
                bottomShowAnim.setAnimationListener(new ShowControlsEndAnimationListener(this));
            }
            menuShowing = true;
            // Leaving full screen while the menu is open makes the status bar visible with the
            // panels.
            setFullScreen(false);
        } else
        {
            if (catalogButton != null)
                catalogButton.setVisibility(View.GONE);
            if (toolbarLayout != null)
                toolbarLayout.setVisibility(View.INVISIBLE);
            seekPreviewLayout.setVisibility(View.GONE);
            if (topPanel != null)
                topPanel.startAnimation(topHideAnim);
            if (topHideAnim != null && topPanel != null)
                topHideAnim.setAnimationListener(new HideControlsAnimationListener(this));
            if (bottomPanel != null)
            {
                bottomPanel.startAnimation(bottomHideAnim);
                bottomPanel.setVisibility(View.GONE);
                bottomIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Repaginates the current chapter by its state. States 0 and 1 have no content: offline they
     * only show a toast and keep the old pages; online they page the prefix alone. State 2 pages
     * the content, and any other state leaves the pages unchanged.
     */
    final void loadPageContent()
    {
        switch (BookHelper.getChapterState(currentChapter))
        {
        default:
            return;

        case 0: // '\0'
        case 1: // '\001'
            if (NetworkState.networkType == -1)
            {
                showToastResId(R.string.network_unavailable);
                return;
            }
            if (!errorShown)
            {
                HashMap hashmap = new HashMap();
                hashmap.put("GID", String.valueOf(book.gid));
                if (currentChapter != null)
                {
                    hashmap.put("NID", String.valueOf(currentChapter.nid));
                    hashmap.put("SORT", String.valueOf(currentChapter.sort));
                } else
                {
                    hashmap.put("NID", String.valueOf(book.nid));
                    hashmap.put("SORT", String.valueOf(book.last_sort));
                }
                // Marked after the first pass so a repeat call for the same chapter, such as a
                // font change, skips this block.
                errorShown = true;
            }
            if (currentChapter != null)
                Logger.error("", (new StringBuilder("error chapter nid: ")).append(currentChapter.nid).append(" sort:").append(currentChapter.sort).toString());
            paginate("");
            return;

        case 2: // '\002'
            if (!errorShown)
            {
                errorShown = true;
                // flag 1 marks content taken from another source; the toast shows once per
                // chapter.
                if (currentChapter.flag == 1)
                    showToastResId(R.string.read_chapter_other_source);
            }
            paginate(currentChapter.content);
            return;
        }
    }

    /**
     * Recolours the title, page, progress and clock texts for the read mode.
     */
    private void setTextColors(int i)
    {
        titleView.setTextColor(i);
        pageLabelView.setTextColor(i);
        progressView.setTextColor(i);
        footerView.setTextColor(i);
    }

    /**
     * Shows the alternative sources found for this chapter in the list, under a header with the
     * current chapter, site, update time and chapters left. For example, with 100 chapters and
     * sequence 9 it shows 90 left.
     */
    void showSourceList()
    {
        if (searchChapters != null)
        {
            SearchChapterAdapter adapter = new SearchChapterAdapter(this, searchChapters);
            chapterListView.setAdapter(adapter);
            chapterTitleView.setText(currentChapter.chapter_name);
            siteView.setText(currentChapter.site);
            updateTimeView.setText(MiscUtils.formatRelativeTime(AppUtils.timeFormat, book.last_updatetime_native)
                    + "\u66f4\u65b0");
            remainCountView.setText("\u5269\u4f59" + (book.chapter_count - sequence - 1) + "\u7ae0");
            chapterListView.setVisibility(View.VISIBLE);
            chapterListOpen = true;
        } else
        {
            showToast("\u6682\u65e0\u5176\u5b83\u6765\u6e90");
        }
    }

    /**
     * 1024 is FLAG_FULLSCREEN and 2048 is FLAG_FORCE_NOT_FULLSCREEN. Leaving full screen adds the
     * force flag, which overrides the full-screen flag without clearing it, so entering full
     * screen must clear it.
     */
    private void setFullScreen(boolean fullScreen)
    {
        if (fullScreen)
        {
            getWindow().addFlags(1024);
            getWindow().clearFlags(2048);
            return;
        } else
        {
            getWindow().addFlags(2048);
            return;
        }
    }

    /**
     * Draws the current page and updates the chapter and page counters. getPageLines runs first
     * because it also recomputes pageOffset for this page.
     */
    final void refreshPage()
    {
        List list = getPageLines();
        // Font buttons are enabled only while a 2-point step in their direction stays within 10 to
        // 30.
        if (AppConfig.fontSize > 10)
            fontDecreaseButton.setEnabled(true);
        else
            fontDecreaseButton.setEnabled(false);
        if (AppConfig.fontSize < 30)
            fontIncreaseButton.setEnabled(true);
        else
            fontIncreaseButton.setEnabled(false);
        readView.clearLines();
        readView.setLines(list);
        if (currentChapter != null)
            titleView.setText(currentChapter.chapter_name);
        progressView.setText((new StringBuilder(String.valueOf(1 + sequence))).append("/").append(chapterCount).append("章").toString());
        pageLabelView.setText((new StringBuilder("本章第")).append(currentPage).append("/").append(pageCount).append("页").toString());
    }

    private void setPaperImage(int i)
    {
        readView.setPaperResource(i);
    }

    /**
     * Shows the current chapter from its new source from the first page, closes the source list
     * and restarts preloading.
     */
    void onSourceChanged()
    {
        chapterLoading = false;
        siteView.setText(currentChapter.site);
        currentPage = 1;
        pageOffset = 0;
        errorShown = false;
        loadPageContent();
        refreshPage();
        readView.refresh();
        chapterListView.setVisibility(View.GONE);
        chapterListOpen = false;
        preloadChapters();
    }

    private void setBatteryImage(int i)
    {
        batteryView.setImageResource(i);
    }

    private List getPageLines()
    {
        List list;
        if (pageLines == null)
        {
            list = null;
        } else
        {
            ArrayList arraylist = new ArrayList();
            int i;
            if (currentPage * linesPerPage < pageLines.size())
                i = currentPage * linesPerPage;
            else
                i = pageLines.size();
            list = pageLines.subList((currentPage - 1) * linesPerPage, i);
            // pageOffset becomes the total length of all lines before this page. Each line's
            // length equals the characters it uses up and padding lines add nothing, so this is
            // the page's start in the prefixed text.
            pageOffset = 0;
            for (int j = 0; j < (currentPage - 1) * linesPerPage; j++)
                pageOffset = pageOffset + ((String)pageLines.get(j)).length();

        }
        return list;
    }

    /**
     * Restarts preloading for up to five chapters after the current one; for example, with 100
     * chapters and sequence 97 only 2 remain, and at the last chapter nothing runs.
     */
    final void preloadChapters()
    {
        if (preloadTask != null && preloadTask.getStatus() == AsyncTask.Status.RUNNING)
            preloadTask.cancel(true);
        int i = -1 - sequence + chapterCount;
        if (i > 0)
        {
            int j;
            if (i >= 5)
                j = 5;
            else
                j = i;
            preloadTask = new PreloadChaptersTask(this);
            preloadTask.executeParallel(new Integer[] {
                Integer.valueOf(j)
            });
        }
    }

    /**
     * Each background load gets a new loading page styled for the current theme.
     */
    private LoadingPage createLoadingPage()
    {
        LoadingPage loadingpage = new LoadingPage(this);
        loadingpage.applyTheme();
        return loadingpage;
    }

    /**
     * Restores manual brightness when leaving eye-shield. The saved bar progress p gives
     * brightness p + 20, for example 100 gives 120. Without it the inherited savedBrightness is
     * used if it is at least 20, and otherwise brightness 20.
     */
    private void restoreManualBrightness()
    {
        if (autoBrightness)
            brightnessAutoButton.setBackgroundResource(R.drawable.brightness_auto_on);
        else
            brightnessAutoButton.setBackgroundResource(R.drawable.brightness_auto_off);
        int j = prefs.getInt("screen_bright", -1);
        if (j >= 0)
        {
            brightnessBar.setProgress(j);
            setScreenBrightness(this, j + 20);
        } else
        if (savedBrightness >= 20)
        {
            brightnessBar.setProgress(savedBrightness - 20);
            setScreenBrightness(this, savedBrightness);
        } else
        {
            brightnessBar.setProgress(5);
            setScreenBrightness(this, 20);
        }
    }

    /**
     * Eye-shield brightness: the window is set to 10, below the 20 that the bar's zero maps to,
     * and nothing is written to prefs.
     */
    private void setLowBrightness()
    {
        brightnessAutoButton.setBackgroundResource(R.drawable.brightness_auto_off);
        setScreenBrightness(this, 10);
        brightnessBar.setProgress(10);
    }

    /**
     * Closes the settings panel, the options row and the source list and clears their open flags;
     * each view is null-checked.
     */
    void hideMenus()
    {
        if (settingsPanel != null)
            settingsPanel.setVisibility(View.GONE);
        if (optionsLayout != null)
            optionsLayout.setVisibility(View.GONE);
        if (chapterListView != null)
            chapterListView.setVisibility(View.GONE);
        settingsOpen = false;
        chapterListOpen = false;
    }

    /**
     * Goes back one page, or to the previous chapter from page 1. The previous-chapter button sets
     * currentPage to 1 first so it always takes the chapter branch.
     */
    final void prevPage()
    {
        if (menuShowing)
        {
            toggleMenu(false);
        } else
        if (currentPage > 1)
        {
            currentPage = -1 + currentPage;
            showPrevPage();
        } else
        {
            // Offline, the previous chapter can only come from its local file. A chapter still in
            // status 0 or 1 stops the page turn with a toast. At the first chapter the
            // first-chapter toast below is shown instead.
            if (NetworkState.networkType == -1 && sequence > 0)
            {
                if (BookHelper.chapterFileExists(-1 + sequence, gid))
                    previousChapter = loadChapter(-1 + sequence);
                if (BookHelper.getChapterState(previousChapter) == 0 || BookHelper.getChapterState(previousChapter) == 1)
                {
                    showToastResId(R.string.network_unavailable);
                    return;
                }
            }
            // Before the first chapter the first-chapter toast is shown and nothing moves.
            if (sequence > 0)
            {
                if (previousChapter == null)
                {
                    if (BookHelper.chapterFileExists(-1 + sequence, gid))
                    {
                        previousChapter = loadChapter(-1 + sequence);
                        goPrevChapter();
                    } else
                    {
                        // A previous chapter with no file is loaded in the background with code 1,
                        // and pageLoaded is cleared so it appears without animation.
                        loadChapterAsync(1, -1 + sequence);
                        pageLoaded = false;
                    }
                } else
                {
                    goPrevChapter();
                }
            } else
            {
                showToastResId(R.string.read_first_chapter);
            }
        }
    }

    /**
     * Makes nextChapter current and counts it as a chapter read for ads. pageOffset is cleared
     * before loadPageContent so pagination starts at the top, and preloading then moves forward
     * one chapter.
     */
    final void goNextChapter()
    {
        AppConfig.readCount = 1 + AppConfig.readCount;
        updateBannerAds();
        previousChapter = currentChapter;
        currentChapter = nextChapter;
        nextChapter = null;
        sequence = 1 + sequence;
        pageOffset = 0;
        errorShown = false;
        loadPageContent();
        // Set after pagination, because paginate sets currentPage from the offset.
        currentPage = 1;
        showNextPage();
        preloadChapters();
    }

    /**
     * Makes previousChapter current and opens it at its last page, or at page 1 after the
     * previous-chapter button. For example, a 6-page chapter opens on page 6. nextChapter keeps
     * the chapter being left, so turning forward again needs no load.
     */
    final void goPrevChapter()
    {
        AppConfig.readCount = 1 + AppConfig.readCount;
        updateBannerAds();
        nextChapter = currentChapter;
        currentChapter = previousChapter;
        previousChapter = null;
        sequence = -1 + sequence;
        pageOffset = 0;
        errorShown = false;
        loadPageContent();
        if (resetPageOnPrev)
            currentPage = 1;
        else
            currentPage = pageCount;
        resetPageOnPrev = false;
        showPrevPage();
    }

    /**
     * Shows the page after a backward move; a chapter just loaded in the background is redrawn in
     * place instead of animated.
     */
    private void showPrevPage()
    {
        refreshPage();
        if (pageLoaded)
        {
            readView.turnPrevPage();
            return;
        } else
        {
            readView.refresh();
            pageLoaded = true;
            return;
        }
    }

    /**
     * Same as showPrevPage for a forward move.
     */
    final void showNextPage()
    {
        refreshPage();
        if (pageLoaded)
        {
            readView.turnNextPage();
            return;
        } else
        {
            readView.refresh();
            pageLoaded = true;
            return;
        }
    }

    /**
     * Reapplies themed colours and drawables to the settings and source-list views. It runs from
     * onResume when updateLastTag reports a change and after applyReadMode switches the theme.
     */
    @Override
    protected final void onLayoutReady()
    {
        resources = getResources();
        chapterTitleView.setTextColor(resources.getColor(ThemeResolver.getResourceId(this, 2, "_news_title_color")));
        headerView.setBackgroundColor(resources.getColor(ThemeResolver.getResourceId(this, 2, "_search_bg_color")));
        fontSizeView.setTextColor(resources.getColor(ThemeResolver.getResourceId(this, 2, "_novel_title_text")));
        chapterListView.setBackgroundColor(resources.getColor(ThemeResolver.getResourceId(this, 2, "_whole_backgroud")));
        titleLabelView.setTextColor(resources.getColor(ThemeResolver.getResourceId(this, 2, "_novel_title_text")));
        siteLabelView.setTextColor(resources.getColor(ThemeResolver.getResourceId(this, 2, "_novel_title_text")));
        headerTextView.setTextColor(resources.getColor(ThemeResolver.getResourceId(this, 2, "_novel_title_text")));
        fontIncreaseButton.setBackgroundDrawable(resources.getDrawable(ThemeResolver.getResourceId(this, 1, "_btn_increase_sel")));
        fontDecreaseButton.setBackgroundDrawable(resources.getDrawable(ThemeResolver.getResourceId(this, 1, "_btn_decrease_sel")));
        chapterListView.setDivider(getResources().getDrawable(ThemeResolver.getResourceId(this, 1, "_line")));
        Drawable drawable = getResources().getDrawable(ThemeResolver.getResourceId(this, 1, "_sliderbar"));
        drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent)
    {
        // volume keys turn pages when enabled
        if (prefs.getBoolean("sound_turnover", true) && !pageTurnDisabled.booleanValue())
        {
            // Both the press and the release of a volume key are consumed so the volume does not
            // change; only the press turns a page.
            if (keyevent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
            {
                if (keyevent.getAction() == KeyEvent.ACTION_DOWN)
                    prevPage();
                return true;
            }
            if (keyevent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
            {
                if (keyevent.getAction() == KeyEvent.ACTION_DOWN)
                    nextPage(false);
                return true;
            }
        }
        return super.dispatchKeyEvent(keyevent);
    }

    /**
     * Handles the catalog's result, which carries the chosen chapter and offset. Request code 0 is
     * ignored whatever its result; a missing result intent leaves the position unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (requestCode == 0)
        {
            switch (resultCode)
            {
            default:
                return;
            }
        }
        if (intent == null)
            return;
        // Request code 1 is the catalog started from onClick, so the menu opened to reach it is
        // closed.
        if (requestCode == 1)
            toggleMenu(false);
        Bundle bundle = intent.getExtras();
        sequence = bundle.getInt("sequence");
        pageOffset = bundle.getInt("offset", 0);
        errorShown = false;
        currentPage = 1;
        // Neighbour chapters no longer match the new position, so they are dropped and fetched
        // again as needed.
        nextChapter = null;
        previousChapter = null;
        try
        {
            chapterList = BookRepository.getChapterList(this, gid, nid);
            chapterCount = chapterList.size();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        // Shows the chosen chapter through the same background reload path that onCreate uses.
        reloadCurrentChapter();
    }

    /**
     * Applies the chosen read mode and saves its content_mode code for onChaptersReady. Leaving
     * eye-shield is detected while readMode still holds 4, so manual brightness is restored before
     * readMode changes.
     */
    @Override
    public void onCheckedChanged(RadioGroup radiogroup, int checkedId)
    {
        switch (radiogroup.getId())
        {
        case R.id.read_mode_group:
            SharedPreferences.Editor editor = prefs.edit();
            switch (checkedId)
            {
            case R.id.read_mode_default:
                updateThemeIcon(true);
                if (AppConfig.readMode == 4)
                    restoreManualBrightness();
                AppConfig.readMode = 2;
                applyReadMode(2);
                editor.putInt("content_mode", 23);
                editor.commit();
                break;

            case R.id.read_mode_day:
                updateThemeIcon(true);
                if (AppConfig.readMode == 4)
                    restoreManualBrightness();
                AppConfig.readMode = 0;
                applyReadMode(0);
                editor.putInt("content_mode", 21);
                editor.commit();
                break;

            case R.id.read_mode_coffee:
                updateThemeIcon(true);
                if (AppConfig.readMode == 4)
                    restoreManualBrightness();
                AppConfig.readMode = 3;
                applyReadMode(3);
                editor.putInt("content_mode", 24);
                editor.commit();
                break;

            case R.id.read_mode_eyeshield:
                // Eye-shield skips the brightness restore; applyReadMode lowers the brightness for
                // it.
                updateThemeIcon(true);
                AppConfig.readMode = 4;
                applyReadMode(4);
                editor.putInt("content_mode", 25);
                editor.commit();
                break;

            case R.id.read_mode_night:
                updateThemeIcon(false);
                if (AppConfig.readMode == 4)
                    restoreManualBrightness();
                AppConfig.readMode = 1;
                applyReadMode(1);
                editor.putInt("content_mode", 20);
                editor.commit();
                break;

            default:
                break;
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        default:
            return;

        // Downloading needs the book on the shelf, so it is added first; if adding fails nothing
        // else happens.
        case R.id.read_download:
            if (!subscribed)
            {
                if (!bookshelf.addBook(book))
                    return;
                addShelfBar.setVisibility(View.GONE);
                readBar.setVisibility(View.VISIBLE);
                subscribed = true;
            }
            if (NetworkState.networkType == -1)
            {
                showToast("网络不给力，请稍后再试");
                return;
            }
            DownloadTask downloadtask = BookHelper.getDownloadTask(this, gid);
            // An existing task with a known download position is only reported on or resumed;
            // otherwise the user picks between the two download options in a dialog.
            if (downloadtask != null && BookHelper.getDownIndex(this, gid) >= 0)
            {
                if (downloadtask.state == AdpDownloadManager.DownloadState.DOWNLOADING)
                {
                    showToast("请耐心等待，已存在下载队列");
                    return;
                }
                if (downloadtask.state == AdpDownloadManager.DownloadState.WAITTING || downloadtask.state == AdpDownloadManager.DownloadState.NOSTART || downloadtask.state == AdpDownloadManager.DownloadState.PAUSEED || downloadtask.state == AdpDownloadManager.DownloadState.REFRESH)
                {
                    BookHelper.resumeDownload(this, book);
                    showToast("已添加到下载管理页面");
                    return;
                }
                if (downloadtask.state == AdpDownloadManager.DownloadState.FINISH)
                {
                    showToast("离线缓存已完成");
                }
                return;
            } else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(new String[] {
                    "全本下载", "从当前章节下载"
                }, new DownloadChoiceListener(this));
                builder.show();
                return;
            }

        // Font size moves in steps of 2 from 10 to 30; for example, 28 becomes 30 and disables the
        // increase button. Repaginating keeps pageOffset, so the same text stays at the top of the
        // page.
        case R.id.read_font_increase:
            if (AppConfig.fontSize < 30)
            {
                if (AppConfig.fontSize == 10)
                    fontDecreaseButton.setEnabled(true);
                AppConfig.fontSize = 2 + AppConfig.fontSize;
                if (AppConfig.fontSize >= 30)
                    fontIncreaseButton.setEnabled(false);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("novel_font_size", AppConfig.fontSize);
                editor.commit();
                fontSizeView.setText((new StringBuilder(String.valueOf(AppConfig.fontSize))).append("号").toString());
                loadPageContent();
                refreshPage();
                readView.refresh();
                HashMap hashmap = new HashMap();
                hashmap.put("small-big", "big");
                return;
            }
            break;

        // Mirrors the increase case; for example, 12 becomes 10 and disables the decrease button.
        case R.id.read_font_decrease:
            if (AppConfig.fontSize > 10)
            {
                if (AppConfig.fontSize == 30)
                    fontIncreaseButton.setEnabled(true);
                AppConfig.fontSize = -2 + AppConfig.fontSize;
                if (AppConfig.fontSize <= 10)
                    fontDecreaseButton.setEnabled(false);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("novel_font_size", AppConfig.fontSize);
                editor.commit();
                fontSizeView.setText((new StringBuilder(String.valueOf(AppConfig.fontSize))).append("号").toString());
                loadPageContent();
                refreshPage();
                readView.refresh();
                HashMap hashmap = new HashMap();
                hashmap.put("small-big", "small");
                return;
            }
            break;

        case R.id.read_prev_chapter:
            menuShowing = false;
            toggleMenu(false);
            // Page 1 plus resetPageOnPrev makes prevPage change chapter and open the previous one
            // at its first page.
            currentPage = 1;
            resetPageOnPrev = true;
            prevPage();
            return;

        case R.id.read_next_chapter:
            menuShowing = false;
            toggleMenu(false);
            // Passing true skips the remaining pages of this chapter.
            nextPage(true);
            return;

        case R.id.read_add_shelf:
            addShelfBar.setVisibility(View.GONE);
            readBar.setVisibility(View.VISIBLE);
            if (bookshelf.addBook(book))
            {
                showToast("成功添加到书架！");
                subscribed = true;
            }
            return;

        // Swaps between night and the last non-night mode. The mode saved as previous is read
        // before the current mode overwrites it. For example, reading coffee (3) under the light
        // theme goes to night; the next tap finds 3 saved and returns to coffee.
        case R.id.read_day_night:
            toggleMenu(false);
            int i = prefs.getInt("previous_read_mode", 0);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt("previous_read_mode", AppConfig.readMode);
            prefsEditor.commit();
            if ("night".equals(ThemeResolver.mode) && AppConfig.readMode != 4)
            {
                updateThemeIcon(true);
                switch (i)
                {
                default:
                    modeGroup.check(R.id.read_mode_day);
                    return;

                case 2: // '\002'
                    modeGroup.check(R.id.read_mode_default);
                    return;

                case 3: // '\003'
                    modeGroup.check(R.id.read_mode_coffee);
                    return;

                case 0: // '\0'
                    modeGroup.check(R.id.read_mode_day);
                    return;

                case 4: // '\004'
                    modeGroup.check(R.id.read_mode_eyeshield);
                    return;
                }
            }
            // From any mode other than night under the night theme, including eye-shield, this
            // goes to night, unless eye-shield was the previous mode, which it brings back.
            updateThemeIcon(false);
            switch (i)
            {
            default:
                modeGroup.check(R.id.read_mode_night);
                return;

            case 4: // '\004'
                modeGroup.check(R.id.read_mode_eyeshield);
                return;

            case 1: // '\001'
                modeGroup.check(R.id.read_mode_night);
                return;
            }

        // Toggles automatic brightness and saves the choice. Turning it off reapplies the saved
        // bar progress plus 20. The default progress 10 keeps the first branch for a fresh
        // install.
        case R.id.read_brightness_auto:
            if (autoBrightness)
            {
                autoBrightness = false;
                brightnessAutoButton.setBackgroundResource(R.drawable.brightness_auto_off);
                initBrightness();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("auto_brightness", false);
                editor.commit();
                int j = prefs.getInt("screen_bright", 10);
                if (j >= 0)
                {
                    brightnessBar.setProgress(j);
                    setScreenBrightness(this, j + 20);
                } else
                if (savedBrightness >= 20)
                {
                    brightnessBar.setProgress(savedBrightness - 20);
                    setScreenBrightness(this, savedBrightness);
                } else
                {
                    brightnessBar.setProgress(5);
                    setScreenBrightness(this, 20);
                }
            } else
            {
                autoBrightness = true;
                brightnessAutoButton.setBackgroundResource(R.drawable.brightness_auto_on);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("auto_brightness", true);
                editor.commit();
                resetBrightnessAuto();
                int k = prefs.getInt("screen_bright", 10);
                if (k > 0)
                    brightnessBar.setProgress(k);
            }
            return;

        case R.id.read_bookmark:
            // A bookmark already at this chapter and page offset is removed; otherwise one is
            // added.
            if (bookshelf.hasBookmark(gid, sequence, pageOffset))
            {
                bookmarkButton.setBackgroundResource(R.drawable.bookmark_off);
                bookshelf.deleteBookmark(gid, sequence, pageOffset);
                showToast("书签已删除");
                return;
            }
            // A bookmark puts the book on the shelf if it is not there; if adding fails the
            // bookmark is not saved.
            if (bookshelf.isSubscribed(book.gid) || bookshelf.addBook(book))
            {
                subscribed = true;
                bookmarkButton.setBackgroundResource(R.drawable.bookmark_on);
                Bookmark bookmark = new Bookmark();
                bookmark.gid = book.gid;
                bookmark.nid = nid;
                // Clamps a sequence past the end to chapterCount; for example, with 100 chapters a
                // sequence of 120 is stored as 100.
                bookmark.sequence = 1 + sequence > chapterCount ? chapterCount : sequence;
                bookmark.offset = pageOffset;
                bookmark.sort = currentChapter.sort;
                bookmark.last_time = System.currentTimeMillis();
                bookmark.book_url = currentChapter.curl;
                bookmark.chapter_name = currentChapter.chapter_name;
                // The bookmark's preview is the current page's text, cleaned and cut to 50
                // characters.
                List list = getPageLines();
                StringBuilder stringbuilder = new StringBuilder();
                for (int l = 0; l < list.size(); l++)
                    stringbuilder.append((String)list.get(l));

                String title = AppUtils.cleanTitle(stringbuilder.toString().trim().trim());
                if (title.length() > 50)
                    title = title.substring(0, 50);
                bookmark.chapter_content = title;
                bookshelf.addBookmark(bookmark);
                showToast("书签添加成功");
                addShelfBar.setVisibility(View.GONE);
                return;
            } else
            {
                showToast("书架已满");
                return;
            }

        case R.id.read_catalog:
            if (menuShowing)
                toggleMenu(false);
            // Preloading stops while the catalog is open; a new chapter chosen there restarts it
            // through onActivityResult.
            if (preloadTask != null && preloadTask.getStatus() == AsyncTask.Status.RUNNING)
                preloadTask.cancel(true);
            Intent intent = new Intent(this, ActCatalogList.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("cover", book);
            bundle.putInt("sequence", sequence);
            bundle.putBoolean("fromCover", false);
            bundle.putInt("nid", nid);
            intent.putExtras(bundle);
            // Request code 1 tells onActivityResult to close the menu.
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.catalog_enter, 0);
            return;

        case R.id.read_back:
            finish();
            return;

        // Toggles the settings panel; the toolbar is hidden while the panel is open.
        case R.id.read_settings:
            if (settingsOpen)
            {
                settingsPanel.setVisibility(View.GONE);
                settingsOpen = false;
                toolbarLayout.setVisibility(View.VISIBLE);
                return;
            } else
            {
                toolbarLayout.setVisibility(View.INVISIBLE);
                hideMenus();
                settingsPanel.setVisibility(View.VISIBLE);
                settingsOpen = true;
                return;
            }

        // Closes the source list if it is open; otherwise it hides the menu and searches in the
        // background for this chapter on other sources.
        case R.id.read_switch_source:
            if (chapterListOpen)
            {
                chapterListView.setVisibility(View.GONE);
                chapterListOpen = false;
                return;
            } else
            {
                toggleMenu(false);
                createLoadingPage().runCallable(new SearchRelatedChapterTask(this));
                return;
            }
        }
    }

    /**
     * Restores the reading position from saved state or the launch extras, binds the views and
     * listeners, sets brightness, and starts the first chapter load, which ends in
     * onChaptersReady.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        Logger.debug("onCreate", "onCreate");
        getWindow().addFlags(1024);
        getWindow().setFlags(256, 65536);
        setContentView(R.layout.activity_novel);
        inflater = LayoutInflater.from(this);
        Bundle extras = getIntent().getExtras();
        // Only saved state carries currentChapter; a fresh launch starts with none until the first
        // load.
        if (bundle != null)
        {
            sequence = bundle.getInt("sequence", 0);
            nid = bundle.getInt("nid", 0);
            pageOffset = bundle.getInt("offset", 0);
            book = (Book)bundle.getSerializable("book");
            currentChapter = (Chapter)bundle.getSerializable("currentChapter");
        } else
        {
            sequence = extras.getInt("sequence", 0);
            nid = extras.getInt("nid", 0);
            pageOffset = extras.getInt("offset", 0);
            book = (Book)extras.getSerializable("book");
        }
        bookshelf = BookStore.getInstance(this);
        gid = book.gid;
        subscribed = bookshelf.isSubscribed(gid);
        // A shelf book is replaced by the stored copy, so its chapter count and fields come from
        // the shelf.
        if (subscribed)
            book = bookshelf.getBook(gid);
        Logger.debug("isSubed", (new StringBuilder()).append(subscribed).toString());
        chapterLoader = new ChapterDao(this, gid);
        // sequence is clamped to 0 and, for a shelf book, to its last chapter; for example, with
        // 30 chapters 35 becomes 29.
        if (sequence < 0)
            sequence = 0;
        else
        if (subscribed && sequence + 1 > book.chapter_count)
            sequence = -1 + book.chapter_count;
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        density = displaymetrics.density;
        scaledDensity = displaymetrics.scaledDensity;
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        appPrefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        autoBrightness = prefs.getBoolean("auto_brightness", true);
        readView = (ReadView)findViewById(R.id.read_view);
        topPanel = (RelativeLayout)findViewById(R.id.read_top_panel);
        bottomPanel = (LinearLayout)findViewById(R.id.read_bottom_panel);
        topIcon = (ImageView)findViewById(R.id.read_top_icon);
        bottomIcon = (ImageView)findViewById(R.id.read_bottom_icon);
        chapterListView = (ListView)findViewById(R.id.read_source_list);
        titleLabelView = (TextView)findViewById(R.id.read_font_label);
        siteLabelView = (TextView)findViewById(R.id.read_mode_label);
        headerTextView = (TextView)findViewById(R.id.read_brightness_label);
        fontSizeView = (TextView)findViewById(R.id.read_font_size);
        readBar = (RelativeLayout)findViewById(R.id.read_bar);
        pageLabelView = (TextView)findViewById(R.id.read_page_label);
        progressView = (TextView)findViewById(R.id.read_progress);
        footerView = (TextView)findViewById(R.id.read_clock);
        batteryView = (BatteryView)findViewById(R.id.read_battery);
        titleView = (TextView)findViewById(R.id.read_title);
        headerView = LayoutInflater.from(this).inflate(R.layout.novel_source_header, null);
        chapterTitleView = (TextView)headerView.findViewById(R.id.source_header_title);
        siteView = (TextView)headerView.findViewById(R.id.source_header_site);
        updateTimeView = (TextView)headerView.findViewById(R.id.source_header_time);
        remainCountView = (TextView)headerView.findViewById(R.id.source_header_remain);
        chapterListView.addHeaderView(headerView);
        bottomShowAnim = AnimationUtils.loadAnimation(this, R.anim.novel_bottom_in);
        bottomHideAnim = AnimationUtils.loadAnimation(this, R.anim.novel_bottom_out);
        topShowAnim = AnimationUtils.loadAnimation(this, R.anim.novel_top_in);
        topHideAnim = AnimationUtils.loadAnimation(this, R.anim.novel_top_out);
        catalogButton = (ImageView)findViewById(R.id.read_catalog);
        listToggleLayout = (LinearLayout)findViewById(R.id.read_switch_source);
        downloadLayout = (LinearLayout)findViewById(R.id.read_download);
        settingsLayout = (LinearLayout)findViewById(R.id.read_settings);
        readModeLayout = (LinearLayout)findViewById(R.id.read_day_night);
        modeGroup = (RadioGroup)findViewById(R.id.read_mode_group);
        fontDecreaseButton = (Button)findViewById(R.id.read_font_decrease);
        fontIncreaseButton = (Button)findViewById(R.id.read_font_increase);
        addShelfBar = (RelativeLayout)findViewById(R.id.read_add_shelf);
        bookmarkButton = (TextView)findViewById(R.id.read_bookmark);
        brightnessAutoButton = (Button)findViewById(R.id.read_brightness_auto);
        backButton = (ImageView)findViewById(R.id.read_back);
        seekPreviewTitle = (TextView)findViewById(R.id.read_seek_preview_title);
        seekPreviewLayout = (LinearLayout)findViewById(R.id.read_seek_preview);
        seekPreviewPage = (TextView)findViewById(R.id.read_seek_preview_page);
        toolbarLayout = (RelativeLayout)findViewById(R.id.read_toolbar);
        nextChapterButton = (TextView)findViewById(R.id.read_next_chapter);
        prevChapterButton = (TextView)findViewById(R.id.read_prev_chapter);
        themeIcon = (ImageView)findViewById(R.id.read_theme_icon);
        themeLabel = (TextView)findViewById(R.id.read_theme_label);
        brightnessBar = (SeekBar)findViewById(R.id.read_brightness_bar);
        chapterSeekBar = (SeekBar)findViewById(R.id.read_chapter_seek);
        // Bar progress p maps to brightness p + 20, so 0 to 235 covers 20 to 255; for example,
        // progress 100 gives 120.
        brightnessBar.setMax(235);
        setAddShelfVisible(true);
        bottomPanel.setVisibility(View.GONE);
        topPanel.setVisibility(View.GONE);
        topIcon.setVisibility(View.GONE);
        bottomIcon.setVisibility(View.GONE);
        catalogButton.setVisibility(View.GONE);
        if (autoBrightness)
            brightnessAutoButton.setBackgroundResource(R.drawable.brightness_auto_on);
        else
            brightnessAutoButton.setBackgroundResource(R.drawable.brightness_auto_off);
        int i = prefs.getInt("screen_bright", -1);
        if (i >= 0)
        {
            brightnessBar.setProgress(i);
            setScreenBrightness(this, i + 20);
        } else
        if (savedBrightness >= 20)
        {
            brightnessBar.setProgress(savedBrightness - 20);
            setScreenBrightness(this, savedBrightness);
        } else
        {
            brightnessBar.setProgress(5);
            setScreenBrightness(this, 20);
        }
        settingsPanel = (LinearLayout)findViewById(R.id.read_settings_panel);
        catalogButton.setOnClickListener(this);
        listToggleLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        addShelfBar.setOnClickListener(this);
        modeGroup.setOnCheckedChangeListener(this);
        bookmarkButton.setOnClickListener(this);
        readModeLayout.setOnClickListener(this);
        brightnessAutoButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        prevChapterButton.setOnClickListener(this);
        nextChapterButton.setOnClickListener(this);
        brightnessBar.setOnSeekBarChangeListener(this);
        chapterSeekBar.setOnSeekBarChangeListener(this);
        fontIncreaseButton.setOnClickListener(this);
        fontDecreaseButton.setOnClickListener(this);
        chapterListView.setOnItemClickListener(this);
        gestureDetector = new GestureDetector(this, new ReaderGestureListener(this));
        // The first chapter loads in the background; the message handler goes on to
        // onChaptersReady.
        reloadCurrentChapter();
        if (ProApplication.getDownloadService() == null)
            BookHelper.bindDownloadService(this);
        if (adManager == null)
            adManager = new AdManager(this);
    }

    /**
     * Stops preloading, unregisters the battery receiver, releases the read view and empties the
     * page and chapter lists; destroyed is set before the superclass call.
     */
    @Override
    protected void onDestroy()
    {
        if (preloadTask != null && preloadTask.getStatus() == AsyncTask.Status.RUNNING)
            preloadTask.cancel(true);
        unregisterReceiver(batteryReceiver);
        destroyed = true;
        if (readView != null)
            readView.release();
        if (searchChapters != null)
            searchChapters.clear();
        searchChapters = null;
        if (pageLines != null)
        {
            pageLines.clear();
            pageLines = null;
        }
        if (chapterList != null)
        {
            chapterList.clear();
            chapterList = null;
        }
        if (adManager != null)
            adManager.destroy();
        super.onDestroy();
    }

    /**
     * Position 0 is the header view, so only positions 1 to searchChapters.size() open the dialog.
     * Both of its options carry the clicked position.
     */
    @Override
    public void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        if (position > 0 && position <= searchChapters.size())
        {
            ChapterSkipListener chapterskiplistener = new ChapterSkipListener(this, position);
            ChapterSkipAltListener chapterskipaltlistener = new ChapterSkipAltListener(this, position);
            chapterDialog = new Dialog(this, R.style.NovelSourceDialog);
            View dialogView = inflater.inflate(R.layout.novel_source_dialog, null);
            TextView wholeSourceText = (TextView)dialogView.findViewById(R.id.source_dialog_whole);
            TextView chapterOnlyText = (TextView)dialogView.findViewById(R.id.source_dialog_chapter);
            wholeSourceText.setText("全本切源");
            wholeSourceText.setOnClickListener(chapterskiplistener);
            chapterOnlyText.setText("只切当前章");
            chapterOnlyText.setOnClickListener(chapterskipaltlistener);
            chapterDialog.setContentView(dialogView);
            chapterDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent)
    {
        // The menu key toggles the control panels and hides the add-to-shelf bar while they show.
        if (keyCode == KeyEvent.KEYCODE_MENU)
            if (menuShowing)
            {
                addShelfBar.setVisibility(View.VISIBLE);
                toggleMenu(false);
            } else
            {
                addShelfBar.setVisibility(View.GONE);
                toggleMenu(true);
            }
        // Back closes the source list first, then the menu, and only then finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (chapterListOpen && chapterListView != null)
            {
                chapterListView.setVisibility(View.GONE);
                chapterListOpen = false;
                return true;
            }
            if (menuShowing)
            {
                addShelfBar.setVisibility(View.VISIBLE);
                toggleMenu(false);
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, keyevent);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Progress is stored only for a shelf book whose chapter list has loaded; the
        // chapters-read count for ads is saved with it.
        if (subscribed && chapterList != null)
        {
            Book progress = new Book();
            progress.gid = gid;
            progress.sequence = sequence;
            progress.offset = pageOffset;
            progress.sequence_time = System.currentTimeMillis();
            bookshelf.updateReadProgress(progress);
            ProApplication.settings.putInt("readedCount", AppConfig.readCount);
            Logger.debug("readedCount", (new StringBuilder("save readedCount value :")).append(AppConfig.readCount).toString());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        if (fromUser && seekbar.getId() == R.id.read_chapter_seek)
        {
            // Maps bar progress to a chapter index; for example, with 201 chapters progress 50
            // gives index 100, previewed as 101/201.
            int j = ((-1 + chapterCount) * progress) / 100;
            if (chapterList != null && !chapterList.isEmpty() && j < chapterList.size())
            {
                seekTarget = j;
                seekPreviewLayout.setVisibility(View.VISIBLE);
                seekPreviewTitle.setText(((Chapter)chapterList.get(j)).chapter_name);
                seekPreviewPage.setText((new StringBuilder(String.valueOf(1 + j))).append("/").append(chapterCount).toString());
            }
        } else
        if (fromUser && seekbar.getId() == R.id.read_brightness_bar)
        {
            // Dragging the brightness bar turns automatic brightness off first, then applies the
            // dragged value plus 20.
            if (autoBrightness)
            {
                autoBrightness = false;
                brightnessAutoButton.setBackgroundResource(R.drawable.brightness_auto_off);
                initBrightness();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("auto_brightness", false);
                editor.commit();
                int k = prefs.getInt("screen_bright", -1);
                if (k >= 0)
                {
                    brightnessBar.setProgress(k);
                    setScreenBrightness(this, k + 20);
                } else
                if (savedBrightness >= 20)
                {
                    brightnessBar.setProgress(savedBrightness - 20);
                    setScreenBrightness(this, savedBrightness);
                } else
                {
                    brightnessBar.setProgress(0);
                    setScreenBrightness(this, 20);
                }
            }
            setScreenBrightness(this, 20 + seekbar.getProgress());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Themed colours are refreshed when updateLastTag reports a change.
        if (updateLastTag())
            onLayoutReady();
        // Eye-shield brightness is not saved in prefs, so it is reapplied on each resume.
        if (prefs.getInt("content_mode", 0) == 25)
            setLowBrightness();
        if (subscribed)
            book = bookshelf.getBook(gid);
        // The count from the book record replaces the list size set when chapters loaded.
        chapterCount = book.chapter_count;
        progressView.setText((new StringBuilder(String.valueOf(1 + sequence))).append("/").append(chapterCount).append("章").toString());
        registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    }

    /**
     * Saves the keys onCreate reads back, including currentChapter, which a fresh launch lacks.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle)
    {
        bundle.putInt("sequence", sequence);
        bundle.putInt("nid", nid);
        bundle.putInt("offset", pageOffset);
        bundle.putSerializable("book", book);
        bundle.putSerializable("currentChapter", currentChapter);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    protected void onStop()
    {
        if (readView != null)
            readView.release();
        super.onStop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
        if (seekbar.getId() == R.id.read_chapter_seek)
        {
            if (menuShowing)
                toggleMenu(false);
            // A seek to the chapter already open does nothing; any other target loads in the
            // background with code 6.
            if (seekTarget != sequence)
                loadChapterAsync(6, seekTarget);
        } else
        if (seekbar.getId() == R.id.read_brightness_bar)
        {
            if (prefs == null)
                prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                // The raw bar progress is saved, not the brightness; readers add 20 when they
                // apply it.
                editor.putInt("screen_bright", seekbar.getProgress());
                editor.commit();
            }
        }
    }

    /**
     * Touches are handed to the gesture detector built in onCreate; before it exists the event is
     * not handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        if (gestureDetector == null)
            return false;
        else
            return gestureDetector.onTouchEvent(motionevent);
    }

}
