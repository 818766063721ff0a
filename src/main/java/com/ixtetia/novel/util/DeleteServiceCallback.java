/*
 * After a delete pass, removes the owning DeleteTask's thread callback only when the failure list
 * is empty. A null list or any failure leaves the callback registered.
 */
package com.ixtetia.novel.util;

import java.util.ArrayList;

/**
 * 删除回调
 *
 */
final class DeleteServiceCallback implements DeleteCallback {

	final DeleteTask owner;

	DeleteServiceCallback(DeleteTask owner) {
		this.owner = owner;
	}

	@Override
	public final void onDeleteResult(ArrayList fails) {
		if (fails != null) {
			if (fails.size() == 0) {
				Logger.debug("DeletebookServiceHelper", "没有删除失败的文件，移除线程回调");
				if (owner.deleteThread != null) {
					owner.deleteThread.removeCallback();
				}
			}
		}
	}
}
