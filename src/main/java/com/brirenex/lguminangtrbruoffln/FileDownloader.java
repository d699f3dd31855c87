/*
 * Callers start this IntentService with intents whose extras describe a request. onStartCommand
 * runs on the main thread and records cancels. onHandleIntent runs the queued intents one by one
 * on the worker thread. cancelledUris, runningUri and cancelled are shared by those two threads,
 * which is why they are a concurrent set and volatiles. A normal request is answered through
 * LocalBroadcastManager with DOWNLOADING, then zero or more PROGRESS, then one of DOWNLOADED,
 * CANCELLED or ERROR.
 */
package com.brirenex.lguminangtrbruoffln;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one request at a time on the IntentService worker
 * thread. The body goes to TO_PATH plus TEMP_SUFFIX and is renamed to TO_PATH once complete, so a
 * file at TO_PATH is always whole. Every broadcast carries the request's extras. CANCEL is acted on
 * in onStartCommand, so it reaches the running download; a cancelled queued request ends CANCELLED
 * when its turn comes.
 */
public class FileDownloader extends IntentService
{
	/**
	 * A start intent with this action and a FROM_URI extra cancels that URI, whether its request
	 * is running or still queued.
	 */
	public static final String ACTION_CANCEL = "com.brirenex.lguminangtrbruoffln.FileDownloader.action.CANCEL";

	public static final String BROADCAST_DOWNLOADING = "com.brirenex.lguminangtrbruoffln.FileDownloader.broadcast.DOWNLOADING";
	public static final String BROADCAST_PROGRESS = "com.brirenex.lguminangtrbruoffln.FileDownloader.broadcast.PROGRESS";
	public static final String BROADCAST_DOWNLOADED = "com.brirenex.lguminangtrbruoffln.FileDownloader.broadcast.DOWNLOADED";
	public static final String BROADCAST_CANCELLED = "com.brirenex.lguminangtrbruoffln.FileDownloader.broadcast.CANCELLED";
	public static final String BROADCAST_ERROR = "com.brirenex.lguminangtrbruoffln.FileDownloader.broadcast.ERROR";

	private static final String EXTRA_FROM_URI = "com.brirenex.lguminangtrbruoffln.extra.FROM_URI";
	private static final String EXTRA_TO_PATH = "com.brirenex.lguminangtrbruoffln.extra.TO_PATH";
	private static final String EXTRA_ACCEPT_HEADER = "com.brirenex.lguminangtrbruoffln.extra.ACCEPT_HEADER";
	private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.brirenex.lguminangtrbruoffln.extra.UNACCEPTABLE_MIME_TYPES";

	/**
	 * Appended to TO_PATH for the file that is written while the download runs.
	 */
	static final String TEMP_SUFFIX = ".part";

	/**
	 * PROGRESS goes out at most this often.
	 */
	private static final long PROGRESS_INTERVAL_MILLISECS = 500;

	/**
	 * URIs cancelled before their request ran. A CANCEL is queued behind the request it cancels,
	 * so handling it clears the URI again.
	 */
	private final Set<String> cancelledUris = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	/**
	 * The URI of the request that onHandleIntent is working on, or null between requests.
	 * onStartCommand compares each cancel against it.
	 */
	private volatile String runningUri;

	/**
	 * The read loop checks this before each buffer. It is set by a cancel of the running URI or by
	 * onDestroy, and reset from cancelledUris when each request starts.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	public FileDownloader()
	{
		super("FileDownloader");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		// The cancel is recorded here, before the intent is queued, so it can reach a request that
		// is already running. The intent still goes to super, so that onHandleIntent later removes
		// the URI from the set.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
			if (fromUri != null)
			{
				cancelledUris.add(fromUri);
				if (fromUri.equals(runningUri)) cancelled = true;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		// Lets a download still running on the worker thread stop after its current read.
		cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent == null) return;
		final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
		if (ACTION_CANCEL.equals(intent.getAction()))
		{
			// The cancel arrives in queue order after the request it targets, so removing the URI
			// here lets a later request for the same URI run.
			if (fromUri != null) cancelledUris.remove(fromUri);
			return;
		}
		final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
		// Empty strings count as missing. Such a request gets only ERROR, with no DOWNLOADING
		// before it.
		if (fromUri == null || fromUri.length() == 0 || toPath == null || toPath.length() == 0)
		{
			broadcast(BROADCAST_ERROR, intent, "Nothing to download");
			return;
		}
		runningUri = fromUri;
		// A cancel recorded while this request waited in the queue is picked up here from the set.
		cancelled = cancelledUris.contains(fromUri);
		// For example, a TO_PATH of /x/a.mp3 is written as /x/a.mp3.part.
		final File tempFile = new File(toPath + TEMP_SUFFIX);
		HttpURLConnection connection = null;
		try
		{
			if (cancelled)
			{
				broadcast(BROADCAST_CANCELLED, intent, null);
				return;
			}
			broadcast(BROADCAST_DOWNLOADING, intent, null);
			connection = (HttpURLConnection) new URL(fromUri).openConnection();
			final String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
			// Accept is sent only when the request carries that extra.
			if (accept != null) connection.setRequestProperty("Accept", accept);
			final int code = connection.getResponseCode();
			// Only 200 counts as success. Any other code, including another 2xx, ends in ERROR
			// with the code and reason phrase.
			if (code != HttpURLConnection.HTTP_OK)
			{
				broadcast(BROADCAST_ERROR, intent, "HTTP " + code + " " + connection.getResponseMessage());
				return;
			}
			// The MIME type is compared without its parameters, e.g. "text/html; charset=utf-8"
			// is text/html.
			final String contentType = connection.getContentType();
			final String mimeType = contentType != null ? contentType.split(";")[0].trim() : "";
			final ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
			// The comparison ignores case. A missing Content-Type header gives an empty type,
			// which only an empty entry in the list would reject.
			if (unacceptable != null) for (final String type : unacceptable)
			{
				if (type.equalsIgnoreCase(mimeType))
				{
					broadcast(BROADCAST_ERROR, intent, "Unacceptable content type " + mimeType + " from " + fromUri);
					return;
				}
			}
			// getContentLength returns -1 when the length is unknown, and that -1 is sent as
			// TOTAL_BYTES, so receivers cannot assume a positive total.
			final long totalBytes = connection.getContentLength();
			long progressBytes = 0;
			// Starting at zero makes the first chunk always send PROGRESS, because now minus 0 is
			// far above 500.
			long lastProgress = 0;
			final InputStream in = connection.getInputStream();
			final OutputStream out = new FileOutputStream(tempFile);
			try
			{
				final byte[] buffer = new byte[16384];
				int count;
				// The flag is checked before every read, so a cancel takes effect after the
				// current chunk of up to 16384 bytes is written.
				while (!cancelled && (count = in.read(buffer)) >= 0)
				{
					out.write(buffer, 0, count);
					progressBytes += count;
					final long now = System.currentTimeMillis();
					// For example, with a chunk every 100 ms, about every fifth chunk sends
					// PROGRESS. The final bytes may go unreported, because DOWNLOADED follows
					// without a last PROGRESS.
					if (now - lastProgress >= PROGRESS_INTERVAL_MILLISECS)
					{
						lastProgress = now;
						final Intent progress = new Intent(BROADCAST_PROGRESS);
						progress.addCategory(Intent.CATEGORY_DEFAULT);
						// PROGRESS carries the request's extras like every other broadcast, plus
						// the two byte counts.
						progress.putExtras(intent);
						progress.putExtra("com.brirenex.lguminangtrbruoffln.extra.PROGRESS_BYTES", progressBytes);
						progress.putExtra("com.brirenex.lguminangtrbruoffln.extra.TOTAL_BYTES", totalBytes);
						broadcastManager.sendBroadcast(progress);
					}
				}
			}
			finally
			{
				// Both streams are closed even when a read or write throws. The exception then
				// reaches the catch below, which deletes the partial file.
				out.close();
				in.close();
			}
			if (cancelled)
			{
				// Only the partial file is removed. A file already at toPath from an earlier
				// download is left as it was.
				tempFile.delete();
				broadcast(BROADCAST_CANCELLED, intent, null);
			}
			else
			{
				final File file = new File(toPath);
				// Any earlier file at toPath is deleted first, so the rename can put the new file
				// in its place.
				file.delete();
				if (tempFile.renameTo(file)) broadcast(BROADCAST_DOWNLOADED, intent, null);
				else broadcast(BROADCAST_ERROR, intent, "Unable to write " + toPath);
			}
		}
		catch (final IOException | RuntimeException e)
		{
			// Reached for URL, connection and stream failures. Deleting a temp file that was never
			// created does no harm.
			tempFile.delete();
			broadcast(BROADCAST_ERROR, intent, e.toString());
		}
		finally
		{
			if (connection != null) connection.disconnect();
			// This runs on every path, early returns included, so runningUri is null again before
			// the next request.
			runningUri = null;
		}
	}

	/**
	 * Sends the action with the request's extras, plus ERROR_MESSAGE unless the message is null.
	 */
	private void broadcast(final String action, final Intent request, final String errorMessage)
	{
		final Intent broadcast = new Intent(action);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtras(request);
		if (errorMessage != null) broadcast.putExtra("com.brirenex.lguminangtrbruoffln.extra.ERROR_MESSAGE", errorMessage);
		broadcastManager.sendBroadcast(broadcast);
	}
}
