/*
 * Wraps a LinkedHashMap that only this class can reach, and makes every access hold the object's
 * own lock.
 */
package com.ixtetia.novel.util;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 线程安全、按插入顺序的Map。UI线程和下载线程同时使用它，getAll返回的是快照，遍历时不受其它线程修改的影响。
 */
public final class BlockingLinkedHashMap {

	private final LinkedHashMap map;

	public BlockingLinkedHashMap(int initialCapacity) {
		map = new LinkedHashMap(initialCapacity);
	}

	public synchronized Object get(Object key) {
		return map.get(key);
	}

	public synchronized boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	public synchronized Object put(Object key, Object value) {
		return map.put(key, value);
	}

	public synchronized Object remove(Object key) {
		return map.remove(key);
	}

	public synchronized boolean isEmpty() {
		return map.isEmpty();
	}

	/**
	 * 当前所有条目的快照，按插入顺序
	 */
	public synchronized Set getAll() {
		// The copy is made under the lock. Calling setValue on a returned entry changes only the
		// copy, never the map.
		return new LinkedHashMap(map).entrySet();
	}
}
