package com.ixtetia.novel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtetia.novel.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void newSession() {
        // Each test is a new process: the first screen resumed loads the preferences again.
        ActivityFrame.initialized = false;
    }

    @Test
    public void volumeKeySwitchIsSaved() {
        ActSetting setting = Robolectric.buildActivity(ActSetting.class).setup().get();
        setting.findViewById(R.id.mysettings_push_sound_switch).performClick();
        assertFalse(prefs.getBoolean("sound_turnover", true));
        setting.findViewById(R.id.mysettings_push_sound_switch).performClick();
        assertTrue(prefs.getBoolean("sound_turnover", false));
    }

    @Test
    public void brightnessIsSavedAndSetsTheWindowBrightness() {
        ActSetting setting = Robolectric.buildActivity(ActSetting.class).setup().get();
        setting.findViewById(R.id.mysettings_auto_brightness_switch).performClick();
        assertFalse(prefs.getBoolean("auto_brightness", true));

        SeekBar bar = setting.findViewById(R.id.mysettings_brightness_bar);
        bar.setProgress(100);
        setting.onProgressChanged(bar, 100, true);
        setting.onStopTrackingTouch(bar);
        assertEquals(100, prefs.getInt("screen_bright", -1));
        assertEquals(120 / 255f, setting.getWindow().getAttributes().screenBrightness, 0.001f);

        // Every screen reads the saved level as it resumes: the bar's value plus 20.
        ActAbout about = Robolectric.buildActivity(ActAbout.class).setup().get();
        assertEquals(120 / 255f, about.getWindow().getAttributes().screenBrightness, 0.001f);

        // Back to auto: the window follows the system again.
        setting.findViewById(R.id.mysettings_auto_brightness_switch).performClick();
        assertTrue(prefs.getBoolean("auto_brightness", false));
        assertTrue(setting.getWindow().getAttributes().screenBrightness < 0);
    }

    @Test
    public void aboutRowOpensAboutWithTheVersionAndBackClosesEach() {
        ActSetting setting = Robolectric.buildActivity(ActSetting.class).setup().get();
        setting.findViewById(R.id.setting_about_layout).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(ActAbout.class.getName(), next.getComponent().getClassName());

        ActAbout about = Robolectric.buildActivity(ActAbout.class, next).setup().get();
        assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(about.isFinishing());

        setting.findViewById(R.id.setting_button_back).performClick();
        assertTrue(setting.isFinishing());
    }
}
