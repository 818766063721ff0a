/*
 * Merges a freshly computed update list with the updates already shown to the user, which are held
 * in CheckNovelUpdateService.promptUpdates.
 */
package com.ixtetia.novel.util;

import com.ixtetia.novel.service.CheckNovelUpdateService;

import java.util.ArrayList;

public final class UpdateListMerger {
	
	/**
	 * 合并缓存列表 - 计算的更新和已提示用户的更新
	 */
	public static ArrayList mergeUpdateList(ArrayList update) {
		ArrayList prompt = CheckNovelUpdateService.promptUpdates;
		
		/** 将prompt里与当前update一致的记录，并入update的各条记录，以供提示层显示更新记录数目 **/
		ArrayList toAdd = new ArrayList();
		// With no prompt list the update list is returned as given, possibly null. With a null
		// update list, the shared prompt list itself is returned.
		if (prompt != null) {
			if (update == null) {
				update = prompt;
			} else {
				// When either list is empty, the shared promptUpdates list is changed in place and
				// returned.
				if (prompt.size() == 0 || update.size() == 0) {
					prompt.addAll(update);
					update = prompt;
				} else {
					int length = update.size(); // 缓存长度
					int promptLength = prompt.size();
					boolean isMerge = false;
					// Matching entries add the prompt count into the update entry in place.
					// Unmatched prompt entries are appended after the loop. Example: update [A:2]
					// and prompt [A:3, B:1] give [A:5, B:1].
					for (int i = 0; i < promptLength; i++) {
						UpdateItem pi = (UpdateItem) prompt.get(i);
						isMerge = false;
						for (int j = 0; j < length; j++) {
							UpdateItem ui = (UpdateItem) update.get(j);
							if (pi.equals(ui)) {
								ui.count += pi.count; // 数量累加
								isMerge = true;
								break;
							}
						}
						if (!isMerge) { // 此更新无需合并，需添加
							toAdd.add(pi);
						}
					}
					update.addAll(toAdd);
				}
			}
		}
		return update;
	}
	
}
