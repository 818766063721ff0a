/*
 * Settings screen that stores a sound switch, automatic brightness and a manual brightness level
 * in default SharedPreferences, and opens about, feedback and update actions. initViews sets the
 * layout, initData finds the views and loads the stored values into them, and initListeners
 * registers this class for clicks, switch changes and seek bar changes. The seek bar range 0 to
 * 235 is offset by 20 when applied, so manual screen brightness runs from 20 to 255.
 * savedBrightness, which comes from the base class, serves as the fallback when no level has been
 * stored.
 */
package com.ixtetia.novel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ixtetia.novel.R;
import com.ixtetia.novel.view.Switch;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

public class ActSetting extends ActBaseSetting implements
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
	private SharedPreferences prefs;
	private Switch autoBrightSwitch;
	private SeekBar brightnessBar;
	private Switch soundSwitch;
	private RelativeLayout aboutLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout updateLayout;
	Button backButton;
	boolean autoBrightness;
	final int codeFirst = 10;
	final int codeSecond = 11;

	@Override
	protected final void handleClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.setting_about_layout:
			intent.setClass(ActSetting.this, ActAbout.class);
			startActivity(intent);
			break;
		case R.id.setting_feed_back_layout:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		case R.id.setting_update_layout:
			UmengUpdateAgent.forceUpdate(this);
			break;
		case R.id.setting_button_back: // 返回
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected final void initViews() {
		setContentView(R.layout.activity_simple_setting);
	}

	@Override
	protected final void initData() {
		aboutLayout = (RelativeLayout) findViewById(R.id.setting_about_layout);
		feedbackLayout = (RelativeLayout) findViewById(R.id.setting_feed_back_layout);
		updateLayout = (RelativeLayout) findViewById(R.id.setting_update_layout);
		autoBrightSwitch = (Switch) findViewById(R.id.mysettings_auto_brightness_switch);
		soundSwitch = (Switch) findViewById(R.id.mysettings_push_sound_switch);
		brightnessBar = (SeekBar) findViewById(R.id.mysettings_brightness_bar);
		// With the offset of 20, progress 0 to 235 covers brightness 20 to 255. For example,
		// progress 100 applies brightness 120.
		brightnessBar.setMax(235);
		backButton = (Button) findViewById(R.id.setting_button_back);
		prefs = PreferenceManager.getDefaultSharedPreferences(ActSetting.this);
		boolean isPush = prefs.getBoolean("sound_turnover", true);
		soundSwitch.setChecked(isPush);
		boolean brightnessAuto = prefs.getBoolean("auto_brightness", true);
		autoBrightSwitch.setChecked(brightnessAuto);
		if (brightnessAuto) {
			autoBrightness = true;
		} else {
			autoBrightness = false;
		}
		int savedBright = prefs.getInt("screen_bright", -1);
		// -1 means no stored level. The fallback is savedBrightness minus 20, clamped at 0, so 150
		// gives progress 130 and 10 gives progress 0.
		if (savedBright >= 0) {
			brightnessBar.setProgress(savedBright);
		} else {
			if (savedBrightness >= 20) {
				brightnessBar.setProgress(savedBrightness - 20);
			} else {
				brightnessBar.setProgress(0);
			}
		}
	}

	@Override
	protected final void initListeners() {
		aboutLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		soundSwitch.setOnCheckedChangeListener(this);
		autoBrightSwitch.setOnCheckedChangeListener(this);
		brightnessBar.setOnSeekBarChangeListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child activity that returns RESULT_OK makes this screen finish with result code 67.
		switch (resultCode) {
		case RESULT_OK:
			setResult(67);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		switch (button.getId()) {
		case R.id.mysettings_push_sound_switch:
			if (checked) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("sound_turnover", true);
				editor.commit();
			} else {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("sound_turnover", false);
				editor.commit();
			}
			break;
		case R.id.mysettings_auto_brightness_switch:
			// Turning auto on saves the flag and calls resetBrightnessAuto. Turning it off calls
			// initBrightness and then applies the manual level.
			if (checked) {
				autoBrightness = true;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("auto_brightness", true);
				editor.commit();
				resetBrightnessAuto();
			} else {
				autoBrightness = false;
				initBrightness();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("auto_brightness", false);
				editor.commit();
				int savedBright = prefs.getInt("screen_bright", -1); // 这里保存了
																	// 0-235
				if (savedBright >= 0) {
					brightnessBar.setProgress(savedBright);
					setScreenBrightness(
							ActSetting.this,
							savedBright + 20);
				} else {
					if (savedBrightness >= 20) {
						brightnessBar
								.setProgress(savedBrightness - 20);
						setScreenBrightness(ActSetting.this, savedBrightness);
					} else {
						brightnessBar.setProgress(0);
						setScreenBrightness(ActSetting.this,
								20);
					}
				}
			}
			break;
		}
	}

	public String tag5 = "ActSetting";

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags count. A drag turns the auto switch off and applies progress + 20 at
		// once, but the level is saved only when the drag ends.
		if (fromUser) {
			autoBrightSwitch.setChecked(false);
			setScreenBrightness(ActSetting.this,
					seekBar.getProgress() + 20);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// prefs is fetched again if initData has not set it, so the write never uses a null
		// reference.
		if (prefs == null)
			prefs = PreferenceManager
					.getDefaultSharedPreferences(ActSetting.this);
		SharedPreferences.Editor editor = prefs.edit();
		if (editor != null) {
			// The seek bar progress (0 to 235) is stored, not the applied brightness, and readers
			// add 20 back.
			editor.putInt("screen_bright", seekBar.getProgress());
			editor.commit();
		}
	}
}
