/*
 * Keeps one cache file's entries in an access-ordered LinkedHashMap whose removeEldestEntry
 * enforces the size. The deletion of an evicted entry's file is handed to a FileDeleteTask and its
 * outcome is reported to deleteListener. Setters create missing entries through item(), and
 * setStatus reports real changes to statusListener after releasing the lock. write and read use a
 * DataOutputStream format that preserves the use order, and mergeFrom copies another map's entries
 * in.
 */
package com.brirenex.lguminangtrbruoffln;

import android.net.Uri;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The cache entries of one cache file, keyed by download URI and ordered by last use. It holds at
 * most the size it is given: past that the least recently used entry falls out, and its file is
 * deleted unless the entry is marked keep. Its methods lock the map, since AudioCacheSaver writes
 * it on a worker thread.
 */
public class AudioCacheMap
{
	/**
	 * Told the outcome of deleting the file of an entry that fell out of the map.
	 */
	public interface FileDeleteListener
	{
		void onFileDeleted(String key, String path, boolean result);
	}

	/**
	 * Stands for no cache at all.
	 */
	public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

	volatile StatusListener statusListener;

	/**
	 * Read when a deletion finishes rather than when it starts, so a listener set in between is
	 * still told.
	 */
	volatile FileDeleteListener deleteListener;

	private final int maxSize;

	/**
	 * Fixed at construction under external storage; createPath builds its paths inside it, and
	 * this class creates no directory itself.
	 */
	private final String directory = new File(Environment.getExternalStorageDirectory(),
		"Android/data/com.brirenex.lguminangtrbruoffln/cache/audio").getAbsolutePath();

	private final LinkedHashMap<String, CacheItem> items;

	public AudioCacheMap(final int size, final FileDeleteListener listener)
	{
		maxSize = size;
		deleteListener = listener;
		// Access order (true) moves an entry to the end on get and put, so the head is the least
		// recently used. containsKey does not move it, so isLoaded leaves the order alone while
		// contains, getStatus, getPath and the setters count as use.
		items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true)
		{
			@Override
			protected boolean removeEldestEntry(final Map.Entry<String, CacheItem> eldest)
			{
				// Called after each insertion. With maxSize 2, putting A, B and then C gives size
				// 3 > 2, so A, the eldest, is removed.
				if (size() <= maxSize) return false;
				final String key = eldest.getKey();
				final String path = eldest.getValue().path;
				// The file is deleted only for an entry that is not kept, has a path and whose
				// file exists. The entry itself is dropped in every case, because true is returned
				// below.
				if (!eldest.getValue().keep && path.length() > 0 && new File(path).exists())
					new FileDeleteTask(new FileDeleteTask.Callback()
					{
						@Override public void onResult(final boolean result)
						{
							if (deleteListener != null) deleteListener.onFileDeleted(key, path, result);
						}
					}).execute(new String[] { path });
				return true;
			}
		};
	}

	/**
	 * The entry of the key, created READY when the map has none.
	 */
	private CacheItem item(final String key)
	{
		// Both get and put count as use and move the entry to the end; putting a new key can evict
		// the eldest entry.
		CacheItem item = items.get(key);
		if (item == null)
		{
			item = CacheItem.empty();
			items.put(key, item);
		}
		return item;
	}

	/**
	 * True when the map has an entry for the key, whatever its state.
	 */
	public synchronized boolean isLoaded(final String key)
	{
		return items.containsKey(key);
	}

	/**
	 * True when the entry of the key has a file path.
	 */
	public synchronized boolean contains(final String key)
	{
		final CacheItem item = items.get(key);
		return item != null && item.path.length() > 0;
	}

	/**
	 * Tells statusListener only when the status really changes.
	 */
	public void setStatus(final String key, final CacheItem.Status status)
	{
		final boolean changed;
		synchronized (this)
		{
			final CacheItem item = item(key);
			// changed is decided under the lock but reported after the lock is released, so the
			// map stays unlocked while the listener runs.
			changed = item.status != status;
			item.status = status;
		}
		// The volatile field is read once, so the null check and the call use the same listener
		// even if it is swapped meanwhile.
		final StatusListener listener = statusListener;
		if (changed && listener != null) listener.onStatusChanged(key, status);
	}

	/**
	 * Null for a key the map does not hold.
	 */
	public synchronized CacheItem.Status getStatus(final String key)
	{
		final CacheItem item = items.get(key);
		return item != null ? item.status : null;
	}

	public synchronized void setProgress(final String key, final int progress)
	{
		item(key).progress = progress;
	}

	public void setProgressAndStatus(final String key, final int progress, final CacheItem.Status status)
	{
		// These are two separate lockings, so another thread can see the new progress before the
		// new status.
		setProgress(key, progress);
		setStatus(key, status);
	}

	public synchronized void setKeep(final String key, final boolean keep)
	{
		item(key).keep = keep;
	}

	public synchronized void setPath(final String key, final String path)
	{
		// A null path is stored as empty, so a path set here is never null and contains and
		// getTempPath can test its length.
		item(key).path = path != null ? path : "";
	}

	/**
	 * Empty for a key without a path.
	 */
	public synchronized String getPath(final String key)
	{
		final CacheItem item = items.get(key);
		return item != null ? item.path : "";
	}

	/**
	 * The file that FileDownloader writes while it downloads to the key's path; empty for a key
	 * without a path.
	 */
	public synchronized String getTempPath(final String key)
	{
		final String path = getPath(key);
		// For example, path "/a/x.mp3" gives "/a/x.mp3" followed by TEMP_SUFFIX; the nested
		// getPath call re-enters the same monitor.
		return path.length() > 0 ? path + FileDownloader.TEMP_SUFFIX : "";
	}

	/**
	 * CacheItem.empty() for a key the map does not hold.
	 */
	public synchronized CacheItem getItem(final String key)
	{
		final CacheItem item = items.get(key);
		// Returns the stored entry itself, so later changes to it bypass the lock; for a missing
		// key, the fresh empty entry is not put into the map.
		return item != null ? item : CacheItem.empty();
	}

	public String getDirectory()
	{
		return directory;
	}

	/**
	 * A new file path in the directory for the key, keeping the extension of the URI's file name.
	 */
	public String createPath(final String key)
	{
		// A key whose last path segment is "song.v2.mp3" gets "<directory>/<random UUID>.mp3",
		// since only the last dot counts. A segment without a dot, or a URI without a segment,
		// gives the UUID alone.
		final String name = Uri.parse(key).getLastPathSegment();
		final int dot = name != null ? name.lastIndexOf('.') : -1;
		return new File(directory, UUID.randomUUID() + (dot >= 0 ? name.substring(dot) : "")).getAbsolutePath();
	}

	/**
	 * Takes in all entries of the other map; for a key both hold, the other map's entry wins.
	 */
	public void mergeFrom(final AudioCacheMap other)
	{
		final Map<String, CacheItem> entries;
		synchronized (other)
		{
			// The other map is copied under its own lock and inserted under this one, so the two
			// locks are never held together. The copy shares the CacheItem objects, and putAll can
			// evict entries here and delete their files.
			entries = new LinkedHashMap<String, CacheItem>(other.items);
		}
		synchronized (this)
		{
			items.putAll(entries);
		}
	}

	/**
	 * Writes the entries, least recently used first: their count, then key, path, status name,
	 * progress and keep of each.
	 */
	public synchronized void write(final OutputStream stream) throws IOException
	{
		// The stream is flushed but not closed, so it stays open for the caller; without the
		// flush, the buffered bytes would never reach it.
		final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(stream));
		out.writeInt(items.size());
		// Iterating the entry set does not change access order, so entries come out least recently
		// used first.
		for (final Map.Entry<String, CacheItem> entry : items.entrySet())
		{
			// writeUTF throws UTFDataFormatException, an IOException, for a string over 65535
			// encoded bytes.
			out.writeUTF(entry.getKey());
			out.writeUTF(entry.getValue().path);
			out.writeUTF(entry.getValue().status.name());
			out.writeInt(entry.getValue().progress);
			out.writeBoolean(entry.getValue().keep);
		}
		out.flush();
	}

	/**
	 * Reads what write wrote into a new map of the given size without listeners. An unknown
	 * status name throws IllegalArgumentException.
	 */
	public static AudioCacheMap read(final InputStream stream, final int size) throws IOException
	{
		final DataInputStream in = new DataInputStream(stream);
		final AudioCacheMap map = new AudioCacheMap(size, null);
		// A count of zero or less gives an empty map. Entries go back in file order, which
		// restores the use order. A file with more entries than size evicts the oldest ones while
		// it is read, deleting their files unless kept, with no listener to tell.
		for (int count = in.readInt(); count > 0; count--)
		{
			final CacheItem item = CacheItem.empty();
			final String key = in.readUTF();
			item.path = in.readUTF();
			item.status = CacheItem.Status.valueOf(in.readUTF());
			item.progress = in.readInt();
			item.keep = in.readBoolean();
			// The new map is not shared yet, so items is filled without its lock.
			map.items.put(key, item);
		}
		return map;
	}
}
