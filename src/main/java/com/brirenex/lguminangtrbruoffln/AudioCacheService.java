/*
 * Runs an Android service that holds the in-memory audio cache map for one current cache file,
 * starts downloads into it, and relays progress and outcomes as local broadcasts. Callers reach it
 * through the AudioCacheApi methods on the bound service or through start commands. Four local
 * receivers take events from the downloader, saver, loader and updater components and update
 * shared state: cache, currentFileName, pendingDownloads and activeDownloads. The service stays in
 * the foreground while activeDownloads is above zero; when it falls to zero, unsaved changes are
 * saved and the notification is removed. A static registry maps cache file names to map instances,
 * so a map registered here can be found by name with getCacheMap.
 */
package com.brirenex.lguminangtrbruoffln;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every AudioCacheApi method works on the field cache, which switchCache or a merge can replace
 * and onDestroy sets to null. The readers then fall back to empty values, and the setters do
 * nothing.
 */
public class AudioCacheService extends Service implements AudioCacheApi
{
	/**
	 * Set in onCreate. All outgoing broadcasts and all four receivers use it, so these events stay
	 * inside the app process.
	 */
	LocalBroadcastManager localBroadcastManager;

	/**
	 * Progress updates post under the same id that startForeground uses, so they replace the
	 * foreground notification instead of adding a second one.
	 */
	private NotificationManager notificationManager;

	/**
	 * Built lazily and reused, so each progress update changes the text and progress on this one
	 * shared builder.
	 */
	private NotificationCompat.Builder notificationBuilder;

	/**
	 * Passed to every AudioCacheMap created here, and returned by defaultCacheSize.
	 */
	private static final int DEFAULT_CACHE_SIZE = 1024;

	/**
	 * Keys of downloads started here or reported as DOWNLOADING. Every removal sets the field back
	 * to null once the set is empty, so callers check it through isPendingDownload, which handles
	 * null.
	 */
	private Set<String> pendingDownloads;

	/**
	 * Raised once per startForegroundNotification, lowered by end events and clamped at 0.
	 * Example: two downloads are started, giving 2; the first DOWNLOADED gives 1 and the service
	 * stays in the foreground; the second gives 0, which triggers a save and stopForeground.
	 */
	private int activeDownloads;

	/**
	 * Set on every status change and every applied load; hasUnsavedChanges compares it with
	 * lastSaveTime.
	 */
	private long lastChangeTime;

	/**
	 * Set only when the saver reports SAVED for the file in savingFileName.
	 */
	private long lastSaveTime;

	/**
	 * An empty string means no cache file has been chosen yet. Downloads are tagged with this
	 * name, and receivers compare incoming names with it to tell current events from foreign ones.
	 */
	private String currentFileName = "";

	/**
	 * Name of the save in flight, or "" if none. startSaver refuses a second save of the same
	 * name, and the saver receiver ignores events for any other name.
	 */
	private String savingFileName;

	/**
	 * A load to run once the current save ends. The saver receiver starts it after SAVED,
	 * CANCELLED or ERROR and then clears it.
	 */
	private String pendingLoadFileName = "";

	/**
	 * Name of the plain load in flight, or "" if none. startLoader skips a repeat request for the
	 * same name, and the loader receiver clears it when that load ends.
	 */
	private String loadingFileName;

	/**
	 * Attached to every map that becomes current. It turns a delete outcome into a DELETED
	 * broadcast, or into an error broadcast that carries the formatted failing path.
	 */
	private AudioCacheMap.FileDeleteListener cacheListener = new AudioCacheMap.FileDeleteListener()
	{
		@Override public final void onFileDeleted(final String key, final String path, final boolean result)
		{
			if (result) broadcastDeleted(key, path);
			else broadcastErrorMessage(key,
				getString(R.string.unable_to_delete_file, path));
		}
	};

	/**
	 * onCreate replaces this map if it is null or the EMPTY map.
	 */
	private AudioCacheMap cache = new AudioCacheMap(DEFAULT_CACHE_SIZE, cacheListener);

	/**
	 * Attached to every map that becomes current. Each status change marks the cache as changed,
	 * so the next saveCacheIfChanged starts a save; it also re-broadcasts the change.
	 */
	private StatusListener statusChangeListener = new StatusListener()
	{
		@Override public final void onStatusChanged(String key, CacheItem.Status status)
		{
			// This timestamp is what makes hasUnsavedChanges true after any status change.
			lastChangeTime = System.currentTimeMillis();
			final Intent intent = new Intent();
			intent.setAction("com.brirenex.lguminangtrbruoffln.AudioCache.broadcast.STATUS_CHANGE");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Receivers get the status as the enum constant's name, so they must parse it with the
			// same enum.
			intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.STATUS", status.name());
			intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.FILE", key);
			localBroadcastManager.sendBroadcast(intent);
			// Optional second listener; it is called only when non-null.
			if (statusListener != null) statusListener.onStatusChanged(key, status);
		}
	};

	private StatusListener statusListener;

	/**
	 * Static, so it outlives any one service instance. It is created lazily as a ConcurrentHashMap
	 * on the first putCacheMap. Keys are cache file names, and a null map removes an entry.
	 */
	private static Map<String, AudioCacheMap> cacheRegistry;

	/**
	 * Applies FileDownloader events only when they belong to the current cache file or to a key
	 * already loaded in the current cache. A cancel or error of a pending download started for
	 * another cache file still ends it and lowers the count. Everything else is ignored here.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		/**
		 * The action checks are separate ifs, but an intent has one action, so at most one branch
		 * runs.
		 */
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();
			final String filename = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.AUDIO_CACHE_FILENAME");
			// True when the download was started for the cache file that is current now.
			final boolean iscurrent = filename != null && filename.equals(currentFileName);
			if ("com.brirenex.lguminangtrbruoffln.FileDownloader.broadcast.DOWNLOADING".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.FROM_URI");
				// Marks the key as pending even if the download began elsewhere, so later end
				// events for it pass isPendingDownload.
				if (fromUri != null && fromUri.length() > 0 && (iscurrent || cache.isLoaded(fromUri)))
				{
					final String toPath = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.TO_PATH");
					cache.setStatus(fromUri, CacheItem.Status.DOWNLOADING);
					addPendingDownload(fromUri);
					broadcastDownloading(fromUri, toPath);
				}
			}
			if ("com.brirenex.lguminangtrbruoffln.FileDownloader.broadcast.DOWNLOADED".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (iscurrent || cache.isLoaded(fromUri))
					{
						final String toPath = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.TO_PATH");
						// The item is marked to keep before its status becomes DOWNLOADED.
						cache.setKeep(fromUri, true);
						cache.setStatus(fromUri, CacheItem.Status.DOWNLOADED);
						// Autoplay goes through the PendingIntent carried on the intent; if it was
						// cancelled, the exception is swallowed and only autoplay is skipped.
						if (intent.getBooleanExtra("com.brirenex.lguminangtrbruoffln.extra.AUTOPLAY", false))
						{
							final PendingIntent pendingIntent = intent.getParcelableExtra("com.brirenex.lguminangtrbruoffln.extra.AUTOPLAY_INTENT");
							if (pendingIntent != null) try { pendingIntent.send(); } catch (final PendingIntent.CanceledException ignored) {}
						}
						// Computed before the key is removed below, because removing it would make
						// isPendingDownload return false.
						boolean decreasedownloadcount = iscurrent || isPendingDownload(fromUri);
						if (pendingDownloads != null)
						{
							pendingDownloads.remove(fromUri);
							if (pendingDownloads.isEmpty()) pendingDownloads = null;
						}
						broadcastDownloaded(fromUri, toPath);
						// Only downloads counted by this service lower the count. At zero, changes
						// are saved and the foreground notification is removed (true removes it).
						if (decreasedownloadcount && --activeDownloads <= 0)
						{
							activeDownloads = 0;
							saveCacheIfChanged();
							stopForeground(true);
						}
					}
					// The download belongs to another cache file. That file's record is handed to
					// the updater. When the key is also loaded in the current cache, both this
					// branch and the one above run.
					if (!iscurrent)
					{
						// call AudioCacheUpdater
						final String toPath = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.TO_PATH");
						if (filename != null && !filename.isEmpty() &&
							fromUri != null && !fromUri.isEmpty() &&
							toPath != null && !toPath.isEmpty())
						{
							final Intent updaterIntent = new Intent(
								"com.brirenex.lguminangtrbruoffln.AudioCacheUpdater.action.SET_DOWNLOADED",
								null,
								getApplicationContext(),
								AudioCacheUpdater.class
							);
							// The updater also gets every original extra, including AUTOPLAY and
							// AUTOPLAY_INTENT, which the updater receiver reads back on SAVED.
							if (intent != null) updaterIntent.putExtras(intent.getExtras());
							updaterIntent.putExtra("com.brirenex.lguminangtrbruoffln.extra.AUDIO_CACHE_FILENAME", filename);
							updaterIntent.putExtra("com.brirenex.lguminangtrbruoffln.extra.KEY", fromUri);
							updaterIntent.putExtra("com.brirenex.lguminangtrbruoffln.extra.PATH", toPath);
							ContextCompat.startForegroundService(
								AudioCacheService.this,
								updaterIntent
							);
						}
					}
				}
			}
			if ("com.brirenex.lguminangtrbruoffln.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && (iscurrent || cache.isLoaded(fromUri)))
				{
					final long progressBytes = intent.getLongExtra("com.brirenex.lguminangtrbruoffln.extra.PROGRESS_BYTES", 0);
					final long totalBytes = intent.getLongExtra("com.brirenex.lguminangtrbruoffln.extra.TOTAL_BYTES", 0);
					final String filePath = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.TO_PATH");
					// Only the last path segment is shown in the notification. With no path, the
					// text is empty.
					String filePathEnd = "";
					if (filePath != null)
					{
						filePathEnd = filePath;
						// Example: "/a/b/song.mp3" gives "song.mp3", and "c:\x\song.mp3" gives
						// "song.mp3" through the backslash fallback; with no separator the whole
						// string stays.
						int lastIndex = filePathEnd.lastIndexOf('/');
						if (lastIndex < 0) lastIndex = filePathEnd.lastIndexOf('\\');
						if (lastIndex >= 0) filePathEnd = filePathEnd.substring(lastIndex + 1);
					}
					// A determinate progress bar whose maximum is the total. Both values default
					// to 0 when the extras are absent.
					final Notification notification = getNotificationBuilder()
							.setContentText(filePathEnd)
							.setProgress((int) totalBytes, (int) progressBytes, false)
							.build();
					notificationManager.notify(R.id.audio_download_notification, notification);
				}
			}
			if ("com.brirenex.lguminangtrbruoffln.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.FROM_URI");
				// Unlike DOWNLOADING, this also accepts pending keys from other cache files, so
				// their count is released.
				if (fromUri != null && fromUri.length() > 0 && (iscurrent || cache.isLoaded(fromUri) || isPendingDownload(fromUri)))
				{
					// The status is only set for keys the current cache knows about.
					if (iscurrent || cache.isLoaded(fromUri)) cache.setStatus(fromUri, CacheItem.Status.CANCELLED);
					boolean decreasedownloadcount = iscurrent || isPendingDownload(fromUri);
					if (decreasedownloadcount)
					{
						if (pendingDownloads != null)
						{
							pendingDownloads.remove(fromUri);
							if (pendingDownloads.isEmpty()) pendingDownloads = null;
						}
						if (--activeDownloads <= 0)
						{
							activeDownloads = 0;
							saveCacheIfChanged();
							stopForeground(true);
						}
					}
				}
			}
			// Follows the same acceptance and count rules as CANCELLED, but also reports the
			// error.
			if ("com.brirenex.lguminangtrbruoffln.FileDownloader.broadcast.ERROR".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && (iscurrent || cache.isLoaded(fromUri) || isPendingDownload(fromUri)))
				{
					if (iscurrent || cache.isLoaded(fromUri)) cache.setStatus(fromUri, CacheItem.Status.ERROR);
					final String errorMessage = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.ERROR_MESSAGE");
					// The downloader's message goes into the FILE extra of the error broadcast;
					// without a message, broadcastError sends an empty FILE.
					if (errorMessage != null && errorMessage.length() > 0)
					{
						final Intent errorIntent = new Intent();
						errorIntent.setAction(BROADCAST_ERROR);
						errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
						errorIntent.putExtra("com.brirenex.lguminangtrbruoffln.extra.FILE", errorMessage);
						localBroadcastManager.sendBroadcast(errorIntent);
					}
					else broadcastError();
					boolean decreasedownloadcount = iscurrent || isPendingDownload(fromUri);
					if (decreasedownloadcount)
					{
						if (pendingDownloads != null)
						{
							pendingDownloads.remove(fromUri);
							if (pendingDownloads.isEmpty()) pendingDownloads = null;
						}
						if (--activeDownloads <= 0)
						{
							activeDownloads = 0;
							saveCacheIfChanged();
							stopForeground(true);
						}
					}
				}
			}
		}
	}

	/**
	 * Registered in onCreate and set to null in onDestroy, so onCreate's null check prevents a
	 * double registration.
	 */
	private FileDownloaderReceiver downloaderReceiver;

	/**
	 * Reacts only to the save named in savingFileName. Any outcome clears it and starts a deferred
	 * load, but only SAVED updates lastSaveTime, so after a cancelled or failed save
	 * hasUnsavedChanges stays true.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();
			if ("com.brirenex.lguminangtrbruoffln.AudioCacheSaver.broadcast.SAVED".equals(action))
			{
				final String filename = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.FILENAME");
				if (filename != null && filename.equals(savingFileName))
				{
					// From now until the next change, hasUnsavedChanges is false.
					lastSaveTime = System.currentTimeMillis();
					broadcastSaved(filename);
					savingFileName = "";
					if (pendingLoadFileName != null && pendingLoadFileName.length() > 0)
					{
						// The load waits until the save has ended, then pendingLoadFileName is
						// cleared.
						startLoader(pendingLoadFileName);
						pendingLoadFileName = "";
					}
				}
			}
			if ("com.brirenex.lguminangtrbruoffln.AudioCacheSaver.broadcast.CANCELLED".equals(action))
			{
				final String filename = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.FILENAME");
				if (filename != null && filename.equals(savingFileName))
				{
					broadcastCancelled(filename);
					savingFileName = "";
					if (pendingLoadFileName != null && pendingLoadFileName.length() > 0)
					{
						startLoader(pendingLoadFileName);
						pendingLoadFileName = "";
					}
				}
			}
			if ("com.brirenex.lguminangtrbruoffln.AudioCacheSaver.broadcast.ERROR".equals(action))
			{
				final String filename = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.FILENAME");
				if (filename != null && filename.equals(savingFileName))
				{
					broadcastError();
					savingFileName = "";
					if (pendingLoadFileName != null && pendingLoadFileName.length() > 0)
					{
						startLoader(pendingLoadFileName);
						pendingLoadFileName = "";
					}
				}
			}
		}
	}

	private AudioCacheSaverReceiver saverReceiver;

	/**
	 * A MERGE_AND_DELETE load folds another cache file into the current one. A plain load is
	 * applied only if its file is still current; either way it ends the load of its name.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver
	{
		/**
		 * Merge loads never touch loadingFileName, since mergeAndDeleteCache does not set it;
		 * plain loads clear it when they end.
		 */
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();
			if ("com.brirenex.lguminangtrbruoffln.AudioCacheLoader.broadcast.LOADED".equals(action))
			{
				final String filename = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.FILENAME");
				if (filename != null && filename.length() > 0)
				{
					final boolean merge = intent.getBooleanExtra("com.brirenex.lguminangtrbruoffln.extra.MERGE_AND_DELETE", false);
					final boolean doload;
					final boolean domerge;
					final boolean docallback;
					if (merge)
					{
						doload = false;
						domerge = false;
						// A merge into itself is refused.
						if (filename != null && filename.length() > 0 && !filename.equals(currentFileName))
						{
							// The merge needs a map registered under the loaded name; without one,
							// nothing changes and no LOADED broadcast is sent.
							final AudioCacheMap map = getCacheMap(filename);
							if (map != null)
							{
								map.deleteListener = cacheListener;
								map.statusListener = statusChangeListener;
								// The loaded map takes in the entries of the current cache, then
								// becomes the current cache under the current name. The current
								// file thus holds both sets of entries.
								if (map != cache && cache != null) map.mergeFrom(cache);
								cache = map;
								putCacheMap(currentFileName, cache);
								// The merged source file is deleted in the background, and the
								// result is ignored. It is then marked not found so
								// mergeAndDeleteCache will not request it again, and it is dropped
								// from the registry.
								final File deletefile = getFileStreamPath(filename);
								if (deletefile.exists()) new FileDeleteTask(new FileDeleteTask.Callback()
								{
									@Override public void onResult(boolean success) {}
								}).execute(new String[] { deletefile.getAbsolutePath() });
								markNotFound(AudioCacheService.this, filename);
								if (filename != null && filename.length() > 0 && cacheRegistry != null) cacheRegistry.remove(filename);
								docallback = true;
							}
							else docallback = false;
						}
						else docallback = false;
					}
					else
					{
						docallback = false;
						// A plain load is applied only if its file is still current; a load for a
						// file switched away from is dropped.
						doload = filename.equals(currentFileName);
						if (doload)
						{
							domerge = true;
							// If the registry now holds a different map for the file than cache,
							// that map takes in cache's entries, such as items added while
							// loading, and becomes current. If it is the same map, only the
							// listeners are reattached.
							setCurrentFile(filename, domerge);
							if (filename.equals(pendingLoadFileName)) pendingLoadFileName = "";
						}
						else domerge = false;
					}
					if (docallback)
					{
						lastChangeTime = System.currentTimeMillis();
						broadcastLoaded(filename);
					}
					else if (doload)
					{
						lastChangeTime = System.currentTimeMillis();
						broadcastLoaded(filename);
						loadingFileName = "";
					}
					else if (!merge && filename.equals(loadingFileName)) loadingFileName = "";
				}
			}
			if ("com.brirenex.lguminangtrbruoffln.AudioCacheLoader.broadcast.CANCELLED".equals(action))
			{
				final String filename = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.FILENAME");
				if (filename != null && filename.equals(loadingFileName))
				{
					broadcastCancelled(filename);
					loadingFileName = "";
				}
			}
			if ("com.brirenex.lguminangtrbruoffln.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action))
			{
				final String filename = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.FILENAME");
				// A missing merge source is remembered so it is not requested again. A missing
				// plain load is reported as an error.
				if (intent.getBooleanExtra("com.brirenex.lguminangtrbruoffln.extra.MERGE_AND_DELETE", false))
					markNotFound(AudioCacheService.this, filename);
				else if (filename != null && filename.equals(loadingFileName))
				{
					broadcastError();
					loadingFileName = "";
				}
			}
			if ("com.brirenex.lguminangtrbruoffln.AudioCacheLoader.broadcast.ERROR".equals(action))
			{
				final String filename = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.FILENAME");
				// Errors during a merge load are ignored here.
				if (!intent.getBooleanExtra("com.brirenex.lguminangtrbruoffln.extra.MERGE_AND_DELETE", false) &&
					filename != null && filename.equals(loadingFileName))
				{
					broadcastError();
					loadingFileName = "";
				}
			}
		}
	}

	private AudioCacheLoaderReceiver loaderReceiver;

	/**
	 * Records in private preferences that a cache file is missing, under "notfound_" plus the
	 * name; mergeAndDeleteCache reads this flag. apply writes asynchronously. Null or empty names
	 * are ignored.
	 */
	private static void markNotFound(final Context context, final String filename)
	{
		if (filename != null && filename.length() > 0)
		{
			SharedPreferences preferences = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
			if (preferences != null)
			{
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null)
				{
					editor.putBoolean("notfound_" + filename, true);
					editor.apply();
				}
			}
		}
	}

	/**
	 * Handles results from the updater started for downloads of other cache files. SAVED always
	 * fires autoplay and a DOWNLOADED broadcast, but only a still-pending key lowers the count.
	 * CANCELLED and ERROR only release pending keys and broadcast nothing.
	 */
	public class AudioCacheUpdaterReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();
			if ("com.brirenex.lguminangtrbruoffln.AudioCacheUpdater.broadcast.SAVED".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.KEY");
				if (fromUri != null && fromUri.length() > 0)
				{
					final String toPath = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.PATH");
					if (intent.getBooleanExtra("com.brirenex.lguminangtrbruoffln.extra.AUTOPLAY", false))
					{
						final PendingIntent pendingIntent = intent.getParcelableExtra("com.brirenex.lguminangtrbruoffln.extra.AUTOPLAY_INTENT");
						if (pendingIntent != null) try { pendingIntent.send(); } catch (final PendingIntent.CanceledException ignored) {}
					}
					// The key is no longer pending when the downloader branch already released it,
					// because the key was loaded in the current cache; then only the broadcast is
					// sent.
					if (isPendingDownload(fromUri))
					{
						if (pendingDownloads != null)
						{
							pendingDownloads.remove(fromUri);
							if (pendingDownloads.isEmpty()) pendingDownloads = null;
						}
						broadcastDownloaded(fromUri, toPath);
						if (--activeDownloads <= 0)
						{
							activeDownloads = 0;
							saveCacheIfChanged();
							stopForeground(true);
						}
					}
					else broadcastDownloaded(fromUri, toPath);
				}
			}
			if ("com.brirenex.lguminangtrbruoffln.AudioCacheUpdater.broadcast.CANCELLED".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.KEY");
				if (fromUri != null && fromUri.length() > 0 && isPendingDownload(fromUri))
				{
					if (pendingDownloads != null)
					{
						pendingDownloads.remove(fromUri);
						if (pendingDownloads.isEmpty()) pendingDownloads = null;
					}
					if (--activeDownloads <= 0)
					{
						activeDownloads = 0;
						saveCacheIfChanged();
						stopForeground(true);
					}
				}
			}
			if ("com.brirenex.lguminangtrbruoffln.AudioCacheUpdater.broadcast.ERROR".equals(action))
			{
				final String fromUri = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.KEY");
				if (fromUri != null && fromUri.length() > 0 && isPendingDownload(fromUri))
				{
					if (pendingDownloads != null)
					{
						pendingDownloads.remove(fromUri);
						if (pendingDownloads.isEmpty()) pendingDownloads = null;
					}
					if (--activeDownloads <= 0)
					{
						activeDownloads = 0;
						saveCacheIfChanged();
						stopForeground(true);
					}
				}
			}
		}
	}

	private AudioCacheUpdaterReceiver updaterReceiver;

	/**
	 * Null or empty names are ignored; a null map removes the entry.
	 */
	public static void putCacheMap(final String filename, final AudioCacheMap map)
	{
		if (filename != null && filename.length() > 0)
		{
			if (cacheRegistry == null) cacheRegistry = new ConcurrentHashMap<String, AudioCacheMap>();
			if (cacheRegistry != null)
			{
				if (map != null) cacheRegistry.put(filename, map);
				else cacheRegistry.remove(filename);
			}
		}
	}

	/**
	 * Returns null for a null or empty name, before the registry exists, or when no entry exists.
	 */
	public static AudioCacheMap getCacheMap(final String filename)
	{
		return filename != null && filename.length() > 0 && cacheRegistry != null ?
			cacheRegistry.get(filename) :
			null;
	}

	/**
	 * The map is registered under the name before the saver starts, so getCacheMap(filename)
	 * returns it. A request is dropped while a save of the same name is in flight.
	 */
	private void startSaver(final String filename, final AudioCacheMap map)
	{
		if (filename != null && filename.length() > 0 && map != null && !filename.equals(savingFileName))
		{
			final Intent intent = new Intent(this, AudioCacheSaver.class);
			putCacheMap(filename, map);
			intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.FILENAME", filename);
			savingFileName = filename;
			ContextCompat.startForegroundService(this, intent);
		}
	}

	/**
	 * Uses a plain startService, unlike the saver. A repeat request for the load already in flight
	 * is ignored.
	 */
	final void startLoader(final String filename)
	{
		if (filename != null && filename.length() > 0 && !filename.equals(loadingFileName))
		{
			final Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.FILENAME", filename);
			loadingFileName = filename;
			startService(intent);
			if (filename.equals(pendingLoadFileName)) pendingLoadFileName = "";
		}
	}

	/**
	 * Without a registered map, a fresh empty map is registered and a load starts; the loaded data
	 * is applied later in the LOADED branch. With a registered map, that map is reused with this
	 * service's listeners attached. The merge flag decides whether it first takes in the entries
	 * of the cache it replaces.
	 */
	private void setCurrentFile(final String filename, final boolean merge)
	{
		final AudioCacheMap map = getCacheMap(filename);
		if (map == null)
		{
			cache = new AudioCacheMap(DEFAULT_CACHE_SIZE, cacheListener);
			cache.statusListener = statusChangeListener;
			putCacheMap(filename, cache);
			startLoader(filename);
		}
		else
		{
			map.deleteListener = cacheListener;
			map.statusListener = statusChangeListener;
			if (merge && cache != null && map != cache) map.mergeFrom(cache);
			cache = map;
		}
		currentFileName = filename;
	}

	/**
	 * Registers each receiver only once and resets the saving and loading names when doing so.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist from API 26 on. The channel has low importance, no badge,
		// lights or vibration, and is hidden on the lock screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			final NotificationChannel channel = new NotificationChannel(
				"audio_cache",
				getString(R.string.audio_manager_notification_channel),
				NotificationManager.IMPORTANCE_LOW
			);
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setShowBadge(false);
			channel.enableLights(false);
			channel.enableVibration(false);
			notificationManager.createNotificationChannel(channel);
		}
		// After onDestroy the field is null, so a recreated service starts from a fresh map.
		if (cache == null || cache == AudioCacheMap.EMPTY) cache = new AudioCacheMap(DEFAULT_CACHE_SIZE, cacheListener);
		cache.statusListener = statusChangeListener;
		if (downloaderReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.brirenex.lguminangtrbruoffln.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.brirenex.lguminangtrbruoffln.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.brirenex.lguminangtrbruoffln.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.brirenex.lguminangtrbruoffln.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.brirenex.lguminangtrbruoffln.FileDownloader.broadcast.ERROR");
			// For a filter to match, every category an incoming intent carries must be listed in
			// it.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) localBroadcastManager.registerReceiver(downloaderReceiver, filter);
		}
		if (saverReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.brirenex.lguminangtrbruoffln.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.brirenex.lguminangtrbruoffln.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.brirenex.lguminangtrbruoffln.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver();
			if (saverReceiver != null)
			{
				localBroadcastManager.registerReceiver(saverReceiver, filter);
				savingFileName = "";
			}
		}
		if (loaderReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.brirenex.lguminangtrbruoffln.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.brirenex.lguminangtrbruoffln.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
			filter.addAction("com.brirenex.lguminangtrbruoffln.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.brirenex.lguminangtrbruoffln.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();
			if (loaderReceiver != null)
			{
				localBroadcastManager.registerReceiver(loaderReceiver, filter);
				loadingFileName = "";
			}
		}
		if (updaterReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.brirenex.lguminangtrbruoffln.AudioCacheUpdater.broadcast.SAVED");
			filter.addAction("com.brirenex.lguminangtrbruoffln.AudioCacheUpdater.broadcast.CANCELLED");
			filter.addAction("com.brirenex.lguminangtrbruoffln.AudioCacheUpdater.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			updaterReceiver = new AudioCacheUpdaterReceiver();
			if (updaterReceiver != null) localBroadcastManager.registerReceiver(updaterReceiver, filter);
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public IBinder onBind(final Intent intent)
	{
		// Each bind returns a new LocalBinder wrapping this service.
		return new LocalBinder<>(this);
	}

	@Override
	public boolean onUnbind(final Intent intent)
	{
		// If you don't want onRebind() to be called, return false
		return true;
	}

	@Override
	public void onTaskRemoved(final Intent rootIntent)
	{
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * Dispatches on the action. START and SET_ITEM only make sure the service is running.
	 * SAVE_CACHE and LOAD_CACHE fall back to the current file name when none is given.
	 * START_NOT_STICKY means the system does not recreate the service after killing it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		final String action = intent.getAction();
		if (action.equals("com.brirenex.lguminangtrbruoffln.AudioCache.action.START")) {}
		else if (action.equals("com.brirenex.lguminangtrbruoffln.AudioCache.action.SAVE_CACHE"))
		{
			String filename = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.FILENAME");
			if ((filename == null || filename.length() == 0) && currentFileName != null && currentFileName.length() > 0)
				filename = currentFileName;
			final boolean onlyifchanged = intent.getBooleanExtra("com.brirenex.lguminangtrbruoffln.extra.ONLY_IF_CHANGED", false);
			// Example: with ONLY_IF_CHANGED set, lastChangeTime 500 and lastSaveTime 800, no save
			// starts. Without the flag, the save always runs.
			if (!onlyifchanged || hasUnsavedChanges()) saveCache(filename);
		}
		else if (action.equals("com.brirenex.lguminangtrbruoffln.AudioCache.action.LOAD_CACHE"))
		{
			String filename = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.FILENAME");
			if ((filename == null || filename.length() == 0) && currentFileName != null && currentFileName.length() > 0)
				filename = currentFileName;
			startLoader(filename);
		}
		else if (action.equals("com.brirenex.lguminangtrbruoffln.AudioCache.action.SET_ITEM")) {}
		else if (action.equals("com.brirenex.lguminangtrbruoffln.AudioCache.action.DOWNLOAD"))
		{
			final String fromUri = intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.FROM_URI");
			final boolean overwrite = intent.getBooleanExtra("com.brirenex.lguminangtrbruoffln.extra.OVERWRITE", false);
			final boolean autoplay = intent.getBooleanExtra("com.brirenex.lguminangtrbruoffln.extra.AUTOPLAY", false);
			final PendingIntent pendingintent = intent.getParcelableExtra("com.brirenex.lguminangtrbruoffln.extra.AUTOPLAY_INTENT");
			startDownload(fromUri, overwrite, autoplay, pendingintent);
		}
		else if (action.equals("com.brirenex.lguminangtrbruoffln.AudioCache.action.DELETE"))
			deleteCachedFile(intent.getStringExtra("com.brirenex.lguminangtrbruoffln.extra.FROM_URI"));
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		// Receivers are removed first, so no further event changes state while the service shuts
		// down.
		if (downloaderReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(saverReceiver);
			saverReceiver = null;
			savingFileName = "";
		}
		if (loaderReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loadingFileName = "";
		}
		if (updaterReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(updaterReceiver);
			updaterReceiver = null;
		}
		// A save is still started for the current file if anything changed.
		saveCacheIfChanged();
		// The map may stay in the static registry, so its listeners are detached to stop it
		// calling back into this destroyed service.
		if (cache != null)
		{
			cache.statusListener = null;
			cache.deleteListener = null;
		}
		cache = null;
		super.onDestroy();
	}

	/**
	 * Every call raises the count by one; repeated calls with the same id update the one
	 * notification.
	 */
	private void startForegroundNotification(final Notification notification)
	{
		++activeDownloads;
		startForeground(R.id.audio_download_notification, notification);
	}

	/**
	 * Only the current file is saved, and only when hasUnsavedChanges is true.
	 */
	private void saveCacheIfChanged()
	{
		if (hasUnsavedChanges())
		{
			startSaver(currentFileName, cache);
		}
	}

	private static final String BROADCAST_DOWNLOADING = "com.brirenex.lguminangtrbruoffln.AudioCache.broadcast.DOWNLOADING";

	final void broadcastDownloading(final String fromUri, final String toPath)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADING);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.FROM_URI", fromUri);
		intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	private static final String BROADCAST_DOWNLOADED = "com.brirenex.lguminangtrbruoffln.AudioCache.broadcast.DOWNLOADED";

	final void broadcastDownloaded(final String fromUri, final String toPath)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.FROM_URI", fromUri);
		intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	private static final String BROADCAST_SAVED = "com.brirenex.lguminangtrbruoffln.AudioCache.broadcast.SAVED";

	final void broadcastSaved(final String filename)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.FILENAME", filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	private static final String BROADCAST_LOADED = "com.brirenex.lguminangtrbruoffln.AudioCache.broadcast.LOADED";

	final void broadcastLoaded(final String filename)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.FILENAME", filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	private static final String BROADCAST_DELETED = "com.brirenex.lguminangtrbruoffln.AudioCache.broadcast.DELETED";

	final void broadcastDeleted(final String fromUri, final String toPath)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_DELETED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.FROM_URI", fromUri);
		intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	private static final String BROADCAST_ERROR = "com.brirenex.lguminangtrbruoffln.AudioCache.broadcast.ERROR";

	/**
	 * Safe to call with a null key or before any download has been added.
	 */
	final boolean isPendingDownload(final String key)
	{
		return pendingDownloads != null && key != null && pendingDownloads.contains(key);
	}

	private void addPendingDownload(final String key)
	{
		if (pendingDownloads == null) pendingDownloads = new ArraySet<>();
		pendingDownloads.add(key);
	}

	/**
	 * Sends an error with an empty FILE extra and no message.
	 */
	final void broadcastError()
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.FILE", "");
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Unlike broadcastError, this carries the message in ERROR_MESSAGE and the key in FILE.
	 */
	final void broadcastErrorMessage(final String key, final String errorMsg)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.ERROR_MESSAGE", errorMsg);
		intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.FILE", key);
		localBroadcastManager.sendBroadcast(intent);
	}

	private static final String BROADCAST_CANCELLED = "com.brirenex.lguminangtrbruoffln.AudioCache.broadcast.CANCELLED";

	final void broadcastCancelled(final String filename)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.FILENAME", filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * The channel id matches the channel created in onCreate. The notification is ongoing and
	 * alerts only once, so repeated progress updates do not alert again.
	 */
	private NotificationCompat.Builder getNotificationBuilder()
	{
		if (notificationBuilder == null)
			notificationBuilder = new NotificationCompat.Builder(
				getApplicationContext(),
				"audio_cache"
			)
			.setContentTitle(getString(R.string.status_downloading))
			.setCategory(NotificationCompat.CATEGORY_SERVICE)
			.setSmallIcon(android.R.drawable.stat_sys_download)
			.setTicker("")
			.setOnlyAlertOnce(true)
			.setOngoing(true)
			.setShowWhen(false);
		return notificationBuilder;
	}

	private boolean hasUnsavedChanges()
	{
		// A strict comparison, so equal times count as saved. Example: a change at 1000 after a
		// save at 900 is unsaved.
		return lastChangeTime > lastSaveTime;
	}

	/**
	 * The setters below do nothing when cache is null, which is the case after onDestroy.
	 */
	@Override
	public final void setItemProgress(final String key, final int progress)
	{
		if (cache != null) cache.setProgress(key, progress);
	}

	@Override
	public final void setItemProgressState(final String key, final int progress, final CacheItem.Status status)
	{
		if (cache != null) cache.setProgressAndStatus(key, progress, status);
	}

	@Override
	public final void setItemState(final String key, final CacheItem.Status status)
	{
		if (cache != null) cache.setStatus(key, status);
	}

	private void saveCache(final String filename)
	{
		startSaver(filename, cache);
	}

	@Override
	public final void setItemKeep(final String key, final boolean keep)
	{
		if (cache != null) cache.setKeep(key, keep);
	}

	/**
	 * Returns true when the key is already pending (no second download starts), when the file is
	 * cached and present on disk, or when a download has started. Returns false for a null cache,
	 * an empty URI or unavailable storage.
	 */
	@Override
	public final boolean startDownload(final String fromUri, final boolean overwrite, final boolean autoplay, final PendingIntent pendingintent)
	{
		if (isPendingDownload(fromUri)) return true;
		if (cache != null && fromUri != null && fromUri.length() > 0)
		{
			// The overwrite argument only skips this check; the downloader itself is always sent
			// OVERWRITE false.
			if (!overwrite)
			{
				if (cache.contains(fromUri))
				{
					String destPath = cache.getPath(fromUri);
					// The item counts as cached only if its file still exists; an entry whose file
					// is gone is downloaded again.
					if (new File(destPath).exists())
					{
						cache.setStatus(fromUri, CacheItem.Status.READY);
						broadcastAlreadyInCache(fromUri, destPath);
						return true;
					}
				}
			}
			if (Storage.isAvailable())
			{
				// The item is queued, its directory made and a fresh path assigned before the
				// downloader receives that path.
				cache.setStatus(fromUri, CacheItem.Status.QUEUED);
				new File(cache.getDirectory()).mkdirs();
				cache.setPath(fromUri, cache.createPath(fromUri));
				final Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.FROM_URI", fromUri);
				intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.TO_PATH", cache.getPath(fromUri));
				intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.AUTOPLAY", autoplay);
				// Tags the download with the current file, so the receivers can tell later events
				// for it from events for other files.
				intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.AUDIO_CACHE_FILENAME", currentFileName);
				intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.TIMESTAMP", System.currentTimeMillis());
				if (pendingintent != null) intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.AUTOPLAY_INTENT", pendingintent);
				intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.OVERWRITE", false);
				final ArrayList<String> unacceptableTypes = new ArrayList<String>();
				unacceptableTypes.add("text/html");
				intent.putStringArrayListExtra("com.brirenex.lguminangtrbruoffln.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
				// The service enters the foreground and the count rises before the downloader
				// starts; the key is added as pending after the downloader starts.
				startForegroundNotification(getNotificationBuilder()
					.setContentText("")
					.build());
				startService(intent);
				addPendingDownload(fromUri);
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean downloadFile(final String fromUri)
	{
		// A plain download with no overwrite and no autoplay.
		return startDownload(fromUri, false, false, null);
	}

	@Override
	public final void cancelDownload(final String key)
	{
		if (cache == null || key == null || key.length() <= 0) return;
		final CacheItem.Status status = cache.getStatus(key);
		// Only queued or running downloads get a cancel request; other states are left alone.
		if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING)
		{
			final Intent intent = new Intent("com.brirenex.lguminangtrbruoffln.FileDownloader.action.CANCEL",
				null,
				getApplicationContext(),
				FileDownloader.class);
			intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.FROM_URI", key);
			intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.TIMESTAMP", System.currentTimeMillis());
			// Sends the current file name, as startDownload does.
			intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.AUDIO_CACHE_FILENAME", currentFileName);
			startService(intent);
		}
	}

	@Override
	public final boolean deleteCachedFile(final String key)
	{
		// Returns true for any key the cache contains even though the deletion runs later and may
		// fail; failure is reported by broadcast, not by the return value.
		if (cache != null && key != null && key.length() > 0)
		{
			if (Storage.isAvailable())
			{
				if (cache.contains(key))
				{
					final String filepath = cache.getPath(key);
					if (filepath != null && filepath.length() > 0)
					{
						// If the file is already gone, the item is reset without a DELETED
						// broadcast.
						if (!new File(filepath).exists())
						{
							cache.setKeep(key, false);
							cache.setStatus(key, CacheItem.Status.READY);
						}
						else
						{
							// On success the item is no longer kept and becomes READY again.
							new FileDeleteTask(new FileDeleteTask.Callback()
							{
								@Override public void onResult(final boolean result)
								{
									if (result)
									{
										cache.setKeep(key, false);
										cache.setStatus(key, CacheItem.Status.READY);
										broadcastDeleted(key, filepath);
									}
									else broadcastErrorMessage(key,
										getString(R.string.unable_to_delete_file, filepath));
								}
							}).execute(new String[] { filepath });
						}
					}
					return true;
				}
			}
		}
		return false;
	}

	private void broadcastAlreadyInCache(final String key, final String path)
	{
		final Intent intent = new Intent();
		intent.setAction("com.brirenex.lguminangtrbruoffln.AudioCache.broadcast.ALREADY_IN_CACHE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.FROM_URI", key);
		intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.TO_PATH", path);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Skipped when the file is marked not found or is the current file. The result arrives through
	 * the MERGE_AND_DELETE branch of the loader receiver.
	 */
	@Override
	public final void mergeAndDeleteCache(final String filename)
	{
		if (filename.length() > 0)
		{
			boolean notfound = false;
			if (filename.length() > 0)
			{
				SharedPreferences preferences = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
				if (preferences != null) notfound = preferences.getBoolean("notfound_" + filename, false);
			}
			if (!notfound && !filename.equals(currentFileName))
			{
				final Intent intent = new Intent(this, AudioCacheLoader.class);
				intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.FILENAME", filename);
				intent.putExtra("com.brirenex.lguminangtrbruoffln.extra.MERGE_AND_DELETE", true);
				startService(intent);
			}
		}
	}

	/**
	 * Switching to the current name does nothing. With no current name yet, the new file takes
	 * over the entries gathered so far. Otherwise the current map is registered and saved, and the
	 * switch happens without a merge. With a null cache, the switch skips the save.
	 */
	@Override
	public final void switchCache(final String filename)
	{
		if (filename.length() > 0)
		{
			if (cache != null)
			{
				if (filename.equals(currentFileName)) return;
				if (currentFileName == null || currentFileName.length() <= 0)
				{
					setCurrentFile(filename, true);
					return;
				}
				else
				{
					putCacheMap(currentFileName, cache);
					saveCache(currentFileName);
				}
			}
			setCurrentFile(filename, false);
		}
	}

	/**
	 * The getters below return "", CacheItem.empty() or false when cache is null.
	 */
	@Override
	public final String getCacheDirectory()
	{
		if (cache != null) return cache.getDirectory();
		return "";
	}

	@Override
	public final CacheItem getCacheItem(final String key)
	{
		if (cache != null) return cache.getItem(key);
		return CacheItem.empty();
	}

	@Override
	public final boolean isItemLoaded(final String key)
	{
		if (cache != null) return cache.isLoaded(key);
		return false;
	}

	@Override
	public final boolean containsItem(final String key)
	{
		if (cache != null) return cache.contains(key);
		return false;
	}

	@Override
	public final String getItemPath(final String key)
	{
		if (cache != null) return cache.getPath(key);
		return "";
	}

	@Override
	public final String getItemTempPath(final String key)
	{
		if (cache != null) return cache.getTempPath(key);
		return "";
	}

	/**
	 * Gives package code the size used for every new map here.
	 */
	static int defaultCacheSize()
	{
		return DEFAULT_CACHE_SIZE;
	}
}
