/*
 * Passes three shelf broadcasts on to the ActMain it was built with: download_all_finish hides the
 * download icon, while update_notify and download_finish reload the shelf through refreshBookList.
 */
package com.ixtetia.novel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtetia.novel.util.Logger;

/**
 * 广播接收器 
 *
 */
public class MainDownloadFinishReceiver extends BroadcastReceiver {
	final ActMain activity;
	
	/**
	 * 构造函数
	 * @param act
	 */
	public MainDownloadFinishReceiver(ActMain act) {
		super();
		activity = act;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d(ActMain.LOG_TAG,"action = "+intent.getAction());
		// Any other action is ignored.
		if(intent.getAction().equals("com.ixtetia.novel.download_all_finish")) {
			activity.setDownloadIndicator(false);
		} else if(intent.getAction().equals("com.ixtetia.novel.update_notify")
				|| 
				intent.getAction().equals("com.ixtetia.novel.download_finish")
				) {
			activity.refreshBookList();
		}
	}
}
