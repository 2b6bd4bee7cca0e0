/*
 * An LRU cache of app entries keyed by integer that forwards each removal or replacement to a
 * change listener.
 */
package com.vk.webapp.cache;

import androidx.collection.LruCache;

public final class ChangeNotifyingLruCache extends LruCache<Integer, AppsCache.AppsCacheEntry> {
	final AppsCacheChangeListener listener;

	ChangeNotifyingLruCache(AppsCacheChangeListener appsCacheChangeListener, int size, int maxSize) {
		super(maxSize);
		this.listener = appsCacheChangeListener;
	}

	protected void notifyEntryRemoved(boolean evicted, int key, AppsCache.AppsCacheEntry oldValue, AppsCache.AppsCacheEntry newValue) {
		// LruCache passes a null new value for an eviction or removal, and a non-null one when put
		// replaces an existing key.
		if (newValue == null) {
			this.listener.onRemoved(key, oldValue);
		} else {
			this.listener.onReplaced(key, oldValue, newValue);
		}
	}

	@Override
	public void entryRemoved(boolean evicted, Integer key, AppsCache.AppsCacheEntry oldValue, AppsCache.AppsCacheEntry newValue) {
		notifyEntryRemoved(evicted,
				key,
				oldValue,
				newValue);
	}
}
