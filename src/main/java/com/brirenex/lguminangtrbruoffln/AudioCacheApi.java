/*
 * Declares what the activity calls on the bound AudioCacheService: setters for an entry's
 * progress, state and keep flag, calls that start, fetch, cancel or delete downloads, calls that
 * switch to or merge in a cache file, and queries on an entry, the cache directory and an entry's
 * final and temporary paths.
 */
package com.brirenex.lguminangtrbruoffln;

import android.app.PendingIntent;

/**
 * What a bound AudioCacheService offers. Keys are download URIs. The outcome of a download, a
 * deletion, a save or a load arrives later as an AudioCache.broadcast local broadcast.
 */
public interface AudioCacheApi
{
	void setItemProgress(String key, int progress);

	void setItemProgressState(String key, int progress, CacheItem.Status status);

	void setItemState(String key, CacheItem.Status status);

	void setItemKeep(String key, boolean keep);

	boolean startDownload(String fromUri, boolean overwrite, boolean autoplay, PendingIntent pendingintent);

	boolean downloadFile(String fromUri);

	void cancelDownload(String key);

	boolean deleteCachedFile(String key);

	void mergeAndDeleteCache(String filename);

	void switchCache(String filename);

	String getCacheDirectory();

	CacheItem getCacheItem(String key);

	boolean isItemLoaded(String key);

	boolean containsItem(String key);

	String getItemPath(String key);

	String getItemTempPath(String key);
}
