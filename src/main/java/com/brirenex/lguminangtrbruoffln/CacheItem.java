/*
 * A mutable record with public fields that start as an empty path, READY, zero progress and keep
 * false. empty() gives a fresh instance of that default.
 */
package com.brirenex.lguminangtrbruoffln;

/**
 * One entry of an AudioCacheMap: the local file of a download URI, how far its download got, and
 * whether the file is kept when the entry falls out of the map.
 */
public class CacheItem
{
	/**
	 * READY is the idle state: a new entry starts there, and a deleted file goes back to it.
	 */
	public enum Status
	{
		READY,
		QUEUED,
		DOWNLOADING,
		DOWNLOADED,
		CANCELLED,
		ERROR
	}

	/**
	 * Empty until the download gets a path.
	 */
	public String path = "";

	public Status status = Status.READY;

	public int progress;

	public boolean keep;

	/**
	 * The item of a URI the cache does not hold.
	 */
	public static CacheItem empty()
	{
		return new CacheItem();
	}
}
