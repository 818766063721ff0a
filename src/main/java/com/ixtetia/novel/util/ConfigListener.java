/*
 * Listener registered with MobclickAgent by DynamicParamTask.loadConfig. It keeps its owner but
 * ignores received data, because loadConfig reads the values by polling.
 */
package com.ixtetia.novel.util;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

final class ConfigListener implements UmengOnlineConfigureListener {

	final DynamicParamTask owner;
	
	ConfigListener(DynamicParamTask owner){
		this.owner = owner;
	}
	
	@Override
	public void onDataReceived(JSONObject data) {
	}
	
}
