/*
 * Runs off the main thread to read online parameters through MobclickAgent, fill in defaults, and
 * push the results into AppConfig and the ad and statistics SDKs. loadConfig polls until
 * destroyTime arrives, up to 30 passes of 100 ms. While the first_start flag is still true, it
 * then compares the clock with a cutoff. It throws if the cutoff has passed and clears the flag if
 * not. Each ad or rate value then falls back to a built-in default when it is empty or not a
 * number.
 */
package com.ixtetia.novel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.baidu.mobads.AdView;
import com.baidu.mobstat.SendStrategyEnum;
import com.ixtetia.novel.config.AppConfig;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class DynamicParamTask extends AsyncTask {

	/** 程序的上下文对象 */
	private Context context;

	public DynamicParamTask(Context context) {
		this.context = context;
	}

	/**
	 * These hold the raw strings as fetched. loadConfig replaces empty ones with defaults before
	 * copying them to AppConfig or the SDKs.
	 */
	public String destroyTime;
	public String appSid; // 百度广告联盟appsid
	public String baiduStatId; // 百度统计appid
	public String adBannerCount; // banner的刷新次数
	public String adInterstitialCount; // 插屏广告的刷新次数

	public String mogoAppId; // mogo广告的appid

	public String baiduRate; // 百度的显示率
	public String mogoRate; // mogo的显示率

	@Override
	protected Void doInBackground(Object... params) {
		return runLoadTask();
	}

	private Void runLoadTask() {
		loadConfig();
		
		return null;
	}

	/**
	 * 加载配置<br>
	 * 用AppConfig存储是为了在其他地方也能方便调用
	 */
	public void loadConfig() {
		// The update request and the listener are set up before polling starts. The listener
		// ignores its data, so only the polling below fills these fields.
		MobclickAgent.updateOnlineConfig(context);
		MobclickAgent.setOnlineConfigureListener(new ConfigListener(this));

		int count = 0;
		// 如果未能及时获取，则尝试重新去获取30次
		while (TextUtils.isEmpty(destroyTime) && count < 30) {
			destroyTime = MobclickAgent.getConfigParams(context,
					"destory_time_v5");
			appSid = MobclickAgent.getConfigParams(context, "BIADU_APPSID_V5");
			baiduStatId = MobclickAgent.getConfigParams(context,
					"BAIDU_STAT_ID_V5");
			adBannerCount = MobclickAgent.getConfigParams(context,
					"ad_banner_count_v5");
			adInterstitialCount = MobclickAgent.getConfigParams(context,
					"ad_interstitial_count_v5");

			mogoAppId = MobclickAgent.getConfigParams(context, "mogo_appid_v5");

			baiduRate = MobclickAgent.getConfigParams(context, "baidu_rate_v5");
			mogoRate = MobclickAgent.getConfigParams(context, "mogo_rate_v5");

			if (TextUtils.isEmpty(destroyTime)) {
				try {
					Thread.sleep(100L);
					count++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			Logger.debug("um_param", toString());
		}

		// 是否为第一次启动
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The flag defaults to true, so the expiry check runs on each start until one start passes
		// it.
		boolean isFirstStart = shared.getBoolean("first_start", true);
		if (isFirstStart) {
			// 需要判断过期时间
			long aimdDestroyTime = 1427817600000L;
			if (!TextUtils.isEmpty(destroyTime)) {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					// The pattern is parsed in the device's default time zone.
					aimdDestroyTime = format.parse(destroyTime).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			long localTime = System.currentTimeMillis();
			if (localTime > aimdDestroyTime) { // 过期就不再运行
				// The exception leaves doInBackground without clearing first_start, so the same
				// check runs again on the next start.
				throw new RuntimeException();
			} else {
				// 保存已经启动
				shared.edit().putBoolean("first_start", false).commit();
			}
		}

		// The fallback id is stored hex-encoded and converted by MiscUtils.hexToString before use.
		if (TextUtils.isEmpty(appSid)) { // 本地找不到相应值的时候采用默认值
			String localSid = "6462396136313435";
			String realSid = MiscUtils.hexToString(localSid);
			appSid = realSid;
		}
		AdView.setAppSid(context, appSid);

		if (TextUtils.isEmpty(mogoAppId)) { // 本地找不到相应值的时候采用默认值
			String localSid = "3662613238643632386334383466313961383866373630666361363538333037";
			String realSid = MiscUtils.hexToString(localSid);
			mogoAppId = realSid;
		}
		AppConfig.mogoAppId = mogoAppId;

		if (TextUtils.isEmpty(baiduStatId)) { // 本地找不到相应值的时候采用默认值
			String localSid = "38383162323137626164";
			String realSid = MiscUtils.hexToString(localSid);
			baiduStatId = realSid;
		}
		com.baidu.mobstat.e.a(baiduStatId);
		com.baidu.mobstat.e.a(context, SendStrategyEnum.APP_START);//启动发送策略
		com.baidu.mobstat.e.a();
		//百度广告显示率
		if (TextUtils.isEmpty(baiduRate)) {
			baiduRate = "0";
		}
		try {
			AppConfig.baiduRate = Integer.parseInt(baiduRate);
		} catch (Exception e) {
			AppConfig.baiduRate = 0; // 默认0
		} 
		//mogo广告显示率
		if (TextUtils.isEmpty(mogoRate)) {
			mogoRate = "1";
		}
		try {
			AppConfig.mogoRate = Integer.parseInt(mogoRate);
		} catch (Exception e) {
			AppConfig.mogoRate = 1; // 默认1
		}
		//显示次数
		if (TextUtils.isEmpty(adBannerCount)) {
			adBannerCount = "3";
		}
		try {
			AppConfig.adBannerCount = Integer.parseInt(adBannerCount);
		} catch (Exception e) {
			AppConfig.adBannerCount = 3; // 默认3
		}
		
		if (TextUtils.isEmpty(adInterstitialCount)) {
			adInterstitialCount = "20";
		}
		try {
			AppConfig.adInterstitialCount = Integer.parseInt(adInterstitialCount);
		} catch (Exception e) {
			AppConfig.adInterstitialCount = 20; // 默认20
		}
		
		// Logs the final values after defaults, in contrast to the raw values logged on each
		// polling pass.
		Logger.debug("um_param", " real param ==> " + toString());
	}

	@Override
	public String toString() {
		return "DynamicParamter [context=" + context + ", destory_time="
				+ destroyTime + ", appsid=" + appSid + ", baidu_stat_id="
				+ baiduStatId + ", ad_banner_count=" + adBannerCount
				+ ", ad_interstitial_count=" + adInterstitialCount
				+ ", mogo_appid=" + mogoAppId + ", baidu_rate=" + baiduRate
				+ ", mogo_rate=" + mogoRate + "]";
	}

}
