/*
 * Loads a cache file on the service's worker thread. read opens the file and parses it with
 * AudioCacheMap.read at AudioCacheService's default size. onHandleIntent then registers the map,
 * unless the service was stopped meanwhile. Each outcome, exceptions included, becomes a result
 * name that ends the broadcast action.
 */
package com.brirenex.lguminangtrbruoffln;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the cache file FILENAME from the app's files dir, registers the map under that name with
 * AudioCacheService.putCacheMap, and answers LOADED, FILE_NOT_FOUND, CANCELLED or ERROR with
 * FILENAME and the MERGE_AND_DELETE flag it was given.
 */
public class AudioCacheLoader extends IntentService
{
	private static final String EXTRA_FILENAME = "com.brirenex.lguminangtrbruoffln.extra.FILENAME";

	private static final String EXTRA_MERGE_AND_DELETE = "com.brirenex.lguminangtrbruoffln.extra.MERGE_AND_DELETE";

	/**
	 * Set when the service is stopped. A load that has not registered its map then ends
	 * CANCELLED.
	 */
	private volatile boolean cancelled;

	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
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
		// A null intent carries no file name, so nothing is read and nothing is broadcast.
		if (intent == null) return;
		final String filename = intent.getStringExtra(EXTRA_FILENAME);
		String result;
		try
		{
			final AudioCacheMap map = read(this, filename);
			// Checked only after the read, so a stopped service still reads the file but never
			// registers the map.
			if (cancelled) result = "CANCELLED";
			else
			{
				AudioCacheService.putCacheMap(filename, map);
				result = "LOADED";
			}
		}
		catch (final FileNotFoundException e)
		{
			result = "FILE_NOT_FOUND";
		}
		catch (final IOException | IllegalArgumentException e)
		{
			result = "ERROR";
		}
		// A receiver must match the full action, result included, and its filter must list
		// CATEGORY_DEFAULT, since an intent matches only when every category it carries is in the
		// filter.
		final Intent broadcast = new Intent("com.brirenex.lguminangtrbruoffln.AudioCacheLoader.broadcast." + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		// The flag goes back unchanged, false when the request had none, so the receiver knows
		// whether a merge was asked for.
		broadcast.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	/**
	 * A map of AudioCacheService's default size, without listeners.
	 */
	static AudioCacheMap read(final Context context, final String filename) throws IOException
	{
		// A missing file makes FileInputStream throw FileNotFoundException, which onHandleIntent
		// reports as FILE_NOT_FOUND.
		final InputStream in = new FileInputStream(context.getFileStreamPath(filename));
		try
		{
			return AudioCacheMap.read(new BufferedInputStream(in), AudioCacheService.defaultCacheSize());
		}
		finally
		{
			// Closing the FileInputStream releases the file; the BufferedInputStream around it
			// holds nothing else to close.
			in.close();
		}
	}
}
