/*
 * Runs in the foreground on its worker thread and takes the cache map registered under the
 * requested file name. It writes the map to a temporary file that then replaces the cache file.
 * The outcome goes back as a local broadcast whose action ends in the result name.
 * createNotification also serves AudioCacheUpdater, so both services show the same kind of
 * notification.
 */
package com.brirenex.lguminangtrbruoffln;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the AudioCacheMap registered under FILENAME with AudioCacheService.putCacheMap to the
 * file of that name in the app's files dir, and answers SAVED, CANCELLED or ERROR with FILENAME.
 * AudioCacheService starts it in the foreground.
 */
public class AudioCacheSaver extends IntentService
{
	private static final String EXTRA_FILENAME = "com.brirenex.lguminangtrbruoffln.extra.FILENAME";

	/**
	 * Set when the service is stopped. A save that has not written yet then ends CANCELLED.
	 */
	private volatile boolean cancelled;

	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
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
		// A null intent names no file, so nothing is written or broadcast.
		if (intent == null) return;
		// Each start in the foreground must be answered by startForeground.
		startForeground(R.id.audio_cache_saver_notification, createNotification(this));
		final String filename = intent.getStringExtra(EXTRA_FILENAME);
		// With no map registered under the name there is nothing to write, so the request is
		// answered as ERROR.
		final AudioCacheMap map = AudioCacheService.getCacheMap(filename);
		String result;
		if (map == null) result = "ERROR";
		else if (cancelled) result = "CANCELLED";
		else try
		{
			write(this, filename, map);
			result = "SAVED";
		}
		catch (final IOException e)
		{
			result = "ERROR";
		}
		final Intent broadcast = new Intent("com.brirenex.lguminangtrbruoffln.AudioCacheSaver.broadcast." + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	/**
	 * Writes to a new temporary file first and renames it, so the cache file is never half
	 * written.
	 */
	static void write(final Context context, final String filename, final AudioCacheMap map) throws IOException
	{
		final File file = context.getFileStreamPath(filename);
		// The temp file sits in the files dir beside the target, so renameTo stays on one file
		// system. The ".save" ending keeps the prefix at least the three characters that
		// createTempFile requires; for example, "playlist.cache" gives "playlist.cache.save", a
		// random number and ".tmp".
		final File temp = File.createTempFile(filename + ".save", ".tmp", context.getFilesDir());
		final OutputStream out = new FileOutputStream(temp);
		try
		{
			map.write(out);
		}
		finally
		{
			// Closed before the rename, so every byte is in the file that takes the cache file's
			// place.
			out.close();
		}
		// On failure the temp file is removed so none pile up, and the IOException reaches
		// onHandleIntent as ERROR.
		if (!temp.renameTo(file))
		{
			temp.delete();
			throw new IOException("Unable to write " + file);
		}
	}

	/**
	 * The foreground notification of the saver and the updater, on AudioCacheService's channel.
	 */
	static Notification createNotification(final Context context)
	{
		// setOngoing(true) keeps the user from swiping the notification away while the service
		// runs in the foreground.
		return new NotificationCompat.Builder(context, "audio_cache")
			.setSmallIcon(android.R.drawable.stat_notify_sync)
			.setOngoing(true)
			.setShowWhen(false)
			.build();
	}
}
