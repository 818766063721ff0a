// Stand-in for the Umeng online-configuration listener (the stand-in agent never calls it).
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {

    void onDataReceived(JSONObject data);
}
