/*
 * Records one finished download in a cache file other than the current one. It finds the map, sets
 * the path, keep and DOWNLOADED status, then saves it with AudioCacheSaver.write. Reading goes
 * through AudioCacheLoader.read. The request's extras go back in the result broadcast, so the
 * receiver can go on with the same key and autoplay data.
 */
package com.brirenex.lguminangtrbruoffln;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * SET_DOWNLOADED records a finished download, KEY at PATH, as DOWNLOADED and kept in the cache file
 * AUDIO_CACHE_FILENAME, which is not AudioCacheService's current one. It changes the map registered
 * under that name, else the one in the file, else a new one, and writes it to the file. It answers
 * SAVED, CANCELLED or ERROR with all the extras it was given, so KEY, PATH, AUTOPLAY and
 * AUTOPLAY_INTENT go back. AudioCacheService starts it in the foreground.
 */
public class AudioCacheUpdater extends IntentService
{
	public static final String ACTION_SET_DOWNLOADED = "com.brirenex.lguminangtrbruoffln.AudioCacheUpdater.action.SET_DOWNLOADED";

	/**
	 * Set when the service is stopped. An update that has not been made yet then ends CANCELLED.
	 */
	private volatile boolean cancelled;

	public AudioCacheUpdater()
	{
		super("AudioCacheUpdater");
	}

	@Override
	public void onDestroy()
	{
		cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		// A null intent or any other action is dropped without a broadcast.
		if (intent == null || !ACTION_SET_DOWNLOADED.equals(intent.getAction())) return;
		// Each start in the foreground must be answered by startForeground.
		startForeground(R.id.audio_cache_updater_notification, AudioCacheSaver.createNotification(this));
		final String filename = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.AUDIO_CACHE_FILENAME");
		final String key = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.KEY");
		final String path = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.PATH");
		String result;
		try
		{
			// A map registered under the name is changed in place, so after the write it and the
			// file agree.
			AudioCacheMap map = AudioCacheService.getCacheMap(filename);
			if (map == null) try
			{
				map = AudioCacheLoader.read(this, filename);
			}
			catch (final FileNotFoundException e)
			{
				// A missing file starts a fresh map of the default size. A malformed file throws
				// instead and ends as ERROR.
				map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
			}
			if (cancelled) result = "CANCELLED";
			else
			{
				// Status is set last, so a listener on a registered map sees the path and keep
				// flag already in place. keep true stops a later eviction from deleting the file.
				map.setPath(key, path);
				map.setKeep(key, true);
				map.setStatus(key, CacheItem.Status.DOWNLOADED);
				AudioCacheSaver.write(this, filename, map);
				result = "SAVED";
			}
		}
		catch (final IOException | IllegalArgumentException e)
		{
			result = "ERROR";
		}
		final Intent broadcast = new Intent("com.brirenex.lguminangtrbruoffln.AudioCacheUpdater.broadcast." + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Copies every extra of the request, the file name included, onto a broadcast whose action
		// carries the result.
		broadcast.putExtras(intent);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}
}
