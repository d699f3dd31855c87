/*
 * Declares a one-method callback, so a lambda can serve as the listener, that receives the entry
 * key and its new status.
 */
package com.brirenex.lguminangtrbruoffln;

/**
 * Told by an AudioCacheMap when the status of one of its entries changes.
 */
public interface StatusListener
{
	void onStatusChanged(String key, CacheItem.Status status);
}
