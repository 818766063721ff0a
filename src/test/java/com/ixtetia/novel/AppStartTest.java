/*
 * Runs the app's launch path under Robolectric against a local book server. Before each test the
 * server starts, ApiUrlBuilder is pointed at it and both services are bound. launch() starts the
 * launcher activity, lets the splash run and builds the screen the splash asked for. reached()
 * prints each activity's name and draws it to a PNG, which relies on the class's native graphics
 * mode. The tests check which screen an empty shelf and a filled shelf lead to, and that two
 * splash runs send the shortcut broadcast only once.
 */
package com.ixtetia.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;


import com.ixtetia.novel.activity.ActFindBooks;
import com.ixtetia.novel.activity.ActLoading;
import com.ixtetia.novel.activity.ActMain;
import com.ixtetia.novel.api.ApiUrlBuilder;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.service.CheckNovelUpdateService;
import com.ixtetia.novel.service.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import bookserver.BookServer;

/**
 * The start: ProApplication, the splash, and the screen it opens. Run alone
 * (mvn test -Dtest=AppStartTest) it is the README's start command: it prints each activity
 * reached and writes a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = BookServer.start(0);
        // The port is read from the started server, so the URL follows whatever port it was bound
        // to.
        ApiUrlBuilder.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // The shelf binds the two services, as Android would hand them over.
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> service : Arrays.asList(DownloadService.class, CheckNovelUpdateService.class)) {
            Intent intent = new Intent(app, service);
            // Any bindService for this intent's component gets the binder from a Robolectric-built
            // service, since no service is started for real.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    Robolectric.setupService(service).onBind(null));
        }
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges, before the next test
        // starts its own.
        server.stop(0);
    }

    /** Starts the launcher activity, waits out the splash and starts the screen it asks for. */
    private Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActLoading loading = Robolectric.buildActivity(ActLoading.class, launcher).setup().get();
        reached(loading);
        // Moves the main looper's clock 1.5 s forward, so delayed work due in that time runs at
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Robolectric only records the started intent, so the test builds that screen itself from
        // the intent's class name.
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertNotNull("the splash opens the next screen", next);
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // Fifty rounds of 50 ms give background loads about 2.5 s of real time, and each idle runs
        // what they posted back to the main looper.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        reached(screen);
        // The splash's shortcut task ends here, so it can't send its broadcast in a later test.
        for (int i = 0; i < 100 && !PreferenceManager.getDefaultSharedPreferences(loading)
                .getBoolean("createshotcut", false); i++) {
            Thread.sleep(100);
        }
        return screen;
    }

    private static void reached(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("reached: " + name);
        View decor = activity.getWindow().getDecorView();
        // Measuring exactly to a fixed 480 by 800 and laying out gives the decor view a size to
        // draw into the bitmap.
        int w = 480, h = 800;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The file is named after the activity's simple class name, so a later capture of the same
        // screen overwrites it.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void emptyShelfOpensFindBooks() throws Exception {
        Activity screen = launch();
        assertEquals(ActFindBooks.class, screen.getClass());
        // The default is true, so the test also fails when the extra is missing.
        assertFalse(screen.getIntent().getBooleanExtra("from_bookrack", true));
    }

    @Test
    public void bookOnShelfOpensMain() throws Exception {
        Book book = new Book();
        book.gid = 1;
        book.name = "shelf book";
        BookStore.getInstance(RuntimeEnvironment.getApplication()).addBook(book);
        assertEquals(ActMain.class, launch().getClass());
    }

    @Test
    public void splashAddsLauncherShortcutOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // After the first run the flag is already set, so the wait in the second run ends at once.
        for (int run = 0; run < 2; run++) {
            Robolectric.buildActivity(ActLoading.class).setup();
            // The shortcut task waits behind the online-parameter task on the serial executor.
            for (int i = 0; i < 100 && !PreferenceManager.getDefaultSharedPreferences(app)
                    .getBoolean("createshotcut", false); i++) {
                Thread.sleep(100);
            }
        }
        int shortcuts = 0;
        // Counts only the broadcasts that carry the launcher's install-shortcut action.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                shortcuts++;
            }
        }
        assertEquals(1, shortcuts);
    }
}
