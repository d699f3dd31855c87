package com.brirenex.lguminangtrbruoffln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An intent service that loads, expands and saves a {@link Playlist} in
 * response to {@link #ACTION_LOAD}, {@link #ACTION_EXPAND} and
 * {@link #ACTION_SAVE}, and reports the outcome through local broadcasts.
 * The current {@link PlaylistStatus} is kept in shared preferences so that
 * other components can query it.
 */
public class Audioplayer_1597102672_19b62cba34_PlaylistManager extends IntentService
{
	
	/**
	 * The prefix of the actions and broadcasts handled by this service.
	 */
	private static final String PREFIX = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102672_19b62cba34.PlaylistManager.";
	
	/**
	 * The {@code SharedPreferences} name that stores the status.
	 */
	private static final String KEY = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102672_19b62cba34.PlaylistManager";
	
	/**
	 * The preference key of the status.
	 */
	private static final String STATUS = "STATUS";
	
	/**
	 * Handled on the worker thread. Reads EXTRA_FILENAME and EXTRA_MAX_AGE_MILLISECONDS; a missing
	 * or empty filename ends in ERROR_LOADING.
	 */
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	
	/**
	 * Cancels any load, expand or save in progress.
	 */
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	
	private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	
	private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	
	private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	
	private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	
	/**
	 * These extra keys do not start with PREFIX, so senders must use the constants rather than
	 * build keys from PREFIX.
	 */
	private static final String EXTRA_FILENAME = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";
	
	/**
	 * Intent extra, a long maximum age of the playlist file in milliseconds.
	 * A value that is not positive disables the age check.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECONDS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
	
	private static final String EXTRA_STATUS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS";
	
	private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID";
	
	private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
	
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * Intent extra, a {@code boolean} telling whether the expanded playlist
	 * should be saved to {@link #EXTRA_FILENAME}.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * The maximum age used when a load intent carries none: one day.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECONDS = 86400000L;
	
	/**
	 * The current playlist, set when a playlist is loaded or expanded
	 */
	private static Playlist mCurrentPlaylist;
	
	/**
	 * Volatile because onStartCommand cancels from the main thread while onHandleIntent uses these
	 * fields on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Set by ACTION_CANCEL and never reset, so every later load or expand in this service instance
	 * ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Mirrored into preferences by setStatus; broadcastError and the not-loaded broadcast report
	 * this field.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audioplayer_1597102672_19b62cba34_PlaylistManager()
	{
		super(Audioplayer_1597102672_19b62cba34_PlaylistManager.class.getSimpleName());
	}
	
	/**
	 * Creates and returns an {@link Intent} to load the file with the
	 * specified {@code filename}, without an age limit.
	 *
	 * @param context    the context
	 * @param filename   the filename to be loaded
	 *
	 * @return the {@link Intent} to start this service with
	 */
	static Intent createLoadIntent(final Context context,
				       final String filename)
	{
		final Intent intent = new Intent(ACTION_LOAD, null, context,
						 Audioplayer_1597102672_19b62cba34_PlaylistManager.class);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 turns the age check off, so an old file still loads. The one-day default applies only
		// when this extra is absent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECONDS, 0L);
		
		return intent;
	}
	
	/**
	 * Reads the playlist stored in {@code filename}.
	 *
	 * @param filename the filename of the file
	 * @param maxAge   the maximum age of the file in milliseconds, or a
	 *                 value that is not positive to accept any age
	 *
	 * @return the {@link Playlist}, or {@code null} if the file is missing,
	 * stale, cannot be read or the load was cancelled
	 */
	private Playlist load(final String filename, final long maxAge)
	{
		// A new loader for each load, so ACTION_CANCEL reaches the one in use.
		loader = new Playlist.PlaylistLoader();
		final Playlist.PlaylistLoader currentLoader = loader;
		Playlist playlist = null;
		if (currentLoader != null)
		{
			PlaylistStatus errorStatus;
			try
			{
				// Taken before opening, so the time spent opening does not count toward the age.
				final long now = System.currentTimeMillis();
				loader.read(this, filename);
				// A cancelled open returns null without changing the status; a failed one sets
				// ERROR_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					final long age = now - loader.timestamp;
					// With maxAge 86400000 and a file modified 90000000 ms ago, the age exceeds
					// the limit and the result is STALE. A negative age, a modification time after
					// now, is also stale.
					if (maxAge > 0L && (age < 0L || age > maxAge))
					{
						setStatus(PlaylistStatus.STALE);
						// No broadcast here; the caller sends PLAYLIST_NOT_LOADED carrying STALE.
						return playlist;
					}
					playlist = loader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told before the caller stores the playlist in
					// mCurrentPlaylist.
					AudioService.onPlaylistLoaded(playlist);
				}
				else if (loader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			}
			catch (final FileNotFoundException e)
			{
				// FileNotFoundException is a subclass of IOException, so this catch must stay
				// first.
				errorStatus = PlaylistStatus.NOT_FOUND;
			}
			catch (final IOException e)
			{
				e.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
			}
			setStatus(errorStatus);
		}
		return playlist;
	}
	
	/**
	 * Reads the status last stored by this service.
	 *
	 * @param wrapper the context used to read the preferences
	 *
	 * @return the stored status, or {@link PlaylistStatus#UNKNOWN} if none
	 */
	static PlaylistStatus getStatus(final ContextWrapper wrapper)
	{
		final PlaylistStatus unknown = PlaylistStatus.UNKNOWN;
		// valueOf throws if the stored name is no longer a PlaylistStatus
		// constant.
		final SharedPreferences preferences = wrapper.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		return preferences != null && preferences.contains(STATUS)
				? PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name())) : unknown;
	}
	
	public static String getPrefix()
	{
		return PREFIX;
	}
	
	static void setCurrentPlaylist(final Playlist playlist)
	{
		mCurrentPlaylist = playlist;
	}
	
	/**
	 * Writes {@code playlist} to {@code filename} and broadcasts the result.
	 */
	private void save(final Playlist playlist, final String filename)
	{
		// A null playlist or a null or empty filename falls through to ERROR_SAVING and an error
		// broadcast.
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// Stored in the field so cancel and onDestroy can see a save in progress.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
			{
				return;
			}
			try
			{
				loader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			}
			catch (final IOException e)
			{
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Sets the status and stores it in the shared preferences.
	 */
	private void setStatus(final PlaylistStatus status)
	{
		this.status = status;
		// commit writes synchronously, so getStatus in another component sees the new value at
		// once.
		writePreference(STATUS, status);
	}
	
	private void broadcastSaved(final String filename)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Writes to shared preferences {@link #KEY}, with {@code key} as the
	 * preference key and the name of {@code status} as the value.
	 */
	private void writePreference(final String key, final PlaylistStatus status)
	{
		final SharedPreferences preferences = getSharedPreferences(KEY, Context.MODE_PRIVATE);
		if (preferences != null)
		{
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Broadcasts the current status as an error, with the filename and the
	 * playlist ID when they are known.
	 */
	private void broadcastError(final String filename, final String playlistId)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports this.status, so setStatus must run before every call.
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist()
	{
		return mCurrentPlaylist;
	}
	
	static boolean isExpanding(final ContextWrapper wrapper)
	{
		return getStatus(wrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper wrapper)
	{
		final PlaylistStatus current = getStatus(wrapper);
		return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper wrapper)
	{
		final PlaylistStatus current = getStatus(wrapper);
		return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// While the status is SAVING, onDestroy leaves the loader running so a save is not marked
		// cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isStarted() || loader.isRunning()))
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isStarted()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent == null)
		{
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action))
		{
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An intent without this extra gets the one-day limit.
			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS,
								DEFAULT_MAX_AGE_MILLISECONDS);
			if (filename != null && !"".equals(filename))
			{
				final Playlist playlist = load(filename, maxAge);
				// Cancellation is checked after load returns. A load that finishes after a cancel
				// is still reported as cancelled, and its playlist is not published.
				if (!cancelled && (loader == null || !loader.isCancelled())
						&& (expander == null || !expander.isCancelled()))
				{
					if (playlist != null)
					{
						final Intent loaded = new Intent();
						loaded.setAction(BROADCAST_PLAYLIST_LOADED);
						loaded.addCategory(Intent.CATEGORY_DEFAULT);
						// Static, so it outlives this service instance and is read through
						// getCurrentPlaylist.
						mCurrentPlaylist = playlist;
						loaded.putExtra(EXTRA_FILENAME, filename);
						loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(loaded);
						return;
					}
					final Intent notLoaded = new Intent();
					notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries the reason left by load, such as STALE, NOT_FOUND or ERROR_LOADING.
					notLoaded.putExtra(EXTRA_STATUS, this.status.name());
					notLoaded.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(notLoaded);
					return;
				}
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			setStatus(PlaylistStatus.ERROR_LOADING);
			broadcastError(filename, null);
			return;
		}
		if (ACTION_EXPAND.equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);
			final Playlist current = mCurrentPlaylist;
			if (current != null)
			{
				final String playlistId = current.id;
				boolean saveAfterExpanding = false;
				// All four array IDs must be sent. An absent one reads as 0, which is not a valid
				// resource ID, and getStringArray throws for it.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this check; save then ends in ERROR_SAVING.
				if (!"".equals(filename)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
				{
					saveAfterExpanding = true;
				}
				Playlist playlist;
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, current.id);
					playlist = null;
					return;
				}
				else if (current != null)
				{
					final Resources resources = getResources();
					if (resources != null)
					{
						// A new expander for each expand, so ACTION_CANCEL reaches the one in use.
						this.expander = new Playlist.PlaylistExpander(current.id, current.title);
						if (this.expander != null)
						{
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);
							final Playlist.PlaylistExpander currentExpander = this.expander;
							currentExpander.description = current.description;
							currentExpander.genre = current.genre;
							currentExpander.author = current.author;
							currentExpander.artwork = current.artwork;
							playlist = currentExpander.expand(files, titles, descriptions, trackTypes).build();
						}
						else
						{
							playlist = null;
						}
					}
					else
					{
						playlist = null;
					}
				}
				else
				{
					playlist = null;
				}
				// A cancel during expansion wins over a built playlist, which is then dropped.
				if (this.expander != null && this.expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (playlist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the expanded playlist.
					// mCurrentPlaylist is replaced afterwards.
					AudioService.onPlaylistExpanded(playlist);
					final Intent expanded = new Intent();
					expanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
					expanded.addCategory(Intent.CATEGORY_DEFAULT);
					mCurrentPlaylist = playlist;
					expanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(expanded);
					if (saveAfterExpanding)
					{
						// The EXPANDED broadcast goes out before saving, so receivers learn of the
						// expansion even if the save fails.
						save(playlist, filename);
						return;
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
				return;
			}
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, null);
			return;
		}
		if (ACTION_SAVE.equals(action))
		{
			// With no current playlist, save ends in ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			save(mCurrentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}
		// ACTION_CANCEL is handled in onStartCommand
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		// Handled here on the main thread, because onHandleIntent would only reach it after the
		// current work ends. The intent still goes to super and is queued, and onHandleIntent
		// ignores it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			if (loader != null)
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null)
			{
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
